/*
 * Final Sprite subtype forwarding image and frame array to Sprite, plus a zero-initialised
 * counter.
 */
package Main;

import javax.microedition.lcdui.Image;

public final class CollidableSprite extends Sprite {
    int counter = 0;

    public CollidableSprite(Image image, int[][] frameRects)
    {
        super(image, frameRects);
    }
}
