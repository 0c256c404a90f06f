package unnamed;

/**
 * The engine under the names the shop code uses: each member hands on to Game's.
 */
public final class GameCanvas {
    /** The engine object, set with Game.instance. */
    public static Game instance;
    /** The frame time, set with Game.frameTime by Game.advance. */
    public static int tick = Game.FRAME_MS;
    public static final MathUtil converter = Game.math;

    public static boolean isKeyPressed(int mask) {
        return Game.isKeyPressed(mask);
    }

    public static boolean isSyncSuspended() {
        return Game.isStopped();
    }

    public static boolean isRenderSuspended() {
        return Game.isSuspended();
    }

    /** No widget keeps the focus. */
    public static void resetSelection() {
        Game.instance.setFocus(-1);
        Game.instance.updateFocus();
    }

    /** Starts the game in a window on the main menu and runs its frames until the game stops. */
    public static void main(String[] args) throws InterruptedException {
        Game game = new Game();
        MenuScreen screen = new MenuScreen();
        open(game, screen);
        Screen window = new Screen(Game.WIDTH, Game.HEIGHT);
        while (!Game.isStopped()) {
            long next = System.currentTimeMillis() + Game.FRAME_MS;
            window.pollKeys();
            game.frame(Game.FRAME_MS);
            window.show(screen.getDrawList());
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
        window.close();
    }

    /**
     * Loads the texts, the graphics' reference points and the pages with their scripts into the
     * screen and opens it.
     */
    public static void open(Game game, MenuScreen screen) {
        game.setLanguage(Game.languages[0]);
        Sprite.loadPoints(read("/points.bin"));
        for (int page = 0; page < screen.getGroupCount(); page++) {
            screen.setFrameData(read("/pages/" + page + ".bin"), page);
            screen.setAltFrameData(read("/scripts/" + page + ".bin"), page);
        }
        screen.handleAction(501);
        screen.loadPageOne();
        screen.loadMenuSprites();
        screen.loadPageThree();
        screen.loadPageFour();
        screen.loadPageFive();
        screen.loadPageSeven();
        screen.loadPageEight();
        screen.loadPageNine();
        screen.loadPageTen();
        screen.loadPageEleven();
        screen.loadPageTwelve();
        screen.loadPageThirteen();
        screen.loadPageFifteen();
        screen.loadPageSixteen();
        screen.loadPageSeventeen();
        screen.loadPageEighteen();
        screen.loadPageNineteen();
        screen.loadPageTwentyOne();
        screen.loadPageTwentyTwo();
        screen.loadPageBulk();
        screen.loadPageThirtyTwo();
        screen.initMinimap();
        screen.loadPageThirtyFour();
        screen.loadPageThirtySix();
        screen.loadPageThirtySeven();
        screen.loadPageThirtyEight();
    }

    /** The bytes of a resource shipped with the game, null when there is none. */
    static byte[] read(String name) {
        try (java.io.InputStream in = GameCanvas.class.getResourceAsStream(name)) {
            return in == null ? null : in.readAllBytes();
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
