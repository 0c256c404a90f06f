package unnamed;

import java.util.ArrayList;

/**
 * The player in the world of a level. Its record holds [5] the damage it deals.
 */
public final class Player extends Actor {
    public boolean dead;
    Component grabbed;
    /** The task the player has on, one of the stage's tasks; set when the level is loaded. */
    Unit task;
    private final ArrayList<Component> registered = new ArrayList<Component>();
    /** Gold, gems, level and items bought, kept between levels: record 3 of the save store. */
    public static int gold;
    public static int gems;
    public static int level;
    /** Type and value of each of the 18 shop rows, set by MenuScreen.loadStageTables. */
    public static final int[] stageInfo = new int[36];
    public static int selectedStage = -1;
    /** Items bought, by kind (0 to 4). */
    private static final int[] owned = new int[5];

    public Player(Panel panel) {
        super(panel);
    }

    public final void register(Component guard) {
        if (!this.registered.contains(guard)) {
            this.registered.add(guard);
        }
    }

    public final void onShow() {
        this.getPanel().addToLayer(this, 0);
    }

    public final void onHide() {
        this.getPanel().removeFromLayer(this, 0);
    }

    public final Component getGrabbed() {
        return this.grabbed;
    }

    /** What the player holds is the item in use, whose panel (group 7) the HUD shows. */
    public final Component getActiveItem() {
        return this.getGrabbed();
    }

    public final Unit getSelectedUnit() {
        return this.task;
    }

    /** The reward of a task: its score counts as the level's points and is gold, kept with save; the task is done, none is on. */
    public final void addScore(int points, boolean save) {
        Stats.points += points;
        gold += points;
        this.task = null;
        if (save) {
            flush();
        }
    }

    public static void setLevel(int value) {
        level = value;
    }

    public final int getDamage() {
        return this.params[5];
    }

    public static int getOwnedCount(int kind) {
        return owned[kind];
    }

    public static void addOwned(int kind, int count, boolean save) {
        owned[kind] += count;
        if (save) {
            flush();
        }
    }

    /** Writes record 3: gold, gems, level, then the count of each kind bought, as ints. */
    public static void flush() {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(Integer.BYTES * (3 + owned.length));
        b.putInt(gold).putInt(gems).putInt(level);
        for (int count : owned) {
            b.putInt(count);
        }
        SavedGame.store.setRecord(SavedGame.PLAYER, b.array());
    }

    /** Reads record 3 back; null gives a new player. */
    static void readRecord(byte[] record) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(record != null ? record : new byte[Integer.BYTES * (3 + owned.length)]);
        gold = b.getInt();
        gems = b.getInt();
        level = b.getInt();
        for (int i = 0; i < owned.length; i++) {
            owned[i] = b.getInt();
        }
    }
}
