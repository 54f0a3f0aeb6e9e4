/*
 * Chooses a drawable on each draw: the flipped one when the last onToggle call passed true and a
 * flipped drawable is set, otherwise the normal one. Min sizes come from the normal drawable,
 * floored at 0, so flipping does not change the reported size.
 */
package animation;

public class FlippableDrawable extends DelegatingDrawable implements LayoutDrawable {
	private Drawable flippedDrawable;
	private Drawable drawable;
	private boolean flipped;

	@Override
	public float getMinWidth() {
		return drawable != null ? Math.max(0, drawable.getMinWidth()) : 0;
	}

	@Override
	public void onToggle(boolean flipped) {
		this.flipped = flipped;
	}

	@Override
	public float getMinHeight() {
		return drawable != null ? Math.max(0, drawable.getMinHeight()) : 0;
	}

	@Override
	public Drawable getDelegate() {
		if (isFlipped() && getFlippedDrawable() != null) {
			return getFlippedDrawable();
		}
		return getDrawable();
	}

	public Drawable getDrawable() {
		return this.drawable;
	}

	public Drawable getFlippedDrawable() {
		return this.flippedDrawable;
	}

	public boolean isFlipped() {
		return this.flipped;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public void setFlippedDrawable(Drawable drawable) {
		this.flippedDrawable = drawable;
	}
}
