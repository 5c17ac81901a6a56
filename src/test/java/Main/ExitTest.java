/*
 * Checks that choosing the sixth main-menu entry makes the host destroy the MIDlet, so it is no
 * longer the current one.
 */
package Main;

import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void theSixthEntryDestroysTheMidlet() throws Exception {
        GameHost host = GameHost.start();
        host.toMainMenu();
        // From entry 1, LEFT wraps straight to entry 6.
        host.tap(GameHost.LEFT, "the exit entry", () -> host.menu.selectedItem == 6);
        // Kept before FIRE, so the wait compares against the instance that was running.
        GameMID game = GameMID.instance;
        host.press(GameHost.FIRE);
        GameHost.waitFor("the host to take the MIDlet down", 10, () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
