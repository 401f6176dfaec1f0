/*
 * Walks the player across the town map to each shop NPC, drives their pages with keys, and checks
 * money, bag counts, gems and equipment after each deal. The eight tests run in name order on one
 * shared game, and each starts where the last one left the player, usually on the map after -7
 * closes the page. Money carries over from test to test: aBuyItems leaves 20, the sales in
 * bSellItems pay for the fusing and enchanting after them, and the artifact shop in g and h needs
 * the elder's flag set in f.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The town's shops, gem master, merchant and sockets, each reached on foot from its NPC. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest extends Play {
    static void at(int x, int y) {
        Actor a = GameEngine.actors[GameEngine.activeActor];
        // The position is compared as one string, so a failure shows both coordinates.
        assertEquals(x + "," + y, a.x + "," + a.y);
    }

    /** Fire at the NPC in front, then the row of its choice page (11); waits for page. */
    static void talk(int row, int page) {
        // -2 steps down one row of the choice page, and the second fire opens the page for that
        // row.
        press(-5);
        until(11, 20);
        press(-2, row);
        press(-5);
        until(page, 20);
    }

    static int count(int item) {
        return GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, item);
    }

    static short[] gem(int i) {
        return (short[]) GameEngine.gems.elementAt(i);
    }

    @Test
    public void aBuyItems() throws Exception {
        newGame();
        walk(-1, 26);
        walk(-3, 25);
        at(136, 176);
        talk(0, 38);
        // Three 小还丹 cost 90, so 30 each. With 180 and then 300 spent, the 20 left at the end shows
        // money here was 500.
        int money = GameEngine.money;
        press(-5);
        until(39, 1);
        press(-1, 2);
        press(-5);
        until(38, 1);
        assertEquals("获得小还丹X3", message());
        assertEquals(money - 90, GameEngine.money);
        assertEquals(3, count(0));
        // Room for 3 more of the 99: the count held up stops there, then the stack is full.
        GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, 0, 93, false);
        press(-5);
        // The key is held for ten frames, but tradeQuantity stops at 3, the room left when 96 are
        // held and a stack takes 99.
        game.keyPressed(-1);
        frames(10);
        game.keyReleased(-1);
        assertEquals(3, game.tradeQuantity);
        press(-5);
        message();
        assertEquals(99, count(0));
        // A buy with the stack full is refused with a message, and the money check below shows
        // only the two buys of 90 were charged.
        press(-5);
        press(-5);
        assertEquals("该物品已满！", message());
        assertEquals(money - 180, GameEngine.money);
        // One 清心露 (300) for the sale.
        press(-2, 5);
        press(-5);
        press(-5);
        message();
        // 20 money left: 照明灯 (80) is not bought.
        press(-2, 4);
        press(-5);
        press(-5);
        // Too little money gives an empty message and sets confirmed, while money and the 照明灯
        // count stay the same.
        assertEquals("", message());
        assertTrue(game.confirmed);
        assertEquals(20, GameEngine.money);
        assertEquals(0, count(22));
        press(-7);
        until(7, 5);
    }

    @Test
    public void bSellItemsAtHalfPrice() throws Exception {
        talk(1, 57);
        // The second row holds the one 清心露, so maxQuantity is 1. It sells for 150, half of 300,
        // and the cursor comes back to row 0.
        press(-2);
        press(-5);
        until(59, 1);
        assertEquals(1, game.maxQuantity);
        press(-5);
        until(57, 1);
        assertEquals("卖出清心露X1", message());
        assertEquals(20 + 150, GameEngine.money);
        assertEquals(0, game.listCursor);
        // The 99 left pay for the sword of dEnchant.
        press(-5);
        game.keyPressed(-1);
        // Holding for 200 frames takes the quantity to all 99. At 15 each, half of 30, they bring
        // 1485, which makes 1655 in all.
        frames(200);
        game.keyReleased(-1);
        press(-5);
        assertEquals("卖出小还丹X99", message());
        assertEquals(170 + 99 * 15, GameEngine.money);
        assertEquals(0, GameEngine.itemBag.size());
        press(-7);
        until(7, 5);
    }

    @Test
    public void cFuseGems() throws Exception {
        // The chest in the south-east corner holds three 力之精魄.
        walk(-2, 67);
        walk(-4, 68);
        walk(-1, 4);
        at(408, 428);
        press(-5);
        settle();
        assertEquals(3, gem(0)[1]);
        walk(-2, 4);
        walk(-3, 68);
        walk(-1, 43);
        walk(-3, 1);
        at(136, 272);
        talk(1, 60);
        int money = GameEngine.money;
        press(-5);
        until(61, 1);
        // Fusing costs 150 and uses all three, leaving one gem record. Asking again with none left
        // gives 需要数量：3.
        assertEquals(150, game.serviceCost);
        press(-5);
        until(60, 1);
        assertEquals("合成成功", message());
        assertEquals(money - 150, GameEngine.money);
        assertEquals(1, GameEngine.gems.size());
        assertEquals("0,1,1,0", gem(0)[0] + "," + gem(0)[1] + "," + gem(0)[2] + "," + gem(0)[3]);
        press(-5);
        assertEquals("需要数量：3", message());
        press(-7);
        until(7, 5);
    }

    /** Page 51 with the second equipment and the first gem; fire stops the gauge at tick, or it stops itself at 100. */
    static void enchant(int tick) {
        press(-5);
        until(53, 1);
        press(-2);
        press(-5);
        press(-4);
        press(-5);
        until(54, 1);
        press(-5);
        press(-2);
        press(-5);
        until(52, 1);
        press(-5);
        until(51, 1);
        // Frames run until the gauge reaches tick or stops. With tick 200, above the gauge's top
        // of 100, no fire is sent, because the gauge has already stopped.
        while (CardLayout.heating && CardLayout.heatLevel < tick) {
            frames(1);
        }
        if (CardLayout.heating) {
            game.keyPressed(-5);
            game.keyReleased(-5);
        }
        assertFalse(CardLayout.heating);
    }

    @Test
    public void dEnchantPenaltyAndBreaking() throws Exception {
        // 铁剑 from the equipment shop: one at most.
        walk(-1, 20);
        walk(-4, 51);
        walk(-1, 4);
        walk(-4, 1);
        at(344, 176);
        talk(0, 38);
        press(-5);
        press(-1, 3);
        // Three -1 presses leave the quantity at 1, the most of this sword that can be bought.
        assertEquals(1, game.tradeQuantity);
        press(-5);
        message();
        short[] sword = (short[]) GameEngine.equipment.elementAt(1);
        assertEquals("0,10,100", sword[0] + "," + sword[1] + "," + sword[6]);
        press(-7);
        until(7, 5);
        walk(-2, 4);
        walk(-3, 52);
        walk(-2, 20);
        walk(-3, 1);
        at(136, 272);
        // The level-1 gem: +10 attack for 20 spirit; stopped at 75, not 60, the 15% penalty takes 3 more.
        talk(2, 51);
        int money = GameEngine.money;
        enchant(75);
        assertEquals("3", message());
        // Field 1 goes from 10 to 20. Field 6 loses the 20 spirit plus the penalty of 3, 15% of
        // 20, so 100 becomes 77.
        assertEquals("20,77", sword[1] + "," + sword[6]);
        assertEquals(0, GameEngine.gems.size());
        assertEquals(money - 200, GameEngine.money);
        // A grade-1 level-2 gem takes 60, and 40% more when the gauge tops out: the sword breaks.
        GameEngine.addGem(0, 2, 1, 1, false);
        press(-1);
        // The second gem needs 60 plus 40%, 84, which is more than the 77 left, so the sword
        // leaves the list. The two enchants together cost 600: 200 and then 400.
        enchant(200);
        assertEquals("装备已损坏！", message());
        assertEquals(-1, GameEngine.equipment.indexOf(sword));
        assertEquals(0, GameEngine.gems.size());
        assertEquals(money - 600, GameEngine.money);
        press(-7);
        until(7, 5);
    }

    @Test
    public void eEnchantTutorialDrivesThePage() throws Exception {
        talk(3, 51);
        // Fire is pressed until the tutorial ends, at most 80 times. The enchant page must stay
        // open with button 2 and both indices at 0.
        for (int i = 0; i < 80 && game.tutorialRunning; i++) {
            press(-5);
        }
        assertFalse(game.tutorialRunning);
        assertEquals(51, CardLayout.state);
        assertEquals("2,0,0", CardLayout.enchantButton + "," + CardLayout.enchantEquipIndex + "," + CardLayout.enchantGemIndex);
        press(-7);
        until(7, 5);
    }

    /** Fire at the NPC in front until its script opens page. */
    static void open(int page) {
        // The NPC may speak before its page opens, so fire is repeated up to 30 times before until
        // checks the page.
        for (int i = 0; i < 30 && CardLayout.state != page; i++) {
            press(-5);
        }
        until(page, 1);
    }

    @Test
    public void fArtifactShopOpensWithTheElderFlag() throws Exception {
        walk(-2, 4);
        walk(-4, 52);
        walk(-1, 4);
        walk(-4, 1);
        at(344, 272);
        open(46);
        press(-1);
        press(-5);
        // Before the elder has been spoken to, this entry is refused. Afterwards the same keys
        // open page 63.
        assertEquals("功能尚未开启", message());
        press(-7);
        until(7, 5);
        walk(-1, 21);
        walk(-3, 22);
        walk(-1, 1);
        at(256, 188);
        press(-5);
        settle();
        assertEquals(1, Flags.values[222]);
        walk(-4, 22);
        walk(-2, 21);
        walk(-4, 1);
        open(46);
        press(-1);
        press(-5);
        until(63, 1);
        press(-7);
        until(46, 1);
        press(-7);
        until(7, 5);
    }

    @Test
    public void gBuyAnArtifactFor20000() throws Exception {
        open(46);
        press(-1);
        press(-5);
        until(63, 1);
        press(-5);
        until(62, 1);
        GameEngine.money = 19999;
        press(-5);
        // 19999 is one short, so the message is empty and state 5 stays at 1. At 20000 the buy
        // leaves money at 0 and state 2, and a second buy answers 已购买.
        assertEquals("", message());
        assertEquals(1, Inventory.states[5]);
        GameEngine.money = 20000;
        press(-5);
        until(63, 1);
        assertEquals("紫金铃", message());
        assertEquals(0, GameEngine.money);
        assertEquals(2, Inventory.states[5]);
        press(-5);
        assertEquals("已购买", message());
        assertEquals(63, CardLayout.state);
        press(-7);
        press(-7);
        until(7, 5);
    }

    @Test
    public void hArtifactSocketsAssignAndClear() throws Exception {
        press(-6);
        until(29, 5);
        press(-2, 5);
        press(-5);
        until(55, 1);
        press(-4);
        press(-5);
        until(56, 1);
        // 玄龟甲 (row 1) is not owned; 紫金铃 (row 6) is.
        press(-2);
        // The row that is not owned is refused and page 56 stays. 紫金铃, five rows further down,
        // goes into socket 2 with state 3, and two more fires clear the socket and return it to 2.
        press(-5);
        assertEquals(56, CardLayout.state);
        press(-2, 5);
        press(-5);
        until(55, 1);
        assertEquals(5, Inventory.slots[2]);
        assertEquals(3, Inventory.states[5]);
        press(-5);
        press(-5);
        until(55, 1);
        assertEquals(-1, Inventory.slots[2]);
        assertEquals(2, Inventory.states[5]);
        press(-7);
        until(29, 1);
    }
}
