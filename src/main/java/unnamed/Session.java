package unnamed;

public final class Session {
    /**
     * The one player of the level, under both names.
     */
    public static Player player;
    public static Player currentPlayer;
    public static Stage stage;
    /** The saved game the run goes on from, once it is started; null before. */
    public static SavedGame current;
}
