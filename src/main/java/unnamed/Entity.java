/*
 * The base of world objects: it keeps the owning Panel, an active flag and an animation clock.
 * playSequence or setSprite starts a sequence at time 0, each updateLogic adds animStep to
 * animTime, and a non-looping sequence is done once that time reaches Sprite.length. onDeactivate
 * hides the object once.
 */
package unnamed;

public abstract class Entity implements Component {
    private final Panel panel;
    protected byte mode;
    protected int type;
    protected boolean active;
    protected int bank;
    protected int graphic;
    protected int anim;
    protected boolean loop;
    protected int animStep;
    protected int animTime;

    public Entity(Panel panel) {
        this.panel = panel;
        // -1 marks no sequence, and onLevelReset restores it.
        this.anim = -1;
    }

    public final Panel getPanel() {
        return this.panel;
    }

    /** The objects of the world, looked up by id and group with getChild. */
    public final Panel getChildren() {
        return this.panel;
    }

    public int getType() {
        return this.type;
    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onLevelReset() {
        // animStep is kept, so animTime still grows until playSequence starts a new sequence.
        this.anim = -1;
        this.loop = false;
        this.animTime = 0;
    }

    public final void setGraphic(int bank, int id) {
        this.bank = bank;
        this.graphic = id;
    }

    public final void playSequence(int anim, boolean loop, int time) {
        this.anim = anim;
        this.loop = loop;
        this.animStep = time;
        this.animTime = 0;
    }

    public final void setSprite(int anim, boolean loop, int time) {
        this.playSequence(anim, loop, time);
    }

    public final boolean isAnimationDone() {
        // A looping sequence never reports done.
        return !this.loop && this.animTime >= Sprite.length(this.bank, this.graphic, this.anim);
    }

    public void onUpdate() {
        this.updateLogic();
    }

    protected void updateLogic() {
        this.animTime += this.animStep;
    }

    public void onAnimationDone() {
        this.onDeactivate();
    }

    public void onDeactivate() {
        // onHide runs only on the first call after active was set; later calls do nothing.
        if (this.active) {
            this.active = false;
            this.onHide();
        }
    }

    public void checkCollision() {
    }

    public void updatePositions() {
    }

    protected void playAnimation() {
    }

    public void finishFrame() {
    }

    public static int distanceBetween(Component a, Component b) {
        // Measured from a to b, using the x and z offsets only.
        return Game.math.length(b.getPosX() - a.getPosX(), b.getPosZ() - a.getPosZ());
    }
}
