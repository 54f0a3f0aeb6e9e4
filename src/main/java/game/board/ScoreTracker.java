/*
 * Keeps the running score, combo level and bonus, and turns game events into points through
 * addScoreForEvent, passing each award to an optional TextSink for on-screen text. The public
 * entry points addMatch, addAction, addRemoval, addSingle and clearFlag each return at once when
 * scoringEnabled is false; otherwise they map a block kind, state or flag to an event code. Combo
 * scaling for bombs and matches goes through scaledBonus. save and load write and read four ints
 * in the same order: version, score, combo, bonus.
 */
package game.board;

import app.board.TextSink;
import app.engine.GameUtils;
import app.engine.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreTracker implements Saveable {
	private static final int SAVEABLE_VERSION = 0;	
	private int score;
	private int comboLevel;
	private int bonus;
	private TextSink listener;

	public ScoreTracker() {
		resetAll();
	}
	
	/**
	 * Negative events are logged and ignored; events with no case leave points at 0, so no score
	 * and no text. Positive points are added and, when a listener is set, shown at the cell in
	 * blockType's colour.
	 */
	private void addScoreForEvent(int event, int gridRow, int gridCol, int matchSize, int goal, int blockType) {
		int points = 0;
		String text = null;

		if (event < 0) {
			GameUtils.logDebug("addScoreForEvent No Event");
			return;
		}
		switch (event) {
		case 4:
			points = 5;
			text = "clear fill";
			break;
		case 5:
			points = 7;
			text = "clear lock";
			break;
		case 6:
			points = 5;
			text = "clear break";
			break;
		case 7:
			points = 10;
			text = "clear color break";
			break;
		case 8:
			points = 20;
			text = "move";
			break;
		case 1:
			// Bombs scale with combo capped at 20: combo 3 gives min(3,20)*5 = 15 points, and
			// combo 0 hits the floor of 1, giving 5.
			points = scaledBonus(20, 0) * 5;
			text = "4 bomb";
			break;
		case 2:
			points = scaledBonus(20, 0) * 5;
			text = "linr bomb";
			break;
		case 3:
			points = scaledBonus(20, 0) * 10;
			text = "color bomb";
			break;
		case 0:
			if (goal == 2) {
				// color bomb
				points = scaledBonus(15, 0) * 3;
				text = "base color";
			} else if (goal == 1) {
				// lines
				points = scaledBonus(14, 0) * 2;
				text = "base line";
			} else {
				// normal match
				points = scaledBonus(10, matchSize);
				text = "base match " + matchSize;
			}
			break;
			
		case 11:
			points = 10;
			text = "kill spider";
			break;
			
		case 9:
			points = 10;
			text = "collect object";
			break;
			
		case 10:
			points = 10;
			text = "basket";
			break;
			

		default:
			break;
		}

		if (points > 0) {
			addPoints(points);
			if (getListener() != null) {
				getListener().showText(points, gridRow, gridCol, Block.colorOf(blockType), text);
			}
		}
	}

	private int mapX(int x) {
		return x;
	}
	private int mapY(int y) {
		return y;
	}

	private TextSink getListener() {
		return listener;
	}

	// combo-scaled multiplier, never below 1
	private int scaledBonus(int bonusBase, int power) {
		int comboBonus;
		// Power multiplies only above 2, so sizes 0 to 2 get the capped combo alone; combo 25 with
		// base 10 and power 5 gives min(25,10)*5 = 50.
		if (power > 2) {
			comboBonus = Math.min(getCombo(), bonusBase) * power;
		} else {
			comboBonus = Math.min(getCombo(), bonusBase);
		}
		return Math.max(1, comboBonus);
	}

	public void addPoints(int n) {
		score += n;
	}
	
	/**
	 * Scores as base event 0 with match size 0, and goal picks the colour, line or normal formula.
	 */
	public void addAction(Block block, int startRow, int startCol, int goal, boolean scoringEnabled) {
		if (!scoringEnabled) return;
		addScoreForEvent(0, mapX(startRow), mapY(startCol), 0,
				goal, block.getKind());
	}
	
	
	public void addSingle(int row, int col, int blockType,
			boolean scoringEnabled) {
		if (!scoringEnabled) return;
		// Type 7 scores as a collected object with colour 0, types 1 to 6 as a basket in that
		// type's colour, and other types score nothing.
		if (blockType == 7) {
			addScoreForEvent(9, mapX(row), mapY(col), 0,
					0, 0);
		} else if (blockType >= 1 && blockType <= 6) {
			addScoreForEvent(10, mapX(row), mapY(col), 0,
					0, blockType);
		}
	}

	public void addRemoval(Block cell, int row, int col, boolean scoringEnabled) {
		if (!scoringEnabled) return;
		// States without a case map to event -1, which addScoreForEvent only logs.
		switch (cell.getState()) {
		case 1:
		case 2:
			addScoreForEvent(1, mapX(row), mapY(col), 0,
					0, cell.getKind());
			break;
		case 5:
			addScoreForEvent(3, mapX(row), mapY(col), 0,
					0, 0);
			break;
		case 6:
			addScoreForEvent(2, mapX(row), mapY(col), 0,
					0, 0);
			break;
		default:
			addScoreForEvent(-1, mapX(row), mapY(col), 0,
					0, 0);
			break;
		}
	}

	@Override
	public void save(DataOutputStream out) throws IOException {
		// Field order must match load: version, score, combo, bonus.
		out.writeInt(SAVEABLE_VERSION);
		out.writeInt(getScore());
		out.writeInt(getCombo());
		out.writeInt(getBonus());
	}

	/**
	 * Several flag values share an event: for example, 2 and 4 both score 5 points as a break
	 * clear, while unlisted values give event -1 and no points.
	 */
	public void clearFlag(int row, int col, int state, boolean scoringEnabled) {
		if (!scoringEnabled) return;
		int event;
		switch (state) {
		case 2:
		case 4:
			event = 6;
			break;
		case 8:
			event = 5;
			break;
		case 16:
		case 1048576:
		case 2097152:
		case 4194304:
		case 8388608:
			event = 4;
			break;
		case 32:
		case 64:
		case 128:
			event = 7;
			break;
		case 8192:
			event = 11;
			break;
		default:
			event = -1;
			break;
		}
		addScoreForEvent(event, mapX(row), mapY(col), 0, 0, 0);
	}

	public void addMatch(Board b, MatchList matchList, boolean scoringEnabled) {
		if (!scoringEnabled) return;
		int kind;
		if (matchList.size > 0) {
			// Text is anchored at index size/2, for example index 2 of a 5-gem match.
			Coord mid = matchList.get(matchList.size / 2);
			int row = mid.row;
			int col = mid.col;
			kind = 0;
			// Uses the first kind in 1 to 6 as the match colour; if none qualifies, the last
			// cell's kind is kept.
			for (int i = 0; i < matchList.size; i++) {
				Coord coord = matchList.get(i);
				Block cell = b.getCell(coord.row, coord.col);
				kind = cell.getKind();
				if (kind >= 1 && kind <= 6) {
					break;
				}
			}
			addScoreForEvent(0, row, col, matchList.size, 0, kind);
		}
	}

	/**
	 * Adds a flat 100 with no combo scaling and no listener text.
	 */
	public void addBigBonus() {
		score += 100;
	}

	public int getCombo() {
		return comboLevel;
	}
	public int getScore() {
		return score;
	}
	public int getBonus() {
		return bonus;
	}
	
	public void incrementCombo() {
		comboLevel++;
	}

	public void reset() {
		resetAll();
	}

	public void resetAll() {
		resetCombo();
		setScore(0);
		setBonus(0);
	}
	public void resetCombo() {
		comboLevel = 0;
	}

	public void setListener(TextSink listener) {
		this.listener = listener;
	}
	
	public void setCombo(int newCombo) {
		this.comboLevel = newCombo;
	}

	@Override
	public void load(DataInputStream in) throws IOException {
		// Clears everything first; the version int is then read and discarded.
		reset();
		// version
		in.readInt();
		setScore(in.readInt());
		setCombo(in.readInt());
		setBonus(in.readInt());
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setBonus(int bonus) {
		this.bonus = bonus;
	}
}
