/*
 * Plays a new game through the town and onto the field in ordered tests on the shared game, so
 * position, flags and inventory carry from one test to the next. talkAt stands the player next to
 * a map point instead of walking there, and walk, press, until, frames and settle from Play drive
 * keys and painting. CardLayout.state marks the flow: 7 is the map, 10 and 11 are dialog and
 * choice, and 14, 1, 13 and 15 lead through a map change. The last test checks stacking on a fresh
 * Vector, apart from the map.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Map play from a new game: walking, talk and events, shortcuts, pause, map change, credits, ending. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MapPlayTest extends Play {
    static Actor hero() {
        // The controlled actor is the actors entry at activeActor.
        return GameEngine.actors[GameEngine.activeActor];
    }

    /** Stands the player at a map point facing dir (in place of a long walk) and presses fire. */
    static void talkAt(int x, int y, int dir) {
        Actor a = hero();
        a.x = x;
        a.y = y;
        a.direction = (byte) dir;
        press(-5);
    }

    @Test
    public void aNewGameLoadsTheTownCentredOnThePlayer() throws Exception {
        toTitle();
        // Moves up the title menu to entry 0, the new game.
        while (CardLayout.cursor != 0) {
            press(-3);
        }
        press(-5);
        assertEquals(1, CardLayout.state);
        until(13, 10);
        Actor a = hero();
        assertEquals(0, GameEngine.mapIndex);
        assertEquals(GameEngine.maps[0].startX, a.x);
        // The view is centred on the actor: at x 248, viewX = 248+8-120 = 136.
        assertEquals(a.x + 8 - 120, BattleScene.viewX);
        assertEquals(a.y - 8 - 180, BattleScene.viewY);
        until(15, 40);
        until(7, 5);
    }

    @Test
    public void bOpeningDialogTypesTurnsClosesAndTheScriptGoesOn() {
        until(10, 10);
        assertFalse(Flags.inputEnabled);
        frames(5);
        // After 5 frames the text is partly typed, between 1 and 23 of its 24 characters.
        assertTrue(CardLayout.typedCount > 0 && CardLayout.typedCount < 24);
        // The first fire finishes typing; the next turns to the page that starts at character 24.
        press(-5);
        assertEquals(24, CardLayout.typedCount);
        press(-5);
        assertEquals(24, CardLayout.pageStart);
        frames(10);
        press(-5);
        assertEquals(7, CardLayout.state);
        // The script looks away, then talks again: no menu while it runs.
        press(-6);
        assertEquals(7, CardLayout.state);
        settle();
        assertArrayEquals(new byte[] {0}, GameEngine.tabOneIds);
        assertEquals(0, BattleScene.targetId);
    }

    @Test
    public void cWalkMovesTheViewFollowsAndACardBlocks() {
        Actor a = hero();
        int y = a.y;
        walk(-1, 1);
        // One step is 4 pixels.
        assertEquals(y - 4, a.y);
        walk(-4, 10);
        assertEquals(3, a.direction);
        assertEquals(248, a.x); // the sage stands at x 264
        assertEquals(248 + 8 - 120, BattleScene.viewX);
    }

    @Test
    public void dChoiceCancelsOrGivesTheCharmThatUnlocksKeyZero() {
        // Before the charm, the 0 key leaves no-encounter off.
        press(48);
        assertFalse(GameEngine.noEncounter);
        press(-5);
        assertEquals(11, CardLayout.state);
        assertEquals(3, CardLayout.choiceOptions.length);
        // The right soft key cancels the three-way choice and gives input back.
        press(-7);
        frames(1);
        assertTrue(Flags.inputEnabled);
        press(-5);
        // Down twice selects option 2, which gives the charm.
        press(-2, 2);
        assertEquals(2, CardLayout.selectedIndex);
        press(-5);
        assertTrue(Inventory.noEncounterUnlocked);
        settle();
        // Once the charm is held, each press of 0 toggles no-encounter.
        press(48);
        assertTrue(GameEngine.noEncounter);
        settle();
        press(48);
        assertFalse(GameEngine.noEncounter);
        settle();
    }

    @Test
    public void eAWallStopsTheWalk() {
        // 70 steps up stop at y 28 against the wall, with the view clamped at the top (0).
        walk(-1, 70);
        assertEquals(28, hero().y);
        assertEquals(0, BattleScene.viewY);
    }

    @Test
    public void fChestGivesItsGiftsOnce() {
        int potions = GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, 1);
        // Fire at the chest gives 2 of item 1, equipment 12 and 3 gems; a second opening gives
        // nothing.
        talkAt(420, 430, 1);
        settle();
        assertEquals(potions + 2, GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, 1));
        assertEquals(12, ((short[]) GameEngine.equipment.elementAt(0))[0]);
        assertEquals(3, ((short[]) GameEngine.gems.elementAt(0))[1]);
        talkAt(420, 430, 1);
        settle();
        assertEquals(potions + 2, GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, 1));
        assertEquals(1, GameEngine.equipment.size());
    }

    @Test
    public void gLeftSoftKeyOpensThePartyMenuAndStarTheLog() {
        press(-6);
        until(29, 5);
        press(-7);
        until(7, 5);
        // Key 42 (*) opens the quest log (34) on tab one and closes it again.
        press(42);
        until(34, 5);
        assertSame(GameEngine.tabOneIds, game.activeList);
        press(42);
        until(7, 5);
    }

    @Test
    public void hPauseMutesAndTheRightSoftKeyResumes() {
        int volume = Navigator.volume;
        // Called twice, the pause must still keep the volume from before the first call for resume
        // to restore.
        game.hideNotify();
        game.hideNotify();
        assertEquals(9, CardLayout.state);
        assertEquals(0, Navigator.volume);
        press(-5);
        assertEquals(9, CardLayout.state);
        press(-7);
        assertEquals(7, CardLayout.state);
        assertEquals(volume, Navigator.volume);
    }

    @Test
    public void iCreditsScrollAndTheLeftSoftKeyLeavesOnceRun() {
        talkAt(296, 396, 3);
        press(-5);
        assertEquals(25, CardLayout.state);
        // The left soft key is ignored until the credits have run for length*25/2 frames.
        press(-6);
        assertEquals(25, CardLayout.state);
        frames(CardLayout.credits.length * 25 / 2);
        press(-6);
        assertEquals(7, CardLayout.state);
    }

    /** South exit of the town: walk into it, then 14 → 1 → 13 → 15 → 7 on the field. */
    @Test
    public void jTheTownExitLeadsToTheField() {
        Actor a = hero();
        // Placed just above the south exit; down is held until the page leaves 7.
        a.x = 232;
        a.y = 440;
        game.keyPressed(-2);
        for (int i = 0; i < 20 && CardLayout.state == 7; i++) {
            frames(1);
        }
        game.keyReleased(-2);
        assertEquals(14, CardLayout.state);
        until(1, 40);
        until(13, 10);
        until(15, 40);
        until(7, 5);
        assertEquals(1, GameEngine.mapIndex);
        assertEquals(56, hero().y);
        settle();
    }

    /** The countdown to the next encounter waits while no-encounter is on. */
    @Test
    public void kEncountersWaitWhileNoEncounterIsOn() {
        GameEngine.noEncounter = true;
        // A countdown of 1 would start a battle on the next step, but with no-encounter on it
        // stays 1 over 10 steps.
        game.gameData.encounterSteps = 1;
        walk(-2, 10);
        assertEquals(7, CardLayout.state);
        assertEquals(1, game.gameData.encounterSteps);
        GameEngine.noEncounter = false;
    }

    /** With the view scrolled to the foot of the field, rain and wind respawn around the view. */
    @Test
    public void kWeatherRespawnsAroundTheScrolledView() {
        int weather = BattleScene.weather;
        // At the field's foot the view settles at viewY 320 within 60 frames.
        hero().y = 620;
        frames(60);
        assertEquals(320, BattleScene.viewY);
        // Weather 4 moves rainDrops (y in column 1); weather 3 moves the particlePos entries. Both
        // are checked frame by frame.
        BattleScene.setWeather(4);
        for (int f = 0; f < 200; f++) {
            int[] y = new int[BattleScene.rainDrops.length];
            for (int i = 0; i < y.length; i++) {
                y[i] = BattleScene.rainDrops[i][1];
            }
            frames(1);
            for (int i = 0; i < y.length; i++) {
                if (BattleScene.rainDrops[i][1] > y[i]) { // respawned below the screen
                    assertTrue(BattleScene.rainDrops[i][1] <= BattleScene.screenHeight + 40);
                }
            }
        }
        BattleScene.setWeather(3);
        for (int f = 0; f < 300; f++) {
            int[] x = new int[BattleScene.particleCount];
            for (int i = 0; i < x.length; i++) {
                x[i] = BattleScene.particlePos[i][0];
            }
            frames(1);
            for (int i = 0; i < x.length; i++) {
                if (BattleScene.particlePos[i][0] > x[i]) { // recycled at the view's right edge
                    assertTrue(BattleScene.particlePos[i][1] >= BattleScene.viewY - 160);
                }
            }
        }
        // Restores the map's weather for the tests after this one.
        BattleScene.setWeather(weather);
    }

    @Test
    public void lTheGuardiansFarewellEndsTheGameToTheTitle() {
        Flags.values[20] = 1; // the stone demon beaten
        // Fire at the guardian opens the farewell choice (11); accepting leads through 14, 16 and
        // 18 to the title.
        talkAt(260, 572, 1);
        assertEquals(11, CardLayout.state);
        press(-5);
        assertEquals(14, CardLayout.state);
        until(16, 30);
        until(18, 40);
        until(2, 10);
    }

    /** Gifts stack: an item stack holds at most 99; gems stack by sort, level and grade. */
    @Test
    public void mStacksHoldAtMost99AndGemsStackBySortLevelAndGrade() {
        Vector bag = new Vector();
        // 98 + 5 would be 103; the single stack stops at 99, and the surplus makes no second
        // entry.
        GameEngine.addItem(bag, GameEngine.itemDefs, 0, 98, false);
        GameEngine.addItem(bag, GameEngine.itemDefs, 0, 5, false);
        assertEquals(1, bag.size());
        assertEquals(99, GameEngine.countItem(bag, GameEngine.itemDefs, 0));
        GameEngine.gems.removeAllElements();
        // The first two calls match in their first three arguments and merge into a count of 3;
        // the third differs in its second argument and makes a new entry.
        GameEngine.addGem(0, 0, 0, 2, false);
        GameEngine.addGem(0, 0, 0, 1, false);
        GameEngine.addGem(0, 1, 0, 1, false);
        assertEquals(2, GameEngine.gems.size());
        assertEquals(3, ((short[]) GameEngine.gems.elementAt(0))[1]);
    }
}
