/*
 * Boots the game once in MicroEmulator's headless host and then moves it forward only by painting
 * frames onto an offscreen image, so each test sets the timing exactly. The static game and g are
 * shared by every subclass and test, and boot returns early once game is set, so every helper acts
 * on one running game. Keys go in through keyPressed and keyReleased with frames painted around
 * them, and the page reached is read from CardLayout.state.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Test harness: starts GameMIDlet in MicroEmulator's headless host (memory record store), stops
 * its frame thread and then drives CardLayout itself, a painted frame at a time.
 */
abstract class Play {
    static CardLayout game;
    static Graphics g;

    static void boot() throws Exception {
        if (game != null) {
            return;
        }
        org.microemu.app.Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
        // The MIDlet's own frame loop is turned off before CardLayout.instance is taken, and the
        // pause gives it time to stop, so only the test paints frames from here on.
        GameMIDlet.running = false;
        Thread.sleep(300);
        game = CardLayout.instance;
        g = Image.createImage(240, 320).getGraphics();
    }

    static void frames(int n) {
        for (int i = 0; i < n; i++) {
            game.paint(g);
        }
    }

    /** Presses and releases a key, with frames between, as a player would. */
    static void press(int key) {
        // Each press costs six frames. The release comes one frame after the press, so the game
        // sees the key held for exactly one frame.
        frames(4);
        game.keyPressed(key);
        frames(1);
        game.keyReleased(key);
        frames(1);
    }

    static void press(int key, int times) {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Paints frames until the page is reached; fails after max frames. */
    static void until(int page, int max) {
        // This stops as soon as the page is current. With max 1 it paints at most one frame, so it
        // mostly checks that the page has already been reached.
        for (int i = 0; i < max && CardLayout.state != page; i++) {
            game.paint(g);
        }
        org.junit.Assert.assertEquals("page", page, CardLayout.state);
    }

    /** From the start page through the loading pages and the sound prompt to the title (2). */
    static void toTitle() throws Exception {
        boot();
        press(-5);
        until(-2, 200);
        press(-5);
        until(2, 200);
    }

    /** Title entry 0 (booting to the title first), then fire through the opening dialogs until the player walks the map (7). */
    static void newGame() throws Exception {
        if (game == null) {
            toTitle();
        }
        while (CardLayout.cursor != 0) {
            press(-3);
        }
        press(-5);
        // Both checks are needed, because page 7 can be current while a dialog still keeps input
        // off. After 60 presses the loop gives up and the until below fails.
        for (int i = 0; i < 60 && (CardLayout.state != 7 || !Flags.inputEnabled); i++) {
            press(-5);
        }
        until(7, 1);
    }

    /** Holds a direction key for n frames: the player walks 4 px a frame. */
    static void walk(int key, int n) {
        frames(2);
        game.keyPressed(key);
        frames(n);
        game.keyReleased(key);
        frames(1);
    }

    /** Fires through dialogs and messages until the player may walk again (never once he may). */
    static void settle() {
        frames(2);
        // Fire goes in every fifth frame, straight through keyPressed and keyReleased without
        // press's extra frames. If the player can already walk, the loop never runs and no key is
        // sent.
        for (int i = 0; i < 300 && (CardLayout.state != 7 || !Flags.inputEnabled || CardLayout.paused); i++) {
            if (i % 5 == 4) {
                game.keyPressed(-5);
                game.keyReleased(-5);
            }
            frames(1);
        }
        org.junit.Assert.assertTrue(Flags.inputEnabled && !CardLayout.paused);
        until(7, 1);
    }

    /** The text of the message box that is up; a key sends it off. */
    static String message() {
        org.junit.Assert.assertTrue("message", CardLayout.paused);
        // The text is read before the fire press that sends the box off, and the eight frames
        // after it let the box go.
        String s = new String(CardLayout.messageGlyphs[0]);
        press(-5);
        frames(8);
        return s;
    }
}
