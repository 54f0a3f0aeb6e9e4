/*
 * Holds a boolean side that flips on every action, and draws that side after the base widget
 * content through the subclass's drawSide. Every call to setFlipped is reported to the press
 * listener, if one is set.
 */
package app.dialog;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public abstract class FlipActor extends BaseWidget {
    private boolean flipped;

    public FlipActor() {
        setActionListener(null);
        setTouchable(true);
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch batch, float delta, Rectangle clipBounds) {
        super.drawContent(camera, batch, delta, clipBounds);
        drawSide(camera, batch, isFlipped());
    }

    public abstract void drawSide(Camera camera, SpriteBatch batch, boolean flipped);

    /**
     * The constructor calls this with null, so the flipping listener is in place from
     * construction; any later call installs another flipping listener.
     */
    @Override
    public void setActionListener(ActionListener l) {
        // the given listener is ignored; an action always toggles the side
        super.setActionListener(new ActionListener() {
            @Override
            public void onAction(BaseWidget actor) {
                toggleFlipped();
            }
        });
    }

    public boolean isFlipped() {
        return flipped;
    }

    /**
     * The listener is notified even when the new value equals the old one.
     */
    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
        if(getPressListener() != null)
            getPressListener().onPress(this, flipped);
    }

    public void toggleFlipped() {
        setFlipped(!isFlipped());
    }
}
