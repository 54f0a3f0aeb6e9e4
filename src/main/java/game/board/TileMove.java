/*
 * Records the source and destination cells of a tile plus an active flag. place sets both ends to
 * the same cell and activates the tile, so isDisplaced stays false until setTo or setFrom changes
 * one end.
 */
package game.board;

public class TileMove extends Actor {
    private boolean moving;
    private int     fromX;
    private int fromY;
    private int     toX;
    private int toY;
    
    public int getFromX() {
        return fromX;
    }
    
    public int getFromY() {
        return fromY;
    }
    
    public int getToX() {
        return toX;
    }
    
    public int getToY() {
        return toY;
    }
    
    public void place(int destX, int destY) {
        setFrom(destX, destY);
        setTo(destX, destY);
        setActive(true);
    }
    
    public boolean isActive() {
        return moving;
    }
    
    /**
     * Compares coordinates only; the active flag plays no part.
     */
    public boolean isDisplaced() {
        return getFromX() != getToX() || getFromY() != getToY();
    }
    
    public void setActive(boolean move) {
        moving = move;
    }
    
    public void setFrom(int x, int y) {
        fromX = x;
        fromY = y;
    }
    
    public void setTo(int x, int y) {
        toX = x;
        toY = y;
    }
}
