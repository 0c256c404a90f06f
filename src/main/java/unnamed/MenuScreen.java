package unnamed;

public final class MenuScreen
        extends Panel
        implements Component {

    public static int menuState;
    public static int menuResult;
    public static int menuSelection;
    public static int menuOption;
    public static int menuTarget;
    public static int menuParam;
    public static int menuCursor;
    public static int frameDelay;
    public static int menuTimer;
    public static int menuFlags;
    public static int menuLevel;
    public static int menuMode;
    public static int menuStep;
    private String[][] labels;
    private byte[][] frameData;
    public static Component activeScene;
    private byte[][] tileData;
    private Button[] itemSlots;
    public static boolean busy;
    private static boolean twoPlayers;
    private static boolean hasBonusStage;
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
    public static boolean[] affordableTiers;
    public static boolean[][] cellEnabled;
    private Button[] rowButtons;
    private static Component[] panels;
    private Button[] bigSprites;
    private Button[] itemButtons;
    public static int xShift;
    private Button[] controls;
    private Button[] bottomSprites;
    private Button[] visibleItems;
    private Button[] statSprites;
    private int pageIndex;
    private int leftMargin;
    private int dialogState;
    private int lastRow;
    private Button titleLabel;
    private Button subtitleSprite;
    private short[][] rowData;
    private int currentLevelCode;
    private int nextState;
    private static int configValue6;
    private static int configValue8;
    private static int configValue7;
    private static int configValue9;
    private static int configValue10;
    private static int configValue11;
    private static int configValue14;
    private static int configValue15;
    private static int configValue16;
    private static int tierLimit;
    private static int configValue18;
    private static int configValue19;
    private static int configValue12;
    private static int configValue13;
    private static int configValue20;
    private static int configValue21;
    private static int configValue22;
    private static int configValue24;
    private static int configValue25;
    private static int configValue34;
    private static int configValue27;
    private static int configValue28;
    private static int configValue30;
    private static int configValue31;
    private static int configValue32;
    private static int configValue33;
    private static int configValue29;
    private static int configValue35;
    private static int configValue37;
    private static int configValue39;
    private static int cancelSound;
    private static int configValue41;
    private static int configValue42;
    private byte lastKey;
    private static int lastPoint;
    private static int activePanel;
    private static int scoreText;
    private static int levelText;
    static int lastResult;
    private static Button[] sideButtons;
    private static int lastSceneIndex;
    private static int colTicks;
    private static int baseLevel;
    private static int minDistance;
    private static int focusIndex2;
    private static int bonusTimer;
    private static int comboCount;
    private static int extraCountB;
    private static int extraCountC;
    private static int delayTicks;
    private static int reelPhase;
    private static int penaltyValue;
    private static int bestDistance;
    static boolean debugMode;
    private boolean hasNewRecord;
    private static Button[] menuButtons;
    private boolean exitRequested2;
    private static int pendingCount;
    private static int lastRowIndex;
    private boolean gameActive;
    public static int[] colorTable;
    private static int[] bonusValues;
    private static Button[] arrowWidgets;
    private static int phaseTimer;
    private static int hitCount;
    private static int editMode;
    private static int quantity;
    private static int maxQuantity;
    private static int feedbackCode;
    private static int comboCount2;
    private static int lastHit;
    private static int[][] keyCodeRows;
    private static int[] keyCodesA;
    private static int[] keyCodesB;
    private Component[] dialogs;
    private static Component[] endButtons;
    private Component activeDialog;
    private int focusIndex;
    public static short[][] frameOrderA;
    private static short[][] spriteTable;
    private static short[][] frameLengths;
    public static short[][] frameData2;
    public static short[] frameLengthsA;
    private int state;
    private int previousMode;
    private int pendingAction;
    private boolean refreshPending;
    private boolean layoutDirty;
    private boolean backPending;
    private boolean bonusPending;
    private int animFrame;
    private int animSpeed;
    private int animLoops;
    private int hitCountB;
    private int editModeB;
    private int quantityB;
    private int maxQuantityB;
    public static int selectedPlan;
    private int feedbackCodeB;
    private int comboCount2B;
    private int lastHitB;
    private static int columnCount;
    private int[] columnHeights;
    private int[] columnOffsets;
    private int[] columnWidths;
    private boolean blinkOn;
    private boolean detailOpen;
    private static int lastActionA;
    private static int lastActionB;
    private static int lastActionC;
    private int itemCountA;
    private int itemCountB;
    private int itemCountC;
    private boolean hasOptions;
    private boolean dialogOpen;
    private int counterA2;
    private int counterB;
    private int dialogSize;
    private boolean dialogConfirmed;
    private boolean dialogCancellable;
    private boolean dialogRedraw;
    private boolean dialogShown;
    public static boolean isDone;
    private boolean exitRequested;
    private int hintIndex;
    private int digitCount;
    private int enteredValue;
    private boolean confirmPressed;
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
    public static boolean flipLayout;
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
    private int enemyCount;
    private int enemyIndex;
    private static int[] frameSpritesA;
    private static int[] frameDurationA;
    private int[] choiceValues;
    private boolean[] choiceFlags;
    private int counterC;
    private int menuPhase;
    private int dirtyCount;
    private int tileCount;
    private int bonusStart;
    private int bonusEnd;
    private boolean supportOpened;
    private String[] labelTexts;
    private int labelCount;
    private int labelIndex;
    private boolean alarmSet;
    private int textX;
    private int finishTimer;
    private int resultCode;
    private int resultScore;
    private int textOffset;
    static boolean debugFlag;
    private boolean borderVisible;
    private Component selfScene;

    public MenuScreen() {
        this.selfScene = this;
        // Label sets are stored under indexes 0 to 16.
        this.labels = new String[17][];
        this.buttons = new Button[10];
        this.columnSprites = new Button[23];
        this.rowButtons = new Button[3];
        this.bigSprites = new Button[96];
        this.itemButtons = new Button[19];
        this.controls = new Button[17];
        this.bottomSprites = new Button[48];
        this.statSprites = new Button[12];
        this.rowData = new short[16][];
        this.currentLevelCode = -1;
        this.lastKey = 0;
        this.exitRequested2 = false;
        this.gameActive = true;
        // dialogs is indexed by widget id, so ids run from 0 to 463. The busy indicator at 463
        // takes the last slot.
        this.dialogs = new Component[464];
        this.activeDialog = null;
        this.focusIndex = 0;
        this.lastHitB = -1;
        // These are sized from the static columnCount at construction time: 4 from the static
        // block, or 2 once a settings record has been parsed.
        this.columnHeights = new int[columnCount];
        this.columnOffsets = new int[columnCount];
        this.columnWidths = new int[columnCount];
        this.cellHeight = -1;
        this.cancelled = false;
        this.enemyCount = this.enemyIndex = 0;
        this.choiceValues = new int[5];
        this.choiceFlags = new boolean[5];
        this.dirtyCount = 4;
        this.tileCount = 0;
        this.bonusStart = 0;
        this.labelTexts = new String[13];
        this.labelIndex = -1;
        this.borderVisible = true;
        // The static activeScene points to the newest MenuScreen, so each construction replaces
        // the previous active scene.
        activeScene = this;
    }

    /**
     * Stores the text labels for the given index.
     *
     * @param texts The text labels.
     * @param index The index the labels are stored under.
     */
    public final void setLabels(String[] texts, int index) {
        // The array is stored by reference, so later changes made by the caller show up here.
        this.labels[index] = texts;
    }

    /**
     * Returns the number of widget groups.
     *
     * @return Always 40.
     */
    public final int getGroupCount() {
        // Group numbers run from 0 to 39. dispatchCommand walks the same range, and loadPageFour
        // uses group 39.
        return 40;
    }

    /**
     * Loads page 2 and sets up the selectable menu entries.
     */
    public final void loadMenuSprites() {
        Game.instance.setRightCommand(0);
        Game.instance.setLeftCommand(0);
        Game.instance.setMiddleCommand(-1);
        this.parseScriptPage(this.frameData, 2, 2);
        this.attachPageObjects(this.tileData, 2, 2);
        MenuScreen menuScreen = this;
        // There are six entries at most, and each disabled option removes one. With neither two
        // players nor a bonus stage, the list holds 4.
        menuScreen.menuItemCount = 6;
        if (!MenuScreen.twoPlayers) {
            --menuScreen.menuItemCount;
        }
        if (!MenuScreen.hasBonusStage) {
            --menuScreen.menuItemCount;
        }
        menuScreen.itemSlots = new Button[menuScreen.menuItemCount];
        Button idleEntry = (Button)menuScreen.getWidget(150);
        Button busyEntry = (Button)menuScreen.getWidget(151);
        Button normalEntry = (Button)menuScreen.getWidget(152);
        Button flippedEntry = (Button)menuScreen.getWidget(153);
        Button fourthEntry = (Button)menuScreen.getWidget(157);
        Button thirdEntry = (Button)menuScreen.getWidget(156);
        Button twoPlayerEntry = (Button)menuScreen.getWidget(154);
        Button bonusEntry = (Button)menuScreen.getWidget(155);
        menuScreen.getWidget(159);
        Slider busyIndicator = (Button)menuScreen.getWidget(463);
        int n2 = 0;
        // Exactly one widget of each pair stays visible and selectable. While busy it is 150 with
        // animation 2; otherwise it is 151 with animation 1. Slot 0 always holds that entry.
        if (MenuScreen.busy) {
            busyIndicator.setAnimation(2, true, Game.currentTime);
            menuScreen.itemSlots[n2++] = idleEntry;
            busyEntry.setVisible(false);
        } else {
            busyIndicator.setAnimation(1, true, Game.currentTime);
            menuScreen.itemSlots[n2++] = busyEntry;
            idleEntry.setVisible(false);
        }
        if (MenuScreen.flipLayout) {
            menuScreen.itemSlots[n2++] = flippedEntry;
            normalEntry.setVisible(false);
        } else {
            menuScreen.itemSlots[n2++] = normalEntry;
            flippedEntry.setVisible(false);
        }
        // Slots 2 and 3 are always filled, so the shortest list still has four entries.
        menuScreen.itemSlots[n2++] = thirdEntry;
        menuScreen.itemSlots[n2++] = fourthEntry;
        Slider twoPlayerBadge = (Button)menuScreen.getWidget(163);
        if (!MenuScreen.hasBonusStage) {
            bonusEntry.setVisible(false);
        } else {
            // When present, the bonus entry takes slot 4.
            menuScreen.itemSlots[n2++] = bonusEntry;
        }
        if (!MenuScreen.twoPlayers) {
            twoPlayerBadge.setVisible(false);
            twoPlayerEntry.setVisible(false);
        } else {
            twoPlayerBadge.setVisible(!MenuScreen.fadeFlag);
            // n2 is not advanced because the two-player entry always comes last: slot 5 with a
            // bonus stage, slot 4 without. Its badge shows only while fadeFlag is false.
            menuScreen.itemSlots[n2] = twoPlayerEntry;
        }
        // Every entry is deselected before slot 0 is selected, so exactly one entry starts
        // selected.
        for (int n3 = 0; n3 < menuScreen.itemSlots.length; ++n3) {
            menuScreen.itemSlots[n3].setSelected(false);
        }
        menuScreen.itemSlots[0].setSelected(true);
    } /* loadMenuSprites */

    public final void loadPageOne() {
        this.parseScriptPage(this.frameData, 1, 1);
        this.attachPageObjects(this.tileData, 1, 1);
    }

    public final void loadPageFive() {
        final MenuScreen menuScreen = this;
        // When this returns early, frameData[5] and tileData[6] keep their bytes, since only the
        // calls below clear them.
        if (Game.skipOptionalPages()) {
            return;
        }
        menuScreen.parseScriptPage(menuScreen.frameData, 5, 6);
        menuScreen.attachPageObjects(menuScreen.tileData, 5, 6);
    }

    public final void loadPageThree() {
        this.parseScriptPage(this.frameData, 3, 4);
        this.attachPageObjects(this.tileData, 3, 4);
    }

    public final void loadPageFour() {
        final MenuScreen menuScreen = this;
        // When optional pages are skipped, the method returns before any widget is looked up, so
        // the cell fields keep their earlier values.
        if (Game.skipOptionalPages()) {
            return;
        }
        menuScreen.parseScriptPage(menuScreen.frameData, 4, 39);
        menuScreen.attachPageObjects(menuScreen.tileData, 4, 39);
        menuScreen.backButton = (Button)menuScreen.getWidget(147);
        menuScreen.getWidget(148);
        final Button firstCell = (Button)menuScreen.getWidget(140);
        final Button secondCell = (Button)menuScreen.getWidget(141);
        // The step between neighbouring cells comes from cells 140 and 141. With them at (10, 20)
        // and (40, 20), the step is 30 across and 0 down.
        menuScreen.cellOffsetX = secondCell.getX() - firstCell.getX();
        menuScreen.cellOffsetY = secondCell.getY() - firstCell.getY();
        // originX and originY hold the back button position. focusX and cursorIndex hold the
        // position of cell 140.
        menuScreen.originX = menuScreen.backButton.getX();
        menuScreen.originY = menuScreen.backButton.getY();
        menuScreen.focusX = ((Button)menuScreen.getWidget(140)).getX();
        menuScreen.cursorIndex = ((Button)menuScreen.getWidget(140)).getY();
    }

    public final void loadPageThirtyTwo() {
        final MenuScreen menuScreen = this;
        if (Game.skipExtraPage()) {
            return;
        }
        menuScreen.parseScriptPage(menuScreen.frameData, 32, 5);
        menuScreen.attachPageObjects(menuScreen.tileData, 32, 5);
    }

    public final void loadPageSeven() {
        this.parseScriptPage(this.frameData, 7, 8);
        this.attachPageObjects(this.tileData, 7, 8);
    }

    public final void loadPageEight() {
        this.parseScriptPage(this.frameData, 8, 9);
        this.attachPageObjects(this.tileData, 8, 9);
    }

    public final void loadPageNine() {
        this.parseScriptPage(this.frameData, 9, 17);
        this.attachPageObjects(this.tileData, 9, 17);
    }

    public final void loadPageTen() {
        MenuScreen menuScreen = this;
        
        menuScreen.parseScriptPage(menuScreen.frameData, 10, 10);
        
        menuScreen.attachPageObjects(menuScreen.tileData, 10, 10);
        
        // buttons hold widgets 170 to 179, and columnSprites hold widgets 190 to 212.
        for (int i = 0; i < menuScreen.buttons.length; ++i) {
            menuScreen.buttons[i] = (Button)menuScreen.getWidget(i + 170);
        }
        
        menuScreen.getWidget(181);
        
        Button advButton = (Button)menuScreen.getWidget(180);
        Button deprButton = (Button)menuScreen.getWidget(182);
        
        menuScreen.getWidget(169);
        
        for (int i = 0; i < menuScreen.columnSprites.length; ++i) {
            menuScreen.columnSprites[i] = (Button)menuScreen.getWidget(i + 190);
        }
        
        for (Component c = menuScreen.firstInGroup(10); c != null; c = c.nextInGroup(10)) {
            int id = -1;
            int type;
            // Only types 300 to 302 have their id read. Every other type keeps -1 and falls
            // through unchanged.
            if ((type = c.getType()) == 300 || type == 301 || type == 302) {
                id = ((Button)c).getId();
            }
            
            switch (id) {
                case 193:
                case 194:
                case 195:
                    ((Button)c).setFrame(1, 4);
                    ((Button)c).setAnimation(1, true, Game.currentTime);
                    break;
                case 208:
                case 209:
                case 210:
                    ((Button)c).setFrame(1, 0);
                    ((Button)c).setAnimation(0, true, Game.currentTime);
                    break;
                default:
                    break;
            }
        }
        
        menuScreen.bannerCount = 0;
        menuScreen.refreshTier();
        
        // Only when counterA is 1 do the two buttons get the text from getString(1, 150 +
        // cellWidth), for example string 152 when cellWidth is 2. The layout is then refreshed.
        if (menuScreen.counterA == 1) {
            advButton.setText(menuScreen.getString(1, 150 + menuScreen.cellWidth));
            deprButton.setText(advButton.activeTarget);
            menuScreen.refreshLayout();
        }
    }

    public final void loadPageEleven() {
        this.parseScriptPage(this.frameData, 11, 16);
        this.attachPageObjects(this.tileData, 11, 16);
    }

    public final void loadPageTwelve() {
        this.parseScriptPage(this.frameData, 12, 18);
        this.attachPageObjects(this.tileData, 12, 18);
    }

    public final void loadPageThirteen() {
        this.parseScriptPage(this.frameData, 13, 11);
        this.attachPageObjects(this.tileData, 13, 11);
    }

    public final void loadPageFifteen() {
        this.parseScriptPage(this.frameData, 15, 19);
        this.attachPageObjects(this.tileData, 15, 19);
    }

    public final void loadPageSeventeen() {
        this.parseScriptPage(this.frameData, 17, 13);
        this.attachPageObjects(this.tileData, 17, 13);
        this.rowButtons[0] = (Button)this.getWidget(87);
        this.rowButtons[1] = (Button)this.getWidget(88);
        this.rowButtons[2] = (Button)this.getWidget(89);
    }

    public final void loadPageSixteen() {
        this.parseScriptPage(this.frameData, 16, 3);
        this.attachPageObjects(this.tileData, 16, 3);
    }

    public final void loadPageNineteen() {
        this.parseScriptPage(this.frameData, 19, 7);
        this.attachPageObjects(this.tileData, 19, 7);
    }

    public final void loadPageEighteen() {
        this.parseScriptPage(this.frameData, 18, 14);
        this.attachPageObjects(this.tileData, 18, 14);
    }

    public final void loadPageTwentyOne() {
        this.parseScriptPage(this.frameData, 21, 21);
        this.attachPageObjects(this.tileData, 21, 21);
        // panels is static, so these widgets are shared by every MenuScreen. Panel 1 starts hidden
        // and disabled, while panel 0 is left as loaded.
        MenuScreen.panels[0] = this.getWidget(101);
        MenuScreen.panels[1] = this.getWidget(102);
        MenuScreen.panels[1].setEnabled(false);
        MenuScreen.panels[1].setVisible(false);
    }

    public final void loadPageBulk() {
        MenuScreen menuScreen = this;
        // Pages and groups do not match one to one here: page 28 goes to group 31, page 30 to
        // group 28, and page 31 to group 30.
        menuScreen.parseScriptPage(menuScreen.frameData, 24, 24);
        
        menuScreen.attachPageObjects(menuScreen.tileData, 24, 24);
        menuScreen.parseScriptPage(menuScreen.frameData, 25, 25);
        menuScreen.attachPageObjects(menuScreen.tileData, 25, 25);
        menuScreen.parseScriptPage(menuScreen.frameData, 26, 26);
        menuScreen.attachPageObjects(menuScreen.tileData, 26, 26);
        menuScreen.parseScriptPage(menuScreen.frameData, 27, 27);
        menuScreen.attachPageObjects(menuScreen.tileData, 27, 27);
        
        menuScreen.parseScriptPage(menuScreen.frameData, 28, 31);
        menuScreen.attachPageObjects(menuScreen.tileData, 28, 31);
        
        menuScreen.parseScriptPage(menuScreen.frameData, 29, 29);
        menuScreen.attachPageObjects(menuScreen.tileData, 29, 29);
        menuScreen.parseScriptPage(menuScreen.frameData, 30, 28);
        menuScreen.attachPageObjects(menuScreen.tileData, 30, 28);
        
        menuScreen.parseScriptPage(menuScreen.frameData, 31, 30);
        menuScreen.attachPageObjects(menuScreen.tileData, 31, 30);
        
        // Widget id ranges: bigSprites take 231 to 326, itemButtons 330 to 348, and controls 350
        // to 366.
        for (int i = 0; i < menuScreen.bigSprites.length; ++i) {
            menuScreen.bigSprites[i] = (Button)menuScreen.getWidget(i + 231);
        }
        
        for (int i = 0; i < menuScreen.itemButtons.length; ++i) {
            menuScreen.itemButtons[i] = (Button)menuScreen.getWidget(i + 330);
        }
        
        for (int i = 0; i < menuScreen.controls.length; ++i) {
            menuScreen.controls[i] = (Button)menuScreen.getWidget(i + 350);
        }
        
        // This is filled in five runs, but bottomSprites[i] is always widget 370 + i, covering ids
        // 370 to 417.
        for (int i = 0; i < 9; ++i) {
            menuScreen.bottomSprites[i + 0] = (Button)menuScreen.getWidget(i + 370);
        }
        
        for (int i = 0; i < 7; ++i) {
            menuScreen.bottomSprites[i + 9] = (Button)menuScreen.getWidget(i + 379);
        }
        
        for (int i = 0; i < 24; ++i) {
            menuScreen.bottomSprites[i + 16] = (Button)menuScreen.getWidget(i + 386);
        }
        
        menuScreen.bottomSprites[40] = (Button)menuScreen.getWidget(410);
        
        for (int i = 0; i < 7; ++i) {
            menuScreen.bottomSprites[i + 41] = (Button)menuScreen.getWidget(i + 411);
        }
        
        // Sprites 7, 8, 12 and 13 move along x by xShift and keep their y.
        menuScreen.bigSprites[7].setPosition(menuScreen.bigSprites[7].getX() + xShift, menuScreen.bigSprites[7].getY());
        menuScreen.bigSprites[8].setPosition(menuScreen.bigSprites[8].getX() + xShift, menuScreen.bigSprites[8].getY());
        menuScreen.bigSprites[12].setPosition(menuScreen.bigSprites[12].getX() + xShift, menuScreen.bigSprites[12].getY());
        menuScreen.bigSprites[13].setPosition(menuScreen.bigSprites[13].getX() + xShift, menuScreen.bigSprites[13].getY());
        menuScreen.bigSprites[9].setVisible(false);
        menuScreen.bigSprites[14].setVisible(false);
        menuScreen.bigSprites[10].setVisible(false);
        menuScreen.bigSprites[15].setVisible(false);
        menuScreen.bigSprites[4].setVisible(false);
        menuScreen.bigSprites[5].setVisible(false);
        menuScreen.bigSprites[6].setVisible(false);
        
        for (int i = 0; i < 3; ++i) {
            menuScreen.bigSprites[i + 89].setVisible(false);
            menuScreen.bigSprites[i + 92].setVisible(false);
        }
        
        menuScreen.updateCounterLabel();
        menuScreen.updateGemLabel();
        menuScreen.updateGoldLabel();
    }

    public final void loadPageThirtyFour() {
        this.parseScriptPage(this.frameData, 34, 33);
        this.attachPageObjects(this.tileData, 34, 33);
        this.parseScriptPage(this.frameData, 35, 34);
        this.attachPageObjects(this.tileData, 35, 34);
        this.getWidget(429);
        // statSprites come from widgets 444 to 455, which the two pages loaded above must have
        // created.
        for (int i = 0; i < this.statSprites.length; ++i) {
            this.statSprites[i] = (Button)this.getWidget(i + 444);
        }
        // pageIndex and leftMargin are the step from stat sprite 4 to sprite 5 (widgets 448 and
        // 449). dialogState and lastRow are the position of sprite 4.
        this.pageIndex = this.statSprites[5].getX() - this.statSprites[4].getX();
        this.leftMargin = this.statSprites[5].getY() - this.statSprites[4].getY();
        this.dialogState = this.statSprites[4].getX();
        this.lastRow = this.statSprites[4].getY();
    }

    public final void loadPageThirtySix() {
        this.parseScriptPage(this.frameData, 36, 35);
        this.attachPageObjects(this.tileData, 36, 35);
        this.parseScriptPage(this.frameData, 39, 36);
        this.attachPageObjects(this.tileData, 39, 36);
    }

    public final void loadPageThirtySeven() {
        this.parseScriptPage(this.frameData, 37, 37);
        this.attachPageObjects(this.tileData, 37, 37);
        this.titleLabel = (Button)this.getWidget(433);
        this.subtitleSprite = (Button)this.getWidget(434);
    }

    public final void loadPageThirtyEight() {
        this.parseScriptPage(this.frameData, 38, 38);
        this.attachPageObjects(this.tileData, 38, 38);
        this.resultCode = ((Button)this.getWidget(435)).getY();
    }

    public final void loadPageTwentyTwo() {
        this.parseScriptPage(this.frameData, 22, 22);
        this.attachPageObjects(this.tileData, 22, 22);
    }

    /**
     * Creates the script objects of a page and adds them to the group.
     *
     * @param pages The page contents.
     * @param page The index of the page in the contents.
     * @param group The group the objects are added to.
     */
    private void attachPageObjects(byte[][] pages, int page, int group) {
        Component[] objects;
        // A null result adds nothing, but the page entry is still cleared below.
        if ((objects = ScriptRunner.loadSlots(pages[page], this, group)) != null) {
            for (int n5 = 0; n5 < objects.length; ++n5) {
                this.addToGroup((Component)objects[n5], group);
            }
        }
        // As in parseScriptPage, the entry is dropped after use, so each tileData page is attached
        // only once.
        pages[page] = null;
    }

    /**
     * Reads the records of a page, creates their widgets and applies the
     * settings records.
     *
     * @param pages The page contents.
     * @param page The index of the page in the contents.
     * @param group The group the widgets are added to.
     */
    private void parseScriptPage(byte[][] pages, int page, int group) {
        this.clearGroup(group);
        final byte[] array = pages[page];
        int offset = 0;
        // The page must hold whole records back to back. A record cut short at the end reads past
        // the array and throws.
        while (offset < array.length) {
            // a record holds five header shorts plus the count stored at byte offset 8
            final int n5 = ((array[offset + 8 + 1] & 0xFF) << 8 | (array[offset + 8] & 0xFF)) + 5;
            final short[] record = new short[n5];
            for (int n6 = 0; n6 < n5; ++n6) {
                // Shorts are little-endian. The low byte is masked but the high byte is not, so
                // its sign carries: bytes 0x2C, 0x01 give 300, and 0xFF, 0xFF give -1.
                record[n6] = (short)(array[offset + 1] << 8 | (array[offset] & 0xFF));
                offset += 2;
            }
            Component widget = null;
            // Types 202 and 300 to 303 each create a Button. Types 999 and 1000 carry only data,
            // and any other type is skipped once its bytes are consumed.
            switch (record[0]) {
                case 202:
                    widget = new Button(this);
                    this.addToGroup(widget, group);
                    break;
                case 300:
                    widget = new Button(this);
                    this.addToGroup(widget, group);
                    break;
                case 301:
                    widget = new Button(this);
                    this.addToGroup(widget, group);
                    break;
                case 302:
                    widget = new Button(this);
                    this.addToGroup(widget, group);
                    break;
                case 303:
                    widget = new Button(this);
                    this.addToGroup(widget, group);
                    break;
                case 999: {
                    // The settings record is read up to index 42, so it needs at least 43 shorts,
                    // which is a count of 38 or more at byte offset 8.
                    this.currentLevelCode = record[5];
                    MenuScreen.configValue6 = record[6];
                    MenuScreen.configValue7 = record[7];
                    MenuScreen.configValue8 = record[8];
                    MenuScreen.configValue9 = record[9];
                    MenuScreen.configValue10 = record[10];
                    MenuScreen.configValue11 = record[11];
                    MenuScreen.configValue14 = record[14];
                    MenuScreen.configValue15 = record[15];
                    MenuScreen.configValue16 = record[16];
                    MenuScreen.tierLimit = record[17];
                    MenuScreen.configValue18 = record[18];
                    MenuScreen.configValue19 = record[19];
                    MenuScreen.configValue12 = record[12];
                    MenuScreen.configValue13 = record[13];
                    MenuScreen.configValue20 = record[20];
                    MenuScreen.configValue21 = record[21];
                    MenuScreen.configValue22 = record[22];
                    MenuScreen.configValue24 = record[24];
                    MenuScreen.configValue25 = record[25];
                    MenuScreen.configValue27 = record[27];
                    MenuScreen.configValue28 = record[28];
                    MenuScreen.configValue30 = record[30];
                    MenuScreen.configValue31 = record[31];
                    MenuScreen.configValue32 = record[32];
                    MenuScreen.configValue33 = record[33];
                    MenuScreen.configValue34 = record[34];
                    MenuScreen.configValue29 = record[29];
                    MenuScreen.configValue35 = record[35];
                    MenuScreen.configValue37 = record[37];
                    MenuScreen.configValue39 = record[39];
                    MenuScreen.cancelSound = record[40];
                    MenuScreen.configValue41 = record[41];
                    MenuScreen.configValue42 = record[42];
                    // The settings are loaded before the two flags are read. loadMenuSprites
                    // builds its entry list from these flags right after parsing page 2.
                    Game.instance.loadSettings();
                    MenuScreen.twoPlayers = Game.instance.isTwoPlayerEnabled();
                    MenuScreen.hasBonusStage = Game.instance.isBonusStageEnabled();
                    // nextState depends on the flag just read: configValue12 with two players,
                    // configValue13 otherwise.
                    this.nextState = (MenuScreen.twoPlayers ? MenuScreen.configValue12 : MenuScreen.configValue13);
                    // Only instances built after this record see the smaller count. The
                    // constructor sizes columnHeights, columnOffsets and columnWidths from it, and
                    // the static block starts it at 4.
                    MenuScreen.columnCount = 2;
                    break;
                }
                case 1000: {
                    final short row;
                    // Rows index the 16-entry rowData, so larger rows are dropped. A negative row
                    // passes this test and then throws.
                    if ((row = record[5]) < this.rowData.length) {
                        this.rowData[row] = record;
                        this.rowData[row] = new short[8];
                        // This keeps eight shorts starting at index 5, so entry 0 is the row
                        // number itself and the record needs at least 13 shorts.
                        for (int n9 = 0; n9 < this.rowData[row].length; ++n9) {
                            this.rowData[row][n9] = record[n9 + 5];
                        }
                        break;
                    }
                    break;
                }
            }
            if (widget != null) {
                widget.load(record);
                widget.setGroup(group);
                final int id;
                // Widget ids index the 464-slot dialogs table, so they must stay below 464. A
                // negative id leaves the widget unregistered, and a repeated id replaces the
                // earlier entry.
                if ((id = widget.getId()) >= 0) {
                    this.dialogs[id] = widget;
                }
            }
        }
        // The page bytes are released once parsed, so a page can be parsed only once. A second
        // call fails on the null entry.
        pages[page] = null;
    }

    public final void onEventD(final int first, final int second, final int third, final int fourth) {}

    public final void onEventE(final int first, final int second, final int third, final int fourth, final int fifth) {}

    public final void onEventF(final int first, final int second, final int third) {}

    public final void onEventG(final int first, final int second) {}

    public final void onEventH(final int first, final int second, final int third, final int fourth) {}

    /**
     * Handles the script commands 701, 704, 705 and 706.
     *
     * @param command The command.
     * @param arg The first command argument.
     * @param value The second command argument.
     */
    public final void dispatchCommand(final int command, final int arg, final int value) {
        switch (command) {
            case 701: {
                // For 701, arg indexes Game.languages and value becomes the level code. After the
                // language changes, every type-999 component in all 40 groups is refreshed.
                final Component game = (Component)Game.instance;
                this.currentLevelCode = value;
                game.setLanguage(Game.languages[arg]);
                for (int group = 0; group < 40; ++group) {
                    for (Component c = this.firstInGroup(group); c != null; c = c.nextInGroup(group)) {
                        if (c.getType() == 999) {
                            c.refresh();
                        }
                    }
                }
                return;
            }
            case 704: {
                Component target;
                // Commands 704 and 705 do nothing when no component matches arg and value.
                if ((target = (Component)this.findComponent(arg, value)) != null) {
                    target.setActive(true);
                }
                return;
            }
            case 705: {
                Component target;
                if ((target = (Component)this.findComponent(arg, value)) != null) {
                    target.setActive(false);
                }
                return;
            }
            case 706: {
                this.releaseWidget(arg, value);
                break;
            }
            // Any other command is ignored.
            default:
                break;
        }
    }

    static {
        // Tier 0 starts unaffordable and cell 0, 0 starts disabled. Every other entry starts true.
        affordableTiers = new boolean[] { false, true, true, true, true };
        cellEnabled = new boolean[][] {
            { false, true, true }, { true, true, true }, { true, true, true }, { true, true, true },
            { true, true, true }
        };
        panels = new Button[2];
        MenuScreen.activePanel = -1;
        MenuScreen.sideButtons = new Button[9];
        MenuScreen.lastSceneIndex = -1;
        // Both distances start at the largest int, so any other value is smaller.
        MenuScreen.minDistance = Integer.MAX_VALUE;
        MenuScreen.bestDistance = Integer.MAX_VALUE;
        MenuScreen.menuButtons = new Button[19];
        MenuScreen.pendingCount = -1;
        MenuScreen.colorTable = new int[4];
        MenuScreen.bonusValues = new int[4];
        MenuScreen.arrowWidgets = new Button[2];
        MenuScreen.phaseTimer = -1;
        MenuScreen.keyCodeRows = new int[][] { { 57, 58, 59, 60, 55 }, { 61, 62, 63, 64, 56 } };
        MenuScreen.keyCodesA = new int[] { 30, 31, 32, 33 };
        MenuScreen.keyCodesB = new int[] { 46, 47, 48, 49 };
        MenuScreen.endButtons = new Button[2];
        MenuScreen.frameOrderA = new short[][] {
            { 206, 211, 1, 0, 0, 250, 100, 0, 99, 0, 6 },
            { 207, 212, 6, 0, 0, 500, 100, 0, 99, 0, 6 }, { 210, 215, 2, 0, 0, 2, 0, 0, 99, 0, 7 },
            { 209, 214, 3, 0, 0, 1000, 0, 0, 99, 0, 6 }, { 208, 213, 5, 0, 0, 4, 100, 0, 99, 0, 7 }
        };
        MenuScreen.spriteTable = new short[][] { { 216, 219, 7, 0, 0, 10, 235, 0, 0, 0, 7 } };
        MenuScreen.frameLengths = new short[][] {
            { 216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7 }, { 218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7 }
        };
        MenuScreen.frameData2 = new short[18][];
        MenuScreen.frameLengthsA = new short[6];
        // This runs before any constructor, so the first MenuScreen gets four-entry column arrays.
        // A settings record later lowers the count to 2.
        MenuScreen.columnCount = 4;
        MenuScreen.lastActionA = -1;
        MenuScreen.lastActionB = -1;
        MenuScreen.lastActionC = -1;
        // frameSpritesA and frameDurationA both hold 16 entries.
        MenuScreen.frameSpritesA = new int[] {
            35, 25, 26, 27, 33, 34, -1, 28, 29, 30,
            31, 32, -1, 28, 29, 30
        };
        MenuScreen.frameDurationA = new int[] { 
            170, 50, 50, 80, 70, 80, 50, 50, 70, 80, 
            70, 70, 50, 50, 70, 80 
        };
    }
}
