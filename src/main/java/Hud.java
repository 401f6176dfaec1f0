/**
 * Soft-key labels in the bottom corners of the game screen, queued above the page.
 */
public final class Hud {
    static int width, height;

    /** Takes the game screen size (BattleScene, made by the GameEngine built just before). */
    static void init() {
        // The size is read once. init must run after the BattleScene exists, and later size
        // changes are not seen.
        width = BattleScene.screenWidth;
        height = BattleScene.screenHeight;
    }

    static void drawSoftKeys(String left, int leftColor, String right, int rightColor) {
        // viewX and viewY are added so the labels stay 2 px in from the bottom corners however the
        // view scrolls.
        SpriteDrawer.drawText((byte) 4, left, BattleScene.viewX + 2, BattleScene.viewY + height - 2, 36, leftColor, BattleScene.DEPTH_TOP);
        SpriteDrawer.drawText((byte) 4, right, BattleScene.viewX + width - 2, BattleScene.viewY + height - 2, 40, rightColor, BattleScene.DEPTH_TOP);
    }
}
