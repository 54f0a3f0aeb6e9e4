/*
 * Turns the removal flags recorded for each board cell into tweened effect sprites drawn over the
 * board. Callers first record state per cell through setCell, setCellFlags and addExtraFlags.
 * addAnim then reads one cell's flags, makes copies of that cell, hands each copy to a
 * SpriteEffects routine with the shared TweenManager, and adds it to this layer. fillStats
 * summarises all flagged cells, and reset clears both the recorded cells and the live effects.
 * Effects are Cell objects made by createEffect and reset by initEffect.
 */
package app.board;

import aurelienribon.tweenengine.TweenManager;
import app.engine.Effect;
import app.engine.GameHost;
import app.engine.GameUtils;
import app.graphics.GameState;
import game.board.AnimatedFrames;
import game.board.Board;
import game.board.SpriteEffects;

public class AnimatedGrid extends PositionedSprite {
	/**
	 * Holds the recorded state. The animated sprites are separate copies, so they leave the
	 * recorded cell unchanged, except where addAnim resets it.
	 */
	private CellArray grid;
	private GameHost host;

	public AnimatedGrid(GameHost host, int width, int height)
	{
		this.host = host;
		grid = new CellArray(host, width, height);
	}
	
	/**
	 * Adds two copies of found with region 35 for row gridY. board.firstInRow and
	 * board.rightmostInRow give two column values, and each copy goes to drawGrid with one of
	 * them, the shared start time, and direction argument 0 or 2. Both copies keep found's grid
	 * position from copyCell.
	 */
	private void addVerticalPairAnim(Cell found, TweenManager tweens, Board board, int gridX, int gridY, float dx, float dy, float cellSize, float animTime, float startTime) {
		Cell tail = copyCell(found);
		tail.setRegionIndex(35);
		Cell head = copyCell(found);
		head.setRegionIndex(35);		
		
		int above = board.firstInRow(gridX,gridY);
		int below = board.rightmostInRow(gridX,gridY);

		SpriteEffects.drawGrid(tweens, tail, dx, dy, cellSize, cellSize, animTime, above,gridY, startTime, 0);
		SpriteEffects.drawGrid(tweens, head, dx, dy, cellSize, cellSize, animTime, below,gridY, startTime, 2);			
		add (tail);
		add (head);				
	}
	
	/**
	 * Plays a flash on found, delayed by its delay times 0.05 s. It then adds a ray from found's
	 * cell centre toward (dx, dy) that carries occupant's frames and whose length is the distance
	 * between them.
	 */
	private void addRemoveSameColorAnim(AnimatedFrames occupant, Cell found, TweenManager tweens, float dx, float dy, float gridSize, float animTime, boolean scatter) {
		
		float targetCenterX = dx;
		float targetCenterY = dy;
		GameUtils.logDebug("addRemoveSameColorAnim " + dx + " " + dy);
		SpriteEffects.drawFlash(tweens, found, dx, dy, gridSize, animTime, found.getDelay() * 0.05f);
			Cell rod = (Cell) obtainEffect();
			float ddx = targetCenterX -  found.getGridX() * gridSize;
			float ddy = targetCenterY -  found.getGridY()* gridSize;
			// Example with gridSize 64, found at (1, 2) and target (192, 128): ddx = 128 and ddy =
			// 0, so len is 128, and the angle below is (0 + π) / (2π) * 360 + 180 = 360, the same
			// direction as 0 degrees.
			double len = Math.sqrt(ddx * ddx + ddy * ddy);								
			// direction from the cell to the target, in degrees
			double angle = (Math.atan2(ddy, ddx) + Math.PI) / (Math.PI * 2) * 360 + 180 ;
			rod.setMarked(false);
			rod.setOccupant(occupant);
			// The ray starts at the cell centre, gridX * gridSize + gridSize / 2, so column 1 at
			// size 64 starts at 96.
			SpriteEffects.drawRay(tweens, rod, found.getGridX() * gridSize + gridSize / 2, found.getGridY() * gridSize + gridSize / 2, 256f, 64f,  (float) angle, animTime, (float)len, 64f);
			add (rod);
	
		
		
	}

	/**
	 * Builds the same ray as addRemoveSameColorAnim, but with a 64 by 64 size and a fixed 0.3 s
	 * duration, plus a pulse box on found whose start argument is animTime - 0.3 (0.2 for animTime
	 * 0.5).
	 */
	private void addRemoveSameColorLineAnim(AnimatedFrames occupant, Cell found, TweenManager tweens, float dx, float dy, float gridSize, float animTime) {
		SpriteEffects.drawPulseBox(tweens, found, dx, dy, gridSize, animTime, animTime - 0.3f);
		float targetCenterX = dx;
		float targetCenterY = dy;
		GameUtils.logDebug("addRemoveSameColorLineAnim " + dx + " " + dy);
		
			Cell rod = (Cell) obtainEffect();
			float ddx = targetCenterX -  found.getGridX() * gridSize;
			float ddy = targetCenterY -  found.getGridY()* gridSize;
			double len = Math.sqrt(ddx * ddx + ddy * ddy);								
			// direction from the cell to the target, in degrees
			double angle = (Math.atan2(ddy, ddx) + Math.PI) / (Math.PI * 2) * 360 + 180 ;
			rod.setMarked(false);
			rod.setOccupant(occupant);
			// Region 36 only shows if occupant is null, because Cell.drawFrame prefers the
			// occupant.
			rod.setRegionIndex(36);
			SpriteEffects.drawRay(tweens, rod, found.getGridX() * gridSize + gridSize / 2, found.getGridY() * gridSize + gridSize / 2, 64f, 64f,  (float) angle, 0.3f, (float)len, 64f);
			add (rod);
	
		
	}


	/**
	 * Mirror of addVerticalPairAnim for column gridX: board.topInColumn and board.lastInColumn
	 * give two row values, which are passed with gridX and direction arguments 1 and 3.
	 */
	private void addHorizontalPairAnim(Cell found, TweenManager tweens, Board board, int gridX, int gridY, float dx, float dy, float cellSize, float animTime, float startTime) {
		Cell left = copyCell(found);
		left.setRegionIndex(35);
		Cell right = copyCell(found);
		right.setRegionIndex(35);		
		
		int above = board.topInColumn(gridX,gridY);
		int below = board.lastInColumn(gridX,gridY);

		SpriteEffects.drawGrid(tweens, left, dx, dy, cellSize, cellSize, animTime, gridX, above , startTime, 1);
		SpriteEffects.drawGrid(tweens, right, dx, dy, cellSize, cellSize, animTime, gridX, below, startTime, 3);			
		add (left);
		add (right);				
	}
	
	/**
	 * Takes an effect through obtainEffect and copies grid position, region, flags, delay, extra
	 * flags and marked state from cell. The occupant is not copied, and the copy comes back
	 * invisible with frame 1.
	 */
	private Cell copyCell(Cell cell) {
		Cell copy = (Cell) obtainEffect();
		copy.copyFrom(cell, null);
		return copy;
	}
	

	public void addExtraFlags(int x, int y, int flag)
	{
		grid.addExtraFlags(x, y, flag);
	}
	
	/**
	 * color and variant pick the tile through GameState.getTileIndex. markedX and markedY become
	 * the cell's grid position, not x and y.
	 */
	public void setCell(int x, int y, int color, int variant, int delay, int markedX, int markedY) 
	{
		grid.setCellSprite(x, y, color, variant, delay, markedX, markedY);
	}
	
	public void resetGrid() {
		grid.clear();
	}

	@Override
	public void initEffect(Effect eff)
	{
		resetCell((Cell) eff);
	}

	// Starts the removal animations flagged on the cell at (x, y)
	public void addAnim(TweenManager tweens, Board board, GameState state,  int x, int y, float cellX, float cellY, float cellSize, float delta, int animDelay) {
		// CellArray.getCell returns null off the grid, and a cell whose flags are not above zero
		// plays nothing.
		Cell found = grid.getCell(x,y);
		
		if (found != null && found.getFlags() > 0) 
		{
			GameUtils.logDebug("addAnim " +  x + " " + y + " " + "a " + found.getFlags());
			grid.clear();
			// delta is used as the duration for the flash, pair and same-colour effects.
			float animTime = delta;
			// The start delay is in 0.05 s steps: a delay of 10 gives 0.5.
			float startTime = found.getDelay() * 0.05f;
			
			
			// Flags 4, 8192 and 32768 each return early, so this order decides between them and
			// excludes every effect below; a cell with both 4 and 8192 gets only the glow.
			if (found.hasFlag(4))
			{
				Cell flash = copyCell(found);
				flash.setRegionIndex(21);
				// Frame 0 makes this copy draw in layer pass 0. Marked true sends it through
				// GameState.drawTile.
				flash.setFrame(0);
				flash.setGrid(x, y);
				flash.setVisible(false);
				flash.setMarked(true);
				SpriteEffects.drawGlow(tweens, flash, cellX, cellY, cellSize, 1.0f, 0f);			
				add (flash);
				return;
			}
			
			// ladybug removal
			if (found.hasFlag(8192))
			{
				Cell flash = copyCell(found);
				// The ring copy shows the line animation's frames, because the occupant wins over
				// regionIndex when drawing.
				flash.setOccupant(state.getLineAnim());	
				SpriteEffects.drawRing(tweens, flash, cellX, cellY, cellSize, 1.6f, startTime);			
				add (flash);
				GameUtils.logDebug("ANIMATION_LADYBUG_REMOVE = " + animTime);
				return;
			}

			// basket
			if (found.hasFlag(32768))
			{
				Cell basket = copyCell(found);
				basket.setFrame(0);
				SpriteEffects.drawBurst(tweens, basket, cellX, cellY, cellSize, 0.7f, startTime);			
				add (basket);		
				GameUtils.logDebug("ANIMATION_BASKET = " + animTime);
				return;
			}
			
			// Flags 16384 and 131072 do not return, so their effects combine with the ones below.
			if (found.hasFlag(16384))
			{
				Cell empty = copyCell(found);
				empty.setRegionIndex(52);
				SpriteEffects.drawSpin(tweens, empty, cellX, cellY, cellSize, 0.5f, startTime);
				add (empty);
			}
			if (found.hasFlag(131072))
			{
				Cell empty = copyCell(found);
				empty.setRegionIndex(53);
				SpriteEffects.drawFlash(tweens, empty, cellX, cellY, cellSize, 0.5f, startTime);
				add (empty);				
				// Resetting the recorded cell clears its flags, so none of the later checks fire
				// for this cell, and getBonusCell returns null for it afterwards.
				found.reset();
			}

			if (found.hasFlag(2))
			{
				Cell flash = copyCell(found);
				flash.setRegionIndex(21);
				SpriteEffects.drawFlash(tweens, flash, cellX, cellY, cellSize, animTime, startTime);
				add (flash);
			}

			// Flag 128 animates columns x - 1, x and x + 1, all with start 0 rather than the
			// cell's delay.
			if (found.hasFlag(128))
			{
				
				addHorizontalPairAnim(found, tweens, board, x, y, cellX, cellY, cellSize, animTime, 0f);
				addHorizontalPairAnim(found, tweens, board, x - 1, y, cellX, cellY, cellSize, animTime, 0f);
				addHorizontalPairAnim(found, tweens, board, x + 1, y, cellX, cellY, cellSize, animTime, 0f);
				
			}

			// Flag 64 does the same for rows y - 1, y and y + 1.
			if (found.hasFlag(64))
			{
				
				addVerticalPairAnim(found, tweens, board, x, y, cellX, cellY, cellSize, animTime, 0f);
				addVerticalPairAnim(found, tweens, board, x, y - 1, cellX, cellY, cellSize, animTime, 0f);
				addVerticalPairAnim(found, tweens, board, x, y + 1, cellX, cellY, cellSize, animTime, 0f);					
			}
						
			// Flag 16 wins over 8, and these pairs use the cell's own start delay.
			if (found.hasFlag(16))
			{				
				addVerticalPairAnim(found, tweens, board, x, y, cellX, cellY, cellSize, animTime, startTime);				
			} 
			else if (found.hasFlag(8)) {
				addHorizontalPairAnim(found, tweens, board, x, y, cellX, cellY, cellSize, animTime, startTime);
			}
						
			if (found.hasFlag(1))
			{
				Cell flash = copyCell(found);
				
				// Extra flag 256 wins over 32. Both rays carry the overlay animation and start
				// from this copy's grid position.
				if (found.hasExtraFlag (256))
				{
					addRemoveSameColorLineAnim(state.getOverlayAnim(), flash, tweens, cellX, cellY, cellSize, animTime);					
				} else  if (found.hasExtraFlag (32))
				{
					addRemoveSameColorAnim(state.getOverlayAnim(), flash, tweens, cellX, cellY, cellSize, animTime, false);					
				}

				// After any ray is added, the copy itself still gets a star tween under flag
				// 65536, or a flash tween otherwise.
				if (found.hasFlag(65536))
				{
					SpriteEffects.drawStar(tweens, flash, cellX, cellY, cellSize, animTime, startTime);	
				}
				else					
				{
					SpriteEffects.drawFlash(tweens, flash, cellX, cellY, cellSize, animTime, startTime);
				}
				add (flash);								
			}			
		}
	}



	@Override
	public Cell createEffect() {
		return new Cell(host);
	}


	public void fillStats(BoardStats stats) {
		grid.fillStats(stats);
	}

	/**
	 * Returns the recorded cell only when flag 4 is set, the flag that gets the glow in addAnim;
	 * otherwise, or off the grid, it returns null.
	 */
	public Cell getSpecialCell(int gridX, int gridY) {
		Cell cell = grid.getCell(gridX,gridY);
		if (cell != null && (cell.getFlags() & 4) != 0)
			return cell;
		else
			return null;
	}

	/**
	 * 0x20000 is 131072, the flag whose addAnim branch resets the cell.
	 */
	public Cell getBonusCell(int gridX, int gridY) {
		Cell cell = grid.getCell(gridX,gridY);
		if (cell != null && (cell.getFlags() & 0x20000) != 0)
			return cell;
		else
			return null;
	}

	/**
	 * Resets the recorded cells first, then the layer's effects.
	 */
	public void reset() {
		grid.resetAll();
		clearEffects();
		resetGrid();
	}
	
	public void resetCell (Cell cell)
	{
		cell.reset();
	}

	/**
	 * Two calls with flags 1 and 8 leave 9 on the cell, with the second call's delay.
	 */
	public void setCellFlags(int x, int y, int flags, int delay) {
		grid.setFlags(x, y, flags, delay);		
	}




}
