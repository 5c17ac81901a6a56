/*
 * Steps through the six main-menu entries with LEFT and RIGHT, checking that the selection wraps
 * between entry 6 and entry 1 in both directions.
 */
package Main;

import org.junit.Test;

public class MainMenuTest {

    @Test
    public void leftAndRightStepThroughTheSixEntriesAndWrap() throws Exception {
        GameHost host = GameHost.start();
        host.toMainMenu();
        host.tap(GameHost.LEFT, "left to wrap to the last entry", () -> host.menu.selectedItem == 6);
        host.tap(GameHost.RIGHT, "right to wrap to the first entry", () -> host.menu.selectedItem == 1);
        for (int item = 2; item <= 6; item++) {
            // Copied to an effectively final local so the lambda can capture it.
            int next = item;
            host.tap(GameHost.RIGHT, "entry " + next, () -> host.menu.selectedItem == next);
        }
        host.tap(GameHost.LEFT, "left back to entry 5", () -> host.menu.selectedItem == 5);
    }
}
