package app.dialog;

import app.particles.ParticleManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

import java.util.Random;

/**
 * Spawns particles at random points in its bounds while the slot's count stays below repeatDelay.
 */
public class RepeatButton extends BaseWidget {
    private ParticleManager repeatAction;
    private int repeatInterval;
    private int repeatDelay;
    private int remainingRepeats;
    private Random random = new Random();

    public RepeatButton() {
        setRepeatDelay(1);
        setRemainingRepeats(4);
    }

    public void setRepeatAction(ParticleManager repeatAction) {
        this.repeatAction = repeatAction;
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch spriteBatch, float deltaTime, Rectangle hitRegion) {
        super.drawContent(camera, spriteBatch, deltaTime, hitRegion);
        ParticleManager particleManager = this.repeatAction;
        if (particleManager != null) {
            int count = particleManager.drawSlot(spriteBatch, deltaTime, this.repeatInterval);
            int random = getRepeatDelay();
            if (count < random) {
                int remaining = this.remainingRepeats;
                // This equals remaining == 0, which ends spawning. Negative values are never
                // decremented, so they never stop it.
                if (remaining >= 0 && remaining <= 0) {
                    return;
                }
                int remaining2 = this.remainingRepeats;
                if (remaining2 > 0) {
                    this.remainingRepeats = remaining2 - 1;
                }
                // With the defaults (delay 1, 4 repeats) it spawns only when the slot count is 0,
                // at most 4 times.
                this.repeatAction.spawn(getRandomX(), getRandomY(), this.repeatInterval, 0.0f);
            }
        }
    }

    public float getRandomX() {
        Random random = this.random;
        float startX = getX();
        // Uniform in [x, x + width). With no Random the left edge is returned.
        return random != null ? startX + (random.nextFloat() * getWidth()) : startX;
    }

    public float getRandomY() {
        Random random = this.random;
        float startY = getY();
        return random != null ? startY + (random.nextFloat() * getHeight()) : startY;
    }

    public int getRepeatDelay() {
        return this.repeatDelay;
    }

    public void setRemainingRepeats(int remainingRepeats) {
        this.remainingRepeats = remainingRepeats;
    }

    public void setRepeatInterval(int repeatInterval) {
        this.repeatInterval = repeatInterval;
    }

    public void setRepeatDelay(int repeatDelay) {
        this.repeatDelay = repeatDelay;
    }
}
