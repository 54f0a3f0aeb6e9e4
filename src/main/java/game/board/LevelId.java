/*
 * Pairs a world (0 standard, 1 bonus) with a level index and maps the pair to one int id, adding
 * 10000 for world 1: fromId(10005) gives world 1, index 5, and toId turns that back into 10005.
 */
package game.board;

public class LevelId {

	public int world;
	public int index;

	public LevelId(int world, int index) {
		this.world = world;
		this.index = index;
	}

	// ids from 10000 up belong to world 1
	public static LevelId fromId(int levelId) {
		if (levelId >= 10000) {
			return new LevelId(1, levelId - 10000);
		}
		return new LevelId(0, levelId);
	}

	public int toId() {
		return isBonus() ? this.index + 10000 : this.index;
	}

	public boolean isBonus() {
		return this.world == 1;
	}

	public boolean isStandard() {
		return this.world == 0;
	}

	public boolean isValid() {
		return this.index >= 0 && (this.world == 1 || this.world == 0);
	}
}
