/*
 * Provides the shared base for game screens: per-frame resource loading, relayout on orientation
 * change, a stack of dialogs, and forwarding of asset, string and sound calls to the GameHost.
 * Each frame, render first maps pointer 0 into world coordinates in touchPoint. It then does one
 * of three things: reruns setupScene when the orientation changed, runs one runStep per frame
 * while the screen is not ready, or calls updateFrame, firing onShown once after becoming ready.
 * Dialogs are children of a lazily created Group stage; the last child receives touches and is
 * drawn over a backdrop. show and resume attach this screen as the input processor, and hide,
 * pause and dispose detach it.
 */
package app.graphics;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Vector3;

import app.dialog.BaseWidget;
import app.dialog.DialogFactory;
import app.dialog.DialogWindow;
import app.dialog.Group;
import app.engine.Colors;
import app.engine.EventListener;
import app.engine.FontBundle;
import app.engine.GameHost;
import app.engine.Localizer;
import app.engine.Overlay;
import app.engine.Platform;
import app.engine.PurchaseListener;
import app.engine.Saveable;
import app.engine.ViewListener;
import app.prefs.App;
import app.prefs.LevelProgressStore;
import app.prefs.SettingsStore;
import app.prefs.StatsStore;
import app.render.ResourceLoader;
import app.render.ResourceNames;
import game.board.LevelId;

import java.util.ArrayList;

/**
 * Every ResourceLoader method here forwards to game.getAssets(), and the Localizer methods forward
 * to game.getStrings().
 */
public abstract class BaseScreen implements Screen, InputProcessor, ResourceLoader,
        Localizer, Saveable, ViewListener {
    private String screenName;
    protected GameHost game;
    /**
     * Step index passed to runStep on each frame that is not ready; resetScreen sets it back to 0.
     */
    private int loadStep;
    /**
     * Reused every frame; after render it holds pointer 0 in world coordinates, not screen pixels.
     */
    protected Vector3 touchPoint = null;
    /**
     * Starts as the PurchaseListener built in the constructor; setController can replace it.
     */
    private PurchaseListener controller;
    private boolean layoutLandscape;
    private boolean ready;
    /**
     * Cleared on every loading frame, so onShown fires again after resetScreen and a new load.
     */
    private boolean initialized;
    /**
     * Stays in 0..2; only nextCycleStep advances it.
     */
    private int cycle;
    /**
     * Holds open dialogs as children. It is null until resetScreen or showDialogScreen creates it,
     * and disposeStage returns it to null.
     */
    private Group stage;

    /**
     * Called from keyDown when the BACK key arrives.
     */
    protected abstract void onBackPressed();

    protected abstract void setupScene();

    /**
     * Runs only on ready frames with no orientation change; on a frame that relays out, it is
     * skipped.
     */
    protected abstract void updateFrame(float delta);

    @Override
    public String getString(int id) {
        if (game != null) {
            return game.getStrings().getString(id);
        }
        return null;
    }

    @Override
    public String getString(String tag) {
        if (game != null) {
            return game.getStrings().getString(tag);
        }
        return null;
    }

    /**
     * The PurchaseListener receives this before any subclass constructor body has run.
     */
    public BaseScreen(GameHost game, String name) {
        this.game = game;
        this.screenName = name;
        touchPoint = new Vector3();
        setController(new PurchaseListener(this, true));
    }

    /**
     * The origin is half the region's original size, so scaling and rotation pivot about its
     * centre. Because the sizes are ints, the division truncates: originalWidth 75 gives 37. A
     * null or white colour draws with the batch's current tint. Any other colour is applied only
     * for this draw, and the packed colour is then restored so later draws keep the earlier tint.
     */
    public static void drawRegion(SpriteBatch batch, TextureAtlas.AtlasRegion region,
                                  float x, float y, float width,
                                  float height, float scaleX, float scaleY,
                                  Color color, float rotation) {
        if (color == null || color.toIntBits() == Colors.WHITE_INT_BITS) {
            batch.draw(region, x, y, region.originalWidth / 2, region.originalHeight / 2,
                    width, height, scaleX, scaleY, rotation);
        } else {
            float oldColor = batch.getPackedColor();
            batch.setColor(color);
            batch.draw(region, x, y, region.originalWidth / 2, region.originalHeight / 2,
                    width, height, scaleX, scaleY, rotation);
            batch.setPackedColor(oldColor);
        }
    }

    /**
     * Draws a size-by-size square with no extra scale or rotation.
     */
    public static void drawRegionScaled(SpriteBatch batch, TextureAtlas.AtlasRegion region,
                                        float x, float y, float size,
                                        Color color) {
        drawRegion(batch, region, x, y, size, size, 1.0f, 1.0f, color, 0);
    }

    /**
     * A stored index outside the name table is reset to 0 and saved back. For example, a stored 7
     * with 6 names becomes 0.
     */
    public static int getBackgroundIndex() {
        int index = SettingsStore.getInstance().getBackground();
        if (index < 0 || index >= ResourceNames.backgroundNames.length) {
            index = 0;
            SettingsStore.getInstance().changeBackground(index);
        }
        return index;
    }

    /**
     * The index is not checked here; callers pass a value from getBackgroundIndex or
     * nextBackgroundIndex.
     */
    public static String getBackgroundPath(int index) {
        return "data/backgrounds/" + ResourceNames.backgroundNames[index];
    }

    public static int nextBackgroundIndex() {
        int index = getBackgroundIndex();
        // Wraps to the first background. With 6 names, index 5 gives 0. The new index is only
        // returned, not stored.
        index = (index + 1) % ResourceNames.backgroundNames.length;
        return index;
    }

    /**
     * With no billing object, nothing is requested and the callback never runs.
     */
    public static void requestItemDetails(GameHost game, EventListener callback) {
        if (game.getPlatform().getBilling() != null) {
            game.getPlatform().getBilling().requestItemDetails(callback);
        }
    }

    /**
     * The list dialog is 850 by 810, centred in the view, and titled with string 91.
     */
    private void showShopDialog(final GameHost game, PurchaseListener controller) {
        float w = getWidth();
        float h = getHeight();
        showDialogScreen(DialogFactory.createChoiceListDialog(game.getAssets(),
                this, w / 2f, h / 2f, 850, 810, true,
                getString(91), 10, true, controller), true);
    }

    public boolean allowsBack() {
        return false;
    }

    public void disposeStage() {
        if (stage != null) {
            stage.dispose();
            stage = null;
        }
    }

    protected void onShown() {
    }

    /**
     * Only the topmost child receives the touch, so dialogs underneath are inert; the stage itself
     * handles it only when lastChild is null. After the touch is handled, disposed children are
     * removed so closed dialogs leave the stack. The method returns true whenever the stage has
     * children, even if the widget ignored the touch, which lets callers block input under
     * dialogs.
     */
    protected boolean forwardTouch(int x, int y, boolean justPressed, boolean pressed) {
        boolean processed = false;
        if (stage != null && stage.hasChildren()) {
            BaseWidget top = stage.lastChild();
            if (top != null) {
                top.handleTouch(x, y, justPressed, pressed);
            } else {
                stage.handleTouch(x, y, justPressed, pressed);
            }
            stage.removeDisposedChildren();
            processed = true;
        }
        return processed;
    }

    protected void offerBonus() {
        // Either limit must be passed: a max unlocked level of 19 qualifies, while 18 with an
        // expert maximum of 8 does not.
        boolean allowed = LevelProgressStore.getInstance().getMaxUnlocked() > 18
                || LevelProgressStore.getInstance().getMaxExpertUnlocked() > 8;
        // The StatsStore flag is set only when the dialog action fires, so the offer repeats until
        // it is accepted.
        if (!StatsStore.getInstance().hasReturned20161231() && allowed) {
            final int value = 1000;
            BaseWidget.ActionListener listener = new BaseWidget.ActionListener() {
                @Override
                public void onAction(BaseWidget widget) {
                    // The dialog closes before the coins are added, the flag is stored, and coin
                    // sound 20 is requested.
                    closeDialog(widget);
                    App.getInstance().addCoins(value);
                    StatsStore.getInstance().setRet20161231(true, true);
                    playSound(20);
                }
            };
            showDialogScreen(DialogFactory.createMessageDialog(this, "",
                    "+" + Integer.toString(value), listener,
                    4, false), true);
        }
    }

    public void playClickSound() {
        playSound(0);
    }

    protected void showStatisticsDialog(GameHost game) {
        float w = getWidth();
        float h = getHeight();
        showDialogScreen(DialogFactory.createScrollDialog(game.getAssets(), game,
                w / 2f, h / 2f, 850, 810, true,
                getString(84), 10, true), true);
    }

    /**
     * Passing a listener halves the dialog height from 810 to 405.
     */
    protected void showTextDialog(GameHost game, String title, String msg,
                                    BaseWidget.ActionListener listener) {
        float w = getWidth();
        float h = getHeight();
        float dh = 810;
        if (listener != null) {
            dh *= 0.5f;
        }
        showDialogScreen(DialogFactory.createTextDialog(game.getAssets(), game,
                w / 2f, h / 2f, 850, dh, true,
                title, msg, 10, true, listener), true);
    }

    protected void showShop(final GameHost game, final PurchaseListener controller) {
        // While the billing object reports isStub(), the dialog is not shown and the call just
        // advances the cycle.
        if (nextCycleStep() > 0) {
            return;
        }
        // Items fetched earlier are reused; the callback below shows the dialog even when the
        // response is not a list, leaving the stored items unchanged.
        if (App.getInstance().getItems() != null) {
            showShopDialog(game, controller);
            return;
        }
        requestItemDetails(game, new EventListener() {
            @Override
            public void onEvent(int protocol, Object response) {
                if (response instanceof ArrayList) {
                    ArrayList list = (ArrayList) response;
                    App.getInstance().setItems(list);
                }
                showShopDialog(game, controller);
            }
        });
    }

    public ResourceLoader getAssets() {
        return game.getAssets();
    }

    public GameHost getGame() {
        return game;
    }

    /**
     * Sits 30 units below the banner; for example, height 1280 with a scaled banner of 100 gives
     * 1150.
     */
    public float getFooterY() {
        return getHeight() - game.getScaledBannerHeight() - 30;
    }

    public PurchaseListener getController() {
        return controller;
    }

    public String getTitleText(final GameHost game) {
        return getLevelText(game, 37);
    }

    public String getSubtitleText(final GameHost game) {
        return getLevelText(game, 38);
    }

    /**
     * Returns null with no current level. The level index is zero-based, so a normal level at
     * index 4 gives "N5" and a bonus level gives "E5".
     */
    public String getLevelLabel(final GameHost game) {
        String result = null;
        LevelId levelId = game.getLevelManager().getCurrentLevel();
        if (levelId != null) {
            String prefix;
            if (levelId.isBonus()) {
                prefix = "E";
            } else {
                prefix = "N";
            }
            result = prefix + Integer.toString(levelId.index + 1);
        }
        return result;
    }

    /**
     * The suffix, such as "- N5", is inserted by formatString into string id; with no current
     * level, the result is null.
     */
    public String getLevelText(final GameHost game, int id) {
        String result = null;
        LevelId levelId = game.getLevelManager().getCurrentLevel();
        if (levelId != null) {
            String suffix;
            if (levelId.isBonus()) {
                suffix = "- E";
            } else {
                suffix = "- N";
            }
            result = formatString(id, suffix + Integer.toString(levelId.index + 1));
        }
        return result;
    }

    /**
     * Flags are checked in a fixed order and the first match wins; with no match, the result is
     * -1.
     */
    public int getBannerId() {
        int result = -1;
        if (hasBannerFlag("banner_match_candy1")) {
            result = 54;
        } else if (hasBannerFlag("banner_match_candy2")) {
            result = 55;
        } else if (hasBannerFlag("banner_jewels_jems")) {
            result = 56;
        }
        return result;
    }

    public String getScreenName() {
        return screenName;
    }

    /**
     * Returns a dialog only when it is the topmost child; one covered by another widget yields
     * null.
     */
    public DialogWindow getActiveDialog() {
        DialogWindow dialog = null;
        if (stage != null) {
            BaseWidget child = stage.lastChild();
            if (child instanceof DialogWindow) {
                dialog = (DialogWindow) child;
            }
        }
        return dialog;
    }

    public float getHeight() {
        return game.getViewHeight();
    }

    public float getMinSize() {
        return Math.min(game.getViewWidth(), game.getViewHeight());
    }

    public float getWidth() {
        return game.getViewWidth();
    }

    @Override
    public void loadPatches(int texId, int flags) {
        game.getAssets().loadPatches(texId, flags);
    }

    protected void closeDialog(BaseWidget widget) {
        hideDialog(widget, true);
    }

    @Override
    public void loadRegions(int texId, int resId, int flags) {
        game.getAssets().loadRegions(texId, resId, flags);
    }

    /**
     * Looks up the widget's parent in the stage and closes it only if that parent is a
     * DialogWindow; otherwise nothing happens.
     */
    protected void hideDialog(BaseWidget widget, boolean visible) {
        if (stage != null) {
            Group container = stage.findParentOf(widget);
            if (container instanceof DialogWindow) {
                DialogWindow dialog = (DialogWindow) container;
                dialog.close(game, visible);
            }
        }
    }

    @Override
    public void loadTexture(int texId, String fileName) {
        game.getAssets().loadTexture(texId, fileName);
    }

    public boolean isReady() {
        return ready;
    }

    @Override
    public TextureAtlas.AtlasRegion getRegion(int resId) {
        return game.getAssets().getRegion(resId);
    }

    /**
     * The resolved value is split on underscores and matches on an "all" token or the current
     * language. For example, "en_de" with language "de" is true. A null platform or an unresolved
     * flag gives false.
     */
    public boolean hasBannerFlag(String flag) {
        boolean found = false;
        if (getGame() != null && getGame().getPlatform() != null) {
            String value = getGame().getPlatform().resolveString(flag);
            if (value != null) {
                String language = getLanguage();
                String[] tokens = value.split("_");
                if (tokens != null && tokens.length > 0) {
                    for (String token : tokens) {
                        if ("all".equals(token)) {
                            found = true;
                            break;
                        }
                        if (language != null && language.equals(token)) {
                            found = true;
                            break;
                        }
                    }
                }
            }
        }
        return found;
    }

    @Override
    public void dispose() {
        Gdx.input.setInputProcessor(null);
    }

    // Returns 1..3 in rotation while the billing object reports isStub(), otherwise 0.
    protected int nextCycleStep() {
        int result = 0;
        if (game.getPlatform().getBilling() != null) {
            if (game.getPlatform().getBilling().isStub()) {
                // Because cycle starts at 0, successive stub calls return 2, 3, 1, 2 and so on.
                cycle = (cycle + 1) % 3;
                result = cycle + 1;
            }
        }
        return result;
    }

    @Override
    public void loadSound(int resId, String fileName) {
        game.getAssets().loadSound(resId, fileName);
    }

    public boolean isLayoutLandscape() {
        return layoutLandscape;
    }

    @Override
    public String formatString(int resId, String suffix) {
        if (game != null) {
            return game.getStrings().formatString(resId, suffix);
        }
        return null;
    }

    /**
     * Keeps an existing stage and its dialogs; only the load sequence restarts from the background
     * step.
     */
    public void resetScreen() {
        setReady(false);
        loadStep = 0;
        if (stage == null) {
            stage = new Group();
        }
    }

    /**
     * The background always uses texture slot 0 and region 0, which runStep loads as step 0.
     */
    public void setBackgroundImage() {
        loadTexture(0, getBackgroundPath(getBackgroundIndex()));
        createTextureRegion(0, 0);
    }

    @Override
    public void hide() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public void createTextureRegion(int texId, int regionId) {
        game.getAssets().createTextureRegion(texId, regionId);
    }

    protected void nextBackground() {
        // Delegates with slot 0, the same slot setBackgroundImage uses.
        reloadBackground(0);
    }

    @Override
    public NinePatch getPatch(int id) {
        return game.getAssets().getPatch(id);
    }

    @Override
    public TextureAtlas getAtlas(int id) {
        return game.getAssets().getAtlas(id);
    }

    public void grantBonus(int type, boolean billed) {
        // The coin sound (20) is queued as the callback sound only for billed grants.
        if (billed && getGame() != null && getGame().getSoundManager() != null) {
            getGame().getSoundManager().setPendingSound(20);
        }
    }

    @Override
    public boolean keyDown(int keycode) {
        // BACK is handled, but false is still returned, so the event is not marked as consumed.
        if (keycode == Keys.BACK) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public void reloadBackground(int index) {
        game.getAssets().reloadBackground(index);
    }

    // Loads resources one step per frame until the screen is ready.
    protected void runStep(int step) {
        // Steps 1 and 3 have no case, so those frames only draw the loading label.
        switch (step) {
            case 0:
                setBackgroundImage();
                break;
            case 2:
                loadAtlas(3);
                loadAtlas(1);
                break;
            case 4:
                loadPatches(0, 13);
                loadRegions(65, 100, 3);
                loadRegions(59, 65, 1);
                break;
            case 5:
                // This passes true on every screen except GameState.
                boolean songMenu = !(this instanceof GameState);
                getGame().getSoundManager().preloadAll(songMenu);
                break;
        }
    }

    @Override
    public boolean mouseMoved(int x, int y) {
        return false;
    }

    @Override
    public void loadFont(int id) {
        game.getAssets().loadFont(id);
    }

    @Override
    public FontBundle getFont(int id) {
        return game.getAssets().getFont(id);
    }

    protected void openBannerPage(int pageId) {
        // The click sound plays before the page opens. With a null platform nothing else
        // happens, and with no network message 58 is shown.
        playClickSound();
        if (getGame().getPlatform() != null) {
            if (getGame().getPlatform().isNetworkAvailable()) {
                getGame().getPlatform().openPage(pageId);
            } else {
                showMessage(58);
            }
        }
    }

    @Override
    public Sound getSound(int id) {
        return game.getAssets().getSound(id);
    }

    protected void drawBackdrop(SpriteBatch batch, float delta) {
        if (stage != null) {
            if (stage.hasChildren()) {
                // The backdrop is drawn only while dialogs are open, stretched 100 units past the
                // view to cover the edges; the stage draws in either case.
                batch.draw(getRegion(64), 0.0F, 0.0F, getWidth() + 100.0F,
                        getHeight() + 100.0F);
            }
            stage.draw(game.getCamera(), batch, delta, null);
        }
    }

    @Override
    public void pause() {
        Gdx.input.setInputProcessor(null);
    }

    @Override
    public String getLanguage() {
        if (game != null) {
            return game.getStrings().getLanguage();
        }
        return null;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    @Override
    public void loadPatch(int id) {
        game.getAssets().loadPatch(id);
    }

    public void setController(PurchaseListener controller) {
        this.controller = controller;
    }

    @Override
    public void render(float delta) {
        // The pointer is read every frame, before the branch, so touchPoint is current even during
        // loading.
        touchPoint.x = Gdx.input.getX(0);
        touchPoint.y = Gdx.input.getY(0);
        // Unprojecting turns the y-down screen coordinates into camera world coordinates.
        game.getCamera().unproject(touchPoint);
        // App updates every frame, whether the screen is loading, relaying out or ready.
        App.getInstance().update();
        // The layoutLandscape flag holds the last orientation seen; it starts false, so a screen
        // opened in landscape runs setupScene on its first frame. After an orientation change the
        // stage widgets are only re-laid out once the screen is ready.
        if (game.isLandscape() != isLayoutLandscape()) {
            setLayoutLandscape(game.isLandscape());
            setupScene();
            if (isReady()) {
                if (stage != null) {
                    stage.updateAll(game);
                }
            }
        } else if (!isReady()) {
            game.drawLoadingLabel(game.getCamera(), game.getBatch(), delta);
            // Nothing in this class sets ready to true, so loadStep keeps growing and steps past 5
            // do nothing.
            runStep(loadStep);
            loadStep += 1;
            initialized = false;
        } else {
            updateFrame(delta);
            // Fires on the first ready frame after loading, then stays quiet until the next
            // loading frame clears the flag.
            if (!initialized) {
                initialized = true;
                onShown();
            }
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
        // Catching BACK routes the key to keyDown instead of the system.
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public Music getMusic(int id) {
        return game.getAssets().getMusic(id);
    }

    public void setLayoutLandscape(boolean layoutLandscape) {
        this.layoutLandscape = layoutLandscape;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

    @Override
    public void onViewReady(Overlay overlay) {
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(this);
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void loadAtlas(int id) {
        game.getAssets().loadAtlas(id);
    }

    /**
     * The dialog is appended last, so it becomes the target of forwardTouch and getActiveDialog.
     */
    protected void showDialogScreen(DialogWindow dialog, boolean hidden) {
        if (stage == null) {
            stage = new Group();
        }
        stage.addChild(dialog);
        dialog.slideInIfEnabled(game, hidden);
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public void loadMusic(int id, String path, boolean singleTrack) {
        game.getAssets().loadMusic(id, path, singleTrack);
    }

    public void showMessage(int resId) {
        showDialogScreen(DialogFactory.createSimpleDialog(this, resId,
                true, false), true);
    }

    public void showPromptDialog(int title, int msg, BaseWidget.ActionListener listener, int icon,
                                 boolean modal) {
        showDialogScreen(DialogFactory.createTitledDialog(this, title,
                modal, getString(msg), listener, icon, modal), true);
    }

    public void showAllLevelsCompleted(LevelId levelId) {
        showMessage(85);
    }

    protected boolean showPendingRatePrompt() {
        // The host's input lock acts as a pending flag here; it is cleared even when the rate
        // prompt is not due.
        boolean pending = game.isInputLocked();
        boolean shown = false;
        if (pending) {
            game.setInputLocked(false);
            if (SettingsStore.getInstance().shouldShowRatePrompt()) {
                BaseWidget.ActionListener action = new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        closeDialog(widget);
                        // Rating opens only with a network; on success the rate count is stored as
                        // 2. Without a network, the dialog simply closes.
                        Platform platform = getGame().getPlatform();
                        if (platform != null && platform.isNetworkAvailable()) {
                            platform.showRating();
                            SettingsStore.getInstance().setRateGameCount(2, true);
                        }
                    }
                };
                BaseWidget.ActionListener altAction = new BaseWidget.ActionListener() {
                    @Override
                    public void onAction(BaseWidget widget) {
                        closeDialog(widget);
                        // Declining records the current time as the last rate-dialog time.
                        SettingsStore.getInstance().setRateDialogTime(
                                System.currentTimeMillis(), true);
                    }
                };
                DialogWindow dialog = DialogFactory.createTwoButtonDialog(this, 69,
                        31, action, 4,
                        30, altAction, 8, false);
                shown = true;
                showDialogScreen(dialog, true);
            }
        }
        return shown;
    }

    /**
     * The argument is a sound id passed straight to requestSound.
     */
    public void playSound(int score) {
        getGame().getSoundManager().requestSound(score);
    }

    public void logEvent(int eventId) {
        // Nothing is reported when the platform has no game services object.
        if (game.getPlatform().getGameServices() != null) {
            game.getPlatform().getGameServices().onCoinsSpent(eventId);
        }
    }

    /**
     * Inner class, so it uses the enclosing screen's game and playClickSound. It switches to the
     * screen named screenKey, optionally storing a levels mode first.
     */
    public class SelectionHandler implements BaseWidget.ActionListener {
        private String screenKey;
        private int levelsMode;

        public SelectionHandler(String screenKey, int levelsMode) {
            this.screenKey = screenKey;
            this.levelsMode = levelsMode;
        }

        @Override
        public void onAction(BaseWidget widget) {
            if (game != null) {
                playClickSound();
                // A negative levelsMode leaves the levels mode unchanged. Without a game host the
                // action does nothing.
                if (levelsMode >= 0) {
                    LevelProgressStore.getInstance().setLevelsMode(levelsMode, true);
                }
                game.setScreen(screenKey);
            }
        }
    }
}
