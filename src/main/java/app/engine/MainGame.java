/*
 * Runs the libGDX application. create builds the camera, batch, stores, strings, assets, tweens
 * and sound, then registers the game, menu and map screens, and either restores a saved screen or
 * queues the menu. Each render advances tweens, draws the background and the current screen,
 * records the frame rate, and only then swaps in any screen queued by switchScreen, so a switch
 * takes effect after the frame that asked for it. pause writes the current screen to a local save
 * file, and resume reads that file back and deletes it. The shorter view side is fixed at 1080
 * units and the view is resized on each resize call.
 */
package app.engine;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import game.board.Actor;
import game.board.ActorAccessor;
import game.board.LevelManager;

import app.dialog.BaseWidget;
import app.dialog.CachedLabel;

import app.graphics.BaseScreen;
import app.graphics.GameState;
import app.graphics.LevelSelectScreen;
import app.graphics.MainMenuScreen;

import app.prefs.App;
import app.prefs.LevelProgressStore;
import app.prefs.SettingsStore;

import app.render.ResourceLoader;
import app.render.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class MainGame implements ApplicationListener, GameHost, EventListener {
    /**
     * Static, so shared across instances, and set only by resize. Both are 0 until the first
     * resize, so until then isLandscape is false and toViewUnits returns 0.
     */
    private static float viewWidth;
    private static float viewHeight;
    /**
     * Countdown in seconds that is set from outside this class; updateDebugTimer lowers it each
     * rendered frame and sends a report once it drops below zero.
     */
    public static float debugTimer = 0.0f;
    private Platform platform;
    /**
     * Maps screen names to screens; initScreens fills it with the keys game, menu and map.
     */
    private HashMap screens;
    private BaseScreen currentScreen;
    /**
     * Screen queued by switchScreen; applyPendingScreen makes it current at the end of render.
     */
    private BaseScreen pendingScreen;
    /**
     * Screen replaced by the last switch. Its stage is disposed on the next applyPendingScreen
     * call, unless it has become current again.
     */
    private BaseScreen previousScreen;
    private ResourceManager assets;
    private LevelManager levelManager;
    private SpriteBatch batch;
    private OrthographicCamera camera;
    private LocalizedStrings strings;
    private TweenManager tweenManager;
    private SoundManager soundManager;
    private CachedLabel loadingLabel;
    /**
     * Milliseconds of the last touch or of the last inactivity report; render compares it with a
     * 60-second limit.
     */
    private long lastTouchTime;
    private boolean inputLocked = false;
    private int drawCalls = 0;
    /**
     * Ring buffer of 128 per-frame FPS samples. fpsIndex is the next slot and fpsCount is the
     * number of filled slots, capped at 127.
     */
    private int[] fpsHistory;
    private int fpsCount = 0;
    private int fpsIndex = 0;

    /**
     * Registers this game for billing result events when the platform offers a billing hub;
     * onEvent handles those events.
     */
    public MainGame(Platform platform) {
        this.platform = platform;
        if (platform.getBilling() != null) {
            this.platform.getBilling().setPurchaseListener(this);
        }
    }

    /**
     * Writes the screen name as UTF and then the screen's own save data, all into memory first, so
     * a save that throws leaves the file unwritten. The file is overwritten, not appended. Nothing
     * is written when there is no current screen.
     */
    private void saveLocalGame() {
        if (this.currentScreen != null) {
            try {
                FileHandle file = Gdx.files.local("gamesave.dat");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(this.currentScreen.getScreenName());
                GameUtils.logDebug("save game=" + this.currentScreen.getScreenName());
                this.currentScreen.save(dataOutputStream);
                file.writeBytes(byteArrayOutputStream.toByteArray(), false);
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The report goes out on the frame when the timer crosses from above zero to below zero. After
     * that the timer is no longer positive and the first check fails, so the report goes out once
     * per setting. A step that lands exactly on 0 sends nothing. In production only a short report
     * is sent, and only while the game screen is current.
     */
    private void updateDebugTimer(float delta) {
        if (debugTimer > 0.0f) {
            debugTimer -= delta;
            if (debugTimer < 0.0f) {
                if (BuildFlags.isProduction()) {
                    if (this.currentScreen instanceof GameState) {
                        getPlatform().sendReport(null, "Support", null, null);
                        return;
                    }
                    return;
                }
                // Reached only when isProduction is false: saves to external storage, takes a
                // screenshot, and attaches the game state description to the report.
                saveExternalGame();
                String debugInfo = ScreenshotHelper.saveScreenshot(getPlatform());
                GameUtils.logDebug("sendDebugInfo=" + debugInfo);
                if (this.currentScreen instanceof GameState) {
                    getPlatform().sendReport(null, null, ((GameState) this.currentScreen).describeState(), debugInfo);
                }
            }
        }
    }

    /**
     * The stage of the previous screen is disposed one call after the switch, so the screen that
     * just left still exists during the frame in which it was replaced.
     */
    private void applyPendingScreen() {
        BaseScreen screen = this.previousScreen;
        if (screen != null && screen != this.currentScreen) {
            screen.disposeStage();
            this.previousScreen = null;
        }
        if (this.pendingScreen != null) {
            BaseScreen current = this.currentScreen;
            if (current != null) {
                current.pause();
            }
            // The old input processor is detached before the swap, so the old screen gets no
            // further events; the new screen's resume runs last.
            Gdx.input.setInputProcessor(null);
            this.previousScreen = this.currentScreen;
            this.currentScreen = this.pendingScreen;
            this.currentScreen.resetScreen();
            // Any target other than the game screen clears the game screen's restored flag and
            // calls playMusicTrack(true); switching to the game screen calls
            // playMusicTrack(false).
            if (this.pendingScreen != this.screens.get("game")) {
                ((GameState) this.screens.get("game")).setRestored(false);
                this.soundManager.playMusicTrack(true);
            } else {
                this.soundManager.playMusicTrack(false);
            }
            this.pendingScreen = null;
            this.currentScreen.resume();
        }
    }

    /**
     * Removes the local save once it has been restored; errors are only printed.
     */
    private void deleteLocalSave() {
        try {
            FileHandle file = Gdx.files.local("gamesave.dat");
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same format as saveLocalGame, but written to external gemssave.dat. Returns at once whenever
     * BuildFlags.isProduction is true.
     */
    private void saveExternalGame() {
        if (BuildFlags.isProduction()) {
            return;
        }
        if (this.currentScreen != null) {
            try {
                FileHandle file = Gdx.files.external("gemssave.dat");
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeUTF(this.currentScreen.getScreenName());
                GameUtils.logDebug("save game=" + this.currentScreen.getScreenName());
                this.currentScreen.save(dataOutputStream);
                file.writeBytes(byteArrayOutputStream.toByteArray(), false);
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void exitApp() {
        Gdx.app.exit();
    }

    /**
     * Runs last in create, after the services the host hands to screens exist. currentScreen
     * starts null; a restored save picks the first screen, and otherwise the menu is queued.
     */
    private void initScreens() {
        this.screens = new HashMap();
        registerScreen("game", new GameState(this, "game"));
        registerScreen("menu", new MainMenuScreen(this, "menu"));
        registerScreen("map", new LevelSelectScreen(this, "map"));
        this.currentScreen = null;
        if (loadSavedGame()) {
            return;
        }
        switchScreen("menu");
    }

    /**
     * Reads the screen name, lets that screen load the rest of the data, queues the switch to it
     * and deletes the file, so each save is restored once. A missing file returns false. An
     * IOException returns false and keeps the file. A name with no matching screen skips loading
     * and clears any queued switch, but still returns true, so initScreens does not queue the
     * menu.
     */
    private boolean loadSavedGame() {
        boolean loaded = false;
        try {
            FileHandle file = Gdx.files.local("gamesave.dat");
            if (!file.exists()) {
                return false;
            }
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(file.readBytes()));
            String screenName = dataInputStream.readUTF();
            Saveable screen = (BaseScreen) this.screens.get(screenName);
            if (screen != null) {
                screen.load(dataInputStream);
            }
            dataInputStream.close();
            switchScreen(screenName);
            loaded = true;
            deleteLocalSave();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return loaded;
        }
    }

    /**
     * Each screen is added as an overlay listener when the platform offers an overlay, then stored
     * under its name; a repeated name replaces the earlier screen.
     */
    private void registerScreen(String name, BaseScreen screen) {
        getPlatform().getAnalytics();
        Overlay viewController = getPlatform().getPlayGames();
        if (viewController != null) {
            viewController.addListener(screen);
        }
        this.screens.put(name, screen);
    }

    /**
     * The cast drops fractional pixels, so a 99.7-pixel banner is scaled as 99.
     */
    @Override // app.engine.GameHost
    public float getScaledBannerHeight() {
        // The banner height in pixels, converted to view units.
        return toViewUnits((int) this.platform.getBannerHeight());
    }

    @Override // app.engine.GameHost
    public void setScreen(String name) {
        switchScreen(name);
    }

    @Override // app.engine.GameHost
    public float getViewWidth() {
        return viewWidth;
    }

    /**
     * Order matters here. The tween accessor is registered before any tween on Actor runs, font 0
     * is loaded before the loading label uses it, texture region 0 is built before render draws it
     * as the background, and initScreens runs last.
     */
    @Override // com.badlogic.gdx.ApplicationListener
    public void create() {
        this.fpsHistory = new int[128];
        this.fpsCount = 0;
        this.fpsIndex = 0;
        this.camera = new OrthographicCamera();
        this.batch = new SpriteBatch();
        LevelProgressStore.init();
        SettingsStore.init();
        App.initialize();
        this.levelManager = new LevelManager();
        this.strings = LocalizedStrings.getInstance(this);
        this.assets = new ResourceManager();
        Tween.registerAccessor(Actor.class, new ActorAccessor());
        this.tweenManager = new TweenManager();
        this.soundManager = new SoundManager(this);
        this.assets.loadFont(0);
        this.loadingLabel = new CachedLabel(this.assets.getFont(0));
        // String 16 is the loading text; it is null if the language file failed to load.
        this.loadingLabel.setText(this.strings.getString(16));
        this.assets.loadTexture(0, BaseScreen.getBackgroundPath(BaseScreen.getBackgroundIndex()));
        this.assets.createTextureRegion(0, 0);
        this.loadingLabel.setScale(1.6f, 1.6f);
        this.loadingLabel.setAnchor(18);
        this.loadingLabel.setTextColor(Color.WHITE);
        initScreens();
        this.lastTouchTime = System.currentTimeMillis();
    }

    @Override // app.engine.GameHost
    public OrthographicCamera getCamera() {
        return this.camera;
    }

    @Override // com.badlogic.gdx.utils.Disposable
    public void dispose() {
        this.batch.dispose();
        this.assets.dispose();
    }

    /**
     * Codes 3 and 4 are folded into 5, so each of the three queues sound 20 once a sound manager
     * exists; every other code is ignored.
     */
    @Override // app.engine.EventListener
    public void onEvent(int code, Object data) {
        if (code == 3 || code == 4) {
            code = 5;
        }
        if (code == 5) {
            if (this.soundManager != null) {
                this.soundManager.setPendingSound(20);
            }
        }
    }

    @Override // app.engine.GameHost
    public LevelManager getLevelManager() {
        return this.levelManager;
    }

    @Override // app.engine.GameHost
    public boolean isInputLocked() {
        return this.inputLocked;
    }

    @Override // app.engine.GameHost
    public ResourceLoader getAssets() {
        return this.assets;
    }

    /**
     * Saves the current screen to gamesave.dat, which resume restores and then deletes.
     */
    @Override // com.badlogic.gdx.ApplicationListener
    public void pause() {
        GameUtils.logDebug(".pause");
        saveLocalGame();
        GameUtils.logDebug("ADS HIDE APP");
        if (getPlatform() != null) {
            getPlatform().hideAd();
        }
    }

    @Override // app.engine.GameHost
    public float getViewHeight() {
        return viewHeight;
    }

    @Override // app.engine.GameHost
    public SpriteBatch getBatch() {
        return this.batch;
    }

    @Override // com.badlogic.gdx.ApplicationListener
    public void render() {
        boolean touched;
        if (Gdx.input.justTouched()) {
            getPlatform().setUserActive(true);
            this.lastTouchTime = System.currentTimeMillis();
            touched = true;
        } else {
            touched = false;
        }
        // Math.abs also catches a clock that was set backwards. Resetting the timestamp makes the
        // inactive report repeat every 60 seconds while there are no touches.
        if (Math.abs(System.currentTimeMillis() - this.lastTouchTime) > 60000) {
            getPlatform().setUserActive(false);
            this.lastTouchTime = System.currentTimeMillis();
        }
        float delta = Gdx.graphics.getDeltaTime();
        // The tween manager advances even on frames that return before drawing.
        this.tweenManager.update(delta);
        // On frames without a new touch, a current screen whose allowsBack returns true skips
        // clearing, drawing, the frame-rate sample, the screen swap and the debug timer for that
        // frame.
        if (!touched && this.currentScreen != null && this.currentScreen.allowsBack()) {
            return;
        }
        Gdx.gl.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        this.batch.setProjectionMatrix(this.camera.combined);
        this.batch.begin();
        this.drawCalls = 0;
        // Per-frame draw counters restart here, before anything is drawn.
        BaseWidget.drawCount = 0;
        // Texture region 0, the background loaded in create, is drawn first so that screens draw
        // over it.
        GameState.drawFitted(this.batch, this.assets.getTextureRegion(0), getViewWidth(), getViewHeight());
        if (this.currentScreen != null) {
            // Sound requests are collected while the screen renders and are played together
            // afterwards.
            this.soundManager.clearWantToPlay();
            this.currentScreen.render(delta);
            this.soundManager.playPendingSounds();
        }
        this.batch.end();
        // For example, after 200 frames fpsIndex is 72 and fpsCount is 127. An index outside the
        // buffer resets both to 0.
        if (this.fpsHistory != null) {
            if (this.fpsIndex >= 0 && this.fpsIndex < this.fpsHistory.length) {
                this.fpsHistory[this.fpsIndex] = Gdx.graphics.getFramesPerSecond();
                this.fpsIndex++;
                if (this.fpsCount < this.fpsHistory.length - 1) {
                    this.fpsCount++;
                }
                if (this.fpsIndex == this.fpsHistory.length) {
                    this.fpsIndex = 0;
                }
            } else {
                this.fpsCount = 0;
                this.fpsIndex = 0;
            }
        }
        // Screen swaps and the debug timer run after batch.end, so neither of them happens in the
        // middle of drawing.
        applyPendingScreen();
        updateDebugTimer(delta);
    }

    /**
     * The shorter side is fixed at 1080 units and the longer side scales with the aspect ratio. A
     * 720x1280 portrait screen gives 1080x1920, and a 1920x1080 landscape screen gives 1920x1080.
     * A square screen takes the portrait branch. The camera uses y-down coordinates.
     */
    @Override // com.badlogic.gdx.ApplicationListener
    public void resize(int width, int height) {
        if (width > height) {
            viewHeight = 1080.0f;
            viewWidth = (1080.0f * width) / height;
        } else {
            viewWidth = 1080.0f;
            viewHeight = (1080.0f * height) / width;
        }
        this.camera.setToOrtho(true, viewWidth, viewHeight);
    }

    /**
     * Restoring only queues the saved screen, and the swap happens in the next render; resume here
     * goes to the screen that is current at this moment.
     */
    @Override // com.badlogic.gdx.ApplicationListener
    public void resume() {
        GameUtils.logDebug(".resume");
        loadSavedGame();
        if (this.currentScreen != null) {
            this.currentScreen.resume();
        }
    }

    /**
     * Queues the named screen only when it exists and differs from the current one. Naming the
     * current screen, or a name that is not registered, clears any queued switch instead.
     */
    public void switchScreen(String name) {
        if (this.screens != null && this.screens.containsKey(name)) {
            this.pendingScreen = (BaseScreen) this.screens.get(name);
            if (this.currentScreen != this.pendingScreen) {
                return;
            }
        }
        this.pendingScreen = null;
    }

    @Override // app.engine.GameHost
    public SoundManager getSoundManager() {
        return this.soundManager;
    }

    @Override // app.engine.GameHost
    public TweenManager getTweens() {
        return this.tweenManager;
    }

    @Override // app.engine.GameHost
    public void setInputLocked(boolean locked) {
        this.inputLocked = locked;
    }

    @Override // app.engine.GameHost
    public Platform getPlatform() {
        return this.platform;
    }

    @Override // app.engine.GameHost
    public boolean isLandscape() {
        return getViewWidth() > getViewHeight();
    }

    @Override // app.engine.GameHost
    public Localizer getStrings() {
        return this.strings;
    }

    /**
     * Centres the label in view units on each call. It draws with the batch passed in, but only
     * while this game's own batch exists.
     */
    @Override // app.engine.GameHost
    public void drawLoadingLabel(Camera camera, SpriteBatch spriteBatch, float delta) {
        if (this.loadingLabel != null) {
            this.loadingLabel.setPosition(getViewWidth() / 2.0f, getViewHeight() / 2.0f);
            if (getBatch() != null) {
                this.loadingLabel.draw(camera, spriteBatch, delta, null);
            }
        }
    }

    /**
     * Converts pixels to view units by the ratio of view height to screen height. With viewHeight
     * 1920 on a 1280-pixel-tall screen, 100 becomes 150. A zero screen height returns the value
     * unchanged.
     */
    public float toViewUnits(int value) {
        int height = Gdx.graphics.getHeight();
        return height > 0 ? (value * getViewHeight()) / height : value;
    }
}
