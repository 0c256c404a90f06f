package unnamed;

/**
 * Totals of the run being played, shown on the result screen, and the saved game.
 */
public final class Stats {
    public static int distance;
    public static int coins;
    public static int bonusCount;
    public static int points;

    /** The saved game, or null while the record store holds none. */
    public Widget getSavedGame() {
        return GameState.player;
    }
}
