package game.board;

import app.board.TextSink;

/**
 * A board view that also receives text and sound requests.
 */
public interface GameView extends TextSink, ScoreListener {
    void onCellEvent(int type, int x, int y, int delay);
}
