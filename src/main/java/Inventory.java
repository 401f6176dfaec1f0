// Artifacts (法器) on the 4 slots of the disc, the reward list, and the misc block of a save.
public class Inventory {
    /**
     * The artifact id 0..11 indexes every parallel array here, so all of them must keep the same
     * length and order.
     */
    static String[] names = {"玄龟甲", "白芒", "青鸾羽", "赤焰珠", "养元鼎", "紫金铃", "聚灵玉", "镇妖塔", "血魄珠", "乾坤镜", "雷音钟", "天罡印"};
    static String[] descriptions = {"被动：防御+15", "主动：剑芒攻击全体敌人，耗灵气2", "被动：回避+8%", "主动：烈焰焚烧全体敌人，耗灵气4",
            "被动：生命+120", "主动：铃音震伤全体敌人，耗灵气3", "被动：灵力+60", "主动：宝塔镇压全体敌人，耗灵气6",
            "被动：吸血+8%", "被动：反伤+10%", "主动：雷音轰击全体敌人，耗灵气8", "被动：攻击+40"};
    /** Image ids, drawn whole. */
    static short[] icons = {240, 241, 242, 243, 244, 245, 246, 247, 248, 249, 250, 251};
    /** > 0: active, costs that many 灵气 in battle; 0: passive, works while in a slot. */
    static byte[] activeCosts = {0, 2, 0, 4, 0, 3, 0, 6, 0, 0, 8, 0};
    /** Passive: stat type (Config.addStat) raised by powers; active: -1 (damage powers to every foe). */
    static byte[] effects = {1, -1, 5, -1, 2, -1, 3, -1, 7, 9, -1, 0};
    /**
     * For a passive artifact, power is the amount added to its stat. For an active one it is the
     * damage, so artifact 1 costs 2 and hits for 60.
     */
    static int[] powers = {15, 60, 8, 150, 120, 100, 60, 260, 8, 10, 400, 40};
    /** Per artifact: 0 unknown, 1 sold in the shop, 2 owned, 3 in a slot. */
    static final byte[] FIRST_STATES = {0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 1, 1};
    /**
     * reset fills this from FIRST_STATES before any game starts.
     */
    static byte[] states = new byte[12];
    /** Artifact in each slot (0 up, 1 left, 2 right, 3 down); -1 empty. */
    static byte[] slots = new byte[4];
    /** Saved as they are: the same arrays as states and slots. */
    static byte[] itemCounts = states;
    /**
     * Changes through states and slots show up in these aliases, so every write happens in place.
     */
    static byte[] itemFlags = slots;
    static boolean noEncounterUnlocked;

    /** Reward ids shown by the reward panel, into rewardNames/rewardValues/rewardTexts; null for none. */
    static byte[] rewardIds;
    /**
     * The lists start empty, so any reward id shown must point to entries that have been added.
     */
    static String[] rewardNames = {};
    static int[] rewardValues = {};
    static String[] rewardTexts = {};

    static byte[] extraItems;
    static boolean shopUnlocked, bagExpanded, giftClaimed, tutorialSeen, autoUse, newItemHint;
    static byte sortMode, pageIndex;

    static {
        // The static block runs after the fields above it, so states and slots already exist when
        // reset fills them.
        reset();
    }

    /** New game: first states, empty slots, nothing else set. */
    static void reset() {
        // arraycopy writes into the existing array, so itemCounts still points to it.
        System.arraycopy(FIRST_STATES, 0, states, 0, states.length);
        for (int k = 0; k < slots.length; k++) {
            slots[k] = -1;
        }
        extraItems = null;
        shopUnlocked = bagExpanded = giftClaimed = tutorialSeen = autoUse = newItemHint = false;
        sortMode = pageIndex = 0;
    }

    /** The artifact becomes owned (bought, or given by the story). */
    static void unlock(int artifact) {
        // A slotted artifact (3) stays 3. An unknown or shop artifact becomes owned.
        if (states[artifact] < 2) {
            states[artifact] = 2;
        }
    }

    static void clearSlot(int slot) {
        // An empty slot changes nothing and skips the stat update. An occupant goes back to owned.
        if (slots[slot] >= 0) {
            states[slots[slot]] = 2;
            slots[slot] = -1;
            recalcParty();
        }
    }

    /** Puts an owned artifact into the slot (moving it from another slot); false if not owned. */
    static boolean assignSlot(int artifact, int slot) {
        if (states[artifact] < 2) {
            return false;
        }
        // The artifact leaves any other slot. Its state is set to 3 again below.
        for (int k = 0; k < slots.length; k++) {
            if (slots[k] == artifact) {
                slots[k] = -1;
            }
        }
        // This returns the current occupant to owned. If the artifact already held this slot, the
        // loop above emptied it and nothing happens here.
        clearSlot(slot);
        slots[slot] = (byte) artifact;
        states[artifact] = 3;
        // Stats update only after the slot and state are final. The clearSlot above may already
        // have updated them once.
        recalcParty();
        return true;
    }

    /** Gives the artifact and puts it into the slot (tutorial). */
    static void grantArtifact(int artifact, int slot) {
        unlock(artifact);
        // unlock has just made the artifact owned, so the assignment cannot be refused.
        assignSlot(artifact, slot);
    }

    /** Passive artifacts change the members' stats. */
    static void recalcParty() {
        // Every member is recalculated, not only the active one, since all members share the disc.
        for (int i = 0; i < GameEngine.members.length; i++) {
            GameEngine.members[i].recalcStats();
        }
    }
}
