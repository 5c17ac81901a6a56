/*
 * Runs the front-end screens around the game: two logo reveals, a sliding six-entry main menu, a
 * stage map, a volume bar and scrolling text pages, chosen by the integer in state. update takes
 * the polled key bits and moves animations and timed state changes forward. handleKeyPress reacts
 * to single key codes by changing state, level, volume or the GameView2 state. The three paint
 * methods draw from those same fields. Progress and best times go through two named record stores,
 * and the static fields (the GameView2 reference, nodes, challengePoints, stores) are shared by
 * every instance and by the static save and load methods.
 */
package Main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameView {
    /**
     * Shared backdrop for states 3 to 6 and 400; releaseImages leaves it loaded, so these screens
     * keep a background after the menu art is dropped.
     */
    Image backImage;
    private Image selectImage;
    private Image mainBackImage;
    private Image softRightImage;
    private Image softLeftImage;
    private Image menuStrImage;
    private Image titleImage;
    private Image stageBackgroundImage;
    private Image volumeImage;
    private Image logo1Image;
    private Image logo2Image;
    private Image stageLightImage;
    private Image levelImage;
    private Image levelNumImage;
    private Image levelNumImage2;
    /**
     * Wrapped into textLines when menu item 5 is confirmed and shown as the state 5 page.
     */
    String introText =
            "Phoenix v1.0.0\n" +
            "Mobile Application\n" +
            "Copyright, 2011\n" +
            "Перевёл JohnDoe\n";
    /**
     * Wrapped into textLines for the state 4 page; the " \n " runs become blank lines only if
     * GameUtils.splitText treats "\n" as a break.
     */
    String helpText =
            "Добро пожаловать в захватывающий мир Фениксов." +
            "Прими участия в жизни этого прекрасного мира." +
            "Вы можете увидеть как из маленького яйца " +
            "вылупиться маленький птенец," +
            "а потом увидите как он " +
            "превратиться в красивого Феникса \n \n " +
            "Молодому Фениксу надо научиться парить в небе," +
            "и надо собирать съедобные фрукты для роста," +
            "но есть и не съедобные фрукты они могут повредить " +
            "Фениксу. Остерегайтесь случайных сильных ветров," +
            " и падения града они могут навредить Молодому Фениксу...\n \n " +

            "Инструкция:. \n \n " +

            "Используйте клавиши влево / вправо для управления " +
            "направлением Молодого Феникса. " +
            "Следите ещё за силой феникса," +
            "в низу экрана. Правильное питание" +
            " сделает Феникса сильней" +
            " ,а плохое наоборот слабым." +
            " Пострадав от града сила Феникса снижается тоже." +
            "Некоторые фрукты дают вам защиту от града и ветров...\n";

    /**
     * Wrapped lines of whichever text page was opened last; replaced each time a page opens.
     */
    Vector textLines = new Vector();
    /**
     * Pixels the text page is scrolled up. update keeps it between 0 and the content height minus
     * viewHeight.
     */
    int scrollOffset = 0;
    private int scrollStep = GameConfig.scrollStep;
    final int textWidth = GameConfig.textWidth;
    private int viewHeight = GameConfig.viewHeight;
    private int screenWidth = GameConfig.screenWidth;
    private int screenHeight = GameConfig.screenHeight;
    /**
     * When true, the two soft-key images swap sides. Nothing in this class assigns it.
     */
    private static boolean mirrored = false;
    static Font font = GameConfig.font;
    /**
     * Screen code. 0 is the main menu and 1 to 5 are set from the chosen menu item. 20 turns into
     * 0 on the next update, 21 and 22 are the logo reveals, and 400 is a screen that the -7 key
     * closes.
     */
    int state;
    private int gridCols = GameConfig.gridCols;
    private int gridRows = GameConfig.gridRows;
    /**
     * Reveal threshold per logo cell, randomised once in the constructor. A cell stays covered
     * while its value is above fadeLevel.
     */
    private int[][] grid = new int[gridRows][gridCols];
    /**
     * Menu item in the centre, from 1 to 6. The left and right keys wrap it at both ends.
     */
    int selectedItem = 1;
    /**
     * Horizontal pixel shift of the menu strip. A move sets it to plus or minus the strip width,
     * and update eases it to 0 by slideSpeed. With a 100 px strip that takes 10 updates.
     */
    private int slideOffset = 0;
    private int slideSpeed = 10;
    private int menuTop = GameConfig.menuTop;
    /**
     * Value of record 1 in the save store. On the stage map it is the number of nodes drawn as
     * cleared and the index of the highlighted one.
     */
    private static int challengePoints = 0;
    /**
     * Bar segments filled, from 0 to maxVolume; the player gets volumeLevel * 100 / 8 percent, so
     * 3 gives 37.
     */
    int volumeLevel = 3;
    private int maxVolume = 8;
    SoundPlayer music = new SoundPlayer();
    /**
     * Thirteen stage-map markers sharing the stage light image; level indexes them.
     */
    private static Sprite nodes[] = new Sprite[13];
    /**
     * Stage picked on the map, wrapped to 0..11 by the left and right keys. bestTimes is read at
     * level + 1.
     */
    int level = 0;
    private static GameView2 game;
    private static RecordStorage saveStore;
    private static RecordStorage challengeStore;
    private static int frameCounter = 0;
    /**
     * 0 after menu item 1 and 1 after menu item 2. It decides whether confirming a stage moves to
     * state 1 or stays on the map.
     */
    private int challengeMode = 0;
    /**
     * Direction of the logo reveal: true while fadeLevel climbs toward 15, false while it falls
     * back to 0.
     */
    private boolean fadeIn = true;
    /**
     * Current reveal threshold, stepped by one per update in states 21 and 22.
     */
    private int fadeLevel = 1;

    /**
     * The GameView2 reference goes into a static field, so the static save and load methods read
     * whichever instance was built last. The grid must be filled before a logo state paints, and
     * the images must load before paint, since every paint path dereferences them.
     */
    GameView(GameView2 gc) {
        game = gc;
        for (int i = (gridCols - 1); i >= 0; i--) {
            for (int j = (gridRows - 1); j >= 0; j--) {
                grid[j][i] = GameUtils.randomValue(0, 15);
            }
        }
        loadImages();
        music.createPlayer("/phoenix.mid");
        music.setVolume(50);
        // The player is created and given a volume, then stopped, so no music plays until
        // something else starts it.
        music.stopPlayback();
        state = 0;
    }

    /**
     * Writes five progress values to the store named "iecphoenixRMS0". On first use they are added
     * in this order: level, elapsed seconds, collected, hit, missed. Later saves update ids 1 to 5
     * in the same order, which is the order loadChallengePoints reads. Record 1 is rewritten only
     * when game.level is at least challengePoints and is not 1; the other four are always
     * rewritten.
     */
    public static void saveStats() {
        if (saveStore == null) {
            saveStore = new RecordStorage("iecphoenixRMS0");
        }
        // The open handle is stored back into the wrapper before any record call, and close runs
        // after every path.
        saveStore.store = saveStore.open();
        if (saveStore.hasRecords()) {
            System.out.println("  ChallengePoints  " + challengePoints);
            if (game.level >= challengePoints) {
                if (game.level != 1) {
                    saveStore.updateRecord(game.level, 1);
                }
            }
            saveStore.updateRecord(game.elapsedSeconds, 2);
            saveStore.updateRecord(game.collectedCount, 3);
            saveStore.updateRecord(game.hitCount, 4);
            saveStore.updateRecord(game.missedCount, 5);
        } else {
            saveStore.addRecord(game.level);
            saveStore.addRecord(game.elapsedSeconds);
            saveStore.addRecord(game.collectedCount);
            saveStore.addRecord(game.hitCount);
            saveStore.addRecord(game.missedCount);
        }
        saveStore.close();
    }

    /**
     * Сохранение таблицы лучших результатов
     */
    public static void saveLevelTimes() {
        // Best times go into a separate store, one record per bestTimes slot. Slot i maps to
        // record id i + 1, both when updating and on the first add, which loadLevelTimes relies
        // on.
        if (challengeStore == null) {
            challengeStore = new RecordStorage("iecphoenixRMS11");
        }
        challengeStore.store = challengeStore.open();
        if (challengeStore.hasRecords()) {
            for (int i = 0; i < GameView2.bestTimes.length; ++i)
                challengeStore.updateRecord(GameView2.bestTimes[i], i + 1);
        } else {
            for (int i = 0; i < GameView2.bestTimes.length; ++i)
                challengeStore.addRecord(GameView2.bestTimes[i]);
        }
        challengeStore.close();
    }

    /**
     * Загрузка таблицы лучших результатов
     */

    public static void loadLevelTimes() {
        // Fills GameView2.bestTimes from record ids 1..n. When the store is empty the array is
        // left as it was.
        if (challengeStore == null) {
            challengeStore = new RecordStorage("iecphoenixRMS11");
        }
        challengeStore.store = challengeStore.open();
        if (challengeStore.hasRecords()) {
            for (int i = 0; i < GameView2.bestTimes.length; i++) {
                GameView2.bestTimes[i] = challengeStore.readRecord(i + 1);
            }
        }
        System.out.println("gametime " + 0);
        challengeStore.close();
    }

    /**
     * Reloads challengePoints from record 1 of the progress store and leaves it untouched when the
     * store is empty. The values of records 3 to 5 are read but not kept.
     */
    private static void loadChallengePoints() {
        if (saveStore == null) {
            saveStore = new RecordStorage("iecphoenixRMS0");
        }
        saveStore.store = saveStore.open();
        if (saveStore.hasRecords()) {
            challengePoints = saveStore.readRecord(1);
            System.out.println("aaaaChallengePoints " + challengePoints);
            saveStore.readRecord(3);
            saveStore.readRecord(4);
            saveStore.readRecord(5);
        }
        saveStore.close();
    }

    /**
     * Resets the clip to the full screen first, because the other paint methods leave it narrowed
     * to their last sprite cell. States 1 and 20, and any code not listed, draw no background.
     */
    final void paintBackground(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        switch (state) {
            case 2:
                g.drawImage(stageBackgroundImage, 0, 0, 0);
                break;
            case 0:
                g.drawImage(mainBackImage, 0, 0, 0);
                break;
            case 4:
            case 5:
            case 3:
            case 6:
            case 400:
                g.drawImage(backImage, 0, 0, 0);
                break;
            case 1:
                break;
            case 20:
                break;
        }
    }

    /**
     * The soft-key images are placed a quarter-width-halved past the screen edge. For a 64 px
     * image the left key sits at x -8 and the right one at screenWidth - 72. Each image is drawn
     * only in the states listed under it.
     */
    final void paintSoftKeys(Graphics g) {
        final int width = softRightImage.getWidth();
        final int height = softRightImage.getHeight();
        int a = (mirrored) ? ((screenWidth - width) + (width / 4) / 2) : (-width / 4) / 2;
        g.setClip(a, screenHeight - height, width, height);
        switch (state) {
            case 2:
            case 3:
            case 6:
            case 400:
                g.drawImage(softLeftImage, a, screenHeight - height, 0);
                break;
        }
        a = (mirrored) ? (width / 4) / 2 : (screenWidth - width) - (width / 4) / 2;
        g.setClip(a, screenHeight - height, width, height);
        switch (state) {
            case 2:
            case 1:
            case 4:
            case 5:
            case 6:
            case 400:
                g.drawImage(softRightImage, a, screenHeight - height, 0);
                break;
        }
    }

    /**
     * Draws the foreground for the current state. Every image draw sets its own clip first, so
     * only one frame or glyph of a strip or sheet shows through.
     */
    final void paintScreen(Graphics g) {
        int a;
        int b;

        switch (state) {
            case 0:
                a = menuTop;
                // menuStrImage is a vertical strip of six equal labels, one per menu item.
                // Shifting it up by (item - 1) label heights puts that item's label at y = a.
                final int menuStrWidth = menuStrImage.getWidth();

                final int menuHeight = menuStrImage.getHeight() / 6;

                final int xOffset = (screenWidth - menuStrWidth) / 2;
                g.setClip(xOffset, a, menuStrWidth, menuHeight);

                // Left neighbour is the previous item, wrapping from item 1 to label 6. For
                // selectedItem 3 and 20 px labels it is drawn at a - 20 (label 2).
                if (selectedItem - 2 >= 0)
                    g.drawImage(menuStrImage, xOffset - menuStrWidth - slideOffset, a - ((selectedItem - 2) * menuHeight), 0);
                else
                    g.drawImage(menuStrImage, xOffset - menuStrWidth - slideOffset, a - (5 * menuHeight), 0);
                // The clip only covers the centre slot, so the neighbours show only while
                // slideOffset is non-zero. After a right key, slideOffset is -width: the old item
                // is drawn as the left neighbour sitting in the slot, and it slides out as the
                // offset eases to 0.
                g.drawImage(menuStrImage, xOffset - slideOffset, a - ((selectedItem - 1) * menuHeight), 0);
                // Right neighbour is the next item, wrapping from item 6 back to label 0.
                if (selectedItem < 6)
                    g.drawImage(menuStrImage, xOffset + menuStrWidth - slideOffset, a - (selectedItem * menuHeight), 0);
                else
                    g.drawImage(menuStrImage, xOffset + menuStrWidth - slideOffset, a, 0);
                // selectImage holds two arrows side by side, each half its width. The left half is
                // clipped two half-widths left of the strip.
                final int selectWidth = selectImage.getWidth() / 2;
                b = selectImage.getHeight();
                int x = xOffset - (selectWidth << 1);
                // The arrow is centred vertically in one label row.
                g.setClip(x, a + ((menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2), selectWidth, b);
                g.drawImage(selectImage, x, a + ((menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2), 0);
                // Moves to one half-width right of the strip. Drawing the image one half-width
                // further left brings its right half into the clip.
                x += menuStrImage.getWidth() + (selectWidth * 3);
                g.setClip(x, a + ((menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2), selectWidth, b);
                g.drawImage(selectImage, x - selectWidth, a + ((menuStrImage.getHeight() / 6 - selectImage.getHeight()) / 2), 0);
                break;
            case 21:
                // Paints the whole screen white; the colour stays white for the cover cells below.
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                int logoWidth = logo1Image.getWidth();
                int logoHeight = logo1Image.getHeight();
                int logoX = (screenWidth - logoWidth) / 2;
                int logoY = (screenHeight - logoHeight) / 2;
                g.drawImage(logo1Image, logoX, logoY, 0);
                // cells above the fade level still cover the logo
                for (int i = (gridCols - 1); i >= 0; i--) {
                    for (int j = (gridRows - 1); j >= 0; j--) {
                        if (grid[j][i] > fadeLevel) {
                            // Each cell is one grid fraction of the logo plus one pixel, so
                            // integer division leaves no gaps between covers.
                            g.fillRect(logoX + i * logo1Image.getWidth() / gridCols,
                                    logoY + j * logo1Image.getHeight() / gridRows,
                                    logo1Image.getWidth() / gridCols + 1,
                                    logo1Image.getHeight() / gridRows + 1);
                        }
                    }
                }
                break;
            case 22:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                logoWidth = logo2Image.getWidth();
                logoHeight = logo2Image.getHeight();
                logoX = (screenWidth - logoWidth) / 2;
                logoY = (screenHeight - logoHeight) / 2;
                g.drawImage(logo2Image, logoX, logoY, 0);
                // Same cell cover as the first logo, sized from the second logo image.
                for (int i = (gridCols - 1); i >= 0; i--) {
                    for (int j = (gridRows - 1); j >= 0; j--) {
                        if (grid[j][i] > fadeLevel) {
                            g.fillRect(logoX + i * logo2Image.getWidth() / gridCols,
                                    logoY + j * logo2Image.getHeight() / gridRows,
                                    logo2Image.getWidth() / gridCols + 1,
                                    logo2Image.getHeight() / gridRows + 1);
                        }
                    }
                }
                break;
            case 1:
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 400:
                // titleImage stacks five title rows. State 2 shows row 0 at half a row down. The
                // other states show row (state - 2) at one row down, so state 4 shows row 2.
                final int titleImgWidth = titleImage.getWidth();
                final int titleRowHeight = titleImage.getHeight() / 5;
                final int titleX = (screenWidth - titleImgWidth) / 2;
                int titleY;
                if (state == 2) {
                    titleY = titleRowHeight / 2;
                    g.setClip(titleX, titleY, titleImgWidth, titleRowHeight);
                    g.drawImage(titleImage, titleX, titleY, 0);
                } else {
                    titleY = titleRowHeight;
                    g.setClip(titleX, titleY, titleImgWidth, titleY);
                    g.drawImage(titleImage, titleX, titleY - (state - 2) * titleY, 0);
                }
                if (state == 2) {
                    // Draws the map paths: a chain through nodes 0 to 6, then branches from node 4
                    // to 7 to 8 and from node 4 to 9 to 10 to 11. Node 12 is drawn but joined to
                    // nothing.
                    final int COMPLETED_TIMES = 6;
                    g.setColor(0xFCD622);
                    for (int i = 0; i < COMPLETED_TIMES; ++i) {
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.drawLine(nodes[i].x, nodes[i].y, nodes[i + 1].x, nodes[i + 1].y);
                    }
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawLine(nodes[4].x, nodes[4].y, nodes[7].x, nodes[7].y);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawLine(nodes[7].x, nodes[7].y, nodes[8].x, nodes[8].y);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawLine(nodes[4].x, nodes[4].y, nodes[9].x, nodes[9].y);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawLine(nodes[9].x, nodes[9].y, nodes[10].x, nodes[10].y);
                    g.setClip(0, 0, screenWidth, screenHeight);
                    g.drawLine(nodes[10].x, nodes[10].y, nodes[11].x, nodes[11].y);
                    for (int i = 0; i < nodes.length; ++i) {
                        nodes[i].draw(g);
                    }
                    // The "level" label sits at one third of the width and three quarters of the
                    // height, followed by two digits.
                    final int levelImgWidth = levelImage.getWidth();
                    final int levelImgHeight = levelImage.getHeight();
                    final int levelImgX = screenWidth / 3;
                    final int levelImgY = (screenHeight / 4) * 3;
                    g.setClip(levelImgX, levelImgY, levelImgWidth, levelImgHeight);
                    g.drawImage(levelImage, levelImgX, levelImgY, 0);
                    final int lvlNumX = levelImgX + levelImgWidth;
                    final int lvlNumY = levelImgY + (levelImgHeight - levelNumImage.getHeight()) / 2;
                    // levelNumImage has 11 equal glyphs side by side. Shifting the sheet left by n
                    // glyph widths shows glyph n in the clipped slot.
                    final int digitWidth = levelNumImage.getWidth() / 11;
                    final int digitHeight = levelNumImage.getHeight();
                    g.setClip(lvlNumX, lvlNumY, digitWidth, digitHeight);
                    // Tens digit of level + 1. For level 9 this shows 1, and the next draw shows
                    // 0, giving "10".
                    g.drawImage(levelNumImage, lvlNumX - digitWidth * Math.abs((level + 1) / 10), lvlNumY, 0);
                    int d = lvlNumX + digitWidth;
                    g.setClip(d, lvlNumY, digitWidth, digitHeight);
                    g.drawImage(levelNumImage, d - digitWidth * Math.abs(level + 1 - ((level + 1) / 10) * 10), lvlNumY, 0);
                    // The best time for bestTimes[level + 1] is shown as MM:SS from a second
                    // 11-glyph sheet, with glyph 10 as the separator. For 125 seconds it shows 0,
                    // 2, glyph 10, 0, 5.
                    a = levelNumImage2.getWidth() / 11;
                    b = levelNumImage2.getHeight();
                    final int t_lvlNumY = lvlNumY + (levelImage.getHeight() / 2) * 3;
                    g.setClip(d, t_lvlNumY, a, b);
                    g.drawImage(levelNumImage2, d - a * (GameView2.bestTimes[level + 1] / 60 / 10), t_lvlNumY, 0);
                    int e = d + a;
                    g.setClip(e, t_lvlNumY, a, b);
                    g.drawImage(levelNumImage2, e - a * (GameView2.bestTimes[level + 1] / 60 % 10), t_lvlNumY, 0);
                    e += a;
                    g.setClip(e, t_lvlNumY, a, b);
                    g.drawImage(levelNumImage2, e - a * (10), t_lvlNumY, 0);
                    e += a;
                    g.setClip(e, t_lvlNumY, a, b);
                    g.drawImage(levelNumImage2, e - a * (GameView2.bestTimes[level + 1] % 60 / 10), t_lvlNumY, 0);
                    e += a;
                    g.setClip(e, t_lvlNumY, a, b);
                    g.drawImage(levelNumImage2, e - a * (GameView2.bestTimes[level + 1] % 10), t_lvlNumY, 0);
                    // Lights the chosen node with the fourth quarter of the stage light image;
                    // only that quarter-width strip falls inside the clip.
                    g.setClip(nodes[level].x - stageLightImage.getWidth() / 5,
                            nodes[level].y - stageLightImage.getHeight() + stageLightImage.getHeight() / 4,
                            stageLightImage.getWidth() / 4, stageLightImage.getHeight());
                    g.drawImage(stageLightImage,
                            nodes[level].x - stageLightImage.getWidth() / 5 - (stageLightImage.getWidth() / 4) * 3,
                            nodes[level].y - stageLightImage.getHeight() + stageLightImage.getHeight() / 4, 0);
                    break;
                }
                if (state != 400) {
                    if (state == 3) {
                        // volumeImage has two rows: the empty bar on top and the filled bar below.
                        // The filled row is clipped to volumeLevel eighths of the width, so level
                        // 4 fills half.
                        final int volWidth = volumeImage.getWidth();
                        final int volHeight = volumeImage.getHeight() / 2;
                        final int volX = (screenWidth - volumeImage.getWidth()) / 2;
                        final int volY = (screenHeight - volHeight) / 2;
                        g.setClip(volX, volY, volWidth, volHeight);
                        g.drawImage(volumeImage, volX, volY, 0);
                        g.setClip(volX, volY, volumeImage.getWidth() / 8 * volumeLevel, volHeight);
                        g.drawImage(volumeImage, volX, volY - volHeight, 0);
                        break;
                    }
                    if (state == 5 || state == 4) {
                        // Text starts one and a half title rows below the title and is clipped to
                        // a window viewHeight tall. Lines are 1.5 font heights apart, matching the
                        // limit update uses for scrolling.
                        a = titleY + ((titleRowHeight * 3) / 2);
                        final int lineHeight = font.getHeight();
                        g.setClip(0, a, screenWidth, viewHeight);
                        a = a - scrollOffset;
                        for (int i = 0; i < textLines.size(); ++i) {
                            // Each line is centred on GameConfig.screenWidth rather than the
                            // screenWidth field.
                            GameUtils.drawOutlinedString((String) textLines.elementAt(i), (GameConfig.screenWidth - font.stringWidth((String) textLines.elementAt(i))) / 2, a, 0, g);
                            a = a + (lineHeight *3/2);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Reacts to one key according to state, with synchronized guarding the shared fields. Paired
     * cases map a negative key code and a numeric key to the same action: 2, 8, 4, 6 and 5. -7
     * goes back to state 0 in states 2, 4, 5 and 400.
     */
    final synchronized void handleKeyPress(int keyCode) {
        switch (state) {
            case 0:
                switch (keyCode) {
                    case -1:
                    case Canvas.KEY_NUM2:
                        break;
                    case -2:
                    case Canvas.KEY_NUM8:
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        --selectedItem;
                        if (selectedItem == 0) {
                            selectedItem = 6;
                        }
                        // Starting the slide one strip width away makes the change animate; update
                        // brings slideOffset back to 0.
                        slideOffset = menuStrImage.getWidth();
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        ++selectedItem;
                        if (selectedItem == 7) {
                            selectedItem = 1;
                        }
                        slideOffset = -menuStrImage.getWidth();
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:

                        // Every item except 6 becomes the new state. The branches below also set
                        // it again after preparing the screen.
                        if (selectedItem != 6) {
                            state = selectedItem;
                        }if (selectedItem == 1) {

                            // Item 1 asks GameView2 for state 12 and starts at the stage in
                            // challengePoints, clamped to at least 0. It then drops the menu art,
                            // so the art must be reloaded before the menu paints again.
                            game.gameState = 12;
                            challengeMode = 0;
                            loadLevelTimes();
                            level = challengePoints;
                            if (level <= 0) level = 0;
                            state = selectedItem;
                            releaseImages();
                        } else if (selectedItem == 2) {
                            // Item 2 prepares the map. It reloads progress and best times and
                            // clamps negative times to 0. It then resets all nodes to frame 2,
                            // marks the first challengePoints nodes with frame 0, and highlights
                            // the next one with frame 1. When challengePoints is 12, node 11 is
                            // highlighted, since the map cursor stops at 11.
                            challengePoints = 0;
                            challengeMode = 1;
                            loadChallengePoints();
                            loadLevelTimes();
                            for (int i = 0; i < GameView2.bestTimes.length; ++i) {
                                if (GameView2.bestTimes[i] <= 0) GameView2.bestTimes[i] = 0;
                            }
                            // The map cursor starts one below game.level, clamped to 0.
                            level = game.level - 1;
                            if (level <= 0) level = 0;
                            for (int i = 0; i < nodes.length; ++i) {
                                nodes[i].setFrame2(2);
                                nodes[i].setDrawMode(4);
                            }
                            System.out.println("ChallengePoints  " + challengePoints);
                            for (int i = 0; i < challengePoints; ++i) {
                                nodes[i].setFrame2(0);
                            }
                            System.out.println("cccccccccccc");
                            if ( challengePoints == 0) nodes[0].setFrame2(1);
                            
                            else if(challengePoints == 12){
                            	nodes[challengePoints-1].setFrame2(1);
                            }
                            else nodes[challengePoints].setFrame2(1);
                            System.out.println("ddddddddd");
                            state = selectedItem;

                        } else if (selectedItem == 5) {
                            // Text pages are re-wrapped to textWidth on every open and start
                            // unscrolled.
                            textLines = GameUtils.splitText(introText, font, textWidth, " ");
                            scrollOffset = 0;
                            state = selectedItem;
                        } else if (selectedItem == 4) {
                            textLines = GameUtils.splitText(helpText, font, textWidth, " ");
                            scrollOffset = 0;
                            state = selectedItem;
                        }
                        System.out.println("aaaaaaaaaa");
                        // Item 6 ends the MIDlet straight away, so state 6 is never entered from
                        // this branch.
                        if (selectedItem == 6) {
                            GameMID.instance.notifyDestroyed();
            				return;
                        }
                        break;
                    case -6:
                        if (state == 6) {
                            GameMID.instance.notifyDestroyed();
            				return;
                        }
                        break;
                    case -7:
                        switch (state) {
                            case 4:
                            case 5:
                            case 6:
                                state = 0;
                                break;
                            default:
                                break;
                        }
                        break;
                }
                break;
            case 2:
                switch (keyCode) {
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Only nodes in frame 0 (cleared) or frame 1 (current) can be started. In
                        // mode 0 the view moves to state 1; in mode 1 it stays on the map.
                        if (nodes[level].frameIndex == 0 || nodes[level].frameIndex == 1) {
                            game.gameState = 12;
                            if (challengeMode == 0) {
                                state = 1;
                            }
                            if (challengeMode == 1){
                            	state = 2;
                            }
                        }
                        break;
                    case -3:
                    case Canvas.KEY_NUM4:
                        level--;
                        if (level < 0) level = 11;
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        level++;
                        if (level > 11) level = 0;
                        break;
                    case -7:
                        state = 0;
                        break;
                }
                break;
            case 4:
            case 5:
                if (keyCode == -7) {
                    // When the text page was opened from the paused in-game menu (cursor 3 or 4),
                    // leaving it drops the menu art and sets GameView2 back to state 1 instead of
                    // staying on this menu.
                    if (game.gameState == 0 && game.paused && (game.menuCursor == 4 || game.menuCursor == 3)) {
                        releaseImages();
                        game.gameState = 1;
                    }
                    state = 0;
                }
                break;
            case 3:
                switch (keyCode) {
                    case -3:
                    case Canvas.KEY_NUM4:
                        // Volume is clamped to 0..maxVolume and sent to the player at once as a
                        // percentage.
                        --volumeLevel;
                        if (volumeLevel < 0) volumeLevel = 0;
                        music.setVolume(volumeLevel * 100 / 8);
                        break;
                    case -4:
                    case Canvas.KEY_NUM6:
                        ++volumeLevel;
                        if (volumeLevel > maxVolume) volumeLevel = maxVolume;
                        music.setVolume(volumeLevel * 100 / 8);
                        break;
                    case -6:
                    case -5:
                    case Canvas.KEY_NUM5:
                        // Same return path as the text pages, for the volume screen opened from
                        // pause cursor 2.
                        if (game.gameState == 0 && game.paused
                                && game.menuCursor == 2) {
                            releaseImages();
                            game.gameState = 1;
                        }
                        state = 0;
                        break;
                    case -7:
                        break;
                }
                break;
            case 6:
                if (keyCode == -6) {
                    GameMID.instance.notifyDestroyed();
					return;
                } else if (keyCode == -7) {
                    state = 0;
                }
                break;
            case 400:
                switch (keyCode) {
                    case -3:
                    case Canvas.KEY_NUM4:
                        break;
                    case -5:
                    case Canvas.KEY_NUM5:
                        break;
                    case -6:
                        break;
                    case -7:
                        if (game.gameState == 0 && game.paused) {
                            game.gameState = 1;
                        }
                        state = 0;
                        break;
                }
                break;
        }
    }

    /**
     * Per-tick work. keyStates is the bit set from GameCanvas.getKeyStates, so held keys scroll
     * continuously here, while handleKeyPress handles single presses.
     */
    final void update(int keyStates) {
        switch (state) {
            case 21:
            case 22:
                // Reveal cycle: fadeLevel climbs to 15, holds for 1.2 s, then falls to 0. At 0 the
                // first logo passes to the second, and the second to state 20. The second logo
                // starts at 0, so the check sets fadeIn true again before stepping.
                if (fadeLevel == 15) {
                    GameUtils.sleep(1200);
                    fadeIn = false;
                } else if (fadeLevel == 0) {
                    fadeIn = true;
                }
                if (fadeIn) fadeLevel++;
                else fadeLevel--;
                if (fadeLevel == 0) {
                    switch (state) {
                        case 21:
                            // Progress is loaded here so challengePoints is ready before the menu
                            // can be used.
                            loadChallengePoints();
                            // Each logo is dropped once its reveal ends, since nothing shows it
                            // again.
                            logo1Image = null;
                            state = 22;
                            break;
                        case 22:
                            state = 20;
                            logo2Image = null;
                            break;
                    }
                }
                break;
            case 0:
                // Eases slideOffset toward 0 by slideSpeed, clamping so it never overshoots. An
                // offset of -25 becomes -15, -5, then 0.
                if (slideOffset > 0) {
                    slideOffset = slideOffset - slideSpeed;
                    if (slideOffset < 0) {
                        slideOffset = 0;
                    }
                } else if (slideOffset < 0) {
                    slideOffset = slideOffset + slideSpeed;
                    if (slideOffset > 0) {
                        slideOffset = 0;
                    }
                }
                break;
            case 4:
            case 5:
                // bit 0x02 is up, bit 0x40 is down
                if ((keyStates & GameCanvas.UP_PRESSED) != 0) {
                    scrollOffset -= scrollStep;
                    if (scrollOffset < 0) {
                        scrollOffset = 0;
                    }
                }
                if ((keyStates & GameCanvas.DOWN_PRESSED) != 0) {
                    scrollOffset += scrollStep;
                    // Maximum scroll is the total text height minus the window. For 20 lines, a 12
                    // px font and viewHeight 200, that is 360 - 200 = 160. Text shorter than the
                    // window stays at 0.
                    if (scrollOffset > textLines.size() * font.getHeight() * 3/2 - viewHeight) {
                        if (textLines.size() * font.getHeight() * 3/2 > viewHeight) {
                            scrollOffset = textLines.size() * font.getHeight() * 3/2 - viewHeight;
                        } else {
                            scrollOffset = 0;
                        }
                    }
                }
                break;
            case 20:
                // State 20 lasts one update and then shows the menu.
                state = 0;
                break;
        }
    }

    /**
     * Loads every screen image and builds the map markers from them, so it must finish before
     * nodes is touched.
     */
    private void loadImages() {
        logo1Image = GameUtils.loadImage("/logo1.png");
        logo2Image = GameUtils.loadImage("/logo2.png");
        backImage = GameUtils.loadImage("/back.png");
        selectImage = GameUtils.loadImage("/select.png");
        mainBackImage = GameUtils.loadImage("/mainback.png");
        softLeftImage = GameUtils.loadImage("/softl.png");
        softRightImage = GameUtils.loadImage("/softr.png");
        menuStrImage = GameUtils.loadImage("/menustr.png");
        volumeImage = GameUtils.loadImage("/volume.png");
        titleImage = GameUtils.loadImage("/title.png");
        stageBackgroundImage = GameUtils.loadImage("/stagebackground.png");
        stageLightImage = GameUtils.loadImage("/stagelight.png");
        levelImage = GameUtils.loadImage("/levelimg.png");
        levelNumImage = GameUtils.loadImage("/levelnummimg.png");
        levelNumImage2 = GameUtils.loadImage("/levelnummimg2.png");
        int idx = 0;
        // Three frame rectangles, each a quarter-width slice of the stage light image: frames 0, 1
        // and 2 used by setFrame2.
        int[][] frameRectsCopy = new int[3][4];
        frameRectsCopy[idx++] = new int[]{0, 0, stageLightImage.getWidth() / 4, stageLightImage.getHeight()};
        frameRectsCopy[idx++] = new int[]{stageLightImage.getWidth() / 4, 0, stageLightImage.getWidth() / 4, stageLightImage.getHeight()};
        frameRectsCopy[idx++] = new int[]{(stageLightImage.getWidth() / 4) << 1, 0, stageLightImage.getWidth() / 4, stageLightImage.getHeight()};
        for (int i = 0; i < nodes.length; ++i) {
            nodes[i] = new Sprite(stageLightImage, frameRectsCopy);
            nodes[i].setFrame2(2);
            nodes[i].setDrawMode(4);
        }
        // Node positions are fractions of the screen size. On a 240x320 screen node 0 lands at
        // (48, 208) before the lift below.
        nodes[0].setPosition(screenWidth / 5, (screenHeight / 5)*3+screenHeight/20);
        nodes[1].setPosition(screenWidth / 3, (screenHeight / 7) * 5);
        nodes[2].setPosition(screenWidth / 3 + screenWidth / 8, (screenHeight / 2)+screenHeight/8);
        nodes[3].setPosition(screenWidth / 3 + screenWidth / 5, (screenHeight / 2)+screenHeight/20);
        nodes[4].setPosition(screenWidth / 3 + screenWidth / 4+screenWidth/30, (screenHeight / 2)-screenHeight/40);
        nodes[5].setPosition(screenWidth / 3 + screenWidth / 6, (screenHeight / 2)-screenHeight/12);
        nodes[6].setPosition(screenWidth / 3 + screenWidth / 14, (screenHeight / 2)-screenHeight/5);
        nodes[7].setPosition(((screenWidth / 3) <<1) + screenWidth/9, (screenHeight / 2));
        nodes[8].setPosition(((screenWidth / 3) <<1) + screenWidth/4, (screenHeight / 2));
        nodes[9].setPosition((screenWidth / 3) <<1 , (screenHeight / 2)-screenHeight/10);
        nodes[10].setPosition(((screenWidth / 3) <<1) + screenWidth/40, (screenHeight / 2)-screenHeight/5);
        nodes[11].setPosition(((screenWidth / 3) <<1) + screenWidth/10, (screenHeight / 3)-screenHeight/10);
        // Lifts every node by half the light image height.
        for (int k=0;k<nodes.length;++k){
            nodes[k].y-=stageLightImage.getHeight()/2;
        }
    }

    /**
     * Drops references to the menu, map and logo images so System.gc can reclaim them. backImage
     * is kept. loadStageImages restores all of these except the logos. loadMenuImages and
     * loadTitleImages restore smaller sets.
     */
    private void releaseImages() {
        logo1Image = null;
        logo2Image = null;
        mainBackImage = null;
        menuStrImage = null;
        stageBackgroundImage = null;
        stageLightImage = null;
        levelImage = null;
        levelNumImage = null;
        levelNumImage2 = null;
        selectImage = null;
        softLeftImage = null;
        softRightImage = null;
        volumeImage = null;
        titleImage = null;
        System.gc();
    }

    /**
     * Restores everything releaseImages dropped except the two logos, and reloads backImage as
     * well.
     */
    final void loadStageImages() {
        mainBackImage = GameUtils.loadImage("/mainback.png");
        menuStrImage = GameUtils.loadImage("/menustr.png");
        stageBackgroundImage = GameUtils.loadImage("/stagebackground.png");
        stageLightImage = GameUtils.loadImage("/stagelight.png");
        levelImage = GameUtils.loadImage("/levelimg.png");
        levelNumImage = GameUtils.loadImage("/levelnummimg.png");
        levelNumImage2 = GameUtils.loadImage("/levelnummimg2.png");
        backImage = GameUtils.loadImage("/back.png");
        selectImage = GameUtils.loadImage("/select.png");
        softLeftImage = GameUtils.loadImage("/softl.png");
        softRightImage = GameUtils.loadImage("/softr.png");
        volumeImage = GameUtils.loadImage("/volume.png");
        titleImage = GameUtils.loadImage("/title.png");
    }

    /**
     * Enough for the volume screen and the text pages: arrows, soft keys, the volume bar and the
     * title sheet.
     */
    final void loadMenuImages() {
        selectImage = GameUtils.loadImage("/select.png");
        softLeftImage = GameUtils.loadImage("/softl.png");
        softRightImage = GameUtils.loadImage("/softr.png");
        volumeImage = GameUtils.loadImage("/volume.png");
        titleImage = GameUtils.loadImage("/title.png");
    }

    /**
     * Restores only the soft keys and the title sheet, which the text pages and state 400 need on
     * top of backImage.
     */
    final void loadTitleImages() {
        softLeftImage = GameUtils.loadImage("/softl.png");
        softRightImage = GameUtils.loadImage("/softr.png");
        titleImage = GameUtils.loadImage("/title.png");
    }
}
