package unnamed;

import java.util.ArrayList;

/**
 * The player in the world of a level. Its record holds [5] the damage it deals.
 */
public final class Player extends Actor {
    public boolean dead;
    Component grabbed;
    private final ArrayList<Component> registered = new ArrayList<Component>();

    public Player(Panel panel) {
        super(panel);
    }

    public final void register(Component guard) {
        if (!this.registered.contains(guard)) {
            this.registered.add(guard);
        }
    }

    public final Component getGrabbed() {
        return this.grabbed;
    }

    public final int getDamage() {
        return this.params[5];
    }
}
