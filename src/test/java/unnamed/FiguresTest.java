/*
 * Checks the figure puzzles that Figures loads from the shipped figures.bin against the same bytes
 * read directly. It covers group sizes, piece counts, which pieces start placed, when a figure
 * counts as solved, and whether moves stop at the grid edges. setUp fills one layout area, loads
 * the file through Figures, then scans the raw bytes to find where each figure's record begins.
 * The helpers field and moveBy then let each test read a piece's stored bytes and shift a piece by
 * repeated one-step moves.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Before;
import org.junit.Test;

public class FiguresTest {
    byte[] bin;  // the shipped file, read independently to know sizes and places
    int[] offset; // where each figure's piece count sits in bin

    @Before
    public void setUp() throws Exception {
        // A fresh area table for each test, with only entry 523 filled; every setup call below
        // passes 523, so this must be in place first.
        modules.Layout.areas = new short[600][7];
        modules.Layout.areas[523] = new short[]{0, -1, 0, 28, 30, 120, 120};
        Figures.load("/figures.bin");
        InputStream in = FiguresTest.class.getResourceAsStream("/figures.bin");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1; ) out.write(b);
        bin = out.toByteArray();
        // The three leading bytes are added up to give the number of figure records that follow.
        offset = new int[bin[0] + bin[1] + bin[2]];
        // Each record is one count byte followed by ten bytes per piece, so the next record starts
        // 1 + 10 * count bytes later; e.g. a 4-piece figure at 3 puts the next one at 44.
        for (int f = 0, at = 3; f < offset.length; f++, at += 1 + 10 * bin[at]) offset[f] = at;
    }

    /**
     * Reads byte k of a piece's ten as unsigned; piece 0's bytes start just after the count byte.
     */
    int field(int f, int piece, int k) { return bin[offset[f] + 1 + 10 * piece + k] & 0xFF; }

    /**
     * Only one loop of each pair runs, chosen by the sign, and horizontal steps all come before
     * vertical ones.
     */
    void moveBy(int p, int dx, int dy) {
        for (; dx > 0; dx--) Figures.moveRight((short) p);
        for (; dx < 0; dx++) Figures.moveLeft((short) p);
        for (; dy > 0; dy--) Figures.moveDown((short) p);
        for (; dy < 0; dy++) Figures.moveUp((short) p);
    }

    @Test
    public void groupSizesAndCardsComeOut() {
        assertEquals(8, Figures.groupSizeA);
        assertEquals(8, Figures.groupSizeB);
        assertEquals(10, Figures.groupSizeC);
        // count changes exactly at index groupSizeA, the first index past group A.
        assertEquals(1, Figures.count(Figures.groupSizeA - 1));
        assertEquals(2, Figures.count(Figures.groupSizeA));
    }

    @Test(expected = Exception.class)
    public void missingFileThrows() { Figures.load("/no-such-figures.bin"); }

    @Test
    public void onlyTheBaseStartsPlacedAndSolvedNeedsAllHome() {
        for (int f = 0; f < Figures.groupSizeA + Figures.groupSizeB; f++) {
            Figures.setup((short) f, 523);
            int n = bin[offset[f]];
            assertTrue(n >= 4 && n <= 6);
            assertEquals(n, Figures.pieceCount());
            assertTrue(Figures.isPiecePlaced((short) 0));
            for (int p = 1; p < n; p++) {
                assertFalse("figure " + f + " piece " + p, Figures.isPiecePlaced((short) p));
                assertFalse(Figures.isSolved());
                // The difference between bytes 6,7 and bytes 8,9 is how far the piece is moved;
                // moving it by that amount must place it.
                moveBy(p, field(f, p, 6) - field(f, p, 8), field(f, p, 7) - field(f, p, 9));
                assertTrue("figure " + f + " piece " + p, Figures.isPiecePlaced((short) p));
            }
            assertTrue(Figures.isSolved());
            // Steps toward column 0 unless byte 6 is already 0, so the one-cell move off home
            // stays on the grid.
            int step = field(f, n - 1, 6) > 0 ? -1 : 1;
            moveBy(n - 1, step, 0);
            assertFalse(Figures.isSolved());
            moveBy(n - 1, -step, 0);
            assertTrue(Figures.isSolved());
        }
    }

    @Test
    public void movesStopAtTheGridEdges() {
        for (int f = 0; f < 3; f++) {
            Figures.setup((short) f, 523);
            // Twenty steps up-left must stop at 0,0, so a move by hx,hy places the piece. Twenty
            // steps down-right must stop at 15 - w, 15 - h, so moving back by the rest reaches
            // hx,hy again; this holds only on a 15-cell grid.
            int w = field(f, 1, 4), h = field(f, 1, 5), hx = field(f, 1, 6), hy = field(f, 1, 7);
            moveBy(1, -20, -20);
            moveBy(1, hx, hy);
            assertTrue(Figures.isPiecePlaced((short) 1));
            moveBy(1, 20, 20);
            moveBy(1, -(15 - w - hx), -(15 - h - hy));
            assertTrue(Figures.isPiecePlaced((short) 1));
        }
    }
}
