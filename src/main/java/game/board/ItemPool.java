/*
 * Keeps a fixed copy of coordinates plus an active subset chosen at random. activateRandom
 * rebuilds order so that its first count entries index the active items; containsActive searches
 * only those, while containsItem searches every item. Until activateRandom runs, count is 0 and
 * nothing is active.
 */
package game.board;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

public class ItemPool {

	private int count;
	private Coord[] items;
	private int[] order;

	public ItemPool(Array array) {
		this.items = new Coord[array.size];
		this.order = new int[array.size];
		System.arraycopy(array.items, 0, this.items, 0, array.size);
	}

	public void activateRandom(int limit) {
		// Order is reset to 0..n-1 first, so each call picks again from all items.
		for (int index = this.order.length - 1; index >= 0; index--) {
			this.order[index] = index;
		}
		this.count = this.order.length;
		// drop random entries until only limit of them stay active
		while (limit < this.count && this.count > 0) {
			int remaining = this.count - 1;
			int pick = MathUtils.random(0, remaining);
			// Removing the picked slot shifts the later entries left, which keeps the survivors in
			// ascending order; 5 items with limit 2 lose three picks, and a negative limit empties
			// the set.
			if (pick < this.count - 1) {
				int offset = pick;
				while (offset < this.count - 1) {
					int[] indices = this.order;
					indices[offset] = indices[offset + 1];
					offset++;
				}
			}
			this.count = this.count - 1;
		}
	}

	public boolean containsItem(int row, int col) {
		for (int i = 0; i < this.items.length; i++) {
			Coord item = this.items[i];
			if (item != null && item.row == row && item.col == col) {
				return true;
			}
		}
		return false;
	}

	public boolean containsActive(int row, int col) {
		for (int i = 0; i < this.count; i++) {
			int pick = this.order[i];
			if (pick >= 0 && pick < this.items.length) {
				Coord item = this.items[pick];
				if (item != null && item.row == row && item.col == col) {
					return true;
				}
			}
		}
		return false;
	}
}
