package unnamed;

public class Score {
    /** Points of each player of the run; a second slot means a two-player run. */
    public final int[] slots;
    /** The counter the HUD shows with two digits. */
    int timer;

    public Score(int players) {
        slots = new int[players];
    }

    public final int getTimer() {
        return timer;
    }

    public static String format() {
        return MenuScreen.formatNumber(Stats.points);
    }
}
