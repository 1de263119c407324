/*
 * Darkens what lies under a dialog: every other line of the screen is drawn over in dark.
 */
package modules;

import javax.microedition.lcdui.Graphics;

public final class Overlay {
    public static void paint(Graphics g) {
        g.setColor(0x201030);
        for (int y = 0; y < Screen.height; y += 2)
            g.drawLine(0, y, Screen.width - 1, y);
    }
}
