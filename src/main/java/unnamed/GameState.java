/*
 * Holds the game's shared state in static fields, along with the routines that run its quiz-style
 * rounds. They draw shuffled question orders, pick tracks and stages, build answer lists and
 * letter puzzles, score turns against a timing budget, rank players and save or load records
 * through Settings. Nearly every method reads or writes the same statics (stage, track,
 * levelIndex, partyGame, blocked, sequence, scores), so call order matters: init runs once first,
 * resetGame or startSequenceGame fills the sequence before nextValue is used, and stage must be
 * set before any stage-keyed lookup. Screen changes show or hide numbered EventQueue items and arm
 * Timers and Tweens whose end events drive later steps. Many small lookups return a shared static
 * result field, so input outside their cases returns whatever the previous call left there.
 */
package unnamed;

import java.util.Random;

import modules.Base;
import modules.Fonts;
import modules.EventQueue;
import modules.Platform;
import modules.Player;
import modules.Layout;
import modules.Strings;
import modules.Search;
import modules.Settings;
import modules.Screen;
import modules.TextEntry;
import modules.Timers;
import modules.Animations;

public abstract class GameState extends Base {
    /**
     * Seeded from the clock in init and null before then. Every shuffle and redraw below needs
     * init to have run first.
     */
    private static Random random;
    /**
     * init gives both correct ids one Layout assignment and both wrong ids another;
     * revealAnswer picks correctSprite or wrongSprite by whether the chosen cell is the right
     * answer.
     */
    private static int correctSprite = 143;
    private static int correctSpriteAlt = 144;
    private static int wrongSprite = 145;
    private static int wrongSpriteAlt = 146;
    /**
     * buildLabel animates baseSpriteId + i for every counted step, so the ids just above this one
     * are used as well.
     */
    static final int baseSpriteId;
    private static int menuFlag;
    static short phase;
    static short lastChoice;
    static short letterCase;
    static short defaultDepth;
    static int cellRow;
    static int rowCount;
    /**
     * Per-row inclusive index ranges of the choice grid, at most ten rows. rowY walks from
     * rowStart, countCellsInRow spans start to end, and cellRowOf takes rowEnd[0] + 1 as the width
     * of every row.
     */
    static int[] rowStart;
    static int[] rowEnd;
    static int spareCount;
    static int cellOffset;
    static boolean flagB;
    static boolean flagC;
    static int timerA;
    static boolean blocked;
    static short track;
    /**
     * Snapshot arrays that restoreAttempts copies back into attemptCounts and attemptTotals,
     * element by element over their four entries; syncGame keeps them with the saved game.
     */
    private static int[] savedCounts;
    private static int[] savedTotals;
    static short sampleCount;
    /**
     * Four thresholds on the timing budget, one per quarter of Timing.level, built in resetGame.
     * isPastSample fires once the budget passes any of them, and consumeSample retires one by
     * raising it to Timing.level + 1.
     */
    private static short[] sampleValues;
    static short lastGroup;
    static short phaseGroup;
    static int waitStart;
    /**
     * Splits Timing.level into stepSize segments for segmentOf and the sample spacing; applyTurn
     * also uses it as the largest hit a turn can score before the penalty level is taken off.
     */
    static int stepSize;
    static int[] barIds;
    static short[] keyCodesA;
    static short[] keyCodesB;
    static int rowIndex;
    static int lastRowIndex;
    static short cellValueA;
    /**
     * Shuffled answer order for the current question: entry i is the answer offset shown in row i,
     * and offset 0 marks the correct answer (see isCorrectSelected and revealAnswer).
     */
    static short[] cellStates;
    static short[] selectedIds;
    /**
     * Holds the picked row indexes; -1 means no pick, as set by clearSelection.
     */
    static short[] selectedCells;
    static short selectionCount;
    static boolean inputLocked;
    static int costA;
    static int costB;
    static int costStep;
    static short cellValueB;
    /**
     * Letter-puzzle text: keyText is the source word, workBuffer the letters shown to the player
     * (scrambled or copied), selectedText what the player has built, and targetText what it must
     * equal.
     */
    private static TextString keyText;
    static TextString workBuffer;
    static TextString selectedText;
    static TextString targetText;
    static short cursorPos;
    static int fieldLeft;
    static int rowBaseY;
    static int rowStepY;
    private static int textStartX;
    static int targetBaseY;
    static int hintY;
    /**
     * One flag per keyText position; after setupWord it marks which workBuffer letters the player
     * has already taken, so cursor moves skip them.
     */
    static boolean[] usedFlags;
    static short stage;
    /**
     * Per-stage availability for the twelve base stages; useCell clears an entry and charges four
     * moves.
     */
    static boolean[] cellEnabled;
    static boolean pendingHint;
    static boolean idleFlag;
    static boolean flagF;
    static boolean flagG;
    static boolean hasBonus;
    /**
     * Per-stage first-play flags; while an entry is true, isIntroRound makes pick methods use
     * applyIntroValue's fixed answer instead of the shuffled sequence.
     */
    private static boolean[] cellsReady;
    static boolean[] barsOn;
    static boolean hintsEnabled;
    private static boolean dirtyFlag;
    static boolean frozen;
    static boolean ready;
    static int timerB;
    /**
     * maxLevel is derived from this array's length in the static block, so it starts at 4;
     * buildLevelList filters these ids against usedScores.
     */
    private static short[] levelIds;
    static final short[] pauseIds;
    static short maxLevel;
    static int pendingDelta;
    static TextString promptA;
    /**
     * Both this array and timingTicks have three entries and are indexed by levelCount - 2, so
     * startSequenceGame needs a levelCount of 2 to 4.
     */
    private static short[] stepBudgets;
    static short budgetTicks;
    static final short[] timingTicks;
    static short levelIndex;
    static short levelCount;
    static boolean soundOn;
    /**
     * Per-player arrays of length four, indexed by levelIndex or a sortedOrder entry.
     */
    static int[] stats;
    static int[] usedScores;
    static int[] scores;
    private static int[] attemptCounts;
    private static int[] attemptTotals;
    static String[] levelNames;
    static int[] penalties;
    static boolean partyGame;
    static boolean musicOn;
    static short rowsA;
    static short sequenceIndex;
    /**
     * Five-entry high-score table; insertHighScore keeps it ordered from highest to lowest and
     * drops the last entry when a new one enters.
     */
    static TextString[] highScoreNames;
    static int[] highScores;
    static int totalAcc;
    static TextString promptB;
    static boolean bonusOn;
    static short menuIndex;
    static short volumeLevel;
    static final short[] selectBarIds;
    static final short[] stepIds;
    static final short[] gridIds;
    /**
     * The timing budget read just before applyTurn advances it; segmentOf of this value is
     * compared with the new budget to detect a segment crossing.
     */
    private static short lastValue;
    static boolean identityOrder;
    static boolean endFlag;
    static int totalAccB;
    public static int waitTicks;
    static short fanfareId;
    static final short idleIndex;
    static final short hintIndex;
    /**
     * Soft-key ids currently shown on each side; the starting value 9 makes setSoftKeys use a
     * one-step tween for the first change.
     */
    private static short prevSlotA;
    private static short prevSlotB;
    static short lastLevel;
    static short prevLevel;
    static short menuSlotA;
    static short menuSlotB;
    static short screenState;
    static short screenPrev;
    static short screenNext;
    /**
     * One flag per Settings record, set by checkRecord from whether the record already exists;
     * entries 2 and 3 decide whether the unlock menus offer item 10.
     */
    private static boolean[] unlocked;
    static boolean vibrationOn;
    static short pendingCell;
    static short currentSlot;
    static boolean[] visitedSlots;
    private static String region;
    private static short resolvedId;
    static short savedStage;
    static TextString pendingText;
    static TextString hintPrompt;
    /**
     * Holds the numbers 1 to 29 in shuffled (or identity) order; nextValue reads it at a per-stage
     * position.
     */
    private static short[] sequence;
    /**
     * Read position into sequence for each of twenty stages, wrapped by advanceSequencePos from 28
     * back to 0, so stage must stay within 0 to 19 whenever it is indexed.
     */
    private static short[] sequencePos;
    /**
     * These private statics carry the results of recursive redraws: each inner call overwrites the
     * field, and the outermost call returns the field rather than the inner call's return value.
     */
    private static short candidate;
    private static short nextResult;
    private static int timingResult;
    private static short nextKind;
    private static short nextStage;
    private static short randomChoice;
    private static int pickIndex;
    /**
     * Row per track holding three stage numbers; nextStageForTrack picks a column, limited to the
     * first orderA to orderD columns for tracks 0 to 3.
     */
    private static short[][] orderTable;
    /**
     * How many orderTable columns each track may pick from; they start at 1 and widenRange raises
     * them to 3 after the first pick.
     */
    private static int orderA;
    private static int orderB;
    private static int orderC;
    private static int orderD;
    static boolean flagH;
    static int selectionX;
    static boolean flagI;
    static int prevIndex;
    protected static int sectionIdx;
    protected static int sectionSize;
    static int selectedIndex;
    static int previousIndex;
    static TextString hintText;
    static int[] menuItemsA;
    static boolean flagJ;
    static int[] visibleItems;
    /**
     * Number of main-menu candidate items; buildMainMenu sizes visibleItems as this minus
     * menuExtra.
     */
    private static int menuTotal;
    private static int visibleIndex;
    private static int menuExtra;
    static int[] menuItemsF;
    static int[] menuItemsG;
    static int[] menuItemsC;
    static int[] menuItemsB;
    static int[] menuItemsE;
    static int[] menuItemsD;
    static int language;
    static boolean flagK;
    static int[] menuItemsI;
    static int[] menuItemsH;
    private static int foundIndex;
    /**
     * Shared by speedFor and volumeFor, so a part neither handles returns whatever the last of the
     * two calls produced.
     */
    private static short pitchResult;
    static short[] activeLevelIds;
    private static short foundSlot;
    static short bonusRoll;
    private static short nextCell;
    private static boolean gateFlag;
    private static TextString stagePrompt;
    static int timeBudget;
    static int lastHit;
    private static short hitVolume;
    private static int scoreCodeA;
    private static int scoreCodeB;
    private static boolean eligible;
    private static int cellWidth;
    private static int startIndex;
    private static short randomIndexA;
    private static short randomValue;
    private static short countResult;
    private static short rowCountResult;
    private static TextString rowText;
    private static int cellX;
    private static int keyCodeResult;
    private static TextString reversedText;
    private static int pickedIndex;
    private static int pickedSlot;
    private static int textSet;
    static int cursorTimer;
    private static short prefixLength;
    static int detailCode;
    private static int scanIndex;
    private static TextString scanText;
    static boolean isDouble;
    static boolean flagM;
    private static short wrapIndex;
    static TextString hintResult;
    /**
     * Player indexes ordered by score, highest first, built by sortByScore and restored from
     * sortScratch by syncGame.
     */
    static short[] sortedOrder;
    static int gridStartX;
    static boolean sortPending;
    static TextString resultText;
    static int iconIndex;
    static final short[] iconIds;
    static int rowStartX;
    static TextString labelText;
    private static int cellDelay;
    static int totalSteps;
    static int stepsPerRow;
    static int failCount;
    static int prevTotalSteps;
    static int stepCountA;
    static int stepCountB;
    static int totalMoves;
    /**
     * Four-entry mirror of sortedOrder written by sortByScore; syncGame saves and loads this array
     * and then copies it back into sortedOrder.
     */
    private static short[] sortScratch;
    /**
     * Last sound handed to playSound, or -1 when the code was outside its cases.
     */
    private static short soundCode;
    private static int menuResult;
    /**
     * One-character buffer reused by formatChar for every call.
     */
    private static TextString charBuffer;

    static {
        // Starting values; all the per-player arrays hold four entries and the per-stage arrays
        // twelve or twenty.
        baseSpriteId = 147;
        menuFlag = 155;
        phase = (short) 0;
        lastChoice = (short) -1;
        letterCase = (short) 0;
        defaultDepth = (short) 2;
        cellRow = 0;
        rowCount = 0;
        rowStart = new int[10];
        rowEnd = new int[10];
        spareCount = 0;
        cellOffset = 0;
        flagB = false;
        flagC = false;
        timerA = 0;
        blocked = false;
        track = (short) -1;
        savedCounts = new int[4];
        savedTotals = new int[4];
        sampleCount = (short) -1;
        sampleValues = new short[4];
        lastGroup = (short) 0;
        phaseGroup = (short) 0;
        waitStart = 0;
        stepSize = 4;
        barIds = new int[]{319, 320, 321, 322};
        keyCodesA = new short[]{(short) 67, (short) 71, (short) 65, (short) 69};
        keyCodesB = new short[]{(short) 75, (short) 73, (short) 77, (short) 79};
        rowIndex = 0;
        lastRowIndex = -1;
        selectedIds = new short[2];
        selectedCells = new short[2];
        selectionCount = (short) 0;
        inputLocked = false;
        costA = 0;
        costB = 0;
        costStep = 0;
        keyText = TextStack.EMPTY;
        workBuffer = TextStack.newBuffer(100);
        selectedText = TextStack.EMPTY;
        targetText = TextStack.EMPTY;
        cursorPos = (short) 0;
        fieldLeft = 0;
        rowBaseY = 0;
        rowStepY = 0;
        textStartX = 0;
        targetBaseY = 0;
        hintY = 0;
        stage = (short) -1;
        cellEnabled = new boolean[12];
        pendingHint = false;
        idleFlag = false;
        flagF = false;
        flagG = true;
        hasBonus = true;
        cellsReady = new boolean[12];
        barsOn = new boolean[4];
        hintsEnabled = true;
        dirtyFlag = false;
        frozen = false;
        ready = true;
        timerB = 0;
        levelIds = new short[]{(short) 300, (short) 298, (short) 299, (short) 297};
        pauseIds = new short[]{(short) 288, (short) 289, (short) 290};
        // Computed from levelIds after that array is created above, so these two steps must stay
        // in this order.
        maxLevel = (short) levelIds.length;
        pendingDelta = 0;
        stepBudgets = new short[]{(short) 20, (short) 24, (short) 24};
        budgetTicks = (short) 0;
        timingTicks = new short[]{(short) 52, (short) 60, (short) 72};
        levelIndex = (short) 0;
        levelCount = (short) 0;
        soundOn = false;
        stats = new int[4];
        usedScores = new int[4];
        scores = new int[4];
        attemptCounts = new int[4];
        attemptTotals = new int[4];
        levelNames = new String[4];
        penalties = new int[]{0, 0, 0, 0};
        partyGame = false;
        musicOn = false;
        rowsA = (short) 0;
        sequenceIndex = (short) 0;
        highScoreNames = new TextString[5];
        highScores = new int[5];
        bonusOn = false;
        menuIndex = (short) 0;
        volumeLevel = (short) 0;
        selectBarIds = new short[]{(short) 257, (short) 258, (short) 259, (short) 260};
        stepIds = new short[]{(short) 369, (short) 370, (short) 371, (short) 372, (short) 373, (short) 374};
        gridIds = new short[]{(short) 367, (short) 366, (short) 364, (short) 365};
        lastValue = (short) 0;
        identityOrder = false;
        endFlag = false;
        totalAccB = 0;
        waitTicks = 0;
        fanfareId = (short) 0;
        idleIndex = (short) 173;
        hintIndex = (short) 172;
        prevSlotA = (short) 9;
        prevSlotB = (short) 9;
        lastLevel = (short) 0;
        prevLevel = (short) 0;
        menuSlotA = (short) 9;
        menuSlotB = (short) 9;
        screenState = (short) 3;
        screenPrev = (short) 3;
        // Copies screenState only after it is set just above, so both start at 3.
        screenNext = screenState;
        unlocked = new boolean[5];
        vibrationOn = true;
        pendingCell = (short) -1;
        currentSlot = (short) 0;
        resolvedId = (short) 0;
        savedStage = (short) 0;
        sequence = new short[29];
        sequencePos = new short[20];
        candidate = (short) 0;
        nextResult = (short) 0;
        timingResult = 0;
        nextKind = (short) 0;
        nextStage = (short) 0;
        randomChoice = (short) 0;
        pickIndex = -1;
        orderTable = new short[][]{new short[]{(short) 0, (short) 1, (short) 2}, new short[]{(short) 5, (short) 4, (short) 3}, new short[]{(short) 7, (short) 6, (short) 8}, new short[]{(short) 9, (short) 10, (short) 11}};
        orderA = 1;
        orderB = 1;
        orderC = 1;
        orderD = 1;
        flagH = false;
        flagI = false;
        prevIndex = 0;
        sectionIdx = 0;
        sectionSize = 0;
        selectedIndex = 0;
        previousIndex = 0;
        flagJ = false;
        menuTotal = 9;
        visibleIndex = 0;
        menuExtra = 0;
        language = 0;
        flagK = false;
        foundIndex = 0;
        pitchResult = (short) 9;
        foundSlot = (short) 0;
        bonusRoll = (short) 0;
        nextCell = (short) 0;
        gateFlag = false;
        stagePrompt = TextStack.EMPTY;
        timeBudget = 0;
        lastHit = 0;
        hitVolume = (short) 0;
        scoreCodeA = -1;
        scoreCodeB = -1;
        eligible = false;
        cellWidth = 0;
        startIndex = 0;
        randomIndexA = (short) 0;
        randomValue = (short) 0;
        countResult = (short) 0;
        rowCountResult = (short) 0;
        cellX = 0;
        keyCodeResult = 0;
        reversedText = TextStack.newBuffer(100);
        pickedIndex = 0;
        pickedSlot = 0;
        textSet = 0;
        cursorTimer = 0;
        prefixLength = (short) 0;
        detailCode = 0;
        isDouble = false;
        flagM = false;
        wrapIndex = (short) 0;
        gridStartX = 0;
        sortPending = false;
        iconIndex = 0;
        iconIds = new short[]{(short) 413, (short) 414, (short) 415, (short) 416, (short) 417};
        rowStartX = 0;
        cellDelay = 392;
        totalSteps = 0;
        stepsPerRow = 0;
        failCount = 0;
        prevTotalSteps = 0;
        stepCountA = 0;
        stepCountB = 0;
        totalMoves = 0;
        sortScratch = new short[4];
        soundCode = (short) -1;
        menuResult = 0;
        charBuffer = TextStack.newBuffer(1);
    }

    static void init() {
        // Seeded before resetGame at the end of init, which shuffles the sequence with this
        // generator.
        random = new Random(System.currentTimeMillis());
        language = 0;
        Fonts.init();
        Fonts.load((short) 1);
        Fonts.load((short) 0);
        Fonts.load((short) 0);
        Fonts.load((short) 1);
        Fonts.load((short) 2);
        // Tween and timer slots are allocated before any setValue, start or setEvent call in init
        // touches them.
        Animations.allocate(25);
        Layout.loadSet(menuFlag);
        Layout.assign(wrongSprite, 38);
        Layout.assign(wrongSpriteAlt, 38);
        Layout.assign(correctSprite, 37);
        Layout.assign(correctSpriteAlt, 37);
        Timers.allocate(26);
        Timers.setEvent(0, (short) 89);
        Timers.setEvent(1, (short) 88);
        RendererBase.prepare();
        Animations.setValue(2, Layout.areas[hintIndex][4]);
        Animations.setValue(1, Layout.areas[idleIndex][4]);
        showSoftKeys();
        // Music is loaded but left disabled; returnToTitle later enables it from musicOn.
        Player.load(MidiData.data, "audio/midi");
        Player.setEnabled(false);
        fanfareId = Layout.areas[232][5];
        Search.init();
        // A failed load of either data file is swallowed so init goes on; later figure or rhythm
        // calls then depend on whatever state those classes keep after the failure.
        try {
            Figures.load("/figures.bin");
        } catch (Exception e) {
        }
        try {
            Rhythm.load("/rhythm.bin");
        } catch (Exception e) {
        }
        Timers.setEvent(3, (short) 24);
        Timers.setEvent(2, (short) 91);
        Layout.setRepeat(35, -1);
        Layout.setRepeat(36, -1);
        Layout.setStartEvent((short) 35, (short) 100);
        Layout.setStartEvent((short) 36, (short) 100);
        TextEntry.setup((short) 0, 20, Layout.areas[246][5], 4, (short) 1);
        Screen.setMode((short) 2);
        // Runs after Search.init and the data loads, because resetGame draws jitter from
        // Search.random and shuffles with random.
        resetGame();
        // Timers 0 and 1 are stopped and tweens 1 and 2 reset after resetGame so no soft-key slide
        // is pending when the title shows.
        Timers.stop(0);
        Timers.stop(1);
        Animations.reset(1);
        Animations.reset(2);
        EventQueue.register(10);
        EventQueue.register(12);
        EventQueue.register(6);
        EventQueue.register(9);
        EventQueue.register(13);
        EventQueue.register(7);
        EventQueue.register(11);
        EventQueue.register(8);
        EventQueue.register(17);
        EventQueue.register(16);
        EventQueue.register(15);
        EventQueue.register(14);
        EventQueue.register(18);
        // Every stage starts as unplayed with all bars and cells enabled; syncGame and syncCells
        // may overwrite these from saved records later.
        resetCellsReady();
        enableBars();
        enableAllCells();
        Platform.setBackgroundColor(8678312);
    }

    static void registerRecords() {
        // Opens five record slots, registers records 1, 0 and 4, then fills unlocked for records 0
        // to 4 from whether each already exists.
        Settings.open(5);
        Settings.register((short) 1);
        Settings.register((short) 0);
        Settings.register((short) 4);
        checkRecord((short) 1);
        checkRecord((short) 0);
        checkRecord((short) 4);
        checkRecord((short) 2);
        checkRecord((short) 3);
    }

    protected static boolean isUsRegion() {
        // Looks up the platform property once and caches it in region; an empty value becomes
        // "us", so only a non-empty, different value makes this return false.
        if (region == null && (region = Search.getProperty("Hasbro_Logo")).equals("")) {
            region = "us";
        }
        return region.equals("us");
    }

    static void showToast(short id) {
        // Shows the item, then arms timer 22 to raise event 59 after 3000 ms.
        EventQueue.show(id);
        Timers.setEvent(22, (short) 59);
        Timers.start(22, 3000L);
    }

    static short panelIdFor(int slot) {
        // Maps slots 0 to 3 to fixed panel ids; any other slot returns the id from the previous
        // call.
        switch (slot) {
            case 0:
                resolvedId = (short) 459;
                break;
            case 1:
                resolvedId = (short) 513;
                break;
            case 2:
                resolvedId = (short) 490;
                break;
            case 3:
                resolvedId = (short) 530;
                break;
            default:
                break;
        }
        return resolvedId;
    }

    static void updateTrackCursor() {
        // Tracks 0 to 3 set totalAcc to 6, 5, 8 and 7, the values trackIconId maps to icons; any
        // other track leaves totalAcc unchanged.
        switch (track) {
            case 0:
                totalAcc = 6;
                return;
            case 1:
                totalAcc = 5;
                return;
            case 2:
                totalAcc = 8;
                return;
            case 3:
                totalAcc = 7;
                break;
            default:
                break;
        }
    }

    static boolean isBonusStage() {
        // Stages 12 and above are the bonus stages; 0 to 11 are base stages (see isBaseStage).
        if (stage >= 12) {
            return true;
        }
        return false;
    }

    static void beginSequence() {
        // Starts a party game and rewinds sequenceIndex; it does not reshuffle, unlike
        // startSequenceGame.
        partyGame = true;
        sequenceIndex = (short) 0;
    }

    static boolean isActive() {
        // Play counts as active only when neither partyGame nor blocked is set; recordAttempt,
        // pickCellValueA and syncGame all depend on this.
        if (!partyGame && !blocked) {
            return true;
        }
        return false;
    }

    static void resetAttempts() {
        // partyGame is cleared both before and after the loop, with the same effect as one clear.
        levelIndex = (short) 0;
        partyGame = false;
        blocked = false;
        for (int i = 0; i < 4; i++) {
            attemptCounts[i] = 0;
            attemptTotals[i] = 0;
        }
        partyGame = false;
    }

    static void recordAttempt() {
        // Counts an attempt only while active, adding the current level's penalty to the track's
        // running sum and one to its attempt total.
        if (isActive() && !blocked) {
            short current = track;
            if (attemptTotals[current] != 0) {
                // Timing is reconfigured for the track only from the second attempt on, when
                // attemptTotals is already non-zero.
                Timing.configure(current);
            }
            attemptCounts[track] = attemptCounts[track] + penalties[levelIndex];
            attemptTotals[track]++;
        }
    }

    // true while the current stage has not been played yet and should use its fixed first answer
    static boolean isIntroRound() {
        // A party game always counts as an intro round and blocked never does; otherwise the answer
        // depends on hints being on and the stage's cellsReady flag.
        if (partyGame) {
            return true;
        }
        if (blocked) {
            return false;
        }
        if (stage != -1 && hintsEnabled && !blocked) {
            return cellsReady[stage];
        }
        return false;
    }

    private static void enableBars() {
        // Marks state dirty after turning all four bars on, the same way resetCellsReady does.
        for (int i = 0; i < 4; i++) {
            barsOn[i] = true;
        }
        dirtyFlag = true;
    }

    static void resetCellsReady() {
        for (int i = 0; i < 12; i++) {
            cellsReady[i] = true;
        }
        dirtyFlag = true;
    }

    static void markCellSeen(int cell) {
        // Clearing the flag ends the intro round for this stage, so later picks come from the
        // shuffled sequence; in a party game the flag is left alone.
        if (!partyGame) {
            cellsReady[cell] = false;
        }
    }

    static void saveStage() {
        // Keeps the current stage in savedStage and resets stage to 0.
        savedStage = stage;
        stage = (short) 0;
    }

    static void buildIntroPrompt() {
        // In a party game the prompt is taken by bonus offset: stage 14 gives entry 2 of table 22.
        // Otherwise it is the stage's entry in table 20 followed by entry 0 of table 23.
        if (partyGame) {
            hintPrompt = Strings.get(22, stage - 12);
            return;
        }
        hintPrompt = Strings.get(20, stage).plus(Strings.get(23, 0));
    }

    static void buildTitlePrompt() {
        // A bonus stage joins entry 8 of table 22 with the stage's own bonus entry; base stages
        // use their table 20 entry alone.
        if (isBonusStage()) {
            hintPrompt = Strings.get(22, 8).plus(Strings.get(22, stage - 12));
            return;
        }
        hintPrompt = Strings.get(20, stage);
    }

    static void pickCellValueA() {
        // While an intro round is active, applyIntroValue sets the fixed answer for the current
        // track; that may write pendingCell or Rhythm.current instead of cellValueA. The two
        // sibling pick methods work the same way.
        if (isIntroRound() && isActive()) {
            applyIntroValue();
            return;
        }
        cellValueA = nextValue();
    }

    static void pickCellValueB() {
        if (isIntroRound() && isActive()) {
            applyIntroValue();
            return;
        }
        cellValueB = nextValue();
    }

    static void pickPendingCell() {
        if (isIntroRound() && isActive()) {
            applyIntroValue();
            return;
        }
        pendingCell = nextValue();
    }

    static void applyIntroValue() {
        // Nothing changes in a party game. Otherwise each track's intro value is the first entry of
        // its range: track 1 uses 0 on stage 3 and Figures.groupSizeA (start of the second group)
        // on stage 4.
        if (!partyGame) {
            switch (track) {
                case 0:
                    cellValueA = 0;
                    return;
                case 1:
                    if (stage == 3) {
                        pendingCell = 0;
                        return;
                    }
                    if (stage == 4) {
                        // Stage 4 answers are offset by groupSizeA in nextValue, so this is that
                        // stage's first answer.
                        pendingCell = (short) Figures.groupSizeA;
                        return;
                    }
                    cellValueA = 0;
                    return;
                case 2:
                    if (stage == 6) {
                        Rhythm.current = 0;
                        return;
                    }
                    // Every track 2 stage except 6 starts at Rhythm.groupSizeA, matching the
                    // offset nextValue uses for stage 8.
                    Rhythm.current = Rhythm.groupSizeA;
                    return;
                case 3:
                    cellValueB = 0;
                    break;
                default:
                    break;
            }
        }
    }

    static void shuffleSequence() {
        // The array is first cleared to -1 so uniqueRandom compares only against values written in
        // this pass.
        for (int i = 0; i < sequence.length; i++) {
            sequence[i] = (short) -1;
        }
        // random.nextInt() % 29 lies in -28..28, so abs + 1 gives 1 to 29, and the loop below
        // fills the other slots with distinct values from the same range.
        sequence[0] = (short) (Math.abs(random.nextInt() % 29) + 1);
        for (int i = 1; i < sequence.length; i++) {
            // In identity mode each pass writes the slot before it: i = 1 writes slot 0, and so on
            // up to slot 27 = 28. The step after the loop puts 29 in the last slot, giving 1, 2,
            // …, 29.
            if (identityOrder) {
                sequence[i - 1] = (short) i;
            } else {
                sequence[i] = uniqueRandom(i);
            }
        }
        if (identityOrder) {
            sequence[sequence.length - 1] = (short) sequence.length;
        }
    }

    // draws again until the value is not among the first count entries
    private static short uniqueRandom(int count) {
        boolean found;
        // Draws 1 to 29 and checks it against sequence[0..count-1]. For count = 3 with 5, 9 and 2
        // already placed, a draw of 9 is rejected and drawn again.
        candidate = (short) (Math.abs(random.nextInt() % 29) + 1);
        short value = candidate;
        int limit = count;
        int index = 0;
        while (true) {
            if (index >= limit) {
                found = false;
                break;
            } else if (sequence[index] == value) {
                found = true;
                break;
            } else {
                index++;
            }
        }
        if (found) {
            // The recursive draw overwrites candidate, so the value returned below is the final
            // accepted draw, not this rejected one.
            uniqueRandom(count);
        }
        return candidate;
    }

    static void advanceSequencePos() {
        // Moves the current stage's read position forward, wrapping from 28 back to 0 to cover all
        // 29 sequence slots.
        if (sequencePos[stage] < 28) {
            sequencePos[stage]++;
            return;
        }
        sequencePos[stage] = 0;
    }

    private static short nextBelow(int limit) {
        // Skips forward until it finds a value below limit. Since sequence holds 1 to 29, limit =
        // 5 yields one of 1 to 4, and limit must exceed 1 or the search never ends.
        if (sequence[sequencePos[stage]] >= limit) {
            advanceSequencePos();
            nextBelow(limit);
        }
        return sequence[sequencePos[stage]];
    }

    static short nextValue() {
        // Needs stage in 0 to 19 because it indexes sequencePos. Stages 3, 4, 6 and 8 take a
        // bounded draw, shifted past the first group for stages 4 and 8.
        nextResult = (short) 0;
        switch (stage) {
            case 3:
                nextResult = nextBelow(Figures.groupSizeA);
                break;
            case 4:
                // Stage 4 answers follow stage 3's group: with groupSizeA = 10, a draw of 3 gives
                // 13.
                nextResult = (short) (Figures.groupSizeA + nextBelow(Figures.groupSizeB));
                break;
            case 5:
                // Stage 5 uses the same skip-and-retry as nextBelow. The recursive call leaves its
                // accepted value in nextResult, which is what this call returns.
                if ((nextResult = sequence[sequencePos[stage]]) >= Figures.groupSizeC) {
                    advanceSequencePos();
                    nextValue();
                }
                break;
            case 6:
                nextResult = nextBelow(Rhythm.groupSizeA);
                break;
            case 8:
                nextResult = (short) (Rhythm.groupSizeA + nextBelow(Rhythm.groupSizeB));
                break;
            default:
                nextResult = sequence[sequencePos[stage]];
                // In language 1 or 2, stage 1 never uses value 5. The replacement is 19 plus a
                // remainder in -9..9, that is 10 to 28, so the loop runs once.
                if (stage == 1 && (language == 1 || language == 2)) {
                    while (nextResult == 5) {
                        nextResult = (short) (19 + random.nextInt() % 10);
                    }
                }
                break;
        }
        return nextResult;
    }

    static void startSequenceGame() {
        // Sets up a party game for levelCount players: turn order starts as 0, 1, 2, …, and the
        // timing length and step budget come from the levelCount - 2 slot. Three players give 60
        // ticks and 24 steps.
        partyGame = true;
        sortedOrder = new short[levelCount];
        for (short s = (short) 0; s < sortedOrder.length; s++) {
            sortedOrder[s] = s;
        }
        Timing.init(timingTicks[levelCount - 2]);
        budgetTicks = stepBudgets[levelCount - 2];
        shuffleSequence();
        sequenceIndex = (short) 0;
        resetRound();
    }

    static void resetGame() {
        // Restores single-game defaults: 15 budget steps, a 45-tick timing, fresh sample
        // thresholds, a new shuffle and order widths of 1, so each track's first stage comes from
        // column 0.
        partyGame = false;
        levelIndex = (short) 0;
        budgetTicks = (short) 15;
        Timing.init(45);
        sampleCount = 0;
        sampleValues = new short[4];
        for (int i = 0; i < sampleValues.length; i++) {
            // Sample i sits at the start of quarter i plus a jitter bounded by quarter - 2 *
            // stepSize. With a level of 48, quarters are 12 wide and the jitter bound is 4, so
            // sample 2 lands at 24 plus the jitter.
            sampleValues[i] = (short) (Timing.level / stepSize * i + Search.random(Timing.level / stepSize - (stepSize << 1)));
        }
        shuffleSequence();
        orderA = 1;
        orderB = 1;
        orderC = 1;
        orderD = 1;
        resetRound();
        lastHit = 0;
    }

    static void resetRound() {
        // Clears the per-round track, stage and fail counters; scores, sequence and level index
        // are kept.
        track = (short) -1;
        stage = (short) -1;
        lastValue = (short) 0;
        failCount = 0;
        stepsPerRow = 0;
        stepCountB = 0;
        endFlag = false;
    }

    static void enableAllCells() {
        for (int i = 0; i < 12; i++) {
            cellEnabled[i] = true;
        }
    }

    static void disableAllCells() {
        for (int i = 0; i < 12; i++) {
            cellEnabled[i] = false;
        }
    }

    static void useCell(int cell) {
        // Each used cell costs four moves, the same amount updateCellKeys checks before offering
        // the cell.
        cellEnabled[cell] = false;
        totalMoves -= 4;
    }

    static boolean isTieWithPrevious() {
        // Compares the current and previous places in sortedOrder, so sortByScore must have run
        // first. Index 0, or an index at or past levelCount, is never a tie.
        if (sequenceIndex > 0 && sequenceIndex < levelCount) {
            if (scores[sortedOrder[sequenceIndex]] == scores[sortedOrder[sequenceIndex - 1]]) {
                return true;
            }
            return false;
        }
        return false;
    }

    static boolean isStandardStage() {
        // Stages 16, 18 and 19 are the only ones treated as non-standard.
        if (stage != 19 && stage != 18 && stage != 16) {
            return true;
        }
        return false;
    }

    static void showBonusCard() {
        EventQueue.show((short) 246);
        EventQueue.show((short) 189);
        EventQueue.show((short) 267);
        EventQueue.show((short) 268);
    }

    static void hideBonusCard() {
        EventQueue.hide((short) 246);
        EventQueue.hide((short) 248);
        EventQueue.hide((short) 247);
        EventQueue.hide((short) 189);
        EventQueue.hide((short) 267);
        EventQueue.hide((short) 268);
        EventQueue.hide((short) 188);
        EventQueue.hide((short) 190);
        EventQueue.hide((short) 186);
    }

    static int frameIndex() {
        // Bonus stages 12 to 17 use blocks of 30 frames in stage order, and 18 and 19 restart at
        // 0. Stage 14 with a drawn value of 7 gives 67. Other stages keep the previous
        // timingResult.
        switch (stage) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                timingResult = (stage - 12) * 30 + nextValue();
                break;
            case 18:
            case 19:
                timingResult = (stage - 18) * 30 + nextValue();
                break;
            default:
                break;
        }
        return timingResult;
    }

    static int altFrameIndex() {
        // Same layout as frameIndex except that stage 16 is fixed at 121, stage 17 is 121 plus a
        // draw, and 18 and 19 use the block start without drawing.
        switch (stage) {
            case 12:
            case 13:
            case 14:
            case 15:
                timingResult = (stage - 12) * 30 + nextValue();
                break;
            case 16:
                timingResult = 121;
                break;
            case 17:
                timingResult = 121 + nextValue();
                break;
            case 18:
            case 19:
                timingResult = (stage - 18) * 30;
                break;
            default:
                break;
        }
        return timingResult;
    }

    static int frameSetA() {
        // Returns 41 for bonus stages 12 to 17 and 42 for 18 and 19; frameSetB does the same with
        // 43 and 44. Other stages return the shared previous value.
        switch (stage) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                timingResult = 41;
                break;
            case 18:
            case 19:
                timingResult = 42;
                break;
            default:
                break;
        }
        return timingResult;
    }

    static int frameSetB() {
        switch (stage) {
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
                timingResult = 43;
                break;
            case 18:
            case 19:
                timingResult = 44;
                break;
            default:
                break;
        }
        return timingResult;
    }

    static int bonusPromptIndex() {
        // Shift binds looser than minus, so this is (stage - 12) * 2: stage 15 gives 6.
        return stage - 12 << 1;
    }

    static boolean isPastSample() {
        // True as soon as the current budget exceeds any remaining threshold; retired samples sit
        // at level + 1 and stop matching once the budget stays within the level.
        for (int i = 0; i < sampleValues.length; i++) {
            if (Timing.getBudget(0) > sampleValues[i]) {
                return true;
            }
        }
        return false;
    }

    static void consumeSample(int index) {
        // Indexes past the four samples are ignored; valid ones are retired and counted.
        if (index < sampleValues.length) {
            sampleValues[index] = (short) (Timing.level + 1);
            sampleCount++;
        }
    }

    // draws again until the pick differs from the current track and is allowed in this mode
    static short pickTrack() {
        // In a party game without idle or hint flags, a draw below 2 picks track 0 with stage 12 or
        // 13, and any other draw picks track 3 with stage 17. A stage equal to the current one is
        // drawn again.
        if (partyGame && !idleFlag && !pendingHint) {
            if ((randomChoice = (short) Search.random(2)) < 2) {
                nextKind = (short) 0;
                nextStage = (short) (12 + randomChoice);
            } else {
                nextKind = (short) 3;
                nextStage = (short) 17;
            }
            if (stage == nextStage) {
                pickTrack();
            } else {
                stage = nextStage;
            }
        } else {
            // Otherwise it draws one of three tracks and redraws when the track repeats or when
            // a party game forbids it: track 1 needs idleFlag and track 2 needs pendingHint. The
            // recursion leaves its pick in nextKind.
            nextKind = (short) Search.random(3);
            if (track == nextKind) {
                pickTrack();
            } else if (partyGame && !idleFlag && nextKind == 1) {
                pickTrack();
            } else if (partyGame && !pendingHint && nextKind == 2) {
                pickTrack();
            }
        }
        return nextKind;
    }

    private static short pickBonusStage() {
        // Each track has two bonus stages: track 0 has 12 or 13, track 1 14 or 15, track 2 18 or
        // 19, and track 3 16 or 17.
        pickIndex = 0;
        switch (track) {
            case 0:
                pickIndex = 12 + Math.abs(random.nextInt() % 2);
                break;
            case 1:
                pickIndex = 14 + Math.abs(random.nextInt() % 2);
                break;
            case 2:
                pickIndex = 18 + Math.abs(random.nextInt() % 2);
                break;
            case 3:
                pickIndex = 16 + Math.abs(random.nextInt() % 2);
                // Without idleFlag, track 3 redraws until it gets 17; the recursion leaves that in
                // pickIndex.
                if (!idleFlag && pickIndex == 16) {
                    pickBonusStage();
                }
                break;
            default:
                break;
        }
        return (short) pickIndex;
    }

    static void nextRound() {
        // A bonus stage is chosen only when idleFlag or pendingHint is set; otherwise just the
        // track changes.
        if (!idleFlag && !pendingHint) {
            track = pickTrack();
            return;
        }
        track = pickTrack();
        stage = pickBonusStage();
    }

    static short nextStageForTrack() {
        // With width 1 the first pick is always column 0, after which widenRange opens all three
        // columns. Needs track 0 to 3 because it indexes orderTable by track.
        switch (track) {
            case 0:
                pickIndex = Math.abs(random.nextInt() % orderA);
                orderA = widenRange(orderA, pickIndex);
                break;
            case 1:
                pickIndex = Math.abs(random.nextInt() % orderB);
                orderB = widenRange(orderB, pickIndex);
                break;
            case 2:
                pickIndex = Math.abs(random.nextInt() % orderC);
                orderC = widenRange(orderC, pickIndex);
                break;
            case 3:
                pickIndex = Math.abs(random.nextInt() % orderD);
                orderD = widenRange(orderD, pickIndex);
                break;
            default:
                break;
        }
        return orderTable[track][pickIndex];
    }

    private static int widenRange(int range, int picked) {
        // Widens to 3 only when the pick was the last allowed column: width 1 with pick 0 becomes
        // 3, while width 3 stays 3.
        if (range < 3 && range == picked + 1) {
            range = 3;
        }
        return range;
    }

    static void clearScores() {
        for (int i = 0; i < 4; i++) {
            scores[i] = 0;
            stats[i] = 0;
        }
    }

    static int lineHeight(short id) {
        // The height does not depend on id; it is font 1's height plus two pixels.
        return Fonts.height((short) 1) + 2;
    }

    static int charX(int index) {
        // Centers the entry text on its box: with a box left of 10, box width of 60, 5 characters
        // and char width 8, the start is 10 - (40 - 60) / 2 = 20, so index 2 sits at 36.
        return index * TextEntry.charWidth()
                + (Layout.areas[246][3] - (TextEntry.getBuffer().getLength() * TextEntry.charWidth() - Layout.areas[246][5]) / 2);
    }

    static void showEntryKeys() {
        // Clears any keys shown before; mode 1 shows the full key set, and any other mode shows
        // only one key with a different sound mode.
        hideEntryKeys();
        phase = (short) 0;
        if (TextEntry.getMode() == 1) {
            EventQueue.show((short) 281);
            EventQueue.show((short) 279);
            EventQueue.show((short) 272);
            EventQueue.show((short) 271);
            EventQueue.show((short) 270);
            EventQueue.show((short) 274);
            EventQueue.show((short) 275);
            EventQueue.show((short) 278);
            EventQueue.show((short) 277);
            Screen.setMode((short) 1);
            return;
        }
        EventQueue.show((short) 281);
        Screen.setMode((short) 0);
    }

    static void hideEntryKeys() {
        EventQueue.hide((short) 279);
        EventQueue.hide((short) 272);
        EventQueue.hide((short) 281);
        EventQueue.hide((short) 271);
        EventQueue.hide((short) 270);
        EventQueue.hide((short) 274);
        EventQueue.hide((short) 275);
        EventQueue.hide((short) 278);
        EventQueue.hide((short) 277);
        Screen.setMode((short) 2);
    }

    protected static void buildOptionsMenu() {
        // menuItemsH is filled first, and the check that follows decides between the five-entry
        // and four-entry options lists.
        menuItemsH = new int[3];
        menuItemsH[0] = 14;
        menuItemsH[1] = 16;
        menuItemsH[2] = 15;
        if (menuItemsH != null) {
            menuItemsA = new int[5];
            menuItemsA[0] = 10;
            menuItemsA[1] = 4;
            menuItemsA[2] = 6;
            menuItemsA[3] = 9;
            menuItemsA[4] = 8;
            return;
        }
        menuItemsA = new int[4];
        menuItemsA[0] = 10;
        menuItemsA[1] = 6;
        menuItemsA[2] = 9;
        menuItemsA[3] = 8;
    }

    protected static boolean isSelected(int item, int[] items) {
        // Needs selectedIndex to be a valid index into items.
        if (items[selectedIndex] == item) {
            return true;
        }
        return false;
    }

    static void buildMainMenu() {
        menuItemsB = new int[4];
        menuItemsB[0] = 25;
        menuItemsB[1] = 22;
        menuItemsB[2] = 24;
        menuItemsB[3] = 23;
        menuItemsC = new int[3];
        menuItemsC[0] = 19;
        menuItemsC[1] = 20;
        menuItemsC[2] = 21;
        menuItemsD = new int[5];
        menuItemsD[0] = 14;
        menuItemsD[1] = 16;
        menuItemsD[2] = 17;
        menuItemsD[3] = 15;
        menuItemsD[4] = 18;
        // The counts below make visibleItems exactly fit the loop. Item 3 joins only when
        // Platform.hasExtra() is true, so 9 slots with it and 8 without.
        menuItemsI = Strings.availableIds();
        if (menuItemsD != null) {
            menuExtra = 0;
        } else {
            menuExtra = 1;
        }
        if (!Platform.hasExtra()) {
            menuExtra++;
        }
        visibleItems = new int[menuTotal - menuExtra];
        visibleIndex = 0;
        // item 3 is only listed when the platform offers it
        for (int i = 0; i < menuTotal; i++) {
            if (i == 5 || (i == 4 ? menuItemsD != null : i == 1 || i != 3 || Platform.hasExtra())) {
                visibleItems[visibleIndex] = i;
                visibleIndex++;
            }
        }
        buildUnlockMenuB();
        buildUnlockMenuA();
    }

    static void buildUnlockMenuA() {
        // Item 10 is offered only when record 3 already exists; item 11 is always present.
        // buildUnlockMenuB does the same for record 2.
        if (unlocked[3]) {
            menuItemsF = new int[2];
            menuItemsF[0] = 10;
            menuItemsF[1] = 11;
            return;
        }
        menuItemsF = new int[1];
        menuItemsF[0] = 11;
    }

    static void buildUnlockMenuB() {
        if (unlocked[2]) {
            menuItemsG = new int[2];
            menuItemsG[0] = 10;
            menuItemsG[1] = 11;
            return;
        }
        menuItemsG = new int[1];
        menuItemsG[0] = 11;
    }

    static void buildTrackMenu(int trackId) {
        // Keeps the old selection in prevIndex before resetSelection zeroes it. Each track lists
        // three consecutive items from its start id, then two fixed ones.
        prevIndex = selectedIndex;
        switch (trackId) {
            case 0:
                menuItemsE = new int[5];
                fillTrackMenu(26);
                menuItemsE[3] = 38;
                menuItemsE[4] = 39;
                break;
            case 1:
                menuItemsE = new int[5];
                fillTrackMenu(29);
                menuItemsE[3] = 40;
                menuItemsE[4] = 41;
                break;
            case 2:
                menuItemsE = new int[5];
                fillTrackMenu(32);
                menuItemsE[3] = 44;
                menuItemsE[4] = 45;
                break;
            case 3:
                menuItemsE = new int[5];
                fillTrackMenu(35);
                menuItemsE[3] = 42;
                menuItemsE[4] = 43;
                break;
            default:
                break;
        }
        resetSelection();
    }

    private static void fillTrackMenu(int first) {
        for (int offset = 0; offset < 3; offset++) {
            menuItemsE[offset] = first + offset;
        }
    }

    static void resetSelection() {
        previousIndex = 0;
        selectedIndex = 0;
    }

    static void selectItem(int[] items, int item) {
        // Keeps the last matching position; with no match or a null list the selection falls back
        // to 0.
        foundIndex = 0;
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                if (items[i] == item) {
                    foundIndex = i;
                }
            }
        }
        selectedIndex = foundIndex;
    }

    static void returnToTitle() {
        // Clears the selection and all shown items before redrawing the soft keys and starting
        // title sound 0.
        resetSelection();
        Screen.reset();
        EventQueue.hideAll();
        showSoftKeys();
        Base.instance.invalidate();
        Player.setEnabled(musicOn);
        playSound((short) 0);
        screenState = (short) 0;
    }

    private static void scheduleMenuSound(short id) {
        // Arms timer 6 for event 27 after 300 ms and queues the next item to show on that event.
        Timers.setEvent(6, (short) 27);
        Timers.start(6, 300L);
        EventQueue.showAfter(id, (short) 27, false);
    }

    static void moveSelectionUp(short item, short upArrow, short nextItem, short downArrow, short hiddenItem) {
        // Does nothing at the top. Otherwise it records previousIndex, hides the up arrow on
        // reaching 0, slides tween 3 up by one row height and queues the next item for the timer.
        if (selectedIndex > 0) {
            EventQueue.showAfter(item, (short) 26, false);
        }
        if (selectedIndex > 0) {
            previousIndex = selectedIndex;
            if (--selectedIndex == 0) {
                EventQueue.hide(upArrow);
            } else {
                EventQueue.showAfter(upArrow, (short) 32, true);
            }
            flashArrows(item);
            EventQueue.showAfter(downArrow, (short) 32, true);
            EventQueue.hide(hiddenItem);
            Animations.start(3, 0, -Layout.areas[202][6], 300, (short) 2, (short) 26);
            scheduleMenuSound(nextItem);
        }
    }

    static void moveSelectionDown(int[] items, short item, short upArrow, short hiddenItem, short downArrow, short nextItem) {
        // Mirror of moveSelectionUp: the down arrow hides on reaching the last index, and the
        // slide goes the other way.
        if (selectedIndex < items.length - 1) {
            EventQueue.showAfter(item, (short) 26, false);
        }
        if (selectedIndex < items.length - 1) {
            previousIndex = selectedIndex;
            if (++selectedIndex == items.length - 1) {
                EventQueue.hide(downArrow);
            } else {
                EventQueue.showAfter(downArrow, (short) 32, true);
            }
            flashArrows(item);
            EventQueue.showAfter(upArrow, (short) 32, true);
            EventQueue.hide(hiddenItem);
            Animations.start(3, 0, Layout.areas[202][6], 300, (short) 2, (short) 26);
            scheduleMenuSound(nextItem);
        }
    }

    private static void flashArrows(short item) {
        // Item 55 belongs to the submenu, so its arrows flash; any other item flashes the main
        // menu arrows.
        if (item == 55) {
            flashSubmenuArrows();
            return;
        }
        flashMenuArrows();
    }

    static void hideMenuArrows() {
        EventQueue.hide((short) 58);
        EventQueue.hide((short) 57);
        EventQueue.hide((short) 59);
        EventQueue.hide((short) 60);
    }

    static void flashMenuArrows() {
        Timers.setEvent(23, (short) 85);
        Timers.start(23, 2000L);
        Layout.setMode(217, -1);
        Layout.setDuration(217, (short) 400);
        Layout.setMode(216, -1);
        Layout.setDuration(216, (short) 400);
    }

    static void showMenuArrows(int[] items, int index) {
        // The up arrow shows only when index is past 0, the down arrow only when there are at
        // least two items and index is not the last; showSubmenuArrows follows the same rule.
        EventQueue.show((short) 61);
        EventQueue.show((short) 62);
        if (index != 0) {
            flashMenuArrows();
            EventQueue.showAfter((short) 60, (short) 32, true);
        } else {
            EventQueue.hide((short) 60);
        }
        if (items.length >= 2 && index != items.length - 1) {
            flashMenuArrows();
            EventQueue.showAfter((short) 58, (short) 32, true);
            return;
        }
        EventQueue.hide((short) 58);
    }

    static void hideMenu() {
        hideMenuArrows();
        EventQueue.hide((short) 61);
        EventQueue.hide((short) 62);
        EventQueue.hide((short) 69);
        EventQueue.hide((short) 54);
        EventQueue.hide((short) 53);
        EventQueue.hide((short) 70);
    }

    static void hideSubmenuArrows() {
        EventQueue.hide((short) 253);
        EventQueue.hide((short) 252);
        EventQueue.hide((short) 254);
        EventQueue.hide((short) 255);
    }

    static void flashSubmenuArrows() {
        Timers.setEvent(23, (short) 85);
        Timers.start(23, 2000L);
        Layout.setMode(190, -1);
        Layout.setDuration(190, (short) 400);
        Layout.setMode(191, -1);
        Layout.setDuration(191, (short) 400);
    }

    static void showSubmenuArrows(int[] items, int index) {
        EventQueue.show((short) 256);
        EventQueue.show((short) 257);
        if (index != 0) {
            flashSubmenuArrows();
            EventQueue.showAfter((short) 255, (short) 32, true);
        } else {
            EventQueue.hide((short) 255);
        }
        if (items.length >= 2 && index != items.length - 1) {
            flashSubmenuArrows();
            EventQueue.showAfter((short) 253, (short) 32, true);
            return;
        }
        EventQueue.hide((short) 253);
    }

    static void hideSubmenu() {
        hideSubmenuArrows();
        EventQueue.hide((short) 256);
        EventQueue.hide((short) 257);
        EventQueue.hide((short) 56);
        EventQueue.hide((short) 263);
        EventQueue.hide((short) 262);
        EventQueue.hide((short) 55);
        EventQueue.hide((short) 49);
        EventQueue.hide((short) 51);
        EventQueue.hide((short) 50);
        EventQueue.hide((short) 48);
    }

    static void toggleMusic() {
        if (musicOn) {
            musicOn = false;
            Player.setEnabled(false);
            return;
        }
        musicOn = true;
        Player.setEnabled(true);
        playSound((short) 2);
    }

    static void toggleVibration() {
        // Turning vibration back on vibrates once for 600 ms as feedback.
        if (vibrationOn) {
            vibrationOn = false;
            return;
        }
        vibrationOn = true;
        Player.vibrate(600);
    }

    static void toggleHints() {
        if (hintsEnabled) {
            hintsEnabled = false;
            return;
        }
        hintsEnabled = true;
    }

    static void toggleCase() {
        // Switches between 0 and 1 and passes the new value to TextEntry.setCase.
        if (letterCase == 1) {
            letterCase = (short) 0;
        } else {
            letterCase = (short) 1;
        }
        TextEntry.setCase(letterCase);
    }

    static void setSelectionX(int value) {
        // Both the selection and its previous value are set to 1.
        selectionX = value;
        selectedIndex = 1;
        previousIndex = 1;
    }

    static void showSoftKeys() {
        EventQueue.show((short) 15);
        EventQueue.show((short) 14);
        EventQueue.show((short) 17);
        EventQueue.show((short) 16);
    }

    private static short speedFor(int part) {
        // Maps a soft-key part to the left key id; parts outside 0 to 5 and 7 to 10 return the
        // shared pitchResult left by the last lookup.
        switch (part) {
            case 0:
            case 2:
            case 4:
            case 9:
                pitchResult = (short) 9;
                break;
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
                pitchResult = (short) 12;
                break;
            case 10:
                pitchResult = (short) 10;
                break;
            default:
                break;
        }
        return pitchResult;
    }

    private static short volumeFor(int part) {
        switch (part) {
            case 0:
            case 7:
                pitchResult = (short) 9;
                break;
            case 1:
                pitchResult = (short) 13;
                break;
            case 2:
            case 3:
                pitchResult = (short) 11;
                break;
            case 4:
            case 5:
            case 10:
                pitchResult = (short) 7;
                break;
            case 8:
            case 9:
                pitchResult = (short) 8;
                break;
            default:
                break;
        }
        return pitchResult;
    }

    public static void setSoftKeys(int part) {
        // Only a changed part swaps keys; repeating the same part re-shows the current pair. Both
        // lookups run before either comparison, so volumeFor can see the result speedFor just
        // wrote.
        if (part != lastLevel) {
            prevLevel = lastLevel;
            lastLevel = (short) part;
            short leftKey = speedFor(part);
            short rightKey = volumeFor(part);
            short newLeft = leftKey;
            // A changed side slides its tween and queues the old key against the tween's end
            // event; the same key is shown again directly.
            if (prevSlotA != newLeft) {
                short oldKey;
                // The starting value 9 gets a one-step tween, so the first key change is instant,
                // and later changes take 400.
                if ((oldKey = prevSlotA) == 9) {
                    Animations.start(2, Animations.offset(2), Screen.height, 1, (short) 2, (short) 87);
                } else {
                    Animations.start(2, Animations.offset(2), Screen.height, 400, (short) 2, (short) 87);
                }
                EventQueue.showAfter(oldKey, (short) 87, false);
            } else {
                EventQueue.show(newLeft);
            }
            if (prevSlotB != rightKey) {
                short oldKey;
                if ((oldKey = prevSlotB) == 9) {
                    Animations.start(1, Animations.offset(1), Screen.height, 1, (short) 2, (short) 86);
                } else {
                    Animations.start(1, Animations.offset(1), Screen.height, 400, (short) 2, (short) 86);
                }
                EventQueue.showAfter(oldKey, (short) 86, false);
            } else {
                EventQueue.show(rightKey);
            }
            prevSlotA = newLeft;
            prevSlotB = rightKey;
            return;
        }
        // Same part as last time: re-show the pair worked out from lastLevel.
        EventQueue.show(speedFor(lastLevel));
        EventQueue.show(volumeFor(lastLevel));
    }

    public static void refreshSoftKey(int part) {
        // States 17 and 21 refresh the right key through timer 1, and state 20 the left key
        // through timer 0; other states do nothing.
        switch (Base.instance.getState()) {
            case 17:
            case 21:
                Timers.start(1, 300L);
                EventQueue.show(volumeFor(part));
                break;
            case 20:
                Timers.start(0, 300L);
                EventQueue.show(speedFor(part));
                return;
            default:
                break;
        }
    }

    static void refreshSideKeys() {
        EventQueue.refresh((short) 11);
        EventQueue.refresh((short) 13);
        EventQueue.refresh((short) 7);
        EventQueue.refresh((short) 8);
    }

    static void refreshCenterKeys() {
        EventQueue.refresh((short) 12);
        EventQueue.refresh((short) 10);
    }

    static void showLevelSelect() {
        EventQueue.show((short) 293);
        EventQueue.show((short) 295);
        EventQueue.show((short) 285);
        EventQueue.show((short) 289);
        EventQueue.show((short) 294);
    }

    static void showLevelBanner() {
        EventQueue.show((short) 287);
        EventQueue.show((short) 292);
    }

    static void hideLevelSelect() {
        hideEntryKeys();
        EventQueue.hide((short) 292);
        EventQueue.hide((short) 293);
        EventQueue.hide((short) 295);
        EventQueue.hide((short) 285);
        EventQueue.hide((short) 284);
        EventQueue.hide((short) 283);
        EventQueue.hide((short) 289);
        EventQueue.hide((short) 290);
        EventQueue.hide((short) 287);
        EventQueue.hide((short) 288);
        EventQueue.hide((short) 294);
        EventQueue.hide((short) 286);
    }

    static void scrollUp(int tween) {
        // Stops at row 0. pendingDelta holds one full row step, offset plus height, for the slide;
        // timer 3 and event 24 reveal the arrow afterwards.
        if (rowIndex > 0) {
            lastRowIndex = rowIndex;
            rowIndex--;
            pendingDelta = Layout.areas[305][5] + Layout.areas[305][3];
            Animations.start(tween, Layout.areas[305][3], -Layout.areas[305][5], 800, (short) 0, (short) 70);
            EventQueue.show((short) 293);
            Timers.start(3, 600L);
            EventQueue.showAfter((short) 290, (short) 24, false);
        }
    }

    static void scrollDown(int tween, int maxIndex) {
        // Stops at maxIndex; otherwise mirrors scrollUp with a negative row step.
        if (rowIndex < maxIndex) {
            lastRowIndex = rowIndex;
            rowIndex++;
            pendingDelta = -(Layout.areas[305][5] + Layout.areas[305][3]);
            Animations.start(tween, Layout.areas[305][3], 2 * Layout.areas[305][3] + Layout.areas[305][5], 800, (short) 0,
                    (short) 70);
            EventQueue.show((short) 293);
            Timers.start(3, 600L);
            EventQueue.showAfter((short) 288, (short) 24, false);
        }
    }

    static void clearUsedScores() {
        for (int i = 0; i < usedScores.length; i++) {
            usedScores[i] = 0;
        }
    }

    static void buildLevelList() {
        // In a party game after the first level, the list drops every id already in
        // usedScores[0..levelIndex], and maxLevel shrinks by one each call.
        lastRowIndex = -1;
        rowIndex = 0;
        pendingDelta = 0;
        if (partyGame && levelIndex >= 1) {
            int count = 0;
            // The array holds the decremented maxLevel + 1 entries; entries are filled in levelIds
            // order, so free ids keep their original order.
            activeLevelIds = new short[--maxLevel + 1];
            for (int i = 0; i < levelIds.length; i++) {
                int index = i;
                int j = 0;
                boolean free;
                while (true) {
                    // The scan includes usedScores[levelIndex] itself, one past the levels played.
                    if (j > levelIndex) {
                        free = true;
                        break;
                    }
                    if (levelIds[index] == usedScores[j]) {
                        free = false;
                        break;
                    }
                    j++;
                }
                if (free) {
                    activeLevelIds[count] = levelIds[i];
                    count++;
                }
            }
            return;
        }
        // Outside that case the full id list is shared rather than copied.
        activeLevelIds = levelIds;
    }

    static void resetMaxLevel() {
        maxLevel = (short) (levelIds.length - 1);
    }

    static void resetScroll() {
        lastRowIndex = -1;
        rowIndex = 0;
        pendingDelta = 0;
    }

    static int levelSlotOf(int id) {
        // Returns the last matching position, or -1 when no level id matches.
        foundSlot = (short) -1;
        for (int i = 0; i < levelIds.length; i++) {
            if (levelIds[i] == id) {
                foundSlot = (short) i;
            }
        }
        return foundSlot;
    }

    static boolean isNameTaken() {
        // Compares the typed entry with the trimmed names of players 0 to levelIndex - 1; the
        // first player can never clash.
        if (levelIndex != 0) {
            for (int i = 0; i < levelIndex; i++) {
                if (levelNames[i].trim().compareTo(TextEntry.getInput().toString()) == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    static void updateNameKeys() {
        // A blank or all-space entry shows soft-key set 9; any other input shows set 8.
        if (TextEntry.getInput().toString().trim().length() != 0) {
            setSoftKeys(8);
            return;
        }
        setSoftKeys(9);
    }

    static void showStageStatus() {
        hasBonus = false;
        Animations.setValue(6, 0);
        EventQueue.show((short) 267);
        Layout.setDuration(487, (short) 150);
        Layout.setMode(487, -1);
        EventQueue.showAfter((short) 188, (short) 32, true);
    }

    static void showResult() {
        // Draws the bonus roll, starts the two result animations, chains event 30 to the next item
        // and slides tween 6 over one second before event 45 shows the following item.
        bonusRoll = (short) Search.random(2);
        hasBonus = true;
        ready = true;
        setAnimation((short) 444, 12, 100);
        setAnimation((short) 445, 2, 120);
        Layout.setEndEvent(445, (short) 30);
        EventQueue.showAfter((short) 186, (short) 30, false);
        EventQueue.hide((short) 188);
        EventQueue.show((short) 190);
        Timers.stopAll();
        Animations.start(6, 0, -Layout.areas[167][5], 1000, (short) 1, (short) 45);
        EventQueue.showAfter((short) 267, (short) 45, true);
    }

    static void setAnimation(short sprite, int mode, int duration) {
        Layout.setMode(sprite, mode);
        Layout.setDuration(sprite, (short) duration);
    }

    static void showFigurePuzzle() {
        EventQueue.show((short) 193);
        EventQueue.show((short) 267);
        EventQueue.show((short) 268);
        EventQueue.show((short) 191);
        EventQueue.show((short) 185);
        EventQueue.show((short) 189);
        EventQueue.show((short) 184);
        EventQueue.show((short) 164);
        EventQueue.show((short) 183);
    }

    static void hideFigurePuzzle() {
        EventQueue.hide((short) 193);
        EventQueue.hide((short) 267);
        EventQueue.hide((short) 268);
        EventQueue.hide((short) 191);
        EventQueue.hide((short) 185);
        EventQueue.hide((short) 189);
        EventQueue.hide((short) 190);
        EventQueue.hide((short) 184);
        EventQueue.hide((short) 183);
        EventQueue.hide((short) 164);
        EventQueue.hide((short) 186);
        EventQueue.hide((short) 187);
        EventQueue.hide((short) 182);
        EventQueue.hide((short) 181);
    }

    static void startPuzzle() {
        // Slot 0 starts as placed, so selection begins at piece 1, and the level's penalty count
        // is reset.
        Figures.setup(pendingCell, 523);
        visitedSlots = new boolean[Figures.pieceCount()];
        visitedSlots[0] = true;
        for (int i = 1; i < Figures.pieceCount(); i++) {
            visitedSlots[i] = false;
        }
        currentSlot = (short) 1;
        Animations.setValue(5, 0);
        Animations.setValue(4, 0);
        penalties[levelIndex] = 0;
    }

    private static void resetPieceTweens() {
        tweenPiece(4, 0);
        tweenPiece(5, 0);
    }

    static void movePieceUp() {
        Figures.moveUp(currentSlot);
        resetPieceTweens();
    }

    static void movePieceDown() {
        Figures.moveDown(currentSlot);
        resetPieceTweens();
    }

    static void movePieceLeft() {
        Figures.moveLeft(currentSlot);
        resetPieceTweens();
    }

    static void movePieceRight() {
        Figures.moveRight(currentSlot);
        resetPieceTweens();
    }

    static void tweenPiece(int tween, int target) {
        Animations.start(tween, 0, target, 100, (short) 1, (short) 28);
    }

    static void checkPiece(int piece) {
        // The first time a piece is detected in place it is marked, the sound plays, and the piece
        // tweens reset; later checks of the same piece do nothing.
        if (Figures.isPiecePlaced((short) piece) && !visitedSlots[piece]) {
            visitedSlots[piece] = true;
            playSound((short) 3);
            Animations.setValue(5, 0);
            Animations.setValue(4, 0);
        }
    }

    static void selectNextPiece() {
        currentSlot = nextFreePiece(currentSlot);
        Animations.setValue(5, 0);
        Animations.setValue(4, 0);
    }

    private static short nextFreePiece(short from) {
        // Steps to the next piece, wrapping past the last one to 1 so slot 0 is never chosen, and
        // skips placed pieces. At least one unplaced piece must remain for the recursion to end.
        if (from < Figures.pieceCount() - 1) {
            nextCell = (short) (from + 1);
        } else {
            nextCell = (short) 1;
        }
        if (visitedSlots[nextCell]) {
            nextFreePiece(nextCell);
        }
        return nextCell;
    }

    static boolean isPuzzleSolved() {
        // A solved board counts only while wait ticks remain.
        if (Figures.isSolved() && waitTicks > 0) {
            return true;
        }
        return false;
    }

    static void showIntroCard() {
        EventQueue.show((short) 202);
        EventQueue.show((short) 72);
    }

    static void hideIntroCard() {
        EventQueue.hide((short) 123);
        EventQueue.hide((short) 202);
        EventQueue.hide((short) 195);
        EventQueue.hide((short) 197);
        EventQueue.hide((short) 198);
        EventQueue.hide((short) 72);
        EventQueue.hide((short) 196);
        EventQueue.hide((short) 194);
    }

    static void playPuzzleDone() {
        Layout.setMode(262, 4);
        Layout.setDuration(262, (short) 80);
        Layout.setEndEvent(262, (short) 63);
        EventQueue.showAfter((short) 194, (short) 63, false);
    }

    static void schedulePuzzleTick() {
        Timers.setEvent(14, (short) 60);
        Timers.start(14, 100L);
    }

    static boolean isStageInGroup() {
        // phaseGroup / 2 names a track group: 0 is stages 0 to 2, 12 and 13; 1 is 3 to 5, 14 and
        // 15; 2 is 6 to 8, 18 and 19; 3 is 9 to 11, 16 and 17. phaseGroup 3 matches stage 4.
        gateFlag = false;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 12:
            case 13:
                gateFlag = phaseGroup / 2 == 0;
                break;
            case 3:
            case 4:
            case 5:
            case 14:
            case 15:
                gateFlag = phaseGroup / 2 == 1;
                break;
            case 6:
            case 7:
            case 8:
            case 18:
            case 19:
                gateFlag = phaseGroup / 2 == 2;
                break;
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
                gateFlag = phaseGroup / 2 == 3;
                break;
            default:
                break;
        }
        return gateFlag;
    }

    static TextString buildStageText() {
        stagePrompt = TextStack.EMPTY;
        // Base stages 0 to 11 read table 3 at stage + 26; every other stage uses its bonus entry
        // in table 40.
        switch (stage) {
            case 0:
                stagePrompt = Strings.get(3, 26);
                break;
            case 1:
                stagePrompt = Strings.get(3, 27);
                break;
            case 2:
                stagePrompt = Strings.get(3, 28);
                break;
            case 3:
                stagePrompt = Strings.get(3, 29);
                break;
            case 4:
                stagePrompt = Strings.get(3, 30);
                break;
            case 5:
                stagePrompt = Strings.get(3, 31);
                break;
            case 6:
                stagePrompt = Strings.get(3, 32);
                break;
            case 7:
                stagePrompt = Strings.get(3, 33);
                break;
            case 8:
                stagePrompt = Strings.get(3, 34);
                break;
            case 9:
                stagePrompt = Strings.get(3, 35);
                break;
            case 10:
                stagePrompt = Strings.get(3, 36);
                break;
            case 11:
                stagePrompt = Strings.get(3, 37);
                break;
            default:
                stagePrompt = Strings.get(40, bonusPromptIndex());
                break;
        }
        return stagePrompt;
    }

    static void showPrompt() {
        EventQueue.show((short) 135);
        EventQueue.show((short) 131);
    }

    static void hidePrompt() {
        EventQueue.hide((short) 135);
        EventQueue.hide((short) 131);
    }

    static void restoreAttempts() {
        // Copies the saved arrays back over the live attempt arrays.
        copyInto(attemptCounts, savedCounts);
        copyInto(attemptTotals, savedTotals);
    }

    private static void copyInto(int[] target, int[] source) {
        for (int i = 0; i < source.length; i++) {
            target[i] = source[i];
        }
    }

    static void applyTurn() {
        // Unless blocked, it spends one budget step, keeps the old budget in lastValue, scores
        // stepSize minus the penalty level (doubled under isDouble) and advances the timing by that
        // hit.
        Timing.configure(stage);
        if (!blocked) {
            budgetTicks--;
            lastValue = (short) Timing.getBudget(0);
            // With stepSize 4 and penalty level 1 the hit is 3, or 6 under isDouble; it is added
            // to this player's score.
            lastHit = stepSize - Timing.levelFor(penalties[levelIndex]);
            if (isDouble) {
                lastHit <<= 1;
            }
            scores[levelIndex] = scores[levelIndex] + lastHit;
            Timing.advance(lastHit);
        }
        // After three milestones, the last counts only once the budget has reached the full level.
        if (failCount == 3) {
            if (Timing.getBudget(0) >= Timing.level) {
                registerMilestone();
                return;
            }
        } else if (segmentOf(Timing.getBudget(0)) != segmentOf(lastValue) && segmentOf(Timing.getBudget(0)) > failCount && !partyGame) {
            registerMilestone();
        }
    }

    protected static int thresholdForPenalty() {
        // Picks the timing threshold for the current level's penalty step.
        return Timing.getThresholds()[Timing.levelFor(penalties[levelIndex])];
    }

    static int waitBarX() {
        // Scales the wait start less its quarter and offsets it by the item's left edge.
        return Timing.scaleA(waitStart - waitStart / 4) - Layout.areas[325][4];
    }

    static void resetTimeBudget() {
        timeBudget = Layout.areas[327][5];
    }

    static void showScoreScreen() {
        EventQueue.show((short) 232);
        EventQueue.show((short) 226);
        EventQueue.show((short) 222);
        EventQueue.show((short) 221);
        EventQueue.show((short) 223);
    }

    static void hideScoreScreen() {
        EventQueue.hide((short) 232);
        EventQueue.hide((short) 226);
        EventQueue.hide((short) 225);
        EventQueue.hide((short) 222);
        EventQueue.hide((short) 221);
        EventQueue.hide((short) 223);
        EventQueue.hide((short) 220);
    }

    static void playPenaltyBar() {
        Layout.setMode(318, 4);
        Layout.setDuration(318, (short) 100);
        // The bar animated is the one matching this player's stats count, so stats values must
        // stay within 0 to 3.
        Layout.setMode(barIds[stats[levelIndex]], 6);
        Layout.setDuration(barIds[stats[levelIndex]], (short) 100);
        Layout.setEndEvent(barIds[stats[levelIndex]], (short) 29);
        EventQueue.showAfter((short) 220, (short) 29, true);
    }

    static void scheduleScoreSound() {
        Timers.setEvent(21, (short) 66);
        Timers.start(21, 1000);
        EventQueue.showAfter((short) 208, (short) 66, false);
    }

    static void showTurnResult() {
        EventQueue.show((short) 231);
        // A zero hit gets a tween that stays still at the current budget position and the miss
        // item; any other hit shows the hit item.
        if (lastHit == 0) {
            Animations.start(10, Timing.scaleB(Timing.getBudget(0)), Timing.scaleB(Timing.getBudget(0)), hitVolume, (short) 2, (short) 65);
            EventQueue.show((short) 228);
        } else {
            EventQueue.show((short) 227);
        }
        EventQueue.show((short) 229);
        EventQueue.show((short) 219);
        EventQueue.show((short) 72);
        if (track != -1 && stage != -1) {
            EventQueue.show((short) 210);
            return;
        }
        EventQueue.show((short) 209);
    }

    static void hideTurnResult() {
        EventQueue.hide((short) 231);
        EventQueue.hide((short) 228);
        EventQueue.hide((short) 227);
        EventQueue.hide((short) 229);
        EventQueue.hide((short) 219);
        EventQueue.hide((short) 217);
        EventQueue.hide((short) 72);
        EventQueue.hide((short) 210);
        EventQueue.hide((short) 208);
        EventQueue.hide((short) 209);
        EventQueue.hide((short) 230);
    }

    static void placeScoreMarker() {
        Animations.setValue(10, Timing.scaleB(lastValue));
    }

    private static short segmentOf(int value) {
        // Integer segment of a budget value: with a level of 48 and stepSize 4, each segment is
        // 12, so 30 is in segment 2.
        return (short) (value / (Timing.level / stepSize));
    }

    static void playHitAnimation() {
        // hitVolume is the duration given to the score marker tween: 1500 normally, or 100 for a
        // zero hit, which skips the step animations.
        hitVolume = (short) 1500;
        if (lastHit == 0) {
            hitVolume = (short) 100;
            EventQueue.show((short) 217);
            return;
        }
        for (int i = 0; i < stepIds.length; i++) {
            if (i % 2 == 0) {
                setAnimation(stepIds[i], -1, 100);
            } else {
                setAnimation(stepIds[i], -1, 200);
            }
        }
        setAnimation(gridIds[stats[levelIndex]], -1, cellDelay);
        setAnimation((short) 368, -1, cellDelay);
        EventQueue.showAfter((short) 217, (short) 32, true);
        EventQueue.showAfter((short) 230, (short) 32, true);
    }

    static void animateScoreMarker() {
        EventQueue.hide((short) 227);
        Animations.start(10, Animations.offset(10), Timing.scaleB(Timing.getBudget(0)), hitVolume, (short) 2, (short) 65);
        EventQueue.showAfter((short) 228, (short) 65, true);
    }

    static void startWait() {
        // Both the wait start and the remaining ticks come from the stage's tick count before
        // timer 2 starts.
        waitStart = waitTicks = Timing.ticks[stage];
        Timers.start(2, 1300L);
    }

    static void startStageWait() {
        // Bonus stages wait a fixed 60 ticks instead of the stage's own count.
        if (isBonusStage()) {
            waitTicks = 60;
        } else {
            waitTicks = Timing.ticks[stage];
        }
        waitStart = waitTicks;
        Timers.start(2, 1300L);
        Screen.update();
    }

    static void playFadeIn(short sprite) {
        Layout.setMode(sprite, 1);
        Layout.setDuration(sprite, (short) 150);
        Layout.setEndEvent(sprite, (short) 46);
    }

    static int stageIconA() {
        // Uses the same stage groups as isStageInGroup; a stage outside them gives -1. stageIconB
        // does the same with its own ids.
        scoreCodeA = -1;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 12:
            case 13:
                scoreCodeA = 461;
                break;
            case 3:
            case 4:
            case 5:
            case 14:
            case 15:
                scoreCodeA = 515;
                break;
            case 6:
            case 7:
            case 8:
            case 18:
            case 19:
                scoreCodeA = 491;
                break;
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
                scoreCodeA = 528;
                break;
            default:
                break;
        }
        return scoreCodeA;
    }

    static int stageIconB() {
        scoreCodeB = -1;
        switch (stage) {
            case 0:
            case 1:
            case 2:
            case 12:
            case 13:
                scoreCodeB = 468;
                break;
            case 3:
            case 4:
            case 5:
            case 14:
            case 15:
                scoreCodeB = 516;
                break;
            case 6:
            case 7:
            case 8:
            case 18:
            case 19:
                scoreCodeB = 494;
                break;
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
                scoreCodeB = 531;
                break;
            default:
                break;
        }
        return scoreCodeB;
    }

    static boolean isCorrectSelected() {
        // True only when a pick exists, it is the correct offset 0 and wait ticks remain.
        if (selectedCells[0] != -1) {
            if (cellStates[selectedCells[0]] == 0 && waitTicks != 0) {
                return true;
            }
            return false;
        }
        return false;
    }

    static boolean isChoiceIndex(int index) {
        // Valid indexes are those below the stage's choice count from choiceCount; stages without
        // choices allow none.
        eligible = false;
        switch (stage) {
            case 0:
                eligible = index < 2;
                break;
            case 1:
                eligible = index < 4;
                break;
            case 2:
                eligible = index < 4;
                break;
            case 5:
                eligible = index < 3;
                break;
            case 7:
                eligible = index < 3;
                break;
            default:
                break;
        }
        return eligible;
    }

    static boolean isRowOverflow(int index) {
        // Compares the bottom of the list area with the bottom of the row at index, one line
        // height below where the row starts.
        cellWidth = Fonts.height((short) 1) + 2;
        if (Layout.areas[474][4] + Layout.areas[474][6] < rowY(index, cellRow) + cellWidth) {
            return true;
        }
        return false;
    }

    static boolean isGridTooTall() {
        // True when all rows together are at least as tall as the grid area.
        if (choiceCount() * Layout.areas[481][6] >= Layout.areas[473][6]) {
            return true;
        }
        return false;
    }

    static void loadAnswerFigure() {
        // The answer entry is stored as a number and offset past the first two figure groups, so
        // it selects a figure from the third group.
        Figures.setup((short) (Integer.parseInt(Strings.get(choiceTable(stage), cellValueA).toString()) + Figures.groupSizeA + Figures.groupSizeB), 527);
    }

    static void resetChoices() {
        // Sizes the answer order for the current stage; stages without choices get an empty array.
        cellStates = new short[choiceCount()];
        cellValueA = (short) 0;
    }

    static void shuffleChoices() {
        // Every slot starts at -1 so the uniqueness checks below see only values already placed.
        for (int i = 0; i < choiceCount(); i++) {
            cellStates[i] = (short) -1;
        }
        // If slot 0 happens to draw 0, the correct answer is already placed and filling starts at
        // slot 1.
        startIndex = 1;
        cellStates[0] = (short) Math.abs(random.nextInt() % choiceCount());
        // Otherwise 0 is placed in a random later slot and slot 0 is redrawn too; since
        // uniqueChoice never returns 0, slot 0 then gets a wrong answer.
        if (cellStates[0] != 0) {
            startIndex = 0;
            randomIndexA = (short) (Math.abs(random.nextInt() % (choiceCount() - 1)) + 1);
            cellStates[randomIndexA] = (short) 0;
        }
        // Slots holding 0 are skipped, and the rest receive distinct values from 1 to count - 1.
        // With four choices one result is 2, 0, 3, 1.
        for (int index = startIndex; index < choiceCount(); index++) {
            if (cellStates[index] != 0) {
                cellStates[index] = uniqueChoice(index, choiceCount() - 1);
            }
        }
    }

    // draws again until the value is not among the first count choices
    private static short uniqueChoice(int count, int range) {
        boolean found;
        // Draws 1 to range and checks it against the first count slots; the recursion leaves its
        // accepted draw in randomValue.
        randomValue = (short) (Math.abs(random.nextInt() % range) + 1);
        short value = randomValue;
        int limit = count;
        int index = 0;
        while (true) {
            if (index >= limit) {
                found = false;
                break;
            } else if (cellStates[index] == value) {
                found = true;
                break;
            } else {
                index++;
            }
        }
        if (found) {
            uniqueChoice(count, range);
        }
        return randomValue;
    }

    static void measureChoices() {
        costA = Layout.areas[473][6];
        costB = Layout.areas[474][6];
        costStep = Layout.areas[481][6];
    }

    static void nextChoice() {
        // Stops at the last row and keeps the old row in lastRowIndex for redraws.
        if (rowIndex < choiceCount() - 1) {
            lastRowIndex = rowIndex;
            rowIndex++;
        }
    }

    static void previousChoice() {
        if (rowIndex > 0) {
            lastRowIndex = rowIndex;
            rowIndex--;
        }
    }

    static short choiceCount() {
        countResult = (short) 0;
        switch (stage) {
            case 0:
                countResult = (short) 2;
                break;
            case 1:
                countResult = (short) 4;
                break;
            case 2:
                countResult = (short) 4;
                break;
            case 5:
                countResult = (short) 3;
                break;
            case 7:
                countResult = (short) 3;
                break;
            default:
                break;
        }
        return countResult;
    }

    private static void scheduleCursorSound() {
        Timers.setEvent(24, (short) 51);
        Timers.start(24, 2000L);
    }

    static void scrollChoiceUp() {
        scheduleCursorSound();
        // Works out the cursor's grid row and moves tween 13 to its position; the up arrow returns
        // unless the cursor is in the first row.
        cellRow = cellRowOf(rowIndex);
        EventQueue.refresh((short) 243);
        Timers.start(3, 300L);
        EventQueue.showAfter((short) 236, (short) 24, false);
        Animations.setValue(13, rowY(rowIndex, cellRow));
        if (cellRow != 0) {
            EventQueue.showAfter((short) 237, (short) 32, true);
        }
    }

    static void scrollChoiceDown() {
        scheduleCursorSound();
        cellRow = cellRowOf(rowIndex);
        EventQueue.refresh((short) 243);
        Timers.start(3, 300L);
        EventQueue.showAfter((short) 238, (short) 24, false);
        Animations.setValue(13, rowY(rowIndex, cellRow));
        // The down arrow returns unless the cursor is in row rowCount.
        if (cellRow != rowCount) {
            EventQueue.showAfter((short) 235, (short) 32, true);
        }
    }

    static int cellRowOf(int index) {
        // Treats every row as wide as row 0: with rowEnd[0] = 3, index 9 is in row 2.
        return index / (rowEnd[0] + 1);
    }

    static int countCellsInRow(int row) {
        rowCountResult = (short) 0;
        // Counts indexes from rowStart to rowEnd inclusive; a row outside 0 to rowCount counts as
        // 0.
        if (row >= 0 && row <= rowCount) {
            for (int i = rowStart[row]; i <= rowEnd[row]; i++) {
                rowCountResult++;
            }
        }
        return rowCountResult;
    }

    static void clearSelection() {
        selectionCount = (short) 0;
        selectedCells[0] = (short) -1;
        selectedCells[1] = (short) -1;
    }

    static void showChoices() {
        EventQueue.show((short) 251);
        EventQueue.show((short) 244);
        EventQueue.show((short) 249);
        EventQueue.show((short) 189);
        EventQueue.show((short) 267);
        EventQueue.show((short) 268);
        EventQueue.show((short) 243);
        EventQueue.show((short) 251);
        EventQueue.show((short) 242);
    }

    static void hideChoices() {
        EventQueue.hide((short) 251);
        EventQueue.hide((short) 244);
        EventQueue.hide((short) 249);
        EventQueue.hide((short) 243);
        EventQueue.hide((short) 245);
        EventQueue.hide((short) 189);
        EventQueue.hide((short) 241);
        EventQueue.hide((short) 242);
        EventQueue.hide((short) 267);
        EventQueue.hide((short) 268);
        EventQueue.hide((short) 243);
        EventQueue.hide((short) 251);
        EventQueue.hide((short) 233);
        EventQueue.hide((short) 178);
        EventQueue.hide((short) 177);
        EventQueue.hide((short) 188);
        EventQueue.hide((short) 190);
        EventQueue.hide((short) 186);
        EventQueue.hide((short) 187);
        hideChoiceArrows();
    }

    static void revealAnswer() {
        EventQueue.hide((short) 241);
        // Offset 0 marks the right answer, so the first pick gets the correct sprite and anything
        // else the wrong one.
        if (cellStates[selectedCells[0]] == 0) {
            selectCell(correctSprite);
        } else {
            selectCell(wrongSprite);
        }
        EventQueue.showAfter((short) 233, (short) 45, true);
    }

    private static void selectCell(int sprite) {
        selectedIds[0] = (short) sprite;
        // The chosen sprite is kept in selectedIds[0], and its start is tied to event 100.
        Layout.setRepeat(sprite, -2);
        Layout.setStartEvent((short) sprite, (short) 100);
    }

    static TextString choiceText(int index) {
        rowText = TextStack.EMPTY;
        switch (stage) {
            case 0:
                // Each question's answers take count consecutive entries with the correct one
                // first. For stage 1 with question 2, the row showing offset 3 reads entry 4 * 2 +
                // 3 = 11. Stage 0 looks up a second table through the first.
                rowText = Strings.get(4, Integer.valueOf(Strings.get(33, 2 * cellValueA + cellStates[index]).toString()).intValue());
                break;
            case 1:
                rowText = Strings.get(31, 4 * cellValueA + cellStates[index]);
                break;
            case 2:
                rowText = Strings.get(35, 4 * cellValueA + cellStates[index]);
                break;
            case 5:
                rowText = Strings.get(39, 3 * cellValueA + cellStates[index]);
                break;
            case 7:
                rowText = Strings.get(37, 3 * cellValueA + cellStates[index]);
                break;
            default:
                break;
        }
        return rowText;
    }

    static int rowY(int index, int row) {
        // Starts at the list top and adds one costStep for each index past the row start: with a
        // top of 50, step 12 and row start 4, index 6 gives 74 plus cellOffset.
        cellX = Layout.areas[474][4];
        for (int i = rowStart[row]; i < index; i++) {
            cellX += costStep;
        }
        return cellOffset + cellX;
    }

    static int rowTextY(int index, int row) {
        // Centers one text line in the row height, then shifts it down three pixels.
        return rowY(index, row) + Layout.areas[475][6] / 2 - (Fonts.height((short) 1) + 2) / 2 + 3;
    }

    static int choiceTable(int stageId) {
        keyCodeResult = 0;
        switch (stageId) {
            case 0:
                keyCodeResult = 32;
                break;
            case 1:
                keyCodeResult = 30;
                break;
            case 2:
                keyCodeResult = 34;
                break;
            case 5:
                keyCodeResult = 38;
                break;
            case 7:
                keyCodeResult = 36;
                break;
            default:
                break;
        }
        return keyCodeResult;
    }

    static boolean isBaseStage(int stageId) {
        if (stageId < 12) {
            return true;
        }
        return false;
    }

    static void hideChoiceArrows() {
        EventQueue.hide((short) 237);
        EventQueue.hide((short) 238);
        EventQueue.hide((short) 240);
        EventQueue.hide((short) 235);
        EventQueue.hide((short) 236);
        EventQueue.hide((short) 239);
    }

    static void showChoiceArrows() {
        // Arrows are used only when there is more than one row; the up arrow flashes unless the
        // cursor is in the first row, the down arrow unless it is in the last.
        if (rowCount >= 1) {
            scheduleCursorSound();
            Layout.setMode(463, -1);
            Layout.setDuration(463, (short) 100);
            Layout.setMode(462, -1);
            Layout.setDuration(462, (short) 100);
            EventQueue.show((short) 240);
            if (cellRow != 0) {
                EventQueue.showAfter((short) 237, (short) 32, true);
            } else {
                EventQueue.show((short) 240);
            }
            EventQueue.show((short) 239);
            if (cellRow < rowCount) {
                EventQueue.showAfter((short) 235, (short) 32, true);
                return;
            }
            EventQueue.show((short) 239);
        }
    }

    static boolean isAnswerComplete() {
        // Done once the built text is as long as the target, whatever its letters.
        if (selectedText.getLength() == targetText.getLength()) {
            return true;
        }
        return false;
    }

    static boolean isAnswerCorrect() {
        // Exact comparison of the text contents, case included.
        if (targetText.toString().compareTo(selectedText.toString()) == 0) {
            return true;
        }
        return false;
    }

    static void showWordScreen() {
        EventQueue.show((short) 189);
        EventQueue.show((short) 267);
        EventQueue.show((short) 268);
        EventQueue.show((short) 148);
        EventQueue.show((short) 147);
        EventQueue.show((short) 145);
        EventQueue.show((short) 137);
    }

    static void hideWordScreen() {
        EventQueue.hide((short) 189);
        EventQueue.hide((short) 190);
        EventQueue.hide((short) 267);
        EventQueue.hide((short) 268);
        EventQueue.hide((short) 148);
        EventQueue.hide((short) 147);
        EventQueue.hide((short) 145);
        EventQueue.hide((short) 139);
        EventQueue.hide((short) 144);
        EventQueue.hide((short) 143);
        EventQueue.hide((short) 140);
        EventQueue.hide((short) 142);
        EventQueue.hide((short) 141);
        EventQueue.hide((short) 137);
        EventQueue.hide((short) 136);
        EventQueue.hide((short) 138);
        EventQueue.hide((short) 186);
        EventQueue.hide((short) 187);
    }

    static void resetWordIndex() {
        cellValueB = (short) 0;
    }

    static void setupWord() {
        cursorPos = (short) 0;
        keyText = TextStack.EMPTY;
        // The first condition changes nothing: only stage 10 reads the key from its row of three
        // entries (index * 3 + 1); other stages use the entry at the index itself.
        if (stage != 9 && stage == 10) {
            keyText = Strings.get(wordTable(), cellValueB * 3 + 1);
        } else {
            keyText = Strings.get(wordTable(), cellValueB);
        }
        usedFlags = new boolean[keyText.getLength()];
        clearUsedFlags();
        // The buffer is emptied before each branch, so the stage 10 copy below always runs when
        // the key is not empty.
        workBuffer.setLength(0);
        if (stage == 10) {
            TextString source = keyText;
            // Stage 10 shows the key unchanged; other stages scramble it.
            if (workBuffer.isEmpty() && !source.isEmpty()) {
                workBuffer.setLength(source.getLength());
                for (int i = 0; i < source.getLength(); i++) {
                    workBuffer.setCharAt(i, source.charAt(i));
                }
            }
        } else {
            // scramble the letters, keeping blanks where they are
            clearUsedFlags();
            workBuffer.setLength(keyText.getLength());
            for (int i = 0; i < keyText.getLength(); i++) {
                if (isKeySpace(i)) {
                    workBuffer.setCharAt(i, TextStack.SPACE.charAt(0));
                    usedFlags[i] = true;
                } else {
                    pickedIndex = pickUnusedIndex();
                    workBuffer.setCharAt(i, keyText.charAt(pickedIndex));
                }
            }
            // Flags set while scrambling are cleared, so afterwards they only record letters the
            // player has taken.
            clearUsedFlags();
        }
        selectedText = TextStack.EMPTY;
        // The target is the third entry of the row for stage 10, the key itself for stage 11, and
        // the key reversed for every other stage.
        if (stage == 10) {
            targetText = Strings.get(wordTable(), cellValueB * 3 + 2);
        } else if (stage == 11) {
            targetText = Strings.get(wordTable(), cellValueB);
        } else {
            reversedText.setLength(keyText.getLength());
            for (int i = 0; i < keyText.getLength(); i++) {
                reversedText.setCharAt(keyText.getLength() - 1 - i, keyText.charAt(i));
            }
            targetText = reversedText;
        }
        // Centers the letter row: with a field width of 120, 6 letters and a letter width of 11,
        // the step is 10 and the row starts at 60 - 30 = 30. textStartX centers the target the
        // same way.
        fieldLeft = Layout.areas[544][5] / 2 - keyText.getLength() * (Layout.areas[545][5] - 1) / 2;
        rowBaseY = Layout.areas[544][4];
        rowStepY = Layout.areas[544][4] + 1;
        textStartX = Layout.areas[546][5] / 2 - targetText.getLength() * (Layout.areas[547][5] - 1) / 2;
        targetBaseY = Layout.areas[546][4];
        hintY = Layout.areas[548][4];
    }

    private static void clearUsedFlags() {
        for (int i = 0; i < keyText.getLength(); i++) {
            usedFlags[i] = false;
        }
    }

    // draws again until an unused, non-blank position is found
    private static int pickUnusedIndex() {
        // Draws positions until one is neither blank nor already taken, then marks it; the
        // recursion leaves the result in pickedSlot. Every non-blank position must still be free
        // enough for the draw to finish.
        if (!isKeySpace(pickedSlot = Search.random(keyText.getLength() - 1)) && !usedFlags[pickedSlot]) {
            usedFlags[pickedSlot] = true;
        } else {
            pickUnusedIndex();
        }
        return pickedSlot;
    }

    private static boolean isKeySpace(int index) {
        // Formats the key character through the shared scratch and compares it with the space
        // text.
        if (TextStack.SPACE.compareTo(formatChar(keyText.charAt(index))) == 0) {
            return true;
        }
        return false;
    }

    static int wordTable() {
        // Stage 9 uses table 27, stage 11 table 29, and every other stage table 28.
        if (stage == 9) {
            textSet = 27;
        } else if (stage == 11) {
            textSet = 29;
        } else {
            textSet = 28;
        }
        return textSet;
    }

    static int targetCharX(int index) {
        return textStartX + (Layout.areas[547][5] - 1) * index;
    }

    static void cursorNext() {
        // Steps right, wraps past the end to -1 so the next step lands on 0, and keeps stepping
        // over taken or blank letters. At least one free, non-blank letter must remain for this to
        // stop.
        if (cursorPos <= keyText.getLength() - 1) {
            cursorPos++;
        }
        // The wrap goes to -1 rather than 0 because the recursive call increments before checking.
        if (cursorPos > keyText.getLength() - 1) {
            cursorPos = (short) -1;
            cursorNext();
            return;
        }
        if (usedFlags[cursorPos]) {
            cursorNext();
            return;
        }
        if (isBufferSpace(cursorPos)) {
            cursorNext();
        }
    }

    static void cursorPrevious() {
        // Mirror of cursorNext: wrapping sets the length, so the next step lands on the last
        // letter.
        if (cursorPos >= 0) {
            cursorPos--;
        }
        if (cursorPos < 0) {
            cursorPos = (short) keyText.getLength();
            cursorPrevious();
            return;
        }
        if (usedFlags[cursorPos]) {
            cursorPrevious();
            return;
        }
        if (isBufferSpace(cursorPos)) {
            cursorPrevious();
        }
    }

    static void moveCursorMarker() {
        EventQueue.hide((short) 141);
        // Slides tween 15 to the cursor's letter offset, which is position times letter width
        // minus one, and shows the marker when event 83 fires.
        Animations.start(15, Animations.offset(15), (Layout.areas[545][5] - 1) * cursorPos, 100, (short) 1, (short) 83);
        EventQueue.showAfter((short) 136, (short) 83, true);
    }

    static void holdCursorMarker() {
        EventQueue.hide((short) 141);
        Animations.start(15, Animations.offset(15), Animations.offset(15), 10, (short) 1, (short) 83);
    }

    private static boolean isBufferSpace(int index) {
        if (TextStack.SPACE.compareTo(formatChar(workBuffer.charAt(index))) == 0) {
            return true;
        }
        return false;
    }

    static void removeLastChar() {
        // A trailing auto-inserted space is dropped first, so removing after "AB " takes away "B",
        // not the space.
        if (selectedText.getLength() > 0) {
            if (formatChar(selectedText.charAt(selectedText.getLength() - 1)).compareTo(TextStack.SPACE) == 0) {
                selectedText = selectedText.slice(0, selectedText.getLength() - 1);
            }
            // prefixLength is what remains after the last character is removed, kept at least 0.
            if ((prefixLength = (short) (selectedText.getLength() - 1)) < 0) {
                prefixLength = (short) 0;
            }
            TextString last = selectedText.slice(prefixLength, selectedText.getLength());
            int i = 0;
            int found;
            while (true) {
                if (i >= workBuffer.getLength()) {
                    found = -1;
                    break;
                }
                // Finds the first taken buffer letter equal to the removed one and frees it; the
                // cursor moves there. A removed letter always came from a taken slot, so a match
                // is expected.
                if (last.compareTo(formatChar(workBuffer.charAt(i))) == 0 && usedFlags[i]) {
                    found = i;
                    break;
                }
                i++;
            }
            cursorPos = (short) found;
            usedFlags[cursorPos] = false;
            selectedText = selectedText.slice(0, prefixLength);
            EventQueue.refresh((short) 143);
            EventQueue.refresh((short) 140);
        }
    }

    static void appendSelectedChar() {
        // Takes the letter under the cursor and marks its position as used.
        selectedText = selectedText.plus(formatChar(workBuffer.charAt(cursorPos)));
        usedFlags[cursorPos] = true;
        // If the target's next character is a space, it is added automatically so the player never
        // has to pick blanks.
        if (!isAnswerComplete() && targetText.slice(selectedText.getLength(), selectedText.getLength() + 1).compareTo(TextStack.SPACE) == 0) {
            selectedText = selectedText.plus(TextStack.SPACE);
        }
    }

    static void updateDetailCode() {
        detailCode = 0;
        switch (stage) {
            case 9:
                detailCode = 7;
                return;
            case 10:
                detailCode = 1;
                return;
            case 11:
                detailCode = 9;
                break;
            default:
                break;
        }
    }

    static char stepCharBack(char c) {
        // Spaces stay as they are; any other character moves one step back in alphabet entry 2 of
        // table 2, and the first entry wraps to the last.
        if (c == ' ') {
            return c;
        }
        Strings.load(2, true);
        scanText = Strings.get(2, 2);
        for (scanIndex = scanText.getLength() - 1; scanIndex >= 0; scanIndex--) {
            if (c == scanText.charAt(scanIndex)) {
                break;
            }
        }
        // A character that is not found ends the scan at -1, and this step then makes it -2, so it
        // also wraps to the last entry.
        scanIndex--;
        if (scanIndex < 0) {
            scanIndex = scanText.getLength() - 1;
        }
        return scanText.charAt(scanIndex);
    }

    static short nextLevelIndex() {
        wrapIndex = levelIndex;
        // Cycles through 0 to levelCount - 1: with 3 players, index 2 goes to 0 and
        // previousLevelIndex takes 0 to 2.
        if (levelIndex >= levelCount - 1) {
            wrapIndex = (short) 0;
        } else {
            wrapIndex++;
        }
        return wrapIndex;
    }

    static short previousLevelIndex() {
        wrapIndex = levelIndex;
        if (levelIndex == 0) {
            wrapIndex = (short) (levelCount - 1);
        } else {
            wrapIndex--;
        }
        return wrapIndex;
    }

    static void buildTurnPrompt() {
        // The previous player's name is pushed before the current one, and the template fills its
        // slots in that order.
        TextStack.pushString(levelNames[previousLevelIndex()]);
        TextStack.pushString(levelNames[levelIndex]);
        promptA = TextStack.render(Strings.get(19, 22));
    }

    static void buildHintResult() {
        TextStack.pushString(levelNames[previousLevelIndex()]);
        TextStack.pushString(levelNames[levelIndex]);
        hintResult = TextStack.render(Strings.get(19, 36));
    }

    // insertion sort of the players by score, highest first
    static void sortByScore() {
        // The order is zeroed first; each player i then goes into the first place whose score it
        // matches or beats. Scores 5, 9, 7 give 1, 2, 0.
        for (int i = 0; i < sortedOrder.length; i++) {
            sortedOrder[i] = (short) 0;
        }
        for (int i = 0; i < sortedOrder.length; i++) {
            int current = i;
            int j = 0;
            int insertAt;
            while (true) {
                if (j >= current) {
                    insertAt = current;
                    break;
                }
                // Using >= puts a later player ahead of an earlier one with the same score.
                if (scores[current] >= scores[sortedOrder[j]]) {
                    insertAt = j;
                    break;
                }
                j++;
            }
            int player = i;
            int position = insertAt;
            for (int k = sortedOrder.length - 1; k > position; k--) {
                sortedOrder[k] = sortedOrder[k - 1];
                // Each shifted and placed entry is also copied into sortScratch, the array that
                // syncGame saves and restores.
                sortScratch[k] = sortedOrder[k];
            }
            sortedOrder[position] = (short) player;
            sortScratch[position] = sortedOrder[position];
        }
    }

    static void centerGrid() {
        // Centers levelCount grid cells of the item's width on the screen width.
        gridStartX = Screen.height / 2 - Layout.areas[337][6] * levelCount / 2;
    }

    static void showRanking() {
        EventQueue.show((short) 207);
        EventQueue.show((short) 205);
        EventQueue.show((short) 72);
    }

    static void hideRanking() {
        EventQueue.hide((short) 207);
        EventQueue.hide((short) 205);
        EventQueue.hide((short) 72);
    }

    private static void registerMilestone() {
        // One more quarter of the chart is crossed, and the ranking needs a new sort.
        failCount++;
        sortPending = true;
    }

    static void buildResultText() {
        resultText = Strings.get(19, 28);
    }

    static void showSummary() {
        EventQueue.show((short) 204);
        EventQueue.show((short) 72);
    }

    static void hideSummary() {
        EventQueue.hide((short) 204);
        EventQueue.hide((short) 203);
        EventQueue.hide((short) 72);
    }

    static void showResultCard() {
        EventQueue.show((short) 18);
        EventQueue.show((short) 75);
        EventQueue.show((short) 74);
    }

    static void hideResultCard() {
        EventQueue.hide((short) 18);
        EventQueue.hide((short) 75);
        EventQueue.hide((short) 74);
        EventQueue.hide((short) 211);
    }

    static void showResultParts() {
        EventQueue.show((short) 18);
        EventQueue.show((short) 216);
        EventQueue.show((short) 79);
        EventQueue.show((short) 215);
    }

    static void hideResultParts() {
        EventQueue.hide((short) 216);
        EventQueue.hide((short) 213);
        EventQueue.hide((short) 212);
        EventQueue.hide((short) 215);
        EventQueue.hide((short) 214);
        EventQueue.hide((short) 211);
        EventQueue.hide((short) 18);
    }

    static void hideTutorialPointers() {
        EventQueue.hide((short) 83);
        EventQueue.hide((short) 82);
        EventQueue.hide((short) 81);
        EventQueue.hide((short) 80);
        EventQueue.hide((short) 90);
        EventQueue.hide((short) 89);
        EventQueue.hide((short) 88);
        EventQueue.hide((short) 87);
        EventQueue.hide((short) 86);
        EventQueue.hide((short) 84);
        EventQueue.hide((short) 85);
    }

    static void resetIcons() {
        iconIndex = 0;
        Animations.setValue(20, 0);
    }

    static void buildLabel() {
        // A party game shows only a label. Otherwise it animates one step sprite per counted step,
        // starting from baseSpriteId.
        if (partyGame) {
            labelText = Strings.get(19, 24);
        } else {
            for (int i = 0; i < stepCountA + stepCountB; i++) {
                Layout.animate(baseSpriteId + i, 139, -1, 500);
            }
            EventQueue.showAfter((short) 211, (short) 32, false);
            labelText = Strings.get(19, 29);
        }
        // Centers the step icons in their box: the left edge plus half the width, minus half of
        // the icons' total width.
        rowStartX = Layout.areas[405][3] + Layout.areas[405][5] / 2 - (stepCountA + stepCountB) * Layout.areas[406][5] / 2;
    }

    static void playGridAnimations() {
        setAnimation(gridIds[stats[levelIndex]], -1, cellDelay);
        setAnimation((short) 409, -1, 300);
        setAnimation((short) 410, -1, cellDelay);
        setAnimation((short) 408, -1, 300);
        setAnimation((short) 407, -1, cellDelay);
    }

    static void slideIn(int tween, short sprite, short event) {
        // Moves the tween from the item's top to its bottom edge over 1000, then raises the given
        // event.
        Animations.start(tween, Layout.areas[sprite][4], Layout.areas[sprite][4] + Layout.areas[sprite][6], 1000, (short) 2, event);
    }

    static void advanceIcon() {
        // Slides tween 20 by the current icon's width and shows the next item on event 54;
        // iconIndex must stay within the five icon ids.
        Animations.start(20, Animations.offset(20), Animations.offset(20) + Layout.areas[iconIds[iconIndex]][5], 500, (short) 2, (short) 54);
        EventQueue.showAfter((short) 85, (short) 54, true);
    }

    static void tallySteps() {
        // With 20 budget steps left, totalSteps is 40 and stepsPerRow 6; the moves added to the
        // total are stepsPerRow plus the fail count.
        totalSteps = budgetTicks << 1;
        stepsPerRow = budgetTicks / 3;
        prevTotalSteps = totalSteps;
        stepCountA = stepsPerRow;
        stepCountB = failCount;
        totalMoves = totalMoves + stepsPerRow + failCount;
    }

    // create is true when the record is new and its defaults are set before syncing
    public static void syncRecord(short record, boolean create) {
        // New records get defaults first: record 0 gets default names, scores and cleared
        // attempts, record 1 a language choice, and records 2 and 3 are cleared and rechecked.
        if (create) {
            switch (record) {
                case 0: {
                    for (int i = 0; i < highScoreNames.length; i++) {
                        highScoreNames[i] = Strings.get(14, i);
                    }
                    // Default high scores in falling order, one for each of the five places.
                    int[] defaults = new int[]{50, 40, 30, 25, 20};
                    for (int i = 0; i < highScores.length; i++) {
                        highScores[i] = defaults[i];
                    }
                    for (int i = 0; i < 4; i++) {
                        attemptCounts[i] = 0;
                        attemptTotals[i] = 0;
                    }
                    syncHighScores();
                    return;
                }
                case 1:
                    // The language picked with -1 (the phone's own) is stored before the
                    // options are synced.
                    language = Strings.selectLanguage(-1);
                    syncOptions();
                    return;
                case 2:
                    resetRecord((short) 2);
                    return;
                case 3:
                    resetRecord((short) 3);
                    return;
                case 4:
                    syncCells();
                    break;
                default:
                    break;
            }
            return;
        }
        switch (record) {
            case 0:
                syncHighScores();
                return;
            case 1:
                syncOptions();
                return;
            case 2:
                syncGame();
                return;
            case 3:
                syncGame();
                return;
            case 4:
                syncCells();
                break;
            default:
                break;
        }
    }

    static void resetRecord(short record) {
        // Clears the record, then refreshes its unlocked flag from whether it still exists.
        Settings.clear(record);
        checkRecord(record);
    }

    private static void syncHighScores() {
        // Each field is passed through Settings in turn and replaced by what it returns; this
        // sequence of calls defines the record, so reorder it only together with any saved data.
        for (int i = 0; i < highScoreNames.length; i++) {
            highScoreNames[i] = new TextString(Settings.syncString(highScoreNames[i] == null ? null : highScoreNames[i].toString()));
        }
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = Settings.syncInt(highScores[i]);
        }
        // Every track's attempt pair is synced, so the record keeps one length whatever the track.
        for (int i = 0; i < 4; i++) {
            attemptCounts[i] = Settings.syncInt(attemptCounts[i]);
            attemptTotals[i] = Settings.syncInt(attemptTotals[i]);
        }
        totalMoves = Settings.syncInt(totalMoves);
    }

    private static void syncOptions() {
        // The synced language is both set with setLanguage and passed to
        // selectLanguage.
        letterCase = Settings.syncShort(letterCase);
        Player.setEnabled(Settings.syncBoolean(Player.isEnabled()));
        Strings.setLanguage(language = Settings.syncInt(language));
        Strings.selectLanguage(language);
        hintsEnabled = Settings.syncBoolean(hintsEnabled);
        soundOn = Settings.syncBoolean(soundOn);
    }

    private static void syncGame() {
        // levelCount is synced first because it bounds the name and stats loops; it must stay at
        // most 4, the size of those arrays.
        levelCount = Settings.syncShort(levelCount);
        for (int i = 0; i < levelCount; i++) {
            stats[i] = Settings.syncInt(stats[i]);
            if (levelNames[i] == null) {
                levelNames[i] = Settings.syncString(TextStack.SPACE.toString());
            } else {
                levelNames[i] = Settings.syncString(levelNames[i]);
            }
        }
        levelIndex = Settings.syncShort(levelIndex);
        dirtyFlag = Settings.syncBoolean(dirtyFlag);
        for (int i = 0; i < 12; i++) {
            cellsReady[i] = Settings.syncBoolean(cellsReady[i]);
        }
        for (int i = 0; i < 4; i++) {
            barsOn[i] = Settings.syncBoolean(barsOn[i]);
        }
        timerA = Settings.syncInt(timerA);
        partyGame = Settings.syncBoolean(partyGame);
        budgetTicks = Settings.syncShort(budgetTicks);
        failCount = Settings.syncInt(failCount);
        totalSteps = Settings.syncInt(totalSteps);
        stepsPerRow = Settings.syncInt(stepsPerRow);
        lastValue = Settings.syncShort(lastValue);
        for (int i = 0; i < 4; i++) {
            scores[i] = Settings.syncInt(scores[i]);
        }
        pendingHint = Settings.syncBoolean(pendingHint);
        idleFlag = Settings.syncBoolean(idleFlag);
        // sortedOrder is reallocated only when missing or sized differently from levelCount.
        if (sortedOrder == null) {
            sortedOrder = new short[levelCount];
        } else if (sortedOrder.length != levelCount) {
            sortedOrder = new short[levelCount];
        }
        // All four scratch entries are synced, but only the first levelCount are copied into
        // sortedOrder.
        for (int i = 0; i < sortScratch.length; i++) {
            sortScratch[i] = Settings.syncShort(sortScratch[i]);
        }
        for (int i = 0; i < sortedOrder.length; i++) {
            sortedOrder[i] = sortScratch[i];
        }
        // The timing samples and order widths are synced only while play is active, after partyGame
        // has been restored above.
        if (isActive()) {
            for (int i = 0; i < sampleValues.length; i++) {
                sampleValues[i] = Settings.syncShort(sampleValues[i]);
            }
            sampleCount = Settings.syncShort(sampleCount);
            orderA = Settings.syncInt(orderA);
            orderB = Settings.syncInt(orderB);
            orderC = Settings.syncInt(orderC);
            orderD = Settings.syncInt(orderD);
        }
        // The saved game keeps its attempts in the snapshot that restoreAttempts copies back.
        for (int i = 0; i < 4; i++) {
            savedCounts[i] = Settings.syncInt(attemptCounts[i]);
            savedTotals[i] = Settings.syncInt(attemptTotals[i]);
        }
    }

    private static void syncCells() {
        // Syncs the twelve cell flags and then the move total, in that order.
        for (int i = 0; i < 12; i++) {
            cellEnabled[i] = Settings.syncBoolean(cellEnabled[i]);
        }
        totalMoves = Settings.syncInt(totalMoves);
    }

    static void checkRecord(short record) {
        // The flag mirrors whether the record exists right now; it is not updated when a record is
        // later written.
        unlocked[record] = Settings.exists(record);
    }

    public static boolean isSlotThreeUnlocked() {
        return unlocked[3];
    }

    public static boolean isSlotTwoUnlocked() {
        return unlocked[2];
    }

    public static boolean insertHighScore() {
        // Works only for player 0. For scores 50, 40, 30, 25, 20 and a new 35, the rank is 2, and
        // the table becomes 50, 40, 35, 30, 25.
        if (highScoreRank(0) != -1) {
            int rank = highScoreRank(0);
            for (int i = highScoreNames.length - 1; i > rank; i--) {
                highScoreNames[i] = highScoreNames[i - 1];
                highScores[i] = highScores[i - 1];
            }
            highScoreNames[rank] = new TextString(levelNames[0]);
            highScores[rank] = scores[0];
            return true;
        }
        return false;
    }

    static int highScoreRank(int player) {
        // Returns the first place the player's score matches or beats, so ties go above the
        // existing entry, or -1 if it beats none.
        for (int i = 0; i < highScores.length; i++) {
            if (scores[player] >= highScores[i]) {
                return i;
            }
        }
        return -1;
    }

    private static void scheduleMusicEnd(int delay) {
        Timers.setEvent(4, (short) 90);
        Timers.start(4, delay);
    }

    protected static void setMusicEnabled(boolean enabled) {
        Player.setEnabled(enabled);
    }

    protected static boolean isMusicEnabled() {
        return Player.isEnabled();
    }

    protected static short currentSound() {
        return soundCode;
    }

    static void playSound(short sound) {
        // Stores the code before playing; several sounds also arm timer 4 to raise event 90 after
        // a delay.
        soundCode = sound;
        switch (sound) {
            case 0:
            case 1:
                Player.play(sound);
                return;
            case 2:
            case 4:
                Timers.setEvent(4, (short) 90);
                // Sounds 2 and 4 arm timer 4 with a delay far longer than the short ones below.
                Timers.start(4, 86400000L);
                Player.play(sound);
                return;
            case 3:
                Player.play(sound);
                scheduleMusicEnd(3000);
                return;
            case 5:
                Player.play(sound);
                scheduleMusicEnd(4000);
                return;
            case 6:
            case 7:
                Player.play(sound);
                return;
            case 8:
            case 9:
            case 10:
            case 11:
                Player.play(sound);
                scheduleMusicEnd(750);
                return;
            case 12:
            case 13:
                Player.play(sound);
                return;
            case 14:
            case 15:
            case 16:
            case 17:
                Player.play(sound);
                return;
            default:
                // An unknown code plays nothing and resets the stored code to -1.
                soundCode = (short) -1;
                return;
        }
    }

    protected static void stopSound() {
        Player.stop();
    }

    protected static boolean isGameplayScreen() {
        // Screen states 4 to 9 and 11 count as gameplay; all others, such as the starting 3, do
        // not.
        if (screenState != 8 && screenState != 4 && screenState != 7 && screenState != 9 && screenState != 5 && screenState != 6 && screenState != 11) {
            return false;
        }
        return true;
    }

    protected static void vibrate() {
        // Vibrates only while the vibration option is on.
        if (vibrationOn) {
            Player.vibrate(1000);
        }
    }

    static void showCategoryMenu() {
        EventQueue.show((short) 201);
        EventQueue.show((short) 121);
        EventQueue.show((short) 119);
        EventQueue.show((short) 72);
        EventQueue.show((short) 123);
    }

    static void hideCategoryArrows() {
        EventQueue.hide((short) 121);
        EventQueue.hide((short) 120);
        EventQueue.hide((short) 119);
        EventQueue.hide((short) 118);
    }

    static void hideCategoryMenu() {
        hideCategoryArrows();
        EventQueue.hide((short) 201);
        EventQueue.hide((short) 121);
        EventQueue.hide((short) 119);
        EventQueue.hide((short) 72);
        EventQueue.hide((short) 196);
        EventQueue.hide((short) 197);
        EventQueue.hide((short) 122);
        EventQueue.hide((short) 197);
        EventQueue.hide((short) 196);
        EventQueue.hide((short) 100);
        EventQueue.hide((short) 102);
        EventQueue.hide((short) 99);
        EventQueue.hide((short) 101);
        EventQueue.hide((short) 123);
    }

    static void previousMenuTrack() {
        // Cycles the menu track through 0 to 3 and makes it the current track as well.
        if (menuIndex > 0) {
            menuIndex--;
        } else {
            menuIndex = (short) 3;
        }
        track = menuIndex;
    }

    static void nextMenuTrack() {
        if (menuIndex < 3) {
            menuIndex++;
        } else {
            menuIndex = (short) 0;
        }
        track = menuIndex;
    }

    static void previousVolume() {
        // Cycles volume through 0 to 2.
        if (volumeLevel > 0) {
            volumeLevel--;
            return;
        }
        volumeLevel = (short) 2;
    }

    static void nextVolume() {
        if (volumeLevel < 2) {
            volumeLevel++;
            return;
        }
        volumeLevel = (short) 0;
    }

    static void updateCellKeys(int cell) {
        // Soft-key set 10 appears only when the cell is still enabled and at least four moves
        // remain, the amount useCell spends.
        if (totalMoves >= 4 && cellEnabled[cell]) {
            setSoftKeys(10);
            return;
        }
        setSoftKeys(5);
    }

    static void playTrackSelect() {
        // Animates the current track's selection bar and shows the next item when event 69 fires;
        // menuIndex must be 0 to 3.
        Layout.setMode(selectBarIds[menuIndex], -2);
        Layout.setDuration(selectBarIds[menuIndex], (short) 100);
        Layout.setEndEvent(selectBarIds[menuIndex], (short) 69);
        EventQueue.showAfter((short) 122, (short) 69, true);
    }

    static void scheduleBeat() {
        Timers.setEvent(25, (short) 48);
        // The beat timer waits 4000 ms while music plays and only 100 ms when it is off.
        if (Player.isEnabled()) {
            Timers.start(25, 4000L);
            return;
        }
        Timers.start(25, 100L);
    }

    static void scheduleCategoryTick() {
        Timers.setEvent(18, (short) 71);
        Timers.start(18, 800L);
    }

    static void slidePanel(int sprite) {
        Animations.start(5, 0, Layout.areas[sprite][5], 500, (short) 2, (short) 72);
    }

    /**
     * Both sprites get the same mode and duration, but only the first carries event 73, as both
     * its start and its end event.
     */
    static void playPair(int first, int second, int mode) {
        Layout.setMode(first, mode);
        Layout.setDuration(first, (short) 100);
        Layout.setMode(second, mode);
        Layout.setDuration(second, (short) 100);
        Layout.setEndEvent(first, (short) 73);
        Layout.setStartEvent(first, (short) 73);
    }

    static void playPairQuick(int first, int second) {
        Layout.setMode(second, 2);
        Layout.setDuration(second, (short) 100);
        Layout.setMode(first, 2);
        Layout.setDuration(first, (short) 100);
        Layout.setEndEvent(first, (short) 74);
    }

    static void hideTutorialPages() {
        EventQueue.hide((short) 117);
        EventQueue.hide((short) 115);
        EventQueue.hide((short) 108);
        EventQueue.hide((short) 105);
        EventQueue.hide((short) 192);
        EventQueue.hide((short) 116);
        EventQueue.hide((short) 111);
        EventQueue.hide((short) 110);
        EventQueue.hide((short) 112);
        EventQueue.hide((short) 114);
        EventQueue.hide((short) 113);
        EventQueue.hide((short) 109);
        EventQueue.hide((short) 106);
    }

    static int trackIconId() {
        menuResult = -1;
        // Maps each totalAcc value to an icon id; any other value gives -1.
        if (totalAcc == 2) {
            menuResult = 176;
        } else if (totalAcc == 6) {
            menuResult = 178;
        } else if (totalAcc == 5) {
            menuResult = 180;
        } else if (totalAcc == 7) {
            menuResult = 179;
        } else if (totalAcc == 8) {
            menuResult = 177;
        }
        return menuResult;
    }

    public static void copyText(TextString target, TextString source) {
        // Empties the target and then appends the source, so the target ends up holding the same
        // text.
        target.setLength(0);
        target.append(source);
    }

    public static TextString formatText(TextString value) {
        // These helpers push onto the shared scratch text stack, so what they return belongs to
        // that stack.
        return TextStack.getScratch().append(value);
    }

    public static TextString formatString(String value) {
        return TextStack.getScratch().appendString(value);
    }

    public static TextString formatInt(int value) {
        return TextStack.getScratch().appendInt(value);
    }

    public static TextString formatChar(char c) {
        // The one-character buffer is reused on every call, so the character must be used before
        // the next call.
        charBuffer.setLength(1);
        charBuffer.setCharAt(0, c);
        return TextStack.getScratch().append(charBuffer);
    }
}
