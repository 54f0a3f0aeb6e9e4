/*
 * Null-tolerant equality that uses Objects.equals on API 19 and up and an equivalent manual check
 * below it, plus a varargs hash built by Arrays.hashCode.
 */
package app.compat;

import android.os.Build;

import java.util.Arrays;
import java.util.Objects;

public abstract class ObjectHelper {
    public static boolean equalsCompat(Object first, Object second) {
        if (Build.VERSION.SDK_INT >= 19) {
            return Objects.equals(first, second);
        }
        return first == second || (first != null && first.equals(second));
    }

    public static int hashCodeCompat(Object... values) {
        return Arrays.hashCode(values);
    }
}
