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
import modules.TextEntry;
import modules.Timers;

/**
 * Frame events reach handleEvent and key presses reach handleKey; both branch on the inherited
 * state, which this class changes only through setState. Most screens open in one order: hide
 * every item, show the soft keys, set the state, show the screen's items, then pick a soft-key
 * set, so nothing of the previous screen stays visible. A game runs ROUND, INTRO, STAGE or CARD,
 * STAGE_OVER, SCORE and TURN, then the next round, the party standings or the end of the game.
 */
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
    /**
     * Not a state: the number of tutorial pages, 0 to 11, shown as items 105 to 116.
     */
    static final int TUTORIAL_PAGES = 12;
    static final int AVATAR = 30;
    static final int ROUND = 31;
    static final int INTRO = 32;
    static final int STAGE = 33;
    static final int STAGE_OVER = 34;
    static final int SCORE = 35;
    static final int TURN = 36;
    static final int RESULT = 37;
    static final int SUMMARY = 38;
    static final int NAME = 39;
    static final int PAUSED = 40;
    static final int PAUSE_SOUND = 41;
    static final int PAUSE_HELP = 42;
    static final int CARD = 44;
    static final int CARD_BACK = 45;
    static final int PLAYERS = 46;
    static final int PARTY_NAME = 47;
    static final int VERSUS = 48;
    static final int RANKING = 49;
    static final int STANDINGS = 50;
    static final int PRACTICE = 51;
    static final int PRACTICE_STAGES = 52;

    // Timer 2 counts a stage's ticks down, a second each after the first.
    static final int TICK_MS = 1000;

    // Key codes of the left and right soft keys.
    static final int LEFT_SOFT = -6;
    /**
     * LEFT_SOFT always counts as back; RIGHT_SOFT always counts as OK, and FIRE counts as OK only
     * when the key is not LEFT_SOFT.
     */
    static final int RIGHT_SOFT = -7;

    // Timer 5 raises event 1 when a timed screen is over.
    static final int SCREEN_TIMER = 5;
    /**
     * LOGO, SECOND_LOGO, SPLASH, ROUND, STAGE_OVER and SCORE step on when this event arrives; the
     * other states ignore it.
     */
    static final short SCREEN_DONE = 1;

    /**
     * True only while the language list is open: showLanguages sets it and the next key handled on
     * that list clears it.
     */
    static boolean useAltText;
    static boolean hideRank;
    /**
     * Set for each bonus card from isStandardStage; only then does the card's clock run.
     */
    static boolean isTimed;
    static boolean showStars;
    static int skin;
    static int borderWidth = 2;
    static int scrollWidth = 10;
    static int captionIndex;
    static int cursorIndex;
    /**
     * Stays -1 until OK takes a letter on the grid, then holds the grid position of the last
     * letter taken.
     */
    static int markedIndex = -1;
    static int leftButtonColor;
    static int rightButtonColor;
    static int menuFrame;
    static int questionIndex;
    static int tipIndex;
    static int bonusPoints;
    static int totalPoints;
    static short[] smallPageIcons;
    static int[] themeBanners = {574, 575, 576, 577};
    static int[] themeIcons = {570, 571, 572, 573};
    /**
     * These texts start as the shared empty text rather than null.
     */
    static TextString eventText = TextStack.EMPTY;
    static TextString messageText = TextStack.EMPTY;
    static TextString versionText = TextStack.EMPTY;

    // The menu on screen: its entries, its sliding list and carousel items, its arrows.
    private static int[] menu;
    /**
     * A menuCarousel of 0 means no menu is open: handleKey sends up and down to moveMenu only
     * while it is nonzero, and closeMenu sets it back to 0.
     */
    private static short menuList;
    private static short menuCarousel;
    /**
     * Chooses the submenu arrow items (252 to 255) and hideSubmenu over the main arrow items (57
     * to 60) and hideMenu.
     */
    private static boolean subArrows;
    /**
     * The help entry a page of text came from; leaving the pages reopens Help with that entry
     * selected.
     */
    private static int textState;
    // Where a pause returns to: the state, its soft keys and whether the clock was running.
    private static int pausedState;
    private static int pausedKeys;
    /**
     * Only a clock that was running at the pause restarts on resume, so resume never starts a
     * clock that was stopped.
     */
    private static boolean pausedClock;
    /**
     * Tells CONFIRM where to return: the pause menu when the question came from it, else the main
     * menu on its exit entry.
     */
    private static boolean confirmInGame;
    // A practice stage is played alone and returns to the practice menus.
    private static boolean practice;
    // Table 3 entries naming the player counts 2, 3 and 4.
    private static final int[] PLAYER_COUNTS = {46, 47, 48};

    static {
        // The sound option starts on.
        soundOn = true;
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

    /**
     * Hiding every item first lets the given item show alone. The event is set on each call, and
     * starting the timer again replaces any wait still under way, so event 1 arrives ms after this
     * call.
     */
    private static void showFor(short item, long ms) {
        EventQueue.hideAll();
        EventQueue.show(item);
        Timers.setEvent(SCREEN_TIMER, SCREEN_DONE);
        Timers.start(SCREEN_TIMER, ms);
    }

    /** A sound effect, while the sound option is on. */
    static void effect(int sound) {
        if (soundOn)
            playSound((short) sound);
    }

    /**
     * Three switches run on every event, in order: the start-up chain, the in-game states, then
     * events answered in any state. The first can change state and the second then sees the new
     * one: LOADING with event 32 may call showTitle, after which the second switch finds TITLE and
     * does nothing.
     */
    protected void handleEvent(int event) {
        switch (state) {
            case START:
                // The first frame: the saved music choice holds from here on.
                musicOn = isMusicEnabled();
                TextEntry.setCase(letterCase);
                buildOptionsMenu();
                // The version reads "v" plus the MIDlet-Version property, or "v1.0" when that
                // property comes back empty.
                versionText = new TextString("v" + (Search.getProperty("MIDlet-Version").length() > 0
                        ? Search.getProperty("MIDlet-Version") : "1.0"));
                setState(LOGO);
                // Start-up chain: item 3 for 2000 ms, item 4 for 2000 ms, item 2 for 1500 ms, then
                // the loading item. Each step waits for event 1, so other events in between leave
                // the chain where it is.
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
                    // The loading item has no timeout: showFor starts a 0 ms wait, and stopping it
                    // at once keeps event 1 from arriving.
                    showFor((short) 1, 0);
                    Timers.stop(SCREEN_TIMER);
                }
                break;
            case LOADING:
                // Each event 32 runs one loading step; the title opens on the event where
                // Loader.step reports true.
                if (event == 32 && Loader.step())
                    showTitle();
                break;
            default:
                break;
        }
        switch (state) {
            case AVATAR:
                // The small icons slide with the faces.
                Animations.setValue(16, Animations.offset(17));
                break;
            case ROUND:
                if (event == SCREEN_DONE)
                    showIntro();
                break;
            case STAGE:
            case CARD:
            case CARD_BACK:
                // Event 91 is timer 2's tick, set in startClock, and counts down in all three
                // states; any other event goes only to a rhythm or puzzle stage.
                if (event == 91)
                    tick();
                else if (state == STAGE && isRhythmStage())
                    rhythmFrame(event);
                else if (state == STAGE && isPuzzleStage())
                    puzzleEvent(event);
                break;
            case STAGE_OVER:
                // Event 45 on the result screen raises event 100; event 1, 2500 ms after endStage,
                // opens the time chart.
                if (event == 45)
                    EventQueue.raise(100);
                else if (event == SCREEN_DONE)
                    showScore();
                break;
            case SCORE:
                if (event == SCREEN_DONE)
                    afterScore();
                break;
            case PRACTICE:
                // Event 71 swaps the pressed category arrows shown by practiceKey back for items
                // 119 and 121.
                if (event == 71) {
                    // The pressed arrow gives way to the plain one.
                    hideCategoryArrows();
                    EventQueue.show((short) 119);
                    EventQueue.show((short) 121);
                }
                break;
            case TURN:
                // Event 65 on the turn result shows item 208 and schedules the score sound.
                if (event == 65) {
                    EventQueue.show((short) 208);
                    scheduleScoreSound();
                }
                break;
            default:
                break;
        }
        switch (event) {
            case 26:
                // The menu has slid to its new entry.
                Animations.setValue(3, 0);
                // When the menu has slid, tween 3 goes back to 0 and the carousel shows again if a
                // menu is still open.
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
        // The tween eases from its current offset to the y of area place (index 4 of its row) over
        // 200 ms.
        setSoftKeys(lastLevel);
        Animations.start(tween, Animations.offset(tween), Layout.areas[place][4], 200, (short) 2, (short) -1);
    }

    /**
     * The title shows items 263 and 262 with soft-key set 7; from there any key opens the main
     * menu.
     */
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
        // A selection carried over from a longer menu is reset when it points past this one's end,
        // such as index 7 left by the main menu when a three-entry list opens; previousIndex then
        // starts equal to the selection.
        if (selectedIndex >= items.length)
            resetSelection();
        previousIndex = selectedIndex;
        // Tween 3 starts at 0 so the list shows unslid.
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
        // With the carousel at 0, up and down reach the current state's handler again instead of
        // moveMenu.
        menuCarousel = 0;
    }

    private static void moveMenu(boolean up) {
        // The pressed arrow shows until timer 6 raises event 27.
        short pressedUp = subArrows ? (short) 254 : (short) 59;
        short pressedDown = subArrows ? (short) 252 : (short) 57;
        short upArrow = subArrows ? (short) 255 : (short) 60;
        short downArrow = subArrows ? (short) 253 : (short) 58;
        // At either end of the list nothing moves and no sound plays, for example up on entry 0 or
        // down on the last entry.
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

    /**
     * entry is an entry id as chooseMainEntry numbers them, not an index, so a screen reached from
     * entry n comes back through showMainMenu(n): Help (6) returns with Help selected.
     */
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
        // Only the language list also shows item 69.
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
        // A submenu always opens on its first entry.
        resetSelection();
        openMenu(SUBMENU, items, list, carousel, true);
    }

    private static void showSettings(int entry) {
        selectItem(menuItemsD, entry);
        showScreenMenu(SETTINGS, Strings.get(3, 4), menuItemsD, (short) 37, (short) 38);
    }

    private static void showLanguages() {
        useAltText = true;
        // The list opens on the current language.
        selectItem(menuItemsI, language);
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
        // Entry 0 of the table goes to Fonts with 229 and shows as item 24; handleKey turns its
        // pages with Fonts.nextPage.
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
        // Opened from a menu the rank stays hidden; after a new high score nameKey clears the flag
        // once this screen is up.
        hideRank = true;
        EventQueue.show((short) 20);
        setSoftKeys(2);
    }

    private static void showTutorialPage(int page) {
        // The previous page's items and pointers are hidden first, so of the page items only 105 +
        // page shows.
        hideTutorialPages();
        hideTutorialPointers();
        tipIndex = page;
        EventQueue.show((short) 192);
        EventQueue.show((short) (105 + page));
        EventQueue.show((short) 117);
        if (page == 4) {
            // The chart page points at the parts of a turn's result: the frames slide in, the
            // pointers drop and the tab steps through the icons as OK is pressed.
            resetIcons();
            // Tween 18 runs from -Screen.width to 0 and tween 19 from 0 to Screen.width, both in
            // 500 ms.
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
        confirmInGame = false;
        EventQueue.hideAll();
        showSoftKeys();
        setState(CONFIRM);
        questionIndex = question;
        // The choice starts on 1, where OK only returns; only index 0 saves and leaves.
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
            // getGameAction can throw for a key with no game action; action then stays 0, which
            // matches no arrow and not FIRE.
            action = getGameAction(keyCode);
        } catch (Exception e) {
            // a key without a game action
        }
        boolean back = keyCode == LEFT_SOFT;
        boolean ok = keyCode == RIGHT_SOFT || (action == Canvas.FIRE && !back);
        if (back || keyCode == RIGHT_SOFT)
            refreshSoftKey(lastLevel);
        // While a menu is open, up and down move it and go no further, so no state's handler sees
        // them.
        if (menuCarousel != 0 && (action == Canvas.UP || action == Canvas.DOWN) && !ok && !back) {
            moveMenu(action == Canvas.UP);
            return;
        }
        switch (state) {
            // Any key on the title opens the main menu on its first entry.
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
                } else if (ok && menu == menuItemsG) {
                    closeMenu();
                    // Entry 11 starts a new single game; any other entry continues the game saved
                    // in record 2.
                    if (menuItemsG[selectedIndex] == 11)
                        newSingleGame();
                    else
                        continueGame((short) 2);
                } else if (ok && menu == menuItemsB) {
                    // The extra menu leads to the high scores, the about page, the how-to-play
                    // pages and the credits.
                    closeMenu();
                    int entry = menuItemsB[selectedIndex];
                    // Entry 22 opens the high scores, 23 the about page, 24 the tutorial; any
                    // other entry shows help text 21.
                    if (entry == 22)
                        showHighScores();
                    else if (entry == 23)
                        showAbout();
                    else if (entry == 24)
                        showTutorial();
                    else
                        chooseHelp(21);
                } else if (ok && menu == menuItemsF) {
                    closeMenu();
                    // Entry 11 asks for the player count of a new party game; any other entry
                    // continues the party saved in record 3.
                    if (menuItemsF[selectedIndex] == 11)
                        showPlayerCounts();
                    else
                        continueGame((short) 3);
                }
                break;
            case PLAYERS:
                if (back) {
                    closeMenu();
                    showMainMenu(1);
                } else if (ok) {
                    closeMenu();
                    newPartyGame(selectedIndex + 2);
                }
                break;
            case PARTY_NAME:
                nameKey(keyCode, back, ok, action);
                break;
            case VERSUS:
                if (ok)
                    startRound();
                break;
            case RANKING:
                if (ok)
                    showStandings();
                break;
            case STANDINGS:
                if (ok)
                    afterStandings();
                break;
            case PRACTICE:
                practiceKey(back, ok, action);
                break;
            case PRACTICE_STAGES:
                if (back) {
                    closeMenu();
                    showPractice();
                } else if (ok) {
                    // The stage number is the entry id less 26, so entry 29 plays stage 3.
                    stage = (short) (menuItemsE[selectedIndex] - 26);
                    closeMenu();
                    startRound();
                }
                break;
            case AVATAR:
                avatarKey(back, ok, action);
                break;
            case ROUND:
                if (ok)
                    showIntro();
                break;
            case INTRO:
                // The skip check comes before OK because RIGHT_SOFT also counts as OK: it skips
                // only while lastLevel is 10, and otherwise starts the stage.
                if (back)
                    pause();
                else if (keyCode == RIGHT_SOFT && lastLevel == 10)
                    skipStage();
                else if (ok)
                    startStage();
                break;
            case STAGE:
                if (back)
                    pause();
                else
                    stageKey(ok, action);
                break;
            case CARD:
            case CARD_BACK:
                // On the front, back pauses and OK turns the card, item 248 replacing 247. On the
                // back, OK ends the stage as a success and back as a failure; no pause is offered
                // there.
                if (back && state == CARD)
                    pause();
                else if (ok && state == CARD) {
                    setState(CARD_BACK);
                    EventQueue.hide((short) 247);
                    EventQueue.show((short) 248);
                    setSoftKeys(3);
                } else if (state == CARD_BACK && (ok || back))
                    endStage(ok);
                break;
            case SCORE:
                if (ok)
                    afterScore();
                break;
            case TURN:
                if (ok)
                    afterTurn();
                break;
            case RESULT:
                if (ok)
                    showGameSummary();
                break;
            case SUMMARY:
                if (ok)
                    afterSummary();
                break;
            case NAME:
                nameKey(keyCode, back, ok, action);
                break;
            case PAUSED:
                if (back)
                    resume();
                else if (ok)
                    choosePause(menuItemsA[selectedIndex]);
                break;
            case PAUSE_SOUND:
                if (back) {
                    closeMenu();
                    showPauseMenu(4);
                } else if (ok) {
                    chooseSetting(menuItemsH[selectedIndex]);
                }
                break;
            case PAUSE_HELP:
                // back short-circuits, so leaving never turns a page; OK or down turns to the next
                // page and leaves only when there is none, returning to the pause menu on entry 6.
                if (back || (ok || action == Canvas.DOWN) && !Fonts.nextPage()) {
                    EventQueue.hide((short) 24);
                    showPauseMenu(6);
                }
                break;
            case SETTINGS:
                // Left and right change the volume without moving the selection.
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
                // Any key reaching this case clears the flag, left and right included, though they
                // do not leave the list.
                useAltText = false;
                if (ok) {
                    // The chosen language is kept in language and saved with the options.
                    language = menuItemsI[selectedIndex];
                    Strings.setLanguage(language);
                    Strings.selectLanguage(language);
                    saveOptions();
                }
                // Back and OK both return to Settings on its language entry (18).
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
                // On the tutorial, left acts as back and right as OK.
                tutorialKey(back || action == Canvas.LEFT, ok || action == Canvas.RIGHT);
                break;
            case CONFIRM:
                // Left and right flip the choice between 0 and 1.
                if (action == Canvas.LEFT || action == Canvas.RIGHT)
                    selectedIndex = 1 - selectedIndex;
                else if (ok && selectedIndex == 0 && questionIndex == 1) {
                    saveGame();
                    // screenState 0 makes later saveGame calls return at once until startRound
                    // sets 4 again.
                    screenState = 0;
                    showTitle();
                } else if (ok && selectedIndex == 0) {
                    // Question 0 saves the game, stops Base and tells the platform the MIDlet is
                    // done.
                    saveGame();
                    Base.stop();
                    Base.midlet.notifyDestroyed();
                } else if ((ok || back) && confirmInGame) {
                    // From the pause menu, the answer returns there on the entry that asked: 9 for
                    // question 1, 8 for question 0; from the main menu it returns on entry 8.
                    EventQueue.hide((short) 43);
                    EventQueue.hide((short) 44);
                    showPauseMenu(questionIndex == 1 ? 9 : 8);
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
        // Entry ids 0 to 8 each open a screen; any other id just reopens the main menu on that id.
        switch (entry) {
            case 0:
                showSubmenu(menuItemsG, (short) 48, (short) 49);
                break;
            case 1:
                showSubmenu(menuItemsF, (short) 50, (short) 51);
                break;
            case 2:
                showPractice();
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
                soundOn = !soundOn;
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
            // The language list saves on its own choice, so this entry returns before saveOptions;
            // every other entry, known or not, saves the options.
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
        // The new level goes to the player at once and a click follows.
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
        // Entry 19 is the tutorial; entry 20 pages text table 8 and any other entry table 9,
        // titled by that entry of table 3 and returning to Help on the same entry.
        if (entry == 19)
            showTutorial();
        else
            showTextPages(Strings.get(3, entry), entry == 20 ? 8 : 9, entry);
    }

    private static void tutorialKey(boolean previous, boolean next) {
        // On page 4, next first steps the tab through the icons up to the last one, and only then
        // turns the page. Next past page 11 or previous before page 0 closes the tutorial to Help
        // on entry 19.
        if (next && tipIndex == 4 && iconIndex < iconIds.length - 1) {
            advanceIcon();
            iconIndex++;
        } else if (next && tipIndex < TUTORIAL_PAGES - 1)
            showTutorialPage(tipIndex + 1);
        else if (previous && tipIndex > 0)
            showTutorialPage(tipIndex - 1);
        else if (previous || next) {
            hideTutorialPages();
            hideTutorialPointers();
            showHelp(19);
        }
    }

    /** A new single game: the player chooses a face first. */
    private static void newSingleGame() {
        // A single game has one player, named by table 19 entry 18 until a high-score name
        // replaces it.
        practice = false;
        clearScores();
        resetAttempts();
        resetMaxLevel();
        levelCount = 1;
        levelNames[0] = Strings.get(19, 18).toString();
        pendingHint = false;
        idleFlag = false;
        endFlag = false;
        showAvatars();
    }

    private static void showAvatars() {
        EventQueue.hideAll();
        showSoftKeys();
        setState(AVATAR);
        buildLevelList();
        // Each face's name follows it in the list of faces still free.
        smallPageIcons = new short[activeLevelIds.length];
        // Small icon items start at 578 and follow the slot of each face still listed, so slot 2
        // uses item 580.
        for (int i = 0; i < activeLevelIds.length; i++)
            smallPageIcons[i] = (short) (578 + levelSlotOf(activeLevelIds[i]));
        // Tweens 16 and 17 both start at the x (index 3) of area 305, so faces and icons start
        // aligned.
        Animations.setValue(17, Layout.areas[305][3]);
        Animations.setValue(16, Layout.areas[305][3]);
        showLevelSelect();
        showLevelBanner();
        EventQueue.show((short) 291);
        EventQueue.show((short) 282);
        EventQueue.show((short) 283);
        setSoftKeys(3);
    }

    private static void avatarKey(boolean back, boolean ok, int action) {
        if (back) {
            hideLevelSelect();
            showMainMenu(0);
        } else if (ok) {
            // OK stores the face's slot and id for the player at levelIndex; a party then asks
            // that player's name, while a single game resets, calls resetRecord(2) and starts its
            // first round.
            stats[levelIndex] = levelSlotOf(activeLevelIds[rowIndex]);
            usedScores[levelIndex] = activeLevelIds[rowIndex];
            hideLevelSelect();
            effect(8);
            if (partyGame) {
                showNameEntry(PARTY_NAME);
                return;
            }
            resetGame();
            resetRecord((short) 2);
            eventStart = true;
            startRound();
        } else if (action == Canvas.RIGHT && rowIndex < maxLevel) {
            // Right and left scroll the faces within 0 to maxLevel, showing pressed arrow 288 or
            // 290.
            EventQueue.show((short) 288);
            scrollDown(17, maxLevel);
            effect(12);
        } else if (action == Canvas.LEFT && rowIndex > 0) {
            EventQueue.show((short) 290);
            scrollUp(17);
            effect(13);
        }
    }

    // The first round's popup tells the turns and the chart's size instead of the category.
    private static boolean eventStart;

    /** Chooses the next track and stage, then announces them. */
    private static void startRound() {
        // Order matters: the bonus decision is read before nextRound runs and before idleFlag is
        // cleared, and eventStart is applied after the bonus, so a first round gets totalAcc 12
        // even when it is also a bonus round.
        isDouble = false;
        // Practice plays the track and stage chosen in its menus, so it skips the sample check,
        // nextRound and the stage draw.
        if (practice) {
            track = menuIndex;
        } else if (isPastSample()) {
            // The chart has passed a sample point: a single game's next round is a bonus stage;
            // a party game from now on may also draw the cards of tracks 1 and 2.
            if (partyGame && sampleCount % 2 == 1)
                pendingHint = true;
            else
                idleFlag = true;
            // consumeSample is called once here, whichever flag was set.
            consumeSample(sampleCount);
        }
        boolean bonus = idleFlag || pendingHint;
        if (!practice)
            nextRound();
        // A new stage is drawn only for a single game's plain round; a bonus round, practice and a
        // party game leave stage as it is at this point.
        if (!bonus && !practice && !partyGame)
            stage = nextStageForTrack();
        // A party keeps idleFlag from round to round; a single game uses it for one round only.
        if (!partyGame)
            idleFlag = false;
        updateTrackCursor();
        if (bonus)
            totalAcc = 2;
        if (eventStart)
            totalAcc = 12;
        eventStart = false;
        EventQueue.hideAll();
        showSoftKeys();
        setState(ROUND);
        // screenState 4 marks a game in progress: saveGame saves only while it holds.
        screenState = 4;
        EventQueue.show((short) 98);
        setSoftKeys(7);
        // The round screen closes after 3000 ms through event 1, or earlier with OK.
        Timers.setEvent(SCREEN_TIMER, SCREEN_DONE);
        Timers.start(SCREEN_TIMER, 3000);
    }

    private static void showIntro() {
        // OK may close the round screen before its 3000 ms run out; stopping the timer drops that
        // pending event.
        Timers.stop(SCREEN_TIMER);
        EventQueue.hideAll();
        showSoftKeys();
        setState(INTRO);
        if (isBonusStage())
            buildTitlePrompt();
        else
            buildIntroPrompt();
        // Stars and the intro prompt show only for a regular stage; a bonus stage gets the title
        // prompt and soft-key set 5.
        showStars = !isBonusStage();
        menuFrame = track;
        showIntroCard();
        EventQueue.show((short) 123);
        EventQueue.show((short) 196);
        EventQueue.show((short) 45);
        if (isBonusStage())
            setSoftKeys(5);
        else
            updateCellKeys(stage);
    }

    private static void startStage() {
        hideIntroCard();
        EventQueue.hide((short) 45);
        setState(STAGE);
        effect(8);
        // The stage number picks the play: 0, 1, 2, 5 and 7 ask a question, 9 to 11 build a word,
        // 6 and 8 play a rhythm, 3 and 4 a figure puzzle, and any other number a bonus card.
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 5:
            case 7:
                startQuestion();
                break;
            case 9:
            case 10:
            case 11:
                startWord();
                break;
            case 6:
            case 8:
                startRhythm();
                break;
            case 3:
            case 4:
                startFigurePuzzle();
                break;
            default:
                startCard();
                break;
        }
    }

    static boolean isPuzzleStage() {
        return stage == 3 || stage == 4;
    }

    /**
     * A figure puzzle: the arrows move the selected piece, OK selects the next one. Stage 3 shows
     * the figure's outline as a guide; stage 4 shows the selected piece as a grey shape only.
     */
    private static void startFigurePuzzle() {
        puzzleSolved = false;
        pickPendingCell();
        startPuzzle();
        showStageStatus();
        // Stage 3 adds item 181; stage 4 hides item 183 only after showFigurePuzzle has run and
        // shows 180 and 182.
        if (stage == 3)
            EventQueue.show((short) 181);
        showFigurePuzzle();
        if (stage == 4) {
            EventQueue.hide((short) 183);
            EventQueue.show((short) 180);
            EventQueue.show((short) 182);
        }
        startClock();
        setSoftKeys(4);
    }

    // Once solved, the pieces stay put while the figure's stamp plays.
    private static boolean puzzleSolved;

    private static void puzzleKey(boolean ok, int action) {
        // Keys do nothing once solved; any key other than the arrows and OK returns with no sound
        // and no check scheduled.
        if (puzzleSolved)
            return;
        if (action == Canvas.UP)
            movePieceUp();
        else if (action == Canvas.DOWN)
            movePieceDown();
        else if (action == Canvas.LEFT)
            movePieceLeft();
        else if (action == Canvas.RIGHT)
            movePieceRight();
        else if (ok)
            selectNextPiece();
        else
            return;
        effect(12);
        // Event 60 checks the piece once it has moved.
        schedulePuzzleTick();
    }

    private static void puzzleEvent(int event) {
        if (event == 60) {
            // Each check is on currentSlot. Solving stops the clock and shows item 194; otherwise,
            // when that slot is now marked visited, the next piece is selected. Event 63 ends the
            // stage as a success.
            checkPiece(currentSlot);
            if (isPuzzleSolved()) {
                puzzleSolved = true;
                Timers.stop(2);
                EventQueue.show((short) 194);
                playPuzzleDone();
            } else if (visitedSlots[currentSlot])
                selectNextPiece();
        } else if (event == 63)
            endStage(true);
    }

    static boolean isRhythmStage() {
        return stage == 6 || stage == 8;
    }

    // The rhythm chart runs from the beat (event 48) to its last note.
    private static boolean rhythmRunning;

    private static short rhythmArea() {
        return stage == 8 ? (short) 551 : (short) 507;
    }

    /** A rhythm stage: the chart waits for the beat, then the lane keys are judged as notes arrive. */
    private static void startRhythm() {
        // On the intro round while active, Rhythm.current keeps its value instead of taking
        // cellValueA.
        boolean intro = isIntroRound() && isActive();
        pickCellValueA();
        if (!intro)
            Rhythm.current = cellValueA;
        // The chart starts now and again when the beat, event 48, arrives; until then
        // rhythmRunning is false, so lane keys and frame updates are ignored.
        rhythmRunning = false;
        Rhythm.start(rhythmArea(), System.currentTimeMillis());
        showStageStatus();
        EventQueue.show((short) 175);
        EventQueue.show((short) 149);
        EventQueue.show((short) 152);
        EventQueue.show((short) 150);
        EventQueue.show((short) 171);
        EventQueue.show((short) 170);
        EventQueue.show((short) 189);
        EventQueue.show((short) 267);
        // Stage 8 plays sound 4 and stage 6 sound 2.
        playSound(stage == 8 ? (short) 4 : (short) 2);
        scheduleBeat();
        startClock();
        setSoftKeys(4);
    }

    /**
     * Frame event 32 updates the chart and ends the stage once it is over; success needs hits * 2
     * >= noteCount, so 5 hits of 10 notes pass (10 >= 10) and 4 of 9 fail (8 < 9).
     */
    private static void rhythmFrame(int event) {
        long now = System.currentTimeMillis();
        if (event == 48) {
            Rhythm.start(rhythmArea(), now);
            rhythmRunning = true;
        } else if (event == 32 && rhythmRunning) {
            Rhythm.update(now);
            // Half the notes or more make a success; the score follows the hits.
            if (Rhythm.isOver(now))
                endStage(Rhythm.hits() * 2 >= Rhythm.noteCount());
        }
    }

    /** The arrow keys are the lanes, left to right: left, up, down, right. */
    private static void rhythmKey(int action) {
        // Any other action gives lane -1 and is ignored.
        int lane = action == Canvas.LEFT ? 0 : action == Canvas.UP ? 1 : action == Canvas.DOWN ? 2
                : action == Canvas.RIGHT ? 3 : -1;
        if (lane >= 0 && rhythmRunning) {
            Rhythm.press(lane, System.currentTimeMillis());
            // Without music, each lane plays its own effect, 14 to 17.
            if (!musicOn)
                effect(14 + lane);
        }
    }

    static boolean isWordStage() {
        return stage >= 9 && stage <= 11;
    }

    /** A word stage: the key's letters (scrambled, or shown a step back) build the answer. */
    private static void startWord() {
        resetWordIndex();
        pickCellValueB();
        setupWord();
        updateDetailCode();
        showStageStatus();
        showWordScreen();
        // Stage 9 shows item 146, stage 10 item 139, stage 11 neither.
        if (stage == 9)
            EventQueue.show((short) 146);
        else if (stage == 10)
            EventQueue.show((short) 139);
        EventQueue.show((short) 144);
        EventQueue.show((short) 140);
        EventQueue.show((short) 143);
        EventQueue.show((short) 141);
        Animations.setValue(15, 0);
        startClock();
        setSoftKeys(4);
    }

    /** Left and right move over the letters, OK takes one, up gives the last one back. */
    private static void wordKey(boolean ok, int action) {
        // Left and right move the cursor and its marker; up gives back a letter only when one has
        // been taken.
        if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            if (action == Canvas.LEFT)
                cursorPrevious();
            else
                cursorNext();
            moveCursorMarker();
            effect(12);
        } else if (action == Canvas.UP && selectedText.getLength() > 0) {
            removeLastChar();
            moveCursorMarker();
            effect(13);
        } else if (ok) {
            appendSelectedChar();
            EventQueue.refresh((short) 143);
            // A complete answer ends the stage at once, so the cursor does not move past the last
            // letter.
            if (isAnswerComplete()) {
                endStage(isAnswerCorrect());
                return;
            }
            cursorNext();
            moveCursorMarker();
            effect(8);
        }
    }

    /** Runs the stage's clock: one tick a second after the first. */
    private static void startClock() {
        // Timer 2 raises event 91, which handleEvent sends to tick.
        Timers.setEvent(2, (short) 91);
        startStageWait();
    }

    private static void tick() {
        // Each tick takes one from waitTicks and restarts the one-shot timer; the stage fails on
        // the tick that reaches 0 or below, so waitTicks 3 fails on the third tick.
        if (waitTicks > 0)
            waitTicks--;
        if (waitTicks <= 0)
            endStage(false);
        else
            Timers.start(2, TICK_MS);
    }

    private static void startQuestion() {
        resetChoices();
        pickCellValueA();
        shuffleChoices();
        measureChoices();
        // Stage 5 also loads its answer figure before the rows are laid out.
        if (stage == 5)
            loadAnswerFigure();
        layoutRows();
        clearSelection();
        // The cursor starts on the first answer, with tween 13 at row 0's y and no previous row
        // (-1).
        rowIndex = 0;
        lastRowIndex = -1;
        cellRow = 0;
        Animations.setValue(13, rowY(0, 0));
        showStageStatus();
        showChoices();
        EventQueue.show((short) 241);
        showChoiceArrows();
        // Event 100 starts the cursor's animation.
        EventQueue.raise(100);
        startClock();
        setSoftKeys(4);
    }

    /** Splits the answers into pages of the rows that fit the list area, centred when they all fit. */
    private static void layoutRows() {
        // A new row starts at answer i when i is not already its row's first and isRowOverflow(i)
        // holds. rowCount ends as the last row's index, so 0 means one row. When the grid is not
        // too tall, cellOffset centres it: costA 100, three answers and costStep 20 give (100 -
        // 60) / 2 = 20.
        cellOffset = 0;
        cellRow = 0;
        rowStart[0] = 0;
        rowEnd[0] = 0;
        for (int i = 0; i < choiceCount(); i++) {
            if (i > rowStart[cellRow] && isRowOverflow(i)) {
                cellRow++;
                rowStart[cellRow] = i;
            }
            rowEnd[cellRow] = i;
        }
        rowCount = cellRow;
        cellRow = 0;
        if (!isGridTooTall())
            cellOffset = (costA - choiceCount() * costStep) / 2;
    }

    private static void stageKey(boolean ok, int action) {
        if (isWordStage()) {
            wordKey(ok, action);
            return;
        }
        if (isRhythmStage()) {
            rhythmKey(action);
            return;
        }
        if (isPuzzleStage()) {
            puzzleKey(ok, action);
            return;
        }
        // A question stage with no answers ignores its keys.
        if (choiceCount() == 0)
            return;
        if (action == Canvas.UP && rowIndex > 0) {
            EventQueue.show((short) 236);
            previousChoice();
            scrollChoiceUp();
            effect(12);
        } else if (action == Canvas.DOWN && rowIndex < choiceCount() - 1) {
            EventQueue.show((short) 238);
            nextChoice();
            scrollChoiceDown();
            effect(13);
        } else if (ok) {
            // OK takes the answer under the cursor as the only selection and judges it at once.
            selectedCells[0] = (short) rowIndex;
            selectionCount = 1;
            endStage(isCorrectSelected());
        }
    }

    /** A bonus card: its front, then its back, where the players judge whether they made it. */
    private static void startCard() {
        setState(CARD);
        isTimed = isStandardStage();
        showBonusCard();
        showStageStatus();
        EventQueue.show((short) 247);
        // waitTicks is 60 whether or not the clock runs; untimed, the card waits for the players'
        // judgement.
        waitTicks = 60;
        if (isTimed)
            startClock();
        setSoftKeys(5);
    }

    /** The stage is over: its result shows, then the time chart follows. */
    private static void endStage(boolean success) {
        // Timer 2 stops first so no tick can end the stage a second time.
        Timers.stop(2);
        setState(STAGE_OVER);
        showResult();
        // The bonus shows only for a success in time; roll 0 doubles the turn's points.
        hasBonus = success;
        // isDouble needs a success and a bonus roll of 0.
        isDouble = success && bonusRoll == 0;
        // A success records the ticks left, a failure 0; a rhythm stage replaces this with
        // Rhythm.score(waitStart).
        penalties[levelIndex] = success ? waitTicks : 0;
        if (isRhythmStage()) {
            rhythmRunning = false;
            penalties[levelIndex] = Rhythm.score(waitStart);
        }
        recordAttempt();
        // The answer is revealed only after a question where a choice was taken.
        if (selectionCount > 0 && choiceCount() > 0)
            revealAnswer();
        if (stage == 5)
            EventQueue.show((short) 178);
        if (isPuzzleStage() && success)
            EventQueue.show((short) 166);
        if (isWordStage()) {
            // The answer shows where the clue was.
            EventQueue.hide((short) 146);
            EventQueue.hide((short) 139);
            EventQueue.show((short) 138);
        }
        if (isBaseStage(stage))
            markCellSeen(stage);
        effect(success ? 6 : 7);
        if (!success)
            vibrate();
        setSoftKeys(0);
        // The result shows for 2500 ms, then event 1 opens the time chart.
        Timers.setEvent(SCREEN_TIMER, SCREEN_DONE);
        Timers.start(SCREEN_TIMER, 2500);
    }

    /** The stage's time chart: how much time was left, and the steps it earns. */
    private static void showScore() {
        clearSelection();
        hideChoices();
        hideBonusCard();
        hideWordScreen();
        hideFigurePuzzle();
        // Items 146 to 194 inclusive are hidden one by one.
        for (short item = 146; item <= 194; item++)
            EventQueue.hide(item);
        // The card on screen read the stage's draw until now; the next play draws anew.
        advanceSequencePos();
        applyTurn();
        EventQueue.hideAll();
        showSoftKeys();
        setState(SCORE);
        showScoreScreen();
        // Tween 8 runs from the scaled waitStart to the scaled penalty in 1000 ms and tween 9 from
        // waitBarX() to 0 in 800 ms; the chart closes after 3500 ms or on OK.
        Animations.start(8, Timing.scaleA(waitStart), Timing.scaleA(penalties[levelIndex]), 1000, (short) 2, (short) -1);
        Animations.start(9, waitBarX(), 0, 800, (short) 2, (short) -1);
        EventQueue.show((short) 218);
        EventQueue.show((short) 225);
        playPenaltyBar();
        setSoftKeys(7);
        Timers.setEvent(SCREEN_TIMER, SCREEN_DONE);
        Timers.start(SCREEN_TIMER, 3500);
    }

    /** A practice stage returns to the practice menus; a game's turn shows its result. */
    private static void afterScore() {
        if (practice)
            showPractice();
        else
            showTurn();
    }

    /** The turn's result: the player's gauge climbs by the steps earned. */
    private static void showTurn() {
        // OK may close the score screen early; stopping the timer drops its pending event.
        Timers.stop(SCREEN_TIMER);
        EventQueue.hideAll();
        showSoftKeys();
        setState(TURN);
        placeScoreMarker();
        showTurnResult();
        playHitAnimation();
        animateScoreMarker();
        setSoftKeys(7);
    }

    private static void afterTurn() {
        // The game ends once Timing reports exhausted or budgetTicks is 0 or below; otherwise a
        // party shows the standings and a single game plays its next round.
        if (Timing.isExhausted() || budgetTicks <= 0)
            endGame();
        else if (partyGame)
            showRanking(false);
        else
            startRound();
    }

    /** The game is over: the stars are counted and the player's result card shows. */
    private static void endGame() {
        // endFlag keeps saveGame from saving the finished game; the stars are tallied and record 4
        // saved before resetRecord runs on 3 for a party or 2 for a single game.
        endFlag = true;
        tallySteps();
        Settings.save((short) 4);
        resetRecord(partyGame ? (short) 3 : (short) 2);
        // A party's end goes to the final ranking; the result card is for a single game.
        if (partyGame) {
            showRanking(true);
            return;
        }
        buildResultText();
        buildLabel();
        // The label is rendered with the sum of both step counts pushed as its number.
        if (!partyGame)
            labelText = TextStack.pushInt(stepCountA + stepCountB).render(labelText);
        EventQueue.hideAll();
        showSoftKeys();
        setState(RESULT);
        // With screenState 0, saveGame no longer saves.
        screenState = 0;
        showResultCard();
        EventQueue.show((short) 280);
        effect(5);
        setSoftKeys(7);
    }

    private static void showGameSummary() {
        hideResultCard();
        EventQueue.hide((short) 280);
        setState(SUMMARY);
        showSummary();
        setSoftKeys(7);
    }

    private static void afterSummary() {
        hideSummary();
        // Only a single game whose score ranks, highScoreRank(0) not being -1, asks for a name;
        // otherwise the title follows.
        if (!partyGame && highScoreRank(0) != -1)
            showNameEntry(NAME);
        else
            showTitle();
    }

    private static void showNameEntry(int next) {
        EventQueue.hideAll();
        showSoftKeys();
        setState(next);
        // The high-score entry is titled by table 19 entry 11, a party name by table 3 entry 13.
        messageText = next == NAME ? Strings.get(19, 11) : Strings.get(3, 13);
        EventQueue.show((short) 30);
        EventQueue.show((short) 23);
        // The field empties, the grid cursor returns to the first letter and no letter is marked.
        TextEntry.clear();
        cursorIndex = 0;
        markedIndex = -1;
        showEntryKeys();
        updateNameKeys();
    }

    private static void nameKey(int keyCode, boolean back, boolean ok, int action) {
        // Screen mode 1 is the letter grid, 0 typing by multi-tap.
        boolean grid = Screen.mode == 1;
        // '*' and '#' are checked first, so they switch mode and case in both modes, '#' also
        // saving options record 1; back deletes in both modes too.
        if (keyCode == '*') {
            TextEntry.toggleMode();
            showEntryKeys();
        } else if (keyCode == '#') {
            toggleCase();
            Settings.save((short) 1);
        } else if (back)
            TextEntry.deleteLast();
        else if (keyCode == RIGHT_SOFT) {
            // RIGHT_SOFT confirms a name only when it is not blank after trimming; a blank one
            // falls through to updateNameKeys and nothing else happens.
            if (state == PARTY_NAME && TextEntry.getInput().toString().trim().length() > 0) {
                partyName();
                return;
            }
            if (TextEntry.getInput().toString().trim().length() > 0) {
                // A high-score name is the trimmed text; it is inserted, record 0 is saved, and
                // the high scores open with the rank shown, since showHighScores sets hideRank and
                // the next line clears it.
                levelNames[0] = TextEntry.getInput().toString().trim();
                hideEntryKeys();
                insertHighScore();
                Settings.save((short) 0);
                showHighScores();
                hideRank = false;
                return;
            }
        } else if (grid)
            gridKey(ok, action);
        else
            TextEntry.key(keyCode);
        // After any key but a confirmed name, the name's soft keys are brought up to date.
        updateNameKeys();
    }

    /** The letter grid: left and right move along a page and over to the next, up and down turn pages. */
    private static void gridKey(boolean ok, int action) {
        int letters = TextEntry.getBuffer().getLength();
        if (action == Canvas.RIGHT) {
            // At a page's last letter, right wraps to the next page's first: on a page of 10
            // letters, cursor 9 becomes 10, which is not below 10, so the page turns and the
            // cursor becomes 0.
            if (++cursorIndex >= letters) {
                TextEntry.nextPage();
                cursorIndex = 0;
            }
        } else if (action == Canvas.LEFT) {
            // Left from the first letter goes to the last letter of the page before.
            if (--cursorIndex < 0) {
                TextEntry.previousPage();
                cursorIndex = TextEntry.getBuffer().getLength() - 1;
            }
        } else if (action == Canvas.UP || action == Canvas.DOWN) {
            if (action == Canvas.UP)
                TextEntry.previousPage();
            else
                TextEntry.nextPage();
            // The cursor keeps its column but is clamped to the new page, which may be shorter.
            cursorIndex = Math.min(cursorIndex, TextEntry.getBuffer().getLength() - 1);
        } else if (ok) {
            // OK marks the cursor's letter and types it; TextEntry.type drops it once the name is
            // at its maximum length.
            markedIndex = cursorIndex;
            TextEntry.type(TextEntry.getBuffer().charAt(cursorIndex));
        }
    }

    /** Pauses the game over the stage: the clock stops until the game resumes. */
    private static void pause() {
        // The state, lastLevel and whether timer 2 ran are kept for resume; the clock stops so no
        // tick is spent under the pause.
        pausedState = state;
        pausedKeys = lastLevel;
        pausedClock = Timers.isRunning(2);
        Timers.stop(2);
        EventQueue.show((short) 19);
        EventQueue.show((short) 18);
        // The pause menu opens on entry 10, which resumes.
        showPauseMenu(10);
    }

    private static void showPauseMenu(int entry) {
        selectItem(menuItemsA, entry);
        openMenu(PAUSED, menuItemsA, (short) 39, (short) 40, false);
    }

    private static void resume() {
        closeMenu();
        EventQueue.hide((short) 19);
        EventQueue.hide((short) 18);
        setState(pausedState);
        // The clock restarts with a full second, so the second under way at the pause starts over.
        setSoftKeys(pausedKeys);
        if (pausedClock)
            Timers.start(2, TICK_MS);
        // A rhythm chart went on under the pause: it starts again.
        if (state == STAGE && isRhythmStage() && rhythmRunning)
            Rhythm.start(rhythmArea(), System.currentTimeMillis());
    }

    private static void choosePause(int entry) {
        effect(8);
        // Entry 10 resumes, 4 opens the sound settings and 6 the help text; any other entry asks
        // to confirm leaving, entry 9 as question 1 (save and go to the title) and the rest as
        // question 0 (save and quit).
        switch (entry) {
            case 10:
                resume();
                break;
            case 4:
                closeMenu();
                resetSelection();
                // The sound submenu starts on its first entry; back returns to the pause menu on
                // entry 4.
                openMenu(PAUSE_SOUND, menuItemsH, (short) 29, (short) 65, false);
                break;
            case 6:
                closeMenu();
                setState(PAUSE_HELP);
                // The help text is table 8, entry 0; PAUSE_HELP turns its pages and returns on
                // entry 6.
                Fonts.setPending(Strings.get(8, 0), 229);
                EventQueue.show((short) 24);
                setSoftKeys(3);
                break;
            default:
                closeMenu();
                confirmInGame = true;
                setState(CONFIRM);
                questionIndex = entry == 9 ? 1 : 0;
                selectedIndex = 1;
                EventQueue.show((short) 44);
                EventQueue.show((short) 43);
                setSoftKeys(3);
                break;
        }
    }

    /** The party game: the number of players first. */
    private static void showPlayerCounts() {
        EventQueue.hideAll();
        showSoftKeys();
        EventQueue.show((short) 30);
        messageText = Strings.get(3, 12);
        EventQueue.show((short) 23);
        // menuItemsE is borrowed for the three count entries; PLAYERS reads only the selected
        // index from it.
        menuItemsE = PLAYER_COUNTS;
        resetSelection();
        openMenu(PLAYERS, menuItemsE, (short) 33, (short) 34, false);
    }

    /** Each player in turn chooses a face (one not taken yet) and types a name. */
    private static void newPartyGame(int players) {
        practice = false;
        clearScores();
        resetAttempts();
        clearUsedScores();
        resetMaxLevel();
        // levelCount is the number of players; partyName advances levelIndex after each name and
        // reopens the faces.
        levelCount = (short) players;
        beginSequence();
        pendingHint = false;
        idleFlag = false;
        endFlag = false;
        showAvatars();
    }

    private static void partyName() {
        // A name that isNameTaken refuses is cleared, with effect 7, and the player types again.
        if (isNameTaken()) {
            // The name is refused: the field empties for another.
            TextEntry.clear();
            effect(7);
            updateNameKeys();
            return;
        }
        levelNames[levelIndex] = TextEntry.getInput().toString().trim();
        hideEntryKeys();
        // Until the last player, the next one chooses a face: with 3 players, names at levelIndex
        // 0 and 1 lead to showAvatars, and the name at 2 starts the game with levelIndex back at
        // 0.
        if (levelIndex < levelCount - 1) {
            levelIndex++;
            showAvatars();
            return;
        }
        startSequenceGame();
        levelIndex = 0;
        resetRecord((short) 3);
        eventStart = true;
        startRound();
    }

    /**
     * The standings after a party turn, then the box passing the phone on; after the last turn
     * the final ranking, with ties shown, and the group's stars.
     */
    private static void showRanking(boolean last) {
        // The players are sorted by score and the grid centred before item 71 shows; OK opens the
        // standings.
        sortByScore();
        centerGrid();
        EventQueue.hideAll();
        showSoftKeys();
        setState(RANKING);
        EventQueue.show((short) 71);
        setSoftKeys(7);
    }

    private static void showStandings() {
        EventQueue.hideAll();
        showSoftKeys();
        setState(STANDINGS);
        if (endFlag) {
            // After the last turn the winner is sortedOrder[0]; when isTieWithPrevious holds both
            // top names are pushed for text 25, otherwise the winner alone for text 31.
            sequenceIndex = 1;
            short winner = sortedOrder[0];
            if (isTieWithPrevious())
                TextStack.pushString(levelNames[winner]).pushString(levelNames[sortedOrder[1]]);
            else
                TextStack.pushString(levelNames[winner]);
            hintResult = TextStack.render(Strings.get(19, isTieWithPrevious() ? 25 : 31));
        } else {
            // During the game the next player's index is taken and a hint built for the pass-on
            // screen.
            levelIndex = nextLevelIndex();
            buildHintResult();
        }
        showRanking();
        setSoftKeys(7);
    }

    private static void afterStandings() {
        hideRanking();
        // After the final standings the summary follows; otherwise the versus screen, item 76,
        // waits for OK to start the next round.
        if (endFlag) {
            setState(SUMMARY);
            showSummary();
            setSoftKeys(7);
            return;
        }
        setState(VERSUS);
        buildTurnPrompt();
        EventQueue.hideAll();
        showSoftKeys();
        EventQueue.show((short) 76);
        setSoftKeys(7);
    }

    /** Four stars buy skipping the stage: the round is over without a turn spent. */
    private static void skipStage() {
        // The stage's cell is used and record 4 saved; the round then restarts through startRound
        // with no turn result.
        useCell(stage);
        Settings.save((short) 4);
        hideIntroCard();
        EventQueue.hide((short) 45);
        effect(6);
        startRound();
    }

    /** A saved game goes on from its next round, with the players, scores, turns and order. */
    private static void continueGame(short record) {
        // The saved record is registered, then a party's Timing starts from timingTicks[levelCount
        // - 2], so 2 to 4 players use indexes 0 to 2, and a single game starts from 45 with one
        // player.
        Settings.register(record);
        restoreAttempts();
        endFlag = false;
        if (partyGame) {
            Timing.init(timingTicks[levelCount - 2]);
        } else {
            Timing.init(45);
            levelCount = 1;
        }
        // The chart's budget is the sum of the points scored.
        for (int i = 0; i < levelCount; i++)
            Timing.advance(scores[i]);
        startRound();
    }

    /** Keeps the game in its record, 2 for a single game and 3 for a party, when it is left. */
    private static void saveGame() {
        // Nothing is saved in practice, after the game has ended, or outside a game in progress
        // (screenState 4, set by startRound).
        if (practice || endFlag || screenState != 4)
            return;
        saveStage();
        // The stage is kept first, then record 3 for a party or 2 for a single game is saved and
        // checked.
        short record = partyGame ? (short) 3 : (short) 2;
        Settings.save(record);
        checkRecord(record);
    }

    /** Practice: choose a category, then one of its stages. */
    private static void showPractice() {
        practice = true;
        // Practice sets blocked and clears partyGame and both bonus flags, so startRound draws no
        // bonus round and skips the single-game stage draw.
        blocked = true;
        partyGame = false;
        pendingHint = false;
        idleFlag = false;
        EventQueue.hideAll();
        showSoftKeys();
        setState(PRACTICE);
        // The category shown is the menu's current one.
        track = menuIndex;
        showCategoryMenu();
        playTrackSelect();
        setSoftKeys(3);
    }

    private static void practiceKey(boolean back, boolean ok, int action) {
        // Back leaves practice, clears blocked and returns to the main menu on entry 2.
        if (back) {
            hideCategoryMenu();
            practice = false;
            blocked = false;
            showMainMenu(2);
        } else if (action == Canvas.LEFT || action == Canvas.RIGHT) {
            if (action == Canvas.LEFT) {
                previousMenuTrack();
                EventQueue.show((short) 120);
            } else {
                nextMenuTrack();
                EventQueue.show((short) 118);
            }
            // Left or right changes the category, shows the pressed arrow 120 or 118, hides item
            // 122 and calls scheduleCategoryTick; event 71 in handleEvent puts back the plain
            // arrows.
            EventQueue.hide((short) 122);
            playTrackSelect();
            scheduleCategoryTick();
            effect(12);
        } else if (ok) {
            hideCategoryMenu();
            // OK lists the category's stages under its name from table 15; PRACTICE_STAGES turns
            // the chosen entry into a stage number.
            buildTrackMenu(menuIndex);
            showScreenMenu(PRACTICE_STAGES, Strings.get(15, menuIndex), menuItemsE, (short) 33, (short) 34);
        }
    }
}
