package app.engine;

import app.prefs.LevelProgressData;

import game.board.Board;

/**
 * Purchase and message services, reached through Platform.getPurchases.
 */
public interface GameServices {
    void reset();

    void setCoins(int coins);

    void showMessage(boolean visible, boolean animated, String text, int first, int second, int third, Board board);

    void startPurchase(String productId, int amount, LevelProgressData levelProgressData);
}
