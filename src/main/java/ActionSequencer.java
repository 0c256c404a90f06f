/**
 * Drives a level objective for actors of type 49 or 50. reset() allocates and clears a 41-byte
 * state table and collects child items, loadState() builds a trigger rectangle, startPlay()
 * prepares the screen and sets a shared flag, and onTurn() then checks timers and goals each turn.
 * Item events (touched, selected, released, matched, failed, slot hit) update counters in the
 * table: type 49 resolves them through the bit rules in refreshFlags(), and type 50 through a mode
 * held in stats[11]. A met goal calls endLevel(), which moves state to 2, or finishRound(), and
 * release() hands the children back to the battle view.
 */
public final class ActionSequencer extends GameObject implements GameView
{
	/**
	 * Lifecycle: -1 until setActive is first called, 0 inactive, 1 active, 2 completed. setActive
	 * cannot leave 1 or 2, and only endLevel sets 2.
	 */
	private byte state = -1;
	/**
	 * Null until reset() runs, so every method that reads or writes it needs reset first. Indices
	 * 0–29 hold three bytes per slot (lock, flag code, filled). Then 30 is the filled-slot count,
	 * 31 slot count, 32 current count, 33 goal count, 34 timer flag code, 35 kind to match, 36
	 * progress mode, 37 banner switch, 38 layer, 39 event kind to match and 40 goal flag code.
	 * Counts are read with & 0xFF, so they range 0–255.
	 */
	private byte[] data;
	
	/**
	 * Static, so every instance shares it: startPlay sets it, any reset clears it, and onTurn does
	 * nothing while it is false.
	 */
	private static boolean initialized;

	public ActionSequencer(Context context)
	{
		super(context);
	}

	public final boolean isBlocking()
	{
		return false;
	}

	public final void onSignal(int value)
	{
	}

	/**
	 * Needs reset() first. Zeroes the current count so a new goal starts from nothing; rounds
	 * above 255 wrap when cast to byte.
	 */
	public final void setupState(byte level, byte type, int rounds, byte item)
	{
		this.data[35] = type;
		this.data[32] = 0;
		this.data[33] = (byte)rounds;
		this.data[40] = level;
		this.data[39] = item;
	}

	/**
	 * Appends slot n = data[31]: the found actor becomes child n, its triple starts unfilled, and
	 * the slot count grows by one. An id with no actor of kind 7 adds nothing. Ten slots fill
	 * indices 0–29.
	 */
	public final void addItem(byte group, int id, byte lock)
	{
		GameView item;

		if ((item = (GameView)this.context.findActor(id, 7)) == null)
		{
			return;
		}

		int n;
		this.data[(n = this.data[31]) * 3 + 1] = group;
		this.setChild((Entity)item, n + 0);
		this.data[n * 3 + 2] = 0;
		this.data[n * 3] = lock;
		this.data[31] = (byte)++n;
	}

	/**
	 * The timer is scaled by 1000 before it is stored in timers[0]. locked stored as 1 turns on
	 * the banner in startPlay and the countdown display for type 49.
	 */
	public final void setTimer(byte type, int timer, boolean locked)
	{
		this.data[34] = type;
		this.data[37] = (byte)(locked ? 1 : 0);
		this.timers[0] = timer * 1000;
	}

	/**
	 * Both values are narrowed to byte. reset leaves min 0 and max -1, so startPlay sets no layer
	 * until this is called with both values nonnegative.
	 */
	public final void setRange(int min, int max)
	{
		this.data[36] = (byte)min;
		this.data[38] = (byte)max;
	}

	/**
	 * Settings are saved first; only types 49 and 50 do anything beyond that save.
	 */
	public final void startPlay()
	{
		Config.settings.save();

		switch (this.type)
		{
		case 49:
			ActionSequencer.initialized = true;
			Screen screen2;
			(screen2 = Game.screen).clearBoard();

			final byte byte20;
			if ((byte20 = this.data[37]) == 1)
			{
				screen2.showBanner();
			}

			final byte byte21 = this.data[36];
			final byte byte22 = this.data[38];
			if (byte21 >= 0 && byte22 >= 0)
			{
				screen2.setLayer(byte22);
			}

			final int currentCount = this.getCurrentCount();
			final int maxCount = this.getMaxCount();
			final int heldCount = this.getHeldCount();
			final int slotCount = this.getSlotCount();
			// Progress mode 2 shows filled slots against the slot count, and mode 1 shows the
			// current count against the goal; mode 0 shows nothing.
			if (byte21 == 2)
			{
				screen2.showProgress(heldCount, slotCount);
			}
			if (byte21 == 1)
			{
				screen2.showProgress(currentCount, maxCount);
			}
			break;

		case 50:
			this.setActive(true);
			Game.screen.clearBoard();
			final short[] stats;
			// Mode 3 configures the battle view's component with stats[22] shifted left by 10, so
			// 2 becomes 2048.
			if ((stats = this.stats)[11] == 3)
			{
				short setup;
				((WinCheck)this.getBattleView().getComponent()).setup(stats[20] == 1, stats[21], (setup = stats[22]) << 10);
			}
			this.attachItem(stats[19]);
			Game.screen.setStyle(stats[11]);
			int time;
			// -19870226 marks a disabled timer
			if ((time = this.timers[0]) != -19870226)
			{
				Game.screen.showBanner();
			}
			// Shows the first progress or timer for the current mode before the shared flag lets
			// onTurn run.
			this.syncDisplay();
			ActionSequencer.initialized = true;
			break;
		}
	}

	public final int[] getPosition()
	{
		return this.positions;
	}

	public final void onEnter()
	{
		switch (this.type)
		{
		default:
			this.context.enter((Entity)this, 0);
			break;
		}
	}

	public final void onLeave()
	{
		switch (this.type)
		{
		default:
			this.context.exit(this, 0);
			break;
		}
	}

	/**
	 * Fails when Guard.isPaused(), when inactive or when completed. It then compares a
	 * type-specific threshold (stats[12] for type 49, stats[26] for type 50, 0 otherwise) with
	 * Battle.view.getLimit(); equal values still pass.
	 */
	public final boolean canAct()
	{
		if (Guard.isPaused())
		{
			return false;
		}
		if (!this.isActive())
		{
			return false;
		}
		if (this.isCompleted())
		{
			return false;
		}
		short short1 = 0;
		switch (this.type)
		{
		case 49:
			short1 = this.stats[12];
			break;
		case 50:
			short1 = this.stats[26];
			break;
		}
		if (short1 > Battle.view.getLimit())
		{
			return false;
		}
		return true;
	}

	/**
	 * Marks only the first unfilled slot whose child is this item and whose lock byte equals lock,
	 * then re-evaluates the flags. Example: slots A (lock 0, filled) and A (lock 0, empty) with a
	 * held count of 1: the second slot fills and the count becomes 2.
	 */
	private void fillSlot(GameView group, int lock)
	{
		int heldCount = this.getHeldCount();
		final int slotCount = this.getSlotCount();
		for (int i = 0; i < slotCount; ++i)
		{
			boolean b = this.data[i * 3 + 2] == 1;
			final byte b2 = this.data[i * 3];
			final GameView child = this.getChildAt(i);
			if (!b && group == child && b2 == lock)
			{
				heldCount++;
				this.data[30] = (byte)heldCount;
				this.data[(i * 3 + 2)] = 1;
				final byte byte25;
				if ((byte25 = this.data[36]) == 2)
				{
					Game.screen.showProgress(heldCount, slotCount);
				}
				this.refreshFlags();
				break;
			}
		}
		// Written again after the loop, so the stored count also stands when no slot matched.
		this.data[30] = (byte)heldCount;
	}

	/**
	 * Builds the trigger rectangle as {x0, z0, x1, z1}, with extents from stats[5] and stats[6]
	 * shifted left by 10.
	 */
	@Override
	public final void loadState()
	{
		this.setGroup(1);
		switch (this.type)
		{
		case 49:
		{
			final int cx = this.startX;
			final int cy = this.startY;
			final int cz = this.startZ;
			final int[] positions = this.positions;
			positions[0] = cx;
			positions[1] = cz;
			// Example: startX 2048 and stats[5] = 3 give x1 = 2048 + 3072 = 5120.
			positions[2] = cx + (stats[5] << 10);
			positions[3] = cz + (stats[6] << 10);
			this.hasBody = true;
			// The start-active switch is stats[9] for type 49 and stats[10] for type 50. setActive
			// applies it only while state is -1 or 0.
			if (this.stats[9] == 1)
			{
				this.setActive(true);
			}
			else
			{
				this.setActive(false);
			}
			this.setSize(3, 6);
			this.setAttribute(16, true, Config.timeLimit);
			this.lane = (byte)this.stats[13];
			this.setFlags(5);
			// Addition binds tighter than the shift, so each coordinate is the midpoint (a + b) >>
			// 1; y is fixed at 0.
			this.setPosition(positions[0] + positions[2] >> 1, 0, positions[1] + positions[3] >> 1);
			break;
		}
		case 50:
		{
			final int cx = this.startX;
			final int cy = this.startY;
			final int cz = this.startZ;
			final int[] positions2 = this.positions;
			positions2[0] = cx;
			positions2[1] = cz;
			positions2[2] = cx + (stats[5] << 10);
			positions2[3] = cz + (stats[6] << 10);
			this.hasBody = true;
			if (this.stats[10] == 1)
			{
				this.setActive(true);
			}
			else
			{
				this.setActive(false);
			}
			this.setSize(3, 6);
			this.setAttribute(16, true, Config.timeLimit);
			this.lane = (byte)this.stats[27];
			this.setFlags(5);
			// Type 50 attaches the actor stats[19] as child 10 here, and again in startPlay.
			this.attachItem(this.stats[19]);
			break;
		}
		}
	}

	/**
	 * Allocates the table once and reuses it on later calls. Match bytes and the goal code are set
	 * to -1, which maps to no flag bits, and counts are set to 0, so refreshFlags sees no stale
	 * values.
	 */
	public final void reset()
	{
		if (this.data == null)
		{
			this.data = new byte[41];
		}
		this.data[39] = -1;
		this.data[40] = -1;
		this.data[36] = 0;
		this.data[38] = -1;
		this.data[37] = 0;
		this.data[32] = 0;
		this.data[33] = 0;
		this.data[30] = 0;
		this.data[31] = 0;
		this.clearState();
		switch (this.type)
		{
		case 49:
		{
			// Type 49 starts with the timer off; setTimer turns it on.
			this.timers[0] = -19870226;
			ActionSequencer.initialized = false;
			this.hasBody = false;
			final short short17 = this.stats[7];
			if (short17 != -1)
			{
				this.getBattleView().getScript().setParam(601, short17);
			}
			break;
		}
		case 50:
		{
			final short short18 = this.stats[8];
			final Context context2 = this.context;
			if (short18 != -1)
			{
				this.getBattleView().getScript().setParam(601, short18);
			}
			// Up to four actors named by stats[14] to stats[17] become children 0–3. Missing ones
			// are skipped and the rest close up, so ids (5, missing, 7) give two slots holding 5
			// and 7.
			final GameView[] array3 = new GameView[4];
			int n3 = 0;
			for (int i3 = 14; i3 <= 17; ++i3)
			{
				final GameView gameView;
				if ((gameView = (GameView)context2.findActor(this.stats[i3], 7)) != null)
				{
					array3[n3++] = gameView;
					gameView.setOwner(this.getId());
				}
			}
			if (n3 > 0)
			{
				for (int n4 = 0; n4 < n3; ++n4)
				{
					this.setChild((Entity)array3[n4], n4 + 0);
				}
			}
			this.data[33] = (byte)this.stats[12];
			this.data[31] = (byte)n3;
			// A zero or negative stats[25] leaves the timer disabled; 30 gives 30000.
			final int n5 = this.stats[25] * 1000;
			this.timers[0] = (n5 > 0) ? n5 : -19870226;
			this.hasBody = false;
			ActionSequencer.initialized = false;
			break;
		}
		}
	}

	/**
	 * The call is ignored once state is 1 or 2, so this cannot switch a level off and never undoes
	 * completion.
	 */
	public final void setActive(boolean b)
	{
		if (this.state == 1 || this.state == 2)
		{
			return;
		}
		if (b)
		{
			this.state = 1;
			return;
		}
		this.state = 0;
	}

	/**
	 * Allocates the four-entry rectangle that loadState fills, and sets priority and depth before
	 * the superclass initializes.
	 */
	public final void initialize()
	{
		this.setPriority(13);
		this.positions = new int[4];
		this.setDepth(1);
		super.initialize();
	}

	@Override
	protected final void onUpdate()
	{
		// super.onUpdate runs first. checkLane is called only while the mover has no target.
		super.onUpdate();
		switch (this.type)
		{
		case 49:
		{
			final Mover mover2 = Battle.mover;
			if (mover2.getTarget() == null)
			{
				this.checkLane(mover2.lane, this.lane);
			}
			if (!mover2.isReady())
			{
				if (this.lane != mover2.lane)
				{
					break;
				}
				// Triggers only when more than 500 clock units have passed since Game.startTick,
				// the game is not paused and the mover's cell lies in the rectangle. Setting 8 is
				// saved before the mover is assigned to this object.
				if (mover2.getTarget() == null && Config.clock - Game.startTick > 500 && !Game.paused && Config.checker.contains(mover2.getCell(), this.positions))
				{
					Config.settings.setValue(8, 1);
					Config.settings.save();
					mover2.assign(this);
					Game.screen.refresh();
				}
				return;
			}
			break;
		}
		case 50:
		{
			final Mover mover3 = Battle.mover;
			if (mover3.getTarget() == null)
			{
				this.checkLane(mover3.lane, this.lane);
			}
			if (!mover3.isReady() && this.lane == mover3.lane)
			{
				if (mover3.getTarget() == null && Config.clock - Game.startTick > 500 && !Game.paused && Config.checker.contains(mover3.getCell(), this.positions))
				{
					final short[] stats;
					// In mode 4, entering the rectangle only sets script parameter 601 from
					// stats[7]; the mover is not assigned.
					if ((stats = this.stats)[11] == 4)
					{
						final short short7;
						if ((short7 = stats[7]) != -1)
						{
							this.getBattleView().getScript().setParam(601, short7);
						}
						break;
					}
					Config.settings.setValue(8, 1);
					Config.settings.save();
					mover3.assign(this);
					Game.screen.refresh();
				}
				break;
			}
			break;
		}
		}
	}

	/**
	 * Adds the item's power to the current count only when the event kind n equals data[39], the
	 * item's kind code equals data[35] and the goal is above zero. The sum is capped at the goal:
	 * current 3, power 4 and goal 5 give 5, which meets the goal and runs refreshFlags.
	 */
	private void onHit(int n, final GameView gameView)
	{
		final byte byte3 = this.data[39];
		if (byte3 == n)
		{
			final byte byte4;
			if ((byte4 = this.data[35]) == gameView.getKindCode())
			{
				n = (this.data[33] & 0xFF);
				if (n > 0)
				{
					int n2 = (this.data[32] & 0xFF) + gameView.getPower();
					if (n2 > n)
					{
						n2 = n;
					}
					this.data[32] = (byte)n2;
					final byte byte5;
					if ((byte5 = this.data[36]) == 1)
					{
						Game.screen.showProgress(n2, n);
					}
					if (n2 >= n)
					{
						this.refreshFlags();
					}
				}
			}
		}
	}

	private int getCurrentCount()
	{
		return this.data[32] & 0xFF;
	}

	private int getMaxCount()
	{
		return this.data[33] & 0xFF;
	}

	/**
	 * Reports 0 while Guard.isPaused(), so displays and goal checks see no filled slots then.
	 */
	private int getHeldCount()
	{
		if (Guard.isPaused())
		{
			return 0;
		}
		return this.data[30] & 0xFF;
	}

	private int getSlotCount()
	{
		return this.data[31] & 0xFF;
	}

	private boolean isActive()
	{
		return this.state == 1;
	}

	public final boolean isCompleted()
	{
		return this.state == 2;
	}

	private GameView getChildAt(final int n)
	{
		return (GameView)this.findChild(n + 0);
	}

	private GameView getSpecialChild()
	{
		return (GameView)this.findChild(10);
	}

	/**
	 * Maps a flag code to the bit that triggers a result. Code 1 ends the level outright and 3
	 * ends the round outright. Codes 0 and 2 give bits 8 and 16, which their toFlagHigh bits can
	 * cancel. Codes outside 0–3, such as the -1 from reset, give 0.
	 */
	private static int toFlagLow(int n)
	{
		int n2 = 0;
		switch (n)
		{
		case 0:
			n2 = 8;
			break;
		case 1:
			n2 = 1;
			break;
		case 2:
			n2 = 16;
			break;
		case 3:
			n2 = 4;
			break;
		}
		return n2;
	}

	/**
	 * Gives the cancelling bit for codes 0 and 2 (32 and 64); other codes give 0, so they never
	 * block a result.
	 */
	private static int toFlagHigh(final int n)
	{
		int n2 = 0;
		switch (n)
		{
		case 0:
			n2 = 32;
			break;
		case 2:
			n2 = 64;
			break;
		}
		return n2;
	}

	/**
	 * Builds a bit set from three sources: the timer (low bit once it is below zero, high bit
	 * while running), the goal (low bit once current reaches goal) and each slot (low bit when
	 * filled). Example: timer code 0 below zero gives 8, and goal code 0 with the goal unmet adds
	 * 32, so 40 triggers nothing. Once the goal is met, 8 is added instead of 32 and the level
	 * ends.
	 */
	private void refreshFlags()
	{
		int n4 = 0;
		final int time;
		if ((time = this.timers[0]) != -19870226)
		{
			final byte byte4 = this.data[34];
			if (time < 0)
			{
				n4 = toFlagLow(byte4);
			}
			else
			{
				n4 = toFlagHigh(byte4);
			}
		}
		final byte byte5 = this.data[40];
		int n5;
		if (this.getCurrentCount() >= this.getMaxCount())
		{
			n5 = (n4 | toFlagLow(byte5));
		}
		else
		{
			n5 = (n4 | toFlagHigh(byte5));
		}
		final byte byte6 = this.data[31];
		for (int i = 0; i < byte6; ++i)
		{
			boolean b = false;
			if (this.data[i * 3 + 2] == 1)
			{
				b = true;
			}
			if (b)
			{
				n5 = (n5 | toFlagLow(this.data[i * 3 + 1]));
			}
			else
			{
				n5 = (n5 | toFlagHigh(this.data[i * 3 + 1]));
			}
		}
		// The level-end test runs first and returns, so one call never both ends the level and
		// ends the round.
		if ((n5 & 0x1) != 0 || ((n5 & 0x8) != 0 && (n5 & 0x20) == 0))
		{
			this.endLevel();
			return;
		}
		if ((n5 & 0x4) != 0 || ((n5 & 0x10) != 0 && (n5 & 0x40) == 0))
		{
			finishRound();
		}
	}

	/**
	 * Does nothing unless the mover is available, and acts only once, since later calls see state
	 * 2. State 2 also stops onTurn and canAct.
	 */
	public final void endLevel()
	{
		final Mover mover;
		if (!(mover = Battle.mover).isAvailable())
		{
			return;
		}
		if (this.state == 2)
		{
			return;
		}
		this.hasBody = false;
		mover.stop();
		this.state = 2;
		Config.settings.save();
		final GameView view;
		(view = Battle.view).freeze();
		view.finish();
	}

	/**
	 * Returns at once until startPlay has set the shared flag, and after completion. Otherwise
	 * tick() runs before the type checks.
	 */
	@Override
	public final void onTurn()
	{
		if (!ActionSequencer.initialized)
		{
			return;
		}
		if (this.state == 2)
		{
			return;
		}
		this.tick();
		switch (this.type)
		{
		case 49:
		{
			final int time2;
			if ((time2 = this.timers[0]) != -19870226)
			{
				final byte byte13;
				if ((byte13 = this.data[37]) == 1)
				{
					// While the timer is positive and at most 10000, settings mode 9 is set; the
					// getMode check keeps it from being set every turn.
					if (time2 <= 10000 && time2 > 0 && Config.settings.getMode() != 9)
					{
						Config.settings.setMode(9);
					}
					Game.screen.showTimer(time2);
				}
				// A timer below zero switches its flag code from the high bit to the low bit in
				// refreshFlags.
				if (time2 < 0)
				{
					this.refreshFlags();
				}
			}
			break;
		}
		case 50:
		{
			final short[] stats;
			// Mode 1 only refreshes the display. Mode 4 ends an active level when the mover enters
			// the rectangle. Modes 2, 3, 7, 8 and 9 end the round when the timer runs out, and
			// modes 5 and 11 end the level then. Modes 3 and 9 also end the level when the mover
			// stands in a locked special child.
			if ((stats = this.stats)[11] == 1)
			{
				this.syncDisplay();
			}
			else if (stats[11] == 4)
			{
				final Mover mover6 = Battle.mover;
				final int[] positions6 = this.positions;
				if (Config.checker.contains(mover6.getCell(), positions6))
				{
					if (!this.isActive())
					{
						final short short35;
						if ((short35 = this.stats[7]) != -1)
						{
							this.getBattleView().getScript().setParam(601, short35);
						}
					}
					else
					{
						this.endLevel();
					}
				}
			}
			else if (stats[11] == 3)
			{
				final int time3;
				if ((time3 = this.timers[0]) != -19870226 && time3 <= 0)
				{
					finishRound();
				}
				final Mover mover7 = Battle.mover;
				final ActionHandler actionHandler = (ActionHandler)this.getBattleView().getComponent();
				final GameView specialChild;
				if ((specialChild = this.getSpecialChild()) != null && specialChild.isLocked() && Config.checker.contains(mover7.getCell(), specialChild.getRect()))
				{
					// Only a special child of type 53 ends the level here, and the handler's
					// locked field is then cleared.
					if (((Entity)specialChild).type == 53)
					{
						this.endLevel();
						actionHandler.locked = false;
					}
				}
				else
				{
					this.syncDisplay();
				}
			}
			else if (stats[11] == 5)
			{
				if (this.timers[0] != -19870226 && this.timers[0] <= 0)
				{
					this.endLevel();
				}
			}
			else if (stats[11] == 7)
			{
				final int time4;
				if ((time4 = this.timers[0]) != -19870226 && time4 <= 0)
				{
					finishRound();
				}
				else
				{
					this.syncDisplay();
				}
			}
			else if (stats[11] == 8)
			{
				final int time5;
				if ((time5 = this.timers[0]) != -19870226 && time5 <= 0)
				{
					finishRound();
				}
			}
			else if (stats[11] == 2)
			{
				final int time6;
				if ((time6 = this.timers[0]) != -19870226 && time6 <= 0)
				{
					finishRound();
				}
				else
				{
					this.syncDisplay();
				}
			}
			else if (stats[11] == 9)
			{
				final int time7;
				if ((time7 = this.timers[0]) != -19870226 && time7 <= 0)
				{
					finishRound();
				}
				final Mover mover8 = Battle.mover;
				final WinCheck winCheck = (WinCheck)this.getBattleView().getComponent();
				final GameView specialChild2;
				if ((specialChild2 = this.getSpecialChild()) != null && specialChild2.isLocked() && mover8.isReady() && Config.checker.contains(mover8.getCell(), specialChild2.getRect()))
				{
					this.endLevel();
					winCheck.complete();
				}
				else
				{
					this.syncDisplay();
				}
			}
			else if (stats[11] == 11)
			{
				final int time8;
				if ((time8 = this.timers[0]) != -19870226 && time8 <= 0)
				{
					this.endLevel();
				}
			}
			// This warning and the display refresh run after every mode branch, so some modes
			// refresh twice in one turn.
			final int time2;
			if ((time2 = this.timers[0]) != -19870226 && time2 <= 10000 && time2 > 0 && Config.settings.getMode() != 9)
			{
				Config.settings.setMode(9);
			}
			this.syncDisplay();
			break;
		}
		}
	}

	/**
	 * Shows what the current mode tracks: counts for modes 0, 10 and 12, filled slots and timer
	 * for 2, the timer alone for 3, 5, 7 and 9, and counts with the timer for 8. Other modes show
	 * nothing.
	 */
	private void syncDisplay()
	{
		final int time2 = this.timers[0];
		switch (this.stats[11])
		{
		case 0:
		case 10:
		case 12:
		{
			final int currentCount = this.getCurrentCount();
			final int maxCount = this.getMaxCount();
			Game.screen.showProgress(currentCount, maxCount);
			break;
		}
		case 1:
			break;
		case 2:
		{
			final int heldCount = this.getHeldCount();
			final int slotCount = this.getSlotCount();
			Game.screen.showProgress(heldCount, slotCount);
			Game.screen.showTimer(time2);
			break;
		}
		case 3:
		case 5:
		case 7:
		case 9:
			Game.screen.showTimer(time2);
			break;
		case 8:
		{
			final int currentCount2 = this.getCurrentCount();
			final int maxCount2 = this.getMaxCount();
			Game.screen.showProgress(currentCount2, maxCount2);
			Game.screen.showTimer(time2);
			break;
		}
		}
	}

	/**
	 * Skipped while Guard.isLocked(). Each call takes the next value of a static counter in
	 * GameObject that wraps from 7 to 0, so successive objects get phases 0 through 7, then 0
	 * again.
	 */
	@Override
	public final void onAdvance()
	{
		if (Guard.isLocked())
		{
			return;
		}
		super.onAdvance();
		switch (this.type)
		{
		case 49:
		case 50:
			this.phase = GameObject.phaseCounter;
			if (++GameObject.phaseCounter >= 8)
			{
				GameObject.phaseCounter = 0;
			}
			break;
		}
	}

	/**
	 * Removing any slot child of a type-50 object ends the level.
	 */
	@Override
	public final void onChildRemoved(final GameView gameView)
	{
		switch (this.type)
		{
		case 50:
			if (this.containsChild(gameView))
			{
				this.endLevel();
			}
			break;
		}
	}

	/**
	 * Returns a new array of the slot children only; children 10 and 11 are not included.
	 */
	public final GameView[] getChildren()
	{
		final byte byte12;
		final GameView[] array = new GameView[byte12 = this.data[31]];
		for (int i = 0; i < byte12; ++i)
		{
			array[i] = this.getChildAt(i);
		}
		return array;
	}

	/**
	 * Compares by reference against slots 0 to data[31] - 1.
	 */
	public final boolean containsChild(final GameView gameView)
	{
		final byte byte11;
		final int n = (byte11 = this.data[31]);
		for (int i = 0; i < n; ++i)
		{
			if (gameView == this.getChildAt(i))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Type 49 routes each item event through onHit and fillSlot with an event kind: 0 for touch,
	 * select and slot hit, 1 for release, 2 for match and failure.
	 */
	public final void onItemTouched(GameView group)
	{
		switch (this.type)
		{
		case 49:
			this.onHit(0, group);
			this.fillSlot(group, 0);
			break;
		case 50:
		{
			group.touch();
			final short[] stats = this.stats;
			final byte count = this.data[31];
			// In mode 5, touching a slot child ends the round.
			if (stats[11] == 5)
			{
				for (int i = 0; i < count; ++i)
				{
					if (this.getChildAt(i) == group)
					{
						finishRound();
					}
				}
				break;
			}
			if (stats[11] == 7)
			{
				// In mode 7 the loop returns as soon as one slot child is still available, so the
				// level ends only when none are.
				boolean any = false;
				this.syncDisplay();
				for (int i = 0; i < count; ++i)
				{
					if (any |= this.getChildAt(i).isAvailable())
					{
						return;
					}
				}
				if (!any)
				{
					this.endLevel();
				}
			}
			break;
		}
		}
	}

	@Override
	public final void onItemSelected(GameView group)
	{
		switch (this.type)
		{
		case 49:
			this.onHit(0, group);
			this.fillSlot(group, 0);
			break;
		case 50:
			if (this.containsChild(group))
			{
				finishRound();
			}
			break;
		}
	}

	@Override
	public final void onItemReleased(GameView group)
	{
		switch (this.type)
		{
		case 49:
			this.onHit(1, group);
			this.fillSlot(group, 1);
			break;
		case 50:
		{
			// In modes 1 and 2, each release of a slot child adds one to the filled count.
			// Reaching the slot count ends the level; with three slots, the third release does it.
			int heldCount = this.getHeldCount();
			final int slotCount = this.getSlotCount();
			final short[] stats = this.stats;
			if (stats[11] == 2 || stats[11] == 1)
			{
				for (int i = 0; i < slotCount; ++i)
				{
					final GameView child;
					if ((child = this.getChildAt(i)) == group)
					{
						heldCount++;
						this.data[30] = (byte)heldCount;
						if (heldCount >= slotCount)
						{
							this.syncDisplay();
							this.endLevel();
						}
						else
						{
							this.syncDisplay();
						}
					}
				}
			}
			this.data[30] = (byte)heldCount;
			break;
		}
		}
	}

	@Override
	public final void onItemMatched(GameView group)
	{
		switch (this.type)
		{
		case 49:
			this.onHit(2, group);
			this.fillSlot(group, 2);
			break;
		case 50:
			// The round ends only when stats[12] equals the item's id.
			if (this.stats[12] == ((Entity)group).getId())
			{
				finishRound();
			}
			break;
		}
	}

	/**
	 * The loop body runs once and marks the actor named by stats[9] as owned by this object.
	 */
	public final void refreshItems()
	{
		if (this.type == 50)
		{
			for (int i = 9; i <= 9; ++i)
			{
				final short[] stats = this.stats;
				final GameView item;
				if ((item = (GameView)this.context.findActor(stats[9], 7)) != null)
				{
					item.setOwner(this.getId());
				}
			}
		}
	}

	public final void onItemFailed(GameView group)
	{
		switch (this.type)
		{
		case 49:
			this.onHit(2, group);
			this.fillSlot(group, 2);
			break;
		case 50:
			return;
		}
	}

	public final GameView getTail()
	{
		return this.getSpecialChild();
	}

	/**
	 * Stored as child 11, which getChildPosition reads. getSpecialChild and getTail read child 10,
	 * which attachItem sets.
	 */
	public final void setSpecialChild(GameView specialChild)
	{
		this.setChild((Entity)specialChild, 11);
	}

	/**
	 * n is the hit kind. Mode 8 counts only kinds 7 and 16, mode 10 counts only while the mover is
	 * ready, mode 0 counts every hit, and mode 12 counts only targets whose count is 0. Reaching
	 * the goal ends the level and passes -1, -1 to showProgress.
	 */
	public final void onHitSlot(GameView target, final int n)
	{
		switch (this.type)
		{
		case 49:
			this.onHit(0, target);
			this.fillSlot(target, 0);
			break;
		case 50:
		{
			final short[] stats = this.stats;
			int currentCount = this.getCurrentCount();
			final int maxCount = this.getMaxCount();
			int heldCount = this.getHeldCount();
			final int slotCount = this.getSlotCount();
			if (stats[11] == 8)
			{
				if (n == 7 || n == 16)
				{
					currentCount++;
					this.data[32] = (byte)currentCount;
					this.syncDisplay();
					if (currentCount >= maxCount)
					{
						currentCount = maxCount;
						this.endLevel();
						Game.screen.showProgress(-1, -1);
					}
				}
			}
			else if (stats[11] == 10)
			{
				if (Battle.mover.isReady())
				{
					currentCount++;
					this.data[32] = (byte)currentCount;
					this.syncDisplay();
					if (currentCount >= maxCount)
					{
						this.endLevel();
						Game.screen.showProgress(-1, -1);
					}
				}
			}
			else if (stats[11] == 0)
			{
				currentCount++;
				this.data[32] = (byte)currentCount;
				this.syncDisplay();
				if (currentCount >= maxCount)
				{
					this.endLevel();
					Game.screen.showProgress(-1, -1);
				}
			}
			else if (stats[11] == 1)
			{
				for (int i = 0; i < slotCount; ++i)
				{
					if (this.getChildAt(i) == target)
					{
						heldCount++;
						this.data[32] = (byte)currentCount;
						this.syncDisplay();
						if (heldCount >= slotCount)
						{
							this.endLevel();
						}
					}
				}
			}
			else if (stats[11] == 12 && target.getCount() == 0)
			{
				currentCount++;
				this.data[32] = (byte)currentCount;
				this.syncDisplay();
				if (currentCount >= maxCount)
				{
					currentCount = maxCount;
					this.endLevel();
					Game.screen.showProgress(-1, -1);
				}
			}
			// Stores the local counts back, so a change made in any branch persists.
			this.data[32] = (byte)currentCount;
			this.data[30] = (byte)heldCount;
			break;
		}
		}
	}

	/**
	 * Notifies the battle view first, then sets script parameter 601 from stats[8] for type 49 or
	 * stats[9] for type 50. Type 50 assigns the mover to actor stats[18] when an actor of type 50
	 * with that id exists, and clears it otherwise. Each slot child loses its owner and, like
	 * child 10, is attached to the battle view.
	 */
	public final void release()
	{
		Battle.view.onBattleEnd();
		switch (this.type)
		{
		case 49:
		{
			final short short17 = this.stats[8];
			if (short17 != -1)
			{
				this.getBattleView().getScript().setParam(601, short17);
			}
			Battle.mover.clear();
			break;
		}
		case 50:
		{
			final short short18 = this.stats[9];
			final short targetId = this.stats[18];
			final Mover mover = Battle.mover;
			final GameView target;
			if ((target = (GameView)this.context.findActorOfType(targetId, 7, 50)) != null)
			{
				mover.assign((GameView)this.context.findActor(this.stats[18], 7));
			}
			else
			{
				mover.clear();
			}
			final GameView battleView = this.getBattleView();
			if (short18 != -1)
			{
				battleView.getScript().setParam(601, short18);
			}
			break;
		}
		}
		this.hasBody = false;
		final byte byte12 = this.data[31];
		final GameView battleView = this.getBattleView();
		for (int i = 0; i < byte12; ++i)
		{
			final GameView gameView;
			if ((gameView = this.getChildAt(i)) != null)
			{
				gameView.setOwner(-1);
				battleView.attachTo(((Entity)gameView).getId());
			}
		}
		final GameView specialChild;
		if ((specialChild = this.getSpecialChild()) != null)
		{
			battleView.attachTo(((Entity)specialChild).getId());
		}
		Game.screen.clearItems();
	}
	
	/**
	 * Sends a turn only when the mover is ready, but always ends the round on screen.
	 */
	private static void finishRound()
	{
		final Mover mover;
		if ((mover = Battle.mover).isReady())
		{
			mover.sendTurn();
		}
		Game.screen.endRound();
	}
	
	/**
	 * Zero or negative ids attach nothing; other ids become child 10.
	 */
	public final void attachItem(final int n)
	{
		if (n <= 0)
		{
			return;
		}
		this.setChild((Entity)(GameView)this.context.findActor(n, 7), 10);
	}

	public final int getKind()
	{
		switch (this.type)
		{
		case 50:
			return this.stats[11];
		}
		return 0;
	}

	/**
	 * Returns the area of child 11, or null when there is none.
	 */
	public final int[] getChildPosition()
	{
		final GameView gameView;
		if ((gameView = (GameView)this.findChild(11)) != null)
		{
			return gameView.getArea();
		}
		return null;
	}

	public final int getCostA()
	{
		final short[] stats = this.stats;
		switch (this.type)
		{
		case 49:
			return stats[11];
		case 50:
			return stats[24];
		}
		return 0;
	}

	public final int getCostB()
	{
		final short[] stats = this.stats;
		switch (this.type)
		{
		case 49:
			return stats[10];
		case 50:
			return stats[23];
		}
		return 0;
	}

	/**
	 * True only for type 50 in mode 9.
	 */
	public final boolean isSpecialMode()
	{
		final short short2 = this.stats[11];
		switch (this.type)
		{
		case 50:
			if (short2 == 9)
			{
				return true;
			}
			return false;
		}
		return false;
	}

	public final int getStyle()
	{
		switch (this.type)
		{
		case 50:
			return this.stats[11];
		}
		return 0;
	}

	public final boolean isInitialized()
	{
		return ActionSequencer.initialized;
	}
}
