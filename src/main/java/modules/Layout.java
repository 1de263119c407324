/*
 * The element table read from /layout.txt: areas[id] = {kind, sprite, frame, x, y, w, h}; kind 1
 * centres the sprite in the box. The sprites stand in for the missing art: each is drawn from its
 * row {w, h, shape, colour, frames, table, entry} with Graphics calls; a shape that shows no text
 * takes its odd frames' colour from the table column. Elements also carry frame
 * animations that start on a call or an event and raise an event when they end.
 */
package modules;

import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import unnamed.TextString;

public final class Layout {
    public static short[][] areas;
    private static int[][] sprites;
    static Graphics graphics;
    private static final int[] AVATAR_COLORS = {0xE04040, 0x40A040, 0x4060E0, 0xE0B020, 0xA040C0, 0x30B0B0};

    private static int[] modes;
    private static int[] durations;
    private static int[] repeats;
    private static short[] startEvents;
    private static short[] endEvents;
    private static int[] steps;
    private static long[] starts;
    private static boolean[] playing;
    private static boolean[] waiting;

    /** Reads the element table and the first count sprites. */
    public static void loadSet(int count) {
        areas = new short[600][];
        sprites = new int[count][];
        try {
            InputStream in = Layout.class.getResourceAsStream("/layout.txt");
            int[] row = new int[8];
            int kind;
            while ((kind = in.read()) != -1) {
                if (kind != 'e' && kind != 's') {
                    while (kind != '\n' && kind != -1)
                        kind = in.read();
                    continue;
                }
                int n = readRow(in, row);
                if (kind == 'e') {
                    short[] area = new short[7];
                    for (int i = 0; i < 7 && i + 1 < n; i++)
                        area[i] = (short) row[i + 1];
                    areas[row[0]] = area;
                } else if (row[0] < count) {
                    int[] sprite = new int[7];
                    System.arraycopy(row, 1, sprite, 0, n - 1);
                    sprites[row[0]] = sprite;
                }
            }
            in.close();
        } catch (Exception e) {
            throw new RuntimeException("layout.txt: " + e);
        }
        for (int i = 0; i < areas.length; i++) {
            if (areas[i] == null)
                areas[i] = new short[]{0, -1, 0, 0, 0, 0, 0};
        }
        modes = new int[areas.length];
        durations = new int[areas.length];
        repeats = new int[areas.length];
        startEvents = new short[areas.length];
        endEvents = new short[areas.length];
        steps = new int[areas.length];
        starts = new long[areas.length];
        playing = new boolean[areas.length];
        waiting = new boolean[areas.length];
        for (int i = 0; i < areas.length; i++) {
            durations[i] = 100;
            startEvents[i] = -1;
            endEvents[i] = -1;
        }
    }

    /** Reads whole numbers (decimal, or hex after #) up to the end of the line; returns the count. */
    private static int readRow(InputStream in, int[] row) throws java.io.IOException {
        int n = 0;
        int c = in.read();
        while (c != '\n' && c != -1) {
            if (c == '-' || c == '#' || (c >= '0' && c <= '9')) {
                boolean negative = c == '-';
                int radix = c == '#' ? 16 : 10;
                int value = c >= '0' && c <= '9' ? c - '0' : 0;
                while ((c = in.read()) != -1 && Character.digit((char) c, radix) >= 0)
                    value = value * radix + Character.digit((char) c, radix);
                row[n++] = negative ? -value : value;
            } else
                c = in.read();
        }
        return n;
    }

    public static void assign(int element, int sprite) {
        areas[element][1] = (short) sprite;
    }

    public static void animate(int element, int sprite, int mode, int duration) {
        assign(element, sprite);
        setDuration(element, (short) duration);
        setMode(element, mode);
    }

    /**
     * Starts the element's animation (or arms it, when it waits for a start event): a positive
     * mode plays that many frames, -1 loops over the sprite's frames and any other negative mode
     * plays them once.
     */
    public static void setMode(int element, int mode) {
        modes[element] = mode;
        if (startEvents[element] >= 0) {
            waiting[element] = true;
            return;
        }
        begin(element);
    }

    public static void setDuration(int element, short ms) {
        durations[element] = ms > 0 ? ms : 1;
    }

    /** How many times the animation plays again: -1 for ever, other negative counts none. */
    public static void setRepeat(int element, int count) {
        repeats[element] = count;
    }

    public static void setStartEvent(int element, short event) {
        startEvents[element] = event;
        waiting[element] = true;
    }

    public static void setEndEvent(int element, short event) {
        endEvents[element] = event;
    }

    private static void begin(int element) {
        waiting[element] = false;
        playing[element] = true;
        steps[element] = 0;
        starts[element] = System.currentTimeMillis();
    }

    static void startOn(int event) {
        for (int i = 0; i < areas.length; i++) {
            if (waiting[i] && startEvents[i] == event)
                begin(i);
        }
    }

    static void update(long now) {
        for (int i = 0; i < areas.length; i++) {
            if (!playing[i])
                continue;
            int frames = frameCount(i);
            int step = (int) ((now - starts[i]) / durations[i]);
            if (modes[i] == -1 || repeats[i] == -1 || step < frames * (repeats[i] < 0 ? 1 : repeats[i] + 1)) {
                steps[i] = step % frames;
                continue;
            }
            steps[i] = frames - 1;
            playing[i] = false;
            waiting[i] = startEvents[i] >= 0;
            if (endEvents[i] >= 0)
                EventQueue.raise(endEvents[i]);
        }
    }

    private static int frameCount(int element) {
        if (modes[element] > 0)
            return modes[element];
        int[] sprite = spriteOf(areas[element][1]);
        return sprite != null && sprite[4] > 0 ? sprite[4] : 1;
    }

    private static int[] spriteOf(int sprite) {
        return sprite >= 0 && sprite < sprites.length ? sprites[sprite] : null;
    }

    public static void clipTo(int element) {
        short[] area = areas[element];
        setClip(area[3], area[4], area[5], area[6]);
    }

    public static void setClip(int x, int y, int w, int h) {
        graphics.setClip(x, y, w, h);
    }

    public static void drawElement(Graphics g, int element) {
        drawElementOffset(g, element, 0, 0);
    }

    public static void drawElementOffset(Graphics g, int element, int dx, int dy) {
        short[] area = areas[element];
        if (area[0] == 1)
            drawFrameIn(g, area[1], area[2] + steps[element], area[3] + dx, area[4] + dy, area[5], area[6]);
        else
            drawFrame(g, area[1], area[2] + steps[element], area[3] + dx, area[4] + dy);
    }

    /** Draws the element's sprite, at its current frame, at x, y instead of its own place. */
    public static void drawImage(Graphics g, int element, int x, int y) {
        drawFrame(g, areas[element][1], areas[element][2] + steps[element], x, y);
    }

    public static void drawFrameInElement(Graphics g, int sprite, int frame, int element) {
        short[] area = areas[element];
        drawFrameIn(g, sprite, frame, area[3], area[4], area[5], area[6]);
    }

    private static void drawFrameIn(Graphics g, int sprite, int frame, int x, int y, int w, int h) {
        int[] row = spriteOf(sprite);
        if (row != null)
            drawFrame(g, sprite, frame, x + (w - row[0]) / 2, y + (h - row[1]) / 2);
    }

    public static void drawFrame(Graphics g, int sprite, int frame, int x, int y) {
        int[] row = spriteOf(sprite);
        if (row == null)
            return;
        int w = row[0];
        int h = row[1];
        int color = row[3];
        // Odd frames of boxes and arrows take the second colour (in the table column), or are
        // drawn lighter, so looping animations blink.
        if (frame % 2 == 1 && row[2] < 7)
            color = row[5] != 0 ? row[5] : color | 0x808080;
        g.setColor(color);
        switch (row[2]) {
            case 1:
                g.drawRect(x, y, w - 1, h - 1);
                break;
            case 2:
                g.fillRect(x, y, w, h);
                break;
            case 3:
                g.fillTriangle(x + w / 2, y, x, y + h, x + w, y + h);
                break;
            case 4:
                g.fillTriangle(x, y, x + w, y, x + w / 2, y + h);
                break;
            case 5:
                g.fillTriangle(x, y + h / 2, x + w, y, x + w, y + h);
                break;
            case 6:
                g.fillTriangle(x, y, x + w, y + h / 2, x, y + h);
                break;
            case 7: {
                // A text label: frames 1 and 2 show entry + 1, 3 and 4 entry + 2, and so on; odd
                // frames are the pressed look.
                TextString text = Strings.get(row[5], row[6] + (frame + 1) / 2);
                if (frame % 2 == 1)
                    color = 0xFFE040;
                Fonts.drawLabel(g, text, color, x, y, w, h);
                break;
            }
            case 10:
                // A text label for each frame: entry + frame.
                Fonts.drawLabel(g, Strings.get(row[5], row[6] + frame), color, x, y, w, h);
                break;
            case 8:
                g.drawRect(x, y, w - 1, h - 1);
                g.drawRect(x + 1, y + 1, w - 3, h - 3);
                break;
            case 9:
                // A face in a colour of its own for each frame.
                g.setColor(AVATAR_COLORS[frame % AVATAR_COLORS.length]);
                g.fillArc(x, y, w, h, 0, 360);
                g.setColor(0xFFFFFF);
                g.fillRect(x + w / 3 - 1, y + h / 3, 3, 3);
                g.fillRect(x + 2 * w / 3 - 1, y + h / 3, 3, 3);
                g.drawArc(x + w / 4, y + h / 3, w / 2, h / 2, 200, 140);
                break;
            default:
                break;
        }
    }
}
