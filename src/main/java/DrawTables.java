/**
 * Constant clip, frame and text tables the drawing code indexes, sized for the placeholder art.
 * A clip is {srcX, srcY, w, h}.
 */
public final class DrawTables {
    /** Box skin: corner, horizontal edge tile, vertical edge tile (images 158-167, 329). */
    static final byte[][] frameStyle = {{0, 0, 4, 4}, {4, 0, 8, 4}, {12, 0, 4, 8}};
    /** Bars: end cap, middle tile. */
    static final byte[][] valueBar = {{0, 0, 4, 19}, {4, 0, 8, 19}};
    /**
     * These three use the same cap and middle-tile layout as valueBar; only the height differs, 23
     * for the label and header bars and 19 for the slot bar.
     */
    static final byte[][] labelBar = {{0, 0, 4, 23}, {4, 0, 8, 23}};
    static final byte[][] headerBar = {{0, 0, 4, 23}, {4, 0, 8, 23}};
    static final byte[][] slotBar = {{0, 0, 4, 19}, {4, 0, 8, 19}};
    /** Equipment type allowed in each slot, by job: weapon, armour, two accessories. */
    static final byte[][] slotTypes = {{0, 2, 4, 4}, {1, 3, 4, 4}, {0, 3, 4, 4}};
    /** Quest log entries {title, text}, by the ids in GameEngine.tabOneIds / tabTwoIds. */
    static final String[][] questTexts = {
        {"初入江湖", "在#B青石镇#A里走走，再去找#B长老#A谈谈。"},
        {"长老的信", "把长老的信交给#B迷雾森林#A里的#B森林守护者#A。"},
        {"森林历练", "在#B迷雾森林#A与妖物交手，积累经验与金钱。"},
        {"精魄合成", "三个同级的#B精魄#A可以合成更高一级的精魄。"},
        {"装备附魂", "在#B附魂炉#A把精魄附到装备上，火候正好时效果最佳。"},
        {"回报长老", "石魔已被打败，回#B青石镇#A告诉#B长老#A。"}
    };

    // Card animations: one 16-pixel-wide module per frame, 8 to a row; offsets {x, x mirrored, 0, y}.
    static final byte[][] effectModules = strip(8, 16), effectFrames = frames(8), effectOffsets = offsets(8, 8, -16);
    /**
     * Every row is built the same way; only the frame count, module height and the x and y offsets
     * differ.
     */
    static final byte[][] glowModules = strip(6, 16), glowFrames = frames(6), glowOffsets = offsets(6, 0, -16);
    static final byte[][] flickerModules = strip(8, 16), flickerFrames = frames(8), flickerOffsets = offsets(8, 0, -16);
    static final byte[][] npcModules = strip(19, 24), npcFrames = frames(19), npcOffsets = offsets(19, -2, -24);
    /** Snow flakes of image 190: two kinds of four phases, by kind * 4 + phase. */
    static final byte[][] flakeClips = {{0, 0, 4, 4}, {4, 0, 4, 4}, {8, 0, 4, 4}, {12, 0, 4, 4}, {0, 4, 4, 4}, {4, 4, 4, 4}, {8, 4, 4, 4}, {12, 4, 4, 4}};

    /**
     * Lays out count modules 16 pixels wide in rows of 8. Module i has x = i % 8 * 16 and y = i /
     * 8 * h. For npcModules (h 24), module 10 is {32, 24, 16, 24}. The largest x is 112, so the
     * byte cast keeps it exact.
     */
    private static byte[][] strip(int count, int h) {
        byte[][] m = new byte[count][];
        for (int i = 0; i < count; i++) {
            m[i] = new byte[] {(byte) (i % 8 * 16), (byte) (i / 8 * h), 16, (byte) h};
        }
        return m;
    }

    /**
     * Frame i shows only module i, so frames and modules match one to one.
     */
    private static byte[][] frames(int count) {
        byte[][] f = new byte[count][];
        for (int i = 0; i < count; i++) {
            f[i] = new byte[] {(byte) i, 0, 0};
        }
        return f;
    }

    /**
     * Every frame gets the same offset, and the same x is used for the plain and the mirrored
     * drawing.
     */
    private static byte[][] offsets(int count, int x, int y) {
        byte[][] o = new byte[count][];
        for (int i = 0; i < count; i++) {
            o[i] = new byte[] {(byte) x, (byte) x, 0, (byte) y};
        }
        return o;
    }
}
