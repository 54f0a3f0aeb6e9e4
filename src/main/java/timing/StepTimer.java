/*
 * A timer driven by its owner: start sets the starting elapsed time and the target, update adds
 * each frame's delta, and isDone reports true once elapsed reaches length.
 */
package timing;

/**
 * Counts seconds towards a length; GameState starts it again on entering each timed state.
 */
public class StepTimer {
    private double elapsed;
    private double length;

    /**
     * Starts counting from elapsed seconds towards length.
     */
    public void start(double elapsed, double length) {
        this.elapsed = elapsed;
        this.length = length;
    }

    public void update(double delta) {
        elapsed += delta;
    }

    public boolean isDone() {
        return elapsed >= length;
    }
}
