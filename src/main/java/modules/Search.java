/*
 * Small utilities: random numbers, linear mapping between ranges and application properties.
 */
package modules;

import java.util.Random;

public final class Search {
    private static Random random = new Random();

    public static void init() {
        random = new Random(System.currentTimeMillis());
    }

    /** A number from 0 to n, both included. */
    public static int random(int n) {
        return n <= 0 ? 0 : Math.abs(random.nextInt() % (n + 1));
    }

    /** Maps value in 0..base linearly onto from..to. */
    public static int find(int base, int from, int to, int value) {
        return base == 0 ? from : from + (to - from) * value / base;
    }

    /** The MIDlet's property, or "" when it has none. */
    public static String getProperty(String name) {
        String value = Base.midlet == null ? null : Base.midlet.getAppProperty(name);
        return value == null ? "" : value;
    }
}
