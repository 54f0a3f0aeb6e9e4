/*
 * Interpolates linearly between the two points around t, dividing 0..1 into count-1 segments; with
 * count 3 and t 0.75, step 1.5 gives the middle of points[1] and points[2].
 */
package interpolation;

import aurelienribon.tweenengine.TweenPath;

public class LinearInterpolator implements TweenPath {
    @Override
    public float compute(float t, float[] points, int count) {
        final float step = (count - 1) * t;
        final int idx = Math.min(Math.max((int) Math.floor(step), 0), count - 2);

        final float p1 = points[idx];
        final float p2 = points[idx + 1];

        return p1 + (step - idx) * (p2 - p1);
    }
}
