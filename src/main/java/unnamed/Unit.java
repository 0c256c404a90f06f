package unnamed;

/**
 * A task of the level, placed by its record: [0] type 9, [1] id, [2] group, [3] x, [4] z,
 * [5] mode (6: the target is a guard, shown on the map with its home), [6] score and [7] level
 * the task gives, [8] id of its target object. The player holds one selected; the stage's other
 * tasks are its enabled slots.
 */
public final class Unit implements Component {
    public static final int TYPE = 9;
    private final short[] params;

    public Unit(short[] record) {
        this.params = record;
    }

    public final int getX() {
        return this.params[3];
    }

    public final int getY() {
        return this.params[4];
    }

    public final int getMode() {
        return this.params[5];
    }

    public final int getScore() {
        return this.params[6];
    }

    public final int getLevelScore() {
        return this.params[7];
    }

    public final Component getTarget() {
        return Session.stage.findObject(this.params[8], -1);
    }

    public final Component[] getTargets() {
        Component target = this.getTarget();
        return target != null ? new Component[] {target} : null;
    }

    public final boolean isSelected() {
        return Session.player.getSelectedUnit() == this;
    }

    public final boolean isEnabledSlot() {
        return !this.isSelected();
    }
}
