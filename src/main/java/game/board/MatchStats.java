package game.board;

/**
 * Summary of one match: its size, its shape code from getShapeType and which special kinds it
 * touched.
 */
public class MatchStats {
    /**
     * holds the match shape
     */
    private int     shapeType;
    /**
     * holds number of tiles in the match
     */
    private int cellCount;
    private boolean rowSpecial;
    private boolean columnSpecial;
    private boolean wild;
    private boolean bomb;
    
    protected MatchStats() {
        reset();
    }
    
    /**
     * returns the number of tiles in the match
     */
    public int getCellCount() {
        return cellCount;
    }
    
    /**
     * returns the match shape as given by MatchList.getShapeType
     */
    public int getShapeType() {
        return shapeType;
    }
    
    /**
     * Only row and column specials count; wild and bomb do not.
     */
    public boolean hasAnySpecial() {
        return hasRowSpecial() || hasColumnSpecial();
    }
    
    public boolean hasRowSpecial() {
        return rowSpecial;
    }
    
    public boolean hasColumnSpecial() {
        return columnSpecial;
    }
    
    public boolean hasBomb() {
        return bomb;
    }
    
    public boolean hasWild() {
        return wild;
    }
    
    /**
     * A null or empty list resets everything. Otherwise shapeType and cellCount are replaced, but
     * the four kind flags are only ever set, so they keep earlier results until reset. Cells are
     * indexed [row][col]; state 1 is column, 2 row, 6 wild and 5 bomb, and other states are
     * ignored.
     */
    public void tally(MatchList matched, BoardGrid board) {
        if (matched == null || matched.size <= 0) {
            reset();
        } else {
            shapeType = matched.getShapeType();
            cellCount = matched.size;
            Block[][] cells = board.getCells();
            for (int i = 0; i < matched.size; i++) {
                Coord match = matched.get(i);
                int type = cells[match.row][match.col].getState();
                switch (type) {
                    case 1:
                        columnSpecial = true;
                        break;
                    case 2:
                        rowSpecial = true;
                        break;
                    case 6:
                        wild = true;
                        break;
                    case 5:
                        bomb = true;
                        break;
                    default:
                }
            }
        }
    }
    
    public void reset() {
        shapeType = 0;
        cellCount = 0;
        rowSpecial = false;
        columnSpecial = false;
        wild = false;
        bomb = false;
    }
}
