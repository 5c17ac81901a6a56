/*
 * Final Sprite subtype passing its image and int[][] array unchanged to Sprite.
 */
package Main;

import javax.microedition.lcdui.Image;

public final class BasicSprite extends Sprite
{


    public BasicSprite(Image image, int[][] aframe) {
        super(image, aframe);
    }

}
