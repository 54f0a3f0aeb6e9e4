/*
 * Tracks the level being played and the selected level, builds level codes and file paths, and
 * copies unlock state from LevelProgressStore into the static unlockedLevels table. completeLevel
 * writes score and progress to the store and then rebuilds that table, so readers of
 * unlockedLevels see the new state once it returns.
 */
package game.board;

import app.prefs.LevelProgressStore;
import app.prefs.SettingsStore;

public class LevelManager {

	/**
	 * Level counts per world, indexed by LevelId.world. The static unlockedLevels table is rebuilt
	 * by each constructor.
	 */
	public static final int[] levelSizes = {160, 320};
	public static boolean[][] unlockedLevels;
	private boolean enabled;
	private LevelId currentLevel;
	private LevelId selectedLevel;
	private boolean unlocked;

	public LevelManager() {
		setEnabled(false);
		// The table has to exist before refreshUnlocked runs, because that static method indexes
		// it; calling it before any constructor has run fails on a null table.
		unlockedLevels = new boolean[levelSizes.length][];
		for (int i = 0; i < levelSizes.length; i++) {
			unlockedLevels[i] = new boolean[levelSizes[i]];
		}
		refreshUnlocked();
		setSelected(null);
	}

	/**
	 * Left-pads with zeros up to width and keeps longer numbers whole, so padNumber(7, 3) is "007"
	 * and padNumber(1234, 3) is "1234".
	 */
	private static String padNumber(int value, int width) {
		StringBuffer stringBuffer = new StringBuffer();
		String num = Integer.toString(value);
		int length = width - num.length();
		if (length > 0) {
			for (int i = 0; i < length; i++) {
				stringBuffer.append("0");
			}
		}
		stringBuffer.append(num);
		return stringBuffer.toString();
	}

	/**
	 * The prefix is w for world 1 and t otherwise, followed by the 1-based index padded to three
	 * digits, so world 0, index 4 gives t005. A null id, or an index at or past the world's count,
	 * returns null.
	 */
	public static String levelCode(LevelId levelId) {
		if (levelId != null && levelId.index < getLevelCount(levelId)) {
			StringBuffer stringBuffer = new StringBuffer(levelId.isBonus() ? "w" : "t");
			stringBuffer.append(padNumber(levelId.index + 1, 3));
			return stringBuffer.toString();
		}
		return null;
	}

	/**
	 * The world must be 0 or 1; any other value falls outside levelSizes.
	 */
	public static int getLevelCount(LevelId levelId) {
		return levelSizes[levelId.world];
	}

	// 25 levels per page, a partial page counts as one
	public static int pagesFor(int world) {
		int size = levelSizes[world];
		// With 160 levels that is 6 full pages plus one partial page, 7 in all; 320 levels give
		// 13.
		return (size / 25) + (size % 25 == 0 ? 0 : 1);
	}

	public static LevelId nextLevel(LevelId levelId) {
		// For null, or for the last level of a world such as (0, 159), the same object comes back
		// rather than a copy.
		if (levelId == null || levelId.index >= getLevelCount(levelId) - 1) {
			return levelId;
		}
		return new LevelId(levelId.world, levelId.index + 1);
	}

	private static void ensureUnlocked() {
		if (SettingsStore.getInstance().getRateGameCount() == 0) {
			SettingsStore.getInstance().setRateGameCount(1, true);
		}
	}

	public static void refreshUnlocked() {
		LevelProgressStore levelProgressStore = LevelProgressStore.getInstance();
		// One LevelId is reused for every lookup, and its fields are rewritten before each call.
		LevelId level = new LevelId(0, 0);
		for (int i = 0; i < levelSizes.length; i++) {
			int index = 0;
			while (true) {
				boolean[] states = unlockedLevels[i];
				if (index >= states.length) {
					break;
				}
				level.index = index;
				level.world = i;
				states[index] = levelProgressStore.isLevelUnlocked(levelCode(level), level);
				index++;
			}
		}
	}

	public boolean hasPending() {
		return false;
	}

	public void recordFailure(LevelId levelId) {
		LevelProgressStore.getInstance().recordFailure(levelCode(levelId), levelId);
	}

	public LevelId getCurrentLevel() {
		return this.currentLevel;
	}

	public String getLevelPath() {
		if (getCurrentLevel() == null || getCurrentLevel().index < 0) {
			return "lastLevel.json";
		}
		return buildPath(levelCode(getCurrentLevel()));
	}

	public String buildPath(String code) {
		return "data/levels/levelname_" + code;
	}

	public String getFirstLevelPath() {
		return buildPath("a001");
	}

	public boolean hasReachedBoss() {
		LevelId levelId = this.currentLevel;
		return levelId != null && levelId.index >= 6;
	}

	/**
	 * Boosters open from the seventh level of a world on.
	 */
	public boolean isBoostersLocked() {
		return !hasReachedBoss();
	}

	public LevelId getSelected() {
		return this.selectedLevel;
	}

	public boolean isEnabled() {
		return this.enabled;
	}

	public boolean isUnlocked() {
		return this.unlocked;
	}

	public void setCurrentLevel(LevelId levelId) {
		this.currentLevel = levelId;
		if (levelId != null && levelId.index >= 0) {
			setEnabled(true);
		}
	}

	public void setSelected(LevelId levelId) {
		this.selectedLevel = levelId;
	}

	/**
	 * setEnabled(false) clears the current level. setCurrentLevel enables only for a non-null id
	 * whose index is 0 or more, so clearing the level never disables and the two calls cannot
	 * loop.
	 */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		if (!enabled) {
			setCurrentLevel(null);
		}
	}

	public void setUnlocked(boolean unlocked) {
		this.unlocked = unlocked;
	}

	public void completeLevel(LevelId levelId, int score, int stars, boolean flag) {
		if (levelId == null) {
			return;
		}
		if (levelId.isBonus()) {
			LevelProgressStore.getInstance().updateBestExpert(score);
		} else if (levelId.isStandard()) {
			LevelProgressStore.getInstance().updateBestNormal(score);
		}
		// From the fourteenth level on, the rate-game count is raised from 0 to 1.
		if (levelId.index >= 13) {
			ensureUnlocked();
		}
		LevelId following = new LevelId(levelId.world, levelId.index + 1);
		LevelProgressStore.getInstance().saveLevel(levelCode(levelId), following, score, stars, flag);
		if (levelId.index >= getLevelCount(levelId) - 1) {
			setSelected(levelId);
		}
		// On the last level, nextLevel returns the same id, so nextCode is the completed level's
		// own code; for any other level, such as (0, 4), it is the following code, t006.
		String nextCode = levelCode(nextLevel(levelId));
		if (nextCode != null) {
			if (levelId.isBonus()) {
				LevelProgressStore.getInstance().setLastExpertLevel(nextCode);
			} else {
				LevelProgressStore.getInstance().setLastLevel(nextCode);
			}
		}
		LevelProgressStore.getInstance().saveLevel(nextCode, new LevelId(0, 0), 0, -1, false);
		LevelProgressStore.getInstance().saveLevel(nextCode, new LevelId(1, 0), 0, -1, false);
		refreshUnlocked();
	}
}
