/*
 * The rhythm board of stages 6 and 8.
 */
package unnamed;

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
    static short[] avatarIcons = new short[6];

    static void load(String name) {
    }

    static boolean isWide() {
        return false;
    }

    static void draw(Graphics g) {
    }

    static void drawCells(Graphics g, short area) {
    }

    static void drawPieces(Graphics g, short area) {
    }

    static void drawEffects(Graphics g) {
    }

    static void drawInfo(Graphics g) {
    }
}
