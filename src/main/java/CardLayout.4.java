import javax.microedition.lcdui.Graphics;

public final class CardLayout extends javax.microedition.lcdui.Canvas {
    /**
     * 字体
     */
    protected static final javax.microedition.lcdui.Font font;

    /**
     * 行高
     */
    public static int lineHeight = 18;

    /**
     * 一个汉字的宽度
     */
    public static int charWidth;
    static {
        // These are the MIDP constants for the system face, plain style and small size.
        font = javax.microedition.lcdui.Font.getFont(0, 0, 8);
        // One CJK glyph is measured and used as the width of every character in the layout.
        charWidth = font.stringWidth("猪");
    }
    static final int colorDark2 = 0x373535;

    static final int colorDark = 0x909090;

    static final int colorNone = 0x000000;

    static final int colorNormal = 0x282726;

    static final int colorCream = 0xD7D5D4;

    public static final int KEY_RIGHT = -4;
    protected static final byte STATE_NEW_SCREEN = 2;
    protected static final byte KIND_HEADER = 5;
    protected static final byte STATE_COMPLETE = 16;
    protected static final byte KIND_ROW = 17;
    protected static final byte STATE_SLOT_PANEL = 27;
    protected static final byte MENU_LIMIT = 61;
    protected static final byte KIND_LOCK = -50;
    protected static final byte STATE_PLAY_B = -51;
    static byte state=-5;
    static int cursor=0;
    /**
     * 帧计数器2
     */
    public static int frameCounter2=0;
    
    static byte keyDelay;
    GameEngine gameData;
    static ItemTable battleSystem;
    static boolean initialized;
    short[] unitIcons = {191, 192, 193};
    int scrollTop;
    byte activeTab;
    short[] spriteIds;
    byte iTime;
    byte selectedSkill;
    /**
     * 当前选中的存档位
     */
    static byte actionCode;
    /**
     * 是否在保存中
     */
    boolean busy;
    long startTime;
    static byte busyCount = 0;
    int stepCount;
    String currentText;
    static int selectedIndex;
    static String errorMessage;
    static String[] helpText;
    static byte animDelay = 15;
    public static boolean paused;
    
    static boolean messageMode;
    
    /**
     * Each slot keeps four stat bytes; an entry of 0 at [0] marks the slot as empty.
     */
    static byte[][] slotStats = new byte[slotCount][4];

    static byte[][] recordBlockA = new byte[slotCount][];

    static byte[][] recordBlockB = new byte[slotCount][];
    /**
     * 保存进度
     */
    byte saveProgress;
    static int roundCount;
    static int counter;
    short lastValue;
    int lastIndex;
    static final byte KIND_CONFIRM = 2;

    /**
     * 绘制单位详情界面
     */
    void drawUnitDetail(Config unit, int x, int y, int clipZ, boolean showCount) {
        resetView();
        int bx = x + 32;
        int by = y + 58;
        drawPanelFrame(bx, by, clipZ);
        drawHeaderBar(by + 2, 5, clipZ, 80);

        // 名字属性
        drawFramedBox((short)166, DrawTables.panelStyle, bx + 10, by + 26, 62, 61, 0, clipZ);
        SpriteDrawer.drawImage(unitIcons[unit.type], bx + 10 + 3, by + 26 + 2, 20, (byte)0, clipZ);
        drawScrollBarEnd((short)163, DrawTables.titleStyle, bx + 74, by + 26, 92, clipZ);
        SpriteDrawer.drawRegion(331, bx + 74 + 46 - 19, by + 26 + 3, 0, unit.type * 13, 37, 13, 20, (byte)0, clipZ);

        // HP MP
        int sx = bx + 74;
        int sy = by + 47;
        drawFramedBox((short)158, DrawTables.panelStyle, sx, sy, 92, 40, 0x373535, clipZ);

        for (int t = 0; t < 2; t++) {
            SpriteDrawer.drawRegion(28, sx + 3, sy + 5 + 17 * t, 0, 13 * (t + 1), 13, 13, 20, (byte)0, clipZ);
            SpriteDrawer.drawRegion(204, sx + 17, sy + 9 + 17 * t, 0, 0, 71, 8, 20, (byte)0, clipZ);
        }
        // Bar widths scale to 65 px, so maxHp and maxMp must be nonzero. Half HP gives a 32 px
        // bar.
        SpriteDrawer.drawRegion(204, sx + 20,  sy + 11, 0, 12, 65 * unit.hp / unit.maxHp, 4, 20, (byte)0, clipZ);
        SpriteDrawer.drawRegion(204, sx + 20,  sy + 11 + 17, 0, 16, 65 * unit.mp / unit.maxMp, 4, 20, (byte)0, clipZ);
        SpriteDrawer.drawRatio(unit.hp, unit.maxHp, 223, sx + 53, sy + 13, 0, clipZ);
        SpriteDrawer.drawRatio(unit.mp, unit.maxMp, 223, sx + 53, sy + 13 + 17, 0, clipZ);

        // 技能
        int lx = bx + 10;
        int ly = by + 88;
        drawFramedBox((short)166, DrawTables.panelStyle, lx, ly, 156, 70, 0, clipZ);
        // Only three rows of 20 px are visible from scrollTop, so selectedSkill must stay within
        // scrollTop..scrollTop+2 for the highlight to sit inside the box.
        SpriteDrawer.drawRoundRect((byte)0, lx + 7, ly + 6 + 20 * (this.selectedSkill - this.scrollTop), 128, 20, 2, 2, true, 20, 0xB93929, clipZ);
        if (unit.skills != null) {
            for (int t = this.scrollTop; t < Math.min(this.scrollTop + 3, unit.skills.length); t++) {
                Skill abl = GameEngine.skills[unit.skills[t][0]];
                SpriteDrawer.drawRegion(306, lx + 9, ly + 7 + 20 * (t - this.scrollTop), abl.icon * 16, 0, 16, 16, 20, (byte)0, clipZ);
                SpriteDrawer.drawText((byte)4, abl.name, lx + 30, ly + 15 - lineHeight / 2 + 20 * (t - this.scrollTop), 20, t == this.selectedSkill ? 0 : 0xA6A6A6, clipZ);
                String s;
                if (showCount && unit.skills[t][1] > 0) {
                    SpriteDrawer.drawImage(199, lx + 128 - 22, ly + 7 + 20 * (t - this.scrollTop), 20, (byte)0, clipZ);
                    s = "" + unit.skills[t][1];
                } else {
                    // Skill rows hold the skill index at [0], a count at [1], a code at [2] and a
                    // percentage at [3]. Only code 14 reduces the cost, with truncation: cost 40
                    // at 25 gives 40 * 75 / 100 = 30.
                    int cost = abl.cost;
                    if (unit.skills[t][2] == 14) {
                        cost = cost * (100 - unit.skills[t][3]) / 100;
                    }
                    s = "" + cost;
                }
                SpriteDrawer.drawText((byte)4, s, lx + 128, ly + 15 - lineHeight / 2 + 20 * (t - this.scrollTop), 24, t == this.selectedSkill ? 0 : 0xA6A6A6, clipZ);
            }
            drawProgressBar(lx + 140, ly + 7, 56, 3, unit.skills.length, this.selectedSkill, clipZ);
        }

        // 提示
        int ux = bx + 10;
        int uy = by + 159;
        drawFramedBox((short)167, DrawTables.panelStyle, ux, uy, 156, 31, 0x282726, clipZ);
        String tip;
        if (unit.skills == null) {
            tip = "";
        } else {
            // selectedSkill is used here as a direct index, so whenever skills exist it must be a
            // valid row.
            Skill abl = GameEngine.skills[unit.skills[selectedSkill][0]];
            tip = abl.description;
        }
        drawScrollingText(tip, ux + 7, uy + 4, 142, 25, 0xEDDE90, clipZ);
        if (!showCount) {
            SpriteDrawer.drawImage(59, bx + 88 - 40, by + 202, 36, (byte)0, clipZ);
        }
        drawArrows(x, y, 0, 1, true);
    }

    public static String[] splitLines(String str, int len)
    {
        // The line count is the length divided by len, rounded up, and it is held in a byte. A 25
        // character string split at 11 gives 3 lines of 11, 11 and 3 characters; an empty string
        // gives an empty array. len must be positive.
        byte i = (byte)(str.length() / len + (str.length() % len == 0 ? 0 : 1));
        String[] line = new String[i];
        for(int j = 0; j < i; j++)
        {
            line[j] = str.substring(j * len, Math.min(j * len + len, str.length()));
        }

        return line;
    }

    /**
     * 填充颜色
     */
    public void fillScreen(Graphics g, int color) {
        g.setColor(color);
        // The screen size is fixed at 240 by 320 here and in every layout in this class.
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * 绘制叉号
     */
    void drawCloseButton(int x, int y, int clipZ) {
        SpriteDrawer.drawImage(35, x, y, 20, (byte)0, clipZ);
    }

    public void drawSlotScreen(int x, int y, int clipZ) {
        resetView();
        int bx = x + 32;
        int by = y + 58;
        drawPanelFrame(bx, by, clipZ);
        // State 12 picks header 10, and state 27 (which shares this screen) picks header 9.
        drawHeaderBar(by + 2, state == 12 ? 10 : 9, clipZ, 102);

        // 2个框
        int cx = bx + 20;
        int cy = by + 48;
        int hBox = 43;
        int wBox = 136;
        for (int t = 0; t < 2; t++) {
            if (actionCode == t) {
                drawFramedBox((short)159, DrawTables.panelStyle, cx, cy + (hBox + 10) * t, wBox, hBox, 0x909090, clipZ);
            } else {
                drawFramedBox((short)167, DrawTables.panelStyle, cx, cy + (hBox + 10) * t, wBox, hBox, 0x282726, clipZ);
            }
            if (slotStats[t][0] != 0) {
                // 角色头像，遇到负值即结束
                for (int i = 0; i < recordBlockA[t].length && recordBlockA[t][i] >= 0; i++) {
                    // Portrait codes 3 and above fall back to column 0 of the strip.
                    SpriteDrawer.drawRegion(13, cx + 5 + i * 42, cy + 5 + (hBox + 10) * t, (recordBlockA[t][i] < 3 ? recordBlockA[t][i] : 0) * 39, 0, 39, 21, 20, (byte)0, clipZ);
                    SpriteDrawer.drawNumber(recordBlockB[t][i], 324, 0, cx + 45 + i * 42, cy + 26 + t * (hBox + 10), 7, 9, 1, false, clipZ);
                }
                // 信息
                int[] info = new int[11];
                info[0] = slotStats[t][0] / 10;
                info[1] = slotStats[t][0] % 10;
                info[2] = 11;
                info[3] = slotStats[t][1] / 10;
                info[4] = slotStats[t][1] % 10;
                info[5] = -1;
                info[6] = slotStats[t][2] / 10;
                info[7] = slotStats[t][2] % 10;
                info[8] = 10;
                info[9] = slotStats[t][3] / 10;
                info[10] = slotStats[t][3] % 10;
                for (int i = 0; i < info.length; i++) {
                    // An entry of -1 draws nothing and leaves a 6 px gap; every other entry picks
                    // a 7 px wide column of image 324.
                    if (info[i] >= 0) {
                        SpriteDrawer.drawRegion(324, cx + 64 + 6 * i, cy + 29 + t * (hBox + 10), info[i] * 7, 0, 7, 9, 20, (byte)0, clipZ);
                    }
                }
            } else {
                SpriteDrawer.drawText((byte)4, "无记录", cx + wBox / 2, cy + 5 + (hBox + 10) * t + 17 - lineHeight / 2, 17, 0xFFFFFF, clipZ);
            }
        }
        // The marker follows the selected slot, one box height plus a 10 px gap per row.
        drawCloseButton(cx + 111, cy + 38 + (hBox + 10) * actionCode, clipZ);
        if (busy) {
            drawSavingPanel(x, y, clipZ);
        }
        drawArrows(x, y, 0, 1, true);
    }

    void drawSavingPanel(int x, int y, int clipZ) {
        int bx = 70;
        int by = 140;
        drawFramedBox((short)329, DrawTables.panelStyle, x + bx, y + by, 100, 40, 0x282726, clipZ);
        int xStart = 10;
        int xWidth = 80;
        SpriteDrawer.drawText((byte)4, "保存中", x + bx + 50, y + by + 14, 33, 0xFFFFFF, clipZ);
        // The bar fills over saveProgress 0..8 across 80 px; a progress of 4 gives 40 px.
        SpriteDrawer.drawRect((byte)1, x + bx + xStart, y + by + 40 - 6, xWidth * saveProgress / 8, 3, true, 20, 0xFF0000, clipZ);
        SpriteDrawer.drawRect((byte)1, x + bx + xStart, y + by + 40 - 6, xWidth, 3, false, 20, 0, clipZ);
        // saveGame runs once per frame for as long as busy is set, and the panel is only drawn
        // from the slot screen. When it returns true, both progress and busy are cleared, and the
        // panel stops being drawn.
        if (saveGame(actionCode)) {
            saveProgress = 0;
            busy = false;
        }
    }

    private void drawCompleteScreen() {
        BattleScene.setView(0, 0);
        resetView();
        String[] sCong = new String[]{"完"};
        for (int i = 0; i < sCong.length; i++) {
            SpriteDrawer.drawText((byte)4, sCong[i], 240 / 2, 130 + i * 20, 33, 0xFFFFFF, 20);
        }
        cursor++;
        // cursor counts frames here; after 30 frames page 18 is set.
        if (cursor >= 30) {
            setPage((byte)18);
        }
    }

    private void clearScreen(Graphics g) {
        fillScreen(g, 0);
    }

    /**
     * 启动时的分步加载画面
     */
    private void drawLoading(Graphics g, int step) {
        switch (step) {
            case -4:
            fillScreen(g, 0);
            // HCENTER | VCENTER, which centres the splash on the 240 by 320 screen.
            g.drawImage(SpriteDrawer.getImage(308), 240 / 2, 320 / 2, 0x1 | 0x2);
            // Cursor 0 stamps the start time and cursor 1 runs every loader in a single frame;
            // later values only hold the splash on screen. If the loaders took 2000 ms or more,
            // cursor is set to 20, so the increment below reaches 21 and the screen leaves at
            // once. A faster load keeps the splash up until 20 frames have been counted.
            switch (cursor) {
                case 0:
                startTime = System.currentTimeMillis();
                break;
                
                case 1:
                this.gameData.loadImages();
                this.gameData.loadSprites();
                this.gameData.loadFrames();
                this.gameData.loadAnimations();
                this.gameData.loadEffects();

                // 加载耗时超过 2 秒则直接跳到结束
                if (System.currentTimeMillis() - startTime >= 2000L) {
                    cursor = 20;
                }
                break;

                default:
                break;
            }
            
            if ((++cursor) >= 20) {
                setPage((byte)-3);
                // Image 308 is released only after the page has changed, so it is never drawn
                // again after release.
                SpriteDrawer.releaseImage(308);
            }
            break;
            case -3:
            fillScreen(g, 0);
            g.drawImage(SpriteDrawer.getImage(33), 240 / 2, 320 / 2, 0x1 | 0x2);
            switch (cursor) {
                case 0:
                startTime = System.currentTimeMillis();
                break;
                
                case 1:
                this.gameData.loadMaps();
                this.gameData.loadUnits();
                this.gameData.loadSkills();
                this.gameData.loadItems();
                GameEngine.initTables();

                if (System.currentTimeMillis() - startTime >= 2000L) {
                    cursor = 20;
                }
                break;

                default:
                break;
            }
            
            if ((++cursor) >= 20) {
                setPage((byte)-2);
            }
            break;
            case -1:
            fillScreen(g, 0);
            g.setColor(0xFF0000);
            // loadStep is called for cursor 0 through 20, 21 steps in all. At 20 the fill reaches
            // 128 px, exactly the inside of the 129 px outline drawn from x 55.
            g.fillRect(56, 260, cursor * 128 / 20, 5);
            g.setColor(0x9F9B9B);
            g.drawRect(55, 259, 129, 6);
            this.gameData.loadStep(cursor);
            if ((++cursor) >= 21) {
                // 进入游戏
                setPage((byte)2);
                // Slot 0 is tried first, and slot 1 only when slot 0 does not load.
                if (loadRecord(0, true) || loadRecord(1, true)) {
                    // 自动读取记录
                    cursor = 1;
                }
            }
            break;
            default:
            break;
        }
    }

    /**
     * 绘画游戏
     */
    protected void paint(Graphics g) {

        // These frame counters tick before any state is drawn, so a delay of n lasts n frames.
        if (keyDelay > 0) {
            keyDelay--;
        }
        g.setFont(font);
        if (busyCount > 0) {
            busyCount--;
        }
        frameCounter2++;
        Ticker.tick();
        this.gameData.updateFrame();

        switch (state) {
            case -52:
            KeyHandler.drawBootScreen(g);
            break;
            case -51:
            KeyHandler.drawLogoScreen(g);
            break;
            case -50:
            KeyHandler.drawNoticeScreen(g);
            break;
            case -5:
            KeyHandler.drawTitleScreen(g);
            if (KeyHandler.loadRequested) {
                switch (cursor) {
                    case 0:
                    startTime = System.currentTimeMillis();
                    break;
                    
                    case 1:
                    this.gameData.loadImages();
                    this.gameData.loadSprites();
                    this.gameData.loadFrames();
                    this.gameData.loadAnimations();
                    this.gameData.loadEffects();
                    this.gameData.loadMaps();
                    this.gameData.loadUnits();
                    this.gameData.loadSkills();
                    this.gameData.loadItems();
                    GameEngine.initTables();
                    if (System.currentTimeMillis() - startTime >= 2000L) {
                        cursor = 20;
                    }
                    break;

                    default:
                    break;
                }

                // The title screen tests "greater than 20", so it finishes one frame later than
                // the splash screens. A slow load still leaves in the same frame, because 20
                // becomes 21. cursor is shared with other screens, so it is set back to 0 here,
                // and the next load request starts again at the timing step.
                if ((++cursor) > 20) {
                    cursor = 0;
                    KeyHandler.loadRequested = false;
                    KeyHandler.loadDone = true;
                }
            }
            break;
            case -4:
            drawLoading(g, -4);
            break;
            case -3:
            drawLoading(g, -3);
            break;
            case -2:
            drawSoundPrompt(g);
            break;
            case -1:
            drawLoading(g, -1);
            break;
            case 0:
            fillScreen(g, 0);
            clearScreen(g);
            break;
            case 1:
            fillScreen(g, 0);
            drawTextPage(g);
            break;
            case 2:
            // While the music state is nonzero, play is called on every frame of this state.
            if (Navigator.musicState != 0) {
                Navigator.play(Navigator.currentTrack, -1);
            }
            fillScreen(g, 0);
            drawMainScreen(g);
            break;
            case 3:
            drawOptionList(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 4:
            drawVolume(BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 5:
            drawAltMenu(BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 6:
            drawPageMenu(BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 7:
            this.gameData.updatePlay();
            this.gameData.render(g);
            break;
            case 8:
            fillScreen(g, 0);
            drawGameOver(BattleScene.viewX, BattleScene.viewY);
            break;
            case 9:
            g.setColor(0);
            g.fillRect(0, 0, 240, 320);
            g.setColor(frameCounter2 % 3 == 0 ? 0xFF0000 : 0xFFFFFF);
            // Anchors TOP | HCENTER for the title and BOTTOM | RIGHT for the corner label. The
            // colour is red on every third frame.
            g.drawString("暂 停", 240 / 2, 320 / 2, 0x10 | 1);
            g.drawString("继续", 240, 320 - 2, 0x20 | 8);
            break;
            case 10:
            this.gameData.updateIdle();
            this.gameData.render(g);
            drawText(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 11:
            this.gameData.updateIdle();
            this.gameData.render(g);
            drawListMenu(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 12:
            case 27:
            drawSlotScreen(BattleScene.viewX, BattleScene.viewY, 10);
            break;
            case 13:
            this.gameData.updateIdle();
            this.gameData.render(g);
            drawWipe(g);
            break;
            case 14:
            drawIntro(g);
            break;
            case 15:
            startNewRound(g);
            this.gameData.updateIdle();
            this.gameData.render(g);
            break;
            case 16:
            fillScreen(g, 0);
            drawCompleteScreen();
            break;
            case 17:
            fillScreen(g, 0);
            drawExiting(BattleScene.viewX, BattleScene.viewY);
            break;
            case 18:
            fillScreen(g, 0);
            returnToMenu(BattleScene.viewX, BattleScene.viewY);
            break;
            case 19:
            GameEngine.script.update();
            GameEngine.script.render();
            break;
            case 20:
            this.gameData.render(g);
            updateStartup();
            break;
            case 21:
            GameEngine.script.render();
            drawText(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 22:
            GameEngine.script.update();
            GameEngine.script.render();
            finishTransition();
            break;
            case 23:
            prepareGame();
            break;
            case 25:
            drawCredits(BattleScene.viewX, BattleScene.viewY);
            break;
            case 28:
            showWait();
            break;
            case 29:
            drawMainPanel(BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 30:
            drawSkillDetail(BattleScene.viewX, BattleScene.viewY, GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], 10);
            break;
            case 31:
            resetView();

            switch (activeTab) {
                case 1:
                drawItemPanel(BattleScene.viewX, BattleScene.viewY, 2);
                break;

                case 2:
                drawSkillPanel(BattleScene.viewX, BattleScene.viewY, 2);
                break;

                default:
                drawItemPanel2(BattleScene.viewX, BattleScene.viewY, 2);
                break;
            }
            break;
            case 32:
            drawUnitDetail(GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], BattleScene.viewX, BattleScene.viewY, 10, false);
            break;
            case 33:
            drawSpiritDetail(BattleScene.viewX, BattleScene.viewY, GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], 10);
            break;
            case 34:
            drawPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 38:
            resetView();
            drawSellPanel(BattleScene.viewX, BattleScene.viewY, 10, 100);
            break;
            case 39:
            drawDetailPanel(BattleScene.viewX, BattleScene.viewY, 10, 100);
            break;
            case 40:
            drawSpiritList(BattleScene.viewX, BattleScene.viewY, GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], 10);
            break;
            case 43:
            resetView();
            drawItemPanel2(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 46:
            drawItemMenu(BattleScene.viewX, BattleScene.viewY);
            break;
            case 47:
            drawUpgradeDialog(GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 48:
            drawUnitSkills(GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 49:
            resetView();
            drawItemPanel2(BattleScene.viewX, BattleScene.viewY, 2);
            drawUnitList(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 50:
            drawUnitDetail(GameEngine.units[GameEngine.partyOrder[GameEngine.currentMember]], BattleScene.viewX, BattleScene.viewY, 2, false);
            drawUnitList(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 51:
            this.gameData.drawBackground(g);
            drawSlotPanel(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 52:
            this.gameData.drawBackground(g);
            drawItemDetail(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 53:
            activeTab = 1;
            this.gameData.drawBackground(g);
            drawItemPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 54:
            activeTab = 2;
            this.gameData.drawBackground(g);
            drawFilteredPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 55:
            drawUpgradePanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 56:
            drawEquipPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 57:
            resetView();
            drawSellPanel(BattleScene.viewX, BattleScene.viewY, 10, 50);
            break;
            case 59:
            drawDetailPanel(BattleScene.viewX, BattleScene.viewY, 10, 50);
            break;
            case 60:
            resetView();
            activeTab = 2;
            drawSkillPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 61:
            resetView();
            drawCraftPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 62:
            resetView();
            drawPurchasePanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 63:
            drawOwnedPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 99:
            battleSystem.draw(g, BattleScene.viewX, BattleScene.viewY);
            break;
            case 100:
            drawReturnConfirm(g);
            break;
            case 115:
            drawPage(g, BattleScene.viewX, BattleScene.viewY);
            break;
            default:
            break;
        }

        // The pause screen skips the script and message overlays. Sprites are drawn last, so they
        // sit above every state.
        if (state != 9) {
            drawScript(BattleScene.viewX + 32, BattleScene.viewY + 58, 9999);
            if (paused) {
                if (messageMode) {
                    drawTransition(g);
                } else {
                    drawMessage(g);
                }
            }
        }
        drawSprites(g);
    }

    private void startNewRound(Graphics g)
    {
        setPage((byte)7);
        // busyCount counts down once per paint, so this covers the next three frames.
        busyCount = 3;
        gameData.roundTimer = 0;
        gameData.roundStarted = true;
    }


    private void drawGameOver(int x, int y)
    {
        resetView();
        int startX = 80;
        int startY = 148;
        drawFramedBox((short)329, DrawTables.panelStyle, x + startX, y + startY, 80, 24, 0x282726, 1);
        SpriteDrawer.drawText((byte)4, "游戏失败", x + 120, y + startY + 12, 33, 0x6DFFFC, 2);
        SpriteDrawer.drawText((byte)4, "任意键返回", x + 120, y + 320 - 30, 33, frameCounter2 % 3 == 0 ? 0xffffff : 0xBBB4B5, 2);
    }

    private void drawTextPage(Graphics g)
    {
        if (this.gameData.isMapReady())
        {
            setPage((byte)13);
            // The view is centred at an offset of 8 px right and 8 px up from the active actor.
            GameEngine.scene.centerView(GameEngine.actors[GameEngine.activeActor].x + 8, GameEngine.actors[GameEngine.activeActor].y - 8);
        } else
        {
            BattleScene.setView(0, 0);
            if(this.gameData.loadProgress != 1)
            {
                String[] str = splitLines(currentText, 11);

                for (int i = 0; i < str.length; i++) {
                    SpriteDrawer.drawText((byte)4, str[i], 240 / 2, 30 + i * 20, 33, 0xFFF8A9, 3);
                }
            } else
            {
                // With loadProgress at 1, each frame moves on to the next tip and wraps round
                // tipTexts. Otherwise currentText is split and must not be null.
                currentText = tipTexts[stepCount % tipTexts.length];
                stepCount++;
            }
            SpriteDrawer.drawRegion(205, 41, 250, 0, 0, 158, 23, 20, (byte)0, 3);
            // loadProgress fills 126 px over a range of 40; a value of 20 gives 63 px.
            SpriteDrawer.drawRegion(205, 57, 259, 0, 23, 126 * this.gameData.loadProgress / 40, 5, 20, (byte)0, 3);
        }
    }

    public static void drawWrappedText(String str, int x, int y_offset, int color, int layer, int wrapLen, int anchor)
    {
        int begin = 0;
        int i = 0;
        int len = str.length();
        int end;
        do
        {
            // wrapLen must be positive; with 0, end never moves past begin and the loop never
            // ends. An empty string still draws one empty line. Lines are spaced 21 px apart.
            end = Math.min(begin + wrapLen, len);

            SpriteDrawer.drawText((byte)4, str.substring(begin, end), x, y_offset + (i++) * 21, anchor, color, layer);

            begin = end;

        }
        while(end < len);
    }

    public static void drawWrappedTextEx(String str, int x, int y_offset, int color, int anchor, int stringUnderlineWidth, int Charspacing, int ol, int FontType, int wrapLen, int mode)
    {
        int begin = 0;
        int i = 0;
        int len = str.length();
        int end;
        do
        {
            // Same rules as drawWrappedText: wrapLen must be positive and an empty string still
            // draws one line.
            end = Math.min(begin + wrapLen, len);

            SpriteDrawer.drawStyledText((byte)6, str.substring(begin, end), x, y_offset + (i++) * 21, color, anchor, stringUnderlineWidth, Charspacing, mode, ol, FontType);

            begin = end;

        }
        while(end < len);
    }

    /**
     * 绘制列表菜单
     */
    public void drawListMenu(int x, int y, int clipZ) {
        // The box is seven characters wide plus 8 px of margin on each side. With a 12 px
        // character it is 100 px wide, and left is x + 70.
        int width = charWidth * 7 + 8 * 2;
        int height = helpText.length * lineHeight + 8 * 2;
        int left = x + ((240) - (width)) / 2;
        int top = y + (320 - height) / 2;

        drawFramedBox((short)166, DrawTables.panelStyle, left, top, width, height, 0, clipZ);

        SpriteDrawer.drawRect((byte)1, left + 8, top + 8 + selectedIndex * lineHeight, width - 8 * 2, lineHeight, true, 20, 0xB93929, clipZ);

        for (int t = 0; t < helpText.length; t++) {
            SpriteDrawer.drawText((byte)4, helpText[t], left + width / 2, top + 8 + lineHeight / 2 + t * lineHeight, 33, t == selectedIndex ? 0 : 0xFFFFFF, clipZ);
        }
        // The literal text "null" marks "no message", so errorMessage must never be a null
        // reference.
        if (!errorMessage.equals("null")) {
            drawBackdrop(x, y + 320, clipZ);
            drawWrappedText(errorMessage, x + 10, y + 320 - 54 + lineHeight / 2, 0xFFFFFF, clipZ, 12, 36);
        }
    }

    static void drawBackdrop(int x, int y, int clipZ) {
        SpriteDrawer.drawImage(15, x, y, 36, (byte)0, clipZ);
    }

    /**
     * Codes are the ASCII letters A, B, C, G, W and Y; any other character gets the default
     * colour.
     */
    public static int colorForCode(char charCode) {
        switch (charCode) {
        default:
            return 0x6DFFFC;
        case 65:
            return 0xFFFFFF;
        case 66:
            return 0xFF0000;
        case 67:
            return 0xFF6F18;
        case 71:
            return 0x00FF00;
        case 87:
            return 0xE6E8FA;
        case 89:
            return 0xF6E09D;
        }
    }
}
