package unnamed;

/**
 * Menu screen driving the banner menu, the slot list, the scrolling list and the tier/column
 * picker. The many static fields are shared across instances and read by other code, so setting
 * them here affects more than this screen.
 */
public final class MenuScreen extends Panel implements Component {

    public static int lifeCount;

    public static int coinCount;

    public static Component activeScene;

    private byte[][] tileData;

    private Button[] itemSlots;

    public static boolean busy;

    private int menuItemCount;

    private int cursorX;

    private int cellOffsetX;

    private int cellOffsetY;

    private int originX;

    private int originY;

    private int focusX;

    private int cursorIndex;

    private Button[] highlightItems;

    private Button backButton;

    private Button[] buttons;

    private Button[] columnSprites;

    public static boolean[] affordableTiers = {
            false, true, true, true, true
    };

    public static boolean[][] cellEnabled = {
            {
                    false, true, true
            }, {
            true, true, true
    }, {
            true, true, true
    }, {
            true, true, true
    }, {
            true, true, true
    }
    };

    private Button[] bigSprites;

    public static int fadeAmount;

    private Button[] bottomSprites;

    private int pageIndex;

    private int dialogState;

    private int lastRow;

    private short[][] rowData;

    private int currentLevelCode;

    private int nextState;

    private static int configValue14;

    private static int configValue15;

    private static int configValue16;

    private static int configValue17;

    private static int configValue27;

    private static int configValue28;

    private static int configValue37;

    private static int cancelSound;

    private static Button[] sideButtons = new Button[9];

    private static int cachedTop = -1;

    private static int focusIndex2;

    private boolean exitRequested2;

    private static int[][] buttonRows = {
            {
                    57, 58, 59, 60, 55
            }, {
            61, 62, 63, 64, 56
    }
    };

    private Component[] dialogs;

    private Component activeDialog;

    private static short[][] initialUnits = {
            {
                    216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7
            }, {
            218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7
    }
    };

    private int state;

    private int pendingAction;

    private boolean canAfford;

    private int feedbackCode;

    private int comboCount2;

    private int itemCountB;

    private int itemCountC;

    private int counterA2;

    private int counterB;

    private boolean dialogConfirmed;

    private boolean dialogCancellable;

    public static boolean isDone;

    private boolean exitRequested;

    private int bannerTicks;

    private int bannerIndex;

    private int bannerCount;

    private int bannerDelay;

    private static int helpShown;

    private int bossHealth;

    private int bossPhase;

    public static boolean fadeFlag;

    public static int currencyId;

    public static boolean isPurchasing;

    public static boolean hardMode;

    private static boolean isConfirmPick;

    public static boolean confirming;

    public static boolean pausedMenu;

    public static boolean showLives;

    private static boolean inTransition;

    private int countdownA;

    private int countdownB;

    private int counterA;

    private boolean choiceMade;

    private int cellWidth;

    private int cellHeight;

    private int cellGap;

    private boolean cancelled;

    private Button cursorWidget;

    private Button focusWidget;

    private Button[] leftColumn;

    private Button[] itemWidgets;

    private Component[] elements;

    private static int[] frameOrderA = {
            35, 25, 26, 27, 33, 34, -1, 28, 29, 30, 31, 32, -1, 28, 29, 30
    };

    private int[] choiceValues;

    private boolean[] choiceFlags;

    private int menuPhase;

    private int bonusEnd;

    private boolean supportOpened;

    private int resultScore;

    static boolean debugFlag;

    /**
     * Clears the same command groups the banner and picker flows set, then opens command 24 and
     * returns to state 0 with feedbackCode 4.
     */
    private void resetState() {
        resetCommand(27);
        resetCommand(31);
        resetCommand(26);
        resetCommand(29);
        resetCommand(28);
        resetCommand(30);
        dispatchCommand(24);
        state = 0;
        feedbackCode = 4;
        itemCountC = 0;
    }

    /**
     * Returns 10 to the power i, for example powerOfTen(3) == 1000. Zero or a negative i gives 1;
     * i of 10 or more overflows int and wraps.
     */
    private static int powerOfTen(int i) {
        int j = 1;
        for (int k = 0; k < i; k++) {
            j *= 10;
        }
        return j;
    }

    private void showPriceList() {
        resetCommand(26);
        dispatchCommand(31);
        bottomSprites[9].setText(getString(1, 255));
        bottomSprites[10].setText(getString(1, Game.instance.getInfoTextId()));
        bottomSprites[10].setTextMode(1);
        state = 3;
        bannerTicks = 0;
    }

    private void startSubmenu() {
        isDone = true;
        state = 6;
        releaseWidget(cancelSound, 30);
    }

    public final void handleMenuInput() {
        // Left/right move bannerIndex by one. The wrap below folds it back into 0..2, so -1
        // becomes 2 and 3 becomes 0.
        if (Game.isKeyPressed(1)) {
            bannerIndex--;
            Game.instance.playSound(25);
        } else if (Game.isKeyPressed(2)) {
            bannerIndex++;
            Game.instance.playSound(25);
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            Game.instance.playSound(26);
            if (bannerIndex == 0) {
                // Builds the price text from four strings joined by blank lines, then fills in
                // placeholders.
                MenuScreen menuscreen = this;
                menuscreen.state = 3;
                menuscreen.resetCommand(27);
                menuscreen.dispatchCommand(31);
                String s = (new StringBuffer()).append(menuscreen.getString(1, 268)).append("\n\n").append(menuscreen.getString(1, 269)).append("\n\n").append(menuscreen.getString(1, 270)).append("\n\n").append(menuscreen.getString(1, 271)).toString();
                String s1 = null;
                String s2 = null;
                String s3 = "";
                String s9 = "<support_number>";
                int i = 0;
                String as[] = {
                        "<price><currency>", "<currency><price>", "<price> <currency>", "<currency> <price>"
                };
                // Replace the first price placeholder found, then the support number placeholder
                for (int i1 = 0; i1 < 4; i1++)
                    if ((i = s.indexOf(as[i1])) != -1) {
                        s3 = as[i1];
                        break;
                    }
                // i is still -1 only when none of the four forms occurs. Only the first occurrence
                // of the first matching form is replaced.
                if (i != -1) {
                    String s4 = s.substring(0, i);
                    String s6 = s.substring(i + s3.length());
                    // Price and support number are both looked up with itemCountB + 1, so the two
                    // always refer to the same entry.
                    String s8 = Game.instance.getPriceText(menuscreen.itemCountB + 1);
                    s = (new StringBuffer()).append(s4).append(s8).append(s6).toString();
                }
                int j = s.indexOf(s9);
                if (j != -1) {
                    String s5 = s.substring(0, j);
                    String s7 = s.substring(j + s9.length());
                    String s10 = Game.instance.getSupportNumber(menuscreen.itemCountB + 1);
                    s = (new StringBuffer()).append(s5).append(s10).append(s7).toString();
                }
                menuscreen.bottomSprites[9].setText(menuscreen.getString(1, 255));
                menuscreen.bottomSprites[10].setTextMode(2);
                menuscreen.bottomSprites[10].setText(s);
                menuscreen.state = 3;
                // bannerTicks is 3 here, while showPriceList uses 0 for the same state 3.
                menuscreen.bannerTicks = 3;
                resetCommand(28);
            } else if (bannerIndex == 1) {
                state = 2;
                itemCountC = 6;
            } else if (bannerIndex == 2) {
                state = 4;
                dispatchCommand(27);
                resetCommand(28);
            }
        } else if (Game.isKeyPressed(256)) {
            Game.instance.playSound(24);
            resetCommand(28);
            dispatchCommand(27);
            state = 4;
        }
        // Each key press changes bannerIndex by exactly one, so a single + 3 is enough to keep the
        // modulo non-negative.
        bannerIndex = (bannerIndex + 3) % 3;
        for (int j = 0; j < 3; j++) {
            // The highlighted entry gets animation 99 and style 2, the others 100 and 0. Sprites
            // 42..44 and 45..47 are the three banner entries.
            int k = bannerIndex == j ? 99 : 100;
            int l = bannerIndex == j ? 2 : 0;
            bottomSprites[j + 42].setAnimation(k, true, Game.tick);
            bottomSprites[j + 45].setStyle(l);
        }
    }

    public final void handleCancel() {
        // While input is blocked, a pending choice in choiceFlags[4] is kept for a later call.
        if (Game.isInputBlocked()) {
            return;
        }
        MenuScreen menuscreen = null;
        // The pending choice is consumed once and cleared here. This runs before the back-key
        // check, so both can act in the same call.
        if (choiceFlags[4]) {
            if (choiceValues[4] == 0) {
                dispatchCommand(29);
                state = 2;
                itemCountC = 2;
                exitRequested = false;
            } else if (choiceValues[4] == 1) {
                dispatchCommand(35);
                releaseWidget(configValue37, 35);
                bonusEnd = 11;
            }
            Game.instance.playSound(26);
            resetCommand(30);
            choiceFlags[4] = false;
        }
        if (Game.isKeyPressed(256)) {
            Game.instance.playSound(24);
            // The back sound plays for every helpShown value, but values other than 0, 1 and 2
            // change nothing else.
            switch (helpShown) {
                default:
                    break;

                case 0: // '\0'
                    returnToSelection();
                    break;

                case 1: // '\001'
                    resetState();
                    break;

                case 2: // '\002'
                    resetCommand(30);
                    dispatchCommand(24);
                    state = 0;
                    break;
            }
        }
    }

    public final short[] getCurrentFrame() {
        return rowData[bannerCount];
    }

    public final int getChosenIndex() {
        return bannerCount;
    }

    public final void setMusicVolume(int i) {
        Component component;
        (component = getWidget(65)).setVolume(i);
    }

    public final void openMainMenu() {
        dispatchCommand(7);
    }

    /**
     * A count of zero or less leaves its pair of widgets untouched.
     */
    public final void setCounts(int i, int j) {
        if (i > 0) {
            Component component = getWidget(116);
            Component component1 = getWidget(117);
            component.clear();
            component1.setValue(i);
        }
        if (j > 0) {
            Component component = getWidget(118);
            Component component1 = getWidget(119);
            component.clear();
            component1.setValue(j);
        }
    }

    public final void initPurchase() {
        resetCommand(1);
        Game.instance.storeState(Game.instance.currentState());
        Game.instance.setPhase(20);
        unloadLayer(0);
        unloadLayer(1);
        int j;
        // Only status 2 opens the in-screen state 2, with itemCountC set to that status. Any other
        // status releases to nextState.
        if ((j = Game.instance.getPurchaseStatus()) == 2) {
            dispatchCommand(24);
            dispatchCommand(29);
            state = 2;
            comboCount2 = 3;
            itemCountC = j;
            helpShown = 0;
        } else {
            releaseWidget(nextState, 2);
        }
    }

    private void returnToSelection() {
        resetCommand(24);
        resetCommand(29);
        resetCommand(31);
        resetCommand(30);
        releaseWidget(nextState, 2);
    }

    public final void retryState() {
        releaseWidget(nextState, 2);
    }

    public final void handleSlotInput() {
        // Input is reset on entry, and keys are released again at the end of every call.
        Game.instance.resetInput();
        MenuScreen menuscreen = this;
        if (Game.isKeyPressed(1)) {
            Game.instance.playSound(25);
            menuscreen.itemSlots[menuscreen.bossHealth].setSelected(false);
            menuscreen.bossHealth--;
            menuscreen.bossPhase--;
            // bossHealth wraps within 0..menuItemCount-1 in both directions.
            if (menuscreen.bossHealth < 0) {
                menuscreen.bossHealth += menuscreen.menuItemCount;
            }
            menuscreen.itemSlots[menuscreen.bossHealth].setSelected(true);
        } else if (Game.isKeyPressed(2)) {
            Game.instance.playSound(25);
            menuscreen.itemSlots[menuscreen.bossHealth].setSelected(false);
            menuscreen.bossHealth++;
            if (menuscreen.bossHealth >= menuscreen.menuItemCount) {
                menuscreen.bossHealth -= menuscreen.menuItemCount;
            }
            menuscreen.itemSlots[menuscreen.bossHealth].setSelected(true);
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            // Item 154 leaves the menu, so it skips the confirm sound.
            if (menuscreen.itemSlots[menuscreen.bossHealth].getId() != 154) {
                Game.instance.playSound(26);
            }
            int j = 0;
            int k = menuscreen.itemSlots[menuscreen.bossHealth].getTargetId();
            int l;
            switch (l = menuscreen.itemSlots[menuscreen.bossHealth].getId()) {
                case 150:
                    j = 1;
                    menuscreen.bonusEnd = 0;
                    break;
                case 151:
                    j = 1;
                    break;
                case 152:
                    j = 1;
                    menuscreen.bonusEnd = 1;
                    break;
                case 153:
                    j = 1;
                    break;
                case 154: {
                    j = 1;
                    fadeFlag = true;
                    showLives = true;
                    Button button;
                    (button = (Button) menuscreen.getWidget(163)).setVisible(!fadeFlag);
                    Game.instance.applySettings();
                    Game.instance.setPendingScreen(-1);
                    Game.instance.leaveMenu();
                    break;
                }
                case 155:
                    j = 1;
                    Game.instance.setPendingScreen(-1);
                    Game.instance.leaveMenu();
                    break;
                case 156:
                    j = 1;
                    menuscreen.pendingAction = 0;
                    menuscreen.bigSprites[85].setVisible(false);
                    menuscreen.bigSprites[86].setVisible(false);
                    break;
                case 157:
                    j = 1;
                    menuscreen.bonusEnd = 2;
                    break;
                case 158:
                    j = 1;
                    menuscreen.supportOpened = true;
                    menuscreen.bonusEnd = 3;
                    break;
                case 159:
                    j = 1;
                    menuscreen.bonusEnd = 4;
                    break;
                default:
                    break;
            }
            if (j != 0) {
                // Both flags are recomputed on every confirmed pick, so a previous pick's values
                // never carry over.
                hardMode = l == 152;
                isConfirmPick = l == 151;
                if (hardMode) {
                    menuscreen.beginPurchase();
                } else if (isConfirmPick) {
                    menuscreen.resetCommand(2);
                    // A confirm pick uses bannerCount 1, and beginPurchase uses 0. selectPrice
                    // only produces values from 1 upward.
                    menuscreen.bannerCount = 1;
                    menuscreen.bannerDelay = menuscreen.bannerCount;
                    menuscreen.releaseWidget(configValue16, 10);
                } else {
                    menuscreen.releaseWidget(k, 2);
                }
            }
        }
        // Checked separately from the branch above, so back is also handled in a call that
        // confirmed an item. It acts like picking item 159: bonusEnd 4 and that widget's target.
        if (Game.isKeyPressed(256)) {
            Button button1 = (Button) menuscreen.getWidget(159);
            menuscreen.bonusEnd = 4;
            menuscreen.releaseWidget(button1.getTargetId(), 2);
        }
        // At the last item with bossPhase 0 the phase jumps to 3, and at the first item with phase
        // 3 it returns to 0.
        if (menuscreen.bossHealth == menuscreen.menuItemCount - 1 && menuscreen.bossPhase == 0) {
            menuscreen.bossPhase = 3;
        } else if (menuscreen.bossHealth == 0 && menuscreen.bossPhase == 3) {
            menuscreen.bossPhase = 0;
        }
        Game.releaseKeys();
        menuscreen.resetSlots();
        inTransition = false;
    }

    private void beginPurchase() {
        hardMode = true;
        resetCommand(2);
        bannerCount = 0;
        bannerDelay = bannerCount;
        isPurchasing = true;
        Game.instance.startPurchase();
        releaseWidget(configValue16, 10);
    }

    public final void handleListInput() {
        if (Game.isUpdateBlocked()) {
            return;
        }
        if (Game.isKeyPressed(1)) {
            Game.instance.playSound(25);
            countdownA--;
            countdownB--;
            // countdownA is the selected entry and wraps within 0..cursorX-1. countdownB is its
            // row in the four-row window and is clamped to 0..3, so the window scrolls instead.
            if (countdownA < 0) {
                countdownA += cursorX;
            }
            if (countdownB < 0) {
                countdownB = 0;
            }
        } else if (Game.isKeyPressed(2)) {
            Game.instance.playSound(25);
            countdownA++;
            countdownB++;
            if (countdownA >= cursorX) {
                countdownA -= cursorX;
            }
            if (countdownB >= 4) {
                countdownB = 3;
            }
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            pausedMenu = false;
            Game.instance.playSound(26);
            int i1 = countdownA;
            Button button = (Button) getWidget(430);
            Button button1 = (Button) getWidget(431);
            int j = 0;
            int k = highlightItems[i1].getTargetId();
            switch (highlightItems[i1].getId()) {
                case 140:
                    j = 1;
                    pausedMenu = true;
                    break;
                case 141:
                    j = 1;
                    bonusEnd = 9;
                    button.setText(getString(1, 9));
                    button1.setText(getString(1, 285));
                    break;
                case 142:
                    j = 1;
                    pendingAction = 5;
                    break;
                case 143:
                    j = 1;
                    bonusEnd = 8;
                    button.setText(getString(1, 30));
                    button1.setText(getString(1, 286));
                    break;
                case 144:
                    j = 1;
                    bonusEnd = 5;
                    break;
                case 145:
                    j = 1;
                    break;
                case 146:
                    j = 1;
                    bonusEnd = 7;
                    button.setText(getString(1, 42));
                    button1.setText(getString(1, 24));
                    break;
                default:
                    break;
            }
            if (j != 0) {
                // The release happens only when the highlighted id is one of 140..146.
                releaseWidget(k, 39);
            }
        }
        // Wrapping from the first entry to the last puts the cursor on the bottom row, and
        // wrapping from last to first puts it on the top row.
        if (countdownA == cursorX - 1 && countdownB == 0) {
            countdownB = 3;
        } else if (countdownA == 0 && countdownB == 3) {
            countdownB = 0;
        }
        backButton.setPosition(originX + cellOffsetX * countdownB, originY + cellOffsetY * countdownB);
        // Show only the four entries of the wrapping list that are in view
        int j;
        // j2 is the entry shown on the top row. For example, with cursorX 6, countdownA 1 and
        // countdownB 3, j is -2 and j2 is 4, so rows show entries 4, 5, 0, 1.
        int j2 = (j = countdownA - countdownB) + (j < 0 ? cursorX : 0);
        for (int k2 = 0; k2 < cursorX; k2++) {
            highlightItems[k2].setVisible(false);
        }
        for (int l2 = 0; l2 < 4; l2++) {
            int k1;
            // A single subtraction keeps the index in range. This needs cursorX of at least 4 for
            // the four rows to hold distinct entries.
            int i2 = (k1 = j2 + l2) - (k1 >= cursorX ? cursorX : 0);
            highlightItems[i2].setVisible(true);
            highlightItems[i2]
                    .setPosition(focusX + l2 * cellOffsetX,
                            cursorIndex + l2 * cellOffsetY);
        }
        Game.releaseKeys();
        resetSlots();
    }

    /**
     * counterA: 0 picks a tier, 1 picks a column, 2 waits for configValue14 before entering 1, 3
     * waits for configValue15 before returning to 0.
     */
    public final void updateTier() {
        Component component = getWidget(462);
        switch (counterA) {
            default:
                break;

            case 0:
                if (choiceMade) {
                    refreshTier();
                    choiceMade = false;
                    component.setVisible(false);
                }
                break;

            case 1:
                if (choiceMade) {
                    refreshLayout();
                    choiceMade = false;
                    component.setVisible(true);
                }
                if (Game.isKeyPressed(32)) {
                    showSupportPanel();
                }
                break;

            case 2:
                component.setVisible(false);
                if (isWidgetReleased(configValue14, 10)) {
                    counterA = 1;
                }
                break;

            case 3:
                component.setVisible(false);
                if (isWidgetReleased(configValue15, 10)) {
                    counterA = 0;
                    Button button;
                    (button = (Button) getWidget(169)).setVisible(!affordableTiers[cellWidth]);
                }
                break;
        }
    }

    public final void confirmChoice() {
        switch (counterA) {
            default:
                break;

            case 0:
                // A tier whose affordableTiers entry is true is refused with sound 22. Entering
                // another tier resets the column to 0.
                if (!affordableTiers[cellWidth]) {
                    Game.instance.playSound(26);
                    if (cellWidth != cellHeight) {
                        cellGap = 0;
                        cellHeight = cellWidth;
                    }
                    Button button = (Button) getWidget(180);
                    Button button1 = (Button) getWidget(182);
                    counterA = 2;
                    button1.setText(button.text);
                    refreshLayout();
                    releaseWidget(configValue14, 10);
                } else {
                    Game.instance.playSound(22);
                }
                break;

            case 1:
                // A column marked true in cellEnabled is refused with sound 22.
                if (!cellEnabled[cellWidth][cellGap]) {
                    Game.instance.playSound(26);
                    resetCommand(10);
                    selectPrice();
                } else {
                    Game.instance.playSound(22);
                }
                break;
        }
    }

    public final void cancelChoice() {
        switch (counterA) {
            default:
                break;

            case 0:
                resetCommand(10);
                dispatchCommand(2);
                break;

            case 1:
                Button button = (Button) getWidget(182);
                counterA = 3;
                button.setText(getString(1, 149));
                releaseWidget(configValue15, 10);
                break;
        }
    }

    public final void nextTier() {
        switch (counterA) {
            default:
                break;

            case 0:
                // No range check here, because refreshTier wraps cellWidth into 0..4.
                cellWidth++;
                refreshTier();
                break;

            case 1:
                cellGap++;
                refreshLayout();
                break;
        }
    }

    public final void previousTier() {
        switch (counterA) {
            default:
                break;

            case 0:
                cellWidth--;
                refreshTier();
                break;

            case 1:
                cellGap--;
                refreshLayout();
                break;
        }
    }

    private void selectPrice() {
        if (pendingAction == 1) {
            resetCommand(24);
            // pendingAction 1 takes precedence over the tier/column pick.
            bannerCount = currencyId + 1;
            bannerDelay = bannerCount;
            releaseWidget(configValue16, 10);
            pendingAction = -1;
            confirming = false;
        } else if (!cellEnabled[cellWidth][cellGap]) {
            resetCommand(24);
            // Each tier has three column slots, and 0 is left for beginPurchase. For example, tier
            // 2 column 1 gives 2*3+1+1 = 8, and the range is 1..15. bannerCount indexes
            // frameOrderA in layoutPanels, which has exactly 16 entries.
            bannerCount = cellWidth * 3 + cellGap + 1;
            bannerDelay = bannerCount;
            releaseWidget(configValue16, 10);
            pendingAction = -1;
            confirming = false;
        }
    }

    private void showSupportPanel() {
        pendingAction = 2;
        resetCommand(10);
        dispatchCommand(36);
        bigSprites[85].setVisible(true);
        bigSprites[86].setVisible(true);
    }

    private void refreshTier() {
        // +5 makes -1 wrap to 4. This is enough because callers change cellWidth by one at a time.
        cellWidth = (cellWidth + 5) % 5;
        int i = 1 + cellWidth;
        Button button;
        if ((button = (Button) getWidget(181)).getAnimation() != i) {
            button.setAnimation(i, true, Game.tick);
        }
        for (int j = 0; j < 5; j++) {
            int k;
            // Tiers marked true in affordableTiers are hidden, and the current one gets animation
            // 40 instead of 45. buttons[5..9] mark the current tier, so buttons needs at least 10
            // entries.
            if (j == cellWidth) {
                k = affordableTiers[j] ? 40 : -1;
            } else {
                k = affordableTiers[j] ? 45 : -1;
            }
            if (k != -1) {
                if (buttons[j].getAnimation() != k) {
                    buttons[j].setAnimation(k, true, Game.tick);
                }
                buttons[j].setVisible(true);
            } else {
                buttons[j].setVisible(false);
            }
            buttons[j + 5].setVisible(j == cellWidth);
        }

        Button button1;
        (button1 = (Button) getWidget(180)).setText(getString(1, 150 + cellWidth));
        Button button2;
        (button2 = (Button) getWidget(169)).setVisible(!affordableTiers[cellWidth]);
    }

    private void refreshLayout() {
        if (Game.isUpdateBlocked()) {
            return;
        }
        // Returns early while updates are blocked, leaving cellGap unwrapped until the next
        // refresh.
        int i = 3;
        boolean flag = true;
        // Tiers 1 and 3 only have two columns
        if (cellWidth == 1 || cellWidth == 3) {
            i--;
            flag = false;
        }
        // Sprites come in groups of three per column at offsets 0, 3, 6, 9, 12, 15 and 18. The
        // third of each group, plus 21, is hidden for two-column tiers, and 22 is shown instead.
        columnSprites[8].setVisible(flag);
        columnSprites[5].setVisible(flag);
        columnSprites[20].setVisible(flag);
        columnSprites[2].setVisible(flag);
        columnSprites[11].setVisible(flag);
        columnSprites[14].setVisible(flag);
        columnSprites[17].setVisible(flag);
        columnSprites[21].setVisible(flag);
        columnSprites[22].setVisible(!flag);
        // Wraps the column into 0..i-1. For example, cellGap 2 on a two-column tier becomes 0.
        cellGap = (cellGap + i) % i;

        int j1 = cellWidth;
        for (int i1 = 0; i1 < i; i1++) {
            boolean flag1 = cellEnabled[j1][i1];
            Button button;
            (button = (Button) getWidget(169)).setVisible(!cellEnabled[j1][cellGap]);
            int k1;
            int l1;
            int i2;
            if (i1 == cellGap) {
                k1 = flag1 ? 38 : 36;
                l1 = flag1 ? -1 : 7;
                i2 = flag1 ? 39 : -1;
            } else {
                k1 = flag1 ? 38 : 37;
                l1 = flag1 ? -1 : 1;
                i2 = flag1 ? 47 : -1;
            }
            if (columnSprites[i1 + 6].getAnimation() != k1) {
                columnSprites[i1 + 6].setAnimation(k1, true, Game.tick);
            }
            // setSource is only called when attributes[6] differs from the wanted kind (1 or 3),
            // so an unchanged sprite keeps its current source.
            short s = columnSprites[i1 + 3].attributes[6];
            if (l1 != -1) {
                if (s != 1) {
                    columnSprites[i1 + 3].setSource(1, 4);
                }
                if (columnSprites[i1 + 3].getAnimation() != l1) {
                    columnSprites[i1 + 3].setAnimation(l1, true, Game.tick);
                }
                columnSprites[i1 + 18].setVisible(true);
            } else {
                if (s != 3) {
                    columnSprites[i1 + 3].setSource(3, 1);
                }
                columnSprites[i1 + 3].setAnimation(22, true, Game.tick);
                columnSprites[i1 + 18].setVisible(false);
            }
            int j2 = i1 == cellGap ? 43 : 44;
            columnSprites[i1 + 0].setAnimation(j2, true, Game.tick);
            if (i2 != -1) {
                columnSprites[i1 + 9].setAnimation(i2, true, Game.tick);
                columnSprites[i1 + 9].setVisible(true);
            } else {
                columnSprites[i1 + 9].setVisible(false);
            }
            columnSprites[i1 + 12].setVisible(i1 == cellGap);
            columnSprites[i1 + 15].setVisible(i1 == cellGap && !flag1);
        }

    }

    /**
     * Checks widgets 223..230 in order. Returns the first focused one, or -1 when none is focused.
     */
    public final int getFocusedIndex() {

        for (int i = 0; i < 8; i++) {
            Component component;
            if ((component = getWidget(i + 223)).isFocused()) {
                return i;
            }
        }
        return -1;
    }

    public final void pauseMusic() {
        Component component;
        (component = getWidget(219)).pauseMusic();
    }

    public final void resumeMusic() {
        Component component;
        (component = getWidget(219)).resumeMusic();
    }

    public final void clearLists() {
        int i;
        // References are dropped before their layers are unloaded.
        for (i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = null;
        }
        for (i = 0; i < buttons.length; i++) {
            buttons[i] = null;
        }

        for (i = 0; i < columnSprites.length; i++) {
            columnSprites[i] = null;
        }

        for (i = 0; i < elements.length; i++) {
            elements[i] = null;
        }
        unloadLayer(20);
        unloadLayer(2);
        unloadLayer(10);
        unloadLayer(8);
        unloadLayer(22);
        unloadLayer(38);
    }

    public final void showLoading(int i, boolean flag) {
        int j = 6;
        boolean flag1;
        // Does nothing unless layer 6 is enabled. flag forces the bar to 100, and without widget
        // 442 only the log line is written.
        if (!(flag1 = super.isEnabled(j))) {
            return;
        }
        Game.instance.log((new StringBuffer()).append("loading:").append(i).toString());
        Component component;
        if ((component = getWidget(442)) != null) {
            if (flag) {
                i = 100;
            }
            component.setProgress(i);
        }
    }

    public final void startClosing() {
        cancelled = true;
        releaseWidget(configValue17, 5);
    }

    public final void finishClosing() {
        cancelled = false;
        finishRound();
        resetCommand(5);
        // The result screen is set up once, and the flag is cleared so the next close only resets
        // input.
        if (exitRequested2) {
            setupResultScreen();
            exitRequested2 = false;
        } else {
            Game.instance.resetInput();
        }
    }

    public final boolean isClosing() {
        return cancelled;
    }

    public final void layoutPanels() {
        int i = bannerCount;
        // bannerCount must stay within 0..15. Entries 6 and 12 are -1 and are passed to setSource
        // unchanged.
        int j = frameOrderA[i];
        Component component;
        ((Slider) (component = getWidget(428))).setSource(3, j);
        ((Slider) component).setLayer(0);
        cursorWidget.setSource(3, 19);
        cursorWidget.setLayer(0);

        for (int k = 0; k < leftColumn.length; k++) {
            leftColumn[k].setSource(3, 19);
            leftColumn[k].setLayer(2);
        }

        focusWidget.setSource(3, 19);
        focusWidget.setLayer(3);
        for (int l = 0; l < itemWidgets.length; l++) {
            itemWidgets[l].setSource(3, 19);
            itemWidgets[l].setLayer(1);
        }
        clearSelection();
    }
}
