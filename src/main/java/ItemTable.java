// SMS billing: the mall categories (page 46) and the purchase screen of one category (page 99).
import javax.microedition.lcdui.Graphics;

/**
 * One instance is the open purchase dialog (CardLayout.purchaseDialog); the static tables map a
 * category index to its name, SmsStore id and price.
 */
public class ItemTable {
    /**
     * Categories 2, 3, 4 and 6 are sold in the mall (0 is only asked by CardLayout.onNotEnoughMoney). A bought
     * one is recorded; CardLayout.loadSettings applies ids 1..3, where 6 (id 1) lifts the level cap.
     */
    static String[] names = {null, null, "特权一", "特权二", "特权三", null, "等级上限"};
    /** SmsStore id of each category. */
    static final byte[] ids = {0, 0, 2, 3, 4, 0, 1};
    /** Price of each category in yuan. */
    static final byte[] prices = {2, 0, 2, 2, 2, 0, 4};

    int category;

    ItemTable(int category) {
        this.category = category;
    }

    static boolean isLocked(int category) {
        // Locked means not yet paid: SmsStore.isActivated is true while the id's byte is still 0.
        // Categories 0, 1 and 5 all map to id 0 and so share one state.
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
        CardLayout.purchaseDialog = new ItemTable(category);
        // Not setPage, which clears the cursor: the mall reads its row after this returns.
        CardLayout.state = 99;
        return true;
    }

    void draw(Graphics g, int x, int y) {
        CardLayout.instance.resetView();
        SpriteDrawer.fillArea((byte) 1, x, y, 240, 320, true, 20, 0, 1);
        // Anchor 17 is HCENTER | TOP, so both lines are centred on x + 120, the middle of the
        // 240-pixel page.
        SpriteDrawer.drawText((byte) 4, "开通" + names[category], x + 120, y + 120, 17, 0xFFFF00, 2);
        SpriteDrawer.drawText((byte) 4, "信息费" + prices[category] + "元，是否购买？", x + 120, y + 160, 17, 0xFFFFFF, 2);
        Hud.drawSoftKeys("确定", 0xFFFFFF, "返回", 0xFFFFFF);
    }

    /** Confirm sends the SMS; paid unlocks the category, records it in record 3 and applies it. */
    void handleKey(int key) {
        // -6 (left soft key), -5 (fire) and 53 (the 5 key) all confirm; -7 (right soft key) only
        // goes back.
        if (key == -6 || key == -5 || key == 53) {
            // The mall page is restored before sending, so both the failure and the success
            // message appear over page 46.
            CardLayout.setPage((byte) 46);
            if (!SmsService.send(ids[category])) {
                CardLayout.setMessage("#B购买失败");
                return;
            }
            // The paid mark must be set before writeSmsRecord so the stored record includes it;
            // loadSettings then applies ids 1..3 again, so a level-cap purchase works at once.
            SmsStore.data[ids[category]] = 1;
            CardLayout.writeSmsRecord();
            CardLayout.loadSettings();
            CardLayout.setMessage(names[category] + "#G开通成功");
        } else if (key == -7) {
            CardLayout.setPage((byte) 46);
        }
    }
}
