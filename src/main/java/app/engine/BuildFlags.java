/*
 * Reports whether the build is production; the method always returns true.
 */
package app.engine;

public abstract class BuildFlags {
    public static boolean isProduction() {
        return true;
    }
}
