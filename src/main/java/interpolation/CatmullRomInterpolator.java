/*
 * Evaluates a Catmull-Rom spline through the points at t, dividing 0..1 into count-1 equal
 * segments. Each segment is a Hermite curve whose tangents are half the difference of the
 * neighbouring points. count must be at least 3, since the end segments read points[2] or
 * points[count-3].
 */
package interpolation;

import aurelienribon.tweenengine.TweenPath;

public class CatmullRomInterpolator implements TweenPath {
    private float hermite(float p0, float p1, float p2, float p3, float t) {
        return p1 * (2 * t * t * t - 3 * t * t + 1) +
                p2 * (-2 * t * t * t + 3 * t * t) +
                0.5f * (p2 - p0) * (t * t * t - 2 * t * t + t) +
                0.5f * (p3 - p1) * (t * t * t - t * t);
    }

    @Override
    public float compute(float t, float[] points, int count) {
        // For example, count 4 and t 0.5 give step 1.5, idx 1 and localStep 0.5 in the middle
        // case. At t 1, idx clamps to count-2 and localStep 1 returns the last point.
        final float step = (count - 1) * t;
        final int idx = Math.min(Math.max((int) Math.floor(step), 0), count - 2);

		float p0;
		float p1;
		float p2;
		float p3;
        float localStep = step - idx;

        // the first and last segments repeat their boundary point
        if (idx == 0) {
			p0 = p1 = points[0];
            p2 = points[1];
            p3 = points[2];
        } else if (idx == count - 2) {
            p0 = points[count - 3];
            p1 = points[count - 2];
			p2 = p3 = points[count - 1];
        } else {
            p0 = points[idx - 1];
            p1 = points[idx];
            p2 = points[idx + 1];
            p3 = points[idx + 2];
        }

        return hermite(p0, p1, p2, p3, localStep);
    }
}
