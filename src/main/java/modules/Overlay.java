/*
 * Darkens what lies under a dialog.
 */
package modules;

import javax.microedition.lcdui.Graphics;

public final class Overlay {
    private static int[] shade;

    public static void paint(Graphics g) {
        if (shade == null) {
            shade = new int[Screen.width];
            for (int i = 0; i < shade.length; i++)
                shade[i] = 0x80000000;
        }
        for (int y = 0; y < Screen.height; y++)
            g.drawRGB(shade, 0, Screen.width, 0, y, Screen.width, 1, true);
    }
}
