/*
 * Plays a new game through all twelve levels by eating fruit until the game raises its game-over
 * flag. It then checks three things: the ending returns to the main menu with the game loop still
 * alive, saved progress records level 12, and the stage map shows every level with a best time.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

    @Test
    public void clearingLevelTwelvePlaysTheEndingAndReturnsToAWorkingMenu() throws Exception {
        GameHost host = GameHost.start();
        host.newGame();
        // Each poll stops on gameOverFlag first. While a level is not yet cleared and the bar
        // still has free slots, it eats a frame-1 fruit; between levels it only waits.
        GameHost.waitFor("all twelve levels cleared", 400, () -> {
            if ((Boolean) GameHost.get(host.game, "gameOverFlag")) {
                return true;
            }
            if (!(Boolean) GameHost.get(host.game, "levelCleared")
                    && host.game.collectedCount < GameHost.getInt(host.game, "progressSlots")) {
                host.eat(1);
            }
            return false;
        });
        assertEquals(12, host.game.level);
        host.toMainMenu();
        GameHost.assertGameLoopRuns();
        assertEquals(12, GameHost.readRecords("iecphoenixRMS0")[0]);

        host.choose(2);
        Sprite[] nodes = (Sprite[]) GameHost.get(host.menu, "nodes");
        GameHost.waitFor("the stage map with all levels", 10, () -> host.menu.state == 2 && nodes[11].frameIndex == 1);
        for (int level = 1; level <= 12; level++) {
            // Levels 1 to 11 show node frame 0 and level 12 shows frame 1.
            assertEquals("level " + level, level < 12 ? 0 : 1, nodes[level - 1].frameIndex);
            assertTrue("best time of level " + level, GameView2.bestTimes[level] > 0);
        }
        GameHost.assertGameLoopRuns();
    }
}
