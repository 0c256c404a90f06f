package unnamed;

import java.nio.file.Path;

/**
 * The game as the start builds it, without a window: the engine object, the menu screen, its
 * pages and texts as a test gives them, and frames run with keys pressed.
 */
final class Fixture {
    final Game game;
    final MenuScreen screen;

    Fixture(final Path records) {
        System.setProperty("unnamed.records", records.toString());
        Sound.played.clear();
        // The game builds one screen, before its settings record lowers the tab count to 2.
        try {
            final java.lang.reflect.Field tabs = MenuScreen.class.getDeclaredField("columnCount");
            tabs.setAccessible(true);
            tabs.setInt(null, 4);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        this.game = new Game();
        this.screen = new MenuScreen();
    }

    /** The records of a page and its script table. */
    void page(final int page, final byte[] records, final byte[] scripts) {
        this.screen.setFrameData(records, page);
        this.screen.setAltFrameData(scripts, page);
    }

    void labels(final int table, final String... texts) {
        this.screen.setLabels(texts, table);
    }

    void frames(final int n) {
        for (int i = 0; i < n; ++i) {
            this.game.frame(Game.FRAME_MS);
        }
    }

    /** Presses the key bits for one frame, then lets them go. */
    void press(final int bits) {
        Game.keyPressed(bits, -1);
        this.game.frame(Game.FRAME_MS);
        Game.keyReleased(bits, -1);
    }

    Button widget(final int id) {
        return (Button) this.screen.getWidget(id);
    }
}
