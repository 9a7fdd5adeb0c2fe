import java.lang.reflect.Field;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A level quick match through extra time to the penalty shoot-out, and sudden death. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ShootOutTest {
    @BeforeAll
    static void start() throws InterruptedException {
        Pitch.quickMatch();
    }

    /** Skips the wait for the first periods: the clock of period is set running. */
    private static void skipTo(int period) {
        // The period's clock ends at 59400 ticks, or 19800 in extra time, divided by clockScale. A
        // clockScale of 2 gives 29700.
        Phone.set("matchPeriod", period);
        Phone.set("periodEndTicks", (period == 1 ? 59400 : 19800) / Phone.getInt("clockScale"));
    }

    private static void breakThenPlay(int title, int item) throws InterruptedException {
        // Levels the score so the period ends drawn. Screen 33 is the break.
        Pitch.setScore(0, Pitch.score(1));
        Pitch.endPeriod(33);
        assertEquals(title, Phone.getInt("breakTitleId"));
        assertEquals(item, Phone.getInt("nextPeriodTextId"));
        Phone.press(Phone.FIRE);
        Pitch.reach(45, 5);
    }

    /** Our penalty: 0 tapped when the taker is ready. */
    private static void ourKick() throws InterruptedException {
        Pitch.pressUntil("our penalty", 20, Phone.KEY0, () -> Pitch.matchState() == 10);
    }

    private static void theirTurn() throws InterruptedException {
        Pitch.until("the opponent's penalty", 10, () -> Pitch.matchState() == 13 && Phone.getInt("kickingSide") == 1);
    }

    @Test
    @Order(1)
    void levelAtFullTimeGoesToExtraTimeThenToPenalties() throws InterruptedException {
        skipTo(1);
        breakThenPlay(109, 143);
        assertEquals(2, Phone.getInt("matchPeriod"));
        assertEquals(9900 / Phone.getInt("clockScale"), Phone.getInt("periodEndTicks"));
        Pitch.kickOff();
        breakThenPlay(76, 145);
        Pitch.kickOff();
        breakThenPlay(109, 144);
        assertEquals(4, Phone.getInt("matchPeriod"));
        // State 13 is the shoot-out. Its kicks each end in state 10.
        assertEquals(13, Pitch.matchState());
    }

    @Test
    @Order(2)
    void shootOutGoesOnWhileBothSidesCanWin() throws InterruptedException {
        ourKick();
        theirTurn();
        assertEquals(45, Phone.screen());
        // the opponent's shot flies at the goal, under the bar, not over it
        int high = 0;
        // Only samples ballZ while the ball is between x -13000 and -10700, in front of the goal.
        for (long end = System.currentTimeMillis() + 10000; Pitch.matchState() == 13 && System.currentTimeMillis() < end; Thread.sleep(5)) {
            if (Phone.getInt("ballX") < -10700 && Phone.getInt("ballX") > -13000) {
                high = Math.max(high, Phone.getInt("ballZ"));
            }
        }
        assertTrue(high < 500, "the shot rose to " + high);
        Pitch.until("the next round", 10, () -> Pitch.matchState() == 13 && Phone.getInt("kickingSide") == 0);
        // After the first round each side has 4 of its 5 kicks left.
        assertEquals(4, Pitch.score(4));
        assertEquals(4, Pitch.score(5));
    }

    @Test
    @Order(3)
    void aKickToTheSideTheKeeperDivesToIsSaved() throws Exception {
        Object keeper = Pitch.players()[11];
        Pitch.until("the keeper in goal", 10, () -> Pitch.player(keeper, "currentPhase") == 37);
        // the keeper's pick at random, made for it: a dive up the screen
        Field pick = keeper.getClass().getDeclaredField("diveChoice");
        pick.setAccessible(true);
        // diveChoice is static, so no object is passed.
        pick.setInt(null, 1);
        int round = Phone.getInt("shootoutRound");
        // the kick aimed up the screen: 2 held while 0 is tapped
        DisplayAccess keys = MIDletBridge.getMIDletAccess().getDisplayAccess();
        keys.keyPressed(Phone.UP);
        ourKick();
        keys.keyReleased(Phone.UP);
        theirTurn();
        // score(2) keeps our kicks in 2 bits per round from bit 8; round 1, for example, is bits
        // 10 and 11. The shift is by 8 + 2 * round before & 3. 2 is a save.
        assertEquals(2, Pitch.score(2) >> 8 + 2 * round & 3, "the keeper saved our kick");
        Pitch.until("the next round", 10, () -> Pitch.matchState() == 13 && Phone.getInt("kickingSide") == 0);
    }

    @Test
    @Order(4)
    void shootOutStopsOnceOneSideCanNoLongerBeCaught() throws InterruptedException {
        // skips two rounds: 3 - 0, two kicks each left, so our next kick decides it whatever it gives
        Pitch.setScore(2, Pitch.score(2) & ~0xff | 3);
        Pitch.setScore(3, Pitch.score(3) & ~0xff);
        Pitch.setScore(4, 2);
        Pitch.setScore(5, 2);
        ourKick();
        Pitch.reach(35, 5);
        assertEquals(2, Pitch.score(5), "the opponent did not kick again");
        // Bits 0 and 1 of matchStateFlags at 0 mean a win.
        assertEquals(0, Phone.getInt("matchStateFlags") & 3, "won");
        Phone.press(Phone.FIRE);
        Pitch.reach(45, 30);
    }

    @Test
    @Order(5)
    void levelAfterFiveRoundsGoesToSuddenDeathDecidedAfterTheSecondKick() throws InterruptedException {
        // After the result, FIRE started a new match on screen 45.
        Pitch.kickOff();
        skipTo(3);
        breakThenPlay(109, 144);
        // skips to the last round, level, each side with a spare kick so that neither kick can decide it
        Pitch.setScore(4, 2);
        Pitch.setScore(5, 2);
        // Round 4 is the fifth and last round, counted from 0.
        Phone.set("shootoutRound", 4);
        ourKick();
        theirTurn();
        Pitch.until("sudden death", 10, () -> Phone.getInt("matchPeriod") == 5);
        // the spare kicks left: sudden death counts its goals from 0 there
        Pitch.setScore(4, 0);
        Pitch.setScore(5, 0);
        Pitch.until("the first sudden-death kick", 10, () -> Pitch.matchState() == 13 && Phone.getInt("kickingSide") == 0);
        ourKick();
        theirTurn();
        assertEquals(45, Phone.screen(), "not decided before the opponent kicks");
        // two sudden-death goals up, so the opponent's kick decides it for us
        Pitch.setScore(4, 2);
        Pitch.reach(35, 15);
        assertEquals(0, Phone.getInt("matchStateFlags") & 3, "won");
    }
}
