/*
 * Drives the menus of the running MIDlet and checks their states, shown items and settings
 * records. toMainMenu walks back from whatever state an earlier test left, and open selects a
 * main-menu entry by its value, so every test here and in the game tests starts from the main
 * menu. Several tests change settings, overwrite them in memory and call Settings.register to show
 * the values come back from the stored record. Their closing key presses then toggle the values
 * back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import modules.EventQueue;
import modules.Phone;
import modules.Player;
import modules.Settings;
import modules.Strings;
import modules.Timers;

public class MenuTest {
    /** Brings the game to its main menu, from wherever an earlier test left it. */
    static void toMainMenu() throws Exception {
        Phone.start();
        // At most 20 presses, one per pass, chosen by state. LEFT_SOFT leaves a stage or its
        // intro, and the pause menu's quit path ends a game. FIRE passes the title and the
        // forward-only screens from ROUND on. LEFT_SOFT also backs out of everything else,
        // including the name, avatar, practice and player screens.
        for (int i = 0; i < 20 && Phone.state() != Game.MAIN_MENU; i++) {
            int state = Phone.state();
            if (state == Game.INTRO || state == Game.STAGE)
                Phone.press(Phone.LEFT_SOFT);
            else if (state == Game.PAUSED) {
                // Quit the game through its pause menu: "Main menu", then "Yes".
                while (GameState.menuItemsA[GameState.selectedIndex] != 9)
                    Phone.press(Phone.DOWN);
                Phone.press(Phone.FIRE);
                Phone.press(Phone.LEFT);
                Phone.press(Phone.FIRE);
            } else if (state == Game.TITLE || state >= Game.ROUND && state != Game.NAME
                    && state != Game.PARTY_NAME && state != Game.AVATAR && state != Game.PRACTICE
                    && state != Game.PRACTICE_STAGES && state != Game.PLAYERS)
                Phone.press(Phone.FIRE);
            else
                Phone.press(Phone.LEFT_SOFT);
        }
        assertEquals(Game.MAIN_MENU, Phone.state());
    }

    /** From the main menu, moves to the entry and opens it. */
    static void open(int entry) throws Exception {
        // Moves down while the selected value is below entry, and up while it is above.
        while (GameState.visibleItems[GameState.selectedIndex] < entry)
            Phone.press(Phone.DOWN);
        while (GameState.visibleItems[GameState.selectedIndex] > entry)
            Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void mainMenuMovesOpensAnEntryAndGoesBack() throws Exception {
        toMainMenu();
        // Entry 3 is listed only where the platform offers the extra menu.
        assertEquals(8, GameState.visibleItems.length);
        for (int i = 0; i < GameState.visibleItems.length; i++)
            assertTrue(GameState.visibleItems[i] != 3);
        // Goes to the top first, so the single DOWN lands on index 1.
        while (GameState.selectedIndex > 0)
            Phone.press(Phone.UP);
        Phone.press(Phone.DOWN);
        assertEquals(1, GameState.selectedIndex);
        // The sliding list has given way to the carousel, the up arrow shows again.
        assertFalse(EventQueue.isShown(31));
        assertTrue(EventQueue.isShown(32));
        assertTrue(EventQueue.isShown(60));
        // Coming back from settings must keep entry 4 selected, and leaving the main menu returns
        // to the title, where item 263 shows.
        open(4);
        assertEquals(Game.SETTINGS, Phone.state());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.MAIN_MENU, Phone.state());
        assertEquals(4, GameState.visibleItems[GameState.selectedIndex]);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.TITLE, Phone.state());
        assertTrue(EventQueue.isShown(263));
    }

    @Test
    public void submenuOnTheTitleOpensAndCloses() throws Exception {
        toMainMenu();
        open(0);
        assertEquals(Game.SUBMENU, Phone.state());
        assertTrue(EventQueue.isShown(49));
        assertTrue(EventQueue.isShown(263));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.MAIN_MENU, Phone.state());
        assertFalse(EventQueue.isShown(49));
    }

    @Test
    public void settingsToggleAndAreReadBackFromRecordOne() throws Exception {
        toMainMenu();
        open(4);
        // The first three rows toggle sound, music and hints in that order; each FIRE flips the
        // selected one.
        boolean sound = GameState.soundOn;
        Phone.press(Phone.FIRE);
        assertEquals(!sound, GameState.soundOn);
        boolean music = GameState.musicOn;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(!music, GameState.musicOn);
        // The music choice is also handed to the Player.
        assertEquals(GameState.musicOn, Player.isEnabled());
        boolean hints = GameState.hintsEnabled;
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(!hints, GameState.hintsEnabled);
        // The next start reads record 1 back.
        GameState.soundOn = sound;
        GameState.hintsEnabled = hints;
        Player.setEnabled(music);
        Settings.register((short) 1);
        assertEquals(!sound, GameState.soundOn);
        assertEquals(!hints, GameState.hintsEnabled);
        assertEquals(!music, Player.isEnabled());
        // From the hints row: UP to music, UP to sound, then DOWN twice back to hints, with a FIRE
        // on each so all three return to their first values.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(sound, GameState.soundOn);
        assertEquals(hints, GameState.hintsEnabled);
    }

    @Test
    public void languageChangesTheTextsAtOnceAndIsKept() throws Exception {
        toMainMenu();
        open(4);
        // Finds the settings row whose value is 18; FIRE on it opens the language list.
        while (GameState.menuItemsD[GameState.selectedIndex] != 18)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.LANGUAGE, Phone.state());
        // Alternate name 1 is checked, then DOWN and FIRE pick it and the texts change before
        // leaving the list.
        assertEquals("Français", Strings.getAlt(1).toString());
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.SETTINGS, Phone.state());
        assertEquals("Partie solo", Strings.get(3, 0).toString());
        // Language reset in memory; register must read 1 back from record 1, and the texts stay
        // French.
        GameState.language = 0;
        Settings.register((short) 1);
        assertEquals(1, GameState.language);
        assertEquals("Partie solo", Strings.get(3, 0).toString());
        // Reopens the list and picks the entry above, so the texts are English again.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("Single game", Strings.get(3, 0).toString());
    }

    @Test
    public void helpShowsTheHowToPlayPagesAndTheTextPages() throws Exception {
        toMainMenu();
        open(6);
        assertEquals(Game.HELP, Phone.state());
        // Four FIREs step tipIndex to page 4, where item 84 shows and FIRE changes iconIndex
        // rather than the page. LEFT_SOFT goes back one page to 3. From there, three more presses
        // reach page 0 and a fourth leaves to HELP.
        Phone.press(Phone.FIRE);
        assertEquals(Game.TUTORIAL, Phone.state());
        assertTrue(EventQueue.isShown(117));
        assertTrue(Strings.get(24, Game.tipIndex).getLength() > 0);
        for (int i = 0; i < 4; i++)
            Phone.press(Phone.FIRE);
        assertEquals(4, Game.tipIndex);
        assertTrue(EventQueue.isShown(84));
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.iconIndex);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(3, Game.tipIndex);
        assertFalse(EventQueue.isShown(84));
        for (int i = 0; i < 4; i++)
            Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.HELP, Phone.state());
        // The second help entry opens the text pages; two FIREs page through them and back to
        // HELP.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.TEXT_PAGES, Phone.state());
        assertTrue(EventQueue.isShown(24));
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(Game.HELP, Phone.state());
    }

    @Test
    public void highScoreTableHoldsTheDefaults() throws Exception {
        toMainMenu();
        open(5);
        assertEquals(Game.HIGH_SCORES, Phone.state());
        assertTrue(EventQueue.isShown(20));
        // The default first name comes from string table 14.
        assertEquals(Strings.get(14, 0).toString(), GameState.highScoreNames[0].toString());
        assertEquals(20, GameState.highScores[4]);
        // Record 0 is present once the table has been shown.
        assertTrue(Settings.exists((short) 0));
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.MAIN_MENU, Phone.state());
    }

    @Test
    public void soundsArmTheirTimersAndFollowTheMusicChoice() throws Exception {
        toMainMenu();
        // Stopped first, so the check shows that playSound started timer 4 itself.
        Timers.stop(4);
        GameState.playSound((short) 3);
        assertTrue(Timers.isRunning(4));
        assertEquals(3, GameState.currentSound());
        GameState.playSound((short) 40);
        // Sound 40 leaves no current sound, so -1 comes back.
        assertEquals(-1, GameState.currentSound());
        // Toggling twice returns music to its first value and checks that the Player follows each
        // change.
        GameState.toggleMusic();
        assertEquals(GameState.musicOn, Player.isEnabled());
        GameState.toggleMusic();
        assertEquals(GameState.musicOn, Player.isEnabled());
    }
}
