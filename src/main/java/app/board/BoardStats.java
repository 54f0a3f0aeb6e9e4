package app.board;

public class BoardStats {
	/**
	 * Filled by CellArray.fillStats. Fields only ever grow or turn true, so use a fresh instance
	 * for each count.
	 */
	public int maxCount = 0;
	public boolean hasRowClear = false;
	public boolean hasColumnClear = false;
}
