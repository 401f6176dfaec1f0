// Gem (精魄) formulas: spirit (灵) cost and stat bonus of a gem by grade and level, attach fees.
public class Formula {
    /** Stat name of each gem def; gem def i has effect type i (Config.addStat order). */
    static String[] statNames = {"攻击", "防御", "生命", "灵力", "暴击", "回避", "连击", "吸血", "反击", "反伤", "抗性"};
    /** Bonus of a grade-0 level-0 gem, by effect type; types above 3 are percentages. */
    static final int[] BASE_BONUS = {5, 5, 30, 20, 1, 1, 1, 1, 1, 1, 1};
    /** Gem part of the attach fee, by gem grade. */
    static int[] gemCosts = {100, 300, 800};

    /** Spirit (蕴灵) an attach takes from the equipment. */
    static int spiritCost(int grade, int level) {
        // Grows with both grade and level. Grade 1, level 2 gives 10 * 2 * 3 = 60.
        return 10 * (grade + 1) * (level + 1);
    }

    static int bonus(GemDef def, int grade, int level) {
        // An HP gem (type 2) of grade 1, level 0 gives 30 * 2 * 1 = 60. A crit gem (type 4) of
        // grade 0, level 2 gives 1 * 1 * 3 = 3.
        return BASE_BONUS[def.effectType] * (grade + 1) * (level + 1);
    }

    static String describeGem(GemDef def, int grade, int level) {
        // Only types above 3 get the "%" sign, to match the percentage bonuses of BASE_BONUS.
        return "附魂：" + statNames[def.effectType] + "+" + bonus(def, grade, level) + (def.effectType > 3 ? "%" : "") + "，耗蕴灵" + spiritCost(grade, level);
    }
}
