/*
 * Shared libGDX colors parsed from RRGGBBAA hex strings, where the last pair is alpha, so the
 * GREEN and WHITE variants differ only in opacity, from FF (opaque) down to 44. Color.valueOf
 * returns mutable objects shared by every user. WHITE is the library's own Color.WHITE instance,
 * so changing it changes the library constant. WHITE_INT_BITS is its packed int form. GOLD_DIM and
 * GOLD_DARK are set in the static block, both from the same hex value.
 */
package app.engine;

import com.badlogic.gdx.graphics.Color;

public abstract class Colors {
    public static final Color GOLD_DIM;
    public static final Color GOLD_DARK;
    public static final Color GRAY = Color.valueOf("888888FF");
    public static final Color GREEN_FADED = Color.valueOf("22FF2288");
    public static final Color GREEN_FAINT = Color.valueOf("22FF2244");
    public static final Color GREEN_TRANSLUCENT = Color.valueOf("22FF22aa");
    public static final Color GREEN = Color.valueOf("22FF22FF");
    public static final Color LIGHT_BLUE = Color.valueOf("4EBFFAFF");
    public static final int WHITE_INT_BITS = Color.WHITE.toIntBits();
    public static final Color LIME = Color.valueOf("a2e14aFF");
    public static final Color RED = Color.valueOf("FF2222FF");
    public static final Color WHITE = Color.WHITE;
    public static final Color WHITE_FADED = Color.valueOf("FFFFFFaa");
    public static final Color WHITE_LIGHT = Color.valueOf("FFFFFFee");
    public static final Color WHITE_TRANSLUCENT = Color.valueOf("FFFFFF88");
    public static final Color YELLOW = Color.valueOf("F4D227FF");

    static {
        GOLD_DIM = Color.valueOf("BFAB73FF");
        GOLD_DARK = Color.valueOf("BFAB73FF");
    }
}
