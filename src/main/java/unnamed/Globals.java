/*
 * Holds one Stats and one Clock, each made once when the class initializes, shared program-wide.
 */
package unnamed;

public final class Globals {
    public static final Stats stats = new Stats();
    public static final Clock clock = new Clock();
}
