// Event-script runner (/events.txt) and text helpers; also the run totals kept in the save.
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

/*
 * Script language (/events.txt): "@name" labels the next line; one command per line, words split
 * by single spaces; the text of say/msg/ask/credits is the rest of the line. Scripts run on from
 * line to line across labels until "end" (or an unknown command). While one runs the player
 * stands still and Flags.inputEnabled is false.
 *   say S T        dialog (page 10) of speaker S ("null": none); waits until it closes
 *   msg T          message box; waits until it has gone
 *   ask L1,L2 O1,O2 [P]  choice (page 11) of options O, prompt P; jumps to the chosen L; -7 ends
 *   if N L         jump to L when story switch N is not 0     set N V  switch N = V     jump L
 *   give item|quest I N, give equip I, give gem I LEVEL GRADE N  (waits for the "got" message)
 *   fight E1,E2 [L]  battle (page 20) against enemies E, a lost one revives the party; after it
 *                  goes on, or jumps to L if it was lost
 *   look X Y       move the view to a map point and wait for it; "look": back to the player
 *   mark X Y       target marker at a point of this map; "mark": off
 *   log 1 N, log 2 N  quest log: text N into tab one / from tab one into tab two
 *   rest           dark screen until a key, then the party is healed
 *   noenc          the 0 key may switch random encounters off
 *   warp M X Y D   to map M, feet at X,Y facing D (page 14)
 *   shop i|e IDS   buy items / equipment (page 38)    sell i|e  sell items / equipment (page 57)
 *   fuse MODE      gem fusion (page 60, CardLayout.modeLevel = MODE)    enchant  (page 51)
 *   mall (page 46)   tutor N (CardLayout.runTutor)   credits L1|L2|.. (page 25)   ending
 */
public class TextUtil {
    /**
     * Run totals kept in the save; a scripted fight compares totalWins before and after the battle
     * to tell whether it was won.
     */
    static int totalBattles, totalWins, totalLosses, totalEscapes;

    /** What a paused script waits for: a callback (dialog, message, view, rest), or play on the map again. */
    static final int W_EVENT = 1, W_PAGE = 2;

    /**
     * Every script line after readLines, labels included; labels maps a label name to the index of
     * the line after it.
     */
    static String[] lines;
    static Hashtable labels = new Hashtable();

    /** Next line to run; -1 = no script running. */
    int pc = -1;
    /**
     * 0 while the script may run, otherwise W_EVENT or W_PAGE; run stops looping as soon as it is
     * non-zero.
     */
    int wait;
    /** Labels of the open choice, or the lost-battle label. */
    String[] jumps;
    /** 1 = a choice, 2 = a battle is open until play on the map resumes. */
    int resume;
    /**
     * totalWins when the current fight began.
     */
    int winsBefore;

    /**
     * Separators are counted first, then the string is cut. Empty fields are kept, so "a,,b" gives
     * three parts and "" gives one empty string; each match is skipped whole, so matches never
     * overlap.
     */
    static String[] split(String s, String sep) {
        int n = 1;
        for (int i = s.indexOf(sep); i >= 0; i = s.indexOf(sep, i + sep.length())) {
            n++;
        }
        String[] r = new String[n];
        int from = 0;
        for (int k = 0; k < n - 1; k++) {
            int i = s.indexOf(sep, from);
            r[k] = s.substring(from, i);
            from = i + sep.length();
        }
        r[n - 1] = s.substring(from);
        return r;
    }

    static int toInt(String s) {
        // Spaces around the number are allowed; anything else that is not numeric throws
        // NumberFormatException.
        return Integer.parseInt(s.trim());
    }

    /** The non-empty lines of a UTF-8 resource, trimmed; lines starting with "//" are left out. */
    static String[] readLines(String path) {
        String text;
        try {
            InputStream in = TextUtil.class.getResourceAsStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            // Copies the whole resource until read reports the end. A missing resource leaves in
            // null, and the resulting exception is rethrown with the path.
            for (int n; (n = in.read(buf)) > 0;) {
                out.write(buf, 0, n);
            }
            in.close();
            text = new String(out.toByteArray(), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(path + ": " + e);
        }
        // Splitting at \n and then trimming also removes the \r of CRLF files.
        String[] all = split(text, "\n");
        int n = 0;
        for (int i = 0; i < all.length; i++) {
            String l = all[i].trim();
            if (l.length() > 0 && !l.startsWith("//")) {
                // Kept lines are compacted to the front of the same array, then copied into one of
                // the exact size.
                all[n++] = l;
            }
        }
        String[] r = new String[n];
        System.arraycopy(all, 0, r, 0, n);
        return r;
    }

    /** readLines with every line split at "|". */
    static String[][] readTable(String path) {
        String[] l = readLines(path);
        String[][] r = new String[l.length][];
        for (int i = 0; i < l.length; i++) {
            r[i] = split(l[i], "|");
        }
        return r;
    }

    /** Loads the scripts and indexes their labels. */
    static void load(String path) {
        lines = readLines(path);
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].charAt(0) == '@') {
                // A label maps to i + 1, the line after it; if that line is another label, run
                // skips it. A repeated label keeps its last position.
                labels.put(lines[i].substring(1), new Integer(i + 1));
            }
        }
    }

    /**
     * Starts the script at a label, or goes on at a line number (the view and message callbacks). It
     * runs from the next map update, so commands never run inside a caller's own page handling.
     */
    public void execute(String arg) {
        // A leading digit means a line number, as passed to showMessage and setCallback; anything
        // else is a label, and an unknown label throws NullPointerException.
        pc = Character.isDigit(arg.charAt(0)) ? toInt(arg) : ((Integer) labels.get(arg)).intValue();
        wait = 0;
        // Input is turned off and the held direction cleared, so the player stops moving while the
        // script runs.
        Flags.inputEnabled = false;
        GameEngine.heldDir = -1;
    }

    /** The message box the script waited for has gone: go on at that line when the map runs. */
    public void showText(String arg) {
        execute(arg);
    }

    /**
     * Ends the script and gives control back to the player, forgetting any open choice or battle.
     */
    void stop() {
        pc = -1;
        wait = 0;
        resume = 0;
        Flags.inputEnabled = true;
    }

    /** Called while the map runs: finishes an open choice or battle and runs the script on. */
    void update() {
        // W_PAGE is set when a choice or battle page opened; reaching update again means play on
        // the map has resumed, so the result is taken now.
        if (wait == W_PAGE) {
            wait = 0;
            if (resume == 1) {
                // A negative selectedIndex means the choice was cancelled, and that ends the
                // script.
                GameEngine.selection = CardLayout.selectedIndex;
                if (GameEngine.selection < 0) {
                    stop();
                } else {
                    jump(jumps[GameEngine.selection]);
                }
            } else if (jumps.length > 0 && totalWins == winsBefore) {
                jump(jumps[0]);
            }
            resume = 0;
        }
        // This also starts a script just set by execute, since execute only sets pc.
        if (pc >= 0 && wait == 0) {
            run();
        }
    }

    void jump(String label) {
        // pc becomes the line after the label, and run continues there in the same loop.
        pc = ((Integer) labels.get(label)).intValue();
    }

    void run() {
        while (pc >= 0 && wait == 0) {
            // Running past the last line ends the script, just as an unknown command does.
            if (pc >= lines.length) {
                stop();
            } else if (lines[pc].charAt(0) == '@') {
                pc++;
            } else {
                // pc moves past the command before it runs, so a command that jumps or passes pc
                // to a callback works from the next line.
                command(lines[pc++]);
            }
        }
    }

    /** Waits for the message box that is up to slide out. */
    void holdMessage() {
        // pc already points to the next line, so the callback goes on right after this command.
        CardLayout.showMessage(this, String.valueOf(pc));
        wait = W_EVENT;
    }

    /** The text after the first n words. */
    static String rest(String line, int n) {
        int i = -1;
        // Each step finds the next space. rest("say Bob Hello there", 2) finds spaces at 3 and 7
        // and returns "Hello there"; with n 0 it returns the whole line.
        while (n-- > 0) {
            i = line.indexOf(' ', i + 1);
        }
        return line.substring(i + 1);
    }

    void command(String line) {
        // Words are split at single spaces, so a double space gives an empty word.
        String[] a = split(line, " ");
        String c = a[0];
        CardLayout ui = CardLayout.instance;
        if (c.equals("say")) {
            // a[1] is the speaker, "null" for none, and the text starts after the second word.
            CardLayout.startDialog(0, 0, a[1], rest(line, 2), false);
            wait = W_EVENT;
        } else if (c.equals("msg")) {
            CardLayout.setMessage(rest(line, 1));
            holdMessage();
        } else if (c.equals("ask")) {
            jumps = split(a[1], ",");
            CardLayout.choiceOptions = split(a[2], ",");
            // Without a prompt, the string "null" is stored, the same word the say command uses
            // for "none".
            CardLayout.choicePrompt = a.length > 3 ? rest(line, 3) : "null";
            CardLayout.selectedIndex = 0;
            CardLayout.choiceCancelable = true;
            resume = 1;
            // The script pauses until the choice page closes and the map runs again; update then
            // jumps to jumps[selectedIndex].
            wait = W_PAGE;
            CardLayout.setPage((byte) 11);
        } else if (c.equals("if")) {
            // Any non-zero value takes the jump: after "set 4 2", "if 4 L" jumps.
            if (Flags.values[toInt(a[1])] != 0) {
                jump(a[2]);
            }
        } else if (c.equals("set")) {
            // Values are narrowed to byte, so 200 is stored as -56, which is still non-zero for
            // if.
            Flags.values[toInt(a[1])] = (byte) toInt(a[2]);
        } else if (c.equals("jump")) {
            jump(a[1]);
        } else if (c.equals("give")) {
            give(a);
            holdMessage();
        } else if (c.equals("fight")) {
            String[] e = split(a[1], ",");
            BattleController.eventEnemies = new byte[e.length];
            for (int i = 0; i < e.length; i++) {
                BattleController.eventEnemies[i] = (byte) toInt(e[i]);
            }
            // An empty jumps array marks a fight without a lost label.
            jumps = a.length > 2 ? new String[] { a[2] } : new String[0];
            winsBefore = totalWins;
            resume = 2;
            wait = W_PAGE;
            GameEngine.startBattle(0);
        } else if (c.equals("look")) {
            if (a.length > 1) {
                GameEngine.lookX = toInt(a[1]);
                GameEngine.lookY = toInt(a[2]);
                // The scene calls back with the next line number, which execute reads as a line to
                // go on at.
                GameEngine.scene.setCallback(this, String.valueOf(pc));
                BattleScene.callbackArmed = true;
                wait = W_EVENT;
            } else {
                // lookX -1 returns the view to the player, and the script does not wait.
                GameEngine.lookX = -1;
            }
        } else if (c.equals("mark")) {
            // Cleared first, so "mark" alone turns the marker off; with coordinates, the marker is
            // tied to the current map index.
            BattleScene.targetId = -1;
            if (a.length > 1) {
                BattleScene.targetId = GameEngine.mapIndex;
                BattleScene.markerX = toInt(a[1]);
                BattleScene.markerY = toInt(a[2]);
            }
        } else if (c.equals("log")) {
            byte id = (byte) toInt(a[2]);
            if (a[1].equals("2")) {
                // Moving to tab two removes every copy of the id from tab one and appends it to
                // tab two, even if it is already there.
                GameEngine.tabOneIds = without(GameEngine.tabOneIds, id);
                GameEngine.tabTwoIds = with(GameEngine.tabTwoIds, id);
            } else {
                GameEngine.tabOneIds = with(GameEngine.tabOneIds, id);
            }
        } else if (c.equals("rest")) {
            BattleScene.inTransition = true;
            CardLayout.startRestTransition();
            wait = W_EVENT;
        } else if (c.equals("noenc")) {
            Inventory.noEncounterUnlocked = true;
        } else if (c.equals("warp")) {
            // warp, shop, sell, fuse, enchant, mall, credits and ending set no wait, so run goes
            // straight on to the following lines after opening their page.
            GameEngine.mapId = (short) toInt(a[1]);
            GameEngine.playerX = (short) toInt(a[2]);
            GameEngine.playerY = (short) toInt(a[3]);
            GameEngine.direction = (byte) toInt(a[4]);
            GameEngine.transitioning = true;
            CardLayout.setPage((byte) 14);
        } else if (c.equals("shop")) {
            // IDS is a comma list of numbers, narrowed to short.
            String[] s = split(a[2], ",");
            short[] ids = new short[s.length];
            for (int i = 0; i < s.length; i++) {
                ids[i] = (short) toInt(s[i]);
            }
            if (a[1].equals("i")) {
                ui.setShopItems(ids);
            } else {
                ui.setShopEquipment(ids);
            }
            CardLayout.setPage((byte) 38);
        } else if (c.equals("sell")) {
            if (a[1].equals("i")) {
                ui.showSellItems();
            } else {
                ui.showSellEquipment();
            }
        } else if (c.equals("fuse")) {
            // Cursor and scroll are reset so the fusion list opens at its top.
            CardLayout.modeLevel = toInt(a[1]);
            ui.listCursor = 0;
            ui.scrollOffset = 0;
            CardLayout.setPage((byte) 60);
        } else if (c.equals("enchant")) {
            CardLayout.openEnchantPage();
        } else if (c.equals("mall")) {
            CardLayout.setPage((byte) 46);
        } else if (c.equals("tutor")) {
            ui.runTutor(toInt(a[1]));
        } else if (c.equals("credits")) {
            // Credit lines are separated by | in the text after the command word.
            CardLayout.credits = split(rest(line, 1), "|");
            CardLayout.creditsDone = false;
            CardLayout.setPage((byte) 25);
        } else if (c.equals("ending")) {
            GameEngine.eventPending = true;
            CardLayout.setPage((byte) 14);
        } else {
            // Any unknown word, "end" included, stops the script.
            stop();
        }
    }

    static void give(String[] a) {
        // a[1] selects the store; anything other than item, quest or equip is taken as a gem, with
        // a[3..5] as level, grade and count.
        String k = a[1];
        int id = toInt(a[2]);
        if (k.equals("item")) {
            GameEngine.addItem(GameEngine.itemBag, GameEngine.itemDefs, id, toInt(a[3]), true);
        } else if (k.equals("quest")) {
            GameEngine.addItem(GameEngine.questItems, GameEngine.questItemDefs, id, toInt(a[3]), true);
        } else if (k.equals("equip")) {
            GameEngine.addEquip(id, true);
        } else {
            GameEngine.addGem(id, toInt(a[3]), toInt(a[4]), toInt(a[5]), true);
        }
    }

    static byte[] with(byte[] ids, byte id) {
        // Always copies into a new array one element longer; a null list counts as empty, and
        // duplicates are not checked.
        int n = ids == null ? 0 : ids.length;
        byte[] r = new byte[n + 1];
        if (n > 0) {
            System.arraycopy(ids, 0, r, 0, n);
        }
        r[n] = id;
        return r;
    }

    /** The list without id; null when nothing is left. */
    static byte[] without(byte[] ids, byte id) {
        // Rebuilds the list through with, one element at a time, dropping every copy of id and
        // keeping the order: {3,5,3} without 3 gives {5}, and {3} gives null.
        byte[] r = null;
        for (int i = 0; ids != null && i < ids.length; i++) {
            if (ids[i] != id) {
                r = with(r, ids[i]);
            }
        }
        return r;
    }
}
