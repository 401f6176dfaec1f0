// Skill definition (/skills.txt).
public class Skill {
    String name, description;
    /** Column in image 306. */
    int icon;
    /** MP cost. */
    int cost;
    /** 2 = cannot be used outside battle. */
    int state;
    /** 1 = one target, 2 = all targets. */
    int target;
    /** Damage, or HP healed. */
    int power;
    /** Rounds to wait after use, 0 = none. */
    int cooldown;

    /** Fields: name|description|icon|cost|state|target|power|cooldown. */
    Skill(String[] f) {
        // Needs eight |-separated fields, in the order given above. Numeric columns are trimmed
        // and parsed by TextUtil.toInt, so a blank one throws NumberFormatException, and fewer
        // fields throw ArrayIndexOutOfBoundsException.
        name = f[0];
        description = f[1];
        icon = TextUtil.toInt(f[2]);
        cost = TextUtil.toInt(f[3]);
        state = TextUtil.toInt(f[4]);
        target = TextUtil.toInt(f[5]);
        power = TextUtil.toInt(f[6]);
        cooldown = TextUtil.toInt(f[7]);
    }
}
