/*
 * One short MIDI clip for each of the game's sounds 0 to 17, built from note lists: the first
 * number is the instrument, the second each note's length in ticks (96 a beat), then the notes.
 */
package unnamed;

public final class MidiData {
    private static final int[][] NOTES = {
            {0, 48, 60, 64, 67, 72, 67, 72},          // 0 title
            {0, 48, 72, 67, 64, 60},                  // 1 back at the title
            {0, 96, 60, 64, 67, 64, 62, 65, 69, 65},  // 2 music
            {11, 24, 79, 84},                         // 3 piece placed
            {0, 96, 57, 60, 64, 60, 55, 59, 62, 59},  // 4 music
            {56, 48, 67, 67, 67, 72, 76, 79},         // 5 fanfare
            {11, 24, 84, 88},                         // 6 right
            {11, 48, 52, 48},                         // 7 wrong
            {11, 24, 72},                             // 8 tick
            {11, 24, 74},                             // 9
            {11, 24, 76},                             // 10
            {11, 24, 77},                             // 11
            {0, 24, 60, 67},                          // 12 move
            {0, 24, 67, 60},                          // 13
            {9, 24, 81},                              // 14 lane 1
            {9, 24, 83},                              // 15 lane 2
            {9, 24, 86},                              // 16 lane 3
            {9, 24, 88}};                             // 17 lane 4
    static final byte[][] data = new byte[NOTES.length][];

    static {
        for (int i = 0; i < NOTES.length; i++)
            data[i] = clip(NOTES[i]);
    }

    private static byte[] clip(int[] notes) {
        int count = notes.length - 2;
        int trackLength = 3 + count * 8 + 4;
        byte[] midi = new byte[22 + trackLength];
        byte[] head = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96, 'M', 'T', 'r', 'k', 0, 0,
                (byte) (trackLength >> 8), (byte) trackLength};
        System.arraycopy(head, 0, midi, 0, head.length);
        int at = head.length;
        midi[at++] = 0;
        midi[at++] = (byte) 0xC0;
        midi[at++] = (byte) notes[0];
        for (int i = 2; i < notes.length; i++) {
            // Note on at once, note off after the note's length (under 128 ticks, one byte).
            midi[at++] = 0;
            midi[at++] = (byte) 0x90;
            midi[at++] = (byte) notes[i];
            midi[at++] = 100;
            midi[at++] = (byte) Math.min(notes[1], 127);
            midi[at++] = (byte) 0x80;
            midi[at++] = (byte) notes[i];
            midi[at++] = 0;
        }
        midi[at++] = 0;
        midi[at++] = (byte) 0xFF;
        midi[at++] = 0x2F;
        midi[at] = 0;
        return midi;
    }
}
