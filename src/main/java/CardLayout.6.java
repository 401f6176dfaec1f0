import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * The key handling below switches on screenState. Each case handles one page's keys and moves to
 * another page through setPage.
 */
public final class CardLayout extends Canvas{

    protected static final byte KIND_HEADER = 5;
    protected static final byte KIND_HIDDEN = -52;

    /**
     * The starting value -5 sends keys straight to KeyHandler.handleKey.
     */
    static byte screenState = -5;
    /**
     * The page that several screens return to on exit (pages -50, 100, 4, 5, 6, 12 and 27).
     */
    static byte selectKey = -5;
    /**
     * Static and shared by pages 2, 3, 5, 6, 46, 63 and 115. Each page wraps or clamps it to its
     * own length.
     */
    static int cursor = 0;
    static byte currentAction;
    GameEngine gameData;
    static ItemTable battleSystem;
    byte menuIndex;
    static boolean dirty;
    byte[] optionRows = {1, 2, 3, 4};
    byte cursorIndex2;
    byte[] rowTable = {0, 1, 3, 4, 5, 6, 7, 8};
    byte colCursor;
    int pickIndex;
    /**
     * Shared first visible row for the scrolling lists. The window is 3 rows on pages 32 and 34, 4
     * rows on pages 31, 40, 53, 54, 56 and 60, and 5 rows on pages 38 and 57.
     */
    int scrollOffset;
    short[] entryList;
    byte bagTab;
    int cursor2;
    Vector itemList;
    short[] cellCodes;
    boolean increasePressed;
    boolean decreasePressed;
    byte levelValue;
    static byte actionCode;
    boolean busy;
    static byte busyCount = 0;
    static int selectedIndex;
    static String[] helpText;
    static boolean canUnequip;
    static boolean pendingFlag2;
    private int pageCount;
    static boolean fireHeld;
    public static boolean fullScreen = false;
    static int modeLevel;
    public static boolean paused;
    public static byte scrollStep;
    byte subTab;
    int itemCursor;
    static char[][] dialogGlyphs = new char[2][];
    byte[] activeList;
    byte[] itemCategories = {2, 3, 4, 6};
    String[] gameTitles = {"名剑风流", "篮球高手-大灌篮",
            "武状元苏乞儿", "拳王2009-南拳北腿"};
    byte titleScroll;
    int cursorIndex;
    static int selectedId;
    /**
     * 1 means a single party member at targetMember, and 2 means the whole party.
     */
    static int targetMode;
    /**
     * A percentage taken off spell MP costs.
     */
    static int costDiscount;
    static int targetMember;
    /**
     * Compared against 60 when the marker is stopped on page 51.
     */
    static int animTick = 0;
    static boolean animating;
    /**
     * The selected row on page 51: 0, 1 or 2.
     */
    static int counter;
    /**
     * An index into GameEngine.equipment. -1 means none chosen.
     */
    static int lastSelectedId = -1;
    /**
     * An index into GameEngine.gems. -1 means none chosen.
     */
    static int lastHoverId = -1;
    static int animSpeed;
    /**
     * Holds the cost that pages 61 and 52 compare with money.
     */
    int colCount;
    int hoverIndex;
    int blinkTick;
    int offsetY;
    byte[] itemCursorList = {5, 9, 10, 11};
    short[][] tableRows;
    int tableMode;
    static final byte KIND_MENU = 2;

    /**
     * Dispatches one key press by screenState. Digit codes follow Canvas: 50/56/52/54 are
     * KEY_NUM2/8/4/6, 53 is KEY_NUM5, 42 is KEY_STAR and 48 is KEY_NUM0. Each negative code is
     * paired with one of these.
     */
    public void handleKeyAction(int key) {
        // Keys are ignored entirely while busyCount or currentAction is positive. These checks
        // come before the pause handling, so they also block unpausing.
        if(busyCount>0){
            return;
        }
        if(currentAction>0){
            return;
        }
        // While paused, any key only moves scrollStep from 3 to 4 and is swallowed. No screen sees
        // it.
        if (paused) {
			if (scrollStep == 3)
				scrollStep = 4;
			return;
		} else {
			// Keys -5, 53 and -6 turn on fullScreen. fireHeld is set for every key that gets past
			// the pause.
			if (key == -5 || key == 53 || key == -6)
				fullScreen = true;
			fireHeld = true;
		}
        switch(screenState){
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
                        // Key -7 sets the volume to 0 before starting the title music, so the
                        // music starts silent.
                        Navigator.setVolume(0);
                        Navigator.play(Navigator.titleMusic, -1);
                        setPage((byte)-1);
                        break;
                    }
                    break;
                }
            case -51:
                switch (key)
                {
                case -6:
                case -5:
                case 53:
                    // Fire opens the more-games link before exiting, while key -7 exits directly.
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
                        setPage(selectKey);
                    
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
                               setPage((byte)2);
                        break;
                    case -7:
                    case -5:
                    case 53:
                        setPage(selectKey);

                        break;
                    }
                    break;
                }

            case 3:
                switch (key)
                {
                case -1:
                case 50:
                    // Wraps over the four optionRows entries.
                    cursor = (cursor == 0) ? (optionRows.length - 1) : (cursor - 1);
                    break;
                case -2:
                case 56:
                    cursor = (cursor == optionRows.length - 1) ? 0 : (cursor + 1);
                    break;
                case -6:
                case 53:
                case -5:
                    switch (cursor)
                    {
                    case 0:
                        actionCode = 0;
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
                        // The volume moves in steps of 20, and the menu sound is played after each
                        // change.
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
                        setPage(selectKey);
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
                    // Paging stops at 0 and pageCount - 1 instead of wrapping.
                    if (cursor > 0)
                        cursor--;
                    break;
                case -4:
                case 54:
                    if (cursor < pageCount - 1)
                        cursor++;
                    break;
                case -7:
                    setPage(selectKey);
                    break;
                }
                break;
            case 8:
                {
                    setPage((byte) 18);
                    break;
                }
            case 19:
                GameEngine.popup.handleKey(key);
                break;
            case 21:
                switch (key)
                {
                case 53:
                case -5:
                    pendingFlag2 = true;
                    break;
                }
                break;
            case 25:
                {
                    switch (key)
                    {
                    case -6:
                        
                        if(dirty){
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

                        // Wraps over the eight rowTable entries. Each index 0..7 has its own case
                        // below.
                        cursorIndex2 = (byte)((cursorIndex2 == 0) ? (rowTable.length - 1) : (cursorIndex2 - 1));
                        break;
                    case -2:
                    case 56:
                        cursorIndex2 = (byte)((cursorIndex2 == rowTable.length - 1) ? 0 : (cursorIndex2 + 1));
                        break;
                    case -6:
                    case 53:
                    case -5:
                        switch (cursorIndex2)
                        {
                        case 1:
                            setPage((byte) 30);
                            colCursor = 0;
                            GameEngine.memberIndex = 0;
                            break;
                        case 0:

                            setPage((byte) 33);
                            GameEngine.memberIndex = 0;
                           
                            break;
                        case 2:
                            setPage((byte) 31);
                            bagTab = 0;
                            setLists(GameEngine.items, GameEngine.itemDefs);
                            break;
                        case 3:
                           
                            setPage((byte) 32);
                            levelValue = 0;
                            scrollOffset = 0;
                            GameEngine.memberIndex = 0;
                            break;

                        case 4:
                            // Entries 4 and 5 stay locked until their flags are non-zero, and only
                            // a message is shown.
                            if (Flags.values[222] == 0)
                            {
                                setMessage("功能尚未开启");
                            }
                            else
                            {
                                setPage((byte) 47);
                                GameEngine.memberIndex = 0;
                               
                                cursorIndex = 0;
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
                            itemCursor = 0;
                            scrollOffset = 0;
                            // The text of the first entry is parsed up front, so page 34 opens
                            // with dialogGlyphs already filled.
                            if (activeList != null)
                                parseTextTable(DrawTables.texts[activeList[itemCursor]][1], dialogGlyphs);
                       
                            break;
                        case 7:
                            setPage((byte)3);
                            break;
                        }
                        break;

                    case -7:
                        setPage((byte)28);
                        menuIndex = 7;
                        break;
                    }
                    break;
                }
            case 10:
            
                switch (key)
                {
                case 53:
                case -5:
                    pendingFlag2 = true;
                    break;
                }
                
                break;
            case 11:
                {
                    switch (key)
                    {
                    case -1:
                    case 50:
                        // The help index is clamped, not wrapped, at both ends of helpText.
                        selectedIndex = Math.max(selectedIndex - 1, 0);
                        break;
                    case -2:
                    case 56:
                        selectedIndex = Math.min(selectedIndex + 1, helpText.length - 1);
                        break;
                    case -6:
                    case 53:
                    case -5:
                        setPage((byte)7);
                        break;
                    case -7:
                        // Key -7 leaves only when canUnequip is set, and it clears the selection
                        // to -1 on the way out.
                        if (canUnequip)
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
                    // No break here: up falls through into down, so both keys toggle actionCode
                    // between records 0 and 1.
                    case -1:
                    case 50:
                        
                    case -2:
                    case 56:
                        // The record choice is frozen while a save is in progress (busy), and so
                        // is leaving with key -7.
                        if (!busy)
                        {
                            actionCode = (byte)((actionCode == 0) ? 1 : 0);
                        }
                        break;
                    case -6:
                    case 53:
                    case -5:
                        if (screenState == 12)
                        {
                            busy = true;
                        }
                        else if (screenState == 27)
                        {
                            // The game is marked started and play opens only when the record
                            // loads. Otherwise a message is shown and the page stays.
                            if (loadRecord(actionCode, true)) {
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
                            setPage(selectKey);
                        }
                        break;
                }
                break;
            case 7:

                    // The game engine sees every key first. The menu shortcuts below run only
                    // while Flags.inputEnabled is set.
                    gameData.handleKey(key);
                    if (Flags.inputEnabled)
                    {
                        switch (key)
                        {
                        case 42:

                            // Both menu shortcuts depend on the current map's menuEnabled flag.
                            if (GameEngine.maps[GameEngine.mapIndex].menuEnabled)
                            {
                                setPage((byte) 28);
                                menuIndex = 34;
                                activeList = GameEngine.tabOneIds;
                                subTab = 0;
                                itemCursor = 0;
                                scrollOffset = 0;
                                if (activeList != null)
                                    parseTextTable(DrawTables.texts[activeList[itemCursor]][1], dialogGlyphs);
                            }
                            break;

                        case -6:

                            if (GameEngine.maps[GameEngine.mapIndex].menuEnabled)
                            {
                                setPage((byte) 28);
                                menuIndex = 29;
                                cursorIndex2 = 0;
                            }
                            break;
                        case 48:

                            // Key 0 toggles encounters only after Inventory.noEncounterUnlocked is
                            // set.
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
                        // The title menu has seven entries, 0..6, and wraps at both ends.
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
                            // The engine is reset before play opens, so a new game does not keep
                            // the previous state.
                            this.gameData.reset();
                            setPage((byte)1);
                             GameEngine.gameStarted = true;
                            
                            break;
                        case 1:
                            //读档
                            actionCode = 0;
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
                    if (pickIndex - 1 >= 0)
                    {
                        pickIndex--;
                        if (pickIndex < scrollOffset)
                            scrollOffset--;
                    }
                    break;
                case -2:
                case 56:
                    if (pickIndex + 1 < entryList.length)
                    {
                        pickIndex++;
                        // The list shows 4 rows, so scrollOffset follows once the cursor passes
                        // the last visible row.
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
                    // Row 0 of entryList is the unequip entry. Every other row equips the
                    // equipment item whose list index is stored there.
                    short entryId = entryList[pickIndex];
                    if (pickIndex == 0)
                    {
                        // colCursor (0..3) picks which slot of the current member is changed.
                        GameEngine.members[GameEngine.party[GameEngine.memberIndex]].unequip(colCursor);
                    }
                    else
                    {
                        GameEngine.members[GameEngine.party[GameEngine.memberIndex]].equip((short[])GameEngine.equipment.elementAt(entryId), colCursor);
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
                    colCursor = (byte)((colCursor == 0) ? 3 : (colCursor - 1));
                    break;
                case -2:
                case 56:
                    colCursor = (byte)((colCursor == 3) ? 0 : (colCursor + 1));
                    break;
                case 48:
                    // Key 0 cycles through the party, and the slot cursor starts over for the new
                    // member.
                    GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                    colCursor = 0;
                    break;
                case -11:
                case -7:
                    setPage((byte) 29);
                    break;
                case -6:
                case 53:
                case -5:
                    buildSpiritIndex(getSkillType());
                    setPage((byte) 40);
                    pickIndex = 0;
                    this.scrollOffset = 0;
                    break;
                }
                break;
            case 32:
                {
                    // count is taken from the member shown at the time of the key press. With no
                    // items it stays 0, so down and fire do nothing.
                    int count = 0;
                    Config attr = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                    if (attr.items != null)
                    {
                        count = attr.items.length;
                    }
                    switch (key)
                    {
                    case 48:
                        GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                        levelValue = 0;
                        scrollOffset = 0;
                        this.resetScroll();
                        break;
                    case -1:
                    case 50:
                        if (levelValue - 1 >= 0)
                        {
                            levelValue--;
                            if (levelValue < scrollOffset)
                                scrollOffset--;
                            this.resetScroll();
                        }
                        break;
                    case -2:
                    case 56:
                        if (levelValue + 1 < count)
                        {
                            levelValue++;
                            // This list shows 3 rows at a time.
                            if (levelValue >= scrollOffset + 3)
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
                        attr = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                        if (attr.items != null)
                        {
                            setBuyItems(attr.items[levelValue]);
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
                        if (cursor2 - 1 >= 0)
                        {
                            cursor2--;
                            if (cursor2 < this.scrollOffset)
                                this.scrollOffset--;
                            this.resetScroll();
                        }
                        break;
                    case -2:
                    case 56:
                        // Each tab's length comes from a different source: tab 1 is the equipment
                        // list, tab 2 the gem list, and tabs 0 and 3 use itemList as filled by
                        // setLists.
                        int listSize = 0;
                        switch (bagTab)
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

                        if (cursor2 + 1 < listSize)
                        {
                            cursor2++;
                            if (cursor2 >= this.scrollOffset + 4)
                                this.scrollOffset++;
                            this.resetScroll();
                        }
                        break;
                    case -4:
                    case 54:
                        // Tabs cycle 0..3. Tabs 1 and 2 reset the cursor here, while tabs 0 and 3
                        // reload itemList through setLists.
                        bagTab = (byte)((bagTab + 1 < 4) ? (bagTab + 1) : 0);              
                            switch (bagTab)
                            {
                            case 0:
                                setLists(GameEngine.items, GameEngine.itemDefs);
                                break;
                            case 1:
                            case 2:
                                cursor2 = 0;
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
                        bagTab = (byte)((bagTab - 1 >= 0) ? (bagTab - 1) : 3);
                            switch (bagTab)
                            {
                            case 0:
                                setLists(GameEngine.items, GameEngine.itemDefs);
                                break;
                            case 1:
                            case 2:
                                cursor2 = 0;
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
                            // Only the tab 0 bag acts on fire, and only when it holds items.
                            switch (bagTab)
                            {
                            case 0:
                                if (GameEngine.items.size() > 0)
                                {
                                    useItemById(((short[])GameEngine.items.elementAt(cursor2))[0]);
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
                    // Every place that sets activeList also sets itemCursor to 0, so a null list
                    // always returns here before being read.
                    if (itemCursor <= 0)
                        return;
                    itemCursor--;
                    if (itemCursor < scrollOffset)
                        scrollOffset--;
                    parseTextTable(DrawTables.texts[activeList[itemCursor]][1], dialogGlyphs);
                    break;
                case -2:
                case 56:
                    if (activeList == null)
                        return;
                    if (itemCursor >= activeList.length - 1)
                        return;
                    itemCursor++;
                    // The text list shows 3 rows. Each move re-parses the entry's text into
                    // dialogGlyphs so the shown text matches the cursor.
                    if (itemCursor >= scrollOffset + 3)
                        scrollOffset++;
                    parseTextTable(DrawTables.texts[activeList[itemCursor]][1], dialogGlyphs);
                    break;
                case -3:
                case 52:
                    // There are only two sub-tabs, so left and right both toggle between them and
                    // restart at the top.
                    subTab = (byte)((subTab + 1) % 2);
                    itemCursor = 0;
                    scrollOffset = 0;
                    activeList = (subTab == 0) ? GameEngine.tabOneIds : GameEngine.tabTwoIds;
                    if (activeList != null)
                        parseTextTable(DrawTables.texts[activeList[itemCursor]][1], dialogGlyphs);
                    break;
                case -4:
                case 54:
                    subTab = (byte)((subTab + 1) % 2);
                    itemCursor = 0;
                    scrollOffset = 0;
                    activeList = (subTab == 0) ? GameEngine.tabOneIds : GameEngine.tabTwoIds;
                    if (activeList != null)
                        parseTextTable(DrawTables.texts[activeList[itemCursor]][1], dialogGlyphs);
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
                    // cursor runs from 0 to itemCategories.length inclusive. The extra last row
                    // opens page 63 and is gated by the same flag as talents.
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
                        // ItemTable.activate returning true for category 6 while canContinue()
                        // holds shows the level cap message.
                        if (itemCategories[cursor] == 6 && canContinue())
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
                    // Moves by whole groups of five with wrap-around, e.g. 3 -> 8 -> 13 -> 3.
                    cursorIndex = (cursorIndex >= 10) ? (cursorIndex - 10) : (cursorIndex + 5);
                    resetScroll();
                    break;
                case -3:
                case 52:
                    // Moves back by five with wrap-around, e.g. 2 -> 12 and 7 -> 2.
                    cursorIndex = (cursorIndex < 5) ? (cursorIndex + 10) : (cursorIndex - 5);
                    resetScroll();
                    break;
                case -2:
                case 56:
                    // Steps within a group of five and wraps to its first cell, e.g. 9 -> 5.
                    cursorIndex = (cursorIndex % 5 == 4) ? (cursorIndex - 4) : (cursorIndex + 1);
                    resetScroll();
                    break;
                case -1:
                case 50:
                    // Steps back within a group of five and wraps to its last cell, e.g. 5 -> 9.
                    cursorIndex = (cursorIndex % 5 == 0) ? (cursorIndex + 4) : (cursorIndex - 1);
                    resetScroll();
                    break;
                case 42:
                    setMenuTable(0);
                    tableMode = 1;
                    cursorIndex = 0;
                    resetScroll();
                    break;
                case 48:
                    GameEngine.memberIndex = (byte)((GameEngine.memberIndex + 1) % GameEngine.party.length);
                    cursorIndex = 0;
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
                        Config member = GameEngine.members[GameEngine.party[GameEngine.memberIndex]];
                        // The checks run in this order: already at maxLevel, then the cell before
                        // it in the same group of five must be at its maxLevel, then enough
                        // potential. Only the last branch upgrades.
                        if (member.talents[cursorIndex][1] == GameEngine.talentDefs[member.talents[cursorIndex][0]].maxLevel)
                        {
                            setMessage("等级已达最大！");
                        }
                        //同一行中前一格需先升满
                        else if (cursorIndex % 5 != 0 && GameEngine.talentDefs[member.talents[cursorIndex - 1][0]].maxLevel != member.talents[cursorIndex - 1][1])
                        {
                            // This branch is reached only when cursorIndex % 5 != 0, so
                            // cursorIndex - 1 never drops below 0 or reaches into the previous
                            // group.
                            setMessage(new StringBuffer().append("需要：#B").append(GameEngine.talentDefs[member.talents[cursorIndex - 1][0]].name)
                                    .append("#A").append(GameEngine.talentDefs[member.talents[cursorIndex - 1][0]].maxLevel).append("级").toString());
                        }
                        else if (member.potential < cursorIndex % 5 + 1)
                        {
                            // The potential needed is the position inside the group of five plus
                            // one. Index 7 needs 3 points, and index 10 needs 1.
                            setMessage("潜力点不足！");
                        }
                        else
                        {
                            upgradeTalent(member);
                        }
                        // The page returns to 47 in every branch, whether or not the upgrade
                        // happened.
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
                        // targetMode 1 acts on the single member at targetMember, and mode 2 tries
                        // every party member.
                        switch (targetMode)
                        {
                        case 1:
                            if (!GameEngine.members[GameEngine.party[targetMember]].canUseItem(selectedId))
                            {
                                setMessage("#B状态已满！");
                                // Returning here skips the removeItem below, so an item that had
                                // no effect is kept.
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
                                    // Same as mode 1: if no member could use it, the item is not
                                    // consumed.
                                    return;
                                }
                                setMessage(new StringBuffer().append("使用了#B").append(GameEngine.itemDefs[selectedId].name).toString());
                                break;
                            }
                        }
                        // One unit is taken after a successful use. When the stack is used up, the
                        // page goes back to the bag.
                        boolean emptied = GameEngine.removeItem(GameEngine.items, selectedId, 1);
                        // The bag list may be shorter now, so the cursor and its 4-row window are
                        // clamped to the new size.
                        int[] scrollState = new int[] { cursor2, scrollOffset, GameEngine.items.size(), 4 };
                        clampRect(scrollState);
                        cursor2 = scrollState[0];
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
                        // Only single-target mode lets the target be changed. The index wraps over
                        // the party.
                        targetMember = (targetMember + 1) % GameEngine.party.length;
                    }
                    break;
                case -3:
                case 52:
                    if (targetMode == 1)
                    {
                        // Adding party.length - 1 keeps the operand non-negative before %. With 3
                        // members, 0 goes to (0 + 2) % 3 = 2.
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
                        // example, mpCost 15 with costDiscount 30 gives 15 * 70 / 100 = 10.
                        int cost = GameEngine.spellDefs[selectedId].mpCost * (100 - costDiscount) / 100;
                        // MP is checked before any target is tried. On each early return below, no
                        // MP is spent.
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
                        // MP is taken only after at least one heal was applied. Both failure paths
                        // return before this line.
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
                    if (cursor2 - 1 >= 0)
                    {
                        cursor2--;
                        if (cursor2 < this.scrollOffset)
                        {
                            this.scrollOffset--;
                        }
                        this.resetScroll();
                    }
                    break;
                case -2:
                case 56:
                    if (cursor2 + 1 < itemList.size())
                    {
                        cursor2++;
                        // The shop lists show 5 rows at a time.
                        if (cursor2 >= this.scrollOffset + 5)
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
                    selectBuyItem(cursor2);
                    setPage((byte) 39);
                    break;
                }
                break;
            case 39:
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
                    setPage((byte) 38);
                    break;
                case -6:
                case 53:
                case -5:
                    // Fire buys and goes back to the list. The quantity keys only raise flags
                    // here, and the count is changed elsewhere.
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
                    if (cursor2 - 1 >= 0)
                    {
                        cursor2--;
                        if (cursor2 < this.scrollOffset)
                        {
                            this.scrollOffset--;
                        }
                        this.resetScroll();
                    }
                    break;
                case -2:
                case 56:
                    if (cursor2 + 1 < itemList.size())
                    {
                        cursor2++;
                        if (cursor2 >= this.scrollOffset + 5)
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
                    if (itemList.size() > 0)
                    {
                        selectSellItem(cursor2);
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
                    sellItem();
                    break;
                }
                break;
            case 60:
                switch (key)
                {
                case -1:
                case 50:
                    if (cursor2 - 1 >= 0)
                    {
                        cursor2--;
                        if (cursor2 < this.scrollOffset)
                        {
                            this.scrollOffset--;
                        }
                        this.resetScroll();
                    }
                    break;
                case -2:
                case 56:
                    if (cursor2 + 1 < GameEngine.gems.size())
                    {
                        cursor2++;
                        if (cursor2 >= this.scrollOffset + 4)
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
                            short[] selected = (short[])GameEngine.gems.elementAt(cursor2);
                            // selected[2] is the gem level (0..2 can be fused up to 2), and
                            // selected[1] is the stack count, which must be at least 3.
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
                                // colCount for page 61 to charge.
                                this.colCount = (modeLevel == 0 ? 1 : 3) * costs[selected[3]];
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
                    if (GameEngine.money < colCount)
                    {
                        checkExit();
                    }
                    else
                    {
                        GameEngine.money -= colCount;
                        // Money is taken before the roll, so a failed fusion still costs. Fusion
                        // at modeLevel 1 always succeeds; any other mode is a 50% chance.
                        boolean success = modeLevel == 1 || SpriteDrawer.chance(50);
                        if (success)
                        {
                            // The gem is read again at cursor2 before removeGems runs, because
                            // that call changes the list at this position.
                            short[] selected = (short[])GameEngine.gems.elementAt(cursor2);
                            GameEngine.addGem(selected[0], selected[2] + 1, selected[3], 1, false);
                            setMessage("合成#G成功");
                        }
                        else
                        {
                            setMessage("合成#B失败");
                        }
                        // Three source gems are removed whatever the outcome, matching the
                        // three-gem requirement checked on page 60.
                        GameEngine.removeGems(cursor2, 3);
                        // The gem list may have shrunk, so the cursor and window (4 rows) are
                        // clamped to the new size.
                        int[] scrollState = new int[] { cursor2, scrollOffset, GameEngine.gems.size(), 4 };
                        clampRect(scrollState);
                        cursor2 = scrollState[0];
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
                    // colCount was set on page 51 from the equipment grade and the gem cost, and
                    // is only compared with money here.
                    if (this.colCount > GameEngine.money)
                    {
                        checkExit();
                    }
                    else
                    {
                        short[] spirit = (short[])GameEngine.equipment.elementAt(lastSelectedId);
                        animating = true;
                        // Grades 0 and 1 run at speed 1, grades 2 and 3 at speed 2, and grade 4 at
                        // speed 4. A grade outside 0..4 would overflow this table.
                        animSpeed = (new byte[] { 1, 1, 2, 2, 4 })[GameEngine.equipDefs[spirit[0]].grade];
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
                    if (cursor2 + 1 < size)
                    {
                        cursor2++;
                        if (cursor2 >= scrollOffset + 4)
                        {
                            scrollOffset++;
                        }
                    }
                   
                    resetScroll();
                    break;
                case -1:
                case 50:
                    if (cursor2 - 1 >= 0)
                    {
                        cursor2--;
                        if (cursor2 < scrollOffset)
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
                        lastSelectedId = cursor2;
                        // If a gem was already picked and its slot type does not fit the newly
                        // chosen equipment, the gem choice is dropped.
                        if (lastHoverId != -1)
                        {
                            short[] skill = (short[])GameEngine.equipment.elementAt(lastSelectedId);
                            short[] item = (short[])GameEngine.gems.elementAt(lastHoverId);
                            if (!matchesCategory(GameEngine.equipDefs[skill[0]].slotType, GameEngine.gemDefs[item[0]].slotType))
                            {
                                lastHoverId = -1;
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
                    if (cursor2 - 1 >= 0)
                    {
                        cursor2--;
                        if (cursor2 < scrollOffset)
                        {
                            scrollOffset--;
                        }
                    }
                   
                    resetScroll();
                    break;
                case -2:
                case 56:
                    if (cellCodes == null)
                    {
                        return;
                    }
                    int max = cellCodes.length;
                    if (cursor2 + 1 < max)
                    {
                        cursor2++;
                        if (cursor2 >= scrollOffset + 4)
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
                    if (cellCodes != null)
                    {
                        // cellCodes holds gem-list indices, so lastHoverId becomes an index into
                        // GameEngine.gems, not a row on this page.
                        lastHoverId = cellCodes[cursor2];
                    }
                    setPage((byte) 51);
                    break;
                }
                break;
            case 51:
                switch (key)
                {
                case -1:
                case 50:
                    // Row selection is frozen while the marker animates. Up picks row 0, down
                    // picks row 2, and left or right toggles between rows 0 and 1.
                    if (!animating)
                        counter = 0;
                    break;
                case -3:
                case 52:
                case -4:
                case 54:
                    if (!animating)
                        counter = (counter + 1) % 2;
                    break;
                case -2:
                case 56:
                    if (!animating)
                        counter = 2;
                    break;
                case -7:
                    if (!animating)
                    {
                        setPage((byte) 7);
                    }
                    break;
                case -6:
                case 53:
                case -5:
                    switch (counter)
                    {
                    case 0:
                        setPage((byte) 53);
                        cursor2 = 0;
                        bagTab = 1;
                        scrollOffset = 0;
                        break;
                    case 1:
                        setPage((byte) 54);
                        cursor2 = 0;
                        bagTab = 1;
                        scrollOffset = 0;
                        if (lastSelectedId == -1)
                        {
                            // -1 is passed when no equipment has been chosen yet. Otherwise the
                            // list is filtered by the equipment's slot type.
                            cellCodes = findMatchingIndices(-1);
                        }
                        else
                        {
                            short[] skill = (short[])GameEngine.equipment.elementAt(lastSelectedId);
                            cellCodes = findMatchingIndices(GameEngine.equipDefs[skill[0]].slotType);
                        }
                        break;
                    case 2:
                        // While the marker runs, the fire key stops it. counter cannot leave 2
                        // during the run, because the move keys above are ignored then.
                        if (animating)
                        {
                            //按停下时机与60的距离计算加成
                            animating = false;
                            // Stopping the marker: the distance from tick 60 is capped at 40 and
                            // used as a percentage of Formula.gemValue. For example, animTick 75
                            // gives 15, so the bonus is 15% of the gem value; animTick 0 or 120
                            // gives 60, capped to 40%.
                            int distance = Math.abs(animTick - 60);
                            short[] gem = (short[])GameEngine.gems.elementAt(lastHoverId);
                            equipItem((short[])GameEngine.equipment.elementAt(lastSelectedId), gem,
                                    Math.min(40, distance) * Formula.gemValue(gem[3], gem[2]) / 100);
                            // The tick is reset after the stop so the next run starts from 0.
                            animTick = 0;
                        }
                        else if (lastSelectedId >= 0 && lastHoverId >= 0)
                        {
                            short[] gem = (short[])GameEngine.gems.elementAt(lastHoverId);
                            short[] spirit = (short[])GameEngine.equipment.elementAt(lastSelectedId);
                            // The cost is the equipment grade's price plus the gem's price. It is
                            // kept in colCount for page 52.
                            this.colCount = PriceTable.equipCosts[GameEngine.equipDefs[spirit[0]].grade] + Formula.gemCosts[gem[3]];
                            setPage((byte) 52);
                        }
                        break;
                    }
                    break;
                case 42:
                    if (!animating)
                    {
                        setMenuTable(5);
                        counter = 0;
                        tableMode = 1;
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
                    offsetY = 0;
                    scrollOffset = 0;
                    break;
                case 42:
                    setMenuTable(1);
                    tableMode = 1;
                    hoverIndex = 0;
                    break;
                }
                break;
            case 56:
                switch (key)
                {
                case -1:
                case 50:
                    if (offsetY - 1 >= 0)
                    {
                        offsetY--;
                        if (offsetY < scrollOffset)
                            scrollOffset--;
                    }
                    this.resetScroll();
                    break;
                case -2:
                case 56:
                    // offsetY runs from 0 to Inventory.counts.length. Row 0 clears the slot, and
                    // row n assigns entry n - 1.
                    if (offsetY + 1 < Inventory.counts.length + 1)
                    {
                        offsetY++;
                        if (offsetY >= scrollOffset + 4)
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
                    if (offsetY == 0)
                    {
                        Inventory.clearSlot(hoverIndex);
                        setPage((byte) 55);
                    }
                    else if (Inventory.assignSlot(offsetY - 1, hoverIndex))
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
                    // An entry whose count is above 1 is reported as already bought instead of
                    // opening slot selection.
                    if (Inventory.counts[itemCursorList[cursor]] > 1)
                    {
                        setMessage("#G已购买");
                    }
                    else
                    {
                        selectSlotFor(itemCursorList[cursor]); 
                          
                    }
                    break;
                }
                break;
            case 99:

                
                 battleSystem.handleKey(key);
                break;
            case 115:
                switch (key)
                {
                case -7:
                    setPage((byte) 2);
                    break;
                case -6:
                    // cursor is passed as-is as the index into gameTitles.
                    GameMIDlet.instance.openGame(cursor);
                    break;
                case -4:
                case 54:
                    titleScroll = 0;
                    // Changing the title restarts its text scroll from the start.
                    cursor = (cursor == gameTitles.length - 1) ? 0 : (cursor + 1);
                    break;
                case -3:
                case 52:
                    titleScroll = 0;
                    cursor = (cursor == 0) ? (gameTitles.length - 1) : (cursor - 1);
                    break;
                }
                break;
        }
   
    }
}
