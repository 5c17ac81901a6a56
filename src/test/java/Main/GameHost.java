package Main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMID in MicroEmulator headless, as the host runs it, and plays it through the
 * host's key path. One game for each JVM (surefire forks one for each test class).
 */
final class GameHost {
    /**
     * Key codes as passed to the display's keyPressed and keyReleased.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    final GameView2 game;
    final GameView menu;

    private GameHost(GameView2 game) throws Exception {
        this.game = game;
        this.menu = (GameView) get(game, "menu");
    }

    static GameHost start() throws Exception {
        // With memory record stores, each forked JVM starts with nothing saved.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "Main.GameMID"});
        // Both the instance and its canvas must be there before the canvas is read below.
        waitFor("the MIDlet to show its canvas", 60, () -> GameMID.instance != null
                && Display.getDisplay(GameMID.instance).getCurrent() instanceof GameView2);
        return new GameHost((GameView2) Display.getDisplay(GameMID.instance).getCurrent());
    }

    /**
     * The condition is tested before the deadline, so one that already holds never sleeps.
     * Exceptions from the condition end the wait at once.
     */
    static void waitFor(String what, int seconds, Condition condition) throws Exception {
        // 1000L makes the product a long, so a large seconds value cannot overflow int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(5);
        }
    }

    DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(GameMID.instance).getDisplayAccess();
    }

    void press(int key) {
        display().keyPressed(key);
    }

    void release(int key) {
        display().keyReleased(key);
    }

    /** Presses and releases a key, then waits until the game shows what it should do. */
    void tap(int key, String what, Condition done) throws Exception {
        press(key);
        release(key);
        waitFor(what, 10, done);
    }

    void toMainMenu() throws Exception {
        // Allows 60 s because the logos play before the main menu first appears.
        waitFor("the main menu", 60, () -> menu.state == 0 && game.gameState == 0);
    }

    /** Steps right through the main menu to the item and selects it. */
    void choose(int item) throws Exception {
        toMainMenu();
        while (menu.selectedItem != item) {
            // Items run 1 to 6 and wrap: 3 gives 4, 6 gives 6 % 6 + 1 = 1.
            int next = menu.selectedItem % 6 + 1;
            tap(RIGHT, "menu item " + next, () -> menu.selectedItem == next);
        }
        // Nothing is awaited after FIRE, so the caller waits for the screen it expects.
        press(FIRE);
        release(FIRE);
    }

    /** Waits until the phoenix has fallen and play runs (phase 2). */
    void waitForPlay() throws Exception {
        waitFor("play to begin", 60, () -> game.gameState == 1 && getInt(game, "phase") == 2);
    }

    void newGame() throws Exception {
        choose(1);
        waitForPlay();
    }

    /** The left soft key pauses; a second press when its label had slid away. */
    void pause() throws Exception {
        // Up to ten presses, each given a second, because a press while the label is away does not
        // pause.
        for (int i = 0; i < 10 && !game.paused; i++) {
            press(SOFT_LEFT);
            release(SOFT_LEFT);
            long end = System.currentTimeMillis() + 1000;
            while (!game.paused && System.currentTimeMillis() < end) {
                Thread.sleep(5);
            }
        }
        waitFor("the pause menu", 1, () -> game.paused);
    }

    /** Puts a fruit of the frame on the phoenix, the other fruit out of play, until it is eaten. */
    void eat(int frame) throws Exception {
        Sprite[] items = (Sprite[]) get(game, "items");
        Sprite player = (Sprite) get(game, "player");
        waitFor("fruit " + frame + " to be eaten", 20, () -> {
            // Hides the other fruit on every poll, since the game brings fruit back as it scrolls
            // in. Only item 0 can then be eaten.
            for (int i = 1; i < items.length; i++) {
                items[i].visible = false;
            }
            // Placed again on every poll because the phoenix keeps moving.
            items[0].setFrame2(frame);
            items[0].setPosition(player.x, player.y);
            items[0].visible = true;
            // Gives the game loop time to find the collision. Eating makes the fruit invisible.
            Thread.sleep(60);
            return !items[0].visible;
        });
    }

    /** Takes every fruit out of play (the game brings them back as they scroll in). */
    void hideFruit() throws Exception {
        for (Sprite item : (Sprite[]) get(game, "items")) {
            item.visible = false;
        }
    }

    /**
     * Taps the key just as the game loop starts its pause between frames. Going back from the
     * pause menu's screens, GameView releases the menu images on the key's thread before play
     * takes the loop back.
     */
    void tapBetweenFrames(int key, String what, Condition done) throws Exception {
        Thread loop = gameLoop();
        boolean painted = false;
        // Spins until the loop is seen outside GameUtils.sleep (a frame being worked) and then
        // inside it and timed-waiting. The tap then lands at the start of the gap, not at its end.
        while (true) {
            boolean sleeping = false;
            for (StackTraceElement frame : loop.getStackTrace()) {
                sleeping |= frame.getClassName().equals("Main.GameUtils") && frame.getMethodName().equals("sleep");
            }
            if (!sleeping) {
                painted = true;
            } else if (painted && loop.getState() == Thread.State.TIMED_WAITING) {
                break;
            }
        }
        tap(key, what, done);
    }

    /**
     * Null when no thread has GameView2.run on its stack.
     */
    static Thread gameLoop() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : thread.getValue()) {
                if (frame.getClassName().equals("Main.GameView2") && frame.getMethodName().equals("run")) {
                    return thread.getKey();
                }
            }
        }
        return null;
    }

    /** The game loop still runs a while later (an exception in it ends its thread for good). */
    static void assertGameLoopRuns() throws Exception {
        // Half a second gives a pending exception time to end the loop thread.
        Thread.sleep(500);
        if (gameLoop() == null) {
            throw new AssertionError("the game loop has died");
        }
    }

    static int[] readRecords(String name) throws Exception {
        // false makes the store required. MIDP throws RecordStoreNotFoundException when it is
        // absent.
        RecordStore store = RecordStore.openRecordStore(name, false);
        int[] values = new int[store.getNumRecords()];
        for (int i = 0; i < values.length; i++) {
            // Record IDs start at 1, so record i + 1 fills index i. Each record holds one int.
            values[i] = new DataInputStream(new ByteArrayInputStream(store.getRecord(i + 1))).readInt();
        }
        store.closeRecordStore();
        return values;
    }

    static void writeRecords(String name, int... values) throws Exception {
        // Records are added after any already in the store, so readRecords matches only on a store
        // written once.
        RecordStore store = RecordStore.openRecordStore(name, true);
        for (int value : values) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new DataOutputStream(bytes).writeInt(value);
            store.addRecord(bytes.toByteArray(), 0, 4);
        }
        store.closeRecordStore();
    }

    static Object get(Object owner, String name) throws Exception {
        // getDeclaredField sees only fields declared by the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int getInt(Object owner, String name) throws Exception {
        // The field must hold an int. Any other type fails the cast.
        return ((Integer) get(owner, name)).intValue();
    }
}
