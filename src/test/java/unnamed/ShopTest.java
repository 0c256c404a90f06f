/*
 * Checks the shop screen by driving a Fixture with keys and frames. Each test fills the six Stages
 * groups through rows, opens the shop through open, then asserts on several things: widget texts
 * and animations, the row states in MenuScreen.gearTable, the Player balances and the saved
 * records. clean runs before each test. It points the record store at the temporary folder and
 * deletes the three SavedGame records, so a test begins with no saved game unless it makes one.
 * The last test skips rows and open and plays the shipped data from the start screen.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The shop (groups 24-31): tabs, list and stat bars, buying, equipping, the exchange and the gem purchase. */
class ShopTest {
    /**
     * Static, so one folder serves every test in the class; clean clears the records between tests
     * instead.
     */
    @TempDir
    static Path dir;
    /**
     * Both replaced by each call to open, so a test that calls open twice talks to the second
     * screen afterwards.
     */
    Fixture f;
    MenuScreen s;

    /**
     * One script operation: the code followed by its operands, packed by Pages.bytes.
     */
    static byte[] op(int code, int... operands) {
        return Pages.op(code, Pages.bytes(operands));
    }

    /**
     * A script with the given id, holding one slot whose first entry runs the ops in order and
     * whose second entry is empty.
     */
    static Pages.Script sc(int id, byte[]... ops) {
        return Pages.script(id, Pages.slot(1, 0, 0, Pages.entry(0, ops), Pages.entry(0)));
    }

    /** A shop row as Stages holds it: name code, price, state, stats 12..15. */
    static short[] row(int code, int price, int state, int... stats) {
        // Sixteen shorts, all zero but the ones set below; for example row(167, 300, 6) gives r[0]
        // 167, r[1] 187, r[4] 300 and r[5] 6.
        short[] r = new short[16];
        r[0] = (short) code;
        r[1] = (short) (code + 20);
        r[4] = (short) price;
        r[5] = (short) state;
        // Stats fill from index 12, so at most four fit: row(164, 0, s, 0, -1, 1200, 20) puts 0,
        // -1, 1200, 20 in r[12..15].
        for (int i = 0; i < stats.length; i++) {
            r[12 + i] = (short) stats[i];
        }
        return r;
    }

    /** The 18 rows of Stages, all locked but the states given for gearTable rows 0 to 7 (loadStageTables' order). */
    static void rows(int... states) {
        // Every group first gets three locked rows (code 173, price 100, state 0), so rows left by
        // an earlier test never leak into this one.
        short[][][] g = {Stages.firstGroup, Stages.secondGroup, Stages.thirdGroup, Stages.fourthGroup,
            Stages.fifthGroup, Stages.sixthGroup};
        for (short[][] group : g) {
            for (int r = 0; r < 3; r++) {
                group[r] = row(173, 100, 0);
            }
        }
        Stages.firstGroup[0] = row(164, 0, states[0], 0, -1, 1200, 20);
        Stages.secondGroup[0] = row(167, 300, states[1]);
        Stages.firstGroup[2] = row(170, 5, states[2]);
        // The rows that take states[3] onward, in that order; only their state index 5 changes, so
        // they keep code 173 and price 100.
        short[][] more = {Stages.thirdGroup[0], Stages.thirdGroup[2], Stages.firstGroup[1], Stages.secondGroup[2],
            Stages.secondGroup[1]};
        // states needs at least three values, and no more than eight fit in more; rows(9, 8, 7, 9,
        // 9, 9, 9, 9) sets rows 0 and 3 to 7 to 9 and leaves row 1 at 8.
        for (int i = 3; i < states.length; i++) {
            more[i - 3][5] = (short) states[i];
        }
    }

    @BeforeEach
    void clean() {
        // RecordStore.openRecordStore reads unnamed.records whenever a store is opened. Since dir
        // is the same folder for every test, the store in SavedGame keeps pointing at it.
        System.setProperty("unnamed.records", dir.toString());
        // Deleting a record that is not there does nothing, because the stub's File.delete just
        // returns false.
        SavedGame.store.deleteRecord(SavedGame.OPTIONS);
        SavedGame.store.deleteRecord(SavedGame.RECORD);
        SavedGame.store.deleteRecord(SavedGame.PLAYER);
    }

    /** The start: texts, page 0 with the settings record 999, the main menu and the shop pages. */
    void open(int gold, int gems) {
        f = new Fixture(dir);
        s = f.screen;
        // Four hundred texts named by their index, so an assertion such as "t325" tells which text
        // id the screen chose.
        String[] t1 = new String[400];
        for (int i = 0; i < t1.length; i++) {
            t1[i] = "t" + i;
        }
        // The purchase tests expect "Buy for 300 gold?" from this text for row 1, priced 300.
        t1[224] = "Buy for 9 gold?";
        f.labels(1, t1);
        int[] set = new int[38];
        set[10 - 5] = 10;
        f.page(0, Pages.record(999, -1, 0, 0, set), Pages.table());
        s.handleAction(501);
        // A negative gold leaves both balances to the start; open(-1, 0) uses this to see what a
        // new start reads back.
        if (gold >= 0) {
            Player.gold = gold;
            Player.gems = gems;
        }
        f.page(2, Pages.concat(Pages.texts(150, 157), Pages.texts(159, 159), Pages.texts(163, 163), Pages.texts(463, 463), Pages.text(160, 160, -1)),
                Pages.table(sc(156, op(204, 2), op(201, 36))));
        s.loadMenuSprites();
        // Pages 24 to 31, one per shop group; only page 24 holds texts (widgets 231 to 417) and a
        // script, and the others are empty.
        for (int p = 24; p <= 31; p++) {
            f.page(p, p == 24 ? Pages.concat(Pages.text(231, 231, -1), Pages.texts(232, 417)) : new byte[0],
                    p == 24 ? Pages.table(sc(10, op(204, 24), op(201, 2))) : Pages.table());
        }
        s.loadPageBulk();
        s.postEventValue(602, 2);
        // the main menu's third entry, the shop
        f.press(2);
        f.press(2);
        f.press(16);
        // Two frames let the shop group come up before any test presses a key.
        f.frames(2);
    }

    String text(int id) {
        return f.widget(id).currentText;
    }

    /** navBtns[i] is widget 231 + i; controls[i] 350 + i; bottomSprites[i] 370 + i. */
    Button nav(int i) {
        return f.widget(231 + i);
    }

    /** Lit pips (frame 34) of the 5-pip stat bar starting at navBtns[first]. */
    int pips(int first) {
        // For example pips(52) looks at navBtns 52 to 56; the stat bars start at 52, 57, 62 and
        // 67, five buttons each.
        int n = 0;
        for (int i = 0; i < 5; i++) {
            n += nav(first + i).getAnimation() == 34 ? 1 : 0;
        }
        return n;
    }

    /** A keypad key (0 to 8 the digits 1 to 9, 9 '*') pressed and let go within a frame. */
    void digit(int keypad) {
        // Pressed and released before the frame runs, with no key bits, only the keypad index that
        // Screen.keypad would give.
        Game.keyPressed(0, keypad);
        Game.keyReleased(0, keypad);
        f.frames(1);
    }

    /** The five code places (bottomSprites 22 to 26). */
    String code() {
        return text(392) + text(393) + text(394) + text(395) + text(396);
    }

    /**
     * Index 5 of a row, where row() writes the state.
     */
    static short state(int row) {
        return MenuScreen.gearTable[row][5];
    }

    /** Opens the page of the current tab (fire on the tab bar). */
    void page() {
        f.press(16);
        f.frames(1);
    }

    @Test
    void twoTabsChangeWithLeftRightAndOnlyTheGearListShowsStatBars() {
        // Row 0 is at state 9 and row 1 at state 6 with price 300; row 2 is at state 7.
        rows(9, 6, 7);
        open(1000, 20);
        assertTrue(s.isEnabled(24) && !s.isEnabled(2), "the shop is open");
        assertEquals(23, nav(7).getAnimation(), "tab 0 highlighted");
        assertFalse(nav(9).isVisible() || nav(10).isVisible(), "tabs 2 and 3 have no label");
        assertEquals("t164", text(312));
        // Right (key bit 8) moves the highlight to tab 1; animation 23 marks the highlighted tab
        // and 24 the others.
        f.press(8);
        assertEquals(24, nav(7).getAnimation());
        assertEquals(23, nav(8).getAnimation());
        assertEquals("t206", text(312), "tab 1 lists the items");
        assertFalse(nav(52).isVisible() || nav(71).isVisible() || nav(72).isVisible(), "without stat bars");
        f.press(8);
        assertEquals(23, nav(7).getAnimation(), "wraps to tab 0");
        f.press(4);
        assertEquals(23, nav(8).getAnimation(), "left wraps to tab 1");
        f.press(4);
        page();
        assertEquals("t184", text(313));
        assertTrue(nav(52).isVisible() && nav(72).isVisible());
        // Row 0 was given stats 0, -1, 1200, 20; the four bars light 3, 1, 5 and 3 pips for them.
        assertArrayEquals(new int[] {3, 1, 5, 3}, new int[] {pips(52), pips(57), pips(62), pips(67)});
        f.press(2);
        assertEquals("t167", text(312));
        assertArrayEquals(new int[] {1, 1, 1, 5}, new int[] {pips(52), pips(57), pips(62), pips(67)});
        // Six sounds for the last six keys: 25 for each of the four tab moves, 26 for opening the
        // page, and 25 for the down move.
        int n = Sound.played.size();
        assertEquals(Arrays.asList(25, 25, 25, 25, 26, 25), Sound.played.subList(n - 6, n));
    }

    @Test
    void buyingWithGoldChargesSavesAndEquipsAndANewStartReadsItBack() {
        rows(9, 6, 7);
        open(1000, 20);
        page();
        // Down to row 1, price 300 in gold, then fire on it.
        f.press(2);
        f.press(16);
        assertTrue(s.isEnabled(25), "the purchase dialog");
        assertEquals("Buy for 300 gold?", text(351));
        assertEquals(43, f.widget(365).getAnimation(), "the cursor starts on no");
        // Left moves the cursor from no to yes, and fire confirms, so 1000 - 300 leaves 700.
        f.press(4);
        f.press(16);
        assertEquals(700, Player.gold);
        assertEquals("700", text(233));
        assertEquals(8, state(1), "owned");
        assertEquals("t281", text(351), "equip it?");
        f.press(16);
        assertFalse(s.isEnabled(25));
        // Row 0 stays at 9, so two rows are equipped, which the counter shows as 2/6 after the
        // next frame.
        assertEquals(9, state(1), "equipped");
        assertEquals(9, state(0));
        assertArrayEquals(new short[] {1, -1}, Arrays.copyOf(MenuScreen.equippedList, 2), "the first on the equipped list");
        f.frames(1);
        assertEquals("2/6", text(242));
        // A new Fixture over the same folder, with the balances left to the start.
        open(-1, 0);
        assertArrayEquals(new int[] {700, 20, 9, 1}, new int[] {Player.gold, Player.gems, state(1), MenuScreen.equippedList[0]});
        assertEquals("700", text(233));
    }

    @Test
    void anUnlockingRowTurnsBuyableOnceItsAnimationEnds() {
        // Animation 58 of bank 3 gets one frame, so the unlocking animation of row 1 ends within a
        // few frames.
        Sprite.define(3, 1, 58, new short[][] {{0, 0, 0, 100, 0}});
        rows(9, 4, 7);
        open(1000, 0);
        page();
        f.press(2);
        assertEquals(58, nav(41).getAnimation());
        // Fire during the animation opens no dialog and leaves the state at 4.
        f.press(16);
        assertFalse(s.isEnabled(25), "keys wait for the animation");
        assertEquals(4, state(1));
        f.frames(3);
        assertEquals(6, state(1), "now for gold");
        f.frames(1);
        f.press(16);
        assertEquals("Buy for 300 gold?", text(351));
    }

    @Test
    void pricesAreCheckedBeforeAnyCharge() {
        rows(9, 6, 7);
        // 299 gold is one short of row 1's 300; 4 gems against row 2's price of 5.
        open(299, 4);
        page();
        f.press(2);
        f.press(16);
        assertEquals("t325", text(351), "not enough gold");
        // The refusal shows only widget 357, so fire just closes it.
        assertFalse(f.widget(355).isVisible());
        assertTrue(f.widget(357).isVisible(), "OK only");
        f.press(16);
        assertFalse(s.isEnabled(25));
        f.press(2);
        f.press(16);
        assertEquals("t232", text(351), "not enough gems: buy gems?");
        // Even answering this dialog spends nothing; all three states stay as rows set them.
        f.press(4);
        f.press(16);
        assertEquals(299, Player.gold);
        assertEquals(4, Player.gems);
        assertArrayEquals(new short[] {9, 6, 7}, new short[] {state(0), state(1), state(2)});
    }

    @Test
    void quantityPickerBuysSeveralAndRefusesWhatTheBalanceCannotPay() {
        rows(9, 6, 7);
        open(1000, 0);
        // Tab 1, whose page lists the items; fire on its first item asks for a quantity.
        f.press(8);
        page();
        f.press(16);
        assertEquals("t233", text(351), "how many?");
        // Each right adds one, so two presses give 3, costing 750 at 250 each.
        f.press(8);
        f.press(8);
        assertEquals("3", text(352));
        assertEquals("750", text(353));
        // Left then right goes back to 2 and then to 3, so 3 is bought and 1000 - 750 leaves 250.
        f.press(4);
        f.press(8);
        f.press(16);
        f.frames(1);
        assertFalse(s.isEnabled(25));
        assertEquals(250, Player.gold);
        assertEquals(3, Player.getOwnedCount(1));
        // The PLAYER record begins with the gold as a big-endian int, the ByteBuffer default.
        assertEquals(250, java.nio.ByteBuffer.wrap(SavedGame.store.getRecord(SavedGame.PLAYER)).getInt(), "saved");
        // Fire reopens the dialog at quantity 1; right makes it 2, costing 500 against 250, so
        // nothing is charged.
        f.press(16);
        f.press(8);
        f.press(16);
        assertEquals("t325", text(351), "two cost 500 of 250");
        assertEquals(250, Player.gold);
        assertEquals(3, Player.getOwnedCount(1));
    }

    @Test
    void leavingNeedsOneToSixEquippedAndASeventhIsRefused() {
        // Row 0 owned (8) but not equipped, so nothing is equipped.
        rows(8, 6, 7);
        open(0, 0);
        // Key bit 256, escape in Screen's mapping, asks to leave the shop.
        f.press(256);
        assertEquals("t280", text(351), "none equipped: cannot leave");
        assertTrue(s.isEnabled(24));
        f.press(16);
        assertFalse(s.isEnabled(25));
        page();
        f.press(16);
        assertEquals("t281", text(351));
        f.press(16);
        assertEquals(9, state(0));
        f.frames(1);
        f.press(256);
        f.press(256);
        f.frames(2);
        assertFalse(s.isEnabled(24), "one equipped: the shop closes");
        assertTrue(s.isEnabled(2));
        // Clears the saved game from the first half before the second start.
        clean();
        // Six rows equipped (rows 0 and 3 to 7) and row 1 owned, so equipping row 1 would make a
        // seventh.
        rows(9, 8, 7, 9, 9, 9, 9, 9);
        open(0, 0);
        page();
        f.press(2);
        f.press(16);
        f.press(16);
        assertEquals(8, state(1), "a seventh is not equipped");
        assertTrue(text(351).startsWith("t27"), "279: six already");
    }

    /**
     * The shipped game: an item for 2 gems with none leads through 232 to the gem tab (3), whose
     * purchase with real money the unpaid service refuses.
     */
    @Test
    void aGemItemWithTooFewGemsLeadsToTheGemTabWhosePurchaseTheUnpaidServiceRefuses() {
        // No rows or pages are set up here: the Fixture's shipped data is used from the start
        // screen on.
        f = new Fixture(dir);
        s = f.screen;
        GameCanvas.open(f.game, s);
        f.frames(2);
        f.press(16);
        f.press(2);
        f.press(2);
        f.press(16); // Shop
        f.frames(2);
        f.press(8);
        page(); // Items
        f.press(2);
        f.press(2);
        assertEquals("Extra life", text(312));
        f.press(16);
        assertEquals("How many?", text(351));
        f.press(16);
        assertEquals("Not enough gems. Get more gems?", text(351));
        f.press(16);
        f.frames(1);
        assertTrue(nav(84).isVisible(), "the gem tab");
        // The Payment stub's begin sets step 2, and its checkCode always returns false, so the
        // purchase cannot succeed.
        f.press(16);
        assertEquals("Buy gems with real money?", text(351));
        f.press(16);
        f.frames(2);
        assertEquals(2, Payment.getStep(), "the service asks for the code");
        assertTrue(s.isEnabled(29), "the keypad");
        // Keypad indexes 0 to 4 type the digits 1 to 5.
        for (int k = 0; k < 5; k++) {
            digit(k);
        }
        // After five digits, '*' leaves "1234.", clearing the last place; typing 5 fills it again.
        digit(9);
        assertEquals("1234.", code());
        digit(4);
        assertEquals("12345", code());
        // Key bit 128, F1 in Screen's mapping, sends the code, which the stub refuses.
        f.press(128);
        assertTrue(s.isEnabled(31));
        assertEquals("Wrong code. Try again.", text(380), "the code is refused");
        assertEquals(0, Player.gems);
        f.press(16);
        assertTrue(s.isEnabled(29), "back to the keypad");
        // Escape from the keypad returns to the gem tab with the gems unchanged.
        f.press(256);
        f.frames(1);
        assertFalse(s.isEnabled(29));
        assertTrue(nav(84).isVisible(), "back on the gem tab");
        assertEquals(0, Player.gems);
    }
}
