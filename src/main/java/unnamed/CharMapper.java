/*
 * Maps the single-byte codes above 127 of one-byte texts to characters and back: the codes are
 * Latin-1, and a character outside it is stored as '?'.
 */
package unnamed;

public final class CharMapper {
    public static short decode(short code) {
        return (short) (code & 255);
    }

    public static short encode(short c) {
        return c >= 0 && c < 256 ? c : (short) '?';
    }
}
