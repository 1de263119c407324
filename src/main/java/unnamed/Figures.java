/*
 * The figure puzzle of stages 3 to 5.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Figures {
    static int groupSizeA;
    static int groupSizeB;
    static int groupSizeC;
    static int sprite;

    static void load(String name) {
    }

    static void setup(short figure, int area) {
    }

    static int pieceCount() {
        return 0;
    }

    static void moveUp(short piece) {
    }

    static void moveDown(short piece) {
    }

    static void moveLeft(short piece) {
    }

    static void moveRight(short piece) {
    }

    static boolean isPiecePlaced(short piece) {
        return false;
    }

    static boolean isSolved() {
        return false;
    }

    static int count(int stage) {
        return 0;
    }

    static int total() {
        return 0;
    }

    static void drawCard(Graphics g, int card) {
    }

    static void drawCardMark(Graphics g, short card) {
    }

    static void drawTile(Graphics g, short tile) {
    }

    static void drawTileBack(Graphics g, short tile) {
    }

    static void drawTileMoving(Graphics g, int sprite, short tile, int dx, int dy) {
    }
}
