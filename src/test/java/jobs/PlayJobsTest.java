package jobs;

import static device.Screens.layout;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.board.SpriteGroup;
import app.graphics.GameState;
import app.prefs.App;
import app.prefs.LevelProgressStore;
import app.prefs.SettingsStore;
import device.Device;
import device.DeviceTest;
import device.Screens;
import game.board.Block;
import game.board.Board;
import game.board.LevelId;
import game.board.LevelProgress;
import game.board.SortableNode;

import java.util.List;

/**
 * The play jobs, driven through AndroidLauncher by taps and drags. Levels (src/main/assets/data/levels):
 * N1 = t001 (tutorial, seeded, 3 moves, easy targets), E1 = w001 (seeded, 3 moves; its best first swap
 * is a run of 5, the best swaps win it and the weakest lose it), Training = a001 (6 x 6, seeded, stuck after its best first swap), N7 = t007
 * (coloured layers; boosters open from the seventh level on).
 */
public class PlayJobsTest extends DeviceTest {

    /** A returning player's stored value, written before the app starts. */
    private static void saved(String file, String key, int value) {
        // Mode 0 is Context.MODE_PRIVATE, and commit writes synchronously, so the value is on file
        // before the next Device.start builds the stores again.
        RuntimeEnvironment.getApplication().getSharedPreferences(file, 0).edit().putInt(key, value).commit();
    }

    /** Menu -> map -> level tile. */
    private void open(String map, String tile) {
        device.tap(Screens.find(map));
        // One second of frames passes between the two taps, so the map is showing when its tile is
        // looked up.
        device.frames(60);
        device.tap(Screens.find(tile));
        closeGoals();
    }

    /** The goals panel opens with the level; a tap beside it closes it and the gems drop in. */
    private void closeGoals() {
        device.seconds(4);
        // The point 540, 1800 is the horizontal middle near the bottom of the 1080 x 1920 screen,
        // which is beside the panel.
        device.tap(540, 1800);
        device.seconds(2);
    }

    /**
     * Gives the centre of cell x, y in screen pixels. For example, with a board left edge of 40
     * and a cell size of 100, cell x = 2 lands at 40 + 2.5 * 100 = 290.
     */
    private static float[] at(int x, int y) throws ReflectiveOperationException {
        Object game = screen().getGame();
        float size = layout("getCellSize", game);
        return new float[] {layout("getBoardLeft", game) + (x + 0.5f) * size, layout("getBoardTop", game) + (y + 0.5f) * size};
    }

    private void swap(int x1, int y1, int x2, int y2) throws ReflectiveOperationException {
        // This version only drags and does not wait afterwards, so callers choose how many frames
        // to let pass before they read the board.
        device.drag(at(x1, y1)[0], at(x1, y1)[1], at(x2, y2)[0], at(x2, y2)[1]);
    }

    private void swap(SortableNode move) throws ReflectiveOperationException {
        // The move's row is passed as x and its col as y, the same pairing isLegal uses, and the
        // method then waits four seconds so the next read sees the board after the swap has played
        // out.
        swap(move.start.row, move.start.col, move.end.row, move.end.col);
        device.seconds(4);
    }

    private static GameState screen() {
        return (GameState) Screens.current();
    }

    private static int state() {
        return (Integer) Screens.read(screen(), "state");
    }

    private static Board board() {
        return (Board) Screens.read(screen(), "board");
    }

    private static LevelProgress progress() {
        return board().getEffects();
    }

    /** The legal swaps GameState found on entering its waiting state, best first. */
    private static Array<?> candidates() {
        return (Array<?>) Screens.read(screen(), "candidates");
    }

    private static SortableNode best() {
        // The best swap is at index 0 because the list is ordered best first; on a board with no
        // legal swap, Array.get(0) throws IndexOutOfBoundsException.
        return (SortableNode) candidates().get(0);
    }

    private static SortableNode hinted() {
        // Takes the first entry of the hint finder's own candidate list, which is separate from
        // GameState's list.
        return (SortableNode) ((Array<?>) Screens.read(Screens.read(screen(), "hintFinder"), "candidates")).get(0);
    }

    private static int[][] kinds() {
        int[][] kinds = new int[board().getWidth()][board().getHeight()];
        for (int x = 0; x < kinds.length; x++) {
            for (int y = 0; y < kinds[x].length; y++) {
                Block cell = board().getCell(x, y);
                // Packs the kind and the state into one number, so kind 3 with state 5 gives 35.
                // Dividing by 10 gives the kind back only while every state stays below 10.
                kinds[x][y] = cell.getKind() * 10 + cell.getState();
            }
        }
        return kinds;
    }

    private static int[][] ids() {
        int[][] ids = new int[board().getWidth()][board().getHeight()];
        for (int x = 0; x < ids.length; x++) {
            for (int y = 0; y < ids[x].length; y++) {
                // Ids tell apart gems of the same kind, so a comparison of ids also catches a gem
                // that was replaced by an equal one.
                ids[x][y] = board().getCell(x, y).getId();
            }
        }
        return ids;
    }

    private static boolean isLegal(int x1, int y1, int x2, int y2) {
        for (Object candidate : candidates()) {
            SortableNode move = (SortableNode) candidate;
            // Direction matters here: a candidate stored as (x2, y2) -> (x1, y1) does not match,
            // even though it is the same pair of cells.
            if (move.start.row == x1 && move.start.col == y1 && move.end.row == x2 && move.end.col == y2) {
                return true;
            }
        }
        return false;
    }

    /** Tiles pulse (tween) only while a hint shows them. */
    private static boolean pulsing() {
        TweenManager tweens = screen().getGame().getTweens();
        for (int x = 0; x < board().getWidth(); x++) {
            for (int y = 0; y < board().getHeight(); y++) {
                // A tween on any one cell is enough to count as pulsing.
                if (tweens.containsTarget(board().getCell(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The i-th widget of the open dialog, in the order the dialog added them. */
    private static Screens.Seen dialogItem(int index) {
        List<Screens.Seen> seen = Screens.widgets();
        for (int i = 0; i < seen.size(); i++) {
            if (seen.get(i).widget == screen().getActiveDialog()) {
                // Widgets after the dialog in the list are taken as its items. If the dialog is
                // entry 7, dialogItem(1) returns entry 9, and a dialog at the end of the list
                // makes get throw.
                return seen.get(i + 1 + index);
            }
        }
        throw new AssertionError("no dialog");
    }

    private void openPauseMenu() throws ReflectiveOperationException {
        float half = GameState.getIconSize() / 2;
        // The tap lands at the button's corner plus half the icon size, which is the icon's
        // centre.
        device.tap(layout("getMenuButtonX") + half, layout("getMenuButtonY") + half);
        device.seconds(2);
    }

    @Test
    public void aSwapThatMatchesScoresAndSpendsAMoveOneThatDoesNotGoesBack() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        int[][] dealt = kinds();
        int x = 0;
        int y = 1;
        // Looks along row 1 for the first neighbour pair that differs and is not a legal swap.
        // Nothing bounds x, so if no such pair exists, dealt[x + 1] throws
        // ArrayIndexOutOfBoundsException.
        while (dealt[x][y] == dealt[x + 1][y] || isLegal(x, y, x + 1, y)) {
            x++;
        }
        swap(x, y, x + 1, y);
        device.seconds(2);
        assertEquals(2, state());
        // A swap that makes no match leaves every cell as it was dealt, keeps all 3 moves and
        // scores nothing.
        assertArrayEquals(dealt, kinds());
        assertEquals(3, progress().getMoves());
        assertEquals(0, progress().getTurn().getScore());

        swap(best());
        assertEquals(2, state());
        assertEquals(2, progress().getMoves());
        assertTrue(progress().getTurn().getScore() > 0);
    }

    @Test
    public void aMatchShowsItsPointsOverTheBoard() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        SortableNode move = best();
        swap(move.start.row, move.start.col, move.end.row, move.end.col);
        // Polls frame by frame for state 6 and gives up after 60 frames, which is one second. The
        // two extra frames then let the point labels lay out their text.
        for (int frame = 0; frame < 60 && state() != 6; frame++) {
            device.frames(1);
        }
        device.frames(2);
        boolean shown = false;
        SpriteGroup effects = (SpriteGroup) Screens.read(screen(), "effectLayer");
        for (Object popup : (Array<?>) Screens.read(effects.getLeading(), "effects")) {
            BitmapFontCache cache = (BitmapFontCache) Screens.read(Screens.read(popup, "label"), "fontCache");
            // A label whose font cache holds vertices on page 0 has drawn text, and one such popup
            // is enough for the test to pass.
            shown |= cache.getVertexCount(0) > 0;
        }
        assertTrue(shown);
    }

    @Test
    public void aRunOfFiveMakesAColourBombThatClearsTheColourItIsSwappedWith() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        swap(best());
        int x = 0;
        int y = 0;
        // Scans column by column for a cell in state 5. With a height of 9, the step after (0, 8)
        // wraps y to 0 and moves x on to 1. No bound stops x if no such cell exists.
        while (board().getCell(x, y).getState() != 5) {
            y = (y + 1) % board().getHeight();
            x += y == 0 ? 1 : 0;
        }
        // Uses the right-hand neighbour when it exists; a bomb on the last column is swapped with
        // the cell to its left instead.
        int neighbour = board().isValid(x + 1, y) ? x + 1 : x - 1;
        int colour = board().getCell(neighbour, y).getKind();
        swap(x, y, neighbour, y);
        for (int frame = 0; frame < 60 && state() != 6; frame++) {
            device.frames(1);
        }
        assertEquals(6, state());
        for (int[] column : kinds()) {
            for (int kind : column) {
                // Compares only the kind part of each packed value, so no cell left on the board
                // may have the colour the bomb was swapped with.
                assertNotEquals(colour, kind / 10);
            }
        }
    }

    @Test
    public void winningSavesTheStarsAndOpensTheNextLevel() throws ReflectiveOperationException {
        open("Normal levels: 160", "N1");
        // The tutorial takes only the hinted swap, so the first move must be that one, and the two
        // best swaps then use up the other moves.
        swap(hinted());
        swap(best());
        swap(best());
        device.seconds(8);
        int stars = progress().countThresholdsPassed();
        assertTrue(stars > 0);
        // The stars stored for t001 must equal the number of thresholds passed in this play.
        assertEquals(stars, LevelProgressStore.getInstance().getLevelData("t001").getStars());
        assertTrue(LevelProgressStore.getInstance().isLevelUnlocked("t002", new LevelId(0, 1)));
        assertNotNull(screen().getActiveDialog());
    }

    @Test
    public void runningOutOfMovesShowsTheRetryDialog() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        for (int move = 0; move < 3; move++) {
            // The last candidate is the weakest swap, and three of them use up all 3 moves without
            // winning.
            swap((SortableNode) candidates().get(candidates().size - 1));
        }
        device.seconds(2);
        assertTrue(progress().isOutOfMoves());
        assertFalse(progress().isSatisfied());
        assertNotNull(screen().getActiveDialog());
        device.tap(Screens.find("Retry"));
        device.seconds(4);
        assertEquals(3, progress().getMoves());
        assertNull(screen().getActiveDialog());
    }

    @Test
    public void anIdlePlayerIsShownAHint() {
        open("Expert levels: 320", "E1");
        assertFalse(pulsing());
        // Waits in steps of one second, for at most ten seconds, and stops early once a tile
        // pulses.
        for (int second = 0; second < 10 && !pulsing(); second++) {
            device.seconds(1);
        }
        assertTrue(pulsing());
    }

    @Test
    public void aStuckBoardIsDealtAgain() throws ReflectiveOperationException {
        // Training is tapped straight from the first screen, without going through a map.
        device.tap(Screens.find("Training"));
        closeGoals();
        SortableNode move = best();
        swap(move.start.row, move.start.col, move.end.row, move.end.col);
        // Polls for at most 300 frames, which is five seconds, for state 8.
        for (int frame = 0; frame < 300 && state() != 8; frame++) {
            device.frames(1);
        }
        assertEquals(8, state());
        assertEquals(0, candidates().size);
        device.seconds(8);
        assertEquals(2, state());
        assertTrue(candidates().size > 0);
        assertNull(screen().getActiveDialog());
    }

    @Test
    public void theTutorialAllowsOnlyTheHintedSwap() throws ReflectiveOperationException {
        open("Normal levels: 160", "N1");
        SortableNode hint = hinted();
        SortableNode other = null;
        for (Object candidate : candidates()) {
            SortableNode move = (SortableNode) candidate;
            // Keeps the last candidate whose start cell differs from the hint's. A candidate that
            // shares the hint's start cell but has another end is skipped too.
            if (move.start.row != hint.start.row || move.start.col != hint.start.col) {
                other = move;
            }
        }
        int[][] dealt = kinds();
        // If every candidate starts at the hint's cell, other stays null and this call throws
        // NullPointerException.
        swap(other);
        assertArrayEquals(dealt, kinds());
        assertEquals(3, progress().getMoves());
        swap(hint);
        assertEquals(2, progress().getMoves());
    }

    @Test
    public void thePauseMenuRestartsTheLevel() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        swap(best());
        openPauseMenu();
        // Index 1 is the second widget after the dialog in list order.
        device.tap(dialogItem(1));
        device.seconds(2);
        device.tap(Screens.find("Yes"));
        device.seconds(4);
        assertEquals(3, progress().getMoves());
        assertEquals(0, progress().getTurn().getScore());
    }

    @Test
    public void thePauseMenuTurnsMusicAndSoundOffAndLeavesForTheMap() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        openPauseMenu();
        // The two toggles are tapped with only the tap's own frames between them, since each
        // setting is read back from SettingsStore and not from the screen.
        device.tap(dialogItem(2));
        device.tap(dialogItem(3));
        assertFalse(SettingsStore.getInstance().isMusicEnabled());
        assertFalse(SettingsStore.getInstance().isSoundEnabled());
        device.tap(dialogItem(4));
        device.seconds(2);
        assertEquals("map", Screens.current().getScreenName());
    }

    @Test
    public void pauseAndResumeInANewProcessRestoreTheLevelInProgress() throws ReflectiveOperationException {
        open("Expert levels: 320", "E1");
        swap(best());
        int[][] kinds = kinds();
        int[][] ids = ids();
        int score = progress().getTurn().getScore();
        device.pause();
        // Destroying the activity ends this device; the shared preferences it wrote stay in place
        // for the next start within the same test.
        device.destroy();
        // The new start clears the static store instances, so whatever the game screen shows next
        // must come from what was saved.
        device = Device.start(60);
        assertEquals("game", Screens.current().getScreenName());
        closeGoals();
        assertEquals(2, state());
        assertArrayEquals(kinds, kinds());
        // Matching ids, and not only matching kinds, show that the same gems came back in the same
        // cells.
        assertArrayEquals(ids, ids());
        assertEquals(2, progress().getMoves());
        assertEquals(score, progress().getTurn().getScore());
    }

    /** Boosters open from the seventh level on; a player who has reached it opens N7. */
    private void openN7() {
        // The value is written before the second start because that start clears the stores'
        // static instances, so they are built again after the value is on file.
        saved("gameprogress", "max_unlocked", 6);
        device = Device.start(60);
        open("Normal levels: 160", "N7");
    }

    private Screens.Seen booster(String label) {
        // Reads the booster's widget from GameState's field of that name, then finds the visible
        // entry that holds that same object.
        Object widget = Screens.read(screen(), label);
        for (Screens.Seen seen : Screens.widgets()) {
            if (seen.widget == widget) {
                return seen;
            }
        }
        throw new AssertionError(label);
    }

    private void use(String label) {
        device.tap(booster(label));
        device.seconds(1);
        device.tap(Screens.find("Use"));
        device.seconds(1);
    }

    @Test
    public void extraMovesAddFive() {
        openN7();
        int moves = progress().getMoves();
        use("boosterLabel0");
        assertEquals(moves + 5, progress().getMoves());
        assertEquals(2, App.getInstance().getBooster0Count());
    }

    @Test
    public void theHammerSmashesTheTappedGem() throws ReflectiveOperationException {
        openN7();
        int id = board().getCell(4, 4).getId();
        use("boosterLabel1");
        // The tap goes to the centre of cell 4, 4, using the same cell-to-pixel rule as a swap.
        device.tap(at(4, 4)[0], at(4, 4)[1]);
        device.seconds(3);
        assertNotEquals(id, board().getCell(4, 4).getId());
        assertEquals(2, App.getInstance().getBooster1Count());
        assertEquals(2, state());
    }

    @Test
    public void theColourHammerBreaksTheTappedColouredLayer() throws ReflectiveOperationException {
        openN7();
        // Cell 1, 4 must have a layer that can be blasted before the booster is used, otherwise
        // the later assertFalse proves nothing.
        assertTrue(board().canBlast(1, 4));
        use("boosterLabel3");
        device.tap(at(1, 4)[0], at(1, 4)[1]);
        device.seconds(3);
        assertFalse(board().canBlast(1, 4));
        assertEquals(2, App.getInstance().getBooster3Count());
    }

    @Test
    public void aBoosterIsBoughtWithEnoughCoinsAndWithoutTheShopOpens() {
        saved("appstate", "coins", 50);
        saved("appstate", "booster1", 0);
        saved("appstate", "booster3", 0);
        openN7();
        device.tap(booster("boosterLabel1"));
        device.seconds(1);
        // The buy button is found by the text of the booster's price.
        device.tap(Screens.find(Integer.toString(App.getBooster1Price())));
        assertEquals(50 - App.getBooster1Price(), App.getInstance().getCoins());
        assertEquals(1, App.getInstance().getBooster1Count());
        device.back();
        device.seconds(1);
        device.tap(booster("boosterLabel3"));
        device.seconds(1);
        device.tap(Screens.find(Integer.toString(App.getBooster3Price())));
        device.seconds(1);
        // The coin total is still 50 minus the first price, so the second price was more than the
        // coins left, and the shop opens in place of a purchase.
        assertEquals(50 - App.getBooster1Price(), App.getInstance().getCoins());
        assertEquals(0, App.getInstance().getBooster3Count());
        assertNotNull(Screens.find("Shop"));
    }
}
