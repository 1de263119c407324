/*
 * Checks the game's rule methods by setting GameState's static fields by hand, calling one rule,
 * and reading the fields it changes. The rules covered are turn scoring, the number ranges each
 * stage draws from, party-round choice, answer shuffling, score ranking, the high-score table and
 * word setup. GameState keeps its state in static fields that outlast a single test, so each test
 * calls Phone.start() and sets every field it depends on before acting.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import modules.Phone;
import modules.Settings;
import modules.Strings;

public class RulesTest {
    @Test
    public void turnsScoreByTheTimeLeftAndCountTheChartsQuarters() throws Exception {
        Phone.start();
        GameState.resetGame();
        GameState.stage = 1;
        GameState.scores[0] = 0;
        GameState.isDouble = false;
        Timing.configure(1);
        // With configure(1), the level falls as the count rises: 0 gives 4, 12 gives 1 and 16
        // gives 0.
        assertEquals(4, Timing.levelFor(0));
        assertEquals(1, Timing.levelFor(12));
        assertEquals(0, Timing.levelFor(16));
        GameState.penalties[0] = 16;
        GameState.applyTurn();
        assertEquals(4, GameState.lastHit);
        // After one plain turn with 16 penalties, the hit, player 0's budget and the tick budget
        // all follow from that count, and nothing has failed yet.
        assertEquals(4, Timing.getBudget(0));
        assertEquals(14, GameState.budgetTicks);
        assertEquals(0, GameState.failCount);
        // A double scores twice and crosses the chart's first quarter.
        GameState.isDouble = true;
        GameState.applyTurn();
        assertEquals(8, GameState.lastHit);
        // The total is the first turn's 4 plus the double's 8.
        assertEquals(12, GameState.scores[0]);
        assertEquals(1, GameState.failCount);
        GameState.penalties[0] = 0;
        GameState.isDouble = false;
        GameState.applyTurn();
        // With no penalties, a turn adds nothing.
        assertEquals(0, GameState.lastHit);
    }

    @Test
    public void eachStageDrawsFromItsOwnGroup() throws Exception {
        Phone.start();
        GameState.resetGame();
        // Each row is {stage, lowest, highest}. Stages 3 and 4 use neighbouring slices of the
        // Figures groups, 5 uses group C, 6 and 8 use the Rhythm groups, and stage 1 uses 1 to 29.
        int[][] ranges = {{3, 1, Figures.groupSizeA - 1}, {4, Figures.groupSizeA + 1, Figures.groupSizeA + Figures.groupSizeB - 1},
                {5, 1, Figures.groupSizeC - 1}, {6, 1, Rhythm.groupSizeA - 1},
                {8, Rhythm.groupSizeA + 1, Rhythm.groupSizeA + Rhythm.groupSizeB - 1}, {1, 1, 29}};
        for (int r = 0; r < ranges.length; r++) {
            GameState.stage = (short) ranges[r][0];
            for (int i = 0; i < 29; i++) {
                int value = GameState.nextValue();
                assertTrue(value >= ranges[r][1] && value <= ranges[r][2]);
                // Advancing after each draw makes every one of the 29 draws read a new sequence
                // slot.
                GameState.advanceSequencePos();
            }
        }
    }

    @Test
    public void partyRoundsDrawBonusCardsAndTracksTheFlagsAllow() throws Exception {
        Phone.start();
        GameState.partyGame = true;
        GameState.idleFlag = false;
        GameState.pendingHint = false;
        for (int i = 0; i < 20; i++) {
            GameState.nextRound();
            // With both flags off, a party round only ever lands on stage 12, 13 or 17.
            assertTrue(GameState.stage == 12 || GameState.stage == 13 || GameState.stage == 17);
        }
        GameState.idleFlag = true;
        for (int i = 0; i < 20; i++) {
            GameState.nextRound();
            assertTrue(GameState.track != 2);
            // Clearing the low bit pairs the stages, so track 1 allows stage 14 or 15 and track 2
            // never comes up.
            assertEquals(new int[]{12, 14, 0, 16}[GameState.track], GameState.stage & ~1);
        }
        // Party mode and the flag are static, so they are cleared here to keep them out of later
        // tests.
        GameState.partyGame = false;
        GameState.idleFlag = false;
    }

    @Test
    public void shuffledAnswersHoldTheRightOneExactlyOnce() throws Exception {
        Phone.start();
        GameState.stage = 1;
        GameState.resetChoices();
        for (int n = 0; n < 30; n++) {
            GameState.shuffleChoices();
            boolean[] seen = new boolean[4];
            for (int i = 0; i < 4; i++) {
                // An index outside 0 to 3 would throw, and a repeat fails here, so each shuffle
                // must be a permutation of the four answers.
                assertFalse(seen[GameState.cellStates[i]]);
                seen[GameState.cellStates[i]] = true;
            }
        }
    }

    @Test
    public void rankingSortsByScoreAndFindsTies() throws Exception {
        Phone.start();
        GameState.levelCount = 3;
        GameState.sortedOrder = new short[3];
        GameState.scores[0] = 5;
        GameState.scores[1] = 9;
        GameState.scores[2] = 5;
        GameState.sortByScore();
        // Scores 5, 9 and 5 rank player 1 first.
        assertEquals(1, GameState.sortedOrder[0]);
        // A later player with the same score goes ahead.
        assertEquals(2, GameState.sortedOrder[1]);
        assertEquals(0, GameState.sortedOrder[2]);
        GameState.sequenceIndex = 1;
        // At index 1 the ranked scores 9 and 5 differ; at index 2 the two 5s match.
        assertFalse(GameState.isTieWithPrevious());
        GameState.sequenceIndex = 2;
        assertTrue(GameState.isTieWithPrevious());
    }

    @Test
    public void highScoresStayInOrder() throws Exception {
        Phone.start();
        Settings.register((short) 0);
        int[] before = (int[]) GameState.highScores.clone();
        // One point above the third entry ranks at index 2 and pushes the old third and fourth
        // entries down one place.
        GameState.scores[0] = before[2] + 1;
        GameState.levelNames[0] = "ZED";
        assertEquals(2, GameState.highScoreRank(0));
        assertTrue(GameState.insertHighScore());
        assertEquals("ZED", GameState.highScoreNames[2].toString());
        assertEquals(before[2], GameState.highScores[3]);
        assertEquals(before[3], GameState.highScores[4]);
        GameState.scores[0] = -1;
        // A negative score does not enter the table.
        assertFalse(GameState.insertHighScore());
        Settings.register((short) 0);
    }

    @Test
    public void wordStagesSetUpTheirKeysAndTargets() throws Exception {
        Phone.start();
        Strings.setLanguage(0);
        GameState.cellValueB = 3;
        GameState.stage = 9;
        GameState.setupWord();
        String key = Strings.get(27, 3).toString();
        // Stage 9's target is table 27 entry 3 read backwards.
        assertEquals(new StringBuffer(key).reverse().toString(), GameState.targetText.toString());
        char[] letters = GameState.workBuffer.toString().toCharArray();
        char[] sorted = key.toCharArray();
        java.util.Arrays.sort(letters);
        java.util.Arrays.sort(sorted);
        // Sorting both sides shows the work buffer holds exactly the key's letters, in some order.
        assertEquals(new String(sorted), new String(letters));
        GameState.stage = 10;
        GameState.setupWord();
        // Stage 10 takes its letters and its target unchanged from table 28 entries 10 and 11.
        assertEquals(Strings.get(28, 10).toString(), GameState.workBuffer.toString());
        assertEquals(Strings.get(28, 11).toString(), GameState.targetText.toString());
    }
}
