/*
 * Numbered one-shot timers, each raising its event when it runs out, and the frame count.
 */
package modules;

public final class Timers {
    public static long ticks;
    /**
     * ends[i] is the clock time in milliseconds at which timer i runs out; 0 marks it stopped, and
     * stop, stopAll and firing all write 0.
     */
    private static long[] ends;
    private static short[] events;

    public static void allocate(int count) {
        ends = new long[count];
        events = new short[count];
        // Every timer starts with no event (-1), so one that runs out before setEvent raises
        // nothing.
        for (int i = 0; i < count; i++)
            events[i] = -1;
    }

    public static void setEvent(int timer, short event) {
        events[timer] = event;
    }

    public static void start(int timer, long ms) {
        ends[timer] = System.currentTimeMillis() + ms;
    }

    public static void stop(int timer) {
        ends[timer] = 0;
    }

    public static void stopAll() {
        for (int i = 0; i < ends.length; i++)
            ends[i] = 0;
    }

    public static boolean isRunning(int timer) {
        return ends[timer] != 0;
    }

    static void update(long now) {
        ticks++;
        for (int i = 0; i < ends.length; i++) {
            // A timer fires once per start: its end is cleared before its event is raised, while
            // ticks counts every call.
            if (ends[i] != 0 && now >= ends[i]) {
                ends[i] = 0;
                if (events[i] >= 0)
                    EventQueue.raise(events[i]);
            }
        }
    }
}
