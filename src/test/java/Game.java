import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Runs the game in MicroEmulator 2.0.1 inside the test JVM, as the emulator starts it, and reaches
 * the running MIDlet by reflection: its classes come from the emulator's class loader.
 */
final class Game {
    private static Object midlet;

    private Game() {
    }

    /** The key codes of ../shared/jobs.md, for the tests to extend. */
    static class Keys {
        static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;
        static final int NUM2 = 50, NUM5 = 53, NUM8 = 56;
    }

    /** The running MIDlet; the first call starts the emulator on an empty record store. */
    static synchronized Object midlet() {
        if (midlet == null) {
            deleteTree(new File(System.getProperty("user.home"), ".microemulator"));
            Thread emulator = new Thread(() -> org.microemu.app.Main.main(
                    new String[] {"--device", "lonelyfairy/device.xml", "LonelyFairy"}));
            emulator.setDaemon(true);
            emulator.start();
            midlet = waitForNewMidlet(null);
        } else if (MIDletBridge.getCurrentMIDlet() != midlet) {
            start();
        }
        return midlet;
    }

    /** Ends the running MIDlet the way the host does and starts the game again. */
    static synchronized Object restart() {
        Object old = midlet();
        for (int id = 0; id <= 5; id++) {
            call(old, "stopSound", id);
        }
        call(old, "destroyApp", true);
        return start();
    }

    private static Object start() {
        Object old = midlet;
        // The emulator interrupts the ended MIDlet's threads, and its game loop would go on in
        // this JVM; with no game thread recorded, the loop returns.
        set(get(old, "game"), "gameThread", null);
        ((Common) get(MIDletBridge.class, "emulator")).startMidlet(old.getClass(), null);
        midlet = waitForNewMidlet(old);
        return midlet;
    }

    private static Object waitForNewMidlet(Object old) {
        until("LonelyFairy runs", () -> {
            Object m = MIDletBridge.getCurrentMIDlet();
            return m != null && m != old && m.getClass().getName().equals("LonelyFairy")
                    && get(m, "display") != null && screen() == get(m, "splashCanvas");
        }, 60000);
        return MIDletBridge.getCurrentMIDlet();
    }

    static Object data() {
        return get(midlet(), "gameData");
    }

    static Object game() {
        return get(midlet(), "game");
    }

    static Object menu() {
        return get(midlet(), "mainMenu");
    }

    static Object form() {
        return get(midlet(), "form");
    }

    static Object screen() {
        Object m = midlet != null ? midlet : MIDletBridge.getCurrentMIDlet();
        return call(get(m, "display"), "getCurrent");
    }

    static int state() {
        return (Integer) get(midlet(), "screenState");
    }

    /**
     * Presses and releases each key on the screen that is current at that moment, and lets the
     * paint it asks for finish before the next key, as a person's pace would.
     */
    static void keys(int... codes) {
        for (int code : codes) {
            Object screen = screen();
            call(screen, "keyPressed", code);
            call(screen, "keyReleased", code);
            if (MIDletBridge.getCurrentMIDlet() == midlet) {
                call(screen(), "serviceRepaints");
            }
        }
    }

    static void press(int code) {
        call(screen(), "keyPressed", code);
    }

    static void release(int code) {
        call(screen(), "keyReleased", code);
    }

    /** Passes the sound screen, or quits a running game, and shows the main menu. */
    static void mainMenu() {
        Object m = midlet();
        if (screen() == get(m, "splashCanvas")) {
            until("the sound choice shows", () -> (Boolean) get(get(m, "splashCanvas"), "isMenu"), 10000);
            keys(-6, -6);
        } else if (screen() == game() && !(Boolean) get(data(), "paused")) {
            quitGame();
        } else {
            call(m, "resumeMidlet");
        }
        until("the main menu shows", Game::inMainMenu, 10000);
    }

    /**
     * The main menu is on screen and the game thread, when it is the one that showed it, has
     * left resumeMidlet: until then it can still set the cursor and state over later keys.
     */
    static boolean inMainMenu() {
        Thread loop = (Thread) get(game(), "gameThread");
        return screen() == menu() && state() == 1 && (loop == null
                || Arrays.stream(loop.getStackTrace()).noneMatch(f -> f.getMethodName().equals("resumeMidlet")));
    }

    /** Main menu, New Game, Skip on the story page, left soft key on the first hint page. */
    static void newGame() {
        mainMenu();
        set(menu(), "selectedIndex", items()[0].equals("Resume") ? 1 : 0);
        keys(-5, -6);
        until("the hint pages show", () -> screen() == get(midlet(), "infocanvas"), 5000);
        keys(-6);
        until("level 1 runs", () -> screen() == game() && (Integer) get(data(), "flyTimer") > 2, 10000);
    }

    /** Right soft key during play: the game saves itself and the main menu offers Resume. */
    static void quitGame() {
        keys(-7);
        until("the quit game is saved", () -> inMainMenu() && items()[0].equals("Resume"), 10000);
    }

    /** Holds the fairy still at the given height, so that placed objects meet it where expected. */
    static void holdFairy(int y) {
        set(game(), "upReleased", true);
        Object d = data();
        set(d, "climbing", false);
        set(d, "falling", false);
        set(d, "diving", false);
        set(d, "fairyY", y);
    }

    /** Moves the menu's cursor to the item and selects it. */
    static void select(String item) {
        set(menu(), "selectedIndex", java.util.Arrays.asList(items()).indexOf(item));
        keys(Keys.FIRE);
    }

    /** Sends a level-1 bird in at (x, y); one that has already hit the fairy cannot hurt it. */
    static void placeBird(int x, int y, boolean hasHit) {
        Object d = data();
        set(d, "mapVisible", hasHit);
        set(d, "ammo", y);
        set(d, "magnet", x);
        set(d, "nightMode", true);
    }

    /** Puts a level-1 star pickup at (x, y). */
    static void placeStar(int x, int y) {
        Object d = data();
        set(d, "tipsOn", false);
        set(d, "keys", y);
        set(d, "tokens", x);
        set(d, "infiniteAmmo", true);
    }

    static String[] items() {
        int count = (Integer) get(menu(), "itemCount");
        String[] items = new String[count];
        System.arraycopy((Object[]) get(menu(), "items"), 0, items, 0, count);
        return items;
    }

    /** The text page's wrapped lines. */
    static String[] lines() {
        int count = (Integer) get(form(), "lineCount");
        String[] lines = new String[count];
        System.arraycopy((Object[]) get(form(), "lines"), 0, lines, 0, count);
        return lines;
    }

    /** The text page's wrapped lines joined again. */
    static String pageText() {
        return String.join("", lines()).trim();
    }

    static byte[] record(int id) {
        try {
            RecordStore store = RecordStore.openRecordStore("LonelyFairy", false);
            try {
                return store.getRecord(id);
            } finally {
                store.closeRecordStore();
            }
        } catch (Exception e) {
            throw new AssertionError("record " + id, e);
        }
    }

    /** Waits for the game's own loop or paint to take its next step. */
    static void ticks(int count) {
        sleep(130L * count);
    }

    static void until(String what, BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting until " + what);
            }
            sleep(20);
        }
    }

    static void intEquals(int expected, Object owner, String name) {
        assertEquals(name, expected, ((Number) get(owner, name)).intValue());
    }

    static Object get(Object owner, String name) {
        try {
            return field(owner, name).get(owner instanceof Class ? null : owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object owner, String name, Object value) {
        try {
            Field field = field(owner, name);
            if (field.getType() == byte.class) {
                value = ((Number) value).byteValue();
            }
            field.set(owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static Object call(Object owner, String name, Object... args) {
        Class<?> type = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (; type != null; type = type.getSuperclass()) {
            for (Method method : type.getDeclaredMethods()) {
                if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                    try {
                        method.setAccessible(true);
                        return method.invoke(owner instanceof Class ? null : owner, args);
                    } catch (InvocationTargetException e) {
                        throw new AssertionError(name + " threw", e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name);
    }

    private static Field field(Object owner, String name) {
        Class<?> start = owner instanceof Class ? (Class<?>) owner : owner.getClass();
        for (Class<?> type = start; type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
