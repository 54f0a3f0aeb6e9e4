/*
 * Device stand-in (tests and the start only): the player's eyes. Finds the current screen of
 * the running game and the widgets it shows, with their texts and bounds in screen pixels (the
 * view is 1080 units on its short side, which is the device's 1080 pixels).
 */
package device;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import app.dialog.BaseWidget;
import app.dialog.CachedLabel;
import app.dialog.Group;
import app.graphics.BaseScreen;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;

public final class Screens {
    private Screens() {
    }

    /** A widget as the player sees it: its depth in the tree and its bounds on the screen. */
    public static final class Seen {
        public final BaseWidget widget;
        public final int depth;
        public final Rectangle bounds;

        Seen(BaseWidget widget, int depth, Rectangle bounds) {
            this.widget = widget;
            this.depth = depth;
            this.bounds = bounds;
        }

        public String text() {
            return textOf(widget);
        }

        @Override
        public String toString() {
            StringBuilder line = new StringBuilder(widget.getClass().getSimpleName());
            String text = text();
            if (text != null) {
                line.append(" \"").append(text).append('"');
            }
            line.append(String.format(Locale.ROOT, " [x %.0f y %.0f w %.0f h %.0f]",
                    bounds.x, bounds.y, bounds.width, bounds.height));
            if (widget.isDisabled()) {
                line.append(" disabled");
            }
            return line.toString();
        }
    }

    public static BaseScreen current() {
        return (BaseScreen) read(Gdx.app.getApplicationListener(), "currentScreen");
    }

    /**
     * Every widget of the current screen's groups (each field of a Group type in the screen's
     * classes), depth first, each group before its children.
     */
    public static List<Seen> widgets() {
        List<Seen> seen = new ArrayList<>();
        BaseScreen screen = current();
        if (screen == null) {
            return seen;
        }
        IdentityHashMap<BaseWidget, Boolean> visited = new IdentityHashMap<>();
        for (Class<?> type = screen.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (Group.class.isAssignableFrom(field.getType())) {
                    Group group = (Group) read(screen, field);
                    if (group != null && !visited.containsKey(group)) {
                        collect(group, 0, 0, 0, visited, seen);
                    }
                }
            }
        }
        return seen;
    }

    private static void collect(BaseWidget widget, float parentX, float parentY, int depth,
                                IdentityHashMap<BaseWidget, Boolean> visited, List<Seen> seen) {
        visited.put(widget, true);
        float x = parentX + widget.getActorX();
        float y = parentY + widget.getActorY();
        // A widget is scaled about its middle, where it is drawn and hit.
        float width = widget.getScaledWidth();
        float height = widget.getScaledHeight();
        seen.add(new Seen(widget, depth, new Rectangle(x + (widget.getWidth() - width) / 2,
                y + (widget.getHeight() - height) / 2, width, height)));
        if (widget instanceof Group) {
            @SuppressWarnings("unchecked")
            Array<BaseWidget> children = (Array<BaseWidget>) read(widget, "children");
            for (BaseWidget child : children) {
                collect(child, x, y, depth + 1, visited, seen);
            }
        }
    }

    /**
     * The last widget (the one drawn on top) whose text is the given one, or null.
     */
    public static Seen find(String text) {
        Seen found = null;
        for (Seen seen : widgets()) {
            if (text.equals(seen.text())) {
                found = seen;
            }
        }
        return found;
    }

    /**
     * A label's text, read back from the glyphs of its font cache.
     */
    public static String textOf(BaseWidget widget) {
        if (!(widget instanceof CachedLabel)) {
            return null;
        }
        BitmapFontCache cache = (BitmapFontCache) read(widget, "fontCache");
        if (cache == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (GlyphLayout layout : cache.getLayouts()) {
            for (GlyphLayout.GlyphRun run : layout.runs) {
                if (text.length() > 0) {
                    text.append(' ');
                }
                for (int i = 0; i < run.glyphs.size; i++) {
                    text.append((char) run.glyphs.get(i).id);
                }
            }
        }
        return text.toString();
    }

    public static Object read(Object owner, String name) {
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                return read(owner, type.getDeclaredField(name));
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(owner.getClass() + " has no field " + name);
    }

    private static Object read(Object owner, Field field) {
        try {
            field.setAccessible(true);
            return field.get(owner);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
