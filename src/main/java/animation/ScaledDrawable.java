/*
 * Draws the wrapped drawable over only part of the given area, shrinking width by the stored
 * scale, or height when vertical.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class ScaledDrawable extends BaseDrawable {
	private Drawable drawable;

	public ScaledDrawable(Drawable drawable) {
		setDrawable(drawable);
	}

	@Override
	public float getMinWidth() {
		if (drawable != null) {
			return drawable.getMinWidth();
		}
		return 0;
	}

	@Override
	public void drawScaled(SpriteBatch batch, float startX, float startY, float scaleX, float scaleY, float endX, boolean endY) {
		if (drawable != null) {
			float yClip;
			if (endY) {
				// Shrink vertically, keeping the top edge in place
				yClip = scaleY * endX;
				// A scale of 0 gives no positive size, so nothing is drawn.
				if (!(yClip > 0)) {
					return;
				}
				// Example: height 100 at scale 0.4 gives yClip 40 and raises startY by 60.
				startY = startY + scaleY - yClip;
			} else {
				// Horizontal case keeps the left edge: width 200 at scale 0.25 draws width 50 from
				// the same startX.
				scaleX *= endX;
				if (!(scaleX > 0)) {
					return;
				}
				yClip = scaleY;
			}
			drawable.draw(batch, startX, startY, scaleX, yClip);
		}
	}

	@Override
	public float getMinHeight() {
		if (drawable != null) {
			return drawable.getMinHeight();
		}
		return 0;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}
}
