package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import modules.Base;
import modules.EventQueue;
import modules.Strings;

public class StartTest {
    /** Starts the MIDlet once in the headless emulator. */
    static void start() {
        if (Base.instance == null)
            org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "unnamed.QuizMIDlet"});
    }

    static void waitFor(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (Base.instance.getState() != state && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(state, Base.instance.getState());
    }

    static void press(int keyCode) throws Exception {
        Method keyPressed = Canvas.class.getDeclaredMethod("keyPressed", int.class);
        keyPressed.setAccessible(true);
        keyPressed.invoke(Base.instance, keyCode);
        Thread.sleep(150);
    }

    @Test
    public void startShowsLogosLoadingTitleAndMainMenu() throws Exception {
        start();
        waitFor(Game.LOGO, 5000);
        assertTrue(EventQueue.isShown(3));
        waitFor(Game.SECOND_LOGO, 4000);
        waitFor(Game.SPLASH, 4000);
        waitFor(Game.LOADING, 4000);
        waitFor(Game.TITLE, 8000);
        assertTrue(EventQueue.isShown(263));
        press(-5);
        waitFor(Game.MAIN_MENU, 2000);
        assertTrue(EventQueue.isShown(32));
        assertEquals("Single game", Strings.get(3, GameState.visibleItems[GameState.selectedIndex]).toString());
    }
}
