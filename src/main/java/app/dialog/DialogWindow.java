package app.dialog;

import app.engine.GameHost;
import aurelienribon.tweenengine.BaseTween;
import game.board.SpriteEffects;

/**
 * Modal by default. When anchor2 is set, its min size supplies the position instead of the view
 * centre.
 */
public class DialogWindow extends Group {
    private boolean modal;
    private Measurable anchor2;

    @Override
    public void updateAll(GameHost host) {
        if (getAnchor2() != null) {
            setOffset(getAnchor2().getMinWidth(), getAnchor2().getMinHeight());
            return;
        }
        // Lifted by half the scaled touch height, matching buildFullDialog.
        float rawY = host.getScaledTouch();
        setOffset(host.getViewWidth() / 2.0f, (host.getViewHeight() - rawY) / 2.0f);
    }

    /**
     * true runs the centerInStage animation; false only calls setVisible(true).
     */
    public void updateVisibility(GameHost host, boolean closeImmediately) {
        if (closeImmediately) {
            centerInStage(host);
        } else {
            setVisible(true);
        }
    }

    public Measurable getAnchor2() {
        return this.anchor2;
    }

    public void slideOutOfView(GameHost host) {
        // The distance of X plus the scaled width moves the right edge to x 0.
        SpriteEffects.drawBeamLeft(host.getTweens(), this, -(getActorX() + getScaledWidth()), null);
    }

    public boolean isModal() {
        return this.modal;
    }

    public void centerInStage(GameHost host) {
        // The distance viewWidth minus X brings the actor's x to the view's right edge.
        SpriteEffects.drawBeamRight(host.getTweens(), this, host.getViewWidth() - getActorX(), this);
    }

    public void setModal(boolean isModal) {
        this.modal = isModal;
    }

    public void addCloseListener(final BaseWidget.ActionListener listener) {
        if (listener != null) {
            setReleaseListener(new BaseWidget.ReleaseListener() {
                @Override
                public void onRelease(BaseWidget widget) {
                    listener.onAction(widget);
                }
            });
        }
    }

    public void addVisibilityListener(final GameHost host, final boolean closeImmediately) {
        setReleaseListener(new BaseWidget.ReleaseListener() {
            @Override
            public void onRelease(BaseWidget widget) {
                DialogWindow.this.updateVisibility(host, closeImmediately);
            }
        });
    }

    public void setAnchor2(Measurable anchor) {
        this.anchor2 = anchor;
    }

    public DialogWindow() {
        setModal(true);
    }

    public void slideOutIfEnabled(GameHost host, boolean enabled) {
        if (enabled) {
            slideOutOfView(host);
        }
    }

    @Override
    public void onEvent(int playerId, BaseTween<?> event) {
        super.onEvent(playerId, event);
        // Runs after the base handling, only for ids 8 and 4.
        if (playerId == 8 || playerId == 4) {
            setVisible(true);
        }
    }
}
