package unnamed;

public final class MathUtil implements Component {
    public final int length(int dx, int dz) {
        return (int) Math.sqrt((double) dx * dx + (double) dz * dz);
    }

    public final boolean inRange(int value, int low, int high) {
        return value >= low && value <= high;
    }

    /** The rate in units a second of a speed code, the distance moved in one frame of the loop. */
    public final int toSpeed(int code) {
        return code * 1000 / Game.FRAME_MS;
    }

    public final int directionOf(int dx, int dz) {
        return toDirection(polarAngle(dx, dz));
    }

    /** Width of the screen the layout data is designed for, in design units. */
    private static final int DESIGN_WIDTH = 240;

    public final int scale(int design) {
        return design * Game.WIDTH / DESIGN_WIDTH;
    }

    public final int widen(int design) {
        return scale(design);
    }

    public final int unscale(int screen) {
        return screen * DESIGN_WIDTH / Game.WIDTH;
    }

    /** The step of this frame for a rate in units a second; a rate that is not 0 always moves. */
    public final int perFrame(int rate) {
        int step = rate * Game.frameTime / 1000;
        if (step == 0 && rate != 0) {
            step = rate > 0 ? 1 : -1;
        }
        return step;
    }

    /** The rate in units a second that covers the distance in the given milliseconds. */
    public final int clampRange(int distance, int ms) {
        return distance * 1000 / ms;
    }

    public final int clamp(int value, int max) {
        return value > max ? max : value;
    }

    public final int clampHigh(int value, int min) {
        return value < min ? min : value;
    }

    public final int clampBetween(int value, int low, int high) {
        return value < low ? low : value > high ? high : value;
    }

    public final int[] newIntArray(int size) {
        return new int[size > 4 ? size : 4];
    }

    public final int mul(int a, int b) {
        return a * b;
    }

    public final int div(int a, int b) {
        return a / b;
    }

    /** a * b / 1000: a value scaled by 1000 times a plain one. */
    public final int mulFixed(int a, int b) {
        return a * b / 1000;
    }

    /** Angles are whole degrees, 0 along +x and 90 along +y; cosOf and sinOf are scaled by 1024. */
    public final int polarAngle(int dx, int dy) {
        int angle = (int) Math.round(Math.toDegrees(Math.atan2(dy, dx)));
        return angle < 0 ? angle + 360 : angle % 360;
    }

    public final int cosOf(int angle) {
        return (int) Math.round(Math.cos(Math.toRadians(angle)) * 1024);
    }

    public final int sinOf(int angle) {
        return (int) Math.round(Math.sin(Math.toRadians(angle)) * 1024);
    }

    public final int scaleBy(int fixed, int value) {
        return fixed * value >> 10;
    }

    /** One of 8 directions, 0 along +x, counted the way angles turn. */
    public final int toDirection(int angle) {
        return (angle + 22) / 45 % 8;
    }

    public final int distance(int dx, int dy) {
        return length(dx, dy);
    }

    /** What a distance on the map costs, in design units. */
    public final int costOf(int distance) {
        return unscale(distance);
    }

    public final int scaleByFrame(int rate) {
        return perFrame(rate);
    }

    /** A height in design units as a distance on the screen. */
    public final int toFixed(int design) {
        return scale(design);
    }

    /** a / b with 10 fraction bits, the form multiply takes. */
    public final int divide(int a, int b) {
        return (a << 10) / b;
    }

    public final int multiply(int fixed, int value) {
        return scaleBy(fixed, value);
    }

    private final java.util.Random random = new java.util.Random();

    /** A random int from low up to, not including, high. */
    public final int randomInt(int low, int high) {
        return low + random.nextInt(high - low);
    }
}
