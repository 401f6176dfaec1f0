import javax.microedition.lcdui.Canvas;

public final class CardLayout extends Canvas {
    public static int lineHeight = 18;
    public static int charWidth = CardLayout.font.stringWidth("");
    static final int colorDark2 = 3618101;
    static final int NONE = 0;
    public static final int KEY_RIGHT = -4;
    protected static final byte KIND_HEADER = 5;
    protected static final byte KIND_ROW = 17;
    protected static final byte KIND_SLOT = 33;
    protected static final byte KIND_TAB = 44;
    protected static final byte KIND_LOCK = -50;
    protected static final byte KIND_HIDDEN = -52;
    static int cursor = 0;
    GameEngine gameData;
    static ItemTable battleSystem;
    static boolean dirty;
    int scrollOffset;
    static char[][] chars = new char[2][];
    static byte animDelay = 15;
    int cursorIndex;
    static int pendingItemId;
    static int pendingTarget;
    static int penalty;
    static int pendingFlag;
    static int fadeLevel = 0;
    static boolean animating;
    static int counter;
    static int lastSelectedId = -1;
    static int lastHoverId = -1;
    static int cooldown;
    int colCount;
    boolean confirmed;
    int hoverIndex;
    int blinkTick;
    int offsetY;
    byte[] itemCursorList = {};
    static int bonusPoints;
    short[][] layoutMain;
    short[][] layoutSkill;
    short[][] layoutItem;
    short[][] layoutSpell;
    short[][] layoutHelp;
    short[][] layoutTalent;
    String[] helpTexts;
    boolean inSubMenu;
    boolean mapDirty;
    short cursorX;
    short bonusPoints2;
    short markX;
    short markY;
    short activeSlot;
    short moveY;
    short[][] enemyGrid;
    int frameTick;
    int redrawFlag;
    int gaugeTick;
    static final byte DEFAULT_STEP = 2;

    void drawSlotPanel(int offsetX, int offsetY, int depth) {
        int panelX = offsetX + 120 - 66;
        int panelY = offsetY + 320 - 168 - 82;
        SpriteDrawer.drawSprite(230, panelX, panelY, 20, (byte) 0, depth);
        SpriteDrawer.drawSprite(230, panelX + 66, panelY, 20, (byte) 1, depth);
        SpriteDrawer.drawSprite(202, panelX + 58, panelY + 83, 20, (byte) 0, depth);
        if (lastSelectedId >= 0) {
            short[] item = (short[]) GameEngine.equipmentList.elementAt(lastSelectedId);
            SpriteDrawer.drawSprite(196, panelX + 45, panelY + 108, 16 * GameEngine.equipmentTypes[item[0]].category, 0, 16, 16, 20, (byte) 0, depth);
        }
        if (lastHoverId >= 0) {
            SpriteDrawer.drawSprite(196, panelX + 71, panelY + 108, (6 + ((short[]) GameEngine.materialList.elementAt(lastHoverId))[3]) * 16, 0, 16, 16, 20, (byte) 0, depth);
        }
        SpriteDrawer.drawSprite(26, panelX + 45, panelY + 133, 0, 19 * (animating ? 2 : 0), 41, 19, 20, (byte) 0, depth);
        int gauge = (fadeLevel * 50) / 100;
        SpriteDrawer.drawSprite(326, panelX + 65, (panelY + 80) - gauge, 0, 50 - gauge, 2, gauge, 20, (byte) 0, depth);
        SpriteDrawer.drawSprite(313, panelX + 54, ((panelY + 80) - 30) - 4, 20, (byte) 0, depth);
        SpriteDrawer.drawSprite(313, panelX + 69, ((panelY + 80) - 30) - 4, 20, (byte) 0, depth);
        short[][] buttonPositions = {};
        drawCloseButton(panelX + buttonPositions[counter][0], panelY + buttonPositions[counter][1], depth);
        if (animating) {
            fadeLevel += cooldown;
            if (fadeLevel == 100) {
                keyPressed(-5);
            }
        }
        drawArrows(offsetX, offsetY, 0, 1, false);
        SpriteDrawer.drawText((byte) 4, "", offsetX + 2 + 20, (offsetY + 320) - 2, 36, 16711680, depth);
    }

    void drawItemDetail(int offsetX, int offsetY, int depth) {
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        drawHeaderBar(baseY + 2, 3, depth, 80);
        short[] item = (short[]) GameEngine.materialList.elementAt(lastHoverId);
        short[] slotData = (short[]) GameEngine.equipmentList.elementAt(lastSelectedId);
        byte effectType = GameEngine.materialTypes[item[0]].effectType;
        SpriteDrawer.drawText((byte) 4, String.valueOf(Formula.materialNames[item[0]]) + ":" + String.valueOf((int) slotData[getSlotIndex(slotData, effectType)]), baseX + 15, 30 + baseY, 20, 14144980, depth);
        int skillCap = maxLevelFor(effectType);
        SpriteDrawer.drawText((byte) 4, "  ->  " + Math.min(skillCap, (int) slotData[getSlotIndex(slotData, effectType)] + Formula.bonus(GameEngine.materialTypes[item[0]], item[3], item[2])), baseX + 15 + (charWidth * 5), baseY + 30, 20, 16179357, depth);
        SpriteDrawer.drawText((byte) 4, "" + ((int) slotData[6]), baseX + 15, 55 + baseY, 20, 14144980, depth);
        SpriteDrawer.drawText((byte) 4, "  ->  " + (((int) slotData[6]) - Formula.durabilityCost(item[3], item[2])), baseX + 15 + (charWidth * 5), baseY + 55, 20, 16711680, depth);
        if (((int) slotData[6]) < Formula.durabilityCost(item[3], item[2])) {
            SpriteDrawer.drawText((byte) 4, "", baseX + 15, baseY + 80, 20, 16711680, depth);
        } else if (((int) slotData[6]) < (Formula.durabilityCost(item[3], item[2]) * 140) / 100) {
            SpriteDrawer.drawText((byte) 4, "(\u88c5\u5907\u53ef\u80fd\u635f\u574f)", baseX + 15, baseY + 80, 20, 16711680, depth);
        }
        SpriteDrawer.drawText((byte) 4, "", baseX + 15, baseY + 105, 20, 14144980, depth);
        SpriteDrawer.drawText((byte) 4, "" + GameEngine.money, (charWidth * 5) + baseX + 14, baseY + 105, 20, 14144980, depth);
        SpriteDrawer.drawText((byte) 4, "", baseX + 15, baseY + 130, 20, 14144980, depth);
        SpriteDrawer.drawText((byte) 4, "" + this.colCount, (charWidth * 5) + baseX + 14, baseY + 130, 20, 16711680, depth);
        SpriteDrawer.drawText((byte) 4, "", baseX + 15, 155 + baseY, 20, 14144980, depth);
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    /** Maps an effect type to the stat slot of an equipment entry, by the entry's category; -1 if none. */
    int getSlotIndex(short[] shipData, int effectType) {
        switch (GameEngine.equipmentTypes[shipData[0]].category) {
            case 0:
            case 1:
                switch (effectType) {
                    case 0:
                        return 1;
                    case 4:
                        return 2;
                    case 6:
                        return 3;
                    case 8:
                        return 4;
                    case 7:
                        return 5;
                    default:
                        return -1;
                }
            case 2:
            case 3:
                switch (effectType) {
                    case 1:
                        return 1;
                    case 2:
                        return 3;
                    case 3:
                        return 4;
                    case 5:
                        return 2;
                    case 9:
                        return 5;
                    default:
                        return -1;
                }
            case 4:
                switch (effectType) {
                    case 0:
                        return 1;
                    case 1:
                        return 2;
                    case 4:
                        return 3;
                    case 5:
                        return 4;
                    case 10:
                        return 5;
                    default:
                        return -1;
                }
            default:
                return -1;
        }
    }

    public int maxLevelFor(int equipType) {
        return equipType > 3 ? 100 : 99999;
    }

    public void equipItem(short[] ship, short[] fleetEntry, int cost) {
        int slot = getSlotIndex(ship, GameEngine.materialTypes[fleetEntry[0]].effectType);
        if (slot == -1) {
            return;
        }
        int remaining = (ship[6] - Formula.durabilityCost(fleetEntry[3], fleetEntry[2])) - cost;
        if (remaining < 0) {
            GameEngine.removeEquipment(ship);
            lastSelectedId = -1;
            setMessage("#B\u88c5\u5907\u5df2\u635f\u574f\uff01");
        } else {
            ship[slot] = (short) (ship[slot] + Formula.bonus(GameEngine.materialTypes[fleetEntry[0]], fleetEntry[3], fleetEntry[2]));
            ship[slot] = (short) Math.min((int) ship[slot], maxLevelFor(GameEngine.materialTypes[fleetEntry[0]].effectType));
            ship[6] = (short) remaining;
            GameEngine.materialList.removeElement(ship);
            String message = "";
            if (cost != 0) {
                message = new StringBuffer().append(message).append(String.valueOf(cost)).append("").toString();
            }
            setMessage(message);
        }
        GameEngine.consumeItem(GameEngine.materialList.indexOf(fleetEntry), 1);
        lastHoverId = -1;
        GameEngine.money -= colCount;
    }

    public static void enterStage(byte[] pending) {
        if (GameEngine.stages[pending[0]].state == 2) {
            setMessage("");
        } else {
            pendingItemId = pending[0];
            pendingTarget = GameEngine.stages[pending[0]].target;
            penalty = 0;
            if (pending[2] == 14) {
                penalty = pending[3];
            }
            setPage((byte) 50);
            pendingFlag = 0;
        }
    }

    public void checkExit() {
        setMessage("");
        if (!ItemTable.isAvailable(0)) {
            confirmed = true;
        }
    }

    public void dismissMessage(int offsetX, int offsetY, int depth) {
        resetView();
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        drawHeaderBar(baseY + 2, 0, depth, 80);
        int panelX = offsetX + 120 - 77;
        int panelY = baseY + 30;
        SpriteDrawer.drawSprite(60, panelX, panelY, 20, (byte) 0, depth);
        SpriteDrawer.drawSprite(60, panelX + 77, panelY, 20, (byte) 1, depth);
        SpriteDrawer.drawSprite(60, panelX, panelY + 44, 20, (byte) 2, depth);
        SpriteDrawer.drawSprite(60, panelX + 77, panelY + 44, 20, (byte) 3, depth);
        short[][] slotPositions = {};
        SpriteDrawer.drawSprite(236, (slotPositions[this.hoverIndex][0] + baseX) - 15, (slotPositions[this.hoverIndex][1] + baseY) + 12, 30 * Math.min(3, this.blinkTick), 0, 30, 24, 36, (byte) 0, depth);
        byte[] blinkCycle = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
        for (int slot = 0; slot < slotPositions.length; slot++) {
            if (Inventory.slots[slot] >= 0) {
                SpriteDrawer.drawSprite(Inventory.icons[Inventory.slots[slot]], (slotPositions[slot][0] + baseX) - (Inventory.slots[slot] < 7 ? 16 : 20), ((slotPositions[slot][1] + baseY) + 6) + (slot == this.hoverIndex ? -blinkCycle[this.blinkTick % blinkCycle.length] : 0), 36, (byte) 0, depth);
            }
        }
        this.blinkTick++;
        int boxX = baseX + 10;
        int boxY = baseY + 120;
        drawFramedBox((short) 167, DrawTables.panelFrame, boxX, boxY, 156, 70, 2631462, depth);
        if (Inventory.slots[this.hoverIndex] >= 0) {
            SpriteDrawer.drawText((byte) 4, new StringBuffer().append(Inventory.names[Inventory.slots[this.hoverIndex]]).append("").toString(), boxX + 5, boxY + 3, 20, 0, 12386048, depth);
            drawScrollingText("" + Inventory.descriptions[Inventory.slots[this.hoverIndex]] + "", boxX + 5, boxY + 3 + 21, 146, 42, 15589008, depth);
        }
        drawArrows(offsetX, offsetY, 0, 1, true);
        SpriteDrawer.drawText((byte) 4, "", offsetX + 2 + 20, (offsetY + 320) - 2, 36, 16711680, depth);
    }

    void drawEquipPanel(int offsetX, int offsetY, int depth) {
        resetView();
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        int preX = baseX + 99;
        int preY = baseY + 20;
        SpriteDrawer.drawSprite(186, preX, preY, 20, (byte) 0, depth);
        int frame = (GameMIDlet.frameCount % 16) / 4;
        byte[] animDx = {};
        SpriteDrawer.drawSprite(187, preX + 12 + animDx[frame], preY + 3, 20, (byte) 0, depth + 1);
        if (this.offsetY > 0) {
            byte[][] animTbl = {};
            this.gameData.drawShadow(preX + 34 - 10, preY + 61, animTbl[frame][0], animTbl[frame][1], 1840652, depth);
            SpriteDrawer.drawSprite(Inventory.icons[this.offsetY - 1], preX + 34 - 20, preY + 61, 36, (byte) 0, depth);
            SpriteDrawer.drawSprite(336, baseX + 132, baseY + 104, (Inventory.badges[this.offsetY - 1] > 0 ? 1 : 0) * 33, 0, 33, 13, 20, (byte) 0, depth);
        }
        int listX = baseX + 10;
        int listY = baseY + 20;
        drawFramedBox((short) 162, DrawTables.panelFrame, listX, listY, 87, 98, 0, depth);
        SpriteDrawer.fillRect((byte) 0, listX + 4, (listY + 4) + (22 * (this.offsetY - this.scrollOffset)), 70, 22, 2, 2, true, 20, 12138793, depth);
        for (int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, Inventory.states.length + 1); row++) {
            int color;
            if (row == 0) {
                color = 16711680;
            } else if (Inventory.states[row - 1] < 2) {
                color = 16711680;
            } else {
                color = row == this.offsetY ? 0 : 10921638;
            }
            SpriteDrawer.drawText((byte) 4, row == 0 ? "" : Inventory.names[row - 1], listX + 5, (((listY + 5) + 11) - (lineHeight / 2)) + (22 * (row - this.scrollOffset)), 20, color, depth);
        }
        drawProgressBar(listX + 75, listY + 7, 84, 4, Inventory.states.length + 1, this.offsetY, depth);
        int boxX = baseX + 10;
        int boxY = baseY + 120;
        drawFramedBox((short) 167, DrawTables.panelFrame, boxX, boxY, 156, 70, 2631462, depth);
        String[] stateLabels = {"", "", "", ""};
        int[] stateColors = {};
        if (this.offsetY > 0) {
            byte state = Inventory.states[this.offsetY - 1];
            SpriteDrawer.drawText((byte) 4, stateLabels[state], boxX + 5, boxY + 3, 20, 0, stateColors[state], depth);
            drawScrollingText(Inventory.descriptions[this.offsetY - 1] + "", boxX + 5, boxY + 3 + 21, 146, 42, 15589008, depth);
        }
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    void drawOwnedPanel(int offsetX, int offsetY, int depth) {
        resetView();
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        int preX = baseX + 99;
        int preY = baseY + 20;
        SpriteDrawer.drawSprite(186, preX, preY, 20, (byte) 0, depth);
        int frame = (GameMIDlet.frameCount % 16) / 4;
        byte[] animDx = {};
        SpriteDrawer.drawSprite(187, preX + 12 + animDx[frame], preY + 3, 20, (byte) 0, depth + 1);
        byte[][] animTbl = {};
        this.gameData.drawShadow(preX + 34 - 10, preY + 61, animTbl[frame][0], animTbl[frame][1], 1840652, depth);
        SpriteDrawer.drawSprite(Inventory.icons[this.itemCursorList[cursor]], preX + 34 - 20, preY + 61, 36, (byte) 0, depth);
        SpriteDrawer.drawSprite(336, baseX + 132, baseY + 104, (Inventory.badges[this.itemCursorList[cursor]] > 0 ? 1 : 0) * 33, 0, 33, 13, 20, (byte) 0, depth);
        int listX = baseX + 10;
        int listY = baseY + 20;
        drawFramedBox((short) 162, DrawTables.panelFrame, listX, listY, 87, 98, 0, depth);
        SpriteDrawer.fillRect((byte) 0, listX + 4, (listY + 4) + (22 * (cursor - this.scrollOffset)), 70, 22, 2, 2, true, 20, 12138793, depth);
        for (int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, this.itemCursorList.length); row++) {
            int color = (row == cursor ? 0 : 10921638);
            SpriteDrawer.drawText((byte) 4, Inventory.names[this.itemCursorList[row]], listX + 5, (((listY + 5) + 11) - (lineHeight / 2)) + (22 * (row - this.scrollOffset)), 20, color, depth);
        }
        drawProgressBar(listX + 75, listY + 7, 84, 4, this.itemCursorList.length, cursor, depth);
        int boxX = baseX + 10;
        int boxY = baseY + 120;
        drawFramedBox((short) 167, DrawTables.panelFrame, boxX, boxY, 156, 70, 2631462, depth);
        String[] stateLabels = {"", ""};
        int[] stateColors = {16711680, 65280};
        int stateIndex = Inventory.states[this.itemCursorList[cursor]] < 2 ? 0 : 1;
        SpriteDrawer.drawText((byte) 4, stateLabels[stateIndex], boxX + 5, boxY + 3, 20, 0, stateColors[stateIndex], depth);
        drawScrollingText(Inventory.descriptions[this.itemCursorList[cursor]] + "", boxX + 5, boxY + 3 + 21, 146, 42, 15589008, depth);
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    static void selectSlotFor(int loopIndex) {
        bonusPoints = loopIndex;
        setPage((byte) 62);
    }

    void confirmPurchase() {
        if (GameEngine.money < 20000) {
            checkExit();
        } else {
            Inventory.unlock(bonusPoints);
            setMessage(new StringBuffer().append("").append(Inventory.names[bonusPoints]).toString());
            GameEngine.money -= 20000;
            setPage((byte) 63);
        }
    }

    void drawPurchasePanel(int offsetX, int offsetY, int depth) {
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        drawWrappedText(new StringBuffer().append("").append(Inventory.names[bonusPoints]).append(",").append(Inventory.descriptions[bonusPoints]).append("").append(20000).append("\uff0c\u662f\u5426\u8d2d\u4e70\uff1f").toString(), baseX + 15, baseY + 40, 14144980, depth, 8, 20);
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    int hitCount = 0;
    int tickLimit = 60;
    int comboCount = 2;
    int maxCombo = 10;
    int maxHp = 40;

    /** Draws the image in horizontal strips shifted along a sine wave. */
    public void drawWave(short imgIndex, int atX, int atY) {
        int imgW = SpriteDrawer.getImage(imgIndex).getWidth();
        int imgH = SpriteDrawer.getImage(imgIndex).getHeight();
        int row = 0;
        while (row < imgH / this.comboCount) {
            SpriteDrawer.drawSprite(imgIndex, atX + ((this.maxHp * SpriteDrawer.sine(row * this.tickLimit + this.hitCount * this.maxCombo)) >> 16), row * this.comboCount + atY, 0, row * this.comboCount, imgW, this.comboCount, 20, (byte) 0, 10);
            row++;
        }
        int previous = this.hitCount;
        this.hitCount++;
        if (previous >= 360 / this.maxCombo) {
            this.hitCount = 0;
        }
    }

    /** Activates the picked menu command. */
    void runMenuAction(int i) {
        switch (i) {
            case 0:
                globalCounter = 1;
                break;
            case 1:
                setPage((byte) 47);
                GameEngine.menuIndex = 0;
                this.cursorIndex = 0;
                setMenuTable(0);
                this.redrawFlag = 10;
                break;
            case 2:
                setPage((byte) 55);
                this.hoverIndex = 0;
                setMenuTable(1);
                this.redrawFlag = 10;
                break;
            case 3:
                globalCounter = 3;
                Inventory.show(1, 0);
                break;
            case 4:
                resetState();
                GameEngine.prepare();
                setMenuTable(5);
                this.redrawFlag = 10;
                break;
        }
    }

    void setMenuTable(int i) {
        this.inSubMenu = true;
        this.frameTick = 0;
        this.redrawFlag = 0;
        this.mapDirty = false;
        this.cursorX = (short) -1;
        this.bonusPoints2 = (short) -1;
        this.gaugeTick = 0;
        this.activeSlot = (short) -1;
        this.moveY = (short) -1;
        switch (i) {
            case 0:
                this.enemyGrid = this.layoutMain;
                return;
            case 1:
                this.enemyGrid = this.layoutSkill;
                return;
            case 2:
                this.enemyGrid = this.layoutItem;
                return;
            case 3:
                this.enemyGrid = this.layoutSpell;
                return;
            case 4:
                this.enemyGrid = this.layoutHelp;
                return;
            case 5:
                this.enemyGrid = this.layoutTalent;
                return;
            default:
                return;
        }
    }

    void drawScript(int at_x, int at_y, int anchor) {
        advanceScript();
        if (!this.inSubMenu) {
            return;
        }
        if (this.activeSlot != (short) -1 && this.moveY != (short) -1) {
            int gauge = (this.gaugeTick * 50) / 100;
            SpriteDrawer.drawSprite(326, at_x + this.activeSlot, (at_y + this.moveY) - gauge, 0, 50 - gauge, 2, gauge, 20, (byte) 0, anchor);
            this.gaugeTick += 10;
            if (this.gaugeTick >= 100) {
                this.gaugeTick = 0;
            }
        }
        if (!(this.cursorX == (short) -1 || this.bonusPoints2 == (short) -1)) {
            SpriteDrawer.drawSprite(323, at_x + this.cursorX, at_y + this.bonusPoints2, 0, 23 * ((GameMIDlet.frameCount % 4) / 2), 51, 23, 20, (byte) 0, anchor);
        }
        if (!(this.markX == (short) -1 || this.markY == (short) -1)) {
            SpriteDrawer.drawShape((byte) 1, at_x + this.markX, at_y + this.markY, 49, 85, false, 20, ((GameMIDlet.frameCount % 4) / 2) == 0 ? 4282114 : 12386048, anchor);
        }
        if (this.mapDirty) {
            drawText2(Viewport.originX, Viewport.originY, anchor);
        }
    }

    /** Runs the current script table one command at a time; redrawFlag counts the ticks until the next one. */
    void advanceScript() {
        if (!this.inSubMenu) {
            return;
        }
        if (this.redrawFlag != 0) {
            if (this.redrawFlag > 0) {
                this.redrawFlag--;
                if (this.redrawFlag == 0) {
                    this.frameTick++;
                    return;
                }
                return;
            }
            return;
        } else if (this.frameTick >= this.enemyGrid.length) {
            this.inSubMenu = false;
            return;
        } else {
            switch (this.enemyGrid[this.frameTick][0]) {
                case 0:
                    this.cursorX = this.enemyGrid[this.frameTick][1];
                    this.bonusPoints2 = this.enemyGrid[this.frameTick][2];
                    this.redrawFlag = (this.cursorX != (short) -1 || this.bonusPoints2 != (short) -1) ? 10 : 1;
                    return;
                case 1:
                    this.mapDirty = true;
                    this.redrawFlag = -1;
                    damageTotal = 0;
                    critCount = 0;
                    layoutText(this.helpTexts[this.enemyGrid[this.frameTick][1]], chars);
                    this.enemyCount = this.enemyGrid[this.frameTick][2];
                    return;
                case 2:
                    this.redrawFlag = 5;
                    int[] keyActions = {};
                    handleKeyAction(keyActions[this.enemyGrid[this.frameTick][1]]);
                    return;
                case 3:
                    this.markX = this.enemyGrid[this.frameTick][1];
                    this.markY = this.enemyGrid[this.frameTick][2];
                    this.redrawFlag = (this.markX != (short) -1 || this.markY != (short) -1) ? 10 : 1;
                    return;
                case 4:
                    this.activeSlot = this.enemyGrid[this.frameTick][1];
                    this.moveY = this.enemyGrid[this.frameTick][2];
                    this.redrawFlag = (this.activeSlot != (short) -1 || this.moveY != (short) -1) ? 10 : 1;
                    return;
                case 5:
                    this.redrawFlag = -1;
                    return;
                default:
                    return;
            }
        }
    }

    void handleFireKey(int action) {
        switch (action) {
            case -5:
            case 53:
                if (this.mapDirty) {
                    pendingFlag2 = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    static int damageTotal;
    static int critCount;
    short enemyCount;
    static boolean pendingFlag2;

    public void drawText2(int x, int y, int depth) {
        int length = chars[0].length;
        if (pendingFlag2) {
            pendingFlag2 = false;
            if (critCount >= length) {
                this.redrawFlag = 0;
                this.mapDirty = false;
                this.frameTick++;
                return;
            } else if (critCount >= damageTotal + 24) {
                damageTotal = critCount;
            } else {
                critCount = Math.min(damageTotal + 24, length);
            }
        }
        int boxX = x;
        int boxY = y + (this.enemyCount == 0 ? 73 : 320);
        drawBackdrop(boxX, boxY, depth);
        int textX = boxX + 6;
        int textY = (boxY - 34) + (lineHeight / 2);
        SpriteDrawer.drawText((byte) 4, "", textX, textY - 20, 36, 0, 12386048, depth + 1);
        int lineStart = damageTotal;
        int line = 0;
        int min;
        do {
            min = Math.min(lineStart + 12, critCount);
            for (int index = lineStart; index < min; index++) {
                if (chars[0][index] != 'A') {
                    String glyph = new StringBuffer().append("").append(chars[0][index]).toString();
                    SpriteDrawer.drawText((byte) 4, glyph, textX + ((index - lineStart) * lineHeight), textY + (line * 20), 36, 0, colorForCode(chars[1][index]), depth);
                } else {
                    String glyph = new StringBuffer().append("").append(chars[0][index]).toString();
                    SpriteDrawer.drawText((byte) 4, glyph, textX + ((index - lineStart) * lineHeight), textY + (line * 20), 36, colorForCode('A'), depth);
                }
            }
            lineStart = min;
            line++;
        } while (min < critCount);
        if (critCount < Math.min(damageTotal + 24, length)) {
            critCount++;
        }
    }

    static int globalCounter;
}
