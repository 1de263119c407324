package modules;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Starts the MIDlet once in MicroEmulator's headless mode, then runs its frames on the test's own
 * thread, painting each into an image, and presses keys as the phone would.
 */
public final class Phone {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    public static final int FIRE = -5;
    public static final int UP = -1;
    public static final int DOWN = -2;
    public static final int LEFT = -3;
    public static final int RIGHT = -4;
    private static Graphics screen;
    /** The states the start went through, each with the items it showed first, as "state:items". */
    public static final java.util.Vector boot = new java.util.Vector();

    /** Starts the MIDlet and runs it until it waits for a key (its state holds for 3 seconds). */
    public static void start() throws InterruptedException {
        if (Base.instance != null)
            return;
        org.microemu.app.Headless.main(new String[]{"--appclassloader", "system", "unnamed.QuizMIDlet"});
        while (Base.instance == null || Base.midlet == null)
            Thread.sleep(10);
        Base.stop();
        Thread.sleep(2 * Base.FRAME_MS);
        screen = Image.createImage(Screen.width, Screen.height).getGraphics();
        int last = -1;
        long since = System.currentTimeMillis();
        while (System.currentTimeMillis() - since < 3000) {
            frame();
            if (state() != last) {
                last = state();
                since = System.currentTimeMillis();
                StringBuffer items = new StringBuffer(last + ":");
                for (int id = 0; id < 296; id++) {
                    if (EventQueue.isShown(id))
                        items.append(id).append(' ');
                }
                boot.addElement(items.toString().trim());
            }
        }
    }

    public static int state() {
        return Base.instance.getState();
    }

    /** Runs frames for about ms milliseconds. */
    public static void run(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do
            frame();
        while (System.currentTimeMillis() < end);
    }

    public static void frame() throws InterruptedException {
        Base.frame(System.currentTimeMillis());
        Base.instance.paint(screen);
        Thread.sleep(Base.FRAME_MS);
    }

    /** Runs frames until the game is in the state; false when ms pass first. */
    public static boolean waitFor(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (state() != state && System.currentTimeMillis() < end)
            frame();
        return state() == state;
    }

    /** Presses a key, then lets the game handle it and finish what it starts. */
    public static void press(int keyCode) throws InterruptedException {
        Base.instance.keyPressed(keyCode);
        run(500);
    }

    /** Presses a key and lets the game handle it, without waiting for what it starts. */
    public static void tap(int keyCode) throws InterruptedException {
        Base.instance.keyPressed(keyCode);
        run(150);
    }
}
