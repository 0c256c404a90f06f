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
    /** Asked by widget code 461 (Button.handleTimer), which no page has; the frame loop does not act on it. */
    public static boolean restartPending;
    private boolean paused;
    private int mode;
    /** Set once the level in play has ended, until the next one starts. */
    private boolean levelEnded;
    private int focusId = -1;
    private int musicLevel = 100;
    private int soundLevel = 100;
    public String message;
    public int messageType;

    public static void advance(int ms) {
        frameTime = deltaTime = defaultMode = animations = defaultTiming = ms;
        tick = currentTime = currencyId = defaultStyle = GameCanvas.tick = ms;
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

    /** Keeps a saved game up to date; only progress made (saveState) makes one. */
    public static void saveProgress() {
        if (GameState.player != null) {
            instance.saveState();
        }
    }

    /**
     * One frame of the loop: the clock, a key pressed where the unlock notice shows hides it, the
     * screen's open groups, the world, the play time, the HUD and the end of the level in play
     * (unless paused), then the keys are used.
     */
    public void frame(int ms) {
        advance(ms);
        MenuScreen screen = (MenuScreen) MenuScreen.activeScene;
        if (notice != null && keys != 0 && screen.getDrawList().contains(notice)) {
            notice.setVisible(false);
            notice = null;
        }
        screen.updateScreen();
        // Play runs on its screen (group 22): closed under it, as when the phone suspends the
        // game, play stops as at its end (event 508) and its overlay closes.
        if (mode == -1 && !screen.isEnabled(22)) {
            screen.handleAction(508);
            screen.resetCommand(21);
        }
        if (Session.stage != null && !paused) {
            Session.stage.update();
        }
        if (mode == -1 && !paused && !levelEnded) {
            Globals.clock.advance(ms);
            screen.setAmount(Stats.points);
            screen.setCount(Stats.coins);
            screen.setBonus(Stats.bonusCount);
            screen.setLevel(screen.getChosenIndex() - 1);
            screen.setTime(Globals.clock.getElapsedMillis());
            checkLevelEnd();
        }
        clearKeys();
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
        setMode(mode == 0 ? -1 : 0);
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

    /** Other names of the frame time, as MenuScreen reads it; advance sets them too. */
    public static int tick = FRAME_MS;
    public static int currentTime = FRAME_MS;
    public static int currencyId = FRAME_MS;
    public static int defaultStyle = FRAME_MS;
    public static final MathUtil tools = math;
    public static final MathUtil utils = math;
    public static final MathUtil pathFinder = math;
    public static final TextMetrics titleLabel = textMetrics;
    public static final FrameSizes layout = new FrameSizes();
    public static final Display display = new Display();
    /** Resting scale of the intro title, in design units. */
    public static int baseScale = baseValue;
    /** How far past its bar a bar's end piece slides. */
    public static int slideDistance;
    /** Score of the last run played. */
    public static int recentScore;
    /** Log lines are printed while the console is on. */
    public static boolean consoleOn;
    /** Codes of the languages that have texts (texts/languages.txt); texts/CODE.txt holds each one's. */
    public static final String[] languages = readLines("/texts/languages.txt");
    /** Set while the phone keeps the game in the background, and once the game is leaving. */
    public static boolean suspended;
    public static boolean stopped;
    /** Guards of the menu code, all false in normal play. */
    public static boolean frozen;
    public static boolean busy;
    public static boolean inputBlocked;
    public static boolean updateBlocked;
    public static boolean dialogLocked;
    public static boolean skipOptional;
    public static boolean skipExtra;
    public static boolean twoPlayerEnabled;
    public static boolean bonusStageEnabled;
    /** Key bits held down, and the keypad keys (0 to 8 digits 1 to 9, 9 '*', 10 '0', 11 '#') pressed and released, -1 for none. */
    public static int held;
    private static int pressedKey = -1;
    private static int releasedKey = -1;
    private int rightCommand;
    private int leftCommand;
    private int middleCommand = -1;
    private boolean hudShown = true;
    /** Set while the keys do not steer the run. */
    private boolean controlsLocked;
    private int pendingScreen = -1;
    /** The unlock notice while it is shown. */
    private Widget notice;
    private int phase;
    private int musicId = -1;
    private boolean musicLoop;

    /** The phone's text box: open while the player types into it; its text, null when cancelled. */
    private static boolean textOpen;
    private static boolean textCancellable;
    private static String text;

    public void openTextInput(String prompt, boolean cancellable) {
        textOpen = true;
        textCancellable = cancellable;
        text = "";
    }

    public boolean isTextInputOpen() {
        return textOpen;
    }

    public String getTextInput() {
        return text;
    }

    /** The phone's key events: bits as the code tests them, and the keypad key or -1. */
    public static void keyPressed(int bits, int keypad) {
        if (textOpen) {
            if (keypad >= 0 && keypad <= 10 && keypad != 9) {
                text += keypad == 10 ? '0' : (char) ('1' + keypad);
            } else if ((bits & (16 | 128)) != 0) {
                textOpen = false;
            } else if ((bits & 256) != 0 && textCancellable) {
                text = null;
                textOpen = false;
            }
            return;
        }
        keys |= bits;
        held |= bits;
        if (keypad >= 0) {
            pressedKey = keypad;
        }
    }

    public static void keyReleased(int bits, int keypad) {
        held &= ~bits;
        if (keypad >= 0) {
            releasedKey = keypad;
        }
    }

    public static boolean isKeyHeld(int mask) {
        return (held & mask) != 0;
    }

    /** The key presses are used: none is seen again. */
    public static void clearKeys() {
        keys = 0;
        pressedKey = releasedKey = -1;
    }

    public static void releaseKeys() {
        clearKeys();
    }

    public int getPressedKey() {
        return pressedKey;
    }

    public int getReleasedKey() {
        return releasedKey;
    }

    /** Forgets the keys held and the keypad keys; the keys pressed this frame stay. */
    public void resetInput() {
        held = 0;
        pressedKey = releasedKey = -1;
    }

    public static boolean isSuspended() {
        return suspended;
    }

    public static boolean isStopped() {
        return stopped;
    }

    public static boolean isFrozen() {
        return frozen;
    }

    public static boolean isBusy() {
        return busy;
    }

    public static boolean isInputBlocked() {
        return inputBlocked;
    }

    public static boolean isUpdateBlocked() {
        return updateBlocked;
    }

    public static boolean isInputLocked() {
        return inputLocked;
    }

    public static boolean isDialogLocked() {
        return dialogLocked;
    }

    public static boolean skipOptionalPages() {
        return skipOptional;
    }

    public static boolean skipExtraPage() {
        return skipExtra;
    }

    public boolean isTwoPlayerEnabled() {
        return twoPlayerEnabled;
    }

    public boolean isBonusStageEnabled() {
        return bonusStageEnabled;
    }

    /** The whole screen is to be drawn again: the frame loop draws all of it every frame. */
    public static void invalidate() {
    }

    public void refresh() {
        invalidate();
    }

    public int getScreenWidth() {
        return WIDTH;
    }

    public void setRightCommand(int command) {
        rightCommand = command;
    }

    public void setLeftCommand(int command) {
        leftCommand = command;
    }

    public void setMiddleCommand(int command) {
        middleCommand = command;
    }

    public void hideHud() {
        hudShown = false;
    }

    public void showHud() {
        hudShown = true;
    }

    public void lockInput() {
        controlsLocked = true;
    }

    public void unlockInput() {
        controlsLocked = false;
    }

    public void setPendingScreen(int group) {
        pendingScreen = group;
    }

    /** Leaves the menus for play, opening the pending screen if there is one. */
    public void leaveMenu() {
        setMode(-1);
        if (pendingScreen >= 0) {
            openScreen(pendingScreen, false, false);
        }
    }

    public void resumeLoop() {
        setPaused(false);
    }

    /**
     * 0 while the menus run (the screen opens in it), -1 in play. Play starts on the level the
     * screen has chosen: its world is read from /levels/N.bin, the map laid out for it, the run's
     * score, totals and clock started, the ready/go intro and the time shown. Leaving play drops
     * the world and saves the progress; a
     * finished level (not the special run, which ends in the purchase check) first unlocks the
     * shop rows its level reaches, whose notice or finishStage takes the player back to the
     * stage grid.
     */
    public void setMode(int mode) {
        MenuScreen screen = (MenuScreen) MenuScreen.activeScene;
        if (mode == -1 && this.mode != -1) {
            Session.stage = new Stage(screen);
            Session.stage.load(GameCanvas.read("/levels/" + screen.getChosenIndex() + ".bin"));
            screen.layoutPanels();
            Stats.points = Stats.coins = Stats.distance = Stats.bonusCount = 0;
            GameState.current = new Score(1);
            Globals.clock.start();
            ((Button) screen.getWidget(220)).restartIntro();
            screen.startIntro();
            paused = false;
            levelEnded = false;
        } else if (mode != -1 && this.mode == -1) {
            Session.stage.unload();
            Session.stage = null;
            Session.player = Session.currentPlayer = null;
            GameState.current = null;
            if (levelEnded && !MenuScreen.isPurchasing) {
                screen.unlockAvailableItems();
            }
            MenuScreen.isPurchasing = false;
            if (levelEnded) {
                saveState();
            } else {
                saveProgress();
            }
        }
        this.mode = mode;
    }

    /**
     * The level ends once its task is done (its reward given) and the reward and bonus panels
     * have closed: the time is put away, the closing runs, and the result screen follows it.
     */
    private void checkLevelEnd() {
        MenuScreen screen = (MenuScreen) MenuScreen.activeScene;
        if (!levelEnded && Session.player.getSelectedUnit() == null && !screen.isEnabled(17) && !screen.isEnabled(14)) {
            levelEnded = true;
            screen.disableTimers();
            screen.startClosing();
            screen.setupResultScreen();
        }
    }

    /** The screen that has the focus: the one screen. */
    public Panel getFocused() {
        return (Panel) MenuScreen.activeScene;
    }

    /** Keys held into a screen that opens or a run that resumes are forgotten there. */
    public void resetSlots() {
        resetInput();
    }

    public void refreshAll() {
        refresh();
    }

    /*
     * The play controller's own selection, side panel and sidebar, rows and two unit lists: this
     * game has none of them (its HUD is the screen's group 4, opened and closed by the scripts),
     * so what would set them does nothing and each list counts no unit.
     */
    public void select(int index) {
    }

    public void clearAll() {
    }

    /** Play stops (event 508): the menus run again. */
    public void hideAll() {
        setMode(0);
    }

    public void clearPanel() {
    }

    public void showSidebar() {
    }

    public void hidePanel() {
    }

    public void resetPanels() {
    }

    public void restorePanels() {
    }

    public void setRow(int row, boolean shown, boolean now) {
    }

    public int getLeftCount() {
        return 0;
    }

    public int getRightCount() {
        return 0;
    }

    public void resetUnitsA() {
    }

    public void resetUnitsB() {
    }

    public void setLeftEnabled(boolean enabled) {
    }

    public void setRightEnabled(boolean enabled) {
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public void log(String text) {
        if (consoleOn) {
            System.out.println(text);
        }
    }

    /**
     * Shows the notice (widget 425, its text set) and goes on as after it: the notice stays on
     * the screen the player lands on until the next key pressed there.
     */
    public void showNotice() {
        MenuScreen screen = (MenuScreen) MenuScreen.activeScene;
        notice = screen.getWidget(425);
        notice.setVisible(true);
        screen.finishStage();
    }

    public void playEffect(int id) {
        playSound(id);
    }

    /** Plays the tune while music is on; the same tune already set goes on unless restart. */
    public void playMusic(int id, boolean loop, boolean restart) {
        if (id == musicId && !restart) {
            return;
        }
        musicId = id;
        musicLoop = loop;
        refreshMusic();
    }

    public void setMusicOn(boolean on) {
        musicLevel = on ? 100 : 0;
    }

    public boolean isMusicOn() {
        return musicLevel > 0;
    }

    public void setSoundOn(boolean on) {
        soundLevel = on ? 100 : 0;
    }

    public boolean isSoundOn() {
        return soundLevel > 0;
    }

    /** The music setting takes effect: the tune set plays while music is on, none while it is off. */
    public void refreshMusic() {
        if (isMusicOn() && musicId >= 0) {
            Sound.playMusic(musicId);
        } else {
            Sound.stopMusic();
        }
    }

    public void refreshSound() {
        if (!isSoundOn()) {
            Sound.stopEffects();
        }
    }

    /** Reads the options (record 1: music, sound) and the saved game back. */
    public void loadSettings() {
        byte[] options = SavedGame.store.getRecord(SavedGame.OPTIONS);
        if (options != null) {
            setMusicOn(options[0] != 0);
            setSoundOn(options[1] != 0);
        }
        SavedGame.load();
    }

    /** Leaving the options stores them. */
    public void closeOptions() {
        SavedGame.store.setRecord(SavedGame.OPTIONS, new byte[] {
                (byte) (isMusicOn() ? 1 : 0), (byte) (isSoundOn() ? 1 : 0)
            });
    }

    /** The saved game with the progress of now. */
    public SavedGame currentState() {
        if (GameState.player == null) {
            GameState.player = new SavedGame();
            MenuScreen.canContinue = MenuScreen.canSelectStage = true;
        }
        GameState.player.save();
        return GameState.player;
    }

    public void storeState(SavedGame state) {
        if (!state.isSaved()) {
            state.writeRecord();
        }
        Player.flush();
    }

    public void saveState() {
        storeState(currentState());
    }

    public void updateStatus() {
        saveState();
    }

    /** A new game: the saved one is dropped. */
    public void resetPlay() {
        SavedGame.erase();
    }

    public void exitApp() {
        saveProgress();
        stopped = true;
    }

    public String getProperty(String key) {
        return AppProperties.get(key);
    }

    public String readAppProperty(String key) {
        return getProperty(key);
    }

    /** Loads the texts of the language into the screen's tables. */
    public void setLanguage(String code) {
        MenuScreen screen = (MenuScreen) MenuScreen.activeScene;
        String[] lines = readLines("/texts/" + code + ".txt");
        java.util.ArrayList<String> table = new java.util.ArrayList<String>();
        int index = -1;
        for (int i = 0; i <= lines.length; i++) {
            if (i == lines.length || lines[i].startsWith("#")) {
                if (index >= 0) {
                    screen.setLabels(table.toArray(new String[table.size()]), index);
                }
                if (i < lines.length) {
                    index = Integer.parseInt(lines[i].substring(1).trim());
                    table.clear();
                }
            } else {
                table.add(lines[i].replace("\\n", "\n"));
            }
        }
    }

    /** The lines of a text resource, none when there is no such resource. */
    private static String[] readLines(String name) {
        byte[] bytes = GameCanvas.read(name);
        return bytes == null ? new String[0] : new String(bytes, java.nio.charset.StandardCharsets.UTF_8).split("\r?\n");
    }

    /** The transaction buys with the application's billing profiles. */
    public String getTransactionData() {
        return getProperty("IAP-Profiles");
    }

    public void beginTransaction(String profiles) {
        Payment.begin(profiles);
    }

    public int getTransactionStep() {
        return Payment.getStep();
    }

    public int getPurchaseStatus() {
        return getTransactionStep();
    }

    public void startPurchase() {
        beginTransaction(getTransactionData());
    }

    public void cancelTransaction() {
        Payment.cancel();
    }

    public boolean checkCode(int code) {
        return Payment.checkCode(code);
    }

    public void selectPlan(int plan) {
        Payment.selectPlan(plan);
    }

    public void completeTransaction() {
        Payment.complete();
    }

    public String getFirstPrompt() {
        return Payment.getPrompt(1);
    }

    public void submitFirstInput(String answer) {
        Payment.submit(1, answer);
    }

    public String getSecondPrompt() {
        return Payment.getPrompt(2);
    }

    public void submitSecondInput(String answer) {
        Payment.submit(2, answer);
    }

    public String getPriceText(int plan) {
        return Payment.getPriceText(plan);
    }

    public String getSupportNumber(int plan) {
        return Payment.getSupportNumber(plan);
    }

    public int getInfoTextId() {
        return Payment.getInfoTextId();
    }

    public static boolean shouldSkipUpdate() {
        return skipUpdate;
    }

    public static boolean shouldSkipLookup() {
        return skipLookup;
    }

    public Game() {
        instance = app = ui = controller = audio = this;
        GameCanvas.instance = this;
        Config.setUp();
    }
}
