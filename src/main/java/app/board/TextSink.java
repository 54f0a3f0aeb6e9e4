/*
 * Receiver for a coloured string or a score label placed at a grid cell.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;

public interface TextSink {

	void showText(int gridX, int gridY, int size, Color color, String string);

	void showLabel(int gridX, int gridY, int size, String score);


}
