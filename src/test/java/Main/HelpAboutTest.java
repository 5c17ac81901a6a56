/*
 * Opens help from the main menu and checks that every wrapped line fits the text width. It holds
 * DOWN and then UP to scroll to each end, then checks that the four-line about text does not
 * scroll at all.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class HelpAboutTest {

    @Test
    public void textIsSplitToTheScreenAndScrollsWithinItsLength() throws Exception {
        GameHost host = GameHost.start();
        host.choose(4);
        GameHost.waitFor("the help", 10, () -> host.menu.state == 4 && host.menu.textLines.size() > 10);
        for (int i = 0; i < host.menu.textLines.size(); i++) {
            assertTrue(GameView.font.stringWidth((String) host.menu.textLines.elementAt(i)) <= host.menu.textWidth);
        }
        // The scroll limit is the number of lines times one and a half font heights, minus the
        // view height. For example, 40 lines of a 12-pixel font give 720 minus viewHeight.
        int end = host.menu.textLines.size() * GameView.font.getHeight() * 3 / 2 - GameConfig.viewHeight;
        host.press(GameHost.DOWN);
        GameHost.waitFor("the help to scroll to its end", 30, () -> host.menu.scrollOffset == end);
        // Keeps the key held past the end, so the offset must stop at the limit rather than run
        // beyond it.
        Thread.sleep(300);
        host.release(GameHost.DOWN);
        assertEquals(end, host.menu.scrollOffset);
        host.press(GameHost.UP);
        GameHost.waitFor("the help to scroll back to its start", 30, () -> host.menu.scrollOffset == 0);
        Thread.sleep(300);
        host.release(GameHost.UP);
        assertEquals(0, host.menu.scrollOffset);
        host.tap(GameHost.SOFT_RIGHT, "the menu again", () -> host.menu.state == 0);

        host.choose(5);
        GameHost.waitFor("the about text", 10, () -> host.menu.state == 5 && host.menu.textLines.size() == 4);
        assertEquals("Copyright, 2011", host.menu.textLines.elementAt(2));
        host.press(GameHost.DOWN);
        // The about text fits the view, so holding DOWN leaves the offset at 0.
        Thread.sleep(500);
        host.release(GameHost.DOWN);
        assertEquals(0, host.menu.scrollOffset);
        host.tap(GameHost.SOFT_RIGHT, "the menu again", () -> host.menu.state == 0);
    }
}
