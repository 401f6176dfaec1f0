// Catalogue entry of an item or quest item (/items.txt, /quest.txt); base of the equipment entry.
public class ItemEntry {
    String name, description;
    int price;
    /** 2 = cannot be used from the bag. */
    int useType;
    /** 1 = one chosen party member, 2 = the whole party. */
    int targetMode;
    /** HP and MP the item restores. */
    int hp, mp;

    /**
     * Leaves every field null or zero for a subclass that fills them in its own way.
     */
    ItemEntry() {
    }

    /** Fields: name|description|price|useType|targetMode|hp|mp. */
    ItemEntry(String[] f) {
        name = f[0];
        description = f[1];
        // The record needs at least seven fields; fewer throw ArrayIndexOutOfBoundsException, and
        // numbers may have spaces around them.
        price = TextUtil.toInt(f[2]);
        useType = TextUtil.toInt(f[3]);
        targetMode = TextUtil.toInt(f[4]);
        hp = TextUtil.toInt(f[5]);
        mp = TextUtil.toInt(f[6]);
    }
}
