package unnamed;

/**
 * Menu screen driven once per frame by updateState. The state selects tab feedback (0), input
 * handling (1), a purchase transaction (2), a result banner (3) or the main menu (4). States 5 and
 * 6 do nothing here.
 */
public final class MenuScreen extends Panel implements Component {
    public static int lifeCount;
    public static int coinCount;
    public static int extraCount;
    private String[][] labels;
    private byte[][] tileData;
    public static boolean busy;
    /**
     * Rows of three flags; the first cell of the first row is the only one disabled.
     */
    public static boolean[][] cellEnabled =
        {
        { false, true, true },
        { true, true, true },
        { true, true, true },
        { true, true, true },
        { true, true, true } };
    private static Component[] panels = new Button[2];
    private Button[] bigSprites;
    private Button[] controls;
    private Button[] bottomSprites;
    private int pageIndex;
    private int leftMargin;
    private int dialogState;
    private Button activeSlider;
    private static int sectionR;
    private static int configValue13;
    private static int configValue20;
    private static int configValue21;
    private static int configValue22;
    private static int configValue28;
    private byte lastKey;
    private static int activePanel = -1;
    private static Button[] sideButtons = new Button[9];
    private static int[][] buttonRows =
        { { 0x39, 0x3a, 0x3b, 0x3c, 0x37 }, { 0x3d, 0x3e, 0x3f, 0x40, 0x38 } };

    /**
     * Column 5 is the gem price used by purchase mode 2.
     */
    private static short[][] defaultRow =
        { { 216, 219, 7, 0, 0, 10, 235, 0, 0, 0, 7 } };
    /**
     * One row per plan, indexed by selectedPlan. Column 5 is the number of gems granted when a
     * purchase completes.
     */
    private static short[][] initialUnits =
        {
        { 216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7 },
        { 218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7 } };
    /**
     * Eighteen rows, each null until filled.
     */
    public static short[][] frameData2 = new short[18][];
    private int state;
    private boolean canAfford;
    private boolean buying;
    private boolean backPending;
    private boolean bonusPending;
    private int animFrame;
    private int animSpeed;
    private int animLoops;
    private int hitCount;
    private int editMode;
    private int quantity;
    private int maxQuantity;
    public static int selectedPlan;
    private int feedbackCode;
    private int comboCount2;
    private int[] columnHeights;
    private boolean blinkOn;
    private int itemCountC;
    private boolean hasOptions;
    private boolean dialogOpen;
    private boolean dialogConfirmed;
    private boolean dialogCancellable;
    private boolean hasMusic;
    private boolean exitRequested;
    private int hintIndex;
    private int digitCount;
    private int enteredValue;
    private boolean confirmPressed;
    private int bannerTicks;
    private static int helpShown;
    public static int currencyId;
    public static boolean confirming;
    public static boolean flipLayout;
    private boolean[] choiceFlags;

    public final void updateState() {
        int stateBefore = this.state;
        // Taken before the feedback handling below, so it reflects blinkOn from the previous
        // frame.
        confirming = this.blinkOn;
        boolean bool = true;
        switch (this.state) {
            case 0:
                this.bigSprites[87].setVisible(true);
                this.bigSprites[88].setVisible(true);
                this.bigSprites[1].setVisible(true);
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
                        if (this.isEnabled(configValue21, 24)) {
                            this.releaseWidget(configValue20, 24);
                            // When the widget is enabled, the feedback goes to 1 if comboCount2 is
                            // zero and to 2 otherwise, and blinking starts.
                            this.feedbackCode = this.comboCount2 == 0 ? 1 : 2;
                            this.blinkOn = true;
                        }
                        break;
                    case 6:
                        if (this.isEnabled(configValue22, 24)) {
                            this.releaseWidget(configValue20, 24);
                            this.feedbackCode = this.comboCount2 == 0 ? 1 : 2;
                            this.blinkOn = true;
                        }
                        break;
                }
                // Only when the feedback is back at 0 are the detail controls and big sprites 17
                // to 19 hidden.
                if (this.feedbackCode == 0) {
                    this.hideDetailControls(false);
                    for (int i = 0; i < 3; i++)
                        this.bigSprites[i + 17].setVisible(false);
                }
                break;
            case 1:
                this.handleInput(this.comboCount2);
                break;
            case 5:
            case 6:
                bool = false;
                break;
            case 2:
                int stepBefore = this.itemCountC;
                // The step is read once before the switch, so step 1 compares the step at the
                // start of this frame with the one it last stored.
                int step = Game.instance.getTransactionStep();
                switch (this.itemCountC) {
                    case 0:
                        this.hasOptions = false;
                        Game.instance.beginTransaction(Game.instance.getTransactionData());
                        this.itemCountC = Game.instance.getTransactionStep();
                        if (this.itemCountC == 6)
                            this.updateMainMenu();
                        this.dialogOpen = false;
                        this.exitRequested = false;
                        break;
                    case 1:
                        // hasMusic guards one-time setup of this screen. Cancelling and plan
                        // selection clear it, so the next visit rebuilds the texts.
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
                        // exitRequested guards one-time keypad setup: command 29, no key held,
                        // five empty slots and a hidden confirm sprite.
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
                        if (pressedKey >= 0 && pressedKey <= 11)
                            this.hintIndex = pressedKey;
                        // -99999 marks a cancelled code entry
                        int code;
                        // Breaking out of this block skips the key redraw and leaves code at the
                        // cancel marker. The normal path falls through and assigns the typed
                        // value, so code is always set before it is read. A typed value is never
                        // negative, so it cannot match the marker.
                        keypad: {
                            if (releasedKey != -1) {
                                if (this.hintIndex != -1) {
                                    if (this.hintIndex == 9) {
                                        Game.instance.playSound(24);
                                        if (this.digitCount > 0) {
                                            this.bottomSprites[21 + this.digitCount].setText
                                                (".");
                                            // Backspace clears the last filled slot by truncating
                                            // enteredValue to a multiple of powerOfTen(6 -
                                            // digitCount), the weight one place above that slot.
                                            // With three digits entered and a divisor of 1000,
                                            // 12300 becomes 12000.
                                            int divisor = (powerOfTen(5 - this.digitCount
                                                                      + 1));
                                            this.enteredValue = this.enteredValue
                                                     / divisor * divisor;
                                            this.digitCount--;
                                        }
                                    } else if (this.hintIndex == 11) {
                                        Game.instance.playSound(26);
                                        code = -99999;
                                        break keypad;
                                    } else if (this.hintIndex == 10) {
                                        Game.instance.playSound(26);
                                        if (this.digitCount < 5) {
                                            this.bottomSprites[22 + this.digitCount].setText
                                                ("0");
                                            this.digitCount++;
                                        }
                                    } else if (this.hintIndex >= 0
                                               && this.hintIndex <= 8) {
                                        Game.instance.playSound(26);
                                        if (this.digitCount < 5) {
                                            this.bottomSprites[22 + this.digitCount].setText
                                                (new StringBuffer().append
                                                     (this.hintIndex + 1).toString
                                                     ());
                                            // Digits are stored by place, not appended. Slot
                                            // digitCount is weighted by powerOfTen(4 -
                                            // digitCount), so the first key lands in the highest
                                            // place. Key indices 0 to 8 stand for digits 1 to 9.
                                            this.enteredValue += ((this.hintIndex
                                                   + 1)
                                                  * powerOfTen(5 - (this.digitCount
                                                                    + 1)));
                                            this.digitCount++;
                                        }
                                    }
                                }
                                this.hintIndex = -1;
                            }
                            // Confirmation is only accepted once all five slots are filled.
                            // confirmPressed then stays true until the keypad is set up again or
                            // the failure banner is dismissed.
                            if (this.digitCount >= 5) {
                                this.bottomSprites[39].setVisible(true);
                                if (Game.isKeyPressed(128))
                                    this.confirmPressed = true;
                            } else
                                this.bottomSprites[39].setVisible(false);
                            // Key 256 leaves the keypad, and helpShown decides where to: 0 returns
                            // to selection, 1 resets, 2 moves to state 6 with command 30.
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
                            // Keys are laid out three per row. The column key % 3 chooses the
                            // frame pair (0/1, 2/3 or 8/9), and the first frame of each pair marks
                            // the held key.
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
                            for (int slot = 0; slot < 5; slot++) {
                                // The slot at digitCount gets frame 6. Once all five are filled,
                                // no slot has it.
                                int frame = slot == this.digitCount ? 6 : 7;
                                this.bottomSprites[slot + 17].setAnimation(frame, true,
                                                                      Game.frameTime);
                            }
                            code = this.enteredValue;
                        }
                        // On cancel the transaction is rolled back and the step is read again.
                        // Step 2 restarts the submenu.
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
                                // Dismissing banner 1 returns to state 2 with itemCountC still 2
                                // and exitRequested still true. The keypad is therefore not reset,
                                // and the digits stay as typed.
                                this.state = 3;
                                this.bannerTicks = 1;
                            }
                        }
                        break;
                    case 3:
                        this.showPriceList();
                        break;
                    case 4:
                        // Only the first prompt can be cancelled. A confirmed dialog that returns
                        // null goes back to the price list.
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
                        // selectPlan takes the plan number counted from one.
                        Game.instance.selectPlan(selectedPlan + 1);
                        this.itemCountC = Game.instance.getTransactionStep();
                        if (this.itemCountC == 2)
                            this.startSubmenu();
                        this.hasMusic = false;
                        break;
                    case 7:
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
                        // initialUnits has two rows, so selectedPlan must be 0 or 1 here. Column 5
                        // is the gem amount granted, 60 or 130.
                        Player.gems += initialUnits[selectedPlan][5];
                        this.updateGemLabel();
                        this.advanceUnitState();
                        Game.instance.completeTransaction();
                        break;
                    case 8:
                        this.resetCommand(26);
                        this.resetCommand(29);
                        this.dispatchCommand(31);
                        this.bottomSprites[9].setText(this.getString(1, 255));
                        this.bottomSprites[10].setText(this.getString(1, 298));
                        this.bottomSprites[10].setTextStyle(1);
                        this.state = 3;
                        // Dismissing banner 4 clears exitRequested, so the keypad starts again
                        // with empty slots.
                        this.bannerTicks = 4;
                        break;
                    // An unknown step goes to the main menu when the transaction reports 6, and to
                    // the price list otherwise.
                    default:
                        if (step == 6) {
                            this.itemCountC = step;
                            this.updateMainMenu();
                        } else
                            this.showPriceList();
                        break;
                }
                break;
            case 3:
                this.bottomSprites[12].setVisible(true);
                this.bottomSprites[13].setVisible(true);
                this.bottomSprites[14].setVisible(false);
                this.bottomSprites[15].setVisible(false);
                // Banners 0, 1, 2 and 4 accept key 16 or 128. Banner 3 swaps in sprites 14 and 15,
                // and only key 256 leaves it, moving to state 5.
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
                this.handleMainMenuInput();
                break;
        }
        // States 5 and 6 leave the pressed keys uncleared at the end of the frame. Every other
        // state consumes them.
        if (bool)
            Game.clearKeys();
        this.updateCounterLabel();
        this.updateGemLabel();
        this.updateGoldLabel();
    }

    /**
     * Builds the message and button row of the purchase panel. A pending buy, back or bonus flag
     * takes priority over mode and is cleared once shown. An animFrame of -1 means no message, and
     * then the control visibility is left as it was.
     */
    private void refreshPurchaseMenu(int mode) {
        this.canAfford = false;
        this.animFrame = -1;
        this.animSpeed = 0;
        if (this.buying) {
            this.animFrame = 280;
            // With six or more stages counted, the buy message switches from 280 to 279.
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
            // Modes 0 and 1 read the currency kind from the row (6 for gold, 7 for gems). Any
            // other kind accepted by isBuyAction gets a generic message.
            switch (mode) {
                case 0:
                    this.animLoops
                        = frameData2[this.columnHeights[this.comboCount2]][5];
                    if (this.animLoops == 6) {
                        // In a frameData2 row, column 5 is the currency kind and column 4 the
                        // price. hitCount carries the price into the message.
                        if (Player.gold
                            >= frameData2[this.columnHeights[this.comboCount2]]
                                  [4]) {
                            this.animFrame = 224;
                            this.canAfford = true;
                            this.animSpeed = 1;
                        } else
                            this.animFrame = 325;
                    } else if (this.animLoops == 7) {
                        // canAfford selects which buttons show: 5, 14, 6 and 15 when true, 7 and
                        // 16 otherwise. Every gem price sets it, whether or not the gems suffice.
                        this.canAfford = true;
                        if (Player.gems
                            >= frameData2[this.columnHeights[this.comboCount2]]
                                  [4]) {
                            this.animFrame = 225;
                            this.animSpeed = 1;
                        } else
                            this.animFrame = 232;
                    } else if (isBuyAction(this.animLoops))
                        this.animFrame = 229;
                    this.hitCount
                        = (frameData2[this.columnHeights[this.comboCount2]]
                           [4]);
                    break;
                case 1:
                    this.animLoops
                        = spriteTable[this.columnHeights[this.comboCount2]][10];
                    // A quantity above maxQuantity only shows the shortage message for the row's
                    // currency and charges nothing.
                    if (this.quantity > this.maxQuantity) {
                        if (this.animLoops == 7) {
                            this.animFrame = 232;
                            this.canAfford = true;
                        } else
                            this.animFrame = 325;
                        break;
                    } else if (this.editMode == 0) {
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
                            (((spriteTable
                               [this.columnHeights[this.comboCount2]]
                               [2])),
                             true, Game.frameTime);
                        this.controls[8].setVisible(true);
                        int attribute = 2;
                        int frame = 25;
                        if ((spriteTable[this.columnHeights[this.comboCount2]]
                             [stageSpeedB(spriteTable)])
                            == 7) {
                            attribute = 1;
                            frame = 51;
                        }
                        this.controls[9].setAttribute(3, attribute);
                        this.controls[9].setAnimation(frame, true, Game.frameTime);
                        this.controls[9].setVisible(true);
                        this.controls[0].setText
                            (this.getString
                                 (1, ((spriteTable
                                       [this.columnHeights[this.comboCount2]]
                                       [0])
                                      % 1000)));
                        this.controls[0].setVisible(true);
                        this.controls[10].setVisible(true);
                        this.controls[3].setVisible(true);
                        this.controls[13].setVisible(true);
                        this.controls[4].setVisible(true);
                        this.bigSprites[85].setVisible(false);
                        this.bigSprites[86].setVisible(false);
                        this.bigSprites[87].setVisible(false);
                        this.bigSprites[88].setVisible(false);
                        this.bigSprites[1].setVisible(false);
                        return;
                    }
                    // The charge is the unit price times the quantity. A unit price of 25 with
                    // quantity 3 takes 75.
                    this.hitCount = spriteTable[this.columnHeights
                                                [this.comboCount2]][5] * this
                                                                             .quantity;
                    if (this.animLoops == 6) {
                        if (Player.gold >= spriteTable[this.columnHeights
                                                        [this.comboCount2]][5]) {
                            Player.gold -= this.hitCount;
                            // setRight mirrors the new gold into the session only when a session
                            // exists.
                            if (Session.current != null)
                                setRight(Player.gold);
                            this.updateGoldLabel();
                            this.advanceUnitState();
                            this.commitPurchase();
                            // The state is saved right after each charge, so the spent amount and
                            // the purchase are stored together.
                            Game.instance.saveState();
                            this.bigSprites[88].setVisible(true);
                        } else {
                            this.animFrame = 325;
                        }
                    } else if (this.animLoops == 7) {
                        this.canAfford = true;
                        if (Player.gems >= spriteTable[this.columnHeights
                                                        [this.comboCount2]][5]) {
                            Player.gems -= this.hitCount;
                            this.updateGemLabel();
                            this.advanceUnitState();
                            this.commitPurchase();
                            Game.instance.saveState();
                            this.bigSprites[88].setVisible(true);
                        } else {
                            this.animFrame = 232;
                        }
                    } else if (isBuyAction(this.animLoops)) {
                        this.animFrame = 230;
                    }
                    break;
                case 2:
                    this.canAfford = true;
                    // defaultRow holds a single row whose column 5 is a price of 10 gems.
                    if (Player.gems >= defaultRow[0][5]) {
                        this.animFrame = 225;
                        this.animSpeed = 1;
                    } else
                        this.animFrame = 232;
                    this.hitCount = defaultRow[0][5];
                    break;
                case 3:
                    String string = Game.instance.getProperty("IAP-Test");
                    String profiles = Game.instance.getProperty("IAP-Profiles");
                    string = string.trim();
                    // Message 258 appears only when IAP-Test is exactly "2" and IAP-Profiles lacks
                    // at least one of "5023" and "5025". Every other case gives 252 with the first
                    // button pair.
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
        if (this.animFrame != -1) {
            String string = this.getString(1, this.animFrame);
            Object head = null;
            Object tail = null;
            // a single '9' in the text is replaced by the amount
            int placeholder = string.indexOf('9');
            // Text containing "99" keeps its digits unchanged; only a lone '9' is replaced.
            int doubleNine = string.indexOf("99");
            if (placeholder != -1 && doubleNine == -1) {
                String suffix = string.substring(placeholder + 1);
                // Mode 3 replaces the '9' and the character before it with the string whose id is
                // hitCount, so the '9' must not be the first character.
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
            this.bigSprites[85].setVisible(false);
            this.bigSprites[86].setVisible(false);
            this.bigSprites[87].setVisible(false);
            this.bigSprites[88].setVisible(false);
            this.bigSprites[1].setVisible(false);
        }
        // The two button animations are always opposite. animSpeed 0 puts frame 43 on control 14
        // and 44 on 15, and animSpeed 1 swaps them.
        int firstFrame = this.animSpeed == 0 ? 43 : 44;
        int secondFrame = this.animSpeed == 1 ? 43 : 44;
        this.controls[14].setAnimation(firstFrame, true, Game.frameTime);
        this.controls[15].setAnimation(secondFrame, true, Game.frameTime);
    }
}
