import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class CardLayout extends Canvas {
    public static int lineHeight;
    static final int colorNone = 0;
    static final int baseIndex = 0;
    protected static final byte STATE_NEW_SCREEN = 2;
    protected static final byte KIND_HEADER = 5;
    protected static final byte STATE_COMPLETE = 16;
    protected static final byte KIND_LOCK = -50;
    static byte currentPage;
    static byte lastPage;
    static int cursor;
    GameEngine gameData;
    static CardLayout instance;
    byte menuIndex;
    public static String[] credits;
    static boolean dirty;
    byte[] cursorSteps;
    byte cursorRow;
    static byte animDelay;
    public static boolean fullScreen;
    final byte minValue;
    final byte maxValue;
    final byte lowValue;
    final byte highValue;
    final byte maxPanel;
    final byte baseValue;
    short[][] layoutMain;
    short[][] layoutSkill;
    short[][] layoutItem;
    short[][] layoutSpell;
    short[][] layoutHelp;
    short[][] layoutTalent;
    String[] helpTexts;
    short cursorX;
    short bonusPoints2;
    short markX;
    short markY;
    short activeSlot;
    short moveY;
    int frameTick;
    static final byte exitMode = 3;

    static {
        CardLayout.lineHeight = 18;
        // Both pages start at -5, so the first setPage records -5 as the previous page.
        CardLayout.currentPage = -5;
        CardLayout.lastPage = -5;
        CardLayout.cursor = 0;
        CardLayout.animDelay = 15;
        CardLayout.fullScreen = false;
    }

    public CardLayout() {
        this.cursorSteps = new byte[] { 1, 2, 3, 4 };
        this.minValue = 0;
        this.maxValue = 1;
        this.lowValue = 2;
        this.highValue = 3;
        this.maxPanel = 4;
        this.baseValue = 5;
        this.layoutMain = new short[][] { { 5, 1 }, { 0, 113, 29 }, { 1, 0, 1 }, { 0, -1, -1 }, { 1, 1, 1 }, { 3, 10, 54 }, { 1, 2, 1 }, { 3, 63, 54 }, { 1, 3, 1 }, { 3, 116, 54 }, { 1, 4, 1 }, { 3, -1, -1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 2, 1 }, { 1, 5, 1 }, { 2, 1 }, { 0, 10, 54 }, { 1, 6, 1 } };
        this.layoutSkill = new short[][] { { 5, 1 }, { 0, 62, 37 }, { 1, 7, 1 }, { 0, -1, -1 }, { 2, 4 }, { 2, 1 }, { 0, 121, 99 }, { 1, 8, 1 }, { 2, 1 }, { 1, 9, 1 }, { 1, 24, 1 }, { 1, 36, 1 }, { 1, 35, 1 } };
        this.layoutItem = new short[][] { { 0, 60, 80 }, { 1, 10, 1 }, { 0, 60, 37 }, { 1, 11, 1 }, { 0, 106, 80 }, { 1, 12, 1 }, { 0, 60, 125 }, { 1, 13, 1 }, { 0, 18, 80 }, { 1, 14, 1 }, { 0, -1, -1 }, { 1, 15, 1 }, { 2, 2 }, { 2, 4 }, { 2, 1 }, { 2, 1 }, { 2, 4 }, { 2, 4 } };
        this.layoutSpell = new short[][] { { 1, 16, 1 }, { 1, 17, 1 }, { 2, 2 }, { 2, 4 }, { 2, 1 }, { 2, 1 }, { 0, 102, 111 }, { 1, 18, 1 }, { 0, -1, -1 }, { 1, 19, 1 } };
        this.layoutHelp = new short[][] { { 1, 20, 0 }, { 0, 150, 218 }, { 1, 21, 0 }, { 2, 1 }, { 2, 4 }, { 0, 120, 3 }, { 1, 22, 1 }, { 0, -1, -1 }, { 1, 23, 1 } };
        this.layoutTalent = new short[][] { { 5, 1 }, { 1, 25, 1 }, { 0, 49, 117 }, { 1, 26, 1 }, { 0, -1, -1 }, { 2, 4 }, { 1, 27, 1 }, { 2, 4 }, { 2, 3 }, { 0, 75, 117 }, { 1, 28, 1 }, { 0, -1, -1 }, { 2, 4 }, { 1, 29, 1 }, { 2, 4 }, { 2, 1 }, { 0, 62, 144 }, { 1, 30, 1 }, { 0, -1, -1 }, { 4, 87, 92 }, { 1, 31, 1 }, { 0, 62, 53 }, { 1, 32, 1 }, { 1, 33, 1 }, { 1, 34, 1 } };
        this.helpTexts = new String[] { "\u8fd9\u91cc\u662f\u4eba\u7269\u5c1a\u672a\u5206\u914d\u7684#B\u6f5c\u80fd\u70b9#A\uff0c\u4eba\u7269\u5728\u5347\u7ea7\u65f6\u53ef\u81ea\u52a8\u83b7\u5f97#B1#A\u70b9\uff0c\u4e5f\u53ef\u4ee5\u901a\u8fc7\u4f7f\u7528\u7279\u6b8a\u9053\u5177#B\u6f5c\u80fd\u679c#A\u6765\u83b7\u5f97\u3002", "\u6bcf\u4e2a\u89d2\u8272\u90fd\u6709#B3\u4e2a#A\u5929\u8d4b\u7cfb\uff0c\u4ed6\u4eec\u5206\u522b\u662f\uff1a", "#B\u5355\u653b#A\u7cfb:\u53ef\u7531\u6b64\u4e60\u5f97\u5f3a\u5927\u7684#B\u5355\u4f53\u653b\u51fb#A\u6280\u80fd\u3002", "#B\u7fa4\u653b#A\u7cfb:\u53ef\u7531\u6b64\u4e60\u5f97#B\u7fa4\u4f53\u4f24\u5bb3#A\u6027\u6280\u80fd\u3002", "#B\u8f85\u52a9#A\u7cfb:\u53ef\u7531\u6b64\u4e60\u5f97#B\u8f85\u52a9#A\u3001#B\u6062\u590d#A\u7c7b\u6280\u80fd\u3002", "\u6bcf\u4e2a\u7cfb\u6709#B5\u5c42#A\u5929\u8d4b\uff0c\u7531\u4e0a\u81f3\u4e0b\uff0c\u63d0\u5347\u6bcf\u5c42\u5929\u8d4b\u6240\u9700\u7684\u6f5c\u80fd\u70b9\u4f1a#B\u9010\u5c42\u589e\u591a\u3002", "\u63d0\u5347\u5929\u8d4b\u9700\u8981#B\u7531\u4e0a\u81f3\u4e0b#A\u9010\u5c42\u63d0\u5347\uff0c#B\u5929\u8d4b\u540e\u9762\u7684\u6570\u5b57#A\u8868\u793a\u8be5\u5929\u8d4b\u9700\u8981#B\u63d0\u5347\u7684\u6b21\u6570#A\u3002", "\u56db\u76f8\u7384\u4eea\u76d8\u4e0a\u53ef\u4ee5\u540c\u65f6\u88c5\u59074\u4ef6\u6cd5\u5668,\u6309\u786e\u5b9a\u952e\u8fdb\u5165\u6cd5\u5668\u9009\u62e9\u754c\u9762\u3002", "\u6cd5\u5668\u5206\u4e3a#B\u88ab\u52a8\u6cd5\u5b9d#A\u548c#B\u4e3b\u52a8\u6cd5\u5b9d#A2\u7c7b\uff0c#B\u88ab\u52a8\u6cd5\u5b9d#A\u88c5\u5907\u5373\u53ef\uff0c\u65e0\u9700\u4f7f\u7528\u3002", "#B\u4e3b\u52a8\u6cd5\u5b9d#A\u88c5\u5907\u4e4b\u540e\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u9009\u62e9#B\u5668#A\u8fdb\u884c\u4f7f\u7528", "\u9009\u62e9#B\u653b#A\u6307\u4ee4\uff0c\u4f7f\u7528\u666e\u901a\u653b\u51fb\u653b\u51fb\u654c\u4eba\u3002", "\u9009\u62e9#B\u5546#A\u6307\u4ee4\uff0c\u53ef\u4ee5\u5728\u6218\u6597\u4e2d\u8d2d\u4e70\u836f\u7269\u3002", "\u9009\u62e9#B\u7269#A\u6307\u4ee4\uff0c\u5728\u6218\u6597\u4e2d\u4f7f\u7528\u836f\u7269\u3002", "\u9009\u62e9#B\u5668#A\u6307\u4ee4\uff0c\u796d\u8d77\u6cd5\u5668\u5bf9\u654c\u4eba\u9020\u6210\u4f24\u5bb3\u3002", "\u9009\u62e9#B\u6280#A\u6307\u4ee4\uff0c\u4f7f\u7528\u6280\u80fd\u653b\u51fb\u654c\u4eba\u3002", "\u4e0b\u9762\u662f\u6280\u80fd\u6f14\u793a\uff0c", "\u9700\u8981#B\u6ce8\u610f#A\u7684\u662f\uff0c\u6e38\u620f\u4e2d\u67d0\u4e9b\u6280\u80fd\u5728\u4f7f\u7528\u540e\u9700\u8981#B\u7b49\u5f85\u4e00\u6bb5\u65f6\u95f4#A\u624d\u80fd\u4f7f\u7528\u3002", "\u4f8b\u5982\u521a\u521a\u4f7f\u7528\u7684#B\u5e7b\u6708\u65a9\uff0c", "\u6280\u80fd\u540e\u9762\u7684#B\u6f0f\u6597\u56fe\u6807#A\u8868\u793a\u8be5\u6280\u80fd\u6682\u65f6\u65e0\u6cd5\u4f7f\u7528\uff0c#B\u6f0f\u6597\u540e\u9762\u7684\u6570\u5b57#A\u8868\u793a\u9700\u8981\u7b49\u5f85\u7684\u56de\u5408\u3002", "\u90a3\u4e48\u4e0b\u9762\u5c1d\u8bd5\u7528\u5176\u4ed6\u7684\u6280\u80fd\u8fdb\u884c\u653b\u51fb\u5427!", "\u88c5\u5907\u4e3b\u52a8\u6cd5\u5b9d\u540e\uff0c\u754c\u9762\u4e0a\u4f1a\u51fa\u73b0\u4e00\u4e2a\u7403\u4f53\uff0c", "\u4e0a\u9762\u7684\u6570\u5b57\u8868\u793a\u56db\u76f8\u7384\u4eea\u76d8\u6240\u805a\u96c6\u7684#B\u7075\u6c14#A,\u4f7f\u7528\u6cd5\u5b9d\u65f6\u9700\u8981\u6d88\u8017\u7075\u6c14\uff0c#B\u7075\u6c14#A\u6bcf\u56de\u5408\u4f1a\u589e\u52a0\u4e00\u70b9\uff0c\u4e0a\u9650\u4e5d\u70b9\u3002", "\u8fd9\u4e2a\u6570\u5b57\u8868\u793a\u4f7f\u7528\u8be5\u6cd5\u5b9d\u6240\u9700\u7684#B\u7075\u6c14\u70b9\u6570\u3002", "\u9002\u65f6\u7684\u4f7f\u7528\u6cd5\u5b9d\u5c06\u4f1a\u4f7f\u6218\u6597\u66f4\u4e3a\u8f7b\u677e!", "\u6bcf\u79cd\u6cd5\u5b9d\u7684\u7528\u9014#B\u5404\u4e0d\u76f8\u540c#A\uff0c\u88c5\u5907\u4e0d\u540c\u7684\u6cd5\u5b9d\u53ef\u4ee5\u4f53\u9a8c\u4e0d\u540c\u7684\u6e38\u620f\u4e50\u8da3!", "\u6e38\u620f\u4e2d\u6240\u6709\u7684\u88c5\u5907\u90fd\u53ef\u4ee5\u7ecf\u8fc7#B\u9644\u9b42#A\u53d8\u7684#B\u66f4\u4e3a\u5f3a\u5927#A\uff0c\u9009\u7528\u4e0d\u540c\u7684\u7cbe\u9b44\u53ef\u4ee5\u6253\u9020\u51fa\u5b8c\u5168#B\u4e2a\u6027\u5316#A\u7684\u88c5\u5907\u751a\u81f3\u662f#B\u795e\u5668#A!", "\u60f3\u8981\u9644\u9b42\uff0c\u9996\u5148\u4fbf\u662f#B\u9009\u62e9\u88c5\u5907\uff0c", "\u8fd9\u91cc\u5217\u51fa\u7684\u662f#B\u5305\u88f9\u91cc\u7684\u88c5\u5907#A\uff0c\u6240\u4ee5#B\u5df2\u88c5\u5907#A\u7684\u5fc5\u987b\u5148\u884c#B\u5378\u4e0b#A\u624d\u53ef\u4ee5\u8fdb\u884c\u9644\u9b42\uff0c\u8fd9\u4e00\u70b9\u9700\u8981\u6ce8\u610f!", "\u5176\u6b21\uff0c#B\u9009\u62e9\u7cbe\u9b44\uff0c", "\u6bcf\u79cd\u88c5\u5907#B\u53ef\u9644\u9b42\u7684\u7cbe\u9b44#A\u5404\u4e0d\u76f8\u540c\u3002\u9009\u5b8c\u88c5\u5907\u4e4b\u540e\u7cfb\u7edf\u4f1a\u81ea\u52a8\u5217\u51fa\u53ef\u9644\u9b42\u7684\u7cbe\u9b44\u3002", "\u70b9\u51fb#B\u9644\u9b42#A\uff0c\u9009\u62e9\u786e\u5b9a\u4e4b\u540e\uff0c", "\u4f1a\u51fa\u73b0\u4e00\u4e2a\u4e0a\u5347\u7684\u6c14\u69fd\uff0c\u5b83\u8868\u793a\u5f53\u524d\u7089\u4e2d\u7684#B\u706b\u5019#A\uff0c\u706b\u5019\u4f1a#B\u9010\u6e10\u5347\u9ad8\uff0c", "\u5f53\u706b\u5019\u5230\u8fbe\u8fd9\u91cc\u65f6\u8868\u793a#B\u706b\u5019\u6b63\u597d#A\uff0c\u8fd9\u65f6\u70b9\u51fb\u786e\u5b9a\u4fbf\u4f1a\u8fbe\u5230#B\u5b8c\u7f8e#A\u9644\u9b42\u3002\u5426\u5219\uff0c\u706b\u5019\u8fc7\u9ad8\u6216\u8fc7\u4f4e\u90fd\u5c06\u4f7f\u88c5\u5907\u635f\u5931#B\u989d\u5916\u7684\u8574\u7075\u3002", "\u5f53\u88c5\u5907\u7684\u8574\u7075#B\u5c0f\u4e8e0#A\u65f6\uff0c\u88c5\u5907\u4fbf\u4f1a\u88ab#B\u6467\u6bc1#A\uff0c\u8fd9\u4e00\u70b9\u5207\u8bb0\u3002", "\u90a3\u4e48\uff0c\u4e0b\u9762\u5c31\u6765\u8bd5\u8bd5\u5427\uff01", "\u4e0b\u9762\u5c31\u5148\u5c06#B\u767d\u8292#A\u88c5\u5907\u4e0a\u5427\u3002", "\u53e6\u5916\uff0c\u5927\u90e8\u5206\u6cd5\u5b9d\u9700\u8981\u901a\u8fc7#B\u5267\u60c5\u83b7\u5f97#A\uff0c\u5c11\u6570\u6cd5\u5b9d\u53ef\u4ee5\u5728\u53f3\u952e#B\u5546\u57ce#A\u4e2d\u8d2d\u4e70\u3002" };
        this.cursorX = -1;
        this.bonusPoints2 = -1;
        this.markX = -1;
        this.markY = -1;
        this.activeSlot = -1;
        this.moveY = -1;
        this.setFullScreenMode(true);
        // instance is assigned before GameEngine is built and Hud.init runs, so code they run that
        // reads CardLayout.instance sees this object.
        instance = this;
        this.gameData = new GameEngine();
        Hud.init();
    }

    void drawPleaseWait() {
        GameEngine gameData = this.gameData;
        GameEngine.setOffset(0, 10);
        Renderer.drawText((byte) 4, "\u8bf7\u7a0d\u540e", Viewport.originX + 120, Viewport.originY + 160, 33, 16777215, 10);
        // The page changes on the second call, so the wait text is drawn for at least one frame
        // first.
        if (++CardLayout.cursor >= 2) {
            setPage(this.menuIndex);
        }
    }

    public static void drawReturnPrompt(final Graphics graphics) {
        graphics.setColor(0);
        // Clears a fixed 240 by 320 area and centres text at 120, 160; anchor 17 is TOP | HCENTER.
        graphics.fillRect(0, 0, 240, 320);
        graphics.setColor(16777215);
        graphics.drawString("\u662f\u5426\u8fd4\u56de\u4e3b\u83dc\u5355", 120, 160, 17);
        Hud.drawSoftKeys("\u662f", 16711680, "\u5426", 65280);
    }

    public static void setPage(final byte b) {
        CardLayout.cursor = 0;
        // lastPage must be saved before currentPage is overwritten; onPageChange runs after both
        // are updated and the cursor is reset.
        CardLayout.lastPage = CardLayout.currentPage;
        CardLayout.currentPage = b;
        CardLayout.fullScreen = false;
        onPageChange();
    }

    public void resetView() {
        GameEngine.setOffset(0, 0);
    }

    private void drawCredits(final int n, final int n2) {
        Renderer.drawRect((byte)1, n, n2, 240, 320, true, 20, 0, 0);
        final int n3 = 0;
        if (CardLayout.credits != null) {
            Renderer.drawRect((byte)1, n, n2, 240, n3 + 20, true, 20, 0, 10);
            Renderer.drawRect((byte)1, n, n2 + 320 - 10, 240, 30, true, 20, 0, 10);
            // Text scrolls 2 pixels per frame, so the cursor reaching credits.length * 25 / 2
            // means the block has moved credits.length * 25 pixels; 10 lines need 125 frames.
            final int length = CardLayout.credits.length * 25 / 2;
            for (int i = 0; i < CardLayout.credits.length; ++i) {
                // Lines are 23 pixels apart and start 20 pixels below the bottom of the screen,
                // then rise by cursor * 2.
                Renderer.drawOutlinedText((byte) 4, CardLayout.credits[i], n + 120, n2 + 320 + 20 + i * 23 - CardLayout.cursor * 2, 33, 0, 16775337, 2);
            }
            ++CardLayout.cursor;
            if (CardLayout.cursor >= length) {
                // dirty is static and is not cleared here, so once set the skip label stays for
                // every later draw.
                CardLayout.dirty = true;
            }
        }
        // When credits is null the cursor does not advance, so the skip label shows only if dirty
        // was already set.
        if (CardLayout.dirty) {
            Renderer.drawText((byte) 4, "\u8df3\u8fc7", n + 12, n2 + 320 - 10 + lineHeight / 2, 36, 16777215, 20);
        }
    }

    private void drawSoundPrompt(final Graphics graphics) {
        drawBackground(graphics, 0);
        // Anchor 1 | 0x20 is HCENTER | BOTTOM, so the text ends just above the screen centre.
        Renderer.drawText((byte) 4, (new String[] { "\u8981\u6253\u5f00\u58f0\u97f3\u5417\uff1f" })[0], Viewport.originX + 120, Viewport.originY + 160, 1 | 0x20, 16777215, 50);
        drawSoftKeyLabels("\u786e\u5b9a", "\u53d6\u6d88");
    }

    // Draws the image in strips of n2 pixels, each strip showing at most v * n3 pixels of itself.
    private void drawWipe(final short n, final boolean b, final int n2, final int n3, final int v, final int n4, final int n5, final int n6) {
        final int m = Renderer.getImage(n).getWidth();
        final int n7 = Renderer.getImage(n).getHeight();
        if (b) {
            // Strip count rounds up so a partial last strip is still drawn; width 100 with
            // 30-pixel strips gives (100 + 29) / 30 = 4 strips, the last starting at 90.
            final int n8 = (m + n2 - 1) / n2;
            for (int i = 0; i < n8; ++i) {
                // Each strip shows min(v * n3, n2) pixels from its own left edge, so the wipe
                // grows with v * n3 and stops at the full strip; with v = 2, n3 = 5 and n2 = 30,
                // 10 of every 30 columns show.
                Renderer.drawRegion(n, n4 + n2 * i, n5, n2 * i, 0, Math.min(v * n3, n2), n7, 20, (byte)0, n6);
            }
        }
        else {
            // Same rounding-up as the horizontal case, applied to the image height.
            final int n9 = (n7 + n2 - 1) / n2;
            for (int j = 0; j < n9; ++j) {
                Renderer.drawRegion(n, n4, n5 + n2 * j, 0, n2 * j, m, Math.min(v * n3, n2), 20, (byte)0, n6);
            }
        }
    }

    private void drawMainScreen(final Graphics graphics) {
        Viewport.setView(0, 0);
        GameEngine gameData = this.gameData;
        GameEngine.setOffset(0, 0);
        Renderer.drawImage(228, Viewport.originX, Viewport.originY, 20, (byte)0, 0);
        final int n = 120;
        final int n2 = 299;
        Renderer.drawImage(197, n - 53, n2 - 12, 20, (byte)0, 10);
        // The cursor indexes an eight-entry table and must stay in 0 to 7; each entry selects a
        // 15-pixel row of the source image.
        Renderer.drawRegion(209, n - 40, n2 - 8, 0, (new byte[] { 1, 0, 6, 2, 3, 4, 5, 7 })[CardLayout.cursor] * 15, 80, 15, 20, (byte)0, 10);
        // tick % 8 / 4 is only 0 or 1, so only the first two entries are used and the two arrows
        // move 1 pixel apart and back every four ticks. A negative tick gives index -1 and throws.
        final byte b = new byte[] { 0, 1, 2, 1 }[GameMIDlet.tick % 8 / 4];
        Renderer.drawImage(210, n - 53 - 15 - b, n2 - 13, 20, (byte)0, 10);
        Renderer.drawImage(210, n + 53 - 15 + b, n2 - 13, 20, (byte)1, 10);
        this.drawEmpty();
    }

    private void drawEmpty() {
    }

    private void drawExiting(final int n, final int n2) {
        this.resetView();
        final int n3 = 50;
        final int n4 = 148;
        drawScrollBarEnd((short)329, Skin.panelFrame, n + n3, n2 + n4, 140, 24, 2631462, 1);
        Renderer.drawText((byte) 4, "\u6b63\u5728\u9000\u51fa\u6e38\u620f", n + n3 + 70, n2 + n4 + 12, 33, 16777215, 2);
        // Quits once the cursor passes 10, on the eleventh call after setPage reset it to 0.
        if (++CardLayout.cursor > 10) {
            GameMIDlet.quit();
        }
    }

    private void drawOptionList(final int n, final int n2, final int n3) {
        this.resetView();
        final int n4 = n + 32;
        final int n5 = n2 + 58;
        this.drawOptionHeader(n4, n5, n3);
        this.drawDivider(n5 + 2, 8, n3, 80);
        final int n6 = n + 120;
        final int n7 = n5 + 44;
        for (int i = 0; i < this.cursorSteps.length; ++i) {
            // The selected button is widened from 80 to 88 and kept centred on n6.
            final int n8 = (i == CardLayout.cursor) ? 88 : 80;
            drawButtonFrame((short)163, Skin.buttonFrame, n6 - n8 / 2, n7 + 23 * i, n8, n3);
            // The selected row takes a 56-pixel source region at x 49 and the others a 49-pixel
            // region at x 0; cursorSteps[i] picks the 14-pixel label row.
            Renderer.drawRegion(31, n6, n7 + 3 + 23 * i, (i == CardLayout.cursor) ? 49 : 0, 14 * this.cursorSteps[i], (i == CardLayout.cursor) ? 56 : 49, 14, 17, (byte)0, n3);
        }
        this.drawArrows(n, n2, 0, 1, true);
    }

    public void drawTitle(final String s) {
        // With lineHeight 18 the title top sits at originY + 10.
        Renderer.drawText((byte) 4, s, Viewport.originX + 120, Viewport.originY + 19 - lineHeight / 2, 17, 13355979, 9999);
    }

    void drawHpMpBars(final Fighter fighter, final int n, final int n2, final int n3) {
        Renderer.drawRatio(fighter.hp, fighter.maxHp, 223, n + 18, n2 + 7, 0, n3);
        Renderer.drawRatio(fighter.mp, fighter.maxMp, 223, n + 18, n2 + 19, 0, n3);
        // Bar width is hp * 38 / maxHp, so hp 50 of 200 gives 9 pixels; a maxHp of zero throws
        // ArithmeticException, and the mana bar has the same rule for maxMp.
        Renderer.drawRect((byte)1, n, n2 + 7, fighter.hp * 38 / fighter.maxHp, 3, true, 20, 12716801, n3);
        Renderer.drawRect((byte)1, n, n2 + 19, fighter.mp * 38 / fighter.maxMp, 3, true, 20, 4341696, n3);
        for (int i = 0; i < 2; ++i) {
            // The outlines are 37 wide and 12 pixels apart, matching the two bars at n2 + 7 and n2
            // + 19.
            Renderer.drawRect((byte)1, n, n2 + i * 12 + 7, 37, 2, false, 20, 0, n3);
        }
    }

    // Fills the panel, then draws its tiled edges and the four corners from the frame pieces.
    static void drawScrollBarEnd(final short n, final byte[][] array, final int n2, final int n3, final int n4, final int n5, final int n6, final int n7) {
        // The fill is inset by the edge piece thickness on each side so the edges drawn next sit
        // over the border rather than the fill.
        Renderer.drawRect((byte)1, n2 + array[2][2], n3 + array[1][3], n4 - array[2][2] * 2, n5 - array[1][3] * 2, true, 20, n6, n7);
        // Tiles cover the width between the two corners, rounded up; width 140, corner width 8 and
        // tile width 16 give (140 - 16 + 15) / 16 = 8 tiles. The tile width must not be zero.
        for (int n8 = (n4 - array[0][2] * 2 + array[1][2] - 1) / array[1][2], i = 0; i < n8; ++i) {
            Renderer.drawPiece(n, n2 + array[0][2] + i * array[1][2], n3, array[1], 20, (byte)0, n7);
            // With anchor 36 (bottom-left) at n3 + n5 - 1, the bottom edge ends on the panel's
            // last pixel row.
            Renderer.drawPiece(n, n2 + array[0][2] + i * array[1][2], n3 + n5 - 1, array[1], 36, (byte)2, n7);
        }
        for (int n9 = (n5 - array[0][3] * 2 + array[2][3] - 1) / array[2][3], j = 0; j < n9; ++j) {
            Renderer.drawPiece(n, n2, n3 + array[0][3] + j * array[2][3], array[2], 20, (byte)0, n7);
            // Anchor 24 (top-right) at n2 + n4 - 1 puts the right edge flush with the panel's last
            // pixel column.
            Renderer.drawPiece(n, n2 + n4 - 1, n3 + array[0][3] + j * array[2][3], array[2], 24, (byte)1, n7);
        }
        // Corners are drawn after the edges so they cover any tile that runs past the edge span.
        Renderer.drawPiece(n, n2, n3, array[0], 20, (byte)0, n7);
        Renderer.drawPiece(n, n2 + n4 - 1, n3, array[0], 24, (byte)1, n7);
        Renderer.drawPiece(n, n2, n3 + n5 - 1, array[0], 36, (byte)2, n7);
        Renderer.drawPiece(n, n2 + n4 - 1, n3 + n5 - 1, array[0], 40, (byte)3, n7);
    }

}
