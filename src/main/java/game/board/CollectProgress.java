/*
 * Tracks level collection goals in 28 slots, each with a target and a running count. During play,
 * collectFrom and countPair fill the counts from the kind, state and bonus flag of blocks.
 * Progress is checked per slot with remaining and isSatisfied, or for all slots with allSatisfied.
 * Targets and numNoColors come from level JSON through read and write, whose key format depends on
 * version, so setVersion must come first.
 */
package game.board;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonValue;

import app.engine.GameUtils;
import app.engine.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class CollectProgress implements Json.Serializable, Saveable {

	/**
	 * Goal per slot; 0 or less means no goal, which always counts as satisfied. The getters return
	 * this array and counts directly, so callers see live values.
	 */
	private int[] targets;
	private int[] counts; // current counts, updated during play
	/**
	 * Picks the JSON key format: 3 or below uses numeric keys, above 3 uses getCollectKey names.
	 * Starts at -1, which read and write only log; not part of the binary save.
	 */
	private int version;
	private int numNoColors;

	public CollectProgress() {
		targets = new int[28];
		counts = new int[28];
		setNumNoColors(1);
		setVersion(-1);
	}

	/**
	 * Folds a block state into a group value: states 1 and 2 give 6, state 5 gives 2, state 6
	 * gives 4, and any other state gives 0, which selects no slot.
	 */
	private int toGroup(int state) {
		int type = 0;
		switch (state) {
			case 1:
			case 2:
				type = 6;
				break;
			case 5:
				type = 2;
				break;
			case 6:
				type = 4;
				break;
		}
		return type;
	}

	/**
	 * Slots 0-5 become color0-color5, 6 becomes nocolor0, 7-17 become bonus0-bonus10 and 18-27
	 * become basket0-basket9; 28 or more returns null.
	 */
	public static String getCollectKey(int i) {
		StringBuffer one = new StringBuffer();
		if (i < 6)
			one.append("color").append(i);
		else if (i < 7)
			one.append("nocolor").append(i - 6);
		else if (i < 18)
			one.append("bonus").append(i - 7);
		else if (i < 28)
			one.append("basket").append(i - 18);
		return one.length() > 0 ? one.toString() : null;
	}

	/**
	 * A single bonus block counts into slot 9, 11 or 13 by its group; null, non-bonus blocks and
	 * group 0 count nothing.
	 */
	private void countItem(Block block) {
		if (block != null && block.isBonus()) {
			int index = -1;
			int group = toGroup(block.getState());
			switch (group) {
				case 2:
					index = 9;
					break;
				case 4:
					index = 11;
					break;
				case 6:
					index = 13;
					break;
			}
			if (index >= 0)
				increment(index);
		}
	}

	/**
	 * Multiplying the groups makes the pair order-free, and the six products 4, 8, 12, 16, 24 and
	 * 36 are distinct. For example, groups 2 and 6 in either order give 12 and slot 15. A group-0
	 * block makes the product 0, so nothing counts.
	 */
	public void countPair(Block one, Block two) {
		if (one != null && one.isBonus() && two != null && two.isBonus()) {
			int index = -1;
			int group = toGroup(one.getState()) * toGroup(two.getState());
			switch (group) {
				case 4:
					index = 12;
					break;
				case 8:
					index = 14;
					break;
				case 12:
					index = 15;
					break;
				case 16:
					index = 10;
					break;
				case 24:
					index = 8;
					break;
				case 36:
					index = 7;
					break;
			}
			if (index >= 0)
				increment(index);
		}
	}

	private void increment(int i) {
		counts[i]++;
	}

	private void setCount(int val, int i) {
		if (i >= 0 && i < counts.length) {
			counts[i] = val;
		}
	}

	public int[] getCounts() {
		return counts;
	}

	public int getVersion() {
		return version;
	}

	@Override
	public void save(DataOutputStream os) throws IOException {
		os.writeInt(0); // sub-version
		os.writeInt(getNumNoColors());
		GameUtils.writeIntArray(targets, os);
		GameUtils.writeIntArray(counts, os);
	}

	/**
	 * Target minus count while the goal is not exceeded, e.g. target 10 and count 4 give 6.
	 * Returns -1 when the slot has no goal or the count passed the target.
	 */
	public int remaining(int i) {
		int count = -1;
		if (targets[i] > 0 && targets[i] >= counts[i]) {
			count = targets[i] - counts[i];
		}
		return count;
	}

	/**
	 * Kinds 1-6 map to colour slots 0-5 but count only in state 0. With count set, kinds 1-3 also
	 * bump slots 18-20 in any state. Kind 7 plays sound 6 and bumps slot 6. countItem then runs on
	 * every call, so one bonus block can add to a colour slot and a bonus slot.
	 */
	public void collectFrom(ScoreListener listener, Block block, boolean count) {
		int alt =-1;
		if (block != null) {
			int type = block.getKind();
			int state = block.getState();
			if (state == 2 || state == 1) {
				GameUtils.logDebug("strip");
			}
			if (type >= 1 && type <= 6) {
				// a color found in the collection targets
				type -= 1;
				if (state == 0)
					increment(type);
				if (count && type < 3) {
					alt = type + 18;
					increment(alt);
				}
			} else if (type == 7) {
				if (listener != null) {
					listener.playSound(6);
				}
				increment(6);
			}

		}
		countItem(block);
	}

	public boolean isSatisfied(int i) {
		boolean done = (targets[i] <= 0 || counts[i] >= targets[i]);
		return done;
	}

	/**
	 * Stops at the first unmet slot; with no targets at all this returns true.
	 */
	public boolean allSatisfied() {
		boolean done = false;
		for (int i = 0; i < targets.length; i++) {
			if (!isSatisfied(i))
				return done;
		}
		done = true;
		return done;
	}

	/**
	 * Clears all targets and counts and puts numNoColors back to 1; version is left as it is.
	 */
	public void reset() {
		for (int i = 0; i < targets.length; i++) {
			setTarget(0, i);
			setCount(0, i);
			setNumNoColors(1);
		}
	}

	/**
	 * Copies targets and numNoColors, zeroes the counts and unsets version, so setVersion is
	 * needed before the next read or write.
	 */
	public void copyFrom(CollectProgress from) {
		int[] prev = from.getTargets();
		for (int i = 0; i < prev.length; i++) {
			setTarget(prev[i], i);
			setCount(0, i);
		}
		setNumNoColors(from.getNumNoColors());
		setVersion(-1);
	}

	public int[] getTargets() {
		return targets;
	}

	public boolean hasTargets() {
		boolean has = false;
		for (int i = 0; i < targets.length; i++) {
			if (targets[i] > 0) {
				has = true;
				break;
			}
		}
		return has;
	}

	/**
	 * A key missing from the map leaves that target unchanged, so reset first to get zeros there.
	 * Counts are never read from JSON.
	 */
	@Override
	public void read(Json json, JsonValue map) {
		if (getVersion() < 0)
			GameUtils.logDebug("Colecction Error Map Version");
		for (int i = 0; i < targets.length; i++) {
			String key = null;
			if (version <= 3) {
				key = Integer.toString(i);
			} else {
				key = getCollectKey(i);
			}
			if (key != null) {
				Integer val = json.readValue("collect[" + key + "]",
						Integer.class, map);
				if (val != null) {
					targets[i] = val;
				}
			}
		}
		Integer val = json.readValue("numNoColors", Integer.class, map);
		if (val != null) {
			setNumNoColors(val);
		}

	}

	public void setVersion(int version) {
		this.version = version;
	}

	public void setNumNoColors(int numNoColors) {
		this.numNoColors = numNoColors;
	}

	public int getNumNoColors() {
		return numNoColors;
	}

	public void setTarget(int value, int i) {
		if (i >= 0 && i < targets.length) {
			targets[i] = value;
		}
	}

	/**
	 * Reads the fields in the order save wrote them: sub-version, numNoColors, targets, counts.
	 */
	@Override
	public void load(DataInputStream is) throws IOException {
		reset();
		is.readInt(); // sub-version
		setNumNoColors(is.readInt());
		GameUtils.readIntArray(targets, is);
		GameUtils.readIntArray(counts, is);
	}

	@Override
	public void write(Json json) {
		if (getVersion() < 0)
			GameUtils.logDebug("Colecction Error Map Version");
		for (int i = 0; i < targets.length; i++) {
			String key = null;
			if (version <= 3) {
				key = "collect[" + i + "]";
					int val = targets[i];
					json.writeValue(key, Integer.valueOf(val));
			} else {
				if (targets[i] > 0) {
					key = "collect[" + getCollectKey(i) + "]";
					int val = targets[i];
					json.writeValue(key, Integer.valueOf(val));
				}
			}
		}
		json.writeValue("numNoColors", Integer.valueOf(getNumNoColors()));
	}

}
