/*
 * Effect layer with a position that prepare copies into each effect as its draw offset. Because of
 * the cast in prepare, every effect this layer holds must implement OffsetSprite.
 */
package app.board;

import app.engine.Effect;
import app.engine.EffectLayer;

public abstract class PositionedSprite extends EffectLayer {

	private float x;
	private float y;

	@Override
	public void prepare(Effect effect) {
		copyOffsetTo((OffsetSprite) effect);
	}
	

	public void copyOffsetTo(OffsetSprite sprite) {
		sprite.setOffsetX(getX() );	
		sprite.setOffsetY(getY() );			
	}
	
	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public void setX(float dx) {
		this.x = dx;
	}

	public void setY(float dy) {
		this.y = dy;
	}

}
