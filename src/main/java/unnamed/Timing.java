/*
 * Tracks a level, a running budget and a tick limit chosen by configure, and maps values onto four
 * bands below that limit. init must run first: it allocates the arrays and reads two start and
 * length pairs from Layout.areas, which scaleA and scaleB pass to Search.find.
 */
package unnamed;

import modules.Layout;
import modules.Search;

public final class Timing {
    static int level = 12;
    static final int[] ticks = {16, 16, 16, 60, 60, 16, 60, 16, 60, 60, 60, 60,
                                60};

    private static int[] budget;
    private static int[] thresholds;
    private static int limit;
    private static int startA, lenA, startB, lenB;
    private static int base;
    private static int extra = 0;

    public static void init(int i) {
        level = i;
        budget = new int[4];
        thresholds = new int[5];

        startA = Layout.areas[325][4];
        lenA = Layout.areas[325][6];

        startB = Layout.areas[385][4];
        lenB = Layout.areas[385][6];
    }

    public static void resetBudget() {
        budget[0] = 0;
    }

    public static void configure(int i) {
        if (i >= ticks.length)
            i = ticks.length - 1;
        limit = ticks[i];
        for (int k = 0; k < 4; k++)
            thresholds[k] = (4 - k) * limit / 4;
        thresholds[4] = 0;
        base = limit;
    }

    public static int getLevel() {
        return level;
    }

    public static void advance(int i) {
        spend(i);
    }

    public static int getBudget(int i) {
        return budget[i];
    }

    public static int[] getThresholds() {
        return thresholds;
    }

    /**
     * Zero gives 4 and values at or over limit give 0; otherwise k satisfies thresholds[k+1] <
     * value <= thresholds[k], so 40 with limit 60 gives 1. Negative values match no band and give
     * -1.
     */
    public static int levelFor(int i) {
        int value = i;

        if (i == 0)
            return 4;
        if (value >= limit)
            return 0;
        for (int k = 0; k < thresholds.length - 1; k++) {
            if (value <= thresholds[k]
                    && value > thresholds[k + 1])
                return k;
        }
        return -1;
    }

    public static int getMaxLevel() {
        return level;
    }

    public static boolean isExhausted() {
        // Only budget[0] is ever written; other slots stay zero.
        if (budget[0] >= level)
            return true;
        return false;
    }

    static void spend(int i) {
        budget[0] += i;
    }

    public static int scaleA(int i) {
        return Search.find(base, startA, startA + lenA, i);
    }

    public static int getLastBudget() {
        return Layout.areas[385][3];
    }

    public static int scaleB(int i) {
        // extra is cleared each call, so only inputs clamped to level subtract tables[389][6].
        extra = 0;
        if (i >= level) {
            i = level;
            extra = Layout.areas[389][6];
        }
        return Search.find(level, startB, startB + lenB, i) - extra;
    }
}
