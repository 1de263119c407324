/*
 * Tests the engine's static modules through their public calls: items shown or hidden when an
 * event is dispatched, timers and animations that raise events, localized strings with
 * placeholders, multi-tap text entry, and random numbers. Every test but the last calls
 * Phone.start() first. Module state is static and shared, so several tests hide the items they
 * showed, or restore the language or entry setup, before they end.
 */
package modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TextStack;

public class EngineTest {
    @Test
    public void showAfterSetsAnItemsVisibilityOnItsEvent() throws Exception {
        Phone.start();
        EventQueue.show((short) 101);
        // The last argument picks the state each item takes when event 200 is dispatched: false
        // hides 101 and true shows 102. Nothing changes before that.
        EventQueue.showAfter((short) 101, (short) 200, false);
        EventQueue.showAfter((short) 102, (short) 200, true);
        assertTrue(EventQueue.isShown(101));
        assertFalse(EventQueue.isShown(102));
        // The changes are checked only after dispatch, not right after the raise.
        EventQueue.raise(200);
        EventQueue.dispatch();
        assertFalse(EventQueue.isShown(101));
        assertTrue(EventQueue.isShown(102));
        EventQueue.hide((short) 102);
    }

    @Test
    public void timersTweensAndAnimationsRaiseTheirEvents() throws Exception {
        Phone.start();
        long now = System.currentTimeMillis();
        Timers.setEvent(19, (short) 201);
        // A zero-length timer is already over after one update. Its event 201 shows item 103 at
        // the dispatch further down.
        Timers.start(19, 0L);
        EventQueue.showAfter((short) 103, (short) 201, true);
        Timers.update(now + 10);
        assertFalse(Timers.isRunning(19));
        // The offset goes from 0 to 100 over 1000 ms, and the test expects it above 50 at the
        // halfway mark.
        Animations.start(11, 0, 100, 1000, (short) 2, (short) 202);
        Animations.update(now + 500);
        assertTrue(Animations.offset(11) > 50 && Animations.offset(11) < 100);
        EventQueue.showAfter((short) 104, (short) 202, true);
        Animations.update(now + 1100);
        assertEquals(100, Animations.offset(11));
        // An element's animation waits for its start event, then raises its end event.
        Layout.setStartEvent(590, (short) 203);
        Layout.setEndEvent(590, (short) 204);
        Layout.setDuration(590, (short) 10);
        Layout.setMode(590, 2);
        EventQueue.showAfter((short) 105, (short) 204, true);
        Layout.update(now + 5000);
        EventQueue.dispatch();
        assertTrue(EventQueue.isShown(103));
        assertTrue(EventQueue.isShown(104));
        assertFalse(EventQueue.isShown(105));
        Layout.startOn(203);
        // One second is far past the element's duration of 10, so its end event 204 shows item
        // 105.
        Layout.update(System.currentTimeMillis() + 1000);
        EventQueue.dispatch();
        assertTrue(EventQueue.isShown(105));
        for (short item = 103; item <= 105; item++)
            EventQueue.hide(item);
    }

    @Test
    public void stringsReadEntriesLineBreaksAndPlaceholders() throws Exception {
        Phone.start();
        Strings.setLanguage(0);
        assertTrue(Strings.get(7, 0).toString().indexOf('\n') > 0);
        assertEquals(0, Strings.get(5, 40).getLength());
        // The placeholders take the pushed strings in push order, A then B.
        assertEquals("A, hand the phone to B!", TextStack.pushString("A").pushString("B").render(Strings.get(19, 22)).toString());
        Strings.setLanguage(1);
        assertEquals("Oui", Strings.get(5, 0).toString());
        // The language goes back to 0 because later tests read strings.
        Strings.setLanguage(0);
    }

    @Test
    public void multiTapStepsThroughAKeysLettersAndTheGridPages() throws Exception {
        Phone.start();
        TextEntry.setup((short) 0, 3, 154, 4, (short) 0);
        TextEntry.clear();
        TextEntry.key('2');
        TextEntry.key('2');
        // Two presses of the 2 key step to its second letter.
        assertEquals("B", TextEntry.pendingChar().toString());
        TextEntry.key('3');
        assertEquals("BD", TextEntry.getInput().toString());
        TextEntry.deleteLast();
        TextEntry.type('X');
        TextEntry.type('Y');
        TextEntry.type('Z');
        // Z is dropped, and the input stays at three letters.
        assertEquals("BXY", TextEntry.getInput().toString());
        TextEntry.toggleMode();
        assertEquals(1, TextEntry.getMode());
        assertEquals("ABCDEFG", TextEntry.getBuffer().toString());
        TextEntry.previousPage();
        // Going back from the first grid page wraps to the last one.
        assertEquals("VWXYZ", TextEntry.getBuffer().toString());
        // The 154-pixel width split over the seven letters of a page gives 22 for each letter.
        assertEquals(22, TextEntry.charWidth());
        TextEntry.setup((short) 0, 20, Layout.areas[246][5], 4, (short) 0);
        TextEntry.clear();
    }

    @Test
    public void randomNumbersCoverZeroToNAndFindMapsRanges() {
        boolean[] seen = new boolean[3];
        for (int i = 0; i < 300; i++)
            seen[Search.random(2)] = true;
        // The draws cover 0, 1 and 2, so random(2) includes its bound.
        assertTrue(seen[0] && seen[1] && seen[2]);
        assertEquals(60, Search.find(60, 100, 20, 30));
        assertEquals(100, Search.find(60, 100, 20, 0));
    }
}
