/*
 * Numbered tweens: a value moving from one number to another over a time, linear (type 0),
 * speeding up (1) or slowing down (2), that raises its end event (unless negative) on arrival.
 */
package modules;

/**
 * Keeps each tween's state in parallel arrays indexed by tween number; allocate sizes them and
 * must run before any other call. start records the range, type and start time, and the frame
 * loop's update moves each running value. On arrival, update pins the value to the end, stops the
 * tween and raises its event; setValue and reset stop it without one.
 */
public final class Animations {
    private static int[] values;
    private static int[] from;
    private static int[] to;
    private static long[] starts;
    private static int[] durations;
    private static short[] types;
    private static short[] events;
    private static boolean[] running;

    public static void allocate(int count) {
        values = new int[count];
        from = new int[count];
        to = new int[count];
        starts = new long[count];
        durations = new int[count];
        types = new short[count];
        events = new short[count];
        running = new boolean[count];
    }

    public static int offset(int tween) {
        return values[tween];
    }

    public static void setValue(int tween, int value) {
        values[tween] = value;
        running[tween] = false;
    }

    /** Stops the tween where it is, without its end event. */
    public static void reset(int tween) {
        running[tween] = false;
    }

    public static void start(int tween, int start, int end, int ms, short type, short event) {
        values[tween] = start;
        from[tween] = start;
        to[tween] = end;
        starts[tween] = System.currentTimeMillis();
        // A zero or negative time becomes 1 ms, so update never divides by zero.
        durations[tween] = ms > 0 ? ms : 1;
        types[tween] = type;
        events[tween] = event;
        running[tween] = true;
    }

    static void update(long now) {
        for (int i = 0; i < values.length; i++) {
            if (!running[i])
                continue;
            // Progress in thousandths: 250 ms into 1000 ms gives 250; 1000 or more means arrival.
            long part = (now - starts[i]) * 1000 / durations[i];
            if (part >= 1000) {
                values[i] = to[i];
                running[i] = false;
                if (events[i] >= 0)
                    EventQueue.raise(events[i]);
                continue;
            }
            // At part 500, type 1 gives 500*500/1000 = 250 and type 2 gives 1000 - 500*500/1000 =
            // 750.
            if (types[i] == 1)
                part = part * part / 1000;
            else if (types[i] == 2)
                part = 1000 - (1000 - part) * (1000 - part) / 1000;
            // From 100 to 300 at part 250 gives 100 + 200*250/1000 = 150.
            values[i] = from[i] + (int) ((to[i] - from[i]) * part / 1000);
        }
    }
}
