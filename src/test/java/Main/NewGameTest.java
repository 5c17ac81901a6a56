/*
 * Starts level 1 from the main menu and follows each step: the loading screen (state 12), play
 * (state 1), the phoenix reaching the screen bottom, play phase 2, and the phoenix rising. It then
 * holds LEFT and RIGHT in turn, checking the sprite's draw mode and that it moves only with the
 * key until it wraps to the opposite edge.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void levelOneLoadsThePhoenixFallsRisesAndSteersAcrossTheEdges() throws Exception {
        GameHost host = GameHost.start();
        host.choose(1);
        GameHost.waitFor("the loading screen", 10, () -> host.game.gameState == 12);
        GameHost.waitFor("level 1", 30, () -> host.game.gameState == 1);
        assertEquals(1, host.game.level);
        Sprite player = (Sprite) GameHost.get(host.game, "player");
        GameHost.waitFor("the phoenix at the bottom", 30, () -> player.y == GameConfig.screenHeight);
        host.waitForPlay();
        GameHost.waitFor("the phoenix to rise", 10, () -> player.y < GameConfig.screenHeight - 40);

        host.press(GameHost.LEFT);
        GameHost.waitFor("the phoenix mirrored, moving left", 10, () -> player.drawMode == 1);
        steerAcrossTheEdge(player, -1);
        host.release(GameHost.LEFT);
        host.press(GameHost.RIGHT);
        GameHost.waitFor("the phoenix as drawn, moving right", 10, () -> player.drawMode == 0);
        steerAcrossTheEdge(player, 1);
        host.release(GameHost.RIGHT);
    }

    /** Follows x while the key is held: it moves one way only, until it wraps to the other edge. */
    private static void steerAcrossTheEdge(Sprite player, int direction) throws Exception {
        // One-element arrays hold the values the lambda updates between polls.
        int[] last = {player.x};
        boolean[] moved = {false};
        GameHost.waitFor("the phoenix to wrap at the edge", 20, () -> {
            int x = player.x;
            // The step is signed along the key's direction, so positive means moving with the key.
            // For example, moving left from x 100 to 96 with direction -1 gives a step of 4.
            int step = (x - last[0]) * direction;
            last[0] = x;
            // A step back of more than half the screen width is the wrap, for example x going from
            // 2 to screenWidth minus 3 while moving left.
            if (step < -GameConfig.screenWidth / 2) {
                return true;
            }
            assertTrue("moved against the key: " + step, step >= 0);
            moved[0] |= step > 0;
            return false;
        });
        // Requires real movement with the key, not just a wrap.
        assertTrue(moved[0]);
    }
}
