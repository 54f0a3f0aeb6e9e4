/*
 * Callbacks the platform supplies for debug actions, coin spending, finished levels and
 * per-product level progress.
 */
package app.engine;

import app.prefs.LevelProgressData;

import game.board.Board;

/**
 * Level and coin event hooks, reached through Platform.getGameServices.
 */
public interface GameServices {
    void onDebugAction();

    void onCoinsSpent(int coins);

    void onLevelFinished(boolean visible, boolean animated, String text, int first, int second, int third, Board board);

    void onLevelProgress(String productId, int amount, LevelProgressData levelProgressData);
}
