/*
 * Holds one shared Windows and one shared Pager, created when this class is first loaded.
 */
package unnamed;

public final class Ux {
    public static final Windows windows = new Windows();
    public static final Pager panel = new Pager();
}
