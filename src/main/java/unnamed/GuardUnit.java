/*
 * Runs a unit that, while its outer state is 55, steps through a numeric stateCode on each logic
 * tick. From state 0, params[15] picks what happens next: rushing the player (5), walking a chain
 * of target components (1, then the timed states 2, 6 or 7), or carrying an object (8). The chain
 * advances through getNext until the component whose id equals params[11] is reached, and the unit
 * then parks in state 3. checkCollision can turn a rush into a waypoint patrol (9). stats[6] and
 * stats[7] are timers that updateLogic, onLevelReset and applyDamage all share.
 */
package unnamed;

public final class GuardUnit extends Actor {
    /**
     * Sequence codes indexed by a target's animation or action type, so valid indices are 0 to 7;
     * entry 0 is the same walk sequence the rush and the patrol play, and entry 7 the one played
     * when carrying.
     */
    private static int[] frameCodes = {122, 120, 121, 123, 124, 125, 126, 127};
    /**
     * A rush starts only when the player is at least this far away, and case 5 ends it once the
     * distance drops below half of it.
     */
    public static int attackRange;
    /**
     * Counts the patrol legs walked in state 9; after five legs the patrol ends and the count goes
     * back to zero.
     */
    private int idleTicks;
    /**
     * isIdle reports true whenever the player is farther away than this.
     */
    public static int safeRange;
    /**
     * Within this distance of the target, case 1 performs the target's action instead of moving
     * closer.
     */
    public static int chaseRange;
    /**
     * Filled by findPath and read by startPatrol; initialize allocates it with 101 entries, so
     * patrol code must not run before initialize.
     */
    private short[] waypoints;

    public GuardUnit(Panel panel) {
        super(panel);
        this.idleTicks = 0;
    }

    /**
     * Sets hasTargets and returns a single new Animator bound to this unit.
     */
    public final Animator[] getTargets() {
        this.hasTargets = true;
        Animator[] targets;
        (targets = new Animator[1])[0] = new Animator(this);
        return targets;
    }

    /**
     * Uses layers 0 and 18; onHide removes the unit from the same two layers, so both methods must
     * change together.
     */
    public final void onShow() {
        Panel panel;
        (panel = this.getPanel()).addToLayer(this, 0);
        panel.addToLayer(this, 18);
    }

    public final void onHide() {
        Panel panel;
        (panel = this.getPanel()).removeFromLayer(this, 0);
        panel.removeFromLayer(this, 18);
    }

    /**
     * Finishes turrets 0 and 2 before stopAll and turret 1 after it.
     */
    public final void finishFrame() {
        if (!this.hasTargets2()) {
            return;
        }
        Turret first = (Turret) this.getChild(1);
        Turret second = (Turret) this.getChild(2);
        Turret base;
        (base = (Turret) this.getChild(0)).finish();
        second.finish();
        this.stopAll();
        first.finish();
    }

    public final Component getNextState() {
        return null;
    }

    /**
     * Returns null while the alert timer is positive, for example right after a hit that does not
     * kill, when applyDamage sets it to 200.
     */
    public final Component getCarrier() {
        if (this.stats[7] > 0) {
            return null;
        }
        return this;
    }

    protected final void playAnimation() {
        this.setPageFrame(this.animFrames, this.posX, this.posZ);
    }

    /**
     * The superclass logic runs first; only outer state 55 has unit-specific behaviour.
     */
    protected final void updateLogic() {
        super.updateLogic();
        switch (this.getState()) {
            case 55: {
                // stats[7] is the alert timer, stats[6] the action timer
                int alert = this.stats[7];
                // The option is on when the alert is negative or bit 7 is clear: an alert of 200
                // (0xC8) turns it off, while 100 (0x64) turns it on.
                this.setOption(alert < 0 || (alert & 0x80) == 0);
                switch (this.stateCode) {
                    case 0: {
                        // The idle behaviours start only after the action timer has run out and
                        // the player is engaged, meaning isIdle is false.
                        if (this.stats[6] <= 0) {
                            this.getPanel();
                            if (!this.isIdle()) {
                                // 0 waits, 1 rushes the player, 2 walks the chain that starts at
                                // params[10], and 3 carries the object params[16].
                                switch (this.params[15]) {
                                    case 0:
                                        return;
                                    case 1: {
                                        Player player = Session.currentPlayer;
                                        // A rush needs a live player who is at least attackRange
                                        // away; if either check fails, the unit stays in state 0.
                                        if (!player.dead && Entity.distanceBetween(this, player) >= attackRange) {
                                            this.setSecondaryTarget(player);
                                            this.lookAt(player);
                                            this.playSequence(122, true, this.mainTiming);
                                            short[] frame = this.getFrame();
                                            // The move speed comes from field 4 of the sequence
                                            // frame that was just started, so playSequence must
                                            // come before getFrame.
                                            int speed = Game.geometry.toSpeed(frame[4]);
                                            this.animators[0].moveTo(player.posX, player.posZ, speed, true);
                                            this.stateCode = 5;
                                        }
                                        return;
                                    }
                                    case 2: {
                                        short startId = this.params[10];
                                        short homeId = this.params[11];
                                        // Both ids must be positive; otherwise the unit stays in
                                        // state 0 and checks again on the next tick.
                                        if (startId > 0 && homeId > 0) {
                                            Component target;
                                            // An existing target is reused; only when there is
                                            // none is the start object looked up with kind 7.
                                            if ((target = this.getTarget()) == null) {
                                                target = (Component) this.getPanel().findObject(startId, 7);
                                            }
                                            this.attackTarget(target);
                                            this.stateCode = 1;
                                        }
                                        return;
                                    }
                                    case 3: {
                                        this.stateCode = 8;
                                        short carriedId = this.params[16];
                                        Component carried = (Component) this.getPanel().findObject(carriedId, 7);
                                        this.lookAt(carried);
                                        this.playSequence(127, true, this.mainTiming);
                                        // State 8 detaches this object again once isIdle turns
                                        // true.
                                        carried.attach();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        }
                        return;
                    }
                    case 1: {
                        // Chasing stops as soon as the player disengages or the target is gone.
                        if (this.isIdle() || this.getTarget() == null) {
                            this.abortToIdle();
                        } else {
                            Component target = this.getTarget();
                            int dx = target.getPosX() - this.posX;
                            int dz = target.getPosZ() - this.posZ;
                            if (Game.geometry.length(dx, dz) < chaseRange) {
                                int duration;
                                // A positive duration starts the target's action and is also
                                // stored as the action timer: type 5 goes to state 6, type 6 to
                                // state 7, and any other type to state 2.
                                if ((duration = this.getTarget().getDuration()) > 0) {
                                    int actionType = this.getTarget().getActionType();
                                    this.stats[6] = duration;
                                    if (actionType == 5) {
                                        this.stateCode = 6;
                                        int linkedId = this.getTarget().getLinkedId();
                                        Component linked = (Component) this.getPanel().findObject(linkedId, 7);
                                        this.lookAt(linked);
                                        linked.activate(duration);
                                    } else if (actionType == 6) {
                                        this.stateCode = 7;
                                    } else {
                                        this.stateCode = 2;
                                    }
                                    this.playSequence(frameCodes[actionType], true, this.altTiming);
                                } else {
                                    // A target with no duration is skipped, and the chain moves
                                    // straight on.
                                    this.tryReturnHome();
                                }
                            } else if (this.moveFinished) {
                                this.attackTarget(target);
                            }
                        }
                        // Runs after every chase tick, whichever branch was taken, so subMode
                        // follows the terrain the unit is crossing.
                        this.updateMode();
                        return;
                    }
                    case 2:
                        if (this.stats[6] <= 0) {
                            this.tryReturnHome();
                        }
                        return;
                    case 3:
                        return;
                    case 4:
                        // Leaves state 4 only once the alert timer has gone negative.
                        if (this.stats[7] < 0) {
                            this.abortToIdle();
                        }
                        return;
                    case 5: {
                        this.updateMode();
                        Player player = Session.currentPlayer;
                        if (!this.isIdle()) {
                            int distance = Entity.distanceBetween(this, player);
                            // Keeps rushing while the move is unfinished and the player is still
                            // at least half of attackRange away; for example, with attackRange 400
                            // the rush stops within 200. A player who disengages ends it at once.
                            if (!this.moveFinished && distance >= attackRange >> 1) {
                                return;
                            }
                        }
                        this.returnToIdle();
                        return;
                    }
                    case 6: {
                        int linkedId = this.getTarget().getLinkedId();
                        Component linked;
                        // Waits until the linked object can be used, then uses it and advances the
                        // chain.
                        if ((linked = (Component) this.getPanel().findObject(linkedId, 7)) != null && linked.canUse()) {
                            linked.use();
                            this.tryReturnHome();
                        }
                        return;
                    }
                    case 7: {
                        // Tests for a strictly negative timer, so state 7 ends one tick later than
                        // state 2, which tests for zero or less. The linked object is reset and
                        // then moved onto the unit.
                        if (this.stats[6] < 0) {
                            int linkedId = this.getTarget().getLinkedId();
                            Component linked;
                            if ((linked = (Component) this.getPanel().findObject(linkedId, 7)) != null) {
                                linked.onLevelReset();
                                linked.setPosition(this.posX, this.posY, this.posZ);
                            }
                            this.tryReturnHome();
                        }
                        return;
                    }
                    case 8: {
                        // The carried object is detached only after abortToIdle has put the unit
                        // back in state 0.
                        if (this.isIdle()) {
                            this.abortToIdle();
                            short carriedId = this.params[16];
                            ((Component) this.getPanel().findObject(carriedId, 7)).detach();
                        }
                        return;
                    }
                    case 9: {
                        this.getChild(6);
                        if (this.moveFinished) {
                            // After each finished leg, the index moves back one x/z pair (two
                            // entries) and the next leg starts. For example, an index of 4 walks
                            // the pair at 4, then the one at 2, then 0; reaching -2 ends the
                            // patrol, as does a sixth leg.
                            if (this.idleTicks < 5) {
                                this.idleTicks++;
                                this.waypoints[0] -= 2;
                                if (this.waypoints[0] < 0) {
                                    this.abortToIdle();
                                    return;
                                }
                                this.startPatrol();
                                return;
                            }
                            this.idleTicks = 0;
                            this.abortToIdle();
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
    }

    public final void updatePositions() {
        // The base turret sits at an offset of turretOffsetX forward and turretOffsetZ back; the
        // other two sit at the unit's own position. Bounds are refreshed only after all three are
        // placed.
        this.updateScreen();
        int x = this.posX;
        int y = this.posY;
        int z = this.posZ;
        int turretZ = z - Actor.turretOffsetZ;
        Turret first = (Turret) this.getChild(1);
        Turret second = (Turret) this.getChild(2);
        Turret base = (Turret) this.getChild(0);
        second.place(x, y, z);
        base.place(x + Actor.turretOffsetX, this.posY, turretZ);
        first.place(x, y, z);
        this.refreshBounds();
    }

    /**
     * Only a live unit that is rushing (state 5) reacts. Terrain 0 and 23 to 25 leave the rush
     * alone. Terrain 1, 11 and 13 reroute only when subMode equals the terrain minus one, so
     * terrain 1 reroutes with subMode 0. Any other terrain reroutes.
     */
    public final void checkCollision() {
        if (Game.shouldSkipUpdate()) {
            return;
        }
        super.checkCollision();
        if (this.isAlive() && 5 == this.stateCode) {
            Component panel = (Component) this.getPanel();
            int terrain = panel.getTerrain(this.posX, this.posZ);
            switch (terrain) {
                case 0:
                case 23:
                case 24:
                case 25:
                    return;
                case 1:
                case 11:
                case 13:
                    if (this.subMode == terrain - 1) {
                        break;
                    }
                    return;
                default:
                    break;
            }
            this.updateHud(this.moveX, this.moveY, this.moveZ);
            Component anchor;
            // Without an anchor in child 6, the rush continues unchanged.
            if ((anchor = (Component) this.getChild(6)) != null) {
                int nextX = this.moveX;
                int nextZ = this.moveZ;
                int anchorX = anchor.getPosX();
                int anchorZ = anchor.getPosZ();
                // The planned position must lie within plus or minus the search radius of the
                // anchor on both axes. The path search then covers a box twice the radius wide
                // that starts at the anchor minus the radius, and a positive start index begins a
                // patrol.
                if (Game.geometry.inRange(nextX, anchorX - Actor.searchRadiusX, anchorX + Actor.searchRadiusX)
                        && Game.geometry.inRange(nextZ, anchorZ - Actor.searchRadiusZ, anchorZ + Actor.searchRadiusZ)) {
                    ((Component) this.getPanel()).findPath(nextX, nextZ, anchorX, anchorZ, anchorX - Actor.searchRadiusX, anchorZ - Actor.searchRadiusZ, Actor.searchRadiusX << 1, Actor.searchRadiusZ << 1, this.waypoints);
                    if (this.waypoints[0] > 0) {
                        this.startPatrol();
                        return;
                    }
                    this.abortToIdle();
                    return;
                }
                this.abortToIdle();
            }
        }
    }

    /**
     * Converts the current tile pair into world coordinates, turns the unit toward it, and walks
     * there at the speed of the walk frame.
     */
    private void startPatrol() {
        this.stateCode = 9;
        Component panel = (Component) this.getPanel();
        // waypoints[0] holds the index of the current waypoint pair
        int targetX = panel.tileToX(this.waypoints[this.waypoints[0]]);
        int targetZ = panel.tileToZ(this.waypoints[this.waypoints[0] + 1]);
        Component geometry = Game.geometry;
        this.setHeading(geometry.directionOf(targetX - this.posX, targetZ - this.posZ));
        this.playSequence(122, true, this.mainTiming);
        short[] frame = this.getFrame();
        int speed = Game.geometry.toSpeed(frame[4]);
        this.animators[0].moveTo(targetX, targetZ, speed, true);
    }

    /**
     * Returns null whenever lookups are skipped, so every caller treats null as having no target.
     */
    private Component getTarget() {
        if (Game.shouldSkipLookup()) {
            return null;
        }
        return (Component) this.getChild(5);
    }

    /**
     * Writes the same component into slot 6, through setSecondaryTarget, and into slot 5.
     */
    private void setTarget(Component target) {
        if (Game.shouldSkipLookup()) {
            return;
        }
        this.setSecondaryTarget(target);
        this.slots[5] = target;
    }

    /**
     * Reaching the home id (params[11]) registers the unit with the player and parks it in state
     * 3. That state must be set after abortToIdle, which resets it to 0. Otherwise the unit heads
     * for target.getNext(); a null next is ignored by attackTarget, so the state does not change.
     */
    private void tryReturnHome() {
        Component target;
        if ((target = this.getTarget()) == null) {
            return;
        }
        short homeId = this.params[11];
        if (target.getId() == homeId) {
            Session.currentPlayer.register(this);
            this.abortToIdle();
            this.stateCode = 3;
            return;
        }
        this.attackTarget(target.getNext());
    }

    /**
     * True when the player is dead, farther than safeRange, in a different subMode, or when the
     * unit stands on a blocked tile.
     */
    private boolean isIdle() {
        Player player = Session.currentPlayer;
        if (player.dead) {
            return true;
        }
        if (Entity.distanceBetween(this, Session.currentPlayer) > safeRange) {
            return true;
        }
        if (player.subMode != this.subMode) {
            return true;
        }
        return ((Component) this.getPanel()).isBlocked(this.posX, this.posZ);
    }

    /**
     * Has the same effect as abortToIdle; only the point at which stateCode is reset differs.
     */
    private void returnToIdle() {
        this.lookAt(Session.currentPlayer);
        this.playSequence(121, true, this.mainTiming);
        this.stopMoving();
        this.stateCode = 0;
    }

    private void abortToIdle() {
        this.stateCode = 0;
        this.lookAt(Session.currentPlayer);
        this.playSequence(121, true, this.mainTiming);
        this.stopMoving();
    }

    /**
     * Clears the target and sets the action timer to 3000, so the idle behaviours wait until that
     * timer runs out.
     */
    public final void onLevelReset() {
        super.onLevelReset();
        switch (this.getState()) {
            case 55:
                this.abortToIdle();
                this.stats[6] = 3000;
                this.setTarget((Component) null);
                break;
            default:
                break;
        }
    }

    private void setSecondaryTarget(Component target) {
        this.slots[6] = target;
    }

    /**
     * Uses the target's own animation type and speed for the approach and always ends in state 1;
     * a null target leaves everything unchanged.
     */
    private void attackTarget(Component target) {
        if (target == null) {
            return;
        }
        this.setTarget(target);
        int animType = target.getAnimType();
        int speed = target.getSpeed();
        this.lookAt(target);
        int x = target.getPosX();
        int z = target.getPosZ();
        this.playSequence(frameCodes[animType], true, this.mainTiming);
        this.animators[0].moveTo(x, z, speed, true);
        this.stateCode = 1;
    }

    public final void loadStats() {
        this.setMusicVolume(1);
        switch (this.getState()) {
            case 55: {
                // Each unit takes its setup from fixed params slots: 14 is subMode, 7 layer flags,
                // 9 maximum health, 13 sprite index, 6 and 8 the two options, 5 the sprite, 12 the
                // key and 17 the focus.
                short[] settings = this.params;
                this.setGraphic(1, 3);
                this.subMode = (byte) settings[14];
                this.setLayerFlags(0 + settings[7]);
                short maxHealth = settings[9];
                // Maximum health goes into panels as well as into the current health.
                this.panels = maxHealth;
                this.setHealth(maxHealth);
                this.spriteIndexB = (byte) settings[13];
                if (settings[6] == 0) {
                    this.setOption(false);
                } else {
                    this.setOption(true);
                }
                this.setSprite(settings[5], true, Game.defaultTiming);
                if (settings[8] == 0) {
                    this.setSecondaryOption(false);
                } else {
                    this.setSecondaryOption(true);
                }
                // The key is looked up only once; when it is found, the cooldown (stats[8]) is set
                // to Integer.MAX_VALUE.
                if (this.lastKey == null) {
                    short keyId = settings[12];
                    this.lastKey = MenuScreen.activeScene.lookup(keyId);
                    if (this.lastKey != null) {
                        this.stats[8] = Integer.MAX_VALUE;
                    }
                }
                this.setFocus(settings[17]);
                this.stateCode = 0;
                break;
            }
            default:
                break;
        }
    }

    public final void onUpdate() {
        if (Game.shouldSkipUpdate()) {
            return;
        }
        super.onUpdate();
        // Sends signal 99 only after the superclass update, and not on ticks that are skipped.
        this.signal(99);
    }

    public final int getCooldown() {
        // The same stats[8] slot that loadStats fills when a key is found.
        return this.stats[8];
    }

    public final void setCooldown(int cooldown) {
        this.stats[8] = cooldown;
    }

    public final int[] getAnimationFrames() {
        return this.animFrames;
    }

    /**
     * A dead unit ignores hits. A fatal hit releases the player's grab, and a hit the unit
     * survives sets the alert timer to 200, which blocks getCarrier and turns the option off.
     */
    public final void applyDamage(Component attacker) {
        if (!this.isAlive()) {
            return;
        }
        int damage = attacker.getDamage();
        this.setHealth(this.health - damage);
        Game.audio.playSound(41);
        if (!this.isAlive()) {
            this.releaseClaim();
            return;
        }
        this.stats[7] = 200;
    }

    /**
     * Releases whatever the player is holding on this unit's behalf, then clears spriteIndexB.
     */
    private void releaseClaim() {
        Component held;
        if ((held = Session.currentPlayer.getGrabbed()) != null) {
            held.release(this);
        }
        this.spriteIndexB = (byte) 0;
    }

    public final boolean canBeTargetedBy(Component other) {
        if (Game.shouldSkipUpdate()) {
            return false;
        }
        // Only other types 0, 5 and 9 count; every other type, and every skipped update, returns
        // false.
        switch (other.getType()) {
            case 0:
            case 5:
            case 9:
                return true;
            default:
                return false;
        }
    }

    public final int getPriority() {
        return 0;
    }

    /**
     * In subMode 3, terrain 0, 10 and 12 switch the unit to subMode 0, 1 and 2. In any other
     * subMode, terrain 8 switches it to 3. Every switch sets layer flags 5.
     */
    private void updateMode() {
        int terrain = ((Component) this.getPanel()).getTerrain(this.posX, this.posZ);
        if (this.subMode == 3) {
            switch (terrain) {
                case 0:
                    this.subMode = (byte) 0;
                    this.setLayerFlags(5);
                    return;
                case 10:
                    this.subMode = (byte) 1;
                    this.setLayerFlags(5);
                    return;
                case 12:
                    this.subMode = (byte) 2;
                    this.setLayerFlags(5);
                    break;
                default:
                    break;
            }
            return;
        }
        if (terrain == 8) {
            this.subMode = (byte) 3;
            this.setLayerFlags(5);
        }
    }

    protected final void onDamaged(int amount) {
        super.onDamaged(amount);
        // Health is forced to -1 on death, so it never stays at zero.
        if (!this.isAlive()) {
            this.setHealth(-1);
            this.releaseClaim();
        }
    }

    public final int getTier() {
        return 1;
    }

    public final int[] getAlternateFrames() {
        return null;
    }

    /**
     * hideSideButtons and initDefaults must run before the superclass initialize. The unit then
     * creates turret kind 3 into slot 4 and allocates the waypoint buffer.
     */
    public final void initialize() {
        this.hideSideButtons(7);
        this.initDefaults();
        super.initialize();
        Component panel = (Component) this.getPanel();
        Turret created;
        (created = (Turret) panel.createObject(3)).prepare();
        this.slots[4] = (Component) created;
        this.setPageFrameAlt(9);
        this.waypoints = new short[101];
    }

    /**
     * Returns the home id (params[11]) that tryReturnHome compares against.
     */
    public final int getCooldownCode() {
        return this.params[11];
    }

    public final void onDeactivate() {
        super.onDeactivate();
        this.setVisible(false);
    }

    static {
        int[] colors = {1175278, 16744703, 16755251};
    }
}
