/*
 * Holds a grid of Block cells laid over a Level and runs the game logic on it: dealing balls,
 * finding runs of three or more and the swaps that create them, resolving matches and bonus
 * chains, dropping and respawning balls, moving the cells flagged 8192 (tracked as spiders), and
 * saving and restoring it all. A turn's work flows from findPaths or findMatchEdges into
 * playMoves, which resolves each group through applySingle and applyMove; those fan out to the
 * sweep and explode helpers and to activateCell for layer flags, and settle then refills the
 * holes. Effects go to the attached AnimatedGrid and gameplay records go to the LevelProgress
 * turn. attach must run before any resolving call, because renderer is used without a null check.
 * Search results, the random source and the static id counter are shared state: findPaths hands
 * back reused lists, and a loaded game replays its saved draw count so the seeded sequence
 * continues.
 */
package game.board;

import app.board.AnimatedGrid;
import app.board.TextSink;
import app.engine.GameUtils;
import app.engine.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Board answers the BoardGrid queries that the finder classes call back into (each
 * pickRandomNeighbor call receives this) and implements Saveable. Cells are indexed cells[x][y],
 * with x below width and y below height. Throughout, Coord.row carries the x index and Coord.col
 * the y index, as findFirstBonus and findPaths show, so read those fields by position rather than
 * by name.
 */
public class Board implements BoardGrid, Saveable {
    /**
     * The live level whose flags are added and removed during play; startLayout keeps the level as
     * it was loaded so restart can copy it back over this one.
     */
    private Level layout;
    private int width;
    private int height;
    /**
     * Number of ball kinds; randomTypeExcluding draws kinds from 1 to this value inclusive.
     */
    private int colors;
    private int score;
    private int combo;
    private Random random;
    /**
     * Counts every draw made through nextRandom since the last seeding; save writes it so a later
     * load can replay the same number of draws.
     */
    private int randomCalls;
    /**
     * Draws still to be replayed after reseeding. load sets it from the saved draw count,
     * loadLayout sets it to zero, and seedRandom counts it down to zero while replaying.
     */
    private int pendingShuffles;
    private LevelProgress effects;
    private Level startLayout;
    /**
     * A fixed 9 by 9 array of Block objects allocated once; only the width by height corner is
     * used. swapCells exchanges references here, while falls in settle copy contents from one
     * Block into another and then reset the source.
     */
    private Block[][] cells = new Block[9][9];
    /**
     * Filled by updateColumnTops with, for each column, the largest playable row that is not
     * solid, or -1.
     */
    private int[] columnTop;
    private AnimatedGrid renderer;
    private GameView listener;
    /**
     * Reused result of findMatchEdges; it is cleared at the start of every call, so a caller must
     * read it before the next search.
     */
    private com.badlogic.gdx.utils.Array matchedEdges;
    private SortableNode[] edges;
    /**
     * The list returned by findPaths; the same object comes back from every search, and its
     * entries point into pooled lists and coordinates that the next search overwrites.
     */
    private GemGroupList moves;
    /**
     * Cells already resolved during the current playMoves call; applyMove checks and fills it so
     * that chains of sweeps never resolve one cell twice.
     */
    private MatchList visited;
    /**
     * Reusable candidate lists for vertical runs, indexed by column and starting row.
     */
    private MatchList[][] columnRuns;
    private MatchList runTmp;
    /**
     * Reusable candidate lists for horizontal runs, indexed by row and starting column.
     */
    private MatchList[][] rowRuns;
    private SortableNode[][] horizontalEdges;
    private SortableNode[][] verticalEdges;
    private MatchList[] runBuffer;
    private MatchList pathTmp;
    /**
     * Scratch coordinates handed out by index (the sp counter in findPaths, ti in buildPath); the
     * lists built by one search reference these objects directly.
     */
    private Coord[] pathPool;
    /**
     * Destinations reached by spiders during the current moveSpiders pass, so that one which moved
     * forward in scan order is not moved again.
     */
    private Coord[] spiderCells;
    /**
     * One TileMove per flagged cell, 81 in all to cover a full 9 by 9 board; refreshSpiders and
     * moveSpiders fill them in scan order.
     */
    private TileMove[] spiders;
    /**
     * The three finders are created on first use and then reused; each picks a neighbor of a given
     * cell through this board.
     */
    private OpenMoveFinder spiderMoveFinder;
    private OccupiedMoveFinder colorTargetFinder;
    private FreeMoveFinder lineTargetFinder;

    /**
     * Id source shared by every Board instance, since it is static; nextId hands out increasing
     * ids, and save and load carry its value.
     */
    private static int ballCounter = 0;

    /**
     * Allocates every Block, run list, edge node, pooled Coord and TileMove up front. The array
     * sizes follow the 9 by 9 cells array, not the level's own width and height.
     */
    public Board() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                cells[col][row] = new Block();
            }
        }

        columnTop = new int[9];
        startLayout = new Level();
        layout = new Level();
        effects = new LevelProgress();
        matchedEdges = new com.badlogic.gdx.utils.Array<>();
        moves = new GemGroupList();
        visited = new MatchList();
        columnRuns = new MatchList[9][7];
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 7; row++) columnRuns[col][row] = new MatchList();
        }
        runTmp = new MatchList();
        rowRuns = new MatchList[9][7];
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 7; row++) rowRuns[col][row] = new MatchList();
        }
        horizontalEdges = new SortableNode[9][8];
        for (int row = 0; row < 9; row++) {
            // Each entry links (a, b) to (a, b + 1), that is, two cells adjacent along the second
            // index.
            for (int col = 0; col < 8; col++) horizontalEdges[row][col] = new SortableNode(row, col, row, col + 1);
        }
        verticalEdges = new SortableNode[9][8];
        for (int col = 0; col < 9; col++) {
            // Each entry links (a, b) to (a + 1, b), that is, two cells adjacent along the first
            // index.
            for (int row = 0; row < 8; row++) verticalEdges[col][row] = new SortableNode(row, col, row + 1, col);
        }
        runBuffer = new MatchList[9];
        for (int row = 0; row < 9; row++) runBuffer[row] = new MatchList();
        pathTmp = new MatchList();
        pathPool = new Coord[1024];
        for (int i = 0; i < pathPool.length; i++) pathPool[i] = new Coord();
        spiderCells = new Coord[81];
        for (int i = 0; i < spiderCells.length; i++) spiderCells[i] = new Coord();
        spiders = new TileMove[81];
        for (int i = 0; i < spiders.length; i++) spiders[i] = new TileMove();
    }

    /**
     * Resolves one cell, or a pair of bonuses when other is given, and is the single point through
     * which every clear passes. visited makes each cell resolve once per playMoves pass, and the
     * sweeps it starts call back in here for each cell they hit, so chains of bonuses spread
     * through recursion. x2 and y2 are either the partner's cell or a target direction; -1 means
     * none. The isMainThread flag is only passed on to the turn records and layer handling.
     */
    private void applyMove(Block block, int x1, int y1, int delay,
                           Block other, int x2, int y2, int actionType,
                           boolean includeLocked, boolean isMainThread,
                           int chainOperativities, boolean findTarget,
                           int linkType, int markedX, int markedY,
                           boolean hitNeighbors, boolean immediate) {

        // Protected blocks are left alone unless the caller forces includeLocked; bonuses that are
        // selected or marked are skipped, which is what lets explodeColor hold marked bonuses back
        // until it fires them itself.
        if (block.isProtected() && !includeLocked) return;
        if (block.isBonus() && block.isSelected()) return;
        if (block.isBonus() && block.isMarked()) return;

        Coord v = new Coord(x1, y1);
        // a cell is resolved once per pass; later hits only touch its layers
        if (visited.hasMatch(v)) {
            if (immediate) {
                activateCell(x1, y1, block, isMainThread, false, hitNeighbors, delay);
            }
            return;
        }
        visited.add(v);
        emitLink(x1, y1, linkType);
        activateCell(x1, y1, block, isMainThread, false, hitNeighbors, delay);
        // activateCell has already handled the layers, so an empty cell has nothing more to
        // resolve.
        if (block.isEmpty()) return;
        // Two bonuses swapped together. Their states and kinds are read first, because
        // applyCellAction resets both blocks; the pair then picks an effect by state. For example,
        // states 1 and 1 sweep both columns, or a column and a row when both sit in one column,
        // and 5 with 5 clears the whole board.
        if (other != null && block.isBonus() && other.isBonus()) {
            int ot1 = block.getState();
            int ot2 = other.getState();
            int col1 = block.getKind();
            int col2 = other.getKind();
            TextSink textSink = listener;
            if (textSink != null) {
                // Label 4 when both bonuses have state 5, otherwise label 3, shown at the centre
                // of the board.
                int idx = (ot1 == 5 && ot2 == 5) ? 4 : 3;
                textSink.showLabel(idx, width / 2, height / 2, null);
            }
            applyCellAction(block, x1, y1, 0, isMainThread, false);
            applyCellAction(other, x2, y2, 0, isMainThread, false);
            if (ot1 == 1) {
                if (ot2 == 1) {
                    markVertical(x1, y1, isMainThread, true, 0);
                    if (x1 != x2) {
                        markVertical(x2, y2, isMainThread, true, 0);
                    } else {
                        markHorizontal(x2, y2, isMainThread, true, 0);
                    }
                } else if (ot2 == 2) {
                    markVertical(x1, y1, isMainThread, true, 0);
                    markHorizontal(x2, y2, isMainThread, true, 0);
                } else if (ot2 == 5) {
                    // A line bonus with a state 5 bonus turns every ball of the line bonus's kind
                    // into that line state and then fires them all; see explodeColor.
                    explodeColor(col1, ot1, isMainThread, x1, y1);
                } else if (ot2 == 6) {
                    markThreeColumns(x2, y2, isMainThread, delay);
                }
            } else if (ot1 == 2) {
                if (ot2 == 1) {
                    markHorizontal(x1, y1, isMainThread, true, 0);
                    markVertical(x2, y2, isMainThread, true, 0);
                } else if (ot2 == 2) {
                    markHorizontal(x1, y1, isMainThread, true, 0);
                    if (y1 != y2) {
                        markHorizontal(x2, y2, isMainThread, true, 0);
                    } else {
                        markVertical(x2, y2, isMainThread, true, 0);
                    }
                } else if (ot2 == 5) {
                    explodeColor(col1, ot1, isMainThread, x1, y1);
                } else if (ot2 == 6) {
                    markThreeRows(x2, y2, isMainThread, delay);
                }
            } else if (ot1 == 5) {
                if (ot2 == 1 || ot2 == 2) {
                    explodeColor(col2, ot2, isMainThread, x1, y1);
                } else if (ot2 == 5) {
                    explodeAll(x1, y1, isMainThread);
                } else if (ot2 == 6) {
                    // State 5 with state 6 sweeps every second column when the pair lies in one
                    // column, otherwise every second row, centred on the first cell.
                    if (x1 == x2) {
                        markVerticalArea(x1, y1, isMainThread);
                    } else {
                        markHorizontalArea(x1, y1, isMainThread);
                    }
                }
            } else if (ot1 == 6) {
                if (ot2 == 1) {
                    markThreeColumns(x2, y2, isMainThread, delay);
                } else if (ot2 == 2) {
                    markThreeRows(x2, y2, isMainThread, delay);
                } else if (ot2 == 5) {
                    if (x1 == x2) {
                        markVerticalArea(x2, y2, isMainThread);
                    } else {
                        markHorizontalArea(x2, y2, isMainThread);
                    }
                } else if (ot2 == 6) {
                    markThreeRows(x2, y2, isMainThread, delay);
                    markThreeColumns(x2, y2, isMainThread, delay);
                }
            }
            emitBallEffect(col1, ot1, x1, y1, delay, 1, markedX, markedY);
            emitBallEffect(col2, ot2, x2, y2, delay, 1, markedX, markedY);
        } else if (block.isBonus()) {
            // A single bonus. State and kind are read before applyCellAction resets the block, and
            // the chosen sweep then runs with the caller's delay.
            emitEffect(x1, y1, 1, delay);
            int ot = block.getState();
            int tt = block.getKind();
            applyCellAction(block, x1, y1, 0, isMainThread, includeLocked);
            if (ot == 1) {
                markVertical(x1, y1, isMainThread, true, delay);
            } else if (ot == 2) {
                markHorizontal(x1, y1, isMainThread, true, delay);
            } else if (ot == 5) {
                emitEffect(x1, y1, 32, delay);
                // With no given target and findTarget set, a random neighbor picked by
                // OccupiedMoveFinder decides which kind gets cleared; if none is found, x2 and y2
                // stay negative and nothing beyond the bonus itself is cleared.
                if (findTarget && (x2 < 0 || y2 < 0)) {
                    if (this.colorTargetFinder == null) this.colorTargetFinder = new OccupiedMoveFinder();
                    Coord to = this.colorTargetFinder.pickRandomNeighbor(this, x1, y1);
                    if (to != null) {
                        x2 = to.row;
                        y2 = to.col;
                    }
                }
                if (x2 >= 0 && y2 >= 0) {
                    Block toBlock = getCell(x2, y2);
                    if (toBlock != null && !toBlock.isEmpty()) {
                        // Clears every ball of the target's kind. The bonus cell is passed as the
                        // cell to skip, and it has already been reset above.
                        destroyColor(toBlock.getKind(), x1, y1, false, delay, isMainThread, x1, y1);
                    }
                }
            } else if (ot == 6) {
                // State 6 sweeps along the axis that joins it to its target. Without a neighbor
                // the target falls back to the bonus's own cell, and since x1 then equals x2, the
                // column is swept.
                if (findTarget && (x2 < 0 || y2 < 0)) {
                    if (this.lineTargetFinder == null) {
                        this.lineTargetFinder = new FreeMoveFinder();
                    }
                    Coord targetsPos = this.lineTargetFinder.pickRandomNeighbor(this, x1, y1);
                    if (targetsPos != null) {
                        x2 = targetsPos.row;
                        y2 = targetsPos.col;
                    } else {
                        x2 = x1;
                        y2 = y1;
                    }
                }
                if (x2 >= 0 && y2 >= 0) {
                    if (x1 == x2) {
                        markVertical(x1, y1, isMainThread, true, delay);
                    } else if (y1 == y2) {
                        markHorizontal(x1, y1, isMainThread, true, delay);
                    }
                }
            }
            emitBallEffect(tt, ot, x1, y1, delay, 1, markedX, markedY);
        } else {
            // A plain ball: effect 8192 for a special ball, otherwise 1, and then the turn records
            // and the reset through applyCellAction.
            int effect = block.isSpecialBall() ? 8192 : 1;
            emitBallEffect(block.getKind(), block.getState(), x1, y1, delay, effect, markedX, markedY);
            applyCellAction(block, x1, y1, actionType, isMainThread, includeLocked);
        }
    }

    /**
     * Resolves every cell of row y. Filled cells go through applySingle with a delay that grows
     * with distance from x: for x 3 and delay 0, the cell in column 7 gets delay 4. Empty cells
     * still have their layers hit through activateCell with includeEmpty. The cell at (skipX,
     * skipY) is passed over; markHorizontal passes -1, so no cell is skipped.
     */
    private void sweepRow(int x, int y, int skipX, int skipY, boolean isMainThread, int linkType, int delay) {
        notifyStep(17);
        for (int col = 0; col < this.width; col++) {
            if ((col != skipX || y != skipY) && isValid(col, y)) {
                Block cell = getCell(col, y);
                if (cell != null) {
                    if (!cell.isEmpty()) {
                        applySingle(cell, col, y, delay + Math.abs(col - x), 1, false, isMainThread, 0, false, linkType, -1, -1, false, false);
                    } else {
                        activateCell(col, y, cell, isMainThread, true, false, delay);
                    }
                }
            }
        }
    }

    /**
     * doEffectStar adds effect 16 at the origin and passes 16 as the link type for every cell hit;
     * without it the link type is 0.
     */
    private void markHorizontal(int x, int y, boolean isMainThread, boolean doEffectStar, int timeEffect) {
        if (doEffectStar) {
            emitEffect(x, y, 16, timeEffect);
        }
        sweepRow(x, y, -1, -1, isMainThread, doEffectStar ? 16 : 0, timeEffect);
    }

    /**
     * Sweeps row y and then rows y±2, y±4, y±6 and y±8 that lie on the board, with the rows below
     * y one frame later than those above. For y 4 and height 9, rows 4, 6, 2, 8 and 0 are swept
     * with delays 0, 2, 3, 4 and 5.
     */
    private void markHorizontalArea(int x, int y, boolean isMainThread) {
        notifyStep(18);
        markHorizontal(x, y, isMainThread, true, 0);
        int line = 2;
        while (line < 10) {
            if (y + line >= 0 && y + line < this.height) {
                markHorizontal(x, y + line, isMainThread, true, line);
            }
            if (y - line >= 0 && y - line < this.height) {
                markHorizontal(x, y - line, isMainThread, true, line + 1);
            }
            line += 2;
        }
    }

    /**
     * Deactivates every active TileMove that ends on the given cell; the flag on the cell itself
     * is removed by the caller.
     */
    private void clearSpiderAt(int targetX, int targetY) {
        for (int i = 0; i < this.spiders.length; i++) {
            if (this.spiders[i].isActive() && this.spiders[i].getToX() == targetX && this.spiders[i].getToY() == targetY) {
                this.spiders[i].setActive(false);
            }
        }
    }

    /**
     * Column counterpart of sweepRow: every cell of column x, delayed by its distance from y.
     */
    private void sweepColumn(int x, int y, int skipX, int skipY, boolean isMainThread, int linkType, int delay) {
        notifyStep(17);
        for (int row = 0; row < this.height; row++) {
            if ((row != skipY || x != skipX) && isValid(x, row)) {
                Block cell = getCell(x, row);
                if (cell != null) {
                    if (!cell.isEmpty()) {
                        applySingle(cell, x, row, delay + Math.abs(row - y), 1, false, isMainThread, 0, false, linkType, -1, -1, false, false);
                    } else {
                        activateCell(x, row, cell, isMainThread, true, false, delay);
                    }
                }
            }
        }
    }

    private void markVertical(int x, int y, boolean isMainThread, boolean doEffectStar, int timeEffect) {
        if (doEffectStar) {
            emitEffect(x, y, 8, timeEffect);
        }
        sweepColumn(x, y, -1, -1, isMainThread, doEffectStar ? 8 : 0, timeEffect);
    }

    /**
     * With allowFillBonus set, kind 7 (the kind that countSpecials counts) is returned for as long
     * as collect goal 6 is not satisfied. Otherwise a random kind different from the three given
     * kinds is drawn.
     */
    private int pickType(int prevRow, int prevCol, int diag, boolean allowFillBonus) {
        if (!allowFillBonus) return randomTypeExcluding(prevRow, prevCol, diag);
        // the special type is handed out while its goal is still open
        if (!getEffects().getCollectProgress().isSatisfied(6)) return 7;
        return randomTypeExcluding(prevRow, prevCol, diag);
    }

    /**
     * Column counterpart of markHorizontalArea: columns x, x±2, x±4, x±6 and x±8, with the delays
     * growing by distance.
     */
    private void markVerticalArea(int x, int y, boolean isMainThread) {
        notifyStep(18);
        markVertical(x, y, isMainThread, true, 0);
        int line = 2;
        while (line < 10) {
            if (x + line >= 0 && x + line < this.width) {
                markVertical(x + line, y, isMainThread, true, line);
            }
            int lineD = x - line;
            if (lineD >= 0 && lineD < this.width) {
                markVertical(lineD, y, isMainThread, true, line + 1);
            }
            line += 2;
        }
    }

    /**
     * Post-increments, so the first id after resetIdCounter is 0.
     */
    public static int nextId() {
        return ballCounter++;
    }

    /**
     * Two passes. The first turns every non-bonus ball of the given kind into a bonus of bonusType
     * and marks all balls of that kind. The second fires the marked bonuses. Marks are cleared
     * just before each applySingle, because applyMove skips marked bonuses; until then the sweeps
     * of bonuses that fired earlier pass over them. Firing goes column by column for bonusType 1
     * and row by row otherwise, starting at delay 6 and adding 10 after each line that held one,
     * so the delays run 6, 16, 26 and so on.
     */
    private void explodeColor(int color, int bonusType, boolean isMainThread, int markedX, int markedY) {
        notifyStep(15);
        for (int col2 = 0; col2 < this.width; col2++) {
            for (int row = 0; row < this.height; row++) {
                if (isValid(col2, row)) {
                    Block cell = getCell(col2, row);
                    if (cell != null && !cell.isEmpty() && cell.getKind() == color) {
                        if (!cell.isBonus()) {
                            cell.setState(bonusType);
                            notifyStep(16);
                        }
                        cell.setMarked(true);
                    }
                }
            }
        }
        if (bonusType == 1) {
            int delay = 6;
            for (int col3 = 0; col3 < this.width; col3++) {
                int found = 0;
                for (int row2 = 0; row2 < this.height; row2++) {
                    if (isValid(col3, row2)) {
                        Block cell2 = getCell(col3, row2);
                        if (cell2 != null && !cell2.isEmpty() && cell2.isBonus() && cell2.isMarked()) {
                            cell2.setMarked(false);
                            applySingle(cell2, col3, row2, delay, 2, false, isMainThread, 0, false, 256, markedX, markedY, false, false);
                            found++;
                        }
                    }
                }
                if (found > 0) delay += 10;
            }
        } else {
            int delay2 = 6;
            for (int row3 = 0; row3 < this.height; row3++) {
                int found2 = 0;
                for (int col4 = 0; col4 < this.width; col4++) {
                    if (isValid(col4, row3)) {
                        Block cell3 = getCell(col4, row3);
                        if (cell3 != null && !cell3.isEmpty() && cell3.isBonus() && cell3.isMarked()) {
                            cell3.setMarked(false);
                            applySingle(cell3, col4, row3, delay2, 2, false, isMainThread, 0, false, 256, markedX, markedY, false, false);
                            found2++;
                        }
                    }
                }
                if (found2 > 0) delay2 += 10;
            }
        }
    }

    /**
     * Resets all 81 blocks, not only the level's width by height.
     */
    private void resetCells() {
        for (int col = 0; col < 9; col++) {
            for (int row = 0; row < 9; row++) {
                this.cells[col][row].resetAll(null);
            }
        }
    }

    public static void resetIdCounter() {
        ballCounter = 0;
    }

    private void emitEffect(int x, int y, int effectType, int timeTo) {
        renderer.setCellFlags(x, y, effectType, timeTo);
    }

    /**
     * Returns how many kind 7 balls may still be spawned: the goal count (at least 1) minus those
     * present, cut down so the total stays within the level limit when that limit is positive, and
     * never below 0. For a goal of 3, one present and a limit of 2, missing starts at 2; since 2 +
     * 1 exceeds 2, it becomes 2 - 1 = 1.
     */
    private int countSpawns(int currentSpiders) {
        int maxSpiders = getRules().getGoals().getNumNoColors();
        if (maxSpiders < 1) maxSpiders = 1;
        int spawn = 0;
        if (currentSpiders < maxSpiders) {
            int missing = maxSpiders - currentSpiders;
            int limit = this.effects.getLimit(6);
            if (limit > 0 && missing + currentSpiders > limit) {
                missing = limit - currentSpiders;
            }
            if (missing >= 0) spawn = missing;
        }
        return spawn;
    }

    /**
     * Redraws until the kind differs from all three exclusions; -1 excludes nothing, because kinds
     * are drawn from 1 upward.
     */
    private int randomTypeExcluding(int excludeA, int excludeB, int excludeC) {
        int t;
        do {
            t = nextRandom(1, this.colors);
        } while (t == excludeA || t == excludeB || t == excludeC);
        return t;
    }

    private void emitLink(int x, int y, int effectType) {
        renderer.addExtraFlags(x, y, effectType);
    }

    private void emitBallEffect(int color, int bonusType, int x, int y, int delay, int effectType, int markedX, int markedY) {
        emitEffect(x, y, effectType, delay);
        renderer.setCell(x, y, color, bonusType, delay, markedX, markedY);
    }

    /**
     * Zeroes score and combo and rebuilds the progress tracker from the live layout's move limit,
     * targets, goals and rating.
     */
    private void resetAndSync() {
        resetCounters();
        effects.setup(layout.getMaxMoves(), layout.getTargets(), layout.getGoals(), layout.getRating());
    }

    /**
     * A positive seed makes the sequence repeatable. The draws counted in pendingShuffles are
     * replayed through nextRandom, so randomCalls ends equal to that count and later draws
     * continue where the saved game left off. The replay draws use 6 kinds when colors is not
     * positive. A seed of 0 or less gives an unseeded Random and leaves pendingShuffles untouched.
     */
    private void seedRandom(long seed) {
        this.randomCalls = 0;
        if (seed > 0) {
            this.random = new Random(seed);
            // replay the draws made before the save so the sequence continues
            while (this.pendingShuffles > 0) {
                this.pendingShuffles--;
                int col = this.colors;
                if (col <= 0) {
                    col = 6;
                }
                nextRandom(0, col);
            }
            return;
        }
        this.random = new Random();
    }

    private void notifyStep(int type) {
        ScoreListener toNotify = this.listener;
        if (toNotify != null) {
            toNotify.playSound(type);
        }
    }

    private boolean isEmptyCell(int x, int y) {
        return isValid(x, y) && this.cells[x][y].isEmpty();
    }

    /**
     * A ball may fall into a cell only if the cell is playable, empty, and neither a hole nor
     * solid.
     */
    private boolean canFallInto(int x, int y) {
        return isValid(x, y) && this.cells[x][y].isEmpty() && !isHole(x, y) && !isSolid(x, y);
    }

    private boolean isBlockedAt(int col, int row) {
        return isValid(col, row) && (matchesFlags(col, row, Level.stripeMasks) || isSolid(col, row));
    }

    /**
     * generateMap true (the load path) keeps the loaded score and progress; a fresh layout resets
     * them. Both paths reseed, rebuild the TileMove list from the flags and recompute column tops.
     */
    private void finishLoad(boolean generateMap) {
        if (!generateMap) {
            resetAndSync();
        }
        seedRandom(layout.getRandSeed());
        refreshSpiders();
        updateColumnTops();
    }

    /**
     * Handles only the first flag that is found, in the order 1048576, 16, 2097152, 4194304,
     * 8388608. Flag 1048576 is not removed outright but replaced with 16, so a cell carrying it
     * needs two hits: the first leaves 16, the second clears it.
     */
    private void triggerSpecial(int col, int row, boolean isMainThread, int timeOffset) {
        if (matchesAt(col, row, 1048576)) {
            effects.getTurn().clearFlag(col, row, 1048576, isMainThread);
            layout.removeFlag(col, row, 1048576, null);
            layout.addFlag(col, row, 16);
            emitEffect(col, row, 4096, timeOffset);
            notifyStep(11);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, timeOffset);
            }
        } else if (matchesAt(col, row, 16)) {
            effects.getTurn().clearFlag(col, row, 16, isMainThread);
            layout.removeFlag(col, row, 16, null);
            emitEffect(col, row, 1024, timeOffset);
            notifyStep(11);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, timeOffset);
            }
        } else if (matchesAt(col, row, 2097152)) {
            effects.getTurn().clearFlag(col, row, 2097152, isMainThread);
            layout.removeFlag(col, row, 2097152, null);
            emitEffect(col, row, 1024, timeOffset);
            notifyStep(11);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, timeOffset);
            }
        } else if (matchesAt(col, row, 4194304)) {
            effects.getTurn().clearFlag(col, row, 4194304, isMainThread);
            layout.removeFlag(col, row, 4194304, null);
            emitEffect(col, row, 1024, timeOffset);
            notifyStep(11);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, timeOffset);
            }
        } else if (matchesAt(col, row, 8388608)) {
            effects.getTurn().clearFlag(col, row, 8388608, isMainThread);
            layout.removeFlag(col, row, 8388608, null);
            emitEffect(col, row, 1024, timeOffset);
            notifyStep(11);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, timeOffset);
            }
        }
    }

    /**
     * Writes the two cells into pool slots ti and ti+1 and returns the shared pathTmp list, which
     * the next call clears.
     */
    private MatchList buildPath(int ti, int x1, int y1, int x2, int y2) {
        this.pathTmp.clear();
        this.pathPool[ti].row = x1;
        this.pathPool[ti].col = y1;
        this.pathTmp.add(this.pathPool[ti]);
        this.pathPool[ti + 1].row = x2;
        this.pathPool[ti + 1].col = y2;
        this.pathTmp.add(this.pathPool[ti + 1]);
        return this.pathTmp;
    }

    /**
     * Inclusive on both ends: nextRandom(1, 6) yields 1 to 6. Every call is counted, so a draw
     * made outside this method would throw off the replay on load.
     */
    private int nextRandom(int min, int max) {
        this.randomCalls++;
        return min + this.random.nextInt((max - min) + 1);
    }

    /**
     * Scans each column from the bottom row upward and stores the first playable, non-solid row it
     * meets, which is the largest such row index.
     */
    private void updateColumnTops() {
        for (int col = 0; col < this.width; col++) {
            this.columnTop[col] = -1;
            for (int row = this.height - 1; row >= 0; row--) {
                if (isValid(col, row) && !isSolid(col, row)) {
                    this.columnTop[col] = row;
                    break;
                }
            }
        }
    }

    /**
     * Bonuses are recorded as removals and other blocks as actions only when actionType is
     * nonzero; in every case the turn is processed and the block is reset, so anything the caller
     * still needs from the block must be read beforehand.
     */
    private void applyCellAction(Block block, int x, int y, int actionType, boolean isMainThread, boolean force) {
        if (block.isBonus()) {
            effects.getTurn().addRemoval(block, x, y, isMainThread);
        } else if (actionType != 0) {
            effects.getTurn().addAction(block, x, y, actionType, isMainThread);
        }
        getEffects().processTurn(listener, block, force);
        block.resetAll(null);
    }

    /**
     * Collects every link between two adjacent free cells into a new array on each call; free
     * means open in the layout, whether or not a ball is there.
     */
    private void buildEdges() {
        ArrayList<SortableNode> edgeList = new ArrayList<>();
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height - 1; row++) {
                if (isFree(col, row, false) && isFree(col, row + 1, false)) {
                    edgeList.add(this.horizontalEdges[col][row]);
                }
            }
        }
        for (int row = 0; row < this.height; row++) {
            for (int col = 0; col < this.width - 1; col++) {
                if (isFree(col, row, false) && isFree(col + 1, row, false)) {
                    edgeList.add(this.verticalEdges[row][col]);
                }
            }
        }
        this.edges = new SortableNode[edgeList.size()];
        edgeList.toArray(this.edges);
    }

    // true when the cells above lead up to a blocker, so a diagonal slide may fill this column
    private boolean checkColumnOpen(int col, int row) {
        boolean open = true;
        for (; row >= 0; row--) {
            if (isValid(col, row)) {
                if (isBlockedAt(col, row)) return true;
                if (isSpawnCell(col, row) || !isEmptyCell(col, row)) return false;
                if (row == 0) {
                    open = false;
                }
            }
        }
        return open;
    }

    /**
     * Sweeps rows y-1, y and y+1 with the same delay and without per-row star effects; effect 64
     * is emitted once at the origin.
     */
    private void markThreeRows(int x, int y, boolean isMainThread, int timeOffset) {
        emitEffect(x, y, 64, timeOffset);
        notifyStep(18);
        markHorizontal(x, y, isMainThread, false, timeOffset);
        markHorizontal(x, y - 1, isMainThread, false, timeOffset);
        markHorizontal(x, y + 1, isMainThread, false, timeOffset);
    }

    /**
     * Sweeps columns x-1, x and x+1, mirroring markThreeRows with effect 128.
     */
    private void markThreeColumns(int x, int y, boolean isMainThread, int timeOffset) {
        emitEffect(x, y, 128, timeOffset);
        notifyStep(18);
        markVertical(x, y, isMainThread, false, timeOffset);
        markVertical(x - 1, y, isMainThread, false, timeOffset);
        markVertical(x + 1, y, isMainThread, false, timeOffset);
    }

    /**
     * Clears every filled playable cell except the origin, delayed by Manhattan distance: a cell
     * two columns and three rows away gets delay 5.
     */
    private void explodeAll(int col, int row, boolean isMainThread) {
        notifyStep(15);
        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                if ((i != col || j != row) && isValid(i, j)) {
                    Block cell = getCell(i, j);
                    if (cell != null && !cell.isEmpty()) {
                        applySingle(cell, i, j, Math.abs(j - row) + Math.abs(i - col), 2, false, isMainThread, 0, false, 512, -1, -1, false, false);
                    }
                }
            }
        }
    }

    /**
     * The first pass takes non-bonus balls of the kind at delay + 20; the recursive pass with
     * includeBonuses set also admits convertible bonuses of that kind, at the caller's delay.
     * Cells cleared in the first pass are already in visited, so the second pass does not resolve
     * them again.
     */
    private void destroyColor(int color, int skipX, int skipY, boolean includeBonuses, int delay, boolean isMainThread, int markedX, int markedY) {
        notifyStep(15);
        int start = !includeBonuses ? delay + 20 : delay;
        for (int i = 0; i < this.width; i++) {
            for (int j = 0; j < this.height; j++) {
                if ((i != skipX || j != skipY) && isValid(i, j)) {
                    Block cell = getCell(i, j);
                    if (cell != null && !cell.isEmpty() && (!cell.isBonus() || includeBonuses && cell.isConvertible()) && cell.getKind() == color) {
                        applySingle(cell, i, j, start, 2, false, isMainThread, 0, false, 32, markedX, markedY, false, false);
                    }
                }
            }
        }
        // a second pass also takes the bonuses of that color
        if (!includeBonuses) {
            destroyColor(color, skipX, skipY, true, delay, isMainThread, markedX, markedY);
        }
    }

    /**
     * applyMove with no partner and a target of (-1, -1).
     */
    private void applySingle(Block block, int x, int y, int delay, int actionType, boolean includeLocked, boolean isMainThread,
                             int chainOperativities, boolean findTarget, int linkType, int markedX, int markedY,
                             boolean hitNeighbors, boolean immediate) {
        applyMove(block, x, y, delay, null, -1, -1, actionType, includeLocked, isMainThread, chainOperativities, findTarget,
                linkType, markedX, markedY, hitNeighbors, immediate);
    }

    public boolean isSwappable(int x, int y) {
        return this.layout.isSwappable(x, y);
    }

    /**
     * Returns null unless the two cells are orthogonal neighbors and both playable. Otherwise the
     * cells are swapped, searched with the swap coordinates (so a bonus pair or a locked pair
     * counts as a move), and swapped back. The returned list is the shared moves object.
     */
    public GemGroupList trySwap(int x1, int y1, int x2, int y2, boolean isMainThread) {
        if (Math.abs(x1 - x2) + Math.abs(y1 - y2) != 1 || !swapCells(x1, y1, x2, y2)) {
            return null;
        }
        GemGroupList moves2 = findPaths(x1, y1, x2, y2, false);
        swapCells(x1, y1, x2, y2);
        return moves2;
    }

    public GemGroupList trySwapEdge(SortableNode edge, boolean isMainThread) {
        return trySwap(edge.start.row, edge.start.col, edge.end.row, edge.end.col, isMainThread);
    }

    /**
     * Counts kind 7 balls on playable cells.
     */
    public int countSpecials() {
        int count = 0;
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                if (isValid(col, row)) {
                    if (this.cells[col][row].getKind() == 7) {
                        count++;
                    }
                }
            }
        }
        return count;
    }

    /**
     * Copies the loaded level back over the live one; a positive seed replaces the level's own
     * seed. On a first start nothing is dealt and true is returned; otherwise counters reset and
     * reinitBalls deals, and its failure is passed back.
     */
    public boolean restart(long seed, boolean firstStart) {
        if (this.startLayout != null) {
            this.layout.copyFrom(this.startLayout);
            if (seed > 0) {
                this.layout.setRandSeed(seed);
            }
        }
        boolean result = true;
        if (!firstStart) {
            resetAndSync();
            result = reinitBalls(true, false);
        }
        return result;
    }

    /**
     * The argument is passed as firstStart, so true skips dealing. The TileMove list is rebuilt
     * only when restart succeeds.
     */
    public boolean restartAndCheck(boolean randomPreset) {
        boolean successful;
        if (restart(0L, randomPreset)) {
            refreshSpiders();
            successful = true;
        } else {
            successful = false;
        }
        return successful;
    }

    /**
     * Lets balls fall and refills spawn cells, repeating until one pass moves nothing. Each pass
     * first moves every ball one step, working upward from the second lowest row. A ball drops to
     * the layout's fall target or to the cell below; if it cannot, it slides one row down into the
     * left neighbor column, or else into the right one. After that, empty spawn cells get new
     * balls. depth counts passes and is recorded with addPoint on each step, so animation can
     * order the moves.
     */
    public boolean settle(boolean avoidMatches) {
        for (int col = 0; col < width; col++) {
            for (int row = height - 1; row >= 0; row--) {
                if (isValid(col, row)) {
                    // Every ball's animation start is set to its current cell and its flags
                    // cleared before anything moves.
                    cells[col][row].setStart(col, row);
                    cells[col][row].setActive(false);
                    cells[col][row].setSelected(false);
                }
            }
        }
        int depth = 0;
        boolean dropped;
        do {
            dropped = false;
            for (int row2 = height - 2; row2 >= 0; row2--) {
                for (int col2 = 0; col2 < width; col2++) {
                    if (isValid(col2, row2) && !isBlockedAt(col2, row2) && !cells[col2][row2].isEmpty()) {
                        Coord target = layout.getFallTarget(col2, row2);
                        int tpos = target == null ? row2 + 1 : target.col;
                        Block moved = null;
                        // A move copies the contents into the target Block and resets the source,
                        // so Block objects stay at their positions; this differs from swapCells,
                        // which exchanges references.
                        if (canFallInto(col2, tpos)) {
                            cells[col2][row2].addPoint(col2, tpos, depth);
                            cells[col2][row2].setActive(true);
                            cells[col2][tpos].copyFrom(cells[col2][row2]);
                            moved = cells[col2][row2];
                        } else if (!isEmptyCell(col2, row2)) {
                            // slide diagonally, left side first
                            int diagCol = col2 - 1;
                            int diagColRight = col2 + 1;
                            // A diagonal slide needs the neighbor column's cells above to end at a
                            // blocker (see checkColumnOpen), an open cell one row down, and a
                            // target that is not a spawn cell; the left side is tried first.
                            if (checkColumnOpen(diagCol, row2) && canFallInto(diagCol, row2 + 1) && !isSpawnCell(diagCol, row2 + 1)) {
                                cells[col2][row2].addPoint(diagCol, row2 + 1, depth);
                                cells[col2][row2].setActive(true);
                                cells[diagCol][row2 + 1].copyFrom(cells[col2][row2]);
                                moved = cells[col2][row2];
                            } else if (checkColumnOpen(diagColRight, row2) && canFallInto(diagColRight, row2 + 1) && !isSpawnCell(diagColRight, row2 + 1)) {
                                cells[col2][row2].addPoint(diagColRight, row2 + 1, depth);
                                cells[col2][row2].setActive(true);
                                cells[diagColRight][row2 + 1].copyFrom(cells[col2][row2]);
                                moved = cells[col2][row2];
                            }
                        }
                        if (moved != null) {
                            moved.resetAll(null);
                            dropped = true;
                        }
                    }
                }
            }
            // The spawn allowance is computed once per pass from the kind 7 balls present and
            // decreases as special balls appear.
            int spawn = countSpawns(countSpecials());
            for (int col3 = 0; col3 < width; col3++) {
                for (int row3 = 0; row3 < height; row3++) {
                    if (isValid(col3, row3) && isSpawnCell(col3, row3) && canFallInto(col3, row3)) {
                        // With avoidMatches set, a new ball's kind differs from the cells below,
                        // to the left and to the right; -1 stands in at the edges. Otherwise a
                        // kind 7 ball may appear where the layout allows it while the allowance
                        // lasts.
                        if (avoidMatches) {
                            Block cell = cells[col3][row3];
                            int below = row3 < height - 1 ? cells[col3][row3 + 1].getKind() : -1;
                            int left = col3 > 0 ? cells[col3 - 1][row3].getKind() : -1;
                            int right = -1;
                            if (col3 < width - 1) {
                                right = cells[col3 + 1][row3].getKind();
                            }
                            cell.setKind(pickType(below, left, right, false));
                        } else {
                            cells[col3][row3].setKind(pickType(-1, -1, -1, spawn > 0 && layout.canSpawnSpecial(col3, row3)));
                        }
                        if (cells[col3][row3].isSpecialBall()) {
                            spawn--;
                        }
                        cells[col3][row3].setId(nextId());
                        cells[col3][row3].setActive(true);
                        // New balls start their animation one row above their cell.
                        cells[col3][row3].setStart(col3, row3 - 1);
                        cells[col3][row3].addPoint(col3, row3, depth);
                        cells[col3][row3].setHighlighted(true);
                        dropped = true;
                    }
                }
            }
            depth++;
        } while (dropped);
        return dropped;
    }

    /**
     * Resolves the groups from a search. Groups of one are single taps, groups of two are swapped
     * bonus pairs or a bonus with its target, and larger groups are matches that may leave a bonus
     * behind. Here the priority value is what fills applyMove's isMainThread slot, and spiderBlock
     * fills findTarget. The combo rises once per call and, on the main thread, again for each
     * group after the second. visited is cleared at the start, so each call is one resolution
     * pass.
     */
    public void playMoves(GemGroupList movesList, SortableNode edge, boolean isMainThread, boolean skipShuffle, boolean silent, int operativity, boolean spiderBlock, boolean immediate) {
        visited.clear();
        renderer.reset();
        if (isMainThread) {
            clearFlags();
            effects.getTurn().resetCombo();
            // The first group of exactly two cells is moved to the front; if it is already first,
            // nothing changes.
            if (movesList != null && movesList.size > 1) {
                int pairIndex = -1;
                for (int i = 0; i < movesList.size; i++) {
                    if (movesList.get(i).size == 2) {
                        pairIndex = i;
                        break;
                    }
                }
                // a swapped bonus pair is resolved first
                if (pairIndex > 0 && pairIndex < movesList.size) {
                    movesList.swap(0, pairIndex);
                }
            }
        }
        effects.getTurn().incrementCombo();
        if (movesList != null) {
            for (int i = 0; i < movesList.size; i++) {
                MatchList ml = movesList.get(i);
                if (isMainThread && i > 1) effects.getTurn().incrementCombo();
                int size = ml.size;
                if (size == 1) {
                    int row = ml.get(0).row;
                    int col = ml.get(0).col;
                    Block cell = getCell(row, col);
                    boolean priority = skipShuffle || !cell.isHighlighted();
                    if (!silent && !immediate) {
                        effects.getTurn().addSingle(row, col, cell.getKind(), priority);
                    }
                    // Single cells pass hitNeighbors when silent or immediate, so neighboring
                    // special flags are hit too, and includeLocked only when neither is set.
                    applySingle(cell, row, col, 0, 0, !silent && !immediate, priority, operativity, spiderBlock, 0, -1, -1, silent || immediate, true);
                    if (immediate) {
                        emitBallEffect(cell.getKind(), cell.getState(), row, col, 0, 16384, -1, -1);
                        if (listener != null) {
                            listener.onCellEvent(9, row, col, 0);
                        }
                    } else if (!silent) {
                        emitBallEffect(cell.getKind(), cell.getState(), row, col, 0, 32768, -1, -1);
                    }
                } else if (size == 2) {
                    int row = ml.get(0).row;
                    int col = ml.get(0).col;
                    int row2 = ml.get(1).row;
                    int col2 = ml.get(1).col;
                    Block blockA = getCell(row, col);
                    Block blockB = getCell(row2, col2);
                    boolean priority = skipShuffle || (!blockA.isHighlighted() && !blockB.isHighlighted());
                    int fromRow;
                    int fromCol;
                    // For a bonus pair, the first cell acts and the second is its partner. With
                    // only one bonus, that bonus becomes the actor and the other cell is a target
                    // direction only (blockB null). A pair with no bonus is skipped.
                    if (blockA.isBonus() && blockB.isBonus()) {
                        getEffects().combine(blockA, blockB);
                        fromRow = row;
                        fromCol = col;
                        row = row2;
                        col = col2;
                    } else {
                        Block second = blockB;
                        if (!blockA.isBonus()) {
                            if (!second.isBonus()) continue;
                            blockB = null;
                            blockA = second;
                            fromRow = row2;
                            fromCol = col2;
                        } else {
                            blockB = null;
                            fromRow = row;
                            fromCol = col;
                            row = row2;
                            col = col2;
                        }
                    }
                    applyMove(blockA, fromRow, fromCol, 0, blockB, row, col, 0, false, priority, operativity, spiderBlock, 0, -1, -1, true, true);
                } else {
                    boolean priority = true;
                    if (!skipShuffle) {
                        for (int j = 0; j < ml.size; j++) {
                            Block cell = getCell(ml.get(j).row, ml.get(j).col);
                            if (cell != null && cell.isHighlighted()) {
                                priority = false;
                                break;
                            }
                        }
                    }
                    notifyStep(7);
                    effects.getTurn().addMatch(this, ml, priority);
                    int shapeType = ml.getShapeType();
                    int bombRow;
                    int bombCol;
                    int bombType;
                    // A positive shape type means the match earns a bonus. For shape 6 outside a
                    // hint move, the bonus goes to the cross point and takes its kind. In a hint
                    // move it goes on whichever of the two swapped cells lies in the match; if
                    // neither does, no bonus is made.
                    if (shapeType > 0) {
                        boolean hintMove = edge != null && isMainThread;
                        boolean plusShape = shapeType == 2 || shapeType == 1;
                        Coord centerCoord;
                        int candidateRow;
                        if (!hintMove && shapeType == 6 && (centerCoord = ml.findCross()) != null) {
                            candidateRow = centerCoord.row;
                            bombCol = centerCoord.col;
                            Block centerBlock = getCell(candidateRow, bombCol);
                            if (centerBlock != null && centerBlock.isValid()) {
                                bombType = centerBlock.getKind();
                            } else {
                                bombType = -1;
                            }
                        } else {
                            bombCol = -1;
                            candidateRow = -1;
                            bombType = -1;
                        }
                        if (candidateRow < 0 && bombCol < 0) {
                            int highestId = -1;
                            for (Coord coord : ml) {
                                // For shapes 1 and 2 the bonus kind comes from the first valid
                                // cell in the match; for other shapes it stays -1 unless the cross
                                // point set it.
                                if (plusShape && bombType < 0) {
                                    Block b = getCell(coord.row, coord.col);
                                    if (b != null && b.isValid()) {
                                        bombType = b.getKind();
                                    }
                                }
                                if (hintMove) {
                                    // the bonus appears on the swapped cell
                                    if ((coord.row == edge.start.row && coord.col == edge.start.col)
                                            || (coord.row == edge.end.row && coord.col == edge.end.col)) {
                                        candidateRow = coord.row;
                                        bombCol = coord.col;
                                        break;
                                    }
                                    continue;
                                }
                                // Otherwise the cell with the highest id (the newest ball) gets the
                                // bonus; ties keep the first cell met.
                                if (getCell(coord.row, coord.col).getId() > highestId) {
                                    highestId = getCell(coord.row, coord.col).getId();
                                    candidateRow = coord.row;
                                    bombCol = coord.col;
                                }
                            }
                        }
                        bombRow = candidateRow;
                    } else {
                        bombType = -1;
                        bombRow = -1;
                        bombCol = -1;
                    }
                    // Every cell of the match is cleared first, then the bonus is initialised on
                    // its chosen cell; doing it the other way round would let the clear reset the
                    // new bonus.
                    for (int k = 0; k < ml.size; k++) {
                        int row = ml.get(k).row;
                        int col = ml.get(k).col;
                        Block cell = getCell(row, col);
                        if (cell != null && isValid(row, col)) {
                            applySingle(cell, row, col, 0, 0, false, priority, operativity, spiderBlock, 0, -1, -1, true, true);
                        }
                    }
                    if (shapeType > 0 && bombRow >= 0 && bombCol >= 0) {
                        Block bombBlock = getCell(bombRow, bombCol);
                        bombBlock.init(shapeType, bombType);
                        notifyStep(16);
                        // The bonus gets a fresh id, so in later matches it counts as the newest
                        // ball.
                        bombBlock.setId(nextId());
                        bombBlock.setBonusCreated(true, shapeType);
                    }
                }
            }
            if (listener != null) {
                // Combo 3 shows label 0 on the bottom row and combo 4 shows label 1. Combos 6 and
                // 7 show label 2 at height - 5 + (combo - 4), which on a height of 9 is rows 6 and
                // 7.
                int s = effects.getTurn().getCombo();
                if (s == 3) {
                    listener.showLabel(0, width / 2, height - 1, null);
                } else if (s == 4) {
                    listener.showLabel(1, width / 2, height - 3, null);
                } else if (s > 5 && s < 8) {
                    listener.showLabel(2, width / 2, (height - 5) + (s - 4), null);
                }
            }
        }
        logAndResetGrid("removeMatched");
    }

    /**
     * Scans column by column and writes the first bonus's x into coord.row and its y into
     * coord.col; both stay -1 when there is none.
     */
    public void findFirstBonus(Coord coord) {
        coord.col = -1;
        coord.row = -1;
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                if (isValid(col, row)) {
                    Block block = getCell(col, row);
                    if (block != null && !block.isEmpty() && block.isBonus()) {
                        coord.row = col;
                        coord.col = row;
                        return;
                    }
                }
            }
        }
    }

    /**
     * Returns the largest playable row below row in that column, or row itself; gaps of unplayable
     * cells in between do not stop the scan.
     */
    public int lastInColumn(int col, int row) {
        int result = row;
        for (int i = row + 1; i < getHeight(); i++) {
            if (this.layout.isPlayable(col, i)) {
                result = i;
            }
        }
        return result;
    }

    public LevelProgress getEffects() {
        return this.effects;
    }

    public void clearFlags() {
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                this.cells[col][row].setHighlighted(false);
            }
        }
    }

    public int getStartCollectMask() {
        return this.startLayout.collectMask();
    }

    /**
     * Returns the smallest playable column left of col in that row, or col itself, scanning
     * through gaps.
     */
    public int firstInRow(int col, int row) {
        int result = col;
        for (int i = col - 1; i >= 0; i--) {
            if (this.layout.isPlayable(i, row)) {
                result = i;
            }
        }
        return result;
    }

    public void resetCounters() {
        this.score = 0;
        this.combo = 0;
    }

    public GemGroupList findMoves() {
        return findPaths(-1, -1, -1, -1, false);
    }

    /**
     * Builds the move list in order: an optional swapped pair, horizontal runs, vertical runs,
     * then single cells that can exit downward. With checkStart set, it returns only a one-cell
     * group at (row1, col1). Every coordinate is taken from pathPool through the running index sp,
     * so the lists returned here stay valid only until the next search.
     */
    public GemGroupList findPaths(int row1, int col1, int row2, int col2, boolean checkStart) {
        this.moves.clear();
        if (checkStart) {
            this.pathPool[0].row = row1;
            this.pathPool[0].col = col1;
            this.runTmp.clear();
            this.runTmp.add(this.pathPool[0]);
            this.moves.add(this.runTmp);
        } else {
            boolean swapGiven = row1 >= 0 && col1 >= 0 && row2 >= 0 && col2 >= 0;
            int sp = 0;
            if (swapGiven && row1 < this.width && row2 < this.width && col1 < this.height && col2 < this.height) {
                Block c1 = this.cells[row1][col1];
                Block c2 = this.cells[row2][col2];
                // A swap of two bonuses, or of a locked block with a block that is not fixed,
                // counts as a move on its own; it fills pool slots 0 and 1, so the run search
                // starts at slot 2.
                if ((c1.isBonus() && c2.isBonus()) || (c1.isLocked() && !c2.isFixed()) || (c2.isLocked() && !c1.isFixed())) {
                    this.moves.add(buildPath(0, row1, col1, row2, col2));
                    sp = 2;
                }
            }
            for (int row = 0; row < this.height; row++) {
                for (int col = 0; col < (this.width - 3) + 1; col++) {
                    MatchList candidate = this.rowRuns[row][col];
                    candidate.clear();
                    // A run starts at each playable, filled, valid cell and extends while the kind
                    // matches. The scan then jumps to the run's end, so a row A A A B adds one run
                    // of 3 and resumes at B; shorter runs are passed over in the same way.
                    if (isValid(col, row) && !this.cells[col][row].isEmpty() && this.cells[col][row].isValid()) {
                        this.pathPool[sp].row = col;
                        this.pathPool[sp].col = row;
                        candidate.add(this.pathPool[sp]);
                        sp++;
                        int i;
                        for (i = col + 1; i < this.width; i++) {
                            Block c = this.cells[i][row];
                            if (!isValid(i, row) || !this.cells[col][row].matchesColor(c) || c.isEmpty()) {
                                break;
                            }
                            this.pathPool[sp].row = i;
                            this.pathPool[sp].col = row;
                            candidate.add(this.pathPool[sp]);
                            sp++;
                        }
                        if (candidate.size >= 3) {
                            this.moves.add(candidate);
                        }
                        col = i - 1;
                    }
                }
            }
            for (int col = 0; col < this.width; col++) {
                for (int row = 0; row < (this.height - 3) + 1; row++) {
                    if (isValid(col, row) && !this.cells[col][row].isEmpty() && this.cells[col][row].isValid()) {
                        MatchList candidate2 = this.columnRuns[col][row];
                        candidate2.clear();
                        this.pathPool[sp].row = col;
                        this.pathPool[sp].col = row;
                        candidate2.add(this.pathPool[sp]);
                        sp++;
                        int i2;
                        for (i2 = row + 1; i2 < this.height; i2++) {
                            Block c = this.cells[col][i2];
                            if (!isValid(col, i2) || !this.cells[col][row].matchesColor(c) || c.isEmpty()) {
                                break;
                            }
                            this.pathPool[sp].row = col;
                            this.pathPool[sp].col = i2;
                            candidate2.add(this.pathPool[sp]);
                            sp++;
                        }
                        if (candidate2.size >= 3) {
                            this.moves.add(candidate2);
                        }
                        row = i2 - 1;
                    }
                }
            }
            // single cells that can leave the board through the cell below
            if (!swapGiven || (swapGiven && this.moves.size > 0)) {
                for (int col3 = 0; col3 < this.width; col3++) {
                    for (int row3 = this.height - 1; row3 >= 0; row3--) {
                        if (isValid(col3, row3)) {
                            int below = row3 + 1;
                            if (isValid(col3, below) && this.cells[col3][row3].reachesExit(getExitMask(col3, below))) {
                                MatchList candidate3 = this.runBuffer[col3];
                                candidate3.clear();
                                this.pathPool[sp].row = col3;
                                this.pathPool[sp].col = row3;
                                candidate3.add(this.pathPool[sp]);
                                sp++;
                                this.moves.add(candidate3);
                            }
                        }
                    }
                }
            }
            this.moves.finish();
        }
        return this.moves;
    }

    public void newLayoutReset() {
        loadLayout(new Level());
    }

    public GemGroupList findMovesOnEdge(SortableNode edge) {
        return findPaths(edge.start.row, edge.start.col, edge.end.row, edge.end.col, false);
    }

    /**
     * Both the start copy and the live copy take the new level; size and kind count come from it,
     * no draws are pending, and finishLoad resets counters and progress. Balls are not dealt here;
     * reinitBalls does that.
     */
    public void loadLayout(Level level) {
        resetCells();
        this.startLayout.copyFrom(level);
        this.layout.copyFrom(level);
        this.height = this.layout.getRows();
        this.width = this.layout.getColumns();
        this.colors = this.layout.getCellTypes();
        this.pendingShuffles = 0;
        finishLoad(false);
    }

    /**
     * Largest value any Block reports through getValue over the used grid.
     */
    public int getMaxFallDepth() {
        int max = 0;
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                max = Math.max(max, this.cells[col][row].getValue());
            }
        }
        return max;
    }

    public void attach(AnimatedGrid renderer, GameView listener) {
        this.listener = listener;
        this.renderer = renderer;
    }

    /**
     * Strips layer flags from one cell and its neighbors when it is filled, or when includeEmpty
     * is set (as the sweeps do for empty cells). Flag 8 is removed first. Then at most one of 2, 4
     * (which steps down to 2), or 32, 64 or 128 is removed; the last three need a valid ball of
     * kind 1, 2 or 3. Flag 8192 is removed and its TileMove deactivated. After that come the
     * special flags on this cell and on its four neighbors.
     */
    public void activateCell(int col, int row, Block cell, boolean isMainThread, boolean includeEmpty, boolean hitNeighbors, int delay) {
        if (cell != null && !cell.isEmpty() || includeEmpty) {
            int color = cell == null ? -1 : cell.getKind();
            boolean matchable = cell == null ? false : cell.isValid();
            if (matchesAt(col, row, 8)) {
                effects.getTurn().clearFlag(col, row, 8, isMainThread);
                layout.removeFlag(col, row, 8, null);
                emitEffect(col, row, 2, delay);
                notifyStep(10);
            }
            if (matchesAt(col, row, 2)) {
                effects.getTurn().clearFlag(col, row, 2, isMainThread);
                layout.removeFlag(col, row, 2, null);
                notifyStep(12);
                if (listener != null) {
                    listener.onCellEvent(0, col, row, delay);
                }
            } else if (matchesAt(col, row, 4)) {
                effects.getTurn().clearFlag(col, row, 4, isMainThread);
                layout.removeFlag(col, row, 4, null);
                layout.addFlag(col, row, 2);
                notifyStep(12);
                if (listener != null) {
                    listener.onCellEvent(1, col, row, delay);
                }
            } else if (matchesAt(col, row, 32) && color == 1 && matchable) {
                effects.getTurn().clearFlag(col, row, 32, isMainThread);
                layout.removeFlag(col, row, 32, null);
                notifyStep(12);
                if (listener != null) {
                    listener.onCellEvent(2, col, row, delay);
                }
            } else if (matchesAt(col, row, 64) && color == 2 && matchable) {
                effects.getTurn().clearFlag(col, row, 64, isMainThread);
                layout.removeFlag(col, row, 64, null);
                notifyStep(12);
                if (listener != null) {
                    listener.onCellEvent(3, col, row, delay);
                }
            } else if (matchesAt(col, row, 128) && color == 3 && matchable) {
                effects.getTurn().clearFlag(col, row, 128, isMainThread);
                layout.removeFlag(col, row, 128, null);
                notifyStep(12);
                if (listener != null) {
                    listener.onCellEvent(4, col, row, delay);
                }
            }
            if (matchesAt(col, row, 8192)) {
                effects.getTurn().clearFlag(col, row, 8192, isMainThread);
                layout.removeFlag(col, row, 8192, null);
                clearSpiderAt(col, row);
                GameUtils.logDebug("removespider= " + col + " " + row);
                // A check after removal, logged when the flag is still present.
                if (matchesAt(col, row, 8192)) {
                    GameUtils.logDebug("removespiderF");
                }
                emitEffect(col, row, 2048, delay);
                notifyStep(5);
                if (listener != null) {
                    listener.onCellEvent(8, col, row, delay);
                }
            }
            if (includeEmpty && (matchesAt(col, row, 16) || matchesAt(col, row, 1048576))) {
                triggerSpecial(col, row, isMainThread, delay);
            }
            if (hitNeighbors) {
                if (matchesAt(col + 1, row, 16) || matchesAt(col + 1, row, 1048576)) {
                    triggerSpecial(col + 1, row, isMainThread, delay);
                }
                if (matchesAt(col - 1, row, 16) || matchesAt(col - 1, row, 1048576)) {
                    triggerSpecial(col - 1, row, isMainThread, delay);
                }
                if (matchesAt(col, row + 1, 16) || matchesAt(col, row + 1, 1048576)) {
                    triggerSpecial(col, row + 1, isMainThread, delay);
                }
                if (matchesAt(col, row - 1, 16) || matchesAt(col, row - 1, 1048576)) {
                    triggerSpecial(col, row - 1, isMainThread, delay);
                }
            }
            // A valid ball of kind 1, 2 or 3 breaks the matching layer (2097152, 4194304 or
            // 8388608) on its four neighbors; other kinds return here, which is the end of the
            // method anyway.
            if (cell != null && !cell.isEmpty() && matchable) {
                // colored layers next to the cell break when a ball of their color is matched
                int layer;
                if (color == 1) {
                    layer = 2097152;
                } else if (color == 2) {
                    layer = 4194304;
                } else if (color == 3) {
                    layer = 8388608;
                } else {
                    return;
                }
                if (matchesAt(col + 1, row, layer)) {
                    triggerSpecial(col + 1, row, isMainThread, delay);
                }
                if (matchesAt(col - 1, row, layer)) {
                    triggerSpecial(col - 1, row, isMainThread, delay);
                }
                if (matchesAt(col, row + 1, layer)) {
                    triggerSpecial(col, row + 1, isMainThread, delay);
                }
                if (matchesAt(col, row - 1, layer)) {
                    triggerSpecial(col, row - 1, isMainThread, delay);
                }
            }
        }
    }

    /**
     * Adds the flag only when none of its bits is already reported on the cell.
     */
    public void addFlag(int col, int row, int flag) {
        if (!matchesAt(col, row, flag)) {
            this.layout.addFlag(col, row, flag);
        }
    }

    public int getCombo() {
        return this.combo;
    }

    public int getScore() {
        return this.score;
    }

    /**
     * Returns the largest playable column right of col in that row, or col itself.
     */
    public int rightmostInRow(int col, int row) {
        int result = col;
        for (int i = col + 1; i < getWidth(); i++) {
            if (this.layout.isPlayable(i, row)) {
                result = i;
            }
        }
        return result;
    }

    public void onStart() {
    }

    /**
     * One-cell group at (x, y), using checkStart.
     */
    public GemGroupList findMovesAt(int x, int y) {
        return findPaths(x, y, -1, -1, true);
    }

    /**
     * Exchanges the Block references, so each ball keeps its own object, id and animation state as
     * it moves.
     */
    public boolean swapCells(int row1, int col1, int row2, int col2) {
        if (!isValid(row1, col1) || !isValid(row2, col2)) {
            return false;
        }
        Block tmp = this.cells[row1][col1];
        this.cells[row1][col1] = this.cells[row2][col2];
        this.cells[row2][col2] = tmp;
        return true;
    }

    /**
     * Tries every link between two filled free cells: swap, search with the swap coordinates,
     * record and score the link through evaluate when anything turns up, then swap back. The swap
     * back must happen on every path, or the board would be left changed. Links are sorted when
     * more than one is found.
     */
    public com.badlogic.gdx.utils.Array findMatchEdges() {
        this.matchedEdges.clear();
        buildEdges();
        for (int ei = 0; ei < this.edges.length; ei++) {
            if (!isEmptyCell(this.edges[ei].start.row, this.edges[ei].start.col) && !isEmptyCell(this.edges[ei].end.row, this.edges[ei].end.col)) {
                swapEdge(this.edges[ei]);
                GemGroupList m = findMovesOnEdge(this.edges[ei]);
                if (m.size > 0) {
                    this.matchedEdges.add(this.edges[ei]);
                    this.edges[ei].evaluate(m, this);
                }
                swapEdge(this.edges[ei]);
            }
        }
        if (this.matchedEdges.size > 1) {
            this.matchedEdges.sort();
        }
        return this.matchedEdges;
    }

    public boolean swapEdge(SortableNode e) {
        return swapCells(e.start.row, e.start.col, e.end.row, e.end.col);
    }

    /**
     * Returns the smallest playable row above row in that column, or row itself.
     */
    public int topInColumn(int col, int row) {
        int result = row;
        for (int i = row - 1; i >= 0; i--) {
            if (this.layout.isPlayable(col, i)) {
                result = i;
            }
        }
        return result;
    }

    public void logAndResetGrid(String debug) {
        GameUtils.logDebug(debug);
        this.renderer.resetGrid();
    }

    @Override
    public int getWidth() {
        return this.width;
    }

    /**
     * Moves each flag 8192 cell to a random open neighbor, scanning column by column. One that
     * cannot move stays, and its cell gets flag 8 unless it already has it or holds a special
     * ball. One that moves leaves flag 8 behind under the same condition. Destinations are
     * remembered in spiderCells: a spider that moves from (0, 0) to (0, 1) is skipped when the
     * scan reaches (0, 1). Returns true when at least one moved.
     */
    public boolean moveSpiders() {
        // All TileMoves are reset first and then filled in scan order, one per spider handled.
        for (int si = 0; si < this.spiders.length; si++) {
            this.spiders[si].setActive(false);
            this.spiders[si].setPosition(0.0F, 0.0F);
        }
        boolean changed = false;
        int moved = 0;
        int spiderIndex = 0;
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                if (isValid(col, row) && matchesAt(col, row, 8192)) {
                    // skip spiders that already moved here in this pass
                    boolean hasSpider = false;
                    for (int i = 0; i < moved; i++) {
                        if (this.spiderCells[i].row == col && this.spiderCells[i].col == row) {
                            hasSpider = true;
                            break;
                        }
                    }
                    if (!hasSpider) {
                        if (this.spiderMoveFinder == null) {
                            this.spiderMoveFinder = new OpenMoveFinder();
                        }
                        Coord to = this.spiderMoveFinder.pickRandomNeighbor(this, col, row);
                        int webRow = -1;
                        int webCol;
                        if (to == null) {
                            if (!matchesAt(col, row, 8) && !hasSpecialBall(col, row)) {
                                addFlag(col, row, 8);
                                notifyStep(19);
                                webRow = col;
                                webCol = row;
                            } else {
                                webCol = -1;
                            }
                            this.spiders[spiderIndex].place(col, row);
                        } else {
                            notifyStep(4);
                            int toRow = to.row;
                            int toCol = to.col;
                            if (!matchesAt(col, row, 8) && !hasSpecialBall(col, row)) {
                                notifyStep(19);
                                webRow = col;
                                webCol = row;
                            } else {
                                webCol = -1;
                                webRow = -1;
                            }
                            moveFlag(col, row, toRow, toCol, 8192, webRow >= 0 && webCol >= 0 ? 8 : -1);
                            this.spiderCells[moved].row = toRow;
                            this.spiderCells[moved].col = toCol;
                            moved++;
                            this.spiders[spiderIndex].place(toRow, toCol);
                            this.spiders[spiderIndex].setFrom(col, row);
                            if (matchesAt(col, row, 8192)) {
                                GameUtils.logDebug("F");
                            }
                            changed = true;
                        }
                        if (this.listener != null && webRow >= 0 && webCol >= 0) {
                            emitEffect(webRow, webCol, 4, 0);
                        }
                        spiderIndex++;
                    }
                }
            }
        }
        return changed;
    }

    @Override
    public boolean hasSpecialBall(int x, int y) {
        return isValid(x, y) && this.cells[x][y].isSpecialBall();
    }

    @Override
    public boolean isSpawnCell(int col, int row) {
        return this.layout.isMarked(col, row);
    }

    /**
     * Places one TileMove on each flag 8192 cell in column-major order and deactivates the rest.
     */
    public void refreshSpiders() {
        for (int si = 0; si < this.spiders.length; si++) {
            this.spiders[si].setActive(false);
        }
        int sp = 0;
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                if (isValid(col, row) && matchesAt(col, row, 8192)) {
                    this.spiders[sp].place(col, row);
                    sp++;
                }
            }
        }
    }

    @Override
    public Block getCell(int x, int y) {
        // Returns null outside width by height; inside, whether the cell is playable is not
        // checked.
        if (this.cells == null || x < 0 || x >= this.width || y < 0 || y >= this.height) {
            return null;
        }
        return this.cells[x][y];
    }

    public boolean hasSpiders() {
        return this.layout.hasSpiders();
    }

    @Override
    public void save(DataOutputStream out) throws IOException {
        out.writeInt(0);
        out.writeInt(getHeight());
        out.writeInt(getWidth());
        out.writeInt(this.colors);
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                this.cells[col][row].save(out);
            }
        }
        this.startLayout.save(out);
        this.layout.save(out);
        this.effects.save(out);
        out.writeInt(getScore());
        out.writeInt(getCombo());
        out.writeInt(ballCounter);
        out.writeInt(this.randomCalls);
    }

    public boolean canPlace(int[] tiles) {
        return this.layout.countMatches(tiles);
    }

    @Override
    public boolean isFree(int col, int row, boolean requireBall) {
        if (requireBall) {
            return this.layout.isOpen(col, row) && !this.cells[col][row].isEmpty();
        }
        return this.layout.isOpen(col, row);
    }

    public boolean isLayoutEmpty() {
        return this.layout.isClear();
    }

    /**
     * The color hammer (blast) has nothing to break on a level without colored layers.
     */
    public boolean isBlastDisabled() {
        return this.startLayout.hasNoSpecials();
    }

    public boolean isBlastLocked() {
        return this.layout.hasNoSpecials();
    }

    /**
     * True when the cell has a colored layer for blast to break.
     */
    public boolean canBlast(int col, int row) {
        return isValid(col, row) && matchesFlags(col, row, Level.specialMasks);
    }

    @Override
    public boolean matchesAt(int col, int row, int checkType) {
        return this.layout.hasFlags(col, row, checkType);
    }

    public boolean isPreset(int col, int row) {
        return isValid(col, row) && matchesFlags(col, row, Level.extraMasks);
    }

    @Override
    public Level getRules() {
        return this.layout;
    }

    @Override
    public int[][] getGrid() {
        if (this.layout != null) {
            return this.layout.getBoard();
        }
        return null;
    }

    @Override
    public TileMove[] getPieces() {
        return this.spiders;
    }

    public boolean isStartEmpty() {
        return this.startLayout.isClear();
    }

    @Override
    public Block[][] getCells() {
        return this.cells;
    }

    @Override
    public boolean isFilled(int x, int y) {
        return isValid(x, y) && !this.cells[x][y].isEmpty();
    }

    @Override
    public int getHeight() {
        return this.height;
    }

    /**
     * Removes type from the source, adds extraFlag to the source when it is positive, then adds
     * type to the target; moveSpiders passes 8 as extraFlag to leave a trail, or -1 to leave none.
     */
    public void moveFlag(int row1, int col1, int row2, int col2, int type, int extraFlag) {
        this.layout.removeFlag(row1, col1, type, null);
        if (extraFlag > 0) {
            this.layout.addFlag(row1, col1, extraFlag);
        }
        this.layout.addFlag(row2, col2, type);
    }

    @Override
    public int[][] getCounts() {
        if (this.layout != null) {
            return this.layout.getLengths();
        }
        return null;
    }

    public void clearAll() {
        resetCells();
    }

    @Override
    public int getValue(int x, int y) {
        if (this.layout != null) {
            return this.layout.getEdgeMask(x, y);
        }
        return 0;
    }

    @Override
    public boolean isValid(int col, int row) {
        return this.layout.isPlayable(col, row);
    }

    public void resetTiles() {
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                if (isValid(col, row)) {
                    this.cells[col][row].setActive(false);
                    this.cells[col][row].setStart(col, row);
                }
            }
        }
    }

    /**
     * Score and combo are only taken from the progress tracker while combo is still 0, so once a
     * nonzero combo is set, later calls change nothing until resetCounters.
     */
    public void updateScoreAndCombo() {
        if (this.combo == 0) {
            this.score = getEffects().getTurn().getScore();
        }
        if (this.combo == 0) {
            this.combo = getEffects().countThresholdsPassed();
        }
    }

    public int getExitMask(int col, int row) {
        return this.layout.getExitMask(col, row);
    }

    public void onStop() {
    }

    /**
     * Breaks only the first layer found, in the order 32, 64, 128, 2097152, 4194304, 8388608;
     * cells with stacked layers need one call per layer. The first argument to emitBallEffect is a
     * kind of 1 regardless of the cell.
     */
    public void blast(int col, int row) {
        emitBallEffect(1, 0, col, row, 0, 131072, -1, -1);
        if (matchesAt(col, row, 32)) {
            effects.getTurn().clearFlag(col, row, 32, true);
            layout.removeFlag(col, row, 32, null);
            if (this.listener != null) {
                this.listener.onCellEvent(2, col, row, 0);
            }
        } else if (matchesAt(col, row, 64)) {
            effects.getTurn().clearFlag(col, row, 64, true);
            layout.removeFlag(col, row, 64, null);
            if (this.listener != null) {
                this.listener.onCellEvent(3, col, row, 0);
            }
        } else if (matchesAt(col, row, 128)) {
            effects.getTurn().clearFlag(col, row, 128, true);
            layout.removeFlag(col, row, 128, null);
            if (this.listener != null) {
                this.listener.onCellEvent(4, col, row, 0);
            }
        } else if (matchesAt(col, row, 2097152)) {
            effects.getTurn().clearFlag(col, row, 2097152, true);
            layout.removeFlag(col, row, 2097152, null);
            emitEffect(col, row, 1024, 0);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, 0);
            }
        } else if (matchesAt(col, row, 4194304)) {
            effects.getTurn().clearFlag(col, row, 4194304, true);
            layout.removeFlag(col, row, 4194304, null);
            emitEffect(col, row, 1024, 0);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, 0);
            }
        } else if (matchesAt(col, row, 8388608)) {
            effects.getTurn().clearFlag(col, row, 8388608, true);
            layout.removeFlag(col, row, 8388608, null);
            emitEffect(col, row, 1024, 0);
            if (this.listener != null) {
                this.listener.onCellEvent(10, col, row, 0);
            }
        }
    }

    /**
     * Deals every open cell. A seeded level takes its bonus states from the layout unless
     * keepSpecials is set, and kind 7 balls already present are kept in that case. Each new kind
     * avoids the ball two rows up and the one two columns left; with a positive seed those checks
     * apply only on odd rows and columns. The deal repeats while the board already holds a group
     * (runs or exit cells) or offers no matching swap.
     */
    public boolean reinitBalls(boolean playSound, boolean keepSpecials) {
        GameUtils.logDebug("board.reinitBalls random=" + this.layout.getRandSeed());
        seedRandom(this.layout.getRandSeed());
        boolean predefinedSpawn = this.layout.getRandSeed() > 0L;
        boolean retry = true;
        int protection = 0;
        while (retry) {
            int spawn = countSpawns(keepSpecials ? countSpecials() : 0);
            this.layout.setSpawnCount(spawn);
            for (int col = 0; col < this.width; col++) {
                for (int row = 0; row < this.height; row++) {
                    if (isValid(col, row)) {
                        if (!isHole(col, row) && !isSolid(col, row)) {
                            if (!keepSpecials || !this.cells[col][row].isSpecialBall()) {
                                if (this.cells[col][row].getState() > 0) {
                                    GameUtils.logDebug("bonus " + col + " " + row);
                                }
                                Block cell = this.cells[col][row];
                                cell.setState(keepSpecials ? cell.getState() : this.layout.getSpecialKind(col, row));
                                // row > 1 keeps the lookup two rows up inside the board; -1
                                // disables the exclusion.
                                int rowType = (row > 1 && (!predefinedSpawn || row % 2 == 1)) ? this.cells[col][row - 2].getKind() : -1;
                                int colType = (col > 1 && (!predefinedSpawn || col % 2 == 1)) ? this.cells[col - 2][row].getKind() : -1;
                                this.cells[col][row].setKind(pickType(rowType, colType, -1, spawn > 0 && this.layout.canPlaceSpecial(col, row)));
                                this.cells[col][row].setId(nextId());
                                this.cells[col][row].setActive(true);
                                // New balls start ten rows above their cell, so the first deal
                                // drops in from off the board.
                                this.cells[col][row].setStart(col, row - 10);
                                this.cells[col][row].addPoint(col, row, 0);
                                if (this.cells[col][row].isSpecialBall()) {
                                    spawn--;
                                }
                            }
                        } else {
                            this.cells[col][row].resetAll(null);
                        }
                    }
                }
            }
            // deal again while the board already holds a match or offers no move
            retry = findMoves().size > 0;
            if (!retry && findMatchEdges().size == 0) {
                retry = true;
            }
            // The attempt counter is checked after each deal; once it passes 100 the method gives
            // up and returns false.
            if (++protection > 100) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void load(DataInputStream in) throws IOException {
        clearAll();
        in.readInt();
        this.height = in.readInt();
        this.width = in.readInt();
        this.colors = in.readInt();
        for (int col = 0; col < this.width; col++) {
            for (int row = 0; row < this.height; row++) {
                this.cells[col][row].load(in);
            }
        }
        this.startLayout.load(in);
        this.layout.load(in);
        this.startLayout.refresh();
        this.layout.refresh();
        this.effects.load(in);
        this.score = in.readInt();
        this.combo = in.readInt();
        ballCounter = in.readInt();
        this.pendingShuffles = in.readInt();
        finishLoad(true);
    }

    public boolean isSolid(int col, int row) {
        return this.layout.hasFiller(col, row);
    }

    public boolean isHole(int col, int row) {
        return this.layout.hasObstacle(col, row);
    }

    public boolean matchesFlags(int col, int row, int[] flags) {
        return this.layout.hasAnyFlag(col, row, flags);
    }
}
