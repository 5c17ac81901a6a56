package Main;

import javax.microedition.lcdui.Font;

public final class GameConfig {
    static Font font = Font.getFont(Font.FACE_SYSTEM,
            Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    static int screenWidth = 240;
    static int screenHeight = 320;

    static int margin = 8;

    static int menuY = 150;

    static int menuWidth = 200;
    static int bottomY = 280;
    static int lineHeight = 19;
    static int fontSize = 15;

    static boolean soundEnabled = true;
    static boolean debugMode = false;

    static int sleepMillis = 10;

}
