import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** Jobs 13 and 14 for the cups: the competitions menu, the draw, rounds, saves, resume, trophy, elimination. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CompetitionTest {
    static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN, BACK = Phone.RIGHT_SOFT;

    /**
     * One game runs for the whole class and the tests share it in their order: each starts on the
     * screen the one before left, so none of them runs alone.
     */
    @BeforeAll
    static void start() throws InterruptedException {
        Phone.start();
        Phone.toMainMenu();
    }

    /** Presses key, then waits for screen and its first frames. */
    static void go(int key, int screen) throws InterruptedException {
        Phone.press(key);
        Pitch.reach(screen, 20);
    }

    /** From the fixtures (27): kits, loading and the player's match, which ends h:a. */
    static void play(int h, int a) throws InterruptedException {
        go(FIRE, 31);
        go(FIRE, 45);
        end(h, a);
    }

    /** Kicks off the match just started (45) and ends it h:a at the result screen 35. */
    static void end(int h, int a) throws InterruptedException {
        Pitch.kickOff();
        // Shortens the match: the score, then the clock at the end of the second half, with the ball
        // at rest on the centre spot, where the final whistle waits for it.
        int[] score = (int[]) Phone.get("scoreboard");
        // The array is the game's own, so writing into it changes the live score without a set.
        score[0] = h;
        score[1] = a;
        // Period 1 is the second half, as MatchTest finds after the half-time break, so the end of
        // its clock ends the match.
        Phone.set("matchPeriod", 1);
        Pitch.ball(0, 0, 0, 0, 0, 0, 1);
        // Set last, once score, period and ball are in place.
        Phone.set("matchClock", Phone.getInt("periodEndTicks"));
        Pitch.reach(35, 30);
    }

    /** From the result (35) of a round that leaves more to play: save (40), results (27), then table. */
    static void saveRound(int table) throws InterruptedException {
        go(FIRE, 40);
        // The save screen goes back to the results by itself, with no key.
        Pitch.reach(27, 20);
        go(FIRE, table);
    }

    /** From the main menu to the resume screen 18 of competition item (0 cup, 1 league, 2 season). */
    static void toResume(int item) throws InterruptedException {
        Phone.press(DOWN, 2);
        go(FIRE, 48);
        // Down moves the cursor from the cup to the chosen competition item.
        Phone.press(DOWN, item);
        go(FIRE, 18);
    }

    /** Trophy (36): Select skips the message, a second Select goes on to 38. */
    static void toOver() throws InterruptedException {
        // At most ten presses, so a trophy screen that ignores keys ends in the reach below rather
        // than in an endless loop.
        for (int i = 0; Phone.screen() == 36 && i < 10; i++) {
            Phone.press(FIRE);
            Thread.sleep(300);
        }
        Pitch.reach(38, 20);
    }

    /**
     * entryTable holds three ints for each entrant, the team first; entry 0 is the player's team,
     * as job 13 checks.
     */
    static int[] ids() {
        int[] entrants = (int[]) Phone.get("entryTable");
        int[] ids = new int[entrants.length / 3];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = entrants[i * 3];
        }
        return ids;
    }

    /**
     * Duplicates collapse, so a size below the entrant count means a team was drawn twice.
     */
    static Set<Integer> set(int[] values) {
        Set<Integer> s = new HashSet<>();
        for (int v : values) {
            s.add(v);
        }
        return s;
    }

    @Test
    @Order(1)
    void job13CompetitionsMenuStartsANationsCupThenItsSaveResumesTheRound() throws Exception {
        Phone.press(DOWN, 2);
        go(FIRE, 48);
        go(FIRE, 17);
        go(FIRE, 19);
        Phone.press(DOWN);
        go(FIRE, 22);
        Phone.press(DOWN);
        go(FIRE, 29);
        assertEquals(5, Phone.getInt("competitionId"));
        go(FIRE, 30);
        go(FIRE, 23);
        go(FIRE, 24);
        int[] ids = ids();
        assertEquals(16, set(ids).size());
        assertEquals(Phone.getInt("teamOneOffset"), ids[0]);
        go(FIRE, 27);
        // Fixtures are pairs of entry indexes; the first round pairs neighbours, 0 with 1 and 2
        // with 3, so the player meets entry 1.
        assertArrayEquals(new byte[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}, (byte[]) Phone.get("fixturePairs"));
        play(1, 0);
        saveRound(24);
        // Value 2 of savedCompetitions is the cup's save bit; job 14 checks that it is cleared.
        assertEquals(2, Phone.getInt("savedCompetitions") & 2);
        // A copy, so the check after the resume compares with the values from before it.
        short[] wins = ((short[]) Phone.get("teamStats")).clone();
        assertEquals(1, wins[0]);
        go(BACK, 5);
        toResume(0);
        assertEquals(1, Phone.getInt("roundIndex"));
        assertEquals(46, Phone.getInt("savedCompetitionTextId"));
        go(FIRE, 24);
        assertEquals(1, Phone.getInt("roundIndex"));
        assertArrayEquals(ids, ids());
        short[] resumed = (short[]) Phone.get("teamStats");
        for (int i = 0; i < 16; i++) {
            // Each team has two shorts here; only the first, its wins, is compared.
            assertEquals(wins[i << 1], resumed[i << 1]);
        }
    }

    @Test
    @Order(2)
    void job14KnockoutCupIsWonRoundByRoundThenLeavingItDropsTheSave() throws Exception {
        // Round 0 was played in job 13; rounds 1 to 3 follow, and the last is the final.
        for (int round = 1; round < 4; round++) {
            go(FIRE, 27);
            short[] wins = (short[]) Phone.get("teamStats");
            byte[] fixtures = (byte[]) Phone.get("fixturePairs");
            // 8 >> round matches: 4, then 2, then 1.
            assertEquals(8 >> round, fixtures.length / 2);
            for (byte team : fixtures) {
                // In a knockout, every team still in has won each earlier round.
                assertEquals(round, wins[team << 1]);
            }
            play(2, 1);
            // The final is not saved; its result leads to the trophy.
            if (round < 3) {
                saveRound(24);
            }
        }
        go(FIRE, 36);
        // Bit 256 of trophiesWon is the one this cup sets.
        assertEquals(256, Phone.getInt("trophiesWon") & 256);
        toOver();
        Phone.press(DOWN);
        go(FIRE, 5);
        // Leaving after the trophy clears the cup's save bit.
        assertEquals(0, Phone.getInt("savedCompetitions") & 2);
        // Ends on screen 17, where the group-stage test starts.
        Phone.press(DOWN, 2);
        go(FIRE, 48);
        go(FIRE, 17);
    }

    @Test
    @Order(3)
    void groupStageResumesItsTablesThenTheTopTwoGoToTheBracketWhereALostTieEndsTheCup() throws Exception {
        go(FIRE, 19);
        go(FIRE, 21);
        Phone.press(DOWN);
        go(FIRE, 30);
        assertEquals(8, Phone.getInt("competitionId"));
        go(FIRE, 23);
        go(FIRE, 26);
        int[] ids = ids();
        assertEquals(16, set(ids).size());
        // Skips the first two group rounds (the round counter), so one match ends the groups.
        Phone.set("roundIndex", 2);
        go(FIRE, 27);
        byte[] fixtures = (byte[]) Phone.get("fixturePairs");
        assertEquals(16, fixtures.length);
        for (int i = 0; i < 16; i += 2) {
            // Entries are grouped in fours, so index >> 2 is the group: entries 0 to 3 make group
            // 0, entries 4 to 7 make group 1, and so on.
            assertEquals(fixtures[i] >> 2, fixtures[i + 1] >> 2, "fixtures stay inside a group");
        }
        play(30, 0);
        saveRound(26);
        short[] table = ((short[]) Phone.get("teamStats")).clone();
        byte[] order = ((byte[]) Phone.get("standings")).clone();
        assertArrayEquals(new short[] {3, 1, 0, 0, 30, 0, 30}, java.util.Arrays.copyOf(table, 7));
        go(BACK, 5);
        toResume(0);
        go(FIRE, 26);
        assertEquals(3, Phone.getInt("roundIndex"));
        assertArrayEquals(order, (byte[]) Phone.get("standings"));
        short[] resumed = (short[]) Phone.get("teamStats");
        // Sixteen teams of sixteen shorts each; only the first seven shorts of each row are
        // checked.
        for (int i = 0; i < 256; i++) {
            // Losses are not saved but worked out from the round, which counts the skipped ones.
            if ((i & 15) < 7 && (i & 15) != 3) {
                assertEquals(table[i], resumed[i]);
            }
        }
        Set<Integer> through = new HashSet<>();
        // order lists entry indexes by standing, four to a group; the first two of each group go
        // through.
        for (int g = 0; g < 16; g += 4) {
            through.add(ids[order[g]]);
            through.add(ids[order[g + 1]]);
        }
        go(FIRE, 24);
        // Four groups times two make the 8 entrants of the bracket.
        assertEquals(8, Phone.getInt("entryCount"));
        assertEquals(ids[0], ids()[0]);
        assertEquals(through, set(ids()));
        go(FIRE, 27);
        // A lost tie ends the cup: there is no trophy screen, it goes straight to 38, and the save
        // is cleared.
        play(0, 1);
        go(FIRE, 38);
        Phone.press(DOWN);
        go(FIRE, 5);
        assertEquals(0, Phone.getInt("savedCompetitions") & 2);
    }

    @Test
    @Order(4)
    void aQuickMatchAfterACompetitionMatchGoesBackToTheMainMenu() throws Exception {
        go(FIRE, 45);
        end(1, 0);
        // After a quick match the result leads to the main menu, not to a competition round's save
        // screen.
        Phone.press(DOWN);
        go(FIRE, 5);
    }
}
