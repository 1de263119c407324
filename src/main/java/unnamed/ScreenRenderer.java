/*
 * Paints the game's screens from a numeric screen id. paintScreen sends the id through two
 * switches of its own and then through paintDialog and paintGame. No id appears in more than one
 * of the four switches, so each call draws at most one case. Each case builds its picture from
 * layout elements and areas, filled shapes, font calls and string-table lookups, and reads state
 * kept in Game, Timing, Rhythm and Figures. The private helpers hold pieces that several cases
 * share: headers, panels, option lists, carousels, banners and boxes. The static fields are
 * scratch values written and read within one paint, and formatted strings take their arguments
 * from TextStack, pushed in pattern order just before the render that uses them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import modules.Fonts;
import modules.Loader;
import modules.Screen;
import modules.Strings;

/**
 * Every member is static, so the renderer is used through the class itself. The static fields
 * serve as scratch storage shared by all paints. Throughout the class, columns 3, 4, 5 and 6 of a
 * modules.Layout.areas row are used as the x, y, width and height of that area.
 */
public final class ScreenRenderer extends RendererBase {
    /**
     * These colours are indexed by Game.track, which must be 0 to 3.
     */
    private static int[] buttonColors = {13963013, 2964626, 8309521, 14470914};
    /**
     * palette1 to palette4 are grouped into palettes by the static block. Each holds four colours,
     * one for each nested band that screen 232 draws inside one step of its chart.
     */
    private static int[] palette1;
    private static int[] palette2;
    private static int[] palette3;
    private static int[] palette4;
    // One palette per band of the progress chart
    private static int[][] palettes;
    /**
     * Two colours passed together as the two colour arguments of drawRect for the upper part of
     * the gauge in screen 229. Index 1 goes before index 0.
     */
    private static int[] shadowColors;
    /**
     * Used the same way as shadowColors, but for the lower part of the screen 229 gauge, below the
     * animated level line.
     */
    private static int[] highlightColors;
    /**
     * entryText and the five width and position fields after it are written by screen 281 on each
     * paint where the cursor is visible. They are read only within that same case.
     */
    private static TextString entryText;
    private static int prefixWidth;
    private static int cursorX;
    private static int cursorY;
    private static int cursorWidth;
    private static int fullWidth;
    private static int suffixWidth;
    /**
     * A one-slot buffer that screen 281 copies the current entry character into. It is then
     * compared with TextStack.EMPTY to tell whether a character is there at all.
     */
    private static TextString emptyText;
    /**
     * Holds the label most recently returned by optionLabel. optionLabel returns this field, so
     * each call replaces what earlier callers received.
     */
    private static TextString textCache;
    /**
     * Style argument for the high-score rows of screen 20: 0 for the row matching the player's
     * rank, 1 for all other rows.
     */
    private static short itemState;
    /**
     * Value passed to the loading-screen strips in screen 1. It runs from minus the width of area
     * 170 up toward 0 as loading progresses.
     */
    private static int slideOffset;
    /**
     * Title chosen by screen 284: string 19/14 when Game.endFlag is set, otherwise 19/12.
     */
    private static TextString titleText;
    /**
     * Prefix placed before each threshold number in the tick labels of screen 221.
     */
    private static TextString dashText;
    /**
     * Count shown by screen 225: steps left below the current level, doubled when Game.isDouble is
     * set.
     */
    private static int remainingSteps;
    /**
     * fillHeight, markerSprite, markerFrame and markerY are scratch values of the gauge painted by
     * screen 229.
     */
    private static int fillHeight;
    private static int markerSprite;
    private static int markerFrame;
    private static int markerY;
    /**
     * Set to 2 by drawMarker on every call and used there as the vertical gap between the animated
     * line and the value text.
     */
    private static int tickWidth;
    /**
     * Entry of string group 11 used as the title in screen 164: 3 in stage 4, otherwise 1.
     */
    private static int titleIndex;
    /**
     * goalText, rewardText and stageTitle are the three lines chosen by screen 247 before they are
     * drawn.
     */
    private static TextString goalText;
    private static TextString rewardText;
    private static int stageTitle;
    /**
     * Frame index for each row outline in screen 242: 1 when the row is one of the two selected
     * cells, otherwise 0.
     */
    private static short rowState;
    /**
     * captionGroup and captionEntry select the caption string drawn by screen 244.
     */
    private static int captionEntry;
    private static int captionGroup;
    /**
     * letterState and letterText hold the style and glyph of each letter that screen 140 draws.
     */
    private static short letterState;
    private static TextString letterText;
    /**
     * Top of the ranking row being drawn in screen 71. drawRankingText reads this field, so it
     * must be set before each call to that helper.
     */
    private static int rowY;
    /**
     * Left edge of the icon column in the screen 71 ranking, taken from area 340.
     */
    private static int iconX;
    /**
     * Anchor passed by drawPlayerName: 17 when Game.endFlag is set, otherwise 20.
     */
    private static int textAlign;
    /**
     * Line drawn by drawResult. It is either a plain string or a pattern filled from TextStack.
     */
    private static TextString headerText;

    static {
        // Each palette has exactly four entries, matching the four bands drawn per chart step in
        // screen 232.
        palette1 = new int[]{229431, 177724, 124481, 1375060};
        palette2 = new int[]{677631, 430079, 246527, 58879};
        palette3 = new int[]{9769465, 10764287, 11431167, 11831807};
        palette4 = new int[]{14030129, 14107734, 14053498, 14061202};
        // palettes has four rows, so screen 232 can index it only with steps 0 to 3.
        palettes = new int[][]{palette1, palette2, palette3, palette4};
        // Both arrays have two entries, and screen 229 reads both indices of each.
        shadowColors = new int[]{46308, 782847};
        highlightColors = new int[]{12821760, 16580352};
        // Created once and reused by every screen 281 paint. Game.copyText overwrites its content
        // each time.
        emptyText = TextStack.newBuffer(1);
        // Each of these scratch values is assigned in the case that uses it before it is read, so
        // these starting zeros are never drawn.
        itemState = 0;
        slideOffset = 0;
        // Created once, so screen 221 does not allocate a new dash string on each paint.
        dashText = new TextString("-");
        remainingSteps = 0;
        fillHeight = 0;
        markerY = 0;
        tickWidth = 0;
        titleIndex = 0;
        rowState = 0;
        letterState = 0;
        rowY = 0;
        iconX = 0;
        textAlign = 0;
    }

    /**
     * Draws one screen element chosen by screen. The id runs through this method's two switches,
     * and then paintDialog and paintGame are called unconditionally. An id that no switch lists
     * draws nothing. Only case 1 catches exceptions; in every other case a failing lookup or index
     * goes back to the caller.
     */
    public static void paintScreen(Graphics graphics, short screen) {
        // The first switch covers the loading screen (1) and the text-entry and level-picker
        // pieces (270 to 295).
        switch (screen) {
            case 1: {
                // Loader.progress() is used as a percentage; values from 95 up snap the strips to
                // their final position.
                int percent = Loader.progress();
                try {
                    if (percent < 95) {
                        // Because of integer division, the per-percent step is width / 100,
                        // rounded down. With a width of 200 at 40 %, the value is -200 + 2 * 40 =
                        // -120. With a width of 150 at 94 %, it is -150 + 1 * 94 = -56, and it
                        // jumps to 0 at 95 %.
                        slideOffset = -modules.Layout.areas[170][5] + modules.Layout.areas[170][5] / 100 * percent;
                    } else {
                        slideOffset = 0;
                    }
                    // Clears the whole screen first, then fills area 170 as the base that the four
                    // strips are drawn over.
                    modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 4860075, -1, 0);
                    modules.Shapes.fillArea(graphics, (short) 170, -1, 3679837, 1);
                    // The four strips share the slide value. In the argument order of the calls,
                    // they differ in a step of 0 to 3, a second offset of 0, -2, -4 and -6, and
                    // their colour.
                    modules.Shapes.fillAreaOffset(graphics, (short) 170, 0, 0, slideOffset, 0, 7896353, -1, 1);
                    modules.Shapes.fillAreaOffset(graphics, (short) 170, 0, 1, slideOffset, -2, 9410087, -1, 1);
                    modules.Shapes.fillAreaOffset(graphics, (short) 170, 0, 2, slideOffset, -4, 13160501, -1, 1);
                    modules.Shapes.fillAreaOffset(graphics, (short) 170, 0, 3, slideOffset, -6, 15661118, -1, 1);
                    // The hint line under the strips appears only while Game.hintsEnabled is set.
                    if (Game.hintsEnabled) {
                        Fonts.drawText(graphics, (short) 1, Strings.get(19, 10), (short) 171, 17);
                    }
                    // Both this break and the one in the catch block end case 1, so it never falls
                    // through into case 270.
                    break;
                } catch (Exception e) {
                    // errors while drawing the loading screen are ignored
                    break;
                }
            }
            // Outlines the character cell at Game.cursorIndex twice. The outer box is inset 1 px
            // and 2 px narrower, on the rows of area 246. The inner box is inset 2 px and 4 px
            // narrower, on the rows of area 249.
            case 270:
                modules.Shapes.drawRect(graphics, Game.charX(Game.cursorIndex) + 1, modules.Layout.areas[246][4],
                        modules.TextEntry.charWidth() - 2, modules.Layout.areas[246][6], -1, 16580607, 1);
                modules.Shapes.drawRect(graphics, Game.charX(Game.cursorIndex) + 2, modules.Layout.areas[249][4],
                        modules.TextEntry.charWidth() - 4, modules.Layout.areas[249][6], -1, 16580607, 1);
                break;
            case 271:
                // A markedIndex of -1 means no cell is marked, and nothing is drawn.
                if (Game.markedIndex != -1) {
                    modules.Shapes.drawRect(graphics, Game.charX(Game.markedIndex) + 1, modules.Layout.areas[246][4],
                            modules.TextEntry.charWidth() - 2, modules.Layout.areas[246][6], -1, 322853, 1);
                    modules.Shapes.drawRect(graphics, Game.charX(Game.markedIndex) + 2, modules.Layout.areas[249][4],
                            modules.TextEntry.charWidth() - 4, modules.Layout.areas[249][6], -1, 804868, 1);
                }
                break;
            case 272:
                // Each character of the entry buffer gets its own cell at Game.charX(i), with the
                // glyph centred in it.
                for (int i = 0; i < modules.TextEntry.getBuffer().getLength(); i++) {
                    modules.Shapes.drawRect(graphics, Game.charX(i) + 1, modules.Layout.areas[246][4],
                            modules.TextEntry.charWidth() - 2, modules.Layout.areas[246][6], 804868, 322853, 1);
                    // The glyph's y is the top of area 248, plus half the area height minus half
                    // the line height, plus 1. With a height of 20 and a line height of 12, that
                    // is top + 10 - 6 + 1 = top + 5.
                    Fonts.drawCentered(graphics, Game.formatText(modules.TextEntry.getBuffer().slice(i, i + 1)), Game.charX(i),
                            modules.Layout.areas[248][4]
                                    + (modules.Layout.areas[248][6] / 2 - Game.lineHeight((short) 1) / 2) + 1,
                            modules.TextEntry.charWidth());
                }
                break;
            case 273:
                modules.Layout.drawElement(graphics, 242);
                break;
            case 274:
                // The next-page arrow is hidden on the last page, and the previous-page arrow in
                // case 277 is hidden on page 0.
                if (modules.TextEntry.page() != modules.TextEntry.pageCount() - 1) {
                    modules.Layout.drawElement(graphics, 243);
                }
                break;
            case 275:
                modules.Shapes.fillArea(graphics, (short) 252, 3229840, -1, 0);
                break;
            case 276:
                modules.Layout.drawElement(graphics, 244);
                break;
            case 277:
                if (modules.TextEntry.page() != 0) {
                    modules.Layout.drawElement(graphics, 245);
                }
                break;
            case 278:
                modules.Shapes.fillArea(graphics, (short) 251, 3229840, -1, 0);
                break;
            case 279:
                // Frame around the whole character row: 3 px in from each side, starting 2 px
                // above area 246 and 4 px taller than it. On a 176 px screen, it is 170 px wide.
                modules.Shapes.drawRect(graphics, 3, modules.Layout.areas[246][4] - 2, Screen.width - 6,
                        modules.Layout.areas[246][6] + 4, 3229840, -1, 0);
                break;
            case 280:
                modules.Shapes.fillArea(graphics, (short) 284, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 136);
                modules.Layout.drawElement(graphics, 283);
                Fonts.drawText(graphics, (short) 1, Game.resultText, (short) 285, 17);
                break;
            case 281: {
                // The input is formatted into entryText, which is drawn in area 250 and also
                // measured for the cursor below.
                TextString value = modules.TextEntry.getInput();
                modules.Shapes.fillArea(graphics, (short) 250, 8085947, 7423709, 1);
                entryText = Game.formatText(value);
                Fonts.drawText(graphics, (short) 1, entryText, (short) 250, 17);
                // blinking cursor under the character being entered
                if (modules.TextEntry.blink() == 0) {
                    fullWidth = Fonts.width((short) 1, entryText);
                    Game.copyText(emptyText, modules.TextEntry.currentChar());
                    // While a character is being entered, it is the last part of the text. The
                    // cursor sits under it and is as wide as it. With a full width of 60 and a
                    // pending character 8 px wide, prefixWidth is 52 and cursorWidth is 8.
                    if (modules.TextEntry.isEditing()) {
                        suffixWidth = Fonts.width((short) 1, modules.TextEntry.pendingChar());
                        prefixWidth = fullWidth - suffixWidth;
                        cursorWidth = suffixWidth;
                    } else if (emptyText.compareTo(TextStack.EMPTY) == 0) {
                        prefixWidth = fullWidth;
                        cursorWidth = Fonts.charWidth((short) 1, ' ');
                    } else {
                        // Otherwise the cursor underlines the current character, measured from the
                        // copy in emptyText.
                        suffixWidth = Fonts.width((short) 1, emptyText);
                        prefixWidth = fullWidth - suffixWidth;
                        cursorWidth = suffixWidth;
                    }
                    // The text is centred in area 250, so the cursor starts at the area's x, plus
                    // half the free width, plus the prefix. With x 10, area width 100, full width
                    // 60 and prefix 52: 10 + 52 + 20 = 82.
                    cursorX = modules.Layout.areas[250][3] + prefixWidth + (modules.Layout.areas[250][5] - fullWidth) / 2;
                    // Puts the 2 px cursor bar 5 px above the bottom of the first text line in
                    // area 250.
                    cursorY = modules.Layout.areas[250][4] + Game.lineHeight((short) 1) - 5;
                    modules.Shapes.drawRect(graphics, cursorX, cursorY, cursorWidth, 2, 12303291, -1, 1);
                }
                break;
            }
            case 282:
                Fonts.drawText(graphics, (short) 0, Strings.get(19, 16), (short) 303, 17);
                break;
            case 283:
                Fonts.drawText(graphics, (short) 0, Strings.get(19, 17), (short) 302, 17);
                break;
            case 284:
                if (Game.endFlag) {
                    titleText = Strings.get(19, 14);
                } else {
                    titleText = Strings.get(19, 12);
                }
                Fonts.drawText(graphics, (short) 0, titleText, (short) 303, 17);
                break;
            case 285:
                modules.Shapes.fillArea(graphics, (short) 291, 11308533, 8085947, 1);
                break;
            case 286:
                // The right arrow is drawn only when the current row is not the last one. Case 286
                // checks against the end of Game.activeLevelIds, and case 287 against
                // Game.maxLevel. Each clears the right background first.
                if (Game.rowIndex != Game.activeLevelIds.length - 1) {
                    drawRightBackground(graphics);
                    modules.Layout.drawElement(graphics, 293);
                }
                break;
            case 287:
                if (Game.rowIndex != Game.maxLevel) {
                    drawRightBackground(graphics);
                    modules.Layout.drawElement(graphics, 293);
                }
                break;
            case 288:
                drawRightBackground(graphics);
                modules.Layout.drawElement(graphics, 294);
                break;
            case 289:
                // The left arrow is drawn only when the row is not the first, again over a cleared
                // background.
                if (Game.rowIndex != 0) {
                    drawLeftBackground(graphics);
                    modules.Layout.drawElement(graphics, 295);
                }
                break;
            case 290:
                drawLeftBackground(graphics);
                modules.Layout.drawElement(graphics, 296);
                break;
            case 291:
                // The page icons are clipped to area 305. Cases 291 and 292 differ only in the
                // icon set and the animation offset id.
                modules.Layout.clipTo(305);
                drawPageIcons(graphics, Game.activeLevelIds, 17);
                break;
            case 292:
                modules.Layout.clipTo(305);
                drawPageIcons(graphics, Game.smallPageIcons, 16);
                break;
            case 293:
                // Sets the clip directly from area 305's rectangle before redrawing the background
                // element.
                modules.Layout.setClip(modules.Layout.areas[305][3], modules.Layout.areas[305][4],
                        modules.Layout.areas[305][5], modules.Layout.areas[305][6]);
                drawBackground(graphics);
                break;
            case 294:
                modules.Shapes.fillArea(graphics, (short) 292, 4860075, -1, 0);
                break;
            case 295:
                drawPanel(graphics);
                // Game.endFlag chooses the panel title string 19/15 over 19/13.
                if (Game.endFlag) {
                    drawTitle(graphics, Strings.get(19, 15));
                    break;
                }
                drawTitle(graphics, Strings.get(19, 13));
                break;
            default:
                break;
        }
        // The second switch covers the splash and menu screens and the result and ranking pieces
        // (ids 0 to 263 that the other switches do not list).
        switch (screen) {
            case 0:
                // Screen 0 fills the display through Graphics directly, not through
                // modules.Shapes.
                graphics.setColor(4860075);
                graphics.fillRect(0, 0, Screen.width, Screen.height);
                Fonts.drawText(graphics, (short) 1, Strings.get(19, 9), (short) 168, 17);
                break;
            case 2:
                modules.Shapes.drawRect(graphics, 0, 0, (short) Screen.width, (short) Screen.height, 8020137, -1, 0);
                modules.Layout.drawElement(graphics, 0);
                // In the US region, an extra element is drawn over the base element. Cases 4 and
                // 263 do the same with other element ids.
                if (Game.isUsRegion()) {
                    modules.Layout.drawElement(graphics, 565);
                }
                modules.Shapes.fillArea(graphics, (short) 169, 7874272, 14921981, 1);
                Fonts.drawText(graphics, (short) 1, Strings.get(19, 9), (short) 169, 17);
                break;
            case 3:
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 16777215, -1, 0);
                modules.Layout.drawElement(graphics, 562);
                break;
            case 4:
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 16777215, -1, 0);
                modules.Layout.drawElement(graphics, 563);
                if (Game.isUsRegion()) {
                    modules.Layout.drawElement(graphics, 567);
                }
                break;
            case 5:
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 16777215, -1, 0);
                break;
            case 7:
                // Cases 7 to 13 pick between two arrow frames. The odd frame is used while the
                // timer runs (timer 0 for the idle side, timer 1 for the hint side), and the next
                // frame otherwise. The area comes from idleIndex or hintIndex.
                if (modules.Timers.isRunning(0)) {
                    drawArrows(graphics, 7, Game.idleIndex, modules.Animations.offset(1));
                    break;
                }
                drawArrows(graphics, 8, Game.idleIndex, modules.Animations.offset(1));
                break;
            case 8:
                if (modules.Timers.isRunning(0)) {
                    drawArrows(graphics, 9, Game.idleIndex, modules.Animations.offset(1));
                    break;
                }
                drawArrows(graphics, 10, Game.idleIndex, modules.Animations.offset(1));
                break;
            case 10:
                if (modules.Timers.isRunning(1)) {
                    drawArrows(graphics, 3, Game.hintIndex, modules.Animations.offset(2));
                    break;
                }
                drawArrows(graphics, 4, Game.hintIndex, modules.Animations.offset(2));
                break;
            case 11:
                if (modules.Timers.isRunning(0)) {
                    drawArrows(graphics, 5, Game.idleIndex, modules.Animations.offset(1));
                    break;
                }
                drawArrows(graphics, 6, Game.idleIndex, modules.Animations.offset(1));
                break;
            case 12:
                if (modules.Timers.isRunning(1)) {
                    drawArrows(graphics, 1, Game.hintIndex, modules.Animations.offset(2));
                    break;
                }
                drawArrows(graphics, 2, Game.hintIndex, modules.Animations.offset(2));
                break;
            case 13:
                if (modules.Timers.isRunning(1)) {
                    drawArrows(graphics, 3, Game.hintIndex, modules.Animations.offset(2));
                    break;
                }
                drawArrows(graphics, 4, Game.hintIndex, modules.Animations.offset(2));
                break;
            case 16:
                // Cases 16 and 17 fill the hint and idle panels with colours chosen by Game.skin.
                fillPanel(graphics, Game.hintIndex);
                break;
            case 17:
                fillPanel(graphics, Game.idleIndex);
                break;
            case 18:
                modules.Shapes.fillArea(graphics, (short) 313, 4860075, -1, 0);
                break;
            case 19:
                modules.Overlay.paint(graphics);
                break;
            case 20:
                // Screen 20 is the high-score table: background, header, title, two column boxes
                // and their captions, then one row per entry of Game.highScoreNames.
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 11977951, 8678312, 1);
                drawHeader(graphics);
                drawTitle(graphics, Strings.get(19, 11));
                modules.Shapes.fillArea(graphics, (short) 235, 8485314, 16777215, 1);
                modules.Shapes.fillArea(graphics, (short) 236, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 61);
                Fonts.drawText(graphics, (short) 1, Strings.get(19, 20), (short) 233, 20);
                Fonts.drawText(graphics, (short) 1, Strings.get(19, 24), (short) 234, 24);
                for (int i = 0; i < Game.highScoreNames.length; i++) {
                    // Highlights the row equal to the player's rank for Game.levelIndex, unless
                    // Game.hideRank is set.
                    if (!Game.hideRank && i == Game.highScoreRank(Game.levelIndex)) {
                        itemState = 0;
                    } else {
                        itemState = 1;
                    }
                    // Row i sits at the top of area 237 plus i times the height of area 238. With
                    // a row height of 14, row 3 is 42 px below the first.
                    Fonts.drawTextAt(graphics, itemState, Game.formatText(Game.highScoreNames[i]), modules.Layout.areas[237][3],
                            modules.Layout.areas[237][4] + modules.Layout.areas[238][6] * i, 20);
                    // Scores are right-aligned by starting them at the area's right edge minus
                    // their own width. With x 10, width 100 and a text 24 px wide, that is 86.
                    Fonts.drawTextAt(graphics, (short) 1, Game.formatInt(Game.highScores[i]),
                            modules.Layout.areas[237][3] + modules.Layout.areas[237][5]
                                    - Fonts.width((short) 1, Game.formatInt(Game.highScores[i])),
                            modules.Layout.areas[237][4] + modules.Layout.areas[238][6] * i, 20);
                }
                break;
            case 22:
                drawTitle(graphics, Strings.get(3, 7));
                break;
            case 23:
                drawTitle(graphics, Game.messageText);
                break;
            case 24:
                modules.Shapes.fillArea(graphics, (short) 229, 11977951, -1, 0);
                Fonts.drawPending(graphics);
                break;
            case 25:
                // The title is the label of the selected entry in Game.menuItemsE, from string
                // group 3.
                drawTitle(graphics, Strings.get(3, Game.menuItemsE[Game.selectedIndex]));
                break;
            case 26:
                modules.Shapes.fillArea(graphics, (short) 229, 11977951, -1, 0);
                Fonts.drawPending(graphics);
                break;
            case 27:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                modules.Layout.clipTo(222);
                // The list screens share one pattern: fill the list area, clip to it, then draw up
                // to five items. Large lists use areas 223 to 227 inside 222, and small ones use
                // 197 to 201 inside 196.
                drawList(graphics, Game.menuItemsE, (short) 223, (short) 224, (short) 225, (short) 226, (short) 227);
                break;
            case 28:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                modules.Layout.clipTo(222);
                drawList(graphics, Game.menuItemsD, (short) 223, (short) 224, (short) 225, (short) 226, (short) 227);
                break;
            case 29:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                modules.Layout.clipTo(222);
                drawList(graphics, Game.menuItemsH, (short) 223, (short) 224, (short) 225, (short) 226, (short) 227);
                break;
            case 30:
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 11977951, 8678312, 1);
                drawHeader(graphics);
                break;
            case 31:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.visibleItems, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 32:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                // The carousel versions draw only the middle three slots of the same area set:
                // previous, current and next.
                drawCarousel(graphics, Game.visibleItems, (short) 198, (short) 199, (short) 200);
                break;
            case 33:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsE, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 34:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsE, (short) 198, (short) 199, (short) 200);
                break;
            case 35:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsH, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 36:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsH, (short) 198, (short) 199, (short) 200);
                break;
            case 37:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsD, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 38:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsD, (short) 198, (short) 199, (short) 200);
                break;
            case 39:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                modules.Layout.clipTo(222);
                drawList(graphics, Game.menuItemsA, (short) 223, (short) 224, (short) 225, (short) 226, (short) 227);
                break;
            case 40:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsA, (short) 224, (short) 225, (short) 226);
                break;
            case 41:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsC, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 42:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsC, (short) 198, (short) 199, (short) 200);
                break;
            case 43:
                // The two buttons swap colours with Game.selectedIndex. The colours are stored
                // back into Game, where they stay after this paint.
                if (Game.selectedIndex == 0) {
                    Game.leftButtonColor = 5387180;
                    Game.rightButtonColor = 8748740;
                } else {
                    Game.leftButtonColor = 8748740;
                    Game.rightButtonColor = 5387180;
                }
                modules.Shapes.fillArea(graphics, (short) 205, Game.leftButtonColor, 16580607, 1);
                Fonts.drawText(graphics, (short) 1, Strings.get(5, 0), (short) 205, 17);
                modules.Shapes.fillArea(graphics, (short) 206, Game.rightButtonColor, 16580607, 1);
                Fonts.drawText(graphics, (short) 1, Strings.get(5, 1), (short) 206, 17);
                break;
            case 44:
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 13161965, -1, 0);
                drawHeader(graphics);
                modules.Layout.drawElement(graphics, 40);
                modules.Shapes.fillArea(graphics, (short) 204, 8748740, 16580607, 1);
                modules.Layout.drawElement(graphics, 57);
                // The question text is entry Game.questionIndex of string group 6.
                Fonts.drawText(graphics, (short) 1, Strings.get(6, Game.questionIndex), (short) 203, 17);
                break;
            case 45:
                modules.Shapes.fillArea(graphics, (short) 457, 16777215, -1, 0);
                Fonts.drawText(graphics, (short) 0, Game.hintPrompt, (short) 458, 17);
                break;
            case 46:
                modules.Shapes.fillArea(graphics, (short) 458, 16777215, -1, 0);
                modules.Layout.drawElement(graphics, 33);
                Fonts.drawPending(graphics);
                break;
            case 47:
                drawModeBanner(graphics);
                modules.Shapes.fillArea(graphics, (short) 457, 16777215, -1, 0);
                break;
            case 48:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsG, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 49:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsG, (short) 198, (short) 199, (short) 200);
                break;
            case 50:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsF, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 51:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsF, (short) 198, (short) 199, (short) 200);
                break;
            case 52:
                modules.Shapes.fillArea(graphics, (short) 449, 16777215, -1, 0);
                break;
            case 53:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                modules.Layout.clipTo(222);
                drawList(graphics, Game.menuItemsI, (short) 223, (short) 224, (short) 225, (short) 226, (short) 227);
                break;
            case 54:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsI, (short) 224, (short) 225, (short) 226);
                break;
            case 55:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawList(graphics, Game.menuItemsB, (short) 197, (short) 198, (short) 199, (short) 200, (short) 201);
                break;
            case 56:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                modules.Layout.clipTo(196);
                drawCarousel(graphics, Game.menuItemsB, (short) 198, (short) 199, (short) 200);
                break;
            case 57:
                modules.Layout.drawElement(graphics, 214);
                break;
            case 58:
                if (modules.Timers.isRunning(23)) {
                    modules.Layout.drawElement(graphics, 217);
                    break;
                }
                modules.Layout.drawElement(graphics, 215);
                break;
            case 59:
                modules.Layout.drawElement(graphics, 212);
                break;
            case 60:
                if (modules.Timers.isRunning(23)) {
                    modules.Layout.drawElement(graphics, 216);
                    break;
                }
                modules.Layout.drawElement(graphics, 213);
                break;
            case 61:
                modules.Layout.drawElement(graphics, 210);
                break;
            case 62:
                modules.Shapes.fillArea(graphics, (short) 218, 8678312, -1, 0);
                break;
            case 63:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsE, (short) 224, (short) 225, (short) 226);
                break;
            case 64:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsD, (short) 224, (short) 225, (short) 226);
                break;
            case 65:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                drawCarousel(graphics, Game.menuItemsH, (short) 224, (short) 225, (short) 226);
                break;
            case 69:
                modules.Shapes.fillArea(graphics, (short) 222, 8678312, -1, 0);
                break;
            case 70:
                // Besides the background and frames, screen 70 shows Game.versionText in area 221.
                modules.Shapes.drawRect(graphics, 0, 0, (short) Screen.width, (short) Screen.height, 13161965, -1, 0);
                modules.Layout.drawElement(graphics, 40);
                modules.Shapes.fillArea(graphics, (short) 211, 8678312, 5123988, 2);
                modules.Layout.drawElement(graphics, 209);
                drawHeader(graphics);
                modules.Shapes.fillArea(graphics, (short) 221, 4860075, -1, 0);
                Fonts.drawText(graphics, (short) 1, Game.versionText, (short) 221, 17);
                break;
            case 71:
                drawPanel(graphics);
                drawTitle(graphics, Strings.get(19, 21));
                // The icon column for every ranking row is the x of area 340.
                iconX = modules.Layout.areas[340][3];
                for (int i = 0; i < Game.sortedOrder.length; i++) {
                    // Rows are stacked from Game.gridStartX in steps of the height of area 337. Row
                    // i starts at rankingY + i * height.
                    rowY = Game.gridStartX + i * modules.Layout.areas[337][6];
                    // Each row reuses the areas of the first row, shifted down by rowY.
                    modules.Shapes.fillAreaOffset(graphics, (short) 338, 0, rowY, 0, 0, 8485314, 16777215, 1);
                    modules.Layout.drawElementOffset(graphics, 138, 0, rowY);
                    // The icon frame is the stat of the entry at that rank, found through
                    // Game.sortedOrder.
                    modules.Layout.drawFrame(graphics, 20, Game.stats[Game.sortedOrder[i]], iconX,
                            rowY + modules.Layout.areas[340][4]);
                    // The name and score share area 339 of the row and are told apart only by
                    // their anchors, 20 and 24.
                    drawRankingText(graphics, Game.formatString(Game.levelNames[Game.sortedOrder[i]]), (short) 20);
                    drawRankingText(graphics, Game.formatInt(Game.scores[Game.sortedOrder[i]]), (short) 24);
                }
                modules.Layout.drawElement(graphics, 163);
                break;
            case 74:
                modules.Layout.drawElement(graphics, 433);
                // The portrait frame is Game.stats[Game.levelIndex] of sprite 100, placed in
                // element 432. Case 79 draws the same frame alone.
                modules.Layout.drawFrameInElement(graphics, 100, Game.stats[Game.levelIndex], 432);
                modules.Layout.drawElement(graphics, 163);
                break;
            case 75:
                drawPanel(graphics);
                drawHeader(graphics);
                drawTitle(graphics, Strings.get(19, 26));
                modules.Shapes.fillArea(graphics, (short) 434, 4860075, -1, 0);
                // The three helpers are also called one at a time by screens 211 to 213, so a
                // single part of this layout can be redrawn.
                drawPlayerName(graphics);
                drawScore(graphics);
                drawBonuses(graphics);
                break;
            case 76:
                drawPanel(graphics);
                modules.Shapes.fillArea(graphics, (short) 437, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 158);
                // The previous level's frame goes in element 438 and the current level's frame in
                // element 441.
                modules.Layout.drawFrameInElement(graphics, 20, Game.stats[Game.previousLevelIndex()], 438);
                Fonts.drawText(graphics, (short) 1, Game.promptA, (short) 436, 17);
                modules.Shapes.fillArea(graphics, (short) 440, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 160);
                modules.Layout.drawFrameInElement(graphics, 20, Game.stats[Game.levelIndex], 441);
                // The level name is pushed onto TextStack and consumed at once by the render of
                // pattern 19/37.
                Fonts.drawText(graphics, (short) 1, TextStack.pushString(Game.levelNames[Game.levelIndex]).render(Strings.get(19, 37)), (short) 439, 17);
                break;
            case 77:
                modules.Shapes.fillArea(graphics, (short) 428, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 154);
                if (Game.endFlag) {
                    drawResult(graphics, 0, (short) 429);
                    break;
                }
                drawResult(graphics, 1, (short) 429);
                break;
            case 78:
                modules.Shapes.fillArea(graphics, (short) 426, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 152);
                drawResult(graphics, 2, (short) 427);
                break;
            case 79:
                modules.Layout.drawFrameInElement(graphics, 100, Game.stats[Game.levelIndex], 432);
                break;
            case 80:
                // Cases 80 to 83 place frames 3 to 0 of sprite 134 at the x of areas 422 to 419,
                // each with y from animation offsets 24 to 21.
                drawPointer(graphics, (short) 422, 24, 3);
                break;
            case 81:
                drawPointer(graphics, (short) 421, 23, 2);
                break;
            case 82:
                drawPointer(graphics, (short) 420, 22, 1);
                break;
            case 83:
                drawPointer(graphics, (short) 419, 21, 0);
                break;
            case 84:
                modules.Layout.clipTo(412);
                drawResultHeader(graphics);
                // Frame 1 slides with the screen's right edge as its origin: x is the screen width
                // minus animation offset 19.
                modules.Layout.drawFrame(graphics, 133, 1, Screen.width - modules.Animations.offset(19),
                        modules.Layout.areas[412][4]);
                drawSoftKeyBars(graphics);
                break;
            case 85:
                modules.Layout.clipTo(418);
                drawResultHeader(graphics);
                // The y of this frame comes from the area named in Game.iconIds at Game.iconIndex.
                modules.Layout.drawFrame(graphics, 133, 2, modules.Animations.offset(20),
                        modules.Layout.areas[Game.iconIds[Game.iconIndex]][4]);
                drawSoftKeyBars(graphics);
                break;
            case 86:
                modules.Layout.clipTo(411);
                drawResultHeader(graphics);
                modules.Layout.drawFrame(graphics, 133, 0, modules.Animations.offset(18), modules.Layout.areas[411][4]);
                drawSoftKeyBars(graphics);
                break;
            case 87:
                // Cases 87 to 89 all redraw selection element 143 clipped to area 420. Case 90
                // uses area 419.
                drawSelection(graphics, (short) 420);
                break;
            case 88:
                drawSelection(graphics, (short) 420);
                break;
            case 89:
                drawSelection(graphics, (short) 420);
                break;
            case 90:
                drawSelection(graphics, (short) 419);
                break;
            case 91:
                modules.Layout.drawElement(graphics, 352);
                modules.Layout.drawElement(graphics, 353);
                break;
            case 92:
                modules.Layout.drawElement(graphics, 350);
                modules.Layout.drawElement(graphics, 351);
                break;
            case 105:
                modules.Layout.drawElement(graphics, 103);
                modules.Layout.drawElement(graphics, 111);
                modules.Layout.drawElement(graphics, 345);
                modules.Layout.drawElement(graphics, 346);
                modules.Layout.drawElement(graphics, 91);
                break;
            case 106:
                modules.Layout.drawElement(graphics, 91);
                modules.Layout.drawElement(graphics, 113);
                break;
            case 108:
                modules.Layout.drawElement(graphics, 103);
                modules.Layout.drawElement(graphics, 343);
                modules.Layout.drawElement(graphics, 344);
                modules.Layout.drawElement(graphics, 91);
                break;
            case 109:
                modules.Layout.drawElement(graphics, 91);
                modules.Layout.drawElement(graphics, 107);
                modules.Layout.drawElement(graphics, 113);
                break;
            case 110:
                // Cases 110 and 111 move their element by the same animation offset 5 in opposite
                // directions: 109 to the left, 99 to the right.
                modules.Layout.drawElementOffset(graphics, 109, -modules.Animations.offset(5), 0);
                modules.Layout.drawElement(graphics, 91);
                modules.Layout.drawElement(graphics, 113);
                break;
            case 111:
                modules.Layout.drawElementOffset(graphics, 99, modules.Animations.offset(5), 0);
                modules.Layout.drawElement(graphics, 91);
                modules.Layout.drawElement(graphics, 107);
                modules.Layout.drawElement(graphics, 113);
                break;
            case 112:
                modules.Layout.drawElement(graphics, 109);
                break;
            case 113:
                modules.Layout.drawElement(graphics, 99);
                break;
            case 114:
                modules.Layout.drawElement(graphics, 115);
                break;
            case 115:
                modules.Layout.drawElement(graphics, 91);
                modules.Layout.drawElement(graphics, 95);
                modules.Layout.drawElement(graphics, 107);
                modules.Layout.drawElement(graphics, 113);
                break;
            case 116:
                modules.Layout.drawElement(graphics, 342);
                break;
            case 117:
                modules.Layout.drawElement(graphics, 81);
                modules.Shapes.fillArea(graphics, (short) 354, 8748740, -1, 0);
                // The tip text is entry Game.tipIndex of string group 24.
                Fonts.drawText(graphics, (short) 1, Strings.get(24, Game.tipIndex), (short) 355, 17);
                break;
            case 192:
                modules.Shapes.drawRect(graphics, 0, 0, Screen.width, Screen.height, 13161965, -1, 0);
                drawHeader(graphics);
                modules.Shapes.fillArea(graphics, (short) 354, 8748740, 16580607, 1);
                modules.Layout.drawElement(graphics, 81);
                break;
            case 199:
                drawPanel(graphics);
                modules.Shapes.fillArea(graphics, (short) 284, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 136);
                Fonts.drawText(graphics, (short) 1, Game.resultText, (short) 285, 17);
                // Screen 199 shows the previous level's frame next to the current one, in elements
                // 286 and 287.
                modules.Layout.drawFrameInElement(graphics, 20, Game.stats[Game.previousLevelIndex()], 286);
                modules.Layout.drawFrameInElement(graphics, 20, Game.stats[Game.levelIndex], 287);
                modules.Layout.drawElement(graphics, 283);
                break;
            case 203:
                modules.Layout.clipTo(401);
                drawBackground(graphics);
                modules.Layout.drawElement(graphics, 397);
                modules.Layout.drawElement(graphics, 398);
                modules.Layout.drawElement(graphics, 399);
                modules.Layout.drawElement(graphics, 400);
                break;
            case 204:
                drawPanel(graphics);
                drawTitle(graphics, Strings.get(19, 27));
                // Arguments are pushed on TextStack and consumed by the render call that follows.
                // They must be added in the order the pattern expects and immediately before
                // render, or the text picks up the wrong values.
                TextStack.pushInt(Game.stepCountA + Game.stepCountB);
                TextStack.pushInt(Game.totalMoves);
                // The box uses element 141 and draws its text in area 393 over a filled area 394.
                drawBox(graphics, 141, TextStack.render(Strings.get(19, 30)), (short) 393, (short) 394, 8485314, 16777215);
                break;
            case 205:
                modules.Layout.clipTo(395);
                modules.Layout.drawElement(graphics, 162);
                modules.Layout.drawElement(graphics, 396);
                break;
            case 207:
                drawPanel(graphics);
                // Game.hintResult is drawn as it is, without formatting.
                drawBox(graphics, 141, Game.hintResult, (short) 393, (short) 394, 8485314, 16777215);
                modules.Layout.drawElement(graphics, 163);
                break;
            case 211:
                drawBonuses(graphics);
                break;
            case 212:
                drawScore(graphics);
                break;
            case 213:
                drawPlayerName(graphics);
                break;
            case 214:
                // The grid element for the level's stat is shifted left by the width of area 431
                // and down by its height.
                modules.Layout.drawElementOffset(graphics, Game.gridIds[Game.stats[Game.levelIndex]],
                        -modules.Layout.areas[431][5], modules.Layout.areas[431][6]);
                modules.Layout.drawElement(graphics, 409);
                modules.Layout.drawElement(graphics, 410);
                modules.Layout.drawElement(graphics, 408);
                modules.Layout.drawElement(graphics, 407);
                break;
            case 215:
                modules.Layout.clipTo(430);
                modules.Layout.drawElement(graphics, 143);
                modules.Layout.drawElement(graphics, 163);
                break;
            case 216:
                drawResultHeader(graphics);
                drawTitle(graphics, Strings.get(19, 26));
                break;
            case 252:
                modules.Layout.drawElement(graphics, 186);
                break;
            case 253:
                // Timer 23 swaps an element for its alternate, as in cases 58, 60 and 255.
                if (modules.Timers.isRunning(23)) {
                    modules.Layout.drawElement(graphics, 190);
                    break;
                }
                modules.Layout.drawElement(graphics, 187);
                break;
            case 254:
                modules.Layout.drawElement(graphics, 188);
                break;
            case 255:
                if (modules.Timers.isRunning(23)) {
                    modules.Layout.drawElement(graphics, 191);
                    break;
                }
                modules.Layout.drawElement(graphics, 189);
                break;
            case 256:
                modules.Layout.drawElement(graphics, 183);
                break;
            case 257:
                modules.Shapes.fillArea(graphics, (short) 192, 8678312, -1, 0);
                break;
            case 262:
                modules.Shapes.fillArea(graphics, (short) 196, 8678312, -1, 0);
                // In compact string mode, the version area is not filled and the version text is
                // not drawn.
                if (!Strings.isCompact()) {
                    modules.Shapes.fillArea(graphics, (short) 195, 4860075, -1, 0);
                    Fonts.drawText(graphics, (short) 1, Game.versionText, (short) 195, 17);
                }
                break;
            case 263:
                modules.Shapes.drawRect(graphics, 0, 0, (short) Screen.width, (short) Screen.height, 16119799, -1, 0);
                modules.Shapes.fillArea(graphics, (short) 310, 4860075, -1, 0);
                modules.Shapes.fillArea(graphics, (short) 311, 4860075, -1, 0);
                modules.Layout.drawElement(graphics, 164);
                if (Game.isUsRegion()) {
                    modules.Layout.drawElement(graphics, 564);
                }
                // Compact string mode uses area 185 and element 182 in place of 184 and 181.
                if (!Strings.isCompact()) {
                    modules.Shapes.fillArea(graphics, (short) 184, 8678312, 5123988, 2);
                    modules.Layout.drawElement(graphics, 181);
                } else {
                    modules.Shapes.fillArea(graphics, (short) 185, 8678312, 5123988, 2);
                    modules.Layout.drawElement(graphics, 182);
                }
                drawFooter(graphics);
                break;
            default:
                break;
        }
        // Both methods run for every id. Each draws nothing when the id is not one of its cases.
        paintDialog(graphics, screen);
        paintGame(graphics, screen);
    }

    /**
     * Draws the ids for dialogs, tile and card pieces, and the level chart. Each case returns on
     * its own, and ids not listed here fall to the default and draw nothing.
     */
    private static void paintDialog(Graphics graphics, short screen) {
        switch (screen) {
            case 72:
                drawFooter(graphics);
                return;
            case 97:
                drawFooter(graphics);
                return;
            case 98:
                drawPanel(graphics);
                modules.Layout.drawElement(graphics, 10);
                if (Game.isUsRegion()) {
                    modules.Layout.drawElement(graphics, 566);
                }
                modules.Shapes.fillArea(graphics, (short) 174, 8485314, 16777215, 1);
                modules.Layout.drawElement(graphics, 8);
                // Events 12 and 13 are patterns with two numbers: the tick budget first, then the
                // timing level. Any other event is shown as entry Game.totalAcc of string group
                // 16. The chosen text is kept in Game.eventText.
                if (Game.totalAcc == 12) {
                    TextStack.pushInt(Game.budgetTicks);
                    TextStack.pushInt(Timing.getLevel());
                    Game.eventText = TextStack.render(Strings.get(16, 12));
                } else if (Game.totalAcc == 13) {
                    TextStack.pushInt(Game.budgetTicks);
                    TextStack.pushInt(Timing.getLevel());
                    Game.eventText = TextStack.render(Strings.get(16, 13));
                } else {
                    Game.eventText = Strings.get(16, Game.totalAcc);
                }
                Fonts.drawText(graphics, (short) 1, Game.eventText, (short) 175, 17);
                // trackIconId() returns -1 when there is no icon to draw.
                if (Game.trackIconId() != -1) {
                    // trackIconId() is called a second time here, so the element drawn is whatever
                    // the second call returns.
                    modules.Layout.drawElement(graphics, Game.trackIconId());
                    return;
                }
                break;
            case 99:
                modules.Layout.drawElement(graphics, 280);
                return;
            case 100:
                modules.Layout.drawElement(graphics, 278);
                return;
            case 101:
                modules.Layout.drawElement(graphics, 279);
                return;
            case 102:
                modules.Layout.drawElement(graphics, 277);
                return;
            case 118:
                modules.Layout.drawElement(graphics, 275);
                return;
            case 119:
                modules.Layout.drawElement(graphics, 273);
                return;
            case 120:
                modules.Layout.drawElement(graphics, 276);
                return;
            case 121:
                modules.Layout.drawElement(graphics, 274);
                return;
            case 122:
                // The select bar element comes from Game.selectBarIds at Game.menuIndex.
                modules.Layout.drawElement(graphics, Game.selectBarIds[Game.menuIndex]);
                return;
            case 123:
                // Game.track is used without a check, so a value outside 0 to 3 throws
                // ArrayIndexOutOfBoundsException.
                modules.Shapes.fillArea(graphics, (short) 271, buttonColors[Game.track], -1, 0);
                // The same Game.track picks the banner icon and the label, entry Game.track of
                // string group 15.
                modules.Layout.drawElement(graphics, Game.themeIcons[Game.track]);
                Fonts.drawText(graphics, (short) 1, Strings.get(15, Game.track), (short) 270, 17);
                return;
            case 131:
                return;
            case 135:
                drawPanel(graphics);
                return;
            case 164:
                modules.Shapes.fillArea(graphics, (short) 522, -1, 16777215, 1);
                modules.Layout.clipTo(522);
                modules.Layout.drawElement(graphics, 514);
                if (Game.stage == 4) {
                    titleIndex = 3;
                } else {
                    titleIndex = 1;
                }
                Fonts.drawText(graphics, (short) 0, Strings.get(11, titleIndex), (short) 520, 17);
                // The second line is entry Game.pendingCell of string group 25. Case 179 uses
                // group 26 for the same line.
                Fonts.drawText(graphics, (short) 0, Strings.get(25, Game.pendingCell), (short) 521, 17);
                return;
            case 165:
                Figures.drawTile(graphics, (short) 0);
                return;
            case 166:
                // Each card of the pending cell is drawn with its mark, for
                // Figures.count(Game.pendingCell) cards.
                for (int i = 0; i < Figures.count(Game.pendingCell); i++) {
                    Figures.drawCard(graphics, i);
                    Figures.drawCardMark(graphics, (short) i);
                }
                modules.Layout.drawElement(graphics, 519);
                return;
            case 179:
                modules.Layout.clipTo(522);
                modules.Layout.drawElement(graphics, 514);
                Fonts.drawText(graphics, (short) 0, Strings.get(19, 0), (short) 520, 17);
                Fonts.drawText(graphics, (short) 0, Strings.get(26, Game.pendingCell), (short) 521, 17);
                return;
            case 180: {
                short tile = Game.currentSlot;
                // A visited slot shows its card mark, and an unvisited slot shows its tile back.
                if (Game.visitedSlots[Game.currentSlot]) {
                    Figures.drawCardMark(graphics, tile);
                } else {
                    Figures.drawTileBack(graphics, tile);
                }
                // In stage 4, every visited tile is also drawn on top of the current slot.
                if (Game.stage == 4) {
                    drawRevealedTiles(graphics);
                    return;
                }
                break;
            }
            case 181:
                drawTileFrame(graphics);
                for (int i = 0; i < Figures.count(Game.pendingCell); i++) {
                    Figures.drawCard(graphics, i);
                }
                return;
            case 182:
                drawRevealedTiles(graphics);
                return;
            case 183:
                Figures.drawTileMoving(graphics, Figures.sprite, Game.currentSlot, modules.Animations.offset(5),
                        modules.Animations.offset(4));
                return;
            case 184:
                drawTileFrame(graphics);
                // Walks every tile and draws it unless it is hidden under the current slot's
                // handling.
                for (short tile = 0; tile < Figures.total(); tile++) {
                    // In stage 3, every tile but the current one is drawn, and the current one
                    // only once it has been visited.
                    if (Game.stage == 3) {
                        if (tile != Game.currentSlot) {
                            Figures.drawTile(graphics, tile);
                        } else if (Game.visitedSlots[Game.currentSlot]) {
                            Figures.drawTile(graphics, tile);
                        }
                    } else if (tile != Game.currentSlot && !Game.visitedSlots[tile]) {
                        Figures.drawTile(graphics, tile);
                    } else if (tile == 0) {
                        Figures.drawTile(graphics, tile);
                    }
                }
                return;
            case 185:
                drawTileFrame(graphics);
                return;
            case 186:
                // Element 444 is added over element 445 only when Game.hasBonus is set, using the
                // same animation offset 6.
                modules.Layout.drawElementOffset(graphics, 445, modules.Animations.offset(6), 0);
                if (Game.hasBonus) {
                    modules.Layout.drawElementOffset(graphics, 444, modules.Animations.offset(6), 0);
                    return;
                }
                break;
            case 187:
                modules.Layout.drawElementOffset(graphics, 445, modules.Animations.offset(6), 0);
                return;
            case 188:
                drawModeIcon(graphics);
                modules.Layout.drawElementOffset(graphics, 487, modules.Animations.offset(6), 0);
                return;
            case 189:
                // Game.stageIconA() gives the element, and the wait counter follows in area 489.
                modules.Layout.drawElementOffset(graphics, Game.stageIconA(), modules.Animations.offset(6), 0);
                drawTextInArea(graphics, Game.formatInt(Game.waitTicks), 489);
                return;
            case 190:
                drawModeIcon(graphics);
                modules.Layout.drawElementOffset(graphics, 488, modules.Animations.offset(6), 0);
                return;
            case 191:
                drawModeBanner(graphics);
                return;
            case 193:
                return;
            case 194:
                modules.Layout.clipTo(267);
                modules.Layout.drawElement(graphics, 253);
                if (Game.isUsRegion()) {
                    modules.Layout.drawElement(graphics, 256);
                }
                modules.Layout.drawElement(graphics, 262);
                return;
            case 195:
                modules.Layout.drawFrameInElement(graphics, 12, Game.menuFrame, 272);
                return;
            case 196:
                // The banner comes from Game.themeBanners at Game.track, and the stage line comes
                // from Game.buildStageText().
                modules.Layout.drawElement(graphics, Game.themeBanners[Game.track]);
                Fonts.drawText(graphics, (short) 1, Game.buildStageText(), (short) 268, 17);
                // Stars appear only when Game.showStars is set and the stage's cell is enabled.
                // With 4 or more moves the star element is 263; with fewer it is 264.
                if (Game.showStars) {
                    if (Game.cellEnabled[Game.stage]) {
                        if (Game.totalMoves >= 4) {
                            modules.Layout.drawElement(graphics, 263);
                            return;
                        }
                        modules.Layout.drawElement(graphics, 264);
                    }
                    return;
                }
                break;
            case 197:
                modules.Layout.drawElement(graphics, 261);
                return;
            case 198:
                modules.Layout.clipTo(266);
                modules.Layout.drawElement(graphics, 253);
                // Element 254 slides with animation offset 7. In the US region, element 256
                // follows it, shifted by the width of area 310 minus the width of 254. With widths
                // 80 and 20 and an offset of 100, its x offset is 40.
                modules.Layout.drawElementOffset(graphics, 254, modules.Animations.offset(7), 0);
                if (Game.isUsRegion()) {
                    modules.Layout.drawElementOffset(graphics, 256, modules.Animations.offset(7)
                            - modules.Layout.areas[254][5] + modules.Layout.areas[310][5], 0);
                    return;
                }
                break;
            case 201:
                drawPanel(graphics);
                drawTitle(graphics, Strings.get(19, 33));
                modules.Layout.drawElement(graphics, 255);
                if (Game.isUsRegion()) {
                    modules.Layout.drawElement(graphics, 256);
                }
                // The move count is pushed and rendered into pattern 19/29 in the same expression,
                // so no other push can come between them.
                drawBox(graphics, 156, TextStack.pushInt(Game.totalMoves).render(Strings.get(19, 29)), (short) 282, (short) 281, 8485314, 16777215);
                return;
            case 202:
                drawPanel(graphics);
                drawTitle(graphics, Strings.get(19, 33));
                return;
            case 218:
                // The frame is the timing level of the current level's penalty. Its y is the
                // scaled threshold plus animation offset 9.
                modules.Layout.drawFrame(graphics, 26, Timing.levelFor(Game.penalties[Game.levelIndex]),
                        modules.Layout.areas[333][3], Timing.scaleA(Game.thresholdForPenalty()) + modules.Animations.offset(9));
                // When Game.isDouble is set, frame 4 is drawn one height of area 334 lower.
                if (Game.isDouble) {
                    modules.Layout.drawFrame(graphics, 26, 4, modules.Layout.areas[333][3],
                            Timing.scaleA(Game.thresholdForPenalty()) + modules.Animations.offset(9) + modules.Layout.areas[334][6]);
                    return;
                }
                break;
            case 220:
                modules.Layout.drawElement(graphics, Game.barIds[Game.stats[Game.levelIndex]]);
                modules.Layout.drawElement(graphics, 318);
                modules.Layout.drawElement(graphics, 7);
                break;
            case 221:
                // One tick label per inner step boundary, from the top down. With stepSize 4 and
                // waitStart 100, i = 1, 2, 3 label thresholds[3], [2], [1] at scaleA(75),
                // scaleA(50) and scaleA(25), each raised by half the font height plus 1. The
                // division comes first, so waitStart 10 gives 2, 4 and 6.
                for (int i = 1; i < Game.stepSize; i++) {
                    Fonts.drawTextAt(graphics, (short) 2, Game.formatText(dashText).appendInt(Timing.getThresholds()[Game.stepSize - i]),
                            modules.Layout.areas[328][3] + modules.Layout.areas[328][5],
                            Timing.scaleA(Game.waitStart / Game.stepSize * (Game.stepSize - i)) - Fonts.height((short) 2) / 2 - 1, 6);
                }
                return;
            case 222:
                modules.Layout.drawFrame(graphics, 18, 1, modules.Layout.areas[325][3], modules.Animations.offset(8));
                return;
            case 223:
                modules.Layout.drawElement(graphics, 314);
                modules.Layout.clipTo(336);
                modules.Layout.drawElement(graphics, 5);
                return;
            case 224:
                return;
            case 225:
                modules.Layout.drawElement(graphics, 316);
                // With stepSize 4 and level 1, remainingSteps is 3, and isDouble makes it 6.
                remainingSteps = Game.stepSize - Timing.levelFor(Game.penalties[Game.levelIndex]);
                if (Game.isDouble) {
                    remainingSteps <<= 1;
                }
                Fonts.drawText(graphics, (short) 1,
                        Game.formatInt(remainingSteps).append(TextStack.SPACE).append(Strings.get(19, 6)), (short) 332, 17);
                return;
            case 226:
                drawFooter(graphics);
                return;
            case 232:
                drawPanel(graphics);
                // one colour band per step of the chart
                for (int i = 0; i < Game.stepSize; i++) {
                    short x = modules.Layout.areas[325][3];
                    // Top of step i, scaled like the labels of screen 221. i = 0 gives waitStart
                    // rounded down to a multiple of stepSize.
                    int y = Timing.scaleA(Game.waitStart / Game.stepSize * (Game.stepSize - i));
                    short width = modules.Layout.areas[325][5];
                    int height = Game.chartHeight();
                    // There are only four palettes, so Game.stepSize above 4 throws
                    // ArrayIndexOutOfBoundsException here.
                    int[] colors = palettes[i];
                    // Each band is inset a further borderWidth on both sides. With borderWidth 2
                    // and width 40, the bands start at x + 2, 4, 6 and 8, with widths 36, 32, 28
                    // and 24, each 2 px shorter than the chart height.
                    for (int band = 0; band < colors.length; band++) {
                        modules.Shapes.drawRect(graphics, x + band * Game.borderWidth + Game.borderWidth,
                                y + Game.borderWidth, width - 2 * Game.borderWidth * band - 2 * Game.borderWidth,
                                height - Game.borderWidth, -Game.borderWidth, colors[band], Game.borderWidth);
                    }
                    // A 1 px line marks the top of each step, with a 2 px notch at its centre.
                    graphics.setColor(1258633);
                    graphics.fillRect(x, y - 1, width, 1);
                    graphics.setColor(120831);
                    graphics.fillRect(x + width / 2 - 1, y - 1, 2, 1);
                }
                modules.Shapes.fillArea(graphics, (short) 329, 120831, 1258633, 1);
                modules.Shapes.fillArea(graphics, (short) 328, 120831, 1258633, 1);
                drawTitle(graphics, Strings.get(19, 35));
                modules.Layout.drawElement(graphics, 317);
                modules.Layout.drawFrame(graphics, 19, Game.stats[Game.levelIndex], modules.Layout.areas[325][3],
                        modules.Layout.areas[325][4]);
                modules.Layout.drawElement(graphics, 7);
                Fonts.drawText(graphics, (short) 0, Strings.get(19, 7), (short) 323, 17);
                return;
            case 246:
                drawModeBanner(graphics);
                return;
            case 247:
                modules.Shapes.fillArea(graphics, (short) 452, 16777215, -1, 0);
                // Stage 16 takes the entry after bonusPromptIndex() in string group 40. Other
                // stages use entry 16.
                if (Game.stage == 16) {
                    stageTitle = Game.bonusPromptIndex() + 1;
                } else {
                    stageTitle = 16;
                }
                Fonts.drawText(graphics, (short) 0, Strings.get(40, stageTitle), (short) 453, 17);
                // In stage 13, the looked-up frame string must hold a decimal integer, which
                // becomes an entry index into string group 4. Integer.valueOf throws
                // NumberFormatException on any other text.
                if (Game.stage == 13) {
                    goalText = Strings.get(4,
                            Integer.valueOf(Strings.get(Game.frameSetA(), Game.frameIndex()).toString()).intValue());
                } else {
                    goalText = Strings.get(Game.frameSetA(), Game.frameIndex());
                }
                Fonts.drawText(graphics, (short) 0, goalText, (short) 454, 17);
                // Untimed play shows entry 23/1 as the reward line, and timed play shows entry
                // 40/18.
                if (!Game.isTimed) {
                    rewardText = Strings.get(23, 1);
                } else {
                    rewardText = Strings.get(40, 18);
                }
                Fonts.drawText(graphics, (short) 0, rewardText, (short) 455, 17);
                return;
            case 248:
                modules.Shapes.fillArea(graphics, (short) 452, 16777215, -1, 0);
                // Screen 248 fills the same three lines as 247. The last two come from
                // Game.frameSetB() and Game.altFrameIndex(), plus the fixed entry 40/17.
                Fonts.drawText(graphics, (short) 0, Strings.get(40, Game.bonusPromptIndex() + 1), (short) 453, 17);
                Fonts.drawText(graphics, (short) 0, Strings.get(Game.frameSetB(), Game.altFrameIndex()), (short) 454, 17);
                Fonts.drawText(graphics, (short) 0, Strings.get(40, 17), (short) 455, 17);
                return;
            case 250:
                modules.Shapes.fillArea(graphics, (short) 457, 16777215, -1, 0);
                return;
            case 267:
                if (Game.stageIconB() != -1) {
                    // stageIconB() returns -1 when there is no icon.
                    modules.Layout.drawElementOffset(graphics, Game.stageIconB(), modules.Animations.offset(6), 0);
                }
                // There are three status texts. A bonus with time left shows the bonus entry over
                // element 444; no time left shows 19/5; otherwise 19/4.
                if (Game.hasBonus && Game.waitTicks > 0) {
                    modules.Layout.drawElementOffset(graphics, 444, modules.Animations.offset(6), 0);
                    // The bonus text entry is 1 + bonusRoll.
                    drawStatusText(graphics, Strings.get(19, 1 + Game.bonusRoll));
                } else if (Game.waitTicks <= 0) {
                    drawStatusText(graphics, Strings.get(19, 5));
                } else {
                    drawStatusText(graphics, Strings.get(19, 4));
                }
                // The caption in area 447 moves with the same animation offset 6 as the status
                // text above.
                drawTextInArea(graphics, Strings.get(19, 8), 447);
                return;
            case 268:
                modules.Shapes.fillArea(graphics, (short) 449, 16777215, -1, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Draws the ids for the play screens (rhythm board, word and letter fields, choice rows,
     * counters and the gauge). Ids not listed here draw nothing.
     */
    private static void paintGame(Graphics graphics, short screen) {
        switch (screen) {
            case 93:
                Rhythm.draw(graphics);
                return;
            case 94:
                modules.Layout.drawElement(graphics, 17);
                return;
            case 95:
                Fonts.drawText(graphics, (short) 0, Strings.get(13, 6), (short) 539, 17);
                return;
            case 96:
                modules.Layout.drawElement(graphics, 559);
                return;
            case 103:
                // Stage 8 uses its own image and area pair, here and in cases 104 and 149.
                if (Game.stage == 8) {
                    drawProgressBar(graphics, (short) 94, (short) 551);
                    return;
                }
                drawProgressBar(graphics, (short) 53, (short) 507);
                return;
            case 104:
                if (Game.stage == 8) {
                    modules.Layout.drawElement(graphics, 27);
                    return;
                }
                modules.Layout.drawElement(graphics, 15);
                return;
            case 107:
                modules.Layout.drawElement(graphics, 496);
                modules.Layout.drawElement(graphics, 498);
                return;
            case 136:
                // Frame 8 of sprite 68 follows the field's left edge, shifted by animation offset
                // 15.
                modules.Layout.drawFrame(graphics, 68, 8, Game.fieldLeft + modules.Animations.offset(15),
                        modules.Layout.areas[549][4]);
                break;
            case 137:
                modules.Layout.drawElement(graphics, 536);
                return;
            case 138:
                Fonts.drawText(graphics, (short) 0, Strings.get(19, 0), (short) 538, 17);
                Fonts.drawText(graphics, (short) 0, Game.targetText, (short) 540, 17);
                return;
            case 139:
                modules.Layout.clipTo(539);
                Fonts.drawText(graphics, (short) 0, Strings.get(13, Game.detailCode), (short) 538, 17);
                // Stage 10 reads word entries at three times Game.cellValueB, and stage 11 at
                // cellValueB itself. Other stages draw only the detail line.
                if (Game.stage == 10) {
                    Fonts.drawText(graphics, (short) 0, Strings.get(Game.wordTable(), Game.cellValueB * 3), (short) 540, 17);
                    return;
                }
                if (Game.stage == 11) {
                    Fonts.drawText(graphics, (short) 0, Strings.get(Game.wordTable(), Game.cellValueB), (short) 540, 17);
                    return;
                }
                break;
            case 140:
                // Each letter cell steps by the width of area 545 minus 1, so neighbouring cells
                // share a pixel column. With a width of 12 and fieldLeft 10, letters are centred
                // at 16, 27, 38.
                for (int i = 0; i < Game.workBuffer.getLength(); i++) {
                    if (Game.usedFlags[i]) {
                        letterState = 1;
                    } else {
                        letterState = 0;
                    }
                    // Stage 11 shows each buffer letter after Game.stepCharBack. Other stages show
                    // the letter as stored.
                    if (Game.stage != 11) {
                        letterText = Game.formatChar(Game.workBuffer.charAt(i));
                    } else {
                        letterText = Game.formatChar(Game.stepCharBack(Game.workBuffer.charAt(i)));
                    }
                    Fonts.drawTextAt(graphics, letterState, letterText,
                            Game.fieldLeft + (modules.Layout.areas[545][5] - 1) * i + modules.Layout.areas[545][5] / 2,
                            Game.rowBaseY, 17);
                }
                return;
            case 141:
                // The cursor frame uses the same 1 px overlap step as the letters, but at the
                // cell's left edge.
                modules.Layout.drawFrame(graphics, 68, 5, Game.fieldLeft + (modules.Layout.areas[545][5] - 1) * Game.cursorPos,
                        Game.rowStepY);
                return;
            case 142:
                modules.Layout.drawElement(graphics, 535);
                return;
            case 143:
                // First the chosen letters are drawn over their slots, then empty slots for the
                // rest of the target.
                for (int i = 0; i < Game.selectedText.getLength(); i++) {
                    drawSlot(graphics, i);
                    Fonts.drawTextAt(graphics, (short) 0, Game.formatChar(Game.selectedText.charAt(i)),
                            Game.targetCharX(i) + modules.Layout.areas[547][5] / 2, Game.targetBaseY, 17);
                }
                for (int i = Game.selectedText.getLength(); i < Game.targetText.getLength(); i++) {
                    drawSlot(graphics, i);
                }
                // While the answer is incomplete, the next slot is drawn again with marker frame 6
                // on top.
                if (!Game.isAnswerComplete()) {
                    drawSlot(graphics, Game.selectedText.getLength());
                    modules.Layout.drawFrame(graphics, 68, 6, Game.targetCharX(Game.selectedText.getLength()), Game.hintY);
                }
                return;
            case 144:
                // The caption index is stored in Game (5 in stage 9, otherwise 2), so it outlives
                // this paint.
                if (Game.stage == 9) {
                    Game.captionIndex = 5;
                } else {
                    Game.captionIndex = 2;
                }
                Fonts.drawText(graphics, (short) 0, Strings.get(13, Game.captionIndex), (short) 543, 17);
                return;
            case 145:
                modules.Shapes.fillArea(graphics, (short) 541, 16777215, -1, 0);
                modules.Shapes.fillArea(graphics, (short) 542, 16777215, -1, 0);
                modules.Layout.drawElement(graphics, 533);
                return;
            case 146:
                modules.Layout.clipTo(539);
                Fonts.drawText(graphics, (short) 0, Strings.get(13, 4), (short) 538, 17);
                Fonts.drawText(graphics, (short) 0, Strings.get(Game.wordTable(), Game.cellValueB), (short) 540, 17);
                return;
            case 147:
                modules.Shapes.fillArea(graphics, (short) 539, -1, 15263960, 1);
                modules.Layout.clipTo(539);
                modules.Layout.drawElement(graphics, 529);
                return;
            case 148:
                drawModeBanner(graphics);
                return;
            case 149:
                if (Game.stage == 8) {
                    drawBoard(graphics, (short) 551);
                    return;
                }
                drawBoard(graphics, (short) 507);
                return;
            case 150:
                // A highlight from 0 to 3 selects a frame of sprite 86. Any other value draws no
                // highlight.
                if (Rhythm.highlight >= 0 && Rhythm.highlight < 4) {
                    modules.Layout.drawFrameInElement(graphics, 86, Rhythm.highlight, 550);
                }
                // The two marks are drawn only as a pair, and only when both are set to an element
                // other than -1.
                if (Rhythm.firstMark != -1 && Rhythm.secondMark != -1) {
                    modules.Layout.drawElement(graphics, Rhythm.firstMark);
                    modules.Layout.drawElement(graphics, Rhythm.secondMark);
                    return;
                }
                break;
            case 151:
                return;
            case 152:
                Rhythm.drawEffects(graphics);
                return;
            case 153:
                modules.Layout.drawElement(graphics, 23);
                modules.Layout.drawElement(graphics, 29);
                return;
            case 154:
                modules.Layout.drawFrameInElement(graphics, 85, 2, 550);
                return;
            case 155:
                modules.Layout.drawFrameInElement(graphics, 85, 3, 550);
                return;
            case 156:
                modules.Layout.drawFrameInElement(graphics, 85, 1, 550);
                return;
            case 157:
                modules.Layout.drawFrameInElement(graphics, 85, 0, 550);
                return;
            case 158:
                modules.Layout.drawFrameInElement(graphics, 87, 3, 550);
                return;
            case 159:
                modules.Layout.drawFrameInElement(graphics, 87, 0, 550);
                return;
            case 160:
                modules.Layout.drawFrameInElement(graphics, 87, 2, 550);
                return;
            case 161:
                modules.Layout.drawFrameInElement(graphics, 87, 1, 550);
                return;
            case 162:
                drawBanner(graphics, 8309521, 14411992, 490, Strings.get(12, 0));
                return;
            case 163:
                modules.Shapes.fillArea(graphics, (short) 552, 16777215, -1, 0);
                return;
            case 167:
                modules.Layout.drawElement(graphics, 499);
                modules.Layout.drawElement(graphics, 500);
                return;
            case 168:
                modules.Layout.drawElement(graphics, 13);
                return;
            case 169:
                // The avatar element comes from Rhythm.avatarIcons at the current level's stat.
                modules.Layout.drawElement(graphics, Rhythm.avatarIcons[Game.stats[Game.levelIndex]]);
                return;
            case 170:
                modules.Shapes.fillArea(graphics, (short) 511, 16777215, -1, 0);
                modules.Layout.drawElement(graphics, 497);
                modules.Layout.drawFrameInElement(graphics, 47, Game.stats[Game.levelIndex], 508);
                return;
            case 171:
                Rhythm.drawInfo(graphics);
                return;
            case 172:
                modules.Layout.drawElement(graphics, 495);
                return;
            case 173:
                modules.Layout.drawElement(graphics, 11);
                return;
            case 175:
                drawModeBanner(graphics);
                modules.Shapes.fillArea(graphics, (short) 512, 16777215, -1, 0);
                return;
            case 176:
                return;
            case 177:
                // The first choice row gets frame 0 of its three sprites and the text of choice 0.
                drawRowFrames(graphics, 0, modules.Layout.areas[477][3], modules.Layout.areas[477][4]);
                Fonts.drawText(graphics, (short) 1, Game.choiceText(0), (short) 477, 17);
                return;
            case 178:
                // Outside stage 5, the header carries text from string 19/0. Stage 5 shows two
                // cards in another header area.
                if (Game.stage != 5) {
                    drawModeHeader(graphics, (short) 472);
                    Fonts.drawText(graphics, (short) 0, Strings.get(19, 0), (short) 472, 17);
                    return;
                }
                drawModeHeader(graphics, (short) 526);
                Figures.drawCard(graphics, 0);
                Figures.drawCard(graphics, 1);
                return;
            case 208:
                modules.Layout.drawElement(graphics, 361);
                // the amount blinks: shown for half of every ten ticks
                if (modules.Timers.ticks % 10L >= 0L && modules.Timers.ticks % 10L <= 4L) {
                    Fonts.drawText(graphics, (short) 1, Game.formatInt(Game.budgetTicks), (short) 377, 17);
                    return;
                }
                break;
            case 209:
                // Cases 209 and 210 differ only in showing the budget or the budget plus 1.
                drawCounter(graphics, Game.budgetTicks);
                return;
            case 210:
                drawCounter(graphics, Game.budgetTicks + 1);
                return;
            case 217:
                // While Game.lastHit is 0, only the portrait frame is drawn. Otherwise the step
                // elements and the grid for the level's stat are drawn.
                if (Game.lastHit == 0) {
                    modules.Layout.drawFrameInElement(graphics, 100, Game.stats[Game.levelIndex], 392);
                    return;
                }
                for (int i = 0; i < Game.stepIds.length; i++) {
                    modules.Layout.drawElement(graphics, Game.stepIds[i]);
                }
                modules.Layout.drawElement(graphics, Game.gridIds[Game.stats[Game.levelIndex]]);
                return;
            case 219:
                modules.Layout.clipTo(391);
                modules.Layout.drawElement(graphics, 162);
                modules.Layout.drawElement(graphics, 360);
                return;
            case 227:
                // Case 227 shows the budget minus the last hit, and case 228 the full budget.
                drawMarker(graphics, Timing.getBudget(0) - Game.lastHit);
                return;
            case 228:
                drawMarker(graphics, Timing.getBudget(0));
                return;
            case 229:
                modules.Layout.clipTo(386);
                drawBackground(graphics);
                modules.Layout.drawElement(graphics, 359);
                // The sprite for the step markers depends on Game.endFlag: 101 when set, 102
                // otherwise.
                if (Game.endFlag) {
                    markerSprite = 101;
                } else {
                    markerSprite = 102;
                }
                // With area 388 at y 20, height 100 and animation offset 10 at 50, fillHeight is
                // 20 + 100 - 50 = 70.
                fillHeight = modules.Layout.areas[388][4] + modules.Layout.areas[388][6] - modules.Animations.offset(10);
                modules.Shapes.fillArea(graphics, (short) 387, -1, 0, 1);
                // The upper part is the area height minus fillHeight (30 in the example), so it
                // ends at the animated line.
                modules.Shapes.drawRect(graphics, modules.Layout.areas[388][3], modules.Layout.areas[388][4],
                        modules.Layout.areas[388][5], modules.Layout.areas[388][6] - fillHeight, shadowColors[1],
                        shadowColors[0], 1);
                // The lower part starts one height of area 390 below the line and is that much
                // shorter than fillHeight, so it ends at the bottom of area 388.
                modules.Shapes.drawRect(graphics, modules.Layout.areas[388][3],
                        modules.Animations.offset(10) + modules.Layout.areas[390][6], modules.Layout.areas[388][5],
                        fillHeight - modules.Layout.areas[390][6], highlightColors[1], highlightColors[0], 1);
                // One marker per inner step boundary. With stepSize 4 and a maximum level of 100,
                // markers sit at scaleB(25), scaleB(50) and scaleB(75). Markers above the animated
                // line use frame 0, and the rest use frame 1.
                for (int i = 1; i < Game.stepSize; i++) {
                    if ((markerY = Timing.scaleB(Timing.getMaxLevel() / Game.stepSize * i)) < modules.Animations.offset(10)) {
                        markerFrame = 0;
                    } else {
                        markerFrame = 1;
                    }
                    modules.Layout.drawFrame(graphics, markerSprite, markerFrame, modules.Layout.areas[385][3], markerY);
                }
                modules.Layout.drawElement(graphics, 363);
                return;
            case 230:
                modules.Layout.drawElement(graphics, 368);
                return;
            case 231:
                drawPanel(graphics);
                drawTitle(graphics, Strings.get(19, 34));
                modules.Layout.drawElement(graphics, 361);
                // Element -1 makes drawBox skip its element and draw only the filled box and the
                // text.
                drawBox(graphics, -1, Game.formatInt(Timing.getLevel()), (short) 384, (short) 383, 8595200, 5255830);
                drawBox(graphics, 132, Game.formatString(Game.levelNames[Game.levelIndex]), (short) 379, (short) 378, 8943564, 5255830);
                modules.Layout.drawElement(graphics, 358);
                modules.Layout.drawElement(graphics, 163);
                return;
            case 233:
                // The image and text of the first selected cell are drawn at its row position for
                // the current page.
                modules.Layout.drawImage(graphics, Game.selectedIds[0], modules.Layout.areas[475][3],
                        Game.rowY(Game.selectedCells[0], Game.cellRow));
                Fonts.drawTextAt(graphics, (short) 1, Game.choiceText(Game.selectedCells[0]),
                        modules.Layout.areas[475][3] + modules.Layout.areas[475][5] / 2,
                        Game.rowTextY(Game.selectedCells[0], Game.cellRow), 17);
                return;
            case 234:
                drawRow(graphics, Game.selectedCells[0], 1);
                return;
            case 235:
                // The down arrow shows only while Game.cellRow is below Game.rowCount, and the up
                // arrow in case 237 only when it is not 0. Timer 24 selects the alternate element.
                if (Game.cellRow < Game.rowCount) {
                    if (modules.Timers.isRunning(24)) {
                        modules.Layout.drawElement(graphics, 462);
                        return;
                    }
                    modules.Layout.drawElement(graphics, 465);
                }
                return;
            case 236:
                modules.Layout.drawElement(graphics, 464);
                return;
            case 237:
                if (Game.cellRow != 0) {
                    if (modules.Timers.isRunning(24)) {
                        modules.Layout.drawElement(graphics, 463);
                        return;
                    }
                    modules.Layout.drawElement(graphics, 467);
                }
                return;
            case 238:
                modules.Layout.drawElement(graphics, 466);
                return;
            case 239:
                modules.Shapes.fillArea(graphics, (short) 483, 16777215, -1, 0);
                return;
            case 240:
                modules.Shapes.fillArea(graphics, (short) 482, 16777215, -1, 0);
                return;
            case 241:
                modules.Layout.drawImage(graphics, 35, modules.Layout.areas[475][3], modules.Animations.offset(13));
                modules.Layout.drawImage(graphics, 36, modules.Layout.areas[475][3], modules.Animations.offset(13));
                return;
            case 242:
                modules.Shapes.fillArea(graphics, (short) 485, 16777215, -1, 0);
                modules.Shapes.fillArea(graphics, (short) 486, 16777215, -1, 0);
                modules.Layout.clipTo(480);
                // rowEnd is inclusive, so the last row of the page is drawn.
                for (int i = Game.rowStart[Game.cellRow]; i <= Game.rowEnd[Game.cellRow]; i++) {
                    // Rows matching either selected cell use frame 1 of both outline sprites, and
                    // all other rows use frame 0.
                    if (i != Game.selectedCells[0] && i != Game.selectedCells[1]) {
                        rowState = 0;
                    } else {
                        rowState = 1;
                    }
                    modules.Layout.drawFrame(graphics, 32, rowState, modules.Layout.areas[475][3], Game.rowY(i, Game.cellRow));
                    modules.Layout.drawFrame(graphics, 33, rowState, modules.Layout.areas[475][3], Game.rowY(i, Game.cellRow));
                }
                return;
            case 243:
                // Each row of the page is redrawn with frame 1 when selected and frame 0
                // otherwise, using the same inclusive range as case 242.
                for (int i = Game.rowStart[Game.cellRow]; i <= Game.rowEnd[Game.cellRow]; i++) {
                    if (i != Game.selectedCells[0] && i != Game.selectedCells[1]) {
                        drawRow(graphics, i, 0);
                    } else {
                        drawRow(graphics, i, 1);
                    }
                }
                return;
            case 244:
                if (Game.stage != 5) {
                    drawModeHeader(graphics, (short) 472);
                    if (Game.stage == 7) {
                        captionEntry = 3;
                        captionGroup = 12;
                    } else {
                        // Outside stage 7, the caption is the odd entry of group 10 after the
                        // banner's even entry. Stage 2 gives caption entry 5 after banner entry 4.
                        // Stage 7 uses group 12, entry 3.
                        captionEntry = (Game.stage << 1) + 1;
                        captionGroup = 10;
                    }
                    Fonts.drawText(graphics, (short) 0, Strings.get(captionGroup, captionEntry), (short) 470, 17);
                    Fonts.drawText(graphics, (short) 0, Strings.get(Game.choiceTable(Game.stage), Game.cellValueA),
                            (short) 471, 17);
                    return;
                }
                // In stage 5, the header area is 526, and the first card takes the place of the
                // two text lines.
                drawModeHeader(graphics, (short) 526);
                Figures.drawCard(graphics, 0);
                return;
            case 245:
                return;
            case 249:
                drawModeBanner(graphics);
                return;
            case 251:
                modules.Shapes.fillArea(graphics, (short) 484, 16777215, -1, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Header used by the menu screens: element 63, the two top bars 312 and 313, and both soft-key
     * bars.
     */
    private static void drawHeader(Graphics graphics) {
        modules.Layout.drawElement(graphics, 63);
        modules.Shapes.fillArea(graphics, (short) 312, 4860075, -1, 0);
        modules.Shapes.fillArea(graphics, (short) 313, 4860075, -1, 0);
        drawSoftKeyBars(graphics);
    }

    /**
     * Fills the two soft-key bars, areas 310 and 311.
     */
    private static void drawSoftKeyBars(Graphics graphics) {
        modules.Shapes.fillArea(graphics, (short) 310, 4860075, -1, 0);
        modules.Shapes.fillArea(graphics, (short) 311, 4860075, -1, 0);
    }

    /**
     * Background element 162. Its extent depends on the clip the caller has set.
     */
    private static void drawBackground(Graphics graphics) {
        modules.Layout.drawElement(graphics, 162);
    }

    /**
     * Clips to area 166, redraws the background there and refills bars 310 to 312. Area 313 is
     * left to drawFooter.
     */
    private static void drawPanel(Graphics graphics) {
        modules.Layout.clipTo(166);
        drawBackground(graphics);
        modules.Shapes.fillArea(graphics, (short) 310, 4860075, -1, 0);
        modules.Shapes.fillArea(graphics, (short) 311, 4860075, -1, 0);
        modules.Shapes.fillArea(graphics, (short) 312, 4860075, -1, 0);
    }

    /**
     * Refills bar 313 and draws element 163 over it.
     */
    private static void drawFooter(Graphics graphics) {
        modules.Shapes.fillArea(graphics, (short) 313, 4860075, -1, 0);
        modules.Layout.drawElement(graphics, 163);
    }

    // Previous, current and next option around the selected one
    private static void drawCarousel(Graphics graphics, int[] options, short previousArea, short currentArea,
            short nextArea) {
        // The previous and next options are drawn only when they exist. selectedIndex must be
        // a valid index into options.
        if (Game.selectedIndex > 0) {
            drawOption(graphics, previousArea, options[Game.selectedIndex - 1]);
        }
        // The highlight frame is drawn in the middle slot before the current label, so the label
        // appears on top of it.
        modules.Layout.drawFrameInElement(graphics, 71, 2, currentArea);
        drawOption(graphics, currentArea, options[Game.selectedIndex]);
        if (Game.selectedIndex < options.length - 1) {
            drawOption(graphics, nextArea, options[Game.selectedIndex + 1]);
        }
    }

    // On/off suffix for the toggle options
    private static TextString switchState(int option) {
        // Options 14, 16 and 15 read sound, music and vibration, and take strings 5/0 or 5/1 as
        // their suffix. Any other option gets the empty string.
        if (option == 14) {
            if (Game.soundOn) {
                return Strings.get(5, 0);
            }
            return Strings.get(5, 1);
        }
        if (option == 16) {
            if (Game.musicOn) {
                return Strings.get(5, 0);
            }
            return Strings.get(5, 1);
        }
        if (option == 15) {
            if (Game.vibrationOn) {
                return Strings.get(5, 0);
            }
            return Strings.get(5, 1);
        }
        return TextStack.EMPTY;
    }

    /**
     * Game.useAltText switches the label source from string group 3 to Strings.getAlt. The result
     * is stored in textCache.
     */
    private static TextString optionLabel(int option) {
        if (Game.useAltText) {
            textCache = Strings.getAlt(option);
        } else {
            textCache = Strings.get(3, option);
        }
        return textCache;
    }

    /**
     * Label and on/off suffix are joined into one string and drawn in the slot's area.
     */
    private static void drawOption(Graphics graphics, short area, int option) {
        Fonts.drawText(graphics, (short) 1, Game.formatText(optionLabel(option)).append(switchState(option)), area, 17);
    }

    /**
     * Draws one list row at the area's position, raised by animation offset 3, so all rows scroll
     * together.
     */
    private static void drawListItem(Graphics graphics, int index, int option, short area) {
        // Only the item at selectedIndex gets the highlight frame. This compares selectedIndex, not
        // previousIndex.
        if (Game.selectedIndex == index) {
            modules.Layout.drawFrame(graphics, 71, 2, modules.Layout.areas[area][3],
                    modules.Layout.areas[area][4] - modules.Animations.offset(3));
        }
        TextString label = Game.formatText(optionLabel(option)).append(switchState(option));
        Fonts.drawTextIn(graphics, (short) 1, label, modules.Layout.areas[area][3],
                modules.Layout.areas[area][4] - modules.Animations.offset(3), modules.Layout.areas[area][5],
                modules.Layout.areas[area][6], 17);
    }

    // Up to two options above and below the selected one
    private static void drawList(Graphics graphics, int[] options, short area1, short area2, short area3, short area4,
            short area5) {
        // Up to two neighbours are drawn on each side, each only if its index stays inside
        // options. previousIndex itself must be valid.
        if (Game.previousIndex > 1) {
            drawListItem(graphics, Game.previousIndex - 2, options[Game.previousIndex - 2], area1);
        }
        if (Game.previousIndex > 0) {
            drawListItem(graphics, Game.previousIndex - 1, options[Game.previousIndex - 1], area2);
        }
        // With previousIndex 0 in a list of 5, the middle slot shows item 0 and the two lower
        // slots show items 1 and 2. With previousIndex 4, only items 2 to 4 appear, in the upper
        // three slots.
        drawListItem(graphics, Game.previousIndex, options[Game.previousIndex], area3);
        if (Game.previousIndex < options.length - 1) {
            drawListItem(graphics, Game.previousIndex + 1, options[Game.previousIndex + 1], area4);
        }
        if (Game.previousIndex < options.length - 2) {
            drawListItem(graphics, Game.previousIndex + 2, options[Game.previousIndex + 2], area5);
        }
    }

    /**
     * Frame 0 is drawn first as the base, and the requested frame is drawn over it at the same
     * spot.
     */
    private static void drawArrows(Graphics graphics, int frame, int area, int y) {
        modules.Layout.drawFrame(graphics, 0, 0, modules.Layout.areas[area][3], y);
        modules.Layout.drawFrame(graphics, 0, frame, modules.Layout.areas[area][3], y);
    }

    /**
     * The skin chooses the panel colour. Skin 1 also draws an offset shape over the fill, with a
     * different first offset for the hint panel than for the idle panel. Skin 3 and values outside
     * 0 to 13 leave the area unfilled.
     */
    private static void fillPanel(Graphics graphics, short area) {
        switch (Game.skin) {
            case 0:
            case 12:
                modules.Shapes.fillArea(graphics, area, 4860075, -1, 0);
                return;
            case 1:
                modules.Shapes.fillArea(graphics, area, 16580607, -1, 0);
                if (area == Game.hintIndex) {
                    modules.Shapes.fillAreaOffset(graphics, area, 0, 0, -1, -1, 10497162, -1, 0);
                    return;
                }
                modules.Shapes.fillAreaOffset(graphics, area, 1, 0, -1, -1, 10497162, -1, 0);
                return;
            case 2:
                modules.Shapes.fillArea(graphics, area, 12386041, -1, 0);
                return;
            case 4:
            case 7:
            case 8:
            case 9:
            case 11:
                modules.Shapes.fillArea(graphics, area, 16777215, -1, 0);
                break;
            case 5:
            case 6:
            case 10:
            case 13:
                modules.Shapes.fillArea(graphics, area, 4860075, -1, 0);
                return;
            default:
                break;
        }
    }

    /**
     * Sets the drawing colour for the scroll bar. The colour comes from Game.track when the theme
     * applies, or the default otherwise.
     */
    private static void setThemeColor(Graphics graphics) {
        // The theme is bounds-checked here against the four entries of buttonColors, and skin 12
        // always uses the default colour. Other uses of buttonColors[Game.track] have no such
        // check.
        if (Game.track >= 0 && Game.track < 4 && Game.skin != 12) {
            graphics.setColor(buttonColors[Game.track]);
            return;
        }
        graphics.setColor(4860075);
    }

    /**
     * Draws a scroll bar in bounds, taken as x, y, width and height. It has an arrow at each end,
     * a 2 px track and a 3 px thumb. position counts from 1 to count.
     */
    public static void drawScrollBar(Graphics graphics, short[] bounds, short position, short count) {
        setThemeColor(graphics);
        // Three lines of 6, 4 and 2 px, each one row higher and narrower, form the top arrow. The
        // next three mirror it at the bottom.
        graphics.drawLine(bounds[0] + 2, bounds[1] + 5, bounds[0] + 2 + 5, bounds[1] + 5);
        graphics.drawLine(bounds[0] + 3, bounds[1] + 4, bounds[0] + 3 + 3, bounds[1] + 4);
        graphics.drawLine(bounds[0] + 4, bounds[1] + 3, bounds[0] + 4 + 1, bounds[1] + 3);
        graphics.drawLine(bounds[0] + 2, bounds[1] + bounds[3] - 5, bounds[0] + 2 + 5, bounds[1] + bounds[3] - 5);
        graphics.drawLine(bounds[0] + 3, bounds[1] + bounds[3] - 4, bounds[0] + 3 + 3, bounds[1] + bounds[3] - 4);
        graphics.drawLine(bounds[0] + 4, bounds[1] + bounds[3] - 3, bounds[0] + 4 + 1, bounds[1] + bounds[3] - 3);
        // The track runs from 7 px below the top to 7 px above the bottom, starting at half of
        // Game.scrollWidth.
        graphics.fillRect(bounds[0] + Game.scrollWidth / 2, bounds[1] + 7, 2, bounds[3] - 14);
        setThemeColor(graphics);
        // Thumb offset = (height - 16) / (count - 1) * (position - 1). With a height of 56 and
        // count 5, the step is 10, so position 1 is at y + 7 and position 5 at y + 47.
        graphics.fillRect(bounds[0] + 2, bounds[1] + 7 + (bounds[3] - 16) / (count - 1) * (position - 1), bounds[2] - 2, 3);
        graphics.setColor(16777215);
        // A 2 by 1 white mark sits one row inside the top of the thumb.
        graphics.fillRect(bounds[0] + 4, bounds[1] + 7 + (bounds[3] - 16) / (count - 1) * (position - 1) + 1, 2, 1);
    }

    /**
     * Background element 162 restricted to area 308, behind the left arrow. drawRightBackground
     * uses area 309.
     */
    private static void drawLeftBackground(Graphics graphics) {
        modules.Layout.clipTo(308);
        modules.Layout.drawElement(graphics, 162);
    }

    private static void drawRightBackground(Graphics graphics) {
        modules.Layout.clipTo(309);
        modules.Layout.drawElement(graphics, 162);
    }

    /**
     * The icon of the page being left (if Game.lastRowIndex is not -1) slides with the animation
     * offset, measured from area 305's x.
     */
    private static void drawPageIcons(Graphics graphics, short[] icons, int offsetId) {
        if (Game.lastRowIndex != -1) {
            modules.Layout.drawElementOffset(graphics, icons[Game.lastRowIndex],
                    modules.Animations.offset(offsetId) - modules.Layout.areas[305][3], 0);
        }
        // The icon of the new page follows, shifted by Game.pendingDelta, so it enters beside the
        // old one.
        modules.Layout.drawElementOffset(graphics, icons[Game.rowIndex],
                modules.Animations.offset(offsetId) - modules.Layout.areas[305][3] + Game.pendingDelta, 0);
    }

    /**
     * Title bar element 315, with the title centred in area 324.
     */
    private static void drawTitle(Graphics graphics, TextString title) {
        modules.Layout.drawElement(graphics, 315);
        Fonts.drawText(graphics, (short) 1, title, (short) 324, 17);
    }

    /**
     * Counter box using element 128 with the value in area 377, and the caption string 19/23 in
     * area 376.
     */
    private static void drawCounter(Graphics graphics, int value) {
        drawBox(graphics, 128, Game.formatInt(value), (short) 377, (short) 375, 11731199, 16777215);
        Fonts.drawText(graphics, (short) 1, Strings.get(19, 23), (short) 376, 17);
    }

    /**
     * The marker, its element and its value all follow animation offset 10 vertically. The marker
     * frame's x is Timing.getLastBudget().
     */
    private static void drawMarker(Graphics graphics, int value) {
        tickWidth = 2;
        modules.Layout.drawFrame(graphics, 98, 1, Timing.getLastBudget(), modules.Animations.offset(10));
        modules.Layout.drawElementOffset(graphics, 362, 0, modules.Animations.offset(10));
        Fonts.drawCentered(graphics, Game.formatInt(value), modules.Layout.areas[381][3],
                modules.Animations.offset(10) + tickWidth, modules.Layout.areas[381][5]);
    }

    /**
     * Shortcut for drawBoxAligned with anchor 17.
     */
    private static void drawBox(Graphics graphics, int element, TextString text, short textArea, short boxArea, int fill,
            int border) {
        drawBoxAligned(graphics, element, text, textArea, (short) 1, boxArea, fill, border, 17);
    }

    /**
     * Fills the box area with the fill and border colours, adds the decoration element unless it
     * is -1, then draws the text in the text area with the given anchor.
     */
    private static void drawBoxAligned(Graphics graphics, int element, TextString text, short textArea, short font,
            short boxArea, int fill, int border, int anchor) {
        modules.Shapes.fillArea(graphics, boxArea, fill, border, 1);
        if (element != -1) {
            modules.Layout.drawElement(graphics, element);
        }
        Fonts.drawText(graphics, (short) 1, text, textArea, anchor);
    }

    /**
     * Draws every tile whose slot has been visited, over whatever the caller drew before.
     */
    private static void drawRevealedTiles(Graphics graphics) {
        for (short tile = 0; tile < Figures.total(); tile++) {
            if (Game.visitedSlots[tile]) {
                Figures.drawTile(graphics, tile);
            }
        }
    }

    private static void drawTileFrame(Graphics graphics) {
        modules.Layout.drawElement(graphics, 518);
    }

    /**
     * Centred at the middle of area 450, moved sideways by animation offset 6 together with the
     * stage icons.
     */
    private static void drawStatusText(Graphics graphics, TextString text) {
        Fonts.drawTextAt(graphics, (short) 1, text,
                modules.Layout.areas[450][3] + modules.Layout.areas[450][5] / 2 + modules.Animations.offset(6),
                modules.Layout.areas[450][4], 17);
    }

    /**
     * Same sideways offset as drawStatusText, but the text is laid out inside the full rectangle
     * of the given area.
     */
    private static void drawTextInArea(Graphics graphics, TextString text, int area) {
        Fonts.drawTextIn(graphics, (short) 1, text, modules.Layout.areas[area][3] + modules.Animations.offset(6),
                modules.Layout.areas[area][4], modules.Layout.areas[area][5], modules.Layout.areas[area][6], 17);
    }

    /**
     * Banner area 446 is filled first, then the stage element, then the title in area 448.
     */
    private static void drawBanner(Graphics graphics, int border, int fill, int element, TextString text) {
        modules.Shapes.fillArea(graphics, (short) 446, fill, border, 1);
        modules.Layout.drawElement(graphics, element);
        Fonts.drawText(graphics, (short) 1, text, (short) 448, 17);
    }

    /**
     * Stages fall into four families, each with its own banner colours and element: 0 to 2, 12 and
     * 13; 3 to 5, 14 and 15; 6 to 8, 18 and 19; 9 to 11, 16 and 17. Other stages draw nothing.
     */
    private static void drawModeBanner(Graphics graphics) {
        switch (Game.stage) {
            case 0:
            case 1:
            case 2:
                // Stages 0 to 2 take even entries of group 10: stage 1 gives entry 2. The captions
                // in paintGame case 244 use the odd entry after it.
                drawBanner(graphics, 13963013, 15259867, 459, Strings.get(10, Game.stage << 1));
                return;
            case 3:
                drawBanner(graphics, 2964626, 14408934, 513, Strings.get(11, 0));
                return;
            case 4:
                drawBanner(graphics, 2964626, 14408934, 513, Strings.get(11, 2));
                return;
            case 5:
                drawBanner(graphics, 2964626, 14408934, 513, Strings.get(11, 4));
                return;
            case 6:
                drawBanner(graphics, 8309521, 14411992, 490, Strings.get(12, 1));
                return;
            case 7:
                drawBanner(graphics, 8309521, 14411992, 490, Strings.get(12, 2));
                return;
            case 8:
                drawBanner(graphics, 8309521, 14411992, 490, Strings.get(12, 0));
                return;
            case 9:
                drawBanner(graphics, 14470914, 15263960, 530, Strings.get(13, 3));
                return;
            case 10:
                drawBanner(graphics, 14470914, 15263960, 530, Strings.get(13, 0));
                return;
            case 11:
                drawBanner(graphics, 14470914, 15263960, 530, Strings.get(13, 8));
                return;
            case 12:
            case 13:
                // The bonus stages 12 to 19 all take their title from group 40 at
                // Game.bonusPromptIndex(), and differ only in family colours.
                drawBanner(graphics, 13963013, 15259867, 459, Strings.get(40, Game.bonusPromptIndex()));
                return;
            case 14:
            case 15:
                drawBanner(graphics, 2964626, 14408934, 513, Strings.get(40, Game.bonusPromptIndex()));
                return;
            case 16:
            case 17:
                drawBanner(graphics, 14470914, 15263960, 530, Strings.get(40, Game.bonusPromptIndex()));
                return;
            case 18:
            case 19:
                drawBanner(graphics, 8309521, 14411992, 490, Strings.get(40, Game.bonusPromptIndex()));
                break;
            default:
                break;
        }
    }

    /**
     * Uses the same four stage families as drawModeBanner, but draws one sliding icon per family
     * with animation offset 6.
     */
    private static void drawModeIcon(Graphics graphics) {
        switch (Game.stage) {
            case 0:
            case 1:
            case 2:
            case 12:
            case 13:
                modules.Layout.drawElementOffset(graphics, 469, modules.Animations.offset(6), 0);
                return;
            case 3:
            case 4:
            case 5:
            case 14:
            case 15:
                modules.Layout.drawElementOffset(graphics, 517, modules.Animations.offset(6), 0);
                return;
            case 6:
            case 7:
            case 8:
            case 18:
            case 19:
                modules.Layout.drawElementOffset(graphics, 493, modules.Animations.offset(6), 0);
                return;
            case 9:
            case 10:
            case 11:
            case 16:
            case 17:
                modules.Layout.drawElementOffset(graphics, 532, modules.Animations.offset(6), 0);
                break;
            default:
                break;
        }
    }

    /**
     * Outlines the header area in the theme colour, clips to it, then adds the stage's header
     * element: 492 in stage 7, 514 in stage 5, 460 otherwise.
     */
    private static void drawModeHeader(Graphics graphics, short area) {
        // Game.track indexes buttonColors here without the range check that setThemeColor makes.
        modules.Shapes.fillArea(graphics, area, -1, buttonColors[Game.track], 1);
        modules.Layout.clipTo(area);
        if (Game.stage == 7) {
            modules.Layout.drawElement(graphics, 492);
            return;
        }
        if (Game.stage == 5) {
            modules.Layout.drawElement(graphics, 514);
            return;
        }
        modules.Layout.drawElement(graphics, 460);
    }

    /**
     * The three row sprites share one frame index and position, so a row changes look as a whole.
     */
    private static void drawRowFrames(Graphics graphics, int frame, int x, int y) {
        modules.Layout.drawFrame(graphics, 30, frame, x, y);
        modules.Layout.drawFrame(graphics, 32, frame, x, y);
        modules.Layout.drawFrame(graphics, 33, frame, x, y);
    }

    /**
     * The row outline sits at the x of area 475, and its text is centred in area 476. Both use the
     * row's y on the current page.
     */
    private static void drawRow(Graphics graphics, int row, int frame) {
        drawRowFrames(graphics, frame, modules.Layout.areas[475][3], Game.rowY(row, Game.cellRow));
        Fonts.drawTextAt(graphics, (short) 1, Game.choiceText(row),
                modules.Layout.areas[476][3] + modules.Layout.areas[476][5] / 2, Game.rowTextY(row, Game.cellRow), 17);
    }

    /**
     * Wide layouts use the screen width as the image x. Otherwise the x is the board width,
     * columns times cell width: 8 columns of 20 px give 160.
     */
    private static void drawProgressBar(Graphics graphics, short image, short area) {
        if (Rhythm.isWide()) {
            modules.Layout.drawImage(graphics, image, Screen.width, modules.Layout.areas[area][4]);
            return;
        }
        modules.Layout.drawImage(graphics, image, Rhythm.columns * Rhythm.cellWidth, modules.Layout.areas[area][4]);
    }

    /**
     * Cells are drawn before pieces, so pieces appear on top.
     */
    private static void drawBoard(Graphics graphics, short area) {
        Rhythm.drawCells(graphics, area);
        Rhythm.drawPieces(graphics, area);
    }

    // Slot under a letter of the answer; spaces get no slot
    private static void drawSlot(Graphics graphics, int index) {
        // For the target "AB C", indices 0, 1 and 3 get a slot, index 2 (the space) gets none, and
        // indices of 4 or more draw nothing.
        if (index < Game.targetText.getLength() - 1) {
            if (Game.targetText.slice(index, index + 1).compareTo(TextStack.SPACE) != 0) {
                modules.Layout.drawFrame(graphics, 68, 7, Game.targetCharX(index), Game.hintY);
                return;
            }
        } else if (index == Game.targetText.getLength() - 1) {
            modules.Layout.drawFrame(graphics, 68, 7, Game.targetCharX(index), Game.hintY);
        }
    }

    /**
     * Draws inside area 339 of the ranking row whose top is in rowY.
     */
    private static void drawRankingText(Graphics graphics, TextString text, short anchor) {
        Fonts.drawTextIn(graphics, (short) 1, text, modules.Layout.areas[339][3], rowY + modules.Layout.areas[339][4],
                modules.Layout.areas[339][5], modules.Layout.areas[339][6], anchor);
    }

    /**
     * The name is centred when Game.endFlag is set and uses anchor 20 otherwise. The portrait
     * frame is placed at the position of area 404.
     */
    private static void drawPlayerName(Graphics graphics) {
        if (Game.endFlag) {
            textAlign = 17;
        } else {
            textAlign = 20;
        }
        drawBoxAligned(graphics, 147, Game.formatString(Game.levelNames[Game.levelIndex]), (short) 403, (short) 1, (short) 402, 8485314,
                16777215, textAlign);
        modules.Layout.drawFrame(graphics, 20, Game.stats[Game.levelIndex], modules.Layout.areas[404][3],
                modules.Layout.areas[404][4]);
    }

    /**
     * At the end, the final score goes in area 425. Before that, the remaining budget goes in area
     * 403.
     */
    private static void drawScore(Graphics graphics) {
        drawBox(graphics, 150, Game.labelText, (short) 424, (short) 423, 8943564, 5255830);
        if (Game.endFlag) {
            Fonts.drawText(graphics, (short) 1, Game.formatInt(Game.scores[Game.levelIndex]), (short) 425, 17);
            return;
        }
        Fonts.drawText(graphics, (short) 1, Game.formatInt(Timing.getBudget(Game.levelIndex)), (short) 403, 24);
    }

    /**
     * One image per step of both counts, with consecutive sprite ids from Game.baseSpriteId. Each
     * is spaced one width of area 406 to the right of Game.rowStartX.
     */
    private static void drawBonuses(Graphics graphics) {
        modules.Shapes.fillArea(graphics, (short) 405, 8943564, -1, 0);
        for (int i = 0; i < Game.stepCountA + Game.stepCountB; i++) {
            modules.Layout.drawImage(graphics, Game.baseSpriteId + i, Game.rowStartX + modules.Layout.areas[406][5] * i,
                    modules.Layout.areas[406][4]);
        }
    }

    /**
     * Pointer frame at the area's x, with y from the given animation offset.
     */
    private static void drawPointer(Graphics graphics, short area, int offsetId, int frame) {
        modules.Layout.drawFrame(graphics, 134, frame, modules.Layout.areas[area][3], modules.Animations.offset(offsetId));
    }

    /**
     * Redraws selection element 143 clipped to the given area.
     */
    private static void drawSelection(Graphics graphics, short area) {
        modules.Layout.clipTo(area);
        modules.Layout.drawElement(graphics, 143);
    }

    /**
     * Results 0 and 1 are plain entries of string group 18. Result 2 is a pattern filled with the
     * budget, the bonus and the total.
     */
    private static void drawResult(Graphics graphics, int result, short area) {
        if (result == 2) {
            // The amount, the bonus and the total are queued in this order before render, and only
            // for result 2.
            TextStack.pushInt(Game.budgetTicks);
            TextStack.pushInt(Game.bonusPoints);
            TextStack.pushInt(Game.totalPoints);
            headerText = TextStack.render(Strings.get(18, 2));
        } else {
            headerText = Strings.get(18, result);
        }
        Fonts.drawText(graphics, (short) 1, headerText, area, 17);
    }

    /**
     * Like drawHeader, but it starts with element 143 and does not refill bar 313.
     */
    private static void drawResultHeader(Graphics graphics) {
        modules.Layout.drawElement(graphics, 143);
        modules.Layout.drawElement(graphics, 63);
        modules.Shapes.fillArea(graphics, (short) 312, 4860075, -1, 0);
        drawSoftKeyBars(graphics);
    }
}
