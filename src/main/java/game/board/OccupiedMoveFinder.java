/*
 * Accepts a neighbour when it lies on the grid and holds a block whose isValid() is true.
 */
package game.board;

public class OccupiedMoveFinder extends NeighborPicker {
	@Override
	public boolean isCandidate(BoardGrid b, int row, int col) {
		if (b.isValid(row, col)) {
			Block block = b.getCell(row, col);
			return block != null && block.isValid();
		}
		return false;
	}
}
