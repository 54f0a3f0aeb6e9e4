package app.engine;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import aurelienribon.tweenengine.TweenManager;

import app.render.ResourceLoader;

import game.board.LevelManager;

/**
 * Implemented by MainGame; screens reach shared rendering, audio, strings and the platform through
 * it.
 */
public interface GameHost {
    SoundManager getAdManager();

    SpriteBatch getBatch();

    OrthographicCamera getCamera();

    Platform getPlatform();

    ResourceLoader getWorld();

    void setInputLocked(boolean locked);

    /**
     * Returns the touch position in view units, not pixels.
     */
    float getScaledTouch();

    void setScreen(String name);

    float getViewWidth();

    LevelManager getResources();

    boolean isInputLocked();

    float getViewHeight();

    TweenManager getTweens();

    boolean isLandscape();

    Localizer getStrings();

    void drawHud(Camera camera, SpriteBatch spriteBatch, float delta);
}
