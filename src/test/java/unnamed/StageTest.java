/*
 * Plays whole stages by feeding key presses through Phone and checks how each stage ends. Each
 * test begins a single-player game with GameTest.newSingleGame, opens a stage with playStage and
 * closes each turn with finishTurn so the next stage can start. The figure and rhythm tests read
 * private static fields of Figures, Rhythm and Game through reflection to decide which key to
 * press next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

import modules.EventQueue;
import modules.Phone;

public class StageTest {
    /**
     * Passes null as the receiver, so it only works for static fields.
     */
    static Object field(Class owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /** Takes the letters of the answer with the keys: right to the letter, then OK. */
    static void spell(String answer) throws Exception {
        for (int i = 0; i < answer.length() && Phone.state() == Game.STAGE; i++) {
            // Moves right until the cursor is on the wanted letter. The 12-step limit stops the
            // loop when that letter is not in the buffer.
            for (int k = 0; k < 12 && GameState.workBuffer.charAt(GameState.cursorPos) != answer.charAt(i); k++)
                Phone.tap(Phone.RIGHT);
            Phone.tap(Phone.FIRE);
        }
        Phone.run(300);
    }

    @Test
    public void wordStagesBuildTheAnswerFromTheLetters() throws Exception {
        GameTest.newSingleGame();
        for (int stage = 9; stage <= 11; stage++) {
            GameTest.playStage(stage);
            String answer = GameState.targetText.toString();
            if (stage == 9)
                assertEquals(new StringBuffer(modules.Strings.get(27, GameState.cellValueB).toString()).reverse().toString(), answer);
            if (stage == 11) {
                // The letters show one step back in the alphabet.
                assertEquals('Z', GameState.stepCharBack('A'));
                assertEquals('B', GameState.stepCharBack('C'));
            }
            // A letter taken and given back.
            Phone.press(Phone.FIRE);
            // FIRE takes one letter and UP hands it back, leaving the selection empty again.
            assertEquals(1, GameState.selectedText.getLength());
            Phone.press(Phone.UP);
            assertEquals(0, GameState.selectedText.getLength());
            spell(answer);
            // Spelling the full answer ends the stage, scores penalties and shows event 138.
            assertEquals(Game.STAGE_OVER, Phone.state());
            assertTrue(GameState.penalties[0] > 0);
            assertTrue(EventQueue.isShown(138));
            GameTest.finishTurn();
        }
    }

    @Test
    public void figurePuzzlesAreSolvedByMovingEachPieceHome() throws Exception {
        GameTest.newSingleGame();
        for (int stage = 3; stage <= 4; stage++) {
            GameTest.playStage(stage);
            // Stage 3 shows event 183 and stage 4 shows event 180, with the first piece selected.
            assertTrue(EventQueue.isShown(stage == 3 ? 183 : 180));
            assertEquals(1, GameState.currentSlot);
            for (int guard = 0; guard < 300 && Phone.state() == Game.STAGE; guard++) {
                int piece = GameState.currentSlot;
                int[] x = (int[]) field(Figures.class, "posX");
                int[] y = (int[]) field(Figures.class, "posY");
                byte[] data = (byte[]) field(Figures.class, "current");
                // Each piece has a 10-byte record whose bytes 6 and 7 give its home position, read
                // unsigned. The piece moves across first and then up or down, and the guard caps
                // the loop at 300 taps.
                int dx = (data[piece * 10 + 6] & 255) - x[piece];
                int dy = (data[piece * 10 + 7] & 255) - y[piece];
                Phone.tap(dx > 0 ? Phone.RIGHT : dx < 0 ? Phone.LEFT : dy > 0 ? Phone.DOWN : Phone.UP);
            }
            assertEquals(Game.STAGE_OVER, Phone.state());
            assertTrue(Figures.isSolved());
            assertTrue(GameState.penalties[0] > 0);
            GameTest.finishTurn();
        }
    }

    @Test
    public void rhythmStagesJudgeTheLaneKeys() throws Exception {
        GameTest.newSingleGame();
        GameTest.playStage(6);
        // The chart starts with the beat; each note is played as it reaches the line.
        int[] keys = {Phone.LEFT, Phone.UP, Phone.DOWN, Phone.RIGHT};
        long end = System.currentTimeMillis() + 30000;
        while (Phone.state() == Game.STAGE && System.currentTimeMillis() < end) {
            Phone.frame();
            // Notes can only be judged once the chart is running.
            if (!((Boolean) field(Game.class, "rhythmRunning")).booleanValue())
                continue;
            long time = System.currentTimeMillis() - ((Long) field(Rhythm.class, "startTime")).longValue();
            boolean[] judged = (boolean[]) field(Rhythm.class, "judged");
            for (int i = 0; i < Rhythm.noteCount(); i++) {
                // Any unjudged note within 60 ms of the elapsed time gets the key for its lane:
                // lanes 0 to 3 map to LEFT, UP, DOWN and RIGHT.
                if (!judged[i] && Math.abs(Rhythm.noteTime(i) - time) < 60)
                    Phone.tap(keys[Rhythm.noteLane(i)]);
            }
        }
        assertEquals(Game.STAGE_OVER, Phone.state());
        // At least half the notes must hit; a 10-note chart needs 5.
        assertTrue(Rhythm.hits() * 2 >= Rhythm.noteCount());
        assertTrue(GameState.penalties[0] > 0);
        GameTest.finishTurn();
        // Left alone, the fast beat's notes all pass as misses.
        GameTest.playStage(8);
        assertTrue(Phone.waitFor(Game.STAGE_OVER, 30000));
        assertEquals(0, Rhythm.hits());
        assertEquals(Rhythm.noteCount(), Rhythm.misses());
        // Missing every note earns no penalties.
        assertEquals(0, GameState.penalties[0]);
        GameTest.finishTurn();
    }

    @Test
    public void bonusCardsAreJudgedWithTheSoftKeys() throws Exception {
        GameTest.newSingleGame();
        GameTest.playStage(13);
        assertEquals(Game.CARD, Phone.state());
        assertTrue(EventQueue.isShown(247));
        // Stage 13's task names a table 4 entry by number.
        int entry = Integer.parseInt(modules.Strings.get(GameState.frameSetA(), GameState.frameIndex()).toString());
        assertTrue(modules.Strings.get(4, entry).getLength() > 0);
        Phone.press(Phone.FIRE);
        // FIRE turns the card over, swapping event 247 for 248.
        assertEquals(Game.CARD_BACK, Phone.state());
        assertFalse(EventQueue.isShown(247));
        assertTrue(EventQueue.isShown(248));
        Phone.press(Phone.RIGHT_SOFT);
        // The right soft key ends the stage with penalties.
        assertEquals(Game.STAGE_OVER, Phone.state());
        assertTrue(GameState.penalties[0] > 0);
        GameTest.finishTurn();
        GameTest.playStage(18);
        // Stage 18 runs without the timer, and the left soft key ends it with no penalties.
        assertFalse(Game.isTimed);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(0, GameState.penalties[0]);
    }
}
