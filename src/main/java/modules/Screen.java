/*
 * The display's size, and the input mode the game reads its keys in: 2 for the game's own keys,
 * 0 for typing by multi-tap and 1 for the on-screen letter grid.
 */
package modules;

public final class Screen {
    public static int width = 176;
    public static int height = 220;
    public static short mode = 2;

    public static void setMode(short inputMode) {
        mode = inputMode;
    }

    /** Forgets keys pressed but not handled yet, as a new screen begins. */
    public static void reset() {
        Base.clearKeys();
    }

    /** Reads the display's size again. */
    public static void update() {
        if (Base.instance != null && Base.instance.getWidth() > 0) {
            width = Base.instance.getWidth();
            height = Base.instance.getHeight();
        }
    }
}
