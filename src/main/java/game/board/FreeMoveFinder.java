/*
 * Accepts a neighbour when it lies on the grid and holds a block that is not empty.
 */
package game.board;

public class FreeMoveFinder extends NeighborPicker {
	@Override
	public boolean isCandidate(BoardGrid b, int row, int col) {
		if (b.isValid(row, col)) {
			Block block = b.getCell(row, col);
			return block != null && !block.isEmpty();
		}
		return false;
	}
}
