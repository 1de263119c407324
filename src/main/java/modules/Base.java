/*
 * The game's canvas and its frame loop. Each frame hands queued keys and raised events to the game,
 * runs the timers, tweens and element animations, then paints the visible items.
 */
package modules;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public abstract class Base extends Canvas implements Runnable {
    public static Base instance;
    public static MIDlet midlet;
    static final int FRAME_MS = 50;
    protected static int state;
    private static int[] keys = new int[16];
    private static int keyCount;
    private static boolean running;

    protected Base() {
        setFullScreenMode(true);
        instance = this;
    }

    /** Shows the canvas and starts the frame loop. */
    public static void start(MIDlet owner) {
        midlet = owner;
        Display.getDisplay(owner).setCurrent(instance);
        running = true;
        new Thread(instance).start();
    }

    public static void stop() {
        running = false;
    }

    public int getState() {
        return state;
    }

    public void invalidate() {
        repaint();
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            frame(start);
            repaint();
            serviceRepaints();
            long left = FRAME_MS - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** One step of the game: keys first, then timers, tweens and animations with their events. */
    public static void frame(long now) {
        while (true) {
            int key;
            synchronized (keys) {
                if (keyCount == 0)
                    break;
                key = keys[0];
                System.arraycopy(keys, 1, keys, 0, --keyCount);
            }
            instance.handleKey(key);
            EventQueue.dispatch();
        }
        Timers.update(now);
        Animations.update(now);
        Layout.update(now);
        // Event 32 marks each new frame.
        EventQueue.raise(32);
        EventQueue.dispatch();
    }

    protected void keyPressed(int keyCode) {
        synchronized (keys) {
            if (keyCount < keys.length)
                keys[keyCount++] = keyCode;
        }
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    /** Drops keys pressed but not handled yet. */
    static void clearKeys() {
        synchronized (keys) {
            keyCount = 0;
        }
    }

    protected void paint(Graphics g) {
        g.setClip(0, 0, Screen.width, Screen.height);
        g.setColor(Platform.background);
        g.fillRect(0, 0, Screen.width, Screen.height);
        EventQueue.paint(g);
    }

    protected void sizeChanged(int w, int h) {
        Screen.update();
    }

    /** A key code as the canvas reported it. */
    protected abstract void handleKey(int keyCode);

    protected abstract void handleEvent(int event);

    protected abstract void paintItem(Graphics g, short item);

    /** Reads or writes a Settings record; create is true when the record is new. */
    protected abstract void sync(short record, boolean create);
}
