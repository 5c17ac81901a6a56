/*
 * Eats fruit of frames 0 and 3, which each add one to the bar, then frames 14 and 15, which each
 * take one away. With fruit kept out of play, it checks that the empty bar brings game over only
 * after more than 14 seconds, without pausing the game.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StrengthTest {

    @Test
    public void goodFruitFillsBadFruitEmptiesAndAnEmptyBarEndsTheGameAfterFifteenSeconds() throws Exception {
        GameHost host = GameHost.start();
        host.newGame();
        host.eat(0);
        host.eat(3);
        assertEquals(2, host.game.collectedCount);
        host.eat(14);
        assertEquals(1, host.game.collectedCount);
        host.eat(15);
        assertEquals(0, host.game.collectedCount);

        long emptied = System.currentTimeMillis();
        GameHost.waitFor("game over", 40, () -> {
            // Fruit is hidden on every poll because the game brings it back as it scrolls in, so
            // nothing can refill the bar.
            host.hideFruit();
            assertEquals(0, host.game.collectedCount);
            return (Boolean) GameHost.get(host.game, "gameOverShown");
        });
        long waited = System.currentTimeMillis() - emptied;
        assertTrue("game over after " + waited + " ms", waited > 14000);
        assertFalse(host.game.paused);
    }
}
