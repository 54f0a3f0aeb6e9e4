/*
 * Picks tutorial hint moves. computeHints takes the board's candidate swaps and keeps those whose
 * match stats fit the rule of the current tutorial step. It then builds path from each kept swap's
 * two cells plus the cells of the first match that swap makes. Callers query path with isInPath
 * and the kept swaps with isHintPair, while canHint says whether a hint exists. The step comes
 * from the shared TutorialSequence and moves on through advanceStep.
 */
package game.board;

import com.badlogic.gdx.utils.Array;

public class HintFinder {
	private Array<SortableNode> candidates;
	private boolean active;
	private TutorialSequence sequence;
	private MatchList path; // the coords of the hinted path
	/**
	 * Cap on kept candidates. It starts at 1, and matchesRule raises it to 4 for the two-wild and
	 * wild-xrow rules; after that it stays 4 for this instance.
	 */
	private int maxMatches;

	public HintFinder(TutorialSequence sequence) {
		this.sequence = sequence;
		path = new MatchList();
		setActive(false);
		maxMatches = 1;
	}

	public static final int RULE_LINE_3 = 1;
	public static final int RULE_LINE_4 = 2;
	public static final int RULE_XROW = 3;
	public static final int RULE_LINE_5 = 4;
	public static final int RULE_LINE_6 = 5;
	public static final int RULE_TWO_WILD = 6;
	public static final int RULE_WILD_XROW = 7;
	public static final int RULE_CROSS_STRIPES = 8;
	// special steps
	public static final int RULE_PLAY_PINK = 9;
	public static final int RULE_PLAY_GREEN = 10;
	public static final int RULE_PLAY_BLUE = 11;
	public static final int RULE_PLAY_ORANGE = 12;
	public static final int RULE_PLAY_MULTI = 13;
	public static final int RULE_PLAY_MULTI_COLOR = 14;
	public static final int RULE_PLAY_MAX_SCORE = 15;
	public static final int RULE_LAST = 16;

	/**
	 * True when any single stat of the move fits the rule. Rules without a case, including the
	 * special steps and step 0, never match.
	 */
	private boolean matchesRule(int rule, MatchStats[] stats) {
		boolean ret = true;

		switch (rule) {
		case RULE_LINE_3:
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() == 3) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_LINE_4:
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() == 4
						&& (stats[i].getShapeType() == 2 || stats[i].getShapeType() == 1)) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_XROW:
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() == 3
						&& stats[i].hasAnySpecial()) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_LINE_5:
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() >= 5
						&& stats[i].getShapeType() == 6) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_LINE_6:
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() >= 5
						&& stats[i].getShapeType() == 5) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_TWO_WILD:
			maxMatches = 4;
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() == 2
						&& stats[i].hasWild()) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_WILD_XROW:
			maxMatches = 4;
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() == 2
						&& stats[i].hasBomb()) {
					ret = true;
					break;
				}
			}
			break;
		case RULE_CROSS_STRIPES:
			ret = false;
			for (int i = 0; i < stats.length; i++) {
				if (stats[i].getCellCount() == 2
						&& (stats[i].hasRowSpecial() && stats[i]
								.hasColumnSpecial())) {
					ret = true;
					break;
				}
			}
			break;
		default:
			ret = false;
			break;
		}
		return ret;
	}

	/**
	 * Maps the current step to its code; step 0, returned once the sequence is used up, and
	 * unknown codes give -1.
	 */
	public int stepCode() {
		switch (currentStep()) {
		case RULE_PLAY_PINK:
			return 11;
		case RULE_PLAY_GREEN:
			return 13;
		case RULE_PLAY_BLUE:
			return 10;
		case RULE_PLAY_ORANGE:
			return 12;
		case RULE_PLAY_MULTI:
			return 9;
		case RULE_PLAY_MULTI_COLOR:
			return 14;
		case RULE_LINE_3:
			return 0;
		case RULE_LINE_4:
			return 1;
		case RULE_LINE_5:
			return 2;
		case RULE_LINE_6:
			return 4;
		case RULE_TWO_WILD:
			return 6;
		case RULE_CROSS_STRIPES:
			return 7;
		case RULE_XROW:
			return 3;
		case RULE_WILD_XROW:
			return 5;
		case RULE_PLAY_MAX_SCORE:
			return 15;
		case RULE_LAST:
			return 95;
		default:
			return -1;
		}
	}

	public int currentStep() {
		return sequence.currentStep();
	}

	/**
	 * True while the step after advancing is positive; the sequence returns 0 past its last step.
	 */
	public boolean advanceStep() {
		return sequence.advance() > 0;
	}

	/**
	 * Clears active and path first, so the caller must set active again to show the result.
	 */
	public void computeHints(Board board) {
		setActive(false);
		path.clear();
		Array<SortableNode> hints = board.findMatchEdges();
		candidates = new Array<SortableNode>();
		if (hints != null && hints.size > 0) {
			for (int i = 0; i < hints.size; i++) {
				SortableNode trial = hints.get(i);
				MatchStats[] stats = trial.children;
				// get this hint (it's a move)
				if (matchesRule(currentStep(), stats)) {
					if (candidates.size < maxMatches)
						candidates.add(trial);
					else
						break;
				}
			}
		}
		if (candidates.size > 0) {
			for (int i = 0; i < candidates.size; i++) {
				SortableNode trial = candidates.get(i);
				// Each candidate is swapped, searched for the matches it makes and swapped back,
				// so the board ends as it started. Only the first match list is added to path.
				board.swapEdge(trial);
				Array<MatchList> moves = board.findMovesOnEdge(trial);
				board.swapEdge(trial);

				if (moves != null && moves.size > 0) {
					path.add(new Coord(trial.start.row, trial.start.col));
					path.add(new Coord(trial.end.row, trial.end.col));
					MatchList one = moves.get(0);
					for (int j = 0; j < one.size; j++) {
						int row = one.get(j).row;
						int col = one.get(j).col;
						// Start and end cells are always added, while match cells are skipped when
						// already in path.
						if (!path.containsAt(row, col)) {
							path.add(new Coord(row, col));
						}
					}

				}
			}
		}
	}

	public boolean isActive() {
		return active;
	}

	public boolean isSpecialStep() {
		switch (currentStep()) {
		case RULE_PLAY_PINK:
		case RULE_PLAY_GREEN:
		case RULE_PLAY_BLUE:
		case RULE_PLAY_ORANGE:
		case RULE_PLAY_MULTI:
		case RULE_PLAY_MULTI_COLOR:
		case RULE_PLAY_MAX_SCORE:
		case RULE_LAST:
			return true;
		default:
			return false;
		}
	}

	/**
	 * Special steps always allow a hint, even with no candidates. Other steps need at least one
	 * candidate and a non-empty path.
	 */
	public boolean canHint() {
		if (isSpecialStep())
			return true;
		if (candidates == null || candidates.size <= 0 || path.size <= 0)
			return false;
		else
			return true;
	}

	public void setActive(boolean onOff) {
		active = onOff;
	}

	public boolean isInPath(int row, int col) {
		return path.containsAt(row, col);
	}

	public boolean isHintPair(int r1, int c1, int r2, int c2) {
		// r1, c1 is the selected cell, r2, c2 the cell it is swapped with;
		// r2 and c2 are -1 when only a cell was selected
		if (candidates != null) {
			// A swap matches in either direction, and a lone selected cell matches either end of a
			// candidate. Before the first computeHints, candidates is null and this returns false.
			for (int i = 0; i < candidates.size; i++) {
				SortableNode one = candidates.get(i);
				if (one != null) {
					if (r2 == -1 && c2 == -1) {
						if (one.start.row == r1 && one.start.col == c1) {
							return true;
						}
						if (one.end.row == r1 && one.end.col == c1) {
							return true;
						}
					} else {
						if (one.start.row == r1 && one.start.col == c1) {
							if (one.end.row == r2 && one.end.col == c2) {
								return true;
							}
						}
						if (one.start.row == r2 && one.start.col == c2) {
							if (one.end.row == r1 && one.end.col == c1) {
								return true;
							}
						}
					}

				}
			}
		}
		return false;
	}
}
