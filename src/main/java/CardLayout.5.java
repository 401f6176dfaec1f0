import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CardLayout extends Canvas {

    public static  int lineHeight = 18;
    public static int charWidth = font.stringWidth("\u732a");

    protected static final byte STATE_NEW_SCREEN = 2;
    protected static final byte KIND_HEADER = 5;

    static byte keyMode = -5;
    static int cursor = 0;
    public static int frameCounter2 = 0;

    GameEngine gameData;

    static boolean dirty;
    static String dialogText;
    static char[][] chars = new char[2][];
    static int damageTotal;
    static int critCount;
    static int missCount;
    static int expGained;
    static boolean pendingFlag2;
    static byte animDelay = 15;
    static byte equipIndex;
    int[] colors = {0xD7D5D4, 0xFCE4A2, 0xFF00};
    int[] colorIndex = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private int lastPointer;
    int frameLimit = 6;
    byte attackType;
    int gridWidth;
    static int counter;
    boolean inSubMenu;

    // Opens the dialog box; a speaker of "null" shows no name line.
    public static void startDialog(int escapeCode, int expTotal, String level,
                                   String details, boolean wide) {
        // These reset the typing state, so each new dialog starts empty at the first page.
        missCount = escapeCode;
        expGained = expTotal;
        damageTotal = 0;
        critCount = 0;
        dialogText = level;
        if (!dialogText.equals("null")) {
            dialogText = dialogText + "\uFF1A";
        }
        parseTextTable(details, chars);

        setPage(wide ? (byte) 21 : (byte) 10);
    }

    // Types the dialog out one character per frame: 12 per row, 24 per page.
    public static void drawText(int x, int y, int depth) {
        int length = chars[0].length;
        if (pendingFlag2) {
            pendingFlag2 = false;
            if (critCount >= length) {
                closeScreen();
                return;
            }
            // A confirm press first finishes typing the current page, a second press turns to the
            // next page, and a press once every character is shown closes the box. With 30
            // characters, a press at 10 jumps to 24, the next starts the page at 24, and the last
            // closes.
            if (critCount < damageTotal + 24) {
                critCount = Math.min(damageTotal + 24, length);
            } else {
                damageTotal = critCount;
            }
        }
        drawBackdrop(x, y + 320, 5000);
        int textX = x + 6;
        int textY = y + 320 - 34 + lineHeight / 2;
        if (!dialogText.equals("null")) {
            SpriteDrawer.drawOutlinedText((byte) 4, dialogText, textX, textY - 20, 36, 0x2F2B00, 0xF3E49E, depth + 1);
        }
        int start = damageTotal;
        int row = 0;
        int end;
        do {
            end = Math.min(start + 12, critCount);
            for (int index = start; index < end; index++) {
                // The 'A' character is drawn plain, without the outline every other character
                // gets.
                if (chars[0][index] != 'A') {
                    SpriteDrawer.drawOutlinedText((byte) 4, "" + chars[0][index], textX + (index - start) * lineHeight, textY + 20 * row, 36, 0,
                            colorForCode(chars[1][index]), depth);
                } else {
                    SpriteDrawer.drawString((byte) 4, "" + chars[0][index], textX + (index - start) * lineHeight, textY + 20 * row, 36,
                            colorForCode('A'), depth);
                }
            }
            start = end;
            row++;
        } while (end < critCount);
        // Typing stops at the end of the page or of the text, whichever comes first, until the
        // next confirm press.
        if (critCount < Math.min(damageTotal + 24, length)) {
            critCount++;
        }
    }

    public static void closeScreen() {
        GameEngine.finishDialog();
        setPage((byte) 7);
    }

    private void drawIntro(Graphics graphics) {
        // With animDelay 15 this gives 17 columns. Each column grows 3 px per frame, so it fills
        // in 5 frames, and the intro ends once cursor passes 22.
        byte rows = (byte) (240 / animDelay + 1);
        int step = 3;
        for (int row = 0; row < rows; row++) {
            SpriteDrawer.drawRect((byte) 1, BattleScene.viewX + row * animDelay, BattleScene.viewY,
                    Math.max(0, Math.min(animDelay, (cursor - row) * step)),
                    320, true, 20, 0, 9999);
        }
        // cursor is shared with the menus, so the page that follows must reset it before using it
        // as a page index.
        if (++cursor > rows + animDelay / step) {
            if (GameEngine.eventPending) {
                setPage((byte) 16);
            } else if (GameEngine.newGame) {
                if (Settings.quickStart) {
                    GameEngine.prepareStart();
                    setPage((byte) 23);
                } else if (GameEngine.settings.selectedSlot == -1) {
                    setPage((byte) 8);
                } else {
                    setPage((byte) 23);
                }
            } else {
                setPage((byte) 1);
            }
        }
    }

    private void updateStartup() {
        // The fade starts on frame 1, the waiting screen shows from frame 6, and the battle begins
        // on frame 7. cursor counts frames here, so its value on entry decides the timing.
        if (cursor == 1) {
            GameEngine.startFade(2, 0xFFFFFF);
        }

        if (cursor >= 6) {
            BattleScene.setView(0, 0);
            GameEngine.fillScreen(0, 9000);
            SpriteDrawer.drawString((byte) 4, "\u8BF7\u7A0D\u5019", BattleScene.viewX + 240 / 2, BattleScene.viewY + 320 - 50, 33, 0xffffff, 9000);
            SpriteDrawer.drawString((byte) 4, "0\u53F7\u952E\u81EA\u52A8\u6218\u6597", BattleScene.viewX + 240 / 2, BattleScene.viewY + 320 - 30, 33, 0xffffff, 9000);
            if (cursor == 7) {
                gameData.initBattle();
                setPage((byte) 22);
                Navigator.playSound(Navigator.battleMusic, -1);
            }
        }
        cursor++;
    }

    private void prepareGame() {
        GameEngine.newGame = false;
        BattleScene battleScene = GameEngine.scene;
        int i = (GameEngine.actors[GameEngine.activeActor].posX) + 8;
        int j = GameEngine.actors[GameEngine.activeActor].posY - 8;
        battleScene.centerView(i, j);
        Navigator.playSound(BattleScene.bgmId, -1);

        // Party members at 0 hp or less come back with exactly 1 hp, so nobody starts the game
        // down.
        for (int i1 = 0; i1 < GameEngine.party.length; i1++) {
            if (GameEngine.party[i1].hp <= 0) {
                GameEngine.party[i1].hp = 1;
            }
        }

        setPage((byte) 13);
    }

    private void finishTransition() {
        if (animateWipe()) {
            setPage((byte) 19);
            GameEngine.settings.setMode((byte) 0);
        }
    }

    /**
     * equipIndex counts frames and must be 0 when the wipe starts. Each column shrinks from 12 px
     * by 3 px per frame after its turn comes. Returns true once, on the frame after the last
     * drawing, and clears equipIndex and GameEngine.transitioning there.
     */
    static boolean animateWipe() {
        byte rows = (byte) (240 / animDelay + 1);
        int step = 3;

        if (equipIndex <= rows + animDelay / step) {
            for (int row = 0; row < rows; row++) {
                if (equipIndex >= row) {
                    SpriteDrawer.drawRect((byte) 1, BattleScene.viewX + step * (equipIndex - row) + row * animDelay,
                            BattleScene.viewY, Math.max(0, 12 - (equipIndex - row) * step), 320, true, 20, 0xffffff, 9999);
                } else {
                    SpriteDrawer.drawRect((byte) 1, BattleScene.viewX + row * animDelay, BattleScene.viewY,
                            animDelay, 320, true, 20, 0xffffff, 9999);
                }
            }
            equipIndex++;
        } else {
            equipIndex = 0;
            GameEngine.transitioning = false;
            return true;
        }

        return false;
    }

    private void drawWipe(Graphics graphics) {
        if (animateWipe()) {
            setPage((byte) 15);
            gameData.selection = 0;
        }
    }

    public void drawList(int x, int y,
                         String[] items, int perPage, int color, int highlight) {
        // This is the page count, rounded up. For example, 13 items at 6 per page gives 3 pages.
        // An empty array gives 1 page, and perPage must not be 0.
        lastPointer = (items.length - 1) / perPage + 1;
        // Wraps a cursor that ran one page past either end: -1 goes to the last page, and
        // lastPointer goes to 0.
        if (cursor >= lastPointer || cursor < 0) {
            cursor = (cursor + lastPointer) % lastPointer;
        }

        int first = cursor * perPage;

        for (int i = 0; i < perPage; i++) {
            if (first + i < items.length) {
                SpriteDrawer.drawString((byte) 4, items[first + i], x, y + i * 22, 36, color, highlight);
            } else {
                return;
            }
        }
    }

    private void drawPageMenu(int x, int y, int depth) {

        resetView();
        int frameX = x + (240 - 176) / 2;
        int frameY = y + (320 - 204) / 2;
        drawPanelFrame(frameX, frameY, depth);
        drawHeaderBar(frameY + 2, 13, depth, 80);

        drawList(frameX + 8, frameY + 50, creditLines, 6, 0xD7D5D4, depth);

        // The arrows show only when a page exists on that side. They blink white one frame in
        // three.
        if (cursor != 0) {
            SpriteDrawer.drawString((byte) 4, "<<", frameX + 88 - 4, frameY + 200, 40, frameCounter2 % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }
        if (cursor != lastPointer - 1) {
            SpriteDrawer.drawString((byte) 4, ">>", frameX + 88 + 4, frameY + 200, 36, frameCounter2 % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }
        drawArrows(x, y, -1, 1, false);
    }

    /**
     * An index of -1 leaves that arrow out. flipped picks the second row of positions.
     */
    public void drawArrows(int x, int y, int leftIndex, int rightIndex, boolean flipped) {
        byte[][] arrows = {
                {0, 0, 13, 11},
                {0, 11, 13, 14},
        };
        int[][] offsets = {
                {2, 319, 225, 319},
                {33, 260, 194, 260}
        };
        if (leftIndex != -1) {
            SpriteDrawer.drawImageRegion(0x148, x + offsets[flipped ? 1 : 0][0], y + offsets[flipped ? 1 : 0][1], arrows[leftIndex], 36,
                    (byte) 0, 9999);
        }
        if (rightIndex != -1) {
            SpriteDrawer.drawImageRegion(0x148, x + offsets[flipped ? 1 : 0][2], y + offsets[flipped ? 1 : 0][3], arrows[rightIndex], 36,
                    (byte) 0, 9999);
        }
    }

    private void drawAltMenu(int x, int y, int depth) {
        resetView();

        int frameX = x + (240 - 176) / 2;
        int frameY = y + (320 - 204) / 2;
        drawPanelFrame(frameX, frameY, depth);
        drawHeaderBar(frameY + 2, 12, depth, 80);

        lastPointer = (storyLines.length - 1) / frameLimit + 1;
        if (cursor >= lastPointer || cursor < 0) {
            cursor = (cursor + lastPointer) % lastPointer;
        }

        int first = cursor * frameLimit;

        for (int i = 0; i < frameLimit; i++) {
            if (first + i < storyLines.length) {
                // colorIndex needs an entry for every line of storyLines.
                SpriteDrawer.drawString((byte) 4, storyLines[first + i], frameX + 8, frameY + 50 + i * 22, 36, colors[colorIndex[first + i]], 1);
            } else {
                break;
            }
        }
        if (cursor != 0) {
            SpriteDrawer.drawString((byte) 4, "<<", frameX + 88 - 4, frameY + 200, 40, frameCounter2 % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }

        if (cursor != lastPointer - 1) {
            SpriteDrawer.drawString((byte) 4, ">>", frameX + 88 + 4, frameY + 200, 36, frameCounter2 % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }
        drawArrows(x, y, -1, 1, false);
    }

    private void drawVolume(int x, int y, int depth) {
        resetView();

        int frameX = x + (240 - 176) / 2;
        int frameY = y + (320 - 204) / 2;
        drawPanelFrame(frameX, frameY, depth);
        drawHeaderBar(frameY + 2, 11, depth, 80);

        final int sliderX = x + (240 / 2 - 70);
        final int sliderY = frameY + 100 - 5;
        final int sliderWidth = 140;
        final int sliderHeight = 10;

        SpriteDrawer.drawString((byte) 4, "\u97F3\u91CF", x + 240 / 2, sliderY - 10, 33, 0x00000, depth);
        // The fill scales volume 0 to 100 onto 140 px. For example, volume 50 fills 70 px.
        SpriteDrawer.drawRoundRect((byte) 0, sliderX, sliderY,
                sliderWidth * Navigator.volume / 100,
                sliderHeight, 2, 2, true, 20, 0, depth);
        SpriteDrawer.drawRoundRect((byte) 0, sliderX, sliderY,
                sliderWidth - 1, sliderHeight - 1, 2, 2, false, 20, 0x888585, depth);
        SpriteDrawer.drawString((byte) 4, "\u5C0F", sliderX, sliderY + 10, 17, 0, depth);
        SpriteDrawer.drawString((byte) 4, "\u5927", sliderX + sliderWidth, sliderY + 10, 17, 0, depth);
        drawArrows(x, y, -1, 1, false);
    }

    /**
     * rect[0] is kept below rect[2], and rect[1] is moved so that rect[1] + rect[3] does not
     * exceed rect[2]. Both stay at 0 or above. For example, {9, 5, 8, 4} becomes {7, 4, 8, 4}.
     */
    public void clampRect(int[] rect) {
        if (rect[0] >= rect[2]) {
            rect[0] = Math.max(0, rect[2] - 1);
        }
        if (rect[1] + rect[3] > rect[2]) {
            rect[1] = Math.max(0, rect[2] - rect[3]);
        }
    }

    boolean canContinue() {
        // A required level of 99 or more turns continuing off. Otherwise one party member at that
        // level is enough.
        if (Config.requiredLevel < 99) {
            for (int i = 0; i < GameEngine.party.length; i++) {
                if (GameEngine.party[i].level >= Config.requiredLevel) {

                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void keyPressed(int keyCode) {
        // In mode 9 every key but -7 is ignored. -7 restores the mode saved in attackType before
        // the engine handles the key.
        if (keyMode == 9) {
            if (keyCode == -7) {
                keyMode = attackType;
                gameData.handleKey(keyCode);
                if (keyMode > 0xFFFFFFFE) {
                    Navigator.resumeSound(gridWidth);
                }
            }
            return;
        }
        if (inSubMenu) {
            handleFireKey(keyCode);
            return;
        }
        handleKeyAction(keyCode);
    }

}
