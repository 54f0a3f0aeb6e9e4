/*
 * Summary filled by CellArray.fillStats; maxDelay is in the cells' delay units.
 */
package app.board;

public class BoardStats {
	public int maxDelay = 0;
	public boolean hasRingRemoval = false;
	public boolean hasBurstRemoval = false;
}
