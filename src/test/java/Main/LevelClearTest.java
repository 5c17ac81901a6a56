/*
 * Fills the bar on level 1 by eating frame-1 fruit and checks that level 2 starts. It checks that
 * level 1's best time is saved in both the times store and the progress store, and that eating on
 * level 2 counts again from zero.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelClearTest {

    @Test
    public void aFullBarClearsTheLevelAndSavesItsBestTimeAndTheProgress() throws Exception {
        GameHost host = GameHost.start();
        host.newGame();
        // progressSlots is the bar's capacity; eating stops once collectedCount reaches it.
        while (host.game.collectedCount < GameHost.getInt(host.game, "progressSlots")) {
            host.eat(1);
        }
        GameHost.waitFor("level 2", 30, () -> host.game.level == 2);
        assertTrue(GameView2.bestTimes[1] >= 3);

        // The store holds one record per bestTimes entry: index 1 holds level 1's time, and index
        // 2 is still 0.
        int[] times = GameHost.readRecords("iecphoenixRMS11");
        assertEquals(GameView2.bestTimes.length, times.length);
        assertEquals(GameView2.bestTimes[1], times[1]);
        assertEquals(0, times[2]);
        int[] progress = GameHost.readRecords("iecphoenixRMS0");
        assertEquals(5, progress.length);
        assertEquals(1, progress[0]);
        assertEquals(GameView2.bestTimes[1], progress[1]);

        // Waits for play phase 2 with an empty, uncleared bar, so the next fruit counts on level
        // 2.
        GameHost.waitFor("level 2 to play on", 30, () -> GameHost.getInt(host.game, "phase") == 2
                && host.game.collectedCount == 0 && !(Boolean) GameHost.get(host.game, "levelCleared"));
        host.eat(2);
        assertEquals(1, host.game.collectedCount);
    }
}
