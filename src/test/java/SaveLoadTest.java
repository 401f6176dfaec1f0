/*
 * Checks that a save keeps every field the game stores and that both ways of loading bring it back
 * exactly. The tests run in name order on one game and one in-memory record store. a_ edits the
 * party, items, money and flags, saves to slot 0, starts a fresh game to show the state differs,
 * then loads from the title. b_ runs the boot pages again and expects the autoload to give the
 * same state. The static saved, fresh and summary fields carry results from a_ into b_, so b_
 * cannot pass on its own.
 */
import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Save with item 21 (page 12), load from the title (page 27), and the autoload at boot, in one game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SaveLoadTest extends Play {
    static String saved, fresh;
    static byte[] summary;

    /** Every field a save holds, and the stats recomputed from them. */
    static String snapshot() {
        // Comparing two of these strings takes the place of comparing every saved field one by
        // one. Every list element is cast to short[], so an element of any other type throws here.
        StringBuffer b = new StringBuffer();
        b.append(GameEngine.mapId).append(' ').append(GameEngine.playerX).append(',').append(GameEngine.playerY)
                .append(',').append(GameEngine.direction).append(Arrays.toString(GameEngine.party));
        for (int i = 0; i < 3; i++) {
            Config c = GameEngine.members[i];
            int[] v = {c.level, c.hp, c.mp, c.exp, c.maxExp, c.potential, c.maxHp, c.maxMp, c.attack, c.defense,
                c.crit, c.evade, c.combo, c.resist, c.counter, c.lifesteal, c.reflect};
            b.append('\n').append(Arrays.toString(v)).append(Arrays.deepToString(c.equipment)).append(Arrays.deepToString(c.buffs))
                    .append(Arrays.deepToString(c.talents)).append(Arrays.deepToString(c.skills));
        }
        Vector[] lists = {GameEngine.itemBag, GameEngine.equipment, GameEngine.gems, GameEngine.questItems};
        for (int i = 0; i < lists.length; i++) {
            b.append('\n');
            for (int k = 0; k < lists[i].size(); k++) {
                b.append(Arrays.toString((short[]) lists[i].elementAt(k)));
            }
        }
        return b.append('\n').append(GameEngine.money).append(Arrays.toString(Flags.values)).append(Arrays.toString(GameEngine.tabOneIds))
                .append(Arrays.toString(GameEngine.tabTwoIds)).append(Arrays.toString(Inventory.states)).append(Arrays.toString(Inventory.slots))
                .toString();
    }

    /** Map → party menu → system options → return to title → 是. */
    static void quitToTitle() {
        press(-6);
        until(29, 10);
        // Steps the party menu to row 7, and the three -2 presses after the fire reach the
        // return-to-title entry. The closing -6 answers the prompt, and the page must be 2 right
        // after it.
        while (game.menuCursor != 7) {
            press(-2);
        }
        press(-5);
        press(-2, 3);
        press(-5);
        press(-6);
        assertEquals(2, CardLayout.state);
    }

    @Test
    public void a_saveLoadRoundTrip() throws Exception {
        newGame();
        Config[] m = GameEngine.members;
        // A short walk moves the player off the start spot, so the position checks after loading
        // test something.
        game.keyPressed(-4);
        frames(12);
        game.keyReleased(-4);
        frames(2);
        // Each edit changes a different member or field, so a save that mixed up members would
        // fail the snapshot comparison.
        m[1].level = 5;
        m[1].maxExp = Config.calcExpToNext(1, 5);
        m[1].exp = 77;
        m[0].hp = 33;
        m[2].mp = 9;
        m[0].potential = 7;
        GameEngine.addEquip(0, false);
        m[0].equip((short[]) GameEngine.equipment.elementAt(0), (byte) 0);
        GameEngine.addEquip(6, false);
        game.talentCursor = 0;
        game.upgradeTalent(m[2]); // talent 圣心 level 1: a buff, attack +3
        Inventory.unlock(11);
        Inventory.assignSlot(11, 2); // 天罡印, passive: attack +40 for everyone
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 0, 3, false);
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 21, 1, false); // the last charm, on the last row
        GameEngine.addGem(2, 1, 1, 4, false);
        GameEngine.addItem(GameEngine.questItems, GameEngine.questItemDefs, 1, 1, false);
        GameEngine.money = 4321;
        Flags.values[5] = 3;
        GameEngine.tabOneIds = new byte[] {0, 2};
        GameEngine.tabTwoIds = new byte[] {1};

        press(-6);
        until(29, 10);
        press(-2, 2);
        press(-5);
        press(-2);
        press(-5);
        assertEquals(12, CardLayout.state);
        press(-5); // closes 使用了记录符
        press(-5);
        // Saving is spread over frames: busy is set after the fire and clears within nine frames.
        assertTrue(game.busy);
        frames(9);
        assertFalse(game.busy);
        Actor a = GameEngine.actors[GameEngine.activeActor];
        assertEquals(a.x, GameEngine.playerX);
        assertEquals(a.y, GameEngine.playerY);
        Calendar now = Calendar.getInstance();
        summary = CardLayout.slotStats[0].clone();
        // Calendar.MONTH counts from 0, which is why 1 is added to match the month byte of the
        // slot summary.
        assertEquals(now.get(Calendar.MONTH) + 1, summary[0]);
        assertEquals(now.get(Calendar.DAY_OF_MONTH), summary[1]);
        assertArrayEquals(new byte[] {0, 1, 2}, CardLayout.recordBlockA[0]);
        // The second block reads 1, 5, 1, matching the levels above, where only member 1 was set
        // to 5.
        assertArrayEquals(new byte[] {1, 5, 1}, CardLayout.recordBlockB[0]);
        saved = snapshot();
        RecordStore rs = RecordStore.openRecordStore("sg_tjsx", false);
        assertEquals(3, rs.getNumRecords());
        assertArrayEquals(SmsStore.data, rs.getRecord(3));
        rs.closeRecordStore();
        press(-7);
        assertEquals(31, CardLayout.state);
        assertEquals(GameEngine.itemBag.size() - 1, game.listCursor); // the bag paints, on its new last row
        press(-7);
        press(-7);
        until(7, 10);

        quitToTitle();
        newGame();
        fresh = snapshot();
        // A new game must differ from the save. Otherwise the load check below would pass without
        // anything being loaded.
        assertFalse(fresh.equals(saved));
        quitToTitle();
        press(-4);
        press(-5);
        assertEquals(27, CardLayout.state);
        assertArrayEquals(summary, CardLayout.slotStats[0]);
        assertArrayEquals(new byte[] {1, 5, 1}, CardLayout.recordBlockB[0]);
        // Slot 1 was never written, so its summary starts with 0, and choosing it gives 无效记录 and
        // keeps page 27.
        assertEquals(0, CardLayout.slotStats[1][0]);
        press(-2);
        press(-5);
        assertEquals("无效记录", new String(CardLayout.messageGlyphs[0]));
        press(-5);
        assertEquals(27, CardLayout.state);
        press(-1);
        press(-5);
        until(7, 100);
        assertEquals(saved, snapshot());
        // The snapshot only reads GameEngine's fields, so the map index and the actor's own
        // coordinates are checked apart from it.
        assertEquals(GameEngine.mapId, GameEngine.mapIndex);
        assertEquals(GameEngine.playerX, a.x);
        assertEquals(GameEngine.playerY, a.y);
    }

    /** The boot pages again, on the same record store: -4 .. -1 load slot 0 and put the title cursor on 读档. */
    @Test
    public void b_autoloadAtBoot() throws Exception {
        quitToTitle();
        // Jumps back to the first boot page. With slot 0 now holding a save, the boot pages load
        // it and leave the title cursor on entry 1.
        CardLayout.setPage((byte) -4);
        until(-2, 100);
        press(-5);
        until(2, 100);
        assertEquals(1, CardLayout.cursor);
        assertEquals(saved, snapshot());
        // A new game after an autoload must still match the first fresh game, so none of the
        // loaded state carries over.
        newGame();
        assertEquals(fresh, snapshot());
    }
}
