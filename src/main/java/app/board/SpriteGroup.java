/*
 * Owns the grid layer and two score layers and draws, cleans up and disposes them together. All
 * three must be set through the setters before draw, update or dispose, since the fields start
 * null. Layer pass 0 draws only the grid; any other pass draws leading, then the grid, then
 * trailing, so trailing text lands on top.
 */
package app.board;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Disposable;

import app.render.ResourceLoader;

public class SpriteGroup implements Disposable {
	
	private ScorePopupGroup trailing;
	private ScorePopupGroup leading;
	private AnimatedGrid boardSprite;
	
	public void draw(ResourceLoader resources, SpriteBatch batch, float dx, float dy, float tint, int layer) {
		if (layer == 0)
		{
			// Positions are set again on every call, so each pass uses the latest dx and dy as the
			// offset for every effect.
			boardSprite.setX(dx);
			boardSprite.setY(dy);
			boardSprite.drawAll(resources, batch, tint, layer);
		}
		else
		{
			
			leading.setX(dx);
			leading.setY(dy);
			
			boardSprite.setX(dx);
			boardSprite.setY(dy);
			
			trailing.setX(dx);
			trailing.setY(dy);
			
			leading.drawAll(resources, batch, tint, layer);	
			
			boardSprite.drawAll(resources, batch, tint, layer);
			
			trailing.drawAll(resources, batch, tint, layer);	
		}
	}

	public ScorePopupGroup getTrailing() {
		return trailing;
	}

	public ScorePopupGroup getLeading() {
		return leading;
	}

	public AnimatedGrid getAnimatedGrid() {
		return boardSprite;
	}

	@Override
	public void dispose() {
		// Each layer is set to null after disposal, so later calls to draw or update throw a
		// NullPointerException.
		leading.dispose();
		leading = null;
		boardSprite.dispose();
		boardSprite = null;
		trailing.dispose();
		trailing = null;		
	}

	public void setTrailing(ScorePopupGroup popupGroupTrailing) {
		this.trailing = popupGroupTrailing;
	}

	public void setLeading(ScorePopupGroup popupGroupLeading) {
		this.leading = popupGroupLeading;
	}

	public void setAnimatedGrid(AnimatedGrid boardMirror) {
		this.boardSprite = boardMirror;
	}

	public void update() {
		leading.removeFinished();
		boardSprite.removeFinished();
		trailing.removeFinished();
	}
	

}
