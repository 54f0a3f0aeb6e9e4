/*
 * Collects the board coordinates of one match in a libGDX Array and answers questions about it:
 * whether a cell is present, where a shared row and column cross, and which shape code the cells
 * form. Membership tests call contains with identity false, so they compare with Coord.equals
 * rather than by reference.
 */
package game.board;

import com.badlogic.gdx.utils.Array;

import app.engine.GameUtils;

/**
 * a collection of matched cells with helpers to test membership and to classify the
 * shape of the match.
 */
public class MatchList extends Array<Coord> {
    /**
     * Reused by containsAt so a lookup allocates nothing; its row and col are overwritten on every
     * call.
     */
    private Coord probe = new Coord();
    
    /**
     * Adds no cell that equals one already present, which also drops duplicates inside matches
     * itself.
     */
    public void addNew(MatchList matches) {
        for (Coord match : matches) {
            if (!hasMatch(match)) {
                add(match);
            }
        }
    }
    
    // finds the cell where a shared row and a shared column of the match meet
    public Coord findCross() {
        int px = -1;
        int py = -1;
        if (size > 4) {
            for (int j = 0; j < size; j++) {
                Coord test = get(j);
                // The k != j bound ends the inner loop when k reaches j, so j = 0 is compared with
                // every later cell and each later j only with cells 1..j-1; together this covers
                // every pair once.
                for (int k = 1; k < size && k != j; k++) {
                    Coord compare = get(k);
                    if (px < 0 && test.row == compare.row) {
                        px = test.row;
                    }
                    if (py < 0 && test.col == compare.col) {
                        py = test.col;
                    }
                    if (px >= 0 && py >= 0) {
                        break;
                    }
                }
                if (px >= 0 && py >= 0) {
                    break;
                }
            }
        }
        // Example: cells (row, col) (0,0), (0,1), (0,2), (1,0), (2,0) give px = 0 from the first
        // pair and py = 0 from (0,0) with (1,0), so (0,0) is returned. The result is null when no
        // cell sits at both.
        if (px >= 0 && py >= 0) {
            for (int i = 0; i < size; i++) {
                Coord e = get(i);
                if (e.row == px && e.col == py) {
                    return e;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns 0 for fewer than four cells, 2 for four in one row, 1 for four in one column and 0
     * for any other four. For five or more it returns 5 when some cell lines up with four others,
     * and 6 otherwise.
     */
    public int getShapeType() {
        if (size < 4) {
            return 0;
        } else { if (size == 4) {
            Coord one = get(0);
            boolean allRows = true;
            boolean allColumns = true;
            for (int i = 1; i < size; i++) {
                Coord e = get(i);
                allRows = one.row == e.row ? allRows : false;
                allColumns = one.col == e.col ? allColumns : false;
            }
            // if all same row and not all same column, its a row
            if (allRows && !allColumns) {
                return 2;
            } else { if (allColumns && !allRows) {              // else if we're all the same column and not
               // all the same row, its a column
                return 1;
            }
            }
        } else { if (size >= 5) {
            int type = 0;
            // Only the first size - 4 cells are tried as anchors, and each count includes the
            // anchor. Example: five in a row give sameRow 5 and code 5, while an L of three plus
            // three gives at most 3 and code 6.
            for (int i = 0; i < size - 4; i++) {
                Coord test = get(i);
                int sameRow = 1;
                int sameCol = 1;
                for (int j = 0; j < size; j++) {
                    if (j != i) {
                        Coord e = get(j);
                        if (test.row == e.row) {
                            sameRow++;
                        } else if (test.col == e.col) {
                            sameCol++;
                        }
                    }
                }
                if (sameRow > 4 || sameCol >
                        4) {
                    type = 1;
                    break;
                }
            }
            if (type != 0) {
                return 5;
            } else {
                return 6;
            }
        } } }
       
        return 0;
    }
    
    /**
     * Walks other in its own order and returns the first cell also present here, or null.
     */
    public Coord findFirstIn(MatchList other) {
        for (Coord e : other) {
            if (hasMatch(e)) {
                return e;
            }
        }
        return null;
    }
    
    /**
     * x is stored as row and y as col.
     */
    public boolean containsAt(int x, int y) {
        probe.row = x;
        probe.col = y;
        return hasMatch(probe);
    }
    
    public boolean hasMatch(Coord compare) {
        return contains(compare, false);
    }
    
    public boolean isPair() {
        return size == 2;
    }
    
    public void logCells() {
        GameUtils.logDebug("Match");
        for (int i = 0; i < size; i++) {
            Coord e = get(i);
            if (e != null) {
                e.debugPrint();
            }
        }
    }
}
