/*
 * Drives the start page's more-games page and the mall opened from the map, whose purchases go
 * through SMS billing that SmsService.setPaid controls. The tests run in name order on one game,
 * so c_ continues on the mall page b_ left open. shown() gathers the texts SpriteDrawer recorded
 * in one frame, and record3() reads the stored purchase record to check what persists.
 */
import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** More games from the start page, the mall and its SMS billing. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MallTest extends Play {
    /** The texts one frame draws. */
    static String shown() {
        // Clearing first leaves only this frame's texts; null slots are skipped and the rest are
        // joined with '|'.
        java.util.Arrays.fill(SpriteDrawer.text, null);
        frames(1);
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < SpriteDrawer.text.length; i++) {
            if (SpriteDrawer.text[i] != null) {
                b.append(SpriteDrawer.text[i]).append('|');
            }
        }
        return b.toString();
    }

    static String record3() throws Exception {
        // Opened with createIfNecessary false, so the store must already exist.
        RecordStore rs = RecordStore.openRecordStore("sg_tjsx", false);
        byte[] r = rs.getRecord(3);
        rs.closeRecordStore();
        String s = "";
        for (int i = 0; i < r.length; i++) {
            // Each byte is appended as a decimal number, so the record reads as a digit string
            // such as "01000".
            s += r[i];
        }
        return s;
    }

    @Test
    public void aMoreGamesPageFromTheStartPage() throws Exception {
        boot();
        press(-6);
        until(115, 100);
        assertEquals(0, CardLayout.cursor);
        press(-4);
        assertEquals(1, CardLayout.cursor);
        press(-3);
        press(-3);
        assertEquals(3, CardLayout.cursor);
        press(-7);
        until(2, 1);
    }

    @Test
    public void bUnpaidPurchaseIsRefused() throws Exception {
        newGame();
        walk(-2, 2);
        walk(-4, 27);
        walk(-1, 4);
        walk(-4, 1);
        ShopTest.at(344, 272);
        ShopTest.open(46);
        String s = shown();
        // The mall lists the three privileges, the level cap and artifacts in this order.
        assertTrue(s, s.indexOf("特权一|特权二|特权三|等级上限|购买法器|") >= 0);
        press(-5);
        // Fire opens the billing page 99 and the right soft key backs out, so nothing is paid.
        until(99, 1);
        press(-7);
        until(46, 1);
        press(-5);
        press(-5);
        until(46, 1);
        assertEquals("购买失败", message());
        // No flag byte in record 3 is set, and item 2 stays locked.
        assertEquals("00000", record3());
        assertTrue(ItemTable.isLocked(2));
    }

    @Test
    public void cPaidAnswerUnlocksAndPersists() throws Exception {
        // Level 30 brings the at-cap notice on the level cap entry's billing page.
        GameEngine.members[0].level = 30;
        press(-2, 3);
        press(-5);
        until(99, 1);
        assertEquals("等级已达上限！", message());
        SmsService.setPaid(true);
        press(-5);
        until(46, 1);
        assertEquals("等级上限开通成功", message());
        assertEquals(99, Config.levelCap);
        // Only the second byte, the level cap's, is set.
        assertEquals("01000", record3());
        assertTrue(shown().indexOf("等级上限(已开通)|") >= 0);
        press(-2, 3);
        press(-5);
        assertEquals("已开通", message());
        assertEquals(46, CardLayout.state);
        // At the next start: the record is read back and applied.
        SmsStore.data[1] = 0;
        // Both values are reset first, so only the stored record can restore them.
        Config.levelCap = 30;
        CardLayout.readSmsRecord();
        CardLayout.loadSettings();
        assertEquals(1, SmsStore.data[1]);
        assertEquals(99, Config.levelCap);
    }

    @Test
    public void dRightSoftKeyOpensTheMallFromTheMap() throws Exception {
        // The right soft key leaves the mall for the map, and on the map the same key opens the
        // mall.
        press(-7);
        until(7, 5);
        press(-7);
        until(46, 5);
        press(-7);
        until(7, 5);
    }
}
