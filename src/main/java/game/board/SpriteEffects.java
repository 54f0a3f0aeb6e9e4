package game.board;

import app.easing.Easing;
import app.easing.Interpolator;
import app.effect.ClassRegistry;
import app.effect.EasePresets;
import app.effect.EffectBatch;
import app.effect.EffectChain;
import app.effect.EffectTarget;

/**
 * Each helper cancels what the batch is already running on the actor and then starts one new
 * chain. Cancelling first keeps an older chain from tweening the same actor alongside the new one.
 */
public abstract class SpriteEffects {

	public static void drawPulse(EffectBatch effectBatch, Actor actor) {
		effectBatch.cancel(actor);
		EffectChain chain = EffectChain.sequence();
		chain.push(ClassRegistry.set(actor, 3).values(1.0f, 1.0f));
		// Channel 3 rises to 1.2 and plays back (repeatBack), and the whole bounce is repeated
		// with 0.1 s between runs.
		chain.push((ClassRegistry) ClassRegistry.to(actor, 3, 0.3f).values(1.2f, 1.2f).repeatBack(1, 0.0f)).repeat(2, 0.1f);
		chain.start(effectBatch);
	}

	/**
	 * The duration is split into a quarter for the move, a quarter of pause and a half for the
	 * shrink group. For example, 1.0 gives 0.25 + 0.25 + 0.5.
	 */
	public static void drawBurst(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// Channels 3 and 5 are set before any tween, so the chain starts from known values even if
		// a cancelled chain left the actor midway.
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(1.0f, 1.0f)).push(ClassRegistry.set(actor, 5).value(1.0f)).push(ClassRegistry.to(actor, 1, duration / 4.0f).values(x, y + size).ease(EasePresets.FADE)).pause(duration / 4.0f).beginGroup().push(ClassRegistry.to(actor, 3, duration / 2.0f).values(0.1f, 0.1f).ease(EasePresets.FADE)).push(ClassRegistry.to(actor, 5, duration / 2.0f).value(0.1f).ease(EasePresets.FADE)).endGroup().setCallback(actor).start(effectBatch);
	}

	/**
	 * Position, scale and alpha are written directly because this chain has no set steps. The
	 * group runs the move and the channel 5 fade together over one duration.
	 */
	public static void drawFadeLine(EffectBatch effectBatch, Actor actor, float distance, float duration) {
		effectBatch.cancel(actor);
		actor.setLocation(0.0f, 0.0f);
		actor.setScaleBoth(0.9f, 0.9f);
		actor.getColor().a = 1.0f;
		EffectChain chain = EffectChain.sequence();
		chain.beginGroup();
		chain.push(ClassRegistry.to(actor, 1, duration).values(0.0f, -distance).ease(EasePresets.MOVE)).push(ClassRegistry.to(actor, 5, duration).value(0.7f).ease(EasePresets.FADE));
		chain.endGroup();
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	/**
	 * This is the same as drawFadeLine, but scale is left as it is and the move has no easing.
	 */
	public static void drawTrail(EffectBatch effectBatch, Actor actor, float distance, float duration) {
		effectBatch.cancel(actor);
		actor.setLocation(0.0f, 0.0f);
		actor.getColor().a = 1.0f;
		EffectChain chain = EffectChain.sequence();
		chain.beginGroup();
		chain.push(ClassRegistry.to(actor, 1, duration).values(0.0f, -distance)).push(ClassRegistry.to(actor, 5, duration).value(0.5f).ease(EasePresets.FADE));
		chain.endGroup();
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	/**
	 * This uses drawBurst's timing. The last group grows channel 3 to 3.0 while moving the actor
	 * 1000 left and 500 down from the raised point (x, y + size).
	 */
	public static void drawRing(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(1.0f, 1.0f)).push(ClassRegistry.set(actor, 5).value(1.0f)).push(ClassRegistry.to(actor, 1, duration / 4.0f).values(x, y + size).ease(EasePresets.FADE)).pause(duration / 4.0f).beginGroup().push(ClassRegistry.to(actor, 3, duration / 2.0f).values(3.0f, 3.0f).ease(EasePresets.FADE)).push(ClassRegistry.to(actor, 1, duration / 2.0f).values(x - 1000.0f, (y + size) - 500.0f).ease(EasePresets.FADE)).endGroup().setCallback(actor).start(effectBatch);
	}

	/**
	 * The actor slides from startX back to 0 in 0.5 s, and effectTarget is called when it arrives.
	 */
	public static void drawBeamLeft(EffectBatch effectBatch, Actor actor, float startX, EffectTarget effectTarget) {
		effectBatch.cancel(actor);
		actor.setLocation(startX, 0.0f);
		EffectChain chain = EffectChain.sequence();
		chain.push(ClassRegistry.to(actor, 1, 0.5f).values(0.0f, 0.0f).ease(Easing.SLIDE_IN));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	/**
	 * This mirrors drawBeamLeft: the actor starts at 0 and slides out to endX.
	 */
	public static void drawBeamRight(EffectBatch effectBatch, Actor actor, float endX, EffectTarget effectTarget) {
		effectBatch.cancel(actor);
		actor.setLocation(0.0f, 0.0f);
		EffectChain chain = EffectChain.sequence();
		chain.push(ClassRegistry.to(actor, 1, 0.5f).values(endX, 0.0f).ease(Easing.SLIDE_OUT));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	/**
	 * The index staggers both the start and the length. Index 0 gives no pause and a 0.4 s move;
	 * index 4 gives a 0.12 s pause and a 0.6 s move, ending at 0.72 s.
	 */
	public static void drawWave(EffectBatch effectBatch, Actor actor, float x, float y, EffectTarget effectTarget, int index) {
		effectBatch.cancel(actor);
		actor.setLocation(x, y);
		float step = index;
		EffectChain chain = EffectChain.sequence();
		// later items start and settle a little later
		chain.pause(0.03f * step);
		chain.push(ClassRegistry.to(actor, 1, step * 0.05f + 0.4f).values(0.0f, 0.0f).ease(Interpolator.SETTLE));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	public static void drawSwing(EffectBatch effectBatch, Actor actor, float offset, EffectTarget effectTarget) {
		effectBatch.cancel(actor);
		EffectChain chain = EffectChain.sequence();
		// The targets are -offset and then +offset, so the actor ends on the opposite side, not
		// where it began. The total is 0.5 + 1.0 + 0.5 = 2 s.
		chain.push(ClassRegistry.to(actor, 1, 0.5f).values(-offset, 0.0f).ease(Interpolator.SWING)).pause(1.0f).push(ClassRegistry.to(actor, 1, 0.5f).values(offset, 0.0f).ease(Interpolator.SWING));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	public static void drawSpin(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// The actor starts enlarged to 1.5 with channel 4 at 60. After the delay, both ease to 0.8
		// and 0 together.
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(1.5f, 1.5f)).push(ClassRegistry.set(actor, 4).value(60.0f)).pause(delay).beginGroup().push(ClassRegistry.to(actor, 3, duration).values(0.8f, 0.8f).ease(EasePresets.MOVE)).push(ClassRegistry.to(actor, 4, duration).value(0.0f).ease(EasePresets.MOVE)).endGroup().setCallback(actor).start(effectBatch);
	}

	public static void drawGlow(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 0.3f, 0.3f, 0.5f);
		// The pause comes after the group here, so delay postpones the callback rather than the
		// start.
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(0.3f, 0.3f)).push(ClassRegistry.set(actor, 5).value(0.5f)).beginGroup().push(ClassRegistry.to(actor, 3, duration).values(1.0f, 1.0f).ease(EasePresets.FADE)).push(ClassRegistry.to(actor, 5, duration).value(1.0f).ease(EasePresets.FADE)).endGroup().pause(delay).setCallback(actor).start(effectBatch);
	}

	public static void drawFlash(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(1.0f, 1.0f)).push(ClassRegistry.set(actor, 5).value(1.0f)).pause(delay).beginGroup().push(ClassRegistry.to(actor, 3, duration).values(0.0f, 0.0f).ease(EasePresets.FADE)).push(ClassRegistry.to(actor, 5, duration).value(0.0f).ease(EasePresets.FADE)).endGroup().setCallback(actor).start(effectBatch);
	}

	public static void drawStar(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(1.0f, 1.0f)).push(ClassRegistry.set(actor, 5).value(1.0f)).pause(delay).beginGroup().push(ClassRegistry.to(actor, 3, duration).values(2.0f, 2.0f).ease(EasePresets.POP)).push(ClassRegistry.to(actor, 5, duration).value(0.9f).ease(EasePresets.FADE)).endGroup().setCallback(actor).start(effectBatch);
	}

	/**
	 * The target cell is column and row times cellSize; for example, column 3 with 64 gives x 192.
	 * The pause is added only for a positive delay.
	 */
	public static void drawGrid(EffectBatch effectBatch, Actor actor, float x, float y, float cellSize, float size, float duration, int column, int row, float delay, int extra) {
		effectBatch.cancel(actor);
		setTransform(actor, x - 0.0f, y - 0.0f, size, size, 1.0f, 1.0f, 0.0f);
		float targetX = column * cellSize - 0.0f;
		float targetY = row * cellSize - 0.0f;
		EffectChain chain = EffectChain.sequence();
		if (delay > 0.0f) {
			chain.pause(delay);
		}
		chain.push(ClassRegistry.set(actor, 5).value(1.0f));
		chain.push(ClassRegistry.to(actor, 1, duration).values(targetX, targetY).ease(EasePresets.GLIDE));
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	public static void drawPulseBox(EffectBatch effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.cancel(actor);
		setTint(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// Each leg of the bounce lasts (duration - delay) / 2, and the pause follows. For example,
		// 1.0 and 0.2 give 0.4 out, 0.4 back, then 0.2. A delay at or above duration leaves no
		// time for the bounce.
		EffectChain.sequence().push(ClassRegistry.set(actor, 3).values(1.0f, 1.0f)).push(ClassRegistry.set(actor, 5).value(1.0f)).push(((ClassRegistry) ClassRegistry.to(actor, 3, (duration - delay) / 2.0f).values(1.2f, 1.2f).ease(EasePresets.FADE).repeatBack(1, 0.0f))).pause(delay).setCallback(actor).start(effectBatch);
	}

	/**
	 * Scale starts from 1 and returns there after reaching the target. No callback is set.
	 */
	public static void drawLabel(EffectBatch effectBatch, Actor actor, float scaleX, float scaleY, float duration) {
		effectBatch.cancel(actor);
		actor.setScaleBoth(1.0f, 1.0f);
		EffectChain chain = EffectChain.sequence();
		chain.push(((ClassRegistry) ClassRegistry.to(actor, 3, duration).values(scaleX, scaleY).repeatBack(1, 0.0f)));
		chain.start(effectBatch);
	}

	/**
	 * Every property is reset by hand since the chain has no set steps. The two tweens are not
	 * grouped, so they run one after the other, taking 2 × duration in total.
	 */
	public static void drawTint(EffectBatch effectBatch, Actor actor, float x, float y, float width, float height, float angle, float duration, float targetX, float targetY) {
		effectBatch.cancel(actor);
		actor.setScaleBoth(1.0f, 1.0f);
		actor.getColor().a = 1.0f;
		actor.setLocation(x, y);
		actor.setAlignment(0);
		actor.setBoxWidth(width);
		actor.setBoxHeight(height);
		actor.setShiftX(0.0f);
		actor.setShiftY(0.0f);
		actor.setAngle(angle);
		EffectChain chain = EffectChain.sequence();
		chain.push(ClassRegistry.to(actor, 8, duration).values(targetX, targetY).ease(EasePresets.FADE));
		chain.push(ClassRegistry.to(actor, 5, duration).value(0.5f).ease(EasePresets.FADE));
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	public static void drawFrame(EffectBatch effectBatch, Actor actor, float x, float y) {
		effectBatch.cancel(actor);
		EffectChain chain = EffectChain.sequence();
		chain.push(ClassRegistry.to(actor, 1, 0.5f).values(x, y).ease(Easing.SLIDE_IN));
		chain.start(effectBatch);
	}

	/**
	 * This is a square box; the three trailing values go to scale and alpha.
	 */
	public static void setTint(Actor actor, float x, float y, float size, float scaleX, float scaleY, float alpha) {
		setTransform(actor, x, y, size, size, scaleX, scaleY, alpha);
	}

	/**
	 * Alignment and angle are forced back to 0 so nothing left by an earlier effect carries over.
	 */
	public static void setTransform(Actor actor, float x, float y, float width, float height, float scaleX, float scaleY, float alpha) {
		actor.setScaleBoth(scaleX, scaleY);
		actor.getColor().a = alpha;
		actor.setLocation(x, y);
		actor.setAlignment(0);
		actor.setBoxWidth(width);
		actor.setBoxHeight(height);
		actor.setAngle(0.0f);
	}
}
