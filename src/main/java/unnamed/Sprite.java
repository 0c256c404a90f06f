package unnamed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;
import java.util.HashMap;

/**
 * Animation frames of the graphics, by bank, graphic id and animation. A frame record holds
 * [0] picture, [1] width, [2] depth, [3] duration in ms and [4] speed code. An animation with no
 * frames is a blank placeholder of length 0. A graphic's reference points come in sets by id:
 * x, y pairs in design units, relative to the widget drawing it.
 */
final class Sprite {
    private static final HashMap<Integer, short[][]> animations = new HashMap<Integer, short[][]>();
    private static final short[] blank = new short[5];
    private static final HashMap<Integer, short[]> points = new HashMap<Integer, short[]>();

    static void define(int bank, int graphic, int anim, short[][] frames) {
        animations.put(key(bank, graphic, anim), frames);
    }

    /** The x, y pairs of a point set of a graphic, null when it has none. */
    static short[] points(int bank, int graphic, int set) {
        return points.get(key(bank, graphic, set));
    }

    /**
     * Reads point sets, little-endian shorts: a count, then each set's bank, graphic, set id,
     * point count and x, y pairs.
     */
    static void loadPoints(byte[] data) {
        ShortBuffer in = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        for (int n = in.get(); n > 0; n--) {
            int bank = in.get();
            int graphic = in.get();
            int set = in.get();
            short[] xy = new short[in.get() * 2];
            in.get(xy);
            points.put(key(bank, graphic, set), xy);
        }
    }

    private static Integer key(int bank, int graphic, int anim) {
        return bank << 24 | (graphic & 0xFFF) << 12 | anim & 0xFFF;
    }

    static int length(int bank, int graphic, int anim) {
        short[][] frames = animations.get(key(bank, graphic, anim));
        int total = 0;
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                total += frames[i][3];
            }
        }
        return total;
    }

    static int indexAt(int bank, int graphic, int anim, int time, boolean loop) {
        short[][] frames = animations.get(key(bank, graphic, anim));
        if (frames == null) {
            return 0;
        }
        int length = length(bank, graphic, anim);
        if (loop && length > 0) {
            time %= length;
        }
        for (int i = 0; i < frames.length; i++) {
            time -= frames[i][3];
            if (time < 0) {
                return i;
            }
        }
        return frames.length - 1;
    }

    static short[] frameAt(int bank, int graphic, int anim, int time, boolean loop) {
        short[][] frames = animations.get(key(bank, graphic, anim));
        if (frames == null) {
            return blank;
        }
        return frames[indexAt(bank, graphic, anim, time, loop)];
    }
}
