/*
 * Runs the game on its own thread, which repaints the single CardLayout canvas and waits for the
 * paint about every 66 ms, sleeping whatever is left of each period. startApp makes the canvas
 * only once and starts the thread only while it is not running, so a resume after pauseApp keeps
 * the same game and loop. destroyApp and quit clear running, which ends the loop after its current
 * frame. exit only switches to page 17, whose frames call quit later. Link requests read an
 * application property and hand it to platformRequest, ignoring a missing property or a failed
 * request.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the CardLayout canvas and repaints it about 15 times a second. The more-games
 * links are the application properties More-Games-URL and Game-URL-0 .. Game-URL-3.
 */
public final class GameMIDlet extends MIDlet implements Runnable {
    static GameMIDlet instance;
    /** Frames painted so far (advanced by Ticker.tick), never negative. */
    static int frameCount;
    static boolean running;

    protected void startApp() {
        instance = this;
        // Only the first start builds the canvas; later starts show the same instance again.
        if (CardLayout.instance == null) {
            new CardLayout();
        }
        Display.getDisplay(this).setCurrent(CardLayout.instance);
        if (!running) {
            running = true;
            new Thread(this).start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            CardLayout.instance.repaint();
            CardLayout.instance.serviceRepaints();
            // Whatever remains of the 66 ms frame becomes the sleep. A frame that took 20 ms
            // sleeps 46 ms; one that took 80 ms still sleeps 1 ms, so the thread always yields.
            long rest = 66 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Shows page 17 (正在退出游戏), which calls quit() after its frames. */
    static void exit() {
        CardLayout.setPage((byte) 17);
    }

    static void quit() {
        running = false;
        instance.notifyDestroyed();
    }

    void openMoreGames() {
        request("More-Games-URL");
    }

    /** index 0..3: the games of the more-games page. */
    void openGame(int index) {
        request("Game-URL-" + index);
    }

    private void request(String property) {
        String url = getAppProperty(property);
        // A missing property opens nothing. Any exception from platformRequest is swallowed, so
        // the game keeps running.
        if (url != null) {
            try {
                platformRequest(url);
            } catch (Exception e) {
            }
        }
    }
}
