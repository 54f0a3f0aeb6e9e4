/*
 * Effect that accepts the x and y offset a layer copies in before drawing.
 */
package app.board;

import app.engine.Effect;

public interface OffsetSprite extends Effect {

	void setOffsetY(float i);

	void setOffsetX(float xScroll);

}
