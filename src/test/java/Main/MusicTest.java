/*
 * Checks that the MIDI resource parses and that the menu's player is a prefetched MIDI player at
 * the main menu. It then checks that the player starts looping when play begins, drops back to
 * prefetched on pause, and starts again when the right soft key resumes.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.sound.midi.MidiSystem;

import org.junit.Test;

public class MusicTest {

    @Test
    public void musicComesFromTheMidiFileLoopsInPlayAndStopsOnPause() throws Exception {
        // Parsed with javax.sound.midi before any host starts, independent of the emulator.
        assertTrue(MidiSystem.getSequence(GameMID.class.getResourceAsStream("/phoenix.mid")).getTracks().length > 0);
        GameHost host = GameHost.start();
        host.toMainMenu();
        Player player = host.menu.music.player;
        assertEquals("audio/midi", player.getContentType());
        assertEquals(Player.PREFETCHED, player.getState());

        host.newGame();
        GameHost.waitFor("the music to play", 10, () -> player.getState() == Player.STARTED);
        // A loop count of -1 means the player repeats indefinitely.
        assertEquals(-1, GameHost.getInt(player, "iLoopCount"));
        host.pause();
        GameHost.waitFor("the music to stop", 10, () -> player.getState() == Player.PREFETCHED);
        host.tap(GameHost.SOFT_RIGHT, "the music to play again", () -> player.getState() == Player.STARTED);
    }
}
