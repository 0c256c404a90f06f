package unnamed;

/**
 * The play time of the run: milliseconds since the run was started.
 */
public final class Clock {
    private long startedAt = System.currentTimeMillis();

    public void start() {
        startedAt = System.currentTimeMillis();
    }

    public int getElapsedMillis() {
        return (int) (System.currentTimeMillis() - startedAt);
    }
}
