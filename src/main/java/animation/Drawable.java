/*
 * Contract for anything a SpriteBatch draws into a rectangle, which also reports the smallest
 * width and height it needs.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * draw takes a position followed by the width and height of the target area.
 */
public interface Drawable {
	float getMinWidth();

	float getMinHeight();

	void draw(SpriteBatch batch, float startX, float startY, float endX, float endY);
}
