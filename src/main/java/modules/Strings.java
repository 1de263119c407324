/*
 * The texts of the current language, by table and entry, read from /strings_<code>.txt. A file's
 * first line is the language's own name, its second "compact" or "full" (how the title is laid
 * out); then each table starts with a line "@number" and holds one entry a line ("\n" breaks a
 * line within an entry).
 */
package modules;

import java.io.InputStream;
import java.util.Vector;

import unnamed.TextString;

public final class Strings {
    public static final int TABLES = 45;
    private static final String[] CODES = {"en", "fr"};
    private static final TextString EMPTY = new TextString("");
    private static int language = -1;
    private static Vector[] raw;
    private static TextString[][] tables = new TextString[TABLES][];
    private static boolean compact;

    public static int[] availableIds() {
        int[] ids = new int[CODES.length];
        for (int i = 0; i < ids.length; i++)
            ids[i] = i;
        return ids;
    }

    /** Chooses a language, -1 meaning the phone's own when there is a file for it; returns it. */
    public static int selectLanguage(int id) {
        if (id < 0) {
            id = 0;
            String locale = System.getProperty("microedition.locale");
            for (int i = 0; locale != null && i < CODES.length; i++) {
                if (locale.startsWith(CODES[i]))
                    id = i;
            }
        }
        setLanguage(id);
        return id;
    }

    /** Makes id the current language; its tables are read when first asked for. */
    public static void setLanguage(int id) {
        if (id < 0 || id >= CODES.length)
            id = 0;
        if (id != language) {
            language = id;
            raw = null;
            tables = new TextString[TABLES][];
        }
    }

    /** Reads the table from the language file if it is not read yet, or again when force is set. */
    public static void load(int table, boolean force) {
        if (tables[table] != null && !force)
            return;
        if (raw == null)
            readFile();
        Vector lines = raw[table];
        tables[table] = new TextString[lines == null ? 0 : lines.size()];
        for (int i = 0; i < tables[table].length; i++)
            tables[table][i] = new TextString((String) lines.elementAt(i));
    }

    public static TextString get(int table, int entry) {
        if (language < 0)
            selectLanguage(-1);
        load(table, false);
        if (entry < 0 || entry >= tables[table].length)
            return EMPTY;
        return tables[table][entry];
    }

    /** The language's name in its own words. */
    public static TextString getAlt(int id) {
        return new TextString(readLines(CODES[id]).elementAt(0).toString());
    }

    public static boolean isCompact() {
        if (raw == null)
            readFile();
        return compact;
    }

    private static void readFile() {
        if (language < 0)
            selectLanguage(-1);
        Vector lines = readLines(CODES[language]);
        compact = lines.elementAt(1).equals("compact");
        raw = new Vector[TABLES];
        Vector table = null;
        for (int i = 2; i < lines.size(); i++) {
            String line = (String) lines.elementAt(i);
            if (line.startsWith("@")) {
                table = new Vector();
                raw[Integer.parseInt(line.substring(1).trim())] = table;
            } else if (table != null)
                table.addElement(line);
        }
    }

    private static Vector readLines(String code) {
        try {
            InputStream in = Strings.class.getResourceAsStream("/strings_" + code + ".txt");
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1)
                bytes.write(b);
            in.close();
            String text = new String(bytes.toByteArray(), "UTF-8");
            Vector lines = new Vector();
            int start = 0;
            while (start < text.length()) {
                int end = text.indexOf('\n', start);
                if (end < 0)
                    end = text.length();
                lines.addElement(unescape(text.substring(start, end)));
                start = end + 1;
            }
            return lines;
        } catch (Exception e) {
            throw new RuntimeException("strings_" + code + ".txt: " + e);
        }
    }

    private static String unescape(String line) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n') {
                out.append('\n');
                i++;
            } else if (c != '\r')
                out.append(c);
        }
        return out.toString();
    }
}
