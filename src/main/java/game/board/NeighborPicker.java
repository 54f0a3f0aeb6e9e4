/*
 * Picks uniformly at random among the up, left, down and right neighbours of a cell that the
 * subclass's isCandidate accepts, and returns null when none qualify.
 */
package game.board;

import java.util.Random;

abstract public class NeighborPicker {
	private static int[] DELTA_ROW = {-1, 0, 1, 0 };
	private static int[] DELTA_COL = {0, -1, 0, 1 };

	private Random random = new Random();
	/**
	 * Four reused Coords, so a returned pick is overwritten by the next call on this picker.
	 */
	private Coord[] candidates = new Coord[DELTA_ROW.length];
	public NeighborPicker() {
		for (int i = 0; i < candidates.length; i++) {
			candidates[i] = new Coord();
		}
	}
	abstract public boolean isCandidate(BoardGrid b, int row, int col);

	public Coord pickRandomNeighbor(BoardGrid b, int row, int col) {
		Coord pick = null;
		int size = 0;
		for (int i = 0; i < DELTA_ROW.length; i++) {
			int newRow = row + DELTA_ROW[i];
			int newCol = col + DELTA_COL[i];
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
