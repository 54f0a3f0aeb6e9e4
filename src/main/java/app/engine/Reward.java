package app.engine;

/**
 * Name, id and value of a reward.
 */
public interface Reward {
    String getName();

    int getId();

    int getValue();
}
