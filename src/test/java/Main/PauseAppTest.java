/*
 * Holds LEFT during play, then has the host pause the MIDlet directly. It checks that the game
 * pauses at once, drops the held key and stops the music, and that the right soft key resumes
 * play.
 */
package Main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseAppTest {

    @Test
    public void theHostPausingTheMidletPausesTheGame() throws Exception {
        GameHost host = GameHost.start();
        host.newGame();
        Player music = host.menu.music.player;
        GameHost.waitFor("the music to play", 10, () -> music.getState() == Player.STARTED);
        host.press(GameHost.LEFT);
        GameHost.waitFor("the phoenix steered left", 10, () -> (Boolean) GameHost.get(host.game, "moveLeftHeld"));

        // pauseApp runs on the test thread, so paused is checked right after it without waiting.
        MIDletBridge.getMIDletAccess(GameMID.instance).pauseApp();
        assertTrue(host.game.paused);
        assertFalse((Boolean) GameHost.get(host.game, "moveLeftHeld"));
        GameHost.waitFor("the music to stop", 10, () -> music.getState() == Player.PREFETCHED);
        // Released only after the checks, so moveLeftHeld being false comes from the pause and not
        // from the key release.
        host.release(GameHost.LEFT);
        host.tap(GameHost.SOFT_RIGHT, "the game to resume", () -> !host.game.paused);
    }
}
