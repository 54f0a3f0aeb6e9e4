/*
 * Same flip wrapping as ActorDrawable, but the flipped state keeps normal scale and only tints.
 */
package animation;

import app.render.ResourceLoader;
import game.board.Actor;

import com.badlogic.gdx.graphics.Color;

public class ColoredLabelDrawable extends ActorDrawable {
	public ColoredLabelDrawable(Drawable drawable) {
		super(drawable);
	}

	public ColoredLabelDrawable(ResourceLoader loader, int regionIndex) {
		super(loader, regionIndex);
	}

	@Override
	protected Actor createLayout() {
		// TransformDrawable sets this colour on the batch while drawing the flipped state.
		Actor actor = new Actor();
		actor.setColor(new Color(0.8f, 0.8f, 0.8f, 0.9f));
		return actor;
	}
}
