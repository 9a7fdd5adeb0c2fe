/*
 * Plays each set piece in one quick match started once for the class, in test order. Each test
 * takes any leftover set piece, writes a ball or a foul straight into the game's state, waits
 * through the stoppage for the expected match state, checks which side takes it, then takes it or
 * waits for play.
 */
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;

/** The set pieces of a quick match: each starts when the ball goes there, and play goes on once it is taken. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SetPieceTest {
    @BeforeAll
    static void start() throws InterruptedException {
        Pitch.quickMatch();
    }

    /** Takes any set piece still on, so that the next one starts from open play. */
    private static void openPlay() throws InterruptedException {
        Pitch.pressUntil("open play", 30, Phone.FIRE, () -> Pitch.matchState() == 1);
    }

    /**
     * Waits for the stoppage (2) or the set piece; the stoppage countdown is cut to 1 except when
     * the expected state is 0, where it runs out.
     */
    private static void starts(int state, int kicker) throws InterruptedException {
        Pitch.until("the whistle", 10, () -> Pitch.matchState() == 2 || Pitch.matchState() == state);
        if (state != 0 && Pitch.matchState() == 2) {
            Phone.set("stateCountdown", 1); // skips the wait of the stoppage
        }
        Pitch.until("set piece " + state, 10, () -> Pitch.matchState() == state);
        assertEquals(kicker, Phone.getInt("kickingSide"), "the side that takes it");
    }

    /** Presses key until the match state leaves state. */
    private static void take(int state, int key) throws InterruptedException {
        Pitch.pressUntil("play going on after set piece " + state, 20, key, () -> Pitch.matchState() != state);
    }

    /**
     * panStep 1 is the camera at the target, when FIRE sends it back; from 3 on, a corner (3) is
     * taken with FIRE, other set pieces with 0.
     */
    private static void preview(int state) throws InterruptedException {
        Pitch.until("the camera on the target", 10, () -> Phone.getInt("panStep") == 1);
        Phone.press(Phone.FIRE);
        Pitch.until("the camera back at the ball", 10, () -> Phone.getInt("panStep") >= 3);
        take(state, state == 3 ? Phone.FIRE : Phone.KEY0);
    }

    @Test
    @Order(0)
    void keeperKicksTheBallHeHoldsUpThePitch() throws InterruptedException {
        openPlay();
        Object keeper = Pitch.players()[11];
        // The ball starts 1500 left of the keeper at index 11, at height 250, moving right and up,
        // last touched by player 9; side 1 restarts.
        Pitch.ball(Pitch.player(keeper, "posX") - 1500, Pitch.player(keeper, "posY"), 250, 250, 0, 60, 9);
        starts(5, 1);
        Pitch.until("the keeper's kick", 10, () -> Pitch.matchState() == 1);
        Pitch.until("the ball up the pitch", 5, () -> Phone.getInt("ballX") < 9000);
    }

    @Test
    @Order(1)
    void throwInWaitsForTheThrow() throws InterruptedException {
        openPlay();
        // The ball at y 8600 moves 300 along y; a second later the state must still be 6, since
        // the throw waits for a key.
        Pitch.ball(3000, 8600, 36, 0, 300, 0, 15);
        starts(6, 0);
        Thread.sleep(1000);
        assertEquals(6, Pitch.matchState(), "the thrower holds the ball behind the line");
        take(6, Phone.FIRE);
    }

    @Test
    @Order(2)
    void cornerIsTakenAfterTheCameraPreview() throws InterruptedException {
        openPlay();
        // Player 15 touching last a ball crossing x 13300 at y 4000 gives side 0 a corner.
        Pitch.ball(13300, 4000, 36, 300, 0, 0, 15);
        starts(3, 0);
        preview(3);
    }

    @Test
    @Order(3)
    void goalKickIsTakenByTheKeeper() throws InterruptedException {
        openPlay();
        // At y 2000, last touched by player 9, the same crossing gives side 1 a goal kick.
        Pitch.ball(13300, 2000, 36, 300, 0, 0, 9);
        starts(4, 1);
        Pitch.until("play going on after the goal kick", 15, () -> Pitch.matchState() == 1);
    }

    @Test
    @Order(4)
    void freeKickFacesAWall() throws InterruptedException {
        openPlay();
        Pitch.foul(8000, 1000, 15, 1024);
        starts(11, 0);
        // Counts side 1 players in phase 23, needing 2 to 4 within 2 seconds.
        Pitch.until("a wall of 2 to 4", 2, () -> {
            int wall = 0;
            for (Object player : Pitch.players()) {
                wall += Pitch.player(player, "side") == 1 && Pitch.player(player, "currentPhase") == 23 ? 1 : 0;
            }
            return wall >= 2 && wall <= 4;
        });
        preview(11);
    }

    @Test
    @Order(5)
    void penaltyIsTaken() throws InterruptedException {
        openPlay();
        // Flag 512 at (11000, 0) by player 15 gives side 0 a penalty.
        Pitch.foul(11000, 0, 15, 512);
        starts(12, 0);
        take(12, Phone.KEY0);
    }

    @Test
    @Order(6)
    void goalCountsAndTheOtherSideKicksOff() throws InterruptedException {
        openPlay();
        // Player 9 sending the ball past x 13000 at y 0 must add one to side 0's score, then side
        // 1 kicks off.
        int goals = Pitch.score(0);
        Pitch.ball(13000, 0, 36, 400, 0, 0, 9);
        starts(0, 1);
        assertEquals(goals + 1, Pitch.score(0));
        Pitch.until("the kick-off taken", 10, () -> Pitch.matchState() == 1);
    }
}
