package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The world of a level: a grid of square tiles and the objects on it. A tile holds its terrain
 * code in the low byte, plus 0x100 when it is blocked. An object record holds [0] type, [1] id,
 * [2] group, [3] x and [4] z, then the parameters of its type from [5] on.
 */
public final class Stage implements Component {
    private final Panel panel;
    private int tileSize;
    private int columns;
    private int rows;
    private short[] tiles;
    private final ArrayList<Entity> objects = new ArrayList<Entity>();
    /** The level's tasks (records of type Unit.TYPE), its child slots. */
    private Unit[] tasks = new Unit[0];

    public Stage(Panel panel) {
        this.panel = panel;
    }

    public final void load(int tileSize, int columns, int rows, short[] tiles, short[][] records) {
        this.tileSize = tileSize;
        this.columns = columns;
        this.rows = rows;
        this.tiles = tiles;
        this.objects.clear();
        Actor[] actors = new Actor[records.length];
        ArrayList<Unit> tasks = new ArrayList<Unit>();
        for (int i = 0; i < records.length; i++) {
            short[] record = records[i];
            if (record[0] == Unit.TYPE) {
                tasks.add(new Unit(record));
                continue;
            }
            Actor actor = (Actor) this.createObject(record[0]);
            actor.params = record;
            actor.setPosition(record[3], 0, record[4]);
            if (actor instanceof Player) {
                Session.player = Session.currentPlayer = (Player) actor;
            }
            actors[i] = actor;
        }
        this.tasks = tasks.toArray(new Unit[tasks.size()]);
        // The level starts with its first task on.
        Session.player.task = this.tasks.length > 0 ? this.tasks[0] : null;
        // Every object exists before any of them looks another one up.
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                actors[i].initialize();
            }
        }
        for (int i = 0; i < actors.length; i++) {
            Actor actor = actors[i];
            if (actor == null) {
                continue;
            }
            actor.onLevelReset();
            actor.loadStats();
            this.objects.add(actor);
            actor.active = true;
            actor.onShow();
        }
    }

    /**
     * Loads a level file, little-endian shorts: the guards' attack, safe and chase ranges and the
     * path search box (x, z); the animations (a count, then each one's bank, graphic, animation,
     * frame count and frames of five shorts); the tile size, columns, rows and tiles; the object
     * records (a count, then each record's length and shorts).
     */
    public final void load(byte[] data) {
        ShortBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        GuardUnit.attackRange = in.get();
        GuardUnit.safeRange = in.get();
        GuardUnit.chaseRange = in.get();
        Actor.searchRadiusX = in.get();
        Actor.searchRadiusZ = in.get();
        for (int n = in.get(); n > 0; n--) {
            int bank = in.get();
            int graphic = in.get();
            int anim = in.get();
            short[][] frames = new short[in.get()][5];
            for (int i = 0; i < frames.length; i++) {
                in.get(frames[i]);
            }
            Sprite.define(bank, graphic, anim, frames);
        }
        int tileSize = in.get();
        int columns = in.get();
        int rows = in.get();
        short[] tiles = new short[columns * rows];
        in.get(tiles);
        short[][] records = new short[in.get()][];
        for (int i = 0; i < records.length; i++) {
            records[i] = new short[in.get()];
            in.get(records[i]);
        }
        this.load(tileSize, columns, rows, tiles, records);
        // The guards show on the map overlay while they are in the world.
        for (int i = 0; i < this.objects.size(); i++) {
            if (this.objects.get(i) instanceof GuardUnit) {
                ((MenuScreen) this.panel).addMinimapTarget(this.objects.get(i));
            }
        }
    }

    /** The level is left: its objects leave the world and the map. */
    public final void unload() {
        for (int i = this.objects.size() - 1; i >= 0; i--) {
            this.remove(i);
        }
    }

    private void remove(int index) {
        Entity object = this.objects.remove(index);
        object.onDeactivate();
        ((MenuScreen) this.panel).removeMinimapTarget(object);
    }

    public final void update() {
        for (int i = 0; i < this.objects.size(); i++) {
            Entity object = this.objects.get(i);
            object.onUpdate();
            object.checkCollision();
            object.updatePositions();
            object.playAnimation();
            object.finishFrame();
        }
        for (int i = this.objects.size() - 1; i >= 0; i--) {
            if (!this.objects.get(i).active) {
                this.remove(i);
            }
        }
    }

    public final Component createObject(int type) {
        Entity object;
        switch (type) {
            case 0:
                object = new Player(this.panel);
                break;
            case 3:
                object = new Turret(this.panel);
                break;
            case 55:
                object = new GuardUnit(this.panel);
                break;
            default:
                object = new Prop(this.panel);
                break;
        }
        object.type = type;
        return object;
    }

    /**
     * A group below zero matches every group.
     */
    public final Component findObject(int id, int group) {
        for (int i = 0; i < this.objects.size(); i++) {
            Entity object = this.objects.get(i);
            if (object instanceof Actor) {
                short[] record = ((Actor) object).params;
                if (record[1] == id && (group < 0 || record[2] == group)) {
                    return object;
                }
            }
        }
        return null;
    }

    public final Component lookup(int id) {
        return this.findObject(id, -1);
    }

    public final int getWidth() {
        return this.columns * this.tileSize;
    }

    /** The stage runs from 0 along its longer side; its length is the end of the run. */
    public final int getMax() {
        return Math.max(this.getWidth(), this.getHeight());
    }

    /** How far along the stage the player is, 0 to getMax(). */
    public final int getCurrent() {
        Player player = Session.player;
        int along = this.getWidth() >= this.getHeight() ? player.getPosX() : player.getPosZ();
        return Math.max(0, Math.min(along, this.getMax()));
    }

    public final Component[] getChildArray() {
        return this.tasks;
    }

    /** The enabled child slots: the tasks the player has not on. */
    public final int getCount() {
        int count = 0;
        for (int i = 0; i < this.tasks.length; i++) {
            if (this.tasks[i].isEnabledSlot()) {
                count++;
            }
        }
        return count;
    }

    public final int getHeight() {
        return this.rows * this.tileSize;
    }

    private int tileAt(int x, int z) {
        if (x < 0 || z < 0 || x >= this.getWidth() || z >= this.getHeight()) {
            return -1;
        }
        return z / this.tileSize * this.columns + x / this.tileSize;
    }

    public final int getTerrain(int x, int z) {
        int tile = this.tileAt(x, z);
        return tile < 0 ? 0 : this.tiles[tile] & 0xFF;
    }

    public final boolean isBlocked(int x, int z) {
        int tile = this.tileAt(x, z);
        return tile < 0 || (this.tiles[tile] & 0x100) != 0;
    }

    public final int tileToX(int column) {
        return column * this.tileSize + (this.tileSize >> 1);
    }

    public final int tileToZ(int row) {
        return row * this.tileSize + (this.tileSize >> 1);
    }

    /**
     * Breadth-first search over the free tiles inside the box, from the tile of (fromX, fromZ) to
     * the tile of (toX, toZ). The tile pairs go into path[1..] from the goal back to the start,
     * path[0] being the index of the start pair; path[0] is 0 when there is no path. A path longer
     * than the array keeps its steps nearest the start.
     */
    public final void findPath(int fromX, int fromZ, int toX, int toZ, int boxX, int boxZ, int boxW, int boxH, short[] path) {
        path[0] = 0;
        int size = this.tileSize;
        int left = Math.max(0, boxX) / size;
        int top = Math.max(0, boxZ) / size;
        int right = Math.min(this.columns - 1, (boxX + boxW) / size);
        int bottom = Math.min(this.rows - 1, (boxZ + boxH) / size);
        int startColumn = fromX / size;
        int startRow = fromZ / size;
        int goalColumn = toX / size;
        int goalRow = toZ / size;
        if (fromX < 0 || fromZ < 0 || toX < 0 || toZ < 0 || right < left || bottom < top
                || startColumn < left || startColumn > right || startRow < top || startRow > bottom
                || goalColumn < left || goalColumn > right || goalRow < top || goalRow > bottom) {
            return;
        }
        int width = right - left + 1;
        int height = bottom - top + 1;
        int start = (startRow - top) * width + startColumn - left;
        int goal = (goalRow - top) * width + goalColumn - left;
        int[] parent = new int[width * height];
        Arrays.fill(parent, -1);
        int[] queue = new int[width * height];
        int head = 0;
        int tail = 0;
        parent[start] = start;
        queue[tail++] = start;
        while (head < tail && parent[goal] < 0) {
            int cell = queue[head++];
            int column = cell % width;
            int row = cell / width;
            for (int d = 0; d < 4; d++) {
                int nextColumn = column + (d == 0 ? 1 : d == 1 ? -1 : 0);
                int nextRow = row + (d == 2 ? 1 : d == 3 ? -1 : 0);
                if (nextColumn < 0 || nextColumn >= width || nextRow < 0 || nextRow >= height) {
                    continue;
                }
                int next = nextRow * width + nextColumn;
                if (parent[next] < 0 && (this.tiles[(top + nextRow) * this.columns + left + nextColumn] & 0x100) == 0) {
                    parent[next] = cell;
                    queue[tail++] = next;
                }
            }
        }
        if (parent[goal] < 0) {
            return;
        }
        int steps = 1;
        for (int cell = goal; cell != start; cell = parent[cell]) {
            steps++;
        }
        int cell = goal;
        for (int skip = steps - (path.length - 1 >> 1); skip > 0; skip--) {
            cell = parent[cell];
        }
        int index = 1;
        while (true) {
            path[index] = (short) (left + cell % width);
            path[index + 1] = (short) (top + cell / width);
            if (cell == start) {
                break;
            }
            index += 2;
            cell = parent[cell];
        }
        path[0] = (short) index;
    }
}
