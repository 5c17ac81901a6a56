/*
 * Unit checks of sprite collision, drawing and frame bounds, text wrapping, random ranges and the
 * record-store wrapper. The host is started once for the whole class so that images, fonts and
 * record stores exist, and each test builds its own objects.
 */
package Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the jobs rest on, in the host that gives them images, fonts and record stores. */
public class RulesTest {

    /**
     * Two 20 by 20 frames side by side; each row gives x, y, width and height in the sheet.
     */
    private static final int[][] FRAMES = {{0, 0, 20, 20}, {20, 0, 20, 20}};

    @BeforeClass
    public static void startHost() throws Exception {
        GameHost.start();
    }

    /**
     * Builds a sprite on the item sheet at the given position.
     */
    private static Sprite sprite(int x, int y) {
        Sprite sprite = new Sprite(GameUtils.loadImage("/itemimg.png"), FRAMES);
        sprite.setPosition(x, y);
        return sprite;
    }

    @Test
    public void spritesCollideWhenTheyOverlapAndTheCallerIsVisible() {
        Sprite phoenix = sprite(100, 100);
        // At 105,110 the two 20-pixel boxes overlap by 15 by 10 pixels; at 140 in either axis they
        // are 40 apart and do not touch.
        assertTrue(phoenix.collidesWith(sprite(105, 110)));
        assertFalse(phoenix.collidesWith(sprite(140, 100)));
        assertFalse(phoenix.collidesWith(sprite(100, 140)));
        // Only the caller is hidden here; the other sprite stays visible.
        phoenix.setVisible(false);
        assertFalse(phoenix.collidesWith(sprite(100, 100)));
    }

    @Test
    public void centredDrawingCutsTheFrameFromItsRowOfTheSheet() {
        // A 10 by 20 image whose first 100 pixels (the top ten rows) are red and whose bottom ten
        // rows are blue.
        int[] rgb = new int[10 * 20];
        for (int i = 0; i < rgb.length; i++) {
            rgb[i] = i < 100 ? 0xFFFF0000 : 0xFF0000FF;
        }
        Sprite sprite = new Sprite(Image.createRGBImage(rgb, 10, 20, false), new int[][] {{0, 10, 10, 10}});
        // Centred on 5,10, the 10 by 10 frame covers x 0 to 9 and y 5 to 14, so the sampled pixel
        // lies inside it; blue proves the frame was cut from the lower half.
        sprite.setDrawMode(4);
        sprite.setPosition(5, 10);
        Image screen = Image.createImage(20, 20);
        sprite.draw(screen.getGraphics());
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 5, 10, 1, 1);
        // Only the RGB bits are compared.
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);
    }

    @Test
    public void spriteRefusesAFrameOutOfRangeAndNoFrameArray() {
        Sprite sprite = sprite(0, 0);
        // Frame 1 is the last valid index of the two-frame array.
        sprite.setFrame2(1);
        // Both -1 and 2 lie just outside 0 to 1; each is expected to throw a NullPointerException
        // and leave the frame index at 1.
        for (int frame : new int[] {-1, 2}) {
            try {
                sprite.setFrame2(frame);
                fail("frame " + frame);
            } catch (NullPointerException expected) {
                assertEquals(1, sprite.frameIndex);
            }
        }
        try {
            sprite.setFrameArray(null);
            fail("no frame array");
        } catch (NullPointerException expected) {
            // After the rejected null array, the sprite still steps through its frames, wrapping
            // from 1 to 0.
            sprite.nextFrame2();
            assertEquals(0, sprite.frameIndex);
        }
    }

    @Test
    public void splitTextWrapsAtSpacesWithinTheWidthAndAtNewlines() {
        Font font = GameView.font;
        String text = "alpha beta gamma delta epsilon";
        // The width fits "alpha beta g" but not "alpha beta gamma", so the first line must end
        // after the space following beta.
        int width = font.stringWidth("alpha beta g");
        Vector lines = GameUtils.splitText(text, font, width, " ");
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            assertTrue(line, font.stringWidth(line) <= width);
            // Each space stays at the end of its line, so joining the lines gives back the
            // original text exactly.
            assertTrue(line, i == lines.size() - 1 || line.endsWith(" "));
            joined.append(line);
        }
        assertEquals("alpha beta ", lines.elementAt(0));
        assertEquals(text, joined.toString());

        // The newline forces a break even though 200 pixels would fit both words, and it is kept
        // on neither line.
        lines = GameUtils.splitText("one\ntwo", font, 200, " ");
        assertEquals(2, lines.size());
        assertEquals("one", lines.elementAt(0));
        assertEquals("two", lines.elementAt(1));
    }

    @Test
    public void randomValueStaysWithinItsBounds() {
        // Fifty draws from 5 to 7, both bounds inclusive.
        for (int i = 0; i < 50; i++) {
            int value = GameUtils.randomValue(5, 7);
            assertTrue("" + value, value >= 5 && value <= 7);
        }
    }

    @Test
    public void recordStorageAddsUpdatesAndReadsBack() {
        // This store name is used only here, so with the in-memory store it starts empty.
        RecordStorage storage = new RecordStorage("rulesTestRMS");
        assertFalse(storage.hasRecords());
        // addRecord returns the record id that the later update and reads use.
        int first = storage.addRecord(7);
        int second = storage.addRecord(-300);
        storage.updateRecord(12, first);
        storage.close();

        // Reopens the same store after closing it, so the values are read back from storage.
        storage.store = storage.open();
        assertTrue(storage.hasRecords());
        // The update replaced 7 with 12, and the negative value comes back unchanged.
        assertEquals(12, storage.readRecord(first));
        assertEquals(-300, storage.readRecord(second));
        storage.close();
    }
}
