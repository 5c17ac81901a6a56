/*
 * Static helpers for the game: a random integer in a closed range, a blocking sleep that polls in
 * GameConfig.sleepMillis steps, image loading that returns null on failure, greedy wrapping of
 * text to a pixel width for a given font, and drawing white text with a one-pixel brown outline.
 */
package Main;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {

    /**
     * Raised by three on each randomValue call, so calls within the same millisecond still get
     * different seeds.
     */
    static private int iSeedCount = 0;

    /**
     * Returns a value in [n1, n2] inclusive, from a fresh Random seeded with the clock plus twice
     * the counter; n2 - n1 + 1 must not be zero or the modulo throws. For n1=1, n2=6 and a draw of
     * -13, the draw becomes 13 and 1 + 13 % 6 gives 2.
     */
    public static int randomValue(int n1, int n2) {
        long l1 = System.currentTimeMillis();
        iSeedCount += 2;
        Random lRandom = new Random(l1 + (iSeedCount << 1));
        int i = 0;
        int iRet = 0;
        // Java's % keeps the sign of the dividend, so a negative draw is flipped first to keep the
        // result at or above n1.
        if ((i = lRandom.nextInt()) >= 0) {
            iRet = n1 + i % (n2 - n1 + 1);
        } else {
            i = -i;
            iRet = n1 + i % (n2 - n1 + 1);
        }
        iSeedCount += 1;
        return iRet;
    }

    /**
     * Blocks the calling thread until at least millis ms have passed; an interrupt ends the wait
     * early and is swallowed.
     */
    public static void sleep(long millis) {
        try {
            long l1 = System.currentTimeMillis();
            while ((System.currentTimeMillis() - l1 < millis))
                Thread.sleep(GameConfig.sleepMillis);
        } catch (InterruptedException e) {
        }
    }


    /**
     * On IOException the stack trace is printed and null is returned, so callers must check the
     * result.
     */
    public static Image loadImage(String strImg) {
        Image img = null;
        try {
            img = Image.createImage(strImg);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Splits line into pieces no wider than channelWidth pixels in font f and returns them as a
     * Vector of Strings. A newline ends a piece when the text before it fits; otherwise the break
     * is searched by width. A non-empty rejectChars moves the break back to just after the last
     * such character, if any. Any exception stops the loop and returns the pieces found so far.
     */
    public static Vector splitText(String line, Font f, int channelWidth,
                                   String rejectChars) {
        Vector v = new Vector();
        String rest = line;
        int rp = 0;
        int li = 0;
        // First guess for the break point; each piece's length becomes the guess for the next
        // piece.
        int beg = 1;

        try {
            while (!rest.equals("")) {
                li = rest.indexOf("\n");
                // A newline that comes too late to fit is ignored and the text is broken by width
                // instead; a newline at index 0 yields an empty piece.
                if ((li > 0)
                        && (f.stringWidth(rest.substring(0, li)) > channelWidth)) {
                    li = -1;
                }
                if (li == -1) {
                    if (beg > rest.length()) {
                        rp = rest.length();
                    } else {
                        rp = beg;
                        // direction is -1 when the guess overflows and +1 when it fits, so rp
                        // walks toward the longest fitting prefix. With 8-pixel glyphs and width
                        // 40, a guess of 3 grows to 5, where 5 characters fit and 6 do not.
                        int direction = f.stringWidth(rest.substring(0, rp)) > channelWidth ? -1
                                : 1;
                        if (rp < rest.length()) {
                            // 调整断点，直到前 rp 个字符恰好放得下
                            while ((f.stringWidth(rest.substring(0, rp)) > channelWidth)
                                    || (f.stringWidth(rest.substring(0, rp + 1)) <= channelWidth)) {
                                rp += direction;
                                // Stops once the whole rest fits, which also keeps substring(0, rp
                                // + 1) in range.
                                if (rp == rest.length()) {
                                    break;
                                }
                            }
                        }
                    }
                    if (!rejectChars.equals("")) {
                        int bp = rp;
                        if (rp < rest.length()) {
                            // Walks back until the character just before rp is in rejectChars; if
                            // none is found, rp returns to its width-based value.
                            while (rejectChars.indexOf(rest.substring(rp - 1, rp)) == -1) {
                                rp--;
                                if (rp == 0) {
                                    rp = bp;
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    rp = li;
                }
                v.addElement(rest.substring(0, rp));
                if (rp == rest.length()) {
                    rest = "";
                } else {
                    rest = rest.substring(rp);
                    // The newline that caused the break is dropped so it does not start the next
                    // piece.
                    if (rest.substring(0, 1).equals("\n")) {
                        rest = rest.substring(1);
                    }
                }
                beg = rp;
            }
        } catch (Exception ex) {
            System.out.println("getSubsection:" + ex);
        }
        return v;
    }

    /**
     * Draws c in 0x664624 one pixel above, below, right and left of (bx, by), then in white at
     * (bx, by) with a top-left anchor; the Graphics colour is left white afterwards.
     */
    public static void drawOutlinedString(String c, int bx, int by, int xoff, Graphics g) {
        int offset = 1;

        g.setColor(0x664624);
        int i = offset;
        for (; i > 0; i--) {
            g.drawString(c, (2 * bx + 1) / 2, by + 1, 0);
            g.drawString(c, (2 * bx + 1) / 2, by - 1, 0);
            g.drawString(c, bx + 1, (2 * by + 1) / 2, 0);
            g.drawString(c, bx - 1, (2 * by + 1) / 2, 0);
        }
        g.setColor(0xffffff);
        g.drawString(c, bx, by, 0);
    }

}
