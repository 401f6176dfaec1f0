// A party member: level, HP/MP, stats derived from job, equipment, talents, buffs and artifacts;
// also the hero and enemy tables read from /units.txt.
public class Config {
    /** Level cap for level-ups; 99 when the purchase check sets it (CardLayout.loadSettings). */
    static int levelCap = 30;
    /** Per job: name; stats {hp, mp, attack, defence, crit, evade, combo, resist, hp/mp/attack/defence growth per level, exp base}; base skills. */
    static String[] jobNames = new String[3];
    /**
     * Each row holds the 13 values loadUnits reads for a hero: recalcStats uses [0] to [11] and
     * calcExpToNext uses [12].
     */
    static short[][] jobStats = new short[3][];
    /**
     * Skill indices that every member of the job learns each time recalcStats runs.
     */
    static byte[][] jobSkills = new byte[3][];
    /** Per enemy id: name; stats {hp, attack, defence, crit, evade, magic, exp, money}. */
    static String[] enemyNames;
    /**
     * Rows of 8, indexed by enemy id. The arrays are sized to the highest id in the file plus one.
     */
    static short[][] enemyStats;
    /** Effect type (0 attack .. 10 resist) of equipment stats [1]..[5], by DamageTable.slotType. */
    static final byte[][] EQUIP_EFFECTS = { { 0, 4, 6, 8, 7 }, { 0, 4, 6, 8, 7 }, { 1, 5, 2, 3, 9 }, { 1, 5, 2, 3, 9 }, { 0, 1, 4, 5, 10 } };

    byte job, level;
    /**
     * potential grows by 1 per level-up in BattleController.win. maxExp is the exp needed for the
     * next level.
     */
    int hp, maxHp, mp, maxMp, exp, maxExp, potential;
    /** Shown as attack, defence, crit %, evade %, combo %, resist %. */
    int attack, defense, crit, evade, combo, resist;
    /** Counter, lifesteal and reflect, in %. */
    int counter, lifesteal, reflect;
    /**
     * Per slot: [0] is an index into GameEngine.equipDefs, or -1 when empty; [1] to [5] are stat
     * values mapped through EQUIP_EFFECTS.
     */
    short[][] equipment = new short[4][7];
    /** Rows {skill index, rounds still to wait, code (14 = MP cost reduced), percent}. */
    byte[][] skills;
    /** Rows {index into GameEngine.talentDefs, level}. */
    byte[][] talents = new byte[15][2];
    /** Rows {id, 0, effect type, value}. */
    byte[][] buffs;

    /**
     * Talent rows point at the job's block of 15 talentDefs (job * 15 + k) at level 0. recalcStats
     * sets maxHp and maxMp before HP and MP are filled to them.
     */
    Config(byte job) {
        this.job = job;
        level = 1;
        for (int k = 0; k < 4; k++) {
            equipment[k][0] = -1;
        }
        for (int k = 0; k < 15; k++) {
            talents[k][0] = (byte) (job * 15 + k);
        }
        maxExp = calcExpToNext(job, 1);
        recalcStats();
        hp = maxHp;
        mp = maxMp;
    }

    /**
     * The first pass sizes the enemy tables to the highest enemy id plus one, so ids can appear in
     * any order. On each line, column 0 is the kind, 1 the id, 2 the name, and stats start at
     * column 3. A hero's 13 stats put its comma-separated skill list at column 16. Any kind other
     * than hero is read as an enemy.
     */
    static void loadUnits() {
        String[] lines = TextUtil.readLines("/units.txt");
        String[][] rows = new String[lines.length][];
        int enemies = 0;
        for (int i = 0; i < lines.length; i++) {
            rows[i] = TextUtil.split(lines[i], " ");
            if (rows[i][0].equals("enemy")) {
                enemies = Math.max(enemies, TextUtil.toInt(rows[i][1]) + 1);
            }
        }
        enemyNames = new String[enemies];
        enemyStats = new short[enemies][];
        for (int i = 0; i < rows.length; i++) {
            String[] r = rows[i];
            int id = TextUtil.toInt(r[1]);
            boolean hero = r[0].equals("hero");
            short[] stats = new short[hero ? 13 : 8];
            for (int k = 0; k < stats.length; k++) {
                stats[k] = (short) TextUtil.toInt(r[3 + k]);
            }
            if (hero) {
                jobNames[id] = r[2];
                jobStats[id] = stats;
                String[] ids = TextUtil.split(r[16], ",");
                jobSkills[id] = new byte[ids.length];
                for (int k = 0; k < ids.length; k++) {
                    jobSkills[id][k] = (byte) TextUtil.toInt(ids[k]);
                }
            } else {
                enemyNames[id] = r[2];
                enemyStats[id] = stats;
            }
        }
    }

    /** Exp needed for the next level; at most 32767 because it is saved as a short. */
    static int calcExpToNext(int job, int level) {
        // Example: exp base 50 at level 3 gives 50 + 3 * 3 * 7 = 113.
        return Math.min(Short.MAX_VALUE, jobStats[job][12] + 3 * level * (level + 4));
    }

    /**
     * Rebuilds every stat from scratch, so bonuses never add up twice. Order: job base plus growth
     * times (level - 1), then equipment, buffs, talents of types 7 to 10, and passive artifacts.
     * Example: HP base 100 with growth 12 at level 5 gives 148. The skill list is rebuilt last,
     * and HP and MP are clamped.
     */
    void recalcStats() {
        short[] s = jobStats[job];
        int g = level - 1;
        maxHp = s[0] + s[8] * g;
        maxMp = s[1] + s[9] * g;
        attack = s[2] + s[10] * g;
        defense = s[3] + s[11] * g;
        crit = s[4];
        evade = s[5];
        combo = s[6];
        resist = s[7];
        counter = lifesteal = reflect = 0;
        for (int k = 0; k < 4; k++) {
            short[] e = equipment[k];
            if (e[0] >= 0) {
                for (int i = 1; i <= 5; i++) {
                    addStat(EQUIP_EFFECTS[GameEngine.equipDefs[e[0]].slotType][i - 1], e[i]);
                }
            }
        }
        if (buffs != null) {
            for (int k = 0; k < buffs.length; k++) {
                // Buff rows go through addStat, so a row of type 14 adds nothing to the stats. It
                // only changes skill cost in learnSkill.
                addStat(buffs[k][2], buffs[k][3]);
            }
        }
        for (int k = 0; k < 15; k++) {
            ItemDef d = GameEngine.talentDefs[talents[k][0]];
            if (d.effectType >= 7 && d.effectType <= 10) {
                addStat(d.effectType, d.valuePerLevel * talents[k][1]);
            }
        }
        for (int k = 0; k < Inventory.slots.length; k++) {
            int a = Inventory.slots[k];
            // Only artifacts that cost nothing add stats; those with a cost are used in battle
            // instead.
            if (a >= 0 && Inventory.activeCosts[a] == 0) {
                addStat(Inventory.effects[a], Inventory.powers[a]);
            }
        }
        // Skills: the job's base skills, then those learned from talents; cooldowns are kept.
        byte[][] old = skills;
        // Clearing skills lets learnSkill rebuild the rows in order: base skills first, then
        // talent skills, with duplicates skipped. This order is the order of the battle list.
        skills = null;
        for (int k = 0; k < jobSkills[job].length; k++) {
            learnSkill(jobSkills[job][k]);
        }
        for (int k = 0; k < 15; k++) {
            ItemDef d = GameEngine.talentDefs[talents[k][0]];
            if (d.effectType == 15 && talents[k][1] > 0) {
                learnSkill(d.effectId);
            }
        }
        // Cooldowns are matched by skill index, so they survive the rebuild even when rows move.
        for (int k = 0; old != null && k < old.length; k++) {
            for (int i = 0; i < skills.length; i++) {
                if (skills[i][0] == old[k][0]) {
                    skills[i][1] = old[k][1];
                }
            }
        }
        // Needed after a maximum drops, for example when equipment is removed.
        hp = Math.min(hp, maxHp);
        mp = Math.min(mp, maxMp);
    }

    /** Adds value to the stat of an effect type: 0 attack, 1 defence, 2 HP, 3 MP, 4 crit, 5 evade, 6 combo, 7 lifesteal, 8 counter, 9 reflect, 10 resist. */
    void addStat(int type, int value) {
        // Types outside 0 to 10, such as the 14 of cost buffs, fall to default and change nothing.
        switch (type) {
        case 0: attack += value; break;
        case 1: defense += value; break;
        case 2: maxHp += value; break;
        case 3: maxMp += value; break;
        case 4: crit += value; break;
        case 5: evade += value; break;
        case 6: combo += value; break;
        case 7: lifesteal += value; break;
        case 8: counter += value; break;
        case 9: reflect += value; break;
        case 10: resist += value; break;
        default: break;
        }
    }

    /**
     * Returns a new array one row longer; null counts as empty.
     */
    static byte[][] append(byte[][] rows, byte[] row) {
        int n = rows == null ? 0 : rows.length;
        byte[][] r = new byte[n + 1][];
        if (n > 0) {
            System.arraycopy(rows, 0, r, 0, n);
        }
        r[n] = row;
        return r;
    }

    /** Row index in buffs of the buff with this id; a new empty row if there is none. */
    int addBuff(byte id) {
        for (int k = 0; buffs != null && k < buffs.length; k++) {
            if (buffs[k][0] == id) {
                return k;
            }
        }
        buffs = append(buffs, new byte[] { id, 0, 0, 0 });
        return buffs.length - 1;
    }

    /** Adds a row for the skill unless it is known; a buff of type 14 with the skill's id lowers its MP cost. */
    void learnSkill(byte index) {
        for (int k = 0; skills != null && k < skills.length; k++) {
            if (skills[k][0] == index) {
                return;
            }
        }
        byte[] row = { index, 0, 0, 0 };
        for (int k = 0; buffs != null && k < buffs.length; k++) {
            if (buffs[k][2] == 14 && buffs[k][0] == index) {
                row[2] = 14;
                row[3] = buffs[k][3];
            }
        }
        skills = append(skills, row);
    }

    /**
     * A fallen hero's HP (0) is below maxHp, so HP items can target the fallen.
     */
    boolean canUseItem(int id) {
        ItemEntry it = GameEngine.itemDefs[id];
        return it.hp > 0 && hp < maxHp || it.mp > 0 && mp < maxMp;
    }

    /** Restores the item's HP and MP; also brings a fallen member back. */
    void useItem(int id) {
        ItemEntry it = GameEngine.itemDefs[id];
        hp = Math.min(maxHp, Math.max(hp, 0) + it.hp);
        mp = Math.min(maxMp, mp + it.mp);
    }

    /**
     * The skill argument is not consulted: any living hero below max HP can be healed.
     */
    boolean canHeal(int skill) {
        return hp > 0 && hp < maxHp;
    }

    /**
     * Adds the skill's power, capped at maxHp. Example: 80/100 HP with power 30 becomes 100.
     */
    void healBy(Config caster, int skill) {
        hp = Math.min(maxHp, hp + GameEngine.skills[skill].power);
    }

    /** Equips a copy of an entry of GameEngine.equipment, which leaves the bag; the old one goes back. */
    void equip(short[] entry, byte slot) {
        unequip(slot);
        System.arraycopy(entry, 0, equipment[slot], 0, 7);
        GameEngine.removeEquip(entry);
        recalcStats();
    }

    /**
     * The slot array is reused, so a copy goes back to the bag. The slot is marked empty before
     * the stats are rebuilt.
     */
    void unequip(byte slot) {
        short[] e = equipment[slot];
        if (e[0] >= 0) {
            short[] back = new short[7];
            System.arraycopy(e, 0, back, 0, 7);
            GameEngine.equipment.addElement(back);
            e[0] = -1;
            recalcStats();
        }
    }
}
