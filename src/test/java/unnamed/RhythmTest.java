/*
 * Checks the rhythm charts loaded from rhythm.bin, passing the clock in by hand, so no frame loop
 * or MIDlet is needed. setUp fills layout area 507 and loads the file. begin picks a chart and
 * starts it at a given time; noteTime values are offsets from that start, and press, update,
 * isOver and score are then judged at chosen times. A note counts as a miss once it is more than
 * 150 ms old.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Before;
import org.junit.Test;

public class RhythmTest {
    @Before
    public void setUp() {
        modules.Layout.areas = new short[600][7];
        // Only entry 507 is filled; begin starts every chart in it, and the layout check below
        // expects four columns 44 wide.
        modules.Layout.areas[507] = new short[]{0, -1, 0, 0, 20, 176, 160};
        Rhythm.load("/rhythm.bin");
    }

    private static void begin(int chart, long now) { Rhythm.current = (short) chart; Rhythm.start(507, now); }

    @Test
    public void shippedChartsFitTheirStages() {
        assertEquals(8, Rhythm.groupSizeA);
        assertEquals(8, Rhythm.groupSizeB);
        int[] shortestGap = {Integer.MAX_VALUE, Integer.MAX_VALUE}, longestGap = {0, 0};
        // 16 charts, split by c / 8 into two groups of eight; every gap in the second group must
        // be shorter than every gap in the first.
        for (int c = 0; c < 16; c++) {
            begin(c, 0);
            int n = Rhythm.noteCount();
            assertTrue("chart " + c, n >= 16 && n <= 28);
            int last = Rhythm.noteTime(n - 1);
            // The last note falls between 12 and 20 seconds after the start.
            assertTrue("chart " + c, last >= 12000 && last <= 20000);
            for (int i = 1; i < n; i++) {
                int gap = Rhythm.noteTime(i) - Rhythm.noteTime(i - 1);
                shortestGap[c / 8] = Math.min(shortestGap[c / 8], gap);
                longestGap[c / 8] = Math.max(longestGap[c / 8], gap);
            }
        }
        assertTrue(longestGap[1] < shortestGap[0]);
        assertTrue(Rhythm.columns == 4 && Rhythm.cellWidth == 44 && Rhythm.isWide());
        // Loading a file that does not exist must throw a RuntimeException.
        try { Rhythm.load("/no-such-rhythm.bin"); fail(); } catch (RuntimeException expected) { }
    }

    @Test
    public void pressesAreJudgedByLaneAndTime() {
        begin(0, 1000);
        long t0 = 1000 + Rhythm.noteTime(0);
        int lane = Rhythm.noteLane(0);
        // A press in the wrong lane counts a miss and shows marks 584 and 585.
        assertFalse(Rhythm.press((lane + 1) % 4, t0));
        assertEquals(1, Rhythm.misses());
        assertTrue(Rhythm.firstMark == 584 && Rhythm.secondMark == 585);
        // 400 ms early is outside the window: the press returns false, and the miss count reaches
        // 2.
        assertFalse("far from any note", Rhythm.press(lane, t0 - 400));
        // 120 ms late still hits; it sets highlight to the lane and shows marks 582 and 583.
        assertTrue(Rhythm.press(lane, t0 + 120));
        assertEquals(1, Rhythm.hits());
        assertEquals(2, Rhythm.misses());
        assertEquals(lane, Rhythm.highlight);
        assertTrue(Rhythm.firstMark == 582 && Rhythm.secondMark == 583);
        assertFalse("a judged note hits once", Rhythm.press(lane, t0 + 121));
        // 301 ms after the hit, highlight and both marks are cleared to -1.
        Rhythm.update(t0 + 421);
        assertTrue(Rhythm.highlight == -1 && Rhythm.firstMark == -1 && Rhythm.secondMark == -1);
    }

    @Test
    public void unplayedNotesBecomeMissesAndEndTheChart() {
        begin(9, 0);
        int n = Rhythm.noteCount();
        int first = Rhythm.noteTime(0), last = Rhythm.noteTime(n - 1);
        // A note left unplayed for 150 ms is not yet a miss; at 151 ms it is, and mark 584 shows.
        Rhythm.update(first + 150);
        assertEquals(0, Rhythm.misses());
        Rhythm.update(first + 151);
        assertEquals(1, Rhythm.misses());
        assertEquals(584, Rhythm.firstMark);
        // The middle notes are pressed exactly on time.
        for (int i = 1; i < n - 1; i++)
            assertTrue(Rhythm.press(Rhythm.noteLane(i), Rhythm.noteTime(i)));
        // isOver does not judge notes itself: with the last note unjudged it is false even at last
        // + 100, and once every note is judged it turns true just after the last note's time.
        assertFalse(Rhythm.isOver(last + 100));
        assertTrue(Rhythm.press(Rhythm.noteLane(n - 1), last - 10));
        assertFalse(Rhythm.isOver(last - 5));
        assertTrue(Rhythm.isOver(last + 1));
        assertEquals(n - 1, Rhythm.hits());
        // The score scales the maximum by hits over notes with integer division, e.g. with n = 20,
        // 19 * 300 / 20 = 285.
        assertEquals((n - 1) * 300 / n, Rhythm.score(300));
        // Restarting the chart clears the hits, so the score drops to 0.
        begin(9, 0);
        assertEquals(0, Rhythm.score(300));
    }
}
