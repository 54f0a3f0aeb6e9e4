package game.board;

import java.util.Random;

abstract public class NeighborPicker {
	private static int[] DELTA_X = {-1, 0, 1, 0 };
	private static int[] DELTA_Y = {0, -1, 0, 1 };

	private Random random = new Random();
	private Coord[] candidates = new Coord[DELTA_X.length];
	public NeighborPicker() {
		for (int i = 0; i < candidates.length; i++) {
			candidates[i] = new Coord();
		}
	}
	abstract public boolean isCandidate(Board2 b, int row, int col);

	/**
	 * Picks uniformly among the four orthogonal neighbours that pass isCandidate, or returns null.
	 * The returned Coord is reused and overwritten by the next call.
	 */
	public Coord pickRandomNeighbor(Board2 b, int row, int col) {
		Coord pick = null;
		int size = 0;
		for (int i = 0; i < DELTA_X.length; i++) {
			int newRow = row + DELTA_X[i];
			int newCol = col + DELTA_Y[i];
			if (isCandidate(b, newRow, newCol)) {
				Coord coord = candidates[size++];
				coord.row = newRow;
				coord.col = newCol;
			}
		}
		if (size > 0) {
			int r = random.nextInt(size);
			pick = candidates[r];
		}
		return pick;
	}


}
