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
    
    /**
     * From and to both become the destination, so the tile is moving but not displaced until
     * setFrom or setTo changes one end.
     */
    public void startMove(int destX, int destY) {
        setFrom(destX, destY);
        setTo(destX, destY);
        setMoving(true);
    }
    
    public boolean isMoving() {
        return moving;
    }
    
    /**
     * True when either axis differs between the two ends.
     */
    public boolean isDisplaced() {
        return getFromX() != getToX() || getFromY() != getToY();
    }
    
    public void setMoving(boolean move) {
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
