package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import modules.EventQueue;
import modules.Phone;

public class GameTest {
    /** Answers the current question, rightly or not. */
    static void answer(boolean right) throws Exception {
        int target = -1;
        for (int i = 0; i < GameState.choiceCount(); i++) {
            if ((GameState.cellStates[i] == 0) == right)
                target = i;
        }
        while (GameState.rowIndex < target)
            Phone.press(Phone.DOWN);
        while (GameState.rowIndex > target)
            Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void singleGamePlaysToTheEnd() throws Exception {
        MenuTest.toMainMenu();
        MenuTest.open(0);
        Phone.press(Phone.FIRE);
        assertEquals(Game.AVATAR, Phone.state());
        Phone.press(Phone.RIGHT);
        Phone.run(800);
        Phone.press(Phone.FIRE);
        assertEquals(1, GameState.stats[0]);
        assertEquals(Game.ROUND, Phone.state());
        int rounds = 0;
        while (Phone.state() != Game.RESULT && rounds < 40) {
            rounds++;
            assertEquals(Game.ROUND, Phone.state());
            Phone.press(Phone.FIRE);
            assertEquals(Game.INTRO, Phone.state());
            Phone.press(Phone.RIGHT_SOFT);
            if (GameState.choiceCount() > 0) {
                assertTrue(EventQueue.isShown(243));
                answer(rounds % 2 == 0);
            } else {
                Phone.press(Phone.FIRE);
                Phone.press(Phone.FIRE);
            }
            assertTrue(Phone.waitFor(Game.SCORE, 4000));
            Phone.press(Phone.FIRE);
            assertEquals(Game.TURN, Phone.state());
            Phone.run(1500);
            Phone.press(Phone.FIRE);
        }
        assertTrue(GameState.endFlag);
        Phone.press(Phone.FIRE);
        assertEquals(Game.SUMMARY, Phone.state());
        Phone.press(Phone.FIRE);
    }
}
