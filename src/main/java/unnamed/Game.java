/*
 * The concrete game: the state machine that answers keys and events by calling GameState's
 * routines, and the fields ScreenRenderer reads that GameState does not hold.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import modules.Animations;
import modules.Base;
import modules.EventQueue;
import modules.Fonts;
import modules.Layout;
import modules.Loader;
import modules.Player;
import modules.Screen;
import modules.Search;
import modules.Settings;
import modules.Strings;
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
    static final int HIGH_SCORES = 20;
    static final int SUBMENU = 21;
    static final int SETTINGS = 22;
    static final int LANGUAGE = 23;
    static final int HELP = 24;
    static final int TEXT_PAGES = 25;
    static final int TUTORIAL = 26;
    static final int CONFIRM = 27;
    static final int ABOUT = 28;
    static final int TUTORIAL_PAGES = 12;

    // Key codes of the soft keys and the select key.
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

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

    // The menu on screen: its entries, its sliding list and carousel items, its arrows.
    private static int[] menu;
    private static short menuList;
    private static short menuCarousel;
    private static boolean subArrows;
    private static int textState;

    static {
        // The sound option starts on.
        shuffled = true;
    }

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

    /** A sound effect, while the sound option is on. */
    static void effect(int sound) {
        if (shuffled)
            playSound((short) sound);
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
                if (menuCarousel != 0)
                    EventQueue.show(menuCarousel);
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

    /** Shows a menu's carousel and arrows; the list item slides while the selection moves. */
    private static void openMenu(int next, int[] items, short list, short carousel, boolean sub) {
        setState(next);
        menu = items;
        menuList = list;
        menuCarousel = carousel;
        subArrows = sub;
        if (selectedIndex >= items.length)
            resetSelection();
        previousIndex = selectedIndex;
        Animations.setValue(3, 0);
        EventQueue.show(carousel);
        if (sub)
            showSubmenuArrows(items, selectedIndex);
        else
            showMenuArrows(items, selectedIndex);
        setSoftKeys(3);
    }

    private static void closeMenu() {
        EventQueue.hide(menuList);
        EventQueue.hide(menuCarousel);
        if (subArrows)
            hideSubmenu();
        else
            hideMenu();
        menuCarousel = 0;
    }

    private static void moveMenu(boolean up) {
        // The pressed arrow shows until timer 6 raises event 27.
        short pressedUp = subArrows ? (short) 254 : (short) 59;
        short pressedDown = subArrows ? (short) 252 : (short) 57;
        short upArrow = subArrows ? (short) 255 : (short) 60;
        short downArrow = subArrows ? (short) 253 : (short) 58;
        if (up && selectedIndex > 0) {
            EventQueue.show(menuList);
            EventQueue.show(pressedUp);
            moveSelectionUp(menuList, upArrow, pressedUp, downArrow, menuCarousel);
            effect(12);
        } else if (!up && selectedIndex < menu.length - 1) {
            EventQueue.show(menuList);
            EventQueue.show(pressedDown);
            moveSelectionDown(menu, menuList, upArrow, menuCarousel, downArrow, pressedDown);
            effect(13);
        }
    }

    private static void showMainMenu(int entry) {
        EventQueue.hideAll();
        showSoftKeys();
        buildMainMenu();
        selectItem(visibleItems, entry);
        EventQueue.show((short) 30);
        openMenu(MAIN_MENU, visibleItems, (short) 31, (short) 32, false);
    }

    /** A menu under the main menu, below the screen's title. */
    private static void showScreenMenu(int next, TextString title, int[] items, short list, short carousel) {
        EventQueue.hideAll();
        showSoftKeys();
        EventQueue.show((short) 30);
        messageText = title;
        EventQueue.show((short) 23);
        if (next == LANGUAGE)
            EventQueue.show((short) 69);
        openMenu(next, items, list, carousel, false);
    }

    /** A menu on the title screen's background. */
    private static void showSubmenu(int[] items, short list, short carousel) {
        EventQueue.hideAll();
        showSoftKeys();
        EventQueue.show((short) 263);
        EventQueue.show((short) 262);
        resetSelection();
        openMenu(SUBMENU, items, list, carousel, true);
    }

    private static void showSettings(int entry) {
        selectItem(menuItemsD, entry);
        showScreenMenu(SETTINGS, Strings.get(3, 4), menuItemsD, (short) 37, (short) 38);
    }

    private static void showLanguages() {
        useAltText = true;
        selectItem(menuItemsI, difficulty);
        showScreenMenu(LANGUAGE, Strings.get(3, 18), menuItemsI, (short) 53, (short) 54);
    }

    private static void showHelp(int entry) {
        selectItem(menuItemsC, entry);
        showScreenMenu(HELP, Strings.get(3, 6), menuItemsC, (short) 41, (short) 42);
    }

    /** Pages of a text table entry under a title; back returns to the given state. */
    private static void showTextPages(TextString title, int table, int back) {
        EventQueue.hideAll();
        showSoftKeys();
        setState(TEXT_PAGES);
        textState = back;
        EventQueue.show((short) 30);
        messageText = title;
        EventQueue.show((short) 23);
        Fonts.setPending(Strings.get(table, 0), 229);
        EventQueue.show((short) 24);
        setSoftKeys(3);
    }

    private static void showAbout() {
        EventQueue.hideAll();
        showSoftKeys();
        setState(ABOUT);
        EventQueue.show((short) 70);
        EventQueue.show((short) 22);
        Fonts.setPending(Strings.get(7, 0), 229);
        EventQueue.show((short) 26);
        setSoftKeys(2);
    }

    private static void showHighScores() {
        EventQueue.hideAll();
        showSoftKeys();
        setState(HIGH_SCORES);
        hideRank = true;
        EventQueue.show((short) 20);
        setSoftKeys(2);
    }

    private static void showTutorialPage(int page) {
        hideTrackMenu();
        hideHelp();
        tipIndex = page;
        EventQueue.show((short) 192);
        EventQueue.show((short) (105 + page));
        EventQueue.show((short) 117);
        if (page == 4) {
            // The chart page points at the parts of a turn's result: the frames slide in, the
            // pointers drop and the tab steps through the icons as OK is pressed.
            resetIcons();
            Animations.start(18, -Screen.width, 0, 500, (short) 2, (short) -1);
            Animations.start(19, 0, Screen.width, 500, (short) 2, (short) -1);
            slideIn(21, (short) 419, (short) -1);
            slideIn(22, (short) 420, (short) -1);
            slideIn(23, (short) 421, (short) -1);
            slideIn(24, (short) 422, (short) -1);
            EventQueue.show((short) 86);
            EventQueue.show((short) 84);
            EventQueue.show((short) 85);
            for (short item = 80; item <= 83; item++)
                EventQueue.show(item);
            EventQueue.show((short) 87);
            EventQueue.show((short) 91);
        }
    }

    private static void showTutorial() {
        EventQueue.hideAll();
        showSoftKeys();
        setState(TUTORIAL);
        showTutorialPage(0);
        setSoftKeys(3);
    }

    private static void showConfirm(int question) {
        EventQueue.hideAll();
        showSoftKeys();
        setState(CONFIRM);
        questionIndex = question;
        selectedIndex = 1;
        EventQueue.show((short) 44);
        EventQueue.show((short) 43);
        setSoftKeys(3);
    }

    private static void saveOptions() {
        Settings.save((short) 1);
    }

    protected void handleKey(int keyCode) {
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception e) {
            // a key without a game action
        }
        boolean back = keyCode == LEFT_SOFT;
        boolean ok = keyCode == RIGHT_SOFT || (action == Canvas.FIRE && !back);
        if (back || keyCode == RIGHT_SOFT)
            refreshSoftKey(lastLevel);
        if (menuCarousel != 0 && (action == Canvas.UP || action == Canvas.DOWN) && !ok && !back) {
            moveMenu(action == Canvas.UP);
            return;
        }
        switch (state) {
            case TITLE:
                effect(8);
                showMainMenu(0);
                break;
            case MAIN_MENU:
                if (back) {
                    closeMenu();
                    showTitle();
                } else if (ok)
                    chooseMainEntry(visibleItems[selectedIndex]);
                break;
            case SUBMENU:
                if (back) {
                    closeMenu();
                    showMainMenu(0);
                }
                break;
            case SETTINGS:
                if (back)
                    showMainMenu(4);
                else if (ok)
                    chooseSetting(menuItemsD[selectedIndex]);
                else if (action == Canvas.LEFT)
                    changeVolume(false);
                else if (action == Canvas.RIGHT)
                    changeVolume(true);
                break;
            case LANGUAGE:
                useAltText = false;
                if (ok) {
                    difficulty = menuItemsI[selectedIndex];
                    Strings.setLanguage(difficulty);
                    Strings.selectLanguage(difficulty);
                    saveOptions();
                }
                if (ok || back)
                    showSettings(18);
                break;
            case HELP:
                if (back)
                    showMainMenu(6);
                else if (ok)
                    chooseHelp(menuItemsC[selectedIndex]);
                break;
            case TEXT_PAGES:
                if (back || (ok || action == Canvas.DOWN) && !Fonts.nextPage())
                    showHelp(textState);
                break;
            case ABOUT:
                if (back || ok)
                    showMainMenu(7);
                break;
            case HIGH_SCORES:
                if (back || ok)
                    showMainMenu(5);
                break;
            case TUTORIAL:
                tutorialKey(back || action == Canvas.LEFT, ok || action == Canvas.RIGHT);
                break;
            case CONFIRM:
                if (action == Canvas.LEFT || action == Canvas.RIGHT)
                    selectedIndex = 1 - selectedIndex;
                else if (ok && selectedIndex == 0) {
                    Base.stop();
                    Base.midlet.notifyDestroyed();
                } else if (ok || back)
                    showMainMenu(8);
                break;
            default:
                break;
        }
    }

    private static void chooseMainEntry(int entry) {
        effect(8);
        closeMenu();
        switch (entry) {
            case 0:
                showSubmenu(menuItemsG, (short) 48, (short) 49);
                break;
            case 1:
                showSubmenu(menuItemsF, (short) 50, (short) 51);
                break;
            case 3:
                showSubmenu(menuItemsB, (short) 55, (short) 56);
                break;
            case 4:
                resetSelection();
                showSettings(14);
                break;
            case 5:
                showHighScores();
                break;
            case 6:
                showHelp(19);
                break;
            case 7:
                showAbout();
                break;
            case 8:
                showConfirm(0);
                break;
            default:
                showMainMenu(entry);
                break;
        }
    }

    private static void chooseSetting(int entry) {
        effect(8);
        switch (entry) {
            case 14:
                shuffled = !shuffled;
                break;
            case 16:
                toggleMusic();
                break;
            case 15:
                toggleVibration();
                break;
            case 17:
                toggleHints();
                break;
            case 18:
                closeMenu();
                showLanguages();
                return;
            default:
                break;
        }
        saveOptions();
    }

    private static void changeVolume(boolean up) {
        if (up)
            nextVolume();
        else
            previousVolume();
        Player.setVolume(volumeLevel);
        effect(8);
    }

    private static void chooseHelp(int entry) {
        effect(8);
        closeMenu();
        if (entry == 19)
            showTutorial();
        else
            showTextPages(Strings.get(3, entry), entry == 20 ? 8 : 9, entry);
    }

    private static void tutorialKey(boolean previous, boolean next) {
        if (next && tipIndex == 4 && iconIndex < iconIds.length - 1) {
            advanceIcon();
            iconIndex++;
        } else if (next && tipIndex < TUTORIAL_PAGES - 1)
            showTutorialPage(tipIndex + 1);
        else if (previous && tipIndex > 0)
            showTutorialPage(tipIndex - 1);
        else if (previous || next) {
            hideTrackMenu();
            hideHelp();
            showHelp(19);
        }
    }
}
