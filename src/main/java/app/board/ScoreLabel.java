/*
 * Bitmap text effect drawn only in layer pass 1. When hidden is true, both offsets read as zero,
 * so the text draws at its own coordinates instead of following the owning layer's position.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.engine.FontBundle;
import app.render.ResourceLoader;
import game.board.BitmapLabel;

public class ScoreLabel extends AnimatedSprite {

	
	@Override
	protected int frameType() {
		return 1;
	}
	
	@Override
	public float getOffsetX() {
		if (isHidden())
			return 0f;
		
		return super.getOffsetX();
	}
	
	@Override
	public float getOffsetY() {
		if (isHidden())
			return 0f;
		
		return super.getOffsetY();
	}
	
	@Override
	protected void drawFrame(ResourceLoader resources, SpriteBatch batch, float posX, float posY, float layerZ, float scaleX, float scaleY, Color color, float rot, float originX, float originY, float tint) {
		Color drawColor = getColor();
		// Keeps this label's own colour but takes the alpha of the colour passed in.
		drawColor.a = color.a;
		label.draw(resources, batch, posX, posY, drawColor);
	}

	private BitmapLabel label;

	private boolean hidden;
	
	public ScoreLabel(FontBundle fonts)
	{
		label = new BitmapLabel(fonts);
	}

	/**
	 * posX and posY become the label's own offset, and the sprite is left invisible.
	 */
	public void setText(String scoreText, float posX, float posY, boolean isHidden) {
		label.setOffset(posX, posY);
		label.setText(scoreText);
		setVisible(false);
		setHidden(isHidden);
		
	}

	public boolean isHidden() {
		return hidden;
	}

	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	
}
