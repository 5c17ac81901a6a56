/*
 * Opens the volume screen from the main menu and checks it starts at 3. It steps LEFT down to 0
 * and RIGHT up to 8 with one extra press past each end to check clamping, then FIRE returns to the
 * menu.
 */
package Main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VolumeTest {

    @Test
    public void leftAndRightChangeTheVolumeBetweenZeroAndEight() throws Exception {
        GameHost host = GameHost.start();
        host.choose(3);
        GameHost.waitFor("the volume screen", 10, () -> host.menu.state == 3);
        assertEquals(3, host.menu.volumeLevel);
        for (int level = 2; level >= -1; level--) {
            // The extra press at level -1 expects the volume to stay at 0.
            int expected = Math.max(level, 0);
            host.tap(GameHost.LEFT, "volume " + expected, () -> host.menu.volumeLevel == expected);
        }
        for (int level = 1; level <= 9; level++) {
            // The ninth press expects the volume to stay at 8.
            int expected = Math.min(level, 8);
            host.tap(GameHost.RIGHT, "volume " + expected, () -> host.menu.volumeLevel == expected);
        }
        // The pause gives any late change past 8 time to show before the check.
        Thread.sleep(200);
        assertEquals(8, host.menu.volumeLevel);
        host.tap(GameHost.FIRE, "the menu again", () -> host.menu.state == 0);
    }
}
