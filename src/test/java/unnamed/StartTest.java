package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start as main runs it, on the shipped data: the start screen, then the main menu. */
class StartTest {
    @TempDir
    Path dir;

    private static void press(Game game, int bits) {
        Game.keyPressed(bits, -1);
        game.frame(Game.FRAME_MS);
        Game.keyReleased(bits, -1);
    }

    private static void frames(Game game, int n) {
        for (int i = 0; i < n; i++) {
            game.frame(Game.FRAME_MS);
        }
    }

    @Test
    void startShowsTheMainMenuWhoseKeysMoveTheHighlightAndOpenOptions() {
        System.setProperty("unnamed.records", dir.toString());
        Game game = new Game();
        MenuScreen screen = new MenuScreen();
        GameCanvas.open(game, screen);
        frames(game, 2);
        assertTrue(screen.isEnabled(18));
        assertEquals("Press fire to start.", screen.getWidget(16).currentText);

        press(game, 16);
        frames(game, 2);
        assertFalse(screen.isEnabled(18));
        assertTrue(screen.isEnabled(2));
        assertEquals("New game", screen.getWidget(151).currentText);
        assertEquals("Options", screen.getWidget(157).currentText);
        assertTrue(screen.getWidget(151).isVisible());
        assertFalse(screen.getWidget(150).isVisible());
        int newGame = screen.getWidget(151).getValue();
        int special = screen.getWidget(152).getValue();
        assertTrue(newGame > special);

        press(game, 2);
        assertEquals(special, screen.getWidget(151).getValue());
        assertEquals(newGame, screen.getWidget(152).getValue());

        press(game, 2);
        press(game, 2);
        press(game, 16);
        frames(game, 2);
        assertFalse(screen.isEnabled(2));
        assertTrue(screen.isEnabled(33));
        assertEquals("Music: On", screen.getWidget(448).currentText);
        assertEquals("Help", screen.getWidget(450).currentText);
    }
}
