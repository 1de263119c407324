/*
 * Rectangles: a fill colour and a border colour with its width, where a negative colour means none.
 */
package modules;

import javax.microedition.lcdui.Graphics;

public final class Shapes {
    public static void drawRect(Graphics g, int x, int y, int w, int h, int fill, int border, int borderWidth) {
        if (fill >= 0) {
            g.setColor(fill);
            g.fillRect(x, y, w, h);
        }
        if (border >= 0) {
            g.setColor(border);
            for (int i = 0; i < borderWidth; i++)
                g.drawRect(x + i, y + i, w - 1 - 2 * i, h - 1 - 2 * i);
        }
    }

    public static void fillArea(Graphics g, short area, int fill, int border, int borderWidth) {
        fillAreaOffset(g, area, 0, 0, 0, 0, fill, border, borderWidth);
    }

    /** The area moved by dx, dy and grown by dw, dh. */
    public static void fillAreaOffset(Graphics g, short area, int dx, int dy, int dw, int dh, int fill, int border,
            int borderWidth) {
        short[] a = Layout.areas[area];
        drawRect(g, a[3] + dx, a[4] + dy, a[5] + dw, a[6] + dh, fill, border, borderWidth);
    }
}
