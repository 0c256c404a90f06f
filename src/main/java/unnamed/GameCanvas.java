package unnamed;

/**
 * The engine under the names the shop code uses: each member hands on to Game's.
 */
public final class GameCanvas {
    /** The engine object, set with Game.instance. */
    public static Game instance;
    /** The frame time, set with Game.frameTime by Game.advance. */
    public static int tick = Game.FRAME_MS;
    public static final MathUtil converter = Game.math;

    public static boolean isKeyPressed(int mask) {
        return Game.isKeyPressed(mask);
    }

    public static boolean isSyncSuspended() {
        return Game.isStopped();
    }

    public static boolean isRenderSuspended() {
        return Game.isSuspended();
    }

    /** No widget keeps the focus. */
    public static void resetSelection() {
        Game.instance.setFocus(-1);
        Game.instance.updateFocus();
    }
}
