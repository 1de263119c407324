/*
 * The concrete game: the state machine that answers keys and events by calling GameState's
 * routines, and the fields ScreenRenderer reads that GameState does not hold.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import modules.Animations;
import modules.EventQueue;
import modules.Layout;
import modules.Loader;
import modules.Search;
import modules.Timers;

public final class Game extends GameState {
    // States; refreshSoftKey knows 17, 20 and 21.
    static final int START = 0;
    static final int LOGO = 1;
    static final int SECOND_LOGO = 2;
    static final int SPLASH = 3;
    static final int LOADING = 4;
    static final int TITLE = 5;
    static final int MAIN_MENU = 17;

    // Timer 5 raises event 1 when a timed screen is over.
    static final int SCREEN_TIMER = 5;
    static final short SCREEN_DONE = 1;

    static boolean useAltText;
    static boolean hideRank;
    static boolean isTimed;
    static boolean showStars;
    static int skin;
    static int borderWidth = 2;
    static int scrollWidth = 10;
    static int captionIndex;
    static int cursorIndex;
    static int markedIndex = -1;
    static int leftButtonColor;
    static int rightButtonColor;
    static int menuFrame;
    static int questionIndex;
    static int tipIndex;
    static int bonusPoints;
    static int totalPoints;
    static short[] smallPageIcons = {301, 302, 303, 304};
    static int[] themeBanners = {263, 264, 263, 264};
    static int[] themeIcons = {273, 274, 275, 276};
    static TextString eventText = TextStack.EMPTY;
    static TextString messageText = TextStack.EMPTY;
    static TextString statusText = TextStack.EMPTY;
    static TextString summaryText = TextStack.EMPTY;
    static TextString opponentName = TextStack.EMPTY;
    static TextString versionText = TextStack.EMPTY;

    static int chartHeight() {
        return Timing.scaleA(0) - Timing.scaleA(waitStart / stepSize);
    }

    protected void paintItem(Graphics g, short item) {
        ScreenRenderer.paintScreen(g, item);
    }

    protected void sync(short record, boolean create) {
        syncRecord(record, create);
    }

    private static void setState(int next) {
        state = next;
    }

    private static void showFor(short item, long ms) {
        EventQueue.hideAll();
        EventQueue.show(item);
        Timers.setEvent(SCREEN_TIMER, SCREEN_DONE);
        Timers.start(SCREEN_TIMER, ms);
    }

    protected void handleEvent(int event) {
        switch (state) {
            case START:
                // The first frame: the saved music choice holds from here on.
                musicOn = isMusicEnabled();
                versionText = new TextString("v" + (Search.getProperty("MIDlet-Version").length() > 0
                        ? Search.getProperty("MIDlet-Version") : "1.0"));
                setState(LOGO);
                showFor((short) 3, 2000);
                break;
            case LOGO:
                if (event == SCREEN_DONE) {
                    setState(SECOND_LOGO);
                    showFor((short) 4, 2000);
                }
                break;
            case SECOND_LOGO:
                if (event == SCREEN_DONE) {
                    setState(SPLASH);
                    showFor((short) 2, 1500);
                }
                break;
            case SPLASH:
                if (event == SCREEN_DONE) {
                    setState(LOADING);
                    showFor((short) 1, 0);
                    Timers.stop(SCREEN_TIMER);
                }
                break;
            case LOADING:
                if (event == 32 && Loader.step())
                    showTitle();
                break;
            default:
                break;
        }
        switch (event) {
            case 26:
                // The menu has slid to its new entry.
                Animations.setValue(3, 0);
                if (state == MAIN_MENU) {
                    EventQueue.show((short) 32);
                }
                break;
            case 86:
                slideSoftKeyIn(1, idleIndex);
                break;
            case 87:
                slideSoftKeyIn(2, hintIndex);
                break;
            default:
                break;
        }
    }

    /** The old soft key has slid out of sight: the new pair shows and slides back in. */
    private static void slideSoftKeyIn(int tween, short place) {
        setSoftKeys(lastLevel);
        Animations.start(tween, Animations.offset(tween), Layout.areas[place][4], 200, (short) 2, (short) -1);
    }

    private static void showTitle() {
        setState(TITLE);
        returnToTitle();
        EventQueue.show((short) 263);
        EventQueue.show((short) 262);
        setSoftKeys(7);
    }

    private static void showMainMenu() {
        setState(MAIN_MENU);
        EventQueue.hide((short) 263);
        EventQueue.hide((short) 262);
        buildMainMenu();
        previousIndex = selectedIndex;
        EventQueue.show((short) 30);
        EventQueue.show((short) 32);
        showMenuArrows(visibleItems, selectedIndex);
        setSoftKeys(3);
    }

    protected void handleKey(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            // a key without a game action
        }
        boolean left = keyCode == -6;
        boolean right = keyCode == -7 || (action == Canvas.FIRE && !left);
        switch (state) {
            case TITLE:
                showMainMenu();
                break;
            case MAIN_MENU:
                if (left) {
                    hideMenu();
                    EventQueue.hide((short) 30);
                    EventQueue.hide((short) 32);
                    showTitle();
                } else if (action == Canvas.UP && selectedIndex > 0) {
                    EventQueue.show((short) 31);
                    EventQueue.show((short) 59);
                    moveSelectionUp((short) 31, (short) 60, (short) 59, (short) 58, (short) 32);
                } else if (action == Canvas.DOWN && selectedIndex < visibleItems.length - 1) {
                    EventQueue.show((short) 31);
                    EventQueue.show((short) 57);
                    moveSelectionDown(visibleItems, (short) 31, (short) 60, (short) 32, (short) 58, (short) 57);
                }
                break;
            default:
                break;
        }
    }
}
