package unnamed;

/**
 * Body part of an actor, placed by its owner each frame.
 */
public final class Turret extends Actor {
    public Turret(Panel panel) {
        super(panel);
    }

    public final void prepare() {
        this.onLevelReset();
    }

    public final void place(int x, int y, int z) {
        this.setPosition(x, y, z);
    }

    public final void finish() {
        this.onUpdate();
    }
}
