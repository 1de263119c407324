/*
 * The numbered items on screen and the events that drive them. Items are painted in the order they
 * were shown, registered items (soft keys and bars) over the rest. showAfter sets an item's
 * visibility when an event is raised; the game then hears the event too.
 */
package modules;

import javax.microedition.lcdui.Graphics;

public final class EventQueue {
    private static short[] shown;
    private static int shownCount;
    private static boolean[] visible;
    private static boolean[] onTop;
    private static short[] waitingItem = new short[64];
    private static short[] waitingEvent = new short[64];
    private static boolean[] waitingVisible = new boolean[64];
    private static int waitingCount;
    private static int[] events = new int[64];
    private static int eventCount;

    public static void setup(int items) {
        shown = new short[items];
        visible = new boolean[items];
        onTop = new boolean[items];
        shownCount = 0;
        waitingCount = 0;
        eventCount = 0;
    }

    public static void show(short id) {
        if (!visible[id]) {
            visible[id] = true;
            shown[shownCount++] = id;
        }
    }

    public static void hide(short id) {
        if (visible[id]) {
            visible[id] = false;
            int i = 0;
            while (shown[i] != id)
                i++;
            System.arraycopy(shown, i + 1, shown, i, --shownCount - i);
        }
    }

    public static boolean isShown(int id) {
        return visible[id];
    }

    /** Hides every item and forgets the items waiting for events. */
    public static void hideAll() {
        while (shownCount > 0)
            hide(shown[shownCount - 1]);
        waitingCount = 0;
    }

    public static void refresh(short id) {
        if (visible[id])
            Base.instance.repaint();
    }

    public static void register(int id) {
        onTop[id] = true;
    }

    /** When event is raised, item id is shown (visible true) or hidden. */
    public static void showAfter(short id, short event, boolean visibleThen) {
        waitingItem[waitingCount] = id;
        waitingEvent[waitingCount] = event;
        waitingVisible[waitingCount++] = visibleThen;
    }

    public static void raise(int event) {
        if (eventCount < events.length)
            events[eventCount++] = event;
    }

    /** Handles the raised events in order, those raised meanwhile included. */
    static void dispatch() {
        for (int e = 0; e < eventCount; e++) {
            int event = events[e];
            for (int i = 0; i < waitingCount; i++) {
                if (waitingEvent[i] == event) {
                    if (waitingVisible[i])
                        show(waitingItem[i]);
                    else
                        hide(waitingItem[i]);
                    waitingCount--;
                    System.arraycopy(waitingItem, i + 1, waitingItem, i, waitingCount - i);
                    System.arraycopy(waitingEvent, i + 1, waitingEvent, i, waitingCount - i);
                    System.arraycopy(waitingVisible, i + 1, waitingVisible, i, waitingCount - i);
                    i--;
                }
            }
            Layout.startOn(event);
            Base.instance.handleEvent(event);
        }
        eventCount = 0;
    }

    static void paint(Graphics g) {
        Layout.graphics = g;
        for (int pass = 0; pass < 2; pass++) {
            for (int i = 0; i < shownCount; i++) {
                short id = shown[i];
                if (onTop[id] == (pass == 1)) {
                    g.setClip(0, 0, Screen.width, Screen.height);
                    Base.instance.paintItem(g, id);
                }
            }
        }
    }
}
