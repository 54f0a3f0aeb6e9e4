/*
 * A Group used as a dialog. It keeps a modal flag and an optional position source, and re-centres
 * itself in updateAll. It slides in or out through SpriteEffects tweens on the host's tween
 * manager. For slide-out it passes itself as the tween callback, so onEvent below runs when that
 * tween finishes. Both addCloseListener and addVisibilityListener go through setReleaseListener.
 */
package app.dialog;

import app.engine.GameHost;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;
import game.board.SpriteEffects;

/**
 * Modal by default. When positionSource is set, its min size supplies the position instead of
 * the view centre.
 */
public class DialogWindow extends Group {
    private boolean modal;
    private Measurable positionSource;

    @Override
    public void updateAll(GameHost host) {
        if (getPositionSource() != null) {
            // The source's min width and height are read as the x and y of the dialog's anchor
            // point.
            setOffset(getPositionSource().getMinWidth(), getPositionSource().getMinHeight());
            return;
        }
        // Lifted by half the scaled banner height, matching buildFullDialog.
        setOffset(host.getViewWidth() / 2.0f, (host.getViewHeight() - host.getScaledBannerHeight()) / 2.0f);
    }

    /**
     * true runs the slideOutRight animation; false closes at once with setVisible(true).
     */
    public void close(GameHost host, boolean animated) {
        if (animated) {
            slideOutRight(host);
        } else {
            setVisible(true);
        }
    }

    public Measurable getPositionSource() {
        return this.positionSource;
    }

    public void slideInFromLeft(GameHost host) {
        // The distance passed is the negative of the dialog's right-edge x.
        SpriteEffects.drawBeamLeft(host.getTweens(), this, -(getActorX() + getScaledWidth()), null);
    }

    public boolean isModal() {
        return this.modal;
    }

    public void slideOutRight(GameHost host) {
        // The distance is the gap between the dialog's x and the view width. Passing this as the
        // callback routes the tween's end events to onEvent.
        SpriteEffects.drawBeamRight(host.getTweens(), this, host.getViewWidth() - getActorX(), this);
    }

    public void setModal(boolean isModal) {
        this.modal = isModal;
    }

    public void addCloseListener(final BaseWidget.ActionListener listener) {
        // A null listener leaves the release listener untouched.
        if (listener != null) {
            setReleaseListener(new BaseWidget.ReleaseListener() {
                @Override
                public void onRelease(BaseWidget widget) {
                    listener.onAction(widget);
                }
            });
        }
    }

    public void addVisibilityListener(final GameHost host, final boolean animated) {
        setReleaseListener(new BaseWidget.ReleaseListener() {
            @Override
            public void onRelease(BaseWidget widget) {
                // A release closes the dialog, using the animation flag captured when the listener
                // was added.
                DialogWindow.this.close(host, animated);
            }
        });
    }

    public void setPositionSource(Measurable source) {
        this.positionSource = source;
    }

    public DialogWindow() {
        setModal(true);
    }

    public void slideInIfEnabled(GameHost host, boolean enabled) {
        if (enabled) {
            slideInFromLeft(host);
        }
    }

    @Override
    public void onEvent(int type, BaseTween<?> source) {
        super.onEvent(type, source);
        // Runs after the base handling, only for COMPLETE and END.
        if (type == TweenCallback.COMPLETE || type == TweenCallback.END) {
            setVisible(true);
        }
    }
}
