package unnamed;

// Members used below but declared in other parts of this class:
//   private void resetCommand(int value)
//   private void dispatchCommand(int value)
//   private void releaseWidget(int first, int second)
//   private void clearPendingSlot()
//   public final void leaveState()
//   public final String getString(int first, int second)
//   public static String formatNumber(int value)
//   public final void confirmDialog()
//   private void handleInput(int value)
public final class MenuScreen extends BaseScreen implements Widget {
    public static int scrollRate;
    public static int frameDelay;
    public static int exitSpeed;
    public static int lifeCount;
    public static int fadeRate;
    public static int blinkRate;
    private String[][] stringTable;
    private byte[][] frameData;
    public static boolean busy;
    private int cursorX;
    private int cellOffsetX;
    private int originY;
    private UiElement[] buttons;
    public static boolean[] affordableTiers = {false, true, true, true, true};
    public static boolean[][] cellEnabled = {{false, true, true}, {true, true, true}, {true, true, true}, {true, true, true}, {true, true, true}};
    private UiElement[] rowButtons;
    public static int fadeAmount;
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private static int stateA;
    private static int resumeState;
    private static int gateB;
    private static int defaultState;
    private static int spareState;
    private static int spareState2;
    private static int panelState;
    private static int hardState;
    private static int spareState3;
    private static int spareState4;
    private static int spareState5;
    private static int spareState6;
    private static int spareState7;
    private static int spareState8;
    private static int spareState9;
    private static int hardResumeState;
    private static int hintState;
    private static int activePanel = -1;
    private static UiElement[] actionItems = new UiElement[9];
    private static int stage = -1;
    private static int stepTimer;
    private static int stepCounter;
    private static int minDistance = Integer.MAX_VALUE;
    private static int focusIndex2;
    private static int bonusTimer;
    private static int comboCount;
    private static int extraCountB;
    private static int extraCountC;
    private static int delayTicks;
    private static int reelPhase;
    private static int penaltyValue;
    private static int bestDistance = Integer.MAX_VALUE;
    static boolean debugMode;
    private boolean hasNewRecord;
    private static UiElement[] menuButtons = new UiElement[19];
    private boolean exitRequested2;
    private static int lastSceneIndex = -1;
    private static int pendingCount;
    private boolean gameActive;
    public static int[] primaryOverlayRect = new int[4];
    private static int[] secondaryOverlayRect = new int[4];
    private static int lastRowIndex = -1;
    private static int[][] buttonRows = {{57, 58, 59, 60, 55}, {61, 62, 63, 64, 56}};
    private Widget[] dialogs;
    private Widget activeDialog;
    private static short[][] initialUnits = {{216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7}, {218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7}};
    private int pendingAction2;
    private boolean canAfford;
    private boolean bonusPending;
    private int animSpeed;
    private int comboCount2;
    private boolean blinkOn;
    private static int lastActionC = -1;
    private boolean dialogConfirmed;
    private boolean confirmPressed;
    private int bannerIndex;
    private int bannerCount;
    private int bannerDelay;
    public static boolean fadeFlag;
    public static int currencyId;
    public static boolean isPurchasing;
    public static boolean hardMode;
    private static boolean transitioning;
    private int counterA;
    private boolean choiceMade;
    private int cellWidth;
    private int cellGap;
    private boolean cancelled;
    private int enemyIndex;
    private static int[] frameOrderA = {35, 25, 26, 27, 33, 34, -1, 28, 29, 30, 31, 32, -1, 28, 29, 30};
    private int counterC;
    private int menuPhase;
    private int dirtyCount;
    private int tileCount;
    private int bonusEnd;
    private int labelIndex;
    private boolean alarmSet;

    /**
     * Runs one frame of a staged title animation. Stage -1 means idle and matches no case. Nothing
     * moves while panel 17 is open or while the step widget of group 9 is still running.
     * stepTimer, delayTicks, reelPhase and penaltyValue are static, so stepTimer is the same timer
     * updateSequence counts down, and the two sequences drain each other's waits.
     */
    public final void advanceStage() {
        final boolean panelOpen = activePanel == 17;
        if (panelOpen) {
            return;
        }
        if (!this.isStepComplete(stateA, 9)) {
            return;
        }
        final int screenWidth = Game.instance.getScreenWidth();
        switch (stage) {
            case 0: {
                int x = this.actionItems[0].getX();
                if (x < 0) {
                    final int nextX = x + Game.scaler.perFrame(frameDelay);
                    if (nextX > 0) {
                        x = 0;
                        // Holds item 0 in place for 166 ms once it lands at x = 0.
                        this.stepTimer = 166;
                    } else {
                        x = nextX;
                    }
                    this.actionItems[0].moveTo(x, this.actionItems[0].getY());
                    return;
                }
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    ++stage;
                    this.reelPhase = 0;
                    this.penaltyValue = 0;
                    this.delayTicks = 200;
                    this.actionItems[4].setVisible(true);
                    return;
                }
                break;
            }
            case 1: {
                if (this.reelPhase == 0) {
                    // Shrinks the scale value from 200 to 100 in steps of 20. It then bounces
                    // 100→130→100→130→100 in steps of 10, and penaltyValue counts the turning
                    // points.
                    if ((this.delayTicks -= 20) <= 100) {
                        this.delayTicks = 100;
                        this.reelPhase++;
                    }
                }
                else if (this.reelPhase == 1) {
                    if (this.penaltyValue % 2 == 0) {
                        if ((this.delayTicks += 10) >= 130) {
                            this.delayTicks = 130;
                            this.penaltyValue++;
                        }
                    }
                    else {
                        if ((this.delayTicks -= 10) <= 100) {
                            this.delayTicks = 100;
                            this.penaltyValue++;
                        }
                    }
                    // Both tests are needed. penaltyValue is 2 at the first return to 100 and 3 at
                    // the next 130, so the pulse ends only at the second return to 100, when
                    // penaltyValue is 4.
                    if (this.penaltyValue >= 3 && this.delayTicks == 100) {
                        this.reelPhase++;
                    }
                }
                else {
                    // Reached one frame after the bounce ends, so the final scale of 100 is
                    // applied before the stage changes.
                    ++stage;
                }
                this.actionItems[4].setScale(Game.scaler.scale(this.delayTicks));
                return;
            }
            case 2: {
                final int rightX = this.actionItems[1].getX();
                if (rightX > 0) {
                    final int nextX = rightX - Game.scaler.perFrame(frameDelay);
                    int clampedX;
                    if (nextX < 0) {
                        clampedX = 0;
                        // No pause after item 1 lands: the next subtraction of a positive
                        // frameTime makes the timer negative and moves on.
                        this.stepTimer = 0;
                    }
                    else {
                        clampedX = nextX;
                    }
                    this.actionItems[1].moveTo(clampedX, this.actionItems[1].getY());
                    final int barX = this.actionItems[3].getX();
                    final int nextBarX = barX - Game.scaler.perFrame(frameDelay);
                    // Item 3 moves left with item 1 but is never placed left of bestDistance.
                    this.actionItems[3].moveTo((nextBarX < MenuScreen.bestDistance) ? MenuScreen.bestDistance : nextBarX, this.actionItems[3].getY());
                    return;
                }
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    ++stage;
                    MenuScreen.focusIndex2 = this.actionItems[2].getY();
                    // margin is half the width left beside the scaled frame of item 2. For
                    // example, a 480-wide screen and a 300-wide frame give 90, so the title starts
                    // at x = 390 and slides left in stage 3. If the frame is at least as wide as
                    // the screen, the title keeps its current x.
                    final int margin = (screenWidth - Game.scaler.scale(Game.layout.getFrameWidth(this.actionItems[2].imageId, this.actionItems[2].frameId, 0))) / 2;
                    if (margin > 0) {
                        this.actionItems[2].moveTo(screenWidth - margin, MenuScreen.focusIndex2);
                        return;
                    }
                    break;
                }
                break;
            }
            case 3: {
                final int titleX = this.actionItems[2].getX();
                if (titleX > MenuScreen.minDistance) {
                    int nextX;
                    if ((nextX = titleX - Game.scaler.perFrame(frameDelay)) < MenuScreen.minDistance) {
                        nextX = MenuScreen.minDistance;
                        // A title image with several frames gets a vertical roll (stages 5 and 6)
                        // and a 500 ms pause. A single-frame title waits 2000 ms, and stage 4 then
                        // skips straight to stage 7.
                        if ((MenuScreen.comboCount = Game.layout.getFrameCount(this.actionItems[2].imageId, this.actionItems[2].frameId)) > 1) {
                            MenuScreen.bonusTimer = Game.scaler.scale(Game.layout.getFrameHeight(this.actionItems[2].imageId, this.actionItems[2].getCurrentFrame()));
                            // extraCountB is the top of the roll and extraCountC its bottom, where
                            // the title re-enters after wrapping.
                            MenuScreen.extraCountC = (MenuScreen.extraCountB = this.actionItems[2].getBaseY()) + this.actionItems[2].getHeight();
                            MenuScreen.stepCounter = 0;
                            this.stepTimer = 500;
                        }
                        else {
                            this.stepTimer = 2000;
                        }
                        ++stage;
                    }
                    this.actionItems[2].moveTo(nextX, MenuScreen.focusIndex2);
                    return;
                }
                break;
            }
            case 4: {
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    // stepTimer is 0 in both branches, so stage 7 starts with no pending wait.
                    if (MenuScreen.comboCount > 1) {
                        ++stage;
                        return;
                    }
                    this.stepTimer = 0;
                    stage = 7;
                    return;
                }
                break;
            }
            case 5: {
                final int titleY = this.actionItems[2].getY();
                int nextY = titleY - Game.scaler.perFrame(MenuScreen.lifeCount);
                // The title wraps once it has risen a full frame height above its base, and
                // stepCounter counts the wraps.
                if (nextY < MenuScreen.extraCountB - MenuScreen.bonusTimer) {
                    nextY = MenuScreen.extraCountC;
                    ++MenuScreen.stepCounter;
                }
                if (MenuScreen.stepCounter == 0) {
                    // Stops on the last frame. With bonusTimer 90 and comboCount 3, frameStep is
                    // 30 and the title halts at extraCountB - 60. That is reached before the wrap
                    // point at extraCountB - 90, and the stop check runs only while stepCounter is
                    // 0.
                    final int frameStep = MenuScreen.bonusTimer / MenuScreen.comboCount;
                    if (nextY < MenuScreen.extraCountB - frameStep * (MenuScreen.comboCount - 1)) {
                        nextY = MenuScreen.extraCountB - frameStep * (MenuScreen.comboCount - 1);
                        ++stage;
                        this.stepTimer = 500;
                    }
                }
                this.actionItems[2].moveTo(this.actionItems[2].getX(), nextY);
                return;
            }
            case 6: {
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    stage = 7;
                }
                return;
            }
            case 7: {
                final int leftX = this.actionItems[0].getX();
                final int reelX = this.actionItems[4].getX();
                this.actionItems[2].getX();
                final int offset = Game.scaler.scale(50);
                // Item 0 leaves to the left until half the screen plus a scaled 50 is off screen,
                // and item 4 follows it without a clamp. The left side never holds up the exit.
                if (leftX > -(screenWidth / 2 + offset)) {
                    final int nextLeftX = leftX - Game.scaler.perFrame(MenuScreen.exitSpeed);
                    final int nextReelX = reelX - Game.scaler.perFrame(MenuScreen.exitSpeed);
                    this.actionItems[0].moveTo((nextLeftX < -(screenWidth / 2 + offset)) ? (-(screenWidth / 2 + offset)) : nextLeftX, this.actionItems[0].getY());
                    this.actionItems[4].moveTo(nextReelX, this.actionItems[4].getY());
                }
                final int rightX = this.actionItems[1].getX();
                // The exit waits only for item 1, with item 2 beside it, to reach the right edge.
                // Item 3 keeps drifting right by frameDelay meanwhile.
                if (rightX < screenWidth) {
                    int nextX;
                    if ((nextX = rightX + Game.scaler.perFrame(MenuScreen.exitSpeed)) > screenWidth) {
                        nextX = screenWidth;
                    }
                    this.actionItems[1].moveTo(nextX, this.actionItems[1].getY());
                    this.actionItems[2].moveTo(nextX, this.actionItems[2].getY());
                    this.actionItems[3].moveTo(this.actionItems[3].getX() + Game.scaler.perFrame(MenuScreen.frameDelay), this.actionItems[3].getY());
                    return;
                }
                // stepTimer is 0 when coming from stage 4 or 6, so leaveState runs on the first
                // frame after item 1 reaches the edge.
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    stage = -1;
                    this.leaveState();
                    return;
                }
                break;
            }
            // Stage 8 is not reached by counting up, since stage 7 ends at -1. The title starts
            // enlarged at a scaled (-80, 120), and the saved game, if any, starts now.
            case 8: {
                this.actionItems[2].moveTo(Game.scaler.scale(-80), Game.scaler.scale(120));
                this.actionItems[2].setScale(Game.scaler.scale(300));
                this.stepTimer = 4000;
                ++stage;
                final Widget savedGame;
                if ((savedGame = Globals.stats.getSavedGame()) != null) {
                    savedGame.start();
                    return;
                }
                break;
            }
            case 9: {
                // Shrinks by a scaled 20 per frame down to baseScale. Alpha falls with it and is 0
                // at base scale; for example, with baseScale 100, an unscaled 300 gives (300 -
                // 100) / 5 = 40.
                final int scale = this.actionItems[2].getScale();
                int nextScale;
                if ((nextScale = scale - Game.scaler.scale(20)) <= Game.scaler.scale(Game.baseScale)) {
                    nextScale = Game.scaler.scale(Game.baseScale);
                }
                this.actionItems[2].setScale(nextScale);
                this.actionItems[2].setAlpha((Game.scaler.unscale(nextScale) - Game.baseScale) / 5);
                // The 4000 ms timer ends the stage, so leaveState runs even if the scale has not
                // reached base.
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    stage = -1;
                    this.leaveState();
                }
                break;
            }
        }
    }

    public final void setQuality(final int n) {
        final Widget widget = this.getWidget(7);
        final Widget widget2 = this.getWidget(460);
        widget.setQuality(n);
        widget2.applyQuality(n);
    }

    public final void refreshWidgets() {
        final Widget widget = this.getWidget(7);
        final Widget widget2 = this.getWidget(460);
        widget.refreshWidgets();
        widget2.refreshWidgets();
    }

    public final void setPosition(final int n, final int n2) {
        final Widget widget = this.getWidget(6);
        widget.setPosition(n, n2);
    }

    public final void showMessage(final int titleId, final int bodyId, final int rangeStart, final int rangeEnd) {
        final String message = this.getMessage(titleId);
        final String message2 = this.getMessage(bodyId);
        // An active row overlay is closed and released before the message is shown.
        if (MenuScreen.lastRowIndex != -1) {
            MenuScreen.lastRowIndex = -1;
            this.releaseOverlay();
        }
        // debugMode stays true while the message is up, and hideMessage clears it.
        MenuScreen.debugMode = true;
        final Widget titleWidget = this.getWidget(14);
        titleWidget.setActive(true);
        titleWidget.setVisible(true);
        titleWidget.setText(message);
        final Widget frameWidget = this.getWidget(457);
        frameWidget.setVisible(true);
        frameWidget.setActive(true);
        final Widget bodyWidget;
        (bodyWidget = this.getWidget(13)).setVisible(true);
        this.getWidget(439).setVisible(true);
        bodyWidget.setText(message2);
        final Widget barWidget;
        (barWidget = this.getWidget(15)).setVisible(true);
        final ValueBar bar;
        (bar = (ValueBar) barWidget).setRange(rangeStart, rangeEnd);
        bar.setProgress(0);
        bar.setBlinking(false);
    }

    public final void hideMessage() {
        MenuScreen.debugMode = false;
        if (this.activeDialog != null) {
            this.activeDialog.dismiss();
        }
        this.clearMessageButtons();
    }

    /**
     * Hides the same widgets that showMessage shows.
     */
    private void clearMessageButtons() {
        final Widget titleWidget;
        (titleWidget = this.getWidget(14)).setVisible(false);
        titleWidget.setActive(false);
        this.getWidget(13).setVisible(false);
        this.getWidget(439).setVisible(false);
        this.getWidget(15).setVisible(false);
        this.getWidget(457).setVisible(false);
    }

    public final void setupEntryScreen() {
        Game.instance.hideHud();
        Game.instance.lockInput();
        this.resetCommand(4);
        this.resetCommand(7);
        this.resetCommand(3);
        this.resetCommand(14);
        final Widget savedGame = Globals.stats.getSavedGame();
        for (Widget widget = this.firstInGroup(18); widget != null; widget = widget.nextInGroup(18)) {
            int id = -1;
            final int kind = widget.getKind();
            // Only kinds 300 to 302 in group 18 are touched.
            if (kind != 300 && kind != 301 && kind != 302) {
                continue;
            }
            id = ((UiElement)widget).getId();
            switch (id) {
                default: {
                    continue;
                }
                case 217: {
                    ((UiElement)widget).setAlignment(1, 2);
                    // Widget 217 and text 16 depend on whether a saved game exists.
                    if (savedGame != null) {
                        ((UiElement)widget).setImage(172, true, Game.defaultStyle);
                        continue;
                    }
                    ((UiElement)widget).setImage(173, false, Game.defaultStyle);
                    continue;
                }
                case 16: {
                    ((UiElement)widget).setText(this.getString(1, (savedGame != null) ? 158 : 159));
                    continue;
                }
                case 218: {
                    ((UiElement)widget).setAlignment(1, 0);
                    ((UiElement)widget).setImage(0, true, Game.defaultStyle);
                    continue;
                }
            }
        }
        // Hard mode resumes through its own state.
        this.releaseWidget(MenuScreen.hardMode ? MenuScreen.hardResumeState : MenuScreen.resumeState, 18);
        this.pendingAction2 = 3;
        this.resetCommand(21);
        Game.instance.playMusic(6, false, true);
    }

    public final void setupResultScreen() {
        this.releaseOverlay();
        this.stopTimer();
        // A cancelled run only flags the exit request and builds no result screen.
        if (this.cancelled) {
            this.exitRequested2 = true;
            return;
        }
        Game.instance.hideHud();
        Game.instance.lockInput();
        this.resetCommand(4);
        Widget widget = this.firstInGroup(19);
        while (widget != null) {
            // Kind 999 is the step widget that isStepComplete polls. It is left visible and
            // untouched.
            if (widget.getKind() == 999) {
                widget = widget.nextInGroup(19);
            }
            else {
                // Everything else in group 19 starts hidden, and updateSequence reveals it in
                // order.
                widget.setVisible(false);
                if (widget.getKind() == 302) {
                    String format = null;
                    switch (((UiElement)widget).getId()) {
                        case 41: {
                            format = formatNumber(Stats.distance);
                            MenuScreen.menuButtons[10] = (UiElement)widget;
                            break;
                        }
                        case 37: {
                            if (MenuScreen.hardMode) {
                                format = this.getString(1, 105);
                            }
                            else {
                                format = this.getString(1, 104);
                            }
                            MenuScreen.menuButtons[4] = (UiElement)widget;
                            break;
                        }
                        case 43: {
                            // Play time formatted as [hh:]mm:ss.mmm
                            final int elapsed = Globals.clock.getElapsedMillis();
                            // For example, 3723456 ms gives 01:02:03.456 and 65007 ms gives
                            // 01:05.007. Hours are left out when zero and are not wrapped at 24.
                            final int millis = elapsed % 1000;
                            final int totalSeconds = elapsed / 1000;
                            final int totalMinutes = totalSeconds / 60;
                            final int seconds = totalSeconds % 60;
                            final int hours = totalMinutes / 60;
                            final int minutes = totalMinutes % 60;
                            String hoursText = "";
                            if (hours > 0) {
                                hoursText = hoursText + ((hours < 10) ? "0" : "") + hours + ":";
                            }
                            final String minutesText = hoursText + ((minutes < 10) ? "0" : "") + minutes;
                            final String string = minutesText + ":" + ((seconds < 10) ? "0" : "") + seconds;
                            if (millis >= 100) {
                                format = string + "." + millis;
                            }
                            else if (millis >= 10) {
                                format = string + ".0" + millis;
                            }
                            else {
                                format = string + ".00" + millis;
                            }
                            MenuScreen.menuButtons[14] = (UiElement)widget;
                            break;
                        }
                        case 40: {
                            format = formatNumber(Stats.coins);
                            MenuScreen.menuButtons[8] = (UiElement)widget;
                            break;
                        }
                        case 42: {
                            format = formatNumber(Stats.bonusCount);
                            MenuScreen.menuButtons[12] = (UiElement)widget;
                            break;
                        }
                        case 39: {
                            format = formatNumber(Stats.points);
                            MenuScreen.menuButtons[6] = (UiElement)widget;
                            break;
                        }
                        case 436: {
                            MenuScreen.menuButtons[18] = (UiElement)widget;
                            MenuScreen.menuButtons[18].setVisible(false);
                            break;
                        }
                    }
                    if (format != null) {
                        ((UiElement)widget).setText(format);
                    }
                    // Captions are matched by the entry part of their message id, the same split
                    // getMessage uses.
                    switch (((UiElement)widget).getTextId() % 1000) {
                        default: {
                            break;
                        }
                        case 22: {
                            MenuScreen.menuButtons[17] = (UiElement)widget;
                            break;
                        }
                        case 106: {
                            MenuScreen.menuButtons[5] = (UiElement)widget;
                            break;
                        }
                        case 107: {
                            MenuScreen.menuButtons[7] = (UiElement)widget;
                            break;
                        }
                        case 108: {
                            MenuScreen.menuButtons[9] = (UiElement)widget;
                            break;
                        }
                        case 109: {
                            MenuScreen.menuButtons[11] = (UiElement)widget;
                            break;
                        }
                        case 110: {
                            MenuScreen.menuButtons[13] = (UiElement)widget;
                            break;
                        }
                    }
                }
                else if (widget.getKind() == 202) {
                    widget.setVisible(true);
                    MenuScreen.menuButtons[2] = (UiElement)widget;
                    MenuScreen.menuButtons[2].setBackground(-872415232, 1, 30);
                }
                else if (widget.getKind() == 300) {
                    switch (((UiElement)widget).getId()) {
                        case 34: {
                            MenuScreen.menuButtons[0] = (UiElement)widget;
                            break;
                        }
                        case 35: {
                            MenuScreen.menuButtons[1] = (UiElement)widget;
                            break;
                        }
                        case 36: {
                            MenuScreen.menuButtons[3] = (UiElement)widget;
                            break;
                        }
                    }
                }
                widget = widget.nextInGroup(19);
            }
        }
        this.dispatchCommand(19);
        // These four must have been found in group 19 (ids 34, 36, 37 and 35), or this line fails.
        MenuScreen.menuButtons[0].setVisible(true);
        MenuScreen.menuButtons[3].setVisible(true);
        MenuScreen.menuButtons[4].setVisible(true);
        MenuScreen.menuButtons[1].setVisible(true);
        MenuScreen.lastSceneIndex = 0;
        this.hasNewRecord = false;
        // Hard mode skips the grid and always takes the new-record path with bannerCount 1.
        if (MenuScreen.hardMode) {
            MenuScreen.isPurchasing = true;
            this.bannerCount = 1;
            this.hasNewRecord = true;
        }
        else {
            // nextIndex reads bannerCount without changing it, so both calls return the same cell.
            // The second call only repeats the transitioning check.
            final int nextIndex = this.nextIndex();
            final int checkIndex = this.nextIndex();
            boolean unlocked = false;
            // A bannerCount of 0 never unlocks a cell, nor does an index past 14.
            if (checkIndex < 15 && this.bannerCount != 0) {
                unlocked = MenuScreen.cellEnabled[checkIndex / 3][checkIndex % 3];
            }
            if (unlocked) {
                this.cellWidth = nextIndex / 3;
                this.cellGap = nextIndex % 3;
                this.counterA = 1;
                this.choiceMade = true;
                // Clears the cell so a later visit to it does not unlock it again. The tier flag
                // for its row is cleared too.
                MenuScreen.affordableTiers[this.cellWidth] = false;
                MenuScreen.cellEnabled[this.cellWidth][this.cellGap] = false;
                this.rowButtons[0].setImage(1 + this.cellWidth, true, Game.defaultStyle);
                this.rowButtons[1].setText(this.getString(1, 155 + this.cellGap));
                this.rowButtons[2].setText(this.getString(1, 150 + this.cellWidth));
                this.hasNewRecord = true;
            }
            // Stores one past the chosen cell, so the next result steps on from it.
            this.bannerCount = nextIndex + 1;
        }
        Game.instance.playMusic(10, false, true);
        Game.instance.refresh();
    }

    public final void updateSequence() {
        if (!this.isStepComplete(MenuScreen.gateB, 17)) {
            return;
        }
        // Shows the results in order: wait for the background widget, wait out stepTimer, reveal
        // the five rows 500 ms apart, show the prompt, then wait for key 16. stepTimer is shared
        // with advanceStage, so the first wait uses whatever is left in it.
        switch (MenuScreen.lastSceneIndex) {
            case 0: {
                if (MenuScreen.menuButtons[2].isFinished()) {
                    ++MenuScreen.lastSceneIndex;
                    return;
                }
                break;
            }
            case 1: {
                if ((MenuScreen.stepTimer -= Game.frameTime) < 0) {
                    ++MenuScreen.lastSceneIndex;
                    MenuScreen.stepTimer = 500;
                    MenuScreen.menuButtons[5].setVisible(true);
                    MenuScreen.menuButtons[6].setVisible(true);
                    MenuScreen.pendingCount = 0;
                    return;
                }
                break;
            }
            case 2: {
                if ((MenuScreen.stepTimer -= Game.frameTime) < 0) {
                    ++MenuScreen.pendingCount;
                    Game.instance.playSound(24);
                    if (MenuScreen.pendingCount == 5) {
                        ++MenuScreen.lastSceneIndex;
                        return;
                    }
                    MenuScreen.stepTimer = 500;
                    // After the first pair 5/6, reveals pairs 7/8, 9/10, 11/12 and 13/14. The
                    // fifth tick only plays the sound and moves on.
                    MenuScreen.menuButtons[5 + (MenuScreen.pendingCount << 1)].setVisible(true);
                    MenuScreen.menuButtons[6 + (MenuScreen.pendingCount << 1)].setVisible(true);
                    return;
                }
                break;
            }
            case 3: {
                ++MenuScreen.lastSceneIndex;
                MenuScreen.menuButtons[17].setVisible(true);
                return;
            }
            case 4: {
                // The branches are tried in order: hard mode, then transitioning, then a new
                // record, then the default. HUD and input are restored here only when there is no
                // new record.
                if (Game.isKeyPressed(16)) {
                    this.resetCommand(19);
                    if (!this.hasNewRecord) {
                        Game.instance.showHud();
                        Game.instance.unlockInput();
                        this.dispatchCommand(4);
                    }
                    if (MenuScreen.hardMode) {
                        this.bannerDelay = 1;
                        this.releaseWidget(MenuScreen.hardState, 19);
                        MenuScreen.hardMode = false;
                    }
                    else if (MenuScreen.transitioning) {
                        this.alarmSet = true;
                        this.releaseWidget(MenuScreen.hintState, 19);
                    }
                    else if (this.hasNewRecord) {
                        this.dispatchCommand(13);
                        this.releaseWidget(MenuScreen.panelState, 13);
                    }
                    else {
                        this.releaseWidget(MenuScreen.defaultState, 19);
                    }
                    this.resetCommand(21);
                    return;
                }
                break;
            }
        }
    }

    /**
     * Picks a cell in a 5×3 grid of 15 cells. It starts from bannerCount - 1, steps 3 cells on and
     * wraps by subtracting 14. Column 2 of rows 1 and 3 is skipped by stepping 3 more. For
     * example, bannerCount 1 gives 3, bannerCount 3 gives 8 (5 is skipped) and bannerCount 13
     * gives 1. Cell 14 repeats itself and, when group 19 is enabled, sets transitioning.
     */
    public final int nextIndex() {
        int n = this.bannerCount - 1;
        if (n == 14) {
            if (super.isEnabled(19)) {
                MenuScreen.transitioning = true;
            }
        }
        else if ((n += 3) > 14) {
            n -= 14;
        }
        final int row = n / 3;
        final int column = n % 3;
        if (column == 2 && (row == 1 || row == 3)) {
            n += 3;
        }
        return n;
    }

    /**
     * Negative ids give null, and any other id indexes dialogs directly.
     */
    public final Widget getWidget(final int n) {
        if (n >= 0) {
            return this.dialogs[n];
        }
        return null;
    }

    public final void setSlot(final int n, final int n2) {
        this.getWidget(10).setSlot(n, n2);
    }

    public final boolean isEnabled(final int n) {
        return super.isEnabled(n);
    }

    /**
     * Checks run in priority order. 39 or 17 blocks everything, 4 or 21 wins over 35, 35 over 25,
     * and 25 over 28.
     */
    public final void checkPending() {
        if (super.isEnabled(39)) {
            return;
        }
        if (super.isEnabled(17)) {
            return;
        }
        final boolean enabled4 = super.isEnabled(4);
        final boolean enabled35 = super.isEnabled(35);
        final boolean enabled21 = super.isEnabled(21);
        final boolean enabled25 = super.isEnabled(25);
        final boolean enabled28 = super.isEnabled(28);
        if (!enabled4 && !enabled21) {
            if (enabled35) {
                // A bonusEnd of 0 or 10 releases with 17, and any other value releases with 1.
                if (this.bonusEnd != 10 && this.bonusEnd != 0) {
                    this.releaseWidget(1, 35);
                    return;
                }
                this.releaseWidget(17, 35);
                return;
            }
            if (enabled25) {
                // With 25 enabled and canAfford false, nothing happens and 28 is not checked.
                if (this.canAfford) {
                    this.animSpeed = 1;
                    this.handleInput(this.comboCount2);
                    return;
                }
            }
            else if (enabled28) {
                this.bannerIndex = 2;
                this.confirmDialog();
            }
            return;
        }
        this.releaseWidget(10, 21);
    }

    /**
     * Message ids pack a table and an entry: 2045 reads entry 45 of table 1.
     */
    public final String getMessage(final int n) {
        return this.getString(n / 1000 - 1, n % 1000);
    }

    public final void startIntro() {
        // Does nothing while the game is busy. The widgets 53 and 54 shown here are hidden again
        // by setTime with a value of zero or less.
        if (!Game.isBusy()) {
            this.dispatchCommand(7);
            this.getWidget(53).setVisible(true);
            this.getWidget(54).setVisible(true);
        }
    }

    public final void setScroll(final int n, final int n2) {
        this.getWidget(66).scrollTo(n, n2);
    }

    public final void setVolume(final int n) {
        // Option 7 is cleared before command 7 is dispatched.
        this.setOption(7, false);
        this.dispatchCommand(7);
        this.getWidget(65).setVolume(n);
    }

    public final void setTime(final int n) {
        if (n <= 0) {
            this.getWidget(53).setVisible(false);
            this.getWidget(54).setVisible(false);
        }
        else {
            this.getWidget(54).setTime(n);
        }
    }

    public final void disableTimers() {
        this.resetCommand(7);
        this.resetCommand(3);
        this.setOption(7, false);
        this.setOption(3, false);
    }

    public final void onWidgetEvent(final Widget associatedWidget) {
        this.clearPendingSlot();
    }

    // True when the step widget of the given group is done, or when the group has none.
    private boolean isStepComplete(final int id, final int group) {
        boolean complete = true;
        final Widget step;
        if ((step = (Widget) this.findWidget(id, group, 999)) != null) {
            complete = step.isDone();
        }
        return complete;
    }

    public final int getScreenType() {
        return 1;
    }

    public final int[] getValues() {
        return null;
    }

    public final void setLevel(final int n) {
        this.getWidget(45).setLevel(n);
    }

    public final void setCount(final int n) {
        this.getWidget(8).setCount(n);
    }

    public final void setAmount(final int n) {
        this.getWidget(4).setAmount(n);
        this.getWidget(456).applyAmount(n);
    }

    public final void setLives(final int n) {
        final Widget widget;
        // A null entry for widget 438 is skipped.
        if ((widget = this.getWidget(438)) != null) {
            widget.setLives(n);
        }
    }

    public final void setBonus(final int n) {
        final Widget widget;
        if ((widget = this.getWidget(97)) != null) {
            widget.setBonus(n);
        }
    }

    public final void startTimer() {
        // The overlay rectangles are filled before command 3 is dispatched.
        Game.layout.getBounds(3, 18, 16, 0, primaryOverlayRect);
        Game.layout.getBounds(3, 18, 16, 1, secondaryOverlayRect);
        this.setOption(3, false);
        this.dispatchCommand(3);
        this.gameActive = true;
    }

    public final void stopTimer() {
        this.gameActive = false;
        this.resetCommand(3);
    }

    /**
     * Command 3 is dispatched here and again inside startTimer.
     */
    private void releaseOverlay() {
        this.resetCommand(14);
        this.dispatchCommand(3);
        this.startTimer();
    }
}
