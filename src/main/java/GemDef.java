// Gem definition (/gems.txt): name and the stat it raises when attached.
public class GemDef {
    String name;
    /** 0 attack, 1 defense, 2 HP, 3 MP, 4 crit, 5 evade, 6 combo, 7 lifesteal, 8 counter, 9 reflect, 10 resist. */
    byte effectType;

    /** Fields: name|effectType. */
    GemDef(String[] f) {
        name = f[0];
        // The number indexes Formula.BASE_BONUS and statNames, so it must be 0..10.
        effectType = (byte) TextUtil.toInt(f[1]);
    }
}
