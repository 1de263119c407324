/*
 * What differs between phones: the colour behind the items, and whether the main menu offers the
 * extra entry (the application property Extra-Menu set to yes).
 */
package modules;

public final class Platform {
    static int background;

    public static boolean hasExtra() {
        return Search.getProperty("Extra-Menu").equals("yes");
    }

    public static void setBackgroundColor(int color) {
        background = color;
    }
}
