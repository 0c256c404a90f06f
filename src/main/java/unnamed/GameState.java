package unnamed;

public final class GameState {
    /** Score of the run being played, made when a level starts; null outside a run. */
    public static Score current;
    /** The saved game, null while the record store holds none. */
    public static SavedGame player;
}
