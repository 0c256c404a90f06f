package unnamed;

/**
 * Screen with four tabs and a modal dialog. comboCount2 is the current tab, and closing a dialog
 * returns to previousMode.
 */
public final class MenuScreen extends Panel implements Component {

    public static int activeState;

    public static int lifeCount;

    public static int coinCount;

    public static int extraCount;

    public static int cursorColumn;

    private String[][] messageTable;

    private byte[][] stageData;

    public static boolean busy;

    private int pageIndex;

    private int dialogState;

    public static boolean[][] cellEnabled = { {false, true, true}, {true, true, true},
        {true, true, true}, {true, true, true}, {true, true, true}};

    private Button[] navBtns;

    private Button[] dialogBtns;

    private int animFrame;

    private int animSpeed;

    private short[][] cachedRows;

    private static int returnScreen;

    private static int configValue11;

    private static int configValue13;

    private static Button[] sharedButtons = new Button[9];

    private static int lastSelection = -1;

    private static int[][] buttonRows = { {57, 58, 59, 60, 55}, {61, 62, 63, 64, 56}};

    /**
     * Two rows in the same column layout as frameData2 rows, shown in the sidebar of tabs 2 and 3.
     * selectedRows for those tabs must therefore stay 0 or 1.
     */
    private static short[][] initialUnits = { {
            216, 219, 0, 0, 0, 60, 235, 0, 0, 0, 7
        }, {
            218, 220, 4, 0, 0, 130, 236, 0, 0, 0, 7
        } };

    /**
     * Row list of tab 0. refreshDetailPanel takes its length (18) as the row count and reads
     * columns up to 15, so every row needs at least 16 entries before that tab is drawn.
     */
    public static short[][] frameData2 = new short[18][];

    private int mode;

    private int previousMode;

    private int exitAction;

    private boolean confirmEnabled;

    private boolean buying;

    private boolean purchased;

    private int activeAction;

    private int confirmCursor;

    private int totalCost;

    private int purchaseStep;

    private int quantity;

    private int feedbackCode;

    private int comboCount2;

    private int lastComboCount2;

    /**
     * Number of tabs. Tab changes wrap modulo this value, so -1 becomes 3 and 4 becomes 0.
     */
    private static int columnCount = 4;

    /**
     * Per tab, selectedRows holds the data row and topRows the slot (0 to 2) of the three-slot
     * window where that row is drawn.
     */
    private int[] selectedRows;

    private int[] topRows;

    private int[] rowCounts;

    private boolean showPageFlag;

    private boolean upgradePending;

    private int actionState;

    private static int promptStage;

    public static int currencyId;

    public static boolean confirming;

    public static boolean flipLayout;

    /**
     * 处理确认对话框中的按键输入
     */
    private void doDetail(int keyCode) {
        // With no action bound, any key other than 3 closes the dialog and returns to the previous
        // mode.
        if (activeAction == -1 && keyCode != 3) {
            resetCommand(25);
            mode = previousMode;
            return;
        }
        // These actions are plain yes/no confirmations, so they take the key-0 path whatever
        // keyCode was passed.
        if (activeAction == 280 || activeAction == 281 || activeAction == 279) {
            keyCode = 0;
        }

        switch (keyCode) {
            case 0 :
                handleNavigation();
                break;

            case 1 :
                // Step 0 picks the quantity. Here quantity is zero-based, so 0 means one item.
                if (purchaseStep == 0) {
                    // 选择购买数量
                    if (GameCanvas.isKeyPressed(4)) {
                        GameCanvas.instance.playSound(25);
                        quantity--;
                        // Clamped at 0, which is one item. Frame 95 marks the lower limit.
                        if (quantity <= 0) {
                            quantity = 0;
                            dialogBtns[12].setAnimation(95, true, GameCanvas.tick);
                        } else {
                            dialogBtns[12].setAnimation(94, true, GameCanvas.tick);
                        }
                    } else if (GameCanvas.isKeyPressed(8)) {
                        GameCanvas.instance.playSound(25);
                        quantity++;

                        short[][] t = entries;
                        int roomid = selectedRows[comboCount2];
                        stageSpeedB(t);

                        int count = Player.getOwnedCount(keyToDirection(t[roomid][0]));
                        // The upper limit keeps owned plus bought within column 8. A limit of 10
                        // with 3 owned caps quantity at 6, displayed as 7.
                        if (quantity >= t[roomid][8] - count - 1) {
                            quantity = t[roomid][8] - count - 1;
                            dialogBtns[12].setAnimation(96, true, GameCanvas.tick);
                        } else {
                            dialogBtns[12].setAnimation(94, true, GameCanvas.tick);
                        }
                    } else {
                        if (GameCanvas.isKeyPressed(16)) {
                            GameCanvas.instance.playSound(25);
                            // Confirming turns the zero-based index into the real count before
                            // step 1, so commitPurchase receives the number bought.
                            quantity++;
                            purchaseStep = 1;
                            refreshPurchaseMenu(comboCount2);
                            break;
                        }
                        if (GameCanvas.isKeyPressed(256)) {
                            GameCanvas.instance.playSound(24);
                            resetCommand(25);
                            mode = previousMode;
                        }
                    }
                    dialogBtns[2].setText("" + (quantity + 1));
                    dialogBtns[3].setText(
                            "" + (entries[selectedRows[comboCount2]][5] * (quantity + 1)));
                    break;
                }

                if (GameCanvas.isKeyPressed(4)) {
                    GameCanvas.instance.playSound(25);
                    confirmCursor--;
                } else if (GameCanvas.isKeyPressed(8)) {
                    confirmCursor++;
                    GameCanvas.instance.playSound(25);
                } else if (GameCanvas.isKeyPressed(16)) {
                    // Stays true when the dialog should close back to previousMode. Actions that
                    // move to another tab clear it.
                    boolean quitStatFlag = true;
                    if (confirmCursor == 0) {
                        GameCanvas.instance.playSound(26);
                        switch (activeAction) {
                            case 226 :
                                // Deducted before the labels are refreshed, so they show the new
                                // balance.
                                Player.gold -= totalCost;
                                if (GameState.player != null) {
                                    setRight(Player.gold);
                                }
                                updateGoldLabel();
                                // The state is advanced before commitPurchase, which reads the
                                // same selected row.
                                advanceUnitState();
                                commitPurchase();
                                GameCanvas.instance.updateStatus();
                                break;

                            case 227 :
                                Player.gems -= totalCost;
                                updateGemLabel();
                                advanceUnitState();
                                commitPurchase();
                                GameCanvas.instance.updateStatus();
                                break;

                            case 231 :
                                // Switches to tab 2 instead of closing. feedbackCode 3 marks tab 2
                                // as chosen, following the 1 + tab index rule in handleConfirm.
                                quitStatFlag = false;
                                resetCommand(25);
                                mode = 0;
                                comboCount2 = 2;
                                feedbackCode = 3;
                                handleConfirm();
                                break;

                            case 232 :
                                quitStatFlag = false;
                                resetCommand(25);
                                mode = 0;
                                comboCount2 = 3;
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
                        mode = previousMode;
                    }
                } else if (GameCanvas.isKeyPressed(256)) {
                    GameCanvas.instance.playSound(24);
                    resetCommand(25);
                    mode = previousMode;
                }
                // Wraps the cursor between the two buttons, so -1 becomes 1 and 2 becomes 0.
                confirmCursor = (confirmCursor + 2) % 2;
                // When confirming is disabled, the select key only closes the dialog.
                if (!confirmEnabled && GameCanvas.isKeyPressed(16)) {
                    GameCanvas.instance.playSound(26);
                    resetCommand(25);
                    mode = previousMode;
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
                    // Action 258 never proceeds, so yes on it closes the dialog like no.
                    if (confirmCursor == 0 && activeAction != 258) {
                        quitStatFlag = false;
                        resetCommand(25);
                        // Yes moves to mode 2 and restarts its prompt from stage 1.
                        mode = 2;
                        actionState = 0;
                        promptStage = 1;
                    }
                    if (quitStatFlag) {
                        resetCommand(25);
                        mode = previousMode;
                    }
                }
                confirmCursor = (confirmCursor + 2) % 2;
                break;

            default :
                break;
        }

        // 更新2个按钮的动画状态
        int button0 = confirmCursor == 0 ? 43 : 44;
        // Frame 43 marks the highlighted choice. Cursor 0 lights button 14 and cursor 1 lights
        // button 15.
        int button1 = confirmCursor == 1 ? 43 : 44;
        dialogBtns[14].setAnimation(button0, true, GameCanvas.tick);
        dialogBtns[15].setAnimation(button1, true, GameCanvas.tick);
    }

    /**
     * 处理是/否选择的按键输入
     */
    private void handleNavigation() {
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

                switch (activeAction) {
                    case 224 :
                        Player.gold -= totalCost;
                        if (GameState.player != null) {
                            setRight(Player.gold);
                        }
                        updateGoldLabel();
                        // Called twice, so a tab-0 row moves two stages, for example 0 → 3 → 8. On
                        // tab 1 the second call has no effect, because 6 and 7 have no successor.
                        advanceUnitState();
                        advanceUnitState();
                        GameCanvas.instance.updateStatus();
                        quitStatFlag = false;
                        // The dialog stays open and the purchase menu is redrawn with purchased
                        // set.
                        purchased = true;
                        refreshPurchaseMenu(comboCount2);
                        break;

                    case 225 :
                        Player.gems -= totalCost;
                        updateGemLabel();
                        advanceUnitState();
                        advanceUnitState();
                        GameCanvas.instance.updateStatus();
                        quitStatFlag = false;
                        purchased = true;
                        refreshPurchaseMenu(comboCount2);
                        break;

                    case 231 :
                        quitStatFlag = false;
                        resetCommand(25);
                        mode = 0;
                        comboCount2 = 2;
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
                        mode = 0;
                        comboCount2 = 3;
                        feedbackCode = 4;

                        handleConfirm();

                        for (int i = 0; i < 3; i++) {
                            navBtns[i + 89].setVisible(false);
                            navBtns[i + 92].setVisible(false);
                        }
                        break;

                    case 281 :
                        // With six or more counted stages the purchase menu opens instead of
                        // advancing the row directly.
                        if (countNineStages() >= 6) {
                            quitStatFlag = false;
                            buying = true;
                            refreshPurchaseMenu(comboCount2);
                        } else {
                            advanceUnitState();
                            GameCanvas.instance.updateStatus();
                        }
                        // Set on every yes path here so the current tab is redrawn on the next
                        // frame.
                        showPageFlag = true;
                        break;

                    default :
                        break;
                }
            } else if (confirmCursor == 1) {
                GameCanvas.instance.playSound(24);
                showPageFlag = true;
            }
            if (quitStatFlag) {
                resetCommand(25);
                mode = previousMode;
            }
        } else if (GameCanvas.isKeyPressed(256)) {
            GameCanvas.instance.playSound(24);
            resetCommand(25);
            mode = previousMode;
            showPageFlag = true;
        }
        confirmCursor = (confirmCursor + 2) % 2;
    }

    /**
     * 将编号 206～210 换算为序号，其他编号返回 -1
     */
    private static int keyToDirection(int keycode) {
        // -1 marks a code with no owned-item slot, and commitPurchase skips it. The mapping is not
        // in code order: 206 → 1, 207 → 0, 210 → 2.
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
        // While sync is suspended nothing is recorded, although doDetail has already deducted the
        // price.
        if (GameCanvas.isSyncSuspended()) {
            return;
        }

        int direction = keyToDirection(entries[selectedRows[comboCount2]][0]);
        // Holds the count, already made one-based when step 1 began.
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
        // Only tabs 0 and 1 have state transitions. On tabs 2 and 3 this does nothing.
        if (comboCount2 == 0) {
            short buildingStage = frameData2[selectedRows[comboCount2]][5];
            int newStage = -1;

            // Stages 8 and 9 toggle between each other and also update the recent-stage record.
            // Unlisted values are left unchanged.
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
                    updateRecentStage(selectedRows[comboCount2], true);
                    break;
                case 9 :
                    newStage = 8;
                    updateRecentStage(selectedRows[comboCount2], false);
                    break;
                default :
                    break;
            }
            if (newStage != -1) {
                frameData2[selectedRows[comboCount2]][5] = (short) newStage;
                return;
            }
        } else if (comboCount2 == 1) {
            // Tab 1 uses column 10: states 1 and 4 go to 6, and 2 and 5 go to 7. Other states stay
            // as they are.
            short state = entries[selectedRows[comboCount2]][10];
            int newState = -1;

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
                entries[selectedRows[comboCount2]][10] = (short) newState;
            }
        }
    }

    /**
     * 将类型 2、5、7 换算为 1、4、6，同时数值乘以 300
     */
    public static void convertVariables(short[][] rowsOrig) {
        // Rewrites rows in place. The type and value columns are located by stageSpeedB and
        // stageSpeedA.
        for (int i = 0; i < rowsOrig.length; i++) {
            short plyId = rowsOrig[i][stageSpeedB(rowsOrig)];
            short value = rowsOrig[i][stageSpeedA(rowsOrig)];
            if (plyId == 2 || plyId == 5 || plyId == 7) {
                switch (plyId) {
                    case 2 :
                        plyId = 1;
                        // The product narrows back to a short, so values must lie within ±109 to
                        // survive ×300. For example, 5 becomes 1500.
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
        // Buttons 85 and 86 are hidden on every call, before any key is handled.
        navBtns[85].setVisible(false);
        navBtns[86].setVisible(false);

        if (GameCanvas.isKeyPressed(4)) {
            comboCount2--;
            showPageFlag = true;
            GameCanvas.instance.playSound(25);
        } else if (GameCanvas.isKeyPressed(8)) {
            comboCount2++;
            showPageFlag = true;
            GameCanvas.instance.playSound(25);
        } else if (!GameCanvas.isKeyPressed(16) && !GameCanvas.isKeyPressed(2)) {
            if (GameCanvas.isKeyPressed(256)) {
                GameCanvas.instance.playSound(24);
                int nshotcur;
                // Leaving is allowed only with 1 to 6 counted stages. Otherwise the purchase menu
                // opens in mode 1 and returns to this mode when closed.
                if ((nshotcur = countNineStages()) <= 0 || nshotcur > 6) {
                    previousMode = mode;
                    mode = 1;
                    buying = true;
                    refreshPurchaseMenu(comboCount2);
                    dispatchCommand(25);
                    return;
                }
                GameCanvas.instance.playSound(24);
                // Actions 3 and 4 keep exitAction, while the others reset it to -1. Actions 3 to 5
                // also save before leaving.
                switch (exitAction) {
                    case 0 :
                    case 1 :
                        switchScreen(returnScreen, 24);
                        exitAction = -1;
                        confirming = false;
                        break;
                    case 2 :
                        resetCommand(24);
                        dispatchCommand(10);
                        exitAction = -1;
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
                        exitAction = -1;
                        confirming = false;
                        saveGame();
                        break;
                    default :
                        break;
                }
            }
        } else {
            GameCanvas.instance.playSound(26);
            feedbackCode = 1 + comboCount2;
            showPageFlag = true;
            // 强制在下次刷新时重新初始化标签页
            lastComboCount2 = -1;
        }
        // Normalizes after the ±1 change. With 4 tabs, -1 becomes 3 and 4 becomes 0.
        comboCount2 = (comboCount2 + columnCount) % columnCount;
        changeSelection();
        closeMenus();
    }

    /**
     * 刷新标签按钮的高亮显示
     */
    private void closeMenus() {
        // Skipped while rendering is suspended. The highlight is rebuilt on the next call.
        if (GameCanvas.isRenderSuspended()) {
            return;
        }
        for (int i = 0; i < columnCount; i++) {
            int btnBaseState = 24;
            // Each tab has its own frames, spaced by two, and the selected tab uses the frame one
            // below. For example, tab 1 shows 23 and 27 instead of 24 and 28.
            int btnHiliteState = 26 + (i << 1);
            if (i == comboCount2) {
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
        // Nothing is saved without a player. writeRecord runs only if save() left the player
        // unsaved, and flush runs either way.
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
        // Runs only on a tab change. handleConfirm sets lastComboCount2 to -1 to force it.
        if (lastComboCount2 != comboCount2) {
            lastComboCount2 = comboCount2;
            showPageFlag = true;
            GameCanvas.resetSelection();

            // Tabs 2 and 3 show the sidebar built from initialUnits, while tabs 0 and 1 show the
            // three-slot list.
            if (comboCount2 != 3 && comboCount2 != 2) {
                setSidebarVisible(false);
                setSlotsVisible(true);
            } else {
                setSlotsVisible(false);
                setSidebarVisible(true);
                navBtns[81].setVisible(false);
            }
            switch (comboCount2) {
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
            // The sidebar always shows row 0 of initialUnits in slot 1.
            loadTable(1, 0, initialUnits);
            updateSlotLabel(1, 0, initialUnits);
            updatePriceLabel(initialUnits);
            navBtns[21].setVisible(true);
            navBtns[26].setVisible(true);

            navBtns[84].setVisible(comboCount2 == 3);
            navBtns[83].setVisible(true);

            // Button 95 appears only on tab 2, with the fixed amount 1000.
            navBtns[95].setVisible(comboCount2 == 2);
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
        for (int i = 17; i < 81; i++) {
            navBtns[i].setVisible(b);
        }
        navBtns[82].setVisible(b);
    }

    /**
     * 隐藏详细画面的控件
     */
    private void hideDetailControls(boolean b) {
        for (int i = 52; i <= 75; i++) {
            navBtns[i].setVisible(false);
        }
        navBtns[82].setVisible(false);
        navBtns[81].setVisible(false);
    }

    /**
     * 刷新标签页 0 的列表和能力等级显示
     */
    private void refreshDetailPanel() {
        rowCounts[comboCount2] = frameData2.length;

        // Input is ignored during an upgrade animation so the selection cannot move under it.
        if (!upgradePending) {
            handleTabInput(comboCount2);
        }

        // Redraws only when flagged, or while an upgrade animation has to be polled every frame.
        if (!showPageFlag && !upgradePending) {
            return;
        }

        showPageFlag = false;

        // The first visible row is the selected row minus its slot, wrapped below 0. Row 0 in slot
        // 1 with 18 rows starts at 17, giving rows 17, 0 and 1.
        int i1 = selectedRows[comboCount2] - topRows[comboCount2];

        if (i1 < 0) {
            i1 += rowCounts[comboCount2];
        }

        for (int i = 0; i < 3; i++) {
            loadTable(i, i1, frameData2);
            updateSlotLabel(i, i1, frameData2);
            updatePriceLabel(frameData2);
            updateSlotBadge(i, i1, frameData2);
            updateSlotButton(i, i1, frameData2);
            setRowLabels(i, i1, frameData2);
            updateSubLabel(frameData2);
            i1++;
            // Wraps past the last row back to 0.
            if (i1 >= rowCounts[comboCount2]) {
                i1 -= rowCounts[comboCount2];
            }
        }

        // 第1行等级
        {
            short tmp = frameData2[selectedRows[comboCount2]][15];

            int lv = tierIndex(tmp, 0, 15, 20, 30, 40);
            // Pips up to index lv use frame 34 and later ones use 33. An lv of 4 or more lights
            // all five, and a negative lv lights none.
            for (int i = 0; i < 5; i++) {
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
            // Column 12 is multiplied by 100 and passed through the converter before the
            // thresholds apply.
            int tmp = converter.scale(frameData2[selectedRows[comboCount2]][12] * 100);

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
            short tmp = frameData2[selectedRows[comboCount2]][13];
            int lv = tierIndex(tmp, 0, 9, 16, 20, 200);
            // lv 5 exceeds every pip index from 0 to 4, so all five light.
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
            short tmp = frameData2[selectedRows[comboCount2]][14];
            // Inverted, so a value in the lowest tier gives lv 4 and lights every pip.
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

        navBtns[72].setVisible(true);
        navBtns[73].setVisible(true);
        navBtns[74].setVisible(true);
        navBtns[75].setVisible(true);
    }

    /**
     * 设置列表一行的底图和选中标记
     */
    private void loadTable(int itemId, int selected, short[][] arr) {
        int btn2Animation = 36;

        // Slots below 3 also own a selection frame at 17 + slot. Both markers start hidden and are
        // shown again below when they apply.
        navBtns[itemId + 76].setVisible(false);
        if (itemId < 3) {
            navBtns[itemId + 17].setVisible(false);
        }

        if (isBuyAction(arr[selected][stageSpeedB(arr)])) {
            btn2Animation = 38;
            navBtns[itemId + 76].setVisible(true);
        }

        // The selection frame appears only on the slot holding the selected row, and only after a
        // tab has been chosen (feedbackCode non-zero).
        if (itemId == topRows[comboCount2] && feedbackCode != 0) {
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
        // Tab 0 icons come from sheet 9 and other tabs from sheet 13. Column 2 gives the frame.
        int btn5State = 13;

        if (comboCount2 == 0) {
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
        // The name string id is column 0 modulo 1000, so 1207 reads entry 207.
        navBtns[81].setText(getString(1, arr[selectedRows[comboCount2]][0] % 1000));
        navBtns[81].setVisible(true);
    }

    /**
     * 显示选中行的说明文字
     */
    private void updateSubLabel(short[][] arr) {
        short status = arr[selectedRows[comboCount2]][1];

        navBtns[83].setVisible(false);
        navBtns[82].setVisible(false);

        // The description shows only once a tab has been chosen. Tabs 1 and 2 use label 83, and
        // tabs 0 and 3 use label 82.
        if (feedbackCode != 0) {
            if (comboCount2 == 1 || comboCount2 == 2) {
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
        short actionCode = arr[selected][stageSpeedB(arr)];
        // Special and upgrade rows carry no badge. Code 6 and any other plain code share sprite 2,
        // frame 52.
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
        short actionCode = arr[selected][stageSpeedB(arr)];
        boolean isBuy = isBuyAction(actionCode);
        boolean isUpgrade = isUpgradeAction(actionCode);
        boolean isSpecial = isSpecialAction(actionCode);
        boolean visible = true;
        int picture = 1;
        int status = 40;
        if (isBuy) {
            if (itemId == topRows[comboCount2] && feedbackCode != 0) {
                status = 40;
            }
        } else if (isUpgrade) {
            // Animation 58 marks an upgrade in progress. Returning early leaves it playing until
            // it finishes.
            if (navBtns[itemId + 40].getAnimation() == 58) {
                if (!navBtns[itemId + 40].isAnimationFinished()) {
                    return;
                }
                // Once the animation ends, the row advances one state and the slot is redrawn with
                // the new code.
                advanceUnitState();

                updateSlotButton(itemId, selected, arr);

                upgradePending = false;
                showPageFlag = true;
            } else {
                status = 57;
                // Starting the animation on the selected slot sets upgradePending. That keeps
                // refreshDetailPanel redrawing every frame and blocks tab input.
                if (itemId == topRows[comboCount2] && feedbackCode != 0) {
                    status = 58;
                    upgradePending = true;
                }
            }
        } else if (isSpecial) {
            picture = 20;
            // Code 8 uses frame 0, and other special codes use frame 1.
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
}
