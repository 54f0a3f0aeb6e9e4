package game.board;

import com.badlogic.gdx.utils.Array;

public class GemGroupList extends Array<MatchList> {
	private Coord scratch = new Coord();

	/**
	 * Repeatedly merges two overlapping groups, neither a pair, until no such overlap is found,
	 * then moves the largest group to the front.
	 */
	public void finish() {
		if (size <= 1) return;
		Coord sharedCoord = null;
		int idxA = -1;
		int idxB = -1;
		while (true) {
			if (sharedCoord != null) {
				// merge groups
				MatchList newGroup = new MatchList();
				newGroup.add(sharedCoord);
				newGroup.addNew(get(idxA));
				newGroup.addNew(get(idxB));
				// remove old two
				this.removeIndex(idxB);
				this.removeIndex(idxA);
				// append merged group
				this.add(newGroup);
				sharedCoord = null;
			}

			for (int i = 0; i < size - 1; i++) {
				for (int j = i + 1; j < size; j++) {
					sharedCoord = get(i).findFirstIn(get(j));
					if (sharedCoord != null) {
						// make sure both groups are not pairs
						if (get(i).isPair() || get(j).isPair()) {
							sharedCoord = null;
						} else {
							idxA = i;
							idxB = j;
							break;
						}
					}
				}
				if (sharedCoord != null)
					break;
			}
			// either nothing shared or shared but one group is a pair
			if (sharedCoord == null)
				break;
		}
		// move largest group to front
		int indexOfLargest = 0;
		int largestSize = 0;
		// Strict > keeps the earliest group on ties.
		for (int i = 0; i < size; i++) {
			int n = get(i).size;
			if (n > largestSize) {
				indexOfLargest = i;
				largestSize = n;
			}
		}
		if (indexOfLargest > 0) {
			swap(0, indexOfLargest);
		}
	}

	public void logGroups() {
		for (int i = 0; i < size; i++) {
			MatchList ml = get(i);
			ml.logCells();
		}
	}

}
