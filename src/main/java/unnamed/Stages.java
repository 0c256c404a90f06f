package unnamed;

/**
 * The item tables of the shop: six groups of three rows, which MenuScreen.loadStageTables copies
 * into gearTable (column 0 name code, 1 description, 2 icon, 3 level, 4 price, 5 state, 9 value,
 * 12..15 stats). They are read from stages.bin: for each group in order, for each of its three
 * rows, a count of shorts and then the shorts, all little-endian as in the layout pages. Without
 * that resource every row is 16 zeros.
 */
public final class Stages {
    public static final short[][] firstGroup = new short[3][];
    public static final short[][] secondGroup = new short[3][];
    public static final short[][] thirdGroup = new short[3][];
    public static final short[][] fourthGroup = new short[3][];
    public static final short[][] fifthGroup = new short[3][];
    public static final short[][] sixthGroup = new short[3][];

    static {
        short[][][] groups = {
            firstGroup, secondGroup, thirdGroup, fourthGroup, fifthGroup, sixthGroup
        };
        byte[] data = GameCanvas.read("/stages.bin");
        int offset = 0;
        for (short[][] group : groups) {
            for (int row = 0; row < group.length; row++) {
                if (data == null) {
                    group[row] = new short[16];
                    continue;
                }
                int count = (data[offset + 1] & 0xFF) << 8 | data[offset] & 0xFF;
                offset += 2;
                group[row] = new short[count];
                for (int i = 0; i < count; i++) {
                    group[row][i] = (short) (data[offset + 1] << 8 | data[offset] & 0xFF);
                    offset += 2;
                }
            }
        }
    }
}
