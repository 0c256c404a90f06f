/**
 * 游戏动画单位
 * 作用：管理单个游戏单位的渲染和动画
 */
public final class AnimatedUnit extends GameObject implements GameView {

    /**
     * Static tuning values shared by every unit and read at run time. trackSpeed and trackDuration
     * set up motions[1] for effects and kind 3, and the heavy pair does the same for kind 4.
     * arrivalMargin and reachDistance steer kind 5's homing, while idleMargin and idleSpeed drive
     * the mode-100 turn.
     */
    public static int trackSpeed;
    public static int trackDuration;
    public static int heavyTrackSpeed;
    public static int heavyTrackDuration;
    public static int arrivalMargin;
    public static int spareTiming;
    public static int idleMargin;
    public static int spareRange;
    public static int idleSpeed;
    public static int reachDistance;

    /**
     * Indexed by kind in setupMove and passed as setAnimation's second argument; only kind 4 gets
     * false. startAction hands setupMove kinds 0 to 5 only, which matches the six entries.
     */
    private static boolean[] kindFlags = new boolean[] {
        true, true, true, true, false, true
    };
    /**
     * Indexed by facing (0 to 3) in isBlocked, so facing must stay in that range whenever a tile
     * is tested.
     */
    private static int[] exitTiles = new int[] {
        1, 11, 13, 9
    };
    /**
     * Slot 0 holds the mode: kinds 0-5 from startAction, 53-56 from startEffect, 50 wait, 99
     * defend, 100 turn. Slot 1 is the level (the table row), slot 2 the target (100 when
     * useDefault), slot 3 the delay.
     */
    private int[] actionData;
    /**
     * Kind 5 uses phase 2 while travelling and phase 3 while homing on the player. Mode 100 uses
     * phase 0 while turning and phase 1 while its closing animation plays.
     */
    private byte phase;
    /**
     * getMoveCost uses a table column as the index here, so that column must hold 0 to 3. An index
     * of 1 gives a cost of 12.
     */
    private static int[] moveCosts = new int[] {
        1, 12, 8, 6
    };
    /**
     * Each table has five rows indexed by level, filled by storeTable. A level outside 0 to 4, or
     * a row not yet stored, fails on the first lookup.
     */
    static short[][] goldTable = new short[5][];
    static short[][] glassTable = new short[5][];
    static short[][] ironTable = new short[5][];
    static short[][] woodTable = new short[5][];
    static short[][] stoneTable = new short[5][];
    static short[][] brickTable = new short[5][];

    public AnimatedUnit(Context gm) {
        super(gm);
    }

    // 状态常量
    private static int ANIM_IDLE = 100;    // 空闲动画
    private static int ANIM_DEFEND = 99;   // 防御动画

    public final void initialize() {
        // bounds and actionData exist only after this runs, so updateBounds, getRect and every
        // actionData read depend on initialize having been called.
        bounds = new int[4];
        setPriority(5);
        layerDepth = 99;
        setRenderMode(1);
        actionData = new int[4];
        reset();
    }

    protected final void updateState() {
        super.updateState(); // 调用父类更新
        // Per-tick dispatch on the mode in actionData[0]. Modes without a case (such as 5's
        // siblings outside this list) do nothing here.
        switch (actionData[0]) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 53:
        case 54:
        case 55:
        case 56: {
            int tile = tileAt(posX, posZ);
            // 根据所在格子调整朝向
            if (facing == 3) {
                // Facing 3 is left only on tiles 0, 10 or 12, turning to facing 0, 1 or 2. Any
                // other facing turns to 3 on tile 8. isBlocked reads exitTiles[facing], so this
                // change alters which tiles end the movement below.
                switch (tile) {
                case 0:
                    facing = 0;
                    setPriority(5);
                    break;
                case 10:
                    facing = 1;
                    setPriority(5);
                    break;
                case 12:
                    facing = 2;
                    setPriority(5);
                    break;
                default:
                    break;
                }
            } else if (tile == 8) {
                facing = 3;
            }
            int mode = actionData[0];
            // Modes 55 and 56 test the four edges of the rect from getRect, which updateBounds
            // makes a one-cell square for these modes. Other modes test only the centre tile.
            if (mode == 56 || mode == 55) {
                int box[] = getRect();
                // 记录哪几条边碰到了出口格子
                int sides = 0;
                if (!isBlocked(tileAt(box[0], posZ)))
                    sides = 1;
                if (!isBlocked(tileAt(box[2], posZ)))
                    sides |= 2;
                if (!isBlocked(tileAt(posX, box[3])))
                    sides |= 8;
                if (!isBlocked(tileAt(posX, box[1])))
                    sides |= 4;
                // The offset is applied to the destination, not the current position. Each edge
                // bit moves it half a cell: with cellWidth 32 and both side bits set, dx = 0.
                if (sides != 0) {
                    int dx = 0;
                    int dz = 0;
                    if ((sides & 1) != 0)
                        dx += GameObject.cellWidth >> 1;
                    if ((sides & 8) != 0)
                        dz -= GameObject.cellDepth >> 1;
                    if ((sides & 2) != 0)
                        dx -= GameObject.cellWidth >> 1;
                    if ((sides & 4) != 0)
                        dz += GameObject.cellDepth >> 1;
                    // Reaching an exit ends the step here: the position is moved and the result
                    // dispatched, and the break skips the expiry and below-ground checks.
                    setPosition(destX + dx, destY, destZ + dz);
                    dispatchState();
                    break;
                }
            } else if (!isBlocked(tile)) {
                dispatchState();
                break;
            }
            // An expired unit is finished but does not break, so the below-ground test still runs
            // on the same tick.
            if (expired)
                finish();
            // Below ground on tile 19 the unit ends with no result. On any other tile, resumeState
            // emits the mode's result without dispatchState's Guard check or its leading finish.
            if (posY < 0) {
                if (tile == 19) {
                    finish();
                    break;
                }
                resumeState();
            }
            break;
        }

        // Mode 4 leaves when it reaches an exit tile (resumeState only finishes it) or when its
        // animation ends while still blocked.
        case 4:
            if (!isBlocked(tileAt(posX, posZ))) {
                resumeState();
                break;
            }
            if (animationDone())
                finish();
            break;

        case 5: {
            switch (phase) {
            default:
                break;

            // Travelling kind 5 switches to homing at once on an exit tile. On a blocked tile it
            // waits until the remaining motion time falls to arrivalMargin or below.
            case 2:
                if (isBlocked(tileAt(posX, posZ))) {
                    if (motions[0].remaining <= arrivalMargin)
                        startMove();
                } else
                    startMove();
                break;

            // Within reachDistance the player is hit with the kind and level from actionData and
            // the unit ends. Otherwise the motion is retargeted to the player's current position
            // each tick, keeping the same remaining time.
            case 3: {
                Player player = Battle.player;
                if (GameObject.distance(this, player) < reachDistance) {
                    player.hit(actionData[0], actionData[1]);
                    finish();
                } else
                    motions[0].moveTo(player.posX, player.posZ,
                            motions[0].remaining, false);
                break;
            }
            }
            break;
        }

        // Wait (50) and defend (99) only end when their animation completes.
        case 50:
        case 99:
            if (animationDone())
                finish();
            break;

        case 100:
            // In phase 0 the turn ends early on an exit tile, also clearing the target, or when
            // remaining motion time drops below idleMargin. Both paths run sendIdle, which moves
            // to phase 1.
            if (phase == 0) {
                if (!isBlocked(tileAt(posX, posZ))) {
                    resumeState();
                    clearTarget();
                    break;
                }
                if (motions[0].remaining < idleMargin) {
                    resumeState();
                    break;
                }
            } else if (phase == 1) {
                if (animationDone())
                    finish();
            }
            break;

        default:
            break;
        }
    }

    private void dispatchState() {
        // When the Guard halts, the unit is neither finished nor given a result, so it stays in
        // its current mode. Otherwise it finishes first and then emits the same per-mode result as
        // resumeState.
        if (Guard.isHalted())
            return;
        finish();
        switch (actionData[0]) {
        default:
            return;

        case 0:
        case 1:
        case 2:
            sendWait();
            break;

        case 3:
        case 53:
            sendPathResult();
            break;

        case 4:
            finish();
            break;

        case 54:
            sendTimedResult();
            break;

        case 55:
            sendMoveResult();
            break;

        case 56:
            sendAttackResult();
            break;

        case 100:
        	sendIdle();
        	break;
        }
    }

    private void sendWait() {
        // Only kinds 0 to 2 arrive here. Column 18 (brick, wood) or 19 (stone) decides whether the
        // unit survives; any other kind leaves keep at 0.
        int kind = actionData[0];
        int level = actionData[1];
        short keep = 0;
        switch (kind) {
        case 0:
            keep = brickTable[level][18];
            break;
        case 1:
            keep = stoneTable[level][19];
            break;
        case 2:
            keep = woodTable[level][18];
            break;
        default:
            break;
        }
        // Any value other than 1 finishes the unit, but the marker below is spawned either way.
        if (keep != 1)
            finish();
        // owner must implement GameView for this cast. The marker is placed one unit ahead in z,
        // and variant 1 marks the default target of 100.
        GameView gm = (GameView) owner;
        GameView gamemap = gm.nextMarker();
        gamemap.setPosition(posX, posY, posZ + 1);
        if (actionData[2] == 100)
            gamemap.setVariant(1);
        else
            gamemap.setVariant(0);
    }

    private void sendIdle(){
    	// The phase check makes the switch happen once. Later calls while the closing animation
    	// runs change nothing.
    	if(this.phase == 1)
    		return;
    	else{
			// Net effect is the current animation plus 5. startTurn plays base+12, so this plays
			// base+17; with base 40, 52 becomes 57.
			int i = currentAnimation() - 12;
			i += 17;
			setAnimation(i, false, Config.frameRate);
			this.phase = 1;
    	}
    }
    
    private void sendMoveResult() {
        // Mode 55 result: the unit ends and an owner effect is emitted at its spot and facing.
        finish();
        GameView gm = (GameView) owner;
        GameView gamemap = gm.nextEffect();
        gamemap.emitAt(posX, posZ, facing);
    }

    private void sendAttackResult() {
        // Mode 56 result: same as mode 55 but the effect bursts instead of emitting.
        finish();
        GameView gm = (GameView) owner;
        GameView gamemap = gm.nextEffect();
        gamemap.burstAt(posX, posZ, facing);
    }

    private void sendTimedResult() {
        // Mode 54 result: the effect is held at the spot, with 2500 passed as the extra argument.
        finish();
        GameView gm = (GameView) owner;
        GameView gamemap = gm.nextEffect();
        gamemap.holdAt(posX, posZ, facing, 2500);
    }
    
    private void sendPathResult() {
        // Modes 3 and 53 hand off to a fresh unit from the owner. It waits with this target and
        // getDelay (the stored delay for these modes) and is placed at y 0.
        finish();
        GameView gm = (GameView) owner;
        GameView gamemap = gm.nextUnit();
        gamemap.startWait(actionData[2], getDelay());
        gamemap.setPosition(posX, 0, posZ);
    }

    public final void registerListeners() {
        // Registers under slots 0 and 9. notifyStateChange places the unit under 24 instead of 9
        // when turning.
        owner.register(this, 0);
        owner.register(this, 9);
    }

    public final boolean isRunning() {
        // A denied Guard reports not running whatever the running flag holds.
        if (Guard.isDenied())
            return false;
        return running;
    }

    public final GameView asView() {
        // Callers get null while the Guard is halted and must handle it.
        if (Guard.isHalted())
            return null;
        return this;
    }

    public final void resumeState() {
        // Emits the result for the current mode without finishing first. Kind 5, 50 and 99 fall to
        // default and do nothing.
        switch (actionData[0]) {
        default:
            break;

        case 0:
        case 1:
        case 2:
            sendWait();
            break;

        case 3:
        case 53:
            sendPathResult();
            break;

        case 4:
            finish();
            break;

        case 54:
            sendTimedResult();
            break;

        case 55:
            sendMoveResult();
            break;

        case 56:
            sendAttackResult();
            break;

        case 100:
        	sendIdle();
        	break;
        }
    }

    public final void notifyStateChange() {
        // The mode is read before placing, so actionData[0] must already be set; startEffect sets
        // it before calling here.
        int mode = actionData[0];
        owner.place(this, 0);
        switch (mode) {
        case 100:
            owner.place(this, 24);
            break;
        default:
            owner.place(this, 9);
            break;
        }
    }

    public final void startEffect(int motionId, int variant) {
        // A halted Guard leaves the unit entirely untouched.
        if (Guard.isHalted())
            return;
        int animation = 0;
        setGroup(2, 17);
        // Variant 0 gives mode 53 with animation 6; 1 or 5 give 54 with 0; 3 gives 55 with 5; 4
        // gives 56 with 8. Other variants keep the old mode and play animation 0.
        switch (variant) {
        case 0:
            actionData[0] = 53;
            animation = 6;
            break;
        case 1:
        case 5:
            actionData[0] = 54;
            animation = 0;
            break;
        case 3:
            actionData[0] = 55;
            animation = 5;
            break;
        case 4:
            actionData[0] = 56;
            animation = 8;
            break;
        default:
            break;
        }
        // The mode is set before notifyStateChange and updateBounds because both branch on it.
        // Modes 55 and 56 get their one-cell square here.
        setAnimation(animation, true, Config.frameRate);
        running = true;
        setActive(true);
        notifyStateChange();
        updateBounds();
        // Both motions share trackDuration. The limit of Integer.MAX_VALUE takes away motions[0]'s
        // limit.
        int duration = trackDuration;
        motions[0].start(motionId, duration);
        motions[0].limit = 2147483647;
        motions[1].configure(0, Config.frameRate, 0, duration);
        motions[1].speed = trackSpeed;
    }
    
    private void startMove(){
    	// The homing phase keeps the travel motion's remaining time and only redirects it to the
    	// player.
    	final int level = actionData[1];
        phase = 3;
        int remaining = motions[0].remaining;
        Player player = Battle.player;
        motions[0].moveTo(player.posX, player.posZ, remaining, false);
        int l = goldTable[level][18];
        // Speed is goldTable column 18 shifted left by 10, so a value of 3 gives 3072.
        motions[0].speed = l << 10;
    }

    public final int[] getBounds() {
        return bounds;
    }

    public final void startWait(int target, int delay) {
        // getDelay reports 300 for mode 50, so the delay stored in slot 3 is not what getDelay
        // returns while waiting.
        clearTarget();
        actionData[0] = 50;
        actionData[2] = target;
        actionData[3] = delay;
        setGroup(2, 22);
        setAnimation(2, false, Config.frameRate);
        startAnimation();
        Config.audio.play(16);
    }

    public final void startAction(int motionId, int kind, int level,
            boolean useDefault, int duration, int limit, int target,
            int style, int delay, int newFacing) {
        // Facing and priority are set before the kind check, so even an unknown kind that returns
        // early changes them.
        facing = (byte) newFacing;
        setPriority(5);
        switch (kind) {
        default:
            return;

        case 0:
            Config.audio.play(19);
            setupMove(motionId, kind, level, useDefault, duration, limit, target, style, delay);
            return;

        case 1:
            Config.audio.play(28);
            setupMove(motionId, kind, level, useDefault, duration, limit, target, style, delay);
            return;

        case 2:
            Config.audio.play(30);
            setupMove(motionId, kind, level, useDefault, duration, limit, target, style, delay);
            return;

        // motions[1] is configured after setupMove because setupMove stops it. Reversing the order
        // would leave the second track halted.
        case 3:
        	Config.audio.play(39);
        	setupMove(motionId, kind, level, useDefault, duration, limit, target, style, delay);
        	motions[1].configure(0, Config.frameRate, 0, trackDuration);
            motions[1].speed = trackSpeed;
        	break;
        	
        case 4:
            // getMoveCost runs before setupMove writes the new kind and level, so it reads the
            // values held from the previous action.
            if (getMoveCost() == 12) {
                Config.audio.play(42);
            } else {
                Config.audio.play(17);
            }
            short[] row = glassTable[level];
            setupMove(motionId, kind, level, useDefault, duration, limit, target, style, delay);
            int l2 = row[17];
            motions[0].speed = l2 << 10;
            motions[1].configure(0, Config.frameRate, 0, heavyTrackDuration);
            motions[1].speed = heavyTrackSpeed;
            break;

        // The caller's limit is replaced by Integer.MAX_VALUE. Speed comes from goldTable column
        // 17 scaled by 1024, and phase 2 starts the travel stage that updateState watches.
        case 5:
            Config.audio.play(38);
            setupMove(motionId, kind, level, useDefault, duration, 2147483647, target, style, delay);
            int i2 = goldTable[level][17];
            motions[0].speed = i2 << 10;
            phase = 2;
            break;
        }
    }

    // 辅助方法：设置移动参数
    private void setupMove(int motionId, int kind, int level, boolean useDefault, int duration, int limit, int target, int style, int delay) {
        // Column 7 of the kind's table gives the animation and column 6 the frame step. Kinds with
        // no table fall back to 0 for both.
        actionData[0] = kind;
        actionData[1] = level;
        setGroup(1, 1);
        int offset = Config.catalog.frameOffset(motionId);
        // When useDefault is true the target becomes 100, the value sendWait checks to pick
        // variant 1.
        actionData[2] = useDefault ? 100 : target;
        actionData[3] = delay;
        short base;
        switch (kind) {
            case 0:
                base = brickTable[level][7];
                break;
            case 1:
                base = stoneTable[level][7];
                break;
            case 2:
            case 40:
                base = woodTable[level][7];
                break;
            case 3:
                base = ironTable[level][7];
                break;
            case 4:
                base = glassTable[level][7];
                break;
            case 5:
                base = goldTable[level][7];
                break;
            default:
                base = 0;
                break;
        }
        int animation = base;
        short step;
        switch (kind) {
            case 0:
                step = brickTable[level][6];
                break;
            case 1:
                step = stoneTable[level][6];
                break;
            case 2:
            case 40:
                step = woodTable[level][6];
                break;
            case 3:
                step = ironTable[level][6];
                break;
            case 4:
                step = glassTable[level][6];
                break;
            case 5:
                step = goldTable[level][6];
                break;
            default:
                step = 0;
                break;
        }
        // Style 16 adds the catalog offset to the animation: base 20 with offset 3 gives 23.
        if (style == 16)
            animation += offset;
        setAnimation(animation, kindFlags[kind], Config.frameRate);
        setMirrored(false);
        setFrameStep(step);
        startAnimation();
        // Speed is reset to 0 and kinds 4 and 5 overwrite it afterward. motions[1] is stopped, and
        // only kind 3 restarts it.
        motions[0].start(motionId, duration);
        motions[0].speed = 0;
        motions[0].limit = limit;
        motions[1].stop();
    }

    public final void refresh() {
        super.refresh();
    }

    public final Motion[] createFrames() {
        // motions[0] carries the travel path and timing; motions[1] is the second track that
        // startEffect and kinds 3 and 4 configure.
        hasMotions = true;
        Motion frames[] = new Motion[2];
        frames[0] = new Motion(this);
        frames[1] = new Motion(this);
        return frames;
    }

    public final int[] getRect() {
        // customBounds is allocated by modes 55 and 56 and updateBounds never clears it, so once
        // it exists getRect keeps returning it.
        if (super.customBounds != null)
            return super.customBounds;
        else
            return bounds;
    }

    protected final void updateBounds() {
        // Box layout is minX, minZ, maxX, maxZ. Moving modes span the current position to the
        // destination; 50 and 99 fill around the position; 55 and 56 use a cell-sized square.
        int mode = actionData[0];
        switch(mode){
        	case 0:
        	case 1:
        	case 2:
        	case 3:
        	case 4:
        	case 5:
        	case 54:
        	case 100: {
		        int x = posX;
		        int z = posZ;
		        int toX = destX;
		        int toZ = destZ;
		        int box[] = bounds;
		        // The ends are ordered so box[0] is never above box[2]. For x 50 and destination
		        // 10, box[0] is 10 and box[2] is 50.
		        if (toX < x) {
		            box[0] = toX;
		            box[2] = x;
		        } else {
		            box[0] = x;
		            box[2] = toX;
		        }
		        if (toZ < z) {
		            box[1] = toZ;
		            box[3] = z;
		        } else {
		            box[1] = z;
		            box[3] = toZ;
		        }
		        break;
        	}
        	case 50:
        	case 99:
        		// Wait and defend modes do not move, so the box is filled around the current
        		// position only.
        		fillBounds(0, bounds, posX, posZ);
        		break;
        	case 55:
        	case 56: {
		        int x = posX;
		        int z = posZ;
		        if (customBounds == null)
		            customBounds = new int[4];
		        // The square is centred on the position. With cellWidth 32 it spans x-16 to x+16.
		        customBounds[0] = x - (GameObject.cellWidth >> 1);
		        customBounds[1] = z - (GameObject.cellDepth >> 1);
		        customBounds[2] = x + (GameObject.cellWidth >> 1);
		        customBounds[3] = z + (GameObject.cellDepth >> 1);
	        	break;
        	}
        	default:
        		break;
        }
    }

    public final int getFrameIndex() {
        return motions[0].frame();
    }

    public final int getTargetIndex() {
        // A denied Guard yields target 0 instead of the stored value.
        if (Guard.isDenied())
            return 0;
        else
            return actionData[2];
    }

    public final int getDelay() {
        // Wait and defend report a fixed 300. startDefend's stored 200 is therefore not what this
        // returns.
        int mode = actionData[0];
        switch(mode){
        	case 50:
        	case 99:
        		return 300;
        	default:
        		return actionData[3];
        }
    }

    public final int getMoveCost() {
        // Modes 0-4 and 53 read a cost index from their table and map it through moveCosts. Kinds
        // 3 and 53 hit the inner default, so their index is 0 and their cost is 1.
        int kind = actionData[0];
        int level = actionData[1];

        switch (kind) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
		case 53: {
            short index;
            switch (kind) {
	            case 0:
	                index = brickTable[level][19];
	                break;
	            case 1:
	                index = stoneTable[level][20];
	                break;
	            case 2:
	            case 40:
	                index = woodTable[level][19];
	                break;
	            case 4:
	                index = glassTable[level][18];
	                break;
	            case 5:
	            	index = goldTable[level][18];
	                break;
	            default:
	                index = 0;
	                break;
            }
		    // For an index of 2 the cost is 8; any index outside 0 to 3 throws.
		    return moveCosts[index];
		}

        // Kind 5 and mode 54 cost a fixed 6, turning costs 0, and every other mode costs 1.
        case 5:
        case 54:
            return 6;

		case 100:
			return 0;
			
        default:
            return 1;
        }
    }

    public static int getTableValue13(int kind, int level) {
        // Column 13 of the kind's table. Unknown kinds, including 40, return -1.
        switch (kind) {
        default:
            return -1;

        case 0:
            return brickTable[level][13];

        case 1:
            return stoneTable[level][13];

        case 2:
            return woodTable[level][13];

        case 3:
            return ironTable[level][13];

        case 4:
            return glassTable[level][13];

        case 5:
            return goldTable[level][13];

        }
    }

    public static int getTableValue8(int kind, int level) {
        // Column 8. Kind 40 reads the wood table, and unknown kinds return 0.
        switch (kind) {
        case 0:
            return brickTable[level][8];
        case 1:
            return stoneTable[level][8];
        case 2:
        case 40:
            return woodTable[level][8];
        case 3:
            return ironTable[level][8];
        case 4:
            return glassTable[level][8];
        case 5:
            return goldTable[level][8];
        default:
            return 0;
        }
    }

    public static int getTableValue10(int kind, int level) {
        // Column 10 scaled by 1024, so 5 becomes 5120. Unknown kinds give 0.
        short value = 0;
        switch (kind) {
        case 0:
            value = brickTable[level][10];
            break;
        case 1:
            value = stoneTable[level][10];
            break;
        case 2:
        case 40:
            value = woodTable[level][10];
            break;
        case 3:
            value = ironTable[level][10];
            break;
        case 4:
            value = glassTable[level][10];
            break;
        case 5:
            value = goldTable[level][10];
            break;
        default:
            break;
        }
        return value << 10;
    }

    public static int getStoneValue18(int level) {
        // Reads the stone row for the level directly, with no kind check.
        return stoneTable[level][18];
    }

    public static int getIronValue18(int level) {
        return ironTable[level][18];
    }

    public static int getTableValue14(int kind, int level) {
        // Column 14. Unknown kinds, including 40, return Integer.MAX_VALUE rather than 0.
        switch (kind) {
        default:
            return 2147483647;

        case 0:
            return brickTable[level][14];

        case 1:
            return stoneTable[level][14];

        case 2:
            return woodTable[level][14];

        case 3:
            return ironTable[level][14];

        case 4:
            return glassTable[level][14];

        case 5:
            return goldTable[level][14];

        }
    }

    public static int getTableValue15(int kind, int level) {
        // Column 15. Kind 40 maps to wood, and unknown kinds return 0.
        switch (kind) {
        case 0:
            return brickTable[level][15];
        case 1:
            return stoneTable[level][15];
        case 2:
        case 40:
            return woodTable[level][15];
        case 3:
            return ironTable[level][15];
        case 4:
            return glassTable[level][15];
        case 5:
            return goldTable[level][15];
        default:
            return 0;
        }
    }

    public static int getTableValue16(int kind, int level) {
        // Column 16, with the same kind mapping and 0 fallback as column 15.
        switch (kind) {
        default:
            return 0;

        case 0:
            return brickTable[level][16];
        case 1:
            return stoneTable[level][16];

        case 2:
        case 40:
            return woodTable[level][16];

        case 3:
            return ironTable[level][16];

        case 4:
            return glassTable[level][16];

        case 5:
            return goldTable[level][16];

        }
    }

    public static int getTableValue12(int kind, int level) {
        // Column 12 was rescaled by storeTable from a percentage to a 1024 base, so 50 comes back
        // as 512.
        switch (kind) {
        case 0:
            return brickTable[level][12];
        case 1:
            return stoneTable[level][12];
        case 2:
        case 40:
            return woodTable[level][12];
        case 3:
            return ironTable[level][12];
        case 4:
            return glassTable[level][12];
        case 5:
            return goldTable[level][12];
        default:
            return 0;
        }
    }

    public static int getTableValue11(int kind, int level) {
        // Column 11 scaled by 1024. Unknown kinds give 0.
        short value = 0;
        switch (kind) {
        case 0:
            value = brickTable[level][11];
            break;
        case 1:
            value = stoneTable[level][11];
            break;
        case 2:
        case 40:
            value = woodTable[level][11];
            break;
        case 3:
            value = ironTable[level][11];
            break;
        case 4:
            value = glassTable[level][11];
            break;
        case 5:
            value = goldTable[level][11];
            break;
        default:
            break;
        }
        return value << 10;
    }

    public final boolean isReady() {
        // Always ready; there is no condition to wait on.
        return true;
    }

    public static int getTableValue17(int kind, int level) {
        // Only brick and wood read column 17. Stone, iron, glass and unknown kinds return 45,
        // while kinds 40 and 5 return Config reach values.
        switch (kind) {
        default:
            return 45;
        case 0:
            return brickTable[level][17];
        case 1:
            return 45;

        case 2:
            return woodTable[level][17];

        case 3:
            return 45;
        case 40:
            return Config.rangedReach;

        case 4:
            return 45;

        case 5:
            return Config.goldReach;

        }
    }

    // 判断格子是否不是当前朝向的出口格子
    private boolean isBlocked(int tile) {
        // With facing 2 the exit tiles are 13, 27 and 17. Any other tile counts as blocked.
        return tile != exitTiles[facing] && tile != 27 && tile != 15 + facing;
    }

    public static int getTileCost(int kind, int level) {
        // Only stone and iron read column 17. Other kinds pass 0 to the catalog lookup.
        short value = 0;
        switch (kind) {
        default:
            break;
        case 1:
            value = stoneTable[level][17];
            break;
        case 3:
            value = ironTable[level][17];
            break;
        }
        return Config.catalog.tileCost(value);
    }

    public static void storeTable(int id, short data[]) {
        // The first five entries are dropped. Entry 9 of the remainder picks the level slot, and a
        // later load with the same slot replaces the row.
        short row[] = new short[data.length - 5];
        for (int j = 0; j < row.length; j++)
            row[j] = data[j + 5];

        switch (id) {
        default:
            break;

        case 43:
            int index = row[9];
            // Column 12 is turned from a percentage into a 1024 base: 75 becomes 768. The short
            // cast keeps results only for percentages up to 3199.
            row[12] = (short) ((row[12] << 10) / 100);
            brickTable[index] = row;
            break;
        case 44:
            index = row[9];
            row[12] = (short) ((row[12] << 10) / 100);
            stoneTable[index] = row;
            break;
        case 45:
            index = row[9];
            row[12] = (short) ((row[12] << 10) / 100);
            woodTable[index] = row;
            break;
        case 46:
            index = row[9];
            row[12] = (short) ((row[12] << 10) / 100);
            ironTable[index] = row;
            break;
        case 47:
            index = row[9];
            row[12] = (short) ((row[12] << 10) / 100);
            glassTable[index] = row;
            break;
        case 48:
            index = row[9];
            row[12] = (short) ((row[12] << 10) / 100);
            goldTable[index] = row;
            break;
        }
    }

	/**
	 * Defend stores target 100 and delay 200. Priority 10 is above the 5 used everywhere else, and
	 * animation 3 ends the unit through mode 99's completion check.
	 */
	public final void startDefend() {
        this.actionData[2] = 100;
        this.actionData[3] = 200;
        this.actionData[0] = ANIM_DEFEND;
        this.setPriority(10);
        this.setGroup(2, 22);
        this.setAnimation(3, false, Config.frameRate);
        this.startAnimation();
        this.clearTarget();
        Config.audio.play(16);
	}
	
	public final void startTurn(int motionId, int target, int newFacing, int duration){
		// The turn's animation base comes from the catalog group of the motion, and the unit then
		// plays base+12 without looping.
		this.actionData[0] = ANIM_IDLE;
		this.actionData[2] = target;
		this.facing = (byte) newFacing;
		this.setGroup(1, 12);
		int group = Config.catalog.groupOf(motionId);
        int base = GameObject.animationBase[group];
        boolean flag = false;
        // Groups 3 to 5 play the turn mirrored. Phase 0 lets updateState watch for an exit tile or
        // idleMargin.
        if(group>=3 && group<=5)
        	flag = true;
        motions[0].start(motionId, duration);
        motions[0].speed = idleSpeed;
        base = base + 12;
        this.setAnimation(base, false, Config.frameRate);
        this.setMirrored(flag);
        this.startAnimation();
        this.phase = 0;
	}
	
}
