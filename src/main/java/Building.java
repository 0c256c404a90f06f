/*
 * Represents a placed building or structure on the battle map. Tracks its
 * bounding rectangle, active state, faction and timers.
 */
public final class Building extends GameObject implements GameView
{
	public static int townCount;

	/**
	 * Amounts expandBounds adds to every side of rect, horizontally and vertically, but only while
	 * isExpanding() is true.
	 */
	public static int expandX;
	public static int expandY;

	/**
	 * Largest width or height that getCenter will still reduce to a midpoint; a wider or taller
	 * rect yields the sentinel instead.
	 */
	public static int maxExtent;

	/**
	 * Half-extents of the rect that types 52 and 79 centre on their position, so the full trigger
	 * is twice these values.
	 */
	public static int triggerHalfWidth;
	public static int triggerHalfHeight;

	/**
	 * Half-extents of the rect that types 66 and 76 centre on their position.
	 */
	public static int spawnerHalfWidth;
	public static int spawnerHalfHeight;

	/**
	 * Shared by every building: each spawn from type 66 or 76 takes the next value, so spawned ids
	 * run 30000, 30001, ... across all spawners together.
	 */
	private static int idCounter;

	/**
	 * Upper limit on Config.pathing.distance from a type 52 building to the player for that
	 * building to spawn.
	 */
	public static int attackRange;

	public Building( Context context )
	{
		super( context );
	}

	/**
	 * After the superclass cleanup, drops the four-corner polygon that initState builds for type
	 * 26.
	 */
	public final void clearBounds()
	{
		super.clearBounds();

		bounds = null;
	}

	/**
	 * Only type 79 starts an animation here; every type is then activated.
	 */
	public final void onStart()
	{
		if( type == 79 )
		{
			startAnimation( getAnimationSource(), 0, Actions.defaultAction,
					Actions.defaultTarget );
		}

		activate();
	}

	public final void initBounds()
	{
		super.initBounds();
	}

	/**
	 * Only type 79 pushes its rect and position back into the area; other types keep their rect as
	 * it is.
	 */
	public final void restoreBounds()
	{
		if( type == 79 )
		{
			updateArea( rect, posX, posY );
		}
	}

	/**
	 * Returns false only for type 7; every other type counts as true.
	 */
	public final boolean isGate()
	{
		boolean bool = true;
		switch( type )
		{
			case 7:
				bool = false;
				break;
		}

		return bool;
	}

	/**
	 * Types other than 79 move by their rect: getX/getY give the top-left corner, the rect is
	 * shifted by the offset, and the object is placed on the new centre. Example: rect
	 * (0,0,2048,1024) and moveTo(100,50) give rect (100,50,2148,1074) and position (1124,562). A
	 * rect holding the sentinel falls through to a plain move.
	 */
	public final void moveTo( int x, int y )
	{
		if( type == 79 )
		{
			super.moveTo( x, y );
		}
		else if( rect[0] != -19870226 )
		{
			int xOffset = x - getX();
			int yOffset = y - getY();

			rect[0] += xOffset;
			rect[1] += yOffset;
			rect[2] += xOffset;
			rect[3] += yOffset;

			super.moveTo( (rect[0] + rect[2]) >> 1, (rect[1] + rect[3]) >> 1 );
		}
		else
		{
			super.moveTo( x, y );
		}
	}

	/**
	 * Types other than 79 report the rect's left edge rather than the object position; getY
	 * likewise reports the top edge.
	 */
	public final int getX()
	{
		if( type == 79 )
		{
			return super.getX();
		}

		return rect[0];
	}

	public final int getY()
	{
		if( type == 79 )
		{
			return super.getY();
		}

		return rect[1];
	}

	/**
	 * The center array needs at least four entries. While expanding, the whole rect is copied.
	 * Otherwise both coordinate pairs receive the same midpoint, e.g. rect (0,0,2048,1024) gives
	 * (1024,512,1024,512).
	 */
	public final void getCenter( int[] center )
	{
		if( isExpanding() )
		{
			System.arraycopy( rect, 0, center, 0, rect.length );

			return;
		}

		// When the rect is too wide or too tall, only center[0] is set, to the sentinel, and the
		// other entries keep whatever the caller left in them.
		if( ( rect[2] - rect[0] <= maxExtent )
				&& ( ( rect[3] - rect[1] ) <= maxExtent ) )
		{
			center[0] = ( rect[0] + rect[2] ) >> 1;
			center[1] = ( rect[1] + rect[3] ) >> 1;
			center[2] = ( rect[0] + rect[2] ) >> 1;
			center[3] = ( rect[1] + rect[3] ) >> 1;
		}
		else
		{
			// magic position
			center[0] = -19870226;
		}
	}

	public final GameView getTarget()
	{
		return (GameView)context.findActor( stats[5], 7 );
	}

	public final int getTeam()
	{
		return stats[10];
	}

	/**
	 * The stat is scaled by 1024 (<<10), the same scaling initState uses for rect sizes; a stat of
	 * 5 gives 5120.
	 */
	public final int getRange()
	{
		return stats[6] << 10;
	}

	public final int getRallyId()
	{
		return rallyId;
	}

	/**
	 * Both this building and the player must be ready.
	 */
	public final boolean canAttack()
	{
		if( ready && Battle.player.ready )
		{
			return true;
		}

		return false;
	}

	/**
	 * Depth-first walk from a rally id through linked rallies. targets holds the ids on the
	 * current path, and every path within budget is recorded with gui.record against the starting
	 * id, the reached id, the accumulated distance and a copy of the path.
	 */
	private void propagate( int id, byte[] targets, int count, int distance )
	{
		// refreshTargets starts with count 0, so paths hold at most four entries; the call that
		// arrives with count 4 returns here.
		if( count > MAX_LEVELS )
		{
			return;
		}

		int i = 0;

		// Stops when id already appears among the first count path entries. NO_STATE slots are
		// skipped, which keeps the walk from looping through a cycle.
		while( i < count )
		{
			if( ( targets[i] != NO_STATE ) && ( id == ( targets[i] & 0xff ) ) )
			{
				return;
			}

			i++;
		}

		GameView gui = getView();
		GameView rally = gui.getUnit( id );

		// Appends the rally's id to the path. Later recursive calls overwrite this slot, so the
		// array is shared scratch space.
		targets[count] = (byte)rally.getRallyId();

		int target = targets[0] & 0xff;

		count++;

		// The distance added at each step runs from this building's own position to the rally, not
		// from the previous rally.
		distance += Config.pathing.distance( posX - rally.getPosX(),
				posY - rally.getPosY() );

		// Once the running distance exceeds the capacity gui reports between the start and this
		// rally, the branch is pruned and nothing is recorded.
		if( distance > gui.getCapacity( target, rally.getRallyId() ) )
		{
			return;
		}

		// A copy is recorded because deeper calls reuse and overwrite targets.
		byte[] trail = new byte[count];
		System.arraycopy( targets, 0, trail, 0, trail.length );

		gui.record( target, id, distance, trail );

		int slot;
		Actor child;

		// Each of the rally's four attribute slots may name an actor; only type 59 actors are
		// followed, and each one's rally id is walked next.
		for( i = 0; i < 4; i++ )
		{
			slot = rally.getAttribute( i );

			if( ( ( child = context.findActor( slot, 17 ) ) != null )
					&& ( child.type == 59 ) )
			{
				propagate( ( (GameView)child ).getRallyId(), targets, count, distance );
			}
		}
	}

	public final int getStatus()
	{
		return stats[7];
	}

	public final int getCost()
	{
		return stats[8];
	}

	public final int getLevel()
	{
		return stats[9];
	}

	/**
	 * Attribute slots start at stats[5], so index 0 reads stats[5] and index 3 reads stats[8].
	 */
	public final int getAttribute( int index )
	{
		return stats[index + 5];
	}

	public final boolean isDirectional()
	{
		if( type == 71 )
		{
			return true;
		}

		return false;
	}

	/**
	 * Sends each type's message code to the context; type 71 sends two, 25 and then 0, while
	 * unlisted types send nothing.
	 */
	public final void notifyPlaced()
	{
		Context context = this.context;

		switch( type )
		{
			case 3:
			case 4:
			case 7:
			case 52:
			case 56:
			case 66:
			case 76:
				context.send( this, 16 );
				break;
			case 29:
				context.send( this, 6 );
				break;
			case 51:
				context.send( this, 13 );
				break;
			case 53:
				context.send( this, 14 );
				break;
			case 54:
				context.send( this, 15 );
				break;
			case 71:
				context.send( this, 25 );
				context.send( this, 0 );
				break;
			case 79:
				context.send( this, 0 );
				break;
		}
	}

	/**
	 * Derives rect (left, top, right, bottom) and the flags from the stats for each type, then
	 * re-centres the object on the rect. Sizes in stats are scaled by 1024, so stats[5]=3 gives a
	 * width of 3072.
	 */
	public final void initState()
	{
		// While locked, nothing changes, including active.
		if( Guard.isLocked() )
			return;

		// Default for every type; the cases below turn it to 0 when their stat is positive, or to
		// -1 for type 59.
		active = 1;

		switch( type )
		{
			case 3:
				active = 1;
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );
				placed = true;
				break;
			case 4:
				active = ( stats[9] > 0 ) ? 0 : 1;
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );
				placed = ( stats[11] == 0x1 );
				faction = (byte)stats[12];
				break;
			case 7:
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );
				break;
			case 26:
				bounds = new int[8];

				// Builds a four-point polygon from stats[5..12], each coordinate scaled by 1024,
				// and tracks its bounding box as it goes.
				int minX = Integer.MAX_VALUE;
				int maxX = Integer.MIN_VALUE;
				int minY = Integer.MAX_VALUE;
				int maxY = Integer.MIN_VALUE;

				for( int i = 0; i < 4; i++ )
				{
					bounds[( i << 1 )] = stats[5 + ( i << 1 )] << 10;
					bounds[( i << 1 ) + 1] = stats[5 + ( i << 1 ) + 1] << 10;

					if( bounds[( i << 1 )] < minX )
					{
						minX = bounds[( i << 1 )];
					}
					if( bounds[( i << 1 )] > maxX )
					{
						maxX = bounds[( i << 1 )];
					}
					if( bounds[( i << 1 ) + 1] < minY )
					{
						minY = bounds[( i << 1 ) + 1];
					}
					if( bounds[( i << 1 ) + 1] > maxY )
					{
						maxY = bounds[( i << 1 ) + 1];
					}
				}

				// The box is widened by 1 on each side, so points lying on the polygon's extreme
				// edges fall strictly inside rect.
				rect[0] = minX - 1;
				rect[1] = minY - 1;
				rect[2] = maxX + 1;
				rect[3] = maxY + 1;
				break;

			case 29:
				active = ( stats[7] > 0 ) ? 0 : 1;

				GameView template = getView().getDefinition();

				// The rect is inset by half the template's size on every side. With posX 0,
				// stats[5]=4 and a template width of 512, left becomes 256 and right becomes
				// 4096-256=3840.
				rect[0] = posX + ( template.getWidth() >> 1 );
				rect[1] = posY + ( template.getHeight() >> 1 );
				rect[2] = posX + ( stats[5] << 10 )
						- ( template.getWidth() >> 1 );
				rect[3] = posY + ( stats[6] << 10 )
						- ( template.getHeight() >> 1 );
				placed = true;
				break;

			case 42:
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );
				placed = true;
				break;
			case 51:
				active = ( stats[8] > 0 ) ? 0 : 1;
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[6] << 10 );
				rect[3] = rect[1] + ( stats[7] << 10 );
				placed = ( stats[5] == 0x1 );
				break;

			case 52:
				rect[0] = posX - Building.triggerHalfWidth;
				rect[1] = posY - Building.triggerHalfHeight;
				rect[2] = posX + Building.triggerHalfWidth;
				rect[3] = posY + Building.triggerHalfHeight;
				placed = true;

				faction = (byte)stats[6];
				break;

			case 53:
				active = ( stats[8] > 0 ) ? 0 : 1;
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );

				faction = (byte)stats[9];
				placed = ( stats[10] == 0x1 );
				break;

			case 54:
				active = ( stats[9] > 0 ) ? 0 : 1;
				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );
				placed = true;
				break;

			case 56:
				active = ( stats[11] > 0 ) ? 0 : 1;

				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );
				placed = ( stats[7] == 0x1 );

				setPlaced( placed );
				break;

			case 59:
				// Type 59 leaves rect untouched and is marked with -1, a value none of the other
				// cases use.
				active = -1;

				context.send( this, 17 );
				break;

			case 60:
				rect[0] = posX;
				rect[1] = posY;
				// A zero-size rect at the position.
				rect[2] = posX;
				rect[3] = posY;
				break;

			case 66:
				rect[0] = posX - Building.spawnerHalfWidth;
				rect[1] = posY - Building.spawnerHalfHeight;
				rect[2] = posX + Building.spawnerHalfWidth;
				rect[3] = posY + Building.spawnerHalfHeight;

				placed = stats[5] == 0x1;
				break;

			case 71:
				active = 1;

				rect[0] = posX;
				rect[1] = posY;
				rect[2] = rect[0] + ( stats[5] << 10 );
				rect[3] = rect[1] + ( stats[6] << 10 );

				faction = (byte)stats[7];
				direction = (byte)stats[8];
				break;

			case 76:
				rect[0] = posX - Building.spawnerHalfWidth;
				rect[1] = posY - Building.spawnerHalfHeight;
				rect[2] = posX + Building.spawnerHalfWidth;
				rect[3] = posY + Building.spawnerHalfHeight;

				placed = stats[5] == 0x1;
				break;

			case 79:
				configure( 2, 38 );

				rect[0] = posX - Building.triggerHalfWidth;
				rect[1] = posY - Building.triggerHalfHeight;
				rect[2] = posX + Building.triggerHalfWidth;
				rect[3] = posY + Building.triggerHalfHeight;

				state = 2;
				placed = true;
				setCollidable( true );
				faction = 0;
				armed = true;
				break;
		}

		// Position index 1 is passed 0, and the rect's vertical midpoint goes into the third
		// coordinate, matching isInRange, which reads position[0] and position[2].
		if( ( rect != null )
				&& ( rect[0] != -19870226 ) )
		{
			setPosition( ( rect[0] + rect[2] ) >> 1, 0,
					( rect[1] + rect[3] ) >> 1 );
		}
	}

	/**
	 * Tests the map-plane point position[0], position[2] against rect. Unplaced buildings never
	 * match, and inactive (active 0) ones must also have Config.pathing.contains return -1 for
	 * bounds.
	 */
	public boolean isInRange( int[] position )
	{
		if( Guard.isBlocked() )
			return false;

		int x = position[0];
		int y = position[2];

		if( placed == false )
			return false;

		if( active == 0 )
		{
			if( ( Config.contains( x, y, rect ) == false )
					|| ( Config.pathing.contains( x, y, bounds ) != -1 ) )
				return false;

			return true;
		}

		return Config.contains( x, y, rect );
	}

	public final int[] getBounds()
	{
		return rect;
	}

	/**
	 * Type 7 insets the limits by half of pointView's size, so the whole view stays inside rect;
	 * every other type clamps only the point to rect.
	 */
	public final void clampBounds( GameView pointView, int[] position )
	{
		if( type == 7 )
		{
			int width = pointView.getWidth() >> 1;
			int height = pointView.getHeight() >> 1;

			position[0] = Config.pathing.clamp( position[0], rect[0] + width,
					rect[2] - width );

			position[2] = Config.pathing.clamp( position[2], rect[1] + height,
					rect[3] - height );
		}
		else
		{
			position[0] = Config.pathing.clamp( position[0], rect[0], rect[2] );
			position[2] = Config.pathing.clamp( position[2], rect[1], rect[3] );
		}
	}

	public final boolean overlaps( GameView pointView )
	{
		return Config.contains( pointView.getPosX(), pointView.getPosY(), rect );
	}

	public final int[] getRect()
	{
		return rect;
	}

	/**
	 * Returns null instead of rect while Guard reports blocked.
	 */
	public final int[] getArea()
	{
		if( Guard.isBlocked() )
			return null;

		return rect;
	}

	public final boolean isPlaced()
	{
		return placed;
	}

	/**
	 * Turns this object into type 42 with a rect whose top-left corner is (x, y). Unlike
	 * initState, the position is set to that corner rather than the centre.
	 */
	public final void place( int x, int y, int width, int height )
	{
		type = 42;

		setPosition( x, 0, y );

		rect[0] = x;
		rect[1] = y;
		rect[2] = x + width;
		rect[3] = y + height;

		placed = true;
	}

	public final int getMode()
	{
		return stats[7];
	}

	public final void setDirection( int direction )
	{
		this.direction = (byte)direction;
	}

	public final int getDirection()
	{
		return direction;
	}

	/**
	 * Per-update behaviour chosen by type; the types without a case get only the superclass
	 * update.
	 */
	protected final void onUpdate()
	{
		super.onUpdate();

		switch( type )
		{
			case 3:
			{
				GameView view = null;

				// The watched view is actor stats[10] when positive, otherwise the player. Overlap
				// fires the effect once and the building removes itself.
				if( stats[10] > 0 )
				{
					view = (GameView)context.findActor( stats[10], 7 );
				}
				else
					view = Battle.player;

				if( ( view != null ) && ( overlaps( view ) ) )
				{
					( Config.ui ).refreshUi();

					Actor child = context.findActor( stats[8], 7 );
					( (GameView)child ).onTick();

					onRemove();
				}
				return;
			}
			case 4:
			{
				// For type 4, stats[7] is a mode that onTick advances: 0 and 2 are dormant; 1
				// fires on every update while overlapped; 3 fires once and then removes the
				// building.
				if( ( stats[7] == 0 ) || ( stats[7] == 2 ) )
				{
					break;
				}

				GameView view = null;

				if( stats[10] > 0 )
					view = (GameView)context.findActor( stats[10], 7 );
				else
				{
					view = Battle.player;
				}

				GameView foe = view;

				if( view == null )
					return;

				GameView hud = getView();

				// A positive stats[8] is written to HUD value 601; otherwise the player's nearest
				// target is recalled.
				short gold = stats[8];

				if( overlaps( foe ) )
				{
					( Config.ui ).refreshUi();

					GameView target = Battle.player.findNearest();

					if( gold > 0 )
					{
						hud.getHud().setValue( 601, gold );
					}
					else if( target != null )
					{
						target.recall();
					}

					if( stats[7] == 0x3 )
					{
						onRemove();
					}
				}

				return;
			}
			case 52:
			{
				Battle battle = (Battle)getView();
				// Scans group 11 for a type 58 or type 12 actor whose bounds contain this
				// position, then checks the player's hit box. Any cover suppresses spawning.
				Actor actor = battle.firstInGroup( 11 );

				// set when the trigger area is covered by a blocker or the player
				int inside = 0;

				while( actor != null )
				{
					if( ( ( actor.type == 58 ) || ( actor.type == 12 ) )
							&& Config.contains( posX, posY, ( (GameView)actor ).getBounds() ) )
					{
						inside = 1;
						break;
					}

					actor = actor.nextInGroup( 11 );
				}

				if( inside == 0 )
				{
					Player player = Battle.player;

					if( player.hasHitBox()
							&& Config.contains( posX, posY, player.getHitBox() ) )
					{
						inside = 1;
					}
				}

				if( inside == 0 )
				{
					GameView view;

					// timers[0] is a cooldown; after a spawn it is set to 2000 and spawning waits
					// until it falls back to zero or below.
					if( ( timers[0] <= 0 ) && ( view = getView() ).isRunning() )
					{
						Player player = Battle.player;
						player.findNearest();

						if( Session.current.isPaused() || player.isInvisible() )
						{
							break;
						}

						// Spawning needs the player in the same faction, within attackRange, and a
						// free slot from allocateSlot (a negative result means none is free).
						if( faction == player.faction )
						{
							int dx = player.posX - posX;
							int dy = player.posY - posY;
							int slot;

							if( ( Config.pathing.distance( dx, dy ) <= Building.attackRange )
									&& ( ( slot = view.allocateSlot() ) >= 0 ) )
							{
								timers[0] = 2000;

								view.spawnAt( slot, posX, posY, faction, getPosition( slot ) );
							}
						}
					}
				}
				return;
			}
			case 56:
				return;
			case 66:
			{
				if( timers[0] <= 0 )
				{
					// Reloads the cooldown from stats[6] before building the spawn record, so a
					// null factory still waits out a full period.
					timers[0] = stats[6];

					short[] params = new short[12];
					params[0] = 65;
					params[1] = (short)( 30000 + idCounter++ );
					// Converts to map units with rounding: posX 2600 gives (2600+512)>>10 = 3,
					// while 2500 gives 2.
					params[2] = (short)( ( posX + 512 ) >> 10 );
					params[3] = (short)( ( posY + 512 ) >> 10 );
					params[4] = 7;
					params[5] = 1;
					params[6] = 1;
					params[7] = 1;
					params[8] = 5;
					params[9] = 0;
					params[10] = Stage.spawnParams[0];
					params[11] = Stage.spawnParams[1];

					GameView factory = ( (GameView)context ).obtain();

					if( factory != null )
					{
						factory.spawnUnit( params );
					}
				}
				return;
			}
			case 76:
			{
				// Type 76 also waits while isBusy() is true.
				if( ( timers[0] <= 0 ) && !isBusy() )
				{
					timers[0] = stats[6];

					short[] params = new short[12];
					params[0] = 75;
					params[1] = (short)( 30000 + idCounter++ );
					params[2] = (short)( ( posX + 512 ) >> 10 );
					params[3] = (short)( ( posY + 512 ) >> 10 );
					params[4] = 7;
					params[5] = 0;
					params[6] = 5;
					params[7] = Stage.spawnParams[1];
					params[8] = stats[7];
					params[9] = stats[8];
					params[10] = stats[9];

					GameView factory = ( (GameView)context ).obtain();

					if( factory != null )
					{
						factory.spawnObject( params );
					}
				}
				return;
			}
			case 79:
			{
				// Two-state cycle for type 79: state 2 waits for the timer, then state 3 plays the
				// stats[5] animation and acts when it has finished.
				switch( state )
				{
					case 2:
						if( timers[0] <= 0 )
						{
							state = 3;
							setAnimation( stats[5], false, Config.animations );
							timers[0] = stats[7];
						}
						return;
					case 3:
						// After the animation, a slot is spawned if one is free and the roll is
						// below stats[6]; otherwise a kind-5 object is emitted in this building's
						// faction. The stats[8] animation then plays and the cycle restarts.
						if( isAnimationDone() )
						{
							timers[0] = stats[7];

							GameView world = Battle.instance;
							int slot = world.allocateSlot();
							int roll = Config.pathing.random( 0, 100 );

							if( ( slot >= 0 ) && ( roll < stats[6] ) )
							{
								world.spawnAt( slot, posX, posY, faction, getPosition( slot ) );
							}
							else
							{
								GameView shot = world.obtain();
								if( shot != null )
								{
									shot.setFaction( faction );
									shot.setKind( 5 );
									shot.setPosition( posX, posZ, posY );
									shot.setPhase( 2 );
								}
							}

							setAnimation( stats[8], true, Config.animations );
							state = 2;
						}
						return;
					default:
						return;
				}
			}
		}
	}

	/**
	 * Advances type 4 from mode 0 to 1 or from 2 to 3, and attaches a type 7 building to the
	 * player once. For type 79 it zeroes the timer, so the next update moves straight to state 3.
	 */
	public final void onTick()
	{
		super.onTick();

		switch( type )
		{
			case 4:
				if( ( stats[7] == 2 ) )
				{
					stats[7] = 3;
				}
				else if( ( stats[7] == 0 ) )
				{
					stats[7] = 1;
				}
				else
					return;
				break;

			case 7:
				if( state == 0 )
				{
					state = 1;
					Battle.player.attach( this );
				}

				break;

			case 79:
				state = 2;
				timers[0] = 0;
				break;
		}
	}

	public final void onRemove()
	{
		super.onRemove();

		switch( type )
		{
			case 7:
				// Detaches only if the player is still attached to this building; resetting state
				// to 0 lets a later tick attach it again.
				if( Battle.player.getAttached() == this )
				{
					Battle.player.attach( null );

					state = 0;
				}
				break;
		}
	}

	/**
	 * Reports the placed flag; the active field is read through isEnabled instead.
	 */
	public final boolean isActive()
	{
		return placed;
	}

	/**
	 * While not expanding, active buildings with a real rect are snapped to the rect's centre
	 * every frame, so moving the rect also moves the object.
	 */
	public final void onFrame()
	{
		super.onFrame();

		int type = this.type;

		if( isExpanding() )
		{
			return;
		}

		if( ( active == 1 )
				&& ( rect[0] != -19870226 ) )
		{
			setPosition( ( rect[0] + rect[2] ) >> 1, 0,
					( rect[1] + rect[3] ) >> 1 );
		}
	}

	/**
	 * Allocates the four-entry rect that initState, moveTo and the bounds methods write in place,
	 * and sets layer 1 before the superclass initialises.
	 */
	public final void initRect()
	{
		rect = new int[4];
		setLayer( 1 );

		super.initRect();
	}

	/**
	 * Grows rect on every side; with expandX 100, a rect (0,0,1000,500) becomes
	 * (-100,-100-expandY... only if expanding) — that is, left -100 and right 1100, with top and
	 * bottom moved by expandY.
	 */
	public final void expandBounds()
	{
		if( isExpanding() )
		{
			rect[0] -= Building.expandX;
			rect[1] -= Building.expandY;
			rect[2] += Building.expandX;
			rect[3] += Building.expandY;
		}
	}

	/**
	 * For type 52, the row of tileIndexGateOpen is picked by the maxDamage argument (callers pass
	 * a spawn slot) and the column by stats[5]; every other type gets 0.
	 */
	private int getPosition( int maxDamage )
	{
		switch( type )
		{
			case 52:
				return tileIndexGateOpen[maxDamage][stats[5]];

			default:
				return 0;
		}
	}

	public final int isEnabled()
	{
		return active;
	}

	/**
	 * Stored as a byte, so values outside -128..127 wrap; 300 becomes 44. The call is ignored
	 * while Guard reports blocked.
	 */
	public final void setRallyId( int value )
	{
		if( Guard.isBlocked() )
			return;

		rallyId = (byte)value;
	}

	/**
	 * Builds a scratch path array sized to the tile count, fills it with NO_STATE, and records
	 * every rally path reachable from this building's own rallyId.
	 */
	public final void refreshTargets()
	{
		GameView gui = getView();

		byte[] end = new byte[gui.getTileCount()];

		int i = 0;

		while( i < end.length )
		{
			end[i] = NO_STATE;
			i++;
		}

		propagate( rallyId, end, 0, 0 );
	}

	/**
	 * Depth bound checked in propagate.
	 */
	private static final int MAX_LEVELS = 3;
	/**
	 * Marks unused path slots; propagate's repeat check skips them.
	 */
	private static final byte NO_STATE = -1;

	private byte direction = 0;

	private static int[] commandGateOpen = { 12, 13, 14, 17, 15, 16, 12 };
	private static int[] commandSetGate = { 25, 16, 21, 22, 19, 20, 23 };
	private static int[] commandSetTreasure = { 16, 12, 8, 9, 10, 11, 12 };
	private static int[] commandTowerGate = { 18, 18, 18, 18, 18, 18, 18 };
	private static int[] commandTowerClosed = { 22, 22, 22, 22, 22, 22, 22 };

	/**
	 * Indexed [slot][stats[5]]. Each non-null row holds seven entries, and rows 4 and 7 are null.
	 */
	private static int[][] tileIndexGateOpen = { commandGateOpen,
			commandSetGate, commandSetTreasure, commandSetGate, null,
			commandSetGate, commandTowerGate, null, commandTowerClosed };

	public static int maxCost = Integer.MAX_VALUE;

	private byte rallyId = -1;
	/**
	 * Four (x, y) corners, eight ints, built only for type 26.
	 */
	private int[] bounds;
	/**
	 * 1 or 0 from initState, or -1 for type 59.
	 */
	private int active = 1;

	/**
	 * Used by type 7 (0 detached, 1 attached) and by type 79 (2 waiting, 3 animating).
	 */
	private byte state = 0;
}
