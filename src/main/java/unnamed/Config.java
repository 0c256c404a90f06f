package unnamed;

/**
 * The distances and rates the HUD widgets slide, rise, pop and fade with, worked out from the
 * screen size. Rates are screen units a second, turned into steps by MathUtil.perFrame.
 */
public final class Config {
    /** Height of the panels that slide in at the top and at the bottom of the screen. */
    public static int count;

    static void setUp() {
        MathUtil m = Game.math;
        count = Game.HEIGHT / 8;
        ScriptRunner.count = count;
        Layout.margin = Game.WIDTH;
        // Button copies lastCommand when its class is first used, so this runs before any use.
        MenuScreen.lastCommand = m.clampRange(Layout.margin << 1, 500);
        Button.maxX = Game.WIDTH;
        Button.minHeight = 0;
        Button.spinRate = m.clampRange(count, 250);
        Button.fieldSpacing = m.clampRange(Game.HEIGHT / 4, 1000);
        Button.timerBase = m.clampRange(Game.minLevel, 250);
        Button.bonusTotal = m.clampRange(Game.defaultSpeed, 250);
        Button.maxLives = m.clampRange(Game.defaultSpeed, 250);
        Button.tickCount = Game.WIDTH;
        Button.frameCount = Game.HEIGHT;
        MenuScreen.pressCount = m.perFrame(m.clampRange(m.scale(100), 1000));
        // The bonus banner (group 14) crosses the screen in half a second each way; its long
        // text scrolls a panel height a second.
        MenuScreen.retractSpeed = m.clampRange(Game.WIDTH, 500);
        MenuScreen.extendSpeed = MenuScreen.retractSpeed;
        MenuScreen.menuStep = m.clampRange(count, 1000);
    }
}
