/*
 * Holds a mutable row and column, with -1,-1 meaning cleared, and saves them as a version int
 * followed by row and col.
 */
package game.board;

import app.engine.GameUtils;
import app.engine.Saveable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Coord implements Saveable {
	public int row;
	public int col;

	public Coord() {
		clear();
	}

	public Coord(int row, int col) {
		set(row, col);
	}

	public void reset() {
		clear();
	}

	public void clear() {
		set(-1, -1);
	}

	public void set(int row, int col) {
		this.row = row;
		this.col = col;
	}

	public void debugPrint() {
		GameUtils.logDebug("Coord " + this.row + " " + this.col);
	}

	@Override
	public void save(DataOutputStream os) throws IOException {
		os.writeInt(0);
		os.writeInt(row);
		os.writeInt(col);

	}

	/**
	 * For another Coord, compares row and col only; any other object falls back to identity.
	 */
	@Override
	public boolean equals(Object other) {
		if (other instanceof Coord) {
			Coord coord = (Coord) other;
			return (row == coord.row && col == coord.col);
		}
		return super.equals(other);

	}

	@Override
	public void load(DataInputStream is) throws IOException {
		reset();
		is.readInt(); // version
		row = is.readInt();
		col = is.readInt();
	}
}
