package unnamed;

public final class MenuScreen extends Panel implements Component {
   public static int sharedCounter;
   public static int sharedIndex;
   public static int sharedOffset;
   private String[][] texts;
   private byte[][] layoutData;
   public static Component textSource;
   private byte[][] widgetData;
   private Button[] hudButtons;
   public static boolean initialized;
   private static boolean stageCleared;
   private int x;
   private int y;
   public static int screenIndex;
   private Button[] optionItems;
   private Button[] optionWidgets;
   private int itemStepX;
   private int itemStepY;
   private int itemStartX;
   private int itemStartY;
   private Button helpLabel;
   private Button pageCounterLabel;
   private int returnScreen;
   private static int stageScreen;
   private static int pauseScreen;
   private static int mainMenuScreen;
   private static int gameMenuScreen;
   private static int overlayOpenScreen;
   private static int overlayCloseScreen;
   private static int helpReturnScreen;
   private static int helpReturnMenuScreen;
   private static int optionsReturnScreen;
   private static int optionsReturnPauseScreen;
   private static int restartScreen;
   private static int retryScreen;
   private static Button[] sharedButtons = new Button[9];
   static boolean pendingRefresh;
   private static int[][] iconFrames = new int[][]{{57, 58, 59, 60, 55}, {61, 62, 63, 64, 56}};
   private Component[] slots;
   public static short[][] frameData2 = new short[18][];
   private int pendingAction;
   private boolean dirty;
   private static int lastSlot = -1;
   private static int lastItem = -1;
   private static int lastUpgrade = -1;
   private int levelIndex;
   private int savedLevelIndex;
   public static boolean gameStarted;
   public static int selectedLevel;
   public static boolean inMenu;
   public static boolean inGame;
   private static boolean resultPending;
   public static boolean showExtraOption;
   private int restartCounter;
   private Button minimapFrame;
   private Button minimapMarker;
   private Button[] minimapIcons;
   private Button[] minimapDots;
   private Component[] minimapTargets;
   /**
    * Per-level multipliers in thousandths, one for each of the 16 level indices.
    */
   private static int[] levelRates = new int[]{170, 50, 50, 80, 70, 80, 50, 50, 70, 80, 70, 70, 50, 50, 70, 80};
   private int[] choiceValues;
   private boolean[] choiceChanged;
   private int selectedOption;
   private int cursorRow;
   private int optionCount;
   private int lastOptionCount;
   private int visibleRows;
   private int dialogType;
   private boolean helpNeedsInit;
   private String[] helpPages;
   private int helpIndex;
   private int shownHelpIndex;
   private boolean creditsNeedInit;
   private int creditsY;
   private int creditsHeight;
   private int creditsTop;
   private int creditsBottom;
   private int scrollSpeed;
   static boolean needsResume;
   private boolean overlayShown;
   private Component controller;


   public final void initMinimap() {
      // Both layouts must be loaded before the widgets below are attached. Every minimap widget
      // goes on layer 32.
      this.loadLayoutData(this.layoutData, 33, 32);
      this.loadLayout(this.widgetData, 33, 32);
      this.minimapFrame = new Button(this);
      this.minimapIcons = new Button[5];
      this.minimapTargets = new Component[5];
      this.minimapMarker = new Button(this);
      this.minimapDots = new Button[6];
      this.attach(this.minimapFrame, 32);
      this.attach(this.minimapMarker, 32);
      this.minimapMarker.setLayer(32);
      this.minimapFrame.setLayer(32);

      for(int i = 0; i < this.minimapIcons.length; ++i) {
         this.minimapIcons[i] = new Button(this);
         this.attach(this.minimapIcons[i], 32);
         this.minimapIcons[i].setLayer(32);
      }

      for(int i = 0; i < this.minimapDots.length; ++i) {
         this.minimapDots[i] = new Button(this);
         this.attach(this.minimapDots[i], 32);
         this.minimapDots[i].setLayer(32);
      }

   }

   /**
    * Requires initMinimap to have run, since every widget here is created there.
    */
   private void hideMinimap() {
      this.minimapFrame.setActive(false);
      this.minimapFrame.setVisible(false);
      this.minimapMarker.setActive(false);
      this.minimapMarker.setVisible(false);

      for(int i = 0; i < this.minimapIcons.length; ++i) {
         this.minimapIcons[i].setActive(false);
         this.minimapIcons[i].setVisible(false);
      }

      for(int i = 0; i < this.minimapDots.length; ++i) {
         this.minimapDots[i].setActive(false);
         this.minimapDots[i].setVisible(false);
      }

   }

   // Scales a value by the per-level rate (rates are in thousandths).
   private int scaleByLevel(int value) {
      int level = this.levelIndex;
      // Integer division truncates. For example, value 200 at level 0 gives 200 * 170 / 1000 = 34.
      // levelIndex must stay within 0..15.
      return value * levelRates[level] / 1000;
   }

   public final void addMinimapTarget(Component target) {
      // Ignored while input is locked, or before initMinimap has created the slot array.
      if(Game.isInputLocked()) {
         return;
      }

      if(this.minimapTargets == null) {
         return;
      }

      boolean added = false;

      // Scanning stops at the first empty slot. A duplicate stored after a hole is not detected,
      // and the target is stored again.
      for(int i = 0; i < this.minimapTargets.length; ++i) {
         if(this.minimapTargets[i] == null) {
            this.minimapTargets[i] = target;
            added = true;
            break;
         }

         // On a duplicate, nothing is added, so the error line below is printed along with this
         // warning.
         if(this.minimapTargets[i] == target) {
            System.out.println("Warning!!Minimap_TargetStore_Add");
            break;
         }
      }

      // All five slots are full, or the target was a duplicate; either way it is dropped.
      if(!added) {
         System.out.println("Erro!!Minimap_TargetStore_Add");
      }

   }

   public final void removeMinimapTarget(Component target) {
      if(this.minimapTargets == null) {
         return;
      }

      for(int i = 0; i < this.minimapTargets.length; ++i) {
         // Only the first match is cleared, leaving a hole that addMinimapTarget reuses.
         if(this.minimapTargets[i] == target) {
            this.minimapTargets[i] = null;
            return;
         }
      }

   }

   public final void setSelection(int index, int value) {
      this.choiceValues[index] = value;
      this.choiceChanged[index] = true;
   }

   public final void updateOptionsMenu() {
      this.layoutOptionsMenu();
      if(Game.isKeyPressed(1)) {
         Game.app.playEffect(25);
         --this.selectedOption;
         --this.cursorRow;
         if(this.selectedOption < 0) {
            // The selection wraps around, but the cursor row is clamped to 0..visibleRows-1.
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
            if(this.dialogType == 2) {
               this.switchScreen(optionsReturnScreen, 33);
            } else if(this.dialogType == 5) {
               this.switchScreen(optionsReturnPauseScreen, 33);
            }

            // Cleared even when dialogType matched neither branch.
            this.dialogType = -1;
         }
      } else {
         switch(this.optionItems[this.selectedOption].getId()) {
         case 448: {
            Game.app.setMusicOn(!Game.app.isMusicOn());
            if(this.dialogType == 5) {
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
            this.helpNeedsInit = true;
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

         // Records the chosen row in slot 0 and marks it changed for whoever polls choiceChanged.
         this.setSelection(0, this.selectedOption);
         // After either of the first two entries, any output that is now switched off is
         // refreshed.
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
      // Five options normally, three (with three visible rows) for dialogType 5, and four when
      // showExtraOption is off. The trailing widgets are the ones dropped.
      this.optionCount = 5;
      this.visibleRows = 4;
      if(this.dialogType == 5) {
         this.optionCount -= 2;
         if(this.selectedOption >= this.optionCount) {
            this.selectedOption = 0;
         }

         --this.visibleRows;
      } else if(!showExtraOption) {
         --this.optionCount;
         if(this.selectedOption >= this.optionCount) {
            this.selectedOption = 0;
         }
      }

      // Rebuilt only when the count changes. A rebuild also resets the cursor and the selection to
      // the top.
      if(this.optionCount != this.lastOptionCount) {
         this.optionItems = new Button[this.optionCount];

         // Hides all five option widgets (4..8) first, then maps the first optionCount of them to
         // items.
         for(int i = 0; i < 5; ++i) {
            this.optionWidgets[i + 4].setVisible(false);
            if(i < this.optionItems.length) {
               this.optionItems[i] = this.optionWidgets[i + 4];
            }
         }

         // Shown only when there are more options than the four visible rows.
         this.optionWidgets[10].setVisible(this.optionCount > 4);
         this.optionWidgets[11].setVisible(this.optionCount > 4);
         this.lastOptionCount = this.optionCount;
         this.cursorRow = 0;
         this.selectedOption = 0;
      }

   }

   private void refreshOptionsMenu() {
      int offset;
      int firstIndex;
      // The first visible option is the selection minus its row, wrapped into range. For example,
      // with 5 options, selection 1 and cursor row 3: (1 - 3 + 5) % 5 = 3, so rows show options 3,
      // 4, 0, 1. The result goes negative only if the row exceeds the selection by more than
      // optionCount, and then everything resets to the top.
      if((firstIndex = ((offset = this.selectedOption - this.cursorRow) + this.optionCount) % this.optionCount) < 0) {
         firstIndex = 0;
         this.cursorRow = 0;
         this.selectedOption = 0;
      }

      for(int i = 0; i < this.optionItems.length; ++i) {
         this.optionItems[i].setVisible(false);
      }

      // At most four rows are drawn. optionWidgets[0..3] are the row cursors, with frame 48 on the
      // cursor row and 49 elsewhere.
      for(int row = 0; row < 4 && row < this.optionItems.length; ++row) {
         int position = firstIndex + row;
         int index = position % this.optionCount;
         this.optionItems[index].setVisible(true);
         // dialogType 5 keeps the positions from its loaded layout.
         if(this.dialogType != 5) {
            this.optionItems[index].setPosition(this.itemStartX + this.itemStepX * row, this.itemStartY + this.itemStepY * row);
         }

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
      // From here on, hudButtons[0] and [1] refer to widgets 151 and 152.
      this.hudButtons[0] = first;
      this.hudButtons[1] = second;
   }

   public final void updateConfirmDialog() {
      Button title = (Button)this.getWidget(431);
      // choiceValues[2] is 0 for the first answer and 1 for the second. choiceChanged[2] is
      // cleared after handling so each answer acts once.
      switch(this.dialogType) {
      case 0:
         title.setText(this.getString(1, 287));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               this.pendingAction = 1;
               this.openScreen(36);
            } else if(this.choiceValues[2] == 1) {
               // Saved here so that the retry in case 9 can restore the same level.
               this.levelIndex = selectedLevel + 1;
               this.savedLevelIndex = this.levelIndex;
               this.switchScreen(stageScreen, 10);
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
            if(this.choiceValues[2] == 0) {
               Game.app.resetPlay();
               this.resetHudButtons();
               // pendingAction -1 makes the message dialog skip its confirm branch. The dialog
               // then waits for back, handled in its case 2.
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
               this.switchScreen(pauseScreen, 35);
            }

            Game.app.playEffect(26);
            this.choiceChanged[2] = false;
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(pauseScreen, 35);
            return;
         }
         break;
      case 4:
      case 7: {
         int target = this.dialogType == 4 ? mainMenuScreen : gameMenuScreen;
         title.setText(this.getString(1, 24));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               // Exits without clearing choiceChanged[2]. In cases 4, 7, 8, 9 and 11, any value
               // other than 0 or 1 leaves the flag set.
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
               this.switchScreen(restartScreen, 39);
               this.choiceChanged[2] = false;
               // Restarting always begins the counter from zero.
               this.restartCounter = 0;
            } else if(this.choiceValues[2] == 1) {
               Game.app.playEffect(26);
               this.switchScreen(gameMenuScreen, 35);
               this.choiceChanged[2] = false;
            }
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(gameMenuScreen, 35);
            return;
         }
         break;
      case 9:
         title.setText(this.getString(1, 285));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               Game.app.playEffect(26);
               // Restores the level chosen in case 0, discarding any later change to levelIndex.
               this.levelIndex = this.savedLevelIndex;
               this.switchScreen(retryScreen, 39);
               this.choiceChanged[2] = false;
            } else if(this.choiceValues[2] == 1) {
               Game.app.playEffect(26);
               this.switchScreen(gameMenuScreen, 35);
               this.choiceChanged[2] = false;
            }
         }

         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.switchScreen(gameMenuScreen, 35);
         }
         break;
      case 10:
         title.setText(this.getString(1, 287));
         if(this.choiceChanged[2]) {
            if(this.choiceValues[2] == 0) {
               this.applyChoice();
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
      // While the dialog is locked, no key is read and no widget is touched.
      if(Game.isDialogLocked()) {
         return;
      }

      Widget confirmButton = (Button)this.getWidget(422);
      Widget backButton = (Button)this.getWidget(423);
      Button detail = (Button)this.getWidget(421);
      switch(this.dialogType) {
      case 2:
         confirmButton.setVisible(false);
         backButton.setVisible(true);
         if(Game.isKeyPressed(256)) {
            Game.app.playEffect(24);
            this.closeScreen(36);
            this.switchScreen(pauseScreen, 35);
            return;
         }
         break;
      case 12:
         // Reached after finishStage on a cleared stage. Key 16 enters play and closes this
         // dialog.
         if(Game.isKeyPressed(16)) {
            Game.app.showMessage(textSource.getString(0, 20), 0);
            this.openScreen(22);
            gameStarted = true;
            inGame = true;
            inMenu = false;
            ((Button)this.getWidget(163)).setVisible(!gameStarted);
            Game.app.resetInput();
            Game.app.setMode(-1);
            Game.app.resumeLoop();
            Game.app.playEffect(25);
            this.closeScreen(36);
            this.dialogType = -1;
            return;
         }
         break;
      default:
         // Only a pending action shows the confirm button. Confirming clears the last slot, item
         // and upgrade selections to -1 and deactivates this panel.
         if(this.pendingAction != -1) {
            confirmButton.setVisible(true);
            backButton.setVisible(false);
            detail.setText(this.getString(1, 234));
            if(Game.isKeyPressed(16)) {
               Game.app.playEffect(26);
               this.closeScreen(36);
               this.openScreen(24);
               lastSlot = -1;
               lastItem = -1;
               lastUpgrade = -1;
               this.resetSelection();
               this.setActive(false);
            }
         }
         break;
      }

   }

   public final void updateHelpScreen() {
      if(this.helpNeedsInit) {
         // Built lazily after the options menu sets helpNeedsInit. Each page joins two group-16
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
         this.helpNeedsInit = false;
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
         if(this.dialogType != 3 && this.dialogType != 2 && this.dialogType != 5) {
            if(this.dialogType == 6) {
               this.switchScreen(helpReturnMenuScreen, 37);
            }
         } else {
            this.switchScreen(helpReturnScreen, 37);
         }
      }

      // Wraps the page index into 0..12, so -1 becomes 12 and 13 becomes 0. This only works
      // because the index moves by at most one step per call.
      this.helpIndex = (this.helpIndex + 13) % 13;
      // The label is rewritten only when the page changes, not every frame.
      if(this.helpIndex != this.shownHelpIndex) {
         this.helpLabel.setText(this.helpPages[this.helpIndex]);
         this.pageCounterLabel.setText(new StringBuffer().append(this.helpIndex + 1).append("/").append(13).toString());
         this.shownHelpIndex = this.helpIndex;
      }

   }

   public final void updateCreditsScreen() {
      if(this.creditsNeedInit) {
         Button credits = (Button)this.getWidget(435);
         // Scrolling starts at mid-screen. creditsBottom is derived from creditsTop, which must
         // already be set.
         this.creditsY = Game.app.getScreenHeight() / 2;
         this.creditsBottom = this.creditsTop + credits.getHeight();
         this.scrollSpeed = Game.utils.scale(2);
         String template = this.getString(15, 0);
         String version = Game.app.readAppProperty("MIDlet-Version");
         // The template must contain "$0". Otherwise indexOf returns -1 and substring throws
         // StringIndexOutOfBoundsException.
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

      // The speed chosen at the end of the previous call is applied here, so a held key takes
      // effect one frame later.
      this.creditsY -= this.scrollSpeed;
      Button credits = (Button)this.getWidget(435);
      credits.setPosition(credits.getX(), this.creditsY);
      // Wrap the scrolling text around at both ends.
      if(this.creditsY + this.creditsHeight < this.creditsTop) {
         this.creditsY = this.creditsBottom;
      }

      // Text pushed below the bottom edge reappears fully above the top, so reverse scrolling also
      // loops.
      if(this.creditsY > this.creditsBottom) {
         this.creditsY = this.creditsTop - this.creditsHeight;
      }

      // A held key 1 reverses the scroll at five times the normal speed. Key 2 speeds it up by the
      // same factor.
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
      int unlocked = 0;

      for(int i = 0; i < spriteTable.length; ++i) {
         // An entry unlocks when its state is a buy state and its required level is at most one
         // above the player's. State 1 becomes 4, state 2 becomes 5, and any other state becomes
         // 3.
         if(isBuyAction(spriteTable[i][10]) && spriteTable[i][4] <= Player.level + 1) {
            short state;
            int newState;
            if((state = spriteTable[i][10]) == 1) {
               newState = 4;
            } else if(state == 2) {
               newState = 5;
            } else {
               newState = 3;
            }

            spriteTable[i][10] = (short)newState;
            ++unlocked;
         }
      }

      // Every frameData2 row must be filled before this runs, because rows start out null and
      // would throw here.
      for(int i = 0; i < frameData2.length; ++i) {
         if(isBuyAction(frameData2[i][5]) && frameData2[i][3] <= Player.level + 1) {
            short state;
            int newState;
            if((state = frameData2[i][5]) == 1) {
               newState = 4;
            } else if(state == 2) {
               newState = 5;
            } else {
               newState = 3;
            }

            frameData2[i][5] = (short)newState;
            ++unlocked;
         }
      }

      // One unlock gets the singular notice and several get the plural one. cb() runs only when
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

      this.cb();
   }

   public final void finishStage() {
      // A cleared stage shows a confirm-only message and sets dialogType 12, so
      // updateMessageDialog waits for key 16. Otherwise it returns straight to returnScreen.
      if(stageCleared) {
         this.closeScreen(38);
         this.openScreen(36);
         this.closeScreen(21);
         ((Button)this.getWidget(421)).setText(this.getString(1, 317));
         ((Button)this.getWidget(423)).setVisible(false);
         ((Button)this.getWidget(422)).setVisible(true);
         this.dialogType = 12;
         this.pendingAction = -1;
      } else {
         this.switchScreen(this.returnScreen, 2);
      }

      // Cleared on both paths.
      resultPending = false;
   }

   public final void updatePauseState() {
      // When suspended, leaves screen 22 for screen 2 and clears both flags. Otherwise needsResume
      // is set again on every call.
      if(Game.app.isSuspended()) {
         this.closeScreen(22);
         this.openScreen(2);
         needsResume = false;
         inGame = false;
         return;
      }

      needsResume = true;
   }

   public final void showOverlay() {
      // The flag makes repeated calls no-ops, so the screen transition is not replayed.
      if(this.overlayShown) {
         return;
      }

      this.overlayShown = true;
      this.switchScreen(overlayOpenScreen, 4);
   }

   public final void hideOverlay() {
      // Does nothing unless showOverlay ran first. The transition is started before the flag is
      // cleared.
      if(!this.overlayShown) {
         return;
      }

      this.switchScreen(overlayCloseScreen, 4);
      this.overlayShown = false;
   }

   public final void showWithTip(int screen, boolean flag) {
      this.showScreen(screen, flag);
      Component tipTitle = (Component)this.getWidget(459);
      Component tipBody = (Component)this.getWidget(458);
      // The tip is set only if both widgets exist on the shown screen.
      if(tipTitle != null && tipBody != null) {
         // Tip i uses strings 2i and 2i+1 of group 16, the same pairs as the help pages. For
         // example, tip 3 uses strings 6 and 7.
         int tipIndex = Game.utils.randomInt(0, 10);
         String title = this.getString(16, tipIndex << 1);
         String body = this.getString(16, (tipIndex << 1) + 1);
         tipTitle.setText(title);
         tipBody.setText(body);
      }

   }

   public final void clearSlot(int index) {
      if(Game.isInputLocked()) {
         return;
      }

      // Negative indices are ignored, and so is every call while input is locked.
      if(index >= 0) {
         this.slots[index] = null;
      }

   }

   public final Component getController() {
      return this.controller;
   }

   public final Component getFallbackWidget() {
      return null;
   }

   public final Component findWidget(int group, int id) {
      // Returns null while the dialog is locked, so callers must handle null.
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
}
