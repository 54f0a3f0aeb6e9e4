/*
 * Fixed width-by-height array of Cells, all created up front and indexed [x][y], that stores the
 * state AnimatedGrid animates. Every accessor checks bounds: out-of-range reads return null and
 * out-of-range writes do nothing.
 */
package app.board;

import app.engine.GameHost;
import app.graphics.GameState;

public class CellArray {

	private Cell[][] cells;
	private int width;
	private int height;
	
	public CellArray(GameHost host, int width, int height)
	{
		this.width = width;
		this.height = height;		
		cells = new Cell[width][height];
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				cells[x][y] = new Cell(host);			
			}
		}
	}

	public Cell getCell(int x, int y) {
		if (x < 0 || x >= width || y < 0 || y >= height)
			return null;
		return cells[x][y];
	}

	/**
	 * Adds to stats without resetting it, so maxDelay only rises and the two booleans only turn
	 * true; pass a fresh BoardStats for a single board's summary. Only cells with flags above zero
	 * count.
	 */
	public void fillStats(BoardStats stats) {
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				if (cells[x][y].getFlags() > 0)
				{
					int delay = cells[x][y].getDelay();
					stats.maxDelay = Math.max(stats.maxDelay, delay);
					// 0x2000 is 8192 and 0x8000 is 32768, the flags that AnimatedGrid.addAnim
					// draws as a ring and as a burst.
					if ((cells[x][y].getFlags() & 0x2000) != 0)
					{
						stats.hasRingRemoval = true;			
					}					
					if ((cells[x][y].getFlags() & 0x8000) != 0)
					{
						stats.hasBurstRemoval = true;
					}				
				}
			}
		}
	}

	public void resetAll() {
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				cells[x][y].reset();
			}
		}		
	}

	public void setFlags(int gridX, int gridY, int flags, int delay) {
		
		// Out-of-range coordinates are ignored. Flags are ORed in, while the delay is replaced.
		if (gridX < 0 ||  gridX >= width || gridY < 0 || gridY  >= height)
			return;
		cells[gridX][gridY].addFlags(flags);
		cells[gridX][gridY].setDelay(delay);
		
	}

	public void addExtraFlags(int x, int y, int flag) {
		if (x >= 0 && x < width && y >= 0 && y < height) 
		cells[x][y].addExtraFlags(flag);		
	}

	public void setCellSprite(int gridX, int gridY, int color, int variant, int delay, int markedX, int markedY) {
		
		if (gridX < 0 ||  gridX >= width || gridY < 0 || gridY  >= height)
			return;
		// Color 0 leaves the tile, marked state and grid position unchanged; the delay is still
		// written.
		if (color != 0) {
			cells[gridX][gridY].setRegionIndex(GameState.getTileIndex(color, variant, true));
			cells[gridX][gridY].setMarked(true);
			cells[gridX][gridY].setGrid(markedX, markedY);
		}
		
		cells[gridX][gridY].setDelay(delay);
	}

	public void clear() {
	
		
	}
}
