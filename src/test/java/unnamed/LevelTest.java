package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A level as the shipped game plays it: started with the keys, its world, pause, map and result. */
class LevelTest {
    @TempDir
    static Path dir;
    Fixture f;
    MenuScreen s;

    @BeforeEach
    void open() {
        f = new Fixture(dir);
        for (int r = 1; r <= 3; r++) {
            SavedGame.store.deleteRecord(r);
        }
        Session.stage = null;
        s = f.screen;
        GameCanvas.open(f.game, s);
        frames(2);
        press(16); // the start screen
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
            assertTrue(n < 2000, "waited too long");
            frames(1);
        }
    }

    /** A new game from the main menu, past its intro banner. */
    void newGame() {
        press(16);
        assertEquals(1, s.getChosenIndex());
        assertNotNull(Session.stage);
        assertTrue(s.isEnabled(4) && s.isEnabled(9) && s.isEnabled(21) && s.isEnabled(22));
        until(() -> !s.isEnabled(9));
    }

    GuardUnit chaser() {
        return (GuardUnit) Session.stage.findObject(10, 7);
    }

    /**
     * The level runs its task out, then its reward, bonus, closing and result; fire on the result
     * shows the new stage panel, then play stops and the stage grid opens (finishStage).
     */
    void playToResult() {
        until(() -> s.isEnabled(17));
        until(() -> s.isEnabled(14));
        until(() -> s.isEnabled(19));
        assertEquals("Stage clear!", s.getWidget(37).currentText);
        until(() -> s.getWidget(43).isVisible());
        frames(18);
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
        for (int i = 0; i < MenuScreen.frameData2.length; i++) {
            reached = MenuScreen.frameData2[i][3] == 2 && MenuScreen.frameData2[i][5] == 1 ? i : reached;
            beyond = MenuScreen.frameData2[i][3] == 4 && MenuScreen.frameData2[i][5] == 2 ? i : beyond;
        }
        newGame();
        playToResult();
        assertFalse(MenuScreen.cellEnabled[1][0]);
        assertEquals("City", s.getWidget(89).currentText);
        // Level 1 reached: the shop rows needing level 2 unlock, the notice shows on the grid
        // until the next key there.
        assertEquals(4, MenuScreen.frameData2[reached][5]);
        assertEquals(2, MenuScreen.frameData2[beyond][5]);
        Widget notice = s.getWidget(425);
        assertEquals("New items are in the shop!", notice.currentText);
        assertTrue(s.getDrawList().contains(notice));
        assertTrue(notice.isVisible());
        // The grid stands on the cell just unlocked, tier 1, column 0: the next one is locked,
        // back to it, fire.
        press(2);
        assertFalse(notice.isVisible());
        press(16);
        frames(2);
        assertTrue(s.isEnabled(10));
        assertNull(Session.stage);
        press(1);
        press(16);
        frames(2);
        assertEquals(4, s.getChosenIndex());
        assertTrue(s.isEnabled(22) && s.isEnabled(4));
        assertFalse(s.isEnabled(10));
        assertTrue(MenuScreen.cellEnabled[2][0]);
        playToResult();
        assertFalse(MenuScreen.cellEnabled[2][0]);

        MenuScreen.cellEnabled[2][0] = true;
        Player.gold = 0;
        SavedGame.load();
        assertFalse(MenuScreen.cellEnabled[2][0]);
        assertEquals(60 + 90, Player.gold);
        assertEquals(4, Player.level);
        assertEquals(4, MenuScreen.frameData2[reached][5]);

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
    void backPausesTheWorldAndTheTaskAndResumeRestoresHudAndOverlay() {
        newGame();
        GuardUnit guard = chaser();
        frames(10);
        press(256);
        frames(1);
        assertTrue(s.isEnabled(39));
        assertFalse(s.isEnabled(4) || s.isEnabled(21));
        int x = guard.posX;
        int z = guard.posZ;
        frames(700);
        assertEquals(x, guard.posX);
        assertEquals(z, guard.posZ);
        assertFalse(s.isEnabled(17));

        press(16); // Resume
        frames(1);
        assertFalse(s.isEnabled(39));
        assertTrue(s.isEnabled(4) && s.isEnabled(21) && s.isEnabled(22));
        frames(5);
        assertNotEquals(x + "," + z, guard.posX + "," + guard.posZ);
        until(() -> s.isEnabled(17));
        until(() -> !s.isEnabled(17));
    }

    @Test
    void mapFromThePauseListShowsTheProgressThePlayerTheTaskTargetAndTheGuards() {
        newGame();
        press(256);
        frames(1);
        for (int i = 0; i < 5; i++) {
            press(2);
        }
        press(16); // Map
        frames(1);
        assertTrue(s.isEnabled(32));
        assertFalse(s.isEnabled(39));
        // The player stands at x 40 of the 240 the stage runs.
        assertEquals("16%", s.getWidget(427).currentText);
        int[] count = new int[4];
        int playerX = 0;
        int targetX = 0;
        for (Component c : s.getDrawList()) {
            if (c instanceof Button && ((Button) c).getId() < 0 && ((Button) c).currentText == null) {
                Button marker = (Button) c;
                count[marker.getDepth()]++;
                playerX = marker.getDepth() == 0 ? marker.getX() : playerX;
                targetX = marker.getDepth() == 3 ? marker.getX() : targetX;
            }
        }
        assertArrayEquals(new int[] {1, 0, 2, 1}, count);
        assertTrue(playerX < targetX);

        press(256);
        frames(1);
        assertFalse(s.isEnabled(32));
        assertTrue(s.isEnabled(39));
    }

    @Test
    void specialRunEndsInThePurchaseCheckWhichTheUnpaidServiceRefusesThenTheGrid() {
        press(2);
        press(16); // Special run
        assertTrue(MenuScreen.hardMode);
        assertEquals(0, s.getChosenIndex());
        until(() -> s.isEnabled(19));
        assertEquals("Special run complete!", s.getWidget(37).currentText);
        until(() -> s.getWidget(43).isVisible());
        frames(18);
        press(16);
        frames(2);
        assertNull(s.firstInGroup(0), "the purchase check frees group 0");
        assertTrue(s.isEnabled(29), "the code keypad");
        assertFalse(s.isEnabled(22) || s.isEnabled(19) || s.isEnabled(2));
        for (int k = 0; k < 5; k++) {
            Game.keyPressed(0, k);
            Game.keyReleased(0, k);
            frames(1);
        }
        press(128);
        assertEquals("Wrong code. Try again.", s.getWidget(380).currentText);
        assertEquals(0, Player.gems);
        press(16);
        assertTrue(s.isEnabled(29));
        press(256);
        frames(2);
        assertFalse(s.isEnabled(29) || s.isEnabled(24) || s.isEnabled(2));
        assertTrue(s.isEnabled(10), "back at the stage grid");
        assertFalse(MenuScreen.hardMode);
        assertNull(Session.stage);
        assertEquals(0, Player.gems);
    }
}
