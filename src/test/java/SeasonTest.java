/*
 * Drives the game through its menus into a league and then a season, checking fixtures, the table
 * and what a resume restores. The tests run in order on one running game. The first plays a
 * 32-club league round, saves, resumes, jumps the round counter to the last round and checks the
 * title and the cleared save. The second starts in the lower of two 16-club divisions, checks the
 * resumed table, then wins and loses last rounds to move up and back down.
 */
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Job 14 for the league and the season: round robin, table order, resume, promotion, relegation, next season. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SeasonTest {
    static final int FIRE = Phone.FIRE, DOWN = Phone.DOWN, BACK = Phone.RIGHT_SOFT;

    @BeforeAll
    static void start() throws InterruptedException {
        Phone.start();
        Phone.toMainMenu();
    }

    /** The fixtures of the round (27) as "low-high" pairs; every club plays once. */
    static Set<String> pairs(int clubs) {
        byte[] f = (byte[]) Phone.get("fixturePairs");
        Set<Integer> seen = new HashSet<>();
        Set<String> pairs = new HashSet<>();
        // Each two bytes of fixturePairs are one match; taking min and max makes the key ignore
        // which club comes first, so bytes 7 and 3 give "3-7".
        for (int i = 0; i < f.length; i += 2) {
            seen.add((int) f[i]);
            seen.add((int) f[i + 1]);
            pairs.add(Math.min(f[i], f[i + 1]) + "-" + Math.max(f[i], f[i + 1]));
        }
        // Only distinct clubs are counted: with 32 clubs the array must name 32 different indices.
        assertEquals(clubs, seen.size());
        return pairs;
    }

    static void assertTable(int clubs) {
        short[] t = (short[]) Phone.get("teamStats");
        byte[] order = (byte[]) Phone.get("standings");
        for (int i = 0; i < clubs; i++) {
            // A club's record starts at its index times 16: club 3 starts at 48.
            int a = order[i] << 4;
            assertEquals(3 * t[a + 1] + t[a + 2], t[a], "3 points a win, 1 a draw");
            if (i > 0) {
                int b = order[i - 1] << 4;
                // Compares the club above with this one by offset 0, then offset 6, then offset 4;
                // both on 10 points with 3 and 5 at offset 6 gives c = -2 and fails.
                int c = t[b] != t[a] ? t[b] - t[a] : t[b + 6] != t[a + 6] ? t[b + 6] - t[a + 6] : t[b + 4] - t[a + 4];
                assertTrue(c >= 0, "place " + (i + 1) + " is after place " + i + " by points, then difference, then goals");
            }
        }
    }

    @Test
    @Order(1)
    void leagueRoundsPairEveryClubOnceTheTableOrdersThemAndTheTopClubWins() throws Exception {
        Phone.press(DOWN, 2);
        CompetitionTest.go(FIRE, 48);
        Phone.press(DOWN);
        CompetitionTest.go(FIRE, 17);
        CompetitionTest.go(FIRE, 19);
        CompetitionTest.go(FIRE, 30);
        CompetitionTest.go(FIRE, 23);
        CompetitionTest.go(FIRE, 25);
        assertEquals(32, CompetitionTest.set(CompetitionTest.ids()).size());
        CompetitionTest.go(FIRE, 27);
        Set<String> first = pairs(32);
        CompetitionTest.play(2, 1);
        CompetitionTest.saveRound(25);
        // After the 2-1 win record 0 reads 3 points from 1 win and 0 draws, 2 at offset 4 and 1 at
        // offset 6, the margin of that win.
        assertArrayEquals(new short[] {3, 1, 0, 0, 2, 1, 1}, Arrays.copyOf((short[]) Phone.get("teamStats"), 7));
        assertTable(32);
        CompetitionTest.go(BACK, 5);
        CompetitionTest.toResume(1);
        assertEquals(114, Phone.getInt("savedCompetitionTextId"));
        CompetitionTest.go(FIRE, 25);
        // Skips to the last round (the round counter).
        Phone.set("roundIndex", 30);
        CompetitionTest.go(FIRE, 27);
        Set<String> last = pairs(32);
        // 32 clubs meeting once each play 31 rounds, so index 30 is the last; a round robin never
        // repeats a pairing, so it shares none with the first round.
        last.retainAll(first);
        assertEquals(0, last.size());
        CompetitionTest.play(30, 0);
        CompetitionTest.go(FIRE, 36);
        // Bit 0 of trophiesWon must be set after the title, and bit 0 of savedCompetitions clear
        // once the competition is over.
        assertEquals(1, Phone.getInt("trophiesWon") & 1);
        CompetitionTest.toOver();
        Phone.press(DOWN);
        CompetitionTest.go(FIRE, 5);
        assertEquals(0, Phone.getInt("savedCompetitions") & 1);
    }

    @Test
    @Order(2)
    void seasonResumesItsDivisionThenPromotionAndRelegationRollTheDivisionsOver() throws Exception {
        Phone.press(DOWN, 2);
        CompetitionTest.go(FIRE, 48);
        Phone.press(DOWN, 2);
        CompetitionTest.go(FIRE, 17);
        CompetitionTest.go(FIRE, 19);
        CompetitionTest.go(FIRE, 30);
        CompetitionTest.go(FIRE, 23);
        CompetitionTest.go(FIRE, 25);
        // The season starts in the lower division: its 16 clubs and the 16 in otherDivisionIds
        // make 32 distinct ids.
        assertFalse((Boolean) Phone.get("inFirstDivision"));
        int[] ids = CompetitionTest.ids();
        // Copied, since it is compared with the game's array after the resume and after promotion.
        int[] others = ((int[]) Phone.get("otherDivisionIds")).clone();
        Set<Integer> all = CompetitionTest.set(ids);
        all.addAll(CompetitionTest.set(others));
        assertEquals(32, all.size());
        CompetitionTest.go(FIRE, 27);
        CompetitionTest.play(1, 0);
        CompetitionTest.saveRound(25);
        assertTable(16);
        short[] table = ((short[]) Phone.get("teamStats")).clone();
        CompetitionTest.go(BACK, 5);
        CompetitionTest.toResume(2);
        CompetitionTest.go(FIRE, 25);
        assertEquals(1, Phone.getInt("roundIndex"));
        assertFalse((Boolean) Phone.get("inFirstDivision"));
        assertArrayEquals(ids, CompetitionTest.ids());
        assertArrayEquals(others, (int[]) Phone.get("otherDivisionIds"));
        short[] resumed = (short[]) Phone.get("teamStats");
        // 256 shorts are 16 records of 16; only offsets 0 to 6 of each are compared, so i = 23,
        // offset 7 of record 1, is skipped.
        for (int i = 0; i < 256; i++) {
            if ((i & 15) < 7) {
                assertEquals(table[i], resumed[i]);
            }
        }
        // Skips to the last round (the round counter); a big win puts the player first.
        Phone.set("roundIndex", 14);
        // 16 clubs play 15 rounds, so index 14 is the last.
        CompetitionTest.go(FIRE, 27);
        CompetitionTest.play(30, 0);
        CompetitionTest.go(FIRE, 36);
        assertTrue((Boolean) Phone.get("divisionChanged"), "promotion");
        byte[] order = (byte[]) Phone.get("standings");
        // With the player at index 0, the other club of the top two places must move up too and
        // appear in the new division.
        int partner = ids[order[0] == 0 ? order[1] : order[0]];
        CompetitionTest.toOver();
        CompetitionTest.go(FIRE, 25);
        assertTrue((Boolean) Phone.get("inFirstDivision"), "division 1");
        assertEquals(0, Phone.getInt("roundIndex"));
        Set<Integer> now = CompetitionTest.set(CompetitionTest.ids());
        assertTrue(now.contains(ids[0]) && now.contains(partner));
        // Removing the clubs of the old other division leaves exactly those two.
        now.removeAll(CompetitionTest.set(others));
        assertEquals(2, now.size(), "the other 14 clubs come from division 1");
        // Skips to the last round again; a big defeat puts the player last.
        Phone.set("roundIndex", 14);
        CompetitionTest.go(FIRE, 27);
        CompetitionTest.play(0, 30);
        CompetitionTest.go(FIRE, 36);
        assertTrue((Boolean) Phone.get("divisionChanged"), "relegation");
        CompetitionTest.toOver();
        CompetitionTest.go(FIRE, 25);
        assertFalse((Boolean) Phone.get("inFirstDivision"), "division 2");
    }
}
