/*
 * A world object with a position, health, timers, movement and a draw snapshot, built on Entity's
 * animation clock. It keeps two points: pos is where the actor stands and move is where it goes
 * next. updateLogic resets move to pos and then lets each Animator write its step into move.
 * checkCollision may cancel that step, and updatePositions copies move into pos and rebuilds the
 * box from the current frame. updateLogic also fills animFrames, which playAnimation hands to
 * setPageFrame for drawing, and stopMoving halts every Animator and drops the pending step.
 */
package unnamed;

public abstract class Actor extends Entity {
    public static int turretOffsetX;
    public static int turretOffsetZ;
    public static int searchRadiusX;
    public static int searchRadiusZ;
    protected boolean hasTargets;
    /**
     * Nine entries; updateLogic counts entries 6 and 7 down and initDefaults leaves them as they
     * are.
     */
    protected int[] stats;
    protected int[] animFrames;
    /**
     * Where the actor stands; refreshBounds, lookAt, getX, getY and every Animator read it.
     */
    protected int posX;
    protected int posY;
    protected int posZ;
    /**
     * The point for the next commit: updateScreen copies it into pos, while setPosition,
     * initDefaults, updateLogic and stopMoving set it back to pos so that no step is pending.
     */
    protected int moveX;
    protected int moveY;
    protected int moveZ;
    protected int stateCode;
    protected short[] params;
    protected int mainTiming;
    protected int altTiming;
    protected Animator[] animators;
    /**
     * Cleared by Animator.moveTo, and set again when an Animator reaches its target or by
     * stopMoving.
     */
    protected boolean moveFinished;
    protected Component[] slots;
    protected byte subMode;
    protected int panels;
    protected byte spriteIndexB;
    protected Component lastKey;
    protected int health;
    protected int heading;
    protected int[] bounds;
    protected int[] drawFrames;
    protected int drawX;
    protected int drawZ;
    protected int drawAlt;
    protected boolean option;
    protected boolean secondaryOption;
    protected boolean visible;
    protected int layerFlags;
    protected int focus;
    protected int volume;
    protected int signal;

    /**
     * The actor starts with no move pending, visible, and with zeroed stats, frame and bounds
     * arrays; health is 0, so isAlive stays false until setHealth gives it more.
     */
    public Actor(Panel panel) {
        super(panel);
        this.stats = new int[9];
        this.animFrames = new int[5];
        this.bounds = new int[4];
        this.moveFinished = true;
        this.visible = true;
    }

    public Animator[] getTargets() {
        return null;
    }

    public void initialize() {
        // getTargets returns null here, so a plain Actor has no Animators; an override that
        // returns an array gets its Animators stepped by updateLogic and stopped by stopMoving.
        this.animators = this.getTargets();
        // slots exists only after hideSideButtons, and it needs at least three entries or this
        // loop throws.
        if (this.slots != null) {
            // The three body parts sit in slots 0 to 2.
            for (int i = 0; i < 3; i++) {
                // Session.stage must be set, and createObject(3) must return a Turret, or the cast
                // fails.
                Turret part = (Turret) Session.stage.createObject(3);
                part.prepare();
                this.slots[i] = part;
            }
        }
    }

    public final void initDefaults() {
        // Both timings start at the current frame time, and any pending move is dropped.
        this.mainTiming = Game.frameTime;
        this.altTiming = Game.frameTime;
        this.stateCode = 0;
        this.moveX = this.posX;
        this.moveY = this.posY;
        this.moveZ = this.posZ;
    }

    public final void hideSideButtons(int count) {
        // The slots start empty; initialize fills the first three, and hasTargets2 is true only
        // once all three are non-null.
        this.slots = new Component[count];
    }

    public final boolean hasTargets2() {
        return this.slots != null && this.slots[0] != null && this.slots[1] != null && this.slots[2] != null;
    }

    public final Component getChild(int index) {
        return this.slots[index];
    }

    public void loadStats() {
    }

    public final int getState() {
        return this.getType();
    }

    public int getId() {
        // Gives -1 when no params are loaded, otherwise entry 1 of params.
        return this.params != null ? this.params[1] : -1;
    }

    public final int getPosX() {
        return this.posX;
    }

    public final int getPosZ() {
        return this.posZ;
    }

    /** The place on the map: the ground plane x and z. */
    public final int getX() {
        return this.posX;
    }

    public final int getY() {
        return this.posZ;
    }

    /** Left, top, right and bottom on the ground plane, from refreshBounds. */
    public final int[] getBounds() {
        return this.bounds;
    }

    public final void setPosition(int x, int y, int z) {
        // Setting pos and move together places the actor with no step pending, so the next commit
        // keeps it where it was put.
        this.posX = this.moveX = x;
        this.posY = this.moveY = y;
        this.posZ = this.moveZ = z;
    }

    public void onUpdate() {
        // An actor with a maximum health leaves the world once its health is gone.
        if (this.panels > 0 && !this.isAlive()) {
            // Returning here skips updateLogic, so timers, animation time and movement stand still
            // for a dead actor; onDeactivate hides it only on the first call.
            this.onDeactivate();
            return;
        }
        super.onUpdate();
    }

    protected void updateLogic() {
        super.updateLogic();
        // stats[6] and stats[7] are timers: they count down by the frame time, below zero.
        this.stats[6] -= Game.frameTime;
        this.stats[7] -= Game.frameTime;
        // The reset must come before the Animator loop, which writes into move: without it a frame
        // in which no Animator steps would replay the last step.
        this.moveX = this.posX;
        this.moveY = this.posY;
        this.moveZ = this.posZ;
        if (this.animators != null) {
            for (int i = 0; i < this.animators.length; i++) {
                this.animators[i].step();
            }
        }
        // This is the draw snapshot: bank, graphic, sequence, the frame index at the current time,
        // and heading. playAnimation stores this same array as drawFrames, so drawFrames sees each
        // later update.
        int[] frames = this.animFrames;
        frames[0] = this.bank;
        frames[1] = this.graphic;
        frames[2] = this.anim;
        frames[3] = Sprite.indexAt(this.bank, this.graphic, this.anim, this.animTime, this.loop);
        frames[4] = this.heading;
    }

    public void checkCollision() {
        // The next move point may not enter a blocked tile from a free one.
        Stage stage = Session.stage;
        if (stage.isBlocked(this.moveX, this.moveZ) && !stage.isBlocked(this.posX, this.posZ)) {
            // Moving from one blocked tile into another is allowed, so an actor that starts inside
            // a blocked tile can walk out; stopMoving also ends every Animator's move, so that
            // move must be issued again.
            this.stopMoving();
        }
    }

    public final void updateHud(int x, int y, int z) {
        Stage stage = Session.stage;
        // Clamps the move point into the stage: x goes to 0..width-1 and z to 0..height-1, so x -5
        // becomes 0 and x equal to the width becomes width-1. y is not clamped, and pos stays as
        // it is until updateScreen.
        this.moveX = Math.max(0, Math.min(x, stage.getWidth() - 1));
        this.moveY = y;
        this.moveZ = Math.max(0, Math.min(z, stage.getHeight() - 1));
    }

    public void updatePositions() {
        // updateScreen must run first, because refreshBounds centres the box on pos.
        this.updateScreen();
        this.refreshBounds();
    }

    public final void updateScreen() {
        this.posX = this.moveX;
        this.posY = this.moveY;
        this.posZ = this.moveZ;
    }

    public final void refreshBounds() {
        short[] frame = this.getFrame();
        // The half sizes come from the current frame's entries 1 and 2, shifted right by one. A
        // frame 20 wide at posX 100 gives left 90 and right 110, while an odd width of 21 also
        // halves to 10, so the box is one unit narrower than the frame.
        int halfWidth = frame[1] >> 1;
        int halfDepth = frame[2] >> 1;
        this.bounds[0] = this.posX - halfWidth;
        this.bounds[1] = this.posZ - halfDepth;
        this.bounds[2] = this.posX + halfWidth;
        this.bounds[3] = this.posZ + halfDepth;
    }

    protected void playAnimation() {
        this.setPageFrame(this.animFrames, this.posX, this.posZ);
    }

    public final void setPageFrame(int[] frames, int x, int z) {
        this.drawFrames = frames;
        this.drawX = x;
        this.drawZ = z;
    }

    public final void setPageFrameAlt(int page) {
        this.drawAlt = page;
    }

    public final short[] getFrame() {
        return Sprite.frameAt(this.bank, this.graphic, this.anim, this.animTime, this.loop);
    }

    public final void setHeading(int direction) {
        this.heading = direction;
    }

    public final void lookAt(Component target) {
        // The heading comes from the x and z offset between the two positions; y plays no part.
        this.setHeading(Game.math.directionOf(target.getPosX() - this.posX, target.getPosZ() - this.posZ));
    }

    public final void stopMoving() {
        if (this.animators != null) {
            for (int i = 0; i < this.animators.length; i++) {
                this.animators[i].stop();
            }
        }
        this.moveX = this.posX;
        this.moveY = this.posY;
        this.moveZ = this.posZ;
        // Animator.stop only clears its own flag, so moveFinished is set here.
        this.moveFinished = true;
    }

    public final void stopAll() {
        this.signal = 0;
    }

    public final void signal(int code) {
        this.signal = code;
    }

    public void onLevelReset() {
        // Entity clears the animation first, and then any move in progress is dropped.
        super.onLevelReset();
        this.stopMoving();
    }

    public final boolean isAlive() {
        // Zero and negative health both count as dead.
        return this.health > 0;
    }

    public final void setHealth(int value) {
        this.health = value;
    }

    protected void onDamaged(int amount) {
        // There is no lower bound: health can drop below zero, and a negative amount heals.
        this.setHealth(this.health - amount);
    }

    public final void setOption(boolean on) {
        this.option = on;
    }

    public final void setSecondaryOption(boolean on) {
        this.secondaryOption = on;
    }

    public final void setVisible(boolean on) {
        this.visible = on;
    }

    public final void setLayerFlags(int flags) {
        this.layerFlags = flags;
    }

    public final void setFocus(int value) {
        this.focus = value;
    }

    public final void setMusicVolume(int value) {
        this.volume = value;
    }
}
