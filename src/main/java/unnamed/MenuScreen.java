/*
 * Runs the game's menus and in-game overlays from script pages. Each load method parses a byte
 * page into Button widgets with parseScriptPage, registering them by id in dialogs so getWidget
 * can find them, and then attaches the page's script objects with attachPageObjects. Script events
 * come in through postEvent, postEventValue and postEventPair, which route to handleAction,
 * handleCommand and dispatchCommand; groups are opened with dispatchCommand(int) and closed with
 * resetCommand. Per-frame methods such as updateState, advanceStage, updateSequence, updateScreen
 * and the menu handlers read keys, step their state fields and release scripts to move between
 * screens. Much of the state is static and shared with other code, including the shop tables,
 * equippedList and the stage lock tables, and each page's bytes must be set through setFrameData
 * and setAltFrameData before its load method runs.
 */
package unnamed;

/**
 * A menu screen that turns numbered commands and actions into panel and layer visibility changes.
 * It also manages the map markers, the result and challenge panels, and the side buttons they use.
 *
 * Menu screen driven once per frame by updateState. The state selects tab feedback (0), input
 * handling (1), a purchase transaction (2), a result banner (3) or the main menu (4). States 5 and
 * 6 do nothing here.
 *
 * Screen with four tabs and a modal dialog. currentTab is the current tab, and closing a dialog
 * returns to previousMode.
 *
 * Menu screen driving the banner menu, the slot list, the scrolling list and the tier/column
 * picker. The many static fields are shared across instances and read by other code, so setting
 * them here affects more than this screen.
 *
 * Menu screen: lays out and animates its buttons and bars, runs the sliding
 * panel animation and keeps the stage tables.
 */
public final class MenuScreen
        extends Panel
        implements Component {

    /**
     * Type code of script step objects. It is the same value as the settings record type in
     * parseScriptPage, and the finders, refresh loops and isStepComplete filter on it.
     */
    private static final int SCRIPT_KIND = 999;

    /**
     * Base width of the second bar that setRowTwo lays out through layoutButtons, before the value
     * over max share is applied.
     */
    public static int rowTwoWidth;
    /**
     * Speed passed to every Button.slideTo call in layoutButtons, for the bars and their end caps
     * alike.
     */
    public static int slideSpeed;
    /**
     * Subtracted from the filled length of a bar's value part in layoutButtons, after the value
     * over max share is applied.
     */
    public static int barInset;
    /**
     * Added to the base length of a bar's background part in layoutButtons, so the background runs
     * slightly past the full value.
     */
    public static int barPadding;
    /**
     * Percentage applied to max in setFocus to get the bar width: max 200 with focusScale 50 gives
     * a width of 100.
     */
    public static int focusScale;
    /**
     * Base width of both energy rows that showRowButton lays out.
     */
    public static int rowWidth;
    public static int menuCursor;
    /**
     * Per-frame slide speed used by advanceStage for the banner parts in stages 0 and 2, and for
     * the bar in stage 7.
     */
    public static int frameDelay;
    /**
     * Speed of the exit slide in advanceStage stage 7, used for the left part, the reel, the right
     * part and the title.
     */
    public static int exitSpeed;
    /**
     * Upward scroll speed of a multi-frame title in advanceStage stage 5.
     */
    public static int lifeCount;
    /**
     * Speed at which updateScreen slides both side panel parts left to x 0 in phases 0 and 1.
     */
    public static int retractSpeed;
    /**
     * Speed at which updateScreen slides both side panel parts right to the display width in phase
     * 5.
     */
    public static int extendSpeed;
    /**
     * Upward scroll speed of a multi-line side panel text in updateScreen phase 3.
     */
    public static int menuStep;
    public static int pressCount;
    /**
     * Text tables by page. getString reads labels[panel][index] and returns null when a table is
     * unset or the index is past its end.
     */
    private String[][] labels;
    /**
     * Widget record pages, 40 slots, made on the first setFrameData call. parseScriptPage nulls a
     * page after reading it, so a page must be set again before it can be parsed a second time.
     */
    private byte[][] frameData;
    /**
     * The newest MenuScreen built; the constructor sets it, and layoutButtons and
     * updateMessageDialog look widgets and text up through it.
     */
    public static Component activeScene;
    /**
     * Script object pages, made on the first setAltFrameData call and consumed by
     * attachPageObjects the same way frameData is by parseScriptPage.
     */
    private byte[][] tileData;
    /**
     * Selectable main-menu entries in display order, built by loadMenuSprites. handleSlotInput
     * moves menuSelection over them and activates the selected one.
     */
    private Button[] itemSlots;
    /**
     * Picks widget 150 over 151 for the first main-menu slot, with busy indicator animation 2
     * instead of 1.
     */
    public static boolean canContinue;
    /**
     * Read from Game settings when the settings record is parsed. It adds entry 154 to the main
     * menu, picks returnScript, and makes finishStage show a message instead of returning.
     */
    private static boolean twoPlayers;
    /**
     * Read from Game settings along with twoPlayers; when set, entry 155 joins the main menu.
     */
    private static boolean hasBonusStage;
    /**
     * Count of itemSlots: 6, less one for each of twoPlayers and hasBonusStage that is off.
     */
    private int menuItemCount;
    /**
     * Number of pause-list entries, set by setupScreen(39): 7, or 6 in hard mode. handleListInput
     * wraps countdownA by it and shows four of them at a time.
     */
    private int cursorX;
    /**
     * Step between two neighbouring pause-list cells, taken from widgets 140 and 141 in
     * loadPageFour. handleListInput uses it for both the entries and the cursor.
     */
    private int cellOffsetX;
    private int cellOffsetY;
    /**
     * Start position of the pause-list cursor, widget 147. handleListInput moves the cursor from
     * here by countdownB steps.
     */
    private int originX;
    private int originY;
    /**
     * x of the first pause-list cell, widget 140; the four visible entries are placed from here in
     * handleListInput.
     */
    private int focusX;
    /**
     * y of the first pause-list cell, used together with focusX.
     */
    private int cursorIndex;
    /**
     * Pause-list entries, filled by setupScreen(39) from widget 140 onward, skipping 142 in hard
     * mode.
     */
    private Button[] highlightItems;
    /**
     * The cursor frame of the pause list, widget 147.
     */
    private Button backButton;
    /**
     * Tier markers, widgets 170 to 179. Entries 0 to 4 show each tier's lock state and entries 5
     * to 9 mark the current tier in refreshTier.
     */
    private Button[] buttons;
    /**
     * Column picker sprites, widgets 190 to 212. refreshLayout addresses them in runs of three per
     * column, such as 3 + i for the source sprite and 6 + i for the frame.
     */
    private Button[] columnSprites;
    /**
     * A true entry locks that tier: confirmChoice refuses it and refreshTier shows a lock marker.
     * setupResultScreen clears entries as new cells unlock.
     */
    public static boolean[] lockedTiers;
    /**
     * Rows and columns of locked cells. Only the very first cell starts unlocked.
     * Rows of three flags; the first cell of the first row is the only one unlocked.
     */
    public static boolean[][] lockedCells;
    /**
     * Unlock panel fields, widgets 87 to 89: the tier image, the column text and the tier text,
     * which setupResultScreen fills for a newly unlocked cell.
     */
    private Button[] rowButtons;
    /**
     * Widgets 101 and 102 from page 21. The second starts hidden and resetButtons hides it again.
     */
    private static Component[] panels;
    /**
     * Shop widgets 231 to 326: index i is widget 231 + i. Tabs, list slots, stat bars, balances
     * and labels are all reached by index here.
     */
    private Button[] navBtns;
    /**
     * Widgets 330 to 348, collected by loadPageBulk.
     */
    private Button[] itemButtons;
    /**
     * Horizontal offset added by loadPageBulk to tab sprites 7 and 8 and their highlights 12 and
     * 13.
     */
    public static int xShift;
    /**
     * Purchase dialog widgets 350 to 366. refreshPurchaseMenu shows either the message with its
     * buttons or the quantity chooser.
     */
    private Button[] controls;
    /**
     * Purchase flow widgets: 0 to 8 are widgets 370 to 378, 9 to 15 are 379 to 385, 16 to 39 are
     * 386 to 409, 40 is 410 and 41 to 47 are 411 to 417. The plan list, message box, keypad and
     * banner menu address them by index.
     */
    private Button[] bottomSprites;
    /**
     * The options entries in use: the first optionCount of optionWidgets 4 to 8, rebuilt by
     * layoutOptionsMenu when the count changes.
     */
    private Button[] optionItems;
    /**
     * Widgets 444 to 455. Entries 0 to 3 are the row cursors, 4 to 8 the options, and 10 and 11
     * extra sprites shown only with five options.
     */
    private Button[] optionWidgets;
    /**
     * x step between option rows: widget 449's x minus widget 448's.
     */
    private int pageIndex;
    /**
     * y step between option rows, from the same two widgets.
     */
    private int leftMargin;
    /**
     * x of the first option row, widget 448.
     */
    private int dialogState;
    /**
     * y of the first option row.
     */
    private int lastRow;
    /**
     * Help page text, widget 433.
     */
    private Button titleLabel;
    /**
     * Help page counter, widget 434, written as the page number over 13.
     */
    private Button subtitleSprite;
    /**
     * Per-level records from type 1000 records. rowData[n] holds record entries 5 to 12 for level
     * n, so rowData[n][0] is n itself; getCurrentFrame returns the one for bannerCount.
     */
    private short[][] rowData;
    /**
     * Script released once, either when page 0 loads (handleAction 501) or on the next widget
     * event; -1 when none. Set by the settings record and by command 701.
     */
    private int pendingScript;
    /**
     * Script released to go back to the selection screen, chosen between the two return scripts by
     * twoPlayers when the settings record is read.
     */
    private int returnScript;
    /**
     * This and the script ids below come from the settings record in parseScriptPage. Each is
     * released with releaseWidget to start a transition, and isStepComplete polls some of them.
     */
    private static int introBannerScript;
    private static int entryScreenScript;
    private static int rewardPanelScript;
    private static int bonusBannerScript;
    private static int shopExitScript;
    private static int resultExitScript;
    private static int tierToColumnScript;
    private static int columnToTierScript;
    private static int levelStartScript;
    private static int closingScript;
    private static int unlockPanelScript;
    private static int hardModeResultExitScript;
    private static int twoPlayerReturnScript;
    private static int onePlayerReturnScript;
    /**
     * Script released once either shop intro step has finished; configValue21 and configValue22
     * are the steps waited on in feedback codes 5 and 6.
     */
    private static int configValue20;
    private static int configValue21;
    private static int configValue22;
    private static int dialogToOptionsScript;
    private static int dialogToMainMenuScript;
    private static int dialogToPauseListScript;
    private static int showOverlayScript;
    private static int hideOverlayScript;
    private static int helpBackScript;
    /**
     * Help exit script used when the help screen was opened with bonusEnd 6.
     */
    private static int configValue31;
    private static int optionsToMainMenuScript;
    private static int optionsToPauseListScript;
    private static int hardModeEntryScript;
    private static int resultToCreditsScript;
    private static int openDialogScript;
    private static int configValue39;
    private static int codeEntryScript;
    private static int restartLevelScript;
    private static int retryLevelScript;
    /**
     * Which branch handleAction 506 took: 1, 2 or 3 for groups 17, 19 and 18, 0 for the confirm
     * branch. handleAction 507 reopens by it and then sets -1.
     */
    private byte lastKey;
    /**
     * Point passed to enterState; leaveState sends it with command 601 to the focused controller's
     * controller.
     */
    private static int lastPoint;
    /**
     * Group opened by enterState: 9 for the banner, 17 for the reward panel, -1 when none is open.
     */
    private static int activePanel;
    /**
     * Score of the selected unit, captured in enterState mode 0, shown as "+n" on the reward panel
     * and added to the player in leaveState.
     */
    private static int scoreText;
    /**
     * Level score of the selected unit, shown as "+n" on the reward panel and passed to
     * Player.setLevel in leaveState.
     */
    private static int levelText;
    /**
     * Game.recentScore copied when the reward panel closes.
     */
    static int lastResult;
    /**
     * Banner and reward widgets found by id in enterState: 0 to 4 are the banner parts with ids
     * 50, 52, 12, 90 and 91; 7 and 8 are the reward texts 95 and 96.
     */
    private static Button[] actionItems;
    /**
     * Current banner step for advanceStage, -1 when idle. enterState mode 0 starts it at 8.
     */
    private static int stage;
    /**
     * Milliseconds left in the current banner or result pause, counted down by Game.frameTime;
     * going below 0 ends the pause.
     */
    private static int stepTimer;
    /**
     * Number of times the title scroll of stage 5 has wrapped.
     */
    private static int stepCounter;
    /**
     * x at which the title, actionItems[2], stops sliding in stage 3; read from that widget's
     * value in enterState.
     */
    private static int minDistance;
    /**
     * y held while the title slides in.
     */
    private static int titleSlideY;
    /**
     * Scaled frame height of the title image: the span the title scrolls over in stage 5.
     */
    private static int bonusTimer;
    /**
     * Frame count of the title image; more than 1 runs the scroll stages 5 and 6.
     */
    private static int comboCount;
    /**
     * Base y of the title, the reference point of the scroll.
     */
    private static int extraCountB;
    /**
     * Base y plus height, where the scroll restarts after a wrap.
     */
    private static int extraCountC;
    /**
     * Scale of actionItems[4] in stage 1: it falls from 200 to 100 by 20 a frame, then bounces
     * between 100 and 130 by 10.
     */
    private static int delayTicks;
    /**
     * Sub-step of stage 1: 0 shrinking, 1 bouncing, 2 done.
     */
    private static int reelPhase;
    /**
     * Half-cycles of the stage 1 bounce; an even count means the reel is growing.
     */
    private static int penaltyValue;
    static int lastCommand;
    /**
     * Integer.MAX_VALUE means no x position has been captured yet. enterState records it only
     * once, until resetLevelState restores the sentinel.
     */
    private static int bestDistance;
    static boolean messageShown;
    /**
     * Set when the result screen leads to the unlock panel or is a hard-mode result.
     * updateSequence then keeps the HUD hidden when the results close.
     */
    private boolean hasNewRecord;
    /**
     * Result screen widgets by slot: 0, 1, 3 and 4 are shown first, 2 is the background, pairs 5
     * and 6 up to 13 and 14 are revealed one at a time, 17 is the final prompt and 18 stays
     * hidden.
     */
    private static Button[] menuButtons;
    /**
     * Set when setupResultScreen runs while closing; finishClosing then builds the result screen.
     */
    private boolean resultPending;
    /**
     * Step of the result reveal in updateSequence; -1 when idle.
     */
    private static int lastSceneIndex;
    /**
     * Result pairs revealed so far in step 2.
     */
    private static int pendingCount;
    /**
     * Gates setBoxes and the side panel animation in updateScreen; stopTimer and handleAction 508
     * clear it.
     */
    private boolean gameActive;
    /**
     * Rectangle 0 read from Game.layout by startTimer.
     */
    public static int[] colorTable;
    /**
     * Rectangle 1 read by startTimer. setBoxes treats it as left, top, right, bottom and hides a
     * bar whose point falls inside.
     */
    private static int[] bonusValues;
    /**
     * The side panel pair of group 14: 0 is the widget with id 52, 1 the text widget with id 12.
     */
    private static Button[] arrowButtons;
    /**
     * Phase of the side panel animation in updateScreen; -1 when idle.
     */
    private static int pipeIndex;
    /**
     * Milliseconds left in the current side panel pause.
     */
    private static int pipeTimer;
    /**
     * Times the side panel text scroll has wrapped.
     */
    private static int wrapCount;
    /**
     * y of the side panel text when it starts sliding in.
     */
    private static int bonusTextY;
    /**
     * Scaled height of the side panel text: the span it scrolls over.
     */
    private static int pulseSpan;
    /**
     * Line count of the side panel text; more than 1 runs the scroll phases.
     */
    private static int pulseCount;
    /**
     * Top of the side panel text, the reference point of the scroll.
     */
    private static int pulseOrigin;
    /**
     * Top plus height, where the text restarts after a wrap.
     */
    private static int pulseReset;
    /**
     * Widget ids of the two energy rows: the first four are the bar parts given to layoutButtons,
     * index 4 is the cap that shows the value.
     */
    private static int[][] energyBox;
    /**
     * Widget ids of the focus bar laid out by setFocus.
     */
    private static int[] keyCodesA;
    /**
     * Widget ids of the second bar laid out by setRowTwo.
     */
    private static int[] keyCodesB;
    /**
     * Every widget by its id, 0 to 463, filled as parseScriptPage loads widgets. getWidget indexes
     * it directly and clearSlot removes entries.
     */
    private Component[] dialogs;
    /**
     * The top and bottom bars, widgets 98 and 99, that attachScreen places just outside the
     * display.
     */
    private static Component[] energyBar;
    /**
     * Screen attached by attachScreen; updateScreen takes it down once it reports finished.
     */
    private Component overlay;
    /**
     * 0 idle, 1 after attachScreen, 2 after detachScreen; getScreenState reports it and
     * resetButtons sets 0.
     */
    private int screenState;
    /**
     * Shop tab 1 rows: column 0 name text id, 1 description text id, 2 icon animation, 4 level
     * needed, 5 unit price, 8 count limit, 10 row state.
     */
    public static short[][] itemTable;
    /**
     * The one offer of tab 2, in the same layout as itemTable rows: column 5 is the price checked
     * against gems.
     */
    private static short[][] defaultRow;
    /**
     * One row per plan, indexed by selectedPlan. Column 5 is the number of gems granted when a
     * purchase completes.
     * Two rows in the same column layout as gearTable rows, shown in the sidebar of tabs 2 and 3.
     * selectedRows for those tabs must therefore stay 0 or 1.
     */
    private static short[][] initialUnits;
    /**
     * Eighteen rows, each null until filled.
     * Row list of tab 0. refreshDetailPanel takes its length (18) as the row count and reads
     * columns up to 15, so every row needs at least 16 entries before that tab is drawn.
     */
    public static short[][] gearTable;
    /**
     * Up to six gearTable rows in state 9, in the order they were equipped. When a seventh is
     * added the oldest goes back to state 8.
     */
    public static short[] equippedList;
    /**
     * Mode of updateState: 0 tab bar and pages, 1 purchase dialog, 2 transaction, 3 message box, 4
     * plan list, 5 banner menu, 6 waiting for a script.
     */
    private int state;
    /**
     * State restored when the purchase dialog closes.
     */
    private int previousMode;
    /**
     * What the shop exit does next, 0 to 5, or -1 for nothing. While set, command 36 opens the
     * shop instead of its own group.
     */
    private int pendingAction;
    /**
     * True when the dialog shows its two choice buttons (controls 5, 6, 14, 15); false shows the
     * single ones (controls 7, 16).
     */
    private boolean canAfford;
    /**
     * Makes the next refreshPurchaseMenu show the exit notice 280, or 279 when six rows are
     * equipped.
     */
    private boolean buying;
    /**
     * Makes the next refreshPurchaseMenu show the equip question 281.
     */
    private boolean backPending;
    /**
     * Makes the next refreshPurchaseMenu show message 301.
     */
    private boolean bonusPending;
    /**
     * Text id of the dialog message, -1 for none; handleInput and handleNavigation choose their
     * action by it.
     */
    private int animFrame;
    /**
     * Chosen dialog button, kept at 0 or 1 by wrapping.
     */
    private int confirmCursor;
    /**
     * State of the selected row, read by refreshPurchaseMenu.
     */
    private int animLoops;
    /**
     * Amount written into the message and taken from the balance on purchase.
     */
    private int hitCount;
    /**
     * 0 while the quantity chooser is up, 1 once the count is fixed.
     */
    private int purchaseStep;
    /**
     * Chosen count minus one while choosing; handleInput adds one when the count is fixed.
     */
    private int quantity;
    /**
     * How many units the balance pays for, worked out in handleTabInput.
     */
    private int maxQuantity;
    /**
     * Plan chosen in the plan list; it indexes initialUnits and is passed to selectPlan plus one.
     */
    public static int selectedPlan;
    /**
     * Page shown in state 0: 0 is the tab bar, 1 to 4 a tab page, 5 and 6 wait for the shop intro
     * steps.
     */
    private int feedbackCode;
    /**
     * Selected tab, 0 to columnCount - 1 after wrapping; 2 and 3 can also be set directly by a
     * dialog jump.
     */
    private int currentTab;
    /**
     * Tab whose page was last laid out; -1 forces changeSelection to lay out the page again.
     */
    private int shownTab;
    /**
     * Tab count: 4 from the static block, 2 once a settings record has been parsed. It sizes the
     * per-tab arrays of instances built later and wraps currentTab.
     */
    private static int columnCount;
    /**
     * Selected row per tab.
     */
    private int[] selectedRows;
    /**
     * Window slot, 0 to 2, of the selected row per tab in the three-slot list.
     */
    private int[] topRows;
    /**
     * Row count per tab, set when the page is drawn.
     */
    private int[] rowCounts;
    /**
     * Asks the tab page to redraw next frame; it also blocks tab input that frame.
     */
    private boolean showPageFlag;
    /**
     * True while an unlocking row plays its animation; the page then redraws every frame.
     */
    private boolean upgradePending;
    private static int lastActionA;
    private static int lastActionB;
    private static int lastActionC;
    private int itemCountA;
    /**
     * Highlighted plan in the plan list.
     */
    private int itemCountB;
    /**
     * Transaction step this screen last handled in state 2.
     */
    private int itemCountC;
    private boolean hasOptions;
    /**
     * True while the text entry opened by readTextInput is in use.
     */
    private boolean dialogOpen;
    private int counterA2;
    private int counterB;
    private int dialogSize;
    /**
     * Set when the text entry has closed, with or without text.
     */
    private boolean dialogConfirmed;
    /**
     * Whether the next text entry may be cancelled.
     */
    private boolean dialogCancellable;
    /**
     * Set once the step 1 message has been laid out, so it is built once per step.
     */
    private boolean hasMusic;
    private boolean dialogShown;
    /**
     * Set when startSubmenu opens the code entry screen.
     */
    public static boolean isDone;
    /**
     * Set once the keypad of step 2 has been laid out.
     */
    private boolean exitRequested;
    /**
     * Keypad key that is pressed and not yet released, or -1.
     */
    private int hintIndex;
    /**
     * Digits entered, 0 to 5.
     */
    private int digitCount;
    /**
     * Code typed so far, first digit counted in the ten-thousands.
     */
    private int enteredValue;
    /**
     * Set by key 128 once five digits are in.
     */
    private boolean confirmPressed;
    /**
     * Kind of message in state 3; it picks what the confirm key does.
     */
    private int bannerTicks;
    /**
     * Highlighted banner menu entry, 0 to 2.
     */
    private int bannerIndex;
    /**
     * Current level number; the grid cells give levels 1 to 15. It indexes rowData, frameOrderA
     * and frameDurationA.
     */
    private int bannerCount;
    /**
     * Level chosen when play started; a retry restores bannerCount from it.
     */
    private int bannerDelay;
    /**
     * Where the purchase flow returns: 0 to the selection screen through returnScript, 1 to the
     * shop through resetState, 2 to group 24.
     */
    private static int helpShown;
    /**
     * Selected main-menu slot.
     */
    private int menuSelection;
    /**
     * Tracks movement between the last and first main-menu entries: handleSlotInput sets 3 on the
     * last entry and 0 on the first.
     */
    private int bossPhase;
    /**
     * Set when the two-player entry or the cleared-stage message is used; it hides badge 163.
     */
    public static boolean fadeFlag;
    /**
     * Grid cell, 0 to 14, of the last unlocked level; continuing starts at continueCell + 1.
     */
    public static int continueCell;
    /**
     * Set when a hard-mode run starts or its result screen is built.
     */
    public static boolean isPurchasing;
    public static boolean hardMode;
    /**
     * True when the last main-menu choice was new game, entry 151.
     */
    private static boolean isConfirmPick;
    /**
     * Copied from showPageFlag at the start of each updateState; several shop exits clear it.
     */
    public static boolean confirming;
    /**
     * Set when pause entry 140 is chosen and cleared by the other pause entries.
     */
    public static boolean pausedMenu;
    public static boolean showLives;
    /**
     * Set when level 15 ends with group 19 on; the result screen then leads to the credits.
     * handleSlotInput and finishStage clear it.
     */
    private static boolean inTransition;
    /**
     * Picks the stage picker entry 153 over entry 152, and keeps the fifth option in the options
     * menu.
     */
    public static boolean canSelectStage;
    /**
     * Selected pause entry, wrapping over 0 to cursorX - 1.
     */
    private int countdownA;
    /**
     * Row of the cursor among the four visible pause entries, clamped to 0 to 3.
     */
    private int countdownB;
    /**
     * Stage picker phase; updateTier explains the values.
     */
    private int counterA;
    /**
     * Asks updateTier to redraw the picker next frame.
     */
    private boolean choiceMade;
    /**
     * Selected tier, wrapped into 0 to 4 by refreshTier.
     */
    private int cellWidth;
    /**
     * Tier in which a column was last chosen; -1 until the first choice. A different tier resets
     * the column.
     */
    private int cellHeight;
    /**
     * Selected column, 0 to 2, or 0 to 1 in tiers 1 and 3.
     */
    private int cellGap;
    /**
     * True between startClosing and finishClosing; the closing script's widgets follow the sidebar
     * then.
     */
    private boolean closing;
    /**
     * Minimap marker for the player.
     */
    private Button cursorWidget;
    /**
     * Minimap marker for the selected unit's target.
     */
    private Button focusWidget;
    /**
     * Five minimap markers for registered targets, or for a guard.
     */
    private Button[] leftColumn;
    /**
     * Six minimap markers for the stage's enabled child slots.
     */
    private Button[] minimapDots;
    /**
     * Up to five components registered by addMinimapTarget.
     */
    private Component[] minimapTargets;
    /**
     * Markers of leftColumn used in the current layout.
     */
    private int enemyCount;
    /**
     * Markers of minimapDots used in the current layout.
     */
    private int enemyIndex;
    /**
     * Minimap image frame per level, read by layoutPanels with bannerCount.
     */
    private static int[] frameOrderA;
    /**
     * Minimap scale per level in thousandths, read by scaleByLevel.
     */
    private static int[] frameDurationA;
    /**
     * Last value set per choice slot by setSelection.
     */
    private int[] choiceValues;
    /**
     * Set with each value; the code that acts on a slot clears it.
     */
    private boolean[] choiceChanged;
    /**
     * Selected option, wrapping over optionCount.
     */
    private int selectedOption;
    /**
     * Row of the cursor among the visible option rows.
     */
    private int cursorRow;
    /**
     * Options in use: 5, 4 without canSelectStage, or 3 for bonusEnd 5.
     */
    private int optionCount;
    /**
     * Option count the entries were last built for; a different count rebuilds optionItems.
     */
    private int tileCount;
    /**
     * Option rows on screen: 4, or 3 for bonusEnd 5.
     */
    private int visibleRows;
    /**
     * Which dialog or menu is open, set by the entry that opened it. updateConfirmDialog,
     * updateMessageDialog, updateHelpScreen and updateOptionsMenu act by its value.
     */
    private int bonusEnd;
    /**
     * Asks updateHelpScreen to build its pages again.
     */
    private boolean supportOpened;
    /**
     * Thirteen help pages, each two group-16 strings on two lines.
     */
    private String[] helpPages;
    /**
     * Shown help page, wrapping over 13.
     */
    private int helpIndex;
    /**
     * Help page last drawn; -1 forces the first draw.
     */
    private int labelIndex;
    /**
     * Asks updateCreditsScreen to set the credits up on its next frame.
     */
    private boolean creditsNeedInit;
    /**
     * Current y of the credits text.
     */
    private int creditsY;
    /**
     * Scaled height of the credits text.
     */
    private int creditsHeight;
    /**
     * Top y of the credits text as loaded.
     */
    private int creditsTop;
    /**
     * Top plus the widget height: where the text wraps to after scrolling off the top.
     */
    private int creditsBottom;
    /**
     * Credits movement per frame, scaled; negative moves down.
     */
    private int scrollSpeed;
    /**
     * False after updatePauseState saw the app suspended, true on other frames.
     */
    static boolean debugFlag;
    /**
     * Starts true, so showOverlay does nothing until hideOverlay has run.
     */
    private boolean overlayShown;
    /**
     * This screen, returned by getController.
     */
    private Component selfScene;

    /**
     * Sizes the fixed widget arrays and sets the sentinels. selectedRows, topRows and rowCounts
     * are sized from columnCount as it stands now, and activeScene points at the newest instance.
     */
    public MenuScreen() {
        this.selfScene = this;
        this.labels = new String[17][];
        this.buttons = new Button[10];
        this.columnSprites = new Button[23];
        this.rowButtons = new Button[3];
        this.navBtns = new Button[96];
        this.itemButtons = new Button[19];
        this.controls = new Button[17];
        this.bottomSprites = new Button[48];
        this.optionWidgets = new Button[12];
        this.rowData = new short[16][];
        this.pendingScript = -1;
        this.lastKey = 0;
        this.resultPending = false;
        this.gameActive = true;
        this.dialogs = new Component[464];
        this.overlay = null;
        this.screenState = 0;
        this.shownTab = -1;
        this.selectedRows = new int[columnCount];
        this.topRows = new int[columnCount];
        this.rowCounts = new int[columnCount];
        this.cellHeight = -1;
        this.closing = false;
        this.enemyCount = this.enemyIndex = 0;
        this.choiceValues = new int[5];
        this.choiceChanged = new boolean[5];
        this.optionCount = 4;
        this.tileCount = 0;
        this.visibleRows = 0;
        this.helpPages = new String[13];
        this.labelIndex = -1;
        this.overlayShown = true;
        activeScene = this;
    }

    /**
     * Stores the text labels for the given index.
     *
     * @param texts The text labels.
     * @param index The index the labels are stored under.
     */
    public final void setLabels(String[] texts, int index) {
        // No bounds check: index must be below 17, the size of labels.
        this.labels[index] = texts;
    }

    /**
     * Returns the number of widget groups.
     *
     * @return Always 40.
     */
    public final int getGroupCount() {
        // The group loops in dispatchCommand(int, int, int) and finishPendingWidgets also run over
        // 40 groups.
        return 40;
    }

    /**
     * Loads page 2 and sets up the selectable menu entries.
     */
    public final void loadMenuSprites() {
        // Right and left soft-key commands go to 0 and the middle one to -1 before the menu page
        // loads.
        Game.instance.setRightCommand(0);
        Game.instance.setLeftCommand(0);
        Game.instance.setMiddleCommand(-1);
        // Page 2 goes into group 2. Both calls consume the page, so this runs once per
        // setFrameData and setAltFrameData.
        this.parseScriptPage(this.frameData, 2, 2);
        this.attachPageObjects(this.tileData, 2, 2);
        MenuScreen menuScreen = this;
        // menuItemCount is settled before itemSlots is sized: 6 with both optional entries, 4 with
        // neither.
        menuScreen.menuItemCount = 6;
        if (!MenuScreen.twoPlayers) {
            --menuScreen.menuItemCount;
        }
        if (!MenuScreen.hasBonusStage) {
            --menuScreen.menuItemCount;
        }
        menuScreen.itemSlots = new Button[menuScreen.menuItemCount];
        Button continueEntry = (Button)menuScreen.getWidget(150);
        Button newGameEntry = (Button)menuScreen.getWidget(151);
        Button specialRunEntry = (Button)menuScreen.getWidget(152);
        Button selectStageEntry = (Button)menuScreen.getWidget(153);
        Button optionsEntry = (Button)menuScreen.getWidget(157);
        Button shopEntry = (Button)menuScreen.getWidget(156);
        Button twoPlayerEntry = (Button)menuScreen.getWidget(154);
        Button bonusEntry = (Button)menuScreen.getWidget(155);
        menuScreen.getWidget(159);
        Button busyIndicator = (Button)menuScreen.getWidget(463);
        int n2 = 0;
        // Exactly one widget of each pair stays visible and selectable. With a saved game it is 150
        // with animation 2; otherwise it is 151 with animation 1. Slot 0 always holds that entry.
        if (MenuScreen.canContinue) {
            busyIndicator.setAnimation(2, true, Game.currentTime);
            menuScreen.itemSlots[n2++] = continueEntry;
            newGameEntry.setVisible(false);
        } else {
            busyIndicator.setAnimation(1, true, Game.currentTime);
            menuScreen.itemSlots[n2++] = newGameEntry;
            continueEntry.setVisible(false);
        }
        // Slot 1 is the stage picker 153 when canSelectStage is set, else entry 152; the other of
        // the pair is hidden.
        if (MenuScreen.canSelectStage) {
            menuScreen.itemSlots[n2++] = selectStageEntry;
            specialRunEntry.setVisible(false);
        } else {
            menuScreen.itemSlots[n2++] = specialRunEntry;
            selectStageEntry.setVisible(false);
        }
        // Shop and options follow, so with both optional entries off the order is continue or new
        // game, stage entry, shop, options.
        menuScreen.itemSlots[n2++] = shopEntry;
        menuScreen.itemSlots[n2++] = optionsEntry;
        Button twoPlayerBadge = (Button)menuScreen.getWidget(163);
        if (!MenuScreen.hasBonusStage) {
            bonusEntry.setVisible(false);
        } else {
            menuScreen.itemSlots[n2++] = bonusEntry;
        }
        // The two-player entry goes last and its badge 163 shows only until fadeFlag is set; n2 is
        // not advanced after it since nothing follows.
        if (!MenuScreen.twoPlayers) {
            twoPlayerBadge.setVisible(false);
            twoPlayerEntry.setVisible(false);
        } else {
            twoPlayerBadge.setVisible(!MenuScreen.fadeFlag);
            menuScreen.itemSlots[n2] = twoPlayerEntry;
        }
        // Every entry is deselected and slot 0 selected, so the highlight starts on the first
        // slot.
        for (int n3 = 0; n3 < menuScreen.itemSlots.length; ++n3) {
            menuScreen.itemSlots[n3].setSelected(false);
        }
        menuScreen.itemSlots[0].setSelected(true);
    }

    /**
     * Page 1 into group 1.
     */
    public final void loadPageOne() {
        this.parseScriptPage(this.frameData, 1, 1);
        this.attachPageObjects(this.tileData, 1, 1);
    }

    public final void loadPageFive() {
        final MenuScreen menuScreen = this;
        // When Game.skipOptionalPages is true, page 5 stays unparsed.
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
        if (Game.skipOptionalPages()) {
            return;
        }
        // Page 4 goes into group 39, the pause list, unless Game.skipOptionalPages is true.
        menuScreen.parseScriptPage(menuScreen.frameData, 4, 39);
        menuScreen.attachPageObjects(menuScreen.tileData, 4, 39);
        menuScreen.backButton = (Button)menuScreen.getWidget(147);
        menuScreen.getWidget(148);
        final Button firstCell = (Button)menuScreen.getWidget(140);
        final Button secondCell = (Button)menuScreen.getWidget(141);
        // The step between cells comes from the first two cells only; handleListInput places all
        // four visible entries at equal steps from them.
        menuScreen.cellOffsetX = secondCell.getX() - firstCell.getX();
        menuScreen.cellOffsetY = secondCell.getY() - firstCell.getY();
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
        // Page 32 goes into group 5, the group in which startClosing releases closingScript.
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
        
        // Page 10 goes into group 10, the stage picker.
        menuScreen.parseScriptPage(menuScreen.frameData, 10, 10);
        
        menuScreen.attachPageObjects(menuScreen.tileData, 10, 10);
        
        // buttons[i] is widget 170 + i and columnSprites[i] is widget 190 + i.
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
        
        // Sprites 193 to 195 get frame 1, 4 with animation 1 and sprites 208 to 210 get frame 1, 0
        // with animation 0; only types 300 to 302 carry ids.
        for (Component c = menuScreen.firstInGroup(10); c != null; c = c.nextInGroup(10)) {
            int id = -1;
            int type;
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
        
        // The level is cleared before the picker is drawn at the current tier.
        menuScreen.bannerCount = 0;
        menuScreen.refreshTier();
        
        // In column mode, which setupResultScreen sets after an unlock, the tier name is copied
        // and the columns laid out.
        if (menuScreen.counterA == 1) {
            advButton.setText(menuScreen.getString(1, 150 + menuScreen.cellWidth));
            deprButton.setText(advButton.currentText);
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
        // The unlock panel fields that setupResultScreen fills for a newly unlocked cell.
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
        // panels[1] starts hidden and disabled; resetButtons hides it again later.
        MenuScreen.panels[0] = this.getWidget(101);
        MenuScreen.panels[1] = this.getWidget(102);
        MenuScreen.panels[1].setEnabled(false);
        MenuScreen.panels[1].setVisible(false);
    }

    public final void loadPageBulk() {
        MenuScreen menuScreen = this;
        // Pages 24 to 31 form the shop. Page 28 goes to group 31, page 30 to group 28 and page 31
        // to group 30, so page and group numbers differ there.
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
        
        // Widget id ranges: navBtns take 231 to 326, itemButtons 330 to 348, and controls 350
        // to 366.
        for (int i = 0; i < menuScreen.navBtns.length; ++i) {
            menuScreen.navBtns[i] = (Button)menuScreen.getWidget(i + 231);
        }
        
        for (int i = 0; i < menuScreen.itemButtons.length; ++i) {
            menuScreen.itemButtons[i] = (Button)menuScreen.getWidget(i + 330);
        }
        
        for (int i = 0; i < menuScreen.controls.length; ++i) {
            menuScreen.controls[i] = (Button)menuScreen.getWidget(i + 350);
        }
        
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
        
        // Tab sprites 7 and 8 and their highlights 12 and 13 shift by xShift; closeMenus animates
        // only the first columnCount tabs.
        menuScreen.navBtns[7].setPosition(menuScreen.navBtns[7].getX() + xShift, menuScreen.navBtns[7].getY());
        menuScreen.navBtns[8].setPosition(menuScreen.navBtns[8].getX() + xShift, menuScreen.navBtns[8].getY());
        menuScreen.navBtns[12].setPosition(menuScreen.navBtns[12].getX() + xShift, menuScreen.navBtns[12].getY());
        menuScreen.navBtns[13].setPosition(menuScreen.navBtns[13].getX() + xShift, menuScreen.navBtns[13].getY());
        // Tabs 2 and 3 (sprites 9, 10, 14, 15) and sprites 4 to 6 start hidden.
        menuScreen.navBtns[9].setVisible(false);
        menuScreen.navBtns[14].setVisible(false);
        menuScreen.navBtns[10].setVisible(false);
        menuScreen.navBtns[15].setVisible(false);
        menuScreen.navBtns[4].setVisible(false);
        menuScreen.navBtns[5].setVisible(false);
        menuScreen.navBtns[6].setVisible(false);
        
        // Sprites 89 to 94 start hidden; handleNavigation hides them again after a jump to tab 2
        // or 3.
        for (int i = 0; i < 3; ++i) {
            menuScreen.navBtns[i + 89].setVisible(false);
            menuScreen.navBtns[i + 92].setVisible(false);
        }
        
        // The counter label reads every gearTable row, so loadStageTables must have run before
        // this page loads.
        menuScreen.updateCounterLabel();
        menuScreen.updateGemLabel();
        menuScreen.updateGoldLabel();
    }

    public final void loadPageThirtyFour() {
        // Pages 34 and 35 go into groups 33 (options) and 34.
        this.parseScriptPage(this.frameData, 34, 33);
        this.attachPageObjects(this.tileData, 34, 33);
        this.parseScriptPage(this.frameData, 35, 34);
        this.attachPageObjects(this.tileData, 35, 34);
        this.getWidget(429);
        // optionWidgets come from widgets 444 to 455, which the two pages loaded above must have
        // created.
        for (int i = 0; i < this.optionWidgets.length; ++i) {
            this.optionWidgets[i] = (Button)this.getWidget(i + 444);
        }
        // Row steps and origin come from entries 4 and 5, widgets 448 and 449; refreshOptionsMenu
        // places row r at the origin plus r steps.
        this.pageIndex = this.optionWidgets[5].getX() - this.optionWidgets[4].getX();
        this.leftMargin = this.optionWidgets[5].getY() - this.optionWidgets[4].getY();
        this.dialogState = this.optionWidgets[4].getX();
        this.lastRow = this.optionWidgets[4].getY();
    }

    public final void loadPageThirtySix() {
        // Page 36 goes into group 35, the yes/no dialog, and page 39 into group 36, the message
        // dialog.
        this.parseScriptPage(this.frameData, 36, 35);
        this.attachPageObjects(this.tileData, 36, 35);
        this.parseScriptPage(this.frameData, 39, 36);
        this.attachPageObjects(this.tileData, 39, 36);
    }

    public final void loadPageThirtySeven() {
        // Page 37 goes into group 37, the help screen.
        this.parseScriptPage(this.frameData, 37, 37);
        this.attachPageObjects(this.tileData, 37, 37);
        this.titleLabel = (Button)this.getWidget(433);
        this.subtitleSprite = (Button)this.getWidget(434);
    }

    public final void loadPageThirtyEight() {
        this.parseScriptPage(this.frameData, 38, 38);
        this.attachPageObjects(this.tileData, 38, 38);
        // creditsTop is the top of the credits text as loaded; the scroll wraps around it.
        this.creditsTop = ((Button)this.getWidget(435)).getY();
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
        // When loadAll returns null nothing is added, but the page slot is still cleared.
        if ((objects = ScriptRunner.loadAll(pages[page], this, group)) != null) {
            for (int n5 = 0; n5 < objects.length; ++n5) {
                this.addToGroup((Component)objects[n5], group);
            }
        }
        // Clearing the slot drops the bytes; attaching this page again needs new data.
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
        // Records are little-endian shorts laid end to end. The loop stops when offset reaches the
        // end, so the data must end on a record boundary.
        while (offset < array.length) {
            // a record holds five header shorts plus the count stored at byte offset 8
            final int n5 = ((array[offset + 8 + 1] & 0xFF) << 8 | (array[offset + 8] & 0xFF)) + 5;
            final short[] record = new short[n5];
            // Each short is the low byte then the high byte: bytes 0x10 and 0x01 give 272. A count
            // of 3 at bytes 8 and 9 makes an 8-short, 16-byte record.
            for (int n6 = 0; n6 < n5; ++n6) {
                record[n6] = (short)(array[offset + 1] << 8 | (array[offset] & 0xFF));
                offset += 2;
            }
            Component widget = null;
            // Types 202 and 300 to 303 each become a Button added to the group; 999 and 1000 carry
            // settings and make no widget; other types are skipped.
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
                // The settings record: entry 5 is the script to release first, entries 6 to 42 are
                // script ids and values for later transitions. Entries 23, 26, 36 and 38 are not
                // read.
                case 999: {
                    this.pendingScript = record[5];
                    MenuScreen.introBannerScript = record[6];
                    MenuScreen.rewardPanelScript = record[7];
                    MenuScreen.entryScreenScript = record[8];
                    MenuScreen.bonusBannerScript = record[9];
                    MenuScreen.shopExitScript = record[10];
                    MenuScreen.resultExitScript = record[11];
                    MenuScreen.tierToColumnScript = record[14];
                    MenuScreen.columnToTierScript = record[15];
                    MenuScreen.levelStartScript = record[16];
                    MenuScreen.closingScript = record[17];
                    MenuScreen.unlockPanelScript = record[18];
                    MenuScreen.hardModeResultExitScript = record[19];
                    MenuScreen.twoPlayerReturnScript = record[12];
                    MenuScreen.onePlayerReturnScript = record[13];
                    MenuScreen.configValue20 = record[20];
                    MenuScreen.configValue21 = record[21];
                    MenuScreen.configValue22 = record[22];
                    MenuScreen.dialogToOptionsScript = record[24];
                    MenuScreen.dialogToMainMenuScript = record[25];
                    MenuScreen.showOverlayScript = record[27];
                    MenuScreen.hideOverlayScript = record[28];
                    MenuScreen.helpBackScript = record[30];
                    MenuScreen.configValue31 = record[31];
                    MenuScreen.optionsToMainMenuScript = record[32];
                    MenuScreen.optionsToPauseListScript = record[33];
                    MenuScreen.dialogToPauseListScript = record[34];
                    MenuScreen.hardModeEntryScript = record[29];
                    MenuScreen.resultToCreditsScript = record[35];
                    MenuScreen.openDialogScript = record[37];
                    MenuScreen.configValue39 = record[39];
                    MenuScreen.codeEntryScript = record[40];
                    MenuScreen.restartLevelScript = record[41];
                    MenuScreen.retryLevelScript = record[42];
                    // Game settings are loaded before the two flags are read from Game.
                    Game.instance.loadSettings();
                    MenuScreen.twoPlayers = Game.instance.isTwoPlayerEnabled();
                    MenuScreen.hasBonusStage = Game.instance.isBonusStageEnabled();
                    // returnScript depends on the flag just read: twoPlayerReturnScript with two players,
                    // onePlayerReturnScript otherwise.
                    this.returnScript = (MenuScreen.twoPlayers ? MenuScreen.twoPlayerReturnScript : MenuScreen.onePlayerReturnScript);
                    // Only instances built after this record see the smaller count. The
                    // constructor sizes selectedRows, topRows and rowCounts from it, and
                    // the static block starts it at 4.
                    MenuScreen.columnCount = 2;
                    break;
                }
                // A row record: entry 5 is the level number and entries 5 to 12 are kept, so
                // rowData[n][0] is n. Levels of 16 and above are dropped.
                case 1000: {
                    final short row;
                    if ((row = record[5]) < this.rowData.length) {
                        this.rowData[row] = record;
                        this.rowData[row] = new short[8];
                        for (int n9 = 0; n9 < this.rowData[row].length; ++n9) {
                            this.rowData[row][n9] = record[n9 + 5];
                        }
                        break;
                    }
                    break;
                }
            }
            // Widgets load their whole record and join the group. With a non-negative id they are
            // registered in dialogs, replacing any earlier widget of that id.
            if (widget != null) {
                widget.load(record);
                widget.setGroup(group);
                final int id;
                if ((id = widget.getId()) >= 0) {
                    this.dialogs[id] = widget;
                }
            }
        }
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
        // Commands with two values from scripts, through postEventPair.
        switch (command) {
            case 701: {
                final Game game = Game.instance;
                // The language index arg selects Game.languages[arg]; value becomes the pending
                // script, released on the next widget event.
                this.pendingScript = value;
                game.setLanguage(Game.languages[arg]);
                // Every script object in the 40 groups is refreshed so its text follows the new
                // language.
                for (int group = 0; group < 40; ++group) {
                    for (Component c = this.firstInGroup(group); c != null; c = c.nextInGroup(group)) {
                        if (c.getType() == SCRIPT_KIND) {
                            c.refresh();
                        }
                    }
                }
                return;
            }
            // 704 activates and 705 deactivates the component found for arg and value, when one is
            // found.
            case 704: {
                Component target;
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
            // 706 releases script arg; a value of 0 or more first sets up and shows group value.
            case 706: {
                this.releaseWidget(arg, value);
                break;
            }
            default:
                break;
        }
    }

    static {
        // Tier 0 and cell 0, 0 start unlocked. Every other entry starts true (locked).
        lockedTiers = new boolean[] { false, true, true, true, true };
        // Each inner array holds the three columns of one tier, indexed [tier][column].
        lockedCells = new boolean[][] {
            { false, true, true }, { true, true, true }, { true, true, true }, { true, true, true },
            { true, true, true }
        };
        // Holds widgets 101 and 102 once page 21 loads.
        panels = new Button[2];
        MenuScreen.activePanel = -1;
        MenuScreen.actionItems = new Button[9];
        MenuScreen.stage = -1;
        // Overwritten by enterState with the title widget's value before advanceStage reads it.
        MenuScreen.minDistance = Integer.MAX_VALUE;
        MenuScreen.bestDistance = Integer.MAX_VALUE;
        MenuScreen.menuButtons = new Button[19];
        MenuScreen.lastSceneIndex = -1;
        MenuScreen.colorTable = new int[4];
        MenuScreen.bonusValues = new int[4];
        MenuScreen.arrowButtons = new Button[2];
        MenuScreen.pipeIndex = -1;
        // Row 0 is widgets 57 to 60 with cap 55, row 1 is 61 to 64 with cap 56.
        MenuScreen.energyBox = new int[][] { { 57, 58, 59, 60, 55 }, { 61, 62, 63, 64, 56 } };
        MenuScreen.keyCodesA = new int[] { 30, 31, 32, 33 };
        MenuScreen.keyCodesB = new int[] { 46, 47, 48, 49 };
        MenuScreen.energyBar = new Button[2];
        // Rows start in state 6 (gold) or 7 (gems), all at level 0 and with a count limit of 99;
        // column 5 holds each unit price.
        MenuScreen.itemTable = new short[][] {
            { 206, 211, 1, 0, 0, 250, 100, 0, 99, 0, 6 },
            { 207, 212, 6, 0, 0, 500, 100, 0, 99, 0, 6 }, { 210, 215, 2, 0, 0, 2, 0, 0, 99, 0, 7 },
            { 209, 214, 3, 0, 0, 1000, 0, 0, 99, 0, 6 }, { 208, 213, 5, 0, 0, 4, 100, 0, 99, 0, 7 }
        };
        // Price 10 in column 5, state 7, compared with the gem balance in refreshPurchaseMenu mode
        // 2.
        MenuScreen.defaultRow = new short[][] { { 216, 219, 7, 0, 0, 10, 235, 0, 0, 0, 7 } };
        // Column 5 is the number of gems each plan grants: 60 and 130.
        MenuScreen.initialUnits = new short[][] {
            { 216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7 }, { 218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7 }
        };
        // The 18 rows stay null until loadStageTables copies them in.
        MenuScreen.gearTable = new short[18][];
        MenuScreen.equippedList = new short[6];
        // Four tabs until a settings record sets 2.
        MenuScreen.columnCount = 4;
        MenuScreen.lastActionA = -1;
        MenuScreen.lastActionB = -1;
        MenuScreen.lastActionC = -1;
        // frameOrderA and frameDurationA both hold 16 entries.
        MenuScreen.frameOrderA = new int[] {
            35, 25, 26, 27, 33, 34, -1, 28, 29, 30,
            31, 32, -1, 28, 29, 30
        };
        MenuScreen.frameDurationA = new int[] { 
            170, 50, 50, 80, 70, 80, 50, 50, 70, 80, 
            70, 70, 50, 50, 70, 80 
        };
    }

    public final void handleCommand(int command, int value) {
        // Commands with one value from scripts, through postEventValue. Nothing runs while
        // Game.isFrozen is true.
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
            // 608 sets the column and redraws the picker, which wraps it into the tier's range.
            case 608:
                cellGap = value;
                refreshLayout();
                return;
            // 609 sets the level both on the focused controller and in bannerCount, which also
            // indexes rowData and the minimap tables, so value must be 0 to 15.
            case 609:
                Game.controller.getFocused().setIndex(value);
                bannerCount = value;
                break;
            default:
                break;
        }
    }

    /**
     * Setup run before a group is shown: 33 redraws the options, 32 lays out the minimap, 39
     * builds the pause list, 17 to 19 close group 4, 10 asks for a picker redraw and 38 resets the
     * controller's slots. Every call ends by showing the group's panel.
     */
    private void setupScreen(int command) {
        if (command == 33) {
            hideCursor();
            showCursor();
        } else if (command == 32) {
            // Places the map markers for the player, the selection's target and the nearby elements.
            enemyCount = 0;
            enemyIndex = 0;
            hideMinimap();
            Player player = Session.player;
            Actor body = player;
            Unit selected = player.getSelectedUnit();
            Component mapWidget = getWidget(428);
            int centerX = mapWidget.getX();
            int centerY = mapWidget.getMidY();
            Stage stage = Session.stage;
            // Stage progress as a whole percentage: current 30 of max 120 shows 25%. max must not
            // be 0.
            int max = stage.getMax();
            int percent = stage.getCurrent() * 100 / max;
            getWidget(427).setText(new StringBuffer().append(percent).append("%").toString());
            // The map's top-left is widget 428's x and mid y less half the scaled stage size;
            // every position is scaled by the level's rate through scaleCoord.
            int scaledWidth = scaleCoord(stage.getWidth());
            int scaledHeight = scaleCoord(stage.getHeight());
            int left = centerX - (scaledWidth >> 1);
            int top = centerY - (scaledHeight >> 1);
            // The player marker shows only when x and z both lie inside the stage, from 1 up to
            // the width and height.
            if (body.posX > 0 && body.posZ > 0 && body.posX <= stage.getWidth() && body.posZ <= stage.getHeight()) {
                int x = left + scaleCoord(body.posX);
                int y = top + scaleCoord(body.posZ);
                cursorWidget.setPosition(x, y);
                cursorWidget.setVisible(true);
                cursorWidget.setEnabled(true);
            } else {
                cursorWidget.setVisible(false);
                cursorWidget.setEnabled(false);
            }
            if (selected != null) {
                if (selected.isSelected()) {
                    // In mode 6 the first target is read as a GuardUnit and gets leftColumn[0];
                    // the child found for its cooldown code gets focusWidget.
                    if (selected.getMode() == 6) {
                        Component[] targets;
                        if ((targets = selected.getTargets()) != null) {
                            GuardUnit guard = (GuardUnit) targets[0];
                            int x = left + scaleCoord(guard.posX);
                            int y = top + scaleCoord(guard.posZ);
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
                            // The target's center is the midpoint of its bounds, read as left,
                            // top, right, bottom: bounds 10, 20, 50, 60 give 30, 40.
                            targetX = bounds[0] + (bounds[2] - bounds[0] >> 1);
                            targetY = bounds[1] + (bounds[3] - bounds[1] >> 1);
                            int x = left + scaleCoord(targetX);
                            int y = top + scaleCoord(targetY);
                            focusWidget.setPosition(x, y);
                            focusWidget.setVisible(true);
                            focusWidget.setEnabled(true);
                        }
                        // Each other registered target gets a leftColumn marker, unless a target
                        // exists and the path cost to it is below 50. The five markers match the
                        // five target slots.
                        for (int i = 0; i < minimapTargets.length; i++) {
                            if (minimapTargets[i] != null && minimapTargets[i] != target) {
                                if (target != null) {
                                    int distance = Game.pathFinder.distance(minimapTargets[i].getX() - targetX, minimapTargets[i].getY() - targetY);
                                    if (Game.pathFinder.costOf(distance) < 50) {
                                        continue;
                                    }
                                }
                                Component element = minimapTargets[i];
                                int x = left + scaleCoord(element.getX());
                                int y = top + scaleCoord(element.getY());
                                leftColumn[enemyCount].setPosition(x, y);
                                leftColumn[enemyCount].setVisible(true);
                                leftColumn[enemyCount].setEnabled(true);
                                enemyCount++;
                            }
                        }
                    }
                }
            } else {
                // With no unit selected, the stage's enabled child slots are drawn with
                // minimapDots instead.
                Component[] children;
                if ((children = Session.stage.getChildArray()) != null) {
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].isEnabledSlot()) {
                            int x = left + scaleCoord(children[i].getX());
                            int y = top + scaleCoord(children[i].getY());
                            // minimapDots must hold one marker per enabled child slot of the
                            // stage.
                            minimapDots[enemyIndex].setPosition(x, y);
                            minimapDots[enemyIndex].setVisible(true);
                            minimapDots[enemyIndex].setEnabled(true);
                            enemyIndex++;
                        }
                    }
                }
            }
        } else if (command == 39) {
            // All seven slots of highlightItems are filled; handleListInput only reads the first
            // cursorX of them.
            cursorX = 7;
            highlightItems = new Button[cursorX];
            if (hardMode) {
                cursorX--;
            }
            int skipped = 0;
            for (int i = 0; i < highlightItems.length; i++) {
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
            // Groups 17, 18 and 19 each close group 4 before they show.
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
        // Runs for every command, including those with no branch above.
        setPanelVisible(command, true);
    }

    public final void releaseWidget(int widgetId, int value) {
        // With a negative value the script is found by id alone; otherwise group value is set up
        // and shown first, then the script looked up in it. ackWidget runs only when one is found.
        Component component;
        if (value < 0) {
            component = findWidget(widgetId, SCRIPT_KIND);
        } else {
            setupScreen(value);
            component = findWidget(widgetId, value, SCRIPT_KIND);
        }
        if (component != null) {
            component.ackWidget();
        }
    }

    public final void resetCommand(int command) {
        // Hides group command's panel and layer.
        setPanelVisible(command, false);
        setLayerVisible(command, false);
        setPanelVisible(command, false);
        setLayerVisible(command, false);
    }

    public final void dispatchCommand(int command) {
        // Command 36 becomes the shop (24) while a shop exit is pending, bonusEnd is neither 2 nor
        // 12 and no transition to the credits is running.
        if (command == 36 && pendingAction != -1 && bonusEnd != 2 && bonusEnd != 12 && !inTransition) {
            command = 24;
        }
        // Opening the shop redraws the tab sprites and lays out the current tab's page; on the tab
        // bar the detail controls stay hidden.
        if (command == 24) {
            closeMenus();
            changeSelection();
            if (feedbackCode == 0) {
                hideDetailControls(false);
            }
        }
        // Every opened group is set up, then its layer shown.
        setupScreen(command);
        setLayerVisible(command, true);
    }

    public final void handleAction(int action) {
        // Plain script events, through postEvent: 501 builds page 0, 504 frees the page data, 506
        // and 507 close and reopen the sidebar groups, 508 closes every in-game group, 509 to 513
        // reset the focused controller, 610 and 611 refill or reset both unit sides.
        switch (action) {
            case 501:
                setVisible(true);
                setEnabled(true);
                Game.controller.setMode(0);
                // Page 0 must already be set through setFrameData and setAltFrameData; the script
                // named in its settings record is released right after.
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
                // After 504 no page can be loaded until new data is set.
                frameData = null;
                tileData = null;
                return;
            case 506: {
                // Checks which groups report enabled. The first of 17, 19 and 18 that does is
                // closed and remembered in lastKey.
                boolean submitPressed = super.isEnabled(4);
                boolean upPressed = isEnabled(17);
                boolean downPressed = isEnabled(19);
                boolean leftPressed = isEnabled(18);
                boolean rightPressed = isEnabled(16);
                boolean confirmPressed = isEnabled(21);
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
                // Otherwise, with group 4, 16 or 21 on, groups 4 and 21 close, lastKey becomes 0
                // and the controller drops its selection and focus; while closing, the closing
                // script and widgets 424 and 426 are hidden too.
                if (submitPressed || rightPressed || confirmPressed) {
                    resetCommand(4);
                    resetCommand(21);
                    lastKey = 0;
                    Game.controller.select(-1);
                    Game.controller.clearPanel();
                    Game.controller.getFocused().releaseFocus();
                    if (closing) {
                        if (closing) {
                            Component component;
                            component = findWidget(closingScript, SCRIPT_KIND);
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
                // 507 reopens what 506 closed, chosen by lastKey.
                switch (lastKey) {
                    case 0:
                        // Case 0 reopens groups 4 and 21, hides the panel through event 513 and
                        // sets up groups 4, 11, 16, 9, 7, 14 and 3 again.
                        dispatchCommand(4);
                        dispatchCommand(21);
                        Game.controller.resetSlots();
                        Game.controller.getFocused().restoreFocus();
                        handleAction(513);
                        setupScreen(4);
                        setupScreen(11);
                        setupScreen(16);
                        setupScreen(9);
                        setupScreen(7);
                        setupScreen(14);
                        setupScreen(3);
                        if (closing) {
                            if (closing) {
                                Component component;
                                component = findWidget(closingScript, SCRIPT_KIND);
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
                // -1 makes a second 507 do nothing.
                lastKey = -1;
                return;
            case 508:
                // 508 also clears gameActive, so setBoxes and the side panel animation pause.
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
                // 509 also clears pendingAction.
                Game.controller.getFocused().resetCounters();
                pendingAction = -1;
                return;
            case 510:
                Game.controller.getFocused().resetRows();
                return;
            case 511: {
                Component widget;
                if ((widget = getWidget(92)) != null) {
                    // 511 flips the console flag and writes its state to widget 92, when that
                    // widget is loaded.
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
                // 610 refills a side only when its count is 0 or less, then enables both sides and
                // selects row 0.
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

    public final void resetLevelState() {
        // Returns the per-level progress to a fresh start: the banner, reward panel, side panel,
        // result reveal, shop tab and stage picker all go back to their first values.
        setGroupVisible(7, false);
        activePanel = -1;
        stage = -1;
        pipeIndex = -1;
        // Restoring the sentinel lets the next banner record the bar's start x again.
        bestDistance = Integer.MAX_VALUE;
        lastResult = 0;
        lastSceneIndex = -1;
        messageShown = false;
        state = 0;
        feedbackCode = 0;
        currentTab = 0;
        // selectedRows must have at least columnCount entries.
        for (int i = 0; i < columnCount; i++) {
            selectedRows[i] = 0;
        }
        counterA = 0;
        menuSelection = 0;
        bossPhase = 0;
        // Tier and column return to 0 along with counterA, so the picker reopens on the first tier
        // in tier mode.
        cellWidth = 0;
        cellGap = 0;
        countdownA = 0;
        countdownB = 0;
        selectedOption = 0;
    }

    private void clearPendingSlot() {
        // Releases the pending script once; -1 stops a second release.
        if (pendingScript >= 0) {
            releaseWidget(pendingScript, -1);
            pendingScript = -1;
        }
    }

    public final void finishPendingWidgets() {
        // Shows every script object in all 40 groups.
        for (int i = 0; i < 40; i++) {
            for (Component object = firstAt(i); object != null; object = object.nextAt(i)) {
                if (object.getType() == SCRIPT_KIND) {
                    object.show();
                }
            }
        }
    }

    public final String getString(int panel, int index) {
        // Returns null for negative numbers, an unset table or an index past the table; a panel of
        // 17 or more still throws.
        if (panel < 0 || index < 0) {
            return null;
        }
        if (labels[panel] == null || index >= labels[panel].length) {
            return null;
        }
        return labels[panel][index];
    }

    public final void setFrameData(byte[] data, int panel) {
        // Makes 40 slots on first use; panel must be below 40.
        if (frameData == null) {
            frameData = new byte[40][];
        }
        frameData[panel] = data;
    }

    public final void setAltFrameData(byte[] data, int panel) {
        if (tileData == null) {
            tileData = new byte[40][];
        }
        tileData[panel] = data;
    }

    public final void enterState(int mode, int titleId, int infoId, int point) {
        // mode 0 starts the banner in group 9 and mode 1 the reward panel in group 17; any other
        // mode only closes what was open. point is kept for leaveState.
        lastPoint = point;
        // An open panel is closed first, with stage -1 so advanceStage stops moving it.
        if (activePanel != -1) {
            stage = -1;
            leaveState();
        }
        // A running side panel animation is cut short and its group closed.
        if (pipeIndex != -1) {
            pipeIndex = -1;
            releaseOverlay();
        }
        if (mode == 0) {
            activePanel = 9;
            stage = 8;
            // Needs a selected unit; its score and level score become the rewards shown later.
            Component unit = Session.player.getSelectedUnit();
            unit.getMode();
            scoreText = unit.getScore();
            levelText = unit.getLevelScore();
            String title = null;
            String scoreLabel = null;
            // Text ids encode the label page in the thousands and the entry in the remainder.
            if (titleId > 0) {
                // For example titleId 2015 reads labels[1][15].
                title = getString(titleId / 1000 - 1, titleId % 1000);
            }
            if (infoId > 0) {
                scoreLabel = getString(infoId / 1000 - 1, infoId % 1000);
            }
            // Group 9 widgets are found by id; text widgets (type 302) with ids 11 and 12 take the
            // title and the score label.
            for (Component child = firstAt(9); child != null; child = child.nextAt(9)) {
                int actionCode = -1;
                int typeCode;
                if ((typeCode = child.getType()) == 300 || typeCode == 301 || typeCode == 302) {
                    actionCode = ((Button) child).getId();
                }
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
                        actionItems[2] = (Button) child;
                        // The title widget's value is the x where its slide stops.
                        minDistance = ((Button) child).getValue();
                        break;
                    case 50:
                        actionItems[0] = (Button) child;
                        break;
                    case 52:
                        actionItems[1] = (Button) child;
                        break;
                    case 90:
                        actionItems[3] = (Button) child;
                        if (bestDistance == Integer.MAX_VALUE) {
                            bestDistance = actionItems[3].getX();
                        }
                        break;
                    case 91:
                        actionItems[4] = (Button) child;
                        break;
                    default:
                        break;
                }
            }
            // The intro script gates advanceStage, which waits until that step reports done.
            releaseWidget(introBannerScript, 9);
            // startTimer reopens group 3 and sets gameActive.
            startTimer();
            return;
        }
        if (mode == 1) {
            // mode 1: the reward panel in group 17 takes the sidebar's place.
            Game.controller.resetPanels();
            Game.controller.showSidebar();
            resetCommand(4);
            setupScreen(17);
            activePanel = 17;
            stage = -1;
            for (Component widgets = firstAt(17); widgets != null; widgets = widgets.nextAt(17)) {
                int actionCode = -1;
                int typeCode;
                if ((typeCode = widgets.getType()) == 300 || typeCode == 301 || typeCode == 302) {
                    actionCode = ((Button) widgets).getId();
                }
                switch (actionCode) {
                    // The reward texts read "+level" and "+score".
                    case 95:
                        actionItems[7] = (Button) widgets;
                        ((Button) widgets).setText(new StringBuffer().append("+").append(levelText).toString());
                        break;
                    case 96:
                        actionItems[8] = (Button) widgets;
                        ((Button) widgets).setText(new StringBuffer().append("+").append(scoreText).toString());
                        break;
                    // Widgets 217 and 218 show the currency images.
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
            releaseWidget(rewardPanelScript, 17);
            // pendingAction 4 makes the shop exit reopen group 17 afterwards.
            pendingAction = 4;
            resetCommand(21);
            Game.controller.setRow(7, false, true);
        }
    }

    public final void leaveState() {
        // Closes the group enterState opened and applies its outcome. Closing the banner reopens
        // group 3; closing the reward panel stores Game.recentScore, adds the rewards to the
        // player and, when the stage has a count, starts the side panel in group 14.
        if (activePanel != -1) {
            resetCommand(activePanel);
        }
        if (activePanel == 9) {
            gameActive = true;
            dispatchCommand(3);
        } else if (activePanel == 17) {
            lastResult = Game.recentScore;
            // The side panel parts are found here, before pipeIndex 0 lets updateScreen move them.
            if (Session.stage.getCount() > 0) {
                for (Component item = firstAt(14); item != null; item = item.nextAt(14)) {
                    int id = -1;
                    int type;
                    if ((type = item.getType()) == 300 || type == 301 || type == 302) {
                        id = ((Button) item).getId();
                    }
                    switch (id) {
                        case 12:
                            arrowButtons[1] = (Button) item;
                            arrowButtons[1].setSlot(1);
                            break;
                        case 52:
                            arrowButtons[0] = (Button) item;
                            arrowButtons[0].setEnabled(false);
                            break;
                        default:
                            break;
                    }
                }
                startTimer();
                releaseWidget(bonusBannerScript, 14);
                pipeIndex = 0;
                startTimer();
            }
            Player player = Session.player;
            Player.setLevel(levelText);
            player.addScore(scoreText, true);
            Game.controller.restorePanels();
            Game.controller.hidePanel();
            dispatchCommand(4);
            pendingAction = -1;
        }
        activePanel = -1;
        // The focused controller's controller gets command 601 with the point from enterState.
        Component panel;
        (panel = Game.controller.getFocused()).getController().handleCommand(601, lastPoint);
    }

    public final void advanceStage() {
        // Banner animation, one step per frame: 0 slides the left part in, 1 pulses the reel, 2
        // slides the right part and bar in, 3 slides the title to minDistance, 4 pauses, 5 and 6
        // scroll a multi-frame title, 7 slides everything out and closes, 8 and 9 zoom the title.
        final boolean panelOpen = activePanel == 17;
        // Nothing moves while the reward panel is open or the intro script is still running.
        if (panelOpen) {
            return;
        }
        if (!this.isStepComplete(introBannerScript, 9)) {
            return;
        }
        final int screenWidth = Game.instance.getScreenWidth();
        switch (stage) {
            case 0: {
                int x = this.actionItems[0].getX();
                // The left part slides right by frameDelay per frame until x reaches 0, then waits
                // 166 ms.
                if (x < 0) {
                    final int nextX = x + Game.scaler.perFrame(frameDelay);
                    if (nextX >= 0) {
                        x = 0;
                        this.stepTimer = 166;
                    } else {
                        x = nextX;
                    }
                    this.actionItems[0].moveTo(x, this.actionItems[0].getY());
                    return;
                }
                // When the pause runs out, stage 1 starts with the reel shown at scale 200.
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
                // Reel scale falls from 200 to 100 by 20 a frame (5 frames), then bounces 100 to
                // 130 and back by 10. After four half-cycles, ending at 100, the next frame moves
                // on.
                if (this.reelPhase == 0) {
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
                    if (this.penaltyValue >= 3 && this.delayTicks == 100) {
                        this.reelPhase++;
                    }
                }
                else {
                    ++stage;
                }
                // The reel's scale is set every frame of stage 1.
                this.actionItems[4].setScale(Game.scaler.scale(this.delayTicks));
                return;
            }
            case 2: {
                final int rightX = this.actionItems[1].getX();
                // The right part slides left to 0 while the bar follows it, but not past
                // bestDistance.
                if (rightX > 0) {
                    final int nextX = rightX - Game.scaler.perFrame(frameDelay);
                    int clampedX;
                    // Landing past 0 sets no pause, so stage 3 starts on the next frame.
                    if (nextX < 0) {
                        clampedX = 0;
                        this.stepTimer = 0;
                    }
                    else {
                        clampedX = nextX;
                    }
                    this.actionItems[1].moveTo(clampedX, this.actionItems[1].getY());
                    final int barX = this.actionItems[3].getX();
                    final int nextBarX = barX - Game.scaler.perFrame(frameDelay);
                    this.actionItems[3].moveTo((nextBarX < MenuScreen.bestDistance) ? MenuScreen.bestDistance : nextBarX, this.actionItems[3].getY());
                    return;
                }
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    ++stage;
                    MenuScreen.titleSlideY = this.actionItems[2].getY();
                    // The title is parked off screen right at width minus half the free space:
                    // width 240 with a 160-wide frame gives margin 40 and x 200.
                    final int margin = (screenWidth - Game.scaler.scale(Game.layout.getFrameWidth(this.actionItems[2].imageId, this.actionItems[2].frameId, 0))) / 2;
                    if (margin > 0) {
                        this.actionItems[2].moveTo(screenWidth - margin, MenuScreen.titleSlideY);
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
                    // The title stops at minDistance. With several frames it gets a 500 ms pause
                    // and the scroll; with one frame a 2000 ms pause then the exit.
                    if ((nextX = titleX - Game.scaler.perFrame(frameDelay)) <= MenuScreen.minDistance) {
                        nextX = MenuScreen.minDistance;
                        if ((MenuScreen.comboCount = Game.layout.getFrameCount(this.actionItems[2].imageId, this.actionItems[2].frameId)) > 1) {
                            MenuScreen.bonusTimer = Game.scaler.scale(Game.layout.getFrameHeight(this.actionItems[2].imageId, this.actionItems[2].frameId));
                            MenuScreen.extraCountC = (MenuScreen.extraCountB = this.actionItems[2].getBaseY()) + this.actionItems[2].getHeight();
                            MenuScreen.stepCounter = 0;
                            this.stepTimer = 500;
                        }
                        else {
                            this.stepTimer = 2000;
                        }
                        ++stage;
                    }
                    this.actionItems[2].moveTo(nextX, MenuScreen.titleSlideY);
                    return;
                }
                break;
            }
            case 4: {
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    // A one-frame title skips the scroll and goes straight to stage 7.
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
                // Moves up by lifeCount; past the base less the frame span it wraps to the bottom
                // and counts a wrap.
                int nextY = titleY - Game.scaler.perFrame(MenuScreen.lifeCount);
                if (nextY < MenuScreen.extraCountB - MenuScreen.bonusTimer) {
                    nextY = MenuScreen.extraCountC;
                    ++MenuScreen.stepCounter;
                }
                // Before any wrap it stops at the last frame's offset: span 90 with 3 frames stops
                // 60 above the base.
                if (MenuScreen.stepCounter == 0) {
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
                // The exit: the left part and reel slide left until the left part is half a screen
                // plus 50 scaled past the edge; the right part and title slide right to the screen
                // width, and the bar moves by frameDelay.
                if (leftX > -(screenWidth / 2 + offset)) {
                    final int nextLeftX = leftX - Game.scaler.perFrame(MenuScreen.exitSpeed);
                    final int nextReelX = reelX - Game.scaler.perFrame(MenuScreen.exitSpeed);
                    this.actionItems[0].moveTo((nextLeftX < -(screenWidth / 2 + offset)) ? (-(screenWidth / 2 + offset)) : nextLeftX, this.actionItems[0].getY());
                    this.actionItems[4].moveTo(nextReelX, this.actionItems[4].getY());
                }
                final int rightX = this.actionItems[1].getX();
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
                // Once the right part is off screen, the leftover timer runs out and leaveState
                // closes the banner.
                if ((this.stepTimer -= Game.frameTime) < 0) {
                    this.stepTimer = 0;
                    stage = -1;
                    this.leaveState();
                    return;
                }
                break;
            }
            case 8: {
                // Stage 8 places the title large at a fixed spot and allows 4000 ms; a saved game
                // widget starts if there is one.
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
                final int scale = this.actionItems[2].getScale();
                int nextScale;
                // Shrinks by 20 scaled per frame down to Game.baseScale while fading: alpha is the
                // unscaled excess over baseScale divided by 5, so an excess of 100 gives 20.
                if ((nextScale = scale - Game.scaler.scale(20)) <= Game.scaler.scale(Game.baseScale)) {
                    nextScale = Game.scaler.scale(Game.baseScale);
                }
                this.actionItems[2].setScale(nextScale);
                this.actionItems[2].setAlpha((Game.scaler.unscale(nextScale) - Game.baseScale) / 5);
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
        // Passes the level to widget 7 and widget 460.
        final Widget widget = this.getWidget(7);
        final Widget widget2 = this.getWidget(460);
        widget.setQuality(n);
        widget2.applyQuality(n);
    }

    public final void refreshWidgets() {
        // Refreshes widgets 7 and 460.
        final Widget widget = this.getWidget(7);
        final Widget widget2 = this.getWidget(460);
        widget.refreshWidgets();
        widget2.refreshWidgets();
    }

    public final void setPosition(final int n, final int n2) {
        // Moves widget 6.
        final Widget widget = this.getWidget(6);
        widget.setPosition(n, n2);
    }

    public final void showMessage(final int titleId, final int bodyId, final int rangeStart, final int rangeEnd) {
        // Both ids are text ids, page times 1000 plus entry with pages counted from 1, resolved by
        // getMessage.
        final String message = this.getMessage(titleId);
        final String message2 = this.getMessage(bodyId);
        // A running side panel is stopped so it does not overlap the message.
        if (MenuScreen.pipeIndex != -1) {
            MenuScreen.pipeIndex = -1;
            this.releaseOverlay();
        }
        // messageShown stays true while the message is up, and hideMessage clears it.
        MenuScreen.messageShown = true;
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
        // The progress bar, widget 15, runs from rangeStart to rangeEnd, starting at 0 and not
        // blinking.
        final Button bar;
        (bar = (Button) barWidget).setRange(rangeStart, rangeEnd);
        bar.setProgress(0);
        bar.setBlinking(false);
    }

    public final void hideMessage() {
        // The attached overlay is dismissed before the message widgets are hidden.
        MenuScreen.messageShown = false;
        if (this.overlay != null) {
            this.overlay.dismiss();
        }
        this.clearMessageButtons();
    }

    private void clearMessageButtons() {
        // Hides the title, body, widget 439, the progress bar and the frame; messageShown and
        // overlay are left alone.
        final Widget titleWidget;
        (titleWidget = this.getWidget(14)).setVisible(false);
        titleWidget.setActive(false);
        this.getWidget(13).setVisible(false);
        this.getWidget(439).setVisible(false);
        this.getWidget(15).setVisible(false);
        this.getWidget(457).setVisible(false);
    }

    public final void setupEntryScreen() {
        // Builds the stage entry screen in group 18: HUD hidden and input locked, in-game groups
        // closed, then image 217 and text 16 depend on whether a saved game exists. pendingAction
        // 3 makes the shop exit reopen group 18.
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
            if (kind != 300 && kind != 301 && kind != 302) {
                continue;
            }
            id = ((Button)widget).getId();
            switch (id) {
                default: {
                    continue;
                }
                case 217: {
                    ((Button)widget).setAlignment(1, 2);
                    if (savedGame != null) {
                        ((Button)widget).setImage(172, true, Game.defaultStyle);
                        continue;
                    }
                    ((Button)widget).setImage(173, false, Game.defaultStyle);
                    continue;
                }
                // Text 158 with a saved game, 159 without.
                case 16: {
                    ((Button)widget).setText(this.getString(1, (savedGame != null) ? 158 : 159));
                    continue;
                }
                case 218: {
                    ((Button)widget).setAlignment(1, 0);
                    ((Button)widget).setImage(0, true, Game.defaultStyle);
                    continue;
                }
            }
        }
        // Hard mode releases its own entry script in group 18.
        this.releaseWidget(MenuScreen.hardMode ? MenuScreen.hardModeEntryScript : MenuScreen.entryScreenScript, 18);
        this.pendingAction = 3;
        this.resetCommand(21);
        Game.instance.playMusic(6, false, true);
    }

    public final void setupResultScreen() {
        // Builds the result screen in group 19. The side panel and timer stop first; while closing
        // it only marks the screen pending for finishClosing.
        this.releaseOverlay();
        this.stopTimer();
        // While closing, it only marks the result screen pending and builds none.
        if (this.closing) {
            this.resultPending = true;
            return;
        }
        Game.instance.hideHud();
        Game.instance.lockInput();
        this.resetCommand(4);
        // Walks group 19, hiding every widget that is not a script object and keeping it in
        // menuButtons by id or text entry, so updateSequence can reveal them in order. Values come
        // from Stats.
        Widget widget = this.firstInGroup(19);
        while (widget != null) {
            if (widget.getKind() == SCRIPT_KIND) {
                widget = widget.nextInGroup(19);
            }
            else {
                widget.setVisible(false);
                if (widget.getKind() == 302) {
                    String format = null;
                    switch (((Button)widget).getId()) {
                        case 41: {
                            format = formatNumber(Stats.distance);
                            MenuScreen.menuButtons[10] = (Button)widget;
                            break;
                        }
                        case 37: {
                            if (MenuScreen.hardMode) {
                                format = this.getString(1, 105);
                            }
                            else {
                                format = this.getString(1, 104);
                            }
                            MenuScreen.menuButtons[4] = (Button)widget;
                            break;
                        }
                        case 43: {
                            // Play time formatted as [hh:]mm:ss.mmm
                            final int elapsed = Globals.clock.getElapsedMillis();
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
                            MenuScreen.menuButtons[14] = (Button)widget;
                            break;
                        }
                        case 40: {
                            format = formatNumber(Stats.coins);
                            MenuScreen.menuButtons[8] = (Button)widget;
                            break;
                        }
                        case 42: {
                            format = formatNumber(Stats.bonusCount);
                            MenuScreen.menuButtons[12] = (Button)widget;
                            break;
                        }
                        case 39: {
                            format = formatNumber(Stats.points);
                            MenuScreen.menuButtons[6] = (Button)widget;
                            break;
                        }
                        case 436: {
                            MenuScreen.menuButtons[18] = (Button)widget;
                            MenuScreen.menuButtons[18].setVisible(false);
                            break;
                        }
                    }
                    if (format != null) {
                        ((Button)widget).setText(format);
                    }
                    // Labels are matched by text entry, the text id modulo 1000, to slots 5 to 13
                    // and 17.
                    switch (((Button)widget).getTextId() % 1000) {
                        default: {
                            break;
                        }
                        case 22: {
                            MenuScreen.menuButtons[17] = (Button)widget;
                            break;
                        }
                        case 106: {
                            MenuScreen.menuButtons[5] = (Button)widget;
                            break;
                        }
                        case 107: {
                            MenuScreen.menuButtons[7] = (Button)widget;
                            break;
                        }
                        case 108: {
                            MenuScreen.menuButtons[9] = (Button)widget;
                            break;
                        }
                        case 109: {
                            MenuScreen.menuButtons[11] = (Button)widget;
                            break;
                        }
                        case 110: {
                            MenuScreen.menuButtons[13] = (Button)widget;
                            break;
                        }
                    }
                }
                else if (widget.getKind() == 202) {
                    // The background widget, type 202, stays visible; updateSequence waits for it
                    // to finish.
                    widget.setVisible(true);
                    MenuScreen.menuButtons[2] = (Button)widget;
                    MenuScreen.menuButtons[2].setBackground(-872415232, 1, 30);
                }
                else if (widget.getKind() == 300) {
                    switch (((Button)widget).getId()) {
                        case 34: {
                            MenuScreen.menuButtons[0] = (Button)widget;
                            break;
                        }
                        case 35: {
                            MenuScreen.menuButtons[1] = (Button)widget;
                            break;
                        }
                        case 36: {
                            MenuScreen.menuButtons[3] = (Button)widget;
                            break;
                        }
                    }
                }
                widget = widget.nextInGroup(19);
            }
        }
        // Opening group 19 runs its setup before the four header widgets show; lastSceneIndex 0
        // starts the reveal.
        this.dispatchCommand(19);
        MenuScreen.menuButtons[0].setVisible(true);
        MenuScreen.menuButtons[3].setVisible(true);
        MenuScreen.menuButtons[4].setVisible(true);
        MenuScreen.menuButtons[1].setVisible(true);
        MenuScreen.lastSceneIndex = 0;
        this.hasNewRecord = false;
        // Hard mode unlocks nothing and sets level 1 next.
        if (MenuScreen.hardMode) {
            MenuScreen.isPurchasing = true;
            this.bannerCount = 1;
            this.hasNewRecord = true;
        }
        else {
            // Both calls give the same cell, since bannerCount does not change between them.
            final int nextIndex = this.nextIndex();
            final int checkIndex = this.nextIndex();
            boolean unlocked = false;
            // A next cell that is still locked is unlocked: its tier and column become current,
            // the picker opens in column mode and the unlock panel fields are filled. Cell 15 and
            // up, and level 0, unlock nothing.
            if (checkIndex < 15 && this.bannerCount != 0) {
                unlocked = MenuScreen.lockedCells[checkIndex / 3][checkIndex % 3];
            }
            if (unlocked) {
                this.cellWidth = nextIndex / 3;
                this.cellGap = nextIndex % 3;
                MenuScreen.continueCell = nextIndex;
                this.counterA = 1;
                this.choiceMade = true;
                MenuScreen.lockedTiers[this.cellWidth] = false;
                MenuScreen.lockedCells[this.cellWidth][this.cellGap] = false;
                this.rowButtons[0].setImage(1 + this.cellWidth, true, Game.defaultStyle);
                this.rowButtons[1].setText(this.getString(1, 155 + this.cellGap));
                this.rowButtons[2].setText(this.getString(1, 150 + this.cellWidth));
                this.hasNewRecord = true;
            }
            // bannerCount moves to the next cell's level: cell 4 becomes level 5.
            this.bannerCount = nextIndex + 1;
        }
        Game.instance.playMusic(10, false, true);
        Game.instance.refresh();
    }

    public final void updateSequence() {
        // Result reveal, one step per frame once the reward panel script is done: 0 waits for the
        // background, 1 pauses then shows pair 5 and 6, 2 adds a pair every 500 ms up to 13 and
        // 14, 3 shows the prompt, 4 waits for key 16.
        if (!this.isStepComplete(MenuScreen.rewardPanelScript, 17)) {
            return;
        }
        switch (MenuScreen.lastSceneIndex) {
            case 0: {
                if (MenuScreen.menuButtons[2].isFinished()) {
                    ++MenuScreen.lastSceneIndex;
                    return;
                }
                break;
            }
            case 1: {
                // The pause uses whatever stepTimer was left, so the first pair can show at once.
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
                // pendingCount 1 to 4 reveal pairs 7 and 8 up to 13 and 14; the fifth tick moves
                // on.
                if ((MenuScreen.stepTimer -= Game.frameTime) < 0) {
                    ++MenuScreen.pendingCount;
                    Game.instance.playSound(24);
                    if (MenuScreen.pendingCount == 5) {
                        ++MenuScreen.lastSceneIndex;
                        return;
                    }
                    MenuScreen.stepTimer = 500;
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
                // Key 16 closes the results; without a new record the HUD and group 4 return. The
                // exit then depends, in order, on hard mode, a transition to the credits, a new
                // record (unlock panel in group 13) or the plain exit script.
                if (Game.isKeyPressed(16)) {
                    this.resetCommand(19);
                    if (!this.hasNewRecord) {
                        Game.instance.showHud();
                        Game.instance.unlockInput();
                        this.dispatchCommand(4);
                    }
                    if (MenuScreen.hardMode) {
                        this.bannerDelay = 1;
                        this.releaseWidget(MenuScreen.hardModeResultExitScript, 19);
                        MenuScreen.hardMode = false;
                    }
                    else if (MenuScreen.inTransition) {
                        this.creditsNeedInit = true;
                        this.releaseWidget(MenuScreen.resultToCreditsScript, 19);
                    }
                    else if (this.hasNewRecord) {
                        this.dispatchCommand(13);
                        this.releaseWidget(MenuScreen.unlockPanelScript, 13);
                    }
                    else {
                        this.releaseWidget(MenuScreen.resultExitScript, 19);
                    }
                    this.resetCommand(21);
                    return;
                }
                break;
            }
        }
    }

    public final int nextIndex() {
        // Cell after the level just played, on a 5 by 3 grid read column-first: cell n - 1 plus 3,
        // wrapping past 14 into the next column. Level 15 keeps cell 14 and may start the
        // transition. The missing third column of tiers 1 and 3 is skipped.
        int n = this.bannerCount - 1;
        if (n == 14) {
            if (super.isEnabled(19)) {
                MenuScreen.inTransition = true;
            }
        }
        else if ((n += 3) > 14) {
            n -= 14;
        }
        final int row = n / 3;
        final int column = n % 3;
        // Level 3 gives 5, which is row 1 column 2 and so becomes 8.
        if (column == 2 && (row == 1 || row == 3)) {
            n += 3;
        }
        return n;
    }

    public final Widget getWidget(final int n) {
        // Negative ids give null; ids above 463 throw.
        if (n >= 0) {
            return (Widget) this.dialogs[n];
        }
        return null;
    }

    public final void setSlot(final int n, final int n2) {
        this.getWidget(10).setSlot(n, n2);
    }

    public final boolean isEnabled(final int n) {
        return super.isEnabled(n);
    }

    public final void checkPending() {
        // Acts on whichever group is open: nothing with 39 or 17; with 4 or 21 it releases script
        // 10 in group 21; with 35 it releases 1 or 17 by bonusEnd; with 25 and canAfford it moves
        // the dialog cursor to button 1; with 28 it highlights the third banner entry.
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
                if (this.bonusEnd != 10 && this.bonusEnd != 0) {
                    this.releaseWidget(1, 35);
                    return;
                }
                this.releaseWidget(17, 35);
                return;
            }
            if (enabled25) {
                if (this.canAfford) {
                    this.confirmCursor = 1;
                    this.handleInput(this.currentTab);
                    return;
                }
            }
            else if (enabled28) {
                this.bannerIndex = 2;
                this.handleMenuInput();
            }
            return;
        }
        this.releaseWidget(10, 21);
    }

    public final String getMessage(final int n) {
        // For example 2015 reads labels[1][15].
        return this.getString(n / 1000 - 1, n % 1000);
    }

    public final void startIntro() {
        // Opens group 7 and shows widgets 53 and 54 unless the game is busy.
        if (!Game.isBusy()) {
            this.dispatchCommand(7);
            this.getWidget(53).setVisible(true);
            this.getWidget(54).setVisible(true);
        }
    }

    public final void setScroll(final int n, final int n2) {
        // Scrolls widget 66.
        this.getWidget(66).scrollTo(n, n2);
    }

    public final void setVolume(final int n) {
        // Opens group 7 with option 7 off, then sets widget 65's volume.
        this.setOption(7, false);
        this.dispatchCommand(7);
        this.getWidget(65).setVolume(n);
    }

    public final void setTime(final int n) {
        // 0 or less hides both widgets; a positive time goes to widget 54.
        if (n <= 0) {
            this.getWidget(53).setVisible(false);
            this.getWidget(54).setVisible(false);
        }
        else {
            this.getWidget(54).setTime(n);
        }
    }

    public final void disableTimers() {
        // Closes groups 7 and 3 and turns both options off.
        this.resetCommand(7);
        this.resetCommand(3);
        this.setOption(7, false);
        this.setOption(3, false);
    }

    public final void onWidgetEvent(final Widget associatedWidget) {
        // Any widget event releases the pending script once.
        this.clearPendingSlot();
    }

    // True when the step widget of the given group is done, or when the group has none.
    private boolean isStepComplete(final int id, final int group) {
        boolean complete = true;
        final Widget step;
        if ((step = (Widget) this.findWidget(id, group, SCRIPT_KIND)) != null) {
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
        this.getWidget(45).showLap(n);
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
        // Widget 438 may be missing; nothing happens then.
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
        // Reads rectangles 0 and 1 from Game.layout into colorTable and bonusValues, which
        // setBoxes checks, then reopens group 3 with option 3 off.
        Game.layout.getBounds(3, 18, 16, 0, colorTable);
        Game.layout.getBounds(3, 18, 16, 1, bonusValues);
        this.setOption(3, false);
        this.dispatchCommand(3);
        this.gameActive = true;
    }

    public final void stopTimer() {
        // Pauses setBoxes and the side panel, and closes group 3.
        this.gameActive = false;
        this.resetCommand(3);
    }

    private void releaseOverlay() {
        // Closes group 14, the side panel, then reopens group 3 and restarts the timer.
        this.resetCommand(14);
        this.dispatchCommand(3);
        this.startTimer();
    }

	public final void setBoxes(int x, int y, int size, int index, int mode)
	{
		// While gameActive, a point inside the bonusValues rectangle hides bar index + 70 and its
		// cap index + 78; any other point goes to the bar.
		if (gameActive)
		{
			Component bar = getWidget(index + 70);
			int[] bounds;
			if ((bounds = bonusValues) == null)
			{
				return;
			}

			if (Game.tools.inRange(x, bounds[0], bounds[2]) && Game.tools.inRange(y, bounds[1], bounds[3]))
			{
				Component cap = getWidget(index + 78);
				bar.setActive(false);
				bar.setVisible(false);
				cap.setActive(false);
				cap.setVisible(false);
				return;
			}
			bar.setBoxes(x, y, size, index, mode);
			return;
		}
	}
	public final void finishRound()
	{
		// Starts the overlay if it has not finished yet and asks for a redraw.
		if (overlay != null)
		{
			if (overlay.isFinished() == false)
			{
				overlay.start();
				Game.invalidate();
			}
		}
	}
	public final void updateScreen()
	{
		// Updates the display, steps the side panel while gameActive and pipeIndex is set and its
		// banner script is done, takes down a finished overlay, then runs the base class update.
		Game.display.update(Game.display.getState(), false, false);
		// Steps the sliding panel animation
		if (gameActive && pipeIndex != -1)
		{
			MenuScreen screen = this;
			if (isStepComplete(bonusBannerScript, 14))
			{
				int energy = Game.display.getWidth();
				switch (pipeIndex)
				{
					// Phase 0: part 0 slides left to x 0, then waits 166 ms and moves to phase 1,
					// noting the text's y.
					case 0:
						int pos = 0;
						if ((pos = arrowButtons[0].getX()) <= 0)
						{
							if ((pipeTimer -= Game.frameTime) < 0)
							{
								pipeTimer = 0;
								pipeIndex = 1;
								bonusTextY = arrowButtons[1].getY();
							}
							break;
						}
						else
						{
							pos -= Game.tools.scaleByFrame(retractSpeed);
							if (pos <= 0)
							{
								pos = 0;
								pipeTimer = 166;
								arrowButtons[0].setPosition(pos, arrowButtons[0].getY());
								break;
							}
							arrowButtons[0].setPosition(pos, arrowButtons[0].getY());
						}
						break;
					case 1:
						// Phase 1: the text slides to 0. Several lines set up the scroll span and
						// a 500 ms pause; one line gets a 2000 ms pause.
						pos = arrowButtons[1].getX();
						if (pos >= 0)
						{
							pos -= Game.tools.scaleByFrame(retractSpeed);
							if (pos <= 0)
							{
								pos = 0;
								if ((pulseCount = Game.titleLabel.countLines(arrowButtons[1].currentText, arrowButtons[1].slots[7])) > 1)
								{
									pulseSpan = Game.tools.toFixed(Game.titleLabel.getTextHeight(arrowButtons[1].currentText, arrowButtons[1].slots[7]));
									pulseReset = pulseOrigin = arrowButtons[1].getTop();
									pulseReset += arrowButtons[1].getHeight();
									wrapCount = 0;
									pipeTimer = 500;
								}
								else
								{
									pipeTimer = 2000;
								}
								pipeIndex = 2;
							}
							arrowButtons[1].setPosition(pos, bonusTextY);
						}
						break;
					case 2:
						// Phase 2 ends the pause: one line goes to the exit with another 2000 ms,
						// several lines to the scroll.
						if ((pipeTimer -= Game.frameTime) < 0)
						{
							pipeTimer = 0;
							if (pulseCount <= 1)
							{
								pipeTimer = 2000;
								pipeIndex = 5;
							}
							else
							{
								pipeIndex = 3;
							}
						}
						break;
					case 3:
						// Phase 3 scrolls up by menuStep and wraps like advanceStage stage 5;
						// before any wrap it stops at the last line's offset, 60 above the top for
						// span 90 and 3 lines.
						pos = arrowButtons[1].getY();
						int len = pos - Game.tools.scaleByFrame(menuStep);
						if (len < pulseOrigin - pulseSpan)
						{
							len = pulseReset;
							wrapCount++;
						}
						if (wrapCount == 0)
						{
							int grow = pulseSpan / pulseCount;
							if (len < pulseOrigin - grow * (pulseCount - 1))
							{
								len = pulseOrigin - grow * (pulseCount - 1);
								pipeIndex = 4;
								pipeTimer = 500;
							}
						}
						arrowButtons[1].setPosition(arrowButtons[1].getX(), len);
						break;
					case 4:
						// Phase 4: after 500 ms, the exit with a 1000 ms pause.
						if ((pipeTimer -= Game.frameTime) < 0)
						{
							pipeTimer = 1000;
							pipeIndex = 5;
						}
						break;
					case 5:
						// Phase 5: both parts slide right to the display width; after the pause
						// the group closes and the animation ends.
						pos = arrowButtons[0].getX();
						if (pos < energy)
						{
							pos += Game.tools.scaleByFrame(extendSpeed);
							if (pos > energy)
							{
								pos = energy;
							}
							arrowButtons[0].setPosition(pos, arrowButtons[0].getY());
							arrowButtons[1].setPosition(pos, arrowButtons[1].getY());
							break;
						}
						if ((pipeTimer -= Game.frameTime) < 0)
						{
							screen.releaseOverlay();
							pipeTimer = 0;
							pipeIndex = -1;
						}
						break;
				}
			}
		}
		// A finished overlay is taken down: the message hidden, the screen detached and the field
		// cleared, so this runs once.
		if (overlay != null && overlay.isFinished())
		{
			hideMessage();
			detachScreen();
			overlay = null;
		}

		super.updateScreen();
	}

	public final void moveButton(int x, int y, int opacity, int idx, int handlerFlag)
	{
		Component handler;

		// idx addresses widget idx + 78, the same caps that setBoxes and hideSideButtons hide.
		handler = getWidget(idx + 78);
		handler.moveTo(x, y, opacity, handlerFlag);
	}

	public final void showAt(int x, int y, int anchor, int preserve, int fixed)
	{
		// Passes all five arguments to moveButton in the same order.
		moveButton(x, y, anchor, preserve, fixed);
	}
	public final void showIntro()
	{
		// Opens groups 4 and 21.
		dispatchCommand(4);
		dispatchCommand(21);
	}

	public final void hideIntro()
	{
		// Closes group 4.
		resetCommand(4);
	}
	private void layoutButtons(int[] ids, int type, int base, int value, int max)
	{
		Component bar, sbar, cancelBtn, s_trait;
		Component storeBtn;
		int x, y, length;
		Object obj = null;

		// Lays out a four-part bar from ids: 0 the background, 1 its end cap, 2 the filled part, 3
		// the fill's cap. Nothing happens while the game is suspended.
		if (Game.isSuspended())
			return;
		// The background spans base plus barPadding.
		length = base + barPadding;

		bar = getWidget(ids[0]);
		x = bar.getX();
		y = bar.getY();
		((Button)bar).slideTo(x, y, length, slideSpeed);
		bar.setVisible(true);

		// The caps are looked up through activeScene, the newest MenuScreen built.
		storeBtn = activeScene;
		sbar = storeBtn.getWidget(ids[1]);

		// Each cap starts at the end of its part and slides toward x plus Game.slideDistance.
		sbar.setPosition(x + length, y);
		((Button)sbar).slideTo(x + Game.slideDistance, y, 245760, slideSpeed);
		sbar.setVisible(true);

		cancelBtn = getWidget(ids[2]);
		// The fill is base scaled by value over max through Game.tools, less barInset.
		length = Game.tools.multiply(Game.tools.divide(value, max), base) - barInset;
		x = cancelBtn.getX();
		y = cancelBtn.getY();
		cancelBtn.setVisible(true);
		((Button)cancelBtn).slideTo(x, y, length, slideSpeed);

		s_trait = storeBtn.getWidget(ids[3]);
		s_trait.setPosition(x + length, y);
		((Button)s_trait).slideTo(x + Game.slideDistance, y, 245760, slideSpeed);
		// A value of 0 or less hides the fill's cap.
		if (value <= 0)
		{
			s_trait.setVisible(false);
			return;
		}
		s_trait.setVisible(true);
	}
	public final void showRowButton(int value, int row, int current, int max, int flags)
	{
		Component energyCap;

		// Row 0 or 1 of energyBox: its cap shows value, and the first four ids form the bar at
		// rowWidth.
		energyCap = getWidget(energyBox[row][4]);
		energyCap.setValue(value, flags);
		layoutButtons(energyBox[row], 7, rowWidth, current, max);
	}

	public final void hideRowButtons(int row)
	{
		int index;
		Component b;
		// Hides all five widgets of the row.
		for (index = 0; index < energyBox[row].length; index++)
		{
			b = getWidget(energyBox[row][index]);
			b.setActive(false);
			b.setVisible(false);
		}
	}
	public final void setFocus(int value, int max)
	{
		// Width is max times focusScale over 100, and the fill spans value over max of it.
		int width = max * focusScale / 100;
		layoutButtons(keyCodesA, 4, width, value, max);
	}
	public final void setRowTwo(int value, int max)
	{
		// Lays out the second bar at rowTwoWidth.
		layoutButtons(keyCodesB, 4, rowTwoWidth, value, max);
	}

	public final void resetButtons()
	{
		Object obj = null;
		// Unless suspended, closes group 16 and hides panels[1], back to screenState 0.
		if (Game.isSuspended())
			return;

		screenState = 0;
		resetCommand(16);
		panels[1].setActive(false);
		panels[1].setVisible(false);
	}
	public final void hideSideButtons(int index)
	{
		Component bar, sidebar;

		// Hides bar index + 70 and cap index + 78, the same pair setBoxes hides.
		bar = getWidget(index + 70);
		sidebar = getWidget(index + 78);

		bar.setActive(false);
		bar.setVisible(false);
		sidebar.setActive(false);
		sidebar.setVisible(false);
	}

	public final void attachScreen(Component overlayScreen)
	{
		MenuScreen screen;

		screen = this;
		// Attaches an overlay screen: the top bar goes above the display by ScriptRunner.count and
		// the bottom bar below it, the message widgets are hidden and widget 114 shown.
		overlay = overlayScreen;
		energyBar[0] = screen.getWidget(98);
		energyBar[0].setPosition(0, -ScriptRunner.count);
		energyBar[1] = screen.getWidget(99);
		energyBar[1].setPosition(0, Game.display.getHeight());
		screen.clearMessageButtons();

		// Groups 16 and 21 open and 14, 7 and 3 close; the bars are placed again after the groups
		// change.
		dispatchCommand(16);
		dispatchCommand(21);
		resetCommand(14);
		resetCommand(7);
		resetCommand(3);

		energyBar[0].setVisible(true);
		energyBar[0].setPosition(0, -ScriptRunner.count);
		energyBar[1].setVisible(true);
		energyBar[1].setPosition(0, Game.display.getHeight());
		Component b;

		b = getWidget(114);
		b.setActive(true);
		b.setVisible(true);

		screenState = 1;
	}
	public final void detachScreen()
	{
		Component bar;

		// Undoes attachScreen's widget 114 and reopens group 3, plus group 7 when the player has
		// an active item.
		screenState = 2;

		bar = getWidget(114);
		bar.setActive(false);
		bar.setVisible(false);
		dispatchCommand(3);
		Player player;
		if ((player = Session.player).getActiveItem() != null)
		{
			dispatchCommand(7);
		}
	}
	public final int getScreenState()
	{
		// 0 idle, 1 attached, 2 detached.
		return screenState;
	}
	private static int stageSpeedA(short[][] a)
	{
		int d;
		// Value column: 4 in gearTable rows, 5 in any other table.
		d = a == MenuScreen.gearTable ? 4 : 5;
		return d;
	}
	private static int stageSpeedB(short[][] a)
	{
		int d;
		// State column: 5 in gearTable rows, 10 in any other table.
		d = a == MenuScreen.gearTable ? 5 : 10;
		return d;
	}
	// Copies the stage tables and records each stage's type and value
	public static void loadStageTables()
	{
		int s, l, k;

		// Fills gearTable row by row with copies of the Stages group rows in a fixed order, then
		// records two values per row in Player.stageInfo.
		for (s=0; s < 18; s++)
		{
			switch (s)
			{
				case 0:
					MenuScreen.gearTable[s] = new short[Stages.firstGroup[0].length];
					System.arraycopy(Stages.firstGroup[0], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 1:
					MenuScreen.gearTable[s] = new short[Stages.secondGroup[0].length];
					System.arraycopy(Stages.secondGroup[0], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 2:
					MenuScreen.gearTable[s] = new short[Stages.firstGroup[2].length];
					System.arraycopy(Stages.firstGroup[2], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 3:
					MenuScreen.gearTable[s] = new short[Stages.thirdGroup[0].length];
					System.arraycopy(Stages.thirdGroup[0], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 4:
					MenuScreen.gearTable[s] = new short[Stages.thirdGroup[2].length];
					System.arraycopy(Stages.thirdGroup[2], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 5:
					MenuScreen.gearTable[s] = new short[Stages.firstGroup[1].length];
					System.arraycopy(Stages.firstGroup[1], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 6:
					MenuScreen.gearTable[s] = new short[Stages.secondGroup[2].length];
					System.arraycopy(Stages.secondGroup[2], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 7:
					MenuScreen.gearTable[s] = new short[Stages.secondGroup[1].length];
					System.arraycopy(Stages.secondGroup[1], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 8:
					MenuScreen.gearTable[s] = new short[Stages.thirdGroup[1].length];
					System.arraycopy(Stages.thirdGroup[1], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 9:
					MenuScreen.gearTable[s] = new short[Stages.fourthGroup[0].length];
					System.arraycopy(Stages.fourthGroup[0], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 10:
					MenuScreen.gearTable[s] = new short[Stages.fourthGroup[2].length];
					System.arraycopy(Stages.fourthGroup[2], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 11:
					MenuScreen.gearTable[s] = new short[Stages.fifthGroup[1].length];
					System.arraycopy(Stages.fifthGroup[1], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 12:
					MenuScreen.gearTable[s] = new short[Stages.sixthGroup[0].length];
					System.arraycopy(Stages.sixthGroup[0], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 13:
					MenuScreen.gearTable[s] = new short[Stages.sixthGroup[2].length];
					System.arraycopy(Stages.sixthGroup[2], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 14:
					MenuScreen.gearTable[s] = new short[Stages.fourthGroup[1].length];
					System.arraycopy(Stages.fourthGroup[1], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 15:
					MenuScreen.gearTable[s] = new short[Stages.fifthGroup[0].length];
					System.arraycopy(Stages.fifthGroup[0], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 16:
					MenuScreen.gearTable[s] = new short[Stages.sixthGroup[1].length];
					System.arraycopy(Stages.sixthGroup[1], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
				case 17:
					MenuScreen.gearTable[s] = new short[Stages.fifthGroup[2].length];
					System.arraycopy(Stages.fifthGroup[2], 0, MenuScreen.gearTable[s], 0, MenuScreen.gearTable[s].length);
					break;
			}
			// Kind by name id modulo 1000, in runs of three: 164 to 166 kind 0, 167 to 169 kind 2,
			// 170 to 172 kind 1, 173 to 175 kind 3, 176 to 178 kind 4, 179 to 181 kind 5. Other
			// ids store 0 and 0.
			switch (MenuScreen.gearTable[s][0] % 1000)
			{
				case 164:
				case 165:
				case 166:
					k = 0;
					l = MenuScreen.gearTable[s][9];
					break;
				case 167:
				case 168:
				case 169:
					k = 2;
					l = MenuScreen.gearTable[s][9];
					break;
				case 170:
				case 171:
				case 172:
					k = 1;
					l = MenuScreen.gearTable[s][9];
					break;
				case 173:
				case 174:
				case 175:
					k = 3;
					l = MenuScreen.gearTable[s][9];
					break;
				case 176:
				case 177:
				case 178:
					k = 4;
					l = MenuScreen.gearTable[s][9];
					break;
				case 179:
				case 180:
				case 181:
					k = 5;
					l = MenuScreen.gearTable[s][9];
					break;
				default:
					k = 0;
					l = 0;
					break;
			}
			// Row s fills slots 2s and 2s + 1, so stageInfo needs 36 entries.
			Player.stageInfo[s << 1] = k;
			Player.stageInfo[(s << 1) + 1] = l;
		}
	}

	private static int countNineStages()
	{
		// Counts gearTable rows in state 9; every row must be loaded.
		int n=0, k;
		for (k=0; k < MenuScreen.gearTable.length; k++)
		{
			if (MenuScreen.gearTable[k][5] == 9)
			{
				n++;
			}
		}
		return n;
	}
	/**
	 * equippedList is a six-slot list of stages with -1 marking empty slots. The count below treats
	 * the used slots as the leading ones.
	 */
	private static void updateRecentStage(int stage, boolean add)
	{
		int n=0, i;
		// Removing shifts the later entries left and puts -1 at the end; a stage not in the list
		// changes nothing.
		if (add == false)
		{
			int st = -1;
			for (i=0; i < MenuScreen.equippedList.length; i++)
			{
				if (MenuScreen.equippedList[i] == stage)
				{
					st = i;
					break;
				}
			}
			if (st != -1)
			{
				for (i=st; i < (MenuScreen.equippedList.length - 1); i++)
				{
					MenuScreen.equippedList[i] = MenuScreen.equippedList[i+1];
				}
				MenuScreen.equippedList[MenuScreen.equippedList.length - 1] = -1;
			}
			return;
		}
		// Adding clears Player.selectedStage and counts entries other than -1.
		Player.selectedStage = -1;
		for (i=0; i < MenuScreen.equippedList.length; i++)
		{
			if (MenuScreen.equippedList[i] != -1)
			{
				n++;
			}
		}
		// With all six used, the oldest row goes back to state 8 and the list shifts left;
		// otherwise the stage goes after the used entries.
		if (n >= 0)
		{
			if (n == MenuScreen.equippedList.length)
			{
				MenuScreen.gearTable[MenuScreen.equippedList[0]][5] = 8;
				for (i=0; i < MenuScreen.equippedList.length - 1; i++)
				{
					MenuScreen.equippedList[i] = MenuScreen.equippedList[i+1];
				}
				MenuScreen.equippedList[MenuScreen.equippedList.length - 1] = (short)stage;
			}
			else
			{
				MenuScreen.equippedList[n] = (short)stage;
			}
		}
	}
	private void resetSlots()
	{
		int column;
		Object obj = null;
		// Unless stopped, returns the shop to the tab bar on tab 0 with every row at the top, and
		// forces the next page to be laid out.
		if (Game.isStopped())
		{
			return;
		}

		state = 0;
		feedbackCode = 0;
		currentTab = 0;
		shownTab = -1;
		// selectedRows and topRows must have at least columnCount entries.
		for (column=0; column < columnCount; column++)
		{
			selectedRows[column] = 0;
			topRows[column] = 0;
		}
		MenuScreen.confirming = false;
	}



    /**
     * Per-frame driver of the shop and purchase flow: runs the handler for state, clears the keys
     * (except in states 5 and 6) and refreshes the counter, gem and gold labels.
     */
    public final void updateState() {
        int stateBefore = this.state;
        // Taken before the feedback handling below, so it reflects showPageFlag from the previous
        // frame.
        confirming = this.showPageFlag;
        boolean bool = true;
        switch (this.state) {
            case 0:
                // State 0 keeps sprites 87, 88 and 1 visible and runs the page for feedbackCode,
                // where 0 is the tab bar.
                this.navBtns[87].setVisible(true);
                this.navBtns[88].setVisible(true);
                this.navBtns[1].setVisible(true);
                switch (this.feedbackCode) {
                    case 0:
                        this.handleConfirm();
                        break;
                    case 1:
                        this.refreshDetailPanel();
                        break;
                    case 2:
                        this.updateTabShop();
                        break;
                    case 3:
                        this.updateTabItems();
                        break;
                    case 4:
                        this.updateTabEquip();
                        break;
                    case 5:
                        if (this.isStepComplete(configValue21, 24)) {
                            this.releaseWidget(configValue20, 24);
                            // When the widget is enabled, the feedback goes to 1 if currentTab is
                            // zero and to 2 otherwise, and blinking starts.
                            this.feedbackCode = this.currentTab == 0 ? 1 : 2;
                            this.showPageFlag = true;
                        }
                        break;
                    case 6:
                        if (this.isStepComplete(configValue22, 24)) {
                            this.releaseWidget(configValue20, 24);
                            this.feedbackCode = this.currentTab == 0 ? 1 : 2;
                            this.showPageFlag = true;
                        }
                        break;
                }
                // On the tab bar the detail controls and the slot cursors 17 to 19 stay hidden.
                if (this.feedbackCode == 0) {
                    this.hideDetailControls(false);
                    for (int i = 0; i < 3; i++)
                        this.navBtns[i + 17].setVisible(false);
                }
                break;
            case 1:
                this.handleInput(this.currentTab);
                break;
            case 5:
            case 6:
                // States 5 and 6 skip the key clear.
                bool = false;
                break;
            case 2:
                // State 2 follows Game's transaction: itemCountC is the step this screen has
                // handled, step the one Game reports now.
                int stepBefore = this.itemCountC;
                int step = Game.instance.getTransactionStep();
                switch (this.itemCountC) {
                    case 0:
                        this.hasOptions = false;
                        // Step 0 starts the transaction and takes the step Game moves to; step 6
                        // opens the plan list.
                        Game.instance.beginTransaction(Game.instance.getTransactionData());
                        this.itemCountC = Game.instance.getTransactionStep();
                        if (this.itemCountC == 6)
                            this.updateMainMenu();
                        this.dialogOpen = false;
                        this.exitRequested = false;
                        break;
                    case 1:
                        // Step 1 shows a waiting message once; when Game's step changes it is
                        // hidden, and step 2 goes to the code entry script.
                        if (!this.hasMusic) {
                            this.hasMusic = true;
                            this.dispatchCommand(31);
                            this.bottomSprites[9].setText(this.getString(1, 255));
                            this.bottomSprites[10].setText(this.getString(1, 257));
                            this.bottomSprites[10].setTextStyle(1);
                            this.bottomSprites[10].setHighlight(1);
                            this.bottomSprites[11].setText(this.getString(1, 318));
                            this.bottomSprites[11].setVisible(true);
                            this.bottomSprites[12].setVisible(false);
                            this.bottomSprites[13].setVisible(false);
                            this.bottomSprites[14].setVisible(false);
                            this.bottomSprites[15].setVisible(false);
                        }
                        if (step != this.itemCountC) {
                            if (step == 2)
                                this.startSubmenu();
                            else
                                this.itemCountC = step;
                            this.resetCommand(31);
                            this.bottomSprites[10].setHighlight(0);
                            this.bottomSprites[11].setVisible(false);
                            this.bottomSprites[12].setVisible(true);
                            this.bottomSprites[13].setVisible(true);
                        }
                        break;
                    case 2:
                        // Step 2 is the keypad. On first entry it opens group 29 and sets the five
                        // digits to dots.
                        if (!this.exitRequested) {
                            this.exitRequested = true;
                            this.dispatchCommand(29);
                            this.hintIndex = -1;
                            this.digitCount = this.enteredValue = 0;
                            for (int i = 0; i < 5; i++)
                                this.bottomSprites[i + 22].setText(".");
                            this.bottomSprites[39].setVisible(false);
                            this.confirmPressed = false;
                        }
                        int pressedKey = Game.instance.getPressedKey();
                        int releasedKey = Game.instance.getReleasedKey();
                        // Keys 0 to 11 mark a pad key as pressed; it acts when a key is released.
                        if (pressedKey >= 0 && pressedKey <= 11)
                            this.hintIndex = pressedKey;
                        // -99999 marks a cancelled code entry
                        int code;
                        keypad: {
                            if (releasedKey != -1) {
                                if (this.hintIndex != -1) {
                                    // Key 9 deletes the last digit by zeroing its place: after
                                    // three digits the divisor is 1000, so 12300 becomes 12000.
                                    if (this.hintIndex == 9) {
                                        Game.instance.playSound(24);
                                        if (this.digitCount > 0) {
                                            this.bottomSprites[21 + this.digitCount].setText
                                                (".");
                                            int divisor = (powerOfTen(5 - this.digitCount
                                                                      + 1));
                                            this.enteredValue = this.enteredValue
                                                     / divisor * divisor;
                                            this.digitCount--;
                                        }
                                    } else if (this.hintIndex == 11) {
                                        // Key 11 cancels the whole entry.
                                        Game.instance.playSound(26);
                                        code = -99999;
                                        break keypad;
                                    } else if (this.hintIndex == 10) {
                                        // Key 10 types a 0, which adds nothing to the value in its
                                        // place.
                                        Game.instance.playSound(26);
                                        if (this.digitCount < 5) {
                                            this.bottomSprites[22 + this.digitCount].setText
                                                ("0");
                                            this.digitCount++;
                                        }
                                    } else if (this.hintIndex >= 0
                                               && this.hintIndex <= 8) {
                                        // Keys 0 to 8 type digits 1 to 9 into the next place, the
                                        // first worth 10,000: typing 1, 2, 3 gives 12300.
                                        Game.instance.playSound(26);
                                        if (this.digitCount < 5) {
                                            this.bottomSprites[22 + this.digitCount].setText
                                                (new StringBuffer().append
                                                     (this.hintIndex + 1).toString
                                                     ());
                                            this.enteredValue += ((this.hintIndex
                                                   + 1)
                                                  * powerOfTen(5 - (this.digitCount
                                                                    + 1)));
                                            this.digitCount++;
                                        }
                                    }
                                }
                                // The press is used up whether or not it typed anything.
                                this.hintIndex = -1;
                            }
                            // Five digits show the confirm sprite 39, and key 128 confirms.
                            if (this.digitCount >= 5) {
                                this.bottomSprites[39].setVisible(true);
                                if (Game.isKeyPressed(128))
                                    this.confirmPressed = true;
                            } else
                                this.bottomSprites[39].setVisible(false);
                            // Key 256 leaves by helpShown: the selection screen, the shop, or
                            // group 30 in state 6.
                            if (Game.isKeyPressed(256)) {
                                Game.instance.playSound(24);
                                switch (helpShown) {
                                    case 0:
                                        this.returnToSelection();
                                        break;
                                    case 1:
                                        this.resetState();
                                        break;
                                    case 2:
                                        this.resetCommand(29);
                                        this.dispatchCommand(30);
                                        this.state = 6;
                                        break;
                                }
                            }
                            // Pad sprites 27 to 38 take animations by column: the first column 0
                            // or 1, the second 2 or 3, the third 8 or 9, the lower one for the
                            // pressed key.
                            for (int key = 0; key < 12; key++) {
                                int frame = 3;
                                int selected = key == this.hintIndex ? 1 : 0;
                                int firstColumn = key % 3 == 0 ? 1 : 0;
                                int secondColumn = key % 3 == 1 ? 1 : 0;
                                int thirdColumn = key % 3 == 2 ? 1 : 0;
                                if (firstColumn != 0)
                                    frame = selected != 0 ? 0 : 1;
                                else if (secondColumn != 0)
                                    frame = selected != 0 ? 2 : 3;
                                else if (thirdColumn != 0)
                                    frame = selected != 0 ? 8 : 9;
                                this.bottomSprites[key + 27].setAnimation(frame, true,
                                                                     Game.frameTime);
                            }
                            // Digit places 17 to 21: animation 6 marks the place typed next.
                            for (int slot = 0; slot < 5; slot++) {
                                int frame = slot == this.digitCount ? 6 : 7;
                                this.bottomSprites[slot + 17].setAnimation(frame, true,
                                                                      Game.frameTime);
                            }
                            code = this.enteredValue;
                        }
                        // A cancel ends Game's transaction; a valid code goes to step 7, and a
                        // wrong one shows message kind 1, which returns to the keypad.
                        if (code == -99999) {
                            Game.instance.cancelTransaction();
                            this.itemCountC = Game.instance.getTransactionStep();
                            if (this.itemCountC == 2)
                                this.startSubmenu();
                            this.hasMusic = false;
                        } else if (this.confirmPressed) {
                            if (Game.instance.checkCode(code))
                                this.itemCountC = 7;
                            else {
                                this.resetCommand(26);
                                this.resetCommand(29);
                                this.dispatchCommand(31);
                                this.bottomSprites[9].setText(this.getString
                                                              (1, 255));
                                this.bottomSprites[10].setText(this.getString
                                                               (1, 264));
                                this.bottomSprites[10].setTextStyle(1);
                                this.state = 3;
                                this.bannerTicks = 1;
                            }
                        }
                        break;
                    case 3:
                        // Step 3 shows Game's info message.
                        this.showPriceList();
                        break;
                    case 4:
                        // Steps 4 and 5 read two text inputs in turn, a frame at a time; only the
                        // first may be cancelled, and a cancelled input shows the info message.
                        this.dialogCancellable = true;
                        String firstInput = this.readTextInput(Game.instance.getFirstPrompt());
                        if (this.dialogConfirmed) {
                            if (firstInput != null) {
                                Game.instance.submitFirstInput(firstInput);
                                this.itemCountC = Game.instance.getTransactionStep();
                                this.dialogOpen = false;
                            } else
                                this.showPriceList();
                        }
                        break;
                    case 5:
                        this.dialogCancellable = false;
                        String secondInput = this.readTextInput(Game.instance.getSecondPrompt());
                        if (this.dialogConfirmed) {
                            if (secondInput != null) {
                                Game.instance.submitSecondInput(secondInput);
                                this.dialogOpen = false;
                                this.updateMainMenu();
                            } else
                                this.showPriceList();
                        }
                        break;
                    case 6:
                        // Step 6 passes the plan numbered from 1.
                        Game.instance.selectPlan(selectedPlan + 1);
                        this.itemCountC = Game.instance.getTransactionStep();
                        if (this.itemCountC == 2)
                            this.startSubmenu();
                        this.hasMusic = false;
                        break;
                    case 7:
                        // Step 7: the success message as kind 2, the plan's gems added and the
                        // transaction completed.
                        this.resetCommand(26);
                        this.resetCommand(29);
                        this.dispatchCommand(31);
                        String message = "";
                        message
                            += new StringBuffer().append(this.getString(1, 265)).
                                   append("\n").toString();
                        message
                            += new StringBuffer().append(this.getString
                                                             (1, 267)).toString
                                   ();
                        this.bottomSprites[9].setText(this.getString(1, 255));
                        this.bottomSprites[10].setText(message);
                        this.bottomSprites[10].setTextStyle(1);
                        this.state = 3;
                        this.bannerTicks = 2;
                        Player.gems += initialUnits[selectedPlan][5];
                        this.updateGemLabel();
                        this.advanceUnitState();
                        Game.instance.completeTransaction();
                        break;
                    case 8:
                        // Step 8: message kind 4, which returns to the keypad.
                        this.resetCommand(26);
                        this.resetCommand(29);
                        this.dispatchCommand(31);
                        this.bottomSprites[9].setText(this.getString(1, 255));
                        this.bottomSprites[10].setText(this.getString(1, 298));
                        this.bottomSprites[10].setTextStyle(1);
                        this.state = 3;
                        this.bannerTicks = 4;
                        break;
                    default:
                        // Other steps follow Game to the plan list at 6, or show the info message.
                        if (step == 6) {
                            this.itemCountC = step;
                            this.updateMainMenu();
                        } else
                            this.showPriceList();
                        break;
                }
                break;
            case 3:
                // State 3 is a message box: sprites 12 and 13 by default, 14 and 15 for kind 3.
                // bannerTicks picks what confirm does: 0 back to the shop, 1 and 4 back to the
                // keypad, 2 leave by helpShown, 3 (key 256) back to the banner menu.
                this.bottomSprites[12].setVisible(true);
                this.bottomSprites[13].setVisible(true);
                this.bottomSprites[14].setVisible(false);
                this.bottomSprites[15].setVisible(false);
                switch (this.bannerTicks) {
                    case 0:
                        if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
                            Game.instance.playSound(26);
                            this.resetState();
                        }
                        break;
                    case 1:
                        if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
                            Game.instance.playSound(26);
                            this.resetCommand(31);
                            this.dispatchCommand(29);
                            this.state = 2;
                            this.confirmPressed = false;
                        }
                        break;
                    case 2:
                        if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
                            Game.instance.playSound(26);
                            if (helpShown == 0)
                                this.returnToSelection();
                            else
                                this.resetState();
                        }
                        break;
                    case 3:
                        this.bottomSprites[12].setVisible(false);
                        this.bottomSprites[13].setVisible(false);
                        this.bottomSprites[14].setVisible(true);
                        this.bottomSprites[15].setVisible(true);
                        if (Game.isKeyPressed(256)) {
                            Game.instance.playSound(24);
                            this.state = 5;
                            this.resetCommand(31);
                            this.dispatchCommand(28);
                        }
                        break;
                    case 4:
                        if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
                            Game.instance.playSound(24);
                            this.state = 2;
                            this.itemCountC = 2;
                            this.exitRequested = false;
                            this.resetCommand(31);
                            this.dispatchCommand(29);
                        }
                        break;
                }
                break;
            case 4:
                // State 4 is the plan list.
                this.handleMainMenuInput();
                break;
        }
        // Keys are cleared so each press is handled once.
        if (bool)
            Game.clearKeys();
        this.updateCounterLabel();
        this.updateGemLabel();
        this.updateGoldLabel();
    }

    private void refreshPurchaseMenu(int mode) {
        // Fills the purchase dialog for a tab: picks a message (animFrame) and an amount
        // (hitCount), then shows two choice buttons when canAfford and one button otherwise.
        // Pending notices take priority over the tab's own offer.
        this.canAfford = false;
        this.animFrame = -1;
        this.confirmCursor = 0;
        // Exit notice 280, or 279 when six rows are already equipped.
        if (this.buying) {
            this.animFrame = 280;
            if (countNineStages() >= 6)
                this.animFrame = 279;
            this.buying = false;
        } else if (this.backPending) {
            this.animFrame = 281;
            this.canAfford = true;
            this.backPending = false;
        } else if (this.bonusPending) {
            this.animFrame = 301;
            this.bonusPending = false;
        } else {
            switch (mode) {
                case 0:
                    // Tab 0: states 6 (gold) and 7 (gems) compare the balance with the row's
                    // price; 224 and 225 offer the buy, 325 and 232 refuse, and locked rows show
                    // 229.
                    this.animLoops
                        = gearTable[this.selectedRows[this.currentTab]][5];
                    if (this.animLoops == 6) {
                        // In a gearTable row, column 5 is the currency kind and column 4 the
                        // price. hitCount carries the price into the message.
                        if (Player.gold
                            >= gearTable[this.selectedRows[this.currentTab]]
                                  [4]) {
                            this.animFrame = 224;
                            this.canAfford = true;
                            this.confirmCursor = 1;
                        } else
                            this.animFrame = 325;
                    } else if (this.animLoops == 7) {
                        this.canAfford = true;
                        if (Player.gems
                            >= gearTable[this.selectedRows[this.currentTab]]
                                  [4]) {
                            this.animFrame = 225;
                            this.confirmCursor = 1;
                        } else
                            this.animFrame = 232;
                    } else if (isBuyAction(this.animLoops))
                        this.animFrame = 229;
                    this.hitCount
                        = (gearTable[this.selectedRows[this.currentTab]]
                           [4]);
                    break;
                case 1:
                    // Tab 1 reads its state from column 10 and its unit price from column 5.
                    this.animLoops
                        = itemTable[this.selectedRows[this.currentTab]][10];
                    // A count above what the balance pays for is refused: 232 for gems, 325 for
                    // gold.
                    if (this.quantity > this.maxQuantity) {
                        if (this.animLoops == 7) {
                            this.animFrame = 232;
                            this.canAfford = true;
                        } else
                            this.animFrame = 325;
                        break;
                    } else if (this.purchaseStep == 0) {
                        // The first pass shows the quantity chooser instead of a message and
                        // returns: arrows, count, icon, currency, name and total.
                        this.animFrame = 233;
                        this.controls[1].setText(this.getString(1, this.animFrame));
                        this.controls[5].setVisible(false);
                        this.controls[14].setVisible(false);
                        this.controls[6].setVisible(false);
                        this.controls[15].setVisible(false);
                        this.controls[7].setVisible(false);
                        this.controls[16].setVisible(false);
                        this.controls[12].setVisible(true);
                        this.controls[12].setAnimation(95, true, Game.frameTime);
                        this.controls[2].setVisible(true);
                        this.controls[8].setAnimation
                            (((itemTable
                               [this.selectedRows[this.currentTab]]
                               [2])),
                             true, Game.frameTime);
                        this.controls[8].setVisible(true);
                        // The currency sprite: gems (state 7) use attribute 1 and frame 51, gold
                        // attribute 2 and frame 25.
                        int attribute = 2;
                        int frame = 25;
                        if ((itemTable[this.selectedRows[this.currentTab]]
                             [stageSpeedB(itemTable)])
                            == 7) {
                            attribute = 1;
                            frame = 51;
                        }
                        this.controls[9].setAttribute(3, attribute);
                        this.controls[9].setAnimation(frame, true, Game.frameTime);
                        this.controls[9].setVisible(true);
                        this.controls[0].setText
                            (this.getString
                                 (1, ((itemTable
                                       [this.selectedRows[this.currentTab]]
                                       [0])
                                      % 1000)));
                        this.controls[0].setVisible(true);
                        this.controls[10].setVisible(true);
                        this.controls[3].setVisible(true);
                        this.controls[13].setVisible(true);
                        this.controls[4].setVisible(true);
                        this.navBtns[85].setVisible(false);
                        this.navBtns[86].setVisible(false);
                        this.navBtns[87].setVisible(false);
                        this.navBtns[88].setVisible(false);
                        this.navBtns[1].setVisible(false);
                        return;
                    }
                    // Once the count is fixed, the total is unit price times quantity, paid at
                    // once when the balance covers one unit.
                    this.hitCount = itemTable[this.selectedRows
                                                [this.currentTab]][5] * this
                                                                             .quantity;
                    // A gold payment also updates the saved record when a session exists, then
                    // records the purchase and saves.
                    if (this.animLoops == 6) {
                        if (Player.gold >= itemTable[this.selectedRows
                                                        [this.currentTab]][5]) {
                            Player.gold -= this.hitCount;
                            if (Session.current != null)
                                setRight(Player.gold);
                            this.updateGoldLabel();
                            this.advanceUnitState();
                            this.commitPurchase();
                            Game.instance.saveState();
                            this.navBtns[88].setVisible(true);
                        } else {
                            this.animFrame = 325;
                        }
                    } else if (this.animLoops == 7) {
                        this.canAfford = true;
                        if (Player.gems >= itemTable[this.selectedRows
                                                        [this.currentTab]][5]) {
                            Player.gems -= this.hitCount;
                            this.updateGemLabel();
                            this.advanceUnitState();
                            this.commitPurchase();
                            Game.instance.saveState();
                            this.navBtns[88].setVisible(true);
                        } else {
                            this.animFrame = 232;
                        }
                    } else if (isBuyAction(this.animLoops)) {
                        this.animFrame = 230;
                    }
                    break;
                case 2:
                    // Tab 2: the gem price in defaultRow.
                    this.canAfford = true;
                    if (Player.gems >= defaultRow[0][5]) {
                        this.animFrame = 225;
                        this.confirmCursor = 1;
                    } else
                        this.animFrame = 232;
                    this.hitCount = defaultRow[0][5];
                    break;
                case 3:
                    // Tab 3 shows 258 only when the IAP-Test property is exactly "2" and the
                    // profiles property lacks either of two ids; otherwise it shows 252 with two
                    // buttons.
                    String string = Game.instance.getProperty("IAP-Test");
                    String profiles = Game.instance.getProperty("IAP-Profiles");
                    string = string.trim();
                    boolean bool
                        = string.indexOf("2") == 0 && string.length() == 1;
                    boolean bool_23_
                        = (profiles.indexOf("5023") == -1
                           || profiles.indexOf("5025") == -1);
                    boolean bool_24_ = true;
                    if (bool && bool_23_) {
                        this.animFrame = 258;
                        bool_24_ = false;
                    }
                    if (bool_24_) {
                        this.canAfford = true;
                        this.animFrame = 252;
                    }
                }
        }
        // A lone 9 in the text is the placeholder, and a "99" anywhere turns the substitution off.
        if (this.animFrame != -1) {
            String string = this.getString(1, this.animFrame);
            Object head = null;
            Object tail = null;
            // a single '9' in the text is replaced by the amount
            int placeholder = string.indexOf('9');
            int doubleNine = string.indexOf("99");
            if (placeholder != -1 && doubleNine == -1) {
                String suffix = string.substring(placeholder + 1);
                if (mode == 3) {
                    String prefix = string.substring(0, placeholder - 1);
                    string = new StringBuffer().append(prefix).append
                                 (this.getString(1, this.hitCount)).append
                                 (suffix).toString();
                } else {
                    String prefix = string.substring(0, placeholder);
                    string = new StringBuffer().append(prefix).append
                                 (formatNumber(this.hitCount)).append
                                 (suffix).toString();
                }
            }
            // The buttons and the quantity chooser are toggled, and shop sprites 85 to 88 and 1
            // are hidden while the dialog is up.
            this.controls[1].setText(string);
            this.controls[5].setVisible(this.canAfford);
            this.controls[14].setVisible(this.canAfford);
            this.controls[6].setVisible(this.canAfford);
            this.controls[15].setVisible(this.canAfford);
            this.controls[7].setVisible(!this.canAfford);
            this.controls[16].setVisible(!this.canAfford);
            this.controls[12].setVisible(false);
            this.controls[2].setVisible(false);
            this.controls[8].setVisible(false);
            this.controls[9].setVisible(false);
            this.controls[0].setVisible(false);
            this.controls[3].setVisible(false);
            this.controls[10].setVisible(false);
            this.controls[13].setVisible(false);
            this.controls[4].setVisible(false);
            this.navBtns[85].setVisible(false);
            this.navBtns[86].setVisible(false);
            this.navBtns[87].setVisible(false);
            this.navBtns[88].setVisible(false);
            this.navBtns[1].setVisible(false);
        }
        // The two button animations are always opposite. confirmCursor 0 puts frame 43 on control 14
        // and 44 on 15, and confirmCursor 1 swaps them.
        int firstFrame = this.confirmCursor == 0 ? 43 : 44;
        int secondFrame = this.confirmCursor == 1 ? 43 : 44;
        this.controls[14].setAnimation(firstFrame, true, Game.frameTime);
        this.controls[15].setAnimation(secondFrame, true, Game.frameTime);
    }

    /**
     * 处理确认对话框中的按键输入
     */
    private void handleInput(int keyCode) {
        // With no message the dialog closes, except on tab 3.
        if (animFrame == -1 && keyCode != 3) {
            resetCommand(25);
            state = previousMode;
            return;
        }
        // The exit and equip notices (279 to 281) take the tab 0 branch whatever tab is open.
        if (animFrame == 280 || animFrame == 281 || animFrame == 279) {
            keyCode = 0;
        }

        // keyCode is the tab: 0 and 2 use the yes/no handler, 1 adds the quantity chooser, 3
        // starts the paid transaction.
        switch (keyCode) {
            case 0 :
                handleNavigation();
                break;

            case 1 :
                if (purchaseStep == 0) {
                    // 选择购买数量
                    if (GameCanvas.isKeyPressed(4)) {
                        GameCanvas.instance.playSound(25);
                        // Key 4 lowers the count to 0 at least; animation 95 marks the lower end.
                        quantity--;
                        if (quantity <= 0) {
                            quantity = 0;
                            controls[12].setAnimation(95, true, GameCanvas.tick);
                        } else {
                            controls[12].setAnimation(94, true, GameCanvas.tick);
                        }
                    } else if (GameCanvas.isKeyPressed(8)) {
                        GameCanvas.instance.playSound(25);
                        quantity++;

                        // Key 8 raises it up to the limit in column 8 less the owned count less
                        // one: limit 99 with 10 owned stops at 88, shown as 89.
                        short[][] t = itemTable;
                        int roomid = selectedRows[currentTab];
                        stageSpeedB(t);

                        int count = Player.getOwnedCount(keyToDirection(t[roomid][0]));
                        if (quantity >= t[roomid][8] - count - 1) {
                            quantity = t[roomid][8] - count - 1;
                            controls[12].setAnimation(96, true, GameCanvas.tick);
                        } else {
                            controls[12].setAnimation(94, true, GameCanvas.tick);
                        }
                    } else {
                        // Key 16 fixes the count at quantity + 1 and redraws as the purchase step,
                        // which pays.
                        if (GameCanvas.isKeyPressed(16)) {
                            GameCanvas.instance.playSound(25);
                            quantity++;
                            purchaseStep = 1;
                            refreshPurchaseMenu(currentTab);
                            break;
                        }
                        if (GameCanvas.isKeyPressed(256)) {
                            GameCanvas.instance.playSound(24);
                            resetCommand(25);
                            state = previousMode;
                        }
                    }
                    // Count and total show quantity + 1: unit price 250 with quantity 2 shows 3
                    // and 750.
                    controls[2].setText("" + (quantity + 1));
                    controls[3].setText(
                            "" + (itemTable[selectedRows[currentTab]][5] * (quantity + 1)));
                    break;
                }

                // After the count is fixed, keys 4 and 8 move the cursor and 16 acts on it: cursor
                // 0 on a gold or gem message pays and records, 231 and 232 jump to the sidebar
                // tabs.
                if (GameCanvas.isKeyPressed(4)) {
                    GameCanvas.instance.playSound(25);
                    confirmCursor--;
                } else if (GameCanvas.isKeyPressed(8)) {
                    confirmCursor++;
                    GameCanvas.instance.playSound(25);
                } else if (GameCanvas.isKeyPressed(16)) {
                    boolean quitStatFlag = true;
                    if (confirmCursor == 0) {
                        GameCanvas.instance.playSound(26);
                        switch (animFrame) {
                            case 226 :
                                Player.gold -= hitCount;
                                if (GameState.player != null) {
                                    setRight(Player.gold);
                                }
                                updateGoldLabel();
                                advanceUnitState();
                                commitPurchase();
                                GameCanvas.instance.updateStatus();
                                break;

                            case 227 :
                                Player.gems -= hitCount;
                                updateGemLabel();
                                advanceUnitState();
                                commitPurchase();
                                GameCanvas.instance.updateStatus();
                                break;

                            case 231 :
                                quitStatFlag = false;
                                resetCommand(25);
                                state = 0;
                                currentTab = 2;
                                feedbackCode = 3;
                                handleConfirm();
                                break;

                            case 232 :
                                quitStatFlag = false;
                                resetCommand(25);
                                state = 0;
                                currentTab = 3;
                                feedbackCode = 4;
                                handleConfirm();
                                break;

                            default :
                                break;
                        }
                    }
                    if (quitStatFlag) {
                        GameCanvas.instance.playSound(24);
                        resetCommand(25);
                        state = previousMode;
                    }
                } else if (GameCanvas.isKeyPressed(256)) {
                    GameCanvas.instance.playSound(24);
                    resetCommand(25);
                    state = previousMode;
                }
                // The cursor wraps into 0 or 1: -1 becomes 1.
                confirmCursor = (confirmCursor + 2) % 2;
                // With one button, key 16 closes the dialog.
                if (!canAfford && GameCanvas.isKeyPressed(16)) {
                    GameCanvas.instance.playSound(26);
                    resetCommand(25);
                    state = previousMode;
                }
                break;

            case 2 :
                handleNavigation();
                break;

            case 3 :
                if (GameCanvas.isKeyPressed(4)) {
                    confirmCursor--;
                    GameCanvas.instance.playSound(25);
                } else if (GameCanvas.isKeyPressed(8)) {
                    confirmCursor++;
                    GameCanvas.instance.playSound(25);
                } else if (GameCanvas.isKeyPressed(16)) {
                    GameCanvas.instance.playSound(26);
                    boolean quitStatFlag = true;
                    // Tab 3: cursor 0 on any message but 258 opens the transaction in state 2 at
                    // step 0, and returns to the shop afterwards (helpShown 1).
                    if (confirmCursor == 0 && animFrame != 258) {
                        quitStatFlag = false;
                        resetCommand(25);
                        state = 2;
                        itemCountC = 0;
                        helpShown = 1;
                    }
                    if (quitStatFlag) {
                        resetCommand(25);
                        state = previousMode;
                    }
                }
                confirmCursor = (confirmCursor + 2) % 2;
                break;

            default :
                break;
        }

        // 更新2个按钮的动画状态
        int button0 = confirmCursor == 0 ? 43 : 44;
        int button1 = confirmCursor == 1 ? 43 : 44;
        controls[14].setAnimation(button0, true, GameCanvas.tick);
        controls[15].setAnimation(button1, true, GameCanvas.tick);
    }

    /**
     * 处理是/否选择的按键输入
     */
    private void handleNavigation() {
        // Yes/no input. Cursor 0 with key 16 acts on the message; cursor 1 or back closes the
        // dialog to previousMode and redraws the page.
        if (GameCanvas.isKeyPressed(4)) {
            confirmCursor--;
            GameCanvas.instance.playSound(25);
        } else if (GameCanvas.isKeyPressed(8)) {
            confirmCursor++;
            GameCanvas.instance.playSound(25);
        } else if (GameCanvas.isKeyPressed(16)) {
            boolean quitStatFlag = true;
            if (confirmCursor == 0) {
                GameCanvas.instance.playSound(26);

                switch (animFrame) {
                    // 224 and 225 pay for a tab 0 row and advance its state twice, 6 to 3 to 8,
                    // then reopen the dialog with the equip question 281.
                    case 224 :
                        Player.gold -= hitCount;
                        if (GameState.player != null) {
                            setRight(Player.gold);
                        }
                        updateGoldLabel();
                        advanceUnitState();
                        advanceUnitState();
                        GameCanvas.instance.updateStatus();
                        quitStatFlag = false;
                        backPending = true;
                        refreshPurchaseMenu(currentTab);
                        break;

                    case 225 :
                        Player.gems -= hitCount;
                        updateGemLabel();
                        advanceUnitState();
                        advanceUnitState();
                        GameCanvas.instance.updateStatus();
                        quitStatFlag = false;
                        backPending = true;
                        refreshPurchaseMenu(currentTab);
                        break;

                    // 231 and 232 jump to the sidebar tabs 2 and 3 on their pages.
                    case 231 :
                        quitStatFlag = false;
                        resetCommand(25);
                        state = 0;
                        currentTab = 2;
                        feedbackCode = 3;

                        handleConfirm();

                        for (int i = 0; i < 3; i++) {
                            navBtns[i + 89].setVisible(false);
                            navBtns[i + 92].setVisible(false);
                        }
                        break;

                    case 232 :
                        quitStatFlag = false;
                        resetCommand(25);
                        state = 0;
                        currentTab = 3;
                        feedbackCode = 4;

                        handleConfirm();

                        for (int i = 0; i < 3; i++) {
                            navBtns[i + 89].setVisible(false);
                            navBtns[i + 92].setVisible(false);
                        }
                        break;

                    // 281 equips: with six already equipped the exit notice shows instead;
                    // otherwise the state moves from 8 to 9 and the row joins equippedList.
                    case 281 :
                        if (countNineStages() >= 6) {
                            quitStatFlag = false;
                            buying = true;
                            refreshPurchaseMenu(currentTab);
                        } else {
                            advanceUnitState();
                            GameCanvas.instance.updateStatus();
                        }
                        showPageFlag = true;
                        break;

                    default :
                        break;
                }
            } else if (confirmCursor == 1) {
                // Cursor 1 declines and closes the dialog.
                GameCanvas.instance.playSound(24);
                showPageFlag = true;
            }
            if (quitStatFlag) {
                resetCommand(25);
                state = previousMode;
            }
        } else if (GameCanvas.isKeyPressed(256)) {
            GameCanvas.instance.playSound(24);
            resetCommand(25);
            state = previousMode;
            showPageFlag = true;
        }
        // Keeps the cursor at 0 or 1.
        confirmCursor = (confirmCursor + 2) % 2;
    }

    /**
     * 将编号 206～210 换算为序号，其他编号返回 -1
     */
    private static int keyToDirection(int keycode) {
        int direction = -1;
        switch (keycode) {
            case 206 :
                direction = 1;
                break;
            case 207 :
                direction = 0;
                break;
            case 208 :
                direction = 4;
                break;
            case 209 :
                direction = 3;
                break;
            case 210 :
                direction = 2;
                break;
            default :
                break;
        }
        return direction;
    }

    /**
     * 把购买数量记入玩家数据
     */
    private void commitPurchase() {
        // While sync is suspended nothing is recorded, although handleInput has already deducted the
        // price.
        if (GameCanvas.isSyncSuspended()) {
            return;
        }

        // Adds quantity, which equals the chosen count by now, to the owned slot for the row's
        // name id; other ids record nothing.
        int direction = keyToDirection(itemTable[selectedRows[currentTab]][0]);
        int itemid = quantity;
        if (direction != -1) {
            Player.addOwned(
                direction,
                itemid,
                true);
        }
    }

    /**
     * 推进当前选中行的状态值
     */
    private void advanceUnitState() {
        // Moves the selected row one step along its state chain: tab 0 through column 5, tab 1
        // through column 10, other tabs unchanged.
        if (currentTab == 0) {
            short buildingStage = gearTable[selectedRows[currentTab]][5];
            int newStage = -1;

            // Tab 0: locked 0, 1, 2 go to 3, 6, 7; unlocking 3, 4, 5 go to 8, 6, 7; for sale 6 and
            // 7 go to 3; owned 8 goes to 9 and equipped 9 back to 8, updating equippedList.
            switch (buildingStage) {
                case 0 :
                    newStage = 3;
                    break;
                case 1 :
                    newStage = 6;
                    break;
                case 2 :
                    newStage = 7;
                    break;
                case 3 :
                    newStage = 8;
                    break;
                case 4 :
                    newStage = 6;
                    break;
                case 5 :
                    newStage = 7;
                    break;
                case 6 :
                case 7 :
                    newStage = 3;
                    break;
                case 8 :
                    newStage = 9;
                    updateRecentStage(selectedRows[currentTab], true);
                    break;
                case 9 :
                    newStage = 8;
                    updateRecentStage(selectedRows[currentTab], false);
                    break;
                default :
                    break;
            }
            if (newStage != -1) {
                gearTable[selectedRows[currentTab]][5] = (short) newStage;
                return;
            }
        } else if (currentTab == 1) {
            short state = itemTable[selectedRows[currentTab]][10];
            int newState = -1;

            // Tab 1: 1 and 4 go to 6, 2 and 5 to 7; other states stay.
            switch (state) {
                case 1 :
                    newState = 6;
                    break;
                case 2 :
                    newState = 7;
                    break;
                case 4 :
                    newState = 6;
                    break;
                case 5 :
                    newState = 7;
                    break;
                default :
                    break;
            }
            if (newState != -1) {
                itemTable[selectedRows[currentTab]][10] = (short) newState;
            }
        }
    }

    /**
     * 将类型 2、5、7 换算为 1、4、6，同时数值乘以 300
     */
    public static void convertVariables(short[][] rowsOrig) {
        // State 2, 5 or 7 becomes 1, 4 or 6 and the value is multiplied by 300: a price of 3
        // becomes 900. The value is a short, so results above 32767 wrap.
        for (int i = 0; i < rowsOrig.length; i++) {
            short plyId = rowsOrig[i][stageSpeedB(rowsOrig)];
            short value = rowsOrig[i][stageSpeedA(rowsOrig)];
            if (plyId == 2 || plyId == 5 || plyId == 7) {
                switch (plyId) {
                    case 2 :
                        plyId = 1;
                        value *= 300;
                        break;
                    case 5 :
                        plyId = 4;
                        value *= 300;
                        break;
                    case 7 :
                        plyId = 6;
                        value *= 300;
                        break;
                    default :
                        break;
                }
            }
            rowsOrig[i][stageSpeedB(rowsOrig)] = plyId;
            rowsOrig[i][stageSpeedA(rowsOrig)] = value;
        }
    }

    /**
     * 处理标签页的切换、确定和退出
     */
    private void handleConfirm() {
        // Tab bar input: keys 4 and 8 move the tab, 16 or 2 open its page, 256 leaves the shop.
        navBtns[85].setVisible(false);
        navBtns[86].setVisible(false);

        if (GameCanvas.isKeyPressed(4)) {
            currentTab--;
            showPageFlag = true;
            GameCanvas.instance.playSound(25);
        } else if (GameCanvas.isKeyPressed(8)) {
            currentTab++;
            showPageFlag = true;
            GameCanvas.instance.playSound(25);
        } else if (!GameCanvas.isKeyPressed(16) && !GameCanvas.isKeyPressed(2)) {
            // Leaving needs one to six rows equipped; otherwise the exit notice opens, with
            // previousMode keeping state 0.
            if (GameCanvas.isKeyPressed(256)) {
                GameCanvas.instance.playSound(24);
                int nshotcur;
                if ((nshotcur = countNineStages()) <= 0 || nshotcur > 6) {
                    previousMode = state;
                    state = 1;
                    buying = true;
                    refreshPurchaseMenu(currentTab);
                    dispatchCommand(25);
                    return;
                }
                GameCanvas.instance.playSound(24);
                // The exit follows pendingAction: 0 and 1 release the shop exit script, 2 opens
                // the picker (group 10), 3 and 4 reopen the entry or reward screen and save, 5
                // opens the pause list and saves.
                switch (pendingAction) {
                    case 0 :
                    case 1 :
                        switchScreen(shopExitScript, 24);
                        pendingAction = -1;
                        confirming = false;
                        break;
                    case 2 :
                        resetCommand(24);
                        dispatchCommand(10);
                        pendingAction = -1;
                        confirming = false;
                        break;
                    case 3 :
                        resetCommand(24);
                        dispatchCommand(18);
                        confirming = false;
                        saveGame();
                        break;
                    case 4 :
                        resetCommand(24);
                        dispatchCommand(17);
                        confirming = false;
                        saveGame();
                        break;
                    case 5 :
                        resetCommand(24);
                        dispatchCommand(39);
                        pendingAction = -1;
                        confirming = false;
                        saveGame();
                        break;
                    default :
                        break;
                }
            }
        } else {
            // Opens the page: feedbackCode 1 + tab.
            GameCanvas.instance.playSound(26);
            feedbackCode = 1 + currentTab;
            showPageFlag = true;
            // 强制在下次刷新时重新初始化标签页
            shownTab = -1;
        }
        // Normalizes after the ±1 change. With 4 tabs, -1 becomes 3 and 4 becomes 0. A jump to a
        // tab past the ones shown (231, 232) stays there until left or right.
        if (GameCanvas.isKeyPressed(4) || GameCanvas.isKeyPressed(8)) {
            currentTab = (currentTab + columnCount) % columnCount;
        }
        // changeSelection lays out a new tab's page before closeMenus redraws the tab sprites.
        changeSelection();
        closeMenus();
    }

    /**
     * 刷新标签按钮的高亮显示
     */
    private void closeMenus() {
        if (GameCanvas.isRenderSuspended()) {
            return;
        }
        // Tab i uses base animation 24 and highlight 26 + 2i, one less each for the current tab:
        // tab 1 current gives 23 and 27.
        for (int i = 0; i < columnCount; i++) {
            int btnBaseState = 24;
            int btnHiliteState = 26 + (i << 1);
            if (i == currentTab) {
                btnBaseState--;
                btnHiliteState--;
            }
            if (navBtns[i + 7] != null) {
                navBtns[i + 7].setAnimation(btnBaseState, true, GameCanvas.tick);
                navBtns[i + 12].setAnimation(btnHiliteState, true, GameCanvas.tick);
            }
        }
    }

    /**
     * 此方法用来保存游戏
     */
    private static void saveGame() {
        // Saves the player, writes the record if it is not saved, then flushes; nothing happens
        // without a player.
        if (GameState.player != null) {
            GameState.player.save();
            if (!GameState.player.isSaved()) {
                GameState.player.writeRecord();
            }
            Player.flush();
        }
    }

    /**
     * 标签页改变时切换显示内容
     */
    private void changeSelection() {
        // Runs only on a tab change. handleConfirm sets shownTab to -1 to force it.
        if (shownTab != currentTab) {
            shownTab = currentTab;
            showPageFlag = true;
            GameCanvas.resetSelection();

            // Tabs 2 and 3 show the sidebar offer without the name label; tabs 0 and 1 show the
            // list slots.
            if (currentTab != 3 && currentTab != 2) {
                setSidebarVisible(false);
                setSlotsVisible(true);
            } else {
                setSlotsVisible(false);
                setSidebarVisible(true);
                navBtns[81].setVisible(false);
            }
            switch (currentTab) {
                case 0 :
                    refreshDetailPanel();
                    return;
                case 1 :
                    updateTabShop();
                    return;
                case 2 :
                    updateTabItems();
                    break;
                case 3 :
                    updateTabEquip();
                    return;
                default :
                    break;
            }
        }
    }

    /**
     * 切换标签页 2、3 专用控件的显示
     */
    private void setSidebarVisible(boolean b) {
        if (b) {
            // Lays out slot 1 from the initialUnits row that selectedRows points at; sprite 84
            // shows only on tab 3, and sprite 95 (1,000) only on tab 2.
            loadTable(1, 0, initialUnits);
            updateSlotLabel(1, 0, initialUnits);
            updatePriceLabel(initialUnits);
            navBtns[21].setVisible(true);
            navBtns[26].setVisible(true);

            navBtns[84].setVisible(currentTab == 3);
            navBtns[83].setVisible(true);

            navBtns[95].setVisible(currentTab == 2);
            navBtns[95].setText(formatNumber(1000));
            return;
        }
        navBtns[84].setVisible(false);
        navBtns[95].setVisible(false);
    }

    /**
     * 切换列表控件的显示
     */
    private void setSlotsVisible(boolean b) {
        // Sprites 17 to 80 and 82 make up the list.
        for (int i = 17; i < 81; i++) {
            navBtns[i].setVisible(b);
        }
        navBtns[82].setVisible(b);
    }

    /**
     * 隐藏详细画面的控件
     */
    private void hideDetailControls(boolean b) {
        // Hides the stat bars 52 to 75 and labels 81 and 82.
        for (int i = 52; i <= 75; i++) {
            navBtns[i].setVisible(false);
        }
        navBtns[82].setVisible(false);
        navBtns[81].setVisible(false);
    }

    /**
     * 刷新标签页 0 的列表和能力等级显示
     */
    private void refreshDetailPanel(short[][] table) {
        // Draws three list slots from the row in window slot 0, wrapping round the table, then the
        // stat bars of the selected row for gearTable only.
        rowCounts[currentTab] = table.length;

        // Input is skipped while an unlock animation plays, but the page redraws every frame then.
        if (!upgradePending) {
            handleTabInput(currentTab);
        }

        if (!showPageFlag && !upgradePending) {
            return;
        }

        showPageFlag = false;

        // First row shown is the selected row less its window slot, wrapped: row 1 in slot 2 of 18
        // rows gives row 17.
        int i1 = selectedRows[currentTab] - topRows[currentTab];

        if (i1 < 0) {
            i1 += rowCounts[currentTab];
        }

        for (int i = 0; i < 3; i++) {
            loadTable(i, i1, table);
            updateSlotLabel(i, i1, table);
            updatePriceLabel(table);
            updateSlotBadge(i, i1, table);
            updateSlotButton(i, i1, table);
            setRowLabels(i, i1, table);
            updateSubLabel(table);
            i1++;
            if (i1 >= rowCounts[currentTab]) {
                i1 -= rowCounts[currentTab];
            }
        }

        // The stat bars read columns 12 to 15, which only gearTable has: other lists hide them.
        if (table != gearTable) {
            for (int i = 52; i <= 75; i++) {
                navBtns[i].setVisible(false);
            }
            return;
        }

        // 第1行等级
        {
            // Bar 1: column 15 against 0, 15, 20, 30, 40, so 25 lights three of five.
            short tmp = gearTable[selectedRows[currentTab]][15];

            int lv = tierIndex(tmp, 0, 15, 20, 30, 40);
            for (int i = 0; i < 5; i++) {
                // Animation 34 for lit segments, 33 for the rest.
                int vi1 = 34;
                if (i > lv) {
                    vi1 = 33;
                }
                navBtns[i + 52].setAnimation(vi1, true, GameCanvas.tick);
                navBtns[i + 52].setVisible(true);
            }
        }

        // 第2行等级
        {
            Component converter = GameCanvas.converter;
            // Bar 2: column 12 times 100, scaled by the converter, against 0, 50, 70, 90, 200.
            int tmp = converter.scale(gearTable[selectedRows[currentTab]][12] * 100);

            int lv = tierIndex(tmp, 0, 50, 70, 90, 200);
            for (int i = 0; i < 5; i++) {
                int vi1 = 34;
                if (i > lv) {
                    vi1 = 33;
                }
                navBtns[i + 57].setAnimation(vi1, true, GameCanvas.tick);
                navBtns[i + 57].setVisible(true);
            }
        }

        // 第3行等级，-1 时全部点亮
        {
            short tmp = gearTable[selectedRows[currentTab]][13];
            // Bar 3: column 13 against 0, 9, 16, 20, 200, with -1 lighting all five.
            int lv = tierIndex(tmp, 0, 9, 16, 20, 200);
            if (tmp == -1) {
                lv = 5;
            }
            for (int i = 0; i < 5; i++) {
                int vi1 = 34;
                if (i > lv) {
                    vi1 = 33;
                }
                navBtns[i + 62].setAnimation(vi1, true, GameCanvas.tick);
                navBtns[i + 62].setVisible(true);
            }
        }

        // 第4行等级，数值越小等级越高
        {
            short tmp = gearTable[selectedRows[currentTab]][14];
            // Bar 4 is inverted: 1100 reaches tier 1, giving level 3 and four lit; a value below 0
            // gives tier -1, level 5, all lit.
            int lv = 4 - tierIndex(tmp, 0, 1000, 1200, 1500, 2500);

            for (int i = 0; i < 5; i++) {
                int vi1 = 34;
                if (i > lv) {
                    vi1 = 33;
                }
                navBtns[i + 67].setAnimation(vi1, true, GameCanvas.tick);
                navBtns[i + 67].setVisible(true);
            }
        }

        // Sprites 72 to 75 show with the bars.
        navBtns[72].setVisible(true);
        navBtns[73].setVisible(true);
        navBtns[74].setVisible(true);
        navBtns[75].setVisible(true);
    }

    /**
     * 设置列表一行的底图和选中标记
     */
    private void loadTable(int itemId, int selected, short[][] arr) {
        // Slot background: 38 with lock sprite 76 + i for locked rows, 36 otherwise.
        int btn2Animation = 36;

        navBtns[itemId + 76].setVisible(false);
        if (itemId < 3) {
            navBtns[itemId + 17].setVisible(false);
        }

        if (isBuyAction(arr[selected][stageSpeedB(arr)])) {
            btn2Animation = 38;
            navBtns[itemId + 76].setVisible(true);
        }

        // The slot cursor 17 + i shows only in the selection's window slot while a page is open.
        if (itemId == topRows[currentTab] && feedbackCode != 0) {
            navBtns[itemId + 17].setVisible(true);
        }
        navBtns[itemId + 20].setAnimation(
            btn2Animation,
            true,
            GameCanvas.tick);
    }

    /**
     * 设置列表一行的图标
     */
    private void updateSlotLabel(int itemId, int selected, short[][] arr) {
        // Icon sheet 9 on tab 0 and 13 on other tabs, with the animation from column 2.
        int btn5State = 13;

        if (currentTab == 0) {
            btn5State = 9;
        }
        navBtns[itemId + 25].setSprite(3, btn5State);
        navBtns[itemId + 25].setAnimation(
            arr[selected][2],
            true,
            GameCanvas.tick);
    }

    /**
     * 显示选中行的名称
     */
    private void updatePriceLabel(short[][] arr) {
        // Writes the selected row's name, column 0 modulo 1000, to sprite 81.
        navBtns[81].setText(getString(1, arr[selectedRows[currentTab]][0] % 1000));
        navBtns[81].setVisible(true);
    }

    /**
     * 显示选中行的说明文字
     */
    private void updateSubLabel(short[][] arr) {
        // Column 1 is the description text id.
        short status = arr[selectedRows[currentTab]][1];

        navBtns[83].setVisible(false);
        navBtns[82].setVisible(false);

        // Only while a page is open: tabs 1 and 2 use sprite 83, the others sprite 82.
        if (feedbackCode != 0) {
            if (currentTab == 1 || currentTab == 2) {
                navBtns[83].setText(getString(1, status % 1000));
                navBtns[83].setVisible(true);
                return;
            }
            navBtns[82].setText(getString(1, status % 1000));
            navBtns[82].setVisible(true);
        }
    }

    /**
     * 按行的类型设置标记图案
     */
    private void updateSlotBadge(int itemId, int selected, short[][] arr) {
        // Badges go only on rows that are neither unlocking nor owned: locked rows picture 1
        // animation 35, gold rows 2 and 52, gem rows 1 and 51.
        short actionCode = arr[selected][stageSpeedB(arr)];
        if (!isSpecialAction(actionCode) && !isUpgradeAction(actionCode)) {
            int picture = 2;
            int state = 52;
            if (isBuyAction(actionCode)) {
                picture = 1;
                state = 35;
            } else if (actionCode == 6) {
                picture = 2;
                state = 52;
            } else if (actionCode == 7) {
                picture = 1;
                state = 51;
            }
            navBtns[itemId + 35].setSprite(3, picture);
            navBtns[itemId + 35].setAnimation(state, true, GameCanvas.tick);
            navBtns[itemId + 35].setVisible(true);
            return;
        }
        navBtns[itemId + 35].setVisible(false);
    }

    /**
     * 按行的类型设置操作按钮，升级动画播完后推进状态
     */
    private void updateSlotButton(int itemId, int selected, short[][] arr) {
        // Button per row state: locked rows keep 40; unlocking rows show 57, or 58 in the selected
        // slot; owned and equipped rows show picture 20 with 0 or 1; gold and gem rows show none.
        short actionCode = arr[selected][stageSpeedB(arr)];
        boolean isBuy = isBuyAction(actionCode);
        boolean isUpgrade = isUpgradeAction(actionCode);
        boolean isSpecial = isSpecialAction(actionCode);
        boolean visible = true;
        int picture = 1;
        int status = 40;
        if (isBuy) {
            if (itemId == topRows[currentTab] && feedbackCode != 0) {
                status = 40;
            }
        } else if (isUpgrade) {
            // Once 58 has played, the state advances and the slot is drawn again from its new
            // state.
            if (navBtns[itemId + 40].getAnimation() == 58) {
                if (!navBtns[itemId + 40].isAnimationFinished()) {
                    return;
                }
                // advanceUnitState acts on the selected row, which is this slot's row, since 58 is
                // only set in the selection's slot.
                advanceUnitState();

                updateSlotButton(itemId, selected, arr);

                upgradePending = false;
                showPageFlag = true;
            } else {
                status = 57;
                if (itemId == topRows[currentTab] && feedbackCode != 0) {
                    status = 58;
                    upgradePending = true;
                }
            }
        } else if (isSpecial) {
            picture = 20;
            status = (actionCode == 8) ? 0 : 1;
        } else {
            visible = false;
        }
        navBtns[itemId + 40].setSprite(3, picture);
        navBtns[itemId + 40].setAnimation(
            status,
            false,
            GameCanvas.tick);
        navBtns[itemId + 40].setVisible(visible);
    }

    private void resetState() {
        // Closes every purchase group, reopens the shop and shows page 4 (the tab 3 page) with the
        // transaction step reset.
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

    private static int powerOfTen(int i) {
        // 10 to the power i; 0 or less gives 1.
        int j = 1;
        for (int k = 0; k < i; k++) {
            j *= 10;
        }
        return j;
    }

    private void showPriceList() {
        // Game's info message, shown as kind 0, which confirms back to the shop.
        resetCommand(26);
        dispatchCommand(31);
        bottomSprites[9].setText(getString(1, 255));
        bottomSprites[10].setText(getString(1, Game.instance.getInfoTextId()));
        bottomSprites[10].setTextMode(1);
        state = 3;
        bannerTicks = 0;
    }

    private void startSubmenu() {
        // State 6 waits while the code entry script in group 30 runs.
        isDone = true;
        state = 6;
        releaseWidget(codeEntryScript, 30);
    }

    public final void handleMenuInput() {
        // Banner menu, group 28: up and down move over three entries, wrapping. Entry 0 shows the
        // plan's terms, 1 buys (step 6), 2 returns to the plan list; back does the same as 2.
        if (Game.isKeyPressed(1)) {
            bannerIndex--;
            Game.instance.playSound(25);
        } else if (Game.isKeyPressed(2)) {
            bannerIndex++;
            Game.instance.playSound(25);
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            Game.instance.playSound(26);
            if (bannerIndex == 0) {
                MenuScreen menuscreen = this;
                menuscreen.state = 3;
                menuscreen.resetCommand(27);
                menuscreen.dispatchCommand(31);
                // Four text entries joined by blank lines.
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
                if (i != -1) {
                    String s4 = s.substring(0, i);
                    String s6 = s.substring(i + s3.length());
                    // The plan is passed numbered from 1.
                    String s8 = Game.instance.getPriceText(menuscreen.itemCountB + 1);
                    s = (new StringBuffer()).append(s4).append(s8).append(s6).toString();
                }
                // Only the first occurrence of the support number placeholder is replaced.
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
        // Wraps into 0 to 2; entry sprites 42 to 44 take 99 when highlighted, and labels 45 to 47
        // take style 2.
        bannerIndex = (bannerIndex + 3) % 3;
        for (int j = 0; j < 3; j++) {
            int k = bannerIndex == j ? 99 : 100;
            int l = bannerIndex == j ? 2 : 0;
            bottomSprites[j + 42].setAnimation(k, true, Game.tick);
            bottomSprites[j + 45].setStyle(l);
        }
    }

    public final void handleCancel() {
        // Acts on a choice made in slot 4: 0 opens the keypad, 1 the exit dialog (bonusEnd 11).
        // Key 256 leaves by helpShown.
        if (Game.isInputBlocked()) {
            return;
        }
        MenuScreen menuscreen = null;
        if (choiceChanged[4]) {
            if (choiceValues[4] == 0) {
                dispatchCommand(29);
                state = 2;
                itemCountC = 2;
                exitRequested = false;
            } else if (choiceValues[4] == 1) {
                dispatchCommand(35);
                releaseWidget(openDialogScript, 35);
                bonusEnd = 11;
            }
            Game.instance.playSound(26);
            resetCommand(30);
            choiceChanged[4] = false;
        }
        if (Game.isKeyPressed(256)) {
            Game.instance.playSound(24);
            switch (helpShown) {
                default:
                    break;

                case 0:
                    returnToSelection();
                    break;

                case 1:
                    resetState();
                    break;

                case 2:
                    resetCommand(30);
                    dispatchCommand(24);
                    state = 0;
                    break;
            }
        }
    }

    public final short[] getCurrentFrame() {
        // Row data of the current level, null for a level without a row record.
        return rowData[bannerCount];
    }

    public final int getChosenIndex() {
        // The current level number.
        return bannerCount;
    }

    public final void setMusicVolume(int i) {
        Component component;
        (component = getWidget(65)).setVolume(i);
    }

    public final void openMainMenu() {
        dispatchCommand(7);
    }

    public final void setCounts(int i, int j) {
        // Each positive count clears the first widget of its pair and shows the number in the
        // second; 0 or less leaves the pair alone.
        if (i > 0) {
            Component component = getWidget(116);
            Component component1 = getWidget(117);
            component.clear();
            component1.showNumber(i);
        }
        if (j > 0) {
            Component component = getWidget(118);
            Component component1 = getWidget(119);
            component.clear();
            component1.showNumber(j);
        }
    }

    public final void initPurchase() {
        // Closes group 1, stores the current state and enters phase 20 before asking Game for the
        // purchase status.
        resetCommand(1);
        Game.instance.storeState(Game.instance.currentState());
        Game.instance.setPhase(20);
        int j;
        // Only status 2 opens the in-screen state 2, with itemCountC set to that status. Any other
        // status releases to returnScript.
        if ((j = Game.instance.getPurchaseStatus()) == 2) {
            dispatchCommand(24);
            dispatchCommand(29);
            state = 2;
            currentTab = 3;
            itemCountC = j;
            helpShown = 0;
        } else {
            releaseWidget(returnScript, 2);
        }
    }

    private void returnToSelection() {
        // Closes the purchase groups and releases returnScript in group 2.
        resetCommand(24);
        resetCommand(29);
        resetCommand(31);
        resetCommand(30);
        releaseWidget(returnScript, 2);
    }

    public final void retryState() {
        // Releases returnScript in group 2.
        releaseWidget(returnScript, 2);
    }

    public final void handleSlotInput() {
        // Main-menu keys: 1 and 2 move the selection, 16 or 128 activate the entry, 256 leaves
        // through widget 159's target.
        Game.instance.resetInput();
        MenuScreen menuscreen = this;
        if (Game.isKeyPressed(1)) {
            Game.instance.playSound(25);
            menuscreen.itemSlots[menuscreen.menuSelection].setSelected(false);
            menuscreen.menuSelection--;
            menuscreen.bossPhase--;
            // menuSelection wraps within 0..menuItemCount-1 in both directions.
            if (menuscreen.menuSelection < 0) {
                menuscreen.menuSelection += menuscreen.menuItemCount;
            }
            menuscreen.itemSlots[menuscreen.menuSelection].setSelected(true);
        } else if (Game.isKeyPressed(2)) {
            Game.instance.playSound(25);
            menuscreen.itemSlots[menuscreen.menuSelection].setSelected(false);
            menuscreen.menuSelection++;
            if (menuscreen.menuSelection >= menuscreen.menuItemCount) {
                menuscreen.menuSelection -= menuscreen.menuItemCount;
            }
            menuscreen.itemSlots[menuscreen.menuSelection].setSelected(true);
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            // Every entry but 154 plays the click.
            if (menuscreen.itemSlots[menuscreen.menuSelection].getId() != 154) {
                Game.instance.playSound(26);
            }
            int j = 0;
            int k = menuscreen.itemSlots[menuscreen.menuSelection].getTargetId();
            int l;
            // Entries set a mode (bonusEnd) or action; 154 and 155 leave the menu at once.
            switch (l = menuscreen.itemSlots[menuscreen.menuSelection].getId()) {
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
                    menuscreen.navBtns[85].setVisible(false);
                    menuscreen.navBtns[86].setVisible(false);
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
            // 152 starts a hard-mode run, 151 a new game at level 1, and every other entry
            // releases its target script in group 2.
            if (j != 0) {
                hardMode = l == 152;
                isConfirmPick = l == 151;
                if (hardMode) {
                    menuscreen.beginPurchase();
                } else if (isConfirmPick) {
                    menuscreen.beginPlay();
                } else {
                    menuscreen.releaseWidget(k, 2);
                }
            }
        }
        // Back acts as widget 159 with bonusEnd 4.
        if (Game.isKeyPressed(256)) {
            Button button1 = (Button) menuscreen.getWidget(159);
            menuscreen.bonusEnd = 4;
            menuscreen.releaseWidget(button1.getTargetId(), 2);
        }
        if (menuscreen.menuSelection == menuscreen.menuItemCount - 1 && menuscreen.bossPhase == 0) {
            menuscreen.bossPhase = 3;
        } else if (menuscreen.menuSelection == 0 && menuscreen.bossPhase == 3) {
            menuscreen.bossPhase = 0;
        }
        // Keys are released and the shop state reset on every frame the menu runs.
        Game.releaseKeys();
        menuscreen.resetSlots();
        inTransition = false;
    }

    private void beginPurchase() {
        // Hard-mode start: level 0, purchase flag on, Game's purchase started and the level script
        // released in group 10.
        hardMode = true;
        resetCommand(2);
        bannerCount = 0;
        bannerDelay = bannerCount;
        isPurchasing = true;
        Game.instance.startPurchase();
        releaseWidget(levelStartScript, 10);
    }

    public final void handleListInput() {
        // Pause list keys: countdownA wraps over cursorX entries, and countdownB, the cursor row,
        // clamps to 0 to 3.
        if (Game.isUpdateBlocked()) {
            return;
        }
        if (Game.isKeyPressed(1)) {
            Game.instance.playSound(25);
            countdownA--;
            countdownB--;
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
            // Entries set bonusEnd and the dialog texts for the confirm that follows; 142 sets
            // pendingAction 5, which reopens this list after the shop.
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
                releaseWidget(k, 39);
            }
        }
        // At the ends of the list the cursor row jumps, so the window shows the list's end or
        // start.
        if (countdownA == cursorX - 1 && countdownB == 0) {
            countdownB = 3;
        } else if (countdownA == 0 && countdownB == 3) {
            countdownB = 0;
        }
        backButton.setPosition(originX + cellOffsetX * countdownB, originY + cellOffsetY * countdownB);
        // Show only the four entries of the wrapping list that are in view
        int j;
        // First visible entry is the selected one less the row, wrapped: entry 1 on row 3 of 7
        // gives 5, showing 5, 6, 0, 1.
        int j2 = (j = countdownA - countdownB) + (j < 0 ? cursorX : 0);
        for (int k2 = 0; k2 < cursorX; k2++) {
            highlightItems[k2].setVisible(false);
        }
        for (int l2 = 0; l2 < 4; l2++) {
            int k1;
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
     * counterA: 0 picks a tier, 1 picks a column, 2 waits for tierToColumnScript before entering 1, 3
     * waits for columnToTierScript before returning to 0.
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
                    refreshTier();
                    ((Button) getWidget(182)).setText(((Button) getWidget(180)).currentText);
                    refreshLayout();
                    choiceMade = false;
                    component.setVisible(true);
                }
                // Key 32 in column mode opens the support offer.
                if (Game.isKeyPressed(32)) {
                    showSupportPanel();
                }
                break;

            case 2:
                component.setVisible(false);
                if (isStepComplete(tierToColumnScript, 10)) {
                    counterA = 1;
                }
                break;

            case 3:
                component.setVisible(false);
                if (isStepComplete(columnToTierScript, 10)) {
                    counterA = 0;
                    Button button;
                    (button = (Button) getWidget(169)).setVisible(!lockedTiers[cellWidth]);
                }
                break;
        }
    }

    public final void confirmChoice() {
        switch (counterA) {
            default:
                break;

            case 0:
                // A tier whose lockedTiers entry is true is refused with sound 22. Entering
                // another tier resets the column to 0.
                if (!lockedTiers[cellWidth]) {
                    Game.instance.playSound(26);
                    if (cellWidth != cellHeight) {
                        cellGap = 0;
                        cellHeight = cellWidth;
                    }
                    Button button = (Button) getWidget(180);
                    Button button1 = (Button) getWidget(182);
                    counterA = 2;
                    button1.setText(button.currentText);
                    refreshLayout();
                    releaseWidget(tierToColumnScript, 10);
                } else {
                    Game.instance.playSound(22);
                }
                break;

            case 1:
                // A column marked true in lockedCells is refused with sound 22.
                if (!lockedCells[cellWidth][cellGap]) {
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
        // In tier mode closes the picker and opens group 2; in column mode returns to the tiers
        // through columnToTierScript.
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
                releaseWidget(columnToTierScript, 10);
                break;
        }
    }

    public final void nextTier() {
        // Moves within the current mode; refreshTier and refreshLayout wrap the value.
        switch (counterA) {
            default:
                break;

            case 0:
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
        // pendingAction 1 continues at continueCell's level; otherwise an unlocked cell starts
        // level tier times 3 plus column plus 1, so tier 2 column 1 gives 8.
        if (pendingAction == 1) {
            resetCommand(24);
            bannerCount = continueCell + 1;
            bannerDelay = bannerCount;
            releaseWidget(levelStartScript, 10);
            pendingAction = -1;
            confirming = false;
        } else if (!lockedCells[cellWidth][cellGap]) {
            resetCommand(24);
            bannerCount = cellWidth * 3 + cellGap + 1;
            bannerDelay = bannerCount;
            releaseWidget(levelStartScript, 10);
            pendingAction = -1;
            confirming = false;
        }
    }

    private void showSupportPanel() {
        // pendingAction 2 makes the shop exit return to the picker; command 36 becomes the shop in
        // dispatchCommand(int).
        pendingAction = 2;
        resetCommand(10);
        dispatchCommand(36);
        navBtns[85].setVisible(true);
        navBtns[86].setVisible(true);
    }

    private void refreshTier() {
        // Wraps the tier into 0 to 4: -1 becomes 4.
        cellWidth = (cellWidth + 5) % 5;
        int i = 1 + cellWidth;
        Button button;
        // Widget 181 shows tier + 1.
        if ((button = (Button) getWidget(181)).getAnimation() != i) {
            button.setAnimation(i, true, Game.tick);
        }
        for (int j = 0; j < 5; j++) {
            int k;
            // Tiers marked true in lockedTiers are hidden, and the current one gets animation
            // 40 instead of 45. buttons[5..9] mark the current tier, so buttons needs at least 10
            // entries.
            if (j == cellWidth) {
                k = lockedTiers[j] ? 40 : -1;
            } else {
                k = lockedTiers[j] ? 45 : -1;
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
        (button2 = (Button) getWidget(169)).setVisible(!lockedTiers[cellWidth]);
    }

    private void refreshLayout() {
        if (Game.isUpdateBlocked()) {
            return;
        }
        int i = 3;
        boolean flag = true;
        // Tiers 1 and 3 only have two columns
        if (cellWidth == 1 || cellWidth == 3) {
            i--;
            flag = false;
        }
        columnSprites[8].setVisible(flag);
        columnSprites[5].setVisible(flag);
        columnSprites[20].setVisible(flag);
        columnSprites[2].setVisible(flag);
        columnSprites[11].setVisible(flag);
        columnSprites[14].setVisible(flag);
        columnSprites[17].setVisible(flag);
        columnSprites[21].setVisible(flag);
        columnSprites[22].setVisible(!flag);
        // Wraps the column in the tier's count: column 2 in a two-column tier becomes 0.
        cellGap = (cellGap + i) % i;

        int j1 = cellWidth;
        for (int i1 = 0; i1 < i; i1++) {
            boolean flag1 = lockedCells[j1][i1];
            Button button;
            (button = (Button) getWidget(169)).setVisible(!lockedCells[j1][cellGap]);
            int k1;
            int l1;
            int i2;
            // Per column: frame 36 for the selected open column, 37 for others, 38 when locked;
            // open columns get source animation 7 or 1 and their sprite 18 + i, locked ones frame
            // 22.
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

    public final int getFocusedIndex() {

        // First focused widget among 223 to 230, as 0 to 7, or -1.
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
        // Drops the widget references and unloads layers 20, 2, 10, 8, 22 and 38; the menu and
        // picker must be loaded again before use.
        for (i = 0; i < itemSlots.length; i++) {
            itemSlots[i] = null;
        }
        for (i = 0; i < buttons.length; i++) {
            buttons[i] = null;
        }

        for (i = 0; i < columnSprites.length; i++) {
            columnSprites[i] = null;
        }

        for (i = 0; i < minimapTargets.length; i++) {
            minimapTargets[i] = null;
        }
        unloadLayer(20);
        unloadLayer(2);
        unloadLayer(10);
        unloadLayer(8);
        unloadLayer(22);
        unloadLayer(38);
    }

    public final void showLoading(int i, boolean flag) {
        // Only with group 6 enabled: logs the percentage and sets widget 442's progress, 100 when
        // flag is set.
        int j = 6;
        boolean flag1;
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
        // Releases the closing script in group 5.
        closing = true;
        releaseWidget(closingScript, 5);
    }

    public final void finishClosing() {
        // Starts an unfinished overlay, closes group 5 and builds a result screen held back during
        // closing.
        closing = false;
        finishRound();
        resetCommand(5);
        if (resultPending) {
            setupResultScreen();
            resultPending = false;
        } else {
            Game.instance.resetInput();
        }
    }

    public final boolean isClosing() {
        return closing;
    }

    public final void layoutPanels() {
        // Minimap setup for the current level: map frame from frameOrderA, markers from sheet 3
        // frame 19 on layers 0 (player), 1 (dots), 2 (targets) and 3 (focus), all hidden.
        int i = bannerCount;
        int j = frameOrderA[i];
        Component component;
        ((Button) (component = getWidget(428))).setSource(3, j);
        ((Button) component).setLayer(0);
        cursorWidget.setSource(3, 19);
        cursorWidget.setLayer(0);

        for (int k = 0; k < leftColumn.length; k++) {
            leftColumn[k].setSource(3, 19);
            leftColumn[k].setLayer(2);
        }

        focusWidget.setSource(3, 19);
        focusWidget.setLayer(3);
        for (int l = 0; l < minimapDots.length; l++) {
            minimapDots[l].setSource(3, 19);
            minimapDots[l].setLayer(1);
        }
        hideMinimap();
    }


   public final void initMinimap() {
      // Page 33 into group 32, plus one player marker, one focus marker, five target markers and
      // six dots built directly.
      this.parseScriptPage(this.frameData, 33, 32);
      this.attachPageObjects(this.tileData, 33, 32);
      this.cursorWidget = new Button(this);
      this.leftColumn = new Button[5];
      this.minimapTargets = new Component[5];
      this.focusWidget = new Button(this);
      this.minimapDots = new Button[6];
      this.addToGroup(this.cursorWidget, 32);
      this.addToGroup(this.focusWidget, 32);
      this.focusWidget.setGroup(32);
      this.cursorWidget.setGroup(32);

      for(int i = 0; i < this.leftColumn.length; ++i) {
         this.leftColumn[i] = new Button(this);
         this.addToGroup(this.leftColumn[i], 32);
         this.leftColumn[i].setGroup(32);
      }

      for(int i = 0; i < this.minimapDots.length; ++i) {
         this.minimapDots[i] = new Button(this);
         this.addToGroup(this.minimapDots[i], 32);
         this.minimapDots[i].setGroup(32);
      }

   }

   private void hideMinimap() {
      this.cursorWidget.setActive(false);
      this.cursorWidget.setVisible(false);
      this.focusWidget.setActive(false);
      this.focusWidget.setVisible(false);

      for(int i = 0; i < this.leftColumn.length; ++i) {
         this.leftColumn[i].setActive(false);
         this.leftColumn[i].setVisible(false);
      }

      for(int i = 0; i < this.minimapDots.length; ++i) {
         this.minimapDots[i].setActive(false);
         this.minimapDots[i].setVisible(false);
      }

   }

   // Scales a value by the per-level rate (rates are in thousandths).
   private int scaleByLevel(int value) {
      // For example level 0's 170 turns 600 into 102.
      int level = this.bannerCount;
      return value * frameDurationA[level] / 1000;
   }

   public final void addMinimapTarget(Component target) {
      if(Game.isInputLocked()) {
         return;
      }

      if(this.minimapTargets == null) {
         return;
      }

      boolean added = false;

      // Stores the target in the first empty slot. Meeting it before an empty slot prints a
      // warning and adds nothing; a full list prints an error.
      for(int i = 0; i < this.minimapTargets.length; ++i) {
         if(this.minimapTargets[i] == null) {
            this.minimapTargets[i] = target;
            added = true;
            break;
         }

         if(this.minimapTargets[i] == target) {
            System.out.println("Warning!!Minimap_TargetStore_Add");
            break;
         }
      }

      if(!added) {
         System.out.println("Erro!!Minimap_TargetStore_Add");
      }

   }

   public final void removeMinimapTarget(Component target) {
      if(this.minimapTargets == null) {
         return;
      }

      // Clears the first slot holding the target.
      for(int i = 0; i < this.minimapTargets.length; ++i) {
         if(this.minimapTargets[i] == target) {
            this.minimapTargets[i] = null;
            return;
         }
      }

   }

   public final void setSelection(int index, int value) {
      // The slot must be 0 to 4.
      this.choiceValues[index] = value;
      this.choiceChanged[index] = true;
   }

   public final void updateOptionsMenu() {
      // Options keys: up and down move the option, wrapping, and the cursor row, clamped; 16 or
      // 128 toggle or open the option; 256 closes.
      this.layoutOptionsMenu();
      if(Game.isKeyPressed(1)) {
         Game.app.playEffect(25);
         --this.selectedOption;
         --this.cursorRow;
         if(this.selectedOption < 0) {
            this.selectedOption += this.optionCount;
         }

         if(this.cursorRow < 0) {
            this.cursorRow = 0;
         }
      } else if(Game.isKeyPressed(2)) {
         Game.app.playEffect(25);
         ++this.selectedOption;
         ++this.cursorRow;
         if(this.selectedOption >= this.optionCount) {
            this.selectedOption -= this.optionCount;
         }

         if(this.cursorRow >= this.visibleRows) {
            this.cursorRow = this.visibleRows - 1;
         }
      } else if(!Game.isKeyPressed(128) && !Game.isKeyPressed(16)) {
         if(Game.isKeyPressed(256)) {
            Game.app.closeOptions();
            Game.app.playEffect(24);
            if(this.bonusEnd == 2) {
               this.switchScreen(optionsToMainMenuScript, 33);
            } else if(this.bonusEnd == 5) {
               this.switchScreen(optionsToPauseListScript, 33);
            }

            // Cleared even when bonusEnd matched neither branch.
            this.bonusEnd = -1;
         }
      } else {
         // 448 toggles music and 449 sound; 450 to 452 open linked screens, 450 with the help
         // pages and 451 with the credits.
         switch(this.optionItems[this.selectedOption].getId()) {
         case 448: {
            Game.app.setMusicOn(!Game.app.isMusicOn());
            if(this.bonusEnd == 5) {
               Game.app.playMusic(7, false, true);
            } else {
               Game.app.refreshMusic();
            }

            String label = this.getString(1, 15);
            String text = new StringBuffer().append(label).append(": ").append(this.getString(1, Game.app.isMusicOn() ? 19 : 20)).toString();
            this.optionWidgets[4].setText(text);
            break;
         }
         case 449: {
            Game.app.setSoundOn(!Game.app.isSoundOn());
            Game.app.playEffect(26);
            String label = this.getString(1, 14);
            String text = new StringBuffer().append(label).append(": ").append(this.getString(1, Game.app.isSoundOn() ? 19 : 20)).toString();
            this.optionWidgets[5].setText(text);
            break;
         }
         case 450:
            Game.app.playEffect(26);
            this.switchScreen(this.optionWidgets[6].getLinkId(), 33);
            this.supportOpened = true;
            break;
         case 451:
            Game.app.playEffect(26);
            this.switchScreen(this.optionWidgets[7].getLinkId(), 33);
            this.creditsNeedInit = true;
            break;
         case 452:
            Game.app.playEffect(26);
            this.switchScreen(this.optionWidgets[8].getLinkId(), 33);
            ((Button)this.getWidget(431)).setText(this.getString(1, 55));
            break;
         default:
            break;
         }

         this.setSelection(0, this.selectedOption);
         // After the first two entries, a switched-off channel is refreshed.
         if(this.selectedOption == 0 || this.selectedOption == 1) {
            if(!Game.app.isSoundOn()) {
               Game.app.refreshSound();
            }

            if(!Game.app.isMusicOn()) {
               Game.app.refreshMusic();
            }
         }
      }

      // Keep the cursor row consistent when the selection wraps around.
      if(this.selectedOption == this.optionCount - 1 && this.cursorRow == 0) {
         this.cursorRow = this.visibleRows - 1;
      } else if(this.selectedOption == 0 && this.cursorRow == this.visibleRows - 1) {
         this.cursorRow = 0;
      }

      this.refreshOptionsMenu();
      Game.clearKeys();
   }

   private void layoutOptionsMenu() {
      // Five options normally, three (with three visible rows) for bonusEnd 5, and four when
      // canSelectStage is off. The trailing widgets are the ones dropped.
      this.optionCount = 5;
      this.visibleRows = 4;
      if(this.bonusEnd == 5) {
         this.optionCount -= 2;
         if(this.selectedOption >= this.optionCount) {
            this.selectedOption = 0;
         }

         --this.visibleRows;
      } else if(!canSelectStage) {
         --this.optionCount;
         if(this.selectedOption >= this.optionCount) {
            this.selectedOption = 0;
         }
      }

      // Rebuilding resets the cursor and selection to the top.
      if(this.optionCount != this.tileCount) {
         this.optionItems = new Button[this.optionCount];

         for(int i = 0; i < 5; ++i) {
            this.optionWidgets[i + 4].setVisible(false);
            if(i < this.optionItems.length) {
               this.optionItems[i] = this.optionWidgets[i + 4];
            }
         }

         this.optionWidgets[10].setVisible(this.optionCount > 4);
         this.optionWidgets[11].setVisible(this.optionCount > 4);
         this.tileCount = this.optionCount;
         this.cursorRow = 0;
         this.selectedOption = 0;
      }

   }

   private void refreshOptionsMenu() {
      int offset;
      int firstIndex;
      // First visible option is the selected one less the cursor row, wrapped: option 0 on row 3
      // of 5 gives 2.
      if((firstIndex = ((offset = this.selectedOption - this.cursorRow) + this.optionCount) % this.optionCount) < 0) {
         firstIndex = 0;
         this.cursorRow = 0;
         this.selectedOption = 0;
      }

      for(int i = 0; i < this.optionItems.length; ++i) {
         this.optionItems[i].setVisible(false);
      }

      for(int row = 0; row < 4 && row < this.optionItems.length; ++row) {
         int position = firstIndex + row;
         int index = position % this.optionCount;
         this.optionItems[index].setVisible(true);
         // bonusEnd 5 keeps the positions from its loaded layout.
         if(this.bonusEnd != 5) {
            this.optionItems[index].setPosition(this.dialogState + this.pageIndex * row, this.lastRow + this.leftMargin * row);
         }

         // Cursor sprite 48 on the cursor row and 49 on the others; state 1 for the selected
         // entry, 3 otherwise.
         int frame = row == this.cursorRow ? 48 : 49;
         this.optionWidgets[row + 0].setFrame(frame, true, Game.tick);
         this.optionWidgets[row + 0].setVisible(true);
         int state = index == this.selectedOption ? 1 : 3;
         this.optionItems[index].setState(state);
         switch(this.optionItems[index].getId()) {
         case 448: {
            String label = this.getString(1, 15);
            String text = new StringBuffer().append(label).append(": ").append(this.getString(1, Game.app.isMusicOn() ? 19 : 20)).toString();
            this.optionWidgets[4].setText(text);
            break;
         }
         case 449: {
            String label = this.getString(1, 14);
            String text = new StringBuffer().append(label).append(": ").append(this.getString(1, Game.app.isSoundOn() ? 19 : 20)).toString();
            this.optionWidgets[5].setText(text);
            break;
         }
         default:
            break;
         }
      }

   }

   private void resetHudButtons() {
      Button first = (Button)this.getWidget(151);
      Button second = (Button)this.getWidget(152);
      Widget third = (Button)this.getWidget(153);
      Widget fourth = (Button)this.getWidget(150);
      ((Button)this.getWidget(463)).setFrame(1, true, Game.tick);
      third.setVisible(false);
      fourth.setVisible(false);
      first.setHighlighted(false);
      second.setHighlighted(false);
      first.setVisible(true);
      second.setVisible(true);
      // From here on, itemSlots[0] and [1] refer to widgets 151 and 152.
      this.itemSlots[0] = first;
      this.itemSlots[1] = second;
   }

   public final void updateConfirmDialog() {
      // Yes/no dialog, group 35, by bonusEnd. Each case acts on choice slot 2 and clears it, and
      // key 256 backs out.
      Button title = (Button)this.getWidget(431);
      switch(this.bonusEnd) {
      case 0:
         title.setText(this.getString(1, 287));
         if(this.choiceChanged[2]) {
            // Continue: 0 goes to the shop first (pendingAction 1, which selectPrice resumes), 1
            // starts the continue level now.
            if(this.choiceValues[2] == 0) {
               this.pendingAction = 1;
               this.openScreen(36);
            } else if(this.choiceValues[2] == 1) {
               this.bannerCount = continueCell + 1;
               this.bannerDelay = this.bannerCount;
               this.switchScreen(levelStartScript, 10);
            }

            this.closeScreen(35);
            Game.app.playEffect(26);
            this.choiceChanged[2] = false;
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.closeScreen(35);
            this.openScreen(2);
            return;
         }
         break;
      case 1:
         title.setText(this.getString(1, 57));
         if(this.choiceChanged[2]) {
            // New game over a save: 0 resets play, swaps the first two menu entries to 151 and 152
            // and starts level 1.
            if(this.choiceValues[2] == 0) {
               Game.app.resetPlay();
               this.resetHudButtons();
               this.beginPlay();
            } else if(this.choiceValues[2] == 1) {
               this.openScreen(2);
            }

            this.closeScreen(35);
            Game.app.playEffect(26);
            this.choiceChanged[2] = false;
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.closeScreen(35);
            this.openScreen(2);
            return;
         }
         break;
      case 2:
      case 5:
         if(this.choiceChanged[2]) {
            // Reset from options: 0 clears play and shows messages 53 and 294 in group 36.
            if(this.choiceValues[2] == 0) {
               Game.app.resetPlay();
               this.resetHudButtons();
               MenuScreen screen = this;
               this.closeScreen(35);
               screen.openScreen(36);
               screen.getWidget(430);
               screen.getWidget(431);
               Button message = (Button)screen.getWidget(420);
               Button detail = (Button)screen.getWidget(421);
               message.setText(screen.getString(1, 53));
               detail.setText(screen.getString(1, 294));
               screen.pendingAction = -1;
            } else {
               this.switchScreen(dialogToOptionsScript, 35);
            }

            Game.app.playEffect(26);
            this.choiceChanged[2] = false;
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(dialogToOptionsScript, 35);
            return;
         }
         break;
      case 4:
      case 7: {
         int target = this.bonusEnd == 4 ? dialogToMainMenuScript : dialogToPauseListScript;
         title.setText(this.getString(1, 24));
         if(this.choiceChanged[2]) {
            // 0 exits the application, 1 goes back.
            if(this.choiceValues[2] == 0) {
               Game.app.exitApp();
            } else if(this.choiceValues[2] == 1) {
               Game.app.playEffect(26);
               this.switchScreen(target, 35);
               this.choiceChanged[2] = false;
            }
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(target, 35);
            return;
         }
         break;
      }
      case 8:
         title.setText(this.getString(1, 286));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               Game.app.playEffect(26);
               // Restart reruns the level from the pause list's first entry.
               this.switchScreen(restartLevelScript, 39);
               this.choiceChanged[2] = false;
               this.countdownA = 0;
            } else if(this.choiceValues[2] == 1) {
               Game.app.playEffect(26);
               this.switchScreen(dialogToPauseListScript, 35);
               this.choiceChanged[2] = false;
            }
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(dialogToPauseListScript, 35);
            return;
         }
         break;
      case 9:
         title.setText(this.getString(1, 285));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               Game.app.playEffect(26);
               // Restores the level chosen in case 0, discarding any later change to bannerCount.
               this.bannerCount = this.bannerDelay;
               this.switchScreen(retryLevelScript, 39);
               this.choiceChanged[2] = false;
            } else if(this.choiceValues[2] == 1) {
               Game.app.playEffect(26);
               this.switchScreen(dialogToPauseListScript, 35);
               this.choiceChanged[2] = false;
            }
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(dialogToPauseListScript, 35);
         }
         break;
      case 10:
         title.setText(this.getString(1, 287));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               // Picker confirm: 0 confirms, 1 cancels.
               this.confirmChoice();
            } else if(this.choiceValues[2] == 1) {
               this.cancelChoice();
            }

            this.closeScreen(35);
            Game.app.playEffect(26);
            this.choiceChanged[2] = false;
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.closeScreen(35);
            this.openScreen(10);
            return;
         }
         break;
      case 11:
         title.setText(this.getString(1, 24));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               Game.app.exitApp();
            } else if(this.choiceValues[2] == 1) {
               Game.app.playEffect(26);
               this.closeScreen(35);
               this.openScreen(30);
               this.choiceChanged[2] = false;
            }
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.closeScreen(35);
            this.openScreen(30);
            return;
         }
         break;
      default:
         break;
      }

   }

   public final void updateMessageDialog() {
      // Message dialog, group 36: bonusEnd 2 offers only back, 12 only confirm, which ends
      // two-player mode; otherwise with a shop exit pending, confirm opens the shop.
      if(Game.isDialogLocked()) {
         return;
      }

      Widget confirmButton = (Button)this.getWidget(422);
      Widget backButton = (Button)this.getWidget(423);
      Button detail = (Button)this.getWidget(421);
      switch(this.bonusEnd) {
      case 2:
         confirmButton.setVisible(false);
         backButton.setVisible(true);
         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.closeScreen(36);
            this.switchScreen(dialogToOptionsScript, 35);
            return;
         }
         break;
      case 12:
         if(Game.isKeyPressed(16)) {
            // Shows a message, opens group 22, sets fadeFlag and showLives and hands control back
            // to Game.
            Game.app.showMessage(activeScene.getString(0, 20), 0);
            this.openScreen(22);
            fadeFlag = true;
            showLives = true;
            pausedMenu = false;
            ((Button)this.getWidget(163)).setVisible(!fadeFlag);
            Game.app.resetInput();
            Game.app.setMode(-1);
            Game.app.resumeLoop();
            Game.app.playEffect(25);
            this.closeScreen(36);
            this.bonusEnd = -1;
            return;
         }
         break;
      default:
         if(this.pendingAction != -1) {
            confirmButton.setVisible(true);
            backButton.setVisible(false);
            detail.setText(this.getString(1, 234));
            if(Game.isKeyPressed(16)) {
               Game.app.playEffect(26);
               this.closeScreen(36);
               this.openScreen(24);
               lastActionA = -1;
               lastActionB = -1;
               lastActionC = -1;
               this.resetSlots();
               this.setActive(false);
            }
         }
         break;
      }

   }

   public final void updateHelpScreen() {
      if(this.supportOpened) {
         // Built lazily after the options menu sets supportOpened. Each page joins two group-16
         // strings; the last page uses 26 and 27, skipping 24 and 25.
         this.helpPages[0] = new StringBuffer().append(this.getString(16, 0)).append("\n").append(this.getString(16, 1)).toString();
         this.helpPages[1] = new StringBuffer().append(this.getString(16, 2)).append("\n").append(this.getString(16, 3)).toString();
         this.helpPages[2] = new StringBuffer().append(this.getString(16, 4)).append("\n").append(this.getString(16, 5)).toString();
         this.helpPages[3] = new StringBuffer().append(this.getString(16, 6)).append("\n").append(this.getString(16, 7)).toString();
         this.helpPages[4] = new StringBuffer().append(this.getString(16, 8)).append("\n").append(this.getString(16, 9)).toString();
         this.helpPages[5] = new StringBuffer().append(this.getString(16, 10)).append("\n").append(this.getString(16, 11)).toString();
         this.helpPages[6] = new StringBuffer().append(this.getString(16, 12)).append("\n").append(this.getString(16, 13)).toString();
         this.helpPages[7] = new StringBuffer().append(this.getString(16, 14)).append("\n").append(this.getString(16, 15)).toString();
         this.helpPages[8] = new StringBuffer().append(this.getString(16, 16)).append("\n").append(this.getString(16, 17)).toString();
         this.helpPages[9] = new StringBuffer().append(this.getString(16, 18)).append("\n").append(this.getString(16, 19)).toString();
         this.helpPages[10] = new StringBuffer().append(this.getString(16, 20)).append("\n").append(this.getString(16, 21)).toString();
         this.helpPages[11] = new StringBuffer().append(this.getString(16, 22)).append("\n").append(this.getString(16, 23)).toString();
         this.helpPages[12] = new StringBuffer().append(this.getString(16, 26)).append("\n").append(this.getString(16, 27)).toString();
         this.supportOpened = false;
         this.helpIndex = 0;
      }

      if(Game.isKeyPressed(4)) {
         --this.helpIndex;
         Game.app.playEffect(25);
      } else if(Game.isKeyPressed(8)) {
         ++this.helpIndex;
         Game.app.playEffect(25);
      } else if(Game.isKeyPressed(256)) {
         Game.app.playEffect(24);
         // Back goes to helpBackScript from bonusEnd 3, 2 or 5, and to configValue31 from bonusEnd
         // 6.
         if(this.bonusEnd != 3 && this.bonusEnd != 2 && this.bonusEnd != 5) {
            if(this.bonusEnd == 6) {
               this.switchScreen(configValue31, 37);
            }
         } else {
            this.switchScreen(helpBackScript, 37);
         }
      }

      // Thirteen pages, wrapping; the text is redrawn only when the page changes.
      this.helpIndex = (this.helpIndex + 13) % 13;
      if(this.helpIndex != this.labelIndex) {
         this.titleLabel.setText(this.helpPages[this.helpIndex]);
         this.subtitleSprite.setText(new StringBuffer().append(this.helpIndex + 1).append("/").append(13).toString());
         this.labelIndex = this.helpIndex;
      }

   }

   public final void updateCreditsScreen() {
      // On the first frame the text starts mid-screen, with the version property put in place of
      // $0; a template without $0 throws.
      if(this.creditsNeedInit) {
         Button credits = (Button)this.getWidget(435);
         this.creditsY = Game.app.getScreenHeight() / 2;
         this.creditsBottom = this.creditsTop + credits.getHeight();
         this.scrollSpeed = Game.utils.scale(2);
         String template = this.getString(15, 0);
         String version = Game.app.readAppProperty("MIDlet-Version");
         int indexOf = template.indexOf("$0");
         String head = template.substring(0, indexOf);
         String tail = template.substring(indexOf + 2);
         String text = new StringBuffer().append(head).append(version).append(tail).toString();
         credits.setText(text);
         credits.setPosition(credits.getX(), this.creditsY);
         this.creditsHeight = Game.textMetrics.textHeight(text, credits.getWidth());
         this.creditsHeight = Game.utils.scale(this.creditsHeight);
         this.creditsNeedInit = false;
      }

      // Moves up by scrollSpeed each frame; holding key 1 reverses at 10, key 2 speeds up to 10,
      // otherwise 2, all scaled. The new speed applies on the next frame.
      this.creditsY -= this.scrollSpeed;
      Button credits = (Button)this.getWidget(435);
      credits.setPosition(credits.getX(), this.creditsY);
      // Wrap the scrolling text around at both ends.
      if(this.creditsY + this.creditsHeight < this.creditsTop) {
         this.creditsY = this.creditsBottom;
      }

      if(this.creditsY > this.creditsBottom) {
         this.creditsY = this.creditsTop - this.creditsHeight;
      }

      if(Game.isKeyHeld(1)) {
         this.scrollSpeed = Game.utils.scale(-10);
         return;
      }

      if(Game.isKeyHeld(2)) {
         this.scrollSpeed = Game.utils.scale(10);
         return;
      }

      this.scrollSpeed = Game.utils.scale(2);
   }

   public final void unlockAvailableItems() {
      // Unlocks every locked row whose level column is at most the player's level + 1: state 1 to
      // 4, 2 to 5, 0 to 3.
      int unlocked = 0;

      // itemTable uses columns 10 and 4, gearTable columns 5 and 3.
      for(int i = 0; i < itemTable.length; ++i) {
         if(isBuyAction(itemTable[i][10]) && itemTable[i][4] <= Player.level + 1) {
            short state;
            int newState;
            if((state = itemTable[i][10]) == 1) {
               newState = 4;
            } else if(state == 2) {
               newState = 5;
            } else {
               newState = 3;
            }

            itemTable[i][10] = (short)newState;
            ++unlocked;
         }
      }

      // Every gearTable row must be filled before this runs, because rows start out null and
      // would throw here.
      for(int i = 0; i < gearTable.length; ++i) {
         if(isBuyAction(gearTable[i][5]) && gearTable[i][3] <= Player.level + 1) {
            short state;
            int newState;
            if((state = gearTable[i][5]) == 1) {
               newState = 4;
            } else if(state == 2) {
               newState = 5;
            } else {
               newState = 3;
            }

            gearTable[i][5] = (short)newState;
            ++unlocked;
         }
      }

      // One unlock gets the singular notice and several get the plural one. finishStage runs only when
      // nothing was unlocked.
      if(unlocked > 0) {
         Component notice = (Component)this.getWidget(425);
         if(unlocked > 1) {
            notice.setText(this.getString(1, 278));
         } else if(unlocked == 1) {
            notice.setText(this.getString(1, 277));
         }

         Game.app.showNotice();
         return;
      }

      this.finishStage();
   }

   public final void finishStage() {
      // A cleared stage shows a confirm-only message and sets bonusEnd 12, so
      // updateMessageDialog waits for key 16. Otherwise it returns straight to returnScript.
      if(twoPlayers) {
         this.closeScreen(38);
         this.openScreen(36);
         this.closeScreen(21);
         ((Button)this.getWidget(421)).setText(this.getString(1, 317));
         ((Button)this.getWidget(423)).setVisible(false);
         ((Button)this.getWidget(422)).setVisible(true);
         this.bonusEnd = 12;
         this.pendingAction = -1;
      } else {
         this.switchScreen(this.returnScript, 2);
      }

      inTransition = false;
   }

   public final void updatePauseState() {
      // While suspended, closes group 22 back to the main menu and clears debugFlag and showLives.
      if(Game.app.isSuspended()) {
         this.closeScreen(22);
         this.openScreen(2);
         debugFlag = false;
         showLives = false;
         return;
      }

      debugFlag = true;
   }

   public final void showOverlay() {
      if(this.overlayShown) {
         return;
      }

      this.overlayShown = true;
      // Releases the overlay script in group 4.
      this.switchScreen(showOverlayScript, 4);
   }

   public final void hideOverlay() {
      if(!this.overlayShown) {
         return;
      }

      this.switchScreen(hideOverlayScript, 4);
      this.overlayShown = false;
   }

   public final void showWithTip(int screen, boolean flag) {
      // A tip from randomInt(0, 10) picks group-16 strings 2i and 2i + 1, shown in widgets 459 and
      // 458.
      this.showScreen(screen, flag);
      Component tipTitle = (Component)this.getWidget(459);
      Component tipBody = (Component)this.getWidget(458);
      if(tipTitle != null && tipBody != null) {
         int tipIndex = Game.utils.randomInt(0, 10);
         String title = this.getString(16, tipIndex << 1);
         String body = this.getString(16, (tipIndex << 1) + 1);
         tipTitle.setText(title);
         tipBody.setText(body);
      }

   }

   public final void clearSlot(int index) {
      // Unregisters widget id index unless input is locked; getWidget(index) then gives null.
      if(Game.isInputLocked()) {
         return;
      }

      if(index >= 0) {
         this.dialogs[index] = null;
      }

   }

   public final Component getController() {
      return this.selfScene;
   }

   public final Component getFallbackWidget() {
      return null;
   }

   public final Component findWidget(int group, int id) {
      // Null while dialogs are locked.
      if(Game.isDialogLocked()) {
         return null;
      }

      return (Component)this.findChild(group, id);
   }

   public final Component getItem(int id) {
      if(Game.isDialogLocked()) {
         return null;
      }

      return (Component)this.getChild(id);
   }

    /**
     * Writes a number with its thousands grouped: 1500 gives "1,500" and -25000 gives "-25,000".
     */
    public static String formatNumber(int value) {
        // The long cast keeps Integer.MIN_VALUE positive through abs.
        String digits = String.valueOf(Math.abs((long) value));
        StringBuffer text = new StringBuffer();
        if (value < 0) {
            text.append('-');
        }
        // A comma goes before each digit that has a multiple of three digits after it.
        for (int i = 0; i < digits.length(); i++) {
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                text.append(',');
            }
            text.append(digits.charAt(i));
        }
        return text.toString();
    }

    /**
     * The shop's gold balance, on shop sprite 2 (widget 233).
     */
    private void updateGoldLabel() {
        this.navBtns[2].setText(formatNumber(Player.gold));
    }

    /**
     * The shop's gem balance, on shop sprite 3 (widget 234).
     */
    private void updateGemLabel() {
        this.navBtns[3].setText(formatNumber(Player.gems));
    }

    /**
     * The equipped count out of the six places of equippedList, on shop sprite 11 (widget 242): the
     * count the shop's exit checks. countNineStages reads every gearTable row, so the rows must
     * be loaded (loadStageTables) first.
     */
    private void updateCounterLabel() {
        this.navBtns[11].setText(new StringBuffer().append(countNineStages()).append("/").append(equippedList.length).toString());
    }

    // Mirrors a changed gold balance into the saved player record.
    private static void setRight(int gold) {
        GameState.player.setGold(gold);
    }

    private int scaleCoord(int value) {
        // Minimap positions scale by the level's rate.
        return this.scaleByLevel(value);
    }

    private void switchScreen(int id, int group) {
        // Releases script id in group group.
        this.releaseWidget(id, group);
    }

    private void openScreen(int group) {
        // Sets up and opens group group.
        this.dispatchCommand(group);
    }

    private void closeScreen(int group) {
        // Closes group group.
        this.resetCommand(group);
    }

    public final void setChoice(int slot, int value) {
        // Same as setSelection.
        this.setSelection(slot, value);
    }

    // The event sink of the scripts: plain events, events with a value and events with a pair.

    public final void postEvent(int event) {
        this.handleAction(event);
    }

    public final void postEventValue(int event, int value) {
        this.handleCommand(event, value);
    }

    public final void postEventPair(int event, int a, int b) {
        this.dispatchCommand(event, a, b);
    }

    // Script opcodes 242, 253, 199 and 76.

    public final void resetPendingAction() {
        this.pendingAction = -1;
    }

    // Starts the per-level state over: banner, result reveal, shop and stage picker.
    public final void rebuild() {
        // Runs resetLevelState.
        this.resetLevelState();
    }

    // Closes the message box, as its own key does.
    public final void dismiss() {
        this.hideMessage();
    }

    public final void refreshScreen() {
        Game.instance.refresh();
    }

    // Options (group 33): hides the four row cursors, then lays the menu out and draws the cursor
    // row, so a shorter menu keeps no cursor of a longer one.
    private void hideCursor() {
        for (int i = 0; i < 4; i++) {
            this.optionWidgets[i].setVisible(false);
        }
    }

    private void showCursor() {
        this.layoutOptionsMenu();
        this.refreshOptionsMenu();
    }

    // A new game from level 1 of the stage grid.
    private void beginPlay() {
        this.resetCommand(2);
        this.bannerCount = 1;
        this.bannerDelay = this.bannerCount;
        this.releaseWidget(levelStartScript, 10);
    }

    // Row states (column 5 of gearTable, column 10 of itemTable): 0 to 2 locked, 3 to 5
    // unlocking, 6 for gold, 7 for gems, 8 owned and 9 equipped.

    private static boolean isBuyAction(int code) {
        // 0 to 2 are locked.
        return code >= 0 && code <= 2;
    }

    private static boolean isUpgradeAction(int code) {
        // 3 to 5 are unlocking.
        return code >= 3 && code <= 5;
    }

    private static boolean isSpecialAction(int code) {
        // 8 owned, 9 equipped.
        return code == 8 || code == 9;
    }

    /**
     * Returns -1 below t0, else the index (0 to 4) of the highest threshold that value reaches.
     */
    private static int tierIndex(int value, int t0, int t1, int t2, int t3, int t4) {
        // For example 1100 against 0, 1000, 1200, 1500, 2500 gives 1.
        int[] thresholds = { t0, t1, t2, t3, t4 };
        int tier = -1;
        for (int i = 0; i < thresholds.length && value >= thresholds[i]; i++) {
            tier = i;
        }
        return tier;
    }

    /**
     * Price of the row in a list slot (shop sprites 28 to 30), shown for rows bought now with gold
     * or gems.
     */
    private void setRowLabels(int slot, int row, short[][] table) {
        // Only gold (6) and gem (7) rows show the price from the value column.
        short code = table[row][stageSpeedB(table)];
        Button price = this.navBtns[slot + 28];
        if (code == 6 || code == 7) {
            price.setText(formatNumber(table[row][stageSpeedA(table)]));
            price.setVisible(true);
        } else {
            price.setVisible(false);
        }
    }

    /**
     * Keys of an open tab page. Up and down move the row, wrapping, while its slot in the
     * three-slot window stays within 0 to 2. Fire opens the purchase dialog of the row, back
     * returns to the tab bar. Nothing is read on a frame that redraws the page, so the key that
     * opened it acts only once.
     */
    private void handleTabInput(int tab) {
        if (this.showPageFlag) {
            return;
        }
        int rows = this.rowCounts[tab];
        if (Game.isKeyPressed(1) || Game.isKeyPressed(2)) {
            if (rows > 1) {
                int step = Game.isKeyPressed(1) ? -1 : 1;
                Game.instance.playSound(25);
                // For example up on row 0 of 18 gives 17; the window slot only clamps, so the list
                // scrolls once it is at slot 0 or 2.
                this.selectedRows[tab] = (this.selectedRows[tab] + step + rows) % rows;
                this.topRows[tab] = Math.max(0, Math.min(Math.min(2, rows - 1), this.topRows[tab] + step));
                this.showPageFlag = true;
            }
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            int row = this.selectedRows[tab];
            // Tabs 2 and 3 sell their one offer; the list tabs act on the state of the row.
            int code = -1;
            if (tab == 0) {
                code = gearTable[row][5];
            } else if (tab == 1) {
                code = itemTable[row][10];
            }
            // An unlocking row advances by itself once its animation ends.
            if (isUpgradeAction(code)) {
                return;
            }
            // Any other state clicks and opens a dialog.
            Game.instance.playSound(26);
            if (tab == 0 && code == 9) {
                this.advanceUnitState();
                Game.instance.updateStatus();
                this.showPageFlag = true;
                return;
            }
            // An owned item asks whether to equip it (281).
            this.backPending = tab == 0 && code == 8;
            if (tab == 1) {
                // A locked item goes straight to its message; an item for sale starts at the
                // quantity chooser, with as many as the balance pays for.
                this.quantity = 0;
                this.purchaseStep = isBuyAction(code) ? 1 : 0;
                this.maxQuantity = 0;
                if (code == 6) {
                    // The balance over the unit price: 1200 gold at 250 gives 4.
                    this.maxQuantity = Player.gold / itemTable[row][5];
                } else if (code == 7) {
                    this.maxQuantity = Player.gems / itemTable[row][5];
                }
            }
            // The dialog returns to the current state and is opened in group 25.
            this.previousMode = this.state;
            this.state = 1;
            this.refreshPurchaseMenu(tab);
            this.dispatchCommand(25);
        } else if (Game.isKeyPressed(256)) {
            Game.instance.playSound(24);
            this.feedbackCode = 0;
            this.showPageFlag = true;
        }
    }

    /**
     * Tab 1: the list of the items of itemTable, drawn as tab 0's list but without the stat bars.
     */
    private void updateTabShop() {
        this.refreshDetailPanel(itemTable);
    }

    // Tab 0: the list of gearTable and the stat bars of its selected row.
    private void refreshDetailPanel() {
        this.refreshDetailPanel(gearTable);
    }

    // Tab 2: 10 gems (defaultRow) for the gold of the sidebar.
    private void updateTabItems() {
        this.updateOffer(defaultRow);
    }

    // Tab 3: gems for real money; the plan is chosen later, in the plan list (state 4).
    private void updateTabEquip() {
        this.updateOffer(initialUnits);
    }

    /**
     * A sidebar tab has one offer, so only fire and back act on it. changeSelection has already
     * laid the sidebar out (without the name, navBtns[81]); the page adds the offer's description.
     */
    private void updateOffer(short[][] table) {
        // One row, so handleTabInput keeps the selection at 0.
        this.rowCounts[this.currentTab] = 1;
        this.handleTabInput(this.currentTab);
        if (!this.showPageFlag) {
            return;
        }
        this.showPageFlag = false;
        this.updateSubLabel(table);
    }

    /**
     * Opens the plan list (group 27, state 4) when the transaction asks for a plan (step 6).
     */
    private void updateMainMenu() {
        this.resetCommand(26);
        this.resetCommand(29);
        this.resetCommand(31);
        this.dispatchCommand(27);
        // The highlight starts on the plan chosen before.
        this.itemCountB = selectedPlan;
        this.state = 4;
    }

    /**
     * Plan list (group 27): up and down move over the plans of initialUnits, each an entry sprite
     * (purchase sprites 0 and 1, animation 99 when highlighted, 100 otherwise) and its name
     * (sprites 2 and 3). Fire chooses the plan and opens its banner menu (group 28, state 5), back
     * leaves the purchase as the code keypad does.
     */
    private void handleMainMenuInput() {
        int plans = initialUnits.length;
        if (Game.isKeyPressed(1)) {
            this.itemCountB--;
            Game.instance.playSound(25);
        } else if (Game.isKeyPressed(2)) {
            this.itemCountB++;
            Game.instance.playSound(25);
        } else if (Game.isKeyPressed(16) || Game.isKeyPressed(128)) {
            Game.instance.playSound(26);
            // The highlighted plan becomes selectedPlan.
            selectedPlan = this.itemCountB;
            this.bannerIndex = 0;
            this.state = 5;
            this.dispatchCommand(28);
        } else if (Game.isKeyPressed(256)) {
            Game.instance.playSound(24);
            this.resetCommand(27);
            if (helpShown == 0) {
                this.returnToSelection();
            } else {
                this.resetState();
            }
        }
        // Wraps over the plans; each entry's name comes from column 0 modulo 1000.
        this.itemCountB = (this.itemCountB + plans) % plans;
        for (int i = 0; i < plans; i++) {
            this.bottomSprites[i].setAnimation(this.itemCountB == i ? 99 : 100, true, Game.tick);
            this.bottomSprites[i + 2].setText(this.getString(1, initialUnits[i][0] % 1000));
            this.bottomSprites[i + 2].setStyle(this.itemCountB == i ? 2 : 0);
        }
    }

    /**
     * The phone's text entry, one frame at a time: the first call opens it with the prompt
     * (cancellable when dialogCancellable is set). Until it closes, the result is null and
     * dialogConfirmed false; then dialogConfirmed is set and the text is returned, or null when
     * it was cancelled.
     */
    private String readTextInput(String prompt) {
        if (!this.dialogOpen) {
            this.dialogOpen = true;
            this.dialogConfirmed = false;
            Game.instance.openTextInput(prompt, this.dialogCancellable);
        }
        // Until the entry closes the result stays null.
        if (Game.instance.isTextInputOpen()) {
            return null;
        }
        this.dialogConfirmed = true;
        return Game.instance.getTextInput();
    }
}
