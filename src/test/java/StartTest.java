/*
 * Starts the game, waits for screens 3 then 0, expects menuCount 6, then reaches the main menu.
 */
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class StartTest {
    @Test
    void firstStartShowsTheLogoThenTheLanguageListThenTheMainMenu() throws Exception {
        Phone.start();
        Phone.waitFor(3);
        Phone.waitFor(0);
        assertEquals(6, Phone.getInt("menuCount"));
        Phone.toMainMenu();
    }
}
