package unnamed;

public final class Layout {
    /**
     * How far a banner starts left of its place and how far past the left edge it leaves: one
     * screen width, so a banner is off the screen at both ends.
     */
    public static int margin;
}
