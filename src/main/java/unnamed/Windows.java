package unnamed;

/**
 * The windows the scripts open and close: the groups of the active screen. It keeps which window
 * is selected and how far the windows are scrolled; pausing and locking are the game's own.
 */
public final class Windows {
    private int selected = -1;
    private int scrollX;
    private int scrollY;

    /** Opens a window by running its script in its group, as a script command 706 does. */
    public static void openWindow(int group, int script, boolean modal) {
        MenuScreen.activeScene.releaseWidget(script, group);
    }

    public static void setSlot(int slot, int value) {
        MenuScreen.activeScene.setSlot(slot, value);
    }

    public void open(int id) {
        MenuScreen.activeScene.dispatchCommand(id);
    }

    public void close(int id) {
        MenuScreen.activeScene.resetCommand(id);
        deselect(id, 0);
    }

    public void clear() {
        for (int id = 0; id < 40; id++) {
            close(id);
        }
    }

    public void select(int id, int flags) {
        selected = id;
    }

    public void deselect(int id, int flags) {
        if (selected == id) {
            selected = -1;
        }
    }

    public void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    public void refresh() {
        MenuScreen.activeScene.refresh();
    }

    public void setPaused(boolean paused) {
        Game.instance.setPaused(paused);
    }

    public void setLocked(boolean locked) {
        Game.instance.setInputLocked(locked);
    }
}
