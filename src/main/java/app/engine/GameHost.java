/*
 * Services the game shell hands to its screens: batch, camera, assets, tweens, sound, strings,
 * level manager, platform, view size and input lock. MainGame implements it, and its setScreen
 * only queues a switch that takes effect after the current frame has rendered.
 */
package app.engine;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import aurelienribon.tweenengine.TweenManager;

import app.render.ResourceLoader;

import game.board.LevelManager;

public interface GameHost {
    SoundManager getSoundManager();

    SpriteBatch getBatch();

    OrthographicCamera getCamera();

    Platform getPlatform();

    ResourceLoader getAssets();

    void setInputLocked(boolean locked);

    /**
     * Returns the shown banner's height in view units, not pixels; 0 while it is hidden.
     */
    float getScaledBannerHeight();

    void setScreen(String name);

    float getViewWidth();

    LevelManager getLevelManager();

    boolean isInputLocked();

    float getViewHeight();

    TweenManager getTweens();

    boolean isLandscape();

    Localizer getStrings();

    void drawLoadingLabel(Camera camera, SpriteBatch spriteBatch, float delta);
}
