/*
 * Device stand-in (tests and the start only): the player's eyes. Finds the current screen of
 * the running game and the widgets it shows, with their texts, icons and bounds in screen pixels
 * (the view is 1080 units on its short side, which is the device's 1080 pixels), and the board.
 */
package device;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;

import animation.Drawable;
import animation.FlippableDrawable;
import app.dialog.BaseWidget;
import app.dialog.CachedLabel;
import app.dialog.DualImageFlipActor;
import app.dialog.Group;
import app.dialog.ImageActor;
import app.engine.GameHost;
import app.graphics.BaseScreen;
import app.graphics.GameState;
import game.board.Block;
import game.board.Board;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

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
            String icon = iconOf(widget);
            if (icon != null) {
                line.append(' ').append(icon);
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

    /**
     * The atlas regions that an image widget shows, e.g. {icon_settings}, and for a two-sided one
     * whether it is on (flipped to its right side); null for other widgets.
     */
    public static String iconOf(BaseWidget widget) {
        Drawable shown;
        String side = "";
        if (widget instanceof DualImageFlipActor) {
            DualImageFlipActor toggle = (DualImageFlipActor) widget;
            shown = toggle.isFlipped() ? toggle.getRightDrawable() : toggle.getLeftDrawable();
            side = toggle.isFlipped() ? " on" : " off";
        } else if (widget instanceof ImageActor) {
            shown = ((ImageActor) widget).getGraphic();
        } else {
            return null;
        }
        Set<String> names = new LinkedHashSet<>();
        regionsOf(shown, names);
        return names.isEmpty() && side.isEmpty() ? null : "{" + String.join(" ", names) + "}" + side;
    }

    private static void regionsOf(Object part, Set<String> names) {
        if (part instanceof TextureAtlas.AtlasRegion) {
            names.add(((TextureAtlas.AtlasRegion) part).name);
        } else if (part instanceof FlippableDrawable) {
            regionsOf(((FlippableDrawable) part).getDelegate(), names);
        } else if (part instanceof Array) {
            for (Object item : (Array<?>) part) {
                regionsOf(item, names);
            }
        } else if (part instanceof Drawable) {
            for (Class<?> type = part.getClass(); type != Object.class; type = type.getSuperclass()) {
                for (Field field : type.getDeclaredFields()) {
                    if (!Modifier.isStatic(field.getModifiers())) {
                        regionsOf(read(part, field), names);
                    }
                }
            }
        }
    }

    /**
     * The game screen's board: its left, top and cell size in screen pixels, then a line a row
     * with each cell's gem (kind x 10 + state), "." for none, "#" on a layer the colour hammer
     * can break and "!" on a cell that a hint is pulsing. Empty on other screens.
     */
    public static List<String> board() {
        List<String> lines = new ArrayList<>();
        BaseScreen screen = current();
        Board board = screen instanceof GameState ? (Board) read(screen, "board") : null;
        if (board == null) {
            return lines;
        }
        GameHost game = screen.getGame();
        lines.add(String.format(Locale.ROOT, "board: left %.0f top %.0f cell %.0f", layout("getBoardLeft", game),
                layout("getBoardTop", game), layout("getCellSize", game)));
        TweenManager tweens = game.getTweens();
        for (int y = 0; y < board.getHeight(); y++) {
            StringBuilder row = new StringBuilder();
            for (int x = 0; x < board.getWidth(); x++) {
                Block cell = board.getCell(x, y);
                String code = cell == null || cell.isEmpty() ? "." : Integer.toString(cell.getKind() * 10 + cell.getState());
                code += board.canBlast(x, y) ? "#" : "";
                code += cell != null && tweens.containsTarget(cell) ? "!" : "";
                row.append(String.format(Locale.ROOT, "%5s", code));
            }
            lines.add(row.toString());
        }
        return lines;
    }

    /** One of GameState's private layout getters (board left and top, cell size, menu button). */
    public static float layout(String name, Object... args) {
        for (Method method : GameState.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                try {
                    method.setAccessible(true);
                    return (Float) method.invoke(current(), args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("GameState has no " + name);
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
