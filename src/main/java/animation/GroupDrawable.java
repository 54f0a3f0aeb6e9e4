/*
 * Stacks child drawables in one area: draw paints every child in insertion order into the same
 * rectangle, so later children land on top. Min width and height are the largest among the
 * children, or 0 when there are none.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

public class GroupDrawable implements Drawable {
	private Array<Drawable> children = new Array<>();

	@Override
	public float getMinWidth() {
		float width = 0;
		for (Drawable it : children) {
			width = Math.max(it.getMinWidth(), width);
		}
		return width;
	}

	public void addDrawable(Drawable drawable) {
		children.add(drawable);
	}

	@Override
	public float getMinHeight() {
		float result = 0;
		for (Drawable drawable : children) {
			result = Math.max(result, drawable.getMinHeight());
		}
		return result;
	}

	@Override
	public void draw(SpriteBatch batch, float startX, float startY, float endX, float endY) {
		for (Drawable drawable : children) {
			drawable.draw(batch, startX, startY, endX, endY);
		}
	}
}
