/*
 * The game's three fonts (0 dark, 1 light, 2 small) and text drawing: in an element's box, in a
 * given box, or at a point, with MIDP anchors. Text too wide for its box wraps onto more lines,
 * and a page of a longer text can be kept pending to be drawn in its area.
 */
package modules;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import unnamed.TextString;

public final class Fonts {
    private static Font[] fonts;
    private static final int[] COLORS = {0x2A1A50, 0xFFFFFF, 0x102050};
    private static Vector pendingLines = new Vector();
    private static int pendingArea;
    private static int pendingFirst;

    public static void init() {
        fonts = new Font[3];
    }

    public static void load(short font) {
        if (fonts[font] == null) {
            fonts[font] = Font.getFont(Font.FACE_PROPORTIONAL, font == 1 ? Font.STYLE_BOLD : Font.STYLE_PLAIN,
                    font == 2 ? Font.SIZE_SMALL : Font.SIZE_MEDIUM);
        }
    }

    public static int height(short font) {
        return fonts[font].getHeight();
    }

    public static int charWidth(short font, char c) {
        return fonts[font].charWidth(c);
    }

    public static int width(short font, TextString text) {
        return fonts[font].stringWidth(text.toString());
    }

    public static void drawText(Graphics g, short font, TextString text, short area, int anchor) {
        short[] a = Layout.areas[area];
        drawTextIn(g, font, text, a[3], a[4], a[5], a[6], anchor);
    }

    /** Draws the text wrapped to the box's width, the lines centred in its height. */
    public static void drawTextIn(Graphics g, short font, TextString text, int x, int y, int w, int h, int anchor) {
        Vector lines = wrap(fonts[font], text.toString(), w);
        int lineHeight = fonts[font].getHeight();
        int top = y + (h - lines.size() * lineHeight) / 2;
        for (int i = 0; i < lines.size(); i++)
            drawLine(g, font, (String) lines.elementAt(i), x, top + i * lineHeight, w, anchor);
    }

    public static void drawTextAt(Graphics g, short font, TextString text, int x, int y, int anchor) {
        if ((anchor & Graphics.VCENTER) != 0)
            y -= fonts[font].getHeight() / 2;
        else if ((anchor & Graphics.BOTTOM) != 0)
            y -= fonts[font].getHeight();
        int left = x;
        int width = fonts[font].stringWidth(text.toString());
        if ((anchor & Graphics.HCENTER) != 0)
            left = x - width / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            left = x - width;
        g.setColor(COLORS[font]);
        g.setFont(fonts[font]);
        g.drawString(text.toString(), left, y, Graphics.TOP | Graphics.LEFT);
    }

    public static void drawCentered(Graphics g, TextString text, int x, int y, int w) {
        drawLine(g, (short) 1, text.toString(), x, y, w, Graphics.HCENTER);
    }

    /** A sprite's label, in the given colour, centred in its box. */
    static void drawLabel(Graphics g, TextString text, int color, int x, int y, int w, int h) {
        g.setColor(color);
        g.setFont(fonts[1]);
        g.drawString(text.toString(), x + w / 2, y + (h - fonts[1].getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
    }

    private static void drawLine(Graphics g, short font, String line, int x, int y, int w, int anchor) {
        int width = fonts[font].stringWidth(line);
        int left = x;
        if ((anchor & Graphics.HCENTER) != 0)
            left = x + (w - width) / 2;
        else if ((anchor & Graphics.RIGHT) != 0)
            left = x + w - width;
        g.setColor(COLORS[font]);
        g.setFont(fonts[font]);
        g.drawString(line, left, y, Graphics.TOP | Graphics.LEFT);
    }

    /** Splits at line breaks and at the last space that keeps each line within width. */
    private static Vector wrap(Font font, String text, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            String paragraph = text.substring(start, end < 0 ? text.length() : end);
            while (width > 0 && font.stringWidth(paragraph) > width && paragraph.indexOf(' ') > 0) {
                int cut = paragraph.length();
                do
                    cut = paragraph.lastIndexOf(' ', cut - 1);
                while (cut > 0 && font.stringWidth(paragraph.substring(0, cut)) > width);
                if (cut <= 0)
                    break;
                lines.addElement(paragraph.substring(0, cut));
                paragraph = paragraph.substring(cut + 1);
            }
            lines.addElement(paragraph);
            if (end < 0)
                break;
            start = end + 1;
        }
        return lines;
    }

    /** Keeps a text to be drawn in the area a page at a time, from its first page. */
    public static void setPending(TextString text, int area) {
        pendingArea = area;
        pendingFirst = 0;
        pendingLines = wrap(fonts[0], text.toString(), Layout.areas[area][5]);
    }

    /** Turns to the pending text's next page; false when there is none. */
    public static boolean nextPage() {
        int next = pendingFirst + linesPerPage();
        if (next >= pendingLines.size())
            return false;
        pendingFirst = next;
        return true;
    }

    private static int linesPerPage() {
        return Math.max(1, Layout.areas[pendingArea][6] / fonts[0].getHeight());
    }

    public static void drawPending(Graphics g) {
        short[] a = Layout.areas[pendingArea];
        int end = Math.min(pendingLines.size(), pendingFirst + linesPerPage());
        for (int i = pendingFirst; i < end; i++)
            drawLine(g, (short) 0, (String) pendingLines.elementAt(i), a[3], a[4] + (i - pendingFirst) * fonts[0].getHeight(), a[5], Graphics.LEFT);
    }
}
