/*
 * Plays single games through the running MIDlet with the Phone helper and checks game state
 * between key presses. It covers a full run to the result with a high-score entry, how question
 * stages judge a pick, and pausing and quitting. The static helpers are meant to be chained:
 * newSingleGame, then playStage, answer and finishTurn for each turn, and PartyTest reuses them.
 * The MIDlet is started once and shared across tests, so each step asserts the state it needs
 * before going on.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import modules.EventQueue;
import modules.Phone;
import modules.Settings;

public class GameTest {
    /** From anywhere to the first round of a new single game, with the first face. */
    static void newSingleGame() throws Exception {
        MenuTest.toMainMenu();
        MenuTest.open(0);
        // The wanted entry is found by its value 11, not by its position in the list.
        while (GameState.menuItemsG[GameState.selectedIndex] != 11)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.AVATAR, Phone.state());
        // The face screen is a new game's, not the last one's end.
        assertFalse(GameState.endFlag);
        Phone.press(Phone.FIRE);
        assertEquals(Game.ROUND, Phone.state());
    }

    /** From a round's popup, plays the given stage: the intro card, then the stage. */
    static void playStage(int stage) throws Exception {
        assertTrue(Phone.waitFor(Game.ROUND, 8000));
        // Track for each of the 20 stages, e.g. stage 7 on track 2; both fields are written before
        // FIRE so the round plays exactly this stage.
        int[] tracks = {0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 0, 0, 1, 1, 3, 3, 2, 2};
        GameState.track = (short) tracks[stage];
        GameState.stage = (short) stage;
        Phone.press(Phone.FIRE);
        assertEquals(Game.INTRO, Phone.state());
        Phone.press(Phone.FIRE);
    }

    /** Answers the current question, rightly or not. */
    static void answer(boolean right) throws Exception {
        // For a right answer, takes the last choice whose cell state is 0; otherwise takes the
        // last choice whose state is nonzero.
        int target = -1;
        for (int i = 0; i < GameState.choiceCount(); i++) {
            if ((GameState.cellStates[i] == 0) == right)
                target = i;
        }
        // Steps the highlighted row onto the target before firing.
        while (GameState.rowIndex < target)
            Phone.press(Phone.DOWN);
        while (GameState.rowIndex > target)
            Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
    }

    /** The time chart, then the turn's gauge, then on. */
    static void finishTurn() throws Exception {
        assertTrue(Phone.waitFor(Game.SCORE, 5000));
        Phone.press(Phone.FIRE);
        assertEquals(Game.TURN, Phone.state());
        // Lets the gauge run its course before FIRE moves on.
        Phone.run(1600);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void singleGameRunsItsTurnsToTheResultAndANewHighScore() throws Exception {
        newSingleGame();
        // A new game starts with 15 turns; each turn takes one, so setting 2 makes the second turn
        // the last.
        assertEquals(15, GameState.budgetTicks);
        GameState.budgetTicks = 2;
        playStage(1);
        answer(true);
        finishTurn();
        assertTrue(GameState.scores[0] > 0);
        assertEquals(1, GameState.budgetTicks);
        playStage(2);
        answer(false);
        assertTrue(Phone.waitFor(Game.SCORE, 5000));
        Phone.press(Phone.FIRE);
        Phone.run(1600);
        // Set after the last gauge and before leaving it, so the result screen and the high-score
        // table see 99.
        GameState.scores[0] = 99;
        Phone.press(Phone.FIRE);
        assertEquals(Game.RESULT, Phone.state());
        assertTrue(GameState.endFlag);
        // Once a game has ended, no record 2 is left behind.
        assertFalse(Settings.exists((short) 2));
        Phone.press(Phone.FIRE);
        assertEquals(Game.SUMMARY, Phone.state());
        Phone.press(Phone.FIRE);
        // The name: "B" by multi-tap, then "E" from the letter grid.
        assertEquals(Game.NAME, Phone.state());
        Phone.press('2');
        Phone.press('2');
        // The pause lets the multi-tap letter settle before star opens the letter grid.
        Phone.run(1100);
        Phone.press('*');
        assertTrue(EventQueue.isShown(272));
        for (int i = 0; i < 4; i++)
            Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Game.HIGH_SCORES, Phone.state());
        assertEquals("BE", GameState.highScoreNames[0].toString());
        assertEquals(99, GameState.highScores[0]);
        // Cleared in memory so that the read below can only get 99 back from the stored record.
        GameState.highScores[0] = 0;
        // The next start reads the record before any track is chosen.
        int stars = GameState.totalMoves;
        // register must restore the table from record 0, with 50 as the second entry, and leave
        // totalMoves as it was.
        GameState.track = -1;
        Settings.register((short) 0);
        assertEquals(99, GameState.highScores[0]);
        assertEquals(50, GameState.highScores[1]);
        assertEquals(stars, GameState.totalMoves);
    }

    @Test
    public void questionStagesJudgeThePickAndRevealIt() throws Exception {
        newSingleGame();
        playStage(7);
        assertEquals(3, GameState.choiceCount());
        // Three rows fit one page, centred in the list.
        assertEquals(0, GameState.rowCount);
        assertEquals(2, GameState.rowEnd[0]);
        assertTrue(GameState.cellOffset > 0);
        answer(true);
        assertEquals(Game.STAGE_OVER, Phone.state());
        // The right pick records id 143 and a positive penalty, and after the turn lastHit is
        // positive; the wrong pick below records 145 and leaves both at 0.
        assertEquals(143, GameState.selectedIds[0]);
        assertTrue(GameState.penalties[0] > 0);
        finishTurn();
        assertTrue(GameState.lastHit > 0);
        playStage(0);
        answer(false);
        assertEquals(145, GameState.selectedIds[0]);
        assertEquals(0, GameState.penalties[0]);
        finishTurn();
        assertEquals(0, GameState.lastHit);
    }

    @Test
    public void pauseStopsTheClockAndQuittingKeepsTheGame() throws Exception {
        newSingleGame();
        playStage(1);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.PAUSED, Phone.state());
        assertTrue(EventQueue.isShown(40));
        // waitTicks must stay fixed for 2.5 s while paused, then fall once play resumes.
        int ticks = GameState.waitTicks;
        Phone.run(2500);
        assertEquals(ticks, GameState.waitTicks);
        Phone.press(Phone.FIRE);
        assertEquals(Game.STAGE, Phone.state());
        Phone.run(2500);
        assertTrue(GameState.waitTicks < ticks);
        Phone.press(Phone.LEFT_SOFT);
        // Finds the pause entry whose value is 9, the same one toMainMenu uses to quit.
        while (GameState.menuItemsA[GameState.selectedIndex] != 9)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.CONFIRM, Phone.state());
        // LEFT_SOFT on the confirm goes back to pause; FIRE then reopens it on the same entry, and
        // LEFT moves to the other answer before FIRE confirms.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.PAUSED, Phone.state());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals(Game.TITLE, Phone.state());
        // Quitting mid-game keeps record 2 and leaves slot two unlocked.
        assertTrue(Settings.exists((short) 2));
        assertTrue(GameState.isSlotTwoUnlocked());
    }
}
