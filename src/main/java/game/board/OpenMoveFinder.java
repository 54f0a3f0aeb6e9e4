package game.board;

public class OpenMoveFinder extends NeighborPicker {
	@Override
	public boolean isCandidate(BoardGrid board, int row, int col) {
		if (board.isFilled(row, col) && !board.hasSpecialBall(row, col)) {
			// isFree runs only for filled cells without a special ball, because && short-circuits.
			if (board.isFree(row, col, false)) {
				if (!board.matchesAt(row, col, 8192)) {
					return true;
				}
			}
		}
		return false;
	}
}
