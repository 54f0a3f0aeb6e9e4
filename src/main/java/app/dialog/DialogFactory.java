/*
 * Static builders for dialog windows. Every create method starts from createBaseDialog, which
 * makes a DialogWindow at a given centre point with an optional nine-patch backdrop and close
 * button. The builders then stack labels, buttons, arrows, scroll panes or lists downward, keeping
 * a running y value that grows by each child's scaled height. Several of them finish by setting
 * the content height from that total and calling updateSize so the backdrop wraps the content.
 * layoutButtons and addArrowButtons return the height they used so callers can add it. Arrow
 * buttons share state only through widget ids, which updateArrowIcons later looks up in the same
 * group.
 */
package app.dialog;

import animation.ActorDrawable;
import animation.NinePatchDrawable;
import animation.TextureRegionDrawable;
import app.engine.Colors;
import app.engine.GameHost;
import app.engine.PurchaseListener;
import app.graphics.BaseScreen;
import app.graphics.GameState;
import app.render.ResourceLoader;
import com.badlogic.gdx.graphics.Color;

public abstract class DialogFactory {
    /**
     * The caller's listener runs first, if there is one. The dialog's close(host, true)
     * then always follows.
     */
    private static void addCloseButton(ResourceLoader res, DialogWindow dialog, GameHost host, float offsetX, float offsetY, int drawableId, BaseWidget.ActionListener listener) {
        float iconSize = GameState.getIconSize();
        BaseWidget btn = ImageActor.ofAsset(new ActorDrawable(res, drawableId), offsetX, offsetY, 18, 0.0f, new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                BaseWidget.ActionListener actionListener = listener;
                if (actionListener != null) {
                    actionListener.onAction(widget);
                }
                dialog.close(host, true);
            }
        });
        // The size is reduced by 40, twice the 20 margin set here.
        btn.setMargin(20.0f);
        float size = iconSize - 40.0f;
        btn.setContentSize(size, size);
        dialog.addChild(btn);
    }

    /**
     * The height grows from the message downward: a 60 top gap, the wrapped message, another 60
     * gap, the button block and a 60 bottom gap. For example, a 100-high message puts the buttons
     * at 220, and a 150-high button block makes the content height 220 + 150 + 60 = 430.
     */
    public static DialogWindow createTwoButtonDialog(BaseScreen screen, int messageResId, int button1TextResId, BaseWidget.ActionListener button1Listener, int button1DrawableId, int button2TextResId, BaseWidget.ActionListener button2Listener, int button2DrawableId, boolean closable) {
        int gap = 60;
        float dialogWidth = 850.0f;
        float dialogHeight = 60;
        ResourceLoader res = screen.getAssets();
        ResourceLoader res2 = screen.getAssets();
        GameHost host = screen.getGame();
        DialogWindow dialog = createBaseDialog(res2, host, screen.getWidth() / 2.0f, screen.getHeight() / 2.0f, dialogWidth, dialogHeight, closable, 10, null, closable);
        CachedLabel label = WidgetFactory.createLabelWithDrawables("", res.getFont(0), Colors.WHITE, 425.0f, dialogHeight, 10, 0.0f, 1.2f, null, null, null);
        // The wrap width (850 - 120) / 1.2 ≈ 608 is divided by the label's 1.2 scale, so the
        // scaled text keeps a 60 margin on each side.
        label.setWrappedText(screen.getString(messageResId), (dialogWidth - gap * 2) / 1.2f, false);
        dialog.addChild(label);
        float contentHeight = (int) (dialogHeight + (label.getScaledHeight() + dialogHeight));
        // A negative text resource id passes null, so layoutButtons leaves that button out.
        // Stacked true puts button 2 below button 1.
        dialog.setContentHeight((int) (contentHeight + (layoutButtons(res, dialog, button1DrawableId, button2DrawableId, 425.0f, contentHeight, button1TextResId >= 0 ? screen.getString(button1TextResId) : null, button1Listener, button2TextResId >= 0 ? screen.getString(button2TextResId) : null, button2Listener, true, -1, null, null) + dialogHeight)));
        dialog.updateSize();
        return dialog;
    }

    /**
     * Uses the same vertical layout as createTwoButtonDialog, but with one labelled button built
     * by app.graphics.DialogFactory with drawable 81.
     */
    public static DialogWindow createMessageDialog(BaseScreen screen, String message, String closeText, BaseWidget.ActionListener listener, int spriteResId, boolean closable) {
        int gap = 60;
        float width = 850.0f;
        float height = 60;
        ResourceLoader res = screen.getAssets();
        ResourceLoader res2 = screen.getAssets();
        GameHost host = screen.getGame();
        DialogWindow dialog = createBaseDialog(res2, host, screen.getWidth() / 2.0f, screen.getHeight() / 2.0f, width, height, closable, 10, null, closable);
        CachedLabel messageLabel = WidgetFactory.createLabelWithDrawables("", res.getFont(0), Colors.WHITE, 425.0f, height, 10, 0.0f, 1.2f, null, null, null);
        messageLabel.setWrappedText(message, (width - gap * 2) / 1.2f, false);
        dialog.addChild(messageLabel);
        // The (int) cast truncates the running y so the button lands on a whole-pixel row.
        float yPos = (int) (height + (messageLabel.getScaledHeight() + height));
        BaseWidget button = app.graphics.DialogFactory.createLabeledButton(res, 81, 425.0f, yPos, closeText, listener);
        dialog.addChild(button);
        dialog.setContentHeight((int) (yPos + (button.getHeight() + height)));
        dialog.updateSize();
        return dialog;
    }

    /**
     * Places up to three left-icon buttons centred on offsetX and returns the total height they
     * take. Stacked mode grows downward from offsetY. Side-by-side mode shifts the first button
     * upward so the block ends near offsetY. Worked example for side-by-side with two 80-high
     * buttons: totalHeight is 90 after the first button, which moves up by 80 + 90 = 170. The
     * second button goes to offsetY - 80, and the method returns 90 + 90 = 180.
     */
    public static float layoutButtons(ResourceLoader res, Group group, int drawableId1, int drawableId2, float offsetX, float offsetY, String text1, BaseWidget.ActionListener listener1, String text2, BaseWidget.ActionListener listener2, boolean stacked, int drawableId3, String text3, BaseWidget.ActionListener listener3) {
        float verticalGap;
        int buttonCount = text1 != null ? 1 : 0;
        if (text2 != null) {
            buttonCount++;
        }
        // The 10 gap is used only when both text1 and text2 are present. A lone button gets no
        // gap.
        if (buttonCount != 2) {
            verticalGap = 0.0f;
        } else {
            verticalGap = 10.0f;
        }
        float totalHeight;
        float firstHeight;
        if (text1 != null) {
            BaseWidget button = CachedLabel.createLeftIconLabel(res, text1, offsetX, offsetY, 10, 1.0f, drawableId1, listener1);
            totalHeight = button.getHeight() + verticalGap;
            if (buttonCount == 2) {
                if (stacked) {
                    offsetY += totalHeight;
                } else {
                    // side by side: move the first button up above the second (and third) one
                    float buttonSpacing = button.getHeight() + totalHeight;
                    // With a third button the first moves up one more step. For 80-high buttons
                    // the top-down order becomes first at Y - 260, second at Y - 170 and third at
                    // Y - 80.
                    if (listener3 != null) {
                        buttonSpacing += totalHeight;
                    }
                    button.setOffset(button.getOffsetX(), button.getOffsetY() - buttonSpacing);
                    offsetY -= button.getHeight();
                    if (listener3 != null) {
                        offsetY -= totalHeight;
                    }
                }
            }
            group.addChild(button);
            firstHeight = totalHeight;
        } else {
            totalHeight = 0.0f;
            firstHeight = 0.0f;
        }
        if (text2 != null) {
            BaseWidget button2 = CachedLabel.createLeftIconLabel(res, text2, offsetX, offsetY, 10, 1.0f, drawableId2, listener2);
            totalHeight += button2.getHeight() + verticalGap;
            group.addChild(button2);
            // The third button is built only when text2 and text3 are both non-null. It sits one
            // first-button step (firstHeight) below the second.
            if (text3 != null) {
                BaseWidget button3 = CachedLabel.createLeftIconLabel(res, text3, offsetX, offsetY + firstHeight, 10, 1.0f, drawableId3, listener3);
                totalHeight += button3.getHeight();
                group.addChild(button3);
            }
        }
        return totalHeight;
    }

    /**
     * The dialog is anchored (18) at posX and posY. A negative patchId leaves it without a
     * backdrop. updateSize runs at once so callers such as buildFullDialog can read getWidth and
     * getHeight before adding content. When closable, listener serves both as the release listener
     * and as the close button's pre-close action, and the button sits at (width - 20, 20) using
     * drawable 66.
     */
    public static DialogWindow createBaseDialog(ResourceLoader res, GameHost host, float posX, float posY, float width, float height, boolean closable, int patchId, BaseWidget.ActionListener listener, boolean modal) {
        DialogWindow dialog = new DialogWindow();
        dialog.setModal(modal);
        dialog.setOffset(posX, posY);
        dialog.setAnchor(18);
        if (patchId >= 0) {
            NinePatchDrawable patch = new NinePatchDrawable(res.getPatch(patchId));
            dialog.setBackdrop(WidgetFactory.makeDrawablePair(patch, null));
        }
        dialog.setContentWidth(width);
        dialog.setContentHeight(height);
        dialog.updateSize();
        if (closable) {
            dialog.addCloseListener(listener);
            addCloseButton(res, dialog, host, width - 20.0f, 20.0f, 66, listener);
        }
        return dialog;
    }

    /**
     * Forwards to buildFullDialog with a reordered argument list and buttonHeight 0.
     */
    public static DialogWindow createFullDialog(ResourceLoader res, BaseScreen screen, boolean closable, String title, boolean showArrows, int arrowDrawableId, String description, String content, String leftButtonText, BaseWidget.ActionListener buttonHandler1, int spriteResId1, String rightButtonText, BaseWidget.ActionListener buttonHandler2, int spriteResId2, int arrowMode, int arrowCount, RepeatButton repeatButton, boolean modal, BaseWidget.ActionListener listener, IconLabel icon, BaseWidget.ActionListener listener2) {
        return buildFullDialog(res, screen, closable, title, showArrows, arrowDrawableId, description, content, leftButtonText, buttonHandler1, spriteResId1, rightButtonText, buttonHandler2, spriteResId2, arrowMode, arrowCount, icon, 0, repeatButton, modal, listener, listener2);
    }

    /**
     * Fixed 850 x 810 layout. The title goes at the top, optional arrows below it, then the
     * description, icon and content, with the buttons anchored at the bottom. It is placed in the
     * area above the scaled banner.
     */
    public static DialogWindow buildFullDialog(ResourceLoader res, BaseScreen screen, boolean closable, String title, boolean showArrows, int arrowDrawableId, String description, String content, String leftButtonText, BaseWidget.ActionListener buttonHandler1, int spriteResId1, String rightButtonText, BaseWidget.ActionListener buttonHandler2, int spriteResId2, int arrowMode, int arrowCount, IconLabel icon, int buttonHeight, RepeatButton repeatButton, boolean modal, BaseWidget.ActionListener listener, BaseWidget.ActionListener listener2) {
        float dialogWidth = 850.0f;
        float dialogHeight = 810.0f;
        GameHost host = screen.getGame();
        // Vertically centred in the area above getScaledBannerHeight(), using the same formula as
        // DialogWindow.updateAll.
        DialogWindow dialog = createBaseDialog(res, host, screen.getWidth() / 2.0f, (screen.getHeight() - host.getScaledBannerHeight()) / 2.0f, dialogWidth, dialogHeight, closable, 10, null, modal);
        CachedLabel titleLabel = WidgetFactory.createLabelWithDrawables(title, res.getFont(0), Colors.WHITE, 425.0f, 5.0f, 10, 0.0f, 1.5f, null, null, null);
        titleLabel.setMargin(10.0f);
        dialog.addChild(titleLabel);
        // For example, a 60-high title gives a currentY of 75, which is where the next element
        // starts.
        float currentY = titleLabel.getScaledHeight() + 10.0f + 5.0f;
        if (showArrows) {
            // arrowCount sets how many arrows look filled. No player is given, so these arrows get
            // no tap listeners.
            currentY += addArrowButtons(res, dialog, currentY, 425.0f, arrowCount, null, 0);
        }
        String thirdButtonText;
        int thirdDrawableId;
        // A third button appears only when listener2 is given, using string 102 and drawable 9.
        if (listener2 != null) {
            thirdButtonText = screen.getString(102);
            thirdDrawableId = 9;
        } else {
            thirdButtonText = null;
            thirdDrawableId = -1;
        }
        // Side-by-side mode with offsetY 780 makes the button block end 30 above the 810 bottom
        // and grow upward. The returned height is then used to centre the description.
        float buttonsHeight = layoutButtons(res, dialog, spriteResId1, spriteResId2, 425.0f, 780.0f, leftButtonText, buttonHandler1, rightButtonText, buttonHandler2, false, thirdDrawableId, thirdButtonText, listener2);
        if (description != null) {
            if (icon != null) {
                // When an icon follows, the description moves up 20 to make room.
                currentY -= 20.0f;
            }
            CachedLabel descLabel = WidgetFactory.createLabelWithDrawables("", res.getFont(0), Colors.WHITE, 425.0f, currentY, 10, 30.0f, 1.2f, null, null, null);
            descLabel.setWrappedText(description, 675.0f, false);
            if (content == null && icon == null) {
                // vertically center the description in the space above the buttons
                descLabel.setOffset(425.0f, currentY + (780.0f - currentY - buttonsHeight - descLabel.getScaledHeight()) / 2.0f);
            }
            dialog.addChild(descLabel);
            currentY += descLabel.getScaledHeight();
        }
        if (icon != null) {
            // The icon starts 20 above the point where the description ended and moves currentY to
            // its own bottom.
            float iconY = currentY - 20.0f;
            icon.setAnchor(10);
            icon.setOffset(425.0f, iconY);
            dialog.addChild(icon);
            currentY = iconY + icon.getScaledHeight();
        }
        if (content != null) {
            // The content wraps at the full 850 width at scale 0.8 and is placed at the current y.
            CachedLabel contentLabel = WidgetFactory.createLabelWithDrawables("", screen.getFont(0), Colors.WHITE, 425.0f, currentY, 10, 0.0f, 0.8f, null, null, null);
            contentLabel.setWrappedText(content, dialogWidth, false);
            dialog.addChild(contentLabel);
            contentLabel.getScaledHeight();
        }
        if (repeatButton != null) {
            // Fills the dialog inside a 40 margin on each side and 100 at top and bottom. This
            // relies on the size set by createBaseDialog.
            repeatButton.setOffset(40.0f, 100.0f);
            repeatButton.setMinWidth(dialog.getWidth() - 80.0f);
            repeatButton.setMinHeight(dialog.getHeight() - 200.0f);
            dialog.addChild(repeatButton);
        }
        return dialog;
    }

    /**
     * A release on the dialog closes it with the slide-out animation. A stats table sits in a
     * vertical-only drag pane below the optional title, with 30 gaps around it. For example,
     * height 600 with a 50-high title gives currentY 110 and a pane height of 600 - 110 - 30 =
     * 460.
     */
    public static DialogWindow createScrollDialog(final ResourceLoader res, final GameHost host, float posX, float posY, float width, float height, boolean closable, String title, int patchId, boolean modal) {
        int gap = 30;
        DialogWindow dialog = createBaseDialog(res, host, posX, posY, width, height, closable, patchId, null, modal);
        dialog.addVisibilityListener(host, true);
        float currentY = 30.0f;
        if (title != null) {
            BaseWidget label = CachedLabel.createEffectLabel(res, title, 0, Color.WHITE, width / 2.0f, 30.0f, 10, 1.3f, 1.3f, 0.0f, null);
            dialog.addChild(label);
            currentY = 30.0f + label.getScaledHeight() + gap;
        }
        DragPane drag = new DragPane(host);
        StatsTable stats = new StatsTable(res, width - 60.0f);
        drag.addChild(stats);
        drag.setOffset(gap, currentY);
        drag.setMinWidth(width - 60.0f);
        drag.setMinHeight((height - currentY) - gap);
        drag.setHorizontalScroll(false);
        drag.setAnchor(9);
        dialog.addChild(drag);
        return dialog;
    }

    public static DialogWindow createTitledDialog(final BaseScreen screen, int titleResId, boolean modal, String message, final BaseWidget.ActionListener listener, int radioStyleId, boolean closable) {
        int gap = 40;
        float dialogWidth = 850.0f;
        ResourceLoader res1 = screen.getAssets();
        ResourceLoader res2 = screen.getAssets();
        GameHost host = screen.getGame();
        float dialogHeight = gap;
        // The close button is forced on when there is no message, so a dialog without an action
        // button still gets one.
        final DialogWindow dialog = createBaseDialog(res2, host, screen.getWidth() / 2.0f, screen.getHeight() / 2.0f, dialogWidth, dialogHeight, closable || message == null, 10, null, modal);
        dialog.addVisibilityListener(screen.getGame(), true);
        CachedLabel title = WidgetFactory.createLabelWithDrawables("", res1.getFont(0), Colors.WHITE, 425.0f, dialogHeight, 10, 0.0f, 1.2f, null, null, null);
        title.setWrappedText(screen.getString(titleResId), (dialogWidth - gap * 2) / 1.2f, false);
        dialog.addChild(title);
        // A 40 top gap, the title, then another 40 gap. The (int) cast keeps the value whole.
        float currentY = (int) (dialogHeight + (title.getScaledHeight() + dialogHeight));
        if (message != null) {
            BaseWidget buttonLabel = CachedLabel.createLeftIconLabel(res1, message, 425.0f, currentY, 10, 1.0f, radioStyleId, listener);
            // The action button adds its height plus a 40 bottom gap, and that total becomes the
            // content height.
            currentY = (int) (currentY + (buttonLabel.getHeight() + dialogHeight));
            dialog.addChild(buttonLabel);
        }
        dialog.setContentHeight(currentY);
        dialog.updateSize();
        return dialog;
    }

    /**
     * With no message, createTitledDialog always adds a close button regardless of closable.
     */
    public static DialogWindow createSimpleDialog(BaseScreen screen, int titleResId, boolean modal, boolean closable) {
        return createTitledDialog(screen, titleResId, modal, null, null, -1, closable);
    }

    public static DialogWindow createTextDialog(ResourceLoader res, GameHost host, float posX, float posY, float width, float height, boolean closable, String title, String content, int patchId, boolean modal, BaseWidget.ActionListener listener) {
        int gap = 40;
        // Unlike the other builders, the caller's listener is passed on, so it also runs when the
        // close button is pressed.
        DialogWindow dialog = createBaseDialog(res, host, posX, posY, width, height, closable, patchId, listener, modal);
        dialog.addVisibilityListener(host, true);
        float currentY = 0.0f;
        if (title != null) {
            BaseWidget label = CachedLabel.createEffectLabel(res, title, 0, Color.WHITE, width / 2.0f, 0.0f, 10, 1.3f, 1.3f, 0.0f, null);
            label.setMargins(0.0f, gap, 0.0f, gap / 2);
            dialog.addChild(label);
            currentY = 0.0f + label.getScaledHeight();
        }
        if (content != null) {
            if (title == null) {
                // Without a title the pane starts 40 down instead of at 0.
                currentY = gap;
            }
            MessagePane pane = new MessagePane(host, res.getFont(0));
            pane.setOffset(gap, currentY);
            pane.setMinWidth(width - (gap * 2));
            // For example, height 500 with an 80-high title gives a pane 500 - 80 - 40 = 380 high.
            pane.setMinHeight((height - currentY) - gap);
            pane.setMessage(content, true);
            dialog.addChild(pane);
            pane.getScaledHeight();
        }
        return dialog;
    }

    public static DialogWindow createChoiceListDialog(ResourceLoader res, BaseScreen screen, float posX, float posY, float width, float height, boolean closable, String title, int patchId, boolean modal, final PurchaseListener listener) {
        GameHost host = screen.getGame();
        DialogWindow dialog = createBaseDialog(res, host, posX, posY, width, height, closable, patchId, null, modal);
        dialog.addVisibilityListener(host, true);
        // The list is 60 narrower than the dialog and centred in it with anchor 18.
        ListMenu list = new ListMenu(host, title, width - 60.0f, listener);
        list.setOffset(width / 2.0f, height / 2.0f);
        list.setAnchor(18);
        dialog.addChild(list);
        return dialog;
    }

    /**
     * Adds three arrow images around centerX, with ids slotId (left), slotId + 1 (centre) and
     * slotId + 2 (right). Each arrow shows the filled region when selectedIndex exceeds 0, 1 or 2
     * respectively, so selectedIndex 2 fills left and centre. Only when player is non-null do taps
     * call updateArrowIcons with 1, 2 or 3. The returned height equals the right arrow's height,
     * because currentY equals baseY.
     */
    public static float addArrowButtons(final ResourceLoader res, final Group group, float baseY, float centerX, int selectedIndex, final Object player, final int slotId) {
        BaseWidget centerArrow = ImageActor.ofRegion(res.getRegion(getArrowIndex(selectedIndex > 1)), centerX, baseY, 10, 0.0f);
        centerArrow.setId(slotId + 1);
        if (player != null) {
            centerArrow.setActionListener(new BaseWidget.ActionListener() {
                @Override
                public void onAction(BaseWidget w) {
                    updateArrowIcons(res, group, slotId, 2);
                }
            });
        }
        group.addChild(centerArrow);
        float currentY = baseY + 0.0f;
        // The left arrow sits 20 past the centre arrow's left edge, with anchor 12.
        ImageActor leftArrow = ImageActor.ofRegion(res.getRegion(getArrowIndex(selectedIndex > 0)), centerX - centerArrow.getWidth() / 2.0f - 20.0f, currentY, 12, 0.0f);
        leftArrow.setRotation(0.0f);
        leftArrow.setId(slotId);
        if (player != null) {
            leftArrow.setActionListener(new BaseWidget.ActionListener() {
                @Override
                public void onAction(BaseWidget w) {
                    updateArrowIcons(res, group, slotId, 1);
                }
            });
        }
        group.addChild(leftArrow);
        // The right arrow mirrors the left one, 20 past the centre arrow's right edge, with anchor
        // 9.
        ImageActor rightArrow = ImageActor.ofRegion(res.getRegion(getArrowIndex(selectedIndex > 2)), centerX + centerArrow.getWidth() / 2.0f + 20.0f, currentY, 9, 0.0f);
        rightArrow.setRotation(-0.0f);
        rightArrow.setId(slotId + 2);
        if (player != null) {
            rightArrow.setActionListener(new BaseWidget.ActionListener() {
                @Override
                public void onAction(BaseWidget w) {
                    updateArrowIcons(res, group, slotId, 3);
                }
            });
        }
        group.addChild(rightArrow);
        return (currentY + rightArrow.getHeight()) - baseY;
    }

    /**
     * Region 67 when the flag is true, 68 otherwise. Both addArrowButtons and updateArrowIcons use
     * it, so their graphics agree.
     */
    private static int getArrowIndex(boolean isFilled) {
        return isFilled ? 67 : 68;
    }

    /**
     * Looks up slotId..slotId+2, the values given to setId in addArrowButtons. The first
     * startIndex of them become filled; for example, 2 fills left and centre. Children that are
     * not ImageActor are skipped.
     */
    private static void updateArrowIcons(ResourceLoader res, Group group, int slotId, int startIndex) {
        for (int i = 0; i < 3; i++) {
            BaseWidget child = group.findChildById(slotId + i);
            // An id not found in the group yields null, which this instanceof check skips.
            if (child instanceof ImageActor) {
                ((ImageActor) child).setGraphic(new TextureRegionDrawable(res.getRegion(getArrowIndex(startIndex > i))));
            }
        }
    }
}
