import java.lang.reflect.Field;
import javax.microedition.lcdui.Canvas;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * Runs the game in MicroEmulator, in this JVM (one per test class), and works its keys. The game's
 * state is read from GameCanvas' static fields.
 */
final class Phone {
    /**
     * Key codes the emulator passes to keyPressed; the arrows, Select and the soft keys are
     * negative.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static final int KEY0 = Canvas.KEY_NUM0, KEY5 = Canvas.KEY_NUM5, STAR = Canvas.KEY_STAR;

    /**
     * Set by the first start only: a second start in the same JVM finds it set and does not wait.
     */
    private static Canvas canvas;

    private Phone() {
    }

    /** Starts MainMidlet with the MIDlet attributes of jad, in a 128x128 device with RMS in memory. */
    static void start(String jad) throws InterruptedException {
        final String[] args = {"--resizableDevice", "128", "128", "--rms", "memory", "--appclasspath", "target/classes", "--propertiesjad", jad, "MainMidlet"};
        // The emulator runs on its own thread, so this one can poll for the canvas.
        new Thread(() -> org.microemu.app.Main.main(args)).start();
        // Polls every 100 ms for about 30 s.
        for (int i = 0; canvas == null; i++) {
            if (i > 300) {
                fail("the MIDlet did not show its canvas");
            }
            Thread.sleep(100);
            if (MIDletBridge.getMIDletAccess() != null && MIDletBridge.getMIDletAccess().getDisplayAccess() != null) {
                // The first displayable shown is taken to be the canvas.
                canvas = (Canvas) MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
            }
        }
    }

    static void start() throws InterruptedException {
        start("src/main/jad/soccer.jad");
    }

    private static Field field(String name) {
        try {
            // Only fields declared on the canvas class itself are found, not those of its
            // superclasses.
            Field f = canvas.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(String name) {
        try {
            // The null receiver means static fields only.
            return field(name).get(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int getInt(String name) {
        // Byte, short and int fields all widen to int.
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) {
        try {
            // The value must already have the field's type: Field.set widens but never narrows, so
            // an Integer written into a byte field throws.
            field(name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static int screen() {
        return getInt("currentScreen");
    }

    /** Presses and releases a key, each held for two frames. */
    static void press(int key) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(key);
        Thread.sleep(200);
        display.keyReleased(key);
        Thread.sleep(200);
    }

    static void press(int key, int times) throws InterruptedException {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /**
     * Waits up to seconds for the game to show screen, and for the end of the frame that set it up: a key held down at the
     * end of a frame does not count as a press.
     */
    static void waitFor(int screen, int seconds) throws InterruptedException {
        // One deadline covers both the screen and the frames after it.
        long end = System.currentTimeMillis() + seconds * 1000L;
        for (; screen() != screen; Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("screen " + screen() + " after " + seconds + " s, expected " + screen);
            }
        }
        // Waits two more frames, so the frame that switched screens has ended; if the deadline
        // passes first, it returns without failing.
        for (int frame = getInt("frameCount"); getInt("frameCount") < frame + 2 && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
        }
    }

    static void waitFor(int screen) throws InterruptedException {
        waitFor(screen, 20);
    }

    /** From the start: the language list (first start only), sound on, the title, to the main menu. */
    static void toMainMenu() throws InterruptedException {
        // Presses Select on the language list, the sound screen (its first item, sound on) and the
        // title; other screens are only waited through.
        for (long end = System.currentTimeMillis() + 30000; screen() != 5; Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) {
                fail("screen " + screen() + ", expected the main menu");
            }
            if (screen() == 0 || screen() == 1 || screen() == 4) {
                press(FIRE);
            }
        }
    }
}
