/*
 * Runs the start the way GameCanvas.open does, over the shipped data, and steps through it. It
 * checks the start screen, the main menu's highlight following the down key, and the options group
 * it opens. Finally, leaving makes no saved game.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as main runs it, on the shipped data: the start screen, then the main menu. */
class StartTest {
    /**
     * Not static, so this test gets its own empty folder, and no saved game exists at the start.
     */
    @TempDir
    Path dir;

    @Test
    void startShowsTheMainMenuWhoseKeysMoveTheHighlightAndOpenOptionsAndMakeNoSavedGame() {
        Fixture f = new Fixture(dir);
        MenuScreen screen = f.screen;
        GameCanvas.open(f.game, screen);
        f.frames(2);
        // Group 18, the start screen, is enabled until fire is pressed.
        assertTrue(screen.isEnabled(18));
        assertEquals("Press fire to start.", screen.getWidget(16).currentText);

        f.press(16);
        f.frames(2);
        assertFalse(screen.isEnabled(18));
        assertTrue(screen.isEnabled(2));
        assertEquals("New game", screen.getWidget(151).currentText);
        assertEquals("Options", screen.getWidget(157).currentText);
        assertTrue(screen.getWidget(151).isVisible());
        assertFalse(screen.getWidget(150).isVisible());
        // The highlighted entry has a larger animation id than the others; one down swaps the two
        // animations.
        int newGame = screen.getWidget(151).getAnimation();
        int special = screen.getWidget(152).getAnimation();
        assertTrue(newGame > special);

        f.press(2);
        assertEquals(special, screen.getWidget(151).getAnimation());
        assertEquals(newGame, screen.getWidget(152).getAnimation());

        // Two more downs and fire reach the fourth entry, which opens group 33, the options.
        f.press(2);
        f.press(2);
        f.press(16);
        f.frames(2);
        assertFalse(screen.isEnabled(2));
        assertTrue(screen.isEnabled(33));
        assertEquals("Music: On", screen.getWidget(448).currentText);
        assertEquals("Help", screen.getWidget(450).currentText);
        assertFalse(screen.getWidget(452).isVisible(), "no Reset game without a saved game");

        // Keys and leaving keep a saved game up to date, but make none.
        f.game.exitApp();
        // Exiting writes no RECORD, because none existed before.
        assertNull(SavedGame.store.getRecord(SavedGame.RECORD));
        assertNull(Globals.stats.getSavedGame());
    }
}
