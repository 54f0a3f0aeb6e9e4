package game.board;

public class OpenMoveFinder extends NeighborPicker {
	@Override
	public boolean isCandidate(Board2 board, int row, int col) {
		if (board.isLocked(row, col) && !board.isSwappable(row, col)) {
			// setCell runs only for locked, non-swappable cells, because && short-circuits.
			if (board.setCell(row, col, false)) {
				if (!board.matchesAt(row, col, 8192)) {
					return true;
				}
			}
		}
		return false;
	}
}
