package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import modules.EventQueue;
import modules.Phone;
import modules.Strings;

public class StartTest {
    @Test
    public void startShowsLogosLoadingTitleAndMainMenu() throws Exception {
        Phone.start();
        // Logos 3 and 4, the splash 2, the loading bar 1, then the title 263 with 262, the soft-key
        // items 14 to 17 and the blank key 9 while the OK key slides in.
        assertEquals("[1:3, 2:4, 3:2, 4:1, 5:9 14 15 16 17 262 263]", Phone.boot.toString());
        assertEquals(100, modules.Loader.progress());
        if (Phone.state() != Game.TITLE)
            MenuTest.toMainMenu();
        else
            Phone.press(Phone.FIRE);
        assertEquals(Game.MAIN_MENU, Phone.state());
        assertTrue(EventQueue.isShown(32));
        assertEquals("Single game", Strings.get(3, GameState.visibleItems[GameState.selectedIndex]).toString());
    }
}
