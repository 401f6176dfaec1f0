// The battle (GameEngine.battle on pages 19-22): turns of the party and the enemies, the five
// commands, auto battle, the battle tutorials, victory and defeat.
public class BattleController {
    /** Enemy ids for the next battle, set by an event script; random enemies of the map when null. */
    static byte[] eventEnemies;

    /**
     * Mode values are ordered, and the code relies on that order: WAIT shows a message until the
     * timer runs out; COMMAND is the command cross; BUY to SKILL are the lists (tested as mode >
     * COMMAND && mode < TARGET); TARGET is the target choice; WON and LOST end the battle (tested
     * as mode >= WON).
     */
    static final byte WAIT = 0, COMMAND = 1, BUY = 2, ITEM = 3, ARTIFACT = 4, SKILL = 5, TARGET = 6, WON = 7, LOST = 8;
    /**
     * Indexed by the command value: 0 is attack, 1 buy, 2 item, 3 artifact and 4 skill, as
     * handleKey dispatches them. The same index names the command in the empty-list refusal.
     */
    static final String[] COMMANDS = { "攻", "商", "物", "器", "技" };
    /** Screen centres of 攻 (centre), 商 (up), 物 (right), 器 (down), 技 (left). */
    static final short[][] CROSS = { { 117, 149 }, { 117, 106 }, { 163, 149 }, { 117, 194 }, { 75, 149 } };
    /** The arm (1 up, 2 right, 3 down, 4 left) of each GameEngine.keyDir direction. */
    static final byte[] ARM = { 3, 1, 4, 2 };

    /**
     * These are the same Config objects as GameEngine.members, so HP, MP and skill cooldowns
     * changed here persist after the battle.
     */
    Config[] heroes;
    /**
     * Actor indexes cover heroes first and then foes. With 3 heroes, actor 4 is foe 1 (foeId[1]).
     */
    byte[] foeId;
    int[] foeHp;
    /**
     * turn is the current actor index. spirit pays for active artifacts: it gains 1 per round, up
     * to 9.
     */
    int round, turn, spirit;
    byte mode;
    /** Mode to go back to from a list or the target choice. */
    byte back;
    /**
     * command is the selected cross arm (0 to 4). cursor and top are the selected row and the
     * first visible row of a list. timer counts update ticks while a message or an ending is
     * shown.
     */
    int command, cursor, top, timer;
    /** The list shown in BUY, ITEM and ARTIFACT; the target (enemy or hero index). */
    int[] list;
    int target;
    /**
     * targetFoes chooses which side TARGET steps through and highlights. targetAll applies the
     * action to the whole side.
     */
    boolean targetAll, targetFoes;
    String message = "";
    /** 1 after the skill tutorial ran in this battle, until the cooldown tutorial. */
    int tutorial;

    /**
     * Event enemies are used once and then cleared, so the next battle falls back to 1 + rnd(2)
     * random foes from the map's pool, or enemy 0 when the map has no pool. Every hero's cooldowns
     * start at 0.
     */
    BattleController() {
        byte[] ids = eventEnemies;
        eventEnemies = null;
        if (ids == null) {
            byte[] pool = GameEngine.scene.enemyIds;
            ids = new byte[1 + rnd(2)];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = pool == null ? 0 : pool[rnd(pool.length - 1)];
            }
        }
        foeId = ids;
        foeHp = new int[ids.length];
        for (int i = 0; i < ids.length; i++) {
            foeHp[i] = Config.enemyStats[ids[i]][0];
        }
        heroes = new Config[GameEngine.party.length];
        for (int i = 0; i < heroes.length; i++) {
            Config h = heroes[i] = GameEngine.members[GameEngine.party[i]];
            for (int k = 0; k < h.skills.length; k++) {
                h.skills[k][1] = 0;
            }
        }
        // turn starts on the last actor, so the first next() wraps to 0. That wrap makes round 1
        // and gives spirit 1 before anyone acts.
        turn = heroes.length + foeId.length - 1;
        say("遇到了敌人！");
    }

    static int rnd(int n) {
        return BattleScene.game.random(n);
    }

    /**
     * k is a column of Config.enemyStats: 0 HP, 1 attack, 2 defence, 3 crit, 4 evade, 5 magic, 6
     * exp, 7 money.
     */
    int stat(int foe, int k) {
        return Config.enemyStats[foeId[foe]][k];
    }

    String name(int actor) {
        return actor < heroes.length ? Config.jobNames[heroes[actor].job] : Config.enemyNames[foeId[actor - heroes.length]];
    }

    boolean alive(int actor) {
        return actor < heroes.length ? heroes[actor].hp > 0 : foeHp[actor - heroes.length] > 0;
    }

    /** Shows an action's result for a while, then the next actor goes. */
    void say(String text) {
        message = text;
        mode = WAIT;
        // 15 update ticks pass before the next actor goes. FIRE sets the timer to 0 to skip the
        // wait.
        timer = 15;
    }

    public void update() {
        // The battle runs only on page 19, so a tutorial's scripted keys find it waiting for them.
        if (CardLayout.state == 19 && (mode == WAIT || mode >= WON) && --timer <= 0) {
            if (mode == WAIT) {
                next();
            } else if (mode == WON) {
                win();
            } else {
                // A defeat counts a loss, raises GameEngine.battleLost and leaves the battle
                // through page 14.
                TextUtil.totalLosses++;
                GameEngine.battleLost = true;
                CardLayout.setPage((byte) 14);
            }
        }
    }

    /**
     * Checks for the end first. Otherwise it advances turn past fallen actors and then lets a foe
     * act, runs auto battle, or waits for the hero's command.
     */
    void next() {
        boolean foesLeft = false, heroesLeft = false;
        for (int i = 0; i < heroes.length + foeId.length; i++) {
            if (alive(i)) {
                if (i < heroes.length) {
                    heroesLeft = true;
                } else {
                    foesLeft = true;
                }
            }
        }
        // With no foe left the battle is won, even when no hero stands either.
        if (!foesLeft || !heroesLeft) {
            message = foesLeft ? "全军覆没……" : "战斗胜利！";
            mode = foesLeft ? LOST : WON;
            timer = 20;
            return;
        }
        // The loop always ends, because the check above proved that each side still has a living
        // actor.
        do {
            if (++turn >= heroes.length + foeId.length) {
                turn = 0;
                round++;
                spirit = Math.min(9, spirit + 1);
                // Cooldowns drop by one only when the turn order wraps, so they count whole
                // rounds.
                for (int i = 0; i < heroes.length; i++) {
                    for (int k = 0; k < heroes[i].skills.length; k++) {
                        if (heroes[i].skills[k][1] > 0) {
                            heroes[i].skills[k][1]--;
                        }
                    }
                }
            }
        } while (!alive(turn));
        if (turn >= heroes.length) {
            foeActs(turn - heroes.length);
        } else if (GameEngine.settings.mode == 1) {
            autoAct();
        } else {
            mode = COMMAND;
            command = 0;
            message = name(turn) + "的回合";
            Config h = heroes[turn];
            CardLayout c = CardLayout.instance;
            // Flag 298 makes the first tutorial run once ever, on hero 0's first command. tutorial
            // = 1 then arms the second one, which shows only when hero 0's third skill is cooling
            // down in this same battle.
            if (turn == 0 && Flags.values[298] == 0) {
                Flags.values[298] = 1;
                tutorial = 1;
                c.startTutorial(2);
            } else if (turn == 0 && tutorial == 1 && h.skills.length > 2 && h.skills[2][1] > 0) {
                tutorial = 0;
                c.startTutorial(3);
            } else if (Flags.values[299] == 0 && artifacts().length > 0) {
                Flags.values[299] = 1;
                c.startTutorial(4);
            }
        }
    }

    /** Equipped active artifacts. */
    static int[] artifacts() {
        int n = 0;
        // The array is sized for every slot and filled from the front. shrink then trims it to the
        // n matches. Artifacts whose cost is 0 are passive and count in Config.recalcStats
        // instead.
        int[] a = new int[Inventory.slots.length];
        for (int k = 0; k < a.length; k++) {
            if (Inventory.slots[k] >= 0 && Inventory.activeCosts[Inventory.slots[k]] > 0) {
                a[n++] = Inventory.slots[k];
            }
        }
        return shrink(a, n);
    }

    /**
     * Copies the first n entries into an array of exactly that length.
     */
    static int[] shrink(int[] a, int n) {
        int[] r = new int[n];
        System.arraycopy(a, 0, r, 0, n);
        return r;
    }

    /**
     * A row whose code is 14 takes row[3] percent off the skill's cost. For example, cost 20 with
     * 25 gives 20 * 75 / 100 = 15. Integer division truncates, so cost 7 with 50 gives 3.
     */
    static int cost(byte[] row) {
        return GameEngine.skills[row[0]].cost * (100 - (row[2] == 14 ? row[3] : 0)) / 100;
    }

    /** Damage: attack ±10% less half the defence, at least 1. */
    static int damage(int attack, int defence) {
        // Example: attack 50, defence 20 and rnd giving 10 make 50 * 100 / 100 - 10 = 40.
        return Math.max(1, attack * (90 + rnd(20)) / 100 - defence / 2);
    }

    /** Damages an enemy; returns the text for it. */
    String hurt(int foe, int d) {
        // HP is clamped at 0. The text shows the full d even when the foe had less HP left, and
        // adds 倒下 when it falls.
        foeHp[foe] = Math.max(0, foeHp[foe] - d);
        return " " + Config.enemyNames[foeId[foe]] + "-" + d + (foeHp[foe] == 0 ? "倒下" : "");
    }

    /** The HP a hero got back, as text. */
    String gain(int hero, int before) {
        // Measured after the heal against the HP before it, so a full or untouched hero adds no
        // text.
        int d = heroes[hero].hp - before;
        return d > 0 ? " " + name(hero) + "+" + d : "";
    }

    /**
     * weak is the living hero below half max HP with the lowest HP. If there is one, the strongest
     * ready, affordable healing skill (state not 2) goes to that hero. Otherwise the strongest
     * such offensive skill (state 2) goes to the first living foe. Ties keep the earlier row. With
     * no such skill the hero makes a plain attack.
     */
    void autoAct() {
        Config h = heroes[turn];
        int best = -1, weak = -1;
        for (int i = 0; i < heroes.length; i++) {
            if (heroes[i].hp > 0 && heroes[i].hp * 2 < heroes[i].maxHp && (weak < 0 || heroes[i].hp < heroes[weak].hp)) {
                weak = i;
            }
        }
        for (int k = 0; k < h.skills.length; k++) {
            Skill s = GameEngine.skills[h.skills[k][0]];
            if (h.skills[k][1] == 0 && cost(h.skills[k]) <= h.mp && (s.state == 2) == (weak < 0)
                    && (best < 0 || s.power > GameEngine.skills[h.skills[best][0]].power)) {
                best = k;
            }
        }
        int foe = 0;
        // This always stops, because autoAct only runs during a hero's turn, and a turn is only
        // given while some foe lives.
        while (foeHp[foe] <= 0) {
            foe++;
        }
        if (best >= 0) {
            targetAll = GameEngine.skills[h.skills[best][0]].target == 2;
            act(SKILL, best, weak < 0 ? foe : weak);
        } else {
            targetAll = false;
            act(COMMAND, 0, foe);
        }
    }

    /** Carries out a hero's command: COMMAND = attack, SKILL = skill row, ITEM = item id, ARTIFACT = artifact. */
    void act(int kind, int index, int on) {
        Config h = heroes[turn];
        StringBuffer sb = new StringBuffer(name(turn));
        if (kind == COMMAND) {
            sb.append("攻击");
            // Combo: a second hit; evade, crit (double) and lifesteal per hit.
            for (int n = SpriteDrawer.chance(h.combo) ? 2 : 1; n > 0 && foeHp[on] > 0; n--) {
                if (SpriteDrawer.chance(stat(on, 4))) {
                    sb.append(" 落空");
                    continue;
                }
                int d = damage(h.attack, stat(on, 2));
                if (SpriteDrawer.chance(h.crit)) {
                    d *= 2;
                    sb.append(" 暴击");
                }
                sb.append(hurt(on, d));
                h.hp = Math.min(h.maxHp, h.hp + d * h.lifesteal / 100);
            }
        } else if (kind == SKILL) {
            byte[] row = h.skills[index];
            Skill s = GameEngine.skills[row[0]];
            // The MP was already checked by choose() or autoAct, so it does not go below 0 here.
            h.mp -= cost(row);
            // Example: cooldown 2 stores 3 in round r. That becomes 2 at round r+1 and 1 at r+2,
            // so the skill can be used again in round r+3.
            if (s.cooldown > 0) {
                // Counted down at the start of each round: it waits `cooldown` whole rounds.
                row[1] = (byte) (s.cooldown + 1);
            }
            sb.append("使用").append(s.name);
            // Offensive skills (state 2) loop over the foes and skip fallen ones. Other skills
            // loop over the heroes and heal only where canHeal holds, so a skill never revives a
            // fallen hero.
            for (int i = 0; i < (s.state == 2 ? foeId.length : heroes.length); i++) {
                if (targetAll || i == on) {
                    if (s.state == 2 && foeHp[i] > 0) {
                        sb.append(hurt(i, damage(h.attack + s.power, stat(i, 2))));
                    } else if (s.state != 2 && heroes[i].canHeal(row[0])) {
                        int before = heroes[i].hp;
                        heroes[i].healBy(h, row[0]);
                        sb.append(gain(i, before));
                    }
                }
            }
        } else if (kind == ITEM) {
            // One item is used up per action, however many heroes it reached. The gain is measured
            // from 0 for a fallen hero, since useItem revives it.
            sb.append("使用").append(GameEngine.itemDefs[index].name);
            for (int i = 0; i < heroes.length; i++) {
                if ((targetAll || i == on) && heroes[i].canUseItem(index)) {
                    int before = Math.max(0, heroes[i].hp);
                    heroes[i].useItem(index);
                    sb.append(gain(i, before));
                }
            }
            GameEngine.removeItem(GameEngine.itemBag, index, 1);
        } else {
            // choose() checked the spirit first. The artifact hits every living foe with its power
            // as the attack and 0 defence.
            spirit -= Inventory.activeCosts[index];
            sb.append("祭起").append(Inventory.names[index]);
            for (int i = 0; i < foeId.length; i++) {
                if (foeHp[i] > 0) {
                    sb.append(hurt(i, damage(Inventory.powers[index], 0)));
                }
            }
        }
        say(sb.toString());
    }

    void foeActs(int f) {
        StringBuffer sb = new StringBuffer(name(turn));
        // A foe with magic casts half the time (rnd(2) == 0) and otherwise attacks.
        int magic = stat(f, 5);
        if (magic > 0 && rnd(2) == 0) {
            sb.append("施法");
            for (int i = 0; i < heroes.length; i++) {
                Config h = heroes[i];
                if (h.hp > 0) {
                    // Resist removes its percentage, clamped at 100, and each hero takes at least
                    // 1. Example: spell damage 40 with resist 25 gives 30.
                    int d = Math.max(1, damage(magic, 0) * (100 - Math.min(100, h.resist)) / 100);
                    h.hp = Math.max(0, h.hp - d);
                    sb.append(" ").append(name(i)).append("-").append(d);
                }
            }
        } else {
            int t;
            // Picks random heroes until it finds a living one. This ends because next() only gives
            // turns while a hero lives.
            do {
                t = rnd(heroes.length - 1);
            } while (heroes[t].hp <= 0);
            Config h = heroes[t];
            sb.append("攻击").append(name(t));
            if (SpriteDrawer.chance(h.evade)) {
                sb.append(" 闪避");
            } else {
                int d = damage(stat(f, 1), h.defense);
                if (SpriteDrawer.chance(stat(f, 3))) {
                    d *= 2;
                    sb.append(" 暴击");
                }
                h.hp = Math.max(0, h.hp - d);
                sb.append(" -").append(d);
                // Reflect returns d * reflect / 100 (at least 1) even if the hero fell. A counter
                // needs both the hero and the foe still standing.
                if (h.reflect > 0) {
                    sb.append(" 反伤").append(hurt(f, Math.max(1, d * h.reflect / 100)));
                }
                if (h.hp > 0 && foeHp[f] > 0 && SpriteDrawer.chance(h.counter)) {
                    sb.append(" 反击").append(hurt(f, damage(h.attack, stat(f, 2))));
                }
            }
        }
        say(sb.toString());
    }

    /** Victory: exp and money, level-ups, the fallen get 1 HP; the result dialog closes to the map. */
    void win() {
        int exp = 0, money = 0;
        for (int i = 0; i < foeId.length; i++) {
            // All foes are down at this point, so their exp and money are summed. Every hero,
            // including the fallen, gets the full exp.
            exp += stat(i, 6);
            money += stat(i, 7);
        }
        GameEngine.money += money;
        TextUtil.totalWins++;
        StringBuffer sb = new StringBuffer("获得经验#B").append(exp).append("#A，金钱#B").append(money).append("#A。");
        for (int i = 0; i < heroes.length; i++) {
            Config h = heroes[i];
            h.hp = Math.max(1, h.hp);
            h.exp += exp;
            boolean up = false;
            // The loop allows several level-ups from one battle. Each one adds potential, sets the
            // next maxExp, rebuilds stats and refills HP and MP. Example: exp 120 with maxExp 100
            // gives one level and leaves 20.
            while (h.level < Config.levelCap && h.exp >= h.maxExp) {
                h.exp -= h.maxExp;
                h.level++;
                h.potential++;
                h.maxExp = Config.calcExpToNext(h.job, h.level);
                h.recalcStats();
                h.hp = h.maxHp;
                h.mp = h.maxMp;
                up = true;
            }
            // At levelCap the loop no longer spends exp, so it is held at maxExp.
            h.exp = Math.min(h.exp, h.maxExp);
            if (up) {
                sb.append(name(i)).append("升到#B").append(h.level).append("#A级！");
            }
        }
        Navigator.play(BattleScene.bgmId, -1);
        Actor a = GameEngine.actors[GameEngine.activeActor];
        // Centres the view on the middle of the active actor's 16x16 footprint: x is its left edge
        // and y its bottom.
        GameEngine.scene.centerView(a.x + 8, a.y - 8);
        CardLayout.startDialog(0, exp, "null", sb.toString(), true);
    }

    void open(byte m, int[] ids) {
        // An empty list shows a refusal that names the command, and the cross stays in COMMAND.
        if (ids.length == 0) {
            refuse("没有可用的" + COMMANDS[command]);
            return;
        }
        mode = m;
        list = ids;
        cursor = top = 0;
    }

    /** A refusal, in the message box over the battle. */
    static void refuse(String text) {
        CardLayout.setMessage("#B" + text);
    }

    /** Starts the target choice for a command; LEFT/RIGHT pick, FIRE confirms, BACK returns. */
    void aim(boolean foes, boolean all) {
        // back keeps the mode the choice came from (COMMAND for attack, SKILL or ITEM). Both BACK
        // and FIRE in TARGET depend on it.
        back = mode;
        targetFoes = foes;
        targetAll = all;
        mode = TARGET;
        // For foes it starts at -1, so step(1) lands on the first living foe. For heroes it starts
        // on the acting hero.
        target = foes ? -1 : turn;
        if (foes) {
            step(1);
        }
    }

    void step(int d) {
        int n = targetFoes ? foeId.length : heroes.length;
        do {
            // Adding n keeps the index non-negative when stepping back from 0. Fallen foes are
            // skipped, but fallen heroes can be chosen, so items can revive them. The loop ends
            // because a foe always lives while targets are chosen.
            target = (target + d + n) % n;
        } while (targetFoes && foeHp[target] <= 0);
    }

    public void handleKey(int key) {
        // Key 48 toggles auto battle in every mode before the end. Turning it on while a hero is
        // waiting for input makes that hero act at once.
        if (key == 48 && mode < WON) {
            GameEngine.settings.setMode((byte) (1 - GameEngine.settings.mode));
            if (GameEngine.settings.mode == 1 && mode > WAIT) {
                autoAct();
            }
            return;
        }
        // dir is the cross arm of an arrow key, or 0 when the key is not an arrow.
        int d = GameEngine.keyDir(key), dir = d < 0 ? 0 : ARM[d];
        boolean fire = key == -5 || key == 53 || key == -6;
        // FIRE during a message or an ending zeroes the timer. update then moves on at its next
        // tick.
        if ((mode == WAIT || mode >= WON) && fire) {
            timer = 0;
        } else if (mode == COMMAND) {
            // (command + 1) % 4 + 1 is the opposite arm: 1↔3 and 2↔4. On 商 (1, up), down (3) goes
            // back to the centre, while right (2) moves straight to 物.
            if (dir > 0) {
                // From the centre an arrow picks its arm; the opposite arrow goes back to the centre.
                command = command > 0 && (command + 1) % 4 + 1 == dir ? 0 : dir;
            } else if (fire) {
                if (command == 0) {
                    aim(true, false);
                } else if (command == 4) {
                    // The skill list reads the hero's skill rows directly, so list stays unused in
                    // SKILL.
                    mode = SKILL;
                    cursor = top = 0;
                } else if (command == 3) {
                    open(ARTIFACT, artifacts());
                } else {
                    // Lists items that restore HP or MP and whose useType is not 2. Buying lists
                    // all of them; using lists only those held.
                    int n = 0;
                    int[] ids = new int[GameEngine.itemDefs.length];
                    for (int i = 0; i < ids.length; i++) {
                        ItemEntry it = GameEngine.itemDefs[i];
                        if ((it.hp > 0 || it.mp > 0) && it.useType != 2 && (command == 1 || GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, i) > 0)) {
                            ids[n++] = i;
                        }
                    }
                    open(command == 1 ? BUY : ITEM, shrink(ids, n));
                }
            }
        } else if (mode == TARGET) {
            // Right and down step forward; up and left step back.
            if (dir == 2 || dir == 3) {
                step(1);
            } else if (dir > 0) {
                step(-1);
            } else if (key == -7) {
                mode = back;
            } else if (fire) {
                // index is the skill row for SKILL, the item id for ITEM, and 0 for a plain
                // attack.
                int index = back == SKILL ? cursor : back == ITEM ? list[cursor] : 0;
                // A healing skill or an item that would help no chosen hero is refused. The mode
                // stays TARGET, so another target can be picked. Offensive skills are never
                // refused.
                if (back == SKILL && GameEngine.skills[heroes[turn].skills[index][0]].state != 2 && !helps(false, heroes[turn].skills[index][0])) {
                    refuse("生命已满！");
                } else if (back == ITEM && !helps(true, index)) {
                    refuse("状态已满！");
                } else {
                    act(back == SKILL ? SKILL : back == ITEM ? ITEM : COMMAND, index, target);
                }
            }
        } else if (mode > COMMAND && mode < TARGET) {
            // Up and down wrap around the list. top keeps the cursor inside a window of 3 skill
            // rows or 5 list rows. Example: 8 rows, cursor wrapping from 0 to 7 with top 1 gives
            // top = max(1, 7 - 4) = 3.
            int n = mode == SKILL ? heroes[turn].skills.length : list.length;
            if (dir == 1 || dir == 3) {
                cursor = (cursor + (dir == 1 ? n - 1 : 1)) % n;
                top = Math.max(Math.min(top, cursor), cursor - (mode == SKILL ? 2 : 4));
            } else if (key == -7) {
                mode = COMMAND;
            } else if (fire) {
                choose();
            }
        }
    }

    /** True if the item (or the healing skill) would help a chosen hero. */
    boolean helps(boolean item, int id) {
        for (int i = 0; i < heroes.length; i++) {
            if ((targetAll || i == target) && (item ? heroes[i].canUseItem(id) : heroes[i].canHeal(id))) {
                return true;
            }
        }
        return false;
    }

    /** FIRE on a list row. */
    void choose() {
        Config h = heroes[turn];
        if (mode == SKILL) {
            byte[] row = h.skills[cursor];
            Skill s = GameEngine.skills[row[0]];
            // Cooldown is checked before MP, so a cooling skill always shows the rounds still to
            // wait.
            if (row[1] > 0) {
                refuse("还需等待" + row[1] + "回合！");
            } else if (h.mp < cost(row)) {
                refuse("法力不足！");
            } else {
                aim(s.state == 2, s.target == 2);
            }
            return;
        }
        int id = list[cursor];
        if (mode == ARTIFACT) {
            // Only artifacts go straight to act. Skills and items first go through the target
            // choice.
            if (spirit < Inventory.activeCosts[id]) {
                refuse("灵气不足！");
            } else {
                act(ARTIFACT, id, 0);
            }
        } else if (mode == ITEM) {
            aim(false, GameEngine.itemDefs[id].targetMode == 2);
        } else {
            ItemEntry it = GameEngine.itemDefs[id];
            // Buying is limited to 99 held and to the money on hand. It sets message without say,
            // so it stays in BUY and does not use up the hero's turn.
            if (GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, id) >= 99) {
                refuse("该物品已满！");
            } else if (GameEngine.money < it.price) {
                refuse("金钱不足！");
            } else {
                GameEngine.money -= it.price;
                GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, id, 1, false);
                message = "购买了" + it.name;
            }
        }
    }

    public void render() {
        int ox = BattleScene.viewX, oy = BattleScene.viewY;
        byte[][] frame = DrawTables.frameStyle;
        SpriteDrawer.fillArea((byte) 1, ox, oy, 240, 320, true, 20, 0x101820, 0);
        SpriteDrawer.drawImage(BattleScene.battleBackground, ox, oy, 20, (byte) 0, 1);
        SpriteDrawer.drawText((byte) 4, "第" + round + "回合", ox + 4, oy + 2, 20, 0xFFFFFF, 20);
        SpriteDrawer.drawText((byte) 4, GameEngine.settings.mode == 1 ? "自动战斗中 0:取消" : "0:自动", ox + 236, oy + 2, 24, 0xFFF8A9, 20);
        boolean blink = GameMIDlet.frameCount % 4 < 2;
        int n = foeId.length;
        for (int i = 0; i < n; i++) {
            // Foe boxes are 78 px apart and centred on 120. With 2 foes, x is ox + 45 and ox +
            // 123.
            int x = ox + 120 - n * 39 + i * 78 + 3, y = oy + 24;
            if (foeHp[i] > 0) {
                CardLayout.drawFramedBox((short) 166, frame, x, y, 72, 60, 0x402020, 10);
                SpriteDrawer.drawText((byte) 4, Config.enemyNames[foeId[i]], x + 36, y + 6, 17, 0xFFFFFF, 11);
                bar(x + 6, y + 30, 60, foeHp[i], stat(i, 0), 0xC20A01);
                SpriteDrawer.drawText((byte) 4, "" + foeHp[i], x + 36, y + 38, 17, 0xFFFFFF, 11);
                // blink is true on two frames out of four, so the target highlight flashes.
                if (mode == TARGET && targetFoes && (targetAll || target == i) && blink) {
                    SpriteDrawer.fillArea((byte) 1, x - 2, y - 2, 76, 64, false, 20, 0xFFFF00, 12);
                }
            }
        }
        for (int i = 0; i < heroes.length; i++) {
            Config h = heroes[i];
            int x = ox + 4 + i * 59, y = oy + 238;
            // The acting hero's box is tinted while its turn is in progress, from COMMAND through
            // TARGET.
            CardLayout.drawFramedBox((short) 166, frame, x, y, 57, 80, turn == i && mode > WAIT && mode < WON ? 0x6A3030 : 0x373535, 10);
            SpriteDrawer.drawText((byte) 4, name(i), x + 28, y + 4, 17, h.hp > 0 ? 0xFFFFFF : 0x909090, 11);
            bar(x + 5, y + 26, 47, h.hp, h.maxHp, 0xC20A01);
            SpriteDrawer.drawText((byte) 4, h.hp + "/" + h.maxHp, x + 28, y + 32, 17, 0xFFFFFF, 11);
            bar(x + 5, y + 54, 47, h.mp, h.maxMp, 0x423FC0);
            SpriteDrawer.drawText((byte) 4, h.mp + "/" + h.maxMp, x + 28, y + 60, 17, 0xFFFFFF, 11);
            if (mode == TARGET && !targetFoes && (targetAll || target == i) && blink) {
                SpriteDrawer.fillArea((byte) 1, x - 1, y - 1, 59, 82, false, 20, 0xFFFF00, 12);
            }
        }
        int[] arts = artifacts();
        // The spirit counter only appears when an active artifact is equipped.
        if (arts.length > 0) {
            SpriteDrawer.drawRoundRect((byte) 0, ox + 189, oy + 269, 36, 36, 36, 36, true, 20, 0x2050A0, 10);
            SpriteDrawer.drawText((byte) 4, "" + spirit, ox + 207, oy + 287 - CardLayout.lineHeight / 2, 17, 0xFFFFFF, 11);
        }
        CardLayout.drawFramedBox((short) 167, frame, ox + 4, oy + 208, 232, 26, 0x282726, 20);
        SpriteDrawer.drawText((byte) 4, message, ox + 120, oy + 221 - CardLayout.lineHeight / 2, 17, 0xFFFFFF, 21);
        if (mode == COMMAND) {
            for (int i = 0; i < 5; i++) {
                int x = ox + CROSS[i][0], y = oy + CROSS[i][1];
                SpriteDrawer.drawRoundRect((byte) 0, x - 20, y - 12, 40, 24, 6, 6, true, 20, i == command ? 0xB93929 : 0x282726, 20);
                SpriteDrawer.drawRoundRect((byte) 0, x - 20, y - 12, 40, 24, 6, 6, false, 20, 0xD7D5D4, 21);
                SpriteDrawer.drawText((byte) 4, COMMANDS[i], x, y - CardLayout.lineHeight / 2, 17, i == command ? 0 : 0xFFFFFF, 22);
            }
        } else if (mode == SKILL) {
            // The list of drawUnitDetail with the hourglass and rounds to wait, 20 px up.
            CardLayout c = CardLayout.instance;
            c.skillCursor = (byte) cursor;
            c.scrollOffset = top;
            c.drawUnitDetail(heroes[turn], ox, oy - 20, 100, true);
        } else if (mode >= BUY && mode <= ARTIFACT) {
            // The header row shows the money when buying, or the selected artifact's spirit cost.
            // Five rows are drawn from top.
            int x = ox + 32, y = oy + 58;
            CardLayout.drawFramedBox((short) 166, frame, x, y, 176, 150, 0x282726, 100);
            int id = list[cursor];
            String head = mode == BUY ? "金钱 " + GameEngine.money : mode == ITEM ? "物品" : "所需灵气";
            SpriteDrawer.drawText((byte) 4, head, x + 10, y + 6, 20, 0xFFF8A9, 101);
            if (mode == ARTIFACT) {
                SpriteDrawer.drawText((byte) 4, "" + Inventory.activeCosts[id], x + 145, y + 6, 17, 0xFF0000, 101);
            }
            for (int r = top; r < Math.min(top + 5, list.length); r++) {
                int ry = y + 28 + (r - top) * 22;
                id = list[r];
                if (r == cursor) {
                    SpriteDrawer.drawRoundRect((byte) 0, x + 6, ry, 164, 20, 2, 2, true, 20, 0xB93929, 101);
                }
                int color = r == cursor ? 0 : 0xFFFFFF;
                if (mode == ARTIFACT) {
                    SpriteDrawer.drawImage(Inventory.icons[id], x + 8, ry + 2, 20, (byte) 0, 102);
                    SpriteDrawer.drawText((byte) 4, Inventory.names[id], x + 30, ry + 1, 20, color, 102);
                } else {
                    ItemEntry it = GameEngine.itemDefs[id];
                    SpriteDrawer.drawText((byte) 4, it.name, x + 10, ry + 1, 20, color, 102);
                    SpriteDrawer.drawText((byte) 4, mode == BUY ? "" + it.price : "x" + GameEngine.countItem(GameEngine.itemBag, GameEngine.itemDefs, id), x + 166, ry + 1, 24, color, 102);
                }
            }
        }
    }

    static void bar(int x, int y, int w, int value, int max, int color) {
        // The fill is proportional and negative values draw as empty. Example: 30 of 120 HP over
        // 47 px fills 11 px.
        SpriteDrawer.fillArea((byte) 1, x, y, w * Math.max(0, value) / max, 4, true, 20, color, 11);
        SpriteDrawer.fillArea((byte) 1, x - 1, y - 1, w + 2, 6, false, 20, 0xD7D5D4, 11);
    }
}
