package app.particles;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;

import app.particles.ParticlePool.PooledEffect;

/**
 * Hold the active effects in an array and the pool to collect unused effects. The pool also
 * holds the reference to common particle effect.<br><br>
 * The idea is to have a single texture atlas for all the different kind of particles. The
 * individual slot holds a reference to the common atlas and to the particle effect file to use.
 *
 */
public class EffectSlot implements Disposable {

    /** The pool for this particular effect type */
    private ParticlePool pool;
    /** The array of active particles */
    private Array<PooledEffect> active;

    public EffectSlot() {
        active = new Array<PooledEffect>();
    }

    /** Spawn a particle at given coordinates with a given scale */
    public void spawn(float x, float y, float scale) {
        // load must have run first, otherwise pool is null here.
        PooledEffect effect = pool.obtain();
        effect.setScale(scale);
        effect.setPosition(x, y);
        active.add(effect);
    }

    /** Load data from given path */
    public void load(TextureAtlas atlas, String fullname, int min, int max) {
        ParticleEffect effect = new ParticleEffect();
        effect.load(Gdx.files.internal(fullname), atlas);
        pool = new ParticlePool(effect, min, max);
    }

    /** Draw all active particles associated with this slot */
    public void draw(SpriteBatch batch, float dt) {
        PooledEffect effect;
        // Iterates backwards so that removeIndex does not shift an element that has not been drawn
        // yet.
        for (int i = active.size - 1; i >= 0; i--) {
            effect = active.get(i);
            effect.draw(batch, dt);
            final boolean complete = effect.isComplete(); 
            // A completed effect is still drawn once in this frame. Only after that draw is it
            // freed back to the pool and dropped from the active list.
            if (complete) {
                effect.free();
                active.removeIndex(i);
            }
        }
    }

    /** @return the number of active particles for this slot */
    public int activeCount() {
        return active.size;
    }
    
    /** Dispose all resources */
    @Override
    public void dispose() {
        // Active effects go back to the pool and are then cleared with it. spawn fails until load
        // creates a new pool.
        for (int i = active.size - 1; i >= 0; i--) {
            active.get(i).free();
        }
        active.clear();
        pool.clear();
        pool = null;
    }
}
