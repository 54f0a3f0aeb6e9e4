/*
 * Builds and runs the game's main menu screen: a centered column of four large buttons, an icon
 * bar along the top, and two popup dialogs that open from that bar. buildMainMenu assembles
 * everything under a new menuRoot group. It runs when runStep reaches step 6, which also marks the
 * screen ready, and later from setupScene once isReady is true. Each frame, updateFrame offers the
 * touch to forwardTouch and then to menuRoot, applies any pending GPS label refresh, and draws.
 * onViewReady only raises gpsChanged, so the options dialog's sign-in button is relabelled on the
 * next frame rather than from the platform callback.
 */
package app.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector3;

import animation.ActorDrawable;
import animation.NinePatchDrawable;

import app.dialog.BaseWidget;
import app.dialog.CachedLabel;
import app.dialog.DialogFactory;
import app.dialog.DialogWindow;
import app.dialog.DualImageFlipActor;
import app.dialog.Group;
import app.dialog.ImageActor;
import app.dialog.WidgetFactory;

import app.engine.GameHost;
import app.engine.GameUtils;
import app.engine.MainGame;
import app.engine.Overlay;

import app.prefs.LevelProgressStore;
import app.prefs.SettingsStore;

import app.render.ResourceLoader;

import game.board.LevelManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class MainMenuScreen extends BaseScreen {
    /**
     * Root of the whole menu tree. It stays null until the first build, and updateFrame checks for
     * that before touch handling and drawing. Each build replaces it with a new group.
     */
    private Group menuRoot;
    /**
     * Sign-in button of the most recently opened options dialog. It stays null until that dialog
     * has been opened once, and refreshGpsButton does nothing while it is null.
     */
    private CachedLabel gpsButton;
    /**
     * Set by onViewReady and cleared by refreshGpsButton on the next frame that has a gpsButton.
     */
    private boolean gpsChanged;

    public MainMenuScreen(GameHost engine, String screenName) {
        super(engine, screenName);
    }

    /**
     * A minWidth of 0 or less leaves the minimum width unset. Layout runs only after margin,
     * minWidth and align are set.
     */
    private CachedLabel addMenuButton(ResourceLoader assets, Group parent, String label,
                                      float x, float offsetY, BaseWidget.ActionListener action,
                                      int patchIndex, float margin, float minWidth, float scale) {
        CachedLabel btn = CachedLabel.createLeftIconLabel(assets, label, x, offsetY, 10, scale, patchIndex, action);
        btn.setMargin(margin);
        if (minWidth > 0f) {
            btn.setMinWidth(minWidth);
        }
        btn.setAlign(18);
        btn.layout();
        parent.addChild(btn);
        return btn;
    }

    /**
     * The column's start is centered with the first button's height alone, assuming all four are
     * about that tall. For example, with a screen height of 1920 and buttons 100 tall, the step is
     * 140 and the first button sits at (1920 - 560 - 150) / 2 = 605. The next ones go at 745, 885
     * and 1025, and startY ends at 1165.
     */
    private void buildMainMenu() {
        ResourceLoader assets = game.getAssets();
        menuRoot = new Group();
        float screenW = game.getViewWidth();
        float screenH = game.getViewHeight();
        setLayoutLandscape(game.isLandscape());
        float centerX = screenW / 2f;

        // Centered column of menu buttons
        Group levelGroup = new Group();
        int[] maps = LevelManager.levelSizes;
        // The first button is created at offset 0, because its height is only known after layout.
        // Its offset is corrected once startY has been computed from that height.
        CachedLabel btn1 = addMenuButton(assets, levelGroup, formatString(97, Integer.toString(maps[0])), centerX, 0f,
                new SelectionHandler("map", 0), 3, 40f, 500f, 1.3f);
        float totalHeight = btn1.getScaledHeight() + 40f;
        float startY = (screenH - 4f * totalHeight - 150f) / 2f;
        btn1.setOffset(centerX, startY);
        startY += totalHeight;

        CachedLabel btn2 = addMenuButton(assets, levelGroup, formatString(98, Integer.toString(maps[1])), centerX, startY,
                new SelectionHandler("map", 1), 3, 40f, 500f, 1.3f);
        startY += btn2.getScaledHeight() + 40f;

        BaseWidget.ActionListener trainingAction = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                // Both progress flags are written before the switch to the "game" screen.
                LevelProgressStore.getInstance().setLevelsMode(2, true);
                LevelProgressStore.getInstance().setTrainingPassed(true, true);
                game.setScreen("game");
            }
        };
        CachedLabel btn3 = addMenuButton(assets, levelGroup, getString(99), centerX, startY,
                trainingAction, 3, 40f, 500f, 1.3f);
        startY += btn3.getScaledHeight() + 40f;

        CachedLabel btn4 = addMenuButton(assets, levelGroup, getString(34), centerX, startY,
                new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        nextBackground();
                    }
                }, 3, 40f, 500f, 1.3f);
        startY += btn4.getScaledHeight() + 40f;

        // After the loop, startY holds the column's top offset plus every button step, so the
        // group's content height includes the starting offset. In the example above, the group is
        // 1165 tall with a vertical offset of 582.5.
        BaseWidget menuGroup = levelGroup;
        menuGroup.setAnchor(18);
        menuGroup.setOffset(0f, startY / 2f);
        menuGroup.setContentWidth(0f);
        menuGroup.setContentHeight(startY);
        menuGroup.updateSize();

        // Icon bar along the top edge
        Group iconGroup = new Group();

        // Platform button, shown only when the stored counter is positive
        if (SettingsStore.getInstance().getRateGameCount() > 0) {
            // This button gets no x position, unlike the right-aligned icons, which are placed
            // explicitly.
            BaseWidget playBtn = ImageActor.ofAsset(new ActorDrawable(assets, 85), 0f, 0f, 9, 0f,
                    new BaseWidget.ActionListener() {
                        @Override
                        public void onAction(BaseWidget widget) {
                            onPlayClicked();
                        }
                    });
            playBtn.setContentSize(150f, 150f);
            iconGroup.addChild(playBtn);
        }

        // Button opening the start dialog
        float right = getWidth() - 60f;
        float spacingX = 40f;
        float rightX = right - spacingX;
        BaseWidget settingsBtn = ImageActor.ofAsset(new ActorDrawable(assets, 74), rightX, 0f, 12, 0f,
                new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        showSettingsDialog();
                    }
                });
        settingsBtn.setContentSize(150f, 150f);
        iconGroup.addChild(settingsBtn);

        rightX -= settingsBtn.getScaledWidth() + spacingX;
        // Sound button
        BaseWidget soundBtn = DualImageFlipActor.create(assets, SettingsStore.getInstance().isSoundEnabled(),
                76, 77, rightX, 0f, 12, 0, new BaseWidget.PressListener() {
                    @Override
                    public void onPress(BaseWidget widget, boolean active) {
                        SettingsStore.getInstance().setSoundEnabled(active);
                        if (active) {
                            // The click sound plays only when sound is turned on, not when it is
                            // turned off.
                            playClickSound();
                        }
                    }
                });
        soundBtn.setContentSize(150f, 150f);
        iconGroup.addChild(soundBtn);

        // Music button
        rightX -= soundBtn.getScaledWidth() + spacingX;
        BaseWidget musicBtn = DualImageFlipActor.create(assets, SettingsStore.getInstance().isMusicEnabled(),
                78, 79, rightX, 0f, 12, 0, new BaseWidget.PressListener() {
                    @Override
                    public void onPress(BaseWidget widget, boolean active) {
                        SettingsStore.getInstance().setMusicEnabled(active);
                        // The music manager is asked to update right after the setting changes, so
                        // it can start or stop the music without waiting for another trigger.
                        getGame().getSoundManager().updateMusic(true);
                    }
                });
        musicBtn.setContentSize(150f, 150f);
        iconGroup.addChild(musicBtn);

        // Options button, only when GPS services are present
        rightX -= musicBtn.getScaledWidth() + spacingX;
        if (game.getPlatform().getPlayGames() != null) {
            BaseWidget optionsBtn = ImageActor.ofAsset(new ActorDrawable(assets, 86), rightX, 0f, 12, 0f,
                    new BaseWidget.ActionListener() {
                        @Override
                        public void onAction(BaseWidget widget) {
                            onOptionsClicked();
                        }
                    });
            optionsBtn.setContentSize(150f, 150f);
            iconGroup.addChild(optionsBtn);
            if (isLayoutLandscape()) {
                optionsBtn.getScaledHeight();
            } else {
                optionsBtn.getScaledWidth();
            }
        }

        iconGroup.setAnchor(33);
        // The bar spans the screen width minus 30 on each side. Its height of 150 matches the
        // icons' content size.
        iconGroup.setOffset(30f, getHeight() - 30f);
        iconGroup.setContentWidth(getWidth() - 60f);
        iconGroup.setContentHeight(150f);
        iconGroup.updateSize();

        menuRoot.addChild(menuGroup);
        menuRoot.addChild(iconGroup);
    }

    private String getGpsLabel() {
        // The label follows the live sign-in state each time it is read, so refreshGpsButton picks
        // up changes made outside this screen.
        return getString(isGpsEnabled() ? 71 : 70);
    }

    private float getButtonWidth() {
        // The button width is half the smaller screen side, while the popups use three quarters of
        // it. For example, a 1080 minimum gives 540-wide buttons inside an 810-wide popup.
        return getMinSize() * 0.5f;
    }

    private float getButtonMargin() {
        return 40f;
    }

    private boolean isGpsEnabled() {
        // With no platform or no GPS service, this always reports signed out, and the button shows
        // the signed-out label.
        if (game.getPlatform() != null && game.getPlatform().getPlayGames() != null) {
            return game.getPlatform().getPlayGames().isSignedIn();
        }
        return false;
    }

    private void onOptionsClicked() {
        showOptionsDialog();
    }

    private void onPlayClicked() {
        playClickSound();
        // With no platform the press only plays the click sound and shows no message.
        if (getGame().getPlatform() != null) {
            // An offline device gets message 58 in place of the platform UI.
            if (getGame().getPlatform().isNetworkAvailable()) {
                getGame().getPlatform().showPlatformUi();
            } else {
                showMessage(58);
            }
        }
    }

    private void onRateClicked() {
        if (game.getPlatform().getPlayGames() != null) {
            game.getPlatform().showRating();
        }
    }

    /**
     * The sign-in button goes first, followed by the two buttons with string ids 73 and 72. Each
     * row adds its scaled height plus a 10 gap, starting from 80. For example, rows 90 tall end at
     * startY 380, which makes the popup 460 tall after the extra 80.
     */
    private void showOptionsDialog() {
        BaseWidget.ActionListener optionAction = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                switch (widget.getId()) {
                    case 72:
                        onRateClicked();
                        break;
                    case 73:
                        onSupportClicked();
                        break;
                }
            }
        };

        ResourceLoader assets = getAssets();
        DialogWindow popup = DialogFactory.createBaseDialog(assets, game, 0f, 0f, 0f, 0f, true, 10, null, true);
        float popupWidth = getMinSize() * 0.75f;
        float btnWidth = getButtonWidth();
        String gpsLabel = getGpsLabel();
        float btnGap = 10f;
        float startY = 80f;

        // The button is stored in gpsButton so a later sign-in or sign-out can relabel it in place
        // once onViewReady reports the change.
        gpsButton = addMenuButton(assets, popup, gpsLabel, popupWidth / 2f, startY,
                new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        playClickSound();
                        if (!getGame().getPlatform().isNetworkAvailable()) {
                            showMessage(58);
                        } else {
                            // This only asks the service to sign in or out. The label stays
                            // unchanged until onViewReady sets gpsChanged.
                            setGpsEnabled(!isGpsEnabled());
                        }
                    }
                }, 8, getButtonMargin(), btnWidth, 1.2f);
        startY += gpsButton.getScaledHeight() + btnGap;

        // Rate/Support buttons
        int[] labels = new int[]{73, 72};
        for (int i = 0; i < labels.length; i++) {
            int label = labels[i];
            BaseWidget btn = addMenuButton(assets, popup, getString(label), popupWidth / 2f, startY,
                    optionAction, 4, getButtonMargin(), btnWidth, 1.2f);
            // The shared listener switches on getId(), so each button's id must equal its
            // string id. An id with no matching case does nothing when pressed.
            btn.setId(label);
            startY += btn.getScaledHeight() + btnGap;
        }

        popup.setAnchor(18);
        popup.setOffset(getWidth() / 2f, getHeight() / 2f);
        popup.setContentWidth(popupWidth);
        popup.setContentHeight(startY + 80f);
        // updateSize must run before popup.getWidth() is read below, because the first child's
        // shift depends on the final width.
        popup.updateSize();

        BaseWidget firstChild = popup.firstChild();
        if (firstChild != null) {
            // The popup's first child is moved right by the full popup width. Its vertical offset
            // is kept.
            firstChild.setOffset(firstChild.getOffsetX() + popup.getWidth(), firstChild.getOffsetY());
        }
        popup.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(getPatch(10)), null));
        showDialogScreen(popup, true);
    }

    private void onSupportClicked() {
        if (game.getPlatform().getPlayGames() != null) {
            game.getPlatform().sendReport(null, "Support", null, null);
        }
    }

    /**
     * Builds a popup with buttons for string ids 56, 59 and 27, stacked with the same 80 start, 10
     * gap and 80 bottom padding as the options dialog. One listener shared by all three buttons
     * picks its action by id.
     */
    private void showSettingsDialog() {
        BaseWidget.ActionListener menuAction = new BaseWidget.ActionListener() {
            @Override
            public void onAction(BaseWidget widget) {
                switch (widget.getId()) {
                    case 56:
                        // Each handled case hides the dialog first, so a later message or dialog
                        // replaces it rather than stacking on top.
                        hideDialog(widget, true);
                        // An unavailable platform shows message 58 in place of the purchase.
                        if (getGame().getPlatform().isNetworkAvailable()) {
                            if (game.getPlatform().getBilling() != null) {
                                // A positive step skips the purchase call. The dialog has
                                // already been hidden, so that press shows nothing.
                                int state = nextCycleStep();
                                if (state > 0) {
                                    break;
                                }
                                game.getPlatform().getBilling().purchase(4, null);
                            }
                        } else {
                            showMessage(58);
                        }
                        break;
                    case 59:
                        hideDialog(widget, true);
                        // The About text reuses string 59 as the title and shows string 57 as the
                        // body.
                        showTextDialog(game, getString(59), getString(57), null);
                        break;
                    case 84:
                        hideDialog(widget, true);
                        showStatisticsDialog(game);
                        break;
                    case 27:
                        hideDialog(widget, true);
                        if (getGame().getPlatform().isNetworkAvailable()) {
                            if (game.getPlatform().getBilling() != null) {
                                // As with the purchase case, restoring runs only when
                                // nextCycleStep returns zero or less.
                                int state = nextCycleStep();
                                if (state > 0) {
                                    break;
                                }
                                // getController() is passed to restorePurchases, and billing
                                // receives it together with the request.
                                game.getPlatform().getBilling().restorePurchases(getController());
                            }
                        } else {
                            showMessage(58);
                        }
                }
            }
        };

        ResourceLoader assets = getAssets();
        DialogWindow popup = DialogFactory.createBaseDialog(assets, game, 0f, 0f, 0f, 0f, true, 10, null, true);
        float popupWidth = getMinSize() * 0.75f;
        float btnGap = 10f;
        float startY = 80f;

        // Remove ads, About and Restore purchases buttons
        int[] labels = new int[]{56, 59, 27};
        for (int i = 0; i < labels.length; i++) {
            int label = labels[i];
            BaseWidget btn = addMenuButton(assets, popup, getString(label), popupWidth / 2f, startY,
                    menuAction, 4, getButtonMargin(), getButtonWidth(), 1.2f);
            // The id must match a case in menuAction, which switches on getId().
            btn.setId(label);
            startY += btn.getScaledHeight() + btnGap;
        }

        popup.setAnchor(18);
        popup.setOffset(getWidth() / 2f, getHeight() / 2f);
        popup.setContentWidth(popupWidth);
        popup.setContentHeight(startY + 80f);
        popup.updateSize();

        BaseWidget firstChild = popup.firstChild();
        if (firstChild != null) {
            firstChild.setOffset(firstChild.getOffsetX() + popup.getWidth(), firstChild.getOffsetY());
        }
        popup.setBackdrop(WidgetFactory.makeDrawablePair(new NinePatchDrawable(getPatch(10)), null));
        showDialogScreen(popup, true);
    }

    private void setGpsEnabled(boolean enabled) {
        // Without a platform or a GPS service, this does nothing. The request is only sent, and
        // the result arrives later through onViewReady.
        if (game.getPlatform() != null && game.getPlatform().getPlayGames() != null) {
            if (enabled) {
                game.getPlatform().getPlayGames().signIn();
            } else {
                game.getPlatform().getPlayGames().signOut();
            }
        }
    }

    private void refreshGpsButton() {
        if (gpsButton == null || !gpsChanged) {
            return;
        }
        // The flag is cleared before the font-cache check, so a change that arrives while the
        // label has no font cache is not retried until onViewReady fires again.
        gpsChanged = false;
        if (!gpsButton.hasFontCache()) {
            return;
        }
        String label = getGpsLabel();
        gpsButton.setText(label);
        // Min width, margin and align are applied again before layout, in the same order
        // addMenuButton uses, so the relabelled button keeps its original size rules.
        gpsButton.setMinWidth(getButtonWidth());
        gpsButton.setMargin(getButtonMargin());
        gpsButton.setAlign(18);
        gpsButton.layout();
    }

    @Override
    public void disposeStage() {
        super.disposeStage();
    }

    public void restoreState() {
    }

    @Override
    public void save(DataOutputStream out) {
    }

    @Override
    protected void setupScene() {
        // Before the screen is ready, runStep(6) does the first build. This path only rebuilds
        // afterwards.
        if (isReady()) {
            buildMainMenu();
        }
    }

    @Override
    protected void onBackPressed() {
        DialogWindow dialog = getActiveDialog();
        // Back with no dialog open exits the app. A modal dialog gets close, and a
        // non-modal one ignores the press.
        if (dialog == null) {
            MainGame.exitApp();
        } else if (dialog.isModal()) {
            dialog.close(getGame(), true);
        }
    }

    @Override
    public void runStep(int step) {
        super.runStep(step);
        // Step 6 is the point where the menu is first built, and the screen is marked ready right
        // after. Earlier steps only run the base class's work.
        if (step == 6) {
            buildMainMenu();
            setReady(true);
        }
    }

    @Override
    public void updateFrame(float dt) {
        SpriteBatch batch = game.getBatch();
        if (batch == null) return;

        // justTouched is true only on the frame a touch begins, while isTouched(0) stays true as
        // long as the first pointer is held down. Both are passed on so widgets can tell a tap
        // from a hold.
        boolean tap = Gdx.input.justTouched();
        boolean touch = Gdx.input.isTouched(0);

        // The touch goes to forwardTouch first, and menuRoot gets it only when forwardTouch returns
        // false.
        if (!forwardTouch((int) touchPoint.x, (int) touchPoint.y, tap, touch)) {
            if (menuRoot != null) {
                menuRoot.handleTouch(touchPoint.x, touchPoint.y, tap, touch);
            }
        }

        // The pending GPS label is refreshed before drawing, so the new text shows in the same
        // frame.
        refreshGpsButton();
        if (menuRoot != null) {
            menuRoot.draw(game.getCamera(), batch, dt, null);
        }
        super.drawBackdrop(batch, dt);
    }

    @Override
    public void resume() {
        super.resume();
        GameUtils.logDebug("ADS HIDE MENU");
        // Returning to the menu hides any ad the platform is showing. Without a platform, the
        // resume only does the base work and logs.
        if (game.getPlatform() != null) {
            game.getPlatform().hideAd();
        }
    }

    @Override
    public void load(DataInputStream in) {
        // Nothing is read from the stream here. Loading only calls restoreState, matching save,
        // which writes nothing.
        restoreState();
    }

    @Override
    public void onViewReady(Overlay platform) {
        // Only the flag is set here. The button is relabelled during the next updateFrame, where
        // the widget tree is also drawn.
        gpsChanged = true;
        GameUtils.logDebug("gpsButtonChanged " + isGpsEnabled());
    }
}
