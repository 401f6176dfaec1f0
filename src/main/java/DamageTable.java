// Equipment definition (/equip.txt): type, grade and the stats a new piece starts with.
public class DamageTable extends ItemEntry {
    /** 0/1 weapons, 2/3 armour, 4 accessory. */
    int slotType;
    /** 0..4: enchanting gauge speed and fee. */
    int grade;
    /** Stat [1] of a new piece; an accessory also gets defense as [2] and resist as [5]. */
    short baseValue, defense;
    int resist;
    /** Starting spirit (stat [6]), spent by enchanting. */
    short spirit;

    /** Fields: name|description|price|slotType|grade|baseValue|defense|resist|spirit. */
    DamageTable(String[] f) {
        // A row needs at least nine fields. A shorter row throws ArrayIndexOutOfBoundsException at
        // the first missing index.
        name = f[0];
        description = f[1];
        price = TextUtil.toInt(f[2]);
        slotType = TextUtil.toInt(f[3]);
        grade = TextUtil.toInt(f[4]);
        // The short casts keep only the low 16 bits, so these numbers must lie in -32768..32767 to
        // be stored as written.
        baseValue = (short) TextUtil.toInt(f[5]);
        defense = (short) TextUtil.toInt(f[6]);
        // resist stays an int here and is cut to a short by GameEngine.addEquip when a piece is
        // made.
        resist = TextUtil.toInt(f[7]);
        spirit = (short) TextUtil.toInt(f[8]);
    }
}
