/*
 * Base for drawables that draw only part of their area, keeping that part's size and a vertical
 * flag as state.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * draw passes the clamped scale and the vertical flag as the last two drawScaled arguments.
 */
public abstract class BaseDrawable implements Drawable {
	private boolean vertical;
	private float minScale;

	@Override
	public void draw(SpriteBatch batch, float startX, float startY, float endX, float endY) {
		drawScaled(batch, startX, startY, endX, endY, getScale(), isVertical());
	}

	/**
	 * draw's endX and endY arrive in the scaleX and scaleY parameters.
	 */
	public abstract void drawScaled(SpriteBatch batch, float startX, float startY, float scaleX, float scaleY, float endX, boolean endY);

	public float getScale() {
		return minScale;
	}

	public boolean isVertical() {
		return vertical;
	}

	/**
	 * Clamps into 0 to 1, so 1.5 is stored as 1 and -0.2 as 0; a scale that was never set is 0.
	 */
	public void setScale(float value) {
		minScale = value;
		if (minScale > 1) {
			minScale = 1;
		}
		if (minScale < 0) {
			minScale = 0;
		}
	}

	public void setVertical(boolean value) {
		this.vertical = value;
	}
}
