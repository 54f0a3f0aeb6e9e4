/*
 * Looks up the string id for a combo index in a fixed table and returns -1 when the index falls
 * outside it.
 */
package game.board;

/**
 * String ids of the texts the board shows for a combo: 0 for a run of 3 cascades, 1 for 4, 2 for
 * 6 or 7, 3 for a pair of bonuses, 4 for a pair of colour bombs.
 */
public final class ComboMessages {
    private static final int[] MESSAGE_IDS = {64, 65, 66, 67, 68};

    private ComboMessages() {
    }

    /**
     * -1, which shows nothing, for an index outside the table.
     */
    public static int messageFor(int combo) {
        // Example: combo 2 returns 66, while 5 or -1 returns -1.
        return combo >= 0 && combo < MESSAGE_IDS.length ? MESSAGE_IDS[combo] : -1;
    }
}
