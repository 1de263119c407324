/*
 * The figure puzzle of stages 3 to 5.
 *
 * A figure is a picture made of pieces laid on a 15 x 15 grid that covers the setup area. Each
 * piece has a shape (0 rectangle, 1 ellipse, 2 triangle pointing up, 3 down, 4 left, 5 right), an
 * RGB colour, a size w x h, a home place and a start place, all in grid units. Piece 0 is the
 * fixed base and starts at its home. Stage 3 uses the first group of figures, stage 4 the second,
 * and stage 5 shows pictures from the third.
 *
 * File format of /figures.bin (every value is one unsigned byte):
 *   A, B, C                       the sizes of the three groups
 *   then A + B + C figures, each:
 *     n                           the piece count (at least 1)
 *     n pieces, each 10 bytes:    shape, r, g, b, w, h, homeX, homeY, startX, startY
 * Sizes are 1..15, and a piece must fit in the grid at both places (x + w <= 15, y + h <= 15).
 * A missing, short or invalid file makes load throw a RuntimeException and leaves the loaded data
 * as it was.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public final class Figures {
    static int groupSizeA;
    static int groupSizeB;
    static int groupSizeC;
    static int sprite;

    /** The grid's size in units. */
    private static final int GRID = 15;
    /** Bytes per piece in the file and in the figure tables. */
    private static final int PIECE = 10;
    private static final int SHAPE = 0;
    private static final int RED = 1;
    private static final int GREEN = 2;
    private static final int BLUE = 3;
    private static final int W = 4;
    private static final int H = 5;
    private static final int HOME_X = 6;
    private static final int HOME_Y = 7;
    private static final int START_X = 8;
    private static final int START_Y = 9;

    private static final int GUIDE_COLOR = 0x808080;
    private static final int BACK_COLOR = 0xA0A0A0;
    private static final int SELECTED_COLOR = 0xFFFF00;
    private static final int MARK_COLOR = 0x40FF40;

    /** figures[f] holds the pieces of figure f, PIECE bytes each, laid out as in the file. */
    private static byte[][] figures;
    /** The current figure's pieces, or null before setup. */
    private static byte[] current;
    private static int pieces;
    private static int[] posX;
    private static int[] posY;
    /** The board: its area id and, in pixels, the grid's origin and unit. */
    private static int area;
    private static int originX;
    private static int originY;
    private static int unit;

    static void load(String name) {
        InputStream stream = Figures.class.getResourceAsStream(name);
        if (stream == null) {
            throw new RuntimeException("missing " + name);
        }
        DataInputStream in = new DataInputStream(stream);
        try {
            int a = in.readUnsignedByte();
            int b = in.readUnsignedByte();
            int c = in.readUnsignedByte();
            byte[][] read = new byte[a + b + c][];
            for (int f = 0; f < read.length; f++) {
                int n = in.readUnsignedByte();
                if (n < 1) {
                    throw new IOException("figure " + f + " has no pieces");
                }
                byte[] data = new byte[n * PIECE];
                in.readFully(data);
                for (int p = 0; p < n; p++) {
                    int base = p * PIECE;
                    int w = data[base + W] & 0xFF;
                    int h = data[base + H] & 0xFF;
                    if ((data[base + SHAPE] & 0xFF) > 5 || w < 1 || w > GRID || h < 1 || h > GRID
                            || (data[base + HOME_X] & 0xFF) + w > GRID || (data[base + HOME_Y] & 0xFF) + h > GRID
                            || (data[base + START_X] & 0xFF) + w > GRID || (data[base + START_Y] & 0xFF) + h > GRID) {
                        throw new IOException("bad piece " + p + " in figure " + f);
                    }
                }
                read[f] = data;
            }
            figures = read;
            groupSizeA = a;
            groupSizeB = b;
            groupSizeC = c;
        } catch (IOException e) {
            throw new RuntimeException("cannot read " + name + ": " + e.getMessage());
        } finally {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

    static void setup(short figure, int area) {
        Figures.area = area;
        if (figures == null || figure < 0 || figure >= figures.length) {
            current = null;
            pieces = 0;
        } else {
            current = figures[figure];
            pieces = current.length / PIECE;
        }
        posX = new int[pieces];
        posY = new int[pieces];
        for (int p = 0; p < pieces; p++) {
            posX[p] = value(p, START_X);
            posY[p] = value(p, START_Y);
        }
        int x = 0;
        int y = 0;
        int w = 0;
        int h = 0;
        short[][] areas = modules.Layout.areas;
        if (areas != null && area >= 0 && area < areas.length && areas[area] != null && areas[area].length >= 7) {
            x = areas[area][3];
            y = areas[area][4];
            w = areas[area][5];
            h = areas[area][6];
        }
        unit = Math.max(0, Math.min(w, h) / GRID);
        originX = x + (w - GRID * unit) / 2;
        originY = y + (h - GRID * unit) / 2;
    }

    static int pieceCount() {
        return pieces;
    }

    private static int value(int piece, int field) {
        return current[piece * PIECE + field] & 0xFF;
    }

    private static boolean valid(int piece) {
        return current != null && piece >= 0 && piece < pieces;
    }

    static void moveUp(short piece) {
        if (valid(piece) && posY[piece] > 0) {
            posY[piece]--;
        }
    }

    static void moveDown(short piece) {
        if (valid(piece) && posY[piece] < GRID - value(piece, H)) {
            posY[piece]++;
        }
    }

    static void moveLeft(short piece) {
        if (valid(piece) && posX[piece] > 0) {
            posX[piece]--;
        }
    }

    static void moveRight(short piece) {
        if (valid(piece) && posX[piece] < GRID - value(piece, W)) {
            posX[piece]++;
        }
    }

    static boolean isPiecePlaced(short piece) {
        return valid(piece) && posX[piece] == value(piece, HOME_X) && posY[piece] == value(piece, HOME_Y);
    }

    static boolean isSolved() {
        for (short p = 0; p < pieces; p++) {
            if (!isPiecePlaced(p)) {
                return false;
            }
        }
        return current != null;
    }

    /** Cards of a figure: the outline alone for the puzzles of stage 3, outline and picture else. */
    static int count(int figure) {
        return figure < groupSizeA ? 1 : 2;
    }

    static int total() {
        return pieces;
    }

    private static int color(int piece) {
        return (value(piece, RED) << 16) | (value(piece, GREEN) << 8) | value(piece, BLUE);
    }

    /** The piece's colour with every channel at a third: its dark outline. */
    private static int dark(int piece) {
        return ((value(piece, RED) / 3) << 16) | ((value(piece, GREEN) / 3) << 8) | (value(piece, BLUE) / 3);
    }

    private static void fill(Graphics g, int shape, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int right = x + w - 1;
        int bottom = y + h - 1;
        switch (shape) {
            case 1:
                g.fillArc(x, y, w, h, 0, 360);
                break;
            case 2:
                g.fillTriangle(x + (w - 1) / 2, y, x, bottom, right, bottom);
                break;
            case 3:
                g.fillTriangle(x, y, right, y, x + (w - 1) / 2, bottom);
                break;
            case 4:
                g.fillTriangle(x, y + (h - 1) / 2, right, y, right, bottom);
                break;
            case 5:
                g.fillTriangle(x, y, x, bottom, right, y + (h - 1) / 2);
                break;
            default:
                g.fillRect(x, y, w, h);
                break;
        }
    }

    private static void outline(Graphics g, int shape, int x, int y, int w, int h) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int right = x + w - 1;
        int bottom = y + h - 1;
        switch (shape) {
            case 1:
                g.drawArc(x, y, w - 1, h - 1, 0, 360);
                break;
            case 2:
                triangle(g, x + (w - 1) / 2, y, x, bottom, right, bottom);
                break;
            case 3:
                triangle(g, x, y, right, y, x + (w - 1) / 2, bottom);
                break;
            case 4:
                triangle(g, x, y + (h - 1) / 2, right, y, right, bottom);
                break;
            case 5:
                triangle(g, x, y, x, bottom, right, y + (h - 1) / 2);
                break;
            default:
                g.drawRect(x, y, w - 1, h - 1);
                break;
        }
    }

    private static void triangle(Graphics g, int x1, int y1, int x2, int y2, int x3, int y3) {
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x2, y2, x3, y3);
        g.drawLine(x3, y3, x1, y1);
    }

    /** Draws a piece at grid place (gx, gy) moved by (dx, dy) pixels; fillColor or border -1 skip. */
    private static void draw(Graphics g, int piece, int gx, int gy, int dx, int dy, int fillColor, int border,
            int thickness) {
        if (g == null || !valid(piece)) {
            return;
        }
        int shape = value(piece, SHAPE);
        int x = originX + gx * unit + dx;
        int y = originY + gy * unit + dy;
        int w = value(piece, W) * unit;
        int h = value(piece, H) * unit;
        if (fillColor != -1) {
            g.setColor(fillColor);
            fill(g, shape, x, y, w, h);
        }
        if (border != -1) {
            g.setColor(border);
            outline(g, shape, x, y, w, h);
            if (thickness > 1) {
                outline(g, shape, x + 1, y + 1, w - 2, h - 2);
            }
        }
    }

    static void drawCard(Graphics g, int card) {
        if (card == 0) {
            for (int p = 0; p < pieces; p++) {
                draw(g, p, value(p, HOME_X), value(p, HOME_Y), 0, 0, -1, GUIDE_COLOR, 1);
            }
        } else if (card == 1) {
            for (int p = 0; p < pieces; p++) {
                draw(g, p, value(p, HOME_X), value(p, HOME_Y), 0, 0, color(p), dark(p), 1);
            }
        }
    }

    static void drawCardMark(Graphics g, short card) {
        if (valid(card)) {
            draw(g, card, value(card, HOME_X), value(card, HOME_Y), 0, 0, color(card), MARK_COLOR, 2);
        }
    }

    static void drawTile(Graphics g, short tile) {
        if (valid(tile)) {
            draw(g, tile, posX[tile], posY[tile], 0, 0, color(tile), dark(tile), 1);
        }
    }

    static void drawTileBack(Graphics g, short tile) {
        if (valid(tile)) {
            draw(g, tile, posX[tile], posY[tile], 0, 0, BACK_COLOR, -1, 1);
        }
    }

    static void drawTileMoving(Graphics g, int sprite, short tile, int dx, int dy) {
        if (valid(tile)) {
            draw(g, tile, posX[tile], posY[tile], dx, dy, color(tile), SELECTED_COLOR, 2);
        }
    }
}
