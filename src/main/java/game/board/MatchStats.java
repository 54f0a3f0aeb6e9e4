package game.board;

/**
 * Summary of one match: its size, its shape code from getShapeType and which special kinds it
 * touched.
 */
public class MatchStats {
    /**
     * holds the match shape
     */
    private int     size;
    /**
     * holds number of tiles in the match
     */
    private int orientation;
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
    public int getOrientation() {
        return orientation;
    }
    
    /**
     * returns the match shape as given by MatchList.getShapeType
     */
    public int getSize() {
        return size;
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
     * A null or empty list resets everything. Otherwise size and orientation are replaced, but the
     * four kind flags are only ever set, so they keep earlier results until reset. Cells are
     * indexed [row][col]; state 1 is column, 2 row, 6 wild and 5 bomb, and other states are
     * ignored.
     */
    public void tally(MatchList matched, Board2 board) {
        if (matched == null || matched.size <= 0) {
            reset();
        } else {
            size = matched.getShapeType();
            orientation = matched.size;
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
        size = 0;
        orientation = 0;
        rowSpecial = false;
        columnSpecial = false;
        wild = false;
        bomb = false;
    }
}
