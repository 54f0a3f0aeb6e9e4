/*
 * Read and edit access to a board of cells addressed by x and y, exposing the raw int grid, the
 * Block cells, the pieces, the counts and the Level rules.
 */
package game.board;

/**
 * Grid access and editing by x and y coordinates.
 */
public interface BoardGrid {	
	int getWidth();
	boolean hasSpecialBall(int x, int y);
	boolean isSpawnCell(int x, int y);
	Block getCell(int x, int y);
	boolean isFree(int x, int y, boolean value);
	boolean matchesAt(int x, int y, int id);
	Level getRules();
	int[][] getGrid();	
	TileMove[] getPieces();
	Block[][] getCells();	
	boolean isFilled(int x, int y);	
	int getHeight();
	int[][] getCounts();	
	int getValue(int x, int y);
	boolean isValid(int x, int y);	
}
