package game.board;

import app.board.TextSink;

/**
 * A board view that also receives text and score events.
 */
public interface GameView extends TextSink, ScoreListener {
    void onSwap(int x1, int y1, int x2, int y2);
}
