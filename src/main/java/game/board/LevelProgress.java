/*
 * Holds one level's goals and live state: score thresholds, a move budget with bonus moves, a
 * completion flag, collection counts and a score tracker. Bit flags in type choose which goals
 * isSatisfied checks. setup configures a level; restart and resetState rewind it while keeping the
 * thresholds, type and collection targets; save and load stream the state in a fixed field order.
 */
package game.board;

import app.engine.GameUtils;
import app.engine.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class LevelProgress implements Saveable {

	private int bonus;
	private CollectProgress collectProgress;
	private int extra;
	private boolean complete;
	private int target;
	private ScoreTracker timer;
	private int[] thresholds;
	private int moves;
	private int type;

	public LevelProgress() {
		this.timer = new ScoreTracker();
		this.collectProgress = new CollectProgress();
		this.thresholds = new int[3];
	}

	private boolean hasFlag(int flag) {
		return (flag & getType()) != 0;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}

	public void setup(int target, int[] values, CollectProgress collectProgress, int type) {
		// At most three thresholds are copied. Extra values are ignored, and when the array is
		// shorter, the remaining slots keep their earlier values.
		for (int index = 0; index < values.length; index++) {
			if (index < this.thresholds.length) {
				this.thresholds[index] = values[index];
			}
		}
		this.collectProgress.copyFrom(collectProgress);
		this.target = target;
		setBonus(0);
		setExtra(0);
		setMoves(target);
		getTurn().resetAll();
		setType(type);
		setComplete(false);
	}

	public void setExtra(int extra) {
		this.extra = extra;
	}

	public void setMoves(int moves) {
		this.moves = moves;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Moves and bonus grow together, so getMovesUsed does not change.
	 */
	public void grantBonus() {
		this.moves += 5;
		setBonus(getBonus() + 5);
	}

	/**
	 * Moves can go below zero; isOutOfMoves treats any value of 0 or less as out of moves.
	 */
	public void useMove() {
		this.moves--;
	}

	public CollectProgress getCollectProgress() {
		return this.collectProgress;
	}

	/**
	 * With target 20 and one grantBonus (bonus 5, 25 moves), 12 moves left gives 20 + 5 - 12 = 13
	 * used.
	 */
	public int getMovesUsed() {
		return (this.target + getBonus()) - getMoves();
	}

	public int getBonus() {
		return this.bonus;
	}

	@Override
	public void save(DataOutputStream dataOutputStream) throws IOException {
		// This version marker is read back by load, and the field order here must match load
		// exactly.
		dataOutputStream.writeInt(1);
		dataOutputStream.writeInt(getType());
		dataOutputStream.writeInt(getMoves());
		GameUtils.writeIntArray(this.thresholds, dataOutputStream);
		dataOutputStream.writeBoolean(isComplete());
		this.collectProgress.save(dataOutputStream);
		this.timer.save(dataOutputStream);
		dataOutputStream.writeInt(getTarget());
		dataOutputStream.writeInt(getBonus());
		dataOutputStream.writeInt(getExtra());
		GameUtils.logDebug("GameTarget storeType=" + getType());
	}

	public int getExtra() {
		return this.extra;
	}

	public int getTarget() {
		return this.target;
	}

	public int getMoves() {
		return this.moves;
	}

	public int getLimit(int index) {
		CollectProgress collectProgress = this.collectProgress;
		if (collectProgress != null) {
			return collectProgress.remaining(index);
		}
		return -1;
	}

	public ScoreTracker getTurn() {
		return this.timer;
	}

	public int[] getThresholds() {
		return this.thresholds;
	}

	/**
	 * Counts the thresholds met from the start and stops at the first miss: {100, 200, 300} with
	 * score 250 gives 2.
	 */
	public int countThresholdsPassed() {
		int score = getTurn().getScore();
		int index = 0;
		int passed = 0;
		while (index < this.thresholds.length && score >= this.thresholds[index]) {
			passed++;
			index++;
		}
		return passed;
	}

	public int getType() {
		return this.type;
	}

	/**
	 * Type bits are 1 for score, 2 for layout clear and 4 for collection; type 5 needs score and
	 * collection, and type 0 is satisfied at once.
	 */
	public boolean requiresLayoutClear() {
		return hasFlag(2);
	}

	public boolean requiresCollection() {
		return hasFlag(4);
	}

	public boolean requiresScore() {
		return hasFlag(1);
	}

	/**
	 * This is an exact match, so it is true only for the score-only type, not for combinations
	 * such as 3.
	 */
	public boolean isSpecialType() {
		return this.type == 1;
	}

	public void incrementExtra() {
		this.extra++;
	}

	public boolean isComplete() {
		return this.complete;
	}

	public boolean isSatisfied() {
		// every goal selected by the type flags has to be met
		boolean satisfied = !requiresScore() || getTurn().getScore() >= getThresholds()[0];
		// With type 3, a score of 150 against a threshold of 100 still returns false while
		// complete is false.
		if (satisfied && requiresLayoutClear()) {
			satisfied = isComplete();
		}
		return (!satisfied || !requiresCollection()) ? satisfied : this.collectProgress.allSatisfied();
	}

	public boolean isOutOfMoves() {
		return getMoves() <= 0;
	}

	public void restart() {
		resetState();
	}

	@Override
	public void load(DataInputStream dataInputStream) throws IOException {
		// restart runs first, so extra stays 0 when a version-0 stream carries no extra field.
		restart();
		int version = dataInputStream.readInt();
		setType(dataInputStream.readInt());
		setMoves(dataInputStream.readInt());
		GameUtils.readIntArray(this.thresholds, dataInputStream);
		setComplete(dataInputStream.readBoolean());
		this.collectProgress.load(dataInputStream);
		this.timer.load(dataInputStream);
		this.target = dataInputStream.readInt();
		this.bonus = dataInputStream.readInt();
		if (version >= 1) {
			this.extra = dataInputStream.readInt();
		}
		GameUtils.logDebug("GameTarget restoreType=" + getType());
	}

	public void processTurn(ScoreListener scoreListener, Block block, boolean flag) {
		this.collectProgress.collectFrom(scoreListener, block, flag);
	}

	public void combine(Block block, Block other) {
		this.collectProgress.countPair(block, other);
	}

	public void resetState() {
		setMoves(this.target);
		getTurn().resetAll();
		setComplete(false);
		setBonus(0);
		setExtra(0);
	}
}
