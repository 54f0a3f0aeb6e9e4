/*
 * Holds one board cell's recorded removal state (flags, extra flags, delay, grid position, tile
 * region and marked state) and also serves as the effect copied from it for animation. Drawing
 * picks an atlas region from the occupant's current frame or from regionIndex. The frame field
 * selects the layer pass the cell draws in.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.engine.GameHost;
import app.engine.GameUtils;
import app.graphics.GameState;
import app.render.ResourceLoader;
import game.board.AnimatedFrames;

public class Cell extends AnimatedSprite {

	@Override
	protected int frameType() {
		return getFrame();
	}
	
	@Override
	protected void drawFrame(ResourceLoader resources, SpriteBatch batch, float posX, float posY, float layerZ, float scaleX, float scaleY, Color color, float rot, float originX, float originY, float tint) {
		TextureAtlas.AtlasRegion reg = null;
		// An occupant takes precedence over regionIndex. A negative regionIndex, which is what
		// reset leaves, draws nothing.
		if (getOccupant() != null)
		{
			int frameNum = getOccupant().getFrames().currentFrame(tint);
			reg = resources.getRegion(frameNum);
		} else if (getRegionIndex() >= 0) {
			reg = resources.getRegion(getRegionIndex());
		}
		
		if (reg != null)
		{
			// Marked cells go through GameState.drawTile with scale and colour; unmarked ones go
			// through GameUtils.drawRegion, which gets rotation and origin but no scale or colour.
			if (isMarked())
				GameState.drawTile(batch, reg, posX, posY, scaleX, scaleY, color, rot, board);
			else
				GameUtils.drawRegion(batch, reg, posX, posY, rot, originX, originY);
		}
	}

	private int flags;
	private int regionIndex;

	private boolean marked;

	private int gridX;

	private int gridY;

	private AnimatedFrames occupant;

	/**
	 * Returned by frameType, so it decides which layer pass draws the cell; reset and copyFrom set
	 * it to 1.
	 */
	private int frame;

	private int extraFlags;
	
	@Override
	protected void onReset()
	{
		if (getFlags() == 64 || getFlags() == 64)
		{
			GameUtils.logDebug("start line");
		}		
	}

	private int delay;
	private GameHost board;


	/**
	 * Copies from copy everything except its occupant, visibility and frame, and leaves the result
	 * invisible with frame 1. The string only reaches setFlags, which does not store it.
	 */
	public void copyFrom(Cell copy, String string) {
		setGrid(copy.getGridX(), copy.getGridY());
		setRegionIndex(copy.getRegionIndex());
		setFlags(copy.getFlags(), "copy " + string); 
		setDelay(copy.getDelay());
		setExtraFlags(copy.getExtraFlags());
		setVisible(false);
		setMarked(copy.isMarked());
		setFrame(1);
	}

	public Cell(GameHost host) {
		
		this.board = host;
		// Calling reset here makes a new cell start with grid (-1, -1), region -1 and no flags.
		reset();
	}	
	
	private void setFlags(int flags, String string) {
		this.flags = flags;		
	}	
	
	public int getFlags() {
		return flags;
	}

	public int getRegionIndex() {
		return regionIndex;
	}

	public int getGridX() {
		return gridX;
	}

	public int getGridY() {
		return gridY;
	}


	public AnimatedFrames getOccupant() {
		return occupant;
	}


	public int getFrame() {
		return frame;
	}

	public int getExtraFlags() {
		return extraFlags;
	}


	public int getDelay() {
		return delay;
	}


	/**
	 * True when any bit of mask is set, so hasFlag(3) holds for flags 2.
	 */
	public boolean hasFlag(int mask) {
		int x = mask & flags;
		return x != 0;
	}

	public boolean hasExtraFlag(int mask) {
		int x = mask & extraFlags;
		return x != 0;
	}
	
	public boolean isMarked() {
		return marked;
	}

	public void reset() {
		setVisible(false);
		setGrid(-1, -1);
		setMarked(false);		
		setRegionIndex(-1);		
		setFlags(0, null);	
		setExtraFlags(0);	
		setDelay(0);
		setOccupant(null);	
		setFrame(1);
	}

	public void addFlags(int flag) {
		this.flags |= flag;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}

	public void setRegionIndex(int regionIndex) {
		this.regionIndex = regionIndex;
	}

	public void setGrid(int i, int j) {
		gridX = i;
		gridY = j;
	}

	/**
	 * Attaching a non-null occupant sets its frames' elapsed time to 0.
	 */
	public void setOccupant(AnimatedFrames occupant) {
		this.occupant = occupant;
		if (occupant != null)
		{
			occupant.getFrames().setElapsed(0);

		}
	}


	public void setFrame(int frame) {
		this.frame = frame;
	}


	public void setExtraFlags(int extraFlags) {
		this.extraFlags = extraFlags;
	}


	public void addExtraFlags(int flags) {
		this.extraFlags |= flags;
	}


	public void setDelay(int delay) {
		this.delay = delay;
	}	
}
