/*
 * Starts the game from a copy of the jad with two upsell attributes added, answers the sound
 * question with sound off, and checks that the title tune is freed without being played. It then
 * checks that the main menu gains one more item, which opens a page. Both tests share one emulator
 * run and must run in order, because the second begins on main menu screen 5, where the first
 * leaves it.
 */
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/** A start with the upsell attributes in the jad, and the sound turned off at the start. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ExtrasTest {
    @Test
    @Order(1)
    void job2SoundOffAtStartDropsTheTitleTune() throws Exception {
        // The copy is written under target, so the jad in the sources is left as it is;
        // Phone.start hands the copy to the emulator through its propertiesjad option.
        List<String> jad = new ArrayList<>(Files.readAllLines(Paths.get("src/main/jad/soccer.jad")));
        jad.add("ms-upSell: 2");
        jad.add("ms-upSellUrl: http://example.com/more");
        Files.write(Paths.get("target/upsell.jad"), jad);
        Phone.start("target/upsell.jad");
        Phone.waitFor(0);
        Phone.press(Phone.FIRE);
        Phone.waitFor(1);
        // One DOWN from the first entry chooses sound off, which option table 2 then holds as 2;
        // MenusTest sees 1 there for sound on.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitFor(4);
        assertEquals(2, ((int[][]) Phone.get("optionTables"))[2][0]);
        assertNull(((Object[]) MenusTest.midlet("sounds"))[0], "the title tune is freed");
        assertEquals(-1, MenusTest.midlet("previousSoundIndex"), "nothing was played");
        Phone.press(Phone.FIRE);
        Phone.waitFor(5);
    }

    @Test
    @Order(2)
    void job19ExtrasItemShowsTheExtrasPage() throws Exception {
        // Compared with MenusTest's list, this one has an extra triple (72, 0, 47) before the
        // last. Two UP presses reach it, and 47 is the screen awaited after Select.
        assertArrayEquals(new int[] {84, 0, 6, 107, 0, 7, 12, 0, 48, 124, 0, 11, 78, 0, 12, 72, 0, 47, 63, 0, 16},
                (int[]) Phone.get("menuEntries"));
        Phone.press(Phone.UP, 2);
        Phone.press(Phone.FIRE);
        Phone.waitFor(47);
        assertEquals(71, Phone.getInt("pageTextId"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitFor(5);
    }
}
