// SMS billing: the mall categories (page 46) and the purchase screen of one category (page 99).
import javax.microedition.lcdui.Graphics;

public class ItemTable {
    /** Categories: 0 money, 2 double money, 3 double exp, 4 potential, 6 level cap (1, 5: none). */
    static String[] names = {"金钱", null, "双倍金钱", "双倍经验", "潜能", null, "等级上限"};
    static String[] texts = {"获得金钱50000", null, "战斗获得的金钱加倍", "战斗获得的经验加倍", "全体队员潜能点+5", null, "解除等级上限"};
    /** SmsStore id of each category; 1, 2 and 3 are the ones CardLayout.loadSettings applies. */
    static final byte[] ids = {0, 0, 2, 3, 4, 0, 1};
    /** Price of each category in yuan. */
    static final byte[] prices = {2, 0, 2, 2, 2, 0, 4};

    int category;

    ItemTable(int category) {
        this.category = category;
    }

    static boolean isLocked(int category) {
        return SmsStore.isActivated(ids[category]);
    }

    static boolean isAvailable(int category) {
        return !isLocked(category);
    }

    /** Opens page 99 for a category not yet bought (true); a bought one is only reported (false). */
    static boolean activate(int category) {
        if (!isLocked(category)) {
            CardLayout.setMessage("#G已开通");
            return false;
        }
        CardLayout.battleSystem = new ItemTable(category);
        CardLayout.setPage((byte) 99);
        return true;
    }

    void draw(Graphics g, int x, int y) {
        CardLayout.instance.resetView();
        SpriteDrawer.fillArea((byte) 1, x, y, 240, 320, true, 20, 0, 1);
        SpriteDrawer.drawText((byte) 4, names[category], x + 120, y + 100, 17, 0xFFFF00, 2);
        SpriteDrawer.drawText((byte) 4, texts[category], x + 120, y + 135, 17, 0xFFFFFF, 2);
        SpriteDrawer.drawText((byte) 4, "信息费" + prices[category] + "元，是否购买？", x + 120, y + 170, 17, 0xFFFFFF, 2);
        Hud.drawSoftKeys("确定", 0xFFFFFF, "返回", 0xFFFFFF);
    }

    /** Confirm sends the SMS; paid unlocks the category, records it in record 3 and applies it. */
    void handleKey(int key) {
        if (key == -6 || key == -5 || key == 53) {
            CardLayout.setPage((byte) 46);
            if (!SmsService.send(ids[category])) {
                CardLayout.setMessage("#B购买失败");
                return;
            }
            SmsStore.data[ids[category]] = 1;
            CardLayout.writeSmsRecord();
            CardLayout.loadSettings();
            if (category == 0) {
                GameEngine.money += 50000;
            } else if (category == 4) {
                for (int i = 0; i < GameEngine.members.length; i++) {
                    GameEngine.members[i].potential += 5;
                }
            }
            CardLayout.setMessage(names[category] + "#G开通成功");
        } else if (key == -7) {
            CardLayout.setPage((byte) 46);
        }
    }
}
