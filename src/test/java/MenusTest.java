/*
 * Walks one emulator run through the menus in order. It starts with the first-start language list,
 * the sound question and the title. It then covers the main menu items, the options and their
 * storage in record store cnf, reset, help, about and credits, help from the pause menu, and quit.
 * State carries over between tests, so each one starts on the screen the previous test left,
 * mostly main menu 5. State is read from canvas fields through Phone, from MainMidlet's static
 * fields by reflection, and from record stores through RMS. It is then compared with the string
 * files in the sources.
 */
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import javax.microedition.rms.RecordStore;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.microemu.MIDletBridge;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The menus of one run, from the first start (language, sound, title) to quitting the game. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MenusTest {
    /**
     * 49 is the key code of '1', Canvas.KEY_NUM1.
     */
    static final int KEY1 = 49;

    /** Menu string id of a language's string table as written in the sources. */
    static String text(String lang, int id) throws Exception {
        // Lines count from zero, so an id is also the index into gameTexts.
        return Files.readAllLines(Paths.get("src/main/resources-src/strings/t0." + lang + ".txt")).get(id);
    }

    static String[] texts() {
        return (String[]) Phone.get("gameTexts");
    }

    static byte[] record(String name) throws Exception {
        // With false, a store that does not exist makes openRecordStore throw instead of creating
        // an empty store. Record id 1 is the first id RMS hands out.
        RecordStore store = RecordStore.openRecordStore(name, false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** A static field of MainMidlet, which the MIDlet's own class loader holds. */
    static Object midlet(String name) throws Exception {
        // MicroEmulator loads the MIDlet through its own class loader. MainMidlet is therefore
        // loaded through the loader of the displayed canvas's class, because the test's own loader
        // would give a separate class with separate statics.
        Field f = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent().getClass().getClassLoader()
                .loadClass("MainMidlet").getDeclaredField(name);
        f.setAccessible(true);
        // The null receiver reads a static field; setAccessible above lets it read private ones.
        return f.get(null);
    }

    /** From the main menu: down n times, Select, and the screen it leads to. */
    static void open(int down, int screen) throws InterruptedException {
        // Waits for the main menu first, so that the DOWN presses are not lost.
        Phone.waitFor(5);
        Phone.press(Phone.DOWN, down);
        Phone.press(Phone.FIRE);
        Phone.waitFor(screen);
    }

    static void back(int screen) throws InterruptedException {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(screen);
    }

    @Test
    @Order(1)
    void job1FirstStartAsksTheLanguageAndTheMenusComeInIt() throws Exception {
        Phone.start();
        Phone.waitFor(0);
        assertEquals(-1, Phone.getInt("rightSoftKeyText"), "no Back on the first start");
        // The moves end on language index 1, which the French strings below confirm.
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(1);
        assertEquals(1, Phone.getInt("languageIndex"));
        assertEquals(text("fr", 141), texts()[141]);
        assertEquals(text("fr", 105), texts()[105]);
        byte[] cnf = record("cnf");
        assertEquals(1, cnf[4], "language chosen");
        assertEquals(1, cnf[5], "language");
    }

    @Test
    @Order(2)
    void job2And3SoundOnPlaysTheTitleTuneAndAnyKeyLeadsToTheMainMenu() throws Exception {
        // Select on the sound question's first entry sets option 2 to 1 and goes to title screen
        // 4.
        Phone.press(Phone.FIRE);
        Phone.waitFor(4);
        assertEquals(1, ((int[][]) Phone.get("optionTables"))[2][0]);
        assertNotNull(((Object[]) midlet("sounds"))[0]);
        assertEquals(0, midlet("previousSoundIndex"), "the title tune was played");
        Phone.press(KEY1);
        Phone.waitFor(5);
    }

    @Test
    @Order(3)
    void job4MainMenuItemsLeadToTheirScreens() throws Exception {
        assertArrayEquals(new int[] {84, 0, 6, 107, 0, 7, 12, 0, 48, 124, 0, 11, 78, 0, 12, 63, 0, 16},
                (int[]) Phone.get("menuEntries"), "without ms-upSell there is no Extras item");
        open(1, 17);
        back(5);
        open(2, 48);
        back(5);
        // UP from the first item reaches the item that opens screen 16, and Select on that
        // screen's first entry returns to the main menu.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(16);
        Phone.press(Phone.FIRE);
        Phone.waitFor(5);
    }

    @Test
    @Order(4)
    void job15OptionsChangeAndStoreLengthSkillAndLanguage() throws Exception {
        open(3, 11);
        // RIGHT raises the length, LEFT on skill wraps from the first value to the last, and RIGHT
        // on sound switches it off.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.RIGHT);
        int[][] settings = (int[][]) Phone.get("optionTables");
        assertEquals(3, settings[0][0], "10 minutes");
        assertEquals(3, settings[1][0], "skill wraps from the first to the last");
        assertEquals(2, settings[2][0], "sound off");
        back(5);
        // Skill 2 << 3 = 16 plus length 2 << 5 = 64 gives 80, which fits a signed byte. Both
        // values are stored as 2 while their tables show 3.
        assertEquals((2 << 3) + (2 << 5), record("cnf")[6], "skill and length in cnf byte 6");
        open(3, 11);
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(0);
        // Reached from Options, the language screen shows Back (text 1) instead of -1.
        assertEquals(1, Phone.getInt("rightSoftKeyText"), "Back from Options");
        // Two DOWN presses select German, index 2, which is stored in cnf byte 5.
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        assertEquals(2, Phone.getInt("languageIndex"));
        assertEquals(text("de", 124), texts()[124]);
        assertEquals(2, record("cnf")[5]);
    }

    @Test
    @Order(5)
    void job15ResetDeletesTheSavesAndTheTrophies() throws Exception {
        // Saves and trophies come from whole competitions; they are set here instead of played.
        for (String name : new String[] {"cup", "lg", "sc"}) {
            RecordStore store = RecordStore.openRecordStore(name, true);
            store.addRecord(new byte[8], 0, 8);
            store.closeRecordStore();
        }
        // The casts must match the field types, because Field.set does not narrow an Integer to a
        // byte or short. Value 7 sets three mode bits.
        Phone.set("savedCompetitions", (byte) 7);
        Phone.set("trophiesWon", (short) 129);
        // On options screen 11, DOWN 4 reaches reset, whose confirm screen is 42. Its first entry
        // returns to 11 and leaves the stores alone.
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.waitFor(42);
        Phone.press(Phone.FIRE);
        Phone.waitFor(11);
        // Four stores: cnf and the three created above.
        assertEquals(4, RecordStore.listRecordStores().length, "No keeps the saves");
        Phone.press(Phone.DOWN, 4);
        Phone.press(Phone.FIRE);
        Phone.waitFor(42);
        // The second confirm entry clears the data, passing screen 43 before options 11 return.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(43);
        Phone.waitFor(11);
        assertEquals(Arrays.asList("cnf"), Arrays.asList(RecordStore.listRecordStores()));
        byte[] cnf = record("cnf");
        // The OR is zero only when each of bytes 7, 14 and 15 is zero.
        assertEquals(0, cnf[7] | cnf[14] | cnf[15], "no saved modes, no trophies");
        back(5);
    }

    @Test
    @Order(6)
    void job16HelpPagesCycleTheirTopics() throws Exception {
        open(4, 12);
        // The main menu's help has four entries; from the pause menu, the test below expects
        // three.
        assertEquals(4, Phone.getInt("menuCount"));
        Phone.press(Phone.FIRE);
        Phone.waitFor(13);
        Phone.press(Phone.LEFT);
        assertEquals(149, Phone.getInt("pageTextId"), "the season text, wrapped round from the first mode");
        back(12);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(32);
        int topic = ((int[][]) Phone.get("optionTables"))[4][0];
        Phone.press(Phone.RIGHT);
        // RIGHT cycles the topic through 1 to 4: topic % 4 + 1 takes 4 to 1 and 2 to 3.
        assertEquals(topic % 4 + 1, ((int[][]) Phone.get("optionTables"))[4][0]);
        back(12);
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor(14);
        Phone.press(Phone.RIGHT);
        assertEquals(81, Phone.getInt("pageTextId"), "the markers page");
        back(12);
    }

    @Test
    @Order(7)
    void job17AboutPagesThenCredits() throws Exception {
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.waitFor(15);
        String[] about = (String[]) Phone.get("aboutTexts");
        List<String> t3 = Files.readAllLines(Paths.get("src/main/resources-src/strings/t3.txt"));
        // Every line of t3.txt must match aboutTexts, in the same count and order.
        assertEquals(t3, Arrays.asList(about));
        assertEquals(15, ((String[]) Phone.get("creditNames")).length);
        int pages = 0;
        // Counts RIGHT presses until creditsPage leaves 0. The cap of 30 makes a stuck page fail
        // instead of looping.
        for (; Phone.getInt("creditsPage") == 0; pages++) {
            assertTrue(pages < 30, "the about pages lead to the credits");
            Phone.press(Phone.RIGHT);
        }
        assertEquals(23, pages, "name and version, then one page for each about text");
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.getInt("creditsPage"));
        back(12);
        // Leaving the about pages sets aboutTexts back to null.
        assertNull(Phone.get("aboutTexts"));
        back(5);
    }

    @Test
    @Order(8)
    void job16HelpFromPauseHasNoAboutAndReturnsToTheMatch() throws Exception {
        // Main menu item 0 starts a quick match, and the right soft key pauses it without changing
        // the screen.
        open(0, 45);
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue((Boolean) Phone.get("paused"));
        Phone.press(Phone.DOWN, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor(12);
        assertEquals(3, Phone.getInt("menuCount"));
        back(45);
        assertTrue((Boolean) Phone.get("paused"));
        // The fourth pause entry, then the second entry of the next list, lead back to main menu
        // 5.
        Phone.press(Phone.DOWN, 3);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(5);
    }

    @Test
    @Order(9)
    void job18QuitEndsTheMidlet() throws Exception {
        // Keeps the running MIDlet so it can be compared once the game has quit.
        Object game = MIDletBridge.getCurrentMIDlet();
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitFor(16);
        // The second entry on screen 16 goes to screen 46 and ends the MIDlet.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(46);
        Thread.sleep(500);
        assertNotEquals(game, MIDletBridge.getCurrentMIDlet(), "notifyDestroyed hands the phone back to the launcher");
        // Phone still holds the canvas it found at start, so frameCount stays readable. Equal
        // counts half a second apart show that no frame ran.
        int frame = Phone.getInt("frameCount");
        Thread.sleep(500);
        assertEquals(frame, Phone.getInt("frameCount"), "the game loop has stopped");
    }
}
