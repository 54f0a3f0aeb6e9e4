/*
 * A drawable effect that reports when it is finished; EffectLayer pools these.
 */
package app.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.render.ResourceLoader;

public interface Effect {
    void draw(ResourceLoader resourceLoader, SpriteBatch spriteBatch, float delta, int mode);

    boolean isFinished();
}
