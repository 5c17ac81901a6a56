/*
 * Walks the pause menu's five entries, starting with cursor wrapping under UP and DOWN. It opens
 * the volume, about and help screens, which switch to the menu view with gameState 0, and goes
 * back to the still-paused game. It then resumes, restarts the level after eating a fruit, and
 * leaves through the loading screen (state 13) to the main menu with the game loop still running.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseMenuTest {

    @Test
    public void pauseMenuMovesRestartsOpensScreensResumesAndLeaves() throws Exception {
        GameHost host = GameHost.start();
        host.newGame();
        host.pause();
        assertEquals(0, host.game.menuCursor);
        host.tap(GameHost.UP, "the cursor to wrap to the last entry", () -> host.game.menuCursor == 4);
        host.tap(GameHost.DOWN, "the cursor to wrap to the first entry", () -> host.game.menuCursor == 0);
        host.tap(GameHost.DOWN, "the cursor on main menu", () -> host.game.menuCursor == 1);
        host.tap(GameHost.DOWN, "the cursor on volume", () -> host.game.menuCursor == 2);

        host.tap(GameHost.FIRE, "the volume screen", () -> host.menu.state == 3 && host.game.gameState == 0);
        // Going back is tapped while the game loop sleeps between frames, the moment the menu
        // images are released on the key's thread.
        host.tapBetweenFrames(GameHost.FIRE, "the paused game", () -> host.game.gameState == 1 && host.menu.state == 0);
        host.tap(GameHost.DOWN, "the cursor on about", () -> host.game.menuCursor == 3);
        // The about entry opens with the left soft key.
        host.tap(GameHost.SOFT_LEFT, "the about text", () -> host.menu.state == 5 && host.game.gameState == 0);
        host.tapBetweenFrames(GameHost.SOFT_RIGHT, "the paused game", () -> host.game.gameState == 1 && host.menu.state == 0);
        host.tap(GameHost.DOWN, "the cursor on help", () -> host.game.menuCursor == 4);
        host.tap(GameHost.FIRE, "the help", () -> host.menu.state == 4 && host.game.gameState == 0);
        host.tapBetweenFrames(GameHost.SOFT_RIGHT, "the paused game", () -> host.game.gameState == 1 && host.menu.state == 0);
        assertTrue(host.game.paused);

        host.tap(GameHost.SOFT_RIGHT, "the game to resume", () -> !host.game.paused);
        // One fruit is eaten so the restart can be seen resetting collectedCount to 0.
        host.eat(0);
        host.pause();
        host.tap(GameHost.DOWN, "the cursor on restart", () -> host.game.menuCursor == 0);
        // Restart returns to phase 0 on the same level, unpaused.
        host.tap(GameHost.FIRE, "the level to restart", () -> !host.game.paused
                && GameHost.getInt(host.game, "phase") == 0 && host.game.collectedCount == 0);
        assertEquals(1, host.game.level);

        host.waitForPlay();
        host.pause();
        host.tap(GameHost.DOWN, "the cursor on main menu", () -> host.game.menuCursor == 1);
        host.tap(GameHost.FIRE, "the loading screen", () -> host.game.gameState == 13);
        host.toMainMenu();
        // Leaving through the loading screen must not end the game loop thread.
        GameHost.assertGameLoopRuns();
    }
}
