/*
 * Drives one emulator run through match play in a fixed order. It plays a quick match with random
 * teams, pauses both by key and by showing another displayable, and quits from the half-time
 * break. It then plays friendlies whose teams and kits are picked on the region and team screens.
 * Each test starts on the screen the one before left, so the Order values must stay as they are.
 * Team and kit data are read straight from the built resource file a and compared with the
 * canvas's static fields, which are read through Phone and Pitch.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

/** A quick match, pause, the breaks and quitting from them, then a friendly with chosen teams to its result. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MatchTest {
    @BeforeAll
    static void start() throws InterruptedException {
        Phone.start();
        Phone.toMainMenu();
    }

    private static int clock() {
        // Tests treat a rise in this value as the match going on, and an equal reading a second
        // later as the match stopped.
        return Phone.getInt("matchClock");
    }

    @Test
    @Order(0)
    void quickMatchTeamsNeverWearTheSameShirt() throws Exception {
        // The file is read from target/classes, so the resources must be built before the test
        // runs.
        byte[] a = Files.readAllBytes(Paths.get("target/classes/a"));
        List<Integer> teams = new ArrayList<>();
        // Only groups 0 to 4 are read here. A team listed in two groups is added twice, which only
        // repeats its checks.
        for (int group = 0; group < 5; group++) {
            for (int team : group(a, group)) {
                teams.add(team);
            }
        }
        for (int home : teams) {
            for (int away : teams) {
                // the second team wears kit 1 when the kit classes (high nibble of record byte 52) are equal
                int awayKit = (a[65410 + home + 52] >> 4) == (a[65410 + away + 52] >> 4) ? 25 : 1;
                if (home != away) {
                    // Only value 1 of each 12-value kit is compared, with home always in its kit
                    // at 1 and away at 25 or 1 by the rule above. For example, when both high
                    // nibbles are 3, the away shirt is read from offset 25.
                    assertNotEquals(kit(a, home, 1)[1], kit(a, away, awayKit)[1], "shirts of teams " + home + " and " + away);
                }
            }
        }
    }

    @Test
    @Order(1)
    void quickMatchLoadsTwoRandomTeamsAndKicksOff() throws InterruptedException {
        Thread.sleep(400);
        // Select on the first main menu item starts a quick match. Screen 6 shows the loading
        // texts, then screen 45 waits in match state 0 for the kick-off.
        Phone.press(Phone.FIRE);
        Pitch.reach(6, 10);
        assertNotNull(Phone.get("matchTexts"), "the loading screen shows the match texts");
        Pitch.reach(45, 30);
        assertNotEquals(Phone.getInt("teamOneOffset"), Phone.getInt("teamTwoOffset"));
        assertEquals(0, Pitch.matchState());
        Pitch.kickOff();
        int kickedOff = clock();
        // The clock is read right after kick-off and must rise within 5 s. The lambda needs
        // kickedOff as an effectively final copy.
        Pitch.until("the match clock running", 5, () -> clock() > kickedOff);
    }

    @Test
    @Order(2)
    void pauseStopsTheMatchUntilContinue() throws InterruptedException {
        // Pausing changes no screen, so the paused flag is the only sign to wait for.
        Phone.press(Phone.RIGHT_SOFT);
        Pitch.until("the pause menu", 5, () -> (Boolean) Phone.get("paused"));
        int paused = clock();
        Thread.sleep(1000);
        assertEquals(paused, clock());
        Phone.press(Phone.FIRE);
        Pitch.until("the match going on", 5, () -> clock() > paused);
        // the system pause: another displayable hides the canvas
        Display display = Display.getDisplay(MIDletBridge.getCurrentMIDlet());
        Displayable canvas = display.getCurrent();
        display.setCurrent(new Form(""));
        // Once the empty Form hides the canvas, the game must set paused by itself. Putting the
        // canvas back must then leave the clock stopped until Select.
        Pitch.until("the system pause", 5, () -> (Boolean) Phone.get("paused"));
        display.setCurrent(canvas);
        int hidden = clock();
        Thread.sleep(1000);
        assertEquals(hidden, clock(), "the match comes back in the pause menu");
        Phone.press(Phone.FIRE);
        Pitch.until("the match going on", 5, () -> clock() > hidden);
    }

    @Test
    @Order(3)
    void quitFromTheHalfTimeBreakAbandonsTheMatch() throws InterruptedException {
        assertFalse((Boolean) Phone.get("timeUpShown"), "at time up the period label gives way to the time-up text");
        // Ends the first half and goes on only at break screen 33, whose title and next-period
        // text ids are checked next.
        Pitch.endPeriod(33);
        assertEquals(76, Phone.getInt("breakTitleId"));
        assertEquals(145, Phone.getInt("nextPeriodTextId"));
        // DOWN and Select on the break lead to screen 34, where DOWN and Select again go to main
        // menu 5. A null sprites field shows the match images were dropped.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Pitch.reach(34, 5);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Pitch.reach(5, 10);
        assertNull(Phone.get("sprites"));
    }

    @Test
    @Order(4)
    void friendlyIsPlayedByTheChosenTeamsInTheChosenKits() throws Exception {
        // The second main menu item leads to screen 17, where two DOWN presses and one RIGHT set
        // option table 10 to 2.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Pitch.reach(17, 5);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.RIGHT);
        assertEquals(2, ((int[][]) Phone.get("optionTables"))[10][0], "extra time and penalties off");
        Phone.press(Phone.FIRE);
        Pitch.reach(29, 5);
        // The home team is the second one (RIGHT) on the team screen of region 0, and the away
        // team is the first one of region 1. RIGHT on screen 31 takes the second kit choice.
        toTeams(0);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Pitch.reach(29, 5);
        toTeams(1);
        Phone.press(Phone.FIRE);
        Pitch.reach(31, 5);
        int home = Phone.getInt("teamOneOffset");
        int away = Phone.getInt("teamTwoOffset");
        assertNotEquals(home, away);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // the kits go to the player images at load steps 5 and 6
        Phone.waitFor(6, 5);
        byte[] a = Files.readAllBytes(Paths.get("target/classes/a"));
        // the second kit choice: home in its kit 1 (team record bytes 25-48), away in its kit 0 (1-24)
        assertArrayEquals(kit(a, home, 25), (short[]) Phone.get("teamOneColors"));
        assertArrayEquals(kit(a, away, 1), (short[]) Phone.get("teamTwoColors"));
        Pitch.reach(45, 30);
        // The teams chosen before loading must be the ones that kick off.
        assertEquals(home, Phone.getInt("teamOneOffset"));
        assertEquals(away, Phone.getInt("teamTwoOffset"));
    }

    /**
     * Builds each value from a big-endian byte pair. The cast keeps only the low 16 bits, so the
     * sign of the high byte does not matter: for example, bytes 0xF0 and 0x01 give (-16 << 8) + 1
     * = -4095, which is the short 0xF001.
     */
    private static short[] kit(byte[] a, int team, int at) {
        short[] kit = new short[12];
        // o moves 2 bytes per value, so the 12 values span 24 bytes: at 1 covers record bytes 1 to
        // 24, and at 25 covers bytes 25 to 48.
        for (int i = 0, o = 65410 + team + at; i < 12; i++, o += 2) {
            kit[i] = (short) ((a[o] << 8) + (a[o + 1] & 0xff));
        }
        return kit;
    }

    @Test
    @Order(5)
    void halfTimeBreakLeadsToTheSecondHalfKickedOffByTheOtherSide() throws InterruptedException {
        // Comes in on the running friendly and waits up to 20 s for a kick-off state before
        // reading which side kicks.
        Pitch.until("a kick-off", 20, () -> Pitch.matchState() == 0);
        int kicker = Phone.getInt("kickingSide");
        Pitch.kickOff();
        Pitch.endPeriod(33);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Pitch.reach(34, 5);
        // Select on 34 leads back to break screen 33, whose Select starts the second half, period
        // 1.
        Phone.press(Phone.FIRE);
        Pitch.reach(33, 5);
        Phone.press(Phone.FIRE);
        Pitch.reach(45, 5);
        assertEquals(1, Phone.getInt("matchPeriod"));
        assertEquals(0, Pitch.matchState());
        // kickingSide is 0 or 1, so 1 - kicker is the other side.
        assertEquals(1 - kicker, Phone.getInt("kickingSide"));
    }

    @Test
    @Order(6)
    void aLevelMatchWithoutExtraTimeEndsAsADraw() throws InterruptedException {
        Pitch.kickOff();
        // Copies the away score to the home side, so the match is level when it ends at result
        // screen 35.
        Pitch.setScore(0, Pitch.score(1));
        Pitch.endPeriod(35);
        assertEquals(2, Phone.getInt("matchStateFlags") & 3, "a draw, not a loss");
        // The result menu has three triples. DOWN and Select take the second one, whose 29 is the
        // screen reached next.
        assertArrayEquals(new int[] {129, 0, 6, 154, 0, 29, 105, 0, 5}, (int[]) Phone.get("menuEntries"));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Pitch.reach(29, 10);
    }

    /** Region slot of the friendly's region screen (3 a row): its team screen, which lists more than 8 teams. */
    private static void toTeams(int slot) throws InterruptedException {
        // slot / 3 gives the row and slot % 3 the column, so slot 5 means one DOWN and two RIGHT.
        Phone.press(Phone.DOWN, slot / 3);
        Phone.press(Phone.RIGHT, slot % 3);
        Phone.press(Phone.FIRE);
        Pitch.reach(30, 5);
    }

    /** The team ids of group g in /a. */
    private static int[] group(byte[] a, int g) {
        // Reads a big-endian 16-bit offset for group g from a table of byte pairs and adds it to a
        // base. At the resulting position, a count byte is followed by that many big-endian team
        // ids. The count is read as a signed byte, so it holds up to 127.
        int list = 24299 + ((a[24990 + 2 * g] & 0xff) << 8 | a[24991 + 2 * g] & 0xff);
        int[] teams = new int[a[list]];
        for (int i = 0; i < teams.length; i++) {
            teams[i] = (a[list + 1 + 2 * i] & 0xff) << 8 | a[list + 2 + 2 * i] & 0xff;
        }
        return teams;
    }

    @Test
    @Order(7)
    void everyRegionListsItsTeamsAndATeamOfTheFifthPlaysAFriendly() throws Exception {
        byte[] a = Files.readAllBytes(Paths.get("target/classes/a"));
        for (int slot = 0; slot < 6; slot++) {
            toTeams(slot);
            assertEquals(group(a, slot).length, Phone.getInt("groupTeamCount"), "teams of region " + slot);
            int frame = Phone.getInt("frameCount");
            // More than five new frames show that the team screen was drawn before Back returns to
            // screen 29.
            Pitch.until("the team screen of region " + slot + " drawn", 5, () -> Phone.getInt("frameCount") > frame + 5);
            Phone.press(Phone.RIGHT_SOFT);
            Pitch.reach(29, 5);
        }
        toTeams(5);
        // One DOWN moves a whole row, so the second row starts at index 8.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Pitch.reach(29, 5);
        assertEquals(group(a, 5)[8], Phone.getInt("teamOneOffset"), "the ninth team of region 5, on the second row");
        // Select without moving takes team 0 of region 5 as the second team.
        toTeams(5);
        Phone.press(Phone.FIRE);
        Pitch.reach(31, 5);
        Phone.press(Phone.FIRE);
        Pitch.reach(45, 30);
        assertEquals(group(a, 5)[0], Phone.getInt("teamTwoOffset"));
        Pitch.kickOff();
    }
}
