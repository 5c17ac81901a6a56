/*
 * Follows start-up through the first logo (menu state 21) and the second (state 22) to the main
 * menu, which opens on entry 1 with the game loop alive.
 */
package Main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest {

    @Test
    public void logosFadeInAndOutThenTheMainMenu() throws Exception {
        GameHost host = GameHost.start();
        GameHost.waitFor("the first logo", 10, () -> host.menu.state == 21);
        GameHost.waitFor("the second logo", 30, () -> host.menu.state == 22);
        host.toMainMenu();
        assertEquals(1, host.menu.selectedItem);
        GameHost.assertGameLoopRuns();
    }
}
