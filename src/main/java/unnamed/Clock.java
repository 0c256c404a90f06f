package unnamed;

/**
 * The play time of the run: the milliseconds of the frames played since the run was started. A
 * pause does not count.
 */
public final class Clock {
    private int elapsed;

    public void start() {
        elapsed = 0;
    }

    /** A frame of play. */
    public void advance(int ms) {
        elapsed += ms;
    }

    public int getElapsedMillis() {
        return elapsed;
    }
}
