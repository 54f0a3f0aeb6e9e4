/*
 * Base for effects drawn in a single layer pass. draw skips every pass except the one frameType
 * returns, adds the offsets a PositionedSprite copied in, and hands position, scale, colour,
 * rotation and origin to drawFrame.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.engine.Effect;
import app.render.ResourceLoader;
import game.board.Actor;

public abstract class AnimatedSprite extends Actor implements Effect, OffsetSprite {

	private float offsetX;
	private float offsetY;

	/**
	 * The layer pass this sprite draws in: Cell returns its frame field, and ScoreLabel always
	 * returns 1.
	 */
	protected abstract int frameType();

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	protected abstract void drawFrame(ResourceLoader resources, SpriteBatch batch, float posX, float posY, float layerZ, float scaleX, float scaleY, Color color, float rot, float originX, float originY, float tint);
	
	@Override
	public void draw(ResourceLoader resources, SpriteBatch batch, float tint, int layer) {
		if (layer != frameType())
			return;
		
		float scaleX = getScaleX();
		float scaleY = getScaleY();
		float posX = getX();
		float posY = getY();
		float layerZ = getLayer();
		
		Color color = getColor();
		
		// Adding the layer's offset lets actor coordinates stay relative to the board position.
		posX += getOffsetX();
		posY += getOffsetY();
		float originX = getOriginX();
		float originY = getOriginY();
		
		drawFrame(resources, batch, posX, posY, layerZ, scaleX, scaleY, color, getRotation(), originX, originY, tint);
	}

	
	@Override
	public void setOffsetY(float yScroll) {
		offsetY = yScroll;
		
	}

	@Override
	public void setOffsetX(float xScroll) {
		offsetX = xScroll;
	}



}
