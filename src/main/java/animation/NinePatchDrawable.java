/*
 * Fills an area with a nine-patch, or with a plain texture region when one is set and the area
 * fits within the region's size. Min sizes are 0, so a layout may shrink it to any size. The
 * flipped flag matters only on the region path.
 */
package animation;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

public class NinePatchDrawable implements Drawable {
	private boolean flipped;
	private NinePatch patch;
	private TextureRegion region;

	public NinePatchDrawable(NinePatch patch) {
		this(patch, null);
	}

	public NinePatchDrawable(NinePatch patch, TextureRegion region) {
		this.patch = patch;
		this.region = region;
		setFlipped(false);
	}

	@Override
	public float getMinWidth() {
		return 0;
	}

	public boolean isFlipped() {
		return this.flipped;
	}

	@Override
	public float getMinHeight() {
		return 0;
	}

	@Override
	public void draw(SpriteBatch batch, float startX, float startY, float endX, float endY) {
		if (region != null) {
			float regionWidth = region.getRegionWidth();
			float regionHeight = region.getRegionHeight();
			// Small enough areas use the plain region at its natural size instead of the nine-patch
			if (endX <= regionWidth && endY <= regionHeight) {
				boolean flipY = isFlipped();
				// When flipped, the region is pinned to the area's top: area height 50, region
				// height 30 and startY 10 draw the region at y 30.
				batch.draw(region, startX, flipY ? startY + endY - regionHeight : startY, regionWidth, regionHeight);
				return;
			}
		}
		patch.draw(batch, startX, startY, endX, endY);
	}

	public void setRegion(TextureRegion region) {
		this.region = region;
	}

	public void setFlipped(boolean flipped) {
		this.flipped = flipped;
	}
}
