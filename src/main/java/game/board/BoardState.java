/*
 * Tracks a board selection: a start position (startX and startY, -1 when unset), an end cell
 * placed next to the inherited start cell by a direction code, and a reused list of gem groups.
 */
package game.board;

public class BoardState extends SortableNode {
	private int startX;
	private int startY;

	private GemGroupList groups = new GemGroupList();

	protected BoardState() {
		reset();
	}

	public static BoardState create() {
		return new BoardState();
	}

	@Override
	public void reset() {
		super.reset();
		setStartX(-1);
		setStartY(-1);
		moveSelection(0);
	}

	public int getStartX() {
		return startX;
	}

	public int getStartY() {
		return startY;
	}

	public GemGroupList getGroups() {
		return groups;
	}

	/**
	 * Start at row 0 with direction 1 gives end row -1, which reads as no selection.
	 */
	public boolean hasSelection() {
		return end.row >= 0 && end.col >= 0;
	}

	public void setStartX(int startX) {
		this.startX = startX;
	}

	public void setStartY(int startY) {
		this.startY = startY;
	}

	/**
	 * Clears first, so null or empty input leaves no groups; added groups are logged.
	 */
	public void setGroups(GemGroupList groupList) {
		groups.clear();
		if (groupList != null && groupList.size > 0) {
			groups.addAll(groupList);
			groups.logGroups();
		}
	}

	/**
	 * 1 and 2 move one row up or down, 3 and 4 one column left or right; any other code, such as
	 * the 0 that reset passes, clears end.
	 */
	public void moveSelection(int direction) {
		switch (direction) {
		case 3:
			end.row = start.row;
			end.col = start.col - 1;
			break;
		case 4:
			end.row = start.row;
			end.col = start.col + 1;
			break;

		case 1:
			end.row = start.row - 1;
			end.col = start.col;
			break;
		case 2:
			end.row = start.row + 1;
			end.col = start.col;
			break;
		default:
			end.clear();
			break;
		}
	}

}
