/*
 * Writes saved progress and best times, then opens the stage map. It checks the node frames, the
 * loaded best time and cursor wrapping over twelve levels, then checks that a level past the
 * reached one does not start while the reached one does.
 */
package Main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StageMapTest {

    @Test
    public void savedProgressOpensReachedLevelsAndOnlyThoseStart() throws Exception {
        GameHost host = GameHost.start();
        host.toMainMenu();
        // Written once the menu is up, so the stage map reads these values when it opens.
        GameHost.writeRecords("iecphoenixRMS0", 3, 50, 0, 0, 0);
        GameHost.writeRecords("iecphoenixRMS11", 0, 40, 41, 42, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        host.choose(2);
        Sprite[] nodes = (Sprite[]) GameHost.get(host.menu, "nodes");
        GameHost.waitFor("the stage map", 10, () -> host.menu.state == 2 && nodes[3].frameIndex == 1);
        for (int i = 0; i < 12; i++) {
            // Levels 1 to 3 show frame 0, level 4 frame 1, and levels 5 to 12 frame 2.
            assertEquals("level " + (i + 1), i < 3 ? 0 : i == 3 ? 1 : 2, nodes[i].frameIndex);
        }
        // The times record at index 3 (value 42) is loaded into bestTimes.
        assertEquals(42, GameView2.bestTimes[3]);
        assertEquals(0, host.menu.level);

        host.tap(GameHost.LEFT, "left to wrap to level 12", () -> host.menu.level == 11);
        host.tap(GameHost.RIGHT, "right to wrap to level 1", () -> host.menu.level == 0);
        for (int level = 1; level <= 4; level++) {
            int next = level;
            host.tap(GameHost.RIGHT, "level " + (next + 1), () -> host.menu.level == next);
        }
        // The cursor is on level 5, past the reached level, so FIRE keeps the map open and the
        // game in state 0.
        host.press(GameHost.FIRE);
        host.release(GameHost.FIRE);
        Thread.sleep(1000);
        assertEquals(0, host.game.gameState);
        assertEquals(2, host.menu.state);

        host.tap(GameHost.LEFT, "level 4", () -> host.menu.level == 3);
        host.press(GameHost.FIRE);
        host.release(GameHost.FIRE);
        host.waitForPlay();
        assertEquals(4, host.game.level);
    }
}
