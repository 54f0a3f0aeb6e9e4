/*
 * Draws a wrapped drawable under the rotation, scale and colour of a layout Actor. Each draw saves
 * the batch's colour and transform, builds a matrix from the saved one plus the actor's position,
 * rotation and scale about its center, draws the child, then restores both. The actor's width and
 * height are reset to the child's min size whenever setDrawable or setLayout runs, so the pivot
 * follows the child's natural size rather than the area passed to draw.
 */
package animation;

import game.board.Actor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;

public class TransformDrawable implements Drawable {
	private Drawable drawable;
	private Actor layout;
	private Matrix4 transformMatrix;
	private Matrix4 savedMatrix;
	private Color savedColor;

	public TransformDrawable() {
		transformMatrix = new Matrix4();
		savedMatrix = new Matrix4();
		savedColor = new Color(Color.WHITE);
	}

	private void updateSize() {
		if (drawable != null && layout != null) {
			layout.setWidth(drawable.getMinWidth());
			layout.setHeight(drawable.getMinHeight());
		}
	}

	@Override
	public float getMinWidth() {
		if (drawable != null) {
			return drawable.getMinWidth();
		}
		return 0;
	}

	protected void applyTransform(SpriteBatch batch) {
		if (drawable != null && layout != null) {
			float width = layout.getWidth();
			float height = layout.getHeight();
			float scaleX = layout.getScaleX();
			float scaleY = layout.getScaleY();
			float rotation = layout.getRotation();
			if (layout.getColor() != null) {
				batch.setColor(layout.getColor());
			}
			// Rotate and scale around the center of the layout
			transformMatrix.idt();
			// Starting from the saved batch matrix stacks the actor transform on any transform
			// already in effect, so draw must fill savedMatrix before calling this.
			transformMatrix.mul(savedMatrix);
			transformMatrix.translate(layout.getX() + width / 2, layout.getY() + height / 2, 0);
			transformMatrix.rotate(0, 0, 1, rotation);
			transformMatrix.scale(scaleX, scaleY, 1);
			// Example: width 40 and height 20 put the pivot at the actor position plus 20 and 10.
			transformMatrix.translate(-width / 2, -height / 2, 0);
		}
	}

	@Override
	public float getMinHeight() {
		if (drawable != null) {
			return drawable.getMinHeight();
		}
		return 0;
	}

	@Override
	public void draw(SpriteBatch batch, float startX, float startY, float endX, float endY) {
		if (drawable != null) {
			savedColor.set(batch.getColor());
			savedMatrix.set(batch.getTransformMatrix());
			applyTransform(batch);
			batch.setTransformMatrix(transformMatrix);
			drawable.draw(batch, startX, startY, endX, endY);
			batch.setTransformMatrix(savedMatrix);
			batch.setColor(savedColor);
		}
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
		updateSize();
	}

	public void setLayout(Actor layout) {
		this.layout = layout;
		updateSize();
	}
}
