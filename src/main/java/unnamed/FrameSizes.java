package unnamed;

/**
 * Sizes of the frames of the widgets' graphics (bank 3), in design units, from Sprite's
 * animation records; a graphic that has no frames is a blank placeholder of size 0.
 */
public final class FrameSizes {
    private static final int BANK = 3;

    private static short[] frame(int bank, int graphic, int animation, int index) {
        int time = 0;
        for (int i = 0; i < index; i++) {
            time += Sprite.frameAt(bank, graphic, animation, time, false)[3];
        }
        return Sprite.frameAt(bank, graphic, animation, time, false);
    }

    public int getFrameWidth(int graphic, int animation, int index) {
        return frame(BANK, graphic, animation, index)[1];
    }

    public int getFrameHeight(int graphic, int animation) {
        return frame(BANK, graphic, animation, 0)[2];
    }

    public int getFrameCount(int graphic, int animation) {
        return Sprite.indexAt(BANK, graphic, animation, Sprite.length(BANK, graphic, animation), false) + 1;
    }

    /** The box of a frame drawn at the origin, in screen units: left, top, right, bottom. */
    public void getBounds(int bank, int graphic, int animation, int index, int[] out) {
        short[] f = frame(bank, graphic, animation, index);
        out[0] = 0;
        out[1] = 0;
        out[2] = Game.math.scale(f[1]);
        out[3] = Game.math.scale(f[2]);
    }
}
