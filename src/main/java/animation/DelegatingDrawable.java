/*
 * Draws whatever getDelegate returns at draw time, so subclasses choose what is shown; a null
 * delegate draws nothing.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class DelegatingDrawable implements Drawable {
	@Override
	public void draw(SpriteBatch batch, float startX, float startY, float endX, float endY) {
		if (getDelegate() != null) {
			getDelegate().draw(batch, startX, startY, endX, endY);
		}
	}

	public abstract Drawable getDelegate();
}
