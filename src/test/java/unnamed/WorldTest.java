/*
 * Builds small levels in code and runs them frame by frame to check guards. The guards chase
 * around blocked tiles, walk a route of waypoints, carry an object, and take hits and die. The map
 * overlay marks the guard and its home. setUp gives a new Fixture and resets GuardUnit's ranges
 * and Actor's search box before each test, since these are static and
 * pathSearchKeepsInsideItsBoxSoAGapOutsideItIsNotTaken narrows searchRadiusZ. level replaces
 * Session.stage, and guard() and object() look objects up in it.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The world of a level (guards, waypoints) and the map overlay that shows it. */
class WorldTest {
    /**
     * World units per tile; a position such as x 24 lies in tile column 1.
     */
    private static final int TILE = 16;
    @TempDir
    Path records;
    private Fixture fx;

    @BeforeEach
    void setUp() {
        fx = new Fixture(records);
        GuardUnit.attackRange = 40;
        GuardUnit.safeRange = 400;
        GuardUnit.chaseRange = 8;
        Actor.searchRadiusX = 160;
        Actor.searchRadiusZ = 80;
        // The guard's walk frame: speed code 4, about 3 units a frame.
        Sprite.define(1, 3, 122, new short[][] {{0, 8, 8, 100, 4}});
    }

    /** A level start: the world joins the screen as its panel and loads its tiles and objects. */
    private Stage level(int columns, short[] tiles, short[]... objects) {
        // A new Stage each call, so a second level in one test drops the first; the row count is
        // tiles.length / columns, for example 40 / 10 = 4.
        Session.stage = new Stage(fx.screen);
        Session.stage.load(TILE, columns, tiles.length / columns, tiles, objects);
        return Session.stage;
    }

    private static short[] ground(int count, int terrain) {
        short[] tiles = new short[count];
        Arrays.fill(tiles, (short) terrain);
        return tiles;
    }

    private static short[] player(int x, int z) {
        return new short[] {0, 1, 0, (short) x, (short) z, 2};
    }

    /**
     * The guard always has id 10 with 7 at index 2, which is what guard() looks up.
     */
    private static short[] guard(int x, int z, int health, int behaviour, int start, int home, int carried) {
        return new short[] {55, 10, 7, (short) x, (short) z, 0, 1, 0, 0, (short) health, (short) start, (short) home, -1, 0, 0,
            (short) behaviour, (short) carried, 0};
    }

    private static short[] prop(int id, int x, int z, int duration, int action, int linked, int next) {
        return new short[] {7, (short) id, 7, (short) x, (short) z, (short) duration, (short) action, (short) linked, (short) next, 0, 300};
    }

    /**
     * Null once the guard has left the world, which the hit test relies on.
     */
    private static GuardUnit guard() {
        return (GuardUnit) Session.stage.findObject(10, 7);
    }

    private static Actor object(int id) {
        return (Actor) Session.stage.findObject(id, -1);
    }

    @Test
    void guardWaitsOutItsStartTimerThenChasesThePlayerToHalfTheAttackRange() {
        level(10, ground(40, 0), player(140, 24), guard(20, 24, 3, 1, 0, 0, 0));
        // 85 frames leave the guard at its start x of 20; the next 60 bring it within attackRange
        // >> 1, 20 units, of the player.
        fx.frames(85);
        assertEquals(20, guard().posX);
        fx.frames(60);
        GuardUnit g = guard();
        assertTrue(Entity.distanceBetween(g, Session.player) < GuardUnit.attackRange >> 1, "at " + g.posX);
        assertEquals(0, g.stateCode);
        assertEquals(121, g.anim);
        fx.frames(30);
        assertEquals(0, g.stateCode);
    }

    /** A wall down column 4 with its one gap in the bottom row, guard and player either side. */
    private static short[] walled(int terrain) {
        short[] tiles = ground(50, terrain);
        for (int row = 0; row < 4; row++) {
            tiles[row * 10 + 4] |= 0x100;
        }
        return tiles;
    }

    @Test
    void chasingGuardFindsAPathRoundBlockedTiles() {
        // Guard in column 1 and player in column 7, on opposite sides of the wall.
        Stage stage = level(10, walled(2), player(120, 24), guard(24, 24, 3, 1, 0, 0, 0));
        int deepest = 0;
        for (int i = 0; i < 400; i++) {
            fx.frames(1);
            GuardUnit g = guard();
            assertFalse(stage.isBlocked(g.posX, g.posZ), "in the wall at " + g.posX + "," + g.posZ);
            deepest = Math.max(deepest, g.posZ);
        }
        // Reaching z 64 means the guard entered row 4, the only gap.
        assertTrue(deepest >= 4 * TILE, "went through the gap");
        assertTrue(Entity.distanceBetween(guard(), Session.player) < GuardUnit.attackRange);
    }

    @Test
    void pathSearchKeepsInsideItsBoxSoAGapOutsideItIsNotTaken() {
        // With a radius of 24 around z 24, the search covers z 0 to 48 and never reaches the gap
        // at z 64, so the guard does not move.
        Actor.searchRadiusZ = 24;
        level(10, walled(2), player(120, 24), guard(24, 24, 3, 1, 0, 0, 0));
        fx.frames(300);
        assertEquals(24, guard().posX);
        assertEquals(24, guard().posZ);
    }

    @Test
    void guardWalksItsRouteDoingEachWaypointsActionAndParksAtHome() {
        // Waypoint 1 chains to 2 and 2 to 3 (the last argument of prop), and the guard's home is
        // 3. Waypoint 1 acts with 5 on object 4 for 300, and waypoint 2 with 6 on object 5 for
        // 200.
        level(10, ground(40, 0), player(80, 56), guard(8, 8, 3, 2, 1, 3, 0),
            prop(1, 40, 8, 300, 5, 4, 2), prop(2, 100, 8, 200, 6, 5, 3), prop(3, 140, 40, 0, 0, 0, 0),
            prop(4, 20, 60, 0, 0, 0, 0), prop(5, 150, 60, 0, 0, 0, 0));
        List<Integer> states = new ArrayList<Integer>();
        for (int i = 0; i < 250; i++) {
            fx.frames(1);
            int state = guard().stateCode;
            if (states.isEmpty() || states.get(states.size() - 1) != state) {
                states.add(state);
            }
        }
        assertEquals(Arrays.asList(0, 1, 6, 1, 7, 1, 3), states);
        assertEquals(140, guard().posX);
        assertEquals(40, guard().posZ);
        // Object 5 ends at waypoint 2's position, 100,8.
        Actor moved = object(5);
        assertEquals(100, moved.posX);
        assertEquals(8, moved.posZ);
        assertFalse(object(4).canUse());
        // A route whose first waypoint is missing: the guard stays where it stands.
        level(10, ground(40, 0), player(80, 56), guard(8, 8, 3, 2, 9, 3, 0));
        fx.frames(150);
        assertEquals(8, guard().posX);
        assertEquals(8, guard().posZ);
    }

    @Test
    void guardCarriesItsObjectWhileThePlayerIsNearAndLetsGoWhenThePlayerDies() {
        // The guard carries object 6, and the player stands 60 units away.
        level(10, ground(40, 0), player(120, 24), guard(60, 24, 3, 3, 0, 0, 6), prop(6, 30, 24, 0, 0, 0, 0));
        fx.frames(95);
        GuardUnit g = guard();
        assertEquals(8, g.stateCode);
        assertEquals(127, g.anim);
        assertEquals(4, g.heading);
        Session.player.dead = true;
        fx.frames(1);
        assertEquals(0, g.stateCode);
        assertEquals(121, g.anim);
        assertEquals(0, g.heading);
    }

    @Test
    void hitGuardIsAlertedThenDiesAndLeavesTheWorld() {
        level(10, ground(40, 0), player(120, 24), guard(60, 24, 3, 0, 0, 0, 0));
        GuardUnit g = guard();
        // One hit takes health 3 down to 1 and plays sound 41.
        g.applyDamage(Session.player);
        assertEquals(1, g.health);
        assertEquals(Arrays.asList(41), Sound.played);
        assertNull(g.getCarrier());
        fx.frames(8);
        assertSame(g, g.getCarrier());
        g.applyDamage(Session.player);
        g.applyDamage(Session.player);
        assertEquals(Arrays.asList(41, 41), Sound.played);
        // After the killing hits the guard is still found; it leaves the world and the draw list
        // only on the next frame.
        assertSame(g, guard());
        fx.frames(1);
        assertNull(guard());
        assertFalse(fx.screen.getDrawList().contains(g));
    }

    // The map overlay (group 32): page 33 holds the percent text 427 and the stage image 428.

    private void mapPage() {
        // Record 302 is widget 427 (the percent text) and record 300 is widget 428 (the stage
        // image).
        fx.page(33, Pages.concat(
            Pages.record(302, 427, 20, 20, 0, 1, 60, 20, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 0, 0),
            Pages.record(300, 428, 100, 150, 0, 1, 35, 0, 0, -1, -1, 0)), Pages.bytes(0));
    }

    /** What a level start does for the map once the world is loaded (level index 0: scale 170/1000). */
    private void startMap() {
        fx.screen.initMinimap();
        fx.screen.layoutPanels();
    }

    private void openMap() {
        fx.screen.postEventValue(602, 32);
    }

    /** The map markers on the screen: x,y@layer (0 player, 2 targets, 3 focus). */
    private TreeSet<String> markers() {
        // A sorted set, so the order on the draw list does not matter and two markers at one place
        // count once.
        TreeSet<String> out = new TreeSet<String>();
        for (Component c : fx.screen.getDrawList()) {
            // Widgets with negative ids are the markers the map adds.
            if (c instanceof Button b && b.getId() < 0) {
                out.add(b.getX() + "," + b.getY() + "@" + b.getDepth());
            }
        }
        return out;
    }

    @Test
    void mapMarksAGuardTasksGuardAndItsHomeUntilTheGuardDies() {
        mapPage();
        // The guard has health 1, so one hit kills it, and its home is object 3.
        level(10, ground(40, 0), player(80, 56), new short[] {9, 30, 0, 0, 0, 6, 10, 1, 10},
            guard(60, 8, 1, 0, 0, 3, 0), prop(3, 140, 40, 0, 0, 0, 0));
        startMap();
        fx.frames(1);
        openMap();
        assertEquals("50%", fx.widget(427).currentText);
        assertEquals(new TreeSet<String>(Arrays.asList("100,154@0", "97,146@2", "110,151@3")), markers());
        guard().applyDamage(Session.player);
        fx.frames(1);
        openMap();
        // Once the guard has died, only the player marker is left.
        assertEquals(new TreeSet<String>(Arrays.asList("100,154@0")), markers());
    }
}
