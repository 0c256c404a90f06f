/*
 * Declares no members; Panel implements it, so every panel is a Host.
 */
package unnamed;

public interface Host {
}
