/*
 * Tests the level's screen-side flow and the pause list on a MenuScreen that the Fixture builds
 * from hand-made page records and script tables, with no shipped data. Each test starts from a
 * fresh fixture set up in open(). That setup loads labels "t0" to "t299", clears save records 1 to
 * 3, resets the unlock arrays, loads a small stage and fixed stats, and loads pages 0, 15 and 17.
 * Tests then post events, run frames and press key bits, and check which groups are enabled and
 * which labels the widgets show. Under the order annotation, resultOfTheLastCellEndsTheGame runs
 * after the others.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.Pages.*;

import java.nio.file.Path;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** A level on the screen side (banner 9, reward 17, bonus 14, result 19, new stage 13) and the pause list (39). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LevelFlowTest {
    /**
     * One temporary directory is shared by every test in the class and handed to each Fixture as
     * the records path, so the save records are deleted in open().
     */
    @TempDir
    static Path dir;
    Fixture f;
    MenuScreen s;

    /** Settings record 999: pairs of record index and script id. */
    static byte[] settings(final int... indexAndId) {
        // Entry 0 stays -1 unless a pair names index 5.
        final int[] p = new int[38];
        p[0] = -1;
        for (int i = 0; i < indexAndId.length; i += 2) {
            // Record index n lands at p[n - 5], so settings(6, 60) puts script 60 at p[1]; only
            // indexes 5 to 42 fit in the 38 entries.
            p[indexAndId[i] - 5] = indexAndId[i + 1];
        }
        return record(999, 0, 0, 0, p);
    }

    static byte[] text(final int id, final int x, final int textKey, final int code) {
        // A record of type 302 carrying the widget id, its x, the text key and the code, with
        // every other field fixed.
        return record(302, id, x, 0, 1, 1, 40, 10, textKey, 0, 0, 0, 0, 0, code, -1, 0, 0, 0, 0, 0);
    }

    static byte[] sprite(final int id, final int y, final int code, final int press) {
        // A record of type 300 at x 10; pauseList passes script ids 41 and 42 as press, and the
        // page's table holds those scripts.
        return record(300, id, 10, y, 1, 1, 0, 0, 0, code, press, 0);
    }

    /** A script of one root slot running the ops at the delay (in frames). */
    static Script run(final int id, final int delay, final byte[]... ops) {
        // The ops run from one entry, delayed by the given frames, in a single slot of the script.
        return script(id, slot(1, 0, 0, entry(delay, ops)));
    }

    void load(final int page, final byte[] records, final Script... scripts) {
        // The scripts are packed into the page's script table next to its records.
        f.page(page, records, table(scripts));
    }

    @BeforeEach
    void open() {
        f = new Fixture(dir);
        s = f.screen;
        // Label i reads "t" + i, so an assertion such as "t157" names the label index a widget was
        // given.
        final String[] t = new String[300];
        for (int i = 0; i < t.length; i++) {
            t[i] = "t" + i;
        }
        f.labels(1, t);
        for (int r = 1; r <= 3; r++) {
            SavedGame.store.deleteRecord(r);
        }
        MenuScreen.hardMode = false;
        // Only tier 0 and its cell 0 start unlocked; the tests that need another cell open it
        // themselves.
        MenuScreen.lockedTiers = new boolean[] {false, true, true, true, true};
        MenuScreen.lockedCells = new boolean[][] {{false, true, true}, {true, true, true}, {true, true, true},
            {true, true, true}, {true, true, true}};
        Session.stage = new Stage(s);
        Session.stage.load(10, 10, 1, new short[10], new short[][] {
            {0, 1, 0, 5, 5, 1}, {9, 2, 0, 0, 0, 0, 30, 2, 0}, {9, 3, 0, 0, 0, 0, 0, 0, 0}});
        // Fixed totals give the result pages known numbers to show.
        Stats.points = 1234;
        Stats.coins = 56;
        Stats.distance = 789;
        Stats.bonusCount = 3;
        // Script ids: 6 banner (9), 7 reward (17), 9 bonus (14), 11 and 35 result ends (19), 17 closing
        // (5), 18 new stage (13); page 0 has the level start (160) and back (5: goBack).
        load(0, settings(6, 60, 7, 70, 9, 90, 11, 110, 17, 170, 18, 180, 35, 135),
                run(160, 0, op(217, bytes(1)), op(201, bytes(4)), op(70, bytes(0, 0), shorts(2005, 2006, 7))),
                run(5, 0, op(221)));
        s.handleAction(501);
        // The two result-end scripts differ only in the group byte given to op 202: 20 and 22, the
        // groups the result tests expect enabled.
        load(15, concat(sprite(34, 0, 38, -1), sprite(35, 0, 0, -1), sprite(36, 0, 0, -1), text(37, 0, 0, 0),
                text(39, 0, 0, 0), text(40, 0, 0, 0), text(41, 0, 0, 0), text(42, 0, 0, 0), text(43, 0, 0, 0),
                text(1, 0, 2106, 0), text(2, 0, 2107, 0), text(3, 0, 2108, 0), text(4, 0, 2109, 0),
                text(5, 0, 2110, 0), text(6, 0, 2022, 0), record(202, 7, 0, 0, 0, 0, 204, 0, 0, 0, 1, 0, -1)),
                run(110, 0, op(202, bytes(20))), run(135, 0, op(202, bytes(22))));
        s.loadPageFifteen();
        // The new stage panel stops the level (508), closes and goes back to the menu (retryState).
        load(17, concat(sprite(87, 0, 0, -1), text(88, 0, 0, 0), text(89, 0, 0, 0)),
                run(180, 5, op(216), op(204, bytes(13)), op(255)));
        s.loadPageSeventeen();
    }

    /** The level's result, at the level chosen on the stage grid, up to its prompt. */
    void result(final int level) {
        // The chosen level goes out as event 609 before the result screen is set up; the wait ends
        // once text 6 (key 2022) shows.
        s.postEventValue(609, level);
        s.setupResultScreen();
        until(6);
    }

    /** Frames until the widget shows; the frames it took. */
    int until(final int id) {
        // Returns 0 when the widget already shows; fails after 200 frames.
        int n = 0;
        for (; !f.widget(id).isVisible(); n++) {
            assertTrue(n < 200, "widget " + id);
            f.frames(1);
        }
        return n;
    }

    @Test
    void bannerWaitsForItsScriptBeforeLeaving() {
        load(8, text(12, 0, 0, 12), run(60, 200));
        s.loadPageEight();
        // Script 60 has a 200-frame delay, so banner 9 is still enabled after 150 frames and
        // closed after 350.
        s.postEventPair(706, 160, 0);
        f.frames(150);
        assertTrue(s.isEnabled(9));
        f.frames(200);
        assertFalse(s.isEnabled(9));
    }

    @Test
    void resultWithoutNewCellSkipsTheNewStagePanel() {
        // With cell [2][2] already open, level 3's result has no new cell, so fire goes to group
        // 20 and tier 2 stays locked.
        MenuScreen.lockedCells[2][2] = false;
        result(3);
        f.press(16);
        assertFalse(s.isEnabled(13));
        assertTrue(s.isEnabled(20));
        assertTrue(MenuScreen.lockedTiers[2]);
    }

    @Test
    void resultSkipsTheMissingThirdColumnOfTierOne() {
        // Level 3 opens cell [2][2] while [1][2] stays locked.
        result(3);
        assertFalse(MenuScreen.lockedCells[2][2]);
        assertTrue(MenuScreen.lockedCells[1][2]);
        assertEquals("t157", f.widget(88).currentText);
        assertEquals("t152", f.widget(89).currentText);
    }

    @Test
    @Order(Integer.MAX_VALUE)
    void resultOfTheLastCellEndsTheGame() {
        // Unlocks the final cell so that level 15's result has nothing new and ends in group 22.
        MenuScreen.lockedCells[4][2] = false;
        result(15);
        f.press(16);
        assertFalse(s.isEnabled(13) || s.isEnabled(20));
        assertTrue(s.isEnabled(22));
    }

    /** Overlay 21 with back mapped to script 5 (goBack), the pause list 39, and dialog 35's texts. */
    void pauseList() {
        load(21, concat(sprite(101, 0, 0, -1), sprite(102, 0, 0, -1), record(303, 300, 0, 0, -1, -1, -1, -1, -1, -1, 5)),
                run(10, 0, op(213), op(201, bytes(39))));
        s.loadPageTwentyOne();
        f.widget(300).setSelectionActive(true);
        // Sprite 147 is the cursor; entries 140 to 146 sit 20 apart, at y 0 to 120. Math.min gives
        // entry 140 press script 41 and every later entry script 42.
        byte[] list = sprite(147, 0, 147, -1);
        for (int i = 0; i < 7; i++) {
            list = concat(list, sprite(140 + i, 20 * i, 0, 41 + Math.min(i, 1)));
        }
        load(4, list, run(41, 0, op(205, bytes(39)), op(214)), run(42, 0, op(205, bytes(39)), op(201, bytes(35))));
        s.loadPageFour();
        load(36, concat(text(430, 0, 0, 0), text(431, 0, 0, 0)));
        load(39, new byte[0]);
        s.loadPageThirtySix();
    }

    void back() {
        f.press(256);
        f.frames(2);
    }

    @Test
    void pauseListWrapsBetweenFirstEntryOnTopRowAndLastOnBottomRow() {
        pauseList();
        s.postEventValue(602, 39);
        f.press(1);
        // Key 1 from the first entry wraps to 146. The list then scrolls so that 143 to 146 sit at
        // y 0, 20, 40 and 60, and 140 drops out of view.
        assertEquals(60, f.widget(147).getY());
        assertEquals(60, f.widget(146).getY());
        assertEquals(0, f.widget(143).getY());
        assertFalse(f.widget(140).isVisible());
        f.press(2);
        assertEquals(0, f.widget(147).getY());
        assertEquals(0, f.widget(140).getY());
        assertFalse(f.widget(146).isVisible());
    }

    @Test
    void restartAndQuitEntriesOpenTheirDialogAndHardModeSkipsTheShop() {
        pauseList();
        s.postEventValue(602, 39);
        f.press(2);
        // Fire on the second entry runs script 42, so dialog 35 opens and list 39 closes.
        f.press(16);
        f.frames(1);
        assertEquals("t9", f.widget(430).currentText);
        assertEquals("t285", f.widget(431).currentText);
        assertTrue(s.isEnabled(35));
        assertFalse(s.isEnabled(39));
        // In hard mode the same entry gives dialog text t30 instead of t9.
        MenuScreen.hardMode = true;
        s.postEventValue(602, 39);
        f.press(2);
        f.press(16);
        assertEquals("t30", f.widget(430).currentText);
        s.postEventValue(602, 39);
        // Three presses of key 1 wrap upward past the first entry before fire picks a row.
        f.press(1);
        f.press(1);
        f.press(1);
        f.press(16);
        assertEquals("t42", f.widget(430).currentText);
    }

    @Test
    void pauseDuringResultRestoresItAndRewardPanelIgnoresBack() {
        pauseList();
        // Back during the result swaps result 19 for the pause list; fire brings back 19 and
        // overlay 21.
        s.showIntro();
        result(3);
        back();
        assertTrue(s.isEnabled(39));
        assertFalse(s.isEnabled(19));
        f.press(16);
        f.frames(2);
        assertTrue(s.isEnabled(19) && s.isEnabled(21));
        assertFalse(s.isEnabled(39));
        // With reward panel 17 posted, back no longer opens the pause list.
        s.postEventValue(603, 17);
        back();
        assertFalse(s.isEnabled(39));
    }

    @Test
    void phoneSuspendingPlayLeavesForTheMainMenu() {
        load(22, sprite(437, 0, 437, -1));
        s.loadPageTwentyTwo();
        s.postEventValue(602, 22);
        f.frames(1);
        assertTrue(s.isEnabled(22));
        // The flag is set for one frame only and cleared before the asserts so that later frames
        // run normally.
        Game.suspended = true;
        f.frames(1);
        Game.suspended = false;
        assertFalse(s.isEnabled(22));
        assertTrue(s.isEnabled(2));
    }
}
