/*
 * Static tween recipes for actors run by a TweenManager. Each method first kills every tween on
 * the actor, may reset its transform through setSquare or setTransform, then builds one Timeline
 * of sets, pauses and tweens and starts it on the manager. Most recipes pass the actor itself as
 * the timeline callback; the beam, wave and swing recipes take a separate callback, and drawPulse,
 * drawLabel and drawFrame set none.
 */
package game.board;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;
import aurelienribon.tweenengine.TweenManager;

public abstract class SpriteEffects {

	public static void drawPulse(TweenManager effectBatch, Actor actor) {
		effectBatch.killTarget(actor);
		Timeline chain = Timeline.createSequence();
		// Setting type 3 to 1.0 inside the sequence makes the pulse start from 1.0 even when
		// killTarget stopped an earlier effect part-way.
		chain.push(Tween.set(actor, 3).target(1.0f, 1.0f));
		// Channel 3 rises to 1.2 and plays back (repeatYoyo), and the whole bounce is repeated
		// with 0.1 s between runs.
		chain.push(Tween.to(actor, 3, 0.3f).target(1.2f, 1.2f).repeatYoyo(1, 0.0f)).repeat(2, 0.1f);
		chain.start(effectBatch);
	}

	public static void drawBurst(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// Time splits into a quarter moving tween type 1 to (x, y + size), a quarter pause, then a
		// half in which types 3 and 5 shrink to 0.1 together; duration 0.8 gives 0.2, 0.2 and 0.4
		// s.
		Timeline.createSequence().push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).push(Tween.to(actor, 1, duration / 4.0f).target(x, y + size).ease(TweenEquations.easeOutQuad)).pushPause(duration / 4.0f).beginParallel().push(Tween.to(actor, 3, duration / 2.0f).target(0.1f, 0.1f).ease(TweenEquations.easeOutQuad)).push(Tween.to(actor, 5, duration / 2.0f).target(0.1f).ease(TweenEquations.easeOutQuad)).end().setCallback(actor).start(effectBatch);
	}

	public static void drawFadeLine(TweenManager effectBatch, Actor actor, float distance, float duration) {
		effectBatch.killTarget(actor);
		// Position, scale and alpha are reset by hand, so every run starts from the same state.
		actor.setPosition(0.0f, 0.0f);
		actor.setScale(0.9f, 0.9f);
		actor.getColor().a = 1.0f;
		Timeline chain = Timeline.createSequence();
		chain.beginParallel();
		// Both tweens run in parallel for the full duration: type 1 goes to (0, -distance) while
		// type 5 eases to 0.7.
		chain.push(Tween.to(actor, 1, duration).target(0.0f, -distance).ease(TweenEquations.easeInOutQuad)).push(Tween.to(actor, 5, duration).target(0.7f).ease(TweenEquations.easeOutQuad));
		chain.end();
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	public static void drawTrail(TweenManager effectBatch, Actor actor, float distance, float duration) {
		effectBatch.killTarget(actor);
		actor.setPosition(0.0f, 0.0f);
		actor.getColor().a = 1.0f;
		Timeline chain = Timeline.createSequence();
		chain.beginParallel();
		// Works like drawFadeLine, but without the scale reset or easing on the type 1 tween, and
		// type 5 ends at 0.5.
		chain.push(Tween.to(actor, 1, duration).target(0.0f, -distance)).push(Tween.to(actor, 5, duration).target(0.5f).ease(TweenEquations.easeOutQuad));
		chain.end();
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	public static void drawRing(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// The first half matches drawBurst; in the second half type 3 grows to 3.0 while type 1
		// moves to (x - 1000, y + size - 500).
		Timeline.createSequence().push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).push(Tween.to(actor, 1, duration / 4.0f).target(x, y + size).ease(TweenEquations.easeOutQuad)).pushPause(duration / 4.0f).beginParallel().push(Tween.to(actor, 3, duration / 2.0f).target(3.0f, 3.0f).ease(TweenEquations.easeOutQuad)).push(Tween.to(actor, 1, duration / 2.0f).target(x - 1000.0f, (y + size) - 500.0f).ease(TweenEquations.easeOutQuad)).end().setCallback(actor).start(effectBatch);
	}

	public static void drawBeamLeft(TweenManager effectBatch, Actor actor, float startX, TweenCallback effectTarget) {
		effectBatch.killTarget(actor);
		// Places the actor at (startX, 0), then tweens type 1 to (0, 0) over 0.5 s; drawBeamRight
		// instead starts at the origin and tweens to (endX, 0) with an ease-in.
		actor.setPosition(startX, 0.0f);
		Timeline chain = Timeline.createSequence();
		chain.push(Tween.to(actor, 1, 0.5f).target(0.0f, 0.0f).ease(TweenEquations.easeOutCubic));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	public static void drawBeamRight(TweenManager effectBatch, Actor actor, float endX, TweenCallback effectTarget) {
		effectBatch.killTarget(actor);
		actor.setPosition(0.0f, 0.0f);
		Timeline chain = Timeline.createSequence();
		chain.push(Tween.to(actor, 1, 0.5f).target(endX, 0.0f).ease(TweenEquations.easeInCubic));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	public static void drawWave(TweenManager effectBatch, Actor actor, float x, float y, TweenCallback effectTarget, int index) {
		effectBatch.killTarget(actor);
		actor.setPosition(x, y);
		float step = index;
		Timeline chain = Timeline.createSequence();
		// later items start and settle a little later
		chain.pushPause(0.03f * step);
		// Index 4 waits 0.12 s and then moves for 0.6 s, ending at 0.72 s; index 0 moves at once
		// for 0.4 s.
		chain.push(Tween.to(actor, 1, step * 0.05f + 0.4f).target(0.0f, 0.0f).ease(TweenEquations.easeOutBack));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	public static void drawSwing(TweenManager effectBatch, Actor actor, float offset, TweenCallback effectTarget) {
		effectBatch.killTarget(actor);
		Timeline chain = Timeline.createSequence();
		// There is no reset, so the swing starts wherever the actor is: 0.5 s to (-offset, 0), a 1
		// s hold, then 0.5 s to (offset, 0), 2 s in all.
		chain.push(Tween.to(actor, 1, 0.5f).target(-offset, 0.0f).ease(TweenEquations.easeInOutSine)).pushPause(1.0f).push(Tween.to(actor, 1, 0.5f).target(offset, 0.0f).ease(TweenEquations.easeInOutSine));
		chain.setCallback(effectTarget);
		chain.start(effectBatch);
	}

	public static void drawSpin(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// The sets override setSquare's scale of 1 with 1.5 and set type 4 to 60; after delay,
		// both ease to 0.8 and 0 over duration.
		Timeline.createSequence().push(Tween.set(actor, 3).target(1.5f, 1.5f)).push(Tween.set(actor, 4).target(60.0f)).pushPause(delay).beginParallel().push(Tween.to(actor, 3, duration).target(0.8f, 0.8f).ease(TweenEquations.easeInOutQuad)).push(Tween.to(actor, 4, duration).target(0.0f).ease(TweenEquations.easeInOutQuad)).end().setCallback(actor).start(effectBatch);
	}

	public static void drawGlow(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 0.3f, 0.3f, 0.5f);
		// Types 3 and 5 start at 0.3 and 0.5, matching setSquare, and grow to 1 over duration; the
		// trailing pause holds the callback back by delay after the growth ends.
		Timeline.createSequence().push(Tween.set(actor, 3).target(0.3f, 0.3f)).push(Tween.set(actor, 5).target(0.5f)).beginParallel().push(Tween.to(actor, 3, duration).target(1.0f, 1.0f).ease(TweenEquations.easeOutQuad)).push(Tween.to(actor, 5, duration).target(1.0f).ease(TweenEquations.easeOutQuad)).end().pushPause(delay).setCallback(actor).start(effectBatch);
	}

	public static void drawFlash(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// Holds at full value for delay, then shrinks types 3 and 5 to 0 together over duration.
		Timeline.createSequence().push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).pushPause(delay).beginParallel().push(Tween.to(actor, 3, duration).target(0.0f, 0.0f).ease(TweenEquations.easeOutQuad)).push(Tween.to(actor, 5, duration).target(0.0f).ease(TweenEquations.easeOutQuad)).end().setCallback(actor).start(effectBatch);
	}

	public static void drawStar(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// Works like drawFlash, but type 3 grows to 2.0 with an overshooting ease while type 5
		// falls only to 0.9.
		Timeline.createSequence().push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).pushPause(delay).beginParallel().push(Tween.to(actor, 3, duration).target(2.0f, 2.0f).ease(TweenEquations.easeOutBack)).push(Tween.to(actor, 5, duration).target(0.9f).ease(TweenEquations.easeOutQuad)).end().setCallback(actor).start(effectBatch);
	}

	public static void drawGrid(TweenManager effectBatch, Actor actor, float x, float y, float cellSize, float size, float duration, int column, int row, float delay, int extra) {
		effectBatch.killTarget(actor);
		// Alpha starts at 0 here, and type 5 is set to 1 only after the optional pause.
		setTransform(actor, x, y, size, size, 1.0f, 1.0f, 0.0f);
		// The target grows with column and row: column 3, row 2 and cellSize 40 give (120, 80).
		float targetX = column * cellSize;
		float targetY = row * cellSize;
		Timeline chain = Timeline.createSequence();
		if (delay > 0.0f) {
			chain.pushPause(delay);
		}
		chain.push(Tween.set(actor, 5).target(1.0f));
		chain.push(Tween.to(actor, 1, duration).target(targetX, targetY).ease(TweenEquations.easeOutCubic));
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	public static void drawPulseBox(TweenManager effectBatch, Actor actor, float x, float y, float size, float duration, float delay) {
		effectBatch.killTarget(actor);
		setSquare(actor, x, y, size, 1.0f, 1.0f, 1.0f);
		// Each leg of the yoyo takes (duration - delay) / 2 and the pause adds delay, so the whole
		// run lasts duration: 1.0 and 0.2 give 0.4 s each way, then 0.2 s of pause.
		Timeline.createSequence().push(Tween.set(actor, 3).target(1.0f, 1.0f)).push(Tween.set(actor, 5).target(1.0f)).push(Tween.to(actor, 3, (duration - delay) / 2.0f).target(1.2f, 1.2f).ease(TweenEquations.easeOutQuad).repeatYoyo(1, 0.0f)).pushPause(delay).setCallback(actor).start(effectBatch);
	}

	public static void drawLabel(TweenManager effectBatch, Actor actor, float scaleX, float scaleY, float duration) {
		effectBatch.killTarget(actor);
		// Scale is reset to 1 first, so the yoyo always comes back there, taking 2 × duration in
		// all.
		actor.setScale(1.0f, 1.0f);
		Timeline chain = Timeline.createSequence();
		chain.push(Tween.to(actor, 3, duration).target(scaleX, scaleY).repeatYoyo(1, 0.0f));
		chain.start(effectBatch);
	}

	public static void drawRay(TweenManager effectBatch, Actor actor, float x, float y, float width, float height, float angle, float duration, float targetX, float targetY) {
		effectBatch.killTarget(actor);
		actor.setScale(1.0f, 1.0f);
		actor.getColor().a = 1.0f;
		actor.setPosition(x, y);
		// Unlike setTransform, this sets the origin to 0 and the rotation to angle, and its two
		// tweens run one after the other, taking 2 × duration.
		actor.setLayer(0);
		actor.setWidth(width);
		actor.setHeight(height);
		actor.setOriginX(0.0f);
		actor.setOriginY(0.0f);
		actor.setRotation(angle);
		Timeline chain = Timeline.createSequence();
		chain.push(Tween.to(actor, 8, duration).target(targetX, targetY).ease(TweenEquations.easeOutQuad));
		chain.push(Tween.to(actor, 5, duration).target(0.5f).ease(TweenEquations.easeOutQuad));
		chain.setCallback(actor);
		chain.start(effectBatch);
	}

	public static void drawFrame(TweenManager effectBatch, Actor actor, float x, float y) {
		// There is no reset: type 1 tweens from its current value to (x, y) over 0.5 s.
		effectBatch.killTarget(actor);
		Timeline chain = Timeline.createSequence();
		chain.push(Tween.to(actor, 1, 0.5f).target(x, y).ease(TweenEquations.easeOutCubic));
		chain.start(effectBatch);
	}

	public static void setSquare(Actor actor, float x, float y, float size, float scaleX, float scaleY, float alpha) {
		setTransform(actor, x, y, size, size, scaleX, scaleY, alpha);
	}

	/**
	 * Layer and angle are forced back to 0 so nothing left by an earlier effect carries over.
	 */
	public static void setTransform(Actor actor, float x, float y, float width, float height, float scaleX, float scaleY, float alpha) {
		// The origin is not touched, so an origin set by drawRay carries over to later effects.
		actor.setScale(scaleX, scaleY);
		actor.getColor().a = alpha;
		actor.setPosition(x, y);
		actor.setLayer(0);
		actor.setWidth(width);
		actor.setHeight(height);
		actor.setRotation(0.0f);
	}
}
