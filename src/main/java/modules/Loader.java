/*
 * Loads the current language's string tables one step at a time, so the loading bar can follow.
 */
package modules;

public final class Loader {
    private static int loaded;

    /** Loads the next table; true once all are loaded. */
    public static boolean step() {
        if (loaded < Strings.TABLES)
            Strings.load(loaded++, false);
        return loaded >= Strings.TABLES;
    }

    public static int progress() {
        return loaded * 100 / Strings.TABLES;
    }
}
