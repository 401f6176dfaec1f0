/*
 * CardLayout is the game's single full-screen canvas, and it runs both the per-frame drawing and
 * the key handling for every screen of the game. Each paint call first steps the frame counters,
 * Ticker and gameData. It then picks a drawer by switching on the static page number in state,
 * lays the tutorial and message overlays on top, and finally draws the queued SpriteDrawer entries
 * in depth order. Key presses come in through keyPressed and handleKeyAction, which switch on the
 * same page number. Pages change only through setPage, which records lastPage, resets the shared
 * cursor and reloads slot summaries where needed. Saving and loading use one RecordStore: records
 * 1 and 2 hold the two save slots and record 3 holds SmsStore.data, and saveGame writes one step
 * per frame from drawSavingPanel.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * 自定义画布类。
 */
public final class CardLayout extends Canvas {
    /**
     * 行高
     */
    public static int lineHeight;
    /**
     * 字体
     */
    protected static final javax.microedition.lcdui.Font font;
    /**
     * 一个汉字的宽度
     * This is the width of one full-width glyph. Wrapping and column offsets treat every character
     * as this wide.
     */
    public static int charWidth;
    static {
        // Face 0, style 0 and size 8 are Font.FACE_SYSTEM, Font.STYLE_PLAIN and Font.SIZE_SMALL,
        // so every text call works with the device's small system font.
        font = javax.microedition.lcdui.Font.getFont(0, 0, 8);
        // A single CJK glyph is measured once here. Every layout that counts characters, such as
        // drawMessage, drawQuestPanel and drawScrollingText, multiplies by this width instead of
        // measuring each string.
        charWidth = font.stringWidth("猪");
    }
    static final int colorNone = 0;
    static final int baseIndex = 0;
    /**
     * These named constants share values with page numbers, but the dispatch switches in paint and
     * handleKeyAction use bare literals. Changing a constant here therefore does not move a page.
     */
    protected static final byte STATE_NEW_SCREEN = 2;
    protected static final byte KIND_HEADER = 5;
    protected static final byte keyDown = 13;
    protected static final byte STATE_COMPLETE = 16;
    protected static final byte KIND_LOCK = -50;
    static final int colorDark2 = 0x373535;

    static final int colorDark = 0x909090;

    static final int colorNormal = 0x282726;

    static final int colorCream = 0xD7D5D4;

    /**
     * -4 is the code that the handlers pair with KEY_NUM6 (54) for a move to the right.
     */
    public static final int KEY_RIGHT = -4;
   static final int COLOR_BROWN = 7612446;
   protected static final byte PAGE_30 = 30;
    protected static final byte KIND_ROW = 17;
    protected static final byte STATE_SLOT_PANEL = 27;
    protected static final byte MENU_LIMIT = 61;
    protected static final byte STATE_PLAY_B = -51;
    protected static final byte KIND_SLOT = 33;
    protected static final byte KIND_TAB = 44;
    protected static final byte KIND_HIDDEN = -52;
    protected static final byte slotIconKind = 99;
    static final byte exitMode = 3;
    static final byte KIND_CONFIRM = 2;
    /**
     * state is the current page number. It is static so that static helpers such as setPage,
     * startDialog and useItemById can switch pages. The static block starts it at -5, the title
     * page.
     */
    static byte state;
    /**
     * lastPage is written only by setPage, and it is what back keys on pages such as 4, 5, 6, 100
     * and -50 return to.
     */
    static byte lastPage;
    /**
     * cursor is shared by all pages. Menus use it as the selection (main menu 0..6, option list
     * 0..3, mall 0..4), while timed pages such as loading, exiting and please-wait count frames in
     * it. setPage resets it to 0 on every change.
     */
    static int cursor;
    /**
     * 帧计数器2
     */
    public static int paintCount=0;
    /**
     * keyDelay counts down once per paint, and handleKeyAction drops every key while it is
     * positive.
     */
    static byte keyDelay;
    /**
     * busyCount works like keyDelay and is also counted down in paint. startMapPlay sets it to 3,
     * so the first three frames of map play ignore keys.
     */
    static byte busyCount = 0;
    GameEngine gameData;
    /**
     * The constructor sets instance, which lets static code such as onPageChange and useItemById
     * reach instance fields like listCursor and loadRecord.
     */
    static CardLayout instance;
    /**
     * drawPleaseWait moves to nextPage after two frames. Callers call setPage(28) first and set
     * nextPage after it, which works because setPage never touches nextPage.
     */
    byte nextPage;
    /**
     * drawCredits scrolls these lines upward. When credits is null, only the background and the
     * optional skip label are drawn.
     */
    public static String[] credits;
    /**
     * creditsDone is set once the credits have scrolled their full length. Page 25 lets the -6 key
     * leave only after that.
     */
    static boolean creditsDone;
    /**
     * purchaseDialog is drawn and given keys only while state is 99.
     */
    static ItemTable purchaseDialog;
    static boolean initialized;
    /**
     * Each value selects a 14-pixel label row in image 31 for the option list on page 3. The array
     * length, 4, is also the wrap range of cursor on that page.
     */
    byte[] optionLabels;
    /**
     * menuCursor is an index into menuItems (0..7), and handleKeyAction switches on this index,
     * not on the label value stored at it.
     */
    byte menuCursor;
   /**
    * Each value is the 13-pixel label row that drawMenuButton takes from image 207 for the
    * matching party menu button.
    */
   byte[] menuItems = {0, 1, 3, 4, 5, 6, 7, 8};
   /**
    * These portraits are indexed by member.job, so only jobs 0 to 2 can be shown on the status,
    * equipment and detail panels.
    */
   short[] portraitImages = {191, 192, 193};
    /**
     * wipeColumnWidth is the width in pixels of each column in drawFadeOut and animateWipe. With
     * 15, the 240-pixel screen needs 17 columns.
     */
    static byte wipeColumnWidth;
    /**
     * fullScreen is set when -5, 53 or -6 is pressed outside a message. keyReleased and setPage
     * clear it.
     */
    public static boolean fullScreen;
    final byte minValue;
    final byte maxValue;
    final byte lowValue;
    final byte highValue;
    final byte maxPanel;
    final byte baseValue;
    /**
     * Each tutorial table is a script of commands run by advanceTutorial. Element 0 is the opcode:
     * 0 places the pointer, 1 shows text (index, box position), 2 simulates a key (index into up,
     * down, left, right, fire), 3 places the outline mark, 4 places the gauge, and 5 waits
     * indefinitely.
     */
    short[][] talentTutorial;
    short[][] artifactTutorial;
    short[][] commandTutorial;
    short[][] cooldownTutorial;
    short[][] spiritTutorial;
    short[][] enchantTutorial;
    /**
     * opcode 1 rows pick a text here by index. Inside the text, "#B" and "#A" switch the colour
     * code that parseTextTable stores for the following characters.
     */
    String[] tutorialTexts;
    /**
     * The pointer, mark and gauge coordinates are relative to the panel origin that drawTutorial
     * receives. -1 in either coordinate hides that element.
     */
    short pointerX;
    short pointerY;
    short markX;
    short markY;
    short gaugeX;
    short gaugeY;
    /**
     * tutorialStep is the row of activeTutorial that runs next. Once it passes the table's end,
     * the tutorial stops.
     */
    int tutorialStep;
    static boolean fireHeld;
    /**
     * While paused is set, drawMessage or drawTransition is overlaid every frame and
     * handleKeyAction treats any key only as a request to dismiss.
     */
    public static boolean paused;
    /**
     * transitionMode chooses drawTransition instead of drawMessage for the paused overlay.
     * setMessage clears it and startRestTransition sets it.
     */
    static boolean transitionMode;
    /**
     * scrollStep indexes the eight slide offsets shared by drawMessage and drawTransition. Steps 0
     * to 2 slide in, step 3 holds, and steps 4 to 7 slide out.
     */
    public static byte scrollStep;
    /**
     * hideNotify saves the page in stateBeforeHide and puts the pause screen (page 9) in its
     * place. The -7 key on page 9 brings it back.
     */
    byte stateBeforeHide;
    int volumeBeforeHide;
    static String speakerName;
    /**
     * chars[0] holds the display characters and chars[1] the colour code for each of them. The box
     * dialog and the tutorial text both use this one table, so only one of them can be active at a
     * time.
     */
    static char[][] chars = new char[2][];
    /**
     * pageStart is the first glyph on the current 24-glyph page, and typedCount is how many glyphs
     * have been typed out so far.
     */
    static int pageStart;
    static int typedCount;
    static int missCount;
    static int expGained;
    /**
     * advancePressed is set by the fire key on dialog pages and during tutorial text, and the next
     * draw of the text consumes it.
     */
    static boolean advancePressed;
    static byte wipeFrame;
    /**
     * colors is the palette for the help page. colorIndex gives a palette index per help line, so
     * index 1 (0xFCE4A2) marks the heading lines.
     */
    int[] colors = {colorCream, 0xFCE4A2, 0xFF00};
    int[] colorIndex = {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * lastPointer is the page count last computed by drawList or drawHelpPage. The paging keys on
     * pages 5 and 6 stop at lastPointer - 1.
     */
    private int lastPointer;
    int linesPerPage = 6;
    boolean tutorialRunning;
    boolean tutorialTextShown;
    short[][] activeTutorial;
    /**
     * A positive tutorialWait counts frames until the next tutorial step, while -1 blocks until
     * the tutorial text is closed. Zero means the current row runs on the next frame.
     */
    int tutorialWait;
    int gaugeTick;
    /**
     * selectedIndex is the highlighted choice on page 11. It becomes -1 when the choice is
     * cancelled with -7.
     */
    static int selectedIndex;
    /**
     * choicePrompt is drawn under the choice list unless it equals the literal text "null".
     */
    static String choicePrompt;
    static String[] choiceOptions;
    static boolean choiceCancelable;
    /**
     * modeLevel sets the fusion terms: 0 costs one times the base price, any other value three
     * times, and only modeLevel 1 always succeeds.
     */
    static int modeLevel;
    /**
     * These are ItemTable categories, one per mall button on page 46. The mall cursor also has one
     * extra row past the end, for the artifact shop.
     */
    byte[] itemCategories = {2, 3, 4, 6};
    /**
     * classNames and classDescriptions are indexed by cursor on page 115. That cursor steps
     * through them and wraps every 51 frames.
     */
    String[] classNames = {"名剑风流", "篮球高手-大灌篮",
            "武状元苏乞儿", "拳王2009-南拳北腿"};
    /**
     * pageTimer counts frames on page 115, and the paging keys reset it.
     */
    byte pageTimer;
    /**
     * scrollPause, scrollPixels and scrollFrames hold the scroll state of drawScrollingText. They
     * are static, so only one scrolling text box can animate at a time, and resetScroll starts it
     * over.
     */
    static byte scrollPause = 15;
    static int scrollPixels;
    static int scrollFrames;
    long startTime;
    int tipCounter;
    String currentText;
   static byte mode;
   byte subState = 0;
   static int timer;
   static int offset = 0;
   static int pageIndex;
	/** 页选项卡 */
	byte activeTab;
   /**
    * equipSlot is the equipment slot (0..3) that is highlighted on page 30 and changed on page 40.
    */
   byte equipSlot;
    int pickIndex;
    /**
     * scrollOffset is the first visible row of whichever list page is showing. It is shared by all
     * of them, so every page opening resets it.
     */
    int scrollOffset;
   // indices into GameEngine.equipment; entry 0 is -1 for "unequip"
   short[] equipCandidates;
	/** 列表光标 */
	int listCursor;

	/** 列表数据 */
	Vector itemList;
	/** 列表对应的物品定义表 */
	ItemEntry[] tradeDefs;
	/** 筛选后的技能索引 */
	short[] matchingGems;
	/**
	 * tradeQuantity is a byte. The quantity dialog keeps it between 0 and maxQuantity, which is at
	 * most 99.
	 */
	byte tradeQuantity;
	boolean increasePressed;
	boolean decreasePressed;
	/**
	 * tradeDefId is the definition index of the entry chosen for buying or selling. It is read
	 * from element 0 of the list entry.
	 */
	int tradeDefId;
	/**
	 * heldCount is how many of the item the bag holds. It sets maxQuantity and is shown in
	 * brackets in the quantity dialog.
	 */
	int heldCount;
	/**
	 * maxQuantity is the upper limit of the quantity dialog: 99 minus heldCount when buying items,
	 * heldCount when selling items, and 1 for equipment.
	 */
	int maxQuantity;
	/**
	 * onNotEnoughMoney sets confirmed when ItemTable.isAvailable(0) is false.
	 */
	boolean confirmed;
    /**
     * skillCursor is the selected skill row on pages 32 and 50, and drawUnitDetail shows three
     * rows from scrollOffset.
     */
    byte skillCursor;
    /**
     * subTab selects between the two quest lists on page 34: 0 for tabOneIds and 1 for tabTwoIds.
     */
    byte subTab;
    int questCursor;
    /**
     * questGlyphs holds the parsed text of the selected quest, in the same two-row layout as
     * chars.
     */
    static char[][] questGlyphs = new char[2][];
    /**
     * activeList holds the quest ids of the current sub tab. It may be null when that list is
     * empty.
     */
    byte[] activeList;
    /**
     * talentCursor runs from 0 to 14 on a grid three columns wide and five rows tall. The column
     * is talentCursor / 5 and the row is talentCursor % 5, so 7 is column 1, row 2.
     */
    int talentCursor;
    /**
     * pendingBox and pendingText hold text for a TextUtil box. The text is delivered when the
     * current message slides away.
     */
    static TextUtil pendingBox;
    static String pendingText;
    /**
     * selectedId is the item or skill chosen for pages 49 and 50.
     */
    static int selectedId;
    /**
     * targetMode 1 lets the player pick one party member, and 2 applies to every member that
     * qualifies.
     */
    static int targetMode;
    /**
     * costDiscount is a percentage cut off the MP cost of the selected skill. It comes from a type
     * 14 entry in the skill's row.
     */
    static int costDiscount;
    /**
     * targetMember is the party position that the left and right keys move over when targetMode is
     * 1.
     */
    static int targetMember;
    /**
     * heatLevel is the enchant gauge value. It rises by heatStep each frame while heating and is
     * reset to 0 when the player stops it.
     */
    static int heatLevel = 0;
    static boolean heating;
    /**
     * enchantButton is the selected button on page 51: 0 picks equipment, 1 picks a gem, 2 starts
     * the enchant.
     */
    static int enchantButton;
    /**
     * enchantEquipIndex and enchantGemIndex are positions in GameEngine.equipment and
     * GameEngine.gems, with -1 meaning nothing is picked.
     */
    static int enchantEquipIndex = -1;
    static int enchantGemIndex = -1;
    /**
     * heatStep is the gauge speed chosen from the equipment grade when page 52 confirms.
     */
    static int heatStep;
    /**
     * serviceCost is the fee computed on the page before a confirmation, either fusion (page 60)
     * or enchant (page 51). The confirming page charges it.
     */
    int serviceCost;
    /**
     * hoverIndex is the artifact slot (0..3) under the cursor on page 55. The up, left, right and
     * down keys jump directly to slots 0, 1, 2 and 3.
     */
    int hoverIndex;
    /**
     * blinkTick restarts at 0 whenever hoverIndex changes, so the slot cursor animation plays
     * again from its first frame.
     */
    int blinkTick;
    /**
     * artifactCursor is a row on page 56. Row 0 clears the slot and row n stands for Inventory
     * entry n - 1.
     */
    int artifactCursor;
    /**
     * itemCursorList holds the Inventory indices offered in the artifact shop (page 63), and
     * cursor indexes into it there.
     */
    byte[] itemCursorList = {5, 9, 10, 11};
    /**
     * artifactToBuy is the Inventory index that page 62 asks about and that confirmPurchase
     * unlocks.
     */
    static int artifactToBuy;
    /**
     * 当前选中的存档位
     */
    static byte saveSlot;
    /**
     * 是否在保存中
     */
    boolean busy;
    /**
     * 保存进度
     */
    byte saveProgress;
    /**
     * saveSlots is the number of save slots, each stored in record slot + 1.
     */
    static final int saveSlots = 2;
    // Help lines of page 5 (lines 0 and 11 are headings, see colorIndex), about lines of page 6,
    // loading tips of page 1 and one line per title of page 115.
    String[] storyLines = {"按键说明", "方向键：移动和选择", "确定键或5键：确认",
            "左软键：队伍菜单", "右软键：商城或返回", "*键：任务日志",
            "菜单中*键：帮助", "菜单中0键：换队员", "战斗中0键：自动战斗",
            "地图上0键：开关遇敌", "（需先获得该功能）", "游戏说明",
            "击败敌人获得经验和金钱", "升级获得潜能点", "潜能点用来提升天赋",
            "精魄可以附魂到装备上", "三个同级精魄可以合成", "法器装在四相玄仪盘上"};
    /**
     * creditLines is drawn on the about page, six lines per page.
     */
    String[] creditLines = {"角色扮演游戏", "适用240x320屏幕", "感谢您的支持！"};
    /**
     * drawMapLoading shows one of these tips per map load, rotating through them with tipCounter.
     */
    String[] tipTexts = {"升级可获得潜能点，用来提升天赋。", "精魄可以附魂到装备上，提升装备属性。",
            "三个同级的精魄可以合成更高级的精魄。", "在地图上按左软键可以打开队伍菜单。"};
    String[] classDescriptions = {"武侠角色扮演游戏", "篮球运动游戏", "武侠动作游戏", "格斗动作游戏"};
    /**
     * For each slot this holds the month (1..12), the day, the hour and the minute of the save. A
     * month of 0 marks a slot with no summary.
     */
    static byte[][] slotStats = new byte[CardLayout.saveSlots][4];
    /**
     * recordBlockA holds the party member ids of each slot and recordBlockB the level of each
     * member. drawSlotScreen reads both.
     */
    static byte[][] recordBlockA = new byte[CardLayout.saveSlots][];
    static byte[][] recordBlockB = new byte[CardLayout.saveSlots][];

    static {
        // With lineHeight 18, every "- lineHeight / 2" in the draw calls moves text up by 9
        // pixels.
        CardLayout.lineHeight = 18;
        // The game starts on page -5, the title, and lastPage starts there too.
        CardLayout.state = -5;
        CardLayout.lastPage = -5;
        CardLayout.cursor = 0;
        CardLayout.wipeColumnWidth = 15;
        CardLayout.fullScreen = false;
    }

    public CardLayout() {
        this.optionLabels = new byte[] { 1, 2, 3, 4 };
        this.minValue = 0;
        this.maxValue = 1;
        this.lowValue = 2;
        this.highValue = 3;
        this.maxPanel = 4;
        this.baseValue = 5;
        // As an example, row {0, 113, 29} puts the pointer at (113, 29), row {1, 0, 1} shows text
        // 0 in the bottom box, and row {2, 1} presses key index 1, which is -2 (down).
        this.talentTutorial = new short[][] { { 5, 1 }, { 0, 113, 29 }, { 1, 0, 1 }, { 0, -1, -1 }, { 1, 1, 1 }, { 3, 10, 54 }, { 1, 2, 1 }, { 3, 63, 54 }, { 1, 3, 1 }, { 3, 116, 54 }, { 1, 4, 1 }, { 3, -1, -1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 1, 5, 1 }, { 2, 1 }, { 0, 10, 54 }, { 1, 6, 1 } };
        this.artifactTutorial = new short[][] { { 5, 1 }, { 0, 62, 37 }, { 1, 7, 1 }, { 0, -1, -1 }, { 2, 4 }, { 2, 1 }, { 0, 121, 99 }, { 1, 8, 1 }, { 2, 1 }, { 1, 9, 1 }, { 1, 24, 1 }, { 1, 36, 1 }, { 1, 35, 1 } };
        this.commandTutorial = new short[][] { { 0, 60, 80 }, { 1, 10, 1 }, { 0, 60, 37 }, { 1, 11, 1 }, { 0, 106, 80 }, { 1, 12, 1 }, { 0, 60, 125 }, { 1, 13, 1 }, { 0, 18, 80 }, { 1, 14, 1 }, { 0, -1, -1 }, { 1, 15, 1 }, { 2, 2 }, { 2, 4 }, { 2, 1 }, { 2, 1 }, { 2, 4 }, { 2, 4 } };
        this.cooldownTutorial = new short[][] { { 1, 16, 1 }, { 1, 17, 1 }, { 2, 2 }, { 2, 4 }, { 2, 1 }, { 2, 1 }, { 0, 102, 111 }, { 1, 18, 1 }, { 0, -1, -1 }, { 1, 19, 1 } };
        this.spiritTutorial = new short[][] { { 1, 20, 0 }, { 0, 150, 218 }, { 1, 21, 0 }, { 2, 1 }, { 2, 4 }, { 0, 120, 3 }, { 1, 22, 1 }, { 0, -1, -1 }, { 1, 23, 1 } };
        this.enchantTutorial = new short[][] { { 5, 1 }, { 1, 25, 1 }, { 0, 49, 117 }, { 1, 26, 1 }, { 0, -1, -1 }, { 2, 4 }, { 1, 27, 1 }, { 2, 4 }, { 2, 3 }, { 0, 75, 117 }, { 1, 28, 1 }, { 0, -1, -1 }, { 2, 4 }, { 1, 29, 1 }, { 2, 4 }, { 2, 1 }, { 0, 62, 144 }, { 1, 30, 1 }, { 0, -1, -1 }, { 4, 87, 92 }, { 1, 31, 1 }, { 0, 62, 53 }, { 1, 32, 1 }, { 1, 33, 1 }, { 1, 34, 1 } };
        this.tutorialTexts = new String[] { "\u8fd9\u91cc\u662f\u4eba\u7269\u5c1a\u672a\u5206\u914d\u7684#B\u6f5c\u80fd\u70b9#A\uff0c\u4eba\u7269\u5728\u5347\u7ea7\u65f6\u53ef\u81ea\u52a8\u83b7\u5f97#B1#A\u70b9\uff0c\u4e5f\u53ef\u4ee5\u901a\u8fc7\u4f7f\u7528\u7279\u6b8a\u9053\u5177#B\u6f5c\u80fd\u679c#A\u6765\u83b7\u5f97\u3002", "\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709#B3\u4e2a#A\u5929\u8d4b\u7cfb\uff0c\u4ed6\u4eec\u5206\u522b\u662f\uff1a", "#B\u5355\u653b#A\u7cfb:\u53ef\u7531\u6b64\u4e60\u5f97\u5f3a\u5927\u7684#B\u5355\u4f53\u653b\u51fb#A\u6280\u80fd\u3002", "#B\u7fa4\u653b#A\u7cfb:\u53ef\u7531\u6b64\u4e60\u5f97#B\u7fa4\u4f53\u4f24\u5bb3#A\u6027\u6280\u80fd\u3002", "#B\u8f85\u52a9#A\u7cfb:\u53ef\u7531\u6b64\u4e60\u5f97#B\u8f85\u52a9#A\u3001#B\u6062\u590d#A\u7c7b\u6280\u80fd\u3002", "\u6bcf\u4e2a\u7cfb\u6709#B5\u5c42#A\u5929\u8d4b\uff0c\u7531\u4e0a\u81f3\u4e0b\uff0c\u63d0\u5347\u6bcf\u5c42\u5929\u8d4b\u6240\u9700\u7684\u6f5c\u80fd\u70b9\u4f1a#B\u9010\u5c42\u589e\u591a\u3002", "\u63d0\u5347\u5929\u8d4b\u9700\u8981#B\u7531\u4e0a\u81f3\u4e0b#A\u9010\u5c42\u63d0\u5347\uff0c#B\u5929\u8d4b\u540e\u9762\u7684\u6570\u5b57#A\u8868\u793a\u8be5\u5929\u8d4b\u9700\u8981#B\u63d0\u5347\u7684\u6b21\u6570#A\u3002", "\u56db\u76f8\u7384\u4eea\u76d8\u4e0a\u53ef\u4ee5\u540c\u65f6\u88c5\u59074\u4ef6\u6cd5\u5668,\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6cd5\u5668\u9009\u62e9\u754c\u9762\u3002", "\u6cd5\u5668\u5206\u4e3a#B\u88ab\u52a8\u6cd5\u5b9d#A\u548c#B\u4e3b\u52a8\u6cd5\u5b9d#A2\u7c7b\uff0c#B\u88ab\u52a8\u6cd5\u5b9d#A\u88c5\u5907\u5373\u53ef\uff0c\u65e0\u9700\u4f7f\u7528\u3002", "#B\u4e3b\u52a8\u6cd5\u5b9d#A\u88c5\u5907\u4e4b\u540e\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u9009\u62e9#B\u5668#A\u8fdb\u884c\u4f7f\u7528", "\u9009\u62e9#B\u653b#A\u6307\u4ee4\uff0c\u4f7f\u7528\u666e\u901a\u653b\u51fb\u653b\u51fb\u654c\u4eba\u3002", "\u9009\u62e9#B\u5546#A\u6307\u4ee4\uff0c\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u8d2d\u4e70\u836f\u7269\u3002", "\u9009\u62e9#B\u7269#A\u6307\u4ee4\uff0c\u5728\u6218\u6597\u4e2d\u4f7f\u7528\u836f\u7269\u3002", "\u9009\u62e9#B\u5668#A\u6307\u4ee4\uff0c\u796d\u8d77\u6cd5\u5668\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3\u3002", "\u9009\u62e9#B\u6280#A\u6307\u4ee4\uff0c\u4f7f\u7528\u6280\u80fd\u653b\u51fb\u654c\u4eba\u3002", "\u4e0b\u9762\u662f\u6280\u80fd\u6f14\u793a\uff0c", "\u9700\u8981#B\u6ce8\u610f#A\u7684\u662f\uff0c\u6e38\u620f\u4e2d\u67d0\u4e9b\u6280\u80fd\u5728\u4f7f\u7528\u540e\u9700\u8981#B\u7b49\u5f85\u4e00\u6bb5\u65f6\u95f4#A\u624d\u80fd\u4f7f\u7528\u3002", "\u4f8b\u5982\u521a\u521a\u4f7f\u7528\u7684#B\u5e7b\u6708\u65a9\uff0c", "\u6280\u80fd\u540e\u9762\u7684#B\u6f0f\u6597\u56fe\u6807#A\u8868\u793a\u8be5\u6280\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\uff0c#B\u6f0f\u6597\u540e\u9762\u7684\u6570\u5b57#A\u8868\u793a\u9700\u8981\u7b49\u5f85\u7684\u56de\u5408\u3002", "\u90a3\u4e48\u4e0b\u9762\u5c1d\u8bd5\u7528\u5176\u4ed6\u7684\u6280\u80fd\u8fdb\u884c\u653b\u51fb\u5427!", "\u88c5\u5907\u4e3b\u52a8\u6cd5\u5b9d\u540e\uff0c\u754c\u9762\u4e0a\u4f1a\u51fa\u73b0\u4e00\u4e2a\u7403\u4f53\uff0c", "\u4e0a\u9762\u7684\u6570\u5b57\u8868\u793a\u56db\u76f8\u7384\u4eea\u76d8\u6240\u805a\u96c6\u7684#B\u7075\u6c14#A,\u4f7f\u7528\u6cd5\u5b9d\u65f6\u9700\u8981\u6d88\u8017\u7075\u6c14\uff0c#B\u7075\u6c14#A\u6bcf\u56de\u5408\u4f1a\u589e\u52a0\u4e00\u70b9\uff0c\u4e0a\u9650\u4e5d\u70b9\u3002", "\u8fd9\u4e2a\u6570\u5b57\u8868\u793a\u4f7f\u7528\u8be5\u6cd5\u5b9d\u6240\u9700\u7684#B\u7075\u6c14\u70b9\u6570\u3002", "\u9002\u65f6\u7684\u4f7f\u7528\u6cd5\u5b9d\u5c06\u4f1a\u4f7f\u6218\u6597\u66f4\u4e3a\u8f7b\u677e!", "\u6bcf\u79cd\u6cd5\u5b9d\u7684\u7528\u9014#B\u5404\u4e0d\u76f8\u540c#A\uff0c\u88c5\u5907\u4e0d\u540c\u7684\u6cd5\u5b9d\u53ef\u4ee5\u4f53\u9a8c\u4e0d\u540c\u7684\u6e38\u620f\u4e50\u8da3!", "\u6e38\u620f\u4e2d\u6240\u6709\u7684\u88c5\u5907\u90fd\u53ef\u4ee5\u7ecf\u8fc7#B\u9644\u9b42#A\u53d8\u7684#B\u66f4\u4e3a\u5f3a\u5927#A\uff0c\u9009\u7528\u4e0d\u540c\u7684\u7cbe\u9b44\u53ef\u4ee5\u6253\u9020\u51fa\u5b8c\u5168#B\u4e2a\u6027\u5316#A\u7684\u88c5\u5907\u751a\u81f3\u662f#B\u795e\u5668#A!", "\u60f3\u8981\u9644\u9b42\uff0c\u9996\u5148\u4fbf\u662f#B\u9009\u62e9\u88c5\u5907\uff0c", "\u8fd9\u91cc\u5217\u51fa\u7684\u662f#B\u5305\u88f9\u91cc\u7684\u88c5\u5907#A\uff0c\u6240\u4ee5#B\u5df2\u88c5\u5907#A\u7684\u5fc5\u987b\u5148\u884c#B\u5378\u4e0b#A\u624d\u53ef\u4ee5\u8fdb\u884c\u9644\u9b42\uff0c\u8fd9\u4e00\u70b9\u9700\u8981\u6ce8\u610f!", "\u5176\u6b21\uff0c#B\u9009\u62e9\u7cbe\u9b44\uff0c", "\u6bcf\u79cd\u88c5\u5907#B\u53ef\u9644\u9b42\u7684\u7cbe\u9b44#A\u5404\u4e0d\u76f8\u540c\u3002\u9009\u5b8c\u88c5\u5907\u4e4b\u540e\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5217\u51fa\u53ef\u9644\u9b42\u7684\u7cbe\u9b44\u3002", "\u70b9\u51fb#B\u9644\u9b42#A\uff0c\u9009\u62e9\u786e\u5b9a\u4e4b\u540e\uff0c", "\u4f1a\u51fa\u73b0\u4e00\u4e2a\u4e0a\u5347\u7684\u6c14\u69fd\uff0c\u5b83\u8868\u793a\u5f53\u524d\u7089\u4e2d\u7684#B\u706b\u5019#A\uff0c\u706b\u5019\u4f1a#B\u9010\u6e10\u5347\u9ad8\uff0c", "\u5f53\u706b\u5019\u5230\u8fbe\u8fd9\u91cc\u65f6\u8868\u793a#B\u706b\u5019\u6b63\u597d#A\uff0c\u8fd9\u65f6\u70b9\u51fb\u786e\u5b9a\u4fbf\u4f1a\u8fbe\u5230#B\u5b8c\u7f8e#A\u9644\u9b42\u3002\u5426\u5219\uff0c\u706b\u5019\u8fc7\u9ad8\u6216\u8fc7\u4f4e\u90fd\u5c06\u4f7f\u88c5\u5907\u635f\u5931#B\u989d\u5916\u7684\u8574\u7075\u3002", "\u5f53\u88c5\u5907\u7684\u8574\u7075#B\u5c0f\u4e8e0#A\u65f6\uff0c\u88c5\u5907\u4fbf\u4f1a\u88ab#B\u6467\u6bc1#A\uff0c\u8fd9\u4e00\u70b9\u5207\u8bb0\u3002", "\u90a3\u4e48\uff0c\u4e0b\u9762\u5c31\u6765\u8bd5\u8bd5\u5427\uff01", "\u4e0b\u9762\u5c31\u5148\u5c06#B\u767d\u8292#A\u88c5\u5907\u4e0a\u5427\u3002", "\u53e6\u5916\uff0c\u5927\u90e8\u5206\u6cd5\u5b9d\u9700\u8981\u901a\u8fc7#B\u5267\u60c5\u83b7\u5f97#A\uff0c\u5c11\u6570\u6cd5\u5b9d\u53ef\u4ee5\u5728\u53f3\u952e#B\u5546\u57ce#A\u4e2d\u8d2d\u4e70\u3002" };
        this.pointerX = -1;
        this.pointerY = -1;
        this.markX = -1;
        this.markY = -1;
        this.gaugeX = -1;
        this.gaugeY = -1;
        // Full-screen mode must be on before the first paint, because every layout assumes a 240
        // by 320 canvas.
        this.setFullScreenMode(true);
        instance = this;
        // GameEngine is created once per canvas, and paint calls into it every frame.
        this.gameData = new GameEngine();
        Hud.init();
    }

    /**
     * drawPleaseWait shows the wait text for two frames and then switches to nextPage. The menus
     * use it as a one-step gap between the map and a menu page.
     */
    void drawPleaseWait() {
        GameEngine.setOffset(0, 10);
        SpriteDrawer.drawText((byte) 4, "\u8bf7\u7a0d\u540e", BattleScene.viewX + 120, BattleScene.viewY + 160, 33, 16777215, 10);
        // setPage reset cursor to 0, so the page change happens on the second frame, when cursor
        // reaches 2.
        if (++CardLayout.cursor >= 2) {
            setPage(this.nextPage);
        }
    }

    /**
     * drawReturnPrompt paints the page-100 prompt directly through Graphics, with anchor 17 (TOP |
     * HCENTER) and the soft keys in red and green.
     */
    public static void drawReturnPrompt(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 160, 17);
        Hud.drawSoftKeys("\u662f", 16711680, "\u5426", 65280);
    }

    public static void setPage(final byte page) {
        CardLayout.cursor = 0;
        // lastPage must be saved before state is overwritten; onPageChange runs after both
        // are updated and the cursor is reset.
        CardLayout.lastPage = CardLayout.state;
        CardLayout.state = page;
        // fullScreen is cleared so that a key held on the old page does not carry into the new
        // one.
        CardLayout.fullScreen = false;
        onPageChange();
    }

    // Runs after every page change: the description scroll starts again, and the save and load
    // pages read both slot summaries.
    static void onPageChange() {
        resetScroll();
        // Pages 12 (save) and 27 (load) need the summaries of both slots before their first draw.
        if (state == 12 || state == 27) {
            instance.loadRecord(0, false);
            instance.loadRecord(1, false);
        }
    }

    public void resetView() {
        GameEngine.setOffset(0, 0);
    }

    /**
     * drawCredits scrolls the credits up by 2 pixels per frame from 340 pixels below y. It counts
     * credits.length * 25 / 2 frames before showing the skip label, so 10 lines take 125 frames.
     */
    private void drawCredits(final int x, final int y) {
        SpriteDrawer.fillArea((byte)1, x, y, 240, 320, true, 20, 0, 0);
        if (CardLayout.credits != null) {
            // Bands at the top and bottom are drawn over the background on depth 10, above the
            // depth-2 credit text.
            SpriteDrawer.fillArea((byte)1, x, y, 240, 20, true, 20, 0, 10);
            SpriteDrawer.fillArea((byte)1, x, y + 320 - 10, 240, 30, true, 20, 0, 10);
            final int length = CardLayout.credits.length * 25 / 2;
            for (int i = 0; i < CardLayout.credits.length; ++i) {
                SpriteDrawer.drawOutlinedText((byte) 4, CardLayout.credits[i], x + 120, y + 320 + 20 + i * 23 - CardLayout.cursor * 2, 33, 0, 16775337, 2);
            }
            ++CardLayout.cursor;
            if (CardLayout.cursor >= length) {
                // creditsDone is static and is not cleared here, so once set the skip label stays for
                // every later draw.
                CardLayout.creditsDone = true;
            }
        }
        // When credits is null the cursor does not advance, so the skip label shows only if creditsDone
        // was already set.
        if (CardLayout.creditsDone) {
            SpriteDrawer.drawText((byte) 4, "\u8df3\u8fc7", x + 12, y + 320 - 10 + lineHeight / 2, 36, 16777215, 20);
        }
    }

    /**
     * This is the page -2 prompt. The key handler starts the title music in both cases, but -7
     * first sets the volume to 0.
     */
    private void drawSoundPrompt(final Graphics graphics) {
        fillScreen(graphics, 0);
        SpriteDrawer.drawText((byte) 4, "\u8981\u6253\u5f00\u58f0\u97f3\u5417\uff1f", BattleScene.viewX + 120, BattleScene.viewY + 160, 1 | 0x20, 16777215, 50);
        drawFooter("\u786e\u5b9a", "\u53d6\u6d88");
    }

    // Draws the image in strips of stripSize pixels, each strip showing at most step * speed
    // pixels of itself.
    private void drawWipe(final short image, final boolean horizontal, final int stripSize, final int speed, final int step, final int x, final int y, final int layer) {
        final int width = SpriteDrawer.getImage(image).getWidth();
        final int height = SpriteDrawer.getImage(image).getHeight();
        if (horizontal) {
            // The strip count rounds up, so a 100-pixel image with 30-pixel strips uses 4 strips
            // and the last one is only partly filled.
            final int strips = (width + stripSize - 1) / stripSize;
            for (int i = 0; i < strips; ++i) {
                // Each strip shows min(step * speed, stripSize) pixels from its own left edge, so
                // the wipe grows with step * speed and stops at the full strip; with step = 2,
                // speed = 5 and stripSize = 30, 10 of every 30 columns show.
                SpriteDrawer.drawRegion(image, x + stripSize * i, y, stripSize * i, 0, Math.min(step * speed, stripSize), height, 20, (byte)0, layer);
            }
        }
        else {
            final int strips = (height + stripSize - 1) / stripSize;
            for (int j = 0; j < strips; ++j) {
                SpriteDrawer.drawRegion(image, x, y + stripSize * j, 0, stripSize * j, width, Math.min(step * speed, stripSize), 20, (byte)0, layer);
            }
        }
    }

    /**
     * drawMainScreen draws the title background, the label of the highlighted entry and two
     * bobbing arrows on either side.
     */
    private void drawMainScreen(final Graphics graphics) {
        BattleScene.setView(0, 0);
        GameEngine.setOffset(0, 0);
        SpriteDrawer.drawImage(228, BattleScene.viewX, BattleScene.viewY, 20, (byte)0, 0);
        final int centerX = 120;
        final int menuY = 299;
        SpriteDrawer.drawImage(197, centerX - 53, menuY - 12, 20, (byte)0, 10);
        // cursor (0..6 on this page) picks a 15-pixel label row through this table, so cursor 0
        // shows row 1 and cursor 2 shows row 6.
        SpriteDrawer.drawRegion(209, centerX - 40, menuY - 8, 0, (new byte[] { 1, 0, 6, 2, 3, 4, 5, 7 })[CardLayout.cursor] * 15, 80, 15, 20, (byte)0, 10);
        // frameCount % 8 / 4 is only 0 or 1, so only the first two entries are used and the two
        // arrows move 1 pixel apart and back every four ticks. A negative frameCount gives index -1
        // and throws.
        final byte arrowOffset = new byte[] { 0, 1, 2, 1 }[GameMIDlet.frameCount % 8 / 4];
        SpriteDrawer.drawImage(210, centerX - 53 - 15 - arrowOffset, menuY - 13, 20, (byte)0, 10);
        SpriteDrawer.drawImage(210, centerX + 53 - 15 + arrowOffset, menuY - 13, 20, (byte)1, 10);
        this.drawEmpty();
    }

    private void drawEmpty() {
    }

    /**
     * drawExiting shows the exit box for eleven frames and then quits through GameMIDlet.quit.
     */
    private void drawExiting(final int x, final int y) {
        this.resetView();
        final int boxX = 50;
        final int boxY = 148;
        drawFramedBox((short)329, DrawTables.frameStyle, x + boxX, y + boxY, 140, 24, colorNormal, 1);
        SpriteDrawer.drawText((byte) 4, "\u6b63\u5728\u9000\u51fa\u6e38\u620f", x + boxX + 70, y + boxY + 12, 33, 16777215, 2);
        if (++CardLayout.cursor > 10) {
            GameMIDlet.quit();
        }
    }

    /**
     * drawOptionList draws the in-game option list of page 3. Its four rows follow optionLabels,
     * and cursor highlights one of them.
     */
    private void drawOptionList(final int x, final int y, final int layer) {
        this.resetView();
        final int panelX = x + 32;
        final int panelY = y + 58;
        this.drawPanelFrame(panelX, panelY, layer);
        this.drawHeaderBar(panelY + 2, 8, layer, 80);
        final int centerX = x + 120;
        final int listY = panelY + 44;
        for (int i = 0; i < this.optionLabels.length; ++i) {
            // The selected button is widened from 80 to 88 and kept centred on centerX.
            final int width = (i == CardLayout.cursor) ? 88 : 80;
            drawBarRotated((short)163, DrawTables.valueBar, centerX - width / 2, listY + 23 * i, width, layer);
            // The selected row takes a 56-pixel source region at x 49 and the others a 49-pixel
            // region at x 0; optionLabels[i] picks the 14-pixel label row.
            SpriteDrawer.drawRegion(31, centerX, listY + 3 + 23 * i, (i == CardLayout.cursor) ? 49 : 0, 14 * this.optionLabels[i], (i == CardLayout.cursor) ? 56 : 49, 14, 17, (byte)0, layer);
        }
        this.drawArrows(x, y, 0, 1, true);
    }

    /**
     * The title is centred on the screen width and drawn at depth 9999, so it sits above the
     * panels.
     */
    public void drawTitle(final String s) {
        // With lineHeight 18 the title top sits at viewY + 10.
        SpriteDrawer.drawText((byte) 4, s, BattleScene.viewX + 120, BattleScene.viewY + 19 - lineHeight / 2, 17, 13355979, 9999);
    }

    /**
     * The bars are 38 pixels wide at full value, so 50 of 100 HP fills 19 pixels. maxHp and maxMp
     * must be positive because they are divisors.
     */
    void drawHpMpBars(final Config fighter, final int x, final int y, final int layer) {
        SpriteDrawer.drawFraction(fighter.hp, fighter.maxHp, 223, x + 18, y + 7, 0, layer);
        SpriteDrawer.drawFraction(fighter.mp, fighter.maxMp, 223, x + 18, y + 19, 0, layer);
        SpriteDrawer.fillArea((byte)1, x, y + 7, fighter.hp * 38 / fighter.maxHp, 3, true, 20, 12716801, layer);
        SpriteDrawer.fillArea((byte)1, x, y + 19, fighter.mp * 38 / fighter.maxMp, 3, true, 20, 4341696, layer);
        for (int i = 0; i < 2; ++i) {
            // The outlines are 37 wide and 12 pixels apart, matching the two bars at y + 7 and y
            // + 19.
            SpriteDrawer.fillArea((byte)1, x, y + i * 12 + 7, 37, 2, false, 20, 0, layer);
        }
    }

    // Fills the panel, then draws its tiled edges and the four corners from the frame pieces.
    static void drawFramedBox(final short image, final byte[][] frames, final int x, final int y, final int width, final int height, final int color, final int layer) {
        SpriteDrawer.fillArea((byte)1, x + frames[2][2], y + frames[1][3], width - frames[2][2] * 2, height - frames[1][3] * 2, true, 20, color, layer);
        // The edge count rounds up. For example, width 140, corners 5 wide and edge pieces 10 wide
        // give (140 - 10 + 9) / 10 = 13 pieces, and the corners are drawn last over any overlap.
        for (int count = (width - frames[0][2] * 2 + frames[1][2] - 1) / frames[1][2], i = 0; i < count; ++i) {
            SpriteDrawer.drawClip(image, x + frames[0][2] + i * frames[1][2], y, frames[1], 20, (byte)0, layer);
            // With anchor 36 (bottom-left) at y + height - 1, the bottom edge ends on the panel's
            // last pixel row.
            SpriteDrawer.drawClip(image, x + frames[0][2] + i * frames[1][2], y + height - 1, frames[1], 36, (byte)2, layer);
        }
        for (int count = (height - frames[0][3] * 2 + frames[2][3] - 1) / frames[2][3], j = 0; j < count; ++j) {
            SpriteDrawer.drawClip(image, x, y + frames[0][3] + j * frames[2][3], frames[2], 20, (byte)0, layer);
            // Anchor 24 (top-right) at x + width - 1 puts the right edge flush with the panel's last
            // pixel column.
            SpriteDrawer.drawClip(image, x + width - 1, y + frames[0][3] + j * frames[2][3], frames[2], 24, (byte)1, layer);
        }
        SpriteDrawer.drawClip(image, x, y, frames[0], 20, (byte)0, layer);
        SpriteDrawer.drawClip(image, x + width - 1, y, frames[0], 24, (byte)1, layer);
        SpriteDrawer.drawClip(image, x, y + height - 1, frames[0], 36, (byte)2, layer);
        SpriteDrawer.drawClip(image, x + width - 1, y + height - 1, frames[0], 40, (byte)3, layer);
    }

   /**
    * drawBar draws a horizontal bar with no fill: tiled middle pieces, then a cap at each end,
    * with the right cap mirrored using transform 1.
    */
   static void drawBar(short image, byte[][] frames, int x, int y, int width, int layer) {
      // number of middle pieces needed between the two end caps
      int count = (width - frames[0][2] * 2 + frames[1][2] - 1) / frames[1][2];

      for(int i = 0; i < count; ++i) {
         SpriteDrawer.drawClip(image, x + frames[0][2] + i * frames[1][2], y, frames[1], 20, (byte)0, layer);
      }

      SpriteDrawer.drawClip(image, x, y, frames[0], 20, (byte)0, layer);
      SpriteDrawer.drawClip(image, x + width - 1, y, frames[0], 24, (byte)1, layer);
   }

   /**
    * drawBarRotated is the same as drawBar except that the right cap uses transform 3 instead of
    * 1.
    */
   static void drawBarRotated(short image, byte[][] frames, int x, int y, int width, int layer) {
      int count = (width - frames[0][2] * 2 + frames[1][2] - 1) / frames[1][2];

      for(int i = 0; i < count; ++i) {
         SpriteDrawer.drawClip(image, x + frames[0][2] + i * frames[1][2], y, frames[1], 20, (byte)0, layer);
      }

      SpriteDrawer.drawClip(image, x, y, frames[0], 20, (byte)0, layer);
      SpriteDrawer.drawClip(image, x + width - 1, y, frames[0], 24, (byte)3, layer);
   }

   /**
    * drawPanelFrame draws the standard 176 by 204 panel that most menu pages sit on. It fills the
    * panel, draws side pieces every 68 pixels on both edges, and adds the top and bottom trim from
    * image 208.
    */
   void drawPanelFrame(int x, int y, int layer) {
      SpriteDrawer.fillArea((byte)1, x, y, 176, 204, true, 20, 4868168, layer);

      for(int i = 0; i < 3; ++i) {
         SpriteDrawer.drawImage(8, x, y + 68 * i, 20, (byte)0, layer);
         SpriteDrawer.drawImage(8, x + 176, y + 68 * i, 24, (byte)1, layer);
      }

      SpriteDrawer.drawImage(208, x, y, 20, (byte)0, layer);
      SpriteDrawer.drawImage(208, x, y + 204, 36, (byte)0, layer);
   }

   /**
    * drawPartyPanel draws the party menu of page 29: three member cards on the left, the eight
    * menuItems buttons on the right, and the gold bar below.
    */
   private void drawPartyPanel(int x, int y, int layer) {
      resetView();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanelFrame(panelX, panelY, layer);

      for(int i = 0; i < 3; ++i) {
         drawFramedBox((short)158, DrawTables.frameStyle, panelX + 11, panelY + 17 + i * 57, 105, 56, colorDark2, layer);
      }

      // Three frames are always drawn, but only actual party members are filled in, so
      // party must have at most three entries.
      for(int i = 0; i < GameEngine.party.length; ++i) {
         drawMemberCard(panelX + 11, panelY + 17 + i * 57, GameEngine.members[GameEngine.party[i]], layer);
      }

      for(int i = 0; i < menuItems.length; ++i) {
         drawMenuButton(panelX + 145, panelY + 17 + 21 * i, menuItems[i], layer, i == menuCursor);
      }

      drawGoldBar(panelX + 53, panelY + 187, layer);
      drawArrows(x, y, 0, 1, true);
   }

   /**
    * A selected button is 56 pixels wide instead of 52, and it takes its label from the
    * highlighted column at x 30 of image 207.
    */
   void drawMenuButton(int x, int y, int item, int layer, boolean selected) {
      int halfWidth = selected ? 28 : 26;
      drawBarRotated((short)163, DrawTables.valueBar, x - halfWidth, y, halfWidth * 2, layer);
      SpriteDrawer.drawRegion(207, x - 15, y + 3, selected ? 30 : 0, item * 13, 30, 13, 20, (byte)0, layer);
   }

   /**
    * drawMemberCard fills one party card with a badge, the level label, the level number and the
    * HP and MP bars.
    */
   void drawMemberCard(int x, int y, Config member, int layer) {
      drawMemberBadge(x + 5, y + 5, member, layer);
      SpriteDrawer.drawRegion(201, x + 58, y + 6, 0, 0, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 222, 0, x + 95, y + 17, 8, 10, 1, 1, layer);
      drawHpMpBars(member, x + 61, y + 22, layer);
   }

   /**
    * title selects a 15-pixel title row of image 325. The bar is centred on the view, so a width
    * of 80 starts 40 pixels left of the centre.
    */
   void drawHeaderBar(int y, int title, int layer, int width) {
      int centerX = BattleScene.viewX + 120;
      drawBar((short)164, DrawTables.headerBar, centerX - width / 2, y, width, layer);
      SpriteDrawer.drawRegion(325, centerX - 31, y + 4, 0, 15 * title, 61, 15, 20, (byte)0, layer);
   }

   /**
    * drawMemberBadge shows two stacked boxes holding the job's 39-pixel portrait column and its
    * 13-pixel name row.
    */
   private void drawMemberBadge(int x, int y, Config member, int layer) {
      drawFramedBox((short)159, DrawTables.frameStyle, x, y, 52, 25, colorDark, layer);
      drawFramedBox((short)162, DrawTables.frameStyle, x, y + 24, 52, 24, 0, layer);
      SpriteDrawer.drawRegion(13, x + 26 - 20, y + 2, member.job * 39, 0, 39, 31, 20, (byte)0, layer);
      SpriteDrawer.drawRegion(331, x + 26 - 19, y + 29, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
   }

   /**
    * drawStatusPanel draws page 33 for the member at memberIndex: portrait and level, then HP, MP
    * and EXP bars, then six combat stats.
    */
   private void drawStatusPanel(int x, int y, Config member, int layer) {
      resetView();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanelFrame(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 1, layer, 80);
      drawBar((short)165, DrawTables.labelBar, panelX + 10, panelY + 29, 62, layer);
      SpriteDrawer.drawRegion(331, panelX + 10 + 31 - 19, panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
      drawFramedBox((short)166, DrawTables.frameStyle, panelX + 10, panelY + 52, 62, 61, 0, layer);
      SpriteDrawer.drawImage(portraitImages[member.job], panelX + 10 + 3, panelY + 52 + 2, 20, (byte)0, layer);
      drawBarRotated((short)163, DrawTables.valueBar, panelX + 74, panelY + 30, 92, layer);
      SpriteDrawer.drawRegion(201, panelX + 95, panelY + 33, 0, 13, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 225, 0, panelX + 128, panelY + 45, 7, 10, 1, 1, layer);
      int barsX = panelX + 74;
      int barsY = panelY + 51;
      drawFramedBox((short)158, DrawTables.frameStyle, barsX, barsY, 92, 62, colorDark2, layer);

      // The three bar backgrounds are 20 pixels apart. Below, their fills use rows 8, 12 and 16 of
      // image 204 for HP, MP and EXP.
      for(int i = 0; i < 3; ++i) {
         SpriteDrawer.drawRegion(28, barsX + 3, barsY + 5 + 20 * i, 0, 13 * i, 13, 13, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(204, barsX + 17, barsY + 9 + 20 * i, 0, 0, 71, 8, 20, (byte)0, layer);
      }

      // bar fills are scaled to a width of 65 pixels
      SpriteDrawer.drawRegion(204, barsX + 20, barsY + 11, 0, 8, 65 * member.hp / member.maxHp, 4, 20, (byte)0, layer);
      SpriteDrawer.drawRegion(204, barsX + 20, barsY + 11 + 20, 0, 12, 65 * member.mp / member.maxMp, 4, 20, (byte)0, layer);
      // maxExp must be positive. loadRecord rebuilds it from job and level.
      SpriteDrawer.drawRegion(204, barsX + 20, barsY + 11 + 40, 0, 16, 65 * member.exp / member.maxExp, 4, 20, (byte)0, layer);
      SpriteDrawer.drawFraction(member.hp, member.maxHp, 223, barsX + 53, barsY + 13, 0, layer);
      SpriteDrawer.drawFraction(member.mp, member.maxMp, 223, barsX + 53, barsY + 13 + 20, 0, layer);
      SpriteDrawer.drawFraction(member.exp, member.maxExp, 223, barsX + 53, barsY + 13 + 40, 0, layer);
      int statsX = panelX + 10;
      int statsY = panelY + 115;
      drawFramedBox((short)167, DrawTables.frameStyle, statsX, statsY, 156, 75, colorNormal, layer);
      // The icons are laid out two per row, with i % 2 picking the column 72 pixels apart and i /
      // 2 the row 22 pixels apart. The numbers below follow the same order: attack, defense, crit,
      // evade, combo, resist.
      byte[] statIcons = {1, 11, 0, 5, 3, 4};

      for(int i = 0; i < statIcons.length; ++i) {
         SpriteDrawer.drawImage(234, statsX + 8 + i % 2 * 72, statsY + 6 + i / 2 * 22, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(29, statsX + 8 + i % 2 * 72 + 3, statsY + 6 + i / 2 * 22 + 4, 0, statIcons[i] * 11, 23, 11, 20, (byte)0, layer);
      }

      SpriteDrawer.drawNumber(member.attack, 227, 0, statsX + 64, statsY + 21, 7, 10, 0, 0, layer);
      SpriteDrawer.drawNumber(member.defense, 227, 0, statsX + 64 + 72, statsY + 21, 7, 10, 0, 0, layer);
      SpriteDrawer.drawNumber(member.crit, 227, 0, statsX + 64, statsY + 21 + 22, 7, 10, 0, 0, layer);
      SpriteDrawer.drawNumber(member.evade, 227, 0, statsX + 64 + 72, statsY + 21 + 22, 7, 10, 0, 0, layer);
      SpriteDrawer.drawNumber(member.combo, 227, 0, statsX + 64, statsY + 21 + 44, 7, 10, 0, 0, layer);
      SpriteDrawer.drawNumber(member.resist, 227, 0, statsX + 64 + 72, statsY + 21 + 44, 7, 10, 0, 0, layer);
      SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
      drawArrows(x, y, -1, 1, true);
   }

   /**
    * drawEquipmentPanel draws page 30: the member's four equipment slots and the six stats of the
    * slot at equipSlot.
    */
   private void drawEquipmentPanel(int x, int y, Config member, int layer) {
      resetView();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanelFrame(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 2, layer, 80);
      drawBar((short)165, DrawTables.labelBar, panelX + 10, panelY + 29, 62, layer);
      SpriteDrawer.drawRegion(331, panelX + 10 + 31 - 19, panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
      drawFramedBox((short)166, DrawTables.frameStyle, panelX + 10, panelY + 52, 62, 61, 0, layer);
      SpriteDrawer.drawImage(portraitImages[member.job], panelX + 10 + 3, panelY + 52 + 2, 20, (byte)0, layer);
      drawBarRotated((short)163, DrawTables.valueBar, panelX + 74, panelY + 30, 92, layer);
      SpriteDrawer.drawRegion(201, panelX + 95, panelY + 33, 0, 13, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 225, 0, panelX + 128, panelY + 45, 7, 10, 1, 1, layer);
      int listX = panelX + 74;
      int listY = panelY + 26;
      drawFramedBox((short)158, DrawTables.frameStyle, listX, listY, 92, 93, colorDark2, layer);
      byte[] slotIcons = {0, 1, 2, 2};

      // Row 0 of each slot row is the definition id, or -1 for an empty slot. Rows 1 to 6 are its
      // stats.
      for(int i = 0; i < member.equipment.length; ++i) {
         SpriteDrawer.drawRegion(114, listX + 3, listY + 4 + 22 * i, 0, 19 * slotIcons[i], 19, 19, 20, (byte)0, layer);
         drawBar(i == equipSlot ? (short)169 : (short)168, DrawTables.slotBar, listX + 23, listY + 3 + 22 * i, 66, layer);
         if (member.equipment[i][0] != -1) {
            // Subtracting half of lineHeight centres the text on the row midpoint 13 px below the
            // row top.
            SpriteDrawer.drawText((byte)4, GameEngine.equipDefs[member.equipment[i][0]].name, listX + 56, listY + 13 - lineHeight / 2 + 22 * i, 17, colorCream, layer);
         }
      }

      int statsX = panelX + 10;
      int statsY = panelY + 121;
      drawFramedBox((short)167, DrawTables.frameStyle, statsX, statsY, 156, 69, colorNormal, layer);
      byte[] statIcons = null;
      // Each slot category has its own six stat labels. equipSlot is kept in 0..3 by the page-30
      // keys, so statIcons is never left null here.
      switch(equipSlot) {
      case 0:
         statIcons = new byte[]{1, 0, 3, 2, 10, 9};
         break;
      case 1:
         statIcons = new byte[]{11, 5, 7, 8, 6, 9};
         break;
      case 2:
      case 3:
         statIcons = new byte[]{1, 11, 0, 5, 4, 9};
         break;
      default:
         break;
      }

      for(int i = 0; i < statIcons.length; ++i) {
         SpriteDrawer.drawImage(234, statsX + 8 + i % 2 * 72, statsY + 4 + i / 2 * 21, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(29, statsX + 8 + i % 2 * 72 + 3, statsY + 4 + i / 2 * 21 + 4, 0, statIcons[i] * 11, 23, 11, 20, (byte)0, layer);
         if (member.equipment[equipSlot][0] >= 0) {
            // The numbers come from elements 1 to 6 of the equipped entry and are drawn only when
            // the slot holds an item.
            SpriteDrawer.drawNumber(member.equipment[equipSlot][i + 1], 227, 0, statsX + 64 + i % 2 * 72, statsY + 19 + i / 2 * 21, 7, 10, 0, 0, layer);
         }
      }

      SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
      drawArrows(x, y, 0, 1, true);
   }

   /**
    * drawEquipSelectPanel draws page 40: the candidate list for equipSlot, four rows at a time,
    * and the six stats of the highlighted candidate with arrows comparing it to what is worn.
    */
   private void drawEquipSelectPanel(int x, int y, Config member, int layer) {
      resetView();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanelFrame(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 2, layer, 80);
      drawBar((short)165, DrawTables.labelBar, panelX + 10, panelY + 29, 62, layer);
      SpriteDrawer.drawRegion(331, panelX + 10 + 31 - 19, panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
      drawFramedBox((short)166, DrawTables.frameStyle, panelX + 10, panelY + 52, 62, 61, 0, layer);
      SpriteDrawer.drawImage(portraitImages[member.job], panelX + 10 + 3, panelY + 52 + 2, 20, (byte)0, layer);
      drawBarRotated((short)163, DrawTables.valueBar, panelX + 74, panelY + 30, 92, layer);
      SpriteDrawer.drawRegion(201, panelX + 95, panelY + 33, 0, 13, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 225, 0, panelX + 128, panelY + 45, 7, 10, 1, 1, layer);
      int listX = panelX + 74;
      int listY = panelY + 26;
      drawFramedBox((short)158, DrawTables.frameStyle, listX, listY, 92, 93, colorDark2, layer);
      // The highlight sits at row pickIndex - scrollOffset, so the cursor must stay within the
      // four visible rows; it is drawn before the labels so text lands on top.
      SpriteDrawer.drawRoundRect((byte)0, listX + 4, listY + 3 + 22 * (pickIndex - this.scrollOffset), 72, 21, 2, 2, true, 20, 12138793, layer);
      // The progress bar reports pickIndex out of equipCandidates.length, counting the unequip
      // row.
      drawProgressBar(listX + 80, listY + 5, 84, 4, equipCandidates.length, pickIndex, layer);

      for(int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, equipCandidates.length); ++row) {
         String label;
         // Row 0 is always the unequip entry, shown with its fixed label.
         if (row == 0) {
            label = "\u5378\u4e0b";
         } else {
            label = GameEngine.equipDefs[((short[])GameEngine.equipment.elementAt(equipCandidates[row]))[0]].name;
         }

         SpriteDrawer.drawText((byte)4, label, listX + 6, listY + 13 - lineHeight / 2 + 22 * (row - this.scrollOffset), 20, colorCream, layer);
      }

      int statsX = panelX + 10;
      int statsY = panelY + 121;
      drawFramedBox((short)167, DrawTables.frameStyle, statsX, statsY, 156, 69, colorNormal, layer);
      byte[] statIcons = null;
      switch(equipSlot) {
      case 0:
         statIcons = new byte[]{1, 0, 3, 2, 10, 9};
         break;
      case 1:
         statIcons = new byte[]{11, 5, 7, 8, 6, 9};
         break;
      case 2:
      case 3:
         statIcons = new byte[]{1, 11, 3, 5, 4, 9};
         break;
      default:
         break;
      }

      short[] candidate = null;
      // The unequip row has no candidate, so only the icons are drawn and the numbers stay blank.
      if (pickIndex > 0) {
         candidate = (short[])GameEngine.equipment.elementAt(equipCandidates[pickIndex]);
      }

      for(int i = 0; i < statIcons.length; ++i) {
         SpriteDrawer.drawImage(234, statsX + 8 + i % 2 * 72, statsY + 4 + i / 2 * 21, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(29, statsX + 8 + i % 2 * 72 + 3, statsY + 4 + i / 2 * 21 + 4, 0, statIcons[i] * 11, 23, 11, 20, (byte)0, layer);
         if (candidate != null) {
            SpriteDrawer.drawNumber(candidate[i + 1], 227, 0, statsX + 64 + i % 2 * 72, statsY + 19 + i / 2 * 21, 7, 10, 0, 0, layer);
            // compare the candidate's value with the currently equipped item
            drawCompareArrow(member.equipment[equipSlot][0] == -1 ? 0 : (int)member.equipment[equipSlot][i + 1], candidate[i + 1], statsX + 65 + i % 2 * 72,
                    statsY + 19 + i / 2 * 21, layer);
         }
      }

      SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
      drawArrows(x, y, 0, 1, true);
   }

   /**
    * Fills equipCandidates with Vector indices into GameEngine.equipment, not item ids, so
    * the indices are only valid while that Vector is not reordered or shrunk; an empty inventory
    * still yields a one-entry array holding just the unequip slot.
    */
   private void collectEquipCandidates(int slotType) {
      // first slot is reserved for the "unequip" entry
      int count = 1;

      for(int i = 0; i < GameEngine.equipment.size(); ++i) {
         short[] entry = (short[])GameEngine.equipment.elementAt(i);
         if (GameEngine.equipDefs[entry[0]].slotType == slotType) {
            ++count;
         }
      }

      equipCandidates = new short[count];
      equipCandidates[0] = -1;
      int next = 1;

      for(int i = 0; i < GameEngine.equipment.size(); ++i) {
         short[] entry = (short[])GameEngine.equipment.elementAt(i);
         if (GameEngine.equipDefs[entry[0]].slotType == slotType) {
            equipCandidates[next] = (short)i;
            ++next;
         }
      }
   }

   /**
    * drawCompareArrow draws nothing when the values are equal. Otherwise it takes the up arrow (x
    * 0) when the candidate is higher and the down arrow (x 8) when it is lower.
    */
   private void drawCompareArrow(int current, int candidate, int x, int y, int layer) {
      if (current == candidate) {
         return;
      }

      // the arrow bobs by one pixel every two frames
      SpriteDrawer.drawRegion(327, x, y - (paintCount % 4 < 2 ? 0 : 1), candidate - current > 0 ? 0 : 8, 0, 8, 11, 36, (byte)0, layer);
   }

   /**
    * The legal slot type comes from the current member's job and equipSlot through
    * DrawTables.slotTypes, and collectEquipCandidates filters the equipment by it.
    */
   private byte selectedSlotType() {
      byte job = GameEngine.members[GameEngine.party[GameEngine.memberIndex]].job;
      return DrawTables.slotTypes[job][equipSlot];
   }

   /**
    * contains is a plain linear search that returns true on the first equal value.
    */
   private boolean contains(byte[] values, byte value) {
      for(int i = 0; i < values.length; ++i) {
         if (value == values[i]) {
            return true;
         }
      }

      return false;
   }

   /**
    * drawSynthesisPanel draws the fusion confirmation of page 61: the gem's level and spirit value
    * before and after, the gold held and serviceCost.
    */
   void drawSynthesisPanel(int x, int y, int layer) {
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanelFrame(panelX, panelY, layer);
      // listCursor indexes GameEngine.gems; entry[0] selects the definition, entry[2] is the
      // current level and entry[3] feeds Formula.spiritCost.
      short[] entry = (short[])GameEngine.gems.elementAt(listCursor);
      String name = GameEngine.gemDefs[entry[0]].name;
      int textX = panelX + 9;
      int textY = panelY + 30;
      SpriteDrawer.drawText((byte)4, "\u5408\u6210\u7cbe\u9b44", panelX + 88, textY, 17, 16179357, layer);
      SpriteDrawer.drawText((byte)4, new StringBuffer().append(name).append("+").append(entry[2]).toString(), textX, textY + 25, 20, 0, layer);
      SpriteDrawer.drawText((byte)4, "->", panelX + 88, textY + 25, 17, 65280, layer);
      SpriteDrawer.drawText((byte)4, new StringBuffer().append(name).append("+").append(entry[2] + 1).toString(), panelX + 176 - 14, textY + 25,
              24, 0, layer);
      SpriteDrawer.drawText((byte)4, new StringBuffer().append("\u7075:").append(Formula.spiritCost(entry[3], entry[2])).toString(), textX, textY + 50, 20, 0, layer);
      SpriteDrawer.drawText((byte)4, "->", panelX + 88, textY + 50, 17, 65280, layer);
      SpriteDrawer.drawText((byte)4, new StringBuffer().append("\u7075:").append(Formula.spiritCost(entry[3], entry[2] + 1)).toString(), panelX + 176 - 14,
              textY + 50, 24, 0, layer);
      SpriteDrawer.drawText((byte)4, "\u62e5\u6709\u91d1\u94b1:", textX, textY + 75, 20, 0, layer);
      // The number starts after five glyph widths plus 4 pixels, which is past the five-character
      // label to its left.
      SpriteDrawer.drawText((byte)4, new StringBuffer().append("").append(GameEngine.money).toString(), textX + charWidth * 5 + 4, textY + 75, 20, colorCream, layer);
      SpriteDrawer.drawText((byte)4, "\u5408\u6210\u8d39\u7528:", textX, textY + 100, 20, 0, layer);
      SpriteDrawer.drawText((byte)4, new StringBuffer().append("").append(serviceCost).toString(), textX + charWidth * 5 + 4, textY + 100, 20, 16711680,
              layer);
      SpriteDrawer.drawText((byte)4, "\u662f\u5426\u5408\u6210\uff1f", textX, textY + 125, 20, 0, layer);
      drawArrows(x, y, 0, 1, true);
   }

   /**
    * setLists points the list pages at a Vector and its definition table and moves the cursor and
    * scroll back to the top. The Vector is shared, not copied.
    */
   void setLists(Vector itemList, ItemEntry[] tradeDefs) {
      this.itemList = itemList;
      this.tradeDefs = tradeDefs;
      this.listCursor = 0;
      this.scrollOffset = 0;
   }

   /**
    * drawItemListPanel draws tab 0, and any other list set by setLists, on pages 31, 43 and 49:
    * four rows from scrollOffset, with the name and the count in entry[1].
    */
   void drawItemListPanel(int x, int y, int layer) {
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanelFrame(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 4, layer, 80);

      for(int i = 0; i < 4; ++i) {
         SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26, i == activeTab ? 0 : 31, 0, 31, 19, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29, i == activeTab ? 25 : 0, 13 * i, 25, 13, 20, (byte)0, layer);
      }

      SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte)0, layer);
      SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte)1, layer);
      int listX = panelX + 12;
      int listY = panelY + 49;
      drawFramedBox((short)166, DrawTables.frameStyle, listX, listY, 152, 106, 0, layer);
      // Drawn before the rows so the text sits on top; listCursor - scrollOffset must be 0 to 3.
      SpriteDrawer.drawRoundRect((byte)0, listX + 8, listY + 7 + 22 * (listCursor - this.scrollOffset), 124, 22, 2, 2, true, 20, 12138793, layer);

      for(int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, itemList.size()); ++row) {
         short[] entry = (short[])itemList.elementAt(row);
         int iconY = listY + 10 + 22 * (row - this.scrollOffset);
         // equals on arrays compares references, so icon column 5 is used only when tradeDefs is
         // the itemDefs array itself, and column 9 for any other table.
         SpriteDrawer.drawRegion(196, listX + 9, iconY, (tradeDefs.equals(GameEngine.itemDefs) ? 5 : 9) * 16, 0, 16, 16, 20, (byte)0, layer);
         SpriteDrawer.drawText((byte)4, this.tradeDefs[entry[0]].name, listX + 30, listY + 18 - lineHeight / 2 + 22 * (row - this.scrollOffset), 20,
                 row == listCursor ? 0 : 10921638, layer);
         SpriteDrawer.drawText((byte)4, new StringBuffer().append(entry[1]).append("").toString(), listX + 128,
                 listY + 18 - lineHeight / 2 + 22 * (row - this.scrollOffset), 24, row == listCursor ? 0 : 10921638, layer);
      }

      drawProgressBar(listX + 138, listY + 7, 92, 4, itemList.size(), listCursor, layer);
      int infoX = panelX + 12;
      int infoY = panelY + 157;
      drawFramedBox((short)167, DrawTables.frameStyle, infoX, infoY, 152, 30, colorNormal, layer);
      // The description is read only when the list has an entry, and listCursor must then be
      // inside it.
      if (itemList.size() > 0) {
         short[] entry = (short[])itemList.elementAt(listCursor);
         drawScrollingText(this.tradeDefs[entry[0]].description, infoX + 5, infoY + 3, 142, 24, colorCream, layer);
      }

      // The left arrow is shown only on tab 0. The right arrow is always shown.
      drawArrows(x, y, activeTab == 0 ? 0 : -1, 1, true);
   }
	
	/** ////////////////////// 技能页绘制 /////////////////////// */
	void drawGemListPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 绘制头部
		drawHeaderBar(panelY + 2, 4, layer, 80);

		// 绘制选择卡
		for (int i = 0; i < 4; i++) {
			SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26,
					(i == activeTab) ? 0 : 31, 0, 31, 19, 20, (byte) 0, layer);
			SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29,
					(i == activeTab) ? 25 : 0, 13 * i, 25, 13, 20, (byte) 0,
					layer);
		}

		// 绘制左右选择
		SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte) 0, layer);
		SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte) 1, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 49;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundRect((byte) 0, listX + 8, listY + 7 + 22 * (listCursor - scrollOffset),
				124, 22, 2, 2, true, 20, 0xB93929, layer);

		// 绘制可见的图标和文本
		for (int i = scrollOffset; i < Math.min(scrollOffset + 4,
				GameEngine.gems.size()); i++) {
			short[] skill = (short[]) GameEngine.gems.elementAt(i);
			// 绘制图标
			SpriteDrawer.drawRegion(196, listX + 9, listY + 10 + 22 * (i - scrollOffset),
					16 * (6 + skill[3]), 0, 16, 16, 20, (byte) 0, layer);

			// 绘制名字
			SpriteDrawer.drawText((byte) 4,
					new StringBuffer().append(
							GameEngine.gemDefs[skill[0]].name)
							.append("+").append(skill[2]).toString(),
					listX + 30, listY + 18 - lineHeight / 2 + 22 * (i - scrollOffset),
					20, i == listCursor ? 0x000000 : 0xA6A6A6, layer);

			// 绘制等级
			short lv = (activeTab == 0x01) ? 0x01 : skill[1];// 第二页等级固定显示1
			SpriteDrawer
					.drawText((byte) 4, new StringBuffer().append(lv).append("")
							.toString(), listX + 128,
							listY + 18 - lineHeight / 2 + 22 * (i - scrollOffset),
							24, i == listCursor ? 0x000000 : 0xA6A6A6, layer);
		}

		// 绘制滚动条
		drawProgressBar(listX + 138, listY + 7, 92, 4, GameEngine.gems
				.size(), listCursor, layer);

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 157;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 30, colorNormal, layer);

		// 绘制描述文本
		if (GameEngine.gems.size() > 0) {
			// listCursor must be below the list size. The check above only guards against an empty
			// list.
			short[] skill = (short[]) GameEngine.gems.elementAt(listCursor);
			drawScrollingText(Formula.describeGem(GameEngine.gemDefs[skill[0]],
					skill[3], skill[2]), boxX + 5, boxY + 3, 142, 24, colorCream, layer);
		}

		// The left arrow is hidden on page 31 and shown on page 60.
		drawArrows(x, y, (state == 31) ? -1 : 0,
				1, true);
	}

	/** ////////////////////// 属性页绘制 /////////////////////// */
	void drawFilteredPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 绘制头部
		drawHeaderBar(panelY + 2, 4, layer, 80);

		// 绘制选择卡
		for (int i = 0; i < 4; i++) {
			SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26,
					(i == activeTab) ? 0 : 31, 0, 31, 19, 20, (byte) 0, layer);
			SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29,
					(i == activeTab) ? 25 : 0, 13 * i, 25, 13, 20, (byte) 0,
					layer);
		}

		// 绘制左右选择
		SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte) 0, layer);
		SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte) 1, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 49;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundRect((byte) 0, listX + 8, listY + 7 + 22 * (listCursor - scrollOffset),
				124, 22, 2, 2, true, 20, 0xB93929, layer);

		if (matchingGems != null) {
			// 绘制可见的图标和文本
			for (int i = scrollOffset; i < Math.min(scrollOffset + 4,
					matchingGems.length); i++) {
				// matchingGems maps each displayed row to an index in gems, so listCursor and
				// scrollOffset count filtered rows.
				short[] skill = (short[]) GameEngine.gems
						.elementAt(matchingGems[i]);
				// 绘制图标
				SpriteDrawer.drawRegion(196, listX + 9, listY + 10 + 22 * (i - scrollOffset),
						16 * (6 + skill[3]), 0, 16, 16, 20, (byte) 0, layer);
				// 绘制名字
				SpriteDrawer.drawText((byte) 4, new StringBuffer().append(
						GameEngine.gemDefs[skill[0]].name).append("+").append(
						skill[2]).toString(), listX + 30, listY + 18 - lineHeight
						/ 2 + 22 * (i - scrollOffset), 20,
						i == listCursor ? 0x000000 : 0xA6A6A6, layer);
				// 绘制等级
				short lv = (activeTab == 0x01) ? 0x01 : skill[1];
				SpriteDrawer.drawText((byte) 4, new StringBuffer().append(lv).append(
						"").toString(), listX + 128, listY + 18 - lineHeight
						/ 2 + 22 * (i - scrollOffset), 24,
						i == listCursor ? 0x000000 : 0xA6A6A6, layer);
			}
			// 绘制滚动条
			drawProgressBar(listX + 138, listY + 7, 92, 4, matchingGems.length,
					listCursor, layer);
		}

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 157;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 30, colorNormal, layer);

		// 绘制描述文本
		if (matchingGems != null) {
			// Here listCursor indexes matchingGems, not gems.
			short[] skill = (short[]) GameEngine.gems
					.elementAt(matchingGems[listCursor]);
			drawScrollingText(Formula.describeGem(GameEngine.gemDefs[skill[0]],
					skill[3], skill[2]), boxX + 5, boxY + 3, 142, 24, colorCream, layer);
		}

		drawArrows(x, y, 0, 1, true);
	}

	/** ////////////////////// 物品页绘制 /////////////////////// */
	void drawEquipListPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 绘制头部
		drawHeaderBar(panelY + 2, 4, layer, 80);

		// 绘制选择卡
		for (int i = 0; i < 4; i++) {
			SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26,
					(i == activeTab) ? 0 : 31, 0, 31, 19, 20, (byte) 0, layer);
			SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29,
					(i == activeTab) ? 25 : 0, 13 * i, 25, 13, 20, (byte) 0,
					layer);
		}

		// 绘制左右选择
		SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte) 0, layer);
		SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte) 1, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 49;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundRect((byte) 0, listX + 8, listY + 7 + 22 * (listCursor - scrollOffset),
				124, 22, 2, 2, true, 20, 0xB93929, layer);

		// 绘制可见的图标和文本
		for (int i = scrollOffset; i < Math.min(scrollOffset + 4,
				GameEngine.equipment.size()); i++) {
			short[] goods = (short[]) GameEngine.equipment.elementAt(i);
			// 绘制图标
			SpriteDrawer
					.drawRegion(196, listX + 9, listY + 10 + 22 * (i - scrollOffset),
							16 * GameEngine.equipDefs[goods[0]].slotType, 0, 16, 16, 20, (byte) 0, layer);

			// 绘制名字
			SpriteDrawer.drawText((byte) 4,
					GameEngine.equipDefs[goods[0]].name, listX + 30, listY + 18 - lineHeight
							/ 2 + 22 * (i - scrollOffset), 20,
					i == listCursor ? 0x000000 : 0xA6A6A6, layer);
		}

		// 绘制滚动条
		drawProgressBar(listX + 138, listY + 7, 92, 4, GameEngine.equipment
				.size(), listCursor, layer);

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 157;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 30, colorNormal, layer);

		// 绘制描述文本
		if (GameEngine.equipment.size() > 0) {
			short[] goods = (short[]) GameEngine.equipment
					.elementAt(listCursor);
			drawScrollingText(describeEquip(goods), boxX + 5, boxY + 3, 142, 24,
					colorCream, layer);
		}

		// The left arrow is shown on page 53 and hidden on page 31.
		drawArrows(x, y,
				(state == 53) ? 0 : -1, 1, true);
	}

	/**
	 * describeEquip builds the stat line from element 6 and the positive stats in elements 1 to 5,
	 * with labels chosen by slot type. For example, {id, 12, 0, 5, 0, 0, 50} of type 0 gives
	 * "蕴灵50,攻击+12,连击+5%". Other slot types return an empty string.
	 */
	public String describeEquip(short[] goods) {
		// 按装备类型生成属性描述
		String text = "";
		switch (GameEngine.equipDefs[goods[0]].slotType) {
		case 0:
		case 1:
			text = new StringBuffer().append("蕴灵").append(goods[6]).append(
					(goods[1]) > 0 ? new StringBuffer().append(",攻击+").append(
							goods[1]).toString() : "").append(
					(goods[2]) > 0 ? new StringBuffer().append(",暴击+").append(
							goods[2]).append("%").toString() : "").append(
					(goods[3]) > 0 ? new StringBuffer().append(",连击+").append(
							goods[3]).append("%").toString() : "").append(
					(goods[4]) > 0 ? new StringBuffer().append(",反击+").append(
							goods[4]).append("%").toString() : "").append(
					(goods[5]) > 0 ? new StringBuffer().append(",吸血+").append(
							goods[5]).append("%").toString() : "").toString();
			break;
		case 2:
		case 3:
			text = new StringBuffer().append("蕴灵").append(goods[6]).append(
					(goods[1]) > 0 ? new StringBuffer().append(",防御+").append(
							goods[1]).toString() : "").append(
					(goods[2]) > 0 ? new StringBuffer().append(",回避+").append(
							goods[2]).append("%").toString() : "").append(
					(goods[3]) > 0 ? new StringBuffer().append(",生命+").append(
							goods[3]).toString() : "").append(
					(goods[4]) > 0 ? new StringBuffer().append(",灵力+").append(
							goods[4]).toString() : "").append(
					(goods[5]) > 0 ? new StringBuffer().append(",反伤+").append(
							goods[5]).append("%").toString() : "").toString();
			break;
		case 4:
			text = new StringBuffer().append("蕴灵").append(goods[6]).append(
					(goods[1]) > 0 ? new StringBuffer().append(",攻击+").append(
							goods[1]).toString() : "").append(
					(goods[2]) > 0 ? new StringBuffer().append(",防御+").append(
							goods[2]).toString() : "").append(
					(goods[3]) > 0 ? new StringBuffer().append(",暴击+").append(
							goods[3]).append("%").toString() : "").append(
					(goods[4]) > 0 ? new StringBuffer().append(",回避+").append(
							goods[4]).append("%").toString() : "").append(
					(goods[5]) > 0 ? new StringBuffer().append(",抗性+").append(
							goods[5]).append("%").toString() : "").toString();
			break;
		}
		return text;
	}

	/** ////////////////////// 金钱条绘制 //////////////////////// */
	void drawGoldBar(int x, int y, int layer) {
		// drawGoldBar draws the gold frame with GameEngine.money right of it.
		SpriteDrawer.drawImage(213, x, y, 20, (byte) 0, layer);
		SpriteDrawer.drawNumber(GameEngine.money, 224, 0, x + 35, y
				+ 11, 7, 10, 0x000000, 3, layer);
	}

	/**
	 * Each entry holds only the definition id. Buying and the shop list read only element 0.
	 */
	public void setShopItems(short[] itemId) {
		this.itemList = new Vector();
		for (int i = 0; i < itemId.length; i++) {
			itemList.addElement(new short[] { itemId[i] });
		}
		this.listCursor = 0;
		scrollOffset = 0;
		tradeDefs = GameEngine.itemDefs;
	}

	/**
	 * Equipment shop entries copy the definition's base stats into the seven-element layout that
	 * equipment uses, so describeEquip can show them before purchase.
	 */
	public void setShopEquipment(short[] goodsId) {
		this.itemList = new Vector();
		// 未知类型沿用上一条数据
		short[] goods = null;
		for (int i = 0; i < goodsId.length; i++) {
			DamageTable data = GameEngine.equipDefs[goodsId[i]];
			switch (data.slotType) {
			default:
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				// Layout: slot 0 is the definition id, slots 1 to 5 are stats whose meaning
				// depends on type (see describeEquip), and slot 6 is spirit.
				goods = new short[] { goodsId[i], data.baseValue, 0, 0, 0, 0, data.spirit };
				break;
			case 4:
				goods = new short[] { goodsId[i], data.baseValue,
						data.defense, 0, 0, (short) data.resist, data.spirit };
				break;
			}
			itemList.addElement(goods);
		}
		this.listCursor = 0;
		scrollOffset = 0;
		tradeDefs = GameEngine.equipDefs;
	}

	/**
	 * On page 57 the sale list is the live bag, and the rate of 50 in paint shows half prices.
	 */
	public void showSellItems() {
		// itemList refers to the engine's own bag Vector and is not a copy, so removals in
		// sellItem show up in this list at once.
		this.itemList = GameEngine.itemBag;
		this.listCursor = 0;
		scrollOffset = 0;
		setPage((byte) 0x39);
		tradeDefs = GameEngine.itemDefs;
	}

	/**
	 * showSellEquipment points the sale list at the live equipment Vector, so selling removes the
	 * entry from both at once.
	 */
	public void showSellEquipment() {
		this.itemList = GameEngine.equipment;
		this.listCursor = 0;
		scrollOffset = 0;
		setPage((byte) 0x39);
		tradeDefs = GameEngine.equipDefs;
	}

	/**
	 * drawShopListPanel draws five rows from scrollOffset with the unit price at rate percent. For
	 * example, price 30 shows 30 at rate 100 (buy) and 15 at rate 50 (sell).
	 */
	void drawShopListPanel(int x, int y, int layer, int rate) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 17;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 126, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundRect((byte) 0, listX + 8, listY + 7 + 22
				* (listCursor - scrollOffset), 124, 22, 2, 2, true, 20, 0xB93929,
				layer);

		for (int i = scrollOffset; i < Math.min(scrollOffset + 5,
				this.itemList.size()); i++) {
			short[] entry = (short[]) this.itemList.elementAt(i);
			SpriteDrawer
					.drawRegion(
							196,
							listX + 9,
							listY + 10 + 22 * (i - scrollOffset),
							16 * ((this.tradeDefs.equals(GameEngine.equipDefs)) ? GameEngine.equipDefs[entry[0]].slotType
									: 0x05), 0, 16, 16, 20, (byte) 0, layer);
			String text = this.tradeDefs[entry[0]].name;
			SpriteDrawer.drawText((byte) 4, text, listX + 30, listY + 18 - lineHeight / 2
					+ 22 * (i - scrollOffset), 20, i == listCursor ? 0 : 0xA6A6A6, layer);

			text = this.tradeDefs[entry[0]].price
					* rate / 100
					+ "";
			SpriteDrawer.drawText((byte) 4, text, listX
					+ 136 - 8, listY + 18 - lineHeight / 2 + 22
					* (i - scrollOffset), 24, i == listCursor ? 0 : 0xA6A6A6, layer);
		}

		// 绘制滚动条
		drawProgressBar(listX + 138, listY + 7, 112, 4, itemList
				.size(), listCursor, layer);

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 145;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 42, colorNormal, layer);

		// 绘制描述文本
		if (this.itemList.size() > 0) {
			short[] entry = (short[]) this.itemList
					.elementAt(listCursor);
			// Equipment descriptions are generated from the entry's stats, and items use the fixed
			// text of their definition.
			String text = this.tradeDefs.equals(GameEngine.equipDefs) ? describeEquip(entry)
					: this.tradeDefs[entry[0]].description;
			drawScrollingText(text, boxX + 5, boxY + 3, 142, 36, 0xFFFFFF, layer);
		}

		drawGoldBar(panelX + 53, panelY + 187, layer);

		drawArrows(x, y, 0, 1, true);
	}

	/**
	 * sellItem always pays half price, whatever rate the page shows. Selling 3 at price 25 pays 3
	 * * 25 / 2 = 37.
	 */
	void sellItem() {
		// 售价为单价的一半，数量不能为零
		int price = tradeQuantity * this.tradeDefs[tradeDefId].price / 2;
		if (tradeQuantity != 0) {
			GameEngine.money += price;
			if (this.tradeDefs.equals(GameEngine.itemDefs)) {
				// 从背包删除
				GameEngine.removeItem(GameEngine.itemBag,
						tradeDefId, tradeQuantity);
				setMessage(new StringBuffer().append("卖出#G").append(
						this.tradeDefs[tradeDefId].name)
						.append("#AX").append(tradeQuantity).toString());
			} else {// 删装备列表
				// Equipment is removed by the entry at listCursor, since each equipment entry is a
				// separate object even when two share one definition.
				GameEngine.removeEquip(
						(short[]) this.itemList.elementAt(listCursor));
				setMessage(new StringBuffer().append("卖出#G").append(
						this.tradeDefs[tradeDefId].name)
						.toString());
			}
			// setPage reloads page 57 as the list page again.
			setPage((byte) 0x39);
			// After a removal the list may be shorter. The cursor, scroll offset, list size and
			// the 5 visible rows go to clampScroll, and the adjusted cursor and offset are read back
			// from slots 0 and 1.
			int[] v = new int[] { listCursor, scrollOffset, itemList.size(), 5 };
			clampScroll(v);
			listCursor = v[0];
			scrollOffset = v[1];
		}
	}

	/**
	 * buyItem scales the total by rate percent. For example, 4 items at price 30 with rate 100
	 * cost 120.
	 */
	void buyItem(int rate) {
		// 售价=数量*单价
		int price = tradeQuantity * this.tradeDefs[tradeDefId].price
				* rate / 100;
		// The order of checks matters: not enough gold goes to onNotEnoughMoney before the full check,
		// and a zero count buys nothing without a message.
		if (GameEngine.money < price) {
			onNotEnoughMoney();
		} else if (maxQuantity == 0) {
			setMessage("该物品已满！");
		} else if (tradeQuantity != 0) {
			GameEngine.money -= price;
			if (this.tradeDefs.equals(GameEngine.itemDefs))
				GameEngine.addItem(GameEngine.itemBag,
						GameEngine.itemDefs, tradeDefId, tradeQuantity, true);
			else
				GameEngine.addEquip(
						tradeDefId, true);
		}
	}

	/**
	 * selectBuyItem sets up the quantity dialog for buying. Items may be bought up to a stack of
	 * 99, so holding 95 allows 4, and equipment allows 1.
	 */
	void selectBuyItem(int cursor) {
		tradeQuantity = 1;
		heldCount = 0;
		maxQuantity = 1;
		// tradeDefId holds the definition index taken from slot 0 of the entry. Every tradeDefs
		// lookup in buy, sell and the dialog uses it.
		tradeDefId = ((short[]) this.itemList.elementAt(cursor))[0];
		if (tradeDefs.equals(GameEngine.itemDefs)) {
			heldCount = GameEngine.countItem(
					GameEngine.itemBag, GameEngine.itemDefs, tradeDefId);
			maxQuantity = 99 - heldCount;
		}
	}

	/**
	 * selectSellItem sets up the quantity dialog for selling, with one unit chosen at the start.
	 */
	void selectSellItem(int cursor) {
		tradeQuantity = 1;
		// For equipment heldCount is never shown, so its starting value only matters for items,
		// where it is replaced.
		heldCount = 1;
		maxQuantity = 1;
		tradeDefId = ((short[]) this.itemList.elementAt(cursor))[0];
		if (tradeDefs.equals(GameEngine.itemDefs)) {
			heldCount = GameEngine.countItem(
					GameEngine.itemBag, GameEngine.itemDefs, tradeDefId);
			// You can sell at most what you hold. heldCount is also shown in brackets after the item
			// name in the quantity dialog.
			maxQuantity = heldCount;
		}
	}

	/** 买卖数量对话框绘制 */
	public void drawQuantityDialog(int offsetX, int offsetY, int layer, int rate) {
		resetView();
		int left = offsetX + 32;
		int top = offsetY + 58;
		drawFramedBox((short) 158, DrawTables.frameStyle, left, top, 196 - 20, 205 - 1, colorDark2, layer);
		final int x = left + 20, y = top + 35, rowHeight = 28;
		for (int j = 0; j < 5; j++) {
			SpriteDrawer.drawRoundRect((byte) 0, x, y + rowHeight * j, 136, 23, 6, 6, true, 20, 0x000000, layer);
		}
		String name = this.tradeDefs[tradeDefId].name;
		if (this.tradeDefs.equals(GameEngine.itemDefs)) {
			name = new StringBuffer().append(name)
					.append("(").append(heldCount).append(")").toString();
		}
		SpriteDrawer.drawText((byte) 4, name, left + 88, y + 12 + rowHeight * 0 - lineHeight / 2, 17, 0xFCE4A2, layer);

		SpriteDrawer.drawText((byte) 4, "单价:", x + 5, y + 12 + rowHeight * 1 - lineHeight / 2, 20, colorCream, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(
				this.tradeDefs[tradeDefId].price * rate / 100).append("")
				.toString(), x + 136 - 5, y + 12 + rowHeight * 1 - lineHeight / 2, 24, colorCream, layer);

		SpriteDrawer.drawText((byte) 4, "数量:", x + 5, y + 12 + rowHeight * 2 - lineHeight / 2, 20, colorCream, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(tradeQuantity).append("/").append(maxQuantity).toString(), x + 136 - 20, y + 12 + rowHeight * 2
				- lineHeight / 2, 24, colorCream, layer);

		// The two small arrows take row 9 of image 0 while pressed and row 0 otherwise. The up
		// arrow is at x 0 and the down arrow at x 13.
		SpriteDrawer.drawRegion(0, x + 136 - 18, y + 1 + rowHeight * 2, 0, increasePressed ? 9 : 0, 13, 9, 20, (byte) 0, layer);
		SpriteDrawer.drawRegion(0, x + 136 - 18, y + 13 + rowHeight * 2, 13, decreasePressed ? 9 : 0, 13, 9, 20, (byte) 0, layer);

		SpriteDrawer.drawText((byte) 4, "总价:", x + 5, y + 12 + rowHeight * 3 - lineHeight / 2, 20, colorCream, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(
				tradeQuantity * this.tradeDefs[tradeDefId].price * rate / 100).append("")
				.toString(), x + 136 - 5, y + 12 + rowHeight * 3 - lineHeight / 2, 24, colorCream, layer);

		SpriteDrawer.drawText((byte) 4, "金钱:", x + 5, y + 12 + rowHeight * 4 - lineHeight / 2, 20, colorCream, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(GameEngine.money).append("")
				.toString(), x + 136 - 5, y + 12 + rowHeight * 4 - lineHeight / 2, 24, colorCream, layer);

		// 左右选择箭头
		drawArrows(offsetX, offsetY, 0, 1, true);

		if (increasePressed) {
			// tradeQuantity is a byte, so the new value is cast back after clamping to the range
			// 0..maxQuantity. maxQuantity never exceeds 99, so the cast cannot wrap. The step runs
			// inside the draw call, so holding a key changes the count by one per frame. A count
			// of 0 is allowed, and buy and sell then do nothing.
			tradeQuantity = (byte) Math.min(maxQuantity, tradeQuantity + 1);
		} else if (decreasePressed) {
			tradeQuantity = (byte) Math.max(0, tradeQuantity - 1);
		}
	}

	/**
	 * drawRewardPanel lists Inventory rewards by their ids, with the text of the highlighted one
	 * below. listCursor must be a valid index into rewardIds.
	 */
	void drawRewardPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 17;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);
		// 绘制选择光标
		SpriteDrawer.drawRoundRect((byte) 0, listX + 8, listY + 7 + 22 * (listCursor - scrollOffset),
				136, 22, 2, 2, true, 20, 0xB93929, layer);

		// 显示报酬
		if (Inventory.rewardIds != null)
			for (int i = 0; i < Inventory.rewardIds.length; i++) {
				SpriteDrawer.drawText((byte) 4, Inventory.rewardNames[Inventory.rewardIds[i]], listX + 9, listY + 18 - lineHeight
						/ 2 + 22 * i, 20, i == listCursor ? 0x000000 : 0xA6A6A6, layer);
				SpriteDrawer.drawText((byte) 4,
						new StringBuffer().append(Inventory.rewardValues[Inventory.rewardIds[i]]).append("").toString(),
						listX + 139, listY + 18 - lineHeight / 2 + 22 * i, 24,
						i == listCursor ? 0x000000 : 0xA6A6A6, layer);

			}

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 125;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 62, colorNormal, layer);

		// 绘制描述文本
		if (Inventory.rewardIds != null)
			drawScrollingText(Inventory.rewardTexts[Inventory.rewardIds[listCursor]], 
					boxX + 5, boxY + 3, 142, 52, 0xFFFFFF, layer);
		drawArrows(x, y, 0, 1, true);
	}

    /**
     * 绘制单位详情界面
     */
    void drawUnitDetail(Config unit, int x, int y, int layer, boolean showCount) {
        resetView();
        int panelX = x + 32;
        int panelY = y + 58;
        drawPanelFrame(panelX, panelY, layer);
        drawHeaderBar(panelY + 2, 5, layer, 80);

        // 名字属性
        drawFramedBox((short)166, DrawTables.frameStyle, panelX + 10, panelY + 26, 62, 61, 0, layer);
        SpriteDrawer.drawImage(portraitImages[unit.job], panelX + 10 + 3, panelY + 26 + 2, 20, (byte)0, layer);
        drawBarRotated((short)163, DrawTables.valueBar, panelX + 74, panelY + 26, 92, layer);
        SpriteDrawer.drawRegion(331, panelX + 74 + 46 - 19, panelY + 26 + 3, 0, unit.job * 13, 37, 13, 20, (byte)0, layer);

        // HP MP
        int barsX = panelX + 74;
        int barsY = panelY + 47;
        drawFramedBox((short)158, DrawTables.frameStyle, barsX, barsY, 92, 40, colorDark2, layer);

        for (int t = 0; t < 2; t++) {
            SpriteDrawer.drawRegion(28, barsX + 3, barsY + 5 + 17 * t, 0, 13 * (t + 1), 13, 13, 20, (byte)0, layer);
            SpriteDrawer.drawRegion(204, barsX + 17, barsY + 9 + 17 * t, 0, 0, 71, 8, 20, (byte)0, layer);
        }
        SpriteDrawer.drawRegion(204, barsX + 20,  barsY + 11, 0, 12, 65 * unit.hp / unit.maxHp, 4, 20, (byte)0, layer);
        SpriteDrawer.drawRegion(204, barsX + 20,  barsY + 11 + 17, 0, 16, 65 * unit.mp / unit.maxMp, 4, 20, (byte)0, layer);
        SpriteDrawer.drawFraction(unit.hp, unit.maxHp, 223, barsX + 53, barsY + 13, 0, layer);
        SpriteDrawer.drawFraction(unit.mp, unit.maxMp, 223, barsX + 53, barsY + 13 + 17, 0, layer);

        // 技能
        int listX = panelX + 10;
        int listY = panelY + 88;
        drawFramedBox((short)166, DrawTables.frameStyle, listX, listY, 156, 70, 0, layer);
        // Only three rows of 20 px are visible from scrollOffset, so skillCursor must stay within
        // scrollOffset..scrollOffset+2 for the highlight to sit inside the box.
        SpriteDrawer.drawRoundRect((byte)0, listX + 7, listY + 6 + 20 * (this.skillCursor - this.scrollOffset), 128, 20, 2, 2, true, 20, 0xB93929, layer);
        if (unit.skills != null) {
            for (int t = this.scrollOffset; t < Math.min(this.scrollOffset + 3, unit.skills.length); t++) {
                Skill skill = GameEngine.skills[unit.skills[t][0]];
                SpriteDrawer.drawRegion(306, listX + 9, listY + 7 + 20 * (t - this.scrollOffset), skill.icon * 16, 0, 16, 16, 20, (byte)0, layer);
                SpriteDrawer.drawText((byte)4, skill.name, listX + 30, listY + 15 - lineHeight / 2 + 20 * (t - this.scrollOffset), 20, t == this.skillCursor ? 0 : 0xA6A6A6, layer);
                String s;
                if (showCount && unit.skills[t][1] > 0) {
                    SpriteDrawer.drawImage(199, listX + 128 - 22, listY + 7 + 20 * (t - this.scrollOffset), 20, (byte)0, layer);
                    s = "" + unit.skills[t][1];
                } else {
                    int cost = skill.cost;
                    // A type 14 entry in the skill row cuts the cost by the percentage in element
                    // 3. For example, cost 20 with 25 gives 20 * 75 / 100 = 15.
                    if (unit.skills[t][2] == 14) {
                        cost = cost * (100 - unit.skills[t][3]) / 100;
                    }
                    s = "" + cost;
                }
                SpriteDrawer.drawText((byte)4, s, listX + 128, listY + 15 - lineHeight / 2 + 20 * (t - this.scrollOffset), 24, t == this.skillCursor ? 0 : 0xA6A6A6, layer);
            }
            drawProgressBar(listX + 140, listY + 7, 56, 3, unit.skills.length, this.skillCursor, layer);
        }

        // 提示
        int tipX = panelX + 10;
        int tipY = panelY + 159;
        drawFramedBox((short)167, DrawTables.frameStyle, tipX, tipY, 156, 31, colorNormal, layer);
        String tip;
        if (unit.skills == null) {
            tip = "";
        } else {
            // skillCursor is used here as a direct index, so whenever skills exist it must be a
            // valid row.
            Skill skill = GameEngine.skills[unit.skills[skillCursor][0]];
            tip = skill.description;
        }
        drawScrollingText(tip, tipX + 7, tipY + 4, 142, 25, 0xEDDE90, layer);
        // The bottom panel image is left out when counts are shown.
        if (!showCount) {
            SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
        }
        drawArrows(x, y, 0, 1, true);
    }

    /**
     * splitLines cuts text into pieces of len characters, with a shorter last piece. 21 characters
     * with len 10 give pieces of 10, 10 and 1, and an empty text gives an empty array. The count
     * is a byte, so the text must give at most 127 pieces.
     */
    public static String[] splitLines(String text, int len)
    {
        byte count = (byte)(text.length() / len + (text.length() % len == 0 ? 0 : 1));
        String[] lines = new String[count];
        for(int j = 0; j < count; j++)
        {
            lines[j] = text.substring(j * len, Math.min(j * len + len, text.length()));
        }

        return lines;
    }

    /**
     * 填充颜色
     */
    public void fillScreen(Graphics g, int color) {
        g.setColor(color);
        g.fillRect(0, 0, 240, 320);
    }

    /**
     * 绘制叉号
     */
    void drawSelectMarker(int x, int y, int layer) {
        SpriteDrawer.drawImage(35, x, y, 20, (byte)0, layer);
    }

    /**
     * drawSlotScreen draws pages 12 and 27: two slot boxes with portraits, levels and the saved
     * time. The selected slot is marked, and the saving panel is drawn on top while busy.
     */
    public void drawSlotScreen(int x, int y, int layer) {
        resetView();
        int panelX = x + 32;
        int panelY = y + 58;
        drawPanelFrame(panelX, panelY, layer);
        drawHeaderBar(panelY + 2, state == 12 ? 10 : 9, layer, 102);

        // 2个框
        int boxX = panelX + 20;
        int boxY = panelY + 48;
        int boxHeight = 43;
        int boxWidth = 136;
        for (int t = 0; t < 2; t++) {
            if (saveSlot == t) {
                drawFramedBox((short)159, DrawTables.frameStyle, boxX, boxY + (boxHeight + 10) * t, boxWidth, boxHeight, colorDark, layer);
            } else {
                drawFramedBox((short)167, DrawTables.frameStyle, boxX, boxY + (boxHeight + 10) * t, boxWidth, boxHeight, colorNormal, layer);
            }
            // A month of 0 means the slot has never been saved, so "无记录" is shown.
            if (slotStats[t][0] != 0) {
                // 角色头像，遇到负值即结束
                for (int i = 0; i < recordBlockA[t].length && recordBlockA[t][i] >= 0; i++) {
                    SpriteDrawer.drawRegion(13, boxX + 5 + i * 42, boxY + 5 + (boxHeight + 10) * t, (recordBlockA[t][i] < 3 ? recordBlockA[t][i] : 0) * 39, 0, 39, 21, 20, (byte)0, layer);
                    SpriteDrawer.drawNumber(recordBlockB[t][i], 324, 0, boxX + 45 + i * 42, boxY + 26 + t * (boxHeight + 10), 7, 9, 1, 0, layer);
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
                    if (info[i] >= 0) {
                        SpriteDrawer.drawRegion(324, boxX + 64 + 6 * i, boxY + 29 + t * (boxHeight + 10), info[i] * 7, 0, 7, 9, 20, (byte)0, layer);
                    }
                }
            } else {
                SpriteDrawer.drawText((byte)4, "无记录", boxX + boxWidth / 2, boxY + 5 + (boxHeight + 10) * t + 17 - lineHeight / 2, 17, 0xFFFFFF, layer);
            }
        }
        drawSelectMarker(boxX + 111, boxY + 38 + (boxHeight + 10) * saveSlot, layer);
        if (busy) {
            drawSavingPanel(x, y, layer);
        }
        drawArrows(x, y, 0, 1, true);
    }

    /**
     * drawSavingPanel is redrawn every frame while busy, and each frame calls saveGame for one
     * step. The red bar grows by a ninth of its width per step until saveGame reports completion.
     */
    void drawSavingPanel(int x, int y, int layer) {
        int boxX = 70;
        int boxY = 140;
        drawFramedBox((short)329, DrawTables.frameStyle, x + boxX, y + boxY, 100, 40, colorNormal, layer);
        int barX = 10;
        int barWidth = 80;
        SpriteDrawer.drawText((byte)4, "保存中", x + boxX + 50, y + boxY + 14, 33, 0xFFFFFF, layer);
        SpriteDrawer.fillArea((byte)1, x + boxX + barX, y + boxY + 40 - 6, barWidth * saveProgress / 8, 3, true, 20, 0xFF0000, layer);
        SpriteDrawer.fillArea((byte)1, x + boxX + barX, y + boxY + 40 - 6, barWidth, 3, false, 20, 0, layer);
        if (saveGame(saveSlot)) {
            saveProgress = 0;
            busy = false;
        }
    }

    /**
     * drawCompleteScreen shows the end text for 30 frames and then moves to page 18, which returns
     * to the main menu.
     */
    private void drawCompleteScreen() {
        BattleScene.setView(0, 0);
        resetView();
        String[] endLines = new String[]{"完"};
        for (int i = 0; i < endLines.length; i++) {
            SpriteDrawer.drawText((byte)4, endLines[i], 240 / 2, 130 + i * 20, 33, 0xFFFFFF, 20);
        }
        cursor++;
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
            g.drawImage(SpriteDrawer.getImage(308), 240 / 2, 320 / 2, 0x1 | 0x2);
            switch (cursor) {
                case 0:
                // The frame with cursor 0 only records the start time and draws the splash, so the
                // heavy loading on the next frame runs after the splash is already shown.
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
                    // cursor is set to 20, so the increment below reaches 21 and the page changes
                    // on this same frame.
                    cursor = 20;
                }
                break;

                default:
                break;
            }
            
            if ((++cursor) >= 20) {
                setPage((byte)-3);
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
            // The bar is 128 pixels wide at cursor 20, so each step adds 6.4 pixels, rounded down.
            g.fillRect(56, 260, cursor * 128 / 20, 5);
            g.setColor(0x9F9B9B);
            g.drawRect(55, 259, 129, 6);
            this.gameData.loadStep(cursor);
            if ((++cursor) >= 21) {
                // 进入游戏
                setPage((byte)2);
                // setPage has already reset cursor to 0. Setting it to 1 when a slot loads fully
                // makes the main menu open on the load entry. Slot 1 is tried only when slot 0
                // fails.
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

        // keyDelay and busyCount count down here, once per painted frame, which is what makes them
        // frame-based key locks.
        if (keyDelay > 0) {
            keyDelay--;
        }
        g.setFont(font);
        if (busyCount > 0) {
            busyCount--;
        }
        // paintCount drives the blinking, the bobbing and the frame parity checks in many drawers.
        paintCount++;
        Ticker.tick();
        this.gameData.updateFrame();

        switch (state) {
            case -52:
            KeyHandler.drawMoreGamesScreen(g);
            break;
            case -51:
            KeyHandler.drawExitOfferScreen(g);
            break;
            case -50:
            KeyHandler.drawExitConfirmScreen(g);
            break;
            case -5:
            KeyHandler.drawTitleScreen(g);
            // When KeyHandler asks for a load on the title page, this runs the same two-frame load
            // as drawLoading. It then raises loadDone after the counter passes 20.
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
            drawMapLoading(g);
            break;
            case 2:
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
            drawHelpPage(BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 6:
            drawAboutPage(BattleScene.viewX, BattleScene.viewY, 1);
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
            // On the pause page the text is red one frame in three and white otherwise.
            g.setColor(paintCount % 3 == 0 ? 0xFF0000 : 0xFFFFFF);
            g.drawString("暂 停", 240 / 2, 320 / 2, 0x10 | 1);
            g.drawString("继续", 240, 320 - 2, 0x20 | 8);
            break;
            case 10:
            this.gameData.updateIdle();
            this.gameData.render(g);
            drawDialog(BattleScene.viewX, BattleScene.viewY, 5000);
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
            drawFadeOut(g);
            break;
            case 15:
            startMapPlay(g);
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
            GameEngine.battle.update();
            GameEngine.battle.render();
            break;
            case 20:
            this.gameData.render(g);
            updateBattleIntro();
            break;
            case 21:
            GameEngine.battle.render();
            drawDialog(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 22:
            GameEngine.battle.update();
            GameEngine.battle.render();
            updateBattleWipe();
            break;
            case 23:
            resumeAfterDefeat();
            break;
            case 25:
            drawCredits(BattleScene.viewX, BattleScene.viewY);
            break;
            case 28:
            drawPleaseWait();
            break;
            case 29:
            drawPartyPanel(BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 30:
            drawEquipmentPanel(BattleScene.viewX, BattleScene.viewY, GameEngine.members[GameEngine.party[GameEngine.memberIndex]], 10);
            break;
            case 31:
            resetView();

            // Tab 1 shows equipment and tab 2 gems. Tabs 0 and 3 use drawItemListPanel with
            // whatever list setLists installed.
            switch (activeTab) {
                case 1:
                drawEquipListPanel(BattleScene.viewX, BattleScene.viewY, 2);
                break;

                case 2:
                drawGemListPanel(BattleScene.viewX, BattleScene.viewY, 2);
                break;

                default:
                drawItemListPanel(BattleScene.viewX, BattleScene.viewY, 2);
                break;
            }
            break;
            case 32:
            drawUnitDetail(GameEngine.members[GameEngine.party[GameEngine.memberIndex]], BattleScene.viewX, BattleScene.viewY, 10, false);
            break;
            case 33:
            drawStatusPanel(BattleScene.viewX, BattleScene.viewY, GameEngine.members[GameEngine.party[GameEngine.memberIndex]], 10);
            break;
            case 34:
            drawQuestPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 38:
            resetView();
            drawShopListPanel(BattleScene.viewX, BattleScene.viewY, 10, 100);
            break;
            case 39:
            drawQuantityDialog(BattleScene.viewX, BattleScene.viewY, 10, 100);
            break;
            case 40:
            drawEquipSelectPanel(BattleScene.viewX, BattleScene.viewY, GameEngine.members[GameEngine.party[GameEngine.memberIndex]], 10);
            break;
            case 43:
            resetView();
            drawItemListPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 46:
            drawMallMenu(BattleScene.viewX, BattleScene.viewY);
            break;
            case 47:
            drawTalentPanel(GameEngine.members[GameEngine.party[GameEngine.memberIndex]], BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 48:
            drawUpgradeDialog(GameEngine.members[GameEngine.party[GameEngine.memberIndex]], BattleScene.viewX, BattleScene.viewY, 1);
            break;
            case 49:
            resetView();
            drawItemListPanel(BattleScene.viewX, BattleScene.viewY, 2);
            drawUnitList(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 50:
            drawUnitDetail(GameEngine.members[GameEngine.party[GameEngine.memberIndex]], BattleScene.viewX, BattleScene.viewY, 2, false);
            drawUnitList(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 51:
            this.gameData.drawBackground(g);
            drawEnchantPanel(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 52:
            this.gameData.drawBackground(g);
            drawEnchantConfirm(BattleScene.viewX, BattleScene.viewY, 5000);
            break;
            case 53:
            // Pages 53 and 54 force activeTab to 1 and 2 on every frame, so their lists keep the
            // matching tab highlight.
            activeTab = 1;
            this.gameData.drawBackground(g);
            drawEquipListPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 54:
            activeTab = 2;
            this.gameData.drawBackground(g);
            drawFilteredPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 55:
            drawArtifactSlots(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 56:
            drawArtifactPicker(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 57:
            resetView();
            drawShopListPanel(BattleScene.viewX, BattleScene.viewY, 10, 50);
            break;
            case 59:
            drawQuantityDialog(BattleScene.viewX, BattleScene.viewY, 10, 50);
            break;
            case 60:
            resetView();
            activeTab = 2;
            drawGemListPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 61:
            resetView();
            drawSynthesisPanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 62:
            resetView();
            drawPurchasePanel(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 63:
            drawArtifactShop(BattleScene.viewX, BattleScene.viewY, 2);
            break;
            case 99:
            purchaseDialog.draw(g, BattleScene.viewX, BattleScene.viewY);
            break;
            case 100:
            drawReturnPrompt(g);
            break;
            case 115:
            drawMoreGamesPage(g, BattleScene.viewX, BattleScene.viewY);
            break;
            default:
            break;
        }

        // Every page except the pause page gets the tutorial overlay and then the message or
        // transition overlay.
        if (state != 9) {
            drawTutorial(BattleScene.viewX + 32, BattleScene.viewY + 58, 9999);
            if (paused) {
                if (transitionMode) {
                    drawTransition(g);
                } else {
                    drawMessage(g);
                }
            }
        }
        // The drawers above only queue sprite entries, and this call sorts and draws them. It must
        // stay last so that the overlays land in depth order.
        drawSprites(g);
    }

    /**
     * startMapPlay is called once from page 15. It switches to map play, locks keys for three
     * frames and starts the round timer.
     */
    private void startMapPlay(Graphics g)
    {
        setPage((byte)7);
        busyCount = 3;
        gameData.roundTimer = 0;
        gameData.roundStarted = true;
    }


    /**
     * drawGameOver draws the defeat box with a blinking prompt. Any key on page 8 goes to page 18.
     */
    private void drawGameOver(int x, int y)
    {
        resetView();
        int startX = 80;
        int startY = 148;
        drawFramedBox((short)329, DrawTables.frameStyle, x + startX, y + startY, 80, 24, colorNormal, 1);
        SpriteDrawer.drawText((byte)4, "游戏失败", x + 120, y + startY + 12, 33, 0x6DFFFC, 2);
        SpriteDrawer.drawText((byte)4, "任意键返回", x + 120, y + 320 - 30, 33, paintCount % 3 == 0 ? 0xffffff : 0xBBB4B5, 2);
    }

    /**
     * drawMapLoading waits for the map on page 1. Once the map is ready it centres the view on the
     * active actor and moves to page 13.
     */
    private void drawMapLoading(Graphics g)
    {
        if (this.gameData.isMapReady())
        {
            setPage((byte)13);
            GameEngine.scene.centerView(GameEngine.actors[GameEngine.activeActor].x + 8, GameEngine.actors[GameEngine.activeActor].y - 8);
        } else
        {
            BattleScene.setView(0, 0);
            // The frame on which loadProgress is 1 picks the next tip into currentText, and the
            // following frames draw it in lines of 11 characters.
            if(this.gameData.loadProgress != 1)
            {
                String[] lines = splitLines(currentText, 11);

                for (int i = 0; i < lines.length; i++) {
                    SpriteDrawer.drawText((byte)4, lines[i], 240 / 2, 30 + i * 20, 33, 0xFFF8A9, 3);
                }
            } else
            {
                currentText = tipTexts[tipCounter % tipTexts.length];
                tipCounter++;
            }
            SpriteDrawer.drawRegion(205, 41, 250, 0, 0, 158, 23, 20, (byte)0, 3);
            // The bar is 126 pixels wide at loadProgress 40.
            SpriteDrawer.drawRegion(205, 57, 259, 0, 23, 126 * this.gameData.loadProgress / 40, 5, 20, (byte)0, 3);
        }
    }

    /**
     * drawWrappedText draws text in slices of wrapLen characters, 21 pixels apart. The do-while
     * draws at least one slice, so an empty text still makes one empty draw call. For example, 25
     * characters with wrapLen 12 give rows of 12, 12 and 1.
     */
    public static void drawWrappedText(String text, int x, int y, int color, int layer, int wrapLen, int anchor)
    {
        int begin = 0;
        int i = 0;
        int len = text.length();
        int end;
        do
        {
            end = Math.min(begin + wrapLen, len);

            SpriteDrawer.drawText((byte)4, text.substring(begin, end), x, y + (i++) * 21, anchor, color, layer);

            begin = end;

        }
        while(end < len);
    }

    /**
     * drawWrappedTextEx is the same as drawWrappedText except that each slice is clipped to the
     * clip rectangle, which lets drawScrollingText move text under a fixed window.
     */
    public static void drawWrappedTextEx(String text, int x, int y, int clipX, int clipY, int clipWidth, int clipHeight, int color, int layer, int wrapLen, int anchor)
    {
        int begin = 0;
        int i = 0;
        int len = text.length();
        int end;
        do
        {
            end = Math.min(begin + wrapLen, len);

            SpriteDrawer.drawClippedText((byte)6, text.substring(begin, end), x, y + (i++) * 21, clipX, clipY, clipWidth, clipHeight, anchor, color, layer);

            begin = end;

        }
        while(end < len);
    }

    /**
     * 绘制列表菜单
     */
    public void drawListMenu(int x, int y, int layer) {
        int width = charWidth * 7 + 8 * 2;
        int height = choiceOptions.length * lineHeight + 8 * 2;
        int left = x + ((240) - (width)) / 2;
        int top = y + (320 - height) / 2;

        drawFramedBox((short)166, DrawTables.frameStyle, left, top, width, height, 0, layer);

        // The highlight is filled before the options, so the selected text, drawn in black, sits
        // on the red bar.
        SpriteDrawer.fillArea((byte)1, left + 8, top + 8 + selectedIndex * lineHeight, width - 8 * 2, lineHeight, true, 20, 0xB93929, layer);

        for (int t = 0; t < choiceOptions.length; t++) {
            SpriteDrawer.drawText((byte)4, choiceOptions[t], left + width / 2, top + 8 + lineHeight / 2 + t * lineHeight, 33, t == selectedIndex ? 0 : 0xFFFFFF, layer);
        }
        // The literal text "null" marks "no message", so choicePrompt must never be a null
        // reference.
        if (!choicePrompt.equals("null")) {
            drawBackdrop(x, y + 320, layer);
            drawWrappedText(choicePrompt, x + 10, y + 320 - 54 + lineHeight / 2, 0xFFFFFF, layer, 12, 36);
        }
    }

    /**
     * drawBackdrop anchors image 15 at its bottom-left, so passing y + 320 sits it on the bottom
     * edge of the screen.
     */
    static void drawBackdrop(int x, int y, int layer) {
        SpriteDrawer.drawImage(15, x, y, 36, (byte)0, layer);
    }

    /**
     * colorForCode maps the code characters of parseTextTable to colours: 'A' white, 'B' red, 'C'
     * orange, 'G' green, 'W' and 'Y' pale tones, and any other code 0x6DFFFC.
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

    // Opens the dialog box; a speaker of "null" shows no name line.
    public static void startDialog(int escapeCode, int expTotal, String level,
                                   String details, boolean wide) {
        // missCount and expGained are stored as received. pageStart and typedCount start at 0, so
        // typing starts at the first glyph.
        missCount = escapeCode;
        expGained = expTotal;
        pageStart = 0;
        typedCount = 0;
        speakerName = level;
        if (!speakerName.equals("null")) {
            speakerName = speakerName + "\uFF1A";
        }
        parseTextTable(details, chars);

        // A wide dialog uses page 21, which draws over the battle scene. A normal one uses page
        // 10, over the map.
        setPage(wide ? (byte) 21 : (byte) 10);
    }

    // Types the dialog out one character per frame: 12 per row, 24 per page.
    public static void drawDialog(int x, int y, int depth) {
        int length = chars[0].length;
        // One press either finishes typing the current page, turns to the next page when the page
        // is full, or closes the dialog when everything is typed. For example, 30 glyphs show
        // 0..23, then 24..29 after a press, and close on the next press.
        if (advancePressed) {
            advancePressed = false;
            if (typedCount >= length) {
                closeDialog();
                return;
            }
            if (typedCount < pageStart + 24) {
                typedCount = Math.min(pageStart + 24, length);
            } else {
                pageStart = typedCount;
            }
        }
        // The backdrop is always drawn at depth 5000, and the speaker name one depth above the
        // text.
        drawBackdrop(x, y + 320, 5000);
        int textX = x + 6;
        int textY = y + 320 - 34 + lineHeight / 2;
        if (!speakerName.equals("null")) {
            SpriteDrawer.drawOutlinedText((byte) 4, speakerName, textX, textY - 20, 36, 0x2F2B00, 0xF3E49E, depth + 1);
        }
        int start = pageStart;
        int row = 0;
        int end;
        do {
            end = Math.min(start + 12, typedCount);
            for (int index = start; index < end; index++) {
                if (chars[0][index] != 'A') {
                    // Characters are spaced lineHeight (18) pixels apart, not charWidth, so 12
                    // glyphs span 216 pixels.
                    SpriteDrawer.drawOutlinedText((byte) 4, "" + chars[0][index], textX + (index - start) * lineHeight, textY + 20 * row, 36, 0,
                            colorForCode(chars[1][index]), depth);
                } else {
                    SpriteDrawer.drawText((byte) 4, "" + chars[0][index], textX + (index - start) * lineHeight, textY + 20 * row, 36,
                            colorForCode('A'), depth);
                }
            }
            start = end;
            row++;
        } while (end < typedCount);
        // typedCount rises by one per frame until it reaches the end of the page or of the text.
        if (typedCount < Math.min(pageStart + 24, length)) {
            typedCount++;
        }
    }

    /**
     * closeDialog lets GameEngine finish the dialog and returns to map play.
     */
    public static void closeDialog() {
        GameEngine.finishDialog();
        setPage((byte) 7);
    }

    private void drawFadeOut(Graphics graphics) {
        // With wipeColumnWidth 15 this gives 17 columns. Each column grows 3 px per frame, so it fills
        // in 5 frames, and the intro ends once cursor passes 22.
        byte rows = (byte) (240 / wipeColumnWidth + 1);
        int step = 3;
        for (int row = 0; row < rows; row++) {
            SpriteDrawer.fillArea((byte) 1, BattleScene.viewX + row * wipeColumnWidth, BattleScene.viewY,
                    Math.max(0, Math.min(wipeColumnWidth, (cursor - row) * step)),
                    320, true, 20, 0, 9999);
        }
        if (++cursor > rows + wipeColumnWidth / step) {
            // The next page is decided in this order: page 16 when an event is pending; for a lost
            // battle, quickStart heals and resumes on page 23; a battleOrigin of -1 ends on page
            // 8; otherwise page 23. Without a loss it goes to page 1.
            if (GameEngine.eventPending) {
                setPage((byte) 16);
            } else if (GameEngine.battleLost) {
                if (Settings.quickStart) {
                    GameEngine.healParty();
                    setPage((byte) 23);
                } else if (GameEngine.settings.battleOrigin == -1) {
                    setPage((byte) 8);
                } else {
                    setPage((byte) 23);
                }
            } else {
                setPage((byte) 1);
            }
        }
    }

    /**
     * updateBattleIntro starts a white fade on frame 1. From frame 6 it shows the wait screen, and
     * on frame 7 it sets up the battle, starts page 22 and plays the battle music.
     */
    private void updateBattleIntro() {
        if (cursor == 1) {
            GameEngine.startFade(2, 0xFFFFFF);
        }

        if (cursor >= 6) {
            BattleScene.setView(0, 0);
            GameEngine.fillScreen(0, 9000);
            SpriteDrawer.drawText((byte) 4, "\u8BF7\u7A0D\u5019", BattleScene.viewX + 240 / 2, BattleScene.viewY + 320 - 50, 33, 0xffffff, 9000);
            SpriteDrawer.drawText((byte) 4, "0\u53F7\u952E\u81EA\u52A8\u6218\u6597", BattleScene.viewX + 240 / 2, BattleScene.viewY + 320 - 30, 33, 0xffffff, 9000);
            if (cursor == 7) {
                gameData.initBattle();
                setPage((byte) 22);
                Navigator.play(Navigator.battleMusic, -1);
            }
        }
        cursor++;
    }

    /**
     * resumeAfterDefeat clears the loss and re-centres on the actor. Members at 0 HP or below are
     * revived with 1 HP before the wipe into the map.
     */
    private void resumeAfterDefeat() {
        GameEngine.battleLost = false;
        int centerX = GameEngine.actors[GameEngine.activeActor].x + 8;
        int centerY = GameEngine.actors[GameEngine.activeActor].y - 8;
        GameEngine.scene.centerView(centerX, centerY);
        Navigator.play(BattleScene.bgmId, -1);

        for (int i = 0; i < GameEngine.party.length; i++) {
            if (GameEngine.members[GameEngine.party[i]].hp <= 0) {
                GameEngine.members[GameEngine.party[i]].hp = 1;
            }
        }

        setPage((byte) 13);
    }

    /**
     * updateBattleWipe moves to the battle page once the wipe has finished and puts the settings
     * in mode 0.
     */
    private void updateBattleWipe() {
        if (animateWipe()) {
            setPage((byte) 19);
            GameEngine.settings.setMode((byte) 0);
        }
    }

    /**
     * wipeFrame counts frames and must be 0 when the wipe starts. Each column shrinks from 12 px
     * by 3 px per frame after its turn comes. Returns true once, on the frame after the last
     * drawing, and clears wipeFrame and GameEngine.transitioning there.
     */
    static boolean animateWipe() {
        byte rows = (byte) (240 / wipeColumnWidth + 1);
        int step = 3;

        if (wipeFrame <= rows + wipeColumnWidth / step) {
            for (int row = 0; row < rows; row++) {
                if (wipeFrame >= row) {
                    // Once a column's turn has come, its strip moves right by 3 pixels and narrows
                    // by 3 pixels per frame. For example, column 2 at wipeFrame 4 is 6 pixels wide
                    // and starts 6 pixels into its slot. Columns whose turn has not come stay
                    // fully covered.
                    SpriteDrawer.fillArea((byte) 1, BattleScene.viewX + step * (wipeFrame - row) + row * wipeColumnWidth,
                            BattleScene.viewY, Math.max(0, 12 - (wipeFrame - row) * step), 320, true, 20, 0xffffff, 9999);
                } else {
                    SpriteDrawer.fillArea((byte) 1, BattleScene.viewX + row * wipeColumnWidth, BattleScene.viewY,
                            wipeColumnWidth, 320, true, 20, 0xffffff, 9999);
                }
            }
            wipeFrame++;
        } else {
            wipeFrame = 0;
            GameEngine.transitioning = false;
            return true;
        }

        return false;
    }

    /**
     * drawWipe moves to page 15 when the wipe finishes and clears gameData.selection.
     */
    private void drawWipe(Graphics graphics) {
        if (animateWipe()) {
            setPage((byte) 15);
            gameData.selection = 0;
        }
    }

    /**
     * drawList draws one page of perPage lines. Any cursor outside the page range wraps into it,
     * for example -1 with 3 pages becomes 2. lastPointer keeps the page count for the paging keys.
     */
    public void drawList(int x, int y,
                         String[] items, int perPage, int color, int highlight) {
        lastPointer = (items.length - 1) / perPage + 1;
        if (cursor >= lastPointer || cursor < 0) {
            cursor = (cursor + lastPointer) % lastPointer;
        }

        int first = cursor * perPage;

        for (int i = 0; i < perPage; i++) {
            if (first + i < items.length) {
                SpriteDrawer.drawText((byte) 4, items[first + i], x, y + i * 22, 36, color, highlight);
            } else {
                return;
            }
        }
    }

    /**
     * drawAboutPage shows creditLines in the standard panel. The "<<" and ">>" markers are shown
     * only when a previous or next page exists.
     */
    private void drawAboutPage(int x, int y, int depth) {

        resetView();
        int frameX = x + (240 - 176) / 2;
        int frameY = y + (320 - 204) / 2;
        drawPanelFrame(frameX, frameY, depth);
        drawHeaderBar(frameY + 2, 13, depth, 80);

        drawList(frameX + 8, frameY + 50, creditLines, 6, colorCream, depth);

        if (cursor != 0) {
            SpriteDrawer.drawText((byte) 4, "<<", frameX + 88 - 4, frameY + 200, 40, paintCount % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }
        if (cursor != lastPointer - 1) {
            SpriteDrawer.drawText((byte) 4, ">>", frameX + 88 + 4, frameY + 200, 36, paintCount % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }
        drawArrows(x, y, -1, 1, false);
    }

    /**
     * Row 0 of offsets gives the bottom corners for flipped false, and row 1 the two positions
     * beside the panel for flipped true. leftIndex and rightIndex pick the 11-pixel or the
     * 14-pixel arrow clip, and -1 hides that side.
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
            SpriteDrawer.drawClip(0x148, x + offsets[flipped ? 1 : 0][0], y + offsets[flipped ? 1 : 0][1], arrows[leftIndex], 36,
                    (byte) 0, 9999);
        }
        if (rightIndex != -1) {
            SpriteDrawer.drawClip(0x148, x + offsets[flipped ? 1 : 0][2], y + offsets[flipped ? 1 : 0][3], arrows[rightIndex], 36,
                    (byte) 0, 9999);
        }
    }

    /**
     * With 18 help lines and 6 per page there are 3 pages. cursor wraps into 0..2 before the lines
     * are drawn.
     */
    private void drawHelpPage(int x, int y, int depth) {
        resetView();

        int frameX = x + (240 - 176) / 2;
        int frameY = y + (320 - 204) / 2;
        drawPanelFrame(frameX, frameY, depth);
        drawHeaderBar(frameY + 2, 12, depth, 80);

        lastPointer = (storyLines.length - 1) / linesPerPage + 1;
        if (cursor >= lastPointer || cursor < 0) {
            cursor = (cursor + lastPointer) % lastPointer;
        }

        int first = cursor * linesPerPage;

        for (int i = 0; i < linesPerPage; i++) {
            if (first + i < storyLines.length) {
                SpriteDrawer.drawText((byte) 4, storyLines[first + i], frameX + 8, frameY + 50 + i * 22, 36, colors[colorIndex[first + i]], 1);
            } else {
                break;
            }
        }
        if (cursor != 0) {
            SpriteDrawer.drawText((byte) 4, "<<", frameX + 88 - 4, frameY + 200, 40, paintCount % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }

        if (cursor != lastPointer - 1) {
            SpriteDrawer.drawText((byte) 4, ">>", frameX + 88 + 4, frameY + 200, 36, paintCount % 3 == 0 ? 0xFFFFFF : 0xFF0000, 9100);
        }
        drawArrows(x, y, -1, 1, false);
    }

    /**
     * drawVolume fills the slider to 140 * volume / 100 pixels, so volume 60 gives 84. The page-4
     * keys change the volume in steps of 20.
     */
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

        SpriteDrawer.drawText((byte) 4, "\u97F3\u91CF", x + 240 / 2, sliderY - 10, 33, 0x00000, depth);
        SpriteDrawer.drawRoundRect((byte) 0, sliderX, sliderY,
                sliderWidth * Navigator.volume / 100,
                sliderHeight, 2, 2, true, 20, 0, depth);
        SpriteDrawer.drawRoundRect((byte) 0, sliderX, sliderY,
                sliderWidth - 1, sliderHeight - 1, 2, 2, false, 20, 0x888585, depth);
        SpriteDrawer.drawText((byte) 4, "\u5C0F", sliderX, sliderY + 10, 17, 0, depth);
        SpriteDrawer.drawText((byte) 4, "\u5927", sliderX + sliderWidth, sliderY + 10, 17, 0, depth);
        drawArrows(x, y, -1, 1, false);
    }

    /**
     * rect holds the cursor, the first visible row, the list size and the number of visible rows.
     * For example, {5, 3, 4, 4} becomes cursor 3 and offset 0, and an empty list gives 0 and 0.
     */
    public void clampScroll(int[] rect) {
        if (rect[0] >= rect[2]) {
            rect[0] = Math.max(0, rect[2] - 1);
        }
        if (rect[1] + rect[3] > rect[2]) {
            rect[1] = Math.max(0, rect[2] - rect[3]);
        }
    }

    /**
     * isAtLevelCap is false whenever levelCap is 99 or more. Otherwise it is true as soon as any
     * party member has reached the cap.
     */
    boolean isAtLevelCap() {
        if (Config.levelCap < 99) {
            for (int i = 0; i < GameEngine.party.length; i++) {
                if (GameEngine.members[GameEngine.party[i]].level >= Config.levelCap) {

                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public void keyPressed(int keyCode) {
        // In mode 9 every key but -7 is ignored. -7 restores the mode saved in stateBeforeHide before
        // the engine handles the key.
        if (state == 9) {
            if (keyCode == -7) {
                state = stateBeforeHide;
                gameData.handleKey(keyCode);
                // The literal 0xFFFFFFFE is the int -2, so the sound resumes only when the
                // restored page is -1 or above.
                if (state > 0xFFFFFFFE) {
                    Navigator.resumeSound(volumeBeforeHide);
                }
            }
            return;
        }
        if (tutorialRunning) {
            handleFireKey(keyCode);
            return;
        }
        handleKeyAction(keyCode);
    }

    /**
     * Dispatches one key press by state. Digit codes follow Canvas: 50/56/52/54 are
     * KEY_NUM2/8/4/6, 53 is KEY_NUM5, 42 is KEY_STAR and 48 is KEY_NUM0. Each negative code is
     * paired with one of these.
     */
    public void handleKeyAction(int key) {
        // Keys are ignored entirely while busyCount or keyDelay is positive. These checks
        // come before the pause handling, so they also block unpausing.
        if(busyCount>0){
            return;
        }
        if(keyDelay>0){
            return;
        }
        // While a message is held at step 3, any key lets it slide out. At any other step the key
        // is dropped, and it never reaches the page below.
        if (paused) {
			if (scrollStep == 3)
				scrollStep = 4;
			return;
		} else {
			if (key == -5 || key == 53 || key == -6)
				fullScreen = true;
			// fireHeld stays set until keyReleased, for every key that gets this far.
			fireHeld = true;
		}
        switch(state){
            // Page -52: fire opens the more-games link and -7 goes to the main menu.
            case -52:
                switch (key)
                {
                case -6:
                case -5:
                case 53:
                    GameMIDlet.instance.openMoreGames();
                    break;
                case -7:
                    setPage((byte)2);
                    break;
                }
                break;
            case -2:
                {
                    switch (key)
                    {
                    case -6:
                    case 53:
                    case -5:
                        Navigator.play(Navigator.titleMusic, -1);
                        setPage((byte)-1);
                        break;

                    case -7:
                        // Declining sound sets the volume to 0 before the music starts, so the
                        // title track plays silently.
                        Navigator.setVolume(0);
                        Navigator.play(Navigator.titleMusic, -1);
                        setPage((byte)-1);
                        break;
                    }
                    break;
                }
            // Page -51: either choice exits. The fire keys open the more-games link first.
            case -51:
                switch (key)
                {
                case -6:
                case -5:
                case 53:
                    GameMIDlet.instance.openMoreGames();
                    GameMIDlet.exit();
                    break;
                case -7:
                    GameMIDlet.exit();
                    break;
                }
                break;
            case -5:
                {
                    KeyHandler.handleKey(key);
                    break;
                }
            case -50:
                {
                    switch (key)
                    {
                    case -6:
                    case 53:
                    case -5:
                        // Confirming returns to the page that was showing before the exit prompt.
                        // -7 goes on to the exit offer.
                        setPage(lastPage);
                    
                        break;
                    case -7:
                        setPage((byte)-51);
                        break;
                    default:
                        break;
                    }
                    break;
                }
            case 0:
                switch (key)
                {
                case -6:
                    setPage((byte)2);
                    break;
                }
                break;
            case 100:
                {
                    switch (key)
                    {
                    case -6:
                               // Page 100: -6 abandons to the main menu, and -7 or fire returns to
                               // the page the prompt was opened from.
                               setPage((byte)2);
                        break;
                    case -7:
                    case -5:
                    case 53:
                        setPage(lastPage);

                        break;
                    }
                    break;
                }

            case 3:
                switch (key)
                {
                case -1:
                case 50:
                    // Wraps over the four optionLabels entries.
                    cursor = (cursor == 0) ? (optionLabels.length - 1) : (cursor - 1);
                    break;
                case -2:
                case 56:
                    cursor = (cursor == optionLabels.length - 1) ? 0 : (cursor + 1);
                    break;
                case -6:
                case 53:
                case -5:
                    switch (cursor)
                    {
                    case 0:
                        // The save entry always starts on slot 0 before opening page 27.
                        saveSlot = 0;
                        setPage((byte)27);
                        break;
                    case 1:
                        setPage((byte)5);
                        break;
                    case 2:
                        setPage((byte)4);
                        break;
                    case 3:
                        setPage((byte)100);
                        break;
                    }
                    break;
                case -11:
                case -7:
                    setPage((byte)29);
                    break;
                }
                break;
            //音量调节
            case 4:
                {
                    switch (key)
                    {
                    case -3:
                    case 52:
                        // Navigator.setVolume is given volume plus or minus 20. The shown code
                        // does no clamping here.
                        Navigator.setVolume(Navigator.volume - 20);
                        Navigator.play(Navigator.menuSound, -1);
                        break;
                    case -4:
                    case 54:
                        Navigator.setVolume(Navigator.volume + 20);
                        Navigator.play(Navigator.menuSound, -1);
                        break;
                    case -11:
                    case -7:
                        setPage(lastPage);
                        break;
                    }
                    break;
                }
            case 5:
            case 6:
                switch (key)
                {
                case -3:
                case 52:
                    // Paging stops at 0 and lastPointer - 1 instead of wrapping.
                    if (cursor > 0)
                        cursor--;
                    break;
                case -4:
                case 54:
                    if (cursor < lastPointer - 1)
                        cursor++;
                    break;
                case -7:
                    setPage(lastPage);
                    break;
                }
                break;
            case 8:
                {
                    // Any key on the game-over page returns to the main menu through page 18.
                    setPage((byte) 18);
                    break;
                }
            case 19:
                GameEngine.battle.handleKey(key);
                break;
            case 21:
                switch (key)
                {
                case 53:
                case -5:
                    advancePressed = true;
                    break;
                }
                break;
            case 25:
                {
                    switch (key)
                    {
                    case -6:
                        
                        // The credits can be skipped with -6 only once they have scrolled their
                        // full length.
                        if(creditsDone){
                            setPage((byte)7);
                        }
                        break;
                    }
                    break;
                }
            case 29:
                {
                    switch (key)
                    {
                    case -1:
                    case 50:

                        // Wraps over the eight menuItems entries. Each index 0..7 has its own case
                        // below.
                        menuCursor = (byte)((menuCursor == 0) ? (menuItems.length - 1) : (menuCursor - 1));
                        break;
                    case -2:
                    case 56:
                        menuCursor = (byte)((menuCursor == menuItems.length - 1) ? 0 : (menuCursor + 1));
                        break;
                    case -6:
                    case 53:
                    case -5:
                        switch (menuCursor)
                        {
                        case 1:
                            setPage((byte) 30);
                            // The equipment page starts on slot 0 of the first party member.
                            equipSlot = 0;
                            GameEngine.memberIndex = 0;
                            break;
                        case 0:

                            setPage((byte) 33);
                            GameEngine.memberIndex = 0;
                           
                            break;
                        case 2:
                            setPage((byte) 31);
                            activeTab = 0;
                            // The bag opens on tab 0 with the item list installed.
                            setLists(GameEngine.itemBag, GameEngine.itemDefs);
                            break;
                        case 3:
                           
                            setPage((byte) 32);
                            skillCursor = 0;
                            scrollOffset = 0;
                            GameEngine.memberIndex = 0;
                            break;

                        case 4:
                            // Flags.values[222] unlocks the talent page here, and the artifact
                            // shop on page 46. Flags.values[206] unlocks the artifact slots.
                            if (Flags.values[222] == 0)
                            {
                                setMessage("功能尚未开启");
                            }
                            else
                            {
                                setPage((byte) 47);
                                GameEngine.memberIndex = 0;
                               
                                talentCursor = 0;
                            }
                            break;
                        case 5:
                            if (Flags.values[206] == 0)
                            {
                                setMessage("功能尚未开启");
                            }
                            else
                            {
                                setPage((byte) 55);
                                hoverIndex = 0;
                            }
                            break;
                        case 6:
                            setPage((byte) 34);
                            activeList = GameEngine.tabOneIds;
                            subTab = 0;
                            questCursor = 0;
                            scrollOffset = 0;
                            // The text of the first entry is parsed up front, so page 34 opens
                            // with questGlyphs already filled.
                            if (activeList != null)
                                parseTextTable(DrawTables.questTexts[activeList[questCursor]][1], questGlyphs);
                       
                            break;
                        case 7:
                            setPage((byte)3);
                            break;
                        }
                        break;

                    case -7:
                        setPage((byte)28);
                        // -7 opens map play through the one-step please-wait page.
                        nextPage = 7;
                        break;
                    }
                    break;
                }
            case 10:
            
                switch (key)
                {
                case 53:
                case -5:
                    advancePressed = true;
                    break;
                }
                
                break;
            case 11:
                {
                    switch (key)
                    {
                    case -1:
                    case 50:
                        // The choice index is clamped, not wrapped, at both ends of choiceOptions.
                        selectedIndex = Math.max(selectedIndex - 1, 0);
                        break;
                    case -2:
                    case 56:
                        selectedIndex = Math.min(selectedIndex + 1, choiceOptions.length - 1);
                        break;
                    case -6:
                    case 53:
                    case -5:
                        // Fire leaves with selectedIndex still on the highlighted option, for
                        // whatever reads it once map play resumes.
                        setPage((byte)7);
                        break;
                    case -7:
                        // Key -7 leaves only when choiceCancelable is set, and it clears the selection
                        // to -1 on the way out.
                        if (choiceCancelable)
                        {
                            setPage((byte)7);
                            selectedIndex = -1;
                        }
                        break;
                    }
                    break;
                }
            
            case 12:
            case 27:
                switch (key)
                {
                    // No break here: up falls through into down, so both keys toggle saveSlot
                    // between records 0 and 1.
                    case -1:
                    case 50:
                        
                    case -2:
                    case 56:
                        if (!busy)
                        {
                            saveSlot = (byte)((saveSlot == 0) ? 1 : 0);
                        }
                        break;
                    case -6:
                    case 53:
                    case -5:
                        if (state == 12)
                        {
                            // Saving only raises busy. drawSlotScreen then drives saveGame one
                            // step per frame until it completes.
                            busy = true;
                        }
                        else if (state == 27)
                        {
                            // A full load that succeeds starts the game on the map loading page.
                            // Otherwise an error message appears.
                            if (loadRecord(saveSlot, true)) {
                                GameEngine.gameStarted = true;
                                setPage((byte)1);
                            }
                            else
                            {
                                setMessage("无效记录");
                            }
                        }
                        break;
                    case -7:
                        if (!busy)
                        {
                            setPage(lastPage);
                        }
                        break;
                }
                break;
            case 7:

                    // On the map every key goes to the engine first. The menu keys below act only
                    // while Flags.inputEnabled is set, and the quest and party menus only on maps
                    // with menuEnabled.
                    gameData.handleKey(key);
                    if (Flags.inputEnabled)
                    {
                        switch (key)
                        {
                        case 42:

                            if (GameEngine.maps[GameEngine.mapIndex].menuEnabled)
                            {
                                setPage((byte) 28);
                                nextPage = 34;
                                activeList = GameEngine.tabOneIds;
                                subTab = 0;
                                questCursor = 0;
                                scrollOffset = 0;
                                if (activeList != null)
                                    parseTextTable(DrawTables.questTexts[activeList[questCursor]][1], questGlyphs);
                            }
                            break;

                        case -6:

                            if (GameEngine.maps[GameEngine.mapIndex].menuEnabled)
                            {
                                setPage((byte) 28);
                                nextPage = 29;
                                menuCursor = 0;
                            }
                            break;
                        case -7:
                            // The right soft key opens the mall (tutorialTexts: 右键商城).
                            setPage((byte) 46);
                            break;
                        case 48:

                            // The 0 key toggles encounters only after
                            // Inventory.noEncounterUnlocked is set.
                            if (Inventory.noEncounterUnlocked) {
                                if (GameEngine.noEncounter){
                                    GameEngine.noEncounter = false;
                                    setMessage("不遇敌关闭");
                                }
                                else
                                {
                                    GameEngine.noEncounter = true;
                                    setMessage("不遇敌开启");
                                }
                            }
                            break;
                        }
                    }
                break;

            case 2:
                
                switch (key)
                {
                    case -3:
                    case 52:
                        // The main menu cursor wraps over its seven entries, 0 to 6.
                        cursor = (cursor == 0) ? 6 : (cursor - 1);
                        break;
                    case -4:
                    case 54:
                        cursor = (cursor == 6) ? 0 : (cursor + 1);
                        break;
                    case -6:
                    case 53:
                    case -5:
                        switch (cursor)
                        {
                        case 0:
                            // A new game resets gameData, goes to map loading and marks the game
                            // as started.
                            this.gameData.reset();
                            setPage((byte)1);
                             GameEngine.gameStarted = true;
                            
                            break;
                        case 1:
                            //读档
                            saveSlot = 0;
                            setPage((byte)27);
                            break;
                        case 2:
                            //退出
                            GameMIDlet.instance.openMoreGames();
                            GameMIDlet.exit();
                            break;
                        case 3:
                             setPage((byte)4);
                            break;
                        case 4:
                            setPage((byte)5);
                            break;
                        case 5:
                            setPage((byte)6);
                            break;
                        case 6:
                            setPage((byte)-50);
                            
                            break;
                        }
                        break;
                }
                break;
            case 40:
                switch (key)
                {
                case -1:
                case 50:
                    // pickIndex moves only inside the candidate list. scrollOffset follows it so
                    // that it stays within the four visible rows.
                    if (pickIndex - 1 >= 0)
                    {
                        pickIndex--;
                        if (pickIndex < scrollOffset)
                            scrollOffset--;
                    }
                    break;
                case -2:
                case 56:
                    if (pickIndex + 1 < equipCandidates.length)
                    {
                        pickIndex++;
                        if (pickIndex >= scrollOffset + 4)
                            scrollOffset++;
                    }
                    break;
                case -7:
                    setPage((byte) 30);
                    break;
                case -6:
                case 53:
                case -5:
                    // Row 0 of equipCandidates is the unequip entry. Every other row equips the
                    // equipment item whose list index is stored there.
                    short entryId = equipCandidates[pickIndex];
                    if (pickIndex == 0)
                    {
                        // equipSlot (0..3) picks which slot of the current member is changed.
                        GameEngine.members[GameEngine.party[GameEngine.memberIndex]].unequip(equipSlot);
                    }
                    else
                    {
                        // entryId is a position in GameEngine.equipment taken from
                        // equipCandidates, not a definition id.
                        GameEngine.members[GameEngine.party[GameEngine.memberIndex]].equip((short[])GameEngine.equipment.elementAt(entryId), equipSlot);
                    }
                    setPage((byte) 30);
                    break;
                }
                break;

            case 30:
                switch (key)
                {
                case -1:
                case 50:
                    equipSlot = (byte)((equipSlot == 0) ? 3 : (equipSlot - 1));
                    break;
                case -2:
                case 56:
                    equipSlot = (byte)((equipSlot == 3) ? 0 : (equipSlot + 1));
                    break;
                case 48:
                    // The 0 key moves to the next party member and wraps, and the slot goes back
                    // to 0.
                    GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                    equipSlot = 0;
                    break;
                case -11:
                case -7:
                    setPage((byte) 29);
                    break;
                case -6:
                case 53:
                case -5:
                    // Candidates are collected before the page opens, so drawEquipSelectPanel
                    // always has a list holding at least the unequip row.
                    collectEquipCandidates(selectedSlotType());
                    setPage((byte) 40);
                    pickIndex = 0;
                    this.scrollOffset = 0;
                    break;
                }
                break;
            case 32:
                {
                    // count is the number of skills of the shown member, 0 when the member has
                    // none, and it limits the down key.
                    int count = 0;
                    Config member = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                    if (member.skills != null)
                    {
                        count = member.skills.length;
                    }
                    switch (key)
                    {
                    case 48:
                        GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                        skillCursor = 0;
                        scrollOffset = 0;
                        this.resetScroll();
                        break;
                    case -1:
                    case 50:
                        if (skillCursor - 1 >= 0)
                        {
                            skillCursor--;
                            if (skillCursor < scrollOffset)
                                scrollOffset--;
                            this.resetScroll();
                        }
                        break;
                    case -2:
                    case 56:
                        if (skillCursor + 1 < count)
                        {
                            skillCursor++;
                            if (skillCursor >= scrollOffset + 3)
                                scrollOffset++;
                            this.resetScroll();
                        }
                        break;
                    case -11:
                    case -7:
                        setPage((byte) 29);
                        break;
                    case -6:
                    case 53:
                    case -5:
                        member = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                        if (member.skills != null)
                        {
                            selectSkill(member.skills[skillCursor]);
                        }
                        break;
                    }
                    break;
                }
            case 31:
                switch (key)
                {
                    case -1:
                    case 50:
                        if (listCursor - 1 >= 0)
                        {
                            listCursor--;
                            if (listCursor < this.scrollOffset)
                                this.scrollOffset--;
                            this.resetScroll();
                        }
                        break;
                    case -2:
                    case 56:
                        // The down limit depends on the tab: equipment on tab 1, gems on tab 2,
                        // and the installed list on tabs 0 and 3.
                        int listSize = 0;
                        switch (activeTab)
                        {
                        case 1:
                        
                            listSize = GameEngine.equipment.size();

                            break;
                        case 2:
                         
                            listSize = GameEngine.gems.size();
                            break;
                        default:
                            listSize = itemList.size();
                            break;
                        }

                        if (listCursor + 1 < listSize)
                        {
                            listCursor++;
                            if (listCursor >= this.scrollOffset + 4)
                                this.scrollOffset++;
                            this.resetScroll();
                        }
                        break;
                    case -4:
                    case 54:
                        // Switching tabs wraps over 0..3. Tabs 0 and 3 install their own lists,
                        // and tabs 1 and 2 read engine lists directly, so only the cursor is reset
                        // for them.
                        activeTab = (byte)((activeTab + 1 < 4) ? (activeTab + 1) : 0);              
                            switch (activeTab)
                            {
                            case 0:
                                setLists(GameEngine.itemBag, GameEngine.itemDefs);
                                break;
                            case 1:
                            case 2:
                                listCursor = 0;
                                this.scrollOffset = 0;
                                break;
                            case 3:
                                setLists(GameEngine.questItems, GameEngine.questItemDefs);
                                break;
                            }
                            this.resetScroll();
                        break;
                    case -3:
                    case 52:
                        activeTab = (byte)((activeTab - 1 >= 0) ? (activeTab - 1) : 3);
                            switch (activeTab)
                            {
                            case 0:
                                setLists(GameEngine.itemBag, GameEngine.itemDefs);
                                break;
                            case 1:
                            case 2:
                                listCursor = 0;
                                this.scrollOffset = 0;
                                break;
                            case 3:
                                setLists(GameEngine.questItems, GameEngine.questItemDefs);
                                break;
                            }
                            this.resetScroll();
                        break;
                    case -11:
                    case -7:

                        setPage((byte) 29);
                        break;
                    case -6:
                    case 53:
                    case -5:
                            switch (activeTab)
                            {
                            case 0:
                                // Only tab 0 acts on fire, and only when the bag is not empty.
                                if (GameEngine.itemBag.size() > 0)
                                {
                                    useItemById(((short[])GameEngine.itemBag.elementAt(listCursor))[0]);
                                }
                                break;
                            }
                        break;
                }
                break;
            case 34:
                switch (key)
                {
                case -1:
                case 50:
                    // Every place that sets activeList also sets questCursor to 0, so a null list
                    // always returns here before being read.
                    if (questCursor <= 0)
                        return;
                    questCursor--;
                    if (questCursor < scrollOffset)
                        scrollOffset--;
                    parseTextTable(DrawTables.questTexts[activeList[questCursor]][1], questGlyphs);
                    break;
                case -2:
                case 56:
                    if (activeList == null)
                        return;
                    if (questCursor >= activeList.length - 1)
                        return;
                    questCursor++;
                    // The text list shows 3 rows. Each move re-parses the entry's text into
                    // questGlyphs so the shown text matches the cursor.
                    if (questCursor >= scrollOffset + 3)
                        scrollOffset++;
                    parseTextTable(DrawTables.questTexts[activeList[questCursor]][1], questGlyphs);
                    break;
                case -3:
                case 52:
                    // Both the left and the right key flip between the two sub tabs, since there
                    // are only two.
                    subTab = (byte)((subTab + 1) % 2);
                    questCursor = 0;
                    scrollOffset = 0;
                    activeList = (subTab == 0) ? GameEngine.tabOneIds : GameEngine.tabTwoIds;
                    if (activeList != null)
                        parseTextTable(DrawTables.questTexts[activeList[questCursor]][1], questGlyphs);
                    break;
                case -4:
                case 54:
                    subTab = (byte)((subTab + 1) % 2);
                    questCursor = 0;
                    scrollOffset = 0;
                    activeList = (subTab == 0) ? GameEngine.tabOneIds : GameEngine.tabTwoIds;
                    if (activeList != null)
                        parseTextTable(DrawTables.questTexts[activeList[questCursor]][1], questGlyphs);
                    break;
                case -7:
                    setPage((byte) 29);
                    break;
                case 42:
                    setPage((byte) 7);
                    break;
                }
                break;
            case 33:
                switch (key)
                {
                case 48:
                    GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                    break;
                case -7:
                    setPage((byte) 29);
                    break;
                }
                break;
            case 46:
                switch (key)
                {
                case -1:
                case 50:
                    // The mall cursor runs from 0 to itemCategories.length. The extra last row is
                    // the artifact shop.
                    cursor = (cursor == 0) ? itemCategories.length : (cursor - 1);
                    break;
                case -2:
                case 56:
                    cursor = (cursor == itemCategories.length) ? 0 : (cursor + 1);
                    break;
                case -6:
                case 53:
                case -5:
                   
                    if (cursor == itemCategories.length)
                    {
                        if (Flags.values[222] == 0)
                        {
                            setMessage("功能尚未开启");
                        }
                        else
                        {
                            setPage((byte) 63);
                            this.scrollOffset = 0;
                        }
                    }
                    else if (ItemTable.activate(itemCategories[cursor]))
                    {
                        // ItemTable.activate returning true for category 6 while isAtLevelCap()
                        // holds shows the level cap message.
                        if (itemCategories[cursor] == 6 && isAtLevelCap())
                        {
                            setMessage("等级已达上限！");
                        }
                       
                    }
                    break;
                case -7:
                    setPage((byte) 7);
                    break;
                }
                break;
            //天赋格为3行5列
            case 47:
                switch (key)
                {
                case -7:
                    setPage((byte) 29);
                    break;
                case -6:
                case 53:
                case -5:
                    setPage((byte) 48);
                    break;
                case -4:
                case 54:
                    // Right moves one column on (+5) and wraps from column 2 to column 0, so 12
                    // becomes 2. Left does the reverse. Up and down wrap within a column of five.
                    talentCursor = (talentCursor >= 10) ? (talentCursor - 10) : (talentCursor + 5);
                    resetScroll();
                    break;
                case -3:
                case 52:
                    talentCursor = (talentCursor < 5) ? (talentCursor + 10) : (talentCursor - 5);
                    resetScroll();
                    break;
                case -2:
                case 56:
                    talentCursor = (talentCursor % 5 == 4) ? (talentCursor - 4) : (talentCursor + 1);
                    resetScroll();
                    break;
                case -1:
                case 50:
                    talentCursor = (talentCursor % 5 == 0) ? (talentCursor + 4) : (talentCursor - 1);
                    resetScroll();
                    break;
                case 42:
                    // The help key restarts the talent tutorial on the first cell.
                    startTutorial(0);
                    tutorialWait = 1;
                    talentCursor = 0;
                    resetScroll();
                    break;
                case 48:
                    GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                    talentCursor = 0;
                    resetScroll();
                    break;
                }
                break;
            case 48:
                switch (key)
                {
                case -7:
                    setPage((byte) 47);
                    break;
                case -6:
                case 53:
                case -5:
                    {
                        // The checks run in order: already at the maximum, previous row of the
                        // column not full, potential below row + 1. Any failure shows a message.
                        // Either way the page returns to 47.
                        Config member = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                        if (member.talents[talentCursor][1] == GameEngine.talentDefs[member.talents[talentCursor][0]].maxLevel)
                        {
                            setMessage("等级已达最大！");
                        }
                        //同一行中前一格需先升满
                        else if (talentCursor % 5 != 0 && GameEngine.talentDefs[member.talents[talentCursor - 1][0]].maxLevel != member.talents[talentCursor - 1][1])
                        {
                            // This branch is reached only when talentCursor % 5 != 0, so
                            // talentCursor - 1 never drops below 0 or reaches into the previous
                            // group.
                            setMessage(new StringBuffer().append("需要：#B").append(GameEngine.talentDefs[member.talents[talentCursor - 1][0]].name)
                                    .append("#A").append(GameEngine.talentDefs[member.talents[talentCursor - 1][0]].maxLevel).append("级").toString());
                        }
                        else if (member.potential < talentCursor % 5 + 1)
                        {
                            setMessage("潜力点不足！");
                        }
                        else
                        {
                            upgradeTalent(member);
                        }
                        setPage((byte) 47);
                    }
                    break;
                }
                break;
            case 49:
                switch (key)
                {
                case -7:
                    setPage((byte) 31);
                    break;
                case -6:
                case 53:
                case -5:
                    {
                        // Targeting mode 1 applies the item to targetMember only. Mode 2 applies
                        // it to every member that can use it and fails only if none can. Either
                        // failure returns before the item is consumed.
                        switch (targetMode)
                        {
                        case 1:
                            if (!GameEngine.members[GameEngine.party[targetMember]].canUseItem(selectedId))
                            {
                                setMessage("#B状态已满！");
                                return;
                            }
                            GameEngine.members[GameEngine.party[targetMember]].useItem(selectedId);
                            setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemDefs[selectedId].name).toString());
                            break;
                        case 2:
                            {
                                boolean used = false;
                                for (int i = 0; i < GameEngine.party.length; i++)
                                {
                                    if (GameEngine.members[GameEngine.party[i]].canUseItem(selectedId))
                                    {
                                        used = true;
                                        GameEngine.members[GameEngine.party[i]].useItem(selectedId);
                                    }
                                }
                                if (!used)
                                {
                                    setMessage("#B状态已满！");
                                    return;
                                }
                                setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemDefs[selectedId].name).toString());
                                break;
                            }
                        }
                        // The item is removed only after a successful use. removeItem's result
                        // decides whether the target page closes.
                        boolean emptied = GameEngine.removeItem(GameEngine.itemBag, selectedId, 1);
                        int[] scrollState = new int[] { listCursor, scrollOffset, GameEngine.itemBag.size(), 4 };
                        clampScroll(scrollState);
                        listCursor = scrollState[0];
                        scrollOffset = scrollState[1];
                        if (emptied)
                        {
                            setPage((byte) 31);
                        }
                    }
                    break;
                case -4:
                case 54:
                    if (targetMode == 1)
                    {
                        targetMember = (targetMember + 1) % GameEngine.party.length;
                    }
                    break;
                case -3:
                case 52:
                    if (targetMode == 1)
                    {
                        targetMember = (targetMember + GameEngine.party.length - 1) % GameEngine.party.length;
                    }
                    break;
                }
                break;
            case 50:
                switch (key)
                {
                case -7:
                    setPage((byte) 32);
                    break;
                case -6:
                case 53:
                case -5:
                    {
                        Config caster = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                        // The discount is a percentage, and the integer division truncates. For
                        // example, cost 15 with costDiscount 30 gives 15 * 70 / 100 = 10.
                        int cost = GameEngine.skills[selectedId].cost * (100 - costDiscount) / 100;
                        // The MP check uses the discounted cost. caster.mp is reduced only after a
                        // heal actually happened.
                        if (caster.mp < cost)
                        {
                            setMessage("#B法力不足！");
                            return;
                        }
                        switch (targetMode)
                        {
                        case 1:
                            {
                                Config target = GameEngine.members[GameEngine.party[targetMember]];
                                if (!target.canHeal(selectedId))
                                {
                                    setMessage("#B生命已满！");
                                    return;
                                }
                                target.healBy(caster, selectedId);
                                break;
                            }
                        case 2:
                            {
                                boolean healed = false;
                                for (int i = 0; i < GameEngine.party.length; i++)
                                {
                                    Config target = GameEngine.members[GameEngine.party[i]];
                                    if (target.canHeal(selectedId))
                                    {
                                        target.healBy(caster, selectedId);
                                        healed = true;
                                    }
                                }
                                if (!healed)
                                {
                                    setMessage("#B生命已满！");
                                    return;
                                }
                                break;
                            }
                        }
                        caster.mp -= cost;
                    }
                    break;
                case -4:
                case 54:
                    if (targetMode == 1)
                    {
                        targetMember = (targetMember + 1) % GameEngine.party.length;
                    }
                    break;
                case -3:
                case 52:
                    if (targetMode == 1)
                    {
                        targetMember = (targetMember + GameEngine.party.length - 1) % GameEngine.party.length;
                    }
                    break;
                }
                break;
            case 62:
                switch (key)
                {
                case -6:
                case 53:
                case -5:
                    // confirmPurchase checks the fixed price and either unlocks the artifact or
                    // shows the shortage message.
                    confirmPurchase();
                    break;
                case -7:
                    setPage((byte) 63);
                    break;
                }
                break;
            case 38:
                switch (key)
                {
                case -1:
                case 50:
                    if (listCursor - 1 >= 0)
                    {
                        listCursor--;
                        if (listCursor < this.scrollOffset)
                        {
                            this.scrollOffset--;
                        }
                        this.resetScroll();
                    }
                    break;
                case -2:
                case 56:
                    if (listCursor + 1 < itemList.size())
                    {
                        listCursor++;
                        if (listCursor >= this.scrollOffset + 5)
                        {
                            this.scrollOffset++;
                        }
                        this.resetScroll();
                    }
                    break;
                case -7:
                    setPage((byte) 7);
                    break;
                case -6:
                case 53:
                case -5:
                    // The quantity dialog is set up for the highlighted entry before page 39 is
                    // shown.
                    selectBuyItem(listCursor);
                    setPage((byte) 39);
                    break;
                }
                break;
            case 39:
                switch (key)
                {
                case -1:
                case 50:
                    // These flags are only set here. drawQuantityDialog changes the quantity each
                    // frame while one is held, and keyReleased clears both.
                    increasePressed = true;
                    break;
                case -2:
                case 56:
                    decreasePressed = true;
                    break;
                case -7:
                    setPage((byte) 38);
                    break;
                case -6:
                case 53:
                case -5:
                    // Buying returns to the shop list, whether or not the purchase went through.
                    buyItem(100);
                    setPage((byte) 38);
                    break;
                }
                break;
            case 57:
                switch (key)
                {
                case -1:
                case 50:
                    if (listCursor - 1 >= 0)
                    {
                        listCursor--;
                        if (listCursor < this.scrollOffset)
                        {
                            this.scrollOffset--;
                        }
                        this.resetScroll();
                    }
                    break;
                case -2:
                case 56:
                    if (listCursor + 1 < itemList.size())
                    {
                        listCursor++;
                        if (listCursor >= this.scrollOffset + 5)
                        {
                            this.scrollOffset++;
                        }
                        this.resetScroll();
                    }
                    break;
                case -7:
                    setPage((byte) 7);
                    break;
                case -6:
                case 53:
                case -5:
                    // An empty sale list cannot open the dialog, because selectSellItem reads the
                    // entry at listCursor.
                    if (itemList.size() > 0)
                    {
                        selectSellItem(listCursor);
                        setPage((byte) 59);
                    }
                    break;
                }
                break;
            case 59:
                switch (key)
                {
                case -1:
                case 50:
                    increasePressed = true;
                    break;
                case -2:
                case 56:
                    decreasePressed = true;
                    break;
                case -7:
                    setPage((byte) 57);
                    break;
                case -6:
                case 53:
                case -5:
                    // Selling stays on page 59 until sellItem switches to page 57. A quantity of 0
                    // sells nothing and keeps the dialog open.
                    sellItem();
                    break;
                }
                break;
            case 60:
                switch (key)
                {
                case -1:
                case 50:
                    if (listCursor - 1 >= 0)
                    {
                        listCursor--;
                        if (listCursor < this.scrollOffset)
                        {
                            this.scrollOffset--;
                        }
                        this.resetScroll();
                    }
                    break;
                case -2:
                case 56:
                    if (listCursor + 1 < GameEngine.gems.size())
                    {
                        listCursor++;
                        if (listCursor >= this.scrollOffset + 4)
                        {
                            this.scrollOffset++;
                        }
                        this.resetScroll();
                    }
                    break;
                case -7:
                    setPage((byte) 7);
                    break;
                case -6:
                case 53:
                case -5:
                    {
                        if (GameEngine.gems.size() > 0)
                        {
                            short[] selected = (short[])GameEngine.gems.elementAt(listCursor);
                            // A gem at level 2 or higher cannot be fused further, and fusion needs
                            // at least three gems in the entry.
                            if (selected[2] >= 2)
                            {
                                setMessage("已达最高级！");
                            }
                            else if (selected[1] < 3)
                            {
                                setMessage("需要数量：#B3");
                            }
                            else
                            {
                                int[] costs = new int[] { 50, 100, 300 };
                                // The fusion cost comes from the gem's fourth field (0..2),
                                // tripled unless modeLevel is 0. For example, selected[3] = 1
                                // costs 100 at modeLevel 0 and 300 otherwise. It is kept in
                                // serviceCost for page 61 to charge.
                                this.serviceCost = (modeLevel == 0 ? 1 : 3) * costs[selected[3]];
                                setPage((byte) 61);
                            }
                        }
                    }
                    break;
                }
                break;
            case 61:
                switch (key)
                {
                case -7:
                    setPage((byte) 60);
                    break;
                case -6:
                case 53:
                case -5:
                    if (GameEngine.money < serviceCost)
                    {
                        onNotEnoughMoney();
                    }
                    else
                    {
                        GameEngine.money -= serviceCost;
                        // At modeLevel 1 fusion always succeeds. Otherwise SpriteDrawer.chance(50)
                        // decides. The fee is paid either way.
                        boolean success = modeLevel == 1 || SpriteDrawer.chance(50);
                        if (success)
                        {
                            // The gem is read again at listCursor before removeGems runs, because
                            // that call changes the list at this position.
                            short[] selected = (short[])GameEngine.gems.elementAt(listCursor);
                            GameEngine.addGem(selected[0], selected[2] + 1, selected[3], 1, false);
                            setMessage("合成#G成功");
                        }
                        else
                        {
                            setMessage("合成#B失败");
                        }
                        // Three gems are removed from the entry at listCursor whether fusion
                        // succeeded or failed, and the cursor is then clamped to the shorter list.
                        GameEngine.removeGems(listCursor, 3);
                        int[] scrollState = new int[] { listCursor, scrollOffset, GameEngine.gems.size(), 4 };
                        clampScroll(scrollState);
                        listCursor = scrollState[0];
                        scrollOffset = scrollState[1];
                        setPage((byte) 60);
                    }
                    break;
                }
                break;
            case 52:
                switch (key)
                {
                case -7:
                    setPage((byte) 51);
                    break;
                case -6:
                case 53:
                case -5:
                    // serviceCost was set on page 51 from the equipment grade and the gem cost, and
                    // is only compared with money here.
                    if (this.serviceCost > GameEngine.money)
                    {
                        onNotEnoughMoney();
                    }
                    else
                    {
                        short[] equipment = (short[])GameEngine.equipment.elementAt(enchantEquipIndex);
                        heating = true;
                        // The gauge speed depends on equipment grade: grades 0 and 1 rise 1 per
                        // frame, 2 and 3 rise 2, and 4 rises 4. Each step divides 100, so
                        // heatLevel lands exactly on 100 for the automatic stop in
                        // drawEnchantPanel.
                        heatStep = (new byte[] { 1, 1, 2, 2, 4 })[GameEngine.equipDefs[equipment[0]].grade];
                        setPage((byte) 51);
                    }
                    break;
                }
                break;
            case 53:
                switch (key)
                {
                case -2:
                case 56:
                    int size = GameEngine.equipment.size();
                    if (listCursor + 1 < size)
                    {
                        listCursor++;
                        if (listCursor >= scrollOffset + 4)
                        {
                            scrollOffset++;
                        }
                    }
                   
                    // The scroll state is reset after every up or down key, even when the cursor
                    // did not move.
                    resetScroll();
                    break;
                case -1:
                case 50:
                    if (listCursor - 1 >= 0)
                    {
                        listCursor--;
                        if (listCursor < scrollOffset)
                        {
                            scrollOffset--;
                        }
                    }
                   
                    resetScroll();
                    break;
                case -7:
                    setPage((byte) 51);
                    break;
                case -6:
                case 53:
                case -5:
                    if (GameEngine.equipment.size() != 0)
                    {
                        enchantEquipIndex = listCursor;
                        // If a gem was already picked and its effect type does not fit the newly
                        // chosen equipment, the gem choice is dropped.
                        if (enchantGemIndex != -1)
                        {
                            short[] skill = (short[])GameEngine.equipment.elementAt(enchantEquipIndex);
                            short[] item = (short[])GameEngine.gems.elementAt(enchantGemIndex);
                            // The check compares the new equipment's slot type with the gem's
                            // effect type through matchesCategory.
                            if (!matchesCategory(GameEngine.equipDefs[skill[0]].slotType, GameEngine.gemDefs[item[0]].effectType))
                            {
                                enchantGemIndex = -1;
                            }
                        }
                    }
                    setPage((byte) 51);
                    break;
                }
                break;
            case 54:
                switch (key)
                {
                case -1:
                case 50:
                    if (listCursor - 1 >= 0)
                    {
                        listCursor--;
                        if (listCursor < scrollOffset)
                        {
                            scrollOffset--;
                        }
                    }
                   
                    resetScroll();
                    break;
                case -2:
                case 56:
                    if (matchingGems == null)
                    {
                        return;
                    }
                    int max = matchingGems.length;
                    if (listCursor + 1 < max)
                    {
                        listCursor++;
                        if (listCursor >= scrollOffset + 4)
                        {
                            scrollOffset++;
                        }
                    }
                    resetScroll();
                    break;
                case -7:
                    setPage((byte) 51);
                    break;
                case -6:
                case 53:
                case -5:
                    if (matchingGems != null)
                    {
                        // matchingGems holds gem-list indices, so enchantGemIndex becomes an index into
                        // GameEngine.gems, not a row on this page.
                        enchantGemIndex = matchingGems[listCursor];
                    }
                    setPage((byte) 51);
                    break;
                }
                break;
            case 51:
                switch (key)
                {
                // Up, left or right and down pick buttons 0, the other of 0 and 1, and 2. None of
                // them does anything while the gauge runs.
                case -1:
                case 50:
                    if (!heating)
                        enchantButton = 0;
                    break;
                case -3:
                case 52:
                case -4:
                case 54:
                    if (!heating)
                        enchantButton = (enchantButton + 1) % 2;
                    break;
                case -2:
                case 56:
                    if (!heating)
                        enchantButton = 2;
                    break;
                case -7:
                    if (!heating)
                    {
                        setPage((byte) 7);
                    }
                    break;
                case -6:
                case 53:
                case -5:
                    switch (enchantButton)
                    {
                    case 0:
                        setPage((byte) 53);
                        listCursor = 0;
                        activeTab = 1;
                        scrollOffset = 0;
                        break;
                    case 1:
                        setPage((byte) 54);
                        listCursor = 0;
                        activeTab = 1;
                        scrollOffset = 0;
                        if (enchantEquipIndex == -1)
                        {
                            // Without chosen equipment, every gem is listed. Otherwise only gems
                            // that fit its slot type are listed.
                            matchingGems = findMatchingIndices(-1);
                        }
                        else
                        {
                            short[] skill = (short[])GameEngine.equipment.elementAt(enchantEquipIndex);
                            matchingGems = findMatchingIndices(GameEngine.equipDefs[skill[0]].slotType);
                        }
                        break;
                    case 2:
                        // While the marker runs, the fire key stops it. enchantButton cannot leave 2
                        // during the run, because the move keys above are ignored then.
                        if (heating)
                        {
                            //按停下时机与60的距离计算加成
                            heating = false;
                            // Stopping the marker: the distance from tick 60 is capped at 40 and
                            // used as a percentage of Formula.spiritCost. For example, heatLevel 75
                            // gives 15, so the bonus is 15% of the gem value; heatLevel 0 or 120
                            // gives 60, capped to 40%.
                            int distance = Math.abs(heatLevel - 60);
                            short[] gem = (short[])GameEngine.gems.elementAt(enchantGemIndex);
                            enchantEquipment((short[])GameEngine.equipment.elementAt(enchantEquipIndex), gem,
                                    Math.min(40, distance) * Formula.spiritCost(gem[3], gem[2]) / 100);
                            // heatLevel is reset after every enchant attempt, so the next run
                            // starts from an empty gauge.
                            heatLevel = 0;
                        }
                        else if (enchantEquipIndex >= 0 && enchantGemIndex >= 0)
                        {
                            short[] gem = (short[])GameEngine.gems.elementAt(enchantGemIndex);
                            short[] equipment = (short[])GameEngine.equipment.elementAt(enchantEquipIndex);
                            // The cost is the equipment grade's price plus the gem's price. It is
                            // kept in serviceCost for page 52.
                            this.serviceCost = PriceTable.equipCosts[GameEngine.equipDefs[equipment[0]].grade] + Formula.gemCosts[gem[3]];
                            setPage((byte) 52);
                        }
                        break;
                    }
                    break;
                case 42:
                    if (!heating)
                    {
                        // The help key starts the enchant tutorial from the equipment button.
                        startTutorial(5);
                        enchantButton = 0;
                        tutorialWait = 1;
                    }
                    break;
                }
                break;
            case 55:
                switch (key)
                {
                case -1:
                case 50:
                    if (hoverIndex != 0)
                    {
                        hoverIndex = 0;
                        blinkTick = 0;
                    }
                    
                    resetScroll();
                    break;
                case -2:
                case 56:
                    if (hoverIndex != 3)
                    {
                        hoverIndex = 3;
                        blinkTick = 0;
                    }
                    resetScroll();
                    break;
                case -3:
                case 52:
                    if (hoverIndex != 1)
                    {
                        hoverIndex = 1;
                        blinkTick = 0;
                    }
                   
                    resetScroll();
                    break;
                case -4:
                case 54:
                    if (hoverIndex != 2)
                    {
                        hoverIndex = 2;
                        blinkTick = 0;
                    }
                   
                    resetScroll();
                    break;
                case -7:
                    setPage((byte) 29);
                    break;
                case -6:
                case 53:
                case -5:
                    setPage((byte) 56);
                    artifactCursor = 0;
                    scrollOffset = 0;
                    break;
                case 42:
                    startTutorial(1);
                    tutorialWait = 1;
                    hoverIndex = 0;
                    break;
                }
                break;
            case 56:
                switch (key)
                {
                case -1:
                case 50:
                    if (artifactCursor - 1 >= 0)
                    {
                        artifactCursor--;
                        if (artifactCursor < scrollOffset)
                            scrollOffset--;
                    }
                    this.resetScroll();
                    break;
                case -2:
                case 56:
                    // artifactCursor runs from 0 to Inventory.states.length. Row 0 clears the slot, and
                    // row n assigns entry n - 1.
                    if (artifactCursor + 1 < Inventory.states.length + 1)
                    {
                        artifactCursor++;
                        if (artifactCursor >= scrollOffset + 4)
                            scrollOffset++;
                    }
                    this.resetScroll();
                    break;
                case -7:
                    setPage((byte) 55);
                    break;
                case -6:
                case 53:
                    
                case -5:
                    if (artifactCursor == 0)
                    {
                        Inventory.clearSlot(hoverIndex);
                        setPage((byte) 55);
                    }
                    else if (Inventory.assignSlot(artifactCursor - 1, hoverIndex))
                    {
                        setPage((byte) 55);
                    }
                    break;
                }
                break;
            case 63:
                switch (key)
                {
                case -1:
                case 50:
                    cursor = (cursor == 0) ? (itemCursorList.length - 1) : (cursor - 1);
                    break;
                case -2:
                case 56:
                    cursor = (cursor == itemCursorList.length - 1) ? 0 : (cursor + 1);
                    break;
                case -6:
                case 53:
                case -5:
                    // A state above 1 means the artifact is already owned, so it cannot be bought
                    // again.
                    if (Inventory.states[itemCursorList[cursor]] > 1)
                    {
                        setMessage("#G已购买");
                    }
                    else
                    {
                        openArtifactPurchase(itemCursorList[cursor]); 
                          
                    }
                    break;
                case -7:
                    setPage((byte) 46);
                    break;
                }
                break;
            case 99:

                
                 purchaseDialog.handleKey(key);
                break;
            case 115:
                switch (key)
                {
                case -7:
                    setPage((byte) 2);
                    break;
                case -6:
                    // cursor is passed as-is as the index into classNames.
                    GameMIDlet.instance.openGame(cursor);
                    break;
                case -4:
                case 54:
                    pageTimer = 0;
                    // The left and right keys wrap over the titles and restart the 51-frame
                    // auto-advance.
                    cursor = (cursor == classNames.length - 1) ? 0 : (cursor + 1);
                    break;
                case -3:
                case 52:
                    pageTimer = 0;
                    cursor = (cursor == 0) ? (classNames.length - 1) : (cursor - 1);
                    break;
                }
                break;
        }
   
    }

	/**
	 * Every release clears the held-key flags. Only map play also passes the release to the
	 * engine.
	 */
	public void keyReleased(int keyCode) {
		fireHeld = false;
		this.increasePressed = false;
		this.decreasePressed = false;
		CardLayout.fullScreen = false;
		switch (state) {
			case 7 :
				gameData.handleKeyRelease(keyCode);
			default :
				break;
		}
		return;
	}

	/**
	 * returnToMenu shows the return box, calls SpriteDrawer.release with an empty array on the
	 * second frame, and opens the main menu after six frames.
	 */
	private void returnToMenu(int x, int y) {
		resetView();
		int offX = 50;
		int offY = 148;
		drawFramedBox((short) 329, DrawTables.frameStyle, x + offX, y + offY, 140, 24, colorNormal, 1);
		SpriteDrawer.drawText((byte) 4, "正在返回主界面", x + offX + 70, y + offY + 12, 33, 16777215, 2);
		if (cursor == 1) {
			SpriteDrawer.release(new int[0]);
		}
		cursor += 1;
		if (cursor > 5) {
			setPage((byte) 2);
		}
	}

	/**
	 * Splits text into characters and their colour codes; "#x" switches the
	 * code for the following characters to x.
	 */
	public static void parseTextTable(String text, char[][] t) {
		int length = text.length();
		int count = length;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '#') {
				count -= 2;
			}
		}
		t[0] = new char[count];
		t[1] = new char[count];
		int outIndex = 0;
		// Text before the first '#' gets code 'A', which colorForCode draws white.
		char code = 'A';
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch == '#') {
				i++;
				code = text.charAt(i);
			} else {
				t[0][outIndex] = ch;
				t[1][outIndex] = code;
				outIndex++;
			}
		}
	}

	static char[][] messageGlyphs = new char[2][];

	/**
	 * setMessage starts a slide-in message at step 0 and overlays it on the next frames.
	 */
	public static void setMessage(String text) {
		scrollStep = 0;
		parseTextTable(text, messageGlyphs);
		paused = true;
		// Clearing transitionMode sets this apart from startRestTransition, which shares scrollStep and
		// paused.
		transitionMode = false;
	}

	/**
	 * drawMessage draws the message box with up to 11 glyphs per row, moving in and out through
	 * the offsets table. When the slide-out ends, it delivers any text that showMessage left
	 * pending.
	 */
	public void drawMessage(Graphics graphics) {
		if (messageGlyphs == null)
			return;
		int length = messageGlyphs[0].length;
		// The row count rounds up. For example, 15 glyphs need 2 rows and a box 44 pixels tall.
		int rows = (length / 11) + (length % 11 == 0 ? 0 : 1);
		int height = 4 + 20 * rows;
		int baseX = BattleScene.viewX;
		int baseY = BattleScene.viewY + 160;
		// A one-row message is centred on its own width, and longer messages on a full 11-glyph
		// row.
		int startX = baseX + (120 - (charWidth * (rows > 1 ? 11 : length)) / 2);
		int startY = baseY - height / 2 + 12 - lineHeight / 2;
		final int[] offsets = {120, 60, 30, 0, -30, -60, -120, -240};
		drawFramedBox((short) 329, DrawTables.frameStyle, BattleScene.viewX + offsets[scrollStep], baseY - height / 2, 240, height, colorNormal, 9999);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; row * 11 + col < length && col < 11; col++) {
				SpriteDrawer.drawText((byte) 4, new StringBuffer().append(messageGlyphs[0][row * 11 + col]).append("").toString(), startX + col * charWidth + offsets[scrollStep], startY + 20 * row, 20, colorForCode(messageGlyphs[1][row * 11 + col]), 9999);
			}
		}
		if (scrollStep != 3)
			scrollStep++;
		// Step 8 is past the last offset, so the message is closed before offsets would be read
		// out of range on the next frame.
		if (scrollStep == offsets.length) {
			dismissMessage();
			paused = false;
		}
		return;
	}

	/**
	 * startRestTransition shows the animated rest sprite instead of a text box. It shares the
	 * slide steps and the pause with setMessage.
	 */
	public static void startRestTransition() {
		transitionMode = true;
		scrollStep = 0;
		paused = true;
	}

	/**
	 * When the transition ends, drawTransition clears both flags and lets gameData finish the
	 * rest.
	 */
	public void drawTransition(Graphics graphics) {

		int x = BattleScene.viewX + 120 - 64;
		int y = BattleScene.viewY + 160 - 56;

		final int[] offsets = {120, 60, 30, 0, -30, -60, -120, -240};

		SpriteDrawer.drawImage(171, x + offsets[scrollStep], y, 20, (byte) 0, 9999);
		// The sprite cycles through three 36-pixel frames with GameMIDlet.frameCount.
		SpriteDrawer.drawRegion(314, x + offsets[scrollStep] + 64 - 18, y + 57, 36 * (GameMIDlet.frameCount % 3), 0, 36, 45, 36, (byte) 0, 9999);

		// Same step sequence as drawMessage: the sprite holds at step 3, and reaching 8 ends
		// the transition.
		if (scrollStep != 3)
			scrollStep++;
		if (scrollStep == offsets.length) {
			transitionMode = false;
			paused = false;
			gameData.finishTransition();
		}
		return;
	}

	/**
	 * animFrame records how many entries were drawn in the last frame.
	 */
	static int animFrame;

	private void drawSprites(Graphics graphics) {
		sortSprites();
		animFrame = SpriteDrawer.entryCount;
		for (int i = 0; i < SpriteDrawer.entryCount; i++) {
			SpriteDrawer.drawEntry(graphics, SpriteDrawer.entryOrder[i]);
		}
		// Clearing the count empties the queue for the next frame. Each drawer queues its entries
		// again every frame.
		SpriteDrawer.entryCount = 0;
	}

	// Insertion sort of the draw order by depth.
	private void sortSprites() {
		// The comparison is strict, so entries of equal depth keep the order in which they were
		// queued. With depths 10, 2 and 10 queued in that order, the result is 2, 10, 10.
		for (int i = 1; i < SpriteDrawer.entryCount; i++) {
			if (SpriteDrawer.entryDepth[SpriteDrawer.entryOrder[i]] < SpriteDrawer.entryDepth[SpriteDrawer.entryOrder[i - 1]]) {
				int value = SpriteDrawer.entryOrder[i];
				int j = i - 1;
				do {
					SpriteDrawer.entryOrder[j + 1] = SpriteDrawer.entryOrder[j];
				} while ((--j) >= 0 && SpriteDrawer.entryDepth[value] < SpriteDrawer.entryDepth[SpriteDrawer.entryOrder[j]]);
				SpriteDrawer.entryOrder[j + 1] = value;
			}
		}
	}

	/**
	 * Only page 115 restores the volume on return. Other pages stay on the pause page until -7
	 * restores them.
	 */
	public void showNotify() {
		if (state == 115) {
			Navigator.setVolume(volumeBeforeHide);
		}
		repaint();
	}

	/**
	 * State 115 only saves the volume and mutes. Any other state from -1 upward, except 9 and 99,
	 * is remembered in stateBeforeHide, replaced by state 9, and muted the same way.
	 */
	public void hideNotify() {
		if (state == 115) {
			volumeBeforeHide = Navigator.volume;
			Navigator.setVolume(0);
		} else if (state != 9 && state != 99 && state > -2) {
			stateBeforeHide = state;
			state = 9;
			volumeBeforeHide = Navigator.volume;
			Navigator.setVolume(0);
		}
		repaint();
	}

	/**
	 * drawQuestPanel draws page 34: two sub tabs, a three-row list of quest titles, and the parsed
	 * text of the selected quest laid out in a grid.
	 */
	void drawQuestPanel(int x, int y, int layer) {
		resetView();
		int panelX = x + 32;
		int panelY = y + 58;
		drawPanelFrame(panelX, panelY, layer);
		drawHeaderBar(panelY + 2, 7, layer, 80);
		int listX = panelX + 9;
		int listY = panelY + 41;
		drawFramedBox((short) 162, DrawTables.frameStyle, listX, listY, 158, 73, 0, layer);
		// Three rows of 21 pixels are visible, and the highlight row is questCursor minus
		// scrollOffset.
		SpriteDrawer.drawRoundRect((byte) 0, listX + 4, listY + 4 + 21 * (questCursor - scrollOffset), 140, 21, 2, 2, true, 20, 12138793, layer);
		if (activeList != null) {
			for (int i = scrollOffset; i < Math.min(scrollOffset + 3, activeList.length); i++) {
				SpriteDrawer.drawText((byte) 4, DrawTables.questTexts[activeList[i]][0], listX + 6, listY + 15 + 21 * (i - scrollOffset) - lineHeight / 2, 20, i == questCursor ? 0 : 10921638, layer);
			}
			drawProgressBar(listX + 146, listY + 6, 60, 3, activeList.length, questCursor, layer);
		}
		int textX = panelX + 9;
		int textY = panelY + 115;
		drawFramedBox((short) 167, DrawTables.frameStyle, textX, textY, 158, 69, colorNormal, layer);
		if (activeList != null) {
			// The text wraps after 150 / charWidth glyphs. If charWidth is 12, that is 12 per row,
			// with rows lineHeight apart.
			int columns = 150 / charWidth;
			for (int i = 0; i < questGlyphs[0].length; i++) {
				SpriteDrawer.drawText((byte) 4, new StringBuffer().append("").append(questGlyphs[0][i]).toString(), textX + 4 + (i % columns) * charWidth, textY + 4 + (i / columns * lineHeight), 20, colorForCode(questGlyphs[1][i]), layer);
			}
		}
		int tabX = panelX + 9;
		int tabY = panelY + 26;
		for (int row = 0; row < 2; row++) {
			// The selected tab is drawn one layer higher, so it overlaps its neighbour.
			SpriteDrawer.drawRegion(322, tabX, tabY, 0, 19 * row, 57, 19, 20, (byte) 0, layer + (row == subTab ? 1 : 0));
			SpriteDrawer.drawRegion(30,
					tabX + 24 * row + 4,
					tabY + 3,
					25 * (row == subTab ? 1 : 0),
					13 * (4 + row),
					25,
					13,
					20, (byte) 0, layer + (row == subTab ? 1 : 0));
		}
		drawArrows(x, y, -1, 1, true);
	}

	static RecordStore recordStore;

	/**
	 * deleteRecordStore removes both save slots and record 3 at once.
	 */
	public void deleteRecords() {
		try {
			RecordStore.deleteRecordStore("sg_tjsx");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	/**
	 * openRecordStore creates the store if it does not exist. On failure recordStore keeps its
	 * previous value, and the callers' own try blocks catch what follows.
	 */
	private static void openRecordStore() {
		try {
			recordStore = RecordStore.openRecordStore("sg_tjsx", true);
		} catch (Exception ex) {
		}
		return;
	}

	private static void closeRecordStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * A new store gets records 1 and 2 as 4-byte blanks and record 3 as SmsStore.data, in that
	 * order, so the record ids match the slot numbering. A blank slot reads four zero bytes and
	 * then fails at the party count, so loadRecord reports it as invalid.
	 */
	static void initRecordStore() {
		openRecordStore();
		try {
			if (recordStore.getNumRecords() < 1) {
				byte[] blank = {0, 0, 0, 0};
				recordStore.addRecord(blank, 0, blank.length);
				recordStore.addRecord(blank, 0, blank.length);
				recordStore.addRecord(SmsStore.data, 0, SmsStore.data.length);
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}

	}

	static boolean flag2Off;
	static boolean audioPlaying;

	/**
	 * loadSettings sets levelCap to 99 unless SmsStore entry 1 is active, and derives audioPlaying
	 * and flag2Off from entries 3 and 2.
	 */
	static void loadSettings() {
		if (!SmsStore.isActivated(1)) {
			Config.levelCap = 99;
		}
		audioPlaying = !SmsStore.isActivated(3);
		flag2Off = !SmsStore.isActivated(2);
	}

	/**
	 * readSmsRecord copies record 3 into SmsStore.data. If the record does not exist, the current
	 * data is added as a new record.
	 */
	static void readSmsRecord() {
		openRecordStore();
		try {
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
			stream.read(SmsStore.data);
			stream.close();
		} catch (InvalidRecordIDException e) {
			try {
				recordStore.addRecord(SmsStore.data, 0, SmsStore.data.length);
			} catch (RecordStoreException addError) {
				System.out.println("readSmsDB addRecord error!");
			}
		} catch (Exception e) {
		} finally {
			closeRecordStore();
		}
		return;
	}

	/**
	 * writeSmsRecord overwrites record 3 with SmsStore.data, and adds the record if it is missing.
	 */
	public static void writeSmsRecord() {
		openRecordStore();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream datastream = new DataOutputStream(stream);
		try {
			datastream.write(SmsStore.data);
			byte[] bytes = stream.toByteArray();
			recordStore.setRecord(3, bytes, 0, bytes.length);
			stream.close();
			datastream.close();
		} catch (InvalidRecordIDException e) {
			try {
				recordStore.addRecord(SmsStore.data, 0, SmsStore.data.length);
			} catch (RecordStoreException addError) {
				System.out.println("writeSmsDB addRecord error!");
			}
		} catch (Exception e) {
		} finally {
			closeRecordStore();
		}
		return;
	}

	/**
	 * The returned arrays are the Vector's own element arrays. An empty Vector gives null, which
	 * saveGame writes as a count of 0.
	 */
	public short[][] toShortArrays(Vector vector) {
		int size = vector.size();
		if (size == 0)
			return null;
		short[][] result = new short[size][];
		for (int i = 0; i < size; i++)
			result[i] = (short[]) vector.elementAt(i);
		return result;
	}

	Calendar calendar;
	static byte difficulty;

	/**
	 * Calendar fields 2, 5, 11 and 12 are MONTH, DAY_OF_MONTH, HOUR_OF_DAY and MINUTE. MONTH
	 * counts from 0, hence the + 1, so a saved slot never has month 0.
	 */
	void snapshotSlot(int slot) {
		slotStats[slot][0] = (byte) (calendar.get(2) + 1);
		slotStats[slot][1] = (byte) calendar.get(5);
		slotStats[slot][2] = (byte) calendar.get(11);
		slotStats[slot][3] = (byte) calendar.get(12);
		// This keeps the party array itself, while recordBlockB gets a fresh array of the
		// levels as they are now.
		recordBlockA[slot] = GameEngine.party;
		recordBlockB[slot] = new byte[GameEngine.party.length];
		for (int i = 0; i < GameEngine.party.length; i++) {
			recordBlockB[slot][i] = GameEngine.members[GameEngine.party[i]].level;
		}
	}

	// Saves the game in steps, one step per call; returns true once done.
	public boolean saveGame(int slot) {
		calendar = Calendar.getInstance();
		switch (saveProgress) {
			case 2 :
				Actor a = GameEngine.actors[GameEngine.activeActor];
				GameEngine.syncHero(a.x, a.y, a.direction, a.frame);
				snapshotSlot(slot);
				break;
			case 3 :
				openRecordStore();
				break;
			case 4 :
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream datastream = new DataOutputStream(stream);
					for (int i = 0; i < slotStats[slot].length; i++) {
						datastream.writeByte(slotStats[slot][i]);
					}
					// The party count is written before the ids, and loadRecord sizes both summary
					// blocks from it.
					datastream.writeByte(recordBlockA[slot].length);
					for (int i = 0; i < recordBlockA[slot].length; i++) {
						datastream.writeByte(recordBlockA[slot][i]);
					}
					for (int i = 0; i < recordBlockB[slot].length; i++) {
						datastream.writeByte(recordBlockB[slot][i]);
					}
					for (int i = 0; i < 300; i++) {
						datastream.writeByte(Flags.values[i]);
					}
					datastream.writeShort(GameEngine.mapId);
					datastream.writeShort(GameEngine.playerX);
					datastream.writeShort(GameEngine.playerY);
					datastream.writeBoolean(GameEngine.storyStarted);
					datastream.writeByte(GameEngine.activeActor);
					datastream.writeByte(difficulty);
					datastream.writeInt(BattleScene.markerX);
					datastream.writeInt(BattleScene.markerY);
					datastream.writeInt(BattleScene.targetId);
					datastream.writeByte(GameEngine.direction);
					if (GameEngine.tabOneIds == null) {
						datastream.writeShort(0);
					} else {
						datastream.writeShort(GameEngine.tabOneIds.length);
						datastream.write(GameEngine.tabOneIds);
					}
					if (GameEngine.tabTwoIds == null) {
						datastream.writeShort(0);
					} else {
						datastream.writeShort(GameEngine.tabTwoIds.length);
						datastream.write(GameEngine.tabTwoIds);
					}
					datastream.writeInt(GameEngine.money);
					// Each list is a count followed by the raw shorts of every entry, with no
					// per-entry length. loadRecord reads items and quest items as 2 shorts,
					// equipment as 7 and gems as 4, so entries must have exactly those lengths.
					short[][] list = toShortArrays(GameEngine.itemBag);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					list = toShortArrays(GameEngine.equipment);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					list = toShortArrays(GameEngine.gems);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					list = toShortArrays(GameEngine.questItems);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					datastream.writeByte(GameEngine.party.length);
					for (int i = 0; i < GameEngine.party.length; i++) {
						datastream.writeByte(GameEngine.party[i]);
					}
					// All three members are written whatever the party size, so the reader can
					// always read three in order.
					for (int i = 0; i < 3; i++) {
						datastream.writeByte(GameEngine.members[i].level);
						datastream.writeShort(GameEngine.members[i].hp);
						datastream.writeShort(GameEngine.members[i].mp);
						datastream.writeShort(GameEngine.members[i].exp);
						for (int j = 0; j < GameEngine.members[i].equipment.length; j++) {
							for (int k = 0; k < GameEngine.members[i].equipment[j].length; k++) {
								datastream.writeShort(GameEngine.members[i].equipment[j][k]);
							}
						}
						if (GameEngine.members[i].buffs != null) {
							datastream.writeByte(GameEngine.members[i].buffs.length);
							for (int j = 0; j < GameEngine.members[i].buffs.length; j++) {
								for (int k = 0; k < GameEngine.members[i].buffs[j].length; k++) {
									datastream.writeByte(GameEngine.members[i].buffs[j][k]);
								}
							}
						} else {
							datastream.writeByte(0);
						}
						datastream.writeShort(GameEngine.members[i].potential);
						for (int j = 0; j < GameEngine.members[i].talents.length; j++) {
							for (int k = 0; k < GameEngine.members[i].talents[j].length; k++) {
								datastream.writeByte(GameEngine.members[i].talents[j][k]);
							}
						}
						// itemCounts and itemFlags are written without a length, so loadRecord
						// needs the arrays to be the same size when it reads them back.
						datastream.write(Inventory.itemCounts);
						datastream.write(Inventory.itemFlags);
						if (Inventory.extraItems == null) {
							datastream.writeByte(0);
						} else {
							datastream.writeByte(Inventory.extraItems.length);
							datastream.write(Inventory.extraItems);
						}
						datastream.writeBoolean(Inventory.shopUnlocked);
						datastream.writeBoolean(Inventory.bagExpanded);
						datastream.writeBoolean(Inventory.giftClaimed);
						datastream.writeBoolean(Inventory.tutorialSeen);
						datastream.writeByte(Inventory.sortMode);
						datastream.writeByte(Inventory.pageIndex);
						datastream.writeBoolean(Inventory.autoUse);
						datastream.writeBoolean(Inventory.newItemHint);
						datastream.writeInt(TextUtil.totalBattles);
						datastream.writeInt(TextUtil.totalWins);
						datastream.writeInt(TextUtil.totalLosses);
						datastream.writeInt(TextUtil.totalEscapes);
						datastream.writeInt(gameData.elapsedTime);
						datastream.writeInt(gameData.stepCount);
					}
					byte[] bytes = stream.toByteArray();
					stream.close();
					datastream.close();
					try {
						// setRecord fails on a store that lacks the record, and addRecord then
						// appends it instead.
						recordStore.setRecord(slot + 1, bytes, 0, bytes.length);
					} catch (Exception e) {
						recordStore.addRecord(bytes, 0, bytes.length);
					}
					recordStore.closeRecordStore();
				} catch (Exception ex) {
					// On any write error, the step counter and busy are cleared and an error
					// message is shown, so drawSavingPanel stops calling.
					saveProgress = 0;
					busy = false;
					setMessage("保存出错！");
					return false;
				}
				break;
			case 8 :
				return true;
		}
		// Step 8 returns before this increment, so saveProgress stays at 8 until drawSavingPanel
		// resets it.
		saveProgress += 1;
		return false;
	}

    /**
     * loadRecord reads slot + 1. With fullLoad false it refreshes only the summary. With fullLoad
     * true it restores the whole game state, reading fields in exactly the order saveGame wrote
     * them.
     */
    public boolean loadRecord(int slot, boolean fullLoad) {
        openRecordStore();
        try {
            // record ids start at 1, slot indices at 0
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(recordStore.getRecord(slot + 1));
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int j = 0; j < slotStats[slot].length; j++) {
                slotStats[slot][j] = dataInputStream.readByte();
            }
            byte blockLength = dataInputStream.readByte();
            recordBlockA[slot] = new byte[blockLength];
            recordBlockB[slot] = new byte[blockLength];
            for (int j = 0; j < recordBlockA[slot].length; j++) {
                recordBlockA[slot][j] = dataInputStream.readByte();
            }
            for (int j = 0; j < recordBlockB[slot].length; j++) {
                recordBlockB[slot][j] = dataInputStream.readByte();
            }
            // With fullLoad false, only the slot summary (slotStats and both blocks) is read, and
            // the rest of the record is left unread.
            if (!fullLoad) {
                byteArrayInputStream.close();
                dataInputStream.close();
                recordStore.closeRecordStore();
                return true;
            }
            // A day of 0 can only come from a blank record, since a saved day is at least 1. A new
            // game is then set up and false is returned.
            if (slotStats[slot][1] == 0) {
                this.gameData.initNewGame();
                byteArrayInputStream.close();
                dataInputStream.close();
                recordStore.closeRecordStore();
                return false;
            }
            // Flags.values is replaced with a new 300-byte array before it is filled.
            Flags.values = new byte[300];
            for (int j = 0; j < 300; j++) {
                Flags.values[j] = dataInputStream.readByte();
            }
            this.gameData.mapId = dataInputStream.readShort();
            this.gameData.playerX = dataInputStream.readShort();
            this.gameData.playerY = dataInputStream.readShort();
            this.gameData.storyStarted = dataInputStream.readBoolean();
            this.gameData.activeActor = dataInputStream.readByte();
            difficulty = dataInputStream.readByte();
            BattleScene.markerX = dataInputStream.readInt();
            BattleScene.markerY = dataInputStream.readInt();
            BattleScene.targetId = dataInputStream.readInt();
            this.gameData.direction = dataInputStream.readByte();
            short tabOneCount = dataInputStream.readShort();
            if (tabOneCount == 0) {
                this.gameData.tabOneIds = null;
            } else {
                this.gameData.tabOneIds = new byte[tabOneCount];
                dataInputStream.read(this.gameData.tabOneIds);
            }
            short tabTwoCount = dataInputStream.readShort();
            if (tabTwoCount == 0) {
                this.gameData.tabTwoIds = null;
            } else {
                this.gameData.tabTwoIds = new byte[tabTwoCount];
                dataInputStream.read(this.gameData.tabTwoIds);
            }
            this.gameData.money = dataInputStream.readInt();
            // Each list is emptied before it is refilled, so a record with count 0 leaves the list
            // empty.
            GameEngine.itemBag.removeAllElements();
            short itemCount = dataInputStream.readShort();
            if (itemCount > 0) {
                short[][] items = new short[itemCount][2];
                for (int j = 0; j < items.length; j++) {
                    for (int k = 0; k < items[j].length; k++) {
                        items[j][k] = dataInputStream.readShort();
                    }
                    GameEngine.itemBag.addElement(items[j]);
                }
            }
            GameEngine.equipment.removeAllElements();
            short equipmentCount = dataInputStream.readShort();
            if (equipmentCount > 0) {
                short[][] equipmentEntries = new short[equipmentCount][7];
                for (int j = 0; j < equipmentEntries.length; j++) {
                    for (int k = 0; k < equipmentEntries[j].length; k++) {
                        equipmentEntries[j][k] = dataInputStream.readShort();
                    }
                    GameEngine.equipment.addElement(equipmentEntries[j]);
                }
            }
            GameEngine.gems.removeAllElements();
            short gemCount = dataInputStream.readShort();
            if (gemCount > 0) {
                short[][] gemEntries = new short[gemCount][4];
                for (int j = 0; j < gemEntries.length; j++) {
                    for (int k = 0; k < gemEntries[j].length; k++) {
                        gemEntries[j][k] = dataInputStream.readShort();
                    }
                    GameEngine.gems.addElement(gemEntries[j]);
                }
            }
            GameEngine.questItems.removeAllElements();
            short questItemCount = dataInputStream.readShort();
            if (questItemCount > 0) {
                short[][] questEntries = new short[questItemCount][2];
                for (int j = 0; j < questEntries.length; j++) {
                    for (int k = 0; k < questEntries[j].length; k++) {
                        questEntries[j][k] = dataInputStream.readShort();
                    }
                    GameEngine.questItems.addElement(questEntries[j]);
                }
            }
            // The party array is replaced with one sized by the stored count.
            GameEngine.party = new byte[dataInputStream.readByte()];
            for (int j = 0; j < GameEngine.party.length; j++) {
                GameEngine.party[j] = dataInputStream.readByte();
            }
            for (int hero = 0; hero < 3; hero++) {
                GameEngine.members[hero].level = dataInputStream.readByte();
                // maxExp is not stored. It is rebuilt from job and the level just read, so
                // it must come after the level.
                GameEngine.members[hero].maxExp = Config.calcExpToNext(GameEngine.members[hero].job, GameEngine.members[hero].level);
                GameEngine.members[hero].hp = dataInputStream.readShort();
                GameEngine.members[hero].mp = dataInputStream.readShort();
                GameEngine.members[hero].exp = dataInputStream.readShort();
                for (int j = 0; j < GameEngine.members[hero].equipment.length; j++) {
                    for (int k = 0; k < GameEngine.members[hero].equipment[j].length; k++) {
                        GameEngine.members[hero].equipment[j][k] = dataInputStream.readShort();
                    }
                }
                // buffs is cleared first, so a stored count of 0 leaves the member without buffs.
                GameEngine.members[hero].buffs = null;
                byte buffCount = dataInputStream.readByte();
                if (buffCount != 0) {
                    GameEngine.members[hero].buffs = new byte[buffCount][4];
                    for (int j = 0; j < GameEngine.members[hero].buffs.length; j++) {
                        for (int k = 0; k < GameEngine.members[hero].buffs[j].length; k++) {
                            GameEngine.members[hero].buffs[j][k] = dataInputStream.readByte();
                        }
                    }
                }
                GameEngine.members[hero].potential = dataInputStream.readShort();
                for (int j = 0; j < GameEngine.members[hero].talents.length; j++) {
                    for (int k = 0; k < GameEngine.members[hero].talents[j].length; k++) {
                        GameEngine.members[hero].talents[j][k] = dataInputStream.readByte();
                    }
                }
                // This block sits inside the hero loop, so its fields are read once for each of
                // the three members. Writer and reader must agree on that.
                Inventory.extraItems = null;
                dataInputStream.read(Inventory.itemCounts);
                dataInputStream.read(Inventory.itemFlags);
                short extraCount = dataInputStream.readByte();
                if (extraCount > 0) {
                    Inventory.extraItems = new byte[extraCount];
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
                TextUtil.totalBattles = dataInputStream.readInt();
                TextUtil.totalWins = dataInputStream.readInt();
                TextUtil.totalLosses = dataInputStream.readInt();
                TextUtil.totalEscapes = dataInputStream.readInt();
                this.gameData.elapsedTime = dataInputStream.readInt();
                this.gameData.stepCount = dataInputStream.readInt();
            }
            // Stats are recomputed once the whole record is read, so the artifacts in the slots count.
            Inventory.recalcParty();
            byteArrayInputStream.close();
            dataInputStream.close();
            recordStore.closeRecordStore();
            return true;
        } catch (Exception e) {
            closeRecordStore();
            return false;
        }
    }

    /**
     * drawButton takes the framed style from image 159 when selected, drawn with black text, and
     * from 167 otherwise, drawn with white text.
     */
    public void drawButton(int x, int y, int width, int height, int layer, boolean selected, String label) {
        drawFramedBox((short) (selected ? 159 : 167), DrawTables.frameStyle, x, y, width, height, colorDark, layer);
        SpriteDrawer.drawText((byte) 4, label, x + (width / 2) + 1, (y + (height / 2)) - 1, 33, selected ? 0 : 16777215, layer);
    }

    /**
     * drawMallMenu draws one 160-pixel button per category, 30 pixels apart, followed by the
     * artifact-shop button at index itemCategories.length. A category that ItemTable reports as
     * unlocked gets "(已开通)" appended.
     */
    public void drawMallMenu(int x, int y) {
        resetView();
        int panelX = x + 32;
        int panelY = y + 58;
        drawPanelFrame(panelX, panelY, 1);
        int listTop = 28;
        int rowSpacing = 30;
        for (int i = 0; i < this.itemCategories.length; i++) {
            drawButton((x + 120) - 80, panelY + listTop + (i * rowSpacing), 160, 28, 11, cursor == i, new StringBuffer().append(ItemTable.names[this.itemCategories[i]]).append(ItemTable.isLocked(this.itemCategories[i]) ? "" : "(已开通)").toString());
        }
        int length = this.itemCategories.length;
        drawButton((x + 120) - 80, panelY + listTop + (length * rowSpacing), 160, 28, 11, cursor == length, "购买法器");
        drawArrows(x, y, 0, 1, true);
    }

    static void placeholder(int i) {
    }

    /**
     * A null label leaves that corner empty. The left label is anchored at bottom-left and the
     * right at bottom-right.
     */
    public void drawFooter(String left, String right) {
        if (left != null) {
            SpriteDrawer.drawText((byte) 4, left, BattleScene.viewX + 2, (BattleScene.viewY + 320) - 2, 36, 16775337, 500);
        }
        if (right != null) {
            SpriteDrawer.drawText((byte) 4, right, (BattleScene.viewX + 240) - 2, (BattleScene.viewY + 320) - 2, 40, 16775337, 500);
        }
    }

    /**
     * drawMoreGamesPage shows the title and description at cursor, a row of icons with the current
     * one highlighted, and a timer bar. It moves to the next title every 51 frames.
     */
    public void drawMoreGamesPage(Graphics graphics, int x, int y) {
        fillScreen(graphics, 0);
        SpriteDrawer.drawText((byte) 4, this.classNames[cursor], x + 120, y + 50, 16 | 1, 16777215, 1);
        String[] lines = splitLines(this.classDescriptions[cursor], 10);
        for (int i = 0; i < lines.length; i++) {
            SpriteDrawer.drawText((byte) 4, lines[i], x + 120, y + 110 + (i * 20), 16 | 1, 16777215, 1);
        }
        SpriteDrawer.drawText((byte) 4, "免费下载(不含通信费)", x + 120, y + 150, 16 | 1, 16777215, 1);
        int gap = 10;
        // centers the row of icons horizontally on the 240 px screen
        int rowX = (240 - (((29 * this.classNames.length) + (gap * this.classNames.length)) - 1)) / 2;
        for (int i = 0; i < this.classNames.length; i++) {
            SpriteDrawer.drawRegion(221, x + rowX + (i * (gap + 29)), y + 210, i * 29, cursor == i ? 0 : 29, 29, 29, 20, (byte) 0, 1);
        }
        SpriteDrawer.drawImage(220, x + 67, y + 255, 20, (byte) 0, 1);
        // pageTimer runs from 0 to 50 and serves as a frame timer, so this bar grows to 100 px.
        SpriteDrawer.fillArea((byte) 1, x + 70, y + 258, this.pageTimer * 2, 3, true, 20, 16711680, 1);
        SpriteDrawer.drawImage(219, x + 3 + (paintCount % 4 < 2 ? 0 : -1), y + 220, 20, (byte) 0, 1);
        SpriteDrawer.drawImage(219, ((x + 240) - 9) - 9 + (paintCount % 4 < 2 ? 0 : 1), y + 220, 20, (byte) 1, 1);
        if (++this.pageTimer > 50) {
            this.pageTimer = 0;
            cursor = cursor == this.classNames.length - 1 ? 0 : cursor + 1;
        }
        drawFooter("免费下载", "返回菜单");
    }

    static void drawProgressBar(int x, int y, int height, int visible, int total, int position, int layer) {
        // Nothing is drawn when all total entries fit in the visible ones.
        if (visible >= total) {
            return;
        }
        SpriteDrawer.fillArea((byte) 1, x, y, 7, height, true, 20, 0, layer);
        SpriteDrawer.fillArea((byte) 1, x + 1, y + 1, 4, height - 3, false, 20, 10920867, layer);
        SpriteDrawer.fillArea((byte) 1, x, y, 6, height - 1, false, 20, 1907997, layer);
        // The thumb moves from the top (position 0) to height - 11 px down (position = total - 1).
        // With height 100, total 5 and position 2, it sits 89 * 2 / 4 = 44 px down.
        SpriteDrawer.drawImage(304, x, y + (((height - 11) * position) / (total - 1)), 20, (byte) 0, layer);
    }

    /**
     * resetScroll starts the text at its top with a 10-frame pause before scrolling. Later pauses,
     * set inside drawScrollingText, last 15 frames.
     */
    static void resetScroll() {
        scrollFrames = 0;
        scrollPause = 10;
        scrollPixels = 0;
    }

    // Text longer than the box scrolls up line by line, pausing at the start and the end
    public static void drawScrollingText(String text, int x, int y, int width, int height, int color, int layer) {
        // Lines hold width / charWidth characters and the box shows height / 21 lines. The line
        // count rounds up: 40 characters at 12 per line give 4 lines. With room for 1 line, the
        // text scrolls 21 * 3 = 63 px.
        int lineLength = width / charWidth;
        int visibleLines = height / 21;
        int length = ((text.length() + lineLength) - 1) / lineLength;
        if (length <= visibleLines) {
            drawWrappedText(text, x, y, color, layer, lineLength, 20);
            return;
        }
        // The text is drawn scrollPixels higher but clipped to the box, so lines leave at the top
        // and enter at the bottom.
        drawWrappedTextEx(text, x, y - scrollPixels, x, y, width, height, color, layer, lineLength, 20);
        // scrollPause counts down the pause frames and scrollPixels is the pixel offset. When a
        // pause runs out at the end offset, the offset goes back to 0 and a fresh 15-frame pause
        // holds the start. When a pause runs out elsewhere, scrolling resumes on the next call.
        if (scrollPause > 0) {
            scrollPause--;
            if (scrollPause != 0 || scrollPixels < 21 * (length - visibleLines)) {
                return;
            }
            scrollPause = 15;
            scrollFrames = 0;
            scrollPixels = 0;
            return;
        }
        // Scrolling advances one pixel per frame from the pause. With 2 hidden lines it takes 42
        // frames to reach the end.
        scrollPixels = ++scrollFrames;
        if (scrollPixels < 21 * (length - visibleLines)) {
            return;
        }
        scrollPause = 15;
    }

    /**
     * drawTalentPanel draws page 47: the member's potential and a grid of three columns of five
     * talents, each showing its level over its maximum. Talent index is row + column * 5, which
     * matches talentCursor.
     */
    void drawTalentPanel(Config member, int x, int y, int layer) {
        resetView();
        int panelX = x + 32;
        int panelY = y + 58;
        drawPanelFrame(panelX, panelY, layer);
        drawHeaderBar(panelY + 2, 6, layer, 80);
        drawBar((short) 165, DrawTables.labelBar, panelX + 10, panelY + 29, 62, layer);
        SpriteDrawer.drawRegion(331, ((panelX + 10 + 31) - 19), panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte) 0, layer);
        drawBarRotated((short) 163, DrawTables.valueBar, panelX + 74, panelY + 30, 92, layer);
        SpriteDrawer.drawImage(229, panelX + 95, panelY + 33, 20, (byte) 0, layer);
        SpriteDrawer.drawNumber(member.potential, 225, 0, panelX + 136, panelY + 45, 7, 10, 1, 1, layer);
        int gridX = panelX + 10;
        int gridY = panelY + 54;
        for (int column = 0; column < 3; column++) {
            drawFramedBox((short) 158, DrawTables.frameStyle, gridX + (column * 53), gridY, 49, 85, colorDark2, layer);
            for (int row = 0; row < 5; row++) {
                SpriteDrawer.drawRoundRect((byte) 0, gridX + (column * 53) + 4, gridY + 5 + (15 * row), 41, 14, 2, 2, true, 20, 0, layer);
                SpriteDrawer.drawRegion(320, gridX + (column * 53) + 6, gridY + 5 + (15 * row) + 2, 12 * this.gameData.talentDefs[member.talents[row + (column * 5)][0]].iconIndex, 0, 12, 12, 20, (byte) 0, layer);
                SpriteDrawer.drawFraction(member.talents[row + (column * 5)][1], this.gameData.talentDefs[member.talents[row + (column * 5)][0]].maxLevel, 223, gridX + (column * 53) + 30, gridY + 16 + (15 * row), 0, layer);
            }
        }
        // The cursor outline is drawn on every frame, and a wider outline on two frames out of
        // four.
        SpriteDrawer.drawRoundRect((byte) 0, gridX + ((this.talentCursor / 5) * 53) + 4, gridY + 5 + (15 * (this.talentCursor % 5)), 40, 13, 4, 4, false, 20, 16739328, layer);
        if ((GameMIDlet.frameCount % 4) / 2 == 0) {
            SpriteDrawer.drawRoundRect((byte) 0, ((gridX + ((this.talentCursor / 5) * 53)) + 4) - 1, ((gridY + 5) + (15 * (this.talentCursor % 5))) - 1, 42, 15, 6, 6, false, 20, 9636867, layer);
        }
        int infoX = panelX + 10;
        int infoY = panelY + 141;
        drawFramedBox((short) 167, DrawTables.frameStyle, infoX, infoY, 156, 48, colorNormal, layer);
        SpriteDrawer.drawOutlinedText((byte) 4, new StringBuffer().append(GameEngine.talentDefs[member.talents[this.talentCursor][0]].name).append("：").toString(), infoX + 5, infoY + 3, 20, 0, 12386048, layer);
        drawScrollingText(new StringBuffer().append(GameEngine.talentDefs[member.talents[this.talentCursor][0]].description).append("。").toString(), infoX + 5, infoY + 3 + 21, 146, 21, 15589008, layer);
        SpriteDrawer.drawImage(59, (panelX + 88) - 40, panelY + 202, 36, (byte) 0, layer);
        drawArrows(x, y, 0, 1, true);
        SpriteDrawer.drawText((byte) 4, "*：帮助", x + 2 + 20, (y + 320) - 2, 36, 16711680, layer);
    }

    /**
     * drawUpgradeDialog draws the talent panel and a box asking for confirmation, showing the cost
     * row + 1 that the page-48 key handler checks.
     */
    void drawUpgradeDialog(Config member, int x, int y, int layer) {
        drawTalentPanel(member, x, y, layer);
        int boxX = x + 38;
        int boxY = y + 125;
        drawFramedBox((short) 159, DrawTables.frameStyle, boxX, boxY, 164, 70, colorDark, layer);
        SpriteDrawer.drawText((byte) 4, "升级所需潜力:", boxX + 4, boxY + 4, 20, 0, layer);
        SpriteDrawer.drawText((byte) 4, new StringBuffer().append("").append((this.talentCursor % 5) + 1).toString(), boxX + 4 + (7 * charWidth), boxY + 4, 20, 16711680, layer);
        SpriteDrawer.drawText((byte) 4, "是否升级？", boxX + 4, boxY + 4 + 21, 20, 16711680, layer);
        SpriteDrawer.drawText((byte) 4, "是", boxX + 4, boxY + 4 + 42, 20, 0, layer);
        SpriteDrawer.drawText((byte) 4, "否", (boxX + 164) - 4, boxY + 4 + 42, 24, 0, layer);
    }

    void upgradeTalent(Config member) {
        byte[] talent = member.talents[this.talentCursor];
        // This raises the talent one level and costs row + 1 potential. For example, talentCursor 7
        // is row 2 and costs 3. Nothing here checks the potential or maxLevel, so the caller must.
        talent[1] = (byte) (talent[1] + 1);
        member.potential -= (this.talentCursor % 5) + 1;
        ItemDef def = this.gameData.talentDefs[member.talents[this.talentCursor][0]];
        byte effectId = def.effectId;
        // Effect types 0 to 6 and 14 become a buff valued at valuePerLevel times the new level, so
        // 3 per level at level 2 gives 6. Type 15 teaches the skill numbered effectId, and other
        // types only recompute stats.
        switch (def.effectType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 14:
                int buffIndex = member.addBuff(effectId);
                member.buffs[buffIndex][2] = def.effectType;
                member.buffs[buffIndex][3] = (byte) (def.valuePerLevel * member.talents[this.talentCursor][1]);
                member.recalcStats();
                return;
            case 15:
                member.learnSkill(effectId);
                setMessage(new StringBuffer().append("获得技能#G").append(GameEngine.skills[effectId].name).toString());
                return;
            default:
                member.recalcStats();
                return;
        }
    }

    /**
     * showMessage delivers any text still pending, then stores the new box and text.
     * dismissMessage hands them over when the next message slides out.
     */
    public static void showMessage(TextUtil target, String text) {
        dismissMessage();
        pendingBox = target;
        pendingText = text;
    }

    public static void dismissMessage() {
        if (pendingBox == null) {
            return;
        }
        pendingBox.showText(pendingText);
        pendingBox = null;
        pendingText = null;
    }

    /**
     * useItemById handles the use type and item id. Use type 2 cannot be used at all. Items 21 and
     * 22 act immediately: 21 opens the save page on slot 0, and 22 hides the target marker and
     * returns to map play. Every other item goes to page 49 to choose a target.
     */
    public static void useItemById(int itemId) {
        if (GameEngine.itemDefs[itemId].useType == 2) {
            setMessage("无法使用");
            return;
        }
        switch (itemId) {
            case 21:
                GameEngine.removeItem(GameEngine.itemBag, itemId, 1);
                // The bag list may be shorter now, so the cursor and its 4-row window are clamped.
                int[] scrollState = new int[] { instance.listCursor, instance.scrollOffset, GameEngine.itemBag.size(), 4 };
                instance.clampScroll(scrollState);
                instance.listCursor = scrollState[0];
                instance.scrollOffset = scrollState[1];
                saveSlot = 0;
                setPage((byte) 12);
                setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemDefs[itemId].name).toString());
                return;
            case 22:
                GameEngine.removeItem(GameEngine.itemBag, itemId, 1);
                BattleScene.showTarget = false;
                setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemDefs[itemId].name).toString());
                setPage((byte) 7);
                return;
            default:
                selectedId = itemId;
                targetMode = GameEngine.itemDefs[itemId].targetMode;
                setPage((byte) 49);
                targetMember = 0;
                return;
        }
    }

    /**
     * drawUnitList draws a small card per party member with HP and MP bars 43 pixels wide at full
     * value. It highlights the targets of the current item or skill.
     */
    public void drawUnitList(int x, int y, int layer) {
        int panelX = x + 32;
        int panelY = y + 58;
        int listX = panelX + 5;
        int listY = panelY + 93;
        drawFramedBox((short) 167, DrawTables.frameStyle, listX, listY - 3, 166, 47, colorNormal, layer);
        for (int i = 0; i < GameEngine.party.length; i++) {
            drawFramedBox((short) 160, DrawTables.frameStyle, (listX + 3) + (54 * i), listY, 52, 41, COLOR_BROWN, layer);
            SpriteDrawer.drawRegion(331, ((listX + 29) - 18) + (55 * i), listY + 3, 0, 13 * GameEngine.party[i], 37, 13, 20, (byte) 0, layer);
            Config member = this.gameData.members[GameEngine.party[i]];
            SpriteDrawer.drawFraction(member.hp, member.maxHp, 223, listX + 29 + (55 * i), listY + 24, 0, layer);
            SpriteDrawer.drawFraction(member.mp, member.maxMp, 223, listX + 29 + (55 * i), listY + 34, 0, layer);
            SpriteDrawer.fillArea((byte) 1, (listX + 7) + (55 * i), listY + 24, (member.hp * 43) / member.maxHp, 3, true, 20, 12716801, layer);
            SpriteDrawer.fillArea((byte) 1, (listX + 7) + (55 * i), listY + 34, (member.mp * 43) / member.maxMp, 3, true, 20, 4341696, layer);
            for (int j = 0; j < 2; j++) {
                SpriteDrawer.fillArea((byte) 1, (listX + 7) + (55 * i), listY + 24 + (10 * j), 42, 2, false, 20, 0, layer);
            }
            // Target mode 2 highlights every party slot. Any other mode highlights only the slot
            // at targetMember.
            if (targetMode == 2 || i == targetMember) {
                SpriteDrawer.fillArea((byte) 0, (listX + 3) + (54 * i), listY, 51, 40, false, 20, 5765117, layer);
                if ((GameMIDlet.frameCount % 4) / 2 == 0) {
                    SpriteDrawer.fillArea((byte) 0, ((listX + 3) + (54 * i)) - 1, listY - 1, 53, 42, false, 20, 1474507, layer);
                }
            }
        }
    }

    /**
     * openEnchantPage opens the enchant page with both choices cleared and the gauge at rest.
     */
    static void openEnchantPage() {
        heatLevel = 0;
        heating = false;
        enchantButton = 0;
        enchantEquipIndex = -1;
        enchantGemIndex = -1;
        setPage((byte) 51);
    }

    /**
     * This returns positions in gems, not item ids. It returns null, not an empty array, when
     * nothing matches.
     */
    short[] findMatchingIndices(int category) {
        // Matching positions are collected as decimal strings and parsed back into shorts. An
        // index above 32767 would not fit a short.
        Vector vector = new Vector();
        for (int i = 0; i < this.gameData.gems.size(); i++) {
            if (matchesCategory(category, GameEngine.gemDefs[((short[]) this.gameData.gems.elementAt(i))[0]].effectType)) {
                vector.addElement(new StringBuffer().append("").append(i).toString());
            }
        }
        if (vector.size() == 0) {
            return null;
        }
        short[] indices = new short[vector.size()];
        for (int i = 0; i < indices.length; i++) {
            indices[i] = Short.parseShort(vector.elementAt(i).toString());
        }
        return indices;
    }

    /**
     * category is an equipment slot type, and -1 accepts every effect type. For each slot type the
     * accepted effect types are exactly those that getSlotIndex maps to a stat element, so a
     * matching gem always has a target element.
     */
    boolean matchesCategory(int category, int effectType) {
        switch (category) {
            case -1:
                return true;
            case 0:
            case 1:
                return effectType == 0 || effectType == 4 || effectType == 6 || effectType == 7 || effectType == 8;
            case 2:
            case 3:
                return effectType == 1 || effectType == 2 || effectType == 3 || effectType == 5 || effectType == 9;
            case 4:
                return effectType == 0 || effectType == 1 || effectType == 4 || effectType == 5 || effectType == 10;
            default:
                return false;
        }
    }

    /**
     * drawEnchantPanel draws the enchant furnace: the chosen equipment and gem icons, the start
     * button, and a gauge heatLevel / 2 pixels tall. The marker images sit 30 pixels up, where the
     * gauge stands at heatLevel 60.
     */
    void drawEnchantPanel(int offsetX, int offsetY, int depth) {
        int panelX = offsetX + 120 - 66;
        int panelY = offsetY + 320 - 168 - 82;
        SpriteDrawer.drawImage(230, panelX, panelY, 20, (byte) 0, depth);
        SpriteDrawer.drawImage(230, panelX + 66, panelY, 20, (byte) 1, depth);
        SpriteDrawer.drawImage(202, panelX + 58, panelY + 83, 20, (byte) 0, depth);
        if (enchantEquipIndex >= 0) {
            short[] item = (short[]) GameEngine.equipment.elementAt(enchantEquipIndex);
            SpriteDrawer.drawRegion(196, panelX + 45, panelY + 108, 16 * GameEngine.equipDefs[item[0]].slotType, 0, 16, 16, 20, (byte) 0, depth);
        }
        if (enchantGemIndex >= 0) {
            SpriteDrawer.drawRegion(196, panelX + 71, panelY + 108, (6 + ((short[]) GameEngine.gems.elementAt(enchantGemIndex))[3]) * 16, 0, 16, 16, 20, (byte) 0, depth);
        }
        SpriteDrawer.drawRegion(26, panelX + 45, panelY + 133, 0, 19 * (heating ? 2 : 0), 41, 19, 20, (byte) 0, depth);
        int gauge = (heatLevel * 50) / 100;
        SpriteDrawer.drawRegion(326, panelX + 65, (panelY + 80) - gauge, 0, 50 - gauge, 2, gauge, 20, (byte) 0, depth);
        SpriteDrawer.drawImage(313, panelX + 54, ((panelY + 80) - 30) - 4, 20, (byte) 0, depth);
        SpriteDrawer.drawImage(313, panelX + 69, ((panelY + 80) - 30) - 4, 20, (byte) 0, depth);
        short[][] buttonPositions = {{53, 116}, {79, 116}, {65, 143}};
        drawSelectMarker(panelX + buttonPositions[enchantButton][0], panelY + buttonPositions[enchantButton][1], depth);
        if (heating) {
            heatLevel += heatStep;
            if (heatLevel == 100) {
                // At exactly 100 the gauge stops itself through the same fire path as a key press,
                // taking the full 40% penalty.
                keyPressed(-5);
            }
        }
        drawArrows(offsetX, offsetY, 0, 1, false);
        SpriteDrawer.drawText((byte) 4, "", offsetX + 2 + 20, (offsetY + 320) - 2, 36, 16711680, depth);
    }

    /**
     * drawEnchantConfirm draws page 52. It shows the stat the gem raises, before and after with
     * the cap applied, and the spirit before and after the gem's cost. A warning appears when
     * spirit is below 140% of that cost, so spirit 60 against cost 50 warns.
     */
    void drawEnchantConfirm(int offsetX, int offsetY, int depth) {
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        drawHeaderBar(baseY + 2, 3, depth, 80);
        short[] gem = (short[]) GameEngine.gems.elementAt(enchantGemIndex);
        short[] equipment = (short[]) GameEngine.equipment.elementAt(enchantEquipIndex);
        byte effectType = GameEngine.gemDefs[gem[0]].effectType;
        SpriteDrawer.drawText((byte) 4, String.valueOf(Formula.statNames[gem[0]]) + ":" + String.valueOf(equipment[getSlotIndex(equipment, effectType)]), baseX + 15, 30 + baseY, 20, colorCream, depth);
        int statCap = maxLevelFor(effectType);
        SpriteDrawer.drawText((byte) 4, "  ->  " + Math.min(statCap, equipment[getSlotIndex(equipment, effectType)] + Formula.bonus(GameEngine.gemDefs[gem[0]], gem[3], gem[2])), baseX + 15 + (charWidth * 5), baseY + 30, 20, 16179357, depth);
        SpriteDrawer.drawText((byte) 4, "" + equipment[6], baseX + 15, 55 + baseY, 20, colorCream, depth);
        SpriteDrawer.drawText((byte) 4, "  ->  " + (equipment[6] - Formula.spiritCost(gem[3], gem[2])), baseX + 15 + (charWidth * 5), baseY + 55, 20, 16711680, depth);
        if (equipment[6] < Formula.spiritCost(gem[3], gem[2])) {
            SpriteDrawer.drawText((byte) 4, "", baseX + 15, baseY + 80, 20, 16711680, depth);
        } else if (equipment[6] < (Formula.spiritCost(gem[3], gem[2]) * 140) / 100) {
            SpriteDrawer.drawText((byte) 4, "(\u88c5\u5907\u53ef\u80fd\u635f\u574f)", baseX + 15, baseY + 80, 20, 16711680, depth);
        }
        SpriteDrawer.drawText((byte) 4, "", baseX + 15, baseY + 105, 20, colorCream, depth);
        SpriteDrawer.drawText((byte) 4, "" + GameEngine.money, (charWidth * 5) + baseX + 14, baseY + 105, 20, colorCream, depth);
        SpriteDrawer.drawText((byte) 4, "", baseX + 15, baseY + 130, 20, colorCream, depth);
        SpriteDrawer.drawText((byte) 4, "" + this.serviceCost, (charWidth * 5) + baseX + 14, baseY + 130, 20, 16711680, depth);
        SpriteDrawer.drawText((byte) 4, "", baseX + 15, 155 + baseY, 20, colorCream, depth);
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    /** Maps an effect type to the stat slot of an equipment entry, by the entry's category; -1 if none. */
    int getSlotIndex(short[] equipment, int effectType) {
        switch (GameEngine.equipDefs[equipment[0]].slotType) {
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

    /**
     * Effect types above 3 are capped at 100. Types 0 to 3 are capped at 99999.
     */
    public int maxLevelFor(int effectType) {
        return effectType > 3 ? 100 : 99999;
    }

    /**
     * cost here is the timing penalty in spirit, not gold. For example, spirit 60, gem cost 40 and
     * a 15% penalty of 6 leave 14. A result below 0 destroys the equipment. Either way the gem is
     * used up and serviceCost is paid here, because page 52 only checked it.
     */
    public void enchantEquipment(short[] equipment, short[] gem, int cost) {
        int slot = getSlotIndex(equipment, GameEngine.gemDefs[gem[0]].effectType);
        if (slot == -1) {
            return;
        }
        // remaining goes below 0 only when the gem cost plus the penalty is more than the stored
        // spirit.
        int remaining = (equipment[6] - Formula.spiritCost(gem[3], gem[2])) - cost;
        if (remaining < 0) {
            GameEngine.removeEquip(equipment);
            enchantEquipIndex = -1;
            setMessage("#B\u88c5\u5907\u5df2\u635f\u574f\uff01");
        } else {
            equipment[slot] = (short) (equipment[slot] + Formula.bonus(GameEngine.gemDefs[gem[0]], gem[3], gem[2]));
            equipment[slot] = (short) Math.min(equipment[slot], maxLevelFor(GameEngine.gemDefs[gem[0]].effectType));
            equipment[6] = (short) remaining;
            GameEngine.gems.removeElement(equipment);
            String message = "";
            if (cost != 0) {
                message = new StringBuffer().append(message).append(String.valueOf(cost)).append("").toString();
            }
            setMessage(message);
        }
        // The gem is found again by reference, so it must still be in GameEngine.gems at this
        // point.
        GameEngine.removeGems(GameEngine.gems.indexOf(gem), 1);
        enchantGemIndex = -1;
        GameEngine.money -= serviceCost;
    }

    /**
     * selectSkill shows a message for a skill in state 2. Otherwise it opens the target page with
     * the skill's targeting mode and any type 14 cost discount.
     */
    public static void selectSkill(byte[] skill) {
        if (GameEngine.skills[skill[0]].state == 2) {
            setMessage("");
        } else {
            selectedId = skill[0];
            targetMode = GameEngine.skills[skill[0]].target;
            costDiscount = 0;
            if (skill[2] == 14) {
                costDiscount = skill[3];
            }
            setPage((byte) 50);
            targetMember = 0;
        }
    }

    /**
     * onNotEnoughMoney shows the shortage message and sets confirmed when ItemTable.isAvailable(0)
     * is false.
     */
    public void onNotEnoughMoney() {
        setMessage("");
        if (!ItemTable.isAvailable(0)) {
            confirmed = true;
        }
    }

    /**
     * drawArtifactSlots draws the four artifact slots of page 55, laid out top, left, right and
     * bottom to match the up, left, right and down keys. The hovered artifact bobs on a 12-frame
     * cycle, and its name and description appear below.
     */
    public void drawArtifactSlots(int offsetX, int offsetY, int depth) {
        resetView();
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        drawHeaderBar(baseY + 2, 0, depth, 80);
        int panelX = offsetX + 120 - 77;
        int panelY = baseY + 30;
        SpriteDrawer.drawImage(60, panelX, panelY, 20, (byte) 0, depth);
        SpriteDrawer.drawImage(60, panelX + 77, panelY, 20, (byte) 1, depth);
        SpriteDrawer.drawImage(60, panelX, panelY + 44, 20, (byte) 2, depth);
        SpriteDrawer.drawImage(60, panelX + 77, panelY + 44, 20, (byte) 3, depth);
        short[][] slotPositions = {{88, 48}, {62, 74}, {114, 74}, {88, 100}};
        // The cursor animation plays frames 0 to 3 once and then holds frame 3, because blinkTick
        // restarts at 0 on each hover change.
        SpriteDrawer.drawRegion(236, (slotPositions[this.hoverIndex][0] + baseX) - 15, (slotPositions[this.hoverIndex][1] + baseY) + 12, 30 * Math.min(3, this.blinkTick), 0, 30, 24, 36, (byte) 0, depth);
        byte[] blinkCycle = {0, 0, 0, 1, 1, 1, 2, 2, 2, 1, 1, 1};
        for (int slot = 0; slot < slotPositions.length; slot++) {
            if (Inventory.slots[slot] >= 0) {
                // Icons with an index below 7 are placed 16 pixels left of the slot centre and the
                // others 20 pixels.
                SpriteDrawer.drawImage(Inventory.icons[Inventory.slots[slot]], (slotPositions[slot][0] + baseX) - (Inventory.slots[slot] < 7 ? 16 : 20), ((slotPositions[slot][1] + baseY) + 6) + (slot == this.hoverIndex ? -blinkCycle[this.blinkTick % blinkCycle.length] : 0), 36, (byte) 0, depth);
            }
        }
        this.blinkTick++;
        int boxX = baseX + 10;
        int boxY = baseY + 120;
        drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 156, 70, colorNormal, depth);
        if (Inventory.slots[this.hoverIndex] >= 0) {
            SpriteDrawer.drawOutlinedText((byte) 4, new StringBuffer().append(Inventory.names[Inventory.slots[this.hoverIndex]]).append("").toString(), boxX + 5, boxY + 3, 20, 0, 12386048, depth);
            drawScrollingText("" + Inventory.descriptions[Inventory.slots[this.hoverIndex]] + "", boxX + 5, boxY + 3 + 21, 146, 42, 15589008, depth);
        }
        drawArrows(offsetX, offsetY, 0, 1, true);
        SpriteDrawer.drawText((byte) 4, "", offsetX + 2 + 20, (offsetY + 320) - 2, 36, 16711680, depth);
    }

    /**
     * drawArtifactPicker draws page 56: a preview of the highlighted artifact with its cost tag, a
     * four-row list whose row 0 is the clear entry, and its description. Entries with a state
     * below 2 are listed in red.
     */
    void drawArtifactPicker(int offsetX, int offsetY, int depth) {
        resetView();
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        int preX = baseX + 99;
        int preY = baseY + 20;
        SpriteDrawer.drawImage(186, preX, preY, 20, (byte) 0, depth);
        int frame = (GameMIDlet.frameCount % 16) / 4;
        byte[] animDx = {0, 1, 2, 1};
        SpriteDrawer.drawImage(187, preX + 12 + animDx[frame], preY + 3, 20, (byte) 0, depth + 1);
        if (this.artifactCursor > 0) {
            byte[][] animTbl = {{20, 5}, {20, 4}, {20, 5}, {20, 6}};
            this.gameData.drawShadow(preX + 34 - 10, preY + 61, animTbl[frame][0], animTbl[frame][1], 1840652, depth);
            SpriteDrawer.drawImage(Inventory.icons[this.artifactCursor - 1], preX + 34 - 20, preY + 61, 36, (byte) 0, depth);
            SpriteDrawer.drawRegion(336, baseX + 132, baseY + 104, (Inventory.activeCosts[this.artifactCursor - 1] > 0 ? 1 : 0) * 33, 0, 33, 13, 20, (byte) 0, depth);
        }
        int listX = baseX + 10;
        int listY = baseY + 20;
        drawFramedBox((short) 162, DrawTables.frameStyle, listX, listY, 87, 98, 0, depth);
        SpriteDrawer.drawRoundRect((byte) 0, listX + 4, (listY + 4) + (22 * (this.artifactCursor - this.scrollOffset)), 70, 22, 2, 2, true, 20, 12138793, depth);
        for (int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, Inventory.states.length + 1); row++) {
            int color;
            if (row == 0) {
                color = 16711680;
            } else if (Inventory.states[row - 1] < 2) {
                color = 16711680;
            } else {
                color = row == this.artifactCursor ? 0 : 10921638;
            }
            SpriteDrawer.drawText((byte) 4, row == 0 ? "" : Inventory.names[row - 1], listX + 5, (((listY + 5) + 11) - (lineHeight / 2)) + (22 * (row - this.scrollOffset)), 20, color, depth);
        }
        drawProgressBar(listX + 75, listY + 7, 84, 4, Inventory.states.length + 1, this.artifactCursor, depth);
        int boxX = baseX + 10;
        int boxY = baseY + 120;
        drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 156, 70, colorNormal, depth);
        String[] stateLabels = {"", "", "", ""};
        int[] stateColors = {16711680, 16711680, 65280, 65280};
        if (this.artifactCursor > 0) {
            byte state = Inventory.states[this.artifactCursor - 1];
            SpriteDrawer.drawOutlinedText((byte) 4, stateLabels[state], boxX + 5, boxY + 3, 20, 0, stateColors[state], depth);
            drawScrollingText(Inventory.descriptions[this.artifactCursor - 1] + "", boxX + 5, boxY + 3 + 21, 146, 42, 15589008, depth);
        }
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    /**
     * drawArtifactShop draws page 63 with the same layout as the picker, but over itemCursorList
     * and using cursor as the row.
     */
    void drawArtifactShop(int offsetX, int offsetY, int depth) {
        resetView();
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        int preX = baseX + 99;
        int preY = baseY + 20;
        SpriteDrawer.drawImage(186, preX, preY, 20, (byte) 0, depth);
        int frame = (GameMIDlet.frameCount % 16) / 4;
        byte[] animDx = {0, 1, 2, 1};
        SpriteDrawer.drawImage(187, preX + 12 + animDx[frame], preY + 3, 20, (byte) 0, depth + 1);
        byte[][] animTbl = {{20, 5}, {20, 4}, {20, 5}, {20, 6}};
        this.gameData.drawShadow(preX + 34 - 10, preY + 61, animTbl[frame][0], animTbl[frame][1], 1840652, depth);
        SpriteDrawer.drawImage(Inventory.icons[this.itemCursorList[cursor]], preX + 34 - 20, preY + 61, 36, (byte) 0, depth);
        SpriteDrawer.drawRegion(336, baseX + 132, baseY + 104, (Inventory.activeCosts[this.itemCursorList[cursor]] > 0 ? 1 : 0) * 33, 0, 33, 13, 20, (byte) 0, depth);
        int listX = baseX + 10;
        int listY = baseY + 20;
        drawFramedBox((short) 162, DrawTables.frameStyle, listX, listY, 87, 98, 0, depth);
        SpriteDrawer.drawRoundRect((byte) 0, listX + 4, (listY + 4) + (22 * (cursor - this.scrollOffset)), 70, 22, 2, 2, true, 20, 12138793, depth);
        for (int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, this.itemCursorList.length); row++) {
            int color = (row == cursor ? 0 : 10921638);
            SpriteDrawer.drawText((byte) 4, Inventory.names[this.itemCursorList[row]], listX + 5, (((listY + 5) + 11) - (lineHeight / 2)) + (22 * (row - this.scrollOffset)), 20, color, depth);
        }
        drawProgressBar(listX + 75, listY + 7, 84, 4, this.itemCursorList.length, cursor, depth);
        int boxX = baseX + 10;
        int boxY = baseY + 120;
        drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 156, 70, colorNormal, depth);
        String[] stateLabels = {"", ""};
        int[] stateColors = {16711680, 65280};
        int stateIndex = Inventory.states[this.itemCursorList[cursor]] < 2 ? 0 : 1;
        SpriteDrawer.drawOutlinedText((byte) 4, stateLabels[stateIndex], boxX + 5, boxY + 3, 20, 0, stateColors[stateIndex], depth);
        drawScrollingText(Inventory.descriptions[this.itemCursorList[cursor]] + "", boxX + 5, boxY + 3 + 21, 146, 42, 15589008, depth);
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    /**
     * openArtifactPurchase records which artifact page 62 asks about before switching to it.
     */
    static void openArtifactPurchase(int loopIndex) {
        artifactToBuy = loopIndex;
        setPage((byte) 62);
    }

    /**
     * confirmPurchase charges a fixed 20000 gold, unlocks the artifact, announces it and returns
     * to the shop.
     */
    void confirmPurchase() {
        if (GameEngine.money < 20000) {
            onNotEnoughMoney();
        } else {
            Inventory.unlock(artifactToBuy);
            setMessage(new StringBuffer().append("").append(Inventory.names[artifactToBuy]).toString());
            GameEngine.money -= 20000;
            setPage((byte) 63);
        }
    }

    /**
     * drawPurchasePanel builds the question from the artifact name, its description and the fixed
     * 20000 price, wrapped at 8 characters per row.
     */
    void drawPurchasePanel(int offsetX, int offsetY, int depth) {
        int baseX = offsetX + 32;
        int baseY = offsetY + 58;
        drawPanelFrame(baseX, baseY, depth);
        drawWrappedText(new StringBuffer().append("").append(Inventory.names[artifactToBuy]).append(",").append(Inventory.descriptions[artifactToBuy]).append("").append(20000).append("\uff0c\u662f\u5426\u8d2d\u4e70\uff1f").toString(), baseX + 15, baseY + 40, colorCream, depth, 8, 20);
        drawArrows(offsetX, offsetY, 0, 1, true);
    }

    /**
     * hitCount, tickLimit, comboCount, maxCombo and maxHp here act only as the phase, row step,
     * strip height, phase speed and amplitude of drawWave.
     */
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
            SpriteDrawer.drawRegion(imgIndex, atX + ((this.maxHp * SpriteDrawer.sine(row * this.tickLimit + this.hitCount * this.maxCombo)) >> 16), row * this.comboCount + atY, 0, row * this.comboCount, imgW, this.comboCount, 20, (byte) 0, 10);
            row++;
        }
        int previous = this.hitCount;
        this.hitCount++;
        if (previous >= 360 / this.maxCombo) {
            this.hitCount = 0;
        }
    }

    /** Activates the picked menu command. */
    void runTutor(int i) {
        switch (i) {
            case 0:
                globalCounter = 1;
                break;
            case 1:
                setPage((byte) 47);
                GameEngine.memberIndex = 0;
                this.talentCursor = 0;
                startTutorial(0);
                this.tutorialWait = 10;
                break;
            case 2:
                setPage((byte) 55);
                this.hoverIndex = 0;
                startTutorial(1);
                this.tutorialWait = 10;
                break;
            case 3:
                globalCounter = 3;
                Inventory.grantArtifact(1, 0);
                break;
            case 4:
                openEnchantPage();
                GameEngine.prepareEnchantTutorial();
                startTutorial(5);
                this.tutorialWait = 10;
                break;
        }
    }

    /**
     * startTutorial clears every pointer, mark and gauge and restarts the step counter. The caller
     * sets tutorialWait afterwards, and when that wait ends, row 0 is passed over.
     */
    void startTutorial(int i) {
        this.tutorialRunning = true;
        this.tutorialStep = 0;
        this.tutorialWait = 0;
        this.tutorialTextShown = false;
        this.pointerX = -1;
        this.pointerY = -1;
        this.gaugeTick = 0;
        this.gaugeX = -1;
        this.gaugeY = -1;
        switch (i) {
            case 0:
                this.activeTutorial = this.talentTutorial;
                return;
            case 1:
                this.activeTutorial = this.artifactTutorial;
                return;
            case 2:
                this.activeTutorial = this.commandTutorial;
                return;
            case 3:
                this.activeTutorial = this.cooldownTutorial;
                return;
            case 4:
                this.activeTutorial = this.spiritTutorial;
                return;
            case 5:
                this.activeTutorial = this.enchantTutorial;
                return;
            default:
                return;
        }
    }

    /**
     * drawTutorial runs one script step and then draws the animated gauge, pointer, outline mark
     * and text box for those that are set.
     */
    void drawTutorial(int x, int y, int depth) {
        advanceTutorial();
        if (!this.tutorialRunning) {
            return;
        }
        if (this.gaugeX != (short) -1 && this.gaugeY != (short) -1) {
            // The demonstration gauge rises 10 per frame and restarts at 100, so it grows from 0
            // to 45 pixels.
            int gauge = (this.gaugeTick * 50) / 100;
            SpriteDrawer.drawRegion(326, x + this.gaugeX, (y + this.gaugeY) - gauge, 0, 50 - gauge, 2, gauge, 20, (byte) 0, depth);
            this.gaugeTick += 10;
            if (this.gaugeTick >= 100) {
                this.gaugeTick = 0;
            }
        }
        if (!(this.pointerX == (short) -1 || this.pointerY == (short) -1)) {
            SpriteDrawer.drawRegion(323, x + this.pointerX, y + this.pointerY, 0, 23 * ((GameMIDlet.frameCount % 4) / 2), 51, 23, 20, (byte) 0, depth);
        }
        if (!(this.markX == (short) -1 || this.markY == (short) -1)) {
            SpriteDrawer.fillArea((byte) 1, x + this.markX, y + this.markY, 49, 85, false, 20, ((GameMIDlet.frameCount % 4) / 2) == 0 ? 4282114 : 12386048, depth);
        }
        if (this.tutorialTextShown) {
            drawTutorialText(BattleScene.viewX, BattleScene.viewY, depth);
        }
    }

    /** Runs the current tutorial table one command at a time; tutorialWait counts the ticks until the next one. */
    void advanceTutorial() {
        if (!this.tutorialRunning) {
            return;
        }
        // A negative wait returns without changing anything. The text case is released by
        // drawTutorialText, and the opcode 5 wait is released only when a caller sets tutorialWait
        // again.
        if (this.tutorialWait != 0) {
            if (this.tutorialWait > 0) {
                this.tutorialWait--;
                if (this.tutorialWait == 0) {
                    this.tutorialStep++;
                    return;
                }
                return;
            }
            return;
        } else if (this.tutorialStep >= this.activeTutorial.length) {
            this.tutorialRunning = false;
            return;
        } else {
            // Each command takes its wait plus one frame: one frame to run the row and the wait
            // frames before tutorialStep moves on.
            switch (this.activeTutorial[this.tutorialStep][0]) {
                case 0:
                    this.pointerX = this.activeTutorial[this.tutorialStep][1];
                    this.pointerY = this.activeTutorial[this.tutorialStep][2];
                    // Hiding the pointer with -1 waits 1 frame. Showing it waits 10.
                    this.tutorialWait = (this.pointerX != (short) -1 || this.pointerY != (short) -1) ? 10 : 1;
                    return;
                case 1:
                    this.tutorialTextShown = true;
                    this.tutorialWait = -1;
                    pageStart = 0;
                    typedCount = 0;
                    // The tutorial text shares chars, pageStart and typedCount with the dialog
                    // box, and element 2 of the row chooses where the box goes.
                    parseTextTable(this.tutorialTexts[this.activeTutorial[this.tutorialStep][1]], chars);
                    this.tutorialBoxPos = this.activeTutorial[this.tutorialStep][2];
                    return;
                case 2:
                    this.tutorialWait = 5;
                    int[] keyActions = {-1, -2, -3, -4, -5};
                    // The simulated key goes through handleKeyAction like a real one, so
                    // busyCount, keyDelay and a showing message can still swallow it.
                    handleKeyAction(keyActions[this.activeTutorial[this.tutorialStep][1]]);
                    return;
                case 3:
                    this.markX = this.activeTutorial[this.tutorialStep][1];
                    this.markY = this.activeTutorial[this.tutorialStep][2];
                    this.tutorialWait = (this.markX != (short) -1 || this.markY != (short) -1) ? 10 : 1;
                    return;
                case 4:
                    this.gaugeX = this.activeTutorial[this.tutorialStep][1];
                    this.gaugeY = this.activeTutorial[this.tutorialStep][2];
                    this.tutorialWait = (this.gaugeX != (short) -1 || this.gaugeY != (short) -1) ? 10 : 1;
                    return;
                case 5:
                    this.tutorialWait = -1;
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * While a tutorial runs, every real key except fire is ignored, and fire only advances the
     * shown text.
     */
    void handleFireKey(int action) {
        switch (action) {
            case -5:
            case 53:
                if (this.tutorialTextShown) {
                    advancePressed = true;
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * tutorialBoxPos 0 places the text box near the top (y + 73). Any other value places it at the
     * bottom of the screen.
     */
    short tutorialBoxPos;

    /**
     * drawTutorialText types out and pages the text the same way drawDialog does. On the final
     * press it clears the wait and advances tutorialStep, so the next script row runs on the
     * following frame.
     */
    public void drawTutorialText(int x, int y, int depth) {
        int length = chars[0].length;
        if (advancePressed) {
            advancePressed = false;
            if (typedCount >= length) {
                this.tutorialWait = 0;
                this.tutorialTextShown = false;
                this.tutorialStep++;
                return;
            } else if (typedCount >= pageStart + 24) {
                pageStart = typedCount;
            } else {
                typedCount = Math.min(pageStart + 24, length);
            }
        }
        int boxX = x;
        int boxY = y + (this.tutorialBoxPos == 0 ? 73 : 320);
        drawBackdrop(boxX, boxY, depth);
        int textX = boxX + 6;
        int textY = (boxY - 34) + (lineHeight / 2);
        SpriteDrawer.drawOutlinedText((byte) 4, "", textX, textY - 20, 36, 0, 12386048, depth + 1);
        int lineStart = pageStart;
        int line = 0;
        int min;
        do {
            min = Math.min(lineStart + 12, typedCount);
            for (int index = lineStart; index < min; index++) {
                if (chars[0][index] != 'A') {
                    String glyph = new StringBuffer().append("").append(chars[0][index]).toString();
                    SpriteDrawer.drawOutlinedText((byte) 4, glyph, textX + ((index - lineStart) * lineHeight), textY + (line * 20), 36, 0, colorForCode(chars[1][index]), depth);
                } else {
                    String glyph = new StringBuffer().append("").append(chars[0][index]).toString();
                    SpriteDrawer.drawText((byte) 4, glyph, textX + ((index - lineStart) * lineHeight), textY + (line * 20), 36, colorForCode('A'), depth);
                }
            }
            lineStart = min;
            line++;
        } while (min < typedCount);
        if (typedCount < Math.min(pageStart + 24, length)) {
            typedCount++;
        }
    }

    /**
     * runTutor sets globalCounter to 1 or 3.
     */
    static int globalCounter;
}
