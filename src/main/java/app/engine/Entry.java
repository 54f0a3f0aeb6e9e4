/*
 * Value holder for one shop reward: the constructor sets id, price and coins, and the three Reward
 * getters return them unchanged.
 */
package app.engine;

/**
 * A shop entry: a billing item id, its price text (null when unknown) and its coins.
 */
public class Entry implements Reward {
    private int id;
    /**
     * App.getDefaultEntries passes null here, so callers of getPrice must allow for it.
     */
    private String price;
    private int coins;

    public Entry(int id, String price, int coins) {
        this.id = id;
        this.price = price;
        this.coins = coins;
    }

    @Override // app.engine.Reward
    public String getPrice() {
        return this.price;
    }

    @Override // app.engine.Reward
    public int getId() {
        return this.id;
    }

    @Override // app.engine.Reward
    public int getCoins() {
        return this.coins;
    }
}
