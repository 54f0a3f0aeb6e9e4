/*
 * Implements a two-sided toggle widget that shows one of two drawables depending on its flipped
 * state, with a content size large enough for either. The create method builds the right side from
 * onRegion alone and the left side as a group of onRegion and offRegion, then applies margin,
 * anchor, offset and the initial side. Each side setter recomputes the content size. The
 * setPressed method passes the pressed state only to the side on screen. FlipActor calls drawSide
 * every frame to paint that side inside the margins.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import animation.ActorDrawable;
import animation.Drawable;
import animation.GroupDrawable;
import animation.TextureRegionDrawable;
import app.render.ResourceLoader;

public class DualImageFlipActor extends FlipActor {
    private Drawable rightDrawable;
    private Drawable leftDrawable;

    private DualImageFlipActor() {
    }

    /**
     * Content size is the larger of the two sides' minimum sizes in each axis, so flipping never
     * changes it; for example, left 40x20 and right 30x30 give 40x30. A null side adds nothing,
     * and both null give 0x0 before updateSize runs.
     */
    private void updateSizes() {
        float wd = 0F, hd = 0F;

        if (leftDrawable != null) {
            wd = Math.max(wd, leftDrawable.getMinWidth());
            hd = Math.max(hd, leftDrawable.getMinHeight());
        }

        if (rightDrawable != null) {
            wd = Math.max(wd, rightDrawable.getMinWidth());
            hd = Math.max(hd, rightDrawable.getMinHeight());
        }

        setContentWidth(wd);
        setContentHeight(hd);
        updateSize();
    }

    public static DualImageFlipActor create(
            ResourceLoader loader,
            boolean flipped,
            final int onRegion, final int offRegion,
            float offx, float offy,
            int anchor,
            int margin,
            BaseWidget.PressListener listener) {
        DualImageFlipActor actor = new DualImageFlipActor();
        // The right side shows onRegion alone, while the left side groups onRegion and offRegion,
        // added in that order.
        actor.setRightDrawable(new ActorDrawable(loader, onRegion));
        GroupDrawable offLook = new GroupDrawable();
        offLook.addDrawable(new TextureRegionDrawable(loader.getRegion(onRegion), 0));
        offLook.addDrawable(new TextureRegionDrawable(loader.getRegion(offRegion), 0));
        ActorDrawable ad = new ActorDrawable(offLook);

        actor.setMargin(margin);
        actor.setLeftDrawable(ad);
        actor.setAnchor(anchor);
        actor.setOffset(offx, offy);
        // Flipping before setPressListener keeps listener from being called for the initial side.
        actor.setFlipped(flipped);
        actor.setPressListener(listener);

        return actor;
    }

    public Drawable getLeftDrawable() {
        return leftDrawable;
    }

    public void setRightDrawable(Drawable rightDrawable) {
        this.rightDrawable = rightDrawable;
        updateSizes();
    }

    public void setLeftDrawable(Drawable leftDrawable) {
        this.leftDrawable = leftDrawable;
        updateSizes();
    }

    public Drawable getRightDrawable() {
        return rightDrawable;
    }

    /**
     * Flipped means the right drawable is shown, matching drawSide. For example, with flipped true
     * and pressed true the right side gets onToggle(true) and the left gets onToggle(false). A
     * side that is not a ToggleListener is skipped.
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // only the side currently shown displays the pressed state
        if (isFlipped()) {
            if (getRightDrawable() instanceof ToggleListener)
                ((ToggleListener) getRightDrawable()).onToggle(pressed);
            if (getLeftDrawable() instanceof ToggleListener)
                ((ToggleListener) getLeftDrawable()).onToggle(false);
        } else {
            if (getRightDrawable() instanceof ToggleListener)
                ((ToggleListener) getRightDrawable()).onToggle(false);
            if (getLeftDrawable() instanceof ToggleListener)
                ((ToggleListener) getLeftDrawable()).onToggle(pressed);
        }
    }

    @Override
    public void drawSide(Camera camera, SpriteBatch batch, boolean flipped) {
        // Both sides are drawn at the same origin and given the shared content size, so the
        // smaller one is handed the larger area; a null side draws nothing.
        Drawable dr = flipped ? getRightDrawable() : getLeftDrawable();
        if (dr != null)
            dr.draw(batch, getMarginLeft(), getMarginBottom(), getContentWidth(), getContentHeight());
    }
}
