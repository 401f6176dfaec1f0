/*
 * Draws the title screen and turns its keys into a start. Fire or 5 loads the record store, the
 * SMS record and the settings, then goes straight to the boot page -4. A soft key does the same
 * loading but sets loadRequested instead, so the title shows a loading line; once loadDone is
 * true, the next draw moves to target. The more-games and exit screens share drawScreen, a black
 * 240x320 page with one centred line and optional soft-key labels.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The start page (-5) and its keys, and the more-games and exit screens (-52, -51, -50), whose
 * keys CardLayout handles.
 */
public final class KeyHandler {
    static boolean loadRequested, loadDone;
    /** The page the -5 load leads to. */
    static byte target;

    static void drawTitleScreen(Graphics g) {
        if (loadDone) {
            CardLayout.setPage(target);
            return;
        }
        if (loadRequested) {
            drawScreen(g, "载入中…", null, null);
        } else {
            drawScreen(g, "按5键开始游戏", "更多游戏", "精品推荐");
        }
    }

    /**
     * Fire boots through the loading pages -4 .. -1; the soft keys load everything here
     * (loadRequested) and then open the more-games pages 115 (left) or -52 (right).
     */
    static void handleKey(int key) {
        byte page = key == -5 || key == 53 ? (byte) -4 : key == -6 ? (byte) 115 : key == -7 ? (byte) -52 : 0;
        // Other keys are ignored, and so is every key once a soft-key load has been asked for, so
        // the loading runs only once.
        if (page == 0 || loadRequested || loadDone) {
            return;
        }
        CardLayout.initRecordStore();
        CardLayout.readSmsRecord();
        CardLayout.loadSettings();
        if (page == -4) {
            CardLayout.setPage(page);
        } else {
            target = page;
            loadRequested = true;
        }
    }

    static void drawMoreGamesScreen(Graphics g) {
        drawScreen(g, "更多精彩游戏", "进入", "返回");
    }

    static void drawExitOfferScreen(Graphics g) {
        drawScreen(g, "退出前看看更多精彩游戏？", "访问", "退出");
    }

    static void drawExitConfirmScreen(Graphics g) {
        drawScreen(g, "确定要退出游戏吗？", "返回", "退出");
    }

    private static void drawScreen(Graphics g, String line, String left, String right) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xFFFFFF);
        g.drawString(line, 120, 160, Graphics.TOP | Graphics.HCENTER);
        if (left != null) {
            Hud.drawSoftKeys(left, 0xFFF9A9, right, 0xFFF9A9);
        }
    }
}
