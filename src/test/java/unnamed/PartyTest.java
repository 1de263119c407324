/*
 * Plays a party, a saved game, a stage skip and a practice run through the running MIDlet, then
 * checks the game state each leaves. type enters a name by multi-tap. The tests chain MenuTest's
 * navigation with GameTest's turn helpers and set GameState fields directly to reach cases that
 * would otherwise take many turns. Stored records are checked by clearing fields in memory and
 * letting Settings or a continued game read them back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import modules.EventQueue;
import modules.Phone;
import modules.Settings;

public class PartyTest {
    /** Types a name by multi-tap: each letter's key as often as its place on the key. */
    static void type(String name) throws Exception {
        // The letters on keys 2 to 9, one string per key.
        String[] keys = {"ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ"};
        for (int i = 0; i < name.length(); i++) {
            for (int k = 0; k < keys.length; k++) {
                // indexOf gives the letter's place on the key, so that key is tapped place + 1
                // times; for other keys it is -1 and the loop does not run. E.g. 'C' taps key 2
                // three times.
                for (int t = 0; t <= keys[k].indexOf(name.charAt(i)); t++)
                    Phone.tap('2' + k);
            }
            // The pause ends the letter, so a following letter on the same key, as in the second N
            // of ANN, starts fresh.
            Phone.run(1100);
        }
    }

    @Test
    public void partyOfThreeTakesTurnsAndEndsWithTheRanking() throws Exception {
        MenuTest.toMainMenu();
        MenuTest.open(1);
        while (GameState.menuItemsF[GameState.selectedIndex] != 11)
            Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(Game.PLAYERS, Phone.state());
        // DOWN then FIRE picks the count that gives three players.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(3, GameState.levelCount);
        String[] names = {"ANN", "ANN", "BO", "CY"};
        // Each pass picks a face first when AVATAR shows, then types a name and confirms with
        // RIGHT_SOFT. Four names are typed for three players, and the asserts below require the
        // repeated ANN to end up as a single player's name.
        for (int i = 0, player = 0; i < names.length; i++) {
            if (Phone.state() == Game.AVATAR) {
                // The faces taken are no longer offered.
                assertEquals(4 - player, GameState.activeLevelIds.length);
                Phone.press(Phone.FIRE);
                player++;
            }
            type(names[i]);
            Phone.press(Phone.RIGHT_SOFT);
        }
        assertEquals("ANN", GameState.levelNames[0]);
        assertEquals("BO", GameState.levelNames[1]);
        assertEquals("CY", GameState.levelNames[2]);
        // Each player is given a distinct stats value.
        assertTrue(GameState.stats[0] != GameState.stats[1] && GameState.stats[1] != GameState.stats[2]);
        assertEquals(Game.ROUND, Phone.state());
        assertTrue(GameState.partyGame);
        // Three turns, one for each player.
        GameState.budgetTicks = 3;
        // Two sample points passed: the party draws from tracks 1 and 2 too.
        GameState.idleFlag = true;
        GameState.pendingHint = true;
        for (int turn = 0; turn < 3; turn++) {
            assertEquals(turn, GameState.levelIndex);
            // Two FIREs pass the round popup and the intro card.
            Phone.press(Phone.FIRE);
            Phone.press(Phone.FIRE);
            // A party round is a bonus card, judged by the players.
            assertTrue(GameState.isBonusStage());
            Phone.press(Phone.FIRE);
            // The second player's card is judged with LEFT_SOFT and the others with RIGHT_SOFT, so
            // only player 1 ends with score 0 and is sorted last.
            Phone.press(turn == 1 ? Phone.LEFT_SOFT : Phone.RIGHT_SOFT);
            GameTest.finishTurn();
            assertEquals(Game.RANKING, Phone.state());
            assertTrue(EventQueue.isShown(71));
            Phone.press(Phone.FIRE);
            assertEquals(Game.STANDINGS, Phone.state());
            Phone.press(Phone.FIRE);
            if (turn < 2) {
                assertEquals(Game.VERSUS, Phone.state());
                // The versus prompt names the next player.
                assertTrue(GameState.promptA.toString().indexOf(GameState.levelNames[turn + 1]) >= 0);
                Phone.press(Phone.FIRE);
            }
        }
        assertEquals(Game.SUMMARY, Phone.state());
        assertEquals(0, GameState.scores[1]);
        assertEquals(1, GameState.sortedOrder[2]);
        Phone.press(Phone.FIRE);
        assertEquals(Game.TITLE, Phone.state());
        // A new single game starts without the party's flags and end: its round is a category's.
        assertTrue(GameState.pendingHint && GameState.endFlag);
        GameTest.newSingleGame();
        assertFalse(GameState.isBonusStage());
    }

    @Test
    public void savedGameContinuesWithItsScoresAndTurns() throws Exception {
        GameTest.newSingleGame();
        GameTest.playStage(1);
        GameTest.answer(true);
        GameTest.finishTurn();
        int score = GameState.scores[0];
        int turns = GameState.budgetTicks;
        MenuTest.toMainMenu();
        // The finished turn saved the game to record 2, so the new-game list starts with entry 10.
        assertTrue(Settings.exists((short) 2));
        MenuTest.open(0);
        assertEquals(10, GameState.menuItemsG[0]);
        // Cleared in memory, so continuing has to read them back.
        GameState.scores[0] = 0;
        GameState.budgetTicks = 0;
        GameState.resetAttempts();
        // The top entry continues the saved game.
        while (GameState.selectedIndex > 0)
            Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals(Game.ROUND, Phone.state());
        // The turn's attempt comes back with the game.
        java.lang.reflect.Field totals = GameState.class.getDeclaredField("attemptTotals");
        totals.setAccessible(true);
        assertEquals(1, ((int[]) totals.get(null))[0]);
        assertEquals(score, GameState.scores[0]);
        assertEquals(turns, GameState.budgetTicks);
        // Timing's budget 0 must match the restored score.
        assertEquals(score, Timing.getBudget(0));
    }

    @Test
    public void fourStarsSkipAStageAndStayCounted() throws Exception {
        GameTest.newSingleGame();
        // Five stars and all cells enabled set up the skip.
        GameState.totalMoves = 5;
        GameState.enableAllCells();
        assertTrue(Phone.waitFor(Game.ROUND, 4000));
        GameState.track = 0;
        GameState.stage = 1;
        Phone.press(Phone.FIRE);
        // With five stars the popup's lastLevel is 10; with one star, below, it is 5.
        assertEquals(10, GameState.lastLevel);
        // RIGHT_SOFT skips the stage: stars go from 5 to 1 and stage 1's cell is disabled.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(Game.ROUND, Phone.state());
        assertEquals(1, GameState.totalMoves);
        assertFalse(GameState.cellEnabled[1]);
        // 9 in memory, yet register(4) reads back 1, so the spend was stored.
        GameState.totalMoves = 9;
        Settings.register((short) 4);
        assertEquals(1, GameState.totalMoves);
        // With fewer than four stars the stage can no longer be skipped.
        GameState.stage = 2;
        Phone.press(Phone.FIRE);
        assertEquals(5, GameState.lastLevel);
    }

    @Test
    public void practicePlaysOneStageOfTheChosenCategory() throws Exception {
        MenuTest.toMainMenu();
        // As a party leaves them: practice's rounds are still its category's.
        GameState.idleFlag = true;
        GameState.pendingHint = true;
        MenuTest.open(2);
        assertEquals(Game.PRACTICE, Phone.state());
        // RIGHT steps the category forward, wrapping after 4.
        int category = GameState.menuIndex;
        Phone.press(Phone.RIGHT);
        assertEquals((category + 1) % 4, GameState.menuIndex);
        while (GameState.menuIndex != 0)
            Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(Game.PRACTICE_STAGES, Phone.state());
        // Category 0 offers five stages; DOWN then FIRE picks stage 1.
        assertEquals(5, GameState.menuItemsE.length);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.stage);
        // The popup names the Quiz category.
        assertEquals(6, GameState.totalAcc);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        // Practice must not use up a turn, and its score screen returns to PRACTICE.
        int turns = GameState.budgetTicks;
        GameTest.answer(true);
        assertTrue(Phone.waitFor(Game.SCORE, 5000));
        Phone.press(Phone.FIRE);
        assertEquals(Game.PRACTICE, Phone.state());
        assertEquals(turns, GameState.budgetTicks);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(Game.MAIN_MENU, Phone.state());
    }
}
