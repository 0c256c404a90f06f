package unnamed;

// Menu screen: lays out and animates its buttons and bars, runs the sliding
// panel animation and keeps the stage tables.
public final class MenuScreen extends Panel implements Component
{
	public static int rowTwoWidth;
	public static int slideSpeed;
	public static int barInset;
	public static int barPadding;
	public static int focusScale;
	public static int rowWidth;
	public static int dropSpeed;
	public static int retractSpeed;
	public static int extendSpeed;
	public static int scrollSpeed;
	private String[][] labels;
	public static Component rootComponent;
	private byte[][] tileData;
	public static boolean activeFlag;
	private int layoutX;
	private int layoutY;
	private int layoutWidth;
	private int layoutHeight;
	private int layoutMode;
	public static boolean[] slotEnabled = new boolean[]{false, true, true, true, true};
	private static Component[] toggleButtons = new Button[2];
	public static int selectedIndex;
	private Button continuation;
	private short[][] frameData;
	private static int selectionBoxX;
	private static int selectionBoxY;
	private static int selectionBoxWidth;
	private static int selectionBoxHeight;
	private static int selectionTarget;
	private static int selectionTimer;
	private static Button[] slotButtons = new Button[9];
	private boolean boxesActive;
	private static int[] energyBoxPos = new int[4];
	private static Button[] arrowButtons = new Button[2];
	private static int pipeIndex = -1;
	private static int pipeTimer;
	private static int wrapCount;
	private static int energyWidth2;
	private static int pulseSpan;
	private static int pulseCount;
	private static int pulseOrigin;
	private static int pulseReset;
	private static int[][] energyBox = {{57, 58, 59, 60, 55}, {61, 62, 63, 64, 56}};
	private static int[] inputCode = {30, 31, 32, 33};
	private static int[] inputCode2 = {46, 47, 48, 49};
	private static Component[] energyBar = new Button[2];
	private Component overlay;
	private int screenState;
	public static short[][] frameData2 = new short[18][];
	public static short[] frameData3 = new short[6];
	private int slotState;
	private boolean switchFlag;
	private int flashState;
	private int comboScale;
	private int frameStartIndex;
	private static int columnCount = 4;
	private int[] columnWidth;
	private int[] columnX;
	private boolean switchState;
	public static boolean pausedFlag;
	public static boolean confirmFlag;
	public static boolean breakFlag;
	private int touchX;
	private int touchY;
	private int dragX;
	private int dragY;
	private int dragState;
	static boolean initialized;

	public final void setBoxes(int x, int y, int size, int index, int mode)
	{
		if (boxesActive)
		{
			// Bars are widget index + 70 and caps are index + 78. The same offsets are used in
			// moveButton and hideSideButtons.
			Component bar = getWidget(index + 70);
			int[] bounds;
			if ((bounds = energyBoxPos) == null)
			{
				return;
			}

			// bounds holds an x range in [0] and [2] and a y range in [1] and [3]. A point inside
			// both ranges hides the bar and its cap instead of moving it.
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
		if (overlay != null)
		{
			// The display is invalidated only when this call actually finishes the overlay.
			if (overlay.isFinished() == false)
			{
				overlay.finish();
				Game.invalidate();
			}
		}
	}
	public final void updateScreen()
	{
		Game.display.update(Game.display.getState(), false, false);
		// Steps the sliding panel animation
		if (boxesActive && pipeIndex != -1)
		{
			MenuScreen screen = this;
			if (isEnabled(selectionBoxX, 14))
			{
				int energy = Game.display.getWidth();
				// pipeIndex runs the slide sequence: -1 idle, 0 and 1 retract the two arrow
				// buttons, 2 holds, 3 scrolls wrapped text, 4 holds, 5 slides both back out. Each
				// pipeTimer counts down by Game.frameTime.
				switch (pipeIndex)
				{
					case 0:
						int pos = 0;
						if ((pos = arrowButtons[0].getX()) <= 0)
						{
							if ((pipeTimer -= Game.frameTime) < 0)
							{
								pipeTimer = 0;
								pipeIndex = 1;
								// Saves the second button's row so case 1 moves it only along x.
								energyWidth2 = arrowButtons[1].getY();
							}
							break;
						}
						else
						{
							pos -= Game.tools.scaleByFrame(retractSpeed);
							if (pos < 0)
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
						pos = arrowButtons[1].getX();
						if (pos > 0)
						{
							pos -= Game.tools.scaleByFrame(retractSpeed);
							if (pos < 0)
							{
								pos = 0;
								// Title text that wraps to more than one line gets scrolled in
								// case 3. Single-line text is just held for a longer time.
								if ((pulseCount = Game.titleLabel.countLines(arrowButtons[1].pos, arrowButtons[1].wrapWidth)) > 1)
								{
									// pulseOrigin is the box top and pulseReset is its bottom
									// edge, where scrolled text restarts after leaving the top.
									pulseSpan = Game.tools.toFixed(Game.titleLabel.getTextHeight(arrowButtons[1].pos, arrowButtons[1].wrapWidth));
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
							arrowButtons[1].setPosition(pos, energyWidth2);
						}
						break;
					case 2:
						if ((pipeTimer -= Game.frameTime) < 0)
						{
							pipeTimer = 0;
							// Case 3 is entered only with pulseCount above 1, so its pulseSpan /
							// pulseCount division always has a nonzero divisor.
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
						pos = arrowButtons[1].getY();
						int len = pos - Game.tools.scaleByFrame(scrollSpeed);
						// Once the whole text has passed above the top, it restarts from the
						// bottom edge.
						if (len < pulseOrigin - pulseSpan)
						{
							len = pulseReset;
							wrapCount++;
						}
						if (wrapCount == 0)
						{
							// On the first pass, scrolling stops with the last line at the top.
							// For example, a span of 30 over 3 lines gives 10 per line, so it
							// stops at pulseOrigin - 20.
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
						if ((pipeTimer -= Game.frameTime) < 0)
						{
							pipeTimer = 1000;
							pipeIndex = 5;
						}
						break;
					case 5:
						pos = arrowButtons[0].getX();
						// Slides both buttons right until x reaches the display width. Only then
						// does the final hold run and the overlay get released.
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
		// detachScreen sets screenState to 2 before the overlay reference is dropped.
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

		handler = getWidget(idx + 78);
		handler.moveTo(x, y, opacity, handlerFlag);
	}
	public final void showIntro()
	{
		dispatchCommand(4);
		dispatchCommand(21);
	}

	public final void hideIntro()
	{
		resetCommand(4);
	}
	/**
	 * ids holds four widgets: a bar, the root's piece at its end, a fill, and the root's piece at
	 * the fill's end. Nothing is changed while the game is suspended.
	 */
	private void layoutButtons(int[] ids, int type, int base, int value, int max)
	{
		Component bar, sbar, cancelBtn, s_trait;
		Component storeBtn;
		int x, y, length;
		Object obj = null;

		if (Game.isSuspended())
			return;
		length = base + barPadding;

		bar = getWidget(ids[0]);
		x = bar.getX();
		y = bar.getY();
		((Movable)bar).slideTo(x, y, length, slideSpeed);
		bar.setVisible(true);

		storeBtn = rootComponent;
		sbar = storeBtn.getWidget(ids[1]);

		sbar.setPosition(x + length, y);
		((Movable)sbar).slideTo(x + Game.slideDistance, y, 245760, slideSpeed);
		sbar.setVisible(true);

		cancelBtn = getWidget(ids[2]);
		// The fill covers the fraction value / max of base. For example, value 50, max 100 and
		// base 80 give 40 - barInset.
		length = Game.tools.multiply(Game.tools.divide(value, max), base) - barInset;
		x = cancelBtn.getX();
		y = cancelBtn.getY();
		cancelBtn.setVisible(true);
		((Movable)cancelBtn).slideTo(x, y, length, slideSpeed);

		s_trait = storeBtn.getWidget(ids[3]);
		s_trait.setPosition(x + length, y);
		((Movable)s_trait).slideTo(x + Game.slideDistance, y, 245760, slideSpeed);
		// With no value, the end piece of the fill is hidden but still positioned.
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

		// Entry 4 of an energyBox row is the cap. layoutButtons reads only entries 0 to 3, and
		// hideRowButtons hides all five.
		energyCap = getWidget(energyBox[row][4]);
		energyCap.setValue(value, flags);
		layoutButtons(energyBox[row], 7, rowWidth, current, max);
	}

	public final void hideRowButtons(int row)
	{
		int index;
		Component b;
		for (index = 0; index < energyBox[row].length; index++)
		{
			b = getWidget(energyBox[row][index]);
			b.setActive(false);
			b.setVisible(false);
		}
	}
	public final void setFocus(int value, int max)
	{
		// Multiplies before dividing so that integer division doesn't drop the percentage. For
		// example, max 200 at focusScale 50 gives 100.
		int width = max * focusScale / 100;
		layoutButtons(inputCode, 4, width, value, max);
	}
	public final void setRowTwo(int value, int max)
	{
		layoutButtons(inputCode2, 4, rowTwoWidth, value, max);
	}

	public final void resetButtons()
	{
		Object obj = null;
		if (Game.isSuspended())
			return;

		screenState = 0;
		resetCommand(16);
		toggleButtons[1].setActive(false);
		toggleButtons[1].setVisible(false);
	}
	public final void hideSideButtons(int index)
	{
		Component bar, sidebar;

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
		overlay = overlayScreen;
		energyBar[0] = screen.getWidget(98);
		// Bar 0 starts just above the top edge and bar 1 just below the bottom edge. Both are set
		// again after the commands, before being shown.
		energyBar[0].setPosition(0, -ScriptRunner.barHeight);
		energyBar[1] = screen.getWidget(99);
		energyBar[1].setPosition(0, Game.display.getHeight());
		screen.clearMessageButtons();

		dispatchCommand(16);
		dispatchCommand(21);
		resetCommand(14);
		resetCommand(7);
		resetCommand(3);

		energyBar[0].setVisible(true);
		energyBar[0].setPosition(0, -ScriptRunner.barHeight);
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

		screenState = 2;

		bar = getWidget(114);
		bar.setActive(false);
		bar.setVisible(false);
		dispatchCommand(3);
		Player player;
		// Command 7 is dispatched only while the player holds an active item.
		if ((player = Session.player).getActiveItem() != null)
		{
			dispatchCommand(7);
		}
	}
	public final int getScreenState()
	{
		return screenState;
	}
	/**
	 * Compares the array by identity, not by its contents.
	 */
	private static int stageSpeedA(short[][] a)
	{
		int d;
		d = a == MenuScreen.frameData2 ? 4 : 5;
		return d;
	}
	private static int stageSpeedB(short[][] a)
	{
		int d;
		d = a == MenuScreen.frameData2 ? 5 : 10;
		return d;
	}
	// Copies the stage tables and records each stage's type and value
	public static void loadStageTables()
	{
		int s, l, k;

		for (s=0; s < 18; s++)
		{
			switch (s)
			{
				case 0:
					MenuScreen.frameData2[s] = new short[Stages.firstGroup[0].length];
					System.arraycopy(Stages.firstGroup[0], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 1:
					MenuScreen.frameData2[s] = new short[Stages.secondGroup[0].length];
					System.arraycopy(Stages.secondGroup[0], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 2:
					MenuScreen.frameData2[s] = new short[Stages.firstGroup[2].length];
					System.arraycopy(Stages.firstGroup[2], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 3:
					MenuScreen.frameData2[s] = new short[Stages.thirdGroup[0].length];
					System.arraycopy(Stages.thirdGroup[0], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 4:
					MenuScreen.frameData2[s] = new short[Stages.thirdGroup[2].length];
					System.arraycopy(Stages.thirdGroup[2], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 5:
					MenuScreen.frameData2[s] = new short[Stages.firstGroup[1].length];
					System.arraycopy(Stages.firstGroup[1], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 6:
					MenuScreen.frameData2[s] = new short[Stages.secondGroup[2].length];
					System.arraycopy(Stages.secondGroup[2], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 7:
					MenuScreen.frameData2[s] = new short[Stages.secondGroup[1].length];
					System.arraycopy(Stages.secondGroup[1], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 8:
					MenuScreen.frameData2[s] = new short[Stages.thirdGroup[1].length];
					System.arraycopy(Stages.thirdGroup[1], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 9:
					MenuScreen.frameData2[s] = new short[Stages.fourthGroup[0].length];
					System.arraycopy(Stages.fourthGroup[0], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 10:
					MenuScreen.frameData2[s] = new short[Stages.fourthGroup[2].length];
					System.arraycopy(Stages.fourthGroup[2], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 11:
					MenuScreen.frameData2[s] = new short[Stages.fifthGroup[1].length];
					System.arraycopy(Stages.fifthGroup[1], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 12:
					MenuScreen.frameData2[s] = new short[Stages.sixthGroup[0].length];
					System.arraycopy(Stages.sixthGroup[0], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 13:
					MenuScreen.frameData2[s] = new short[Stages.sixthGroup[2].length];
					System.arraycopy(Stages.sixthGroup[2], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 14:
					MenuScreen.frameData2[s] = new short[Stages.fourthGroup[1].length];
					System.arraycopy(Stages.fourthGroup[1], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 15:
					MenuScreen.frameData2[s] = new short[Stages.fifthGroup[0].length];
					System.arraycopy(Stages.fifthGroup[0], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 16:
					MenuScreen.frameData2[s] = new short[Stages.sixthGroup[1].length];
					System.arraycopy(Stages.sixthGroup[1], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
				case 17:
					MenuScreen.frameData2[s] = new short[Stages.fifthGroup[2].length];
					System.arraycopy(Stages.fifthGroup[2], 0, MenuScreen.frameData2[s], 0, MenuScreen.frameData2[s].length);
					break;
			}
			// The code modulo 1000 falls in groups of three that pick the type. For example, 1167
			// gives 167, which is type 2. Known codes read entry 9, so those tables need at least
			// 10 entries. Unknown codes store 0 and 0.
			switch (MenuScreen.frameData2[s][0] % 1000)
			{
				case 164:
				case 165:
				case 166:
					k = 0;
					l = MenuScreen.frameData2[s][9];
					break;
				case 167:
				case 168:
				case 169:
					k = 2;
					l = MenuScreen.frameData2[s][9];
					break;
				case 170:
				case 171:
				case 172:
					k = 1;
					l = MenuScreen.frameData2[s][9];
					break;
				case 173:
				case 174:
				case 175:
					k = 3;
					l = MenuScreen.frameData2[s][9];
					break;
				case 176:
				case 177:
				case 178:
					k = 4;
					l = MenuScreen.frameData2[s][9];
					break;
				case 179:
				case 180:
				case 181:
					k = 5;
					l = MenuScreen.frameData2[s][9];
					break;
				default:
					k = 0;
					l = 0;
					break;
			}
			// Player.stageInfo holds a type and value pair per stage, so it needs 36 entries.
			Player.stageInfo[s << 1] = k;
			Player.stageInfo[(s << 1) + 1] = l;
		}
	}

	/**
	 * Every table needs at least six entries for entry 5 to be read.
	 */
	private static int countNineStages()
	{
		int n=0, k;
		for (k=0; k < MenuScreen.frameData2.length; k++)
		{
			if (MenuScreen.frameData2[k][5] == 9)
			{
				n++;
			}
		}
		return n;
	}
	/**
	 * frameData3 is a six-slot list of stages with -1 marking empty slots. The count below treats
	 * the used slots as the leading ones.
	 */
	private static void updateRecentStage(int stage, boolean add)
	{
		int n=0, i;
		if (add == false)
		{
			int st = -1;
			for (i=0; i < MenuScreen.frameData3.length; i++)
			{
				if (MenuScreen.frameData3[i] == stage)
				{
					st = i;
					break;
				}
			}
			if (st != -1)
			{
				// Removes only the first match, shifting later entries down and freeing the last
				// slot.
				for (i=st; i < (MenuScreen.frameData3.length - 1); i++)
				{
					MenuScreen.frameData3[i] = MenuScreen.frameData3[i+1];
				}
				MenuScreen.frameData3[MenuScreen.frameData3.length - 1] = -1;
			}
			return;
		}
		Player.selectedStage = -1;
		for (i=0; i < MenuScreen.frameData3.length; i++)
		{
			if (MenuScreen.frameData3[i] != -1)
			{
				n++;
			}
		}
		if (n > 0)
		{
			// When the list is full, the oldest stage has entry 5 set to 8 and is dropped, and the
			// new stage is appended at the end.
			if (n == MenuScreen.frameData3.length)
			{
				MenuScreen.frameData2[MenuScreen.frameData3[0]][5] = 8;
				for (i=0; i < MenuScreen.frameData3.length - 1; i++)
				{
					MenuScreen.frameData3[i] = MenuScreen.frameData3[i+1];
				}
				MenuScreen.frameData3[MenuScreen.frameData3.length - 1] = (short)stage;
			}
			else
			{
				MenuScreen.frameData3[n] = (short)stage;
			}
		}
	}
	private void resetSlots()
	{
		int column;
		Object obj = null;
		if (Game.isStopped())
		{
			return;
		}

		slotState = 0;
		flashState = 0;
		comboScale = 0;
		frameStartIndex = -1;
		// columnWidth and columnX must have at least columnCount entries.
		for (column=0; column < columnCount; column++)
		{
			columnWidth[column] = 0;
			columnX[column] = 0;
		}
		MenuScreen.confirmFlag = false;
	}


}
