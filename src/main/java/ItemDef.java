// Talent definition (/talents.txt): 15 per job, row k of a job = tree k/5, tier k%5.
public class ItemDef {
    String name, description;
    int maxLevel;
    /** Column in image 320. */
    int iconIndex;
    /** Buff id (types 0-6), the skill whose cost drops (type 14) or the skill learned (type 15). */
    byte effectId;
    /** 0-6 and 14: buff; 15: learn skill; other (7-10): stat through Config.recalcStats. */
    byte effectType;
    int valuePerLevel;

    /** Fields: name|description|maxLevel|iconIndex|effectId|effectType|valuePerLevel. */
    ItemDef(String[] f) {
        name = f[0];
        description = f[1];
        // Each numeric column goes through TextUtil.toInt, which trims spaces and parses, so a
        // blank or non-numeric column throws NumberFormatException while the table loads.
        maxLevel = TextUtil.toInt(f[2]);
        iconIndex = TextUtil.toInt(f[3]);
        // effectId and effectType are narrowed to byte, so only values within -128..127 keep their
        // value; larger ones wrap.
        effectId = (byte) TextUtil.toInt(f[4]);
        effectType = (byte) TextUtil.toInt(f[5]);
        valuePerLevel = TextUtil.toInt(f[6]);
    }
}
