package app.engine;

/**
 * A shop entry: a billing item id, its price text as the name (null when unknown) and its coins
 * as the value.
 */
public class Entry implements Reward {
    private int id;
    private String price;
    private int coins;

    public Entry(int id, String price, int coins) {
        this.id = id;
        this.price = price;
        this.coins = coins;
    }

    @Override // app.engine.Reward
    public String getName() {
        return this.price;
    }

    @Override // app.engine.Reward
    public int getId() {
        return this.id;
    }

    @Override // app.engine.Reward
    public int getValue() {
        return this.coins;
    }
}
