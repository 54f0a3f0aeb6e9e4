/*
 * Keeps a list of live effects and a pool that recycles them. obtainEffect takes a pooled or newly
 * created effect and runs initEffect, and add puts it in the list. drawAll runs prepare and then
 * draw on each effect, and removeFinished or clearEffects return effects to the pool. Subclasses
 * supply creation, setup and per-draw preparation.
 */
package app.engine;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

import app.render.ResourceLoader;

public abstract class EffectLayer implements Disposable {
    private final Array effects = new Array();
    private final Pool effectPool = new Pool() {
        @Override // com.badlogic.gdx.utils.Pool
        protected Effect newObject() {
            return EffectLayer.this.createEffect();
        }
    };

    public abstract Effect createEffect();

    public abstract void initEffect(Effect effect);

    public abstract void prepare(Effect effect);

    public void add(Effect effect) {
        this.effects.add(effect);
    }

    public void drawAll(ResourceLoader resourceLoader, SpriteBatch spriteBatch, float delta, int mode) {
        // Walks from the end, so the most recently added effect is drawn first and lies under
        // older ones.
        for (int i = this.effects.size - 1; i >= 0; i--) {
            Effect effect = (Effect) this.effects.get(i);
            prepare(effect);
            effect.draw(resourceLoader, spriteBatch, delta, mode);
        }
    }

    /**
     * After the live effects are returned, Pool.clear drops every pooled effect, so later obtains
     * create new ones.
     */
    @Override // com.badlogic.gdx.utils.Disposable
    public void dispose() {
        clearEffects();
        this.effects.clear();
        this.effectPool.clear();
    }

    public void clearEffects() {
        for (int i = this.effects.size - 1; i >= 0; i--) {
            Effect effect = (Effect) this.effects.get(i);
            this.effects.removeIndex(i);
            this.effectPool.free(effect);
        }
    }

    public Effect obtainEffect() {
        Effect effect = (Effect) this.effectPool.obtain();
        initEffect(effect);
        return effect;
    }

    /**
     * Iterating backwards keeps indexes valid while removeIndex shifts later entries. drawAll
     * removes nothing, so this has to be called separately.
     */
    public void removeFinished() {
        for (int i = this.effects.size - 1; i >= 0; i--) {
            Effect effect = (Effect) this.effects.get(i);
            if (effect.isFinished()) {
                this.effects.removeIndex(i);
                this.effectPool.free(effect);
            }
        }
    }
}
