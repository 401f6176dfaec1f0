import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public final class CardLayout extends Canvas {
    /**
     * This is the width of one full-width glyph. Wrapping and column offsets treat every character
     * as this wide.
     */
    public static int charWidth = CardLayout.font.stringWidth("猪");
    static final int baseIndex = 0;
    protected static final byte frameTop = 3;
    protected static final byte KIND_HEADER = 5;
    protected static final byte STATE_COMPLETE = 16;
    protected static final byte KIND_ROW = 17;
    protected static final byte STATE_SLOT_PANEL = 27;
    protected static final byte MENU_LIMIT = 61;
    protected static final byte slotIconKind = 99;
    static int cursor;
    public static int frameCounter2;
    GameEngine gameData;
    static byte actionCode;
    static byte animDelay = 15;
    static RecordStore recordStore;
    /**
     * Each slot has 4 summary bytes, read from the start of its record.
     */
    static byte[][] slotStats = new byte[CardLayout.saveSlots][4];
    static byte[][] recordBlockA = new byte[CardLayout.saveSlots][];
    static byte[][] recordBlockB = new byte[CardLayout.saveSlots][];
    static byte difficulty;
    byte[] itemCategories = {2, 3, 4, 6};
    String[] classNames = {"名剑风流", "篮球高手-大灌篮",
            "武状元苏乞儿", "拳王2009-南拳北腿"};
    byte armorSlot;
    static byte maxParty = 15;
    static int battleCount;
    static int roundCount;
    int cursorIndex;
    static TextUtil mainMenu;
    static String footerText;
    static int pendingItemId;
    static int pendingTarget;
    static int pendingFlag;
    static int fadeLevel;
    static boolean animating;
    static int counter;
    static int lastSelectedId = -1;
    static int lastHoverId = -1;
    short bonusPoints2;
    static final byte KIND_CONFIRM = 2;

    public boolean loadRecord(int i, boolean z) {
        openRecordStore();
        try {
            // record ids start at 1, slot indices at 0
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(i + 1));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int i2 = 0; i2 < slotStats[i].length; i2++) {
                slotStats[i][i2] = dataInputStream.readByte();
            }
            byte readByte = dataInputStream.readByte();
            recordBlockA[i] = new byte[readByte];
            recordBlockB[i] = new byte[readByte];
            for (int i3 = 0; i3 < recordBlockA[i].length; i3++) {
                recordBlockA[i][i3] = dataInputStream.readByte();
            }
            for (int i4 = 0; i4 < recordBlockB[i].length; i4++) {
                recordBlockB[i][i4] = dataInputStream.readByte();
            }
            // With z false, only the slot summary (slotStats and both blocks) is read, and the
            // rest of the record is left unread.
            if (!z) {
                byteArrayInputStream.close();
                dataInputStream.close();
                recordStore.closeRecordStore();
                return true;
            }
            // Slot byte 1 being zero marks a slot with no game in it. The engine starts a new game
            // and the method returns false, even though the read worked.
            if (slotStats[i][1] == 0) {
                this.gameData.initNewGame();
                byteArrayInputStream.close();
                dataInputStream.close();
                recordStore.closeRecordStore();
                return false;
            }
            // From here on, the reads must follow the writer's field order and types exactly. One
            // field out of step shifts every value after it.
            Flags.switches = new byte[300];
            for (int i5 = 0; i5 < 300; i5++) {
                Flags.switches[i5] = dataInputStream.readByte();
            }
            this.gameData.mapId = dataInputStream.readShort();
            this.gameData.playerX = dataInputStream.readShort();
            this.gameData.playerY = dataInputStream.readShort();
            this.gameData.storyStarted = dataInputStream.readBoolean();
            this.gameData.chapter = dataInputStream.readByte();
            difficulty = dataInputStream.readByte();
            BattleScene.bonusExp = dataInputStream.readInt();
            BattleScene.bonusGold = dataInputStream.readInt();
            BattleScene.bonusRounds = dataInputStream.readInt();
            this.gameData.direction = dataInputStream.readByte();
            short readShort = dataInputStream.readShort();
            // A zero length is kept as null rather than an empty array.
            if (readShort == 0) {
                this.gameData.openedChests = null;
            } else {
                this.gameData.openedChests = new byte[readShort];
                dataInputStream.read(this.gameData.openedChests);
            }
            short readShort2 = dataInputStream.readShort();
            if (readShort2 == 0) {
                this.gameData.triggeredEvents = null;
            } else {
                this.gameData.triggeredEvents = new byte[readShort2];
                dataInputStream.read(this.gameData.triggeredEvents);
            }
            this.gameData.money = dataInputStream.readInt();
            // Each list is cleared before reading, so a save with fewer entries leaves no old ones
            // behind. A count of zero or less leaves the list empty.
            GameEngine.itemBag.removeAllElements();
            short readShort3 = dataInputStream.readShort();
            if (readShort3 > 0) {
                short[][] sArr = new short[readShort3][2];
                for (int i6 = 0; i6 < sArr.length; i6++) {
                    for (int i7 = 0; i7 < sArr[i6].length; i7++) {
                        sArr[i6][i7] = dataInputStream.readShort();
                    }
                    GameEngine.itemBag.addElement(sArr[i6]);
                }
            }
            GameEngine.questList.removeAllElements();
            short readShort4 = dataInputStream.readShort();
            if (readShort4 > 0) {
                short[][] sArr2 = new short[readShort4][7];
                for (int i8 = 0; i8 < sArr2.length; i8++) {
                    for (int i9 = 0; i9 < sArr2[i8].length; i9++) {
                        sArr2[i8][i9] = dataInputStream.readShort();
                    }
                    GameEngine.questList.addElement(sArr2[i8]);
                }
            }
            GameEngine.equipList.removeAllElements();
            short readShort5 = dataInputStream.readShort();
            if (readShort5 > 0) {
                short[][] sArr3 = new short[readShort5][4];
                for (int i10 = 0; i10 < sArr3.length; i10++) {
                    for (int i11 = 0; i11 < sArr3[i10].length; i11++) {
                        sArr3[i10][i11] = dataInputStream.readShort();
                    }
                    GameEngine.equipList.addElement(sArr3[i10]);
                }
            }
            GameEngine.materialList.removeAllElements();
            short readShort6 = dataInputStream.readShort();
            if (readShort6 > 0) {
                short[][] sArr4 = new short[readShort6][2];
                for (int i12 = 0; i12 < sArr4.length; i12++) {
                    for (int i13 = 0; i13 < sArr4[i12].length; i13++) {
                        sArr4[i12][i13] = dataInputStream.readShort();
                    }
                    GameEngine.materialList.addElement(sArr4[i12]);
                }
            }
            GameEngine.partyOrder = new byte[dataInputStream.readByte()];
            for (int i14 = 0; i14 < GameEngine.partyOrder.length; i14++) {
                GameEngine.partyOrder[i14] = dataInputStream.readByte();
            }
            for (int i15 = 0; i15 < 3; i15++) {
                GameEngine.heroes[i15].level = dataInputStream.readByte();
                // expToNext is not stored. It is rebuilt from heroId and the level just read, so
                // it must come after the level.
                GameEngine.heroes[i15].expToNext = Config.calcExpToNext(GameEngine.heroes[i15].heroId, GameEngine.heroes[i15].level);
                GameEngine.heroes[i15].hp = dataInputStream.readShort();
                GameEngine.heroes[i15].mp = dataInputStream.readShort();
                GameEngine.heroes[i15].exp = dataInputStream.readShort();
                for (int i16 = 0; i16 < GameEngine.heroes[i15].equipment.length; i16++) {
                    for (int i17 = 0; i17 < GameEngine.heroes[i15].equipment[i16].length; i17++) {
                        GameEngine.heroes[i15].equipment[i16][i17] = dataInputStream.readShort();
                    }
                }
                GameEngine.heroes[i15].buffs = null;
                byte readByte2 = dataInputStream.readByte();
                // A buff count of zero leaves buffs null. Each buff is 4 bytes.
                if (readByte2 != 0) {
                    GameEngine.heroes[i15].buffs = new byte[readByte2][4];
                    for (int i18 = 0; i18 < GameEngine.heroes[i15].buffs.length; i18++) {
                        for (int i19 = 0; i19 < GameEngine.heroes[i15].buffs[i18].length; i19++) {
                            GameEngine.heroes[i15].buffs[i18][i19] = dataInputStream.readByte();
                        }
                    }
                }
                GameEngine.heroes[i15].potential = dataInputStream.readShort();
                for (int i20 = 0; i20 < GameEngine.heroes[i15].talents.length; i20++) {
                    for (int i21 = 0; i21 < GameEngine.heroes[i15].talents[i20].length; i21++) {
                        GameEngine.heroes[i15].talents[i20][i21] = dataInputStream.readByte();
                    }
                }
                // Stats are recomputed only after equipment, buffs and talents are all loaded.
                GameEngine.heroes[i15].recalcStats();
                // This block sits inside the hero loop, so its fields are read once for each of
                // the three heroes. Writer and reader must agree on that.
                Inventory.extraItems = null;
                // These read into existing arrays, so their current lengths set how many bytes the
                // record is expected to hold here.
                dataInputStream.read(Inventory.itemCounts);
                dataInputStream.read(Inventory.itemFlags);
                // The count is read as a signed byte. Zero or a negative value leaves extraItems
                // null.
                short readByte3 = dataInputStream.readByte();
                if (readByte3 > 0) {
                    Inventory.extraItems = new byte[readByte3];
                    dataInputStream.read(Inventory.extraItems);
                }
                Inventory.shopUnlocked = dataInputStream.readBoolean();
                Inventory.bagExpanded = dataInputStream.readBoolean();
                Inventory.giftClaimed = dataInputStream.readBoolean();
                Inventory.tutorialSeen = dataInputStream.readBoolean();
                Inventory.sortMode = dataInputStream.readByte();
                Inventory.pageIndex = dataInputStream.readByte();
                Inventory.autoUse = dataInputStream.readBoolean();
                Inventory.newItemHint = dataInputStream.readBoolean();
                TextUtil.totalScore = dataInputStream.readInt();
                TextUtil.totalWins = dataInputStream.readInt();
                TextUtil.totalLosses = dataInputStream.readInt();
                TextUtil.totalEscapes = dataInputStream.readInt();
                this.gameData.elapsedTime = dataInputStream.readInt();
                this.gameData.stepCount = dataInputStream.readInt();
            }
            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void drawButton(int i, int i2, int i3, int i4, int i5, boolean z, String str) {
        // The selected button uses tile set 159 and black text. Others use 167 and white text.
        drawFramedBox((short) (z ? 159 : 167), DrawTables.panelTiles, i, i2, i3, i4, 9474192, i5);
        SpriteDrawer.drawText((byte) 4, str, i + (i3 / 2) + 1, (i2 + (i4 / 2)) - 1, 33, z ? 0 : 16777215, i5);
    }

    public void drawItemMenu(int i, int i2) {
        resetView();
        int i3 = i + 32;
        int i4 = i2 + 58;
        drawPanelFrame(i3, i4, 1);
        int i5 = 28;
        int i6 = 30;
        for (int i7 = 0; i7 < this.itemCategories.length; i7++) {
            // The buttons are 160 px wide, centred on the 240 px screen, and 30 px apart. The
            // suffix is added when isLocked returns false.
            drawButton((i + 120) - 80, i4 + i5 + (i7 * i6), 160, 28, 11, cursor == i7, new StringBuffer().append(ItemTable.names[this.itemCategories[i7]]).append(ItemTable.isLocked(this.itemCategories[i7]) ? "" : "(已开通)").toString());
        }
        // The extra button after the categories has index length, so cursor runs from 0 to
        // itemCategories.length.
        int length = this.itemCategories.length;
        drawButton((i + 120) - 80, i4 + i5 + (length * i6), 160, 28, 11, cursor == length, "购买法器");
        drawArrows(i, i2, 0, 1, true);
    }

    static void placeholder(int i) {
    }

    public void drawFooter(String str, String str2) {
        // Either label may be null and is then skipped. The labels sit 2 px inside the bottom
        // corners of the 240x320 screen.
        if (str != null) {
            SpriteDrawer.drawText((byte) 4, str, BattleScene.originX + 2, (BattleScene.originY + 320) - 2, 36, 16775337, 500);
        }
        if (str2 != null) {
            SpriteDrawer.drawText((byte) 4, str2, (BattleScene.originX + 240) - 2, (BattleScene.originY + 320) - 2, 40, 16775337, 500);
        }
    }

    public void drawPage(Graphics graphics, int i, int i2) {
        fillScreen(graphics, 0);
        SpriteDrawer.drawText((byte) 4, this.classNames[cursor], i + 120, i2 + 50, 16 | 1, 16777215, 1);
        String[] splitLines = splitLines(this.classDescriptions[cursor], 10);
        for (int i3 = 0; i3 < splitLines.length; i3++) {
            SpriteDrawer.drawText((byte) 4, splitLines[i3], i + 120, i2 + 110 + (i3 * 20), 16 | 1, 16777215, 1);
        }
        SpriteDrawer.drawText((byte) 4, "免费下载(不含通信费)", i + 120, i2 + 150, 16 | 1, 16777215, 1);
        int i4 = 10;
        // centers the row of icons horizontally on the 240 px screen
        int i5 = (240 - (((29 * this.classNames.length) + (i4 * this.classNames.length)) - 1)) / 2;
        // With four names, the row is 4 * 29 + 4 * 10 - 1 = 155 px wide, so the first icon starts
        // 42 px in and the icons are 39 px apart. The selected icon takes source row 0, and the
        // others take row 29.
        for (int i7 = 0; i7 < this.classNames.length; i7++) {
            SpriteDrawer.drawImageRegion(221, i + i5 + (i7 * (i4 + 29)), i2 + 210, i7 * 29, cursor == i7 ? 0 : 29, 29, 29, 20, (byte) 0, 1);
        }
        SpriteDrawer.drawImage(220, i + 67, i2 + 255, 20, (byte) 0, 1);
        // armorSlot runs from 0 to 50 and serves as a frame timer, so this bar grows to 100 px.
        SpriteDrawer.drawRect((byte) 1, i + 70, i2 + 258, this.armorSlot * 2, 3, true, 20, 16711680, 1);
        // The side arrows shift 1 px every two frames to bob. The right arrow is drawn mirrored.
        SpriteDrawer.drawImage(219, i + 3 + (frameCounter2 % 4 < 2 ? 0 : -1), i2 + 220, 20, (byte) 0, 1);
        SpriteDrawer.drawImage(219, ((i + 240) - 9) - 9 + (frameCounter2 % 4 < 2 ? 0 : 1), i2 + 220, 20, (byte) 1, 1);
        byte b = (byte) (this.armorSlot + 1);
        this.armorSlot = b;
        // After 51 frames the page moves to the next name and wraps back to the first.
        if (b > 50) {
            this.armorSlot = (byte) 0;
            cursor = cursor == this.classNames.length + (-1) ? 0 : cursor + 1;
        }
        drawFooter("免费下载", "返回菜单");
    }

    static void drawProgressBar(int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        // Nothing is drawn when all i5 entries fit in the i4 visible ones.
        if (i4 >= i5) {
            return;
        }
        SpriteDrawer.drawRect((byte) 1, i, i2, 7, i3, true, 20, 0, i7);
        SpriteDrawer.drawRect((byte) 1, i + 1, i2 + 1, 4, i3 - 3, false, 20, 10920867, i7);
        SpriteDrawer.drawRect((byte) 1, i, i2, 6, i3 - 1, false, 20, 1907997, i7);
        // The thumb moves from the top (i6 0) to i3 - 11 px down (i6 = i5 - 1). With i3 100, i5 5
        // and i6 2, it sits 89 * 2 / 4 = 44 px down.
        SpriteDrawer.drawImage(304, i, i2 + (((i3 - 11) * i6) / (i5 - 1)), 20, (byte) 0, i7);
    }

    static void resetScroll() {
        // The scroll state is static and shared, so only one text can scroll at a time. Call this
        // when the text changes. Its first pause is 10 frames rather than the later 15.
        roundCount = 0;
        maxParty = (byte) 10;
        battleCount = 0;
    }

    // Text longer than the box scrolls up line by line, pausing at the start and the end
    public static void drawScrollingText(String str, int i, int i2, int i3, int i4, int i5, int i6) {
        // Lines hold i3 / charWidth characters and the box shows i4 / 21 lines. The line count
        // rounds up: 40 characters at 12 per line give 4 lines. With room for 1 line, the text
        // scrolls 21 * 3 = 63 px.
        int i7 = i3 / charWidth;
        int i8 = i4 / 21;
        int length = ((str.length() + i7) - 1) / i7;
        if (length <= i8) {
            drawWrappedText(str, i, i2, i5, i6, i7, 20);
            return;
        }
        drawWrappedTextEx(str, i, i2 - battleCount, i, i2, i3, i4, i5, i6, i7, 20);
        // maxParty counts down the pause frames and battleCount is the pixel offset. When a pause
        // runs out at the end offset, the offset goes back to 0 and a fresh 15-frame pause holds
        // the start. When a pause runs out elsewhere, scrolling resumes on the next call.
        if (maxParty > 0) {
            maxParty = (byte) (maxParty - 1);
            if (maxParty != 0 || battleCount < 21 * (length - i8)) {
                return;
            }
            maxParty = (byte) 15;
            roundCount = 0;
            battleCount = 0;
            return;
        }
        // The text moves 1 px per frame. Reaching the last line starts a 15-frame pause at the
        // end.
        int i9 = roundCount + 1;
        roundCount = i9;
        battleCount = 1 * i9;
        if (battleCount < 21 * (length - i8)) {
            return;
        }
        maxParty = (byte) 15;
    }

    void drawSkillPanel(Config lu, int i, int i2, int i3) {
        resetView();
        int i4 = i + 32;
        int i5 = i2 + 58;
        drawPanelFrame(i4, i5, i3);
        drawHeaderBar(i5 + 2, 6, i3, 80);
        drawScrollBar((short) 165, DrawTables.portraitTiles, i4 + 10, i5 + 29, 62, i3);
        SpriteDrawer.drawImageRegion(331, ((i4 + 10 + 31) - 19), i5 + 29 + 6, 0, lu.heroId * 13, 37, 13, 20, (byte) 0, i3);
        drawScrollBarEnd((short) 163, DrawTables.valueTiles, i4 + 74, i5 + 30, 92, i3);
        SpriteDrawer.drawImage(229, i4 + 95, i5 + 33, 20, (byte) 0, i3);
        SpriteDrawer.drawNumber(lu.potential, 225, 0, i4 + 136, i5 + 45, 7, 10, 1, 1, i3);
        int i6 = i4 + 10;
        int i7 = i5 + 54;
        // Talents form 3 columns of 5. Index k is column k / 5 and row k % 5. talents[k][0]
        // selects the item definition and talents[k][1] is the current level.
        for (int i8 = 0; i8 < 3; i8++) {
            drawFramedBox((short) 158, DrawTables.panelTiles, i6 + (i8 * 53), i7, 49, 85, 3618101, i3);
            for (int i9 = 0; i9 < 5; i9++) {
                SpriteDrawer.drawRoundRect((byte) 0, i6 + (i8 * 53) + 4, i7 + 5 + (15 * i9), 41, 14, 2, 2, true, 20, 0, i3);
                SpriteDrawer.drawImageRegion(320, i6 + (i8 * 53) + 6, i7 + 5 + (15 * i9) + 2, 12 * this.gameData.itemDefs[lu.talents[i9 + (i8 * 5)][0]].iconIndex, 0, 12, 12, 20, (byte) 0, i3);
                SpriteDrawer.drawFraction(lu.talents[i9 + (i8 * 5)][1], this.gameData.itemDefs[lu.talents[i9 + (i8 * 5)][0]].maxLevel, 223, i6 + (i8 * 53) + 30, i7 + 16 + (15 * i9), 0, i3);
            }
        }
        SpriteDrawer.drawRoundRect((byte) 0, i6 + ((this.cursorIndex / 5) * 53) + 4, i7 + 5 + (15 * (this.cursorIndex % 5)), 40, 13, 4, 4, false, 20, 16739328, i3);
        // The outer outline shows for two ticks out of every four, which makes it blink.
        if ((GameMIDlet.tick % 4) / 2 == 0) {
            SpriteDrawer.drawRoundRect((byte) 0, ((i6 + ((this.cursorIndex / 5) * 53)) + 4) - 1, ((i7 + 5) + (15 * (this.cursorIndex % 5))) - 1, 42, 15, 6, 6, false, 20, 9636867, i3);
        }
        int i16 = i4 + 10;
        int i17 = i5 + 141;
        drawFramedBox((short) 167, DrawTables.panelTiles, i16, i17, 156, 48, 2631462, i3);
        StringBuffer stringBuffer = new StringBuffer();
        SpriteDrawer.drawOutlinedText((byte) 4, stringBuffer.append(GameEngine.itemDefs[lu.talents[this.cursorIndex][0]].name).append("：").toString(), i16 + 5, i17 + 3, 20, 0, 12386048, i3);
        StringBuffer stringBuffer2 = new StringBuffer();
        drawScrollingText(stringBuffer2.append(GameEngine.itemDefs[lu.talents[this.cursorIndex][0]].description).append("。").toString(), i16 + 5, i17 + 3 + 21, 146, 21, 15589008, i3);
        SpriteDrawer.drawImage(59, (i4 + 88) - 40, i5 + 202, 36, (byte) 0, i3);
        drawArrows(i, i2, 0, 1, true);
        SpriteDrawer.drawText((byte) 4, "*：帮助", i + 2 + 20, (i2 + 320) - 2, 36, 16711680, i3);
    }

    void drawUpgradeDialog(Config lu, int i, int i2, int i3) {
        drawSkillPanel(lu, i, i2, i3);
        int i4 = i + 38;
        int i5 = i2 + 125;
        drawFramedBox((short) 159, DrawTables.panelTiles, i4, i5, 164, 70, 9474192, i3);
        SpriteDrawer.drawText((byte) 4, "升级所需潜力:", i4 + 4, i5 + 4, 20, 0, i3);
        // This shows the same row + 1 cost that useItem deducts. The number starts 7 character
        // widths in, after the label.
        SpriteDrawer.drawText((byte) 4, new StringBuffer().append("").append((this.cursorIndex % 5) + 1).toString(), i4 + 4 + (7 * charWidth), i5 + 4, 20, 16711680, i3);
        SpriteDrawer.drawText((byte) 4, "是否升级？", i4 + 4, i5 + 4 + 21, 20, 16711680, i3);
        SpriteDrawer.drawText((byte) 4, "是", i4 + 4, i5 + 4 + 42, 20, 0, i3);
        SpriteDrawer.drawText((byte) 4, "否", (i4 + 164) - 4, i5 + 4 + 42, 24, 0, i3);
    }

    void useItem(Config lu) {
        byte[] sArr = lu.talents[this.cursorIndex];
        // This raises the talent one level and costs row + 1 potential. For example, cursorIndex 7
        // is row 2 and costs 3. Nothing here checks the potential or maxLevel, so the caller must.
        sArr[1] = (byte) (sArr[1] + 1);
        lu.potential -= (this.cursorIndex % 5) + 1;
        ItemDef ls = this.gameData.itemDefs[lu.talents[this.cursorIndex][0]];
        byte b = ls.effectId;
        switch (ls.effectType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 14:
                int buffIndex = lu.addBuff(b);
                lu.buffs[buffIndex][2] = ls.effectType;
                // The buff value is valuePerLevel times the new level: 5 per level at level 3
                // gives 15. The result is cast to a byte, so values above 127 wrap.
                lu.buffs[buffIndex][3] = (byte) (ls.valuePerLevel * lu.talents[this.cursorIndex][1]);
                return;
            case 15:
                byte b2 = ls.effectId;
                lu.learnSkill(b2);
                setMessage(new StringBuffer().append("获得技能#G").append(GameEngine.skillData[b2].skillName).toString());
                return;
            default:
                lu.recalcStats();
                return;
        }
    }

    public static void showMessage(TextUtil aSVar, String str) {
        // Any message still pending is shown before it is replaced, so none is dropped.
        dismissMessage();
        mainMenu = aSVar;
        footerText = str;
    }

    public static void dismissMessage() {
        // With no pending message, this does nothing. Otherwise the message is shown once and
        // cleared.
        if (mainMenu == null) {
            return;
        }
        mainMenu.showText(footerText);
        mainMenu = null;
        footerText = null;
    }

    public static void useItemById(int i) {
        // Items with use type 2 are refused before any item-specific handling.
        if (GameEngine.itemData[i].useType == 2) {
            setMessage("无法使用");
            return;
        }
        switch (i) {
            case 21:
                GameEngine.removeItem(GameEngine.itemBag, i, 1);
                actionCode = (byte) 0;
                setPage((byte) 12);
                setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemData[i].itemName).toString());
                return;
            case 22:
                GameEngine.removeItem(GameEngine.itemBag, i, 1);
                BattleScene.showTarget = false;
                setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemData[i].itemName).toString());
                setPage((byte) 7);
                return;
            default:
                // Items other than 21 and 22 are not used yet. They wait for a target choice,
                // starting at the first party slot.
                pendingItemId = i;
                pendingTarget = GameEngine.itemData[i].targetMode;
                setPage((byte) 49);
                pendingFlag = 0;
                return;
        }
    }

    public void drawUnitList(int i, int i2, int i3) {
        int i4 = i + 32;
        int i5 = i2 + 58;
        int i6 = i4 + 5;
        int i7 = i5 + 93;
        drawFramedBox((short) 167, DrawTables.panelTiles, i6, i7 - 3, 166, 47, 2631462, i3);
        for (int i8 = 0; i8 < GameEngine.partyOrder.length; i8++) {
            drawFramedBox((short) 160, DrawTables.panelTiles, (i6 + 3) + (54 * i8), i7, 52, 41, 7612446, i3);
            SpriteDrawer.drawImageRegion(331, ((i6 + 29) - 18) + (55 * i8), i7 + 3, 0, 13 * GameEngine.partyOrder[i8], 37, 13, 20, (byte) 0, i3);
            Config lu = this.gameData.heroes[GameEngine.partyOrder[i8]];
            SpriteDrawer.drawFraction(lu.hp, lu.maxHp, 223, i6 + 29 + (55 * i8), i7 + 24, 0, i3);
            SpriteDrawer.drawFraction(lu.mp, lu.maxMp, 223, i6 + 29 + (55 * i8), i7 + 34, 0, i3);
            // Full bars are 43 px wide, scaled by current over max: 50 of 200 HP gives 10 px.
            SpriteDrawer.drawRect((byte) 1, (i6 + 7) + (55 * i8), i7 + 24, (lu.hp * 43) / lu.maxHp, 3, true, 20, 12716801, i3);
            SpriteDrawer.drawRect((byte) 1, (i6 + 7) + (55 * i8), i7 + 34, (lu.mp * 43) / lu.maxMp, 3, true, 20, 4341696, i3);
            for (int i9 = 0; i9 < 2; i9++) {
                SpriteDrawer.drawRect((byte) 1, (i6 + 7) + (55 * i8), i7 + 24 + (10 * i9), 42, 2, false, 20, 0, i3);
            }
            // Target mode 2 highlights every party slot. Any other mode highlights only the slot
            // at pendingFlag.
            if (pendingTarget == 2 || i8 == pendingFlag) {
                SpriteDrawer.drawRect((byte) 0, (i6 + 3) + (54 * i8), i7, 51, 40, false, 20, 5765117, i3);
                if ((GameMIDlet.tick % 4) / 2 == 0) {
                    SpriteDrawer.drawRect((byte) 0, ((i6 + 3) + (54 * i8)) - 1, i7 - 1, 53, 42, false, 20, 1474507, i3);
                }
            }
        }
    }

    static void resetState() {
        fadeLevel = 0;
        animating = false;
        counter = 0;
        // -1 means no item is selected or hovered.
        lastSelectedId = -1;
        lastHoverId = -1;
        setPage((byte) 51);
    }

    /**
     * This returns positions in equipList, not item ids. It returns null, not an empty array, when
     * nothing matches.
     */
    short[] findMatchingIndices(int i) {
        Vector vector = new Vector();
        for (int i2 = 0; i2 < this.gameData.equipList.size(); i2++) {
            if (matchesCategory(i, ((short[]) this.gameData.equipList.elementAt(i2))[0])) {
                vector.addElement(new StringBuffer().append("").append(i2).toString());
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        short[] sArr = new short[vector.size()];
        for (int i3 = 0; i3 < sArr.length; i3++) {
            sArr[i3] = Short.parseShort(vector.elementAt(i3).toString());
        }
        String str = null;
        return sArr;
    }

    boolean matchesCategory(int i, int i2) {
        switch (i) {
            // -1 matches every category. Filters 0 and 1 share a set, as do 2 and 3. Unknown
            // filters match nothing.
            case -1:
                return true;
            case 0:
            case 1:
                return i2 == 0 || i2 == 4 || i2 == 6 || i2 == 7 || i2 == 8;
            case 2:
            case 3:
                return i2 == 1 || i2 == 2 || i2 == 3 || i2 == 5 || i2 == 9;
            case 4:
                return i2 == 0 || i2 == 1 || i2 == 4 || i2 == 5 || i2 == 10;
            default:
                return false;
        }
    }
}
