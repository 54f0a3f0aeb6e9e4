package app.engine;

/**
 * Price, id and coins of a reward.
 */
public interface Reward {
    String getPrice();

    int getId();

    int getCoins();
}
