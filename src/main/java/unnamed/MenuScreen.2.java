package unnamed;

/**
 * A menu screen that turns numbered commands and actions into panel and layer visibility changes.
 * It also manages the map markers, the result and challenge panels, and the side buttons they use.
 */
public final class MenuScreen extends Screen implements Component {

    private static final int CONTROL_MAX = 999;

    public static int cursorColumn;
    public static int activeState;
    public static int currentFocusId;
    public static int colOffset;
    public static int lifeCount;
    public static int coinCount;
    public static int extraCount;
    private String[][] labels;
    private byte[][] frameData;
    private byte[][] tileData;
    public static boolean busy;
    private int cursorX;
    private int leftMask;
    private int rightMask;
    private Button[] highlightItems;
    private Button[] buttons;
    /**
     * Rows and columns of enabled cells. Only the very first cell starts disabled.
     */
    public static boolean[][] cellEnabled = {
        {false, true, true},
        {true, true, true},
        {true, true, true},
        {true, true, true},
        {true, true, true},
    };
    private Button[] bigSprites;
    private Button[] skipButtons;
    private int rightSlot;
    private short[][] slotState;
    private int targetWidgetId;
    private static int summaryWidgetId;
    private static int challengeWidgetId;
    private static int bonusWidgetId;
    private static int focusWidgetId;
    private static int lastSlot;
    private static int lastItem;
    private static int buyAmount;
    private static int currentLevelCode;
    private static int stepCount;
    private static int spawnCount;
    private static int waveCount;
    private static int stateCode;
    private static int rowCount;
    private byte lastKey;
    private static int lastPoint;
    /**
     * A value of -1 means no result or challenge panel is active. leaveState checks this before
     * hiding anything.
     */
    private static int activePanel = -1;
    private static int scoreText;
    private static int levelText;
    static int lastResult;
    private static Button[] sideButtons = new Button[9];
    private static int cachedTop = -1;
    private static int bonusEnd = Integer.MAX_VALUE;
    private static int bossHealth;
    private static int pendingCount;
    private static int lastEventId;
    private static int lastCommand;
    /**
     * Integer.MAX_VALUE means no x position has been captured yet. enterState records it only
     * once, until resetState2 restores the sentinel.
     */
    private static int bestDistance = Integer.MAX_VALUE;
    static boolean debugMode;
    private static int lastSceneIndex = -1;
    private static int hiddenCount;
    private boolean gameActive;
    private static int[] bonusValues = new int[4];
    private static Button[] arrowWidgets = new Button[2];
    private static int lastRowIndex = -1;
    private static int[][] buttonRows = {
        {57, 58, 59, 60, 55},
        {61, 62, 63, 64, 56}
    };
    private static short[][] slotItems = {
        {216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7},
        {218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7}
    };
    private int pauseTicks;
    private int pendingAction;
    private boolean blinkOn;
    private int feedbackCode;
    private int comboCount;
    private static int columnCount = 4;
    private int[] columnHeights;
    private boolean pendingFlag;
    private boolean rightState;
    private boolean rightHidden;
    private int bannerIndex;
    private int bannerCount;
    private int hitCount;
    private int missCount;
    public static boolean fadeFlag;
    public static boolean hardMode;
    private static boolean inTransition;
    private int countdown;
    private int counter;
    private int selectionCount;
    private boolean choiceMade;
    private int cellWidth;
    private int cellGap;
    private boolean cancelled;
    private Button cursorWidget;
    private Button focusWidget;
    private Button[] leftColumn;
    private Button[] rightColumn;
    private Component[] elements;
    private int enemyCount;
    private int enemyIndex;
    private int stageCounter;
    private int dirtyCount;
    private int modeCode;
    private boolean supportOpened;
    static boolean debugFlag;

    public final void handleCommand(int command, int value) {
        // Every command is ignored while the game is frozen.
        if (Game.isFrozen()) {
            return;
        }
        switch (command) {
            case 602:
                dispatchCommand(value);
                return;
            case 603:
                setupScreen(value);
                return;
            case 604:
                setLayerVisible(value, true);
                return;
            case 605:
                resetCommand(value);
                return;
            case 606:
                setPanelVisible(value, false);
                return;
            case 607:
                setLayerVisible(value, false);
                return;
            case 608:
                cellGap = value;
                refreshLayout();
                return;
            case 609:
                // Moves the focused controller to the given index and remembers it as bannerCount.
                Game.controller.getFocused().setIndex(value);
                bannerCount = value;
                break;
            default:
                break;
        }
    }

    private void setupScreen(int command) {
        if (command == 33) {
            hideCursor();
            showCursor();
        } else if (command == 32) {
            // Places the map markers for the player, the selection's target and the nearby elements.
            enemyCount = 0;
            enemyIndex = 0;
            clearSelection();
            Player player = Session.player;
            Body body = player;
            Component selected = player.getSelectedUnit();
            Component mapWidget = getWidget(428);
            int centerX = mapWidget.getX();
            int centerY = mapWidget.getMidY();
            Component stage = Session.stage;
            int max = stage.getMax();
            // The percentage is truncated integer division, so 37 of 120 gives 30%. getMax() must
            // be non-zero here.
            int percent = stage.getCurrent() * 100 / max;
            getWidget(427).setText(new StringBuffer().append(percent).append("%").toString());
            int scaledWidth = scaleCoord(stage.getWidth());
            int scaledHeight = scaleCoord(stage.getHeight());
            // The scaled stage is centred on the map widget. A centre of 100 and a scaled width of
            // 41 give 41 >> 1 = 20, so left is 80.
            int left = centerX - (scaledWidth >> 1);
            int top = centerY - (scaledHeight >> 1);
            // The player marker shows only for positions strictly above zero and no larger than
            // the stage size. Anything outside that range hides and disables it.
            if (body.posX > 0 && body.posY > 0 && body.posX <= stage.getWidth() && body.posY <= stage.getHeight()) {
                int x = left + scaleCoord(body.posX);
                int y = top + scaleCoord(body.posY);
                cursorWidget.setPosition(x, y);
                cursorWidget.setVisible(true);
                cursorWidget.setEnabled(true);
            } else {
                cursorWidget.setVisible(false);
                cursorWidget.setEnabled(false);
            }
            if (selected != null) {
                if (selected.isSelected()) {
                    if (selected.getMode() == 6) {
                        Component[] targets;
                        if ((targets = selected.getTargets()) != null) {
                            // In mode 6 the first target is always treated as a GuardUnit. Its
                            // child marker is looked up by the guard's cooldown code.
                            GuardUnit guard = (GuardUnit) targets[0];
                            int x = left + scaleCoord(guard.posX);
                            int y = top + scaleCoord(guard.posY);
                            leftColumn[0].setPosition(x, y);
                            leftColumn[0].setVisible(true);
                            leftColumn[0].setEnabled(true);
                            int code = guard.getCooldownCode();
                            Component child;
                            if ((child = (Component) guard.getChildren().getChild(code, 7)) != null) {
                                int childX = left + scaleCoord(child.getX());
                                int childY = top + scaleCoord(child.getY());
                                focusWidget.setPosition(childX, childY);
                                focusWidget.setVisible(true);
                                focusWidget.setEnabled(true);
                            }
                        }
                    } else {
                        Component target = selected.getTarget();
                        int targetX = 0;
                        int targetY = 0;
                        if (target != null) {
                            int[] bounds = target.getBounds();
                            // Bounds are read as {left, top, right, bottom}, and subtraction binds
                            // tighter than the shift, so this is the midpoint. For example, {10,
                            // 20, 30, 60} gives a centre of (20, 40).
                            targetX = bounds[0] + (bounds[2] - bounds[0] >> 1);
                            targetY = bounds[1] + (bounds[3] - bounds[1] >> 1);
                            int x = left + scaleCoord(targetX);
                            int y = top + scaleCoord(targetY);
                            focusWidget.setPosition(x, y);
                            focusWidget.setVisible(true);
                            focusWidget.setEnabled(true);
                        }
                        for (int i = 0; i < elements.length; i++) {
                            if (elements[i] != null && elements[i] != target) {
                                if (target != null) {
                                    int distance = Game.pathFinder.distance(elements[i].getX() - targetX, elements[i].getY() - targetY);
                                    // Elements whose path cost from the target is under 50 get no
                                    // marker of their own. They would overlap the target's marker.
                                    if (Game.pathFinder.costOf(distance) < 50) {
                                        continue;
                                    }
                                }
                                Component element = elements[i];
                                int x = left + scaleCoord(element.getX());
                                int y = top + scaleCoord(element.getY());
                                // leftColumn must hold at least as many markers as non-skipped
                                // elements, because enemyCount is only reset at the start of
                                // command 32.
                                leftColumn[enemyCount].setPosition(x, y);
                                leftColumn[enemyCount].setVisible(true);
                                leftColumn[enemyCount].setEnabled(true);
                                enemyCount++;
                            }
                        }
                    }
                }
            } else {
                Component[] children;
                if ((children = Session.stage.getChildArray()) != null) {
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].isEnabledSlot()) {
                            int x = left + scaleCoord(children[i].getX());
                            int y = top + scaleCoord(children[i].getY());
                            // rightColumn must hold one marker per enabled child slot of the
                            // stage.
                            rightColumn[enemyIndex].setPosition(x, y);
                            rightColumn[enemyIndex].setVisible(true);
                            rightColumn[enemyIndex].setEnabled(true);
                            enemyIndex++;
                        }
                    }
                }
            }
        } else if (command == 39) {
            cursorX = 7;
            highlightItems = new Button[cursorX];
            if (hardMode) {
                cursorX--;
            }
            int skipped = 0;
            for (int i = 0; i < highlightItems.length; i++) {
                // In hard mode, id 142 is passed over and every later slot shifts up by one. The
                // ids become 140, 141, 143 … 147, while the array still holds seven buttons.
                int widgetId = i + 140 + skipped;
                // In hard mode widget 142 is hidden and skipped.
                if (hardMode && widgetId == 142) {
                    skipped++;
                    widgetId++;
                    ((Button) getWidget(142)).setEnabled(false);
                }
                Button button = (Button) getWidget(widgetId);
                highlightItems[i] = button;
            }
        } else if (command == 17) {
            resetCommand(4);
        } else if (command == 19) {
            resetCommand(4);
        } else if (command == 18) {
            resetCommand(4);
        } else if (command == 10) {
            choiceMade = true;
        } else if (command == 38) {
            Game.controller.resetSlots();
        }
        // This runs for every command, so each branch above only prepares state before the panel
        // is shown.
        setPanelVisible(command, true);
    }

    private void releaseWidget(int widgetId, int value) {
        Component component;
        // A negative value searches every screen. Otherwise that screen is set up first and only
        // its widgets are searched.
        if (value < 0) {
            component = findWidget(widgetId, CONTROL_MAX);
        } else {
            setupScreen(value);
            component = findWidgetIn(widgetId, value, CONTROL_MAX);
        }
        if (component != null) {
            component.ackWidget();
        }
    }

    private void resetCommand(int command) {
        setPanelVisible(command, false);
        setLayerVisible(command, false);
        setPanelVisible(command, false);
        setLayerVisible(command, false);
    }

    private void dispatchCommand(int command) {
        // A pending action turns command 36 into 24, which first closes menus and changes the
        // selection. This does not happen in modes 2 and 12 or during a transition.
        if (command == 36 && pendingAction != -1 && modeCode != 2 && modeCode != 12 && !inTransition) {
            command = 24;
        }
        if (command == 24) {
            closeMenus();
            changeSelection();
            if (feedbackCode == 0) {
                hideDetailControls(false);
            }
        }
        setupScreen(command);
        setLayerVisible(command, true);
    }

    public final void handleAction(int action) {
        switch (action) {
            case 501:
                setVisible(true);
                setEnabled(true);
                Game.controller.setMode(0);
                parseScriptPage(frameData, 0, 0);
                attachPageObjects(tileData, 0, 0);
                clearPendingSlot();
                setPanelVisible(0, true);
                setLayerVisible(0, true);
                return;
            case 503:
                return;
            case 504:
                Game.controller.clearAll();
                // Dropping the page data means action 501 needs it to be set again before use.
                frameData = null;
                tileData = null;
                return;
            case 506: {
                // The checks run in a fixed order: up, then down, then left, then
                // submit/right/confirm. Only the first one that matches records lastKey.
                boolean submitPressed = super.isPressed(4);
                boolean upPressed = superIsPressed(17);
                boolean downPressed = superIsPressed(19);
                boolean leftPressed = superIsPressed(18);
                boolean rightPressed = superIsPressed(16);
                boolean confirmPressed = superIsPressed(21);
                if (upPressed) {
                    resetCommand(17);
                    lastKey = 1;
                    break;
                }
                if (downPressed) {
                    resetCommand(19);
                    lastKey = 2;
                    break;
                }
                if (leftPressed) {
                    resetCommand(18);
                    lastKey = 3;
                    break;
                }
                if (submitPressed || rightPressed || confirmPressed) {
                    resetCommand(4);
                    resetCommand(21);
                    lastKey = 0;
                    Game.controller.select(-1);
                    Game.controller.clearPanel();
                    Game.controller.getFocused().releaseFocus();
                    if (cancelled) {
                        if (cancelled) {
                            Component component;
                            component = findWidget(focusWidgetId, CONTROL_MAX);
                            component.hide();
                            component = getWidget(426);
                            component.setActive(false);
                            component = getWidget(424);
                            component.setActive(false);
                        }
                    }
                }
                return;
            }
            case 507:
                // This replays the key recorded by action 506. Then lastKey goes back to -1 so the
                // same press is not replayed twice.
                switch (lastKey) {
                    case 0:
                        dispatchCommand(4);
                        dispatchCommand(21);
                        Game.controller.resetSlots();
                        Game.controller.getFocused().restoreFocus();
                        // Case 0 hides the controller panel through action 513 before the listed
                        // screens are rebuilt.
                        handleAction(513);
                        setupScreen(4);
                        setupScreen(11);
                        setupScreen(16);
                        setupScreen(9);
                        setupScreen(7);
                        setupScreen(14);
                        setupScreen(3);
                        if (cancelled) {
                            if (cancelled) {
                                Component component;
                                component = findWidget(focusWidgetId, CONTROL_MAX);
                                component.show();
                                component = getWidget(426);
                                component.setActive(true);
                                component = getWidget(424);
                                component.setActive(true);
                            }
                        }
                        break;
                    case 1:
                        dispatchCommand(17);
                        break;
                    case 2:
                        dispatchCommand(19);
                        dispatchCommand(21);
                        break;
                    case 3:
                        dispatchCommand(18);
                        break;
                    case 4:
                        dispatchCommand(16);
                        Game.controller.resetSlots();
                        break;
                    default:
                        break;
                }
                lastKey = -1;
                return;
            case 508:
                Game.controller.getFocused().cancelFocus();
                gameActive = false;
                Game.controller.hideAll();
                resetCommand(4);
                resetCommand(20);
                resetCommand(39);
                resetCommand(9);
                resetCommand(16);
                resetCommand(18);
                resetCommand(11);
                resetCommand(17);
                resetCommand(19);
                resetCommand(3);
                resetCommand(14);
                resetCommand(7);
                resetCommand(15);
                return;
            case 509:
                Game.controller.getFocused().resetCounters();
                pendingAction = -1;
                return;
            case 510:
                Game.controller.getFocused().resetRows();
                return;
            case 511: {
                Component widget;
                if ((widget = getWidget(92)) != null) {
                    // The console flag toggles only when widget 92 exists, so its label always
                    // matches the flag.
                    Game.consoleOn = !Game.consoleOn;
                    String str = new StringBuffer().append("console:").append(Game.consoleOn ? "on" : "off").toString();
                    ((Button) widget).setText(str);
                }
                return;
            }
            case 512:
                Game.controller.showSidebar();
                return;
            case 513:
                Game.controller.hidePanel();
                break;
            case 610:
                // Unit lists are reset only when their count is zero or below. Existing units are
                // kept.
                if (Game.controller.getLeftCount() <= 0) {
                    Game.controller.resetUnitsA();
                }
                if (Game.controller.getRightCount() <= 0) {
                    Game.controller.resetUnitsB();
                }
                Game.controller.setLeftEnabled(true);
                Game.controller.setRightEnabled(true);
                Game.controller.setRow(0, false, true);
                Game.controller.refreshAll();
                return;
            case 611:
                // Unlike 610, this always resets both unit lists before disabling both sides.
                Game.controller.resetUnitsA();
                Game.controller.resetUnitsB();
                Game.controller.setLeftEnabled(false);
                Game.controller.setRightEnabled(false);
                Game.controller.refreshAll();
                return;
            default:
                break;
        }
    }

    public final void resetState2() {
        setGroupVisible(7, false);
        activePanel = -1;
        cachedTop = -1;
        lastRowIndex = -1;
        bestDistance = Integer.MAX_VALUE;
        lastResult = 0;
        lastSceneIndex = -1;
        debugMode = false;
        pauseTicks = 0;
        feedbackCode = 0;
        comboCount = 0;
        // columnHeights must have at least columnCount entries.
        for (int i = 0; i < columnCount; i++) {
            columnHeights[i] = 0;
        }
        selectionCount = 0;
        hitCount = 0;
        missCount = 0;
        cellWidth = 0;
        cellGap = 0;
        countdown = 0;
        counter = 0;
        stageCounter = 0;
    }

    private void clearPendingSlot() {
        // A value of -1 marks that no widget is pending. It is reset after release so the release
        // happens once.
        if (targetWidgetId >= 0) {
            releaseWidget(targetWidgetId, -1);
            targetWidgetId = -1;
        }
    }

    public final void finishPendingWidgets() {
        for (int i = 0; i < 40; i++) {
            // Scans all 40 layers and shows every object of type 999.
            for (Component object = firstAt(i); object != null; object = object.nextAt(i)) {
                if (object.getType() == 999) {
                    object.show();
                }
            }
        }
    }

    public final String getString(int panel, int index) {
        // Returns null for negative arguments, an absent label page, or an index past the page's
        // end.
        if (panel < 0 || index < 0) {
            return null;
        }
        if (labels[panel] == null || index >= labels[panel].length) {
            return null;
        }
        return labels[panel][index];
    }

    public final void setFrameData(byte[] data, int panel) {
        if (frameData == null) {
            // Created on first use with 40 slots, so panel must be from 0 to 39.
            frameData = new byte[40][];
        }
        frameData[panel] = data;
    }

    public final void setAltFrameData(byte[] data, int panel) {
        if (tileData == null) {
            // Created on first use with 40 slots, so panel must be from 0 to 39.
            tileData = new byte[40][];
        }
        tileData[panel] = data;
    }

    public final void enterState(int mode, int titleId, int infoId, int point) {
        lastPoint = point;
        // Any active result panel is closed first, so only one is ever open.
        if (activePanel != -1) {
            cachedTop = -1;
            leaveState();
        }
        // An overlay left by leaveState is released before the new state starts.
        if (lastRowIndex != -1) {
            lastRowIndex = -1;
            releaseOverlay();
        }
        if (mode == 0) {
            activePanel = 9;
            cachedTop = 8;
            Component unit = Session.player.getSelectedUnit();
            unit.getMode();
            scoreText = unit.getScore();
            levelText = unit.getLevelScore();
            String title = null;
            String scoreLabel = null;
            // Text ids encode the label page in the thousands and the entry in the remainder.
            if (titleId > 0) {
                // For example, id 2005 reads entry 5 of label page 1. Non-positive ids leave the
                // text unset.
                title = getString(titleId / 1000 - 1, titleId % 1000);
            }
            if (infoId > 0) {
                scoreLabel = getString(infoId / 1000 - 1, infoId % 1000);
            }
            // Only buttons of type 300 to 302 carry an action code. Other children keep -1 and are
            // not matched.
            for (Component child = firstAt(9); child != null; child = child.nextAt(9)) {
                int actionCode = -1;
                int typeCode;
                if ((typeCode = child.getType()) == 300 || typeCode == 301 || typeCode == 302) {
                    actionCode = ((Button) child).getActionCode();
                }
                // Only type-302 buttons receive the title and score label texts.
                if (typeCode == 302) {
                    if (actionCode == 11 && title != null) {
                        ((Button) child).setText(title);
                    }
                    if (actionCode == 12 && scoreLabel != null) {
                        ((Button) child).setText(scoreLabel);
                    }
                }
                switch (actionCode) {
                    case 12:
                        sideButtons[2] = (Button) child;
                        // The bonus end value comes from the button with action code 12.
                        bonusEnd = ((Button) child).getValue();
                        break;
                    case 50:
                        sideButtons[0] = (Button) child;
                        break;
                    case 52:
                        sideButtons[1] = (Button) child;
                        break;
                    case 90:
                        sideButtons[3] = (Button) child;
                        if (bestDistance == Integer.MAX_VALUE) {
                            bestDistance = sideButtons[3].getX();
                        }
                        break;
                    case 91:
                        sideButtons[4] = (Button) child;
                        break;
                    default:
                        break;
                }
            }
            releaseWidget(summaryWidgetId, 9);
            startTimer();
            return;
        }
        if (mode == 1) {
            Game.controller.resetPanels();
            Game.controller.showSidebar();
            resetCommand(4);
            setupScreen(17);
            // Panel 17 is shown with no cached top. The +level and +score labels use values stored
            // by the previous mode-0 call.
            activePanel = 17;
            cachedTop = -1;
            for (Component widgets = firstAt(17); widgets != null; widgets = widgets.nextAt(17)) {
                int actionCode = -1;
                int typeCode;
                if ((typeCode = widgets.getType()) == 300 || typeCode == 301 || typeCode == 302) {
                    actionCode = ((Button) widgets).getActionCode();
                }
                switch (actionCode) {
                    case 95:
                        sideButtons[7] = (Button) widgets;
                        ((Button) widgets).setText(new StringBuffer().append("+").append(levelText).toString());
                        break;
                    case 96:
                        sideButtons[8] = (Button) widgets;
                        ((Button) widgets).setText(new StringBuffer().append("+").append(scoreText).toString());
                        break;
                    case 217:
                        ((Button) widgets).setFrame(1, 2);
                        ((Button) widgets).setSprite(174, true, Game.currencyId);
                        break;
                    case 218:
                        ((Button) widgets).setFrame(1, 0);
                        ((Button) widgets).setSprite(0, true, Game.currencyId);
                        break;
                    default:
                        break;
                }
            }
            releaseWidget(challengeWidgetId, 17);
            // A pending action of 4 lets command 36 be redirected to 24 while this panel is open.
            pendingAction = 4;
            resetCommand(21);
            Game.controller.setRow(7, false, true);
        }
    }

    public final void leaveState() {
        if (activePanel != -1) {
            resetCommand(activePanel);
        }
        // Leaving the result panel marks the game active and dispatches command 3.
        if (activePanel == 9) {
            gameActive = true;
            dispatchCommand(3);
        } else if (activePanel == 17) {
            lastResult = Game.recentScore;
            // Arrow widgets on panel 14 and the bonus widget are set up only when the stage has a
            // non-zero count.
            if (Session.stage.getCount() > 0) {
                for (Component item = firstAt(14); item != null; item = item.nextAt(14)) {
                    int id = -1;
                    int type;
                    if ((type = item.getType()) == 300 || type == 301 || type == 302) {
                        id = ((Button) item).getActionCode();
                    }
                    switch (id) {
                        case 12:
                            arrowWidgets[1] = (Button) item;
                            arrowWidgets[1].setSlot(1);
                            break;
                        case 52:
                            arrowWidgets[0] = (Button) item;
                            arrowWidgets[0].setEnabled(false);
                            break;
                        default:
                            break;
                    }
                }
                startTimer();
                releaseWidget(bonusWidgetId, 14);
                lastRowIndex = 0;
                startTimer();
            }
            Player player = Session.player;
            // The level and score saved in mode 0 are applied to the player only when the
            // challenge panel closes.
            Player.setLevel(levelText);
            player.addScore(scoreText, true);
            Game.controller.restorePanels();
            Game.controller.hidePanel();
            dispatchCommand(4);
            pendingAction = -1;
        }
        // The focused controller is always notified with command 601 and the point given to
        // enterState, whichever panel was open.
        activePanel = -1;
        Component panel;
        (panel = Game.controller.getFocused()).getController().handleCommand(601, lastPoint);
    }
}
