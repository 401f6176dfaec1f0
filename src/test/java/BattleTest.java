/*
 * Plays one battle sequence on the shared game, one test per phase, run in name order so that each
 * test starts where the previous one stopped. The static b, the money snapshot and the party's
 * state all carry over between tests. Seeded Random objects in a_ make the later enemy and damage
 * rolls repeat on every run. turn() paints until a hero can act, and lose() builds the defeat that
 * two later tests share. Keys are MIDP key codes (-1 up, -2 down, -3 left, -4 right, -5 fire,
 * -6/-7 soft keys, 48 the 0 key), and CardLayout.state names the current page.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The battle, from the field map: the guardian's fight (event) with the tutorials and the five
 * commands, auto battle to victory, defeats with and without revival, a random encounter.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BattleTest extends Play {
    /**
     * Refreshed from GameEngine.battle on every frame turn() paints; tests that skip turn(), such
     * as e_item and i_victory, use the value the previous test left.
     */
    static BattleController b;
    /** Money before the guardian's fight. */
    static int money;

    /** Holds a direction key on the map (again after a message box swallowed it) until the page changes or n frames pass. */
    static void hold(int key, int n) {
        // Stops as soon as the page leaves 7, for example when a walk starts a battle or a map
        // change, so no key reaches the next page.
        for (int i = 0; i < n && CardLayout.state == 7; i++) {
            // keyDir maps the key code to the engine's direction; a mismatch means the press was
            // lost, so it is pressed again.
            if (GameEngine.heldDir != GameEngine.keyDir(key)) {
                game.keyPressed(key);
            }
            frames(1);
        }
        // Released even after an early stop, so a held direction never reaches the next test.
        game.keyReleased(key);
    }

    /** Paints until a hero may give a command (or pick from the list a tutorial opened), firing through tutorial texts; returns the hero. */
    static Config turn() {
        // 3000 frames bound the wait: if no hero can act by then, the test fails instead of
        // hanging.
        for (int i = 0; i < 3000; i++) {
            b = GameEngine.battle;
            // Page 19 is the battle; a mode strictly between WAIT and WON means input is awaited
            // (SKILL and ARTIFACT are returned here too). A running tutorial is excluded so its
            // scripted keys don't mix with the test's.
            if (CardLayout.state == 19 && !game.tutorialRunning && b.mode > BattleController.WAIT && b.mode < BattleController.WON) {
                return b.heroes[b.turn];
            }
            if (game.tutorialTextShown) {
                game.keyPressed(-5);
            }
            frames(1);
        }
        fail("no turn");
        return null;
    }

    /**
     * Only the first foe; the guardian's fight has the single foe id 4.
     */
    static int foeHp() {
        return b.foeHp[0];
    }

    /** The event fight of the field's guardian: his words, then pages 20, 22 and 19. */
    @Test
    public void a_eventFightStarts() throws Exception {
        newGame();
        // Both generators get the same seed so encounters and damage in later tests repeat.
        BattleScene.game.rnd = new Random(3);
        SpriteDrawer.random = new Random(3);
        // Walks down onto the field; the map change passes through other pages before until
        // reaches page 7 on map 1.
        hold(-2, 300);
        until(7, 300);
        assertEquals(1, GameEngine.mapIndex);
        // Dismisses up to 20 message boxes left paused on arrival.
        for (int i = 0; i < 20 && CardLayout.paused; i++) {
            press(-5);
        }
        // i_victory measures the reward against this snapshot, which d_buy lowers by the 40 it
        // spends.
        money = GameEngine.money;
        // Runs the guardian's script directly; his words need fire presses until page 20 comes.
        GameEngine.events.execute("guardian");
        for (int i = 0; i < 20 && CardLayout.state != 20; i++) {
            press(-5);
        }
        assertEquals(20, CardLayout.state);
        until(22, 20);
        assertEquals(Navigator.battleMusic, Navigator.currentTrack);
        until(19, 50);
        b = GameEngine.battle;
        assertArrayEquals(new byte[] { 4 }, b.foeId);
        assertEquals(200, foeHp());
        // battleOrigin 0 marks an event fight (k_encounter sees -1 for a random one); mode 0 is
        // manual, and h_autoBattle switches it to 1.
        assertEquals(0, GameEngine.settings.battleOrigin);
        assertEquals(0, GameEngine.settings.mode);
    }

    /** 技 by the first battle's tutorial keys: 幻月斩 costs 10 MP, hurts the foe and must then wait. */
    @Test
    public void b_skillTutorial() {
        // The first tutorial's keys spend the first hero's turn on 幻月斩, so only its effects are
        // checked; the turn has passed to hero 1.
        turn();
        assertEquals(1, Flags.values[298]);
        assertEquals(1, b.turn);
        Config h0 = b.heroes[0];
        assertEquals(h0.maxMp - 10, h0.mp);
        // A skill row holds the skill id at 0 and its remaining wait at 1: 3 now, and f_skill sees
        // 2 a round later.
        assertEquals(2, h0.skills[2][0]);
        assertEquals(3, h0.skills[2][1]);
        assertTrue(foeHp() < 200 - 30);
    }

    /** 攻, the centre of the cross, on the one foe. */
    @Test
    public void c_attack() {
        turn();
        int hp = foeHp();
        // The command cross starts on its centre 攻; fire picks it and a second fire confirms the
        // only foe.
        press(-5);
        assertEquals(BattleController.TARGET, b.mode);
        press(-5);
        assertEquals(BattleController.WAIT, b.mode);
        assertTrue(b.message, b.message.startsWith("苏瑶攻击"));
        // Either HP dropped or the message reports a miss (落空), since the foe can evade.
        assertTrue(b.message, foeHp() < hp || b.message.indexOf("落空") > 0);
    }

    /** 商 (up): 回灵散 for 40, refused without the money; the turn stays. */
    @Test
    public void d_buy() {
        turn();
        assertEquals(2, b.turn);
        int money = GameEngine.money;
        press(-1);
        press(-5);
        // Up opened the shop; three rows down is 回灵散, and fire buys one.
        press(-2, 3);
        press(-5);
        assertEquals(money - 40, GameEngine.money);
        assertEquals(1, GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, 3));
        // 39 is one below the price, so this purchase is refused and the count stays 1.
        GameEngine.money = 39;
        press(-5);
        assertTrue(message().indexOf("金钱不足") >= 0);
        assertEquals(1, GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, 3));
        // Sets money to the real balance and moves the snapshot by the same 40, so i_victory still
        // sees exactly 60 gained.
        GameEngine.money = money - 40;
        BattleTest.money -= 40;
        // Buying didn't use the turn: the right soft key backs out to the cross and hero 2 still
        // acts.
        press(-7);
        assertEquals(BattleController.COMMAND, b.mode);
        assertEquals(2, b.turn);
    }

    /** 物 (right): 回灵散 refused on a member with full MP, then given to the first, who spent 10. */
    @Test
    public void e_item() {
        // No turn() here, because the hero from d_buy is still choosing.
        Config h0 = b.heroes[0];
        // Right on the cross is 物; fire opens the bag, fire picks 回灵散 and the target cursor opens.
        press(-4);
        press(-5);
        press(-5);
        assertEquals(BattleController.TARGET, b.mode);
        // The default target has full MP, so the item is refused and the turn stays.
        press(-5);
        assertTrue(message().indexOf("状态已满") >= 0);
        // Two presses left bring the cursor to member 0, who spent 10 MP on 幻月斩.
        press(-3, 2);
        assertEquals(0, b.target);
        press(-5);
        assertEquals(h0.maxMp, h0.mp);
        assertEquals(0, GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, 3));
        assertEquals(BattleController.WAIT, b.mode);
    }

    /** Round 2: the cooldown tutorial opens the list at 幻月斩, which must wait; 技 with 斩击 then. */
    @Test
    public void f_skill() {
        Config h = turn();
        assertEquals(2, b.round);
        assertEquals(BattleController.SKILL, b.mode);
        assertEquals(2, b.cursor);
        assertEquals(2, h.skills[2][1]);
        press(-5);
        assertTrue(message().indexOf("还需等待2回合") >= 0);
        // Up twice reaches 斩击; fire picks it and fire again confirms the foe, which costs 3 MP.
        press(-1, 2);
        int mp = h.mp, hp = foeHp();
        press(-5);
        press(-5);
        assertEquals(mp - 3, h.mp);
        assertTrue(foeHp() < hp);
    }

    /** 器 (down): 白芒 (the sage's gift) on the disc; its tutorial opens the list; it costs 2 of the 2 灵气. */
    @Test
    public void g_artifact() {
        // Granted before turn(), so the artifact tutorial (flag 299) runs when the turn comes.
        Inventory.grantArtifact(1, 0);
        turn();
        assertEquals(1, Flags.values[299]);
        assertEquals(BattleController.ARTIFACT, b.mode);
        // spirit holds the 灵气 points; 白芒 spends both and takes at least 54 HP.
        assertEquals(2, b.spirit);
        int hp = foeHp();
        press(-5);
        assertEquals(0, b.spirit);
        assertTrue(hp - foeHp() >= 54);
    }

    /** Key 0: the party fights by itself to the end. */
    @Test
    public void h_autoBattle() {
        turn();
        // The 0 key sets settings.mode to 1, and the battle then runs without input until the
        // result page 21.
        press(48);
        assertEquals(1, GameEngine.settings.mode);
        for (int i = 0; i < 3000 && CardLayout.state == 19; i++) {
            frames(1);
        }
        assertEquals(21, CardLayout.state);
    }

    /** Victory: 40 exp and 60 money; from level 1 every member reaches level 2 (1 potential, full HP); then the map (7) and its music. */
    @Test
    public void i_victory() {
        // Holds only because a_ and d_buy kept the static snapshot in step with every spend.
        assertEquals(60, GameEngine.money - money);
        for (int i = 0; i < 3; i++) {
            Config h = b.heroes[i];
            assertEquals(2, h.level);
            assertEquals(1, h.potential);
            // The surplus carries over: 40 exp minus what level 1 needed counts toward level 3.
            assertEquals(40 - Config.calcExpToNext(h.job, 1), h.exp);
            assertEquals(Config.calcExpToNext(h.job, 2), h.maxExp);
            // Column 0 plus column 8 of the job's stats row.
            assertEquals(Config.jobStats[h.job][0] + Config.jobStats[h.job][8], h.maxHp);
            assertEquals(h.maxHp, h.hp);
        }
        // Fire every fifth frame advances the result page until the map (7) returns.
        for (int i = 0; i < 100 && CardLayout.state == 21; i++) {
            if (i % 5 == 4) {
                game.keyPressed(-5);
            }
            frames(1);
        }
        assertEquals(7, CardLayout.state);
        assertEquals(BattleScene.bgmId, Navigator.currentTrack);
        settle();
        assertEquals(1, TextUtil.totalWins);
        assertEquals("the guardian's script went on as won", 1, Flags.values[20]);
    }

    /**
     * The party with 1 HP and no MP, then an event fight (as the script's fight command starts it)
     * with the stone demon, fought by auto battle; it lasts 3 rounds at least, and 灵气 stops at 9.
     */
    static void lose(int slot) {
        // With 1 HP and no MP, the party loses under auto battle.
        for (int i = 0; i < 3; i++) {
            GameEngine.members[i].hp = 1;
            GameEngine.members[i].mp = 0;
        }
        // eventEnemies supplies startBattle's foe list (id 4, as before). The slot decides the
        // outcome: 0 revives (j_), -1 ends the game (n_).
        BattleController.eventEnemies = new byte[] { 4 };
        GameEngine.startBattle(slot);
        turn();
        // Starting from 8 over at least three rounds, 灵气 must end at 9, which shows the cap.
        b.spirit = 8;
        press(48);
        // Page 14 follows the defeat.
        until(14, 3000);
        assertTrue(GameEngine.battleLost);
        assertEquals(9, b.spirit);
    }

    /** Defeat with a revival (slot 0): page 23 brings the fallen back with 1 HP, on the map where they were. */
    @Test
    public void j_defeatRevives() {
        // The position is kept so the test can show the revival leaves the actor where it stood.
        Actor a = GameEngine.actors[GameEngine.activeActor];
        int x = a.x, y = a.y;
        lose(0);
        until(23, 100);
        until(7, 200);
        assertFalse(GameEngine.battleLost);
        for (int i = 0; i < 3; i++) {
            assertEquals(1, GameEngine.members[i].hp);
        }
        assertEquals(x, a.x);
        assertEquals(y, a.y);
        // The loss is counted only after one more frame on the map.
        frames(1);
        assertEquals(1, TextUtil.totalLosses);
    }

    /** Walking the field meets 1 to 3 of the map's enemies; losing this one would end the game. */
    @Test
    public void k_encounter() {
        // Full HP lets the party survive this encounter; settle lets the map run.
        GameEngine.healParty();
        settle();
        for (int i = 0; i < 100 && CardLayout.state == 7; i++) {
            // Alternating 40 frames down and 40 up keeps the walk going on the field until an
            // encounter opens page 20.
            hold(i % 2 == 0 ? -2 : -1, 40);
        }
        assertEquals(20, CardLayout.state);
        turn();
        assertEquals(-1, GameEngine.settings.battleOrigin);
        assertTrue(b.foeId.length >= 1 && b.foeId.length <= 3);
        byte[] pool = GameEngine.scene.enemyIds;
        for (int i = 0; i < b.foeId.length; i++) {
            // Backward linear search; k ends at -1 when the foe id is not in the map's pool.
            int k = pool.length - 1;
            while (k >= 0 && pool[k] != b.foeId[i]) {
                k--;
            }
            assertTrue("one of the map's enemies", k >= 0);
            // Each foe starts at full HP, column 0 of its stats row.
            assertEquals(Config.enemyStats[b.foeId[i]][0], b.foeHp[i]);
        }
    }

    /** 攻 with crit 100%: twice the damage of attack ±10% less half the defence; a foe with evade 100%: a miss. */
    @Test
    public void l_critAndEvade() {
        Config h = turn();
        // combo 0 means one hit lands, so the HP difference is exactly one attack.
        h.crit = 100;
        h.combo = 0;
        press(-5);
        int t = b.target, hp = b.foeHp[t], def = Config.enemyStats[b.foeId[t]][2];
        press(-5);
        int d = hp - b.foeHp[t];
        assertTrue(b.message, b.message.indexOf("暴击") > 0);
        // Integer bounds of the formula: with attack 30 and def 10, 2*(27-5)=44 to 2*(33-5)=56.
        assertTrue(d >= 2 * (h.attack * 90 / 100 - def / 2) && d <= 2 * (h.attack * 110 / 100 - def / 2));
        h = turn();
        h.combo = 0;
        press(-5);
        t = b.target;
        hp = b.foeHp[t];
        short[] foe = Config.enemyStats[b.foeId[t]];
        short evade = foe[4];
        // The stats table is static and shared, so evade is set to 100 for this one hit only and
        // restored right after.
        foe[4] = 100;
        press(-5);
        foe[4] = evade;
        assertTrue(b.message, b.message.indexOf("落空") > 0);
        assertEquals(hp, b.foeHp[t]);
    }

    /** At Config.levelCap there is no level-up: exp stops at what the next level needs. */
    @Test
    public void m_levelCap() {
        Config h = turn();
        // The cap is set to the current level, and exp one short of maxExp makes the victory
        // reward cross the threshold.
        Config.levelCap = h.level;
        h.exp = h.maxExp - 1;
        press(48);
        until(21, 3000);
        assertEquals(Config.levelCap, h.level);
        // Exp is clamped at maxExp instead of carrying into a level-up.
        assertEquals(h.maxExp, h.exp);
        settle();
    }

    /** Defeat in a random encounter's battle (slot -1): game over (8), any key, 18, the title (2). */
    @Test
    public void n_defeatEndsGame() {
        // Slot -1 is the random encounter origin, so the defeat goes 8, then 18, then the title 2.
        lose(-1);
        until(8, 100);
        press(-5);
        until(18, 10);
        until(2, 100);
    }
}
