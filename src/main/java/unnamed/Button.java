/*
 * Drives one on-screen widget from a short[] record that applyPacket stores in rawData, reading
 * that record's fields in a different way for each kind (300, 301, 202, 302, 303). currentCode
 * picks a per-kind code out of the record, and handleLogic uses that code each frame to choose a
 * behaviour such as slides, countdowns, intro steps or forwarding to the active MenuScreen. The
 * one fadeMode field acts as the state for the colour fade, the digit slides, the slide-in banner,
 * the intro sequence and the selection toggle. bounds is built lazily in handleLogic, is moved by
 * setPosition and is read by refreshState for hover and touch. Most text and position helpers read
 * rawData, so a record must be applied before they are called.
 */
package unnamed;

public final class Button extends Widget implements Component {

    /**
     * Shared by every Button: bonusTotal, maxLives, timerBase, fadeStep, fadeStepAlt, spinRate and
     * fieldSpacing are rates that Game.mathUtil.perFrame turns into per-frame amounts, while maxX
     * and minHeight are the limits where slides stop.
     */
    public static int bonusTotal;
    public static int maxLives;
    public static int timerBase;
    public static int fadeStep;
    public static int fadeStepAlt;
    public static int spinRate;
    /**
     * tickCount and frameCount are the horizontal and vertical radii that aimAt scales the
     * direction's cosine and sine by.
     */
    public static int tickCount;
    public static int frameCount;
    /**
     * The record from applyPacket; stays null until then, so getId checks it and the text and
     * position helpers need it set.
     */
    private short[] rawData;
    private byte playerSlot;
    /**
     * Hold time that sets of slide and intro states count down by Game.deltaTime or set on
     * arrival.
     */
    private int pauseTimer;
    /**
     * Indexed by record slot minus 5 in kind 303, giving the key code paired with that slot's
     * value.
     */
    private static int[] keyCodes = {
            16, 1, 2, 4, 8, 128, 256
        };
    /**
     * Flattened pairs of key code then value, two ints per non-negative record entry of kind 303.
     */
    private int[] savedPairs;
    /**
     * Full ARGB colour whose top byte is the largest alpha stepFade reaches.
     */
    private int fillColor;
    private int stepsLeft;
    private int stepsTotal;
    /**
     * Captured from MenuScreen.lastCommand once, when the class is initialised; used as the slide
     * rate for codes 116 to 119.
     */
    private static int animDelay = MenuScreen.lastCommand;
    /**
     * Shared state: -1/-2 end fades, 0 to 3 the digit slide and intro steps, 4 to 6 the slide-in
     * banner, 10/11 the selection toggle.
     */
    private byte fadeMode;
    public static int fieldSpacing;
    public static int minHeight;
    public static int maxX;
    /**
     * selectCell reads index row*3+col, so row*3+col must stay below 18.
     */
    private static int[] gridIndexMap = {
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15,
            16, 17
        };
    /**
     * -1 entries make showRow hide the widget; valid indexes are 0 to 13.
     */
    private static int[] rowIndexMap = {
            0, -1, 16, -1, -1, -1, -1, -1, 12, -1, 0, 11, 0, -1
        };
    private static int[] columnIndexMap = {
            0, 1, 11, 15, 16
        };
    private boolean selectionActive;
    /**
     * showOption maps levels 0 to 9 through this table; a negative level uses 22 directly.
     */
    private static int[] optionCodeMap = {
            22, 18, 16, 18, 18, 17, 19, 20, 21, 23
        };
    private static int[] keyIndexMap = {
            0, 1, 11, 15, 16
        };
    private int posX;
    private int posY;
    /**
     * Hit rectangle as corners {x0, y0, x1, y1} in absolute coordinates; null until handleLogic
     * resolves it.
     */
    private int[] bounds;
    /**
     * 0 when not near, 1 when the pointer is inside or pointing at bounds, 2 while bounds is held.
     */
    private byte hoverState;
    
    /**
     * fadeMode starts at -1, so code 220 begins its intro at the first step and stepFade treats
     * the widget as finished and transparent.
     */
    public Button(Host host) {
        super(host);
        hoverState = 0;
        rawData = null;
        pauseTimer = 0;
        savedPairs = null;
        fadeMode = -1;
        selectionActive = false;
    }
    /**
     * Drops the text and reports the widget's current code back to its host.
     */
    public final void resetPending() {
        super.resetPending();
        currentText = null;
        int code = currentCode();
        ((Component) getHost()).setCode(code);
    }
    /**
     * Slot 0 sets the timer base and slots 2 and 3 the start position; the rest of the record is
     * read per kind, and kind 303 reads every slot from 5 to the end.
     */
    public final void applyPacket(short[] packet) {
        if (Game.isBlocked()) return;
        setTimerBase(packet[0]);
        short codeArg = packet[2];
        short sizeArg = packet[3];
        setPosition(Game.mathUtil.widen(codeArg),
                 Game.mathUtil.widen(sizeArg));
        // Stored before the switch because setText, currentCode and the start-position getters all
        // read rawData.
        rawData = packet;
        switch (getKind()) {
        case 300:
            setKind(1);
            boolean flag = rawData[5] == 1;
            boolean flag2 = rawData[6] == 1;
            short posArg = rawData[7];
            short countArg = rawData[8];
            short optArg = rawData[12];
            setActiveFlag(flag);
            setEnabled(flag2);
            setState(3, posArg);
            setValue(countArg, true, Game.defaultMode);
            setFlag(optArg);
            currentCode();
            break;
        case 301:
            setKind(2);
            flag = rawData[5] == 1;
            flag2 = rawData[6] == 1;
            posArg = rawData[7];
            countArg = rawData[8];
            optArg = rawData[12];
            setActiveFlag(flag);
            setEnabled(flag2);
            setState(3, posArg);
            setCount(countArg);
            setFlag(optArg);
            break;
        case 202:
            short[] data;
            setKind(5);
            data = rawData;
            flag = data[11] == 1;
            short a = data[5];
            short b = data[6];
            // Four slots are packed high to low into one int, so slots 7 to 10 holding 0, 0, 1, 2
            // give 258.
            int c = (data[7] << 24) + (data[8] << 16) + (data[9] << 8) + data[10];
            setEnabled(flag);
            setOffset(a, b);
            setAlpha(c);
            // The widget starts active only when slot 13, its code, is not -1.
            if (currentCode() != -1)
                setActiveFlag(true);
            break;
        case 302:
            setKind(4);
            data = rawData;
            flag = data[5] == 1;
            flag2 = data[6] == 1;
            setActiveFlag(flag);
            setEnabled(flag2);
            short widthArg = data[7];
            short heightArg = data[8];
            short textKey = data[9];
            short pressure = data[10];
            short flagArg = data[11];
            short slot10 = data[12];
            short itemIndex = data[13];
            short level = data[14];
            short boundsFlag = data[17];
            short slot14 = data[18];
            short slot19 = data[20];
            short modeArg = data[21];
            int width = Game.mathUtil.widen(widthArg);
            int height = Game.mathUtil.widen(heightArg);
            // Width and height are widened and then unscaled back into slots 7 and 8, the slots
            // setText measures against.
            slots[7] = (short) Game.mathUtil.unscale(width);
            slots[8] = (short) Game.mathUtil.unscale(height);
            setPressure(pressure);
            setFlag(flagArg);
            slots[10] = slot10;
            setItemIndex(itemIndex);
            setLevel(level);
            slots[14] = slot14;
            slots[19] = slot19;
            setMode(modeArg);
            // the text key packs a host key (thousands) and an index
            int hostKey = textKey / 1000 - 1;
            // A key of 2015 gives host key 1 and index 15; a key below 1000 gives host key -1.
            int textIndex = textKey % 1000;
            String strPack = ((Component) getHost()).getString(hostKey, textIndex);
            // Runs after slots 7, 8 and 14 are filled because it measures the text against slots 7
            // and 8 and may rewrite slot 14.
            setText(strPack);
            // With no bounds flag and no overflow recorded by setText, the widget is placed with
            // the same sentinel value the area queries use for an unresolved area.
            if (boundsFlag != 1 && slots[14] == 0) {
                placeAt(-19870226, -19870226, -19870226, -19870226);
            } else {
                placeAt(posX, posY, width, height);
            }
            int code = currentCode();
            // Code 426 gets a starting target here that handleLogic then lowers every frame.
            if (code == 426) {
                int n_target = Game.mathUtil.widen(200);
                setTarget(n_target);
            }
            setRedraw(false);
            break;
        case 303:
            data = rawData;
            // First pass counts the non-negative slots so the pair array can be sized exactly.
            int count = 0;
            for (int y = 5; y < rawData.length; y++)
                if (data[y] >= 0) count++;
            savedPairs = new int[count << 1];
            int y = 0;
            for (int z = 5; z < data.length; z++)
                if (data[z] >= 0) {
                    // For slots 5 to 7 holding 3, -1, 7, slot 6 is skipped and the pairs become
                    // {16, 3, 2, 7}.
                    savedPairs[y << 1] = keyCodes[z - 5];
                    savedPairs[(y << 1) + 1] = data[z];
                    y++;
                }
            setActiveFlag(true);
            break;
        default:
            break;
        }
    }
    /**
     * Does nothing unless the widget is updatable; only code 461 adds behaviour beyond the
     * superclass timer.
     */
    public final void handleTimer() {
        if (!isUpdatable()) {
            return;
        }
        super.handleTimer();
        int code = currentCode();
        switch (code) {
        default:
            return;

        case 461: 
            Game.controller.restart();
            break;
        }
    }
    /**
     * The code sits in a different record slot for each kind; other kinds, including 303, report
     * -1.
     */
    public final int currentCode() {
        short[] data = rawData;
        switch (getKind()) {
        case 300:
            return data[10];
        case 301:
            return data[10];
        case 202:
            return data[13];
        case 302:
            return data[15];
        default:
            break;
        }
        return -1;
    }
    /**
     * Starts a 30-step fade from transparent up to black with alpha 204.
     */
    public final void startFade(int a, int b, int c)
    {
        fillColor = 0xcc000000;
        fadeMode = 1;
        stepsTotal = 30;
        stepsLeft = stepsTotal;
    }
    /**
     * Advances one fade step and pushes the colour through setAlpha; it returns true once
     * stepsLeft reaches 0.
     */
    public final boolean stepFade() {
        int rgb = fillColor & 0xffffff;
        // The right shift keeps the sign, so a colour with the top bit set reads as a negative
        // alpha. For 0xcc000000 it reads -52, and the next line turns that into 204.
        int alpha = fillColor >> 24;
        if (alpha < 0)
            alpha += 256;
        // Ended fades stay put: -1 holds fully transparent black and -2 holds the full fillColor,
        // and stepsLeft stays 0 so each later call returns true.
        if (fadeMode < 0)
        {
            if (fadeMode == -1)
                rgb = 0;
            else
                rgb = fillColor;
        } else
        {
            // The shift binds after the multiply and divide, so the scaled alpha is computed first
            // and then moved into the top byte. Mode 1 ramps up from 0 and other modes ramp down.
            // With alpha 204 and stepsTotal 30, mode 1 gives 0 on the first call and 102 after 15
            // steps.
            rgb += (alpha * (fadeMode == 1 ? stepsTotal - stepsLeft : stepsLeft) / stepsTotal << 24);
            stepsLeft--;
            // A fade in mode 0 ends transparent (-1), while every other mode ends at full colour
            // (-2).
            if (stepsLeft == 0)
                if (fadeMode == 0)
                    fadeMode = -1;
                else
                    fadeMode = -2;
        }
        setAlpha(rgb);
        if (stepsLeft == 0)
            return true;
        return false;
    }
    /**
     * Kind and slot 0 are always updated first, then measuring is skipped when the text is null or
     * unchanged.
     */
    public final void setText(String text) {
        String oldText = currentText;
        setKind(4);
        currentText = text;
        if (currentText != null) {
            slots[0] = 4;
        } else {
            slots[0] = -1;
        }
        if (text == null
                || oldText != null && text.equals(oldText))
            return;
        String prev = currentText;
        // Record slot 17 forces a real placement, and slot 18 picks the overflow check: 1 checks
        // width and 2 checks line height.
        short a = rawData[17];
        short b = rawData[18];
        setLevel(rawData[14]);
        if (b == 1) {
            // Slot 7 is widened to 9999 for a moment so the measure gives the text's full width,
            // then restored before the compare.
            short c = slots[7];
            slots[7] = 9999;
            short d = (short) Game.textMetrics.measure(prev, slots, 0);
            slots[7] = c;
            // When the text is wider than the box, level 6 is set, slot 15 gets the full width and
            // slot 17 half the box width, and slot 14 records horizontal overflow.
            if (d > c) {
                setLevel(6);
                slots[7] = c;
                slots[14] = 1;
                slots[13] = 1;
                slots[15] = d;
                slots[17] = (short) (slots[7] / 2);
            } else {
                slots[14] = 0;
            }
        } else if (b == 2) {
            short d;
            // Same idea vertically: if the lines are taller than slot 8, level 17 and slot 14 = 2
            // mark vertical overflow.
            if ((d = (short) Game.textMetrics.measureLines(prev, slots)) > slots[8]) {
                setLevel(17);
                slots[14] = 2;
                slots[13] = 1;
                slots[16] = d;
                slots[18] = (short) (slots[8] / 2);
            } else {
                slots[14] = 0;
            }
        }
        // An unflagged widget whose text fits gets the sentinel placement and has slot 13 cleared.
        if (a == 1 || slots[14] != 0) {
            placeAt(Game.mathUtil.widen(rawData[2]),
                     Game.mathUtil.widen(rawData[3]),
                     Game.mathUtil.widen(slots[7]),
                     Game.mathUtil.widen(slots[8]));
        } else {
            placeAt(-19870226, -19870226, -19870226, -19870226);
            slots[13] = 0;
        }
    }
    /**
     * Puts the widget two margins left of its start and enters mode 4, the slide-in that codes 116
     * to 119 run.
     */
    public final void resetToStart() {
        fadeMode = 4;
        setEnabled(true);
        setActiveFlag(true);
        int startX = getStartX();
        int startY = getStartY();
        setPosition(startX - (Layout.margin << 1), startY);
    }
    public final void showNumber(int number) {
        fadeMode = 4;
        setEnabled(true);
        setActiveFlag(true);
        int startX = getStartX();
        int startY = getStartY();
        setPosition(startX - (Layout.margin << 1), startY);
        // Same slide-in as resetToStart, with the number as its text.
        String var = number + "";
        setText(var);
    }
    /**
     * Slides right by fadeStepAlt per frame; on reaching maxX it stops in mode 3, and each frame
     * also lowers the speed by bonusTotal.
     */
    private void updateForward() {
        if (Game.isHalted()) return;
        int x = posX + Game.mathUtil.perFrame(fadeStepAlt);
        if (x > maxX) {
            x = maxX;
            fadeMode = 3;
            pauseTimer = 2000;
        }
        setPosition(x, posY);
        int sp = getSpeed();
        sp = sp - Game.mathUtil.perFrame(bonusTotal);
        setSpeed(sp);
    }
    /**
     * Mode 2 makes codes 7 and 460 slide the widget right toward maxX.
     */
    public final void beginHold() {
        fadeMode = 2;
        pauseTimer = 1000;
    }
    /**
     * Slides left by fadeStep per frame until the start x, then rests in mode 1.
     */
    private void updateBackward() {
        int x = posX - Game.mathUtil.perFrame(fadeStep);
        if (x < getStartX()) {
            x = getStartX();
            fadeMode = 1;
            pauseTimer = 2000;
        }
        setPosition(x, posY);
    }
    public final void showDigits(int value) {
        String s = MenuScreen.formatNumber(value);
        setText(s);
    }
    /**
     * Shows the one-based index with at least two digits: index 0 gives "01" and index 9 gives
     * "10".
     */
    public final void showLap(int index) {
        if (!Game.showCounter) {
            setText(" ");
            return;
        }
        if (index + 1 < 10) {
            setText("0" + (index + 1));
        } else {
            setText((index + 1) + "");
        }
    }
    /**
     * A negative value hides the widget instead of showing it.
     */
    public final void showScore(int value) {
        if (Game.isHalted()) return;
        if (value < 0) {
            setEnabled(false);
            return;
        }
        setEnabled(true);
        setText(value + "");
    }
    public final void showCount(int count) {
        setValue(count, false, Game.defaultMode);
    }
    public final void showValue(int value) {
        String display = value + "";
        setText(display);
    }
    /**
     * Runs the kind-303 key mapping first, then behaviour chosen by currentCode, then tries to
     * resolve bounds if they are still missing.
     */
    public final void handleLogic() {
        switch (getKind()) {
        case 303:
            // For every pair whose key is held, the host's controller plays script 706 with the
            // paired value and the player slot; progress is saved once per frame if any of them
            // fired.
            if (selectionActive && savedPairs != null) {
                boolean changed = false;
                int n = savedPairs.length >> 1;
                for (int i = 0; i < n; i++) {
                    if (Game.hasKey(savedPairs[i << 1])) {
                        ((Component) getHost())
                            .getController().play(706, savedPairs[(i << 1) + 1], playerSlot);
                        changed = true;
                    }
                }
                if (changed) {
                    Game.saveProgress();
                }
            }
            break;
        default:
            break;
        }
        int code = currentCode();
        switch (code) {
        default:
            break;

		case 1: 
			setEnabled((Game.flags & 512) != 0);
			break;

		case 5: 
			if (GameState.current.slots.length > 1) {
				setEnabled(true);
			} else {
				setEnabled(false);
			}
			break;

		// Rises by fieldSpacing per frame and hides once above minHeight.
		case 6: 
			int cx = posX;
			int cy = posY;
			cy -= Game.mathUtil.perFrame(fieldSpacing);
			setPosition(cx, cy);
			if (cy < minHeight) {
				setEnabled(false);
				setActiveFlag(false);
			}
			break;

		// Moves per the digit-slide mode, then repositions the two digit widgets to follow.
		case 7:
			switch (fadeMode) {
			case 0 :
				updateBackward();
				break;
			case 2 :
				updateForward();
				break;
			}
			layoutDigits();
			break;

		case 12: 
		case 95: 
			((MenuScreen) MenuScreen.activeScene).advanceStage();
			break;

		case 14: 
			if (Game.hasKey(16)) {
				Game.controller.playSound(25);
				((MenuScreen) MenuScreen.activeScene).hideMessage();
			}
			break;

		// Lowers the target by timerBase per frame, never below Game.minLevel.
		case 17: 
		case 18: 
			int target = getTarget();
			if ((target -= Game.mathUtil.perFrame(timerBase)) < Game.minLevel)
				target = Game.minLevel;
			setTarget(target);
			break;

		case 38: 
			((MenuScreen) MenuScreen.activeScene).updateSequence();
			break;

		// In scene state 2 it rises, and once it has gone more than Config.count above the top,
		// the scene's buttons are reset; code 99 moves the opposite way.
		case 98: 
			Component bs = MenuScreen.activeScene;
			int xVal1 = posX;
			int yVal1 = posY;
			switch (bs.getScreenState()) {
			default:
				break;
			case 1: 
				yVal1 += Game.mathUtil.perFrame(spinRate);
				yVal1 = Game.mathUtil.clamp(yVal1, 0);
				break;
			case 2: 
				yVal1 -= Game.mathUtil.perFrame(spinRate);
				if (yVal1 < -Config.count)
					bs.resetButtons();
				break;
			}
			setPosition(xVal1, yVal1);
			break;

		case 99: 
			Component scene = MenuScreen.activeScene;
			int xVal2 = posX;
			int yVal2 = posY;
			switch (scene.getScreenState()) {
			default:
				break;
			case 1: 
				yVal2 -= Game.mathUtil.perFrame(spinRate);
				yVal2 = Game.mathUtil.clampHigh(yVal2, Game.controller.getScreenHeight() - Config.count);
				break;
			case 2: 
				yVal2 += Game.mathUtil.perFrame(spinRate);
				break;
			}
			setPosition(xVal2, yVal2);
			break;

		// The round is finished with pause lifted, and the earlier pause state is put back
		// afterwards.
		case 114: 
			if (Game.hasKey(256)) {
				boolean pauseWas = Game.controller.isPaused();
				Game.controller.setPaused(false);
				MenuScreen.activeScene.finishRound();
				Game.controller.setPaused(pauseWas);
				Game.controller.playSound(26);
			}
			break;

		// Mode 4 slides right to the start x, mode 5 waits 3000 units of deltaTime, and mode 6
		// slides left until past -margin and then hides.
		case 116: 
		case 117: 
		case 118: 
		case 119: 
			int moveStep = Game.mathUtil.perFrame(animDelay);
			int targetX = posX;
			switch (fadeMode) {
			default:
				break;

			case 4: 
				targetX += moveStep;
				if (targetX > getStartX()) {
					targetX = getStartX();
					fadeMode = 5;
					pauseTimer = 3000;
				}
				setPosition(targetX, posY);
				break;

			case 5: 
				pauseTimer -= Game.deltaTime;
				if (pauseTimer < 0)
					fadeMode = 6;
				break;

			case 6: 
				targetX -= moveStep;
				if (targetX < -Layout.margin) {
					setActiveFlag(false);
					setEnabled(false);
				}
				setPosition(targetX, posY);
				break;
			}
			break;

		case 147: 
			((MenuScreen) MenuScreen.activeScene).handleListInput();
			break;

		case 160: 
			((MenuScreen) MenuScreen.activeScene).handleSlotInput();
			break;

		case 181: 
			((MenuScreen) MenuScreen.activeScene).updateTier();
			break;

		// Intro steps: -1 sets it up and waits 2000 in mode 0, then value 105 plays in mode 1;
		// when that is done, widget 222 is shown and 221 starts, and mode 2 hides this widget
		// after its last animation.
		case 220: 
			switch (fadeMode) {
			case -1 :
				setState(1, 2);
				setValue(104, true, Game.defaultMode);
				fadeMode = 0;
				pauseTimer = 2000;
				break;
			case 1 :
				if (isDone()) {
					fadeMode = 2;
					Component others = MenuScreen.activeScene;
					Component master = others.getWidget(221);
					Component slave = others.getWidget(222);
					slave.hideOverlay();
					master.showIntro();
				}
				break;
			case 0 :
				pauseTimer -= Game.deltaTime;
				if (pauseTimer < 0) {
					fadeMode = 1;
					setValue(105, false, Game.defaultMode);
				}
				break;
			case 2 :
				if (isDone()) {
					setEnabled(false);
					setActiveFlag(false);
				}
				break;
			}
			break;

		// Once its animation is done, it hides itself and widget 222.
		case 221: 
			if (isDone()) {
				setEnabled(false);
				setActiveFlag(false);
				((Button) MenuScreen.activeScene.getWidget(222)).hidePanel();
			}
			break;

		// Speeds up by maxLives every frame while active.
		case 222: 
			int spd = getSpeed();
			spd += Game.mathUtil.perFrame(maxLives);
			setSpeed(spd);
			break;

		case 231: 
			((MenuScreen) MenuScreen.activeScene).updateState();
			break;

		case 410: 
			((MenuScreen) MenuScreen.activeScene).handleCancel();
			break;

		case 411: 
			((MenuScreen) MenuScreen.activeScene).handleMenuInput();
			break;

		case 420: 
			((MenuScreen) MenuScreen.activeScene).updateMessageDialog();
			break;

		case 424: 
			Score store = GameState.current;
			if (store != null) {
				setText("+" + Score.format());
			}
			break;

		// Lowers the target by pressCount each frame, floored at the widened base; when the
		// unscaled target is base + 35, the item index is 3.
		case 426: 
			int target1 = getTarget();
			if ((target1 -= MenuScreen.pressCount) <= Game.mathUtil.widen(Game.baseValue)) {
				target1 = Game.mathUtil.widen(Game.baseValue);
			}
			setTarget(target1);
			setItemIndex((Game.mathUtil.unscale(target1) - Game.baseValue) / 10);
			break;

		case 430: 
			((MenuScreen) MenuScreen.activeScene).updateConfirmDialog();
			break;

		case 433: 
			((MenuScreen) MenuScreen.activeScene).updateHelpScreen();
			break;

		case 435: 
			((MenuScreen) MenuScreen.activeScene).updateCreditsScreen();
			break;

		case 437: 
			((MenuScreen) MenuScreen.activeScene).updatePauseState();
			break;

		case 448: 
			((MenuScreen) MenuScreen.activeScene).updateOptionsMenu();
			break;

		case 460: 
			switch (fadeMode) {
			case 0 :
				updateBackward();
				break;
			case 2 :
				updateForward();
				break;
			}
			break;
		}
		// Bounds are built only while still null, so a region that does not resolve is retried on
		// later frames.
		int[] b = bounds;
		if (b == null) {
			int flag = 0;
			short[] data = rawData;
			switch (getKind()) {
			default:
				break;
			case 300:
				flag = data[9] == 1 ? 1 : 0;
				if (flag != 0) {
					int[] region = new int[4];
					queryArea(0, region, posX, posY);
					// -19870226 marks an area that could not be resolved
					if (region[0] == -19870226) {
						queryBounds(region, posX, posY);
					}
					// Only a resolved area is kept; one still holding the sentinel leaves bounds
					// null.
					if (region[0] != -19870226) {
						bounds = region;
					}
				}
				break;
			case 301:
				flag = data[9] == 1 ? 1 : 0;
				if (flag != 0) {
					int[] region = new int[4];
					queryArea(0, region, posX, posY);
					if (region[0] == -19870226) {
						queryBounds(region, posX, posY);
					}
					if (region[0] != -19870226) {
						bounds = region;
					}
				}
				break;
			// Kind 302 builds its rectangle directly from position, widened width (slot 7) and
			// getDelay height.
			case 302:
				flag = data[19] == 1 ? 1 : 0;
				if (flag != 0) {
					int[] region = new int[4];
					region[0] = posX;
					region[1] = posY;
					region[2] = posX + Game.mathUtil.widen(slots[7]);
					region[3] = posY + getDelay();
					bounds = region;
				}
				break;
			}
		}
	}
	/**
	 * Digit widgets 17 and 18 are placed at anchor points of this widget, and each gets this
	 * widget's speed.
	 */
	private void layoutDigits() {
		int timer = GameState.current.getTimer();
		Component a = ((Component) getHost())
				.getWidget(17);
		Component b = ((Component) getHost())
				.getWidget(18);
		int[] area = Game.mathUtil.newIntArray(0);
		int sp = getSpeed();
		queryPoints(34, area);
		int px = posX;
		int py = posY;
		// Anchor points come back relative and sentinel-terminated; each pair before the sentinel
		// is made absolute.
		for (int j = 0; j < area.length; j += 2) {
			if (area[j] == -19870226) {
				break;
			}
			area[j] += px;
			area[j + 1] += py;
		}
		// Chosen by the game state's timer, not by the shown value: below 10 a single digit sits
		// at the midpoint of both anchors (x 10 and 30 give 20), and widget 18 is hidden.
		if (timer < 10) {
			px = area[0] + area[2] >> 1;
			py = area[1] + area[3] >> 1;
			a.setPosition(px, py);
			b.setEnabled(false);
			((Widget) a).setSpeed(sp);
		} else {
			a.setPosition(area[2], area[3]);
			b.setPosition(area[0], area[1]);
			((Widget) a).setSpeed(sp);
			((Widget) b).setSpeed(sp);
		}
	}
    /**
     * Values below 2 hide this widget and both digit widgets.
     */
    public final void showTwoDigit(int value) {
        Component widget = ((Component) getHost()).getWidget(17);
        Component widget2 = ((Component) getHost())
                                       .getWidget(18);
        if(value < 2)
        {
            setActiveFlag(false);
            setEnabled(false);
            widget.setEnabled(false);
            widget2.setEnabled(false);
            return;
        }
        setSpeed(Game.defaultSpeed);
        setActiveFlag(true);
        setEnabled(true);
        // Resting at the start (mode 1) only refreshes the hold, an ongoing slide (mode 0) is left
        // alone, and any other mode restarts the slide from maxX with both step rates from
        // clampRange of the distance and 250.
        if(fadeMode != 0)
            if(fadeMode == 1)
                pauseTimer = 2000;
            else
            {
                fadeMode = 0;
                int j = maxX - getStartX();
                fadeStep = Game.mathUtil.clampRange(j, 250);
                fadeStepAlt = Game.mathUtil.clampRange(j, 250);
                setPosition(maxX, posY);
                widget2.setEnabled(false);
            }
        // Widget 17 takes a single digit or the tens; widget 18 takes the ones, so 23 shows 2 and
        // 3.
        if(value < 10)
        {
            widget.setDigit(value);
        } else
        {
            int k = value / 10;
            int l = value % 10;
            widget.setDigit(k);
            widget2.setDigit(l);
        }
        layoutDigits();
    }
    /**
     * Same visibility and slide restart as showTwoDigit, without touching the digit widgets.
     */
    public final void handleCount(int value) {
        if(value < 2)
        {
            setActiveFlag(false);
            setEnabled(false);
            return;
        } else
        {
            setSpeed(Game.defaultSpeed);
            if (fadeMode != 0) {
                if (fadeMode == 1) {
                    pauseTimer = 2000;
                } else {
                    fadeMode = 0;
                    int k = maxX - getStartX();
                    fadeStep = Game.mathUtil.clampRange(k, 250);
                    fadeStepAlt = Game.mathUtil.clampRange(k, 250);
                    setPosition(maxX, posY);
                }
            }
            setActiveFlag(true);
            setEnabled(true);
            return;
        }
    }
    public final void setAt(int x, int y) {
        setPosition(x, y);
        setActiveFlag(true);
        setEnabled(true);
    }
    /**
     * Row 40 is a special case that shows value 18.
     */
    public final void selectCell(int row, int col) {
        if (row == 40) {
            setValue(18, true, Game.defaultMode);
        } else {
            setValue(gridIndexMap[row * 3 + col], true, Game.defaultMode);
        }
    }
    /**
     * Digit d is shown as value d + 14, with the target at twice Game.minLevel.
     */
    public final void setDigit(int digit) {
        setEnabled(true);
        setTarget(Game.minLevel << 1);
        setValue(digit + 14, true, Game.defaultMode);
    }
    /**
     * A negative index only disables the widget, while a mapped -1 also clears its active flag.
     */
    public final void showRow(int index) {
        if (index < 0) {
            setEnabled(false);
            return;
        }
        int code = index >= 0 ? rowIndexMap[index] : -1;
        if (code < 0) {
            setEnabled(false);
            setActiveFlag(false);
            return;
        }
        setValue(code, true, Game.defaultMode);
        setEnabled(true);
        setActiveFlag(true);
    }
    /**
     * Valid indexes are 0 to 4; a negative index hides the widget.
     */
    public final void showColumn(int index) {
        if (index < 0) {
            setEnabled(false);
            setActiveFlag(false);
            return;
        }
        int code = index >= 0 ? columnIndexMap[index] : -1;
        if (code < 0) {
            setEnabled(false);
            setActiveFlag(false);
            return;
        }
        setValue(code, true, Game.defaultMode);
        setEnabled(true);
        setActiveFlag(true);
    }
    /**
     * Either part being negative hides the widget.
     */
    public final void showFraction(int value, int total) {
        if (value >= 0 && total >= 0) {
            String s = value + "/" + total;
            setEnabled(true);
            setText(s);
            return;
        }
        setEnabled(false);
    }
    /**
     * Reads the value as milliseconds: 65432 gives "01:05.432".
     */
    public final void showTime(int value) {
        if(value < 0)
        {
            setEnabled(false);
            return;
        }
        int j = value % 1000;
        int totalSeconds = value / 1000;
        int k = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String s = "";
        if(k >= 10)
            s += k;
        else
            s += "0" + k;
        if(seconds >= 10)
            s += ":" + seconds;
        else
            s += ":0" + seconds;
        if(j >= 100)
            s += "." + j;
        else
        if(j >= 10)
            s += ".0" + j;
        else
            s += ".00" + j;
        if(value <= 10000)
        {
            // At 10000 or below, the flag follows bit 4 of the millisecond part, so it switches
            // between 2 and 0 every 16 ms.
            boolean flag = (j & 0x10) != 0;
            setFlag(flag ? 2 : 0);
        } else
        {
            setFlag(0);
        }
        setText(s);
    }
    public final void setSelectionActive(boolean active) {
        selectionActive = active;
    }
    /**
     * Puts the widget on an ellipse around the colorTable rectangle's centre, facing the target,
     * and then asks the host to show at an offset point.
     */
    public final void aimAt(int targetX, int targetY, int anchor, int preserve, int fixed) {
        int[] area = MenuScreen.colorTable;
        if(area == null) return;
        // The shift binds after the addition, so these are midpoints of the rectangle's corners.
        int cx = area[0] + area[2] >> 1;
        int cy = area[1] + area[3] >> 1;
        int c1 = targetX - cx;
        int c2 = targetY - cy;
        int angle = Game.mathUtil.polarAngle(c1, c2);
        // c2 becomes the x offset (cosine, tickCount radius) and c1 the y offset (sine, frameCount
        // radius).
        c2 = Game.mathUtil.cosOf(angle);
        c1 = Game.mathUtil.sinOf(angle);
        c2 = Game.mathUtil.scaleBy(c2, tickCount);
        c1 = Game.mathUtil.scaleBy(c1, frameCount);
        c2 += cx;
        c1 += cy;
        // Keeps the point inside the rectangle even when the radii reach past it.
        c2 = Game.mathUtil.clampBetween(c2, area[0], area[2]);
        c1 = Game.mathUtil.clampBetween(c1, area[1], area[3]);
        angle = Game.mathUtil.toDirection(angle);
        angle += 0;
        // The direction value is reset only when it changes.
        if(getValue() != angle)
            setValue(angle, true, Game.defaultMode);
        if(anchor == 0)
            setFlag(1);
        else
            setFlag(0);
        setActiveFlag(true);
        setPosition(c2, c1);
        setEnabled(true);
        // Anchor point 8 of this widget offsets the point handed to the host.
        int[] aux = Game.mathUtil.newIntArray(0);
        queryPoints(8, aux);
        c2 += aux[0];
        c1 += aux[1];
        ((Component) getHost()).showAt(c2, c1, anchor, preserve, fixed);
    }
    /**
     * Level 0 sets flag 1 and level 2 uses a positive stage as the flag; every other level uses 0.
     */
    public final void showOption(int x, int y, int level, int stage) {
        setActiveFlag(true);
        setEnabled(true);
        setPosition(x, y);
        if(level == 0)
            setFlag(1);
        else
        if(level == 2)
        {
            if(stage > 0)
                setFlag(stage);
            else
                setFlag(0);
        } else
        {
            setFlag(0);
        }
        int code;
        if(level < 0)
            code = 22;
        else
            code = optionCodeMap[level];
        if(code >= 0)
        {
            setEnabled(true);
            setActiveFlag(true);
            if(getValue() != code)
                setValue(code, true, Game.defaultMode);
        } else
        {
            setEnabled(false);
            setActiveFlag(false);
            return;
        }
    }
    public final void setPlayerSlot(int slot) {
        playerSlot = (byte) slot;
    }
    /**
     * Widened record slot 2, the x that applyPacket first placed the widget at.
     */
    public final int getStartX() {
        short raw = rawData[2];
        int value;
        return value = Game.mathUtil.widen(raw);
    }
    private int getStartY() {
        short raw = rawData[3];
        int value;
        return value = Game.mathUtil.widen(raw);
    }
    /**
     * Switches to state 22 with value 3 and plays sound 16; code 220 calls it on widget 221.
     */
    public final void showIntro() {
        setState(2, 22);
        setValue(3, false, Game.defaultMode);
        setEnabled(true);
        setActiveFlag(true);
        Game.controller.playSound(16);
    }
    /** The ready/go intro (code 220) plays again from its start, its partners 221 and 222 hidden. */
    public final void restartIntro() {
        fadeMode = -1;
        showPanel();
        ((Button) MenuScreen.activeScene.getWidget(221)).hidePanel();
        ((Button) MenuScreen.activeScene.getWidget(222)).hidePanel();
    }
    /**
     * Makes the widget visible and active with speed 0; code 222 then speeds it up by maxLives
     * each frame.
     */
    public final void hideOverlay() {
        setEnabled(true);
        setActiveFlag(true);
        setSpeed(0);
    }
    public final void showPanel() {
        setActiveFlag(true);
        setEnabled(true);
    }
    public final void hidePanel() {
        setActiveFlag(false);
        setEnabled(false);
    }
    public final void onPause() {}
    /** Script opcode 228 on a key mapper (record 303): its keys run their scripts or not. */
    public final void setState(boolean state) {
        setSelectionActive(state);
    }
    /**
     * Raw record slot 9, which kinds 300 and 301 also read as their bounds flag.
     */
    public final int getSlotValue() {
        return rawData[9];
    }
    /**
     * The same per-kind slot refreshState plays when bounds is held.
     */
    public final int getAltValue() {
        switch (getKind()) {
        default:
            break;
        case 300:
            return rawData[11];
        case 301:
            return rawData[11];
        case 302:
            return rawData[16];
        }
        return -1;
    }
    public final int getId() {
        if (rawData == null) {
            return -1;
        }
        return rawData[1];
    }
    /**
     * Index must be 0 to 4; a negative level is raised to 0.
     */
    public final void selectIndex(int index, int level) {
        setActiveFlag(true);
        setEnabled(true);
        int code = keyIndexMap[index];
        if (getValue() != code) {
            setValue(code, true, Game.defaultMode);
        }
        if (level < 0) level = 0;
        setFlag(level);
    }
    /**
     * Cuts percent of the width off the left: width 200 at 25 gives x + 50 and width 150; handle
     * 440 moves to the new edge and widgets 441 and 443 update.
     */
    public final void layoutByRatio(int percent) {
        int[] area = Game.mathUtil.newIntArray(0);
        queryBounds(area, posX, posY);
        int w = area[2] - area[0];
        int h = area[3] - area[1];
        int px = area[0];
        int py = area[1];
        int shift = w * percent / 100;
        placeAt(px + shift, py, w - shift, h);
        Component hud = MenuScreen.activeScene;
        Component handle = hud.getWidget(440);
        handle.setPosition(px + shift, py);
        Component slider = hud.getWidget(441);
        slider.updateHint(percent);
        handle = hud.getWidget(443);
        handle.markReady();
    }
    /**
     * State and value change only on crossing 100, so repeated calls keep the animation running.
     */
    public final void updateHint(int value) {
        if (Game.isBlocked()) return;
        if (value >= 100) {
            if (getState() != 22) {
                setState(2, 22);
                setValue(2, false, Game.defaultMode);
            }
        } else if (getState() != 17) {
            setState(3, 17);
            setValue(3, true, Game.defaultMode);
        }
    }
    public final void markReady() {
        if (getState() != 4) {
            setState(1, 4);
            setValue(6, true, Game.defaultMode);
        }
        setReady(true);
    }
    /**
     * Any negative value shows the widget; zero or above hides it.
     */
    public final void setHidden(int value) {
        if (value < 0) {
            setEnabled(true);
            setActiveFlag(true);
        } else {
            setEnabled(false);
            setActiveFlag(false);
        }
    }
    /**
     * Value goes up by one on select and down on deselect, and repeated calls with the same flag
     * are ignored, so it never drifts.
     */
    public final void setSelected(boolean selected) {
        byte mode = (byte) (selected ? 10 : 11);
        if (mode == fadeMode) return;
        fadeMode = mode;
        int value = getValue();
        setValue(selected ? value + 1 : value - 1, true, Game.defaultMode);
    }
    /**
     * Clears the stored position and hands the text back to textMetrics before the superclass
     * stops.
     */
    protected final void saveAndStop() {
        clearPosition(posX, posY);
        Game.textMetrics.discard(currentText);
        super.saveAndStop();
    }
    /**
     * Holding bounds plays script 706 with the per-kind code; without bounds the state is always
     * 0.
     */
    protected final void refreshState() {
        boolean touched = bounds == null ? false
                : Game.controller.isHeld(bounds);
        if (touched) {
            hoverState = 2;
            int code = -1;
            switch (getKind()) {
            default:
                break;
            case 300:
                code = rawData[11];
                break;
            case 301:
                code = rawData[11];
                break;
            case 302:
                code = rawData[16];
                break;
            }
            ((Component) getHost()).getController()
                .play(706, code, playerSlot);
        } else {
            boolean nearby = bounds != null && (Game.controller
                    .isInside(bounds) || Game.controller.isPointing(bounds));
            if (nearby) {
                hoverState = 1;
            } else {
                hoverState = 0;
            }
        }
        super.refreshState();
    }
    /**
     * Bounds move by the same delta, so the hit rectangle follows without being rebuilt.
     */
    public final void setPosition(int x, int y) {
        int dx = x - posX;
        int dy = y - posY;
        posX = x;
        posY = y;
        int[] b = bounds;
        if (b != null) {
            b[0] += dx;
            b[1] += dy;
            b[2] += dx;
            b[3] += dy;
        }
    }
    public final int getX() {
        return posX;
    }
    public final int getY() {
        return posY;
    }
    public final int getPositionX() {
        return posX;
    }
    public final int getPositionY() {
        return posY;
    }
    public final void moveTo(int x, int y) {
        setPosition(x, y);
    }
    protected final void setItemIndex(int index) {
        slots[9] = (short) index;
    }
    public final void setPressure(int value) {
        if (Game.isHalted()) return;
        slots[6] = (short) value;
    }
    /**
     * Widened slot 8, used as the bounds height for kind 302; 0 while the game is blocked.
     */
    public final int getDelay() {
        if (Game.isBlocked()) return 0;
        return Game.mathUtil.widen(slots[8]);
    }
    private void setLevel(int value) {
        slots[11] = (short) value;
    }
    public final void setMode(int value) {
        slots[20] = (short) value;
    }
    /**
     * True only for state 1, so a held widget (state 2) does not count as hovered.
     */
    public final boolean isHovered() {
        if (hoverState == 1) {
            return true;
        }
        return false;
    }
}
