/*
 * Loads a packed multi-layer tile map and a deck of placed cards, then draws them with a target
 * marker, a following view and weather particles, passing a depth value with each SpriteDrawer
 * call. Property lines go through parseProperty first. enter() then clears old data, loads the
 * map, its tilesets and the deck, and starts the weather effect. Most state is static, so the
 * view, map layers, particles and rain are shared by every instance and by the static helpers.
 * followTarget moves the view toward a point and runs a stored callback once when the view
 * arrives. A second tile path paints into a wrapping back buffer, where redrawBuffer repaints only
 * newly exposed tile rows and columns.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene {
    /**
     * Screen size in pixels, set by the constructor; shared by all instances because it is static.
     */
    static int screenWidth, screenHeight;
    /**
     * Tile size in pixels. loadMapFile sets it from each layer, so the last layer's values win,
     * and initBuffer sets both to 16 when it creates the back buffer.
     */
    static byte tileWidth, tileHeight;
    /**
     * Map size in tiles: [0] is the column count and [1] the row count. Tiles are stored column by
     * column, so a tile's index is column * mapSize[1] + row.
     */
    static int[] mapSize = new int[2];
    /**
     * Top-left pixel of the view in map coordinates. centerView and followTarget clamp it to the
     * map's pixel size.
     */
    static int viewX, viewY;
    /**
     * Static, although the constructor assigns it through this. The static particle and rain
     * methods use it for their random numbers.
     */
    static GameEngine game;

    /**
     * DEPTH_BACK's value 20 is also passed where an anchor goes, as in Graphics.drawImage in
     * copyBufferRegion, where 20 is TOP | LEFT.
     */
    public static final short DEPTH_BACK = 20;
    public static final short DEPTH_MID = 30;
    public static final short DEPTH_FRONT = DEPTH_MID + 1;
    public static final short DEPTH_EFFECT = 2000;
    public static final short DEPTH_OVERLAY = 5000;
    public static final short DEPTH_TOP = 9000;

    public static final short DEPTH_GROUND = 10;
    public static final short DEPTH_GROUND_ALT = 20;
    public static final short DEPTH_SIDE = 350;
    public static final short DEPTH_LOW = 40;
    /**
     * DEPTH_CARD is the depth of the target frame and of its dimming strips in drawTarget.
     */
    public static final short DEPTH_CARD = 3000;

    byte deckId;
    String mapName;
    String mapDataPath;
    static int bgmId;
    byte[] enemyIds;
    int spawnY;
    static short battleBackground;
    int drawY;
    int drawX;
    static int weather;

    public static final byte MODE_IDLE = 0x00;
    public static final byte MODE_MOVE = 0x01;
    public static final byte MODE_ATTACK = 0x02;
    public static final byte MODE_DEFEND = 0x03;
    public static final byte STATE_STAND = 0x00;
    public static final byte STATE_RUN = 0x01;
    public static final byte STATE_ATTACK = 0x02;
    public static final byte STATE_HURT = 0x03;
    public static final byte STATE_DEAD = 0x04;
    public static final byte STATE_SPECIAL = 0x05;
    public static final byte STATE_EXIT = 0x06;

    // id, image, offset x, offset y, hit width, hit height, depth mode
    short cardTable[][] = new short[][]{{0, 37, -16, 0, 48, 16, 0},
            {1, 38, -16, 0, 32, 16, 0},
            {2, 49, -32, 0, 16, 16, 0},


            {4, 51, 2, -22, 0, 0, 0},
            {5, 52, 0, 0, 32, 16, 0},
            {6, 53, 0, 0, 0, 0, -1},
            {7, 54, -3, 0, 0, 0, 0},
            {8, 55, 0, 0, 32, 32, 0},
            {9, 56, 0, 0, 32, 32, -1},
            {10, 39, 0, 0, 0, 0, 1},

            {11, 40, 0, 0, 30, 28, -1},
            {12, 41, -4, 0, 32, 41, 0},
            {14, 42, 0, 0, 0, 0, -1},
            {15, 43, 0, 0, 0, 0, 0},
            {16, 44, 0, 0, 32, 32, 0},
            {17, 46, 12, 0, 0, 0, 0},

            {18, 47, -4, 0, 0, 0, 0},
            {19, 48, -16, 0, 32, 32, 0},

            {20, 50, -16, 0, 16, 16, 0},
            {21, 50, -16, 0, 16, 16, 0},
            {22, 50, -16, 0, 16, 16, 0},
    };

    /**
     * When inTransition is set, paintScene paints the engine's transition in place of the map.
     * showTarget gates drawTarget.
     */
    static boolean inTransition, showTarget;

    /**
     * Largest step in pixels that followTarget moves the view on each axis per call.
     */
    public static byte scrollSpeed = 10;
    /**
     * Screen position where the followed point is held. enter sets it to the screen centre, 20
     * pixels lower.
     */
    int followOffsetX, followOffsetY;
    /**
     * When true, followTarget runs the stored callback once the view reaches its target, then
     * clears this flag.
     */
    static boolean callbackArmed;
    /**
     * Set by setCallback and cleared by fireCallback after it runs once.
     */
    TextUtil listener;
    String listenerArg;
    /**
     * One entry per layer. mapLayers holds the tile bytes, objectFlags holds the flag words
     * indexed by a tile's sprite index, and objectNames holds the names that loadMap passes to
     * loadTileset.
     */
    static byte mapLayers[][];
    static short objectFlags[][];
    static String objectNames[][];
    static int layerCount;

    /**
     * Back buffer used by redrawBuffer. Its size is the screen rounded down to whole tiles plus
     * two tiles on each axis.
     */
    Image backBuffer;
    int bufferWidth, bufferHeight;
    boolean needsRedraw;
    /**
     * Tile range drawn into the back buffer last time, so redrawBuffer can paint only the tiles
     * that come into view.
     */
    int cachedTileX, cachedTileY, cachedEndX, cachedEndY;

    /**
     * A targetId of -1 turns the marker off. markerX and markerY give the position where
     * drawTargetMarker draws it.
     */
    static int targetId = -1, markerX, markerY;

    /**
     * Parallel particle arrays indexed by particle. Pos and vel are [x, y] pairs. Kind picks the
     * streak length, flake set or sprite, and life counts the frames left before a mode 1 or 2
     * particle respawns.
     */
    public static short particlePos[][];
    public static byte particleVel[][];
    public static byte particleKind[];
    public static short particleLife[];
    /**
     * effectTimer 0 stops both update and draw. A negative value runs with no end, and a positive
     * one counts down once per drawParticles call.
     */
    static int particleMode, emitterVelX, emitterVelY, particleCount, effectTimer;

    /**
     * Sprite ids for mode 3 particles, indexed by particleKind.
     */
    static short effectSprites[] = new short[]{154, 155, 156};
    /**
     * Fifteen rows once initRain runs. The columns are screen x, screen y, rainFrames index,
     * transform, upward speed per call, and a depth offset added in updateRain.
     */
    static short rainDrops[][];

    /**
     * Clip rectangles {x, y, width, height} inside image 316, chosen by a drop's column 2.
     */
    private byte rainFrames[][] = new byte[][]{
            {0, 0, 44, 51},
            {44, 0, 13, 14},
            {44, 14, 18, 21}};
    /**
     * setView(0, 0) resets the shared static view each time a scene is built.
     */
    public BattleScene(GameEngine game, int width, int height) {
        screenWidth = width;
        screenHeight = height;
        setView(0, 0);
        this.game = game;
    }

    /**
     * Once mapLayers is null, paintScene draws nothing until a map is loaded again. The particle
     * effect is also stopped.
     */
    public void clearMapData() {
        mapLayers = null;
        objectFlags = null;
        objectNames = null;
        clearParticles();
    }

    /**
     * Expects "key value" with a single space between them, and ignores unknown keys. For example,
     * "enemys 3,5" gives enemyIds {3, 5} and "enemys null" clears them. Weather is only stored
     * here; enter applies it through setWeather.
     */
    public void parseProperty(String property) {
        String kv[] = TextUtil.split(property, " ");
        if (kv[0].equals("id")) {
            // deckId picks the deck file in loadDeck and the two full-image backgrounds (58 and
            // 96) in paintScene.
            deckId = (byte) TextUtil.toInt(kv[1]);
        } else if (kv[0].equals("name")) {
            mapName = kv[1];
        } else if (kv[0].equals("dat")) {
            mapDataPath = kv[1];
        } else if (kv[0].equals("weather")) {
            weather = TextUtil.toInt(kv[1]);
        } else if (kv[0].equals("BGM")) {
            bgmId = TextUtil.toInt(kv[1]);
        } else if (kv[0].equals("enemys")) {
            if (!kv[1].equals("null")) {
                String ids[] = TextUtil.split(kv[1], ",");
                enemyIds = new byte[ids.length];
                for (int i = 0; i < enemyIds.length; i++) {
                    enemyIds[i] = (byte) TextUtil.toInt(ids[i]);
                }
            } else {
                enemyIds = null;
            }
        } else if (kv[0].equals("battleBg")) {
            battleBackground = (short) TextUtil.toInt(kv[1]);
        }
    }

    public static void setView(int x, int y) {
        viewX = x;
        viewY = y;
    }

    /**
     * Each deck row is [id, x, y, dir]. Ids with no cardTable row are skipped. Depth comes from
     * the row's depth mode, and the switch on id picks a per-card animation; other ids draw their
     * still image.
     */
    public void drawCards() {
        if (deckCards == null)
            return;
        // The shared frame counter drives every card animation, so all cards of one id step
        // together unless a per-card phase (i * something) is added.
        int tick = GameMIDlet.frameCount;
        int i, width, height;
        for (i = 0; i < deckCards.length; i++) {
            short id = deckCards[i][0];
            short x = deckCards[i][1];
            short y = deckCards[i][2];
            byte dir = (byte) deckCards[i][3];

            int idx = findCardIndex(id);
            if (idx == -1)
                continue;
            short offX = cardTable[idx][2];
            short offY = cardTable[idx][3];
            short res = cardTable[idx][1];
            short depth = y;

            // Depth mode -1 puts the card behind at DEPTH_BACK, and 1 puts it above at
            // DEPTH_EFFECT. Mode 0 sorts by the card's base, so a card at y 100 gets depth 131.
            switch (cardTable[idx][6]) {
                case -1:
                    depth = DEPTH_BACK;
                    break;
                case 0:
                    depth = (short) (y + 31);
                    break;
                case 1:
                    depth = DEPTH_EFFECT;
                    break;
                default:
                    depth = y;
                    break;
            }

            switch (cardTable[idx][0]) {

                case 2: {
                    // Card 2 draws its base image every frame, and an effect overlay only during
                    // part of its cycle.
                    SpriteDrawer.drawImage(res, x + offX, y + offY, 36, dir, depth);
                    byte frames[] = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
                    // A 16-step animation within an 80-frame cycle: visible for 16 frames, hidden
                    // for 64. Each card is shifted by 20 frames so neighbours don't play together.
                    // At tick 100, card 1 gives (100 + 20) % 80 = 40 and is hidden.
                    int step = (tick + i * 5 * 4) % (frames.length * 5);
                    if (step < frames.length) {
                        // The effect offset table's column 0 or 1 is chosen by facing, and column
                        // 3 gives the vertical shift of each frame.
                        SpriteDrawer.drawFrame(200, DrawTables.effectModules, DrawTables.effectFrames, x - DrawTables.effectOffsets[frames[step]][dir == 0 ? 0 : 1], y + DrawTables.effectOffsets[frames[step]][3],
                                frames[step], false, depth);
                    }
                }
                break;
                case 4: {
                    width = 12;
                    height = 17;
                    // Two 12-pixel frames side by side; tick % 2 picks source x 0 or 12,
                    // alternating every tick.
                    SpriteDrawer.drawRegion(res, x + offX, y + offY, width * (tick % 2), 0, width, height, 36, dir, depth);
                }
                break;
                case 7: {
                    width = 21;
                    height = 31;
                    byte frames[] = {0, 1, 2, 1};
                    // The frame order {0, 1, 2, 1} plays forward and back. At tick 5 it gives
                    // frames[1], so the source x is 21.
                    SpriteDrawer.drawRegion(res, x + offX, y + offY, width * frames[tick % frames.length], 0, width, height, 36, dir, depth);
                }
                break;
                case 12: {
                    width = 42;
                    height = 42;
                    // tick % 4 / 2 gives 0, 0, 1, 1, so each of the two frames holds for two
                    // ticks.
                    SpriteDrawer.drawRegion(res, x + offX, y + offY, width * (tick % 4 / 2), 0, width, height, 36, dir, depth);
                }
                break;
                case 14: {
                    // The 16-pixel strip plays backward, frame 2 to frame 0, with each frame held
                    // for two ticks.
                    byte frames[] = {2, 2, 1, 1, 0, 0};
                    width = 16;
                    height = 16;
                    SpriteDrawer.drawRegion(res, x + offX, y + offY, width * frames[tick % frames.length], 0, width, height, 36, dir, depth);
                }
                break;
                case 15: {
                    byte frames[] = {0, 1, 2, 3, 4, 5};
                    // Six frames shown at the start of an 80-tick cycle, with each card shifted by
                    // 7 ticks. Card 0 is visible for ticks 0 to 5 of each cycle, and the sprite is
                    // mirrored when dir is 1.
                    int step = (tick + i * 7) % 80;
                    if (step < frames.length) {
                        SpriteDrawer.drawFrame(res, DrawTables.glowModules, DrawTables.glowFrames, x + offX - DrawTables.glowOffsets[frames[step]][dir == 0 ? 0 : 1], y + offY + DrawTables.glowOffsets[frames[step]][3],
                                frames[step], dir == 1, depth);
                    }
                }
                break;
                case 16: {
                    width = 25;
                    height = 67;
                    // Card 16 ignores the cardTable image and draws fixed images 44 and 45. The
                    // upper part bobs by bobOffsets at frameCount % 8 / 2, index 0 to 3, with each
                    // index held for two ticks, and dir picks source x 0 or 25.
                    SpriteDrawer.drawImage(44, x + offX, y + offY, 36, (byte) 0, depth);
                    SpriteDrawer.drawRegion(45, x + offX + 3, y + offY - 32 + bobOffsets[GameMIDlet.frameCount % 8 / 2], width * (dir == 0 ? 0 : 1), 0, width, height, 36, (byte) 0, depth);
                }
                break;
                case 17: {
                    byte frames[] = {0, 1, 2, 3, 4, 5, 6, 7};
                    // Eight frames that loop one per tick, shifted by 7 per card.
                    int step = (tick + i * 7) % frames.length;
                    SpriteDrawer.drawFrame(res, DrawTables.flickerModules, DrawTables.flickerFrames, x + offX - DrawTables.flickerOffsets[frames[step]][dir == 0 ? 0 : 1], y + offY + DrawTables.flickerOffsets[frames[step]][3],
                            frames[step], dir == 1, depth);
                }
                break;
                case 18: {
                    width = 23;
                    height = 20;
                    // Same pattern as card 12 with 23 by 20 frames: each of two frames holds for
                    // two ticks.
                    SpriteDrawer.drawRegion(res, x + offX, y + offY, width * (tick % 4 / 2), 0, width, height, 36, dir, depth);
                }
                break;
                case 20: {
                    byte frames[] = {0, 1, 2, 3, 4, 5, 6};
                    // Each frame holds for 3 ticks: tick 10 gives (10 % 21) / 3 = 3.
                    int step = (tick % (frames.length * 3)) / 3;
                    SpriteDrawer.drawFrame(res, DrawTables.npcModules, DrawTables.npcFrames, x + offX + 14 - DrawTables.npcOffsets[frames[step]][dir == 0 ? 0 : 1], y + offY + DrawTables.npcOffsets[frames[step]][3],
                            frames[step], dir == 1, depth);
                }
                break;
                case 21: {
                    byte frames[] = {14, 15, 16, 15, 14, 17, 18, 17};
                    // Eight entries at 3 ticks each make a 24-tick cycle. Tick 30 gives 30 % 24 =
                    // 6, 6 / 3 = 2, and so frame 16.
                    int step = (tick % (frames.length * 3)) / 3;
                    SpriteDrawer.drawFrame(res, DrawTables.npcModules, DrawTables.npcFrames, x + offX + 14 - DrawTables.npcOffsets[frames[step]][dir == 0 ? 0 : 1], y + offY + DrawTables.npcOffsets[frames[step]][3],
                            frames[step], dir == 1, depth);
                }
                break;
                case 22: {
                    byte frames[] = {7, 8, 9, 10, 11, 12, 13};
                    int step = (tick % (frames.length * 3)) / 3;
                    SpriteDrawer.drawFrame(res, DrawTables.npcModules, DrawTables.npcFrames, x + offX + 14 - DrawTables.npcOffsets[frames[step]][dir == 0 ? 0 : 1], y + offY + DrawTables.npcOffsets[frames[step]][3],
                            frames[step], dir == 1, depth);
                }
                break;
                default: {
                    SpriteDrawer.drawImage(res, x + offX, y + offY, 36, dir, depth);
                }
                break;
            }
        }
    }

    /**
     * Rows of [id, x, y, dir] loaded by loadDeck; null means no cards, and drawCards and cardAt
     * then do nothing.
     */
    static short deckCards[][];

    /**
     * Vertical pixel offsets for card 16, read as a four-step bob.
     */
    byte bobOffsets[] = {0, 1, 2, 1};

    void loadDeck() {
        deckCards = null;
        // Ids under 10 get a leading zero: deckId 7 reads "/deck/07.bin" and 12 reads
        // "/deck/12.bin".
        deckCards = game.loadShortTable("/deck/" + (deckId < 10 ? "0" : "") + deckId + ".bin");
    }

    void loadMap() {
        loadMapFile(mapDataPath);
        for (int layer = 0; layer < layerCount; layer++) {
            // Tilesets must load after loadMapFile fills objectNames. Slot layer + 1 matches the
            // 400 * (layer + 1) image base used by drawMapTiles and drawTilesInRect.
            SpriteDrawer.loadTileset(objectNames[layer], layer + 1);
        }
    }

    /**
     * The order is fixed: clear the old map, reset the follow offset, load the map and tilesets,
     * load the deck, then start weather.
     */
    public void enter() {
        clearMapData();
        // Cleared so that no card from the previous deck is drawn or hit-tested before loadDeck
        // replaces it.
        deckCards = null;
        followOffsetX = screenWidth / 2;
        followOffsetY = screenHeight / 2 + 20;
        // The map is loaded before setWeather runs, since particle respawn reads mapSize.
        loadMap();
        loadDeck();
        setWeather(weather);
    }

    public void clearScreen(Graphics g) {
        g.setColor(0x000000);
        // Fills a fixed 240 by 320 area at the view origin, whatever the screen size.
        g.fillRect(viewX, viewY, 240, 320);
    }

    public void redrawCards() {
        drawCards();
    }

    /**
     * Four corner images frame a square centred on (x, y); transforms 0 to 3 and the anchor values
     * 20, 24, 36 and 40 put one at each corner. The size switches between 90 and 92 pixels every
     * two ticks, so the frame pulses. Strips outside it are then dimmed.
     */
    void drawTarget(int x, int y) {
        if (!showTarget)
            return;
        int cornerImage = 206;
        int marginW = 2;
        int oriW = 45;
        // With x 120 and size 90, left is 75 and the right edge is 165; the 92 size moves each
        // edge out by 1 pixel.
        int size = GameMIDlet.frameCount % 4 / 2 == 0 ? oriW * 2 : oriW * 2 + marginW;
        int left = x - size / 2, top = y - size / 2;
        SpriteDrawer.drawImage(cornerImage, left, top, 20, (byte) 0, DEPTH_CARD);
        SpriteDrawer.drawImage(cornerImage, left + size, top, 20 + 4, (byte) 1, DEPTH_CARD);
        SpriteDrawer.drawImage(cornerImage, left, top + size, 20 + 16, (byte) 2, DEPTH_CARD);
        SpriteDrawer.drawImage(cornerImage, left + size, top + size, 20 + 20, (byte) 3, DEPTH_CARD);

        // darken everything outside the marker frame
        if (left > viewX)
            SpriteDrawer.fillArea((byte) 1, viewX, viewY, left - viewX, screenHeight, true, DEPTH_BACK, 0x000000, DEPTH_CARD);
        // The left and right strips span the full height and the top and bottom strips the full
        // width, so the corner areas are covered by two strips.
        if (left + size < viewX + screenWidth)
            SpriteDrawer.fillArea((byte) 1, left + size, viewY, viewX + screenWidth - (left + size), screenHeight, true, DEPTH_BACK, 0x000000, DEPTH_CARD);
        if (top > viewY) SpriteDrawer.fillArea((byte) 1, viewX, viewY, screenWidth, top - viewY, true, DEPTH_BACK, 0x000000, DEPTH_CARD);
        if (top + size < viewY + screenHeight)
            SpriteDrawer.fillArea((byte) 1, viewX, top + size, screenWidth, viewY + screenHeight - (top + size), true, DEPTH_BACK, 0x000000, DEPTH_CARD);
    }

/**
 * Draws nothing until a map is loaded. Decks 58 and 96 draw a single full image instead of tiles;
 * all others clear to black and draw tiles unless the engine sets skipMapTiles. Cards and the
 * target marker are drawn on top.
 */
public void paintScene(Graphics g) {
        if (mapLayers != null) {
            if (inTransition) {
                game.paintTransition(0, 0);
            } else {
                switch (deckId) {
                    case 58:
                        SpriteDrawer.drawImage(214, 0, 0, DEPTH_BACK, (byte) 0, 0);
                        break;

                    case 96:
                        SpriteDrawer.drawImage(318, 0, 0, DEPTH_BACK, (byte) 0, 0);
                        break;

                    default:
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        if (!game.skipMapTiles) {
                            drawMapTiles(g);
                        }
                        break;
                }
                redrawCards();

                // Base depth 200; drawTargetMarker adds markerY to it.
                drawTargetMarker(200);
            }
        }
    }

    /**
     * Jumps the view so (x, y) sits at the follow offset. With a 480-pixel-wide map and a
     * 240-pixel screen, viewX stays in 0..240, so x 400 with offset 120 gives 280, clamped to 240.
     * X applies the lower bound first and y the upper bound first: on a map narrower than the
     * screen viewX goes negative, while on one shorter than the screen viewY stays 0.
     */
    public void centerView(int x, int y) {
        viewX = x - followOffsetX;
        viewX = Math.max(viewX, 0);
        viewX = Math.min(viewX, mapSize[0] * tileWidth - screenWidth);
        viewY = (short) (y - followOffsetY);
        viewY = (short) Math.min(viewY, mapSize[1] * tileHeight - screenHeight);
        viewY = (short) Math.max(viewY, 0);
    }

    /**
     * Moves each axis by at most scrollSpeed, then snaps once the gap is no more than scrollSpeed.
     * With speed 10, a view at 100 heading for 150 goes 110, 120, 130, 140, then 150 on the fifth
     * call.
     */
    public void followTarget(int x, int y) {
        if (Math.abs(x - viewX - followOffsetX) > scrollSpeed) {
            if (x - viewX - followOffsetX >= scrollSpeed)
                viewX += scrollSpeed;
            else
                viewX -= scrollSpeed;
        }
        else viewX = (short) (x - followOffsetX);
        // Same clamp order as centerView's x: the upper bound applies last.
        viewX = (short) Math.max(viewX, 0);
        viewX = (short) Math.min(viewX, mapSize[0] * tileWidth - screenWidth);

        if (Math.abs(y - viewY - followOffsetY) > scrollSpeed) {
            if (y - viewY - followOffsetY >= scrollSpeed)
                viewY += scrollSpeed;
            else
                viewY -= scrollSpeed;
        }
        else viewY = (short) (y - followOffsetY);
        // Unlike centerView, y is clamped to 0 first and to the map bottom last here.
        viewY = (short) Math.max(viewY, 0);
        viewY = (short) Math.min(viewY, mapSize[1] * tileHeight - screenHeight);

        // The callback fires only on the call where the view equals the clamped target, and the
        // flag is cleared first so it runs once.
        if (callbackArmed && isViewAt(x, y)) {
            callbackArmed = false;
            fireCallback();
        }
    }

    /**
     * Rebuilds the clamped view position that followTarget settles on, with the same short casts,
     * and compares it with the current view. This lets followTarget detect arrival even when the
     * target lies past the map edge.
     */
    public boolean isViewAt(int x, int y) {
        short vx, vy;
        vx = (short) Math.min((short) Math.max((short) (x - followOffsetX), 0), mapSize[0] * tileWidth - screenWidth);
        vy = (short) Math.min((short) Math.max((short) (y - followOffsetY), 0), mapSize[1] * tileHeight - screenHeight);
        if (viewX == vx && viewY == vy)
            return true;
        else
            return false;
    }

    /**
     * Only stores the callback; followTarget runs it only while callbackArmed is true.
     */
    public void setCallback(TextUtil listener, String arg) {
        this.listener = listener;
        listenerArg = arg;
    }

    /**
     * Runs the listener once and clears both fields, so later calls do nothing until setCallback
     * is called again.
     */
    public void fireCallback() {
        if (listener != null) {
            listener.execute(listenerArg);
            listener = null;
            listenerArg = null;
        }
    }

    /**
     * With 16-pixel tiles and 20 by 15 tiles, x must be 0..304 and y 15..240. Inside those bounds
     * the topmost non-empty layer decides, and a spot where every layer is empty counts as
     * placeable.
     */
    public boolean canPlace(int x, int y) {
        if (x >= 0 && x <= (mapSize[0] * tileHeight - tileHeight) && y >= tileHeight - 1 && y <= (mapSize[1] * tileHeight)) {
            // Searches from the last layer down, so an upper layer's object overrides the ground
            // below it.
            for (int layer = layerCount - 1; layer >= 0; layer--) {
                if (tileAt(x, y, layer) != -1)
                    return canPlaceAt(x, y, layer);
            }
            return true;
        }
        return false;
    }

    /**
     * An object with flag 0x0f set blocks placement; an empty tile returns false.
     */
    public boolean canPlaceAt(int x, int y, int layer) {
        if (tileAt(x, y, layer) == -1)
            return false;
        return !SpriteDrawer.testBit(objectFlags[layer][getSpriteIndex(tileAt(x, y, layer))], (byte) 0x0f);
    }

    /**
     * The tier comes from the object's flag word. An empty tile gives -1. It is 1 when testBit
     * reports 0x0e unset, and 2 when 0x0e is set but 0x0d is unset; otherwise it is 0.
     */
    public int tileTier(int tileId, int layer) {
        if (tileId == -1)
            return -1;
        if (!SpriteDrawer.testBit(objectFlags[layer][getSpriteIndex(tileId)], (byte) 0x0e))
            return 1;
        else if (!SpriteDrawer.testBit(objectFlags[layer][getSpriteIndex(tileId)], (byte) 0x0d))
            return 2;
        else
            return 0;
    }

    /**
     * Example: 16-pixel tiles and 20 rows, so x 40 and y 70 give column 2, row 4, index 44. An
     * index outside the layer array returns -1, and a stored byte of 0xFF also reads as -1, which
     * callers treat as empty.
     */
    public static byte tileAt(int x, int y, int layer) {
        int idx = (x / tileWidth) * mapSize[1] + (y / tileHeight);
        if (idx >= 0 && idx < mapLayers[layer].length)
            return mapLayers[layer][idx];
        else
            return -1;
    }

    // bits 6-7 of a tile byte hold its transform, bits 0-5 its sprite index
    public static int getTileType(int tileId) {
        // Works on the sign-extended byte as well. Tile byte 0x85, read as -123, gives transform 2
        // and sprite index 5.
        return (tileId >> 6) & 0x03;
    }

    public static int getFlag(int tileId) {
        // Shifting left 1 then right 7 leaves bit 6 in the low position, so 0x40 gives 1.
        return ((tileId << 1) >> 7) & 0x01;
    }

    public static int getSpriteIndex(int tileId) {
        // Low six bits, 0..63, used both as the index into objectFlags and as the sprite within
        // the tileset.
        return tileId & 0x3f;
    }

    static int toUnsigned(byte d) {
        // readByte is signed, so -1 becomes 255; this lets layer counts and map sizes go up to
        // 255.
        int data = d;
        if (d < 0) data += 256;
        return data;
    }

    public void preloadImage() {
        // Requests image 6 from SpriteDrawer ahead of its use.
        SpriteDrawer.getImage(6);
    }

    // scrollPercent is the scroll speed of the band in percent of the view's speed
    public static void drawTiledBand(int imageId, int y, int scrollPercent, int depth) {
        int w = SpriteDrawer.getImage(imageId).getWidth(), h = SpriteDrawer.getImage(imageId).getHeight();
        // Two extra copies cover the partly visible image at each edge.
        int segs = screenWidth / w + 2;
        int offsetX = 0;

        // The band scrolls at scrollPercent percent of the view's speed and is then advanced in
        // whole image widths until viewX - offsetX is under one width. With w 100, viewX 300 and
        // scrollPercent 50, the offset of 150 becomes 250, and 240 / 100 + 2 = 4 copies cover
        // 250..649.
        offsetX = viewX * scrollPercent * 10 / 1000;
        while (viewX - offsetX >= w)
            offsetX += w;
        for (int i = 0; i < segs; i++) {
            SpriteDrawer.drawRegion(imageId, offsetX + i * w, y, 0, 0, w, h, 20, (byte) 0, depth);
        }
    }

    /**
     * Linear search of cardTable's id column that returns the first match, or -1 for ids such as 3
     * and 13 that have no row.
     */
    int findCardIndex(int cardId) {
        for (int i = 0; i < cardTable.length; i++) {
            if (cardTable[i][0] == cardId) return i;
        }
        return -1;
    }

    /**
     * Returns the first deck index whose hit box holds the point. The box runs right from the
     * card's x and up from its y, ignores the draw offsets, and is skipped when its width or
     * height is 0. Card 0 at (100, 200) is 48 by 16, so it covers x 100..147 and y 185..199.
     */
    public int cardAt(int x, int y) {
        if (deckCards == null)
            return -1;
        int idx;
        short cardW, cardH;
        for (int i = 0; i < deckCards.length; i++) {
            idx = findCardIndex(deckCards[i][0]);
            if (idx == -1)
                continue;
            cardW = cardTable[idx][4];
            cardH = cardTable[idx][5];
            if (cardW == 0 || cardH == 0)
                continue;
            if (x >= deckCards[i][1] && x < deckCards[i][1] + cardW && y < deckCards[i][2] && y > deckCards[i][2] - cardH)
                return i;
        }
        return -1;
    }

    /**
     * Same mask as getSpriteIndex.
     */
    public static int getFrameIndex(int tileId) {
        return tileId & 0x3f;
    }

    /**
     * An empty tile gives -1 & 0x3f = 63, the same result as a stored sprite index of 63.
     */
    public int tileFrame(int x, int y, int layer) {
        return getFrameIndex(tileAt(x, y, layer));
    }

    /**
     * Reads the entry from the packed /map.dat archive.
     */
    public void loadMapFile(String entry) {
        int j;
        int layer;
        byte data[] = SpriteDrawer.readPackedFile("/map.dat", entry);
        // On a missing entry the method returns and leaves every map field as it was.
        if (data == null) {
            System.out.println("map file is null!");
            return;
        }
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bais);
        try {
            // Layout: an unsigned layer count. Each layer then has an unsigned width and height in
            // tiles, a signed tile width and height, width * height tile bytes column by column, a
            // short object count, and that many entries of length byte, name bytes and short flag
            // word. Every layer overwrites mapSize and the tile size, so the last layer's values
            // apply to all layers.
            layerCount = toUnsigned(dis.readByte());
            mapLayers = new byte[layerCount][];
            objectFlags = new short[layerCount][];
            objectNames = new String[layerCount][];
            for (layer = 0; layer < layerCount; layer++) {
                mapSize[0] = toUnsigned(dis.readByte());
                mapSize[1] = toUnsigned(dis.readByte());
                tileWidth = dis.readByte();
                tileHeight = dis.readByte();
                int len = mapSize[0] * mapSize[1];
                mapLayers[layer] = new byte[len];
                // Fills the layer array from the in-memory stream, up to the bytes left in it.
                dis.read(mapLayers[layer]);
                short objectCount = dis.readShort();
                objectNames[layer] = new String[objectCount];
                objectFlags[layer] = new short[objectCount];
                for (j = 0; j < objectCount; j++) {
                    byte nameBytes[] = new byte[dis.readByte()];
                    dis.read(nameBytes);
                    // Converts the name bytes with the platform default encoding.
                    objectNames[layer][j] = new String(nameBytes);
                    objectFlags[layer][j] = dis.readShort();
                }
            }
            dis.close();
            bais.close();
        } catch (IOException e) {
            System.out.println("************* Read Map Error !!! ******************");
        }
    }


    /**
     * Draws every layer of the visible tile window onto the depth list. The window is screen size
     * in tiles plus 2 per axis to cover partly visible tiles, and the loop steps through it column
     * by column in the column-major array.
     */
    public void drawMapTiles(Graphics g) {
        int startIdx, col;
        int tilesW = screenWidth / tileWidth + 2, idx;
        int tilesH = screenHeight / tileHeight + 2, pixelX;
        int colStart, tier, sprite;
        // With viewX 40, viewY 70, 16-pixel tiles and 20 rows, the window starts at index 2 * 20 +
        // 4 = 44.
        startIdx = viewX / tileWidth * mapSize[1] + viewY / tileHeight;
        for (col = 0; col < tilesW; col++) {
            colStart = startIdx + col * mapSize[1];
            for (idx = colStart; idx < colStart + tilesH; idx++) {
                if (idx < mapLayers[0].length && idx >= 0) {
                    // pixelX is the pixel x of the tile's column and pixelY is the pixel y of its
                    // row. The image id adds 400 per tileset slot, and the slot is layer + 1, as
                    // passed to loadTileset in loadMap.
                    pixelX = (idx / mapSize[1]) * tileHeight;
                    int pixelY = (idx % mapSize[1]) * tileWidth;
                    for (int layer = 0; layer < layerCount; layer++) {
                        sprite = getSpriteIndex(mapLayers[layer][idx]);
                        tier = tileTier(mapLayers[layer][idx], layer);
                        if (tier == -1)
                            continue;
                        // Layer 0 stays at depth 0. Upper layers go to DEPTH_EFFECT for tier 1, or
                        // sort by their base for tier 2, so pixelY 64 gives 127; tier 0 stays at
                        // 0.
                        int depth = 0;
                        if (layer != 0) {
                            switch (tier) {
                                case 1:
                                    depth = DEPTH_EFFECT;
                                    break;
                                case 2:
                                    depth = pixelY + 31 + 32;
                                    break;
                            }
                        }
                        // The anchor is 20 and the transform comes from bits 6-7 of the tile byte.
                        SpriteDrawer.drawRegion(sprite + 400 * (layer + 1), pixelX, pixelY, 0, 0, tileWidth, tileHeight,
                                BattleScene.DEPTH_BACK, (byte) getTileType(mapLayers[layer][idx]), depth);
                    }
                }
            }
        }
    }

    /**
     * needsRedraw is set on every call, so the next redrawBuffer repaints the whole buffer. The
     * buffer is made only once: a 240 by 320 screen gives a 272 by 352 buffer.
     */
    void initBuffer() {
        needsRedraw = true;
        if (backBuffer == null) {
            tileWidth = 16;
            tileHeight = 16;
            bufferWidth = screenWidth - screenWidth % tileWidth + 2 * tileWidth;
            bufferHeight = screenHeight - screenHeight % tileHeight + 2 * tileHeight;
            backBuffer = Image.createImage(bufferWidth, bufferHeight);
        }
    }

    /**
     * Clips to the destination rectangle, draws the buffer shifted so buffer point (bufferX,
     * bufferY) lands on (x, y), then restores a full-screen clip.
     */
    void copyBufferRegion(Graphics g, int bufferX, int bufferY, int width, int height, int x, int y) {
        g.setClip(x, y, width, height);
        g.drawImage(backBuffer, x - bufferX, y - bufferY, BattleScene.DEPTH_BACK);
        g.setClip(0, 0, screenWidth, screenHeight);
    }

    // the back buffer wraps around in both directions; only newly exposed tile rows and columns are redrawn
    void redrawBuffer(Graphics g, int x, int y) {
        // Moving right by one tile from cachedTileX 5 to 6 on a 240-pixel screen draws only the
        // columns from cachedEndX + 1 to endTileX, here 22 to 22. The vertical step then uses the
        // already updated column range.
        Graphics bufferG = backBuffer.getGraphics();
        int startTileX, startTileY, endTileX, endTileY;
        int startX, startY;
        startTileX = x / tileWidth;
        endTileX = startTileX + screenWidth / tileWidth + 1;
        startTileY = y / tileHeight;
        endTileY = startTileY + screenHeight / tileHeight + 1;

        // The first call after initBuffer clears the buffer and paints the whole visible range
        // before any incremental step.
        if (needsRedraw) {
            bufferG.setColor(0);
            bufferG.fillRect(0, 0, bufferWidth, bufferHeight);

            needsRedraw = false;
            drawTilesInRect(bufferG, startTileX, startTileY, endTileX, endTileY);
            cachedTileX = startTileX;
            cachedTileY = startTileY;
            cachedEndX = endTileX;
            cachedEndY = endTileY;
        }

        if (cachedTileX != startTileX) {
            int beginX, endX;
            if (cachedTileX < startTileX) {
                beginX = cachedEndX + 1;
                endX = endTileX;
            } else {
                beginX = startTileX;
                endX = cachedTileX - 1;
            }

            drawTilesInRect(bufferG, beginX, startTileY, endX, endTileY);
            cachedTileX = startTileX;
            cachedEndX = endTileX;
        }

        if (cachedTileY != startTileY) {
            int beginY, endY;
            if (cachedTileY < startTileY) {
                beginY = cachedEndY + 1;
                endY = endTileY;
            } else {
                beginY = startTileY;
                endY = cachedTileY - 1;
            }

            drawTilesInRect(bufferG, startTileX, beginY, endTileX, endY);
            cachedTileY = startTileY;
            cachedEndY = endTileY;
        }

        // Maps the view into wrapped buffer coordinates, and endTileX and endTileY are reused as
        // pixel ends. One, two or four copies follow, depending on whether the view wraps on
        // neither axis, one axis or both. With bufferWidth 272 and x 100, the end is 340 % 272 =
        // 68, so 172 pixels come from x 100 and then 68 from x 0.
        startX = x % bufferWidth;
        startY = y % bufferHeight;
        endTileX = (x + screenWidth) % bufferWidth;
        endTileY = (y + screenHeight) % bufferHeight;
        if (endTileX > startX) {
            if (endTileY > startY) {
                copyBufferRegion(g, startX, startY, screenWidth, screenHeight, 0, 0);
            } else {
                // When only y wraps, the part from startY fills the top and the part from buffer
                // row 0 fills the last endTileY rows.
                copyBufferRegion(g, startX, startY, screenWidth, screenHeight - endTileY, 0, 0);

                copyBufferRegion(g, startX, 0, screenWidth, endTileY, 0, screenHeight - endTileY);
            }
        } else {
            if (endTileY > startY) {
                copyBufferRegion(g, startX, startY, screenWidth - endTileX, screenHeight, 0, 0);
                copyBufferRegion(g, 0, startY, endTileX, screenHeight, screenWidth - endTileX, 0);
            } else {
                copyBufferRegion(g, startX, startY, screenWidth - endTileX, screenHeight - endTileY, 0, 0);
                copyBufferRegion(g, startX, 0, screenWidth - endTileX, endTileY, 0, screenHeight - endTileY);
                copyBufferRegion(g, 0, startY, endTileX, screenHeight - endTileY, screenWidth - endTileX, 0);
                copyBufferRegion(g, 0, 0, endTileX, endTileY, screenWidth - endTileX, screenHeight - endTileY);
            }
        }
    }

    /**
     * Bounds are inclusive. Buffer positions wrap modulo the buffer size as tiles advance. An
     * empty tile on layer 0 is filled black, and empty upper layers leave lower ones showing; each
     * tile is clipped to its own cell.
     */
    void drawTilesInRect(Graphics g, int startTileX, int startTileY, int endTileX, int endTileY) {
        int tileX, tileY;
        int sprite, id, transform;
        int bufferX = 0, bufferY = 0;
        bufferY = startTileY * tileHeight % bufferHeight;
        for (tileY = startTileY; tileY <= endTileY; tileY++) {
            bufferX = startTileX * tileWidth % bufferWidth;
            for (tileX = startTileX; tileX <= endTileX; tileX++) {
                for (int layer = 0; layer < layerCount; layer++) {
                    id = tileAt(tileX * tileWidth, tileY * tileHeight, layer);
                    sprite = getFrameIndex(id);
                    transform = getTileType(id);
                    if (id != -1) {
                        g.setClip(bufferX, bufferY, tileWidth, tileHeight);
                        SpriteDrawer.drawRegionTo(g, sprite + 400 * (layer + 1), bufferX, bufferY, 0, 0, tileWidth,
                                tileHeight, DEPTH_BACK, transform);
                        g.setClip(0, 0, bufferWidth, bufferHeight);
                    } else if (layer == 0) {
                        g.setClip(bufferX, bufferY, tileWidth, tileHeight);
                        g.setColor(0);
                        g.fillRect(bufferX, bufferY, tileWidth, tileHeight);
                        g.setClip(0, 0, bufferWidth, bufferHeight);
                    }
                }
                bufferX += tileWidth;
                if (bufferX >= bufferWidth)
                    bufferX -= bufferWidth;
            }
            bufferY += tileHeight;
            if (bufferY >= bufferHeight)
                bufferY -= bufferHeight;
        }
    }

    public void drawTargetMarker(int depth) {
        if (targetId == -1)
            return;

        // The marker shows only for the selected id while CardLayout.state is not 0xE, and its
        // depth grows with markerY.
        if (GameEngine.selectedId == targetId && CardLayout.state != 0xE) {
            // Two 14 by 35 frames that alternate every two ticks.
            SpriteDrawer.drawRegion(321, markerX + 1, markerY, 14 * (GameMIDlet.frameCount % 4 / 2), 0, 14, 35, 36, (byte) 0, depth + markerY);
        }
    }

    /**
     * Stops the effect by zeroing the timer; updateParticles and drawParticles return early on 0,
     * before they touch the nulled arrays.
     */
    static void clearParticles() {
        particlePos = null;
        particleVel = null;
        particleKind = null;
        particleLife = null;
        effectTimer = 0;
    }

    /**
     * Scatters count particles over a 240 by 320 area at the current view. Velocity is the emitter
     * speed plus random(10000) % 3, pushed in the sign of velX on x and added on y. With a
     * non-negative random value, velX -7 gives -7, -8 or -9.
     */
    public static void initParticles(int mode, int velX, int velY, int count, int timer) {
        particleMode = mode;
        emitterVelX = velX;
        emitterVelY = velY;
        particleCount = count;

        int i;

        particlePos = new short[particleCount][2];
        particleVel = new byte[particleCount][2];
        particleKind = new byte[particleCount];
        particleLife = new short[particleCount];

        for (i = 0; i < particleCount; i++) {
            particlePos[i][0] = (short) (game.random(10000) % 240 + viewX);
            particlePos[i][1] = (short) (game.random(10000) % 320 + viewY);
            particleVel[i][0] = (byte) (emitterVelX == 0 ? 0 : (emitterVelX + game.random(10000) % 3 * (emitterVelX > 0 ? 1 : -1)));
            particleVel[i][1] = (byte) (emitterVelY == 0 ? 0 : (emitterVelY + game.random(10000) % 3));

            switch (particleMode) {
                case 1:
                    particleKind[i] = (byte) game.random(20);
                    // Modes 1 and 2 divide 320 by the vertical speed, so they need a positive
                    // emitterVelY; setWeather passes 15 and 2. The life roughly covers the frames
                    // needed to cross a 320-pixel view. Mode 3 has no life and is recycled by
                    // position instead.
                    particleLife[i] = (short) (game.random(320 / particleVel[i][1] - 2) + 2);
                    break;
                case 2:
                    particleKind[i] = (byte) game.random(1);
                    particleLife[i] = (short) (game.random(320 / particleVel[i][1] - 2) + 2);
                    break;
                case 3:
                    particleKind[i] = (byte) game.random(2);
                    break;
            }
        }

        effectTimer = timer;
    }

    /**
     * Modes 1 and 2 respawn at a random x across the map's width at the top of the view, with new
     * life. Mode 3 respawns at the view's right edge with y from viewY - 160 to viewY + 478.
     * Velocities are redrawn in every mode.
     */
    private static void resetParticle(int i) {
        particleVel[i][0] = (byte) (emitterVelX == 0 ? 0 : (emitterVelX + game.random(10000) % 3 * (emitterVelX > 0 ? 1 : -1)));
        particleVel[i][1] = (byte) (emitterVelY == 0 ? 0 : (emitterVelY + game.random(10000) % 3));

        switch (particleMode) {
            case 1:
                particlePos[i][0] = (short) (game.random(10000) % (mapSize[0] * tileHeight));
                particlePos[i][1] = (short) (viewY);
                particleKind[i] = (byte) game.random(20);
                particleLife[i] = (short) (game.random(320 / particleVel[i][1] - 2) + 2);
                break;
            case 2:
                particlePos[i][0] = (short) (game.random(10000) % (mapSize[0] * tileHeight));
                particlePos[i][1] = (short) (viewY);
                particleKind[i] = (byte) game.random(1);
                particleLife[i] = (short) (game.random(320 / particleVel[i][1] - 2) + 2);
                break;
            case 3:
                particlePos[i][0] = (short) (viewX + screenWidth);
                particlePos[i][1] = (short) (viewY + (game.random(10000)) % 320 * 2 - 160);
                particleKind[i] = (byte) game.random(2);
                break;
        }

    }

    /**
     * Mode 3 recycles a particle once its x is more than 210 pixels left of viewX. The other modes
     * move each particle and count down its life, recycling it at 0. A recycled particle does not
     * move on that call.
     */
    public static void updateParticles() {
        if (effectTimer == 0)
            return;
        int i;

        if (particleMode == 3) {
            for (i = 0; i < particleCount; i++) {
                if (particlePos[i][0] < viewX - 210)
                    resetParticle(i);
                else{
                    particlePos[i][0] += particleVel[i][0];
                    particlePos[i][1] += particleVel[i][1];
                }
            }

            return;
        }

        for (i = 0; i < particleCount; i++) {
            if (particleLife[i] <= 0)
                resetParticle(i);
            else {
                particlePos[i][0] += particleVel[i][0];
                particlePos[i][1] += particleVel[i][1];
                particleLife[i]--;
            }
        }
    }

    /**
     * Positions are offset by startX and startY. Mode 1 draws a white streak slanting 2 pixels
     * left and kind + 10 pixels down. Mode 2 picks flake clip kind * 4 + life % 8 / 2, four clips
     * per kind with each held for two life steps. Mode 3 draws the kind's sprite.
     */
    public static void drawParticles(int startX, int startY, int depth) {
        if (effectTimer == 0)
            return;

        int i;
        for (i = 0; i < particleCount; i++) {

            switch (particleMode) {
                case 1:
                    SpriteDrawer.drawLine((byte) 3, startX + particlePos[i][0], startY + particlePos[i][1], startX + particlePos[i][0] - 2, startY + particlePos[i][1] + particleKind[i] + 10, 0xffffff, depth);
                    break;
                case 2:
                    SpriteDrawer.drawClip(190, startX + particlePos[i][0], startY + particlePos[i][1], DrawTables.flakeClips[particleKind[i] * 4 + (particleLife[i] % 8 / 2)], 20, (byte) 0, depth);
                    break;
                case 3:
                    SpriteDrawer.drawImage(effectSprites[particleKind[i]], particlePos[i][0], particlePos[i][1], DEPTH_BACK, (byte) 0, depth);
                    break;
            }

        }

        // Only positive timers count down, so -1 keeps an effect running until setWeather(0) or
        // clearParticles sets 0.
        if (effectTimer > 0)
            effectTimer--;
    }

    /**
     * Weather 4 uses only the rain path. The other weathers step and draw the particles once per
     * call, and weather 3 adds eight strips of image 157, 40 pixels apart, down the view.
     */
    public void drawEffects(int depth) {
        if (weather == 4) {
            updateRain(depth);
            return;
        }

        updateParticles();
        drawParticles(0, 0, depth);
        if (weather == 3) {
            for (int h = 0; h < 8; h++) {
                SpriteDrawer.drawImage(157, viewX, viewY + 40 * h, DEPTH_BACK, (byte) 0, depth);
            }
            return;
        }
    }

    /**
     * Drops hold screen-relative positions, and updateRain adds the view offset, so the rain stays
     * fixed to the screen while the map scrolls.
     */
    static void initRain(int timer) {
        effectTimer = timer;
        int i;
        rainDrops = new short[15][6];
        for (i = 0; i < rainDrops.length; i++) {
            rainDrops[i][0] = (short) game.random(screenWidth);
            rainDrops[i][1] = (short) game.random(screenHeight);
            rainDrops[i][2] = (short) game.random(2);
            rainDrops[i][3] = (short) game.random(3);
            rainDrops[i][4] = (short) game.randomRange(2, 8);
            rainDrops[i][5] = (short) game.random(10);
        }
    }

    /**
     * Each call raises every drop by its speed and draws it at the base depth plus its 0..9
     * offset. A drop that passes y 0 respawns up to 40 pixels below the screen bottom with new
     * random values. effectTimer is checked here but not counted down.
     */
    private void updateRain(int depth) {
        if (effectTimer == 0)
            return;
        int i;
        for (i = 0; i < rainDrops.length; i++) {
            rainDrops[i][1] -= rainDrops[i][4];
            SpriteDrawer.drawClip(316, viewX + rainDrops[i][0], viewY + rainDrops[i][1], rainFrames[rainDrops[i][2]], 36, (byte) rainDrops[i][3], rainDrops[i][5] + depth);
            if (rainDrops[i][1] < 0) {
                rainDrops[i][0] = (short) game.random(screenWidth);
                rainDrops[i][1] = (short) (screenHeight + game.random(40));
                rainDrops[i][2] = (short) game.random(2);
                rainDrops[i][3] = (short) game.random(3);
                rainDrops[i][4] = (short) game.randomRange(2, 8);
                rainDrops[i][5] = (short) game.random(10);
            }
        }
    }

    /**
     * Every case passes a timer of -1, so the effect runs until the weather changes. Weather 1
     * gives 50 streaks, 2 gives 20 slow flakes, 3 gives 20 sprites drifting left with no vertical
     * speed, and 4 gives rain. Other values store weather but leave the running effect as it was.
     */
    public static void setWeather(int sceneId) {
        weather = sceneId;
        switch (sceneId) {
            case 1:
                initParticles(sceneId, -7, 15, 50, -1);
                break;
            case 2:
                initParticles(sceneId, -1, 2, 20, -1);
                break;
            case 3:
                initParticles(sceneId, -2, 0, 20, -1);
                break;
            case 4:
                initRain(-1);
                break;
            case 0:
                // Only the timer is cleared; the particle arrays are kept until clearParticles or
                // the next initParticles.
                effectTimer = 0;
                break;
        }
    }
}
