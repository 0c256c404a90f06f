/*
 * Runs timed widget scripts stored in a shared byte array. parseCode measures one script's slots,
 * reset binds each slot to a widget taken from the owner, and tick advances every slot one timed
 * entry at a time. Each slot is a chain of entries: a 16-bit little-endian delay, a byte count of
 * opcodes, then those opcodes and their operands. An entry fires once elapsed time reaches its
 * delay times 33, and between entries a slot with flag bit 0 glides its widget toward the next
 * entry's target. When no slot has anything left, the slots are released and the owner is told the
 * script finished.
 */
package unnamed;

public final class ScriptRunner extends Widget
{
	/**
	 * The same array passed to parseCode, not a copy; every offset in this class is absolute
	 * within it, so several scripts loaded by loadAll share one array.
	 */
	private byte[] code;
	private Widget owner;
	private Widget first;
	private Widget second;
	/**
	 * Child-lookup group used by findTarget; a negative value, as the default -1 is, makes lookups
	 * ignore groups. attach truncates the int flag to a byte, so a flag of 200 becomes -56 and
	 * counts as negative.
	 */
	private byte ownerFlag = -1;
	private Widget sink;
	/**
	 * Primary widget per slot, acquired in reset for types 1 and 2 and given back by releaseSlot.
	 */
	private Widget[] slotTargets;
	/**
	 * Secondary widget per slot, set by reset only for type 3 slots and not acquired, so
	 * releaseSlot just drops the reference.
	 */
	private Widget[] slotTargetsAlt;
	/**
	 * One follow target shared by all slots: opcode 13 sets it to another slot's widget, opcodes
	 * 11 and 12 and reset clear it, and while it is set, type 1 slots track it instead of moving
	 * by their rate.
	 */
	private Widget pendingTarget;
	/**
	 * Start offset of each slot's bytes in code, plus one extra entry holding the end of the last
	 * slot, so slotOffsets[i + 1] marks where slot i stops.
	 */
	private short[] slotOffsets;
	/**
	 * Type 1 binds the owner's root, 2 a child found by id into slotTargets, 3 a child found by id
	 * into slotTargetsAlt; other values bind nothing.
	 */
	private byte[] slotTypes;
	/**
	 * Bit 0 turns on per-frame movement between entries; bit 1 is cleared by reset and clearMarks.
	 */
	private byte[] slotFlags;
	/**
	 * Offset of each slot's next entry, pointing at its delay bytes, or -1 once the slot has run
	 * past its last entry.
	 */
	private short[] slotPositions;
	/**
	 * Two ints per slot, x at 2i and y at 2i + 1, holding either a per-tick rate toward the next
	 * entry's target or, after opcode 13, the offset from the follow target.
	 */
	private int[] slotOffsetsXY;
	private short scriptId;
	private byte slotCount;
	/**
	 * Set by start and cleared by reset; while set, resumeIfStopped leaves the runner active.
	 */
	private boolean stopped = false;
	/**
	 * Time since reset in Game.frameTime units, compared with absolute entry delays scaled by 33.
	 */
	private int elapsedTicks;
	private boolean active;
	/**
	 * Starts true, so tick does nothing with the slots until reset clears it.
	 */
	private boolean finished = true;
	public static int count;

	public final int getPriority()
	{
		return (Game.isLowPriority()) ? 0 : 999;
	}

	/**
	 * Runs the whole script in one call by repeating tick until finished, each pass advancing
	 * elapsedTicks by Game.frameTime. It does nothing while the game is blocked, and the loop only
	 * runs after reset has cleared finished.
	 */
	public final void start()
	{
		if (Game.isBlocked())
			return;

		this.stopped = true;
		this.active = true;

		while (!this.finished)
			tick();
	}

	/**
	 * Advances the script by one frame: each slot either waits for its next entry, moving its
	 * widget meanwhile, or runs that entry and prepares the rate for the one after. A slot runs at
	 * most one entry per call, even if the following delay has already passed.
	 */
	public final void tick()
	{
		if (!this.active)
			return;

		// Read once and added to elapsedTicks only after all slots, so every slot sees the same
		// elapsed time within one call.
		int n_ticks = Game.frameTime;

		if (!this.finished)
		{
			// Stays true only if every slot had already ended before this call.
			boolean n_finished = true;

			/* Loop slots. */
			for (int i = 0; i < this.slotCount; i++)
			{
				/* Reached end of slot. */
				if (this.slotPositions[i] == -1)
					continue;

				/* Obtain delay. */
				short delay = (short)((this.code[this.slotPositions[i] + 1] & 0xFF) << 8 | this.code[this.slotPositions[i] + 0] & 0xFF);

				/* Not expired yet. */
				if (this.elapsedTicks < delay * 33)
				{
					// Without flag bit 0 the widget stays where it is until the entry fires.
					if ((this.slotFlags[i] & (1 << 0)) != 0)
					{
						Widget parent = null;

						switch (this.slotTypes[i])
						{
						case 1: /* Owner's root object. */
							// With no follow target the widget moves by its rate; otherwise it is
							// pinned to the follow target's position plus the offset opcode 13
							// stored for this slot.
							if (this.pendingTarget == null)
							{
								applyOffset(i, this.slotTargets[i]);
							}
							else
							{
								parent = this.pendingTarget;
								this.slotTargets[i].setPosition(parent.getX() + this.slotOffsetsXY[i << 1], parent.getY() + this.slotOffsetsXY[(i << 1) + 1]);
							}
							break;

						case 2: /* Child of the owner, looked up by id. */
							applyOffset(i, this.slotTargets[i]);
							break;

						case 3: /* Secondary target. */
							applyOffset(i, this.slotTargetsAlt[i]);
							break;
						}
					}

					// A waiting slot keeps the script alive.
					n_finished = false;
					continue;
				}

				// The entry is due: step over its 2-byte delay, then read how many opcodes it
				// holds.
				int position = this.slotPositions[i] + 2;
				int n_opcodes = this.code[position++] & 0xFF;
				Widget parent = null;

				// Velocity from the previous entry is cleared before the entry runs, so a follow
				// offset that opcode 13 stores here is kept. It is set again below only when the
				// next entry starts with a move.
				this.slotOffsetsXY[i << 1] = 0;
				this.slotOffsetsXY[(i << 1) + 1] = 0;

				for (int j = 0; j < n_opcodes; j++)
				{
					int opcode = this.code[position++] & 0xFF;
					// Handlers and executeOpcode read operands from this offset, but only
					// operandSize decides where the next opcode begins, so its sizes must match
					// what each handler reads; parseCode measures with the same sizes.
					int operand_start = position;

					switch (opcode)
					{
					case 35:
						// Three signed little-endian shorts, low byte first, sent to the sink in
						// one call.
						short v_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short v_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short z_offset = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						this.sink.sendCommandValue(v_x, v_y, z_offset);
						break;

					case 36:
						short length_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short length_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short z_offset1 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short z_offset2 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						this.sink.sendCommandPair(length_x, length_y, z_offset1, z_offset2);
						break;

					case 37:
						short event_id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						this.sink.postEvent(event_id);
						break;

					case 38:
						short event_id1 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short event_value = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						this.sink.postEventValue(event_id1, event_value);
						break;

					case 39:
						short event_id2 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short event_a = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short event_b = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						this.sink.postEventPair(event_id2, event_a, event_b);
						break;

					case 31:
					case 32:
						/* No effect; the operands are only skipped. */
						break;

					case 34:
						short sound_id2 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short delay3 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						this.sink.sendCommand(sound_id2, delay3);
						break;

					case 42:
						int pointer2 = this.code[position++] & 0xFF;
						// Opcode 42 sets a frame on the secondary widget; opcode 22 below does the
						// same on the primary one.
						this.slotTargetsAlt[i].setFrame(pointer2, true, Game.animations);
						break;

					case 41:
						short v_x1 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short v_y1 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						int dest_x1 = Game.math.scale(v_x1);
						int dest_y1 = Game.math.scale(v_y1);

						// Snaps the secondary widget to the scaled point; for type 3 slots the
						// rate computed from this same opcode has been gliding it there.
						this.slotTargetsAlt[i].setPosition(dest_x1, dest_y1);
						break;

					case 22:
						int pointer = this.code[position++] & 0xFF;
						this.slotTargets[i].setFrame(pointer, true, Game.animations);
						break;

					case 21:
						short v_x2 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short v_y2 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						int dest_x2 = Game.math.scale(v_x2);
						int dest_y2 = Game.math.scale(v_y2);

						this.slotTargets[i].setPosition(dest_x2, dest_y2);
						break;

					case 24:
						// Four bytes little-endian into one int: bits 23 and 29 turn visibility
						// and focus on and bit 0 clears hidden. Opcode 23 turns the same three
						// off, and 44 and 43 do the on and off cases on the secondary widget
						// without bit 0.
						int flags = (this.code[position + 3] & 0xFF) << 24 | (this.code[position + 2] & 0xFF) << 16 | (this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF;
						{
							if ((flags & (1 << 23)) != 0)
								this.slotTargets[i].setVisible(true);
							if ((flags & (1 << 29)) != 0)
								this.slotTargets[i].setFocusable(true);
							if ((flags & (1 << 0)) != 0)
								this.slotTargets[i].setHidden(false);
						}
						break;

					case 43:
						flags = (this.code[position + 3] & 0xFF) << 24 | (this.code[position + 2] & 0xFF) << 16 | (this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF;
						{
							if ((flags & (1 << 23)) != 0)
								this.slotTargetsAlt[i].setVisible(false);
							if ((flags & (1 << 29)) != 0)
								this.slotTargetsAlt[i].setFocusable(false);
						}
						break;

					case 23:
						flags = (this.code[position + 3] & 0xFF) << 24 | (this.code[position + 2] & 0xFF) << 16 | (this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF;
						{
							if ((flags & (1 << 23)) != 0)
								this.slotTargets[i].setVisible(false);
							if ((flags & (1 << 29)) != 0)
								this.slotTargets[i].setFocusable(false);
							if ((flags & (1 << 0)) != 0)
								this.slotTargets[i].setHidden(true);
						}
						break;

					case 44:
						flags = (this.code[position + 3] & 0xFF) << 24 | (this.code[position + 2] & 0xFF) << 16 | (this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF;
						{
							if ((flags & (1 << 23)) != 0)
								this.slotTargetsAlt[i].setVisible(true);
							if ((flags & (1 << 29)) != 0)
								this.slotTargetsAlt[i].setFocusable(true);
						}
						break;

					case 12:
						short pos1_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short pos1_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						int dest1_x = Game.math.scale(pos1_x);
						int dest1_y = Game.math.scale(pos1_y);

						// Opcode 12 places the primary widget at the scaled point when one is
						// bound, and ends any follow for all slots.
						if ((parent = this.slotTargets[i]) != null)
							parent.setPosition(dest1_x, dest1_y);
						this.pendingTarget = null;
						break;

					case 11:
						short pos2_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short pos2_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						int dest2_x = Game.math.scale(pos2_x);
						int dest2_y = Game.math.scale(pos2_y);

						if ((parent = this.slotTargets[i]) != null)
						{
							// The scaled point is shifted by half the widget's size: raw (100, 40)
							// on a 20 by 10 widget lands at scale(100) + 10, scale(40) + 5.
							dest2_x += parent.getWidth() / 2;
							dest2_y += parent.getHeight() / 2;
							parent.setPosition(dest2_x, dest2_y);
						}
						this.pendingTarget = null;
						break;

					case 13:
						// The first operand byte picks a slot whose primary widget becomes the
						// shared follow target; it has to be a valid slot index.
						this.pendingTarget = this.slotTargets[this.code[position++] & 0xFF];

						short ofs_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						position += 2;
						short ofs_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
						int offset_x = Game.math.scale(ofs_x);
						int offset_y = Game.math.scale(ofs_y);

						// These are the offsets the waiting branch adds to the follow target's
						// position every frame.
						this.slotOffsetsXY[i << 1] = offset_x;
						this.slotOffsetsXY[(i << 1) + 1] = offset_y;
						break;

					default:
						// Any opcode not handled above goes to executeOpcode with position at its
						// first operand byte.
						executeOpcode(opcode, i, position);
						break;
					}

					/* Skip the operands from their start, whatever the case above consumed. */
					position = operand_start + operandSize(opcode);
				}

				// Set even when this entry ends the slot, so the script's finish is only noticed
				// on a later call in which no slot runs or waits.
				n_finished = false;

				// Reaching the next slot's start offset means this slot has no entries left; its
				// widgets are released at once.
				if (position >= this.slotOffsets[i + 1])
				{
					this.slotPositions[i] = -1;
					releaseSlot(i);

					continue;
				}

				this.slotPositions[i] = (short)position;

				// Delays count from reset, not from the previous entry: a delay of 10 fires once
				// elapsedTicks reaches 330.
				int n_delay = (delay = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF)) * 33;

				// When the next entry is due right now there is no time to spread a move over, so
				// the rate keeps what this entry left; this also keeps the divisions below from
				// dividing by zero.
				if (n_delay == this.elapsedTicks)
					continue;

				// The rate depends on the next entry's first opcode, read ahead at position + 3
				// after its delay and count bytes, with its x and y shorts at position + 4 and
				// position + 6.
				switch (this.slotTypes[i])
				{
				/* Calculate offsets. */
				case 1: /* Owner's root object. */
					if (this.pendingTarget == null)
					{
						int end_x;
						int end_y;

						parent = this.slotTargets[i];

						// Opcode 11 targets the scaled point plus half the widget's size and
						// opcode 12 the point itself, the same places those opcodes put the widget
						// when the entry fires.
						if (this.code[position + 3] == 11)
						{
							short raw_x = (short)((this.code[position + 4 + 1] & 0xFF) << 8 | this.code[position + 4] & 0xFF);
							short raw_y = (short)((this.code[position + 6 + 1] & 0xFF) << 8 | this.code[position + 6] & 0xFF);
							end_x = Game.math.scale(raw_x);
							end_y = Game.math.scale(raw_y);

							if (parent != null)
							{
								end_x += parent.getWidth() >> 1;
								end_y += parent.getHeight() >> 1;
							}
						}
						else if (this.code[position + 3] == 12)
						{
							short raw_x = (short)((this.code[position + 4 + 1] & 0xFF) << 8 | this.code[position + 4] & 0xFF);
							short raw_y = (short)((this.code[position + 6 + 1] & 0xFF) << 8 | this.code[position + 6] & 0xFF);
							end_x = Game.math.scale(raw_x);
							end_y = Game.math.scale(raw_y);
						}
						else
						{
							// Any other first opcode makes the end equal to the current position,
							// giving a zero rate.
							end_x = parent.getX();
							end_y = parent.getY();
						}

						int dx = end_x - parent.getX();
						int dy = end_y - parent.getY();

						// The distance goes through Game.math.mul by 1000 and Game.math.div by the
						// ticks left until the next entry, and applyOffset scales the result by
						// each frame's length. With a next delay of 10 (330) and elapsedTicks 300,
						// the move is spread over 30 ticks.
						int s_dx = Game.math.mul(dx, 1000);
						int s_dy = Game.math.mul(dy, 1000);

						s_dx = Game.math.div(s_dx, n_delay - this.elapsedTicks);
						s_dy = Game.math.div(s_dy, n_delay - this.elapsedTicks);

						this.slotOffsetsXY[i << 1] = s_dx;
						this.slotOffsetsXY[(i << 1) + 1] = s_dy;
					}
					break;

				case 2: /* Child of the owner, looked up by id. */
					// Type 2 only glides toward an opcode 21 target, and checks that the opcode
					// byte lies within code before reading it.
					if (position + 3 < this.code.length && this.code[position + 3] == 21)
					{
						int end_x;
						int end_y;

						short raw_x = (short)((this.code[position + 4 + 1] & 0xFF) << 8 | this.code[position + 4] & 0xFF);
						short raw_y = (short)((this.code[position + 6 + 1] & 0xFF) << 8 | this.code[position + 6] & 0xFF);
						end_x = Game.math.scale(raw_x);
						end_y = Game.math.scale(raw_y);

						parent = this.slotTargets[i];

						int dx = end_x - parent.getX();
						int dy = end_y - parent.getY();

						int s_dx = Game.math.mul(dx, 1000);
						int s_dy = Game.math.mul(dy, 1000);

						s_dx = Game.math.div(s_dx, n_delay - this.elapsedTicks);
						s_dy = Game.math.div(s_dy, n_delay - this.elapsedTicks);

						this.slotOffsetsXY[i << 1] = s_dx;
						this.slotOffsetsXY[(i << 1) + 1] = s_dy;
					}
					break;

				case 3: /* Secondary target. */
					// Type 3 only glides toward an opcode 41 target, measured from the secondary
					// widget.
					if (this.code[position + 3] == 41)
					{
						int end_x;
						int end_y;

						short raw_x = (short)((this.code[position + 4 + 1] & 0xFF) << 8 | this.code[position + 4] & 0xFF);
						short raw_y = (short)((this.code[position + 6 + 1] & 0xFF) << 8 | this.code[position + 6] & 0xFF);
						end_x = Game.math.scale(raw_x);
						end_y = Game.math.scale(raw_y);

						parent = this.slotTargetsAlt[i];

						int dx = end_x - parent.getX();
						int dy = end_y - parent.getY();

						int s_dx = Game.math.mul(dx, 1000);
						int s_dy = Game.math.mul(dy, 1000);

						s_dx = Game.math.div(s_dx, n_delay - this.elapsedTicks);
						s_dy = Game.math.div(s_dy, n_delay - this.elapsedTicks);

						this.slotOffsetsXY[i << 1] = s_dx;
						this.slotOffsetsXY[(i << 1) + 1] = s_dy;
					}
					break;
				}
			}

			if (n_finished)
			{
				// All slots are released again before the owner's callback, then finished is set
				// so later calls skip the slot loop.
				for (int j = 0; j < this.slotCount; j++)
					releaseSlot(j);
				this.owner.onScriptFinished(this);

				this.finished = true;
			}
		}
		// Time advances on every call while active, including calls after the script has finished.
		this.elapsedTicks += n_ticks;
	}

	/**
	 * Moves the widget from wherever it is now by the slot's rate times this frame's length, using
	 * Game.math.mulFixed for each axis.
	 */
	private void applyOffset(int index, Widget target)
	{
		int start_x = target.getX();
		int start_y = target.getY();
		int n_ticks = Game.frameTime;

		start_x += Game.math.mulFixed(this.slotOffsetsXY[index << 1], n_ticks);
		start_y += Game.math.mulFixed(this.slotOffsetsXY[(index << 1) + 1], n_ticks);

		target.setPosition(start_x, start_y);
	}

	public final void setActive(boolean active)
	{
		this.active = active;
	}

	public final int getId()
	{
		return this.scriptId;
	}

	public final int getKey()
	{
		return this.scriptId;
	}

	/**
	 * The index argument is ignored here and in getFirst, setSecond and getSecond; each holds a
	 * single widget.
	 */
	public final void setFirst(Widget first, int index)
	{
		this.first = first;
	}

	public final Widget getFirst(int index)
	{
		// Returns null while the game is blocked.
		if (Game.isBlocked())
			return null;

		return this.first;
	}

	public final void setSecond(Widget second, int index)
	{
		this.second = second;
	}

	public final Widget getSecond(int index)
	{
		return this.second;
	}

	public final void onPause()
	{
	}

	public final void setMarked(boolean marked)
	{
	}

	public final boolean isBlocking()
	{
		return false;
	}

	public final boolean isFinished()
	{
		return this.finished;
	}

	/**
	 * Clears active, so tick stops, unless stopped was set by start; activate or reset make the
	 * runner active again.
	 */
	public final void resumeIfStopped()
	{
		if (this.stopped)
			return;

		this.active = false;
	}

	public final void activate()
	{
		this.active = true;
	}

	/**
	 * Prepares the script to run from the top: it clears finished, stopped and the follow target,
	 * rebinds each slot's widget, zeros the rates and points every slot at its first entry.
	 * parseCode and attach have to run first, since this reads the slot tables and the owner.
	 */
	public final void reset()
	{
		this.stopped = false;
		this.active = true;
		this.finished = false;
		this.pendingTarget = null;

		for (int i = 0; i < this.slotCount; i++)
		{
			releaseSlot(i);

			this.elapsedTicks = 0;
			this.slotOffsetsXY[i << 1] = 0;
			this.slotOffsetsXY[(i << 1) + 1] = 0;

			// Offset past the type and flag bytes; for types 2 and 3 the 2-byte target id sits
			// here.
			int position = this.slotOffsets[i] + 2;

			switch (this.slotTypes[i])
			{
			case 1: /* Owner's root object. */
				// Type 1 binds the owner's root and takes a hold on it with acquire, matched by
				// release in releaseSlot.
				this.slotTargets[i] = this.owner.getRoot();
				this.slotTargets[i].acquire();
				break;

			case 2: /* Child of the owner, looked up by id. */
				{
					short id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
					position += 2;

					if (this.owner != null)
					{
						// Type 2 finds the child through findTarget and acquires it; with no owner
						// the slot stays unbound.
						this.slotTargets[i] = this.findTarget(id);

						this.slotTargets[i].acquire();
					}
				}
				break;

			case 3: /* Secondary target, looked up by id as type 2 is. */
				{
					short id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
					position += 2;

					// It is not acquired: releaseSlot only drops the secondary target.
					if (this.owner != null)
						this.slotTargetsAlt[i] = this.findTarget(id);
				}
				break;
			}

			// For every type, this steps over the 2-byte entry count and leaves slotPositions on
			// the first entry's delay.
			position += 2;
			this.slotPositions[i] = (short)position;

			// Bit 1 is cleared for each slot, as clearMarks does.
			this.slotFlags[i] &= ~(1 << 1);
		}
	}

	/**
	 * Only mode 0 releases each slot's widgets; other modes change nothing.
	 */
	public final void releaseSlots(int mode)
	{
		for (int i = 0; i < this.slotCount; i++)
		{
			switch (mode)
			{
			case 0:
				releaseSlot(i);
				break;
			}
		}
	}

	public final void clearMarks()
	{
		for (int i = 0; i < this.slotCount; i++)
			this.slotFlags[i] &= ~(1 << 1);
	}

	/** Reads a table of scripts and parses each one after it. **/
	public static Widget[] loadAll(byte[] data, Widget owner, int flag)
	{
		// Layout: a count byte, then per script a 2-byte little-endian id and a signed slot-count
		// byte, then each script's slot data back to back in the same order.
		int position = 1;
		int n_scripts = data[0] & 0xFF;
		Widget[] scripts = new Widget[n_scripts];
		int[] ids = new int[n_scripts];
		int[] slot_counts = new int[n_scripts];

		for (int i = 0; i < n_scripts; i++)
		{
			ids[i] = (short)((data[position + 1] & 0xFF) << 8 | data[position + 0] & 0xFF);
			position += 2;
			slot_counts[i] = data[position++];
		}

		for (int i = 0; i < n_scripts; i++)
		{
			// Each script is created by the UI and attached before parsing, and each parseCode
			// returns the offset where the next script's data begins.
			scripts[i] = Game.ui.createScript();
			scripts[i].attach(owner, flag);
			position = scripts[i].parseCode(data, position, ids[i], slot_counts[i]);
		}

		return scripts;
	}

	/**
	 * Binds the owner and takes its event sink, which every sink opcode posts to; while the game
	 * is blocked nothing is bound.
	 */
	public final void attach(Widget owner, int flag)
	{
		if (Game.isBlocked())
			return;

		this.ownerFlag = (byte)flag;
		this.owner = owner;
		this.sink = owner.getEventSink();
	}

	/** The owner's child with this id, within the owner's group when attached with one. */
	private Widget findTarget(short id)
	{
		if (this.ownerFlag >= 0)
			return this.owner.findChildWithFlag(id, this.ownerFlag);
		return this.owner.findChild(id);
	}

	/**
	 * Releases the acquired primary widget, if any, and drops both widget references for the slot.
	 */
	private void releaseSlot(int index)
	{
		if (this.slotTargets[index] != null)
			this.slotTargets[index].release();
		this.slotTargets[index] = null;
		this.slotTargetsAlt[index] = null;
	}

	public final void onRelease()
	{
	}

	public final void setState(boolean state)
	{
	}

	public final void onDetach()
	{
	}

	/** Parse the script code. **/
	public final int parseCode(byte[] data, int position, int id, int n_slots)
	{
		// Records this script's slot layout starting at position and returns the offset just past
		// it; it only measures, and reset resolves the targets later.
		this.scriptId = (short)id;
		this.slotCount = (byte)n_slots;

		this.slotOffsets = new short[this.slotCount + 1];
		this.slotTypes = new byte[this.slotCount];
		this.slotFlags = new byte[this.slotCount];
		this.slotPositions = new short[this.slotCount];
		this.slotOffsetsXY = new int[this.slotCount << 1];
		this.slotTargets = new Widget[this.slotCount];
		this.slotTargetsAlt = new Widget[this.slotCount];

		this.code = data;
		int n_opcodes;

		for (int i = 0, j = 0; i < this.slotCount; i++)
		{
			this.slotOffsets[j] = (short)position;
			this.slotTypes[j] = data[position++];
			this.slotFlags[j] = data[position++];

			// Types 2 and 3 carry a 2-byte target id that reset reads.
			if (this.slotTypes[j] == 2 || this.slotTypes[j] == 3)
				position += 2;

			// Entry count as a signed 16-bit value. Each entry is a 2-byte delay, an opcode-count
			// byte, then that many opcodes with their operands; a type 1 slot with one entry
			// holding opcode 12 takes 2 + 2 + 2 + 1 + 1 + 4 = 12 bytes.
			n_opcodes = (short)((data[position + 1] & 0xFF) << 8 | data[position + 0] & 0xFF);
			position += 2;

			for (int k = 0; k < n_opcodes; k++)
			{
				position += 2;
				int n_operands = data[position++] & 0xFF;

				for (int l = 0; l < n_operands; l++)
				{
					int opcode = data[position++] & 0xFF;
					position += operandSize(opcode);
				}
			}

			j++;
		}

		int end = position;
		// The extra end entry lets tick detect the last slot's end the same way as every other
		// slot's.
		this.slotOffsets[this.slotCount] = (short)end;

		return end;
	}

	/**
	 * Operand bytes after each opcode byte; opcodes not listed have none. tick and parseCode both
	 * step through code with these sizes, so a size that differs from a handler's reads shifts
	 * every following opcode.
	 */
	private int operandSize(int opcode)
	{
		int n = 0;

		switch (opcode)
		{
		case 11: n += 4; break;
		case 12: n += 4; break;
		case 13: n += 5; break;
		case 21: n += 4; break;
		case 22: n += 1; break;
		case 23: n += 4; break;
		case 24: n += 4; break;
		case 31: n += 4; break;
		case 32: n += 2; break;
		case 34: n += 4; break;
		case 35: n += 6; break;
		case 36: n += 8; break;
		case 37: n += 2; break;
		case 38: n += 4; break;
		case 39: n += 6; break;
		case 41: n += 4; break;
		case 42: n += 1; break;
		case 43: n += 4; break;
		case 44: n += 4; break;
		}

		// The two tables list different opcodes, so at most one of them adds to n.
		switch (opcode)
		{
		case 53: n += 1; break;
		case 54: n += 4; break;
		case 55: n += 1; break;
		case 56: n += 3; break;
		case 57: n += 3; break;
		case 59: n += 1; break;
		case 60: n += 8; break;
		case 66: n += 4; break;
		case 67: n += 6; break;
		case 69: n += 4; break;
		case 70: n += 8; break;
		case 71: n += 3; break;
		case 72: n += 3; break;
		case 77: n += 4; break;
		case 81: n += 1; break;
		case 82: n += 2; break;
		case 86: n += 1; break;
		case 88: n += 2; break;
		case 90: n += 2; break;
		case 91: n += 1; break;
		case 92: n += 5; break;
		case 93: n += 1; break;
		case 96: n += 1; break;
		case 97: n += 1; break;
		case 98: n += 1; break;
		case 99: n += 1; break;
		case 100: n += 4; break;
		case 101: n += 5; break;
		case 102: n += 4; break;
		case 103: n += 2; break;
		case 105: n += 2; break;
		case 107: n += 1; break;
		case 108: n += 4; break;
		case 109: n += 1; break;
		case 112: n += 1; break;
		case 113: n += 1; break;
		case 116: n += 2; break;
		case 117: n += 1; break;
		case 118: n += 1; break;

		case 201:
		case 202:
		case 203: n += 1; break;
		case 204:
		case 205:
		case 206: n += 1; break;
		case 200:
		case 207:
		case 208:
		case 209: n += 3; break;

		case 215: n += 2; break;
		case 217: n += 1; break;

		case 228:
		case 231:
		case 232:
		case 234:
		case 236:
		case 238: n += 1; break;

		case 230: n += 2; break;
		case 239: n += 2; break;

		case 247:
		case 248: n += 1; break;
		}

		return n;
	}

	/** Runs an opcode that tick() does not handle itself. **/
	private void executeOpcode(int opcode, int slot, int position)
	{
		// The two switches cover different opcodes, so each opcode runs at most one action;
		// opcodes in neither do nothing here, and tick still skips their listed operands.
		switch (opcode)
		{
		case 56:
			// Java evaluates arguments left to right, so the byte is read first and the short
			// comes from the two bytes after it.
			Windows.openWindow(this.code[position++] & 0xFF, (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF), false);
			break;

		case 57:
			Windows.openWindow(this.code[position++] & 0xFF, (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF), false);
			break;

		case 66:
			{
				short s_a = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				short s_b = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				// The second short is passed before the first.
				this.sink.postEventTriple(121, 2, s_b, s_a);
			}
			break;

		case 67:
			{
				short a = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				short b = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				short c = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				this.sink.postEventTriple(121, a, b, c);
			}
			break;

		case 60:
			{
				short x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				short y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				short w = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				short h = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				this.sink.postEventRect(111, x, y, w, h);
				// After posting, the runner is paused unless it was started with start.
				resumeIfStopped();
			}
			break;

		case 237:
			Game.ui.toggleMode();
			break;

		case 230:
			short name_id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			int c_name_id = Game.math.scale(name_id);
			this.slotTargets[slot].setWidth(c_name_id);
			break;

		case 71:
			short in00 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			int in01 = this.code[position] & 0xFF;
			this.sink.postEventPair(159, in00, in01);
			break;

		case 72:
			short in02 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			int in03 = this.code[position] & 0xFF;
			this.sink.postEventPair(160, in02, in03);
			break;

		case 73:
			this.sink.postEvent(161);
			break;

		case 74:
			this.sink.postEvent(162);
			break;

		case 112:
			int in06 = this.code[position] & 0xFF;
			Game.ui.openScreen(in06, false, false);
			break;

		case 113:
			int button_mask = this.code[position] & 0xFF;
			Game.ui.closeScreen(button_mask);
			break;

		case 114:
			int id = -1;
			Game.ui.setFocus(id);
			Game.ui.updateFocus();
			break;

		case 235:
			MenuScreen.activeScene.initPurchase();
			break;

		case 234:
			int in13 = this.code[position] & 0xFF;
			Game.ui.setInputLocked(in13 == 1);
			break;

		case 241:
			Game.ui.showMessage(MenuScreen.activeScene.getString(0, 20), 0);
			break;

		case 239:
			int in14 = this.code[position++] & 0xFF;
			int in15 = this.code[position] & 0xFF;
			MenuScreen.activeScene.setChoice(in14, in15);
			break;

		case 254:
			Game.ui.applySettings();
			break;
		case 243:
			Game.ui.previousPage();
			break;
		case 244:
			Game.ui.nextPage();
			break;
		case 245:
			Game.ui.lastPage();
			break;
		case 246:
			Game.ui.firstPage();
			break;

		case 251:
			this.sink.postEvent(512);
			break;
		case 252:
			this.sink.postEvent(513);
			break;
		case 215:
			int in22 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			this.sink.postEventValue(608, in22);
			break;

		case 250:
			this.sink.postEvent(611);
			break;
		case 249:
			this.sink.postEvent(610);
			break;

		case 247:
			{
				int id1;
				int in23 = this.code[position++] & 0xFF;
				// Frame index from the music level in tens: a level of 50 gives 62 + 5 = 67 when
				// the operand is at most 0x48, and 73 + 5 = 78 otherwise.
				if (in23 <= 0x48)
					id1 = 62 + (Game.ui.getMusicLevel() / 10);
				else
					id1 = 73 + (Game.ui.getMusicLevel() / 10);
				this.slotTargets[slot].setFrame(id1, false, Game.animations);
			}
			break;

		case 248:
			{
				int id1;
				int in24 = this.code[position++] & 0xFF;
				if (in24 <= 0x48)
					id1 = 62 + (Game.ui.getSoundLevel() / 10);
				else
					id1 = 73 + (Game.ui.getSoundLevel() / 10);
				this.slotTargets[slot].setFrame(id1, false, Game.animations);
			}
			break;

		case 242:
			MenuScreen.activeScene.resetPendingAction();
			break;

		case 201:
		case 202:
		case 203:
			{
				int scene_id = this.code[position++] & 0xFF;
				// Opcodes 201, 202 and 203 post events 602, 603 and 604 with the byte operand.
				this.sink.postEventValue(602 + opcode - 201, scene_id);
			}
			break;

		case 204:
		case 205:
		case 206:
			{
				int screen_id = this.code[position++] & 0xFF;
				// Opcodes 204, 205 and 206 post events 605, 606 and 607.
				this.sink.postEventValue(605 + opcode - 204, screen_id);
			}
			break;

		case 207:
		case 208:
		case 209:
			{
				short item_id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				position += 2;
				int item_index = this.code[position++] & 0xFF;
				// Opcodes 207, 208 and 209 post events 704, 705 and 706 with the short and the
				// byte.
				this.sink.postEventPair(704 + opcode - 207, item_id, item_index);
			}
			break;

		case 200:
			{
				// Read as a signed byte, so values above 127 arrive negative.
				byte index = this.code[position++];
				short type = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
				this.sink.postEventPair(701, index, type);
				Game.ui.setFocus(-1);
				Game.ui.updateFocus();
			}
			break;

		case 224:
			MenuScreen.activeScene.leaveState();
			break;

		case 226:
			MenuScreen.activeScene.cancelChoice();
			break;

		case 225:
			MenuScreen.activeScene.confirmChoice();
			break;

		case 222:
			MenuScreen.activeScene.nextTier();
			break;

		case 223:
			MenuScreen.activeScene.previousTier();
			break;

		case 220:
			this.sink.postEvent(511);
			break;

		case 213:
			this.sink.postEvent(506);
			break;

		case 218:
			this.sink.postEvent(509);
			break;

		case 216:
			this.sink.postEvent(508);
			break;

		case 217:
			int in25 = this.code[position] & 0xFF;
			this.sink.postEventValue(609, in25);
			break;

		case 219:
			this.sink.postEvent(510);
			break;

		case 214:
			this.sink.postEvent(507);
			break;

		case 228:
			int index1 = this.code[position] & 0xFF;
			this.slotTargets[slot].setState(index1 == 1);
			break;

		case 236:
			int in26 = this.code[position] & 0xFF;
			Game.ui.setOverlayVisible(in26 == 1);
			break;

		case 211:
			this.slotTargets[slot].setSelectable(true);
			this.slotTargets[slot].setVisible(true);
			break;

		case 212:
			this.slotTargets[slot].setSelectable(false);
			this.slotTargets[slot].setVisible(false);
			break;

		case 229:
			Ux.windows.refresh();
			break;

		case 231:
			int in28 = this.code[position] & 0xFF;
			Game.ui.openScreen(in28, false, false);
			break;

		case 232:
			int in29 = this.code[position] & 0xFF;
			Game.ui.closeScreen(in29);
			break;

		case 238:
			int in27 = this.code[position] & 0xFF;
			this.slotTargets[slot].setStyle(in27);
			break;

		case 221:
			Game.ui.goBack();
			break;

		case 253:
			MenuScreen.activeScene.rebuild();
			break;

		case 199:
			MenuScreen.activeScene.dismiss();
			break;

		case 255:
			MenuScreen.activeScene.retryState();
			break;

		case 227:
			MenuScreen.activeScene.finishClosing();
			break;

		case 233:
			Game.ui.setFocus(-1);
			Game.ui.updateFocus();
			break;
		}

		switch (opcode)
		{
		case 89:
			this.slotTargets[slot].setDirection(-1, -1);
			break;

		case 58:
			this.slotTargets[slot].setRange(-1, -1);
			break;

		case 59:
			int mode = this.code[position] & 0xFF;
			this.slotTargets[slot].setMode(mode);
			break;

		case 51:
			this.slotTargets[slot].show();
			break;

		case 52:
			this.slotTargets[slot].hide();
			break;

		case 53:
			int item_index = this.code[position] & 0xFF;
			this.slotTargets[slot].setIndex(item_index);
			break;

		case 54:
			short range_start = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			short range_end = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			this.slotTargets[slot].setRange(range_start, range_end);
			break;

		case 55:
			int animation_id = this.code[position] & 0xFF;
			this.slotTargets[slot].setValue(animation_id);
			break;

		case 82:
			int entry_column = this.code[position++] & 0xFF;
			int entry_row = this.code[position] & 0xFF;
			Ux.panel.setEntry(entry_column, entry_row);
			break;

		case 83:
			MenuScreen.activeScene.setupEntryScreen();
			break;

		case 75:
			MenuScreen.activeScene.attachScreen(this);
			break;

		case 76:
			this.sink.postEvent(164);
			MenuScreen.activeScene.refreshScreen();
			break;

		case 86:
			int option = this.code[position] & 0xFF;
			this.slotTargets[slot].setOption(option);
			break;

		case 87:
			this.slotTargets[slot].clearOption();
			break;

		case 79:
			MenuScreen.activeScene.stopTimer();
			break;

		case 80:
			Ux.panel.closePanel();
			break;

		case 110:
			Ux.windows.clear();
			break;

		case 93:
			int depth = this.code[position] & 0xFF;
			this.slotTargets[slot].setDepth(depth);
			break;

		case 116:
			short text_id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			this.slotTargets[slot].setTextId(text_id);
			break;

		case 88:
			int dpad_direction = this.code[position++] & 0xFF;
			int dpad_flags = this.code[position] & 0xFF;

			this.slotTargets[slot].setDirection(dpad_direction, dpad_flags);
			break;

		case 91:
			int color_index = this.code[position] & 0xFF;
			this.slotTargets[slot].setColor(color_index);
			break;

		case 78:
			Ux.panel.openPanel();
			break;

		case 103:
			// Signed bytes, so both margins can be negative.
			byte margin_x = this.code[position++];
			byte margin_y = this.code[position];
			this.slotTargets[slot].setMargins(margin_x, margin_y);
			break;

		case 97:
			Ux.windows.select(this.code[position] & 0xFF, 0);
			break;

		case 117:
			Ux.windows.open(this.code[position] & 0xFF);
			break;

		case 118:
			Ux.windows.close(this.code[position] & 0xFF);
			break;

		case 85:
			MenuScreen.activeScene.hideIntro();
			break;

		case 90:
			int slot_index = this.code[position++] & 0xFF;
			int slot_value = this.code[position] & 0xFF;
			Windows.setSlot(slot_index, slot_value);
			break;

		case 84:
			MenuScreen.activeScene.showIntro();
			break;

		case 105:
			// Signed bytes, so the cursor can move in either direction.
			byte cursor_dx = this.code[position++];
			byte cursor_dy = this.code[position];
			Ux.panel.moveCursor(cursor_dx, cursor_dy);
			break;

		case 106:
			Ux.panel.resetPanel();
			break;

		case 77:
			int in06 = this.code[position++] & 0xFF;
			short in07 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			int in12 = this.code[position] & 0xFF;
			// Posts event 165 with the byte, the short and the last byte in operand order.
			this.sink.postEventTriple(165, in06, in07, in12);
			break;

		case 108:
			short scroll_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			short scroll_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			Ux.windows.scrollTo(scroll_x, scroll_y);
			break;

		case 107:
			int selection = this.code[position] & 0xFF;
			this.slotTargets[slot].setSelection(selection);
			break;

		case 109:
			int item_count = this.code[position] & 0xFF;
			this.slotTargets[slot].setCount(item_count);
			break;

		case 111:
			this.slotTargets[slot].refresh();
			break;

		case 70:
			// The first operand byte is skipped; the mode byte and three shorts follow, eight
			// bytes in all.
			position++;
			int state_mode = this.code[position++] & 0xFF;
			short title_id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			short info_id = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			short point = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			MenuScreen.activeScene.enterState(state_mode, title_id, info_id, point);
			break;

		case 96:
			byte order = this.code[position];
			this.slotTargets[slot].setOrder(order);
			break;

		case 104:
			this.slotTargets[slot].clearItems();
			break;

		case 92:
			int place_index = this.code[position++] & 0xFF;
			short place_x = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			short place_y = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			this.slotTargets[slot].place(place_index, place_x, place_y);
			break;

		case 100:
			byte in23 = this.code[position++];
			short in24 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			// Only a byte equal to 1 counts as true.
			boolean in25 = this.code[position] == 1;
			this.slotTargets[slot].addItem(in23, in24, in25);
			break;

		case 101:
			byte in26 = this.code[position++];
			byte in27 = this.code[position++];
			short in28 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			byte in29 = this.code[position];
			this.slotTargets[slot].addCell(in26, in27, in28, in29);
			break;

		case 102:
			byte in30 = this.code[position++];
			short in31 = (short)((this.code[position + 1] & 0xFF) << 8 | this.code[position + 0] & 0xFF);
			position += 2;
			byte in32 = this.code[position];
			this.slotTargets[slot].addEntry(in30, in31, in32);
			break;

		case 94:
			Ux.windows.setPaused(true);
			break;

		case 95:
			Ux.windows.setPaused(false);
			break;

		case 98:
			Ux.windows.deselect(this.code[position] & 0xFF, 0);
			break;

		case 99:
			Ux.windows.setLocked((this.code[position] & 0xFF) == 1);
			break;

		case 81:
			int page_id = this.code[position] & 0xFF;
			Ux.panel.setPage(page_id);
			break;

		default:
			break;
		}
	}
}
