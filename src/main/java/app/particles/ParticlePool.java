/*
 * Recycles copies of one template ParticleEffect: newObject copies the template, obtain resets
 * every handed-out effect so it restarts from the beginning, and each PooledEffect returns itself
 * to the pool that made it through free.
 */
package app.particles;

import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.utils.Pool;

public class ParticlePool extends Pool<ParticlePool.PooledEffect> {
    private final ParticleEffect effect;
    public ParticlePool (ParticleEffect effect, int initialCapacity, int max) {
        super(initialCapacity, max);
        this.effect = effect;
    }

    @Override
    protected PooledEffect newObject () {
        return new PooledEffect(effect);
    }

    @Override
    public PooledEffect obtain () {
        PooledEffect pe = super.obtain();
        // The reset also runs on freshly created effects, and sets the stored scale to 0 until
        // setScale is called.
        pe.reset();
        return pe;
    }

    public class PooledEffect extends ParticleEffect {
        private float scale;

        PooledEffect (ParticleEffect effect) {
            super(effect);
        }

        public void setScale (float scale) {
            this.scale = scale;
        }

        /** Resets the effect and clears the stored scale so it can be reused. */
        @Override
        public void reset () {
            super.reset();
            setScale(0f);
        }

        public void free () {
            // The inner class's outer reference lets callers release an effect without holding the
            // pool.
            ParticlePool.this.free(this);
        }
    }
}
