/*
 * The rhythm board of stages 6 and 8.
 *
 * Notes fall down four lanes toward a hit line; the player presses a lane's key when its note
 * reaches the line, and each press is judged a hit or a miss. A note nobody pressed becomes a miss
 * once it is more than HIT_WINDOW ms past the line.
 *
 * File format of /rhythm.bin (all numbers unsigned, two-byte numbers high byte first):
 *   byte  A                      number of stage-6 charts (indexes 0..A-1)
 *   byte  B                      number of stage-8 charts (indexes A..A+B-1)
 *   then A + B charts, each:
 *     2 bytes  msPerStep         length of one step in milliseconds
 *     byte     count             number of notes
 *     count x (byte step, byte lane)   steps rising, lane 0..3
 * A note reaches the hit line step * msPerStep ms after the chart's start (the time given to start).
 * A short file or a lane outside 0..3 throws; the previous data is then kept.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Rhythm {
    static short groupSizeA;
    static short groupSizeB;
    static short current;
    static int columns;
    static int cellWidth;
    static int highlight = -1;
    static int firstMark = -1;
    static int secondMark = -1;
    static short[] avatarIcons = new short[]{586, 587, 588, 589, 590, 591};

    static final int LANES = 4;
    /** A press this many ms or less from a note's time hits it. */
    static final int HIT_WINDOW = 150;
    static final int HIGHLIGHT_MS = 200;
    static final int MARK_MS = 300;
    /** The hit line's top, this many pixels above the area's bottom. */
    static final int LINE_OFFSET = 16;

    static final int HIT_FIRST = 582;
    static final int HIT_SECOND = 583;
    static final int MISS_FIRST = 584;
    static final int MISS_SECOND = 585;

    private static final int[] LANE_COLORS = {0xE02828, 0x20A040, 0x2850E0, 0xF09000};
    private static final int[] STRIP_COLORS = {0xEEF2FF, 0xDDE6F8};
    private static final int SEPARATOR_COLOR = 0x9098B8;
    private static final int LINE_COLOR = 0x303060;
    private static final int FLASH_COLOR = 0xFFF890;
    private static final String DEFAULT_NAMES = "CGAE";

    // loaded charts: ms per step and per note its time (ms from the chart start) and lane
    private static int[] stepMs;
    private static int[][] chartTimes;
    private static byte[][] chartLanes;

    // the running chart
    private static int[] times = new int[0];
    private static byte[] lanes = new byte[0];
    private static boolean[] judged = new boolean[0];
    private static int hitCount;
    private static int missCount;
    private static int area = -1;
    private static long startTime;
    private static long lastNow;
    private static long highlightTime;
    private static long markTime;
    private static int fallTime = 1500;

    static void load(String name) {
        InputStream in = Rhythm.class.getResourceAsStream(name);
        if (in == null) {
            throw new RuntimeException("missing " + name);
        }
        try {
            DataInputStream data = new DataInputStream(in);
            int a = data.readUnsignedByte();
            int b = data.readUnsignedByte();
            int total = a + b;
            int[] ms = new int[total];
            int[][] allTimes = new int[total][];
            byte[][] allLanes = new byte[total][];
            for (int c = 0; c < total; c++) {
                ms[c] = data.readUnsignedShort();
                int count = data.readUnsignedByte();
                allTimes[c] = new int[count];
                allLanes[c] = new byte[count];
                for (int i = 0; i < count; i++) {
                    int step = data.readUnsignedByte();
                    int lane = data.readUnsignedByte();
                    if (lane >= LANES) {
                        throw new RuntimeException("bad lane " + lane + " in " + name);
                    }
                    allTimes[c][i] = step * ms[c];
                    allLanes[c][i] = (byte) lane;
                }
            }
            stepMs = ms;
            chartTimes = allTimes;
            chartLanes = allLanes;
            groupSizeA = (short) a;
            groupSizeB = (short) b;
        } catch (java.io.IOException e) {
            throw new RuntimeException("short or unreadable " + name);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException e) {
            }
        }
    }

    /** Sets up chart current in layout area areaId; the chart's time 0 is now. */
    static void start(int areaId, long now) {
        area = areaId;
        columns = LANES;
        cellWidth = areaWidth(areaId) / columns;
        if (chartTimes != null && current >= 0 && current < chartTimes.length) {
            times = chartTimes[current];
            lanes = chartLanes[current];
        } else {
            times = new int[0];
            lanes = new byte[0];
        }
        judged = new boolean[times.length];
        hitCount = 0;
        missCount = 0;
        highlight = -1;
        firstMark = -1;
        secondMark = -1;
        fallTime = current < groupSizeA ? 1500 : 1000;
        startTime = now;
        lastNow = now;
    }

    /** Moves time on: notes past the window become misses, the highlight and marks fade. */
    static void update(long now) {
        lastNow = now;
        long t = now - startTime;
        for (int i = 0; i < times.length; i++) {
            if (!judged[i] && t - times[i] > HIT_WINDOW) {
                judged[i] = true;
                miss(now);
            }
        }
        if (highlight >= 0 && now - highlightTime >= HIGHLIGHT_MS) {
            highlight = -1;
        }
        if (firstMark != -1 && now - markTime >= MARK_MS) {
            firstMark = -1;
            secondMark = -1;
        }
    }

    /** Judges a press in lane 0..3 at now; true for a hit. */
    static boolean press(int lane, long now) {
        highlight = lane;
        highlightTime = now;
        long t = now - startTime;
        int best = -1;
        long bestDistance = HIT_WINDOW + 1;
        for (int i = 0; i < times.length; i++) {
            if (!judged[i] && lanes[i] == lane) {
                long distance = Math.abs(times[i] - t);
                if (distance < bestDistance) {
                    bestDistance = distance;
                    best = i;
                }
            }
        }
        if (best < 0) {
            miss(now);
            return false;
        }
        judged[best] = true;
        hitCount++;
        firstMark = HIT_FIRST;
        secondMark = HIT_SECOND;
        markTime = now;
        return true;
    }

    private static void miss(long now) {
        missCount++;
        firstMark = MISS_FIRST;
        secondMark = MISS_SECOND;
        markTime = now;
    }

    static int hits() {
        return hitCount;
    }

    static int misses() {
        return missCount;
    }

    static int noteCount() {
        return times.length;
    }

    /** The time (ms from the chart start) when note i of the running chart reaches the line. */
    static int noteTime(int i) {
        return times[i];
    }

    static int noteLane(int i) {
        return lanes[i];
    }

    static boolean isOver(long now) {
        for (int i = 0; i < judged.length; i++) {
            if (!judged[i]) {
                return false;
            }
        }
        int last = times.length == 0 ? 0 : times[times.length - 1];
        return now - startTime > last;
    }

    static int score(int limit) {
        if (times.length == 0) {
            return 0;
        }
        return hitCount * limit / times.length;
    }

    static boolean isWide() {
        return columns * cellWidth >= modules.Screen.width - 1;
    }

    private static int areaWidth(int id) {
        if (modules.Layout.areas == null || id < 0 || id >= modules.Layout.areas.length
                || modules.Layout.areas[id] == null) {
            return 0;
        }
        return modules.Layout.areas[id][5];
    }

    private static boolean hasArea(int id) {
        return areaWidth(id) > 0;
    }

    static void draw(Graphics g) {
        if (!hasArea(area)) {
            return;
        }
        drawCells(g, (short) area);
        drawPieces(g, (short) area);
    }

    static void drawCells(Graphics g, short areaId) {
        if (!hasArea(areaId)) {
            return;
        }
        short[] a = modules.Layout.areas[areaId];
        int x = a[3];
        int y = a[4];
        int h = a[6];
        int cw = a[5] / LANES;
        for (int lane = 0; lane < LANES; lane++) {
            g.setColor(STRIP_COLORS[lane & 1]);
            g.fillRect(x + lane * cw, y, cw, h);
            if (lane > 0) {
                g.setColor(SEPARATOR_COLOR);
                g.drawLine(x + lane * cw, y, x + lane * cw, y + h - 1);
            }
        }
        g.setColor(LINE_COLOR);
        g.fillRect(x, y + h - LINE_OFFSET, cw * LANES, 3);
        for (int lane = 0; lane < LANES; lane++) {
            g.setColor(LANE_COLORS[lane]);
            g.drawChar(noteName(lane), x + lane * cw + cw / 2, y + h, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    private static char noteName(int lane) {
        short[] codes = GameState.keyCodesA;
        if (codes != null && lane < codes.length) {
            return (char) codes[lane];
        }
        return DEFAULT_NAMES.charAt(lane);
    }

    static void drawPieces(Graphics g, short areaId) {
        if (!hasArea(areaId)) {
            return;
        }
        short[] a = modules.Layout.areas[areaId];
        int x = a[3];
        int y = a[4];
        int h = a[6];
        int cw = a[5] / LANES;
        int lineY = y + h - LINE_OFFSET + 1;
        int travel = lineY - y;
        long t = lastNow - startTime;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.clipRect(x, y, cw * LANES, h);
        for (int i = 0; i < times.length; i++) {
            if (judged[i]) {
                continue;
            }
            long ahead = times[i] - t;
            if (ahead > fallTime) {
                continue;
            }
            int py = lineY - (int) (ahead * travel / fallTime);
            g.setColor(LANE_COLORS[lanes[i]]);
            g.fillRoundRect(x + lanes[i] * cw + 3, py - 4, cw - 6, 9, 6, 6);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    static void drawEffects(Graphics g) {
        if (highlight < 0 || highlight >= LANES || !hasArea(area)) {
            return;
        }
        short[] a = modules.Layout.areas[area];
        int lineY = a[4] + a[6] - LINE_OFFSET;
        int top = Math.max(a[4], lineY - 24);
        g.setColor(FLASH_COLOR);
        g.fillRect(a[3] + highlight * cellWidth + 1, top, cellWidth - 1, lineY - top);
    }

    static void drawInfo(Graphics g) {
        if (!hasArea(area)) {
            return;
        }
        short[] a = modules.Layout.areas[area];
        int w = 56;
        TextString text = new TextString(hitCount + " / " + times.length);
        modules.Fonts.drawTextIn(g, (short) 0, text, a[3] + a[5] - w, a[4], w, 20, 17);
    }
}
