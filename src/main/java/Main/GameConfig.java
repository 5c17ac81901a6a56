/*
 * Mutable static settings shared across the game: a medium plain system font, the 240x320 screen
 * size that Sprite.draw uses to reset clipping, layout sizes, sound and debug flags, and the
 * polling step for GameUtils.sleep.
 */
package Main;

import javax.microedition.lcdui.Font;

public final class GameConfig {
    static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static int screenWidth = 240;
    static int screenHeight = 320;

    static int scrollStep = 8;

    static int textWidth = 150;

    static int viewHeight = 200;
    static int menuTop = 280;
    static int gridCols = 19;
    static int gridRows = 15;

    static boolean soundEnabled = true;
    static boolean debugMode = false;

    /**
     * Polling interval in milliseconds for GameUtils.sleep, so a wait can run past the requested
     * time by up to about this much.
     */
    static int sleepMillis = 10;

}
