/*
 * Exercises the script engine and the HUD on screen 0. Each test builds raw records and a script
 * table with Pages and opens them through event 501, so the settings record's script runs; it then
 * steps frames and checks widget positions, visibility, animations and enabled groups. Script ops
 * are a code byte followed by operands packed as bytes, little-endian shorts or 32-bit ints. The
 * HUD tests open the screen with an empty table and then call MenuScreen's setter and loader
 * methods directly.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Pages.*;

import java.nio.file.Path;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptsAndHudTest {
    @TempDir
    static Path dir;

    /**
     * Game.pointerState is static; resetting it keeps a touch set by one test from pressing a
     * widget in the next.
     */
    @AfterEach
    void pointerAway() {
        Game.pointerState = 0;
    }

    /**
     * Little-endian, so 1 << 23 becomes the bytes 0, 0, 0x80, 0.
     */
    private static byte[] int32(final int v) {
        return bytes(v, v >> 8, v >> 16, v >> 24);
    }

    /** The settings record: the script that runs when screen 0 opens, at index 5. */
    private static byte[] settings(final int script) {
        final int[] payload = new int[38];
        payload[0] = script;
        return record(999, 0, 0, 0, payload);
    }

    /**
     * The code sits at payload index 5 and the link at 6 is -1; both 1s at the start differ from
     * the record used for widget 5 below, which starts hidden.
     */
    private static byte[] sprite(final int id, final int x, final int y, final int code) {
        return record(300, id, x, y, 1, 1, 0, 0, 0, code, -1, 0);
    }

    /**
     * The key is at payload index 4, the code at 10, and the script run on a press at 11.
     */
    private static byte[] text(final int id, final int x, final int y, final int key, final int code, final int press) {
        return record(302, id, x, y, 1, 1, 50, 20, key, 0, 0, 0, 0, 0, code, press, 0, 0, 1, 0, 0);
    }

    /** Screen 0 opened as the start opens it, with its records and scripts. */
    private static Fixture open(final byte[] scripts, final byte[]... records) {
        final Fixture f = new Fixture(dir);
        f.page(0, concat(records), scripts);
        f.screen.handleAction(501);
        return f;
    }

    @Test
    void openingTheScreenRunsItsScriptThatMovesShowsAnimatesAndOpensAGroup() {
        // Slot type 2 targets widget 5: its delay-0 entry moves it to (40, 60), shows it and sets
        // animation 3, and a delay-2 entry opens group 3.
        final Fixture f = open(table(script(7, slot(2, 0, 5,
                entry(0, op(21, shorts(40, 60)), op(24, int32(1 << 23)), op(22, bytes(3))),
                entry(2, op(201, bytes(3)))))),
            settings(7), record(300, 5, 0, 0, 1, 0, 0, 0, 0, 0, -1, 0));
        final Button w = f.widget(5);
        assertFalse(w.isVisible());
        f.frames(1);
        assertEquals(40, w.getX());
        assertEquals(60, w.getY());
        assertTrue(w.isVisible());
        assertEquals(3, w.getAnimation());
        // The delay-2 entry fires on the third frame, so group 3 is still closed after the second.
        f.frames(1);
        assertFalse(f.screen.isEnabled(3));
        f.frames(1);
        assertTrue(f.screen.isEnabled(3));
    }

    @Test
    void aGlidingSlotSpreadsTheNextMoveOverTheFramesAndAPlainOneJumps() {
        final Fixture f = open(table(script(7,
                slot(2, 1, 5, entry(0, op(21, shorts(0, 0))), entry(3, op(21, shorts(99, 0)))),
                slot(2, 0, 6, entry(0, op(21, shorts(0, 0))), entry(3, op(21, shorts(99, 0)))))),
            settings(7), sprite(5, 0, 0, 0), sprite(6, 0, 0, 0));
        // The first frame runs both delay-0 entries, placing both widgets at x = 0.
        f.frames(1);
        final int[] glided = new int[3];
        final int[] jumped = new int[3];
        for (int i = 0; i < 3; ++i) {
            f.frames(1);
            glided[i] = f.widget(5).getX();
            jumped[i] = f.widget(6).getX();
        }
        // Flag 1 spreads the move to 99 over the 3 frames of the delay in steps of 33; flag 0
        // waits and jumps on the last frame.
        assertArrayEquals(new int[] {33, 66, 99}, glided);
        assertArrayEquals(new int[] {0, 0, 99}, jumped);
    }

    @Test
    void aSecondaryTargetSlotShowsAndGlidesItsWidgetAndAFollowerKeepsItsOffset() {
        // Slot type 3 targets widget 5; op 44 shows it and op 41 glides it, while the root's op 13
        // follows widget 8 at the offset (10, 20).
        final Fixture f = open(table(script(7,
                slot(3, 1, 5, entry(0, op(44, int32(1 << 23))), entry(3, op(41, shorts(99, 0)))),
                slot(2, 0, 8, entry(0, op(21, shorts(30, 40))), entry(9)),
                slot(1, 1, 0, entry(0, op(13, bytes(1), shorts(10, 20))), entry(9)))),
            settings(7), record(300, 5, 0, 0, 1, 0, 0, 0, 0, 0, -1, 0), sprite(6, 0, 0, 0), sprite(8, 0, 0, 0));
        f.frames(1);
        assertTrue(f.widget(5).isVisible());
        final int[] glided = new int[3];
        for (int i = 0; i < 3; ++i) {
            f.frames(1);
            glided[i] = f.widget(5).getX();
        }
        assertArrayEquals(new int[] {33, 66, 99}, glided);
        // The screen's root follows widget 8 at the offset, placing its widget 6 there.
        assertEquals(40, f.widget(6).getX());
        assertEquals(60, f.widget(6).getY());
    }

    @Test
    void aScriptClosesAGroupHidesAndStopsWidgetsAndShowsTheVolumeFrames() {
        final Fixture f = open(table(script(7,
                slot(2, 0, 5, entry(0, op(201, bytes(3))),
                    entry(1, op(205, bytes(3)), op(23, int32(1 << 23)), op(247, bytes(0)), op(254))),
                slot(2, 0, 6, entry(1, op(248, bytes(0x49)), op(208, shorts(6), bytes(0)))))),
            settings(7), sprite(5, 0, 0, 0), sprite(6, 0, 0, 0));
        // Sound is switched off before any frame runs, so the animations asserted below are those
        // chosen with sound off.
        Game.instance.setSoundOn(false);
        f.frames(1);
        assertTrue(f.screen.isEnabled(3));
        assertTrue(f.widget(5).isVisible());
        f.frames(1);
        assertFalse(f.screen.isEnabled(3));
        assertFalse(f.widget(5).isVisible());
        assertEquals(62 + 10, f.widget(5).getAnimation());
        assertEquals(73, f.widget(6).getAnimation());
        assertFalse(f.widget(6).isUpdatable());
    }

    @Test
    void aTouchedButtonAndAMappedKeyPostEvent706ThatRunsTheirScript() {
        // Script 9 opens group 5, 11 group 6; 13 switches the mapper on, which sends fire to 11,
        // skips up (a negative entry uses up its key) and sends down to 9.
        final Fixture f = open(table(
                script(9, slot(2, 0, 20, entry(0, op(201, bytes(5))))),
                script(11, slot(2, 0, 20, entry(0, op(201, bytes(6))))),
                script(13, slot(2, 0, 21, entry(0, op(228, bytes(1)))))),
            settings(13), text(20, 10, 10, 0, 0, 9), record(303, 21, 0, 0, 11, -1, 9));
        f.frames(1);
        assertFalse(f.screen.isEnabled(5));
        // The point (20, 20) lies inside widget 20's 50 by 20 box at (10, 10), and pointer state 2
        // counts as a touch that runs its script 9.
        Game.pointerX = 20;
        Game.pointerY = 20;
        Game.pointerState = 2;
        f.frames(1);
        assertTrue(f.screen.isEnabled(5));
        Game.pointerState = 0;
        // Group 5 is closed so the down key's later run of script 9 can be seen.
        f.screen.resetCommand(5);
        f.press(1);
        assertFalse(f.screen.isEnabled(5));
        assertFalse(f.screen.isEnabled(6));
        f.press(16);
        assertTrue(f.screen.isEnabled(6));
        f.press(2);
        assertTrue(f.screen.isEnabled(5));
    }

    @Test
    void aBannerSlidesInHoldsThreeSecondsThenSlidesOutAndHides() {
        final Fixture f = open(table(), sprite(116, 20, 100, 116), text(117, 20, 100, 0, 117, -1));
        f.screen.setCounts(5, 0);
        final Button banner = f.widget(117);
        assertEquals("5", banner.currentText);
        // Frame 16 lands the banner on x = 20; it stays there through frame 107, is still visible
        // at frame 115, and is hidden at frame 116, by then left of -WIDTH.
        assertEquals(20 - 2 * Game.WIDTH, banner.getX());
        f.frames(15);
        assertTrue(banner.getX() < 20);
        f.frames(1);
        assertEquals(20, banner.getX());
        f.frames(91);
        assertEquals(20, banner.getX());
        f.frames(8);
        assertTrue(banner.isVisible());
        f.frames(1);
        assertFalse(banner.isVisible());
        assertTrue(banner.getX() < -Game.WIDTH);
        assertFalse(f.widget(116).isVisible());
    }

    @Test
    void theReadyGoIntroWaitsTwoSecondsThenShowsGoWithItsSound() {
        final Fixture f = open(table(), sprite(220, 0, 0, 220), sprite(221, 0, 0, 0), sprite(222, 0, 0, 0));
        // Animation 104 holds through frame 61 and changes to 105 on frame 62; sound 16 plays on
        // frame 63, and widget 220 hides on frame 64.
        f.frames(61);
        assertEquals(104, f.widget(220).getAnimation());
        f.frames(1);
        assertEquals(105, f.widget(220).getAnimation());
        assertFalse(Sound.played.contains(16));
        f.frames(1);
        assertTrue(Sound.played.contains(16));
        assertEquals(22, f.widget(221).getState());
        assertEquals(0, f.widget(222).getSpeed());
        f.frames(1);
        assertFalse(f.widget(220).isVisible());
    }

    @Test
    void theVolumePopupShowsItsValue() {
        final Fixture f = open(table(), sprite(53, 0, 0, 0), text(54, 0, 0, 0, 0, -1), sprite(65, 0, 0, 0));
        f.screen.setVolume(3);
        assertTrue(f.screen.isEnabled(7));
        assertEquals(3, f.widget(65).getAnimation());
    }

    @Test
    void theTwoDigitCounterPutsItsTensAndOnesAtTheArtsSlotsAndASingleDigitBetweenThem() {
        // Point set 34 of the counter's graphic (bank 3, graphic 0): the ones slot, then the tens slot.
        Sprite.loadPoints(shorts(1, 3, 0, 34, 2, 30, 4, 10, 4));
        final Fixture f = open(table(), sprite(7, 100, 50, 7), sprite(460, 0, 0, 0), sprite(17, 0, 0, 0), sprite(18, 0, 0, 0));
        final Button counter = f.widget(7);
        GameState.current = new Score(1);
        GameState.current.timer = 47;
        f.screen.setQuality(47);
        // For 47, widget 17 takes the tens slot (10, 4) and widget 18 the ones slot (30, 4); for
        // 7, widget 17 sits at 20, halfway between, and 18 is hidden.
        assertEquals(counter.getX() + 10, f.widget(17).getX());
        assertEquals(counter.getY() + 4, f.widget(17).getY());
        assertEquals(counter.getX() + 30, f.widget(18).getX());
        assertEquals(counter.getY() + 4, f.widget(18).getY());
        GameState.current.timer = 7;
        f.screen.setQuality(7);
        assertEquals(counter.getX() + 20, f.widget(17).getX());
        assertEquals(counter.getY() + 4, f.widget(17).getY());
        assertFalse(f.widget(18).isVisible());
        // The static current score is cleared so later tests don't read this one.
        GameState.current = null;
    }

    @Test
    void theLoadingBarMovesItsHandleAndMarksTheHintAtTheEnd() {
        final Fixture f = open(table());
        f.page(5, concat(record(202, 442, 20, 50, 200, 10, 0, 0, 0, 0, 1, 0, -1),
                sprite(440, 0, 0, 0), sprite(441, 0, 0, 0), sprite(443, 0, 0, 0)), table());
        f.screen.loadPageFive();
        f.screen.dispatchCommand(6);
        f.screen.showLoading(25, false);
        // The bar starts at x = 20 and is 200 wide: 70 is 20 plus 50, a quarter of the width; with
        // the flag set, the handle goes to 20 + 200 = 220.
        assertEquals(70, f.widget(440).getX());
        assertEquals(17, f.widget(441).getState());
        assertEquals(4, f.widget(443).getState());
        f.screen.showLoading(30, true);
        assertEquals(220, f.widget(440).getX());
        assertEquals(22, f.widget(441).getState());
        assertEquals(2, f.widget(441).getAnimation());
    }

    @Test
    void aScriptSwitchingTheLanguageRendersTheTextsAgain() {
        final Fixture f = new Fixture(dir);
        f.labels(0, "?");
        f.page(0, concat(settings(4), text(30, 0, 0, 1000, 0, -1)),
            table(script(4, slot(2, 0, 30, entry(1, op(200, bytes(0), shorts(-1)))))));
        f.screen.handleAction(501);
        assertEquals("?", f.widget(30).currentText);
        f.frames(2);
        assertNotEquals("?", f.widget(30).currentText);
        // Comparing with getString(0, 0) rather than a literal keeps the check independent of the
        // text the switched language gives.
        assertEquals(f.screen.getString(0, 0), f.widget(30).currentText);
    }
}
