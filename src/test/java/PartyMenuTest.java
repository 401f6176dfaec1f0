/*
 * Walks the party menu (page 29) entry by entry on one new game, which the first pick() call
 * creates and keeps in m. pick returns to page 29 from the map when needed, moves menuCursor down
 * to the entry and opens it, so each test must end on the map or on page 29. said() checks a
 * message and that the game is no longer paused. Items, equipment and gems are added straight
 * through GameEngine to set up each page.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The party menu (page 29) from the map, entry by entry, and the rules its pages rest on. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PartyMenuTest extends Play {
    /**
     * Null until the first pick() starts the game; it is the same array as GameEngine.members from
     * then on.
     */
    static Config[] m;

    /** From the map or a menu page back to the party menu, then onto an entry. */
    static void pick(int entry) throws Exception {
        if (m == null) {
            newGame();
            m = GameEngine.members;
        }
        if (CardLayout.state == 7) {
            press(-6);
            until(29, 10);
        }
        assertEquals(29, CardLayout.state);
        // Moves down one entry per press until menuCursor equals the entry.
        while (game.menuCursor != entry) {
            press(-2);
        }
        press(-5);
    }

    /** Asserts the message box text, then closes it with a key. */
    static void said(String text) {
        assertEquals(text, message());
        // Only checks; no key is pressed here, so the box must already have closed.
        assertFalse(CardLayout.paused);
    }

    static short count(int item) {
        return (short) GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, item);
    }

    @Test
    public void a_status() throws Exception {
        pick(0);
        assertEquals(33, CardLayout.state);
        // The 0 key steps to the next member; two more presses go from 1 through 2 back to 0.
        press(48);
        assertEquals(1, GameEngine.memberIndex);
        press(48, 2);
        assertEquals(0, GameEngine.memberIndex);
        press(-7);
        assertEquals(29, CardLayout.state);
    }

    @Test
    public void b_equipEquipUnequip() throws Exception {
        GameEngine.addEquip(0, false); // 铁剑: attack +10, a weapon for jobs 0 and 2
        GameEngine.addEquip(3, false); // 木杖: the weapon of job 1
        int attack = m[0].attack;
        pick(1);
        // Fire on the weapon slot opens the candidate list (40), which holds both pieces.
        press(-5);
        assertEquals(40, CardLayout.state);
        assertEquals(2, game.equipCandidates.length);
        // The piece equipped here is id 0 (铁剑); it leaves the list and adds its 10 attack.
        press(-2);
        press(-5);
        assertEquals(30, CardLayout.state);
        assertEquals(0, m[0].equipment[0][0]);
        assertEquals(attack + 10, m[0].attack);
        assertEquals(1, GameEngine.equipment.size());
        // Two fires on the filled slot take the weapon off: the slot is -1, attack is back and the
        // list holds two pieces again.
        press(-5);
        press(-5);
        assertEquals(-1, m[0].equipment[0][0]);
        assertEquals(attack, m[0].attack);
        assertEquals(2, GameEngine.equipment.size());
        // Next member; candidate index 1 of the list points at the staff, id 3.
        press(48);
        press(-5);
        short[] staff = (short[]) GameEngine.equipment.elementAt(game.equipCandidates[1]);
        assertEquals(3, staff[0]);
        press(-7);
        press(-7);
    }

    @Test
    public void c_bagUseOnTargets() throws Exception {
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 0, 2, false); // 小还丹: one member +100
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 8, 1, false); // 金创药: all +150
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 10, 1, false); // 狼皮: not usable
        GameEngine.addItem(GameEngine.questItems, GameEngine.questItemDefs, 0, 1, false);
        GameEngine.addGem(0, 1, 0, 2, false);
        m[1].hp = 10;
        pick(2);
        assertEquals(31, CardLayout.state);
        // Fire opens target page 49; right moves to member 1, who has 10 HP.
        press(-5);
        assertEquals(49, CardLayout.state);
        press(-4);
        press(-5);
        said("使用了小还丹");
        assertEquals(m[1].maxHp, m[1].hp);
        assertEquals(1, count(0));
        // Member 1 is full now, so the second 小还丹 is refused and not spent.
        press(-5);
        said("状态已满！");
        assertEquals(1, count(0));
        press(-3);
        m[0].hp = 1;
        press(-5);
        said("使用了小还丹");
        // 1 + 100 = 101, so the heal adds its fixed amount.
        assertEquals(101, m[0].hp);
        assertEquals(31, CardLayout.state);
        // The last 小还丹 is gone; the page returns to the list (31) with the cursor on 金创药, id 8.
        assertEquals(8, ((short[]) GameEngine.itemBag.elementAt(game.listCursor))[0]);
        m[2].hp = 5;
        press(-5);
        press(-5);
        said("使用了金创药");
        assertEquals(m[2].maxHp, m[2].hp);
        assertEquals(0, count(8));
        // The cursor is now on 狼皮, which cannot be used.
        press(-5);
        said("无法使用");
        // Three presses right reach the quest items tab; one more returns to the bag.
        press(-4, 3);
        assertSame(GameEngine.questItems, game.itemList);
        press(-4);
        assertSame(GameEngine.itemBag, game.itemList);
        press(-7);
    }

    @Test
    public void d_item22LightsTheMap() throws Exception {
        GameEngine.itemBag.removeAllElements();
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 22, 1, false);
        // Item 22 is used straight from the list: it clears showTarget and returns to the map.
        BattleScene.showTarget = true;
        pick(2);
        press(-5);
        assertEquals(7, CardLayout.state);
        assertFalse(BattleScene.showTarget);
        assertEquals(0, count(22));
        said("使用了照明灯");
    }

    @Test
    public void e_skillsHealOutsideBattle() throws Exception {
        pick(3);
        assertEquals(32, CardLayout.state);
        // The 0 key twice selects 云霄; down twice reaches 风刃, and fire on it leaves the skill page
        // open.
        press(48, 2); // 云霄: 回春术 (one, 50 HP, 5 MP), 甘霖 (all, 35 HP, 14 MP), 风刃 (battle only)
        press(-2, 2);
        press(-5);
        said("");
        assertEquals(32, CardLayout.state);
        // Up twice reaches 回春术; fire opens target page 50.
        press(-1, 2);
        press(-5);
        assertEquals(50, CardLayout.state);
        for (int i = 0; i < 3; i++) {
            m[i].hp = m[i].maxHp;
        }
        int mp = m[2].mp;
        // With everyone at full HP the heal is refused and no MP is spent.
        press(-5);
        said("生命已满！");
        assertEquals(mp, m[2].mp);
        m[0].hp = 1;
        press(-5);
        assertEquals(51, m[0].hp);
        assertEquals(mp - 5, m[2].mp);
        // 4 MP is one below 回春术's 5.
        m[2].mp = 4;
        press(-5);
        said("法力不足！");
        assertEquals(51, m[0].hp);
        press(-7);
        // Back, then down to 甘霖 with exactly 14 MP: 51 + 35 = 86, and MP ends at 0.
        press(-2);
        press(-5);
        m[2].mp = 14;
        press(-5);
        assertEquals(86, m[0].hp);
        assertEquals(0, m[2].mp);
        press(-7);
        press(-7);
    }

    @Test
    public void f_talents() throws Exception {
        // Flag 222 gates the talent page.
        Flags.values[222] = 0;
        pick(4);
        said("功能尚未开启");
        Flags.values[222] = 1;
        // 16 points: 锋芒 costs 1 a level (16 to 11), the next talent 2 a level (11 to 1), and with
        // 3 points the last one grants 破军.
        m[0].potential = 16;
        int attack = m[0].attack;
        press(-5);
        assertEquals(47, CardLayout.state);
        press(-2);
        press(-5);
        assertEquals(48, CardLayout.state);
        // The second talent needs 锋芒 at level 5 first.
        press(-5);
        said("需要：锋芒5级");
        press(-1);
        for (int i = 1; i <= 5; i++) {
            press(-5, 2);
            assertEquals(i, m[0].talents[0][1]);
        }
        // Five levels of 锋芒 add 3 attack each.
        assertEquals(attack + 15, m[0].attack);
        assertEquals(11, m[0].potential);
        press(-5, 2);
        said("等级已达最大！");
        press(-2);
        for (int i = 0; i < 5; i++) {
            press(-5, 2);
        }
        assertEquals(1, m[0].potential);
        press(-2);
        press(-5, 2);
        said("潜力点不足！");
        m[0].potential = 3;
        press(-5, 2);
        said("获得技能破军");
        assertEquals(9, m[0].skills[m[0].skills.length - 1][0]);
        press(48);
        assertEquals(1, GameEngine.memberIndex);
        assertEquals(0, game.talentCursor);
        // Key 42 starts the talent tutorial, which moves the cursor down to row 4 and back to 0;
        // fire every fifth frame clears its texts.
        press(42);
        assertTrue(game.tutorialRunning);
        int deepest = 0;
        for (int i = 0; i < 2000 && game.tutorialRunning; i++) {
            frames(1);
            deepest = Math.max(deepest, game.talentCursor);
            if (i % 5 == 0) {
                game.keyPressed(-5);
            }
        }
        assertFalse(game.tutorialRunning);
        assertEquals(4, deepest);
        assertEquals(0, game.talentCursor);
        press(-7);
    }

    @Test
    public void g_questLog() throws Exception {
        GameEngine.tabOneIds = new byte[] {0, 1, 2, 3};
        GameEngine.tabTwoIds = new byte[] {5};
        pick(6);
        assertEquals(34, CardLayout.state);
        // Down three reaches quest 3, and the list scrolls by one.
        press(-2, 3);
        assertEquals(3, game.questCursor);
        assertEquals(1, game.scrollOffset);
        assertEquals("三个同级的精魄可以合成更高一级的精魄。", new String(CardLayout.questGlyphs[0]));
        // Right switches to tab two and resets the cursor to 0.
        press(-4);
        assertSame(GameEngine.tabTwoIds, game.activeList);
        assertEquals(0, game.questCursor);
        press(-7);
    }

    @Test
    public void h_systemOptions() throws Exception {
        pick(7);
        // Entry 7 opens system page 3; its first four entries open pages 27, 5, 4 and 100, each
        // left with the right soft key.
        assertEquals(3, CardLayout.state);
        press(-5);
        assertEquals(27, CardLayout.state);
        press(-7);
        press(-2);
        press(-5);
        assertEquals(5, CardLayout.state);
        press(-7);
        press(-2, 2);
        press(-5);
        assertEquals(4, CardLayout.state);
        press(-7);
        press(-2, 3);
        press(-5);
        assertEquals(100, CardLayout.state);
        press(-7);
        assertEquals(3, CardLayout.state);
        press(-2, 3);
        press(-5);
        // Three rows further down, the left soft key confirms and returns to the title (2).
        press(-6);
        assertEquals(2, CardLayout.state);
    }
}
