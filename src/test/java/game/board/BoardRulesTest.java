/*
 * Drives Board directly on shipped level files in the order GameState uses, without the game
 * screen, and checks dealing, swapping, cascades, bonuses and the win and loss rules that
 * LevelProgress reports. load() rebuilds the board and returns its LevelProgress, and paint() lays
 * a pattern with no ready match and then plants chosen kinds. kinds() snapshots the grid, and
 * playFound() runs found matches and refills until the board is still. Every test must call load()
 * first, since the other helpers read the board it sets.
 */
package game.board;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import org.junit.Test;

import app.board.AnimatedGrid;
import app.engine.GameHost;
import device.DeviceTest;

/**
 * The board's rules, on the shipped levels, called the way GameState calls them.
 */
public class BoardRulesTest extends DeviceTest {
    /**
     * Replaced by each load(); the helpers always act on the most recent level.
     */
    private Board board;

    /** GameState's loadLevel and restartBoard: the level file, the layout, then a deal. */
    private LevelProgress load(String code) {
        board = new Board();
        board.loadLayout(Level.loadInternal("data/levels/levelname_" + code));
        board.attach(new AnimatedGrid((GameHost) Gdx.app.getApplicationListener(), 9, 9), null);
        // The id counter is reset before the deal, so loading the same level twice gives identical
        // boards; the first test depends on that.
        Board.resetIdCounter();
        board.clearAll();
        board.getEffects().restart();
        // A deal must succeed; a false result fails the load instead of leaving a half-dealt
        // board.
        assertTrue(board.restartAndCheck(false));
        return board.getEffects();
    }

    /** Colours every ball so that no two neighbours match, then gives the listed cells the kind. */
    private void paint(int kind, int... cells) {
        for (int x = 0; x < board.getWidth(); x++) {
            for (int y = 0; y < board.getHeight(); y++) {
                if (board.isSwappable(x, y)) {
                    // Colour (x + 2y) mod 5 + 1 runs from 1 to 5; a horizontal neighbour differs
                    // by 1 and a vertical one by 2 (mod 5), so no two adjacent cells match. For
                    // example, (0,0) is 1, (1,0) is 2 and (0,1) is 3.
                    board.getCell(x, y).init(0, (x + 2 * y) % 5 + 1);
                }
            }
        }
        // Cells come as x,y pairs: paint(6, 0, 4, 1, 4) plants kind 6 at (0,4) and (1,4).
        for (int i = 0; i < cells.length; i += 2) {
            board.getCell(cells[i], cells[i + 1]).setKind(kind);
        }
    }

    private int[][] kinds() {
        int[][] kinds = new int[board.getWidth()][board.getHeight()];
        for (int x = 0; x < kinds.length; x++) {
            for (int y = 0; y < kinds[x].length; y++) {
                // Packs kind and state into one number, with the kind in the tens digit: kind 3 in
                // state 1 reads 31, and an empty cell reads 0.
                kinds[x][y] = board.getCell(x, y).getKind() * 10 + board.getCell(x, y).getState();
            }
        }
        return kinds;
    }

    /** States 4, 6 and 7 of GameState: the found groups are played, then refills cascade. */
    private void playFound() {
        board.playMoves(board.findMoves(), null, false, true, false, 0, false, false);
        while (true) {
            board.settle(false);
            // Stops once settling leaves no ready group; each pass plays what the last refill
            // created.
            if (board.findMoves().size == 0) {
                return;
            }
            board.playMoves(board.findMoves(), null, false, true, false, 0, false, false);
        }
    }

    private int bonusMadeBy(int... cells) {
        // Kind 6 lies outside paint's colours 1 to 5, so only the listed cells can form the match.
        paint(6, cells);
        board.playMoves(board.findMoves(), null, false, true, false, 0, false, false);
        // Scans column by column and returns the first non-zero state; 0 means the match made no
        // bonus.
        for (int[] column : kinds()) {
            for (int kind : column) {
                if (kind % 10 != 0) {
                    return kind % 10;
                }
            }
        }
        return 0;
    }

    @Test
    public void aDealHasNoReadyMatchButALegalSwapAndTheLevelsSeedRepeatsIt() {
        load("w001");
        int[][] dealt = kinds();
        assertEquals(0, board.findMoves().size);
        // No ready match, yet at least one swap would make one, so the player is never stuck at
        // the start.
        assertTrue(board.findMatchEdges().size > 0);
        load("w001");
        // Same level, same seed: the second deal equals the first cell for cell.
        assertArrayEquals(dealt, kinds());
        for (int deal = 0; deal < 5; deal++) {
            load("t002");
            assertEquals(0, board.findMoves().size);
            assertTrue(board.findMatchEdges().size > 0);
        }
    }

    @Test
    public void aLegalSwapClearsItsRunCascadesAndScoresAndAnIllegalOneIsRefused() {
        LevelProgress progress = load("t002");
        // Kind 6 at (0,4), (1,4) and (2,5); swapping (2,4) with (2,5) completes a row of three.
        paint(6, 0, 4, 1, 4, 2, 5);
        // (2,4) and (4,4) are two cells apart, so the swap is refused with null.
        assertNull(board.trySwap(2, 4, 4, 4, true));
        // Neighbours that would make no match give an empty list instead of null.
        assertEquals(0, board.trySwap(5, 0, 6, 0, true).size);
        BoardState move = BoardState.create();
        move.start.set(2, 4);
        move.end.set(2, 5);
        // The groups are found before the swap is made; swapEdge then applies it, and playMoves
        // clears those groups.
        move.setGroups(board.trySwapEdge(move, true));
        assertEquals(1, move.getGroups().size);
        board.swapEdge(move);
        board.playMoves(move.getGroups(), move, true, true, false, 0, false, false);
        // The three cells of the run (0,4), (1,4) and (2,4) are empty after play and before any
        // refill.
        assertTrue(board.getCell(0, 4).isEmpty() && board.getCell(1, 4).isEmpty() && board.getCell(2, 4).isEmpty());
        assertTrue(progress.getTurn().getScore() > 0);
        playFound();
        for (int[] column : kinds()) {
            for (int kind : column) {
                assertTrue(kind > 0);
            }
        }
        // After the cascade every cell is filled again and no ready match is left.
        assertEquals(0, board.findMoves().size);
    }

    @Test
    public void runsOfFourAndFiveAndAnLOrTMakeTheirBonuses() {
        load("t002");
        // A run along a row makes the bonus that clears a column (state 1), and the other way round.
        assertEquals(1, bonusMadeBy(0, 4, 1, 4, 2, 4, 3, 4));
        assertEquals(2, bonusMadeBy(4, 0, 4, 1, 4, 2, 4, 3));
        // Five in a row gives state 5; the next two are an L with its corner at (2,4) and a T with
        // its stem at (1,4), both state 6.
        assertEquals(5, bonusMadeBy(0, 4, 1, 4, 2, 4, 3, 4, 4, 4));
        assertEquals(6, bonusMadeBy(0, 4, 1, 4, 2, 4, 2, 5, 2, 6));
        assertEquals(6, bonusMadeBy(0, 4, 1, 4, 2, 4, 1, 5, 1, 6));
    }

    @Test
    public void theScoreDecidesAScoreLevelWithItsStarsAndRunningOutOfMovesLoses() {
        LevelProgress progress = load("w001");
        // Type 1 is the score level; the thresholds below are those of level w001.
        assertEquals(1, progress.getType());
        // 12 is below the win score, 16 wins with two thresholds passed, and 19 passes all three.
        progress.getTurn().setScore(12);
        assertFalse(progress.isSatisfied());
        assertEquals(0, progress.countThresholdsPassed());
        progress.getTurn().setScore(16);
        assertTrue(progress.isSatisfied());
        assertEquals(2, progress.countThresholdsPassed());
        progress.getTurn().setScore(19);
        assertEquals(3, progress.countThresholdsPassed());
        // w001 allows three moves ("maxMoves":3 in its file), so the level is out of moves only
        // after the third.
        for (int move = 0; move < 3; move++) {
            assertFalse(progress.isOutOfMoves());
            progress.useMove();
        }
        assertTrue(progress.isOutOfMoves());
    }

    @Test
    public void collectedColoursObjectsAndBasketsAndClearedLayersDecideTheirLevels() {
        LevelProgress colours = load("t002");
        paint(1, 0, 4, 1, 4, 2, 4);
        playFound();
        // Count index 0 belongs to kind 1; the run of three counts at least three, and a cascade
        // can add more.
        assertTrue(colours.getCollectProgress().getCounts()[0] >= 3);
        assertFalse(colours.isSatisfied());
        // Copying all six targets into the counts meets every goal at once, which must satisfy the
        // level.
        System.arraycopy(colours.getCollectProgress().getTargets(), 0, colours.getCollectProgress().getCounts(), 0, 6);
        assertTrue(colours.isSatisfied());

        LevelProgress objects = load("t004");
        assertFalse(objects.isSatisfied());
        // Two kind-7 cells added to t004's layout form a match once played, and collecting them
        // satisfies the level.
        board.getCell(0, 4).setKind(7);
        board.getCell(1, 4).setKind(7);
        playFound();
        assertTrue(objects.isSatisfied());

        LevelProgress baskets = load("w003");
        assertFalse(baskets.isSatisfied());
        // Kind 1 at (1,7), with kinds 2 and 3 at (4,7) and (7,7), gives three matches on row 7;
        // clearing them satisfies w003's baskets.
        paint(1, 1, 7);
        board.getCell(4, 7).setKind(2);
        board.getCell(7, 7).setKind(3);
        playFound();
        assertTrue(baskets.isSatisfied());

        LevelProgress layers = load("t003");
        assertEquals(2, layers.getType());
        // Satisfaction reads the stored flag, so setComplete must be called again after the layout
        // changes.
        layers.setComplete(board.isLayoutEmpty());
        assertFalse(layers.isSatisfied());
        for (int x = 0; x < board.getWidth(); x++) {
            for (int y = 0; y < board.getHeight(); y++) {
                // The mask ~1 clears every flag except bit 0 on every cell, which empties the
                // layout that type 2 levels must clear.
                board.getRules().removeFlag(x, y, ~1, null);
            }
        }
        layers.setComplete(board.isLayoutEmpty());
        assertTrue(layers.isSatisfied());
    }

    @Test
    public void aStuckBoardIsDealtAgain() {
        load("t002");
        // No cells listed: only the background pattern, in which no single swap makes a match.
        paint(1);
        assertEquals(0, board.findMatchEdges().size);
        // Redealing must succeed and leave no ready match but at least one legal swap.
        assertTrue(board.reinitBalls(false, true));
        assertEquals(0, board.findMoves().size);
        assertTrue(board.findMatchEdges().size > 0);
    }

    @Test
    public void aShippedLevelLoadsAndOneMissingARequiredKeyDoesNot() {
        for (String code : new String[] {"a001", "t001", "t002", "t003", "t004", "t005", "t007", "w001", "w002", "w003"}) {
            assertNotNull(code, Level.loadInternal("data/levels/levelname_" + code));
        }
        String shipped = Gdx.files.internal("data/levels/levelname_w001").readString();
        // A copy of w001 under an external name, so the loader reads external storage instead of
        // the shipped file.
        FileHandle file = Gdx.files.external("/levels/levelname_x001");
        file.writeString(shipped, false);
        assertNotNull(Level.loadExternal("x001"));
        // Removing only the maxMoves entry makes loadExternal return null, so that key is
        // required.
        file.writeString(shipped.replace("\"maxMoves\":3,", ""), false);
        assertNull(Level.loadExternal("x001"));
    }
}
