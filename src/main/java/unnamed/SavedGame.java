package unnamed;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The saved game: the progress of the menus, kept as record 2 of the record store "save" (record
 * 1 holds the options, record 3 Player's gold, gems, level and items). GameState.player holds it
 * while the store holds it, and Session.current once it is started. The record, big-endian:
 * a byte count and one byte (0 or 1) per MenuScreen.lockedTiers entry; a byte of rows, a byte
 * of columns and one byte per MenuScreen.lockedCells cell, row by row; a byte count and a short
 * per MenuScreen.gearTable row (its state, column 5); the same for MenuScreen.itemTable
 * (column 10); a byte count and the shorts of MenuScreen.equippedList; a byte,
 * MenuScreen.continueCell, the cell that Continue plays (the last one a result unlocked).
 */
public final class SavedGame extends Widget {
    static final RecordStore store = RecordStore.openRecordStore("save");
    static final int OPTIONS = 1;
    static final int RECORD = 2;
    static final int PLAYER = 3;
    /** The progress of a new game, taken when the saved one is read. */
    private static byte[] fresh;
    private byte[] data;
    private byte[] stored;

    public void save() {
        data = capture();
    }

    public boolean isSaved() {
        return Arrays.equals(data, stored);
    }

    public void writeRecord() {
        store.setRecord(RECORD, data);
        stored = data;
    }

    /** The gold of the saved game is the balance given, stored at once. */
    public void setGold(int gold) {
        Player.gold = gold;
        Player.flush();
    }

    /** The run now being played goes on from this saved game. */
    public void start() {
        Session.current = this;
    }

    /** Reads the saved game and Player's record back, after the shop tables are loaded. */
    static void load() {
        MenuScreen.loadStageTables();
        // A new game has nothing in the equipped list: -1 marks an empty place.
        Arrays.fill(MenuScreen.equippedList, (short) -1);
        fresh = capture();
        Player.readRecord(store.getRecord(PLAYER));
        byte[] record = store.getRecord(RECORD);
        GameState.player = null;
        if (record != null) {
            apply(record);
            GameState.player = new SavedGame();
            GameState.player.stored = record;
        }
        MenuScreen.canContinue = MenuScreen.canSelectStage = GameState.player != null;
    }

    /** Drops the saved game: the progress is that of a new game again. */
    static void erase() {
        apply(fresh);
        Player.readRecord(null);
        store.deleteRecord(RECORD);
        store.deleteRecord(PLAYER);
        GameState.player = null;
        Session.current = null;
        MenuScreen.canContinue = MenuScreen.canSelectStage = false;
    }

    private static byte[] capture() {
        boolean[] tiers = MenuScreen.lockedTiers;
        boolean[][] cells = MenuScreen.lockedCells;
        short[][] rows = MenuScreen.gearTable;
        short[][] items = MenuScreen.itemTable;
        short[] equipped = MenuScreen.equippedList;
        ByteBuffer b = ByteBuffer.allocate(1 + tiers.length + 2 + cells.length * cells[0].length
                + 1 + 2 * rows.length + 1 + 2 * items.length + 1 + 2 * equipped.length + 1);
        b.put((byte) tiers.length);
        for (boolean tier : tiers) {
            b.put((byte) (tier ? 1 : 0));
        }
        b.put((byte) cells.length).put((byte) cells[0].length);
        for (boolean[] row : cells) {
            for (boolean cell : row) {
                b.put((byte) (cell ? 1 : 0));
            }
        }
        b.put((byte) rows.length);
        for (short[] row : rows) {
            b.putShort(row[5]);
        }
        b.put((byte) items.length);
        for (short[] item : items) {
            b.putShort(item[10]);
        }
        b.put((byte) equipped.length);
        for (short slot : equipped) {
            b.putShort(slot);
        }
        b.put((byte) MenuScreen.continueCell);
        return b.array();
    }

    private static void apply(byte[] record) {
        ByteBuffer b = ByteBuffer.wrap(record);
        for (int i = 0, n = b.get(); i < n; i++) {
            MenuScreen.lockedTiers[i] = b.get() != 0;
        }
        int rowCount = b.get();
        int columns = b.get();
        for (int r = 0; r < rowCount; r++) {
            for (int c = 0; c < columns; c++) {
                MenuScreen.lockedCells[r][c] = b.get() != 0;
            }
        }
        for (int i = 0, n = b.get(); i < n; i++) {
            MenuScreen.gearTable[i][5] = b.getShort();
        }
        for (int i = 0, n = b.get(); i < n; i++) {
            MenuScreen.itemTable[i][10] = b.getShort();
        }
        for (int i = 0, n = b.get(); i < n; i++) {
            MenuScreen.equippedList[i] = b.getShort();
        }
        MenuScreen.continueCell = b.get();
    }
}
