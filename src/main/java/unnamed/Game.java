package unnamed;

public final class Game {
    public static Game instance;
    public static Game app;
    public static Game ui;
    public static Game controller;
    public static Game audio;
    public static final MathUtil math = new MathUtil();
    public static final MathUtil mathUtil = math;
    public static final MathUtil scaler = math;
    public static final MathUtil geometry = math;
    public static boolean skipUpdate;
    public static boolean skipLookup;
    /** Size of the screen, in screen units. */
    public static final int WIDTH = 240;
    public static final int HEIGHT = 320;
    /** One frame of the loop at 30 frames a second, the unit of script delays. */
    public static final int FRAME_MS = 33;
    /**
     * Milliseconds of the current frame, under each name the code reads it by: the time base that
     * animations, scripts and widget timers advance by every frame. advance sets them all.
     */
    public static int frameTime = FRAME_MS;
    public static int deltaTime = FRAME_MS;
    public static int defaultMode = FRAME_MS;
    public static int defaultTiming = FRAME_MS;
    public static int animations = FRAME_MS;
    public static boolean blocked;
    public static boolean halted;
    public static boolean lowPriority;
    public static boolean showCounter = true;
    public static int flags;
    /** Resting draw scale of a widget, and the design-unit base of the code 426 countdown. */
    public static int minLevel = math.scale(100);
    public static int baseValue = 100;
    public static int defaultSpeed = 255;
    public static final TextMetrics textMetrics = new TextMetrics();
    /** Key bits pressed this frame, and the pointer: state 0 away, 1 over the screen, 2 pressed this frame, 3 held. */
    public static int keys;
    public static int pointerX;
    public static int pointerY;
    public static int pointerState;
    public static boolean inputLocked;
    /** Asked of the frame loop, which saves through the record store and restarts the game. */
    public static boolean savePending;
    public static boolean restartPending;
    private boolean paused;
    private int mode;
    private int focusId = -1;
    private int musicLevel = 100;
    private int soundLevel = 100;
    public String message;
    public int messageType;

    public static void advance(int ms) {
        frameTime = deltaTime = defaultMode = animations = defaultTiming = ms;
    }

    public static boolean isBlocked() {
        return blocked;
    }

    public static boolean isHalted() {
        return halted;
    }

    public static boolean isLowPriority() {
        return lowPriority;
    }

    public static boolean isKeyPressed(int mask) {
        return (keys & mask) != 0;
    }

    public static boolean hasKey(int mask) {
        return isKeyPressed(mask);
    }

    public static void saveProgress() {
        savePending = true;
    }

    public void restart() {
        restartPending = true;
    }

    public void playSound(int id) {
        if (soundLevel > 0) {
            Sound.play(id);
        }
    }

    public int getMusicLevel() {
        return musicLevel;
    }

    public int getSoundLevel() {
        return soundLevel;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getScreenHeight() {
        return HEIGHT;
    }

    public boolean isHeld(int[] r) {
        return pointerState == 2 && isOver(r);
    }

    public boolean isInside(int[] r) {
        return pointerState == 3 && isOver(r);
    }

    public boolean isPointing(int[] r) {
        return pointerState == 1 && isOver(r);
    }

    private static boolean isOver(int[] r) {
        return pointerX >= r[0] && pointerX < r[2] && pointerY >= r[1] && pointerY < r[3];
    }

    public void setInputLocked(boolean locked) {
        inputLocked = locked;
    }

    public Widget createScript() {
        ScriptRunner script = new ScriptRunner();
        script.setTimerBase(999);
        return script;
    }

    public void openScreen(int id, boolean replace, boolean animate) {
        MenuScreen.activeScene.dispatchCommand(id);
    }

    public void closeScreen(int id) {
        MenuScreen.activeScene.resetCommand(id);
    }

    public void goBack() {
        MenuScreen.activeScene.checkPending();
    }

    public void setOverlayVisible(boolean visible) {
        if (visible) {
            MenuScreen.activeScene.showOverlay();
        } else {
            MenuScreen.activeScene.hideOverlay();
        }
    }

    public void setFocus(int id) {
        focusId = id;
    }

    public void updateFocus() {
        ((Panel) MenuScreen.activeScene).focusChild(focusId);
    }

    public void toggleMode() {
        mode = mode == 0 ? -1 : 0;
    }

    public void showMessage(String text, int type) {
        message = text;
        messageType = type;
    }

    public void applySettings() {
        saveProgress();
    }

    public void previousPage() {
        MenuScreen.activeScene.previousPage();
    }

    public void nextPage() {
        MenuScreen.activeScene.nextPage();
    }

    public void firstPage() {
        MenuScreen.activeScene.firstPage();
    }

    public void lastPage() {
        MenuScreen.activeScene.lastPage();
    }

    public static boolean shouldSkipUpdate() {
        return skipUpdate;
    }

    public static boolean shouldSkipLookup() {
        return skipLookup;
    }

    public Game() {
        instance = app = ui = controller = audio = this;
        Config.setUp();
    }
}
