import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import static org.junit.jupiter.api.Assertions.fail;

/** The match as the tests drive it: its state, the ball, and waits for what the game does by itself. */
final class Pitch {
    private Pitch() {
    }

    /**
     * Polls every 20 ms and checks done before the deadline, so a condition met on the last poll
     * still passes. seconds * 1000L is long arithmetic, so large waits cannot overflow.
     */
    static void until(String what, int seconds, BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail(what + " within " + seconds + " s (screen " + Phone.screen() + ", match state " + matchState() + ")");
            }
        }
    }

    /** Presses key until done. */
    static void pressUntil(String what, int seconds, int key, BooleanSupplier done) throws InterruptedException {
        // Checks done before each press, so no key is pressed once it holds.
        for (long end = System.currentTimeMillis() + seconds * 1000L; !done.getAsBoolean(); Phone.press(key)) {
            if (System.currentTimeMillis() > end) {
                fail(what + " within " + seconds + " s (screen " + Phone.screen() + ", match state " + matchState() + ")");
            }
        }
    }

    /** Waits for screen, then for its first frames, which take no keys. */
    static void reach(int screen, int seconds) throws InterruptedException {
        Phone.waitFor(screen, seconds);
        // Keys pressed in those first 250 ms would be lost.
        Thread.sleep(250);
    }

    static int matchState() {
        return Phone.getInt("matchState");
    }

    static int score(int side) {
        return ((int[]) Phone.get("scoreboard"))[side];
    }

    static void setScore(int index, int value) {
        ((int[]) Phone.get("scoreboard"))[index] = value;
    }

    /** Starts the game and a quick match from the main menu, and takes the kick-off. */
    static void quickMatch() throws InterruptedException {
        Phone.start();
        Phone.toMainMenu();
        Thread.sleep(400);
        Phone.press(Phone.FIRE);
        // Screen 45 is the one the match is played on; the other helpers treat leaving it as the
        // end of the match.
        reach(45, 30);
        kickOff();
    }

    /** Waits for the kick-off, takes it when the player's side kicks off, and waits for open play. */
    static void kickOff() throws InterruptedException {
        // Works whichever side kicks off. The loop stops once open play begins, whoever kicked.
        until("a kick-off", 20, () -> matchState() == 0 && !(Boolean) Phone.get("paused"));
        pressUntil("open play after the kick-off", 20, Phone.FIRE, () -> matchState() == 1);
    }

    /** Skips the wait: the match clock just before the end of the period, then waits for the break or the result. */
    static void endPeriod(int screen) throws InterruptedException {
        int end = Phone.getInt("periodEndTicks") - 3;
        until("the clock set", 5, () -> {
            // The clock is set again on each poll until it holds. Math.max never winds a clock
            // back that has already passed end.
            Phone.set("matchClock", Math.max(end, Phone.getInt("matchClock")));
            return Phone.getInt("matchClock") >= end;
        });
        // the end of the match is decided at countdown 38 of the final whistle; the rest of the wait is skipped
        until("the final whistle", 30, () -> matchState() == 2 && Phone.getInt("stateCountdown") < 38 || Phone.screen() != 45);
        // Shortened only when waiting for a break. When the result screen (35) is awaited, the
        // countdown runs out by itself.
        if (Phone.screen() == 45 && screen != 35) {
            Phone.set("stateCountdown", 1);
        }
        reach(screen, 30);
    }

    static Object[] players() {
        return (Object[]) Phone.get("sprites");
    }

    /**
     * Reads an int field by name. A missing or unreadable field fails the test as an
     * AssertionError.
     */
    static int player(Object sprite, String name) {
        try {
            Field f = sprite.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.getInt(sprite);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Skips the wait for a ball that goes there: puts it, and the camera, at (x, y, z) moving at (vx, vy, vz), last touched by
     * player.
     */
    static void ball(int x, int y, int z, int vx, int vy, int vz, int player) {
        Phone.set("cameraX", x);
        Phone.set("cameraY", y);
        Object toucher = players()[player];
        Phone.set("lastToucher", toucher);
        Phone.set("lastKicker", toucher);
        // No player holds the ball, so it moves only by the velocity set here.
        Phone.set("ballOwner", null);
        Phone.set("ballZ", z);
        Phone.set("ballVelocityZ", vz);
        Phone.set("ballVelocityX", vx);
        Phone.set("ballVelocityY", vy);
        Phone.set("ballX", x);
        Phone.set("ballY", y);
    }

    /** Skips the wait for a foul: player brings down an opponent at (x, y), for a free kick (1024) or a penalty (512). */
    static void foul(int x, int y, int player, int kick) {
        // Replaces all of stoppageFlags with the kick type.
        Phone.set("stoppageFlags", kick);
        Phone.set("foulX", x);
        Phone.set("foulY", y);
        Phone.set("foulingPlayer", players()[player]);
    }
}
