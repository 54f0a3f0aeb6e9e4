package timing;

/**
 * Counts seconds towards a length; GameState restarts it on entering each timed state.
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

    /**
     * Counts again from zero towards the last length.
     */
    public void restart() {
        start(0.0, length);
    }

    public void update(double delta) {
        elapsed += delta;
    }

    public boolean isDone() {
        return elapsed >= length;
    }
}
