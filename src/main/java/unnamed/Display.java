package unnamed;

/**
 * The screen as the HUD code asks it: its size, and the state it is drawn in.
 */
public final class Display {
    private int state;

    public int getWidth() {
        return Game.instance.getScreenWidth();
    }

    public int getHeight() {
        return Game.instance.getScreenHeight();
    }

    public int getState() {
        return state;
    }

    /** Draws in the state from now on; clear or now have the whole screen drawn again. */
    public void update(int state, boolean clear, boolean now) {
        this.state = state;
        if (clear || now) {
            Game.invalidate();
        }
    }
}
