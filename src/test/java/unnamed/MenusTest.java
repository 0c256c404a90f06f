/*
 * Drives the menu screens through a Fixture built in a temporary directory. Each test resets the
 * shared static save, stop and lock state, reopens the start page, then loads the menu pages it
 * needs from synthetic records and script tables made with Pages. Keys are pressed through the
 * fixture, and scripts are run by posting event 706 and stepping frames. Assertions check lit
 * entries, widget texts and animations, the order of sounds played, the chosen level index, and
 * which groups are enabled; marker scripts enable a group only when they run.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The menus: main menu (group 2), stage select (10), options (33), help (37), credits (38), dialogs (35, 36). */
class MenusTest {
    /**
     * Static, so JUnit makes one directory for the whole class; each test still builds a fresh
     * Fixture in it through open().
     */
    @TempDir
    static Path dir;
    /**
     * Replaced whenever open() runs, which some tests do mid-test to stand for a restart; s is
     * reassigned along with it.
     */
    Fixture f;
    MenuScreen s;

    /**
     * Each operand is cast to one byte, so values past 255 would wrap; every operand used in this
     * class is small.
     */
    static byte[] op(int code, int... operands) {
        return Pages.op(code, Pages.bytes(operands));
    }

    /** A script on the screen's root: its ops at delay 0, and one more entry at the delay given. */
    static Pages.Script sc(int id, int delay, byte[]... ops) {
        // Slot type 1 writes no target id, so the 0 passed as id is never encoded; the ops sit in
        // a delay-0 entry, and a second, empty entry carries the delay.
        return Pages.script(id, Pages.slot(1, 0, 0, Pages.entry(0, ops), Pages.entry(delay)));
    }

    /** A script that sets up the marker group (event 603): the sign that it ran. */
    static Pages.Script mark(int id, int group) {
        return sc(id, 0, op(202, group));
    }

    @BeforeEach
    void start() {
        // Save records 1 to 3 are cleared so no test inherits a saved game; with one present,
        // entry 150 (continue) is lit instead of 151.
        for (int r = 1; r <= 3; r++) {
            SavedGame.store.deleteRecord(r);
        }
        // These statics outlive a test, so they are reset: every tier but 0 is locked, and every
        // cell except tier 0, column 0, leaving each test to unlock what it uses.
        Game.stopped = false;
        MenuScreen.hardMode = false;
        MenuScreen.lockedTiers = new boolean[] {false, true, true, true, true};
        for (boolean[] row : MenuScreen.lockedCells) {
            java.util.Arrays.fill(row, true);
        }
        MenuScreen.lockedCells[0][0] = false;
        open();
    }

    /** The game as the start opens it: texts, then page 0 with the settings record 999. */
    void open() {
        f = new Fixture(dir);
        s = f.screen;
        // Bank 1 label i reads "t" + i, so an expected text such as "t24" names label 24; bank 16
        // gets "h0" to "h27", and later passes rewrite each slot with the same value.
        String[] t1 = new String[300];
        String[] t16 = new String[28];
        for (int i = 0; i < t1.length; i++) {
            t1[i] = "t" + i;
            t16[i % 28] = "h" + i % 28;
        }
        f.labels(1, t1);
        f.labels(15, "Version $0!");
        f.labels(16, t16);
        // The payload starts at record index 5, so set[i - 5] puts each listed value at its own
        // record index: set[8] holds 13 at index 13.
        int[] set = new int[38];
        for (int i : new int[] {13, 14, 15, 16, 25, 30, 32, 33}) {
            set[i - 5] = i;
        }
        f.page(0, Pages.record(999, -1, 0, 0, set), Pages.table());
        s.handleAction(501);
    }

    void menu() {
        // Scripts 150 and 159 open the dialog group 35, 157 opens options (33), and 156 only marks
        // group 20, which the shop test checks.
        f.page(2, Pages.concat(Pages.texts(150, 157), Pages.texts(159, 159), Pages.texts(163, 163), Pages.texts(463, 463), Pages.text(160, 160, -1)),
                Pages.table(sc(150, 0, op(204, 2), op(201, 35)), sc(157, 0, op(204, 2), op(201, 33)), sc(159, 0, op(204, 2), op(201, 35)), mark(156, 20)));
        s.loadMenuSprites();
        // Event 602 with a group id brings that group up; here the main menu, group 2.
        s.postEventValue(602, 2);
    }

    void stage() {
        // Script 16 marks group 12, the level start the tests check; scripts 1 to 4 hold the
        // single ops the stage tests run as next, previous, pick and cancel.
        f.page(10, Pages.concat(Pages.texts(169, 182), Pages.texts(190, 212), Pages.texts(462, 462), Pages.text(183, 181, -1)),
                Pages.table(mark(16, 12), sc(14, 2), sc(15, 2), sc(1, 0, op(222)), sc(2, 0, op(223)),
                        sc(3, 0, op(225)), sc(4, 0, op(226))));
        s.loadPageTen();
    }

    void shop() {
        for (int p = 24; p <= 31; p++) {
            // Only page 24 gets widgets, ids 231 to 417 including 316 and 317; pages 25 to 31 get
            // empty records and tables.
            f.page(p, p == 24 ? Pages.texts(231, 417) : new byte[0], Pages.table());
        }
        s.loadPageBulk();
    }

    void dialogs() {
        // Scripts 1 and 2 differ only in op 239's last operand and are run in group 35 as yes and
        // no; 25 marks group 13.
        f.page(36, Pages.concat(Pages.text(430, 430, -1), Pages.texts(431, 431)),
                Pages.table(sc(1, 0, op(239, 2, 0)), sc(2, 0, op(239, 2, 1)), mark(25, 13)));
        f.page(39, Pages.concat(Pages.text(420, 420, -1), Pages.texts(421, 423)), Pages.table());
        s.loadPageThirtySix();
    }

    void options() {
        // Script 32 marks group 14 and 33 marks group 21, the two back targets; 450 and 451 open
        // help (37) and credits (38).
        f.page(34, Pages.concat(Pages.texts(444, 455), Pages.text(456, 448, -1)),
                Pages.table(mark(32, 14), mark(33, 21), sc(450, 0, op(204, 33), op(201, 37)), sc(451, 0, op(204, 33), op(201, 38))));
        f.page(35, new byte[0], Pages.table());
        s.loadPageThirtyFour();
        f.page(37, Pages.concat(Pages.text(433, 433, -1), Pages.texts(434, 434)), Pages.table(sc(30, 0, op(204, 37), op(201, 33))));
        s.loadPageThirtySeven();
        f.page(38, Pages.text(435, 435, -1), Pages.table());
        s.loadPageThirtyEight();
    }

    /** Runs a script of the group as a key or touch of the page does (event 706). */
    void run(int script, int group) {
        s.postEventPair(706, script, group);
        f.frames(2);
    }

    void keys(int... bits) {
        for (int b : bits) {
            f.press(b);
        }
    }

    String text(int id) {
        return f.widget(id).currentText;
    }

    List<Integer> lit() {
        List<Integer> out = new ArrayList<Integer>();
        for (int id : new int[] {150, 151, 152, 156, 157}) {
            if (f.widget(id).isVisible() && f.widget(id).getAnimation() == -1) {
                out.add(id);
            }
        }
        return out;
    }

    @Test
    void mainMenuMovesWithWrapAndNewGameStartsLevelOne() {
        menu();
        stage();
        assertEquals(List.of(151), lit());
        keys(2, 2, 2);
        assertEquals(List.of(157), lit());
        f.press(2);
        assertEquals(List.of(151), lit());
        f.press(1);
        assertEquals(List.of(157), lit());
        keys(2, 16);
        // Six cursor moves (three downs, a wrapping down, a wrapping up, one more down) each
        // played 25; confirming 151 played 26.
        assertEquals(List.of(25, 25, 25, 25, 25, 25, 26), Sound.played);
        assertFalse(s.isEnabled(2));
        assertEquals(1, s.getChosenIndex());
        assertTrue(s.isEnabled(12), "the level start script ran");
    }

    @Test
    void mainMenuShopAndSpecialRun() {
        menu();
        stage();
        shop();
        // Two downs from 151 reach 156, whose script marks group 20; one up then reaches 152,
        // which asks the payment service and starts index 0.
        keys(2, 2, 16);
        assertFalse(f.widget(316).isVisible());
        assertFalse(f.widget(317).isVisible());
        assertTrue(s.isEnabled(20), "the shop script ran");
        keys(1, 16);
        assertEquals(2, Payment.getStep(), "the payment service was asked");
        assertEquals(0, s.getChosenIndex());
        assertTrue(s.isEnabled(12));
    }

    @Test
    void backAsksToExitAndNoReturnsYesQuits() {
        menu();
        dialogs();
        f.press(256);
        f.frames(1);
        assertEquals("t24", text(431));
        run(2, 35);
        assertTrue(s.isEnabled(13), "no returns to the main menu");
        assertFalse(Game.isStopped());
        run(1, 35);
        assertTrue(Game.isStopped(), "yes quits");
    }

    @Test
    void continueDialogBackNoAndYes() {
        // Saving and then calling open() again stands for a restart with a save present.
        f.game.saveState();
        open();
        menu();
        stage();
        shop();
        dialogs();
        assertEquals(List.of(150), lit(), "a saved game offers to continue");
        f.press(16);
        f.frames(1);
        assertEquals("t287", text(431));
        f.press(256);
        assertTrue(s.isEnabled(2), "back returns to the main menu");
        assertFalse(s.isEnabled(35));
        f.press(16);
        // No starts a fresh level at index 1; 602 then brings the menu back before yes is tried.
        run(2, 35);
        f.frames(1);
        assertEquals(1, s.getChosenIndex(), "no starts the level");
        assertTrue(s.isEnabled(12));
        assertFalse(s.isEnabled(35));
        s.postEventValue(602, 2);
        f.press(16);
        run(1, 35);
        assertTrue(s.isEnabled(24), "yes opens the shop");
    }

    @Test
    void stageSelectRefusesLockedAndStartsTheCell() {
        stage();
        shop();
        MenuScreen.lockedTiers[2] = false;
        MenuScreen.lockedCells[2][1] = false;
        s.postEventValue(602, 10);
        f.frames(1);
        // Widget 180 shows label 150 plus the tier index: t150 for tier 0, t151 after one next,
        // where the locked tier 1 refuses a pick with sound 22.
        assertEquals("t150", text(180));
        run(1, 10);
        assertEquals("t151", text(180));
        assertEquals(2, f.widget(181).getAnimation());
        assertEquals(40, f.widget(171).getAnimation(), "the lock of the tier shown");
        assertTrue(f.widget(176).isVisible());
        assertFalse(f.widget(175).isVisible());
        run(3, 10);
        assertEquals(List.of(22), Sound.played);
        run(1, 10);
        run(3, 10);
        assertEquals("t152", text(182));
        f.frames(5);
        run(3, 10);
        // Column 0 of tier 2 is locked, so a pick there plays 22; one next reaches the unlocked
        // column 1, which starts index 8.
        assertEquals(List.of(22, 26, 22), Sound.played, "column 0 of tier 2 is locked");
        run(1, 10);
        run(3, 10);
        assertEquals(8, s.getChosenIndex());
        assertTrue(s.isEnabled(12));
    }

    @Test
    void columnsWaitForTheSlideTwoColumnTiersKey32AndCancel() {
        stage();
        shop();
        MenuScreen.lockedTiers[1] = false;
        MenuScreen.lockedCells[1][1] = false;
        s.postEventValue(602, 10);
        run(4, 10);
        assertTrue(s.isEnabled(2), "cancel on the tiers returns to the main menu");
        assertFalse(s.isEnabled(10));
        s.postEventValue(602, 10);
        run(1, 10);
        run(3, 10);
        // The second pick lands inside the slide and plays nothing, so a single 26 is recorded.
        run(3, 10);
        assertEquals(List.of(26), Sound.played, "no column is picked while the slide runs");
        f.frames(5);
        assertTrue(f.widget(212).isVisible());
        assertFalse(f.widget(192).isVisible());
        run(3, 10);
        assertEquals(List.of(26, 22), Sound.played);
        // Cancel from the columns slides back to the tiers, putting label 149 in widget 182; a
        // pick during that slide is dropped.
        run(4, 10);
        assertEquals("t149", text(182));
        run(3, 10);
        assertEquals(2, Sound.played.size(), "no tier is picked while the slide back runs");
        f.frames(5);
        run(3, 10);
        f.frames(5);
        f.press(32);
        assertTrue(s.isEnabled(24), "the support panel (shop) opens");
        assertTrue(f.widget(316).isVisible());
        assertFalse(s.isEnabled(10));
        s.postEventValue(602, 10);
        // Previous wraps from column 0 to column 1 of tier 1's two, whose start plays 26 and
        // chooses index 5.
        run(2, 10);
        run(3, 10);
        assertEquals(List.of(26, 22, 26, 26), Sound.played, "column 1 of 2, after wrapping back");
        assertEquals(5, s.getChosenIndex());
    }

    @Test
    void optionsToggleAndAreSaved() {
        menu();
        options();
        // Three downs from 151 reach 157, which opens options; the next confirm changes row 448
        // from label 19 to 20, and row 449 is then confirmed.
        keys(2, 2, 2, 16);
        f.frames(1);
        assertEquals("t15: t19", text(448));
        f.press(16);
        assertEquals("t15: t20", text(448));
        keys(2, 16);
        assertEquals("t14: t20", text(449));
        keys(1, 1);
        assertEquals(1, f.widget(451).attributes[6], "the last entry, credits, wrapped to");
        assertEquals(3, f.widget(448).attributes[6]);
        assertEquals(48, f.widget(447).getAnimation(), "the cursor on the last row");
        assertEquals(49, f.widget(444).getAnimation());
        // Back runs script 32, marking group 14; open() then rebuilds in the same directory, and
        // both options read back as off.
        f.press(256);
        assertTrue(s.isEnabled(14), "back runs the options return script");
        open();
        assertFalse(Game.instance.isMusicOn(), "the next start reads the options back");
        assertFalse(Game.instance.isSoundOn());
    }

    @Test
    void optionsInALevelShowThreeRows() {
        options();
        f.page(4, Pages.concat(Pages.texts(140, 148), Pages.text(149, 147, -1)), Pages.table(sc(144, 0, op(204, 39), op(201, 33))));
        s.loadPageFour();
        s.postEventValue(602, 39);
        keys(2, 2, 2, 2, 16);
        f.frames(1);
        for (int id = 444; id <= 451; id++) {
            // In a level, rows 447 and 451 stay hidden, leaving three option rows.
            assertEquals(id != 447 && id != 451, f.widget(id).isVisible(), "widget " + id);
        }
        f.press(256);
        assertTrue(s.isEnabled(21), "back runs the return-to-pause script");
    }

    @Test
    void helpPagesAndCreditsScroll() {
        menu();
        options();
        // From options' first row, two downs reach 450 (help), whose script opens group 37.
        keys(2, 2, 2, 16);
        f.frames(1);
        keys(2, 2, 16);
        f.frames(1);
        assertEquals("h0\nh1", text(433));
        assertEquals("1/13", text(434));
        // Key 4 wraps from page 1 to page 13; two presses of key 8 then go 13, 1, 2.
        f.press(4);
        assertEquals("h26\nh27", text(433));
        assertEquals("13/13", text(434));
        keys(8, 8);
        assertEquals("2/13", text(434));
        keys(256, 2, 16);
        f.frames(2);
        assertEquals("Version 1.0!", text(435));
        int y = f.widget(435).getY();
        f.frames(1);
        assertEquals(y - 2, f.widget(435).getY());
        // Holding key 2 scrolls 6 a frame instead of 2: two held frames move 12 more, reaching y -
        // 14.
        Game.keyPressed(2, -1);
        f.frames(2);
        assertEquals(y - 14, f.widget(435).getY(), "a held down key scrolls faster");
        Game.keyReleased(2, -1);
    }
}
