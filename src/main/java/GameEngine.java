// Game state and the map engine: owned lists, definition tables, party, map loading, walking,
// talk and area events, random encounters, and the map drawing.
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Nearly all game state is static and shared with the page code. An instance holds only the
 * per-map loading, walking and encounter counters. Its constructor creates the shared BattleScene
 * for a 240x320 view.
 */
public class GameEngine {
    /** Owned lists: items {def, count}, equipment {def, 5 stats, spirit}, gems {def, count, level, grade}, quest items {def, count}. */
    static Vector itemBag = new Vector(), equipment = new Vector(), gems = new Vector(), questItems = new Vector();
    /**
     * These definition tables are filled once by loadItems, loadSkills and loadMaps. The owned
     * lists store indices into them.
     */
    static ItemEntry[] itemDefs, questItemDefs;
    static DamageTable[] equipDefs;
    static GemDef[] gemDefs;
    static Skill[] skills;
    static ItemDef[] talentDefs;
    static MapDef[] maps;
    /**
     * Always three members. initNewGame builds member i from Config index i.
     */
    static Config[] members = new Config[3];
    /** Member indices in party order. */
    static byte[] party;
    /** Position in party of the member the status pages show. */
    static byte memberIndex;
    static int money;
    /**
     * reset clears all five flags. Loading a map clears eventPending and battleLost again.
     */
    static boolean gameStarted, noEncounter, eventPending, battleLost, transitioning;
    /** Quest log: ids into DrawTables.questTexts of the two tabs, null when empty. */
    static byte[] tabOneIds, tabTwoIds;
    /** Map loaded now; mapId is the map to load (saved). */
    static int mapIndex, selectedId;
    /**
     * A single actor is used. activeActor indexes this array and stays 0 after initNewGame.
     */
    static Actor[] actors = { new Actor() };
    static int activeActor;
    static BattleScene scene;
    static BattleController battle;
    static Settings settings = new Settings();
    /** Saved place of the player: map, feet position and facing. */
    static short mapId, playerX, playerY;
    static byte direction;
    /** False until the opening script of a new game has been started. */
    static boolean storyStarted;
    /** Frames played on the map and steps walked. */
    static int elapsedTime, stepCount;

    /** The event-script runner. */
    static TextUtil events = new TextUtil();
    /** Direction key held on the map (Actor.direction codes), -1 = none. */
    static int heldDir = -1;
    /** Map point the view moves to for a script, -1 = it follows the player. */
    static int lookX = -1, lookY;
    /**
     * fadeTimer counts down one per drawn frame, so startFade gives it two frames per flash.
     */
    static int fadeTimer, fadeColor;
    /** Row picked in the last choice (page 11); -1 = cancelled. */
    static int selection;

    /** Map loading on page 1, 0..40; 1 = a tip is being picked. */
    int loadProgress;
    /** Frames since play on this map (re)started. */
    int roundTimer;
    /**
     * When roundStarted is set, the next updatePlay clears it and, if no script runs, starts the
     * opening or enter script.
     */
    boolean roundStarted, skipMapTiles;
    /** Walking frames left before the next random encounter. */
    int encounterSteps;
    /** Area event the player stands in (index into the map's lines), -1 = none. */
    int areaLine = -1;
    Random rnd = new Random();

    /** Walk step in pixels per frame, and the step per Actor.direction. */
    static final int SPEED = 4;
    /**
     * Indexed by direction: 0 moves down (+y), 1 up, 2 left, 3 right. keyDir uses the same codes.
     */
    static final int[] DX = { 0, 0, -1, 1 }, DY = { 1, -1, 0, 0 };
    /** The actor sheet (image 1): 3 walk frames of 24x32 across, one row per direction. */
    static final int ACTOR_IMAGE = 1;
    /** Images loaded ahead: map play, cards, box skins, animations, weather; the 21 boot steps. */
    static final short[][] PRELOAD = { { 1, 15, 205, 206, 321 },
            { 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51, 52, 53, 54, 55, 56, 200 },
            { 158, 159, 160, 162, 163, 164, 165, 166, 167, 168, 169, 329 }, { 171, 314, 236, 323, 326 },
            { 154, 155, 156, 157, 190, 316 },
            { 13, 28, 29, 30, 36, 59, 114, 170, 191, 192, 193, 196, 201, 204, 207, 208, 222, 223, 225, 306, 331 } };

    GameEngine() {
        scene = new BattleScene(this, 240, 320);
    }

    /**
     * Calls getImage for each id in the group so those images exist before a page draws them.
     */
    static void preload(int group) {
        for (int i = 0; i < PRELOAD[group].length; i++) {
            SpriteDrawer.getImage(PRELOAD[group][i]);
        }
    }

    void loadImages() {
        preload(0);
    }

    void loadSprites() {
        preload(1);
    }

    void loadFrames() {
        preload(2);
    }

    void loadAnimations() {
        preload(3);
    }

    void loadEffects() {
        preload(4);
    }

    /** /maps.txt: a line "map" starts each map; its other lines are "key value" properties. */
    void loadMaps() {
        // The loop takes l[i] as a "map" line and gathers the lines after it up to the next "map".
        // For the lines map, a, b, map, c this gives the props {a, b} and {c}. The first line is
        // always skipped, whatever it holds.
        String[] l = TextUtil.readLines("/maps.txt");
        Vector defs = new Vector();
        for (int i = 0; i < l.length;) {
            int end = i + 1;
            while (end < l.length && !l[end].equals("map")) {
                end++;
            }
            String[] props = new String[end - i - 1];
            System.arraycopy(l, i + 1, props, 0, props.length);
            defs.addElement(new MapDef(props));
            i = end;
        }
        maps = new MapDef[defs.size()];
        defs.copyInto(maps);
    }

    void loadUnits() {
        Config.loadUnits();
    }

    void loadSkills() {
        // Each table row becomes one skill, so the skill id is the row number.
        String[][] t = TextUtil.readTable("/skills.txt");
        skills = new Skill[t.length];
        for (int i = 0; i < t.length; i++) {
            skills[i] = new Skill(t[i]);
        }
    }

    void loadItems() {
        itemDefs = readItems("/items.txt");
        questItemDefs = readItems("/quest.txt");
        // Each definition table is indexed by row number. The short[] entries of the owned lists
        // refer to these indices.
        String[][] t = TextUtil.readTable("/equip.txt");
        equipDefs = new DamageTable[t.length];
        for (int i = 0; i < t.length; i++) {
            equipDefs[i] = new DamageTable(t[i]);
        }
        t = TextUtil.readTable("/gems.txt");
        gemDefs = new GemDef[t.length];
        for (int i = 0; i < t.length; i++) {
            gemDefs[i] = new GemDef(t[i]);
        }
        t = TextUtil.readTable("/talents.txt");
        talentDefs = new ItemDef[t.length];
        for (int i = 0; i < t.length; i++) {
            talentDefs[i] = new ItemDef(t[i]);
        }
    }

    static ItemEntry[] readItems(String path) {
        String[][] t = TextUtil.readTable(path);
        ItemEntry[] r = new ItemEntry[t.length];
        for (int i = 0; i < t.length; i++) {
            r[i] = new ItemEntry(t[i]);
        }
        return r;
    }

    /** After the loaders: the event scripts, and a new game's state so that a saved game can be read into it. */
    static void initTables() {
        // The scripts load before initNewGame, which reads maps[0] for the start position.
        // loadMaps must therefore run before this.
        TextUtil.load("/events.txt");
        initNewGame();
    }

    /** Boot page -1, steps 0..20: loads the menu images. */
    void loadStep(int step) {
        // Steps past the end of PRELOAD[5] do nothing, so the boot can call all 21 steps safely.
        if (step < PRELOAD[5].length) {
            SpriteDrawer.getImage(PRELOAD[5][step]);
        }
    }

    /** Every frame from boot on: loads the map while page 1 shows. */
    void updateFrame() {
        // Leaving page 1 resets the progress, so the next visit loads the map again from step 0.
        if (CardLayout.state != 1) {
            loadProgress = 0;
            return;
        }
        MapDef m = maps[mapId];
        // One step runs per frame. 0 sets 1 so a tip can be picked, 1 parses the properties and
        // sets 10, 10 enters the scene and sets 30, and the last step sets 40.
        switch (loadProgress) {
        case 0:
            // CardLayout picks a loading tip while the value is 1.
            loadProgress = 1;
            break;
        case 1:
            for (int i = 0; i < m.props.length; i++) {
                scene.parseProperty(m.props[i]);
            }
            loadProgress = 10;
            break;
        case 10:
            scene.enter();
            loadProgress = 30;
            break;
        default:
            // mapIndex changes only here, after the new map's properties are parsed, so nothing
            // reads the new map half loaded.
            mapIndex = mapId;
            selectedId = mapIndex;
            BattleScene.showTarget = m.dark;
            eventPending = battleLost = false;
            // The actor returns to the saved place and facing, standing still.
            Actor a = actors[activeActor];
            a.x = playerX;
            a.y = playerY;
            a.direction = direction;
            a.frame = 0;
            // A key held during the load does not keep walking afterwards.
            heldDir = -1;
            lookX = -1;
            events.stop();
            // The current area is noted now. Because walk fires an area only when it changes,
            // starting inside one does not trigger it.
            areaLine = m.area(a.x + 8, a.y - 8);
            // random(80) returns 0..80, so the first encounter comes after 40..120 walking frames.
            encounterSteps = 40 + random(80);
            Navigator.play(BattleScene.bgmId, -1);
            loadProgress = 40;
            break;
        }
    }

    boolean isMapReady() {
        return loadProgress >= 40;
    }

    /** Page 7: the script, walking, events and the view. */
    void updatePlay() {
        // Both counters count frames of page 7. elapsedTime is the play time that initNewGame
        // clears.
        elapsedTime++;
        roundTimer++;
        if (roundStarted) {
            roundStarted = false;
            if (events.pc < 0) {
                String[] enter = maps[mapIndex].find("enter");
                // storyStarted makes "start" run once per game. After that a map's "enter" label
                // runs, if the map has one. Neither runs while another script is active.
                if (!storyStarted) {
                    storyStarted = true;
                    events.execute("start");
                } else if (enter != null) {
                    // enter[1] is the label that follows the "enter" key.
                    events.execute(enter[1]);
                }
            }
        }
        events.update();
        Actor a = actors[activeActor];
        // Walking needs no running script, no transition, a held direction, and page 7 as the
        // current page.
        if (events.pc < 0 && !transitioning && heldDir >= 0 && CardLayout.state == 7) {
            walk(a);
        } else {
            // Any frame without walking shows the standing frame.
            a.frame = 0;
        }
        updateIdle();
    }

    void walk(Actor a) {
        // Facing and the animation frame change before the wall test, so the actor turns and steps
        // in place against a wall.
        a.direction = (byte) heldDir;
        a.frame++;
        int x = a.x + DX[heldDir] * SPEED, y = a.y + DY[heldDir] * SPEED;
        // The feet: a 12x8 box at the bottom of the 16x16 footprint must be free of walls and cards.
        for (int i = 0; i < 4; i++) {
            // The four probes are the corners at x+2 or x+13 and y-2 or y-9. Moving right from
            // (100, 200) tests (106,198), (117,198), (106,191) and (117,191).
            int px = x + (i % 2 == 0 ? 2 : 13), py = y - (i < 2 ? 2 : 9);
            if (!scene.canPlace(px, py) || scene.cardAt(px, py) >= 0) {
                return;
            }
        }
        a.x = x;
        a.y = y;
        stepCount++;
        MapDef m = maps[mapIndex];
        // Areas are tested at the centre of the footprint. An event fires only on entering a
        // different area, not on each step inside one.
        int area = m.area(x + 8, y - 8);
        if (area != areaLine) {
            areaLine = area;
            if (area >= 0) {
                // The sixth space-separated field of the area's line is the script label. The
                // return skips the encounter count for this step.
                events.execute(TextUtil.split(m.props[area], " ")[5]);
                return;
            }
        }
        // No encounter in the first second after entering the map.
        if (scene.enemyIds != null && !noEncounter && roundTimer > 15 && --encounterSteps <= 0) {
            encounterSteps = 40 + random(80);
            startBattle(-1);
        }
    }

    /** Page 20 starts a battle; origin -1: losing it ends the game, otherwise the party is revived. */
    static void startBattle(int origin) {
        // The origin is kept in settings for the battle pages. Clearing heldDir stops walking on
        // the return to the map.
        settings.battleOrigin = origin;
        heldDir = -1;
        CardLayout.setPage((byte) 20);
    }

    /** Pages 10, 11, 13, 15 (and 7): the view follows the player or the point a script looks at. */
    void updateIdle() {
        Actor a = actors[activeActor];
        // lookX is -1 unless a script has set a point to look at. Otherwise the view centres on
        // the footprint.
        if (lookX >= 0) {
            scene.followTarget(lookX, lookY);
        } else {
            scene.followTarget(a.x + 8, a.y - 8);
        }
    }

    void render(Graphics g) {
        scene.paintScene(g);
        // Nothing is drawn over the map while it has no layers or while the rest transition is
        // shown.
        if (BattleScene.mapLayers == null || BattleScene.inTransition) {
            return;
        }
        Actor a = actors[activeActor];
        // The column changes every 3 frames and cycles through 3 columns. Frame 7 gives 7 / 3 % 3
        // = 2, which is column 48. The x - 4 centres the 24-wide sprite on the 16-wide footprint.
        SpriteDrawer.drawRegion(ACTOR_IMAGE, a.x - 4, a.y, 24 * (a.frame / 3 % 3), 32 * a.direction, 24, 32, 36, (byte) 0, a.y + 31);
        scene.drawEffects(BattleScene.DEPTH_EFFECT + 500);
        scene.drawTarget(a.x + 8, a.y - 8);
        // The colour is filled only when the decremented timer is odd. startFade(2, c) sets 4, so
        // frames 3 and 1 are filled, giving two flashes.
        if (fadeTimer > 0 && --fadeTimer % 2 == 1) {
            fillScreen(fadeColor, BattleScene.DEPTH_TOP);
        }
    }

    /** Behind the enchanting pages: the map as it is. */
    void drawBackground(Graphics g) {
        render(g);
    }

    /** Drawn instead of the map while the party rests (BattleScene.inTransition). */
    void paintTransition(int x, int y) {
        SpriteDrawer.fillArea((byte) 1, BattleScene.viewX + x, BattleScene.viewY + y, 240, 320, true, 20, 0, 0);
    }

    /** The rest's transition has slid out: the party is healed and the waiting script goes on, as after a dialog. */
    void finishTransition() {
        // The flag is cleared before healing, so render draws the map again on the next frame.
        BattleScene.inTransition = false;
        healParty();
        finishDialog();
    }

    /** The dialog box has closed: a script waiting for it goes on. */
    static void finishDialog() {
        // Only a script waiting on W_EVENT resumes. A script waiting on anything else keeps
        // waiting.
        if (events.wait == TextUtil.W_EVENT) {
            events.wait = 0;
        }
    }

    /** The map keys: a direction key walks while held, fire talks to what is in front, others stop. */
    void handleKey(int key) {
        int d = keyDir(key);
        // Every press clears the held direction first, so any key that is not a direction stops
        // walking.
        heldDir = -1;
        // Keys do nothing while a script runs or a transition plays.
        if (events.pc >= 0 || transitioning) {
            return;
        }
        if (d >= 0) {
            heldDir = d;
        } else if (key == -5 || key == 53) {
            Actor a = actors[activeActor];
            // The probe lies 14 px ahead sideways or 12 px ahead vertically from near the feet.
            // Facing right from (100, 200), it tests (122, 195).
            int row = scene.cardAt(a.x + 8 + DX[a.direction] * 14, a.y - 5 + DY[a.direction] * 12);
            // When the card has no talk label, pressing fire does nothing.
            String label = row < 0 ? null : maps[mapIndex].talk(row);
            if (label != null) {
                events.execute(label);
            }
        }
    }

    void handleKeyRelease(int key) {
        // Releasing some other key leaves the current walk running.
        if (keyDir(key) == heldDir) {
            heldDir = -1;
        }
    }

    /** Actor.direction of a direction key (UP/2, DOWN/8, LEFT/4, RIGHT/6); -1 for other keys. */
    static int keyDir(int key) {
        // Negative codes are the game keys. 50, 52, 54 and 56 are the digits 2, 4, 6 and 8.
        switch (key) {
        case -2:
        case 56:
            return 0;
        case -1:
        case 50:
            return 1;
        case -3:
        case 52:
            return 2;
        case -4:
        case 54:
            return 3;
        default:
            return -1;
        }
    }

    void initBattle() {
        // The battle counter rises before the controller is created, once for each battle.
        TextUtil.totalBattles++;
        battle = new BattleController();
    }

    /** New game from the title. */
    void reset() {
        // Clears the game data first, then the map engine state that a script or battle may have
        // left behind.
        initNewGame();
        events.stop();
        noEncounter = eventPending = battleLost = transitioning = false;
        heldDir = lookX = -1;
        fadeTimer = 0;
        BattleScene.inTransition = false;
    }

    /** The state of a new game: everything a saved game holds. */
    static void initNewGame() {
        // Replacing the array with a fresh one clears every story switch.
        Flags.values = new byte[300];
        itemBag.removeAllElements();
        equipment.removeAllElements();
        gems.removeAllElements();
        questItems.removeAllElements();
        Inventory.reset();
        Inventory.noEncounterUnlocked = false;
        // The party starts in order 0, 1, 2.
        party = new byte[] { 0, 1, 2 };
        for (int i = 0; i < members.length; i++) {
            members[i] = new Config((byte) i);
        }
        memberIndex = 0;
        money = 500;
        mapId = 0;
        // A new game starts at map 0's start point, facing direction 1, which is up.
        playerX = maps[0].startX;
        playerY = maps[0].startY;
        direction = 1;
        activeActor = 0;
        storyStarted = false;
        tabOneIds = tabTwoIds = null;
        BattleScene.markerX = BattleScene.markerY = 0;
        BattleScene.targetId = -1;
        CardLayout.difficulty = 0;
        TextUtil.totalBattles = TextUtil.totalWins = TextUtil.totalLosses = TextUtil.totalEscapes = 0;
        elapsedTime = stepCount = 0;
    }

    /** Quick restart after a lost battle, and the end of a rest: the whole party healed. */
    static void healParty() {
        // Restores HP and MP to their maximums and changes nothing else.
        for (int i = 0; i < members.length; i++) {
            members[i].hp = members[i].maxHp;
            members[i].mp = members[i].maxMp;
        }
    }

    /** Before the enchanting tutorial: a piece of equipment and a gem that fits it. */
    static void prepareEnchantTutorial() {
        // Only the first piece of equipment is checked and matched.
        if (equipment.size() == 0) {
            addEquip(0, false);
        }
        // The gem's def id is tested against the piece's slot type. If the player owns no matching
        // gem, the loop finds the lowest def id that matches and gives one of it.
        int type = equipDefs[((short[]) equipment.elementAt(0))[0]].slotType;
        for (int i = 0; i < gems.size(); i++) {
            if (CardLayout.instance.matchesCategory(type, ((short[]) gems.elementAt(i))[0])) {
                return;
            }
        }
        int id = 0;
        while (!CardLayout.instance.matchesCategory(type, id)) {
            id++;
        }
        addGem(id, 0, 0, 1, false);
    }

    /** Save step: the player actor's place and facing become the saved ones. */
    static void syncHero(int x, int y, int dir, int frame) {
        playerX = (short) x;
        playerY = (short) y;
        direction = (byte) dir;
    }

    static void setOffset(int dx, int dy) {
        SpriteDrawer.offsetX = dx;
        SpriteDrawer.offsetY = dy;
    }

    /** Flashes the colour over the map, flashes times. */
    static void startFade(int flashes, int color) {
        // Two frames per flash, as render counts down.
        fadeTimer = 2 * flashes;
        fadeColor = color;
    }

    static void fillScreen(int color, int depth) {
        SpriteDrawer.fillArea((byte) 1, BattleScene.viewX, BattleScene.viewY, 240, 320, true, 20, color, depth);
    }

    /** Ellipse shadow under a floating sprite. */
    void drawShadow(int x, int y, int w, int h, int color, int depth) {
        SpriteDrawer.drawRoundRect((byte) 0, x, y, w, h, w, h, true, 20, color, depth);
    }

    /** A table of shorts: row count, column count, then the rows (big-endian); null if missing. */
    short[][] loadShortTable(String path) {
        // A missing resource returns null. A short or unreadable file throws RuntimeException with
        // the path. A header of 2 and 3 is followed by 6 shorts, row by row.
        InputStream in = getClass().getResourceAsStream(path);
        if (in == null) {
            return null;
        }
        try {
            DataInputStream d = new DataInputStream(in);
            short[][] t = new short[d.readShort()][d.readShort()];
            for (int i = 0; i < t.length; i++) {
                for (int k = 0; k < t[i].length; k++) {
                    t[i][k] = d.readShort();
                }
            }
            d.close();
            return t;
        } catch (Exception e) {
            throw new RuntimeException(path + ": " + e);
        }
    }

    /** 0..n inclusive. */
    int random(int n) {
        // Random.nextInt needs a positive bound, so n must be 0 or more. n = 0 always gives 0.
        return rnd.nextInt(n + 1);
    }

    int randomRange(int min, int max) {
        // Both ends are included. (3, 5) gives 3 + 0..2.
        return min + random(max - min);
    }

    /**
     * Entries hold the def id at [0]. The first matching entry is returned.
     */
    static short[] find(Vector bag, int defId) {
        for (int i = 0; i < bag.size(); i++) {
            short[] e = (short[]) bag.elementAt(i);
            if (e[0] == defId) {
                return e;
            }
        }
        return null;
    }

    /** "Got name x n" message. */
    static void notify(String name, int count) {
        // The count is shown only when it is above 1.
        CardLayout.setMessage("获得#G" + name + (count > 1 ? "#AX" + count : ""));
    }

    /** Adds count to the stack of defId (at most 99), or a new stack. */
    static void addItem(Vector bag, ItemEntry[] defs, int defId, int count, boolean notify) {
        short[] e = find(bag, defId);
        if (e == null) {
            e = new short[] { (short) defId, 0 };
            bag.addElement(e);
        }
        // The stack is capped at 99. 97 + 5 stores 99, but the message still reports 5.
        e[1] = (short) Math.min(99, e[1] + count);
        if (notify) {
            notify(defs[defId].name, count);
        }
    }

    static int countItem(Vector bag, ItemEntry[] defs, int defId) {
        short[] e = find(bag, defId);
        return e == null ? 0 : e[1];
    }

    /** Takes count from the stack; true when the stack is used up (and removed). */
    static boolean removeItem(Vector bag, int defId, int count) {
        short[] e = find(bag, defId);
        // A stack with more than count loses count. Otherwise the whole stack goes, so a stack of
        // 3 with 3 removed returns true.
        if (e != null && e[1] > count) {
            e[1] -= count;
            return false;
        }
        // When no stack exists, this removes nothing and still returns true.
        bag.removeElement(e);
        return true;
    }

    /** A new piece as the shop makes it: {def, base, 0, 0, 0, 0, spirit}; accessories also get defense and resist. */
    static void addEquip(int defId, boolean notify) {
        DamageTable d = equipDefs[defId];
        boolean acc = d.slotType == 4;
        // Stats [1]..[5] follow the shop layout. Only accessories fill [2] with defense and [5]
        // with resist, the latter cut to a short.
        equipment.addElement(new short[] { (short) defId, d.baseValue, acc ? d.defense : 0, 0, 0, acc ? (short) d.resist : 0, d.spirit });
        if (notify) {
            notify(d.name, 1);
        }
    }

    static void removeEquip(short[] entry) {
        // Vector matches arrays by identity, so only this exact entry is removed.
        equipment.removeElement(entry);
    }

    /** Adds count to the stack with the same def, level and grade, or appends {def, count, level, grade}. */
    static void addGem(int defId, int level, int grade, int count, boolean notify) {
        short[] e = null;
        for (int i = 0; i < gems.size(); i++) {
            short[] g = (short[]) gems.elementAt(i);
            // The loop does not stop at a match, so the last matching stack is used.
            if (g[0] == defId && g[2] == level && g[3] == grade) {
                e = g;
            }
        }
        if (e == null) {
            e = new short[] { (short) defId, 0, (short) level, (short) grade };
            gems.addElement(e);
        }
        // Gem stacks have no upper limit, unlike addItem.
        e[1] += count;
        if (notify) {
            notify(gemDefs[defId].name, count);
        }
    }

    /** Takes count from the gem stack at index; the stack goes when it is empty. */
    static void removeGems(int index, int count) {
        // The stack is chosen by list position, not by def. Taking at least the stack's count
        // removes it.
        short[] e = (short[]) gems.elementAt(index);
        e[1] -= count;
        if (e[1] <= 0) {
            gems.removeElement(e);
        }
    }
}
