/*
 * Holds one puzzle level: a 9×9 grid of bit flags per cell, the clamped board size, move limit,
 * score targets, collection goals, random seed and an optional tutorial, and builds lookup tables
 * from the grid. After the grid changes, refresh rebuilds line starts, corner masks, hint cells,
 * next-cell links and the feature mask; updateMarks must run before buildMatches because
 * buildMatches reads the marks. A level is read and written through libGDX Json using string keys,
 * or through a binary stream in a fixed field order, and copyFrom clones another level and then
 * refreshes. Queries such as isPlayable, isSwappable and countMatches test bits only on cells
 * inside the current columns and rows.
 */
package game.board;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.GameUtils;
import app.engine.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Implementing Json.Serializable makes Json.fromJson build a Level with the no-argument
 * constructor and then fill it through read.
 */
public class Level implements Json.Serializable, Saveable {
    private static int[] bonusMasks = {2, 4, 32, 64, 128};
    /**
     * A cell carrying any one of these bits is not open, movable or swappable, and getExitMask
     * returns the first one present.
     */
    private static int[] obstacleMasks =
            {256, 512, 1024, 2048};
    /**
     * Indices into matchMasks and into the counts array of countMatches: 0 is bit 2, 1 is bit 4, 3
     * is bit 16 and 8 is bit 1048576.
     */
    public static int idxHorizontal = 0;
    public static int idxVertical   = 1;
    public static int idxBomb       = 3;
    public static int idxWild       = 8;
    
    /**
     * The twelve bits that mean a cell still holds something to match; isClear, countMatches and
     * collectMask scan them in this order.
     */
    public static int[] matchMasks = {
            2,
            4,
            8,
            16,
            32,
            64,
            128,
    
            8192,
            1048576,
            2097152,
            4194304,
            8388608
    };
    
    /**
     * Bits that hasNoSpecials looks for on playable cells.
     */
    public static int[] specialMasks = {
            32,
            64,
            128,
            2097152,
            4194304,
            8388608
    };
    
    public static int[] stripeMasks = {
            8,
            16,
            2097152,
            4194304,
            8388608,
            1048576,
            8192,
    };
    
    /**
     * Any of these bits makes hasFiller true, and that keeps isSwappable false.
     */
    public static int[] fillerMasks = {
            16,
            2097152,
            4194304,
            8388608,
            1048576
    };
    
    /**
     * Every bit updateFeatures may add to the feature mask: obstacles first, then the match and
     * special bits.
     */
    public static int[] allMasks = {
            256,
            512,
            1024,
            2048,
            2,
            4,
            2097152,
            4194304,
            8388608,
            32,
            64,
            128,
            8,
            16,
            8192,
            1048576
    };
    
    /**
     * The same four bits that getSpecialKind tests, in the same order.
     */
    public static int[] extraMasks         = {
            65536,
            131072,
            262144,
            524288,
    };
    
    /**
     * Active width and height, each clamped to 4..9 by its setter; cells beyond them fail inBounds
     * even though the arrays stay 9×9.
     */
    private int               columns;
    private int rows;
    /**
     * Number of cell types, kept in 4..6 by setCellTypes.
     */
    private int               cellTypeCount;
    private int maxMoves;
    private int[] targets;
    private long              randSeed;
    private TutorialSequence  tutorial;
    /**
     * Playable cells with flag 4096, or null when there are none; rebuilt by buildHints.
     */
    private ItemPool          hints;
    /**
     * Feature mask from updateFeatures: bit 1 plus each allMasks bit found anywhere on the grid.
     */
    private int flags;
    /**
     * Per-cell bit flags where bit 1 means playable. Accessors index it [x][y], while the
     * serializers walk board[y][x] over all 81 cells, which only changes the order of the visit.
     */
    private int   board[][] = new int[9][9];
    /**
     * For each cell, the next playable cell further down its column within the same line, or null;
     * getFallTarget returns these.
     */
    private Coord matchCells[][]             = new Coord[9][9];
    /**
     * True where a playable cell starts a new line in its column.
     */
    private boolean[][] markedCells         = new boolean[9][9];
    /**
     * For each cell, the row index of the nearest line start at or above it in its column, or 0
     * when there is none.
     */
    private int[][] lengths                 = new int[9][9];
    /**
     * One entry per grid corner, hence one more than the cell count in each direction; filled by
     * computeEdges.
     */
    private int edgeMasks[][]                = new int[10][10];
    private CollectProgress   goals   = new CollectProgress();
    
    
    /**
     * Defaults to a 9×9 board with six cell types and every cell playable.
     */
    public Level() {
        this(9,
                9,
                6);
    }
    
    /**
     * Each size setter resets all 81 cells to plain playable (value 1), so the board starts fully
     * playable at whatever size the clamps allow.
     */
    private Level(int columns, int rows, int tileTypes) {
        setColumns(columns);
        setRows(rows);
        setCellTypes(tileTypes);
        resetDefaults();
    }
    
    /**
     * Also replaces goals with a fresh CollectProgress, so any earlier goal data is dropped.
     */
    private void resetDefaults() {
        setMaxMoves(100);
        setRandSeed(0);
        targets = new int[3];
        targets[0] = 100;
        targets[1] = 200;
        targets[2] = 300;
        goals = new CollectProgress();
    }
    
    /**
     * Returns null after logging when the internal file is missing or cannot be parsed, so callers
     * must check the result.
     */
    public static Level loadInternal(String name) {
        return parseLevel(Gdx.files.internal(name));
    }
    
    private static Level parseLevel(FileHandle handle) {
        Json json = new Json();
        Level level = null;
        
        if (handle.exists()) {
            try {
                // Any exception thrown while parsing is caught and logged, which leaves the result
                // null.
                level = json.fromJson(Level.class, handle.readString());
            } catch (Exception e) {
                Gdx.app.error("Level", "Unable to parse existing profile data file", e);
            }
        } else {
            Gdx.app.error("Level", "Not Exist");
        }
        
        return level;
    }
    
    /**
     * Reads from the external path "/levels/levelname_" followed by the name, and gives the same
     * null result on failure.
     */
    public static Level loadExternal(String name) {
        return parseLevel(Gdx.files.external("/levels/levelname_" + name));
    }
    
    /**
     * Loops over the full 9×9 grid, but isPlayable rejects cells outside the current columns and
     * rows, so those cells are never marked and keep length 0.
     */
    private void updateMarks() {
        //initialize all the cell marks off
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                markedCells[x][y] = false;
                lengths[x][y] = 0;
            }
        }
        //the first playable cell of a column starts a line unless it has flag 32768,
        //any later playable cell starts one when it has flag 16384
        for (int x = 0; x < 9; x++) {
            // started becomes true at the first playable cell whether or not that cell was marked,
            // so a column whose first cell has flag 32768 gets line starts only from flag 16384
            // further down.
            boolean started = false;
            for (int y = 0; y < 9; y++) {
                if (isPlayable(x, y)) {
                    if (!started) {
                        if (!hasFlags(x, y, 32768))
                            markedCells[x][y] = true;
                    } else if (hasFlags(x, y, 16384))
                        markedCells[x][y] = true;
                    started = true;
                }
            }
        }
        //each cell stores the index of the closest line start at or before it in its column
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                // Scans upward from y. Example: marks at rows 2 and 5 give length 2 for rows 2–4
                // and 5 for rows 5–8, while rows 0–1 find no mark and keep 0.
                for (int i = y; i >= 0; i--) {
                    if (isMarked(x, i)) {
                        lengths[x][y] = i;
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Collects every playable cell with flag 4096. hints is null when no cell qualifies. While it
     * is null, canSpawnSpecial and canPlaceSpecial return false and setSpawnCount does nothing.
     */
    private void buildHints() {
        com.badlogic.gdx.utils.Array array = new com.badlogic.gdx.utils.Array();
        //build a hint item list
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                if (isPlayable(x, y)) {
                    if (hasFlags(x, y, 4096)) {
                        array.add(new Coord(x, y));
                   }
                }
            }
        }
        // Cleared before the check, so a rebuild that finds no qualifying cell drops the previous
        // pool.
        hints = null;
        if (array.size > 0)
            hints = new ItemPool(array);
    }
    
    /**
     * Reads markedCells, so updateMarks must run first, as refresh does. Links are computed for
     * every row, whether or not the starting cell is playable.
     */
    private void buildMatches() {
        //reset all the match lines
        for (int y = 0; y < 9; y++) {
            for (int x = 0; x < 9; x++) {
                matchCells[x][y] = null;
            }
        }
        //for each cell, the next playable cell further along the same line
        for (int boundX = 0; boundX < columns; boundX++) {
            // Stops before the last row, so the bottom row of each column never gets a link.
            for (int matchY = 0; matchY < rows - 1; matchY++) {
                int y2 = matchY + 1;
                while (y2 < rows) {
                    if (isPlayable(boundX, y2)) {
                        //a marked cell starts a new line, so it does not continue this one
                        if (isMarked(boundX, y2)) {
                            // 0 acts as a sentinel: the y2 > 0 test below then leaves the link
                            // null.
                            y2 = 0;
                        }
                        break;
                    }
                    y2++;
                }
                //if there are no more matches for this line
                //the coord is null
                if (y2 > 0 && y2 < rows) {
                    matchCells[boundX][matchY] = new Coord(boundX, y2);
                }
            }
        }
    }
    
    /**
     * Sets all 81 cells to 1 and wipes any other bits; setColumns and setRows call this, so
     * changing the size erases the layout.
     */
    private void resetBoardFlags() {
        for (int i = 0; i < 9; i++) {
            for (int j = 0; j < 9; j++) {
                board[j][i] = 1;
            }
        }
    }
    
    public boolean hasGoals() {
        return goals.hasTargets();
    }
    
    public boolean canSpawnSpecial(int x, int y) {
        if (hints != null) {
            return hints.containsItem(x, y);
        }
        return false;
    }
    
    public boolean canPlaceSpecial(int x, int y) {
        if (hints != null) {
            return hints.containsActive(x, y);
        }
        return false;
    }
    
    /**
     * Checks against the current columns and rows, not the 9×9 array size.
     */
    public boolean inBounds(int x, int y) {
        return x >= 0 && y >= 0 && x < getColumns() && y <
                getRows();
    }
    
    /**
     * Must be called after any change to board bits or size; addFlag, removeFlag, load and read do
     * not call it.
     */
    public void refresh() {
        updateMarks();
        computeEdges();
        buildHints();
        buildMatches();
        updateFeatures();
    }
    
    public boolean isPlayable(int x, int y) {
        return inBounds(x, y) && (board[x][y] & 1) !=
                0;
    }
    
    /**
     * Cells that are out of range or not playable count as closed, and computeEdges relies on this
     * at the border.
     */
    public boolean isOpen(int x, int y) {
        if (inBounds(x, y) && (board[x][y] & 1) != 0) {
            for (int i = 0; i < obstacleMasks.length; i++) {
                if ((board[x][y] & obstacleMasks[i]) != 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public boolean isMovable(int x, int y) {
        return isPlayable(x, y) && !hasObstacle(x, y);
    }
    
    public boolean isSwappable(int x, int y) {
        // Besides obstacles, bit 8 or any filler bit also blocks swapping, although isMovable
        // still allows such a cell to move.
        return isPlayable(x, y) && !(hasFlags(x, y, 8) || hasFiller(x, y) || hasObstacle(x, y));
    }
    
    /**
     * Every bit of flags must be set, so a multi-bit argument is an all-of test and 0 is true for
     * any in-range cell.
     */
    public boolean hasFlags(int x, int y, int flags) {
        return inBounds(x, y) && (board[x][y] & flags) == flags;
    }
    
    /**
     * Unlike hasFlags, this is an any-of test over the entries; a null array or an out-of-range
     * cell gives false.
     */
    public boolean hasAnyFlag(int x, int y, int[] flags) {
        if (flags != null && inBounds(x, y)) {
            for (int i = 0; i < flags.length; i++) {
                if ((board[x][y] & flags[i]) == flags[i]) {
                    return true;
                }
            }
        }
        return false;
    }
    
    public boolean isClear() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (isPlayable(x, y)) {
                    for (int i = 0; i < matchMasks.length; i++) {
                        //if we have any of the match flags we have not cleared
                        if (hasFlags(x, y, matchMasks[i])) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }
    // counts the cells carrying each match flag, a vertical also counting as horizontal
    // and a wild as a bomb unless the cell has those too; returns true when none is found
    public boolean countMatches(int[] counts) {
        // counts must have at least matchMasks.length (12) entries; they are zeroed first, so no
        // totals carry over between calls.
        for (int i = 0; i < counts.length; i++) {
            counts[i] = 0;
        }
        
        // Every branch below clears allEmpty, so the result is true only when no playable cell
        // carries any match bit.
        boolean allEmpty = true;
        
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (isPlayable(x, y)) {
                    boolean hasRow       = false;
                    boolean hasBomb      = false;
                    // Example: a cell with only bit 4 adds 1 to counts[1] and 1 to counts[0]; a
                    // cell with bits 2 and 4 adds 1 to each, because index 0 is checked first and
                    // sets hasRow.
                    for (int i = 0; i < matchMasks.length; i++) {
                        if (hasFlags(x, y, matchMasks[i])) {
                            counts[i]++;
                            if (i == idxHorizontal) {
                                hasRow = true;
                                allEmpty = false;
                            }
                            else if (i == idxBomb) {
                                hasBomb = true;
                                allEmpty = false;
                            }
                            else if (i == idxVertical) {
                                if (!hasRow) {
                                    counts[idxHorizontal]++;
                                }
                                allEmpty = false;
                            }
                            else if (i == idxWild) {
                                if (!hasBomb) {
                                    counts[idxBomb]++;
                                }
                                allEmpty = false;
                            }
                            else {
                                allEmpty = false;
                            }
                        }
                    }
                }
            }
        }
        return allEmpty;
    }
    
    public boolean hasNoSpecials() {
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (isPlayable(x, y)) {
                    for (int i = 0; i < specialMasks.length; i++) {
                        if (hasFlags(x, y, specialMasks[i])) {
                            return false;
                        }
                     }
                }
            }
        }
        return true;
    }
    
    public boolean isMarked(int x, int y) {
        if (inBounds(x, y)) {
            return markedCells[x][y];
        }
        return false;
    }
    
    /**
     * A null source is ignored. The tutorial object is shared with the source rather than copied,
     * and targets past the end of this level's targets array are dropped by setTarget. The size
     * setters wipe the board before the cells are copied row by row, and refresh then rebuilds
     * every derived table from the copied bits.
     */
    public void copyFrom(Level src) {
        if (src != null) {
            setColumns(src.getColumns());
            setRows(src.getRows());
            setCellTypes(src.getCellTypes());
            setMaxMoves(src.getMaxMoves());
            setRandSeed(src.getRandSeed());
            setTutorial(src.getTutorial());
            int targs[] = src.getTargets();
            for (int i = 0; i < targs.length; i++) {
                setTarget(targs[i], i);
            }
            goals.copyFrom(src.getGoals());
            for (int y = 0; y < 9; y++) {
                System.arraycopy(src.board[y], 0, board[y], 0,
                        src.board[y].length);
            }
            //refresh after the copy
            refresh();
        }
    }
    
    /**
     * Leaves every cell at 0, meaning not playable, unlike resetBoardFlags, which makes every cell
     * playable; the derived tables are not rebuilt.
     */
    public void clearBoard() {
        //reset the seed
        setRandSeed(0);
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                board[y][x] = 0;
            }
        }
    }
    
    /**
     * Scans all 81 cells regardless of columns and rows. Bit 1 is always kept, and each allMasks
     * bit is added the first time a positive cell carries it. Example: a grid whose only other
     * bits are 256 and 2 gives 259.
     */
    public void updateFeatures() {
        int mask = 1;
        for (int i = 0; i < board.length; i++) {
            for (int j = 0; j < board[i].length; j++) {
                if (board[i][j] > 0) {
                    for (int m = 0; m < allMasks.length; m++) {
                        if ((mask & allMasks[m]) == 0) {
                            if ((board[i][j] & allMasks[m]) != 0) {
                                mask |= allMasks[m];
                            }
                        }
                    }
                }
            }
        }
        setFeatures(mask);
    }
    
    /**
     * Clears every bit in flags; out-of-range cells are ignored and the derived tables are left
     * unchanged.
     */
    public void removeFlag(int x, int y, int flags, ScoreListener handler) {
        if (inBounds(x, y)) {
            board[x][y] &= ~flags;
        }
    }
    
    public void addFlag(int x, int y, int flags) {
        if (inBounds(x, y)) {
            board[x][y] |= flags;
        }
    }
    
    /**
     * Clamped to 4..9, so 12 becomes 9 and 2 becomes 4. Because the board is reset here, this must
     * be called before the cells are filled.
     */
    public void setColumns(int total) {
        columns = total;
        if (columns < 4) {
            columns = 4;
        } else { if (columns > 9)
            columns = 9;
        }
        resetBoardFlags();
    }
    
    /**
     * Uses the same clamp and the same board reset as setColumns.
     */
    public void setRows(int total) {
        rows = total;
        if (rows < 4) {
            rows = 4;
        } else { if (rows > 9)
            rows = 9;
        }
        resetBoardFlags();
    }
    
    public void setFeatures(int mask) {
        flags = mask;
    }
    
    public void setMaxMoves(int total) {
        maxMoves = total;
    }
    
    /**
     * Corner indices run to 9 so that the far edge of the last cell also has an entry. Example:
     * corner (0, 0) can only get bit 2, from cell (0, 0), because its other three neighbours fail
     * inBounds.
     */
    public void computeEdges() {
        for (int x = 0; x < 10; x++) {
            for (int y = 0; y < 10; y++) {
                // one bit per open neighbouring cell:
                // 8 = (x-1, y-1), 4 = (x, y-1), 2 = (x, y), 1 = (x-1, y)
                int mask = 0;
                if (isOpen(x - 1, y - 1)) {
                    mask |= 8;
                }
                if (isOpen(x, y - 1)) {
                    mask |= 4;
                }
                if (isOpen(x, y)) {
                    mask |= 2;
                }
                if (isOpen(x - 1, y)) {
                    mask |= 1;
                }
                edgeMasks[x][y] = mask;
            }
        }
    }
    
    /**
     * Clamped to 4..6.
     */
    public void setCellTypes(int numCellTypes) {
        cellTypeCount = numCellTypes;
        if (cellTypeCount < 4) {
            cellTypeCount = 4;
        }
        else if (cellTypeCount > 6) {
            cellTypeCount = 6;
        }
    }
    
    public void setRandSeed(long seed) {
        randSeed = seed;
    }
    
    /**
     * The field order must match load exactly: version, size, cell types, moves, 81 cells,
     * targets, goals, seed, then a presence flag followed by the tutorial.
     */
    @Override
    public void save(DataOutputStream out) throws IOException {
        final int version = 4;
        out.writeInt(version);
        out.writeInt(getColumns());
        out.writeInt(getRows());
        out.writeInt(getCellTypes());
        out.writeInt(getMaxMoves());
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                out.writeInt(board[y][x]);
            }
        }
        GameUtils.writeIntArray(targets, out);
        goals.save(out);
        out.writeLong(getRandSeed());
        boolean hasTutorial = getTutorial() != null;
        out.writeBoolean(hasTutorial);
        if (hasTutorial) {
            getTutorial().save(out);
        }
    }
    
    /**
     * Out-of-range indices are ignored, and the array never grows.
     */
    public void setTarget(int target, int idx) {
        if (idx >= 0 && idx < targets.length) {
            targets[idx] = target;
        }
    }
    
    public void setTutorial(TutorialSequence tutorial) {
        this.tutorial = tutorial;
    }
    
    public void setSpawnCount(int paintCode) {
        if (hints != null) {
            hints.activateRandom(paintCode);
        }
    }
    
    /**
     * read calls this after parsing, so a stored move limit below 1 becomes 30.
     */
    public void validateMoves() {
        if (getMaxMoves() < 1) {
            GameUtils.logDebug("moves invalid");
            setMaxMoves(30);
        }
    }
    
    /**
     * Returns the live array, indexed [x][y]; writes made through it do not trigger refresh.
     */
    public int[][] getBoard() {
        return board;
    }
    
    /**
     * Returns 0 for a cell that is out of range, not playable, or free of obstacle bits.
     */
    public int getExitMask(int x, int y) {
        if (isPlayable(x, y)) {
            for (int i = 0; i < obstacleMasks.length; i++) {
                if (hasFlags(x, y, obstacleMasks[i])) {
                    return obstacleMasks[i];
                }
            }
        }
        return 0;
    }
    
    public int getColumns() {
        return columns;
    }
    
    public int getRows() {
        return rows;
    }
    
    /**
     * Tests the extraMasks bits in order and returns the first match, so a cell with both 0x10000
     * and 0x20000 gives 2. The codes follow the numbering MatchStats.tally reads from cell states:
     * 1 column, 2 row, 6 wild, 5 bomb.
     */
    public int getSpecialKind(int x, int y) {
        if (inBounds(x, y)) {
            int flags = board[x][y];
            if ((flags & 0x10000) != 0) {
                return 2;
            }
            if ((flags & 0x20000) != 0) {
                return 1;
            }
            if ((flags & 0x40000) != 0) {
                return 6;
            }
            if ((flags & 0x80000) != 0) {
                return 5;
            }
        }
        return 0;
    }
    
    /**
     * Starts from bit 1 and adds each match bit found on a playable cell, then applies the same
     * pairings countMatches uses: bit 4 also sets 2, and bit 0x100000 also sets 0x10. Example: a
     * board whose only match bit is 4 gives 1 | 4 | 2 = 7.
     */
    public int collectMask() {
        int totals = 1;
        for (int x = 0; x < columns; x++) {
            for (int y = 0; y < rows; y++) {
                if (isPlayable(x, y)) {
                    for (int i = 0; i < matchMasks.length; i++) {
                        if (hasFlags(x, y, matchMasks[i])) {
                            totals |= matchMasks[i];
                        }
                    }
                }
            }
        }
        if ((totals & 4) != 0) {
            totals |= 2;
        }
        if ((totals & 0x100000) !=
                0) {
            totals |= 0x10;
        }
        return totals;
    }
    
    public CollectProgress getGoals() {
        return goals;
    }
    
    public int[][] getLengths() {
        return lengths;
    }
    
    public int getMaxMoves() {
        return maxMoves;
    }
    
    public int getCellTypes() {
        return cellTypeCount;
    }
    
    /**
     * Returns null outside the board, in the bottom row, or where the next playable cell starts a
     * new line.
     */
    public Coord getFallTarget(int x, int y) {
        if (inBounds(x, y)) {
            return matchCells[x][y];
        }
        return null;
    }
    
    /**
     * Nothing is read unless the version is at least 1. Size and cell-type values are stored as
     * read, without the clamps the setters apply, and refresh is not called here.
     */
    @Override
    public void read(Json json, JsonValue jsonData) {
        int version = json.readValue("version", Integer.class, jsonData);
        if (version >= 1) {
            columns = json.readValue("boardColumn", Integer.class, jsonData);
            rows = json.readValue("boardRow", Integer.class, jsonData);
            cellTypeCount = json.readValue("numCellTypes", Integer.class, jsonData);
            maxMoves = json.readValue("maxMoves", Integer.class, jsonData);
            for (int x = 0; x < 9; x++) {
                for (int y = 0; y < 9; y++) {
                    // Keys take the form "board[y][x]", the same form write uses, so cells keep
                    // their positions on a round trip.
                    board[y][x] = json.readValue("board[" + y + "][" + x + "]", Integer.class,
                            jsonData);
                }
            }
            for (int i = 0; i < 3; i++) {
                Integer t = json.readValue("target[" + i + "]", Integer.class, jsonData);
                // a missing target keeps its default
                if (t != null) {
                    targets[i] = t;
                }
            }
            goals.setVersion(version);
            goals.read(json, jsonData);
            
            Long seed = json.readValue("rand", Long.class, jsonData);
            setRandSeed(seed == null ? 0 : seed);
            int index = 0;
            com.badlogic.gdx.utils.Array<Integer> list = null;
            // Collects tut[0], tut[1] and so on until a key is missing or holds 0 or less.
            // Example: values 3 and 7 with no tut[2] give a two-step sequence.
            do {
                Integer val = json.readValue("tut[" + index + "]", Integer.class, jsonData);
                if (val != null && val > 0) {
                    if (list == null) {
                        list = new com.badlogic.gdx.utils.Array<>();
                    }
                    list.add(val);
                } else {
                    break;
                }
                index++;
            } while (true);

    
            if (list != null) {
                int sz = list.size;
                int[] seqData = new int[sz];
                for (int i = 0; i < sz; i++) {
                    seqData[i] = list.get(i);
                }
                setTutorial(new TutorialSequence(seqData));
            } else {
                setTutorial(null);
            }
        } // end version
        // Runs whatever the version is.
        validateMoves();
    }
    
    public long getRandSeed() {
        return randSeed;
    }
    
    /**
     * Bit 4 when the level has goals, bit 2 while any match flag remains, and 1 only when neither
     * holds. Example: a level with goals on an uncleared board gives 6.
     */
    public int getRating() {
        int rating = 0;
        if (hasGoals()) {
            rating |= 4;
        }
        if (!isClear()) {
            rating |= 2;
        }
        if (rating == 0) {
            rating = 1;
        }
        return rating;
    }
    
    public int[] getTargets() {
        return targets;
    }
    
    public TutorialSequence getTutorial() {
        return tutorial;
    }
    
    
    /**
     * Keys here must match read: board cells as "board[y][x]", targets as "target[i]", the seed as
     * "rand" and tutorial steps as "tut[i]".
     */
    @Override
    public void write(Json json) {
        final int version = 4;
        json.writeValue("version", version);
        json.writeValue("boardColumn", columns);
        json.writeValue("boardRow", rows);
        json.writeValue("numCellTypes", cellTypeCount);
        json.writeValue("maxMoves", maxMoves);
        
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                json.writeValue("board[" + y + "][" + x + "]", board[y][x]);
            }
        }
        for (int i = 0; i < targets.length; i++) {
            json.writeValue("target[" + i + "]", targets[i]);
        }
        
        goals.setVersion(version);
        goals.write(json);
        json.writeValue("rand", getRandSeed());
        // Steps are written only when a tutorial exists; because read stops at the first step of 0
        // or less, only the steps before such a value are read back.
        if (tutorial != null) {
            for (int i = 0; i < tutorial.steps.size; i++) {
                json.writeValue("tut[" + i + "]", tutorial.steps.get(i));
            }
        }
    }
    
    @Override
    public void load(DataInputStream in) throws IOException {
        // clearBoard also zeroes the seed; the cell values it clears are overwritten by setColumns
        // and the board loop below anyway.
        clearBoard();
        // the version is read but not used
        in.readInt();
        setColumns(in.readInt());
        setRows(in.readInt());
        setCellTypes(in.readInt());
        setMaxMoves(in.readInt());
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                board[y][x] = in.readInt();
            }
        }
        
        GameUtils.readIntArray(targets, in);
        goals.load(in);
        
        setRandSeed(in.readLong());
        if (in.readBoolean()) {
            // An existing tutorial object is reused and refilled; a new one is created only when
            // there is none.
            if (tutorial == null) {
                tutorial = new TutorialSequence(null);
            }
            tutorial.load(in);
        } else {
            tutorial = null;
        }
    }
    
    /**
     * No bounds check is made: x and y must be in 0..9 to fit the 10×10 table from computeEdges.
     */
    public int getEdgeMask(int x, int y) {
        return edgeMasks[x][y];
    }
    
    public boolean hasObstacle(int x, int y) {
        return hasAnyFlag(x, y, obstacleMasks);
    }
    
    public boolean hasFiller(int x, int y) {
        return hasAnyFlag(x, y, fillerMasks);
    }
    
    /**
     * Reads the feature mask from the last refresh, so spiders removed since then still count.
     */
    public boolean hasSpiders() {
        return (flags & 8192) != 0;
    }
    
}
