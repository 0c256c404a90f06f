package unnamed;

/**
 * Object placed by the level: a waypoint of a route, an object a waypoint's action works on, or
 * an object a guard carries. Its record holds [5] duration, [6] action type, [7] linked id,
 * [8] next waypoint id, [9] walk animation type and [10] walk speed.
 */
public final class Prop extends Actor {
    private boolean activated;
    private boolean used;
    private boolean carried;

    public Prop(Panel panel) {
        super(panel);
    }

    public final int getDuration() {
        return this.params[5];
    }

    public final int getActionType() {
        return this.params[6];
    }

    public final int getLinkedId() {
        return this.params[7];
    }

    public final Component getNext() {
        short nextId = this.params[8];
        if (nextId <= 0) {
            return null;
        }
        return Session.stage.findObject(nextId, this.params[2]);
    }

    public final int getAnimType() {
        return this.params[9];
    }

    public final int getSpeed() {
        return this.params[10];
    }

    public final void activate(int duration) {
        this.activated = true;
        this.stats[6] = duration;
    }

    public final boolean canUse() {
        return this.activated && this.stats[6] <= 0;
    }

    public final void use() {
        this.activated = false;
        this.used = true;
    }

    public final void attach() {
        this.carried = true;
    }

    public final void detach() {
        this.carried = false;
    }

    public final void onLevelReset() {
        super.onLevelReset();
        this.activated = false;
        this.used = false;
        this.carried = false;
    }
}
