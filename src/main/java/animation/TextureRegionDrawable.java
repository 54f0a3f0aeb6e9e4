/*
 * Draws one texture region, stretched to fill the given area unless align is 1, the value of
 * AttrIds.ALIGN_CENTER. Min sizes are the region's pixel size, or 0 with no region, in which case
 * draw does nothing.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class TextureRegionDrawable implements Drawable {
	private int align;
	private TextureRegion region;

	public TextureRegionDrawable(TextureRegion region) {
		this.region = region;
		setAlign(0);
	}

	public TextureRegionDrawable(TextureRegion region, int align) {
		this.region = region;
		setAlign(align);
	}

	@Override
	public float getMinWidth() {
		return region == null ? 0 : region.getRegionWidth();
	}

	public void setAlign(int align) {
		this.align = align;
	}

	@Override
	public float getMinHeight() {
		return region == null ? 0 : region.getRegionHeight();
	}

	@Override
	public void draw(SpriteBatch batch, float startX, float startY, float endX, float endY) {
		if (region == null) {
			return;
		}
		// Align 1 draws the region at its natural size, centered in the given area
		if (this.align == 1) {
			// A 100 by 60 area with a 40 by 20 region shifts the origin by 30 and 20; an area
			// smaller than the region gives negative shifts, so it spills over evenly.
			startX += (endX - getMinWidth()) / 2;
			startY += (endY - getMinHeight()) / 2;
			endX = getMinWidth();
			endY = getMinHeight();
		}
		batch.draw(region, startX, startY, endX, endY);
	}
}
