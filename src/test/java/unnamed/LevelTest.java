/*
 * Plays the game as shipped through GameCanvas.open, driven only by key bits and frame counts.
 * Each test clears save records 1 to 3 and the unlock arrays, then starts the game and presses
 * fire past the start screen. play and playToResult check a whole level from its intro to the
 * stage grid. The tests then check saving, continuing, resetting, pausing, the map and the special
 * run, through enabled groups, widget texts and static state in MenuScreen, Player and SavedGame.
 * Calling start() again inside a test builds a new game on the same records directory, so it reads
 * back what the last level saved.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A level as the shipped game plays it: started with the keys, its world, HUD, pause, map and result. */
class LevelTest {
    /**
     * Shared by all tests; open() deletes records 1 to 3 so progress from an earlier test is not
     * loaded.
     */
    @TempDir
    static Path dir;
    Fixture f;
    MenuScreen s;

    @BeforeEach
    void open() {
        for (int r = 1; r <= 3; r++) {
            SavedGame.store.deleteRecord(r);
        }
        MenuScreen.lockedTiers = new boolean[] {false, true, true, true, true};
        MenuScreen.lockedCells = new boolean[][] {{false, true, true}, {true, true, true}, {true, true, true},
            {true, true, true}, {true, true, true}};
        // The continue cell is set back to 0 so a new game does not begin from a cell an earlier
        // test left.
        MenuScreen.continueCell = 0;
        start();
        press(16); // the start screen
        frames(2);
    }

    /** The game started on the records kept, up to its start screen. */
    void start() {
        f = new Fixture(dir);
        // The stage is cleared so that a new start does not inherit the level of an earlier one.
        Session.stage = null;
        s = f.screen;
        GameCanvas.open(f.game, s);
        frames(2);
    }

    void frames(int n) {
        f.frames(n);
    }

    void press(int bits) {
        f.press(bits);
    }

    void until(BooleanSupplier condition) {
        for (int n = 0; !condition.getAsBoolean(); n++) {
            // Fails after 2000 frames so that a state that never comes cannot hang the test.
            assertTrue(n < 2000, "waited too long");
            frames(1);
        }
    }

    String text(int id) {
        return s.getWidget(id).currentText;
    }

    /**
     * A level starts from the menus: its world, HUD, play screen and intro banner (title, parts on
     * the screen), the ready/go intro; then play, whose HUD shows the level and the time.
     */
    void play(int level) {
        // The chosen index is the level number, e.g. 4 for the cell opened after level 1.
        assertEquals(level, s.getChosenIndex());
        assertNotNull(Session.stage);
        assertTrue(s.isEnabled(4) && s.isEnabled(9) && s.isEnabled(21) && s.isEnabled(22));
        assertEquals("Get ready!", text(11));
        for (int id : new int[] {11, 50, 52, 90}) {
            Widget part = s.findChildWithFlag(id, 9);
            // Each banner part must be visible and start inside the screen width.
            assertTrue(part.isVisible() && part.getX() >= 0 && part.getX() < Game.WIDTH, "banner part " + id);
        }
        Widget intro = s.getWidget(220);
        assertTrue(intro.isVisible());
        assertFalse(s.getWidget(221).isVisible() || s.getWidget(222).isVisible());
        until(() -> !s.isEnabled(9));
        until(() -> !intro.isVisible() && !s.getWidget(221).isVisible());
        assertFalse(s.getWidget(222).isVisible(), "the intro is over");
        // The HUD pads the level to two digits, e.g. level 4 reads "04"; the timer must read under
        // ten seconds in mm:ss.mmm form.
        assertEquals(String.format("%02d", level), text(45));
        assertTrue(s.getWidget(54).isVisible());
        assertTrue(text(54).matches("00:0\\d\\.\\d{3}"), text(54));
        assertTrue(s.getDrawList().contains(Session.player), "the player is drawn");
    }

    /** A new game from the main menu. */
    void newGame() {
        press(16);
        play(1);
    }

    GuardUnit chaser() {
        // The chaser is looked up anew on each call, from the current stage.
        return (GuardUnit) Session.stage.findObject(10, 7);
    }

    /**
     * The level runs its task out, then its reward (the HUD's points), bonus, closing and result;
     * fire on the result shows the new stage panel, then play stops and the stage grid opens.
     */
    void playToResult(int points) {
        // Reward 17 shows the points with a plus sign, e.g. "+60"; a frame after bonus 14 opens,
        // HUD text 4 shows "60".
        until(() -> s.isEnabled(17));
        assertEquals("+" + points, text(96));
        until(() -> s.isEnabled(14));
        frames(1);
        assertEquals(String.valueOf(points), text(4));
        // The bonus banner: 52 slides in and holds there before text 12 follows it.
        until(() -> s.findChildWithFlag(52, 14).getX() == 0);
        frames(4);
        assertEquals(240, s.findChildWithFlag(12, 14).getX());
        until(() -> s.isEnabled(19));
        assertFalse(s.isEnabled(7), "the time is put away");
        assertEquals("Stage clear!", text(37));
        until(() -> s.getWidget(43).isVisible());
        // Text 43 must match the clock: "01:02.345" gives 60000 * 1 + round(1000 * 2.345) = 62345
        // ms.
        assertEquals(Globals.clock.getElapsedMillis(), 60000 * Integer.parseInt(text(43).substring(0, 2))
                + Math.round(1000 * Float.parseFloat(text(43).substring(3))));
        frames(18);
        // Fire on the result opens new stage 13; once grid 10 shows and two frames pass, the stage
        // is gone and the play groups are closed.
        press(16);
        assertTrue(s.isEnabled(13));
        until(() -> s.isEnabled(10));
        frames(2);
        assertNull(Session.stage);
        assertFalse(s.isEnabled(22) || s.isEnabled(21) || s.isEnabled(4));
        assertFalse(s.isEnabled(13) || s.isEnabled(2), "one way back: the stage grid only");
    }

    @Test
    void levelEndsInTheResultWithTheNextCellAndTheShopRowsItReachesUnlockedAndSavedThenTheGrid() {
        int reached = 0;
        int beyond = 0;
        for (int i = 0; i < MenuScreen.gearTable.length; i++) {
            // Each scan keeps the last row that matches, or 0 if none does: reached is a level-2
            // row whose column 5 is 1, beyond a level-4 row whose column 5 is 2.
            reached = MenuScreen.gearTable[i][3] == 2 && MenuScreen.gearTable[i][5] == 1 ? i : reached;
            beyond = MenuScreen.gearTable[i][3] == 4 && MenuScreen.gearTable[i][5] == 2 ? i : beyond;
        }
        newGame();
        assertEquals("0", text(4));
        // The level runs on until the chaser is within attack range of the player.
        until(() -> Entity.distanceBetween(chaser(), Session.player) < GuardUnit.attackRange);
        playToResult(60);
        assertFalse(MenuScreen.lockedCells[1][0]);
        assertEquals("Day", text(88));
        assertEquals("City", text(89));
        // The grid names the tier of the cell it stands on.
        assertEquals("City", text(180));
        assertEquals("City", text(182));
        // Level 1 reached: the shop rows needing level 2 unlock, the notice shows on the grid
        // until the next key there.
        assertEquals(4, MenuScreen.gearTable[reached][5]);
        assertEquals(2, MenuScreen.gearTable[beyond][5]);
        Widget notice = s.getWidget(425);
        assertEquals("New items are in the shop!", notice.currentText);
        assertTrue(s.getDrawList().contains(notice));
        assertTrue(notice.isVisible());
        // The grid stands on the cell just unlocked, tier 1, column 0: the next one is locked,
        // back to it, fire.
        press(2);
        // Key 2 moves to the locked cell and hides the notice; fire there keeps the grid open with
        // no stage.
        assertFalse(notice.isVisible());
        press(16);
        frames(2);
        assertTrue(s.isEnabled(10));
        assertNull(Session.stage);
        press(1);
        press(16);
        frames(2);
        assertFalse(s.isEnabled(10));
        assertTrue(MenuScreen.lockedCells[2][0]);
        play(4);
        playToResult(90);
        assertFalse(MenuScreen.lockedCells[2][0]);

        // Spoils the in-memory state on purpose, so that the load must bring it back from the
        // records.
        MenuScreen.lockedCells[2][0] = true;
        Player.gold = 0;
        SavedGame.load();
        assertFalse(MenuScreen.lockedCells[2][0]);
        // The gold is the sum of the two rewards: 60 + 90 = 150.
        assertEquals(60 + 90, Player.gold);
        assertEquals(4, Player.level);
        assertEquals(4, MenuScreen.gearTable[reached][5]);

        // The grid's back: from the column to the tiers, then the main menu, whose New game
        // starts level 1.
        press(256);
        frames(2);
        assertTrue(s.isEnabled(10));
        assertFalse(s.isEnabled(2));
        press(256);
        frames(2);
        assertFalse(s.isEnabled(10));
        assertTrue(s.isEnabled(2));
        newGame();
    }

    @Test
    void aFinishedLevelIsSavedAndContinuedAfterARestartOnTheCellItUnlocked() {
        newGame();
        playToResult(60);
        start();
        // The restart reads the record saved after level 1, so the start screen offers to
        // continue.
        assertEquals("A saved game was found.\nPress fire to continue.", text(16));
        press(16);
        frames(2);
        // With a saved game, menu rows 150 and 153 show and 151 and 152 are hidden.
        assertTrue(s.getWidget(150).isVisible() && s.getWidget(153).isVisible());
        assertFalse(s.getWidget(151).isVisible() || s.getWidget(152).isVisible());
        assertEquals("Continue", text(150));
        // Select stage opens the grid.
        press(2);
        press(16);
        frames(2);
        assertTrue(s.isEnabled(10));
        press(256);
        frames(2);
        assertTrue(s.isEnabled(2));
        press(1);
        press(16); // Continue
        frames(2);
        assertEquals("Visit the shop before you play?", text(431));
        // Key 8 answers the shop prompt, and play resumes on level 4, the cell the first level
        // unlocked.
        press(8);
        frames(2);
        play(4);
    }

    @Test
    void withASavedGameOptionsOfferResetGameWhichErasesTheProgress() {
        newGame();
        playToResult(60);
        assertNotNull(SavedGame.store.getRecord(SavedGame.RECORD));
        // Two backs leave the grid for the main menu; three downs then reach Options.
        press(256);
        frames(2);
        press(256);
        frames(2);
        for (int i = 0; i < 3; i++) {
            press(2);
        }
        press(16); // Options
        frames(2);
        // Four downs reach row 452, which shows only while a saved game exists.
        for (int i = 0; i < 4; i++) {
            press(2);
        }
        assertEquals("Reset game", text(452));
        assertTrue(s.getWidget(452).isVisible());
        press(16);
        frames(2);
        assertEquals("Reset all progress?", text(431));
        press(16); // Yes
        frames(2);
        assertEquals("Progress reset", text(420));
        // Yes removes both the stored record and the copy held in the stats.
        assertNull(SavedGame.store.getRecord(SavedGame.RECORD));
        assertNull(Globals.stats.getSavedGame());
        press(256);
        frames(2);
        assertTrue(s.isEnabled(33));
        assertFalse(s.getWidget(452).isVisible(), "four rows without a saved game");
        press(256);
        frames(2);
        assertTrue(s.isEnabled(2));
        // Without a saved game the main menu reverses: 151 and 152 show, and 150 and 153 are
        // hidden.
        assertTrue(s.getWidget(151).isVisible() && s.getWidget(152).isVisible());
        assertFalse(s.getWidget(150).isVisible() || s.getWidget(153).isVisible());
    }

    @Test
    void backPausesTheWorldTheTaskAndTheTimeResumeRestoresHudAndOverlayAndASuspendLeavesPlay() {
        newGame();
        // The guard is kept so that its position can be compared across the pause.
        GuardUnit guard = chaser();
        frames(10);
        press(256);
        frames(1);
        assertTrue(s.isEnabled(39));
        assertFalse(s.isEnabled(4) || s.isEnabled(21));
        int x = guard.posX;
        int z = guard.posZ;
        String time = text(54);
        // During 700 paused frames the guard does not move, the timer does not change and reward
        // 17 does not open.
        frames(700);
        assertEquals(x, guard.posX);
        assertEquals(z, guard.posZ);
        assertEquals(time, text(54));
        assertFalse(s.isEnabled(17));

        press(16); // Resume
        frames(1);
        assertFalse(s.isEnabled(39));
        assertTrue(s.isEnabled(4) && s.isEnabled(21) && s.isEnabled(22));
        frames(5);
        // Five frames after resuming, the guard's position and the timer have both moved on.
        assertNotEquals(x + "," + z, guard.posX + "," + guard.posZ);
        assertNotEquals(time, text(54));

        // A one-frame suspend ends the level: the main menu shows, the stage is null and every
        // play group is closed; a new game still starts.
        Game.suspended = true;
        frames(1);
        Game.suspended = false;
        assertTrue(s.isEnabled(2));
        assertNull(Session.stage);
        assertFalse(s.isEnabled(4) || s.isEnabled(21) || s.isEnabled(22) || s.isEnabled(7));
        newGame();
    }

    @Test
    void mapFromThePauseListShowsTheProgressThePlayerTheTaskTargetAndTheGuardsApart() {
        newGame();
        press(256);
        frames(1);
        // Five downs in the pause list reach Map, which opens group 32 in place of the list.
        for (int i = 0; i < 5; i++) {
            press(2);
        }
        press(16); // Map
        frames(1);
        assertTrue(s.isEnabled(32));
        assertFalse(s.isEnabled(39));
        // The player stands at x 160 of the 3968 the stage runs.
        assertEquals("4%", text(427));
        int[] count = new int[4];
        TreeSet<Integer> xs = new TreeSet<Integer>();
        int playerX = 0;
        int targetX = 0;
        for (Component c : s.getDrawList()) {
            // Markers are Buttons with a negative id and no text, counted by their depth.
            if (c instanceof Button marker && marker.getId() < 0 && marker.currentText == null) {
                count[marker.getDepth()]++;
                xs.add(marker.getX());
                playerX = marker.getDepth() == 0 ? marker.getX() : playerX;
                targetX = marker.getDepth() == 3 ? marker.getX() : targetX;
            }
        }
        // The count expects one marker at depth 0 (the player's), none at depth 1, two at depth 2
        // and one at depth 3 (the target's); four distinct x values mean that none of them share a
        // column.
        assertArrayEquals(new int[] {1, 0, 2, 1}, count);
        assertTrue(targetX - playerX > 150, "across the map: " + xs);
        assertEquals(4, xs.size(), "apart: " + xs);

        press(256);
        frames(1);
        assertFalse(s.isEnabled(32));
        assertTrue(s.isEnabled(39));
    }

    @Test
    void specialRunEndsInThePurchaseCheckWhichTheUnpaidServiceRefusesThenTheGridAnswersItsKeys() {
        // From the start screen, key 2 then fire picks the special run, which sets hard mode and
        // chosen index 0.
        press(2);
        press(16); // Special run
        assertTrue(MenuScreen.hardMode);
        assertEquals(0, s.getChosenIndex());
        until(() -> s.isEnabled(19));
        assertEquals("Special run complete!", text(37));
        until(() -> s.getWidget(43).isVisible());
        frames(18);
        press(16);
        frames(2);
        assertTrue(s.isEnabled(29), "the code keypad");
        assertFalse(s.isEnabled(22) || s.isEnabled(19) || s.isEnabled(2));
        // Keys 0 to 4 are entered through the second argument, with no bits; one frame passes
        // after each key.
        for (int k = 0; k < 5; k++) {
            Game.keyPressed(0, k);
            Game.keyReleased(0, k);
            frames(1);
        }
        // Key 128 submits the code; it is refused, no gems are added, and fire keeps the keypad
        // open.
        press(128);
        assertEquals("Wrong code. Try again.", text(380));
        assertEquals(0, Player.gems);
        press(16);
        assertTrue(s.isEnabled(29));
        // Back from the keypad goes to the stage grid, with hard mode off and no stage.
        press(256);
        frames(2);
        assertFalse(s.isEnabled(29) || s.isEnabled(24) || s.isEnabled(2));
        assertTrue(s.isEnabled(10), "back at the stage grid");
        assertFalse(MenuScreen.hardMode);
        assertNull(Session.stage);
        assertEquals(0, Player.gems);
        // The grid's keys still answer: the next tier, then back to the main menu.
        String tier = text(180);
        press(2);
        frames(1);
        assertNotEquals(tier, text(180));
        press(256);
        frames(2);
        assertTrue(s.isEnabled(2));
        assertFalse(s.isEnabled(10));
    }
}
