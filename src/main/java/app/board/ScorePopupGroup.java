/*
 * Layer of ScoreLabel effects for two kinds of text. showPopup places a label at given pixel
 * coordinates that ignores the layer position, with a fade tween. showScoreAt converts a grid cell
 * to its pixel centre and starts a trail tween using the distance given at construction.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;

import aurelienribon.tweenengine.TweenManager;
import app.engine.Effect;
import app.engine.FontBundle;
import app.engine.GameUtils;
import game.board.SpriteEffects;

public class ScorePopupGroup extends PositionedSprite {
	
	private float distance;
	private FontBundle assets;

	public ScorePopupGroup(FontBundle assets, float distance) {
		this.assets = assets;
		this.distance = distance;
	}

	@Override
	public void initEffect(Effect anim) {
		ScoreLabel label = (ScoreLabel) anim;
		onCreate(label);
	}
	
	public void showPopup(TweenManager tweens, String text, float dx, float dy, Color color) {
		
		ScoreLabel effect = (ScoreLabel) obtainEffect();
		effect.setColor(color);
		// Passing true makes the label ignore this layer's position when drawn.
		effect.setText(text, dx, dy, true);								
		SpriteEffects.drawFadeLine(tweens, effect, -80, 0.2f);		
		add (effect);
	}

	public void showScoreAt(TweenManager tweens, String text, float gridX, float gridY, Color color,
			float cellSize) {
		{
			// Coordinates outside 0 to 8 are only logged, and the label is still shown.
			if (gridX < 0 || gridY < 0 || gridX > 8 || gridY > 8) {
				GameUtils.logDebug("SCORE OUT OF RANGE " + gridX + " " + gridY );
			}
			ScoreLabel effect = (ScoreLabel) obtainEffect();
			effect.setColor(color);
			float halfCell = cellSize * 0.5f;
			// Grid to pixel centre: gridX 3 with cellSize 64 gives 3 * 64 + 32 = 224.
			gridX *= cellSize;
			gridX += halfCell;
			gridY *= cellSize;
			gridY += halfCell;
									
			effect.setText(text, gridX, gridY, false);								
			SpriteEffects.drawTrail(tweens, effect, 40f, distance);		
			add(effect);
			
		}		
	}


	public void onCreate(ScoreLabel anim) {
		// nothing		
	}

	@Override
	public ScoreLabel createEffect() {
		return new ScoreLabel(assets);
	}





}
