/*
 * Typing a name: by multi-tap on the number keys (mode 0), where a key pressed again within a
 * second steps to its next letter, or on the on-screen letter grid (mode 1), whose letters come
 * from table 2 of the strings (entry 0 upper case, entry 1 lower case) in pages of equal size.
 */
package modules;

import unnamed.TextString;

public final class TextEntry {
    private static final String[] KEY_LETTERS = {" 0", ".,!?1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7",
            "tuv8", "wxyz9"};
    private static final TextString EMPTY = new TextString("");
    private static short mode;
    private static int maxLength;
    private static int width;
    private static int pages;
    private static short letterCase;
    private static int page;
    private static StringBuffer typed = new StringBuffer();
    private static int pendingKey = -1;
    private static int pendingIndex;
    private static long pendingTime;

    public static void setup(short startMode, int length, int gridWidth, int pageCount, short startCase) {
        mode = startMode;
        maxLength = length;
        width = gridWidth;
        pages = pageCount;
        letterCase = startCase;
    }

    /** 0 for upper case, 1 for lower case. */
    public static void setCase(short lettersCase) {
        letterCase = lettersCase;
    }

    public static int getMode() {
        return mode;
    }

    /** Switches between multi-tap and the letter grid. */
    public static void toggleMode() {
        commit();
        mode = (short) (1 - mode);
        page = 0;
    }

    public static void clear() {
        typed.setLength(0);
        pendingKey = -1;
    }

    private static String letters() {
        return Strings.get(2, letterCase).toString();
    }

    private static int perPage() {
        return (letters().length() + pages - 1) / pages;
    }

    /** The letters of the grid's current page. */
    public static TextString getBuffer() {
        String all = letters();
        return new TextString(all.substring(page * perPage(), Math.min(all.length(), (page + 1) * perPage())));
    }

    public static int charWidth() {
        return width / perPage();
    }

    public static int page() {
        return page;
    }

    public static int pageCount() {
        return pages;
    }

    public static void nextPage() {
        page = (page + 1) % pages;
    }

    public static void previousPage() {
        page = (page + pages - 1) % pages;
    }

    /** What has been typed, the pending letter included. */
    public static TextString getInput() {
        commitIfLate();
        return new TextString(typed.toString() + pendingChar().toString());
    }

    public static boolean isEditing() {
        commitIfLate();
        return pendingKey >= 0;
    }

    public static TextString pendingChar() {
        if (pendingKey < 0)
            return EMPTY;
        return new TextString(String.valueOf(cased(KEY_LETTERS[pendingKey].charAt(pendingIndex))));
    }

    /** The letter the cursor rests on: the last one once the name is full, else none. */
    public static TextString currentChar() {
        if (pendingKey < 0 && typed.length() >= maxLength && maxLength > 0)
            return new TextString(typed.toString().substring(typed.length() - 1));
        return EMPTY;
    }

    /** 0 while the cursor shows, 1 while it is hidden. */
    public static int blink() {
        return (int) (System.currentTimeMillis() / 400 % 2);
    }

    public static void type(char c) {
        commit();
        if (typed.length() < maxLength)
            typed.append(c);
    }

    public static void deleteLast() {
        if (pendingKey >= 0)
            pendingKey = -1;
        else if (typed.length() > 0)
            typed.setLength(typed.length() - 1);
    }

    /** A number key in multi-tap mode; false for any other key. */
    public static boolean key(int keyCode) {
        if (mode != 0 || keyCode < '0' || keyCode > '9')
            return false;
        int key = keyCode - '0';
        commitIfLate();
        if (key == pendingKey)
            pendingIndex = (pendingIndex + 1) % KEY_LETTERS[key].length();
        else {
            commit();
            if (typed.length() >= maxLength)
                return true;
            pendingKey = key;
            pendingIndex = 0;
        }
        pendingTime = System.currentTimeMillis();
        return true;
    }

    private static char cased(char c) {
        return letterCase == 0 ? Character.toUpperCase(c) : c;
    }

    private static void commitIfLate() {
        if (pendingKey >= 0 && System.currentTimeMillis() - pendingTime > 1000)
            commit();
    }

    private static void commit() {
        if (pendingKey >= 0) {
            typed.append(cased(KEY_LETTERS[pendingKey].charAt(pendingIndex)));
            pendingKey = -1;
        }
    }
}
