/*
 * A widget that draws one slot of a shared ParticleManager every frame. While the count returned
 * for that slot stays below maxActive, it spawns a new effect at a random point inside its own
 * bounds. remainingRepeats limits how many spawns happen. Nothing is drawn or spawned until
 * setParticles is called, and particleIndex selects the slot.
 */
package app.dialog;

import app.particles.ParticleManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

/**
 * Spawns particles at random points in its bounds while the slot's count stays below maxActive.
 */
public class RepeatButton extends BaseWidget {
    private ParticleManager particles;
    private int particleIndex;
    private int maxActive;
    private int remainingRepeats;
    private Random random = new Random();

    public RepeatButton() {
        setMaxActive(1);
        setRemainingRepeats(4);
    }

    public void setParticles(ParticleManager particles) {
        this.particles = particles;
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch spriteBatch, float deltaTime, Rectangle clipBounds) {
        super.drawContent(camera, spriteBatch, deltaTime, clipBounds);
        ParticleManager particleManager = this.particles;
        if (particleManager != null) {
            // The slot is drawn every frame even after spawning has stopped, so existing particles
            // keep animating.
            int count = particleManager.drawSlot(spriteBatch, deltaTime, this.particleIndex);
            if (count < getMaxActive()) {
                // Three cases: remaining 0 stops spawning, a positive value counts down by one per
                // spawn, and a negative value is never changed, so spawning is unlimited.
                int remaining = this.remainingRepeats;
                if (remaining >= 0 && remaining <= 0) {
                    return;
                }
                if (remaining > 0) {
                    this.remainingRepeats = remaining - 1;
                }
                // With the defaults (maxActive 1, 4 repeats) it spawns only when the slot count is
                // 0, at most 4 times.
                this.particles.spawn(getRandomX(), getRandomY(), this.particleIndex, 0.0f);
            }
        }
    }

    public float getRandomX() {
        Random random = this.random;
        float startX = getX();
        // The x value falls in [getX(), getX() + getWidth()), and the same pattern gives y below.
        // Without a Random it returns the left edge.
        return random != null ? startX + (random.nextFloat() * getWidth()) : startX;
    }

    public float getRandomY() {
        Random random = this.random;
        float startY = getY();
        return random != null ? startY + (random.nextFloat() * getHeight()) : startY;
    }

    public int getMaxActive() {
        return this.maxActive;
    }

    public void setRemainingRepeats(int remainingRepeats) {
        this.remainingRepeats = remainingRepeats;
    }

    public void setParticleIndex(int particleIndex) {
        this.particleIndex = particleIndex;
    }

    public void setMaxActive(int maxActive) {
        this.maxActive = maxActive;
    }
}
