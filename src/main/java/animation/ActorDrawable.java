/*
 * Wraps a drawable so its normal state draws it directly and its flipped state draws the same
 * drawable through a TransformDrawable.
 */
package animation;

import app.render.ResourceLoader;
import game.board.Actor;

public class ActorDrawable extends FlippableDrawable {
	public ActorDrawable(Drawable drawable) {
		setDrawable(drawable);
		TransformDrawable flippedDrawable = new TransformDrawable();
		flippedDrawable.setDrawable(drawable);
		flippedDrawable.setLayout(createLayout());
		setFlippedDrawable(flippedDrawable);
	}

	public ActorDrawable(ResourceLoader loader, int index) {
		this(new TextureRegionDrawable(loader.getRegion(index)));
	}

	/**
	 * Subclasses override this to change the flipped look; here the drawable is scaled by 1.2
	 * about its center.
	 */
	protected Actor createLayout() {
		Actor actor = new Actor();
		actor.setScaleX(1.2f);
		actor.setScaleY(1.2f);
		return actor;
	}
}
