import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public final class CardLayout extends Canvas {
   public static int textHeight = 18;
   public static int charWidth = CardLayout.font.stringWidth("\u732a");
   static final int COLOR_GRAY = 9474192;
   static final int COLOR_BLACK = 0;
   static final int COLOR_BROWN = 7612446;
   static final int COLOR_LIGHT_GRAY = 14144980;
   public static final int EDGE_OFFSET = -4;
   protected static final byte PAGE_3 = 3;
   protected static final byte PAGE_5 = 5;
   protected static final byte PAGE_16 = 16;
   protected static final byte PAGE_17 = 17;
   protected static final byte PAGE_27 = 27;
   protected static final byte PAGE_30 = 30;
   protected static final byte PAGE_44 = 44;
   protected static final byte PAGE_MINUS_52 = -52;
   public static int frameTick = 0;
   GameEngine engine;
   static boolean flagged;
   byte menuIndex;
   /**
    * Each value selects a 13-pixel row of the button image in drawMenuButton.
    */
   byte[] menuItems = {0, 1, 3, 4, 5, 6, 7, 8};
   /**
    * Indexed by member.job, so job must be 0 to 2.
    */
   short[] portraitImages = {191, 192, 193};
   byte equipSlot;
   int equipCursor;
   int scrollOffset;
   // indices into GameEngine.ownedEquipment; entry 0 is -1 for "unequip"
   short[] equipCandidates;
   byte tabIndex;
   int cursor2;
   Vector itemList;
   ItemEntry[] enemyArray;
   short[] slotValues;
   static byte mode;
   byte subState = 0;
   static int counter;
   static byte stepCount = 15;
   static int timer;
   static boolean dirty;
   static int offset = 0;
   static int pageIndex;
   int synthesisCost;
   boolean confirmed;
   final byte kind;
   static final byte STEP = 2;

   /**
    * Draws a horizontal bar as left cap, repeated middle pieces and a right cap, where
    * frames[n][2] is a piece's width. With caps 6 wide and middle pieces 10 wide, width 62 gives
    * (62 - 12 + 9) / 10 = 5 pieces, rounded up so no gap is left.
    */
   static void drawBar(short image, byte[][] frames, int x, int y, int width, int layer) {
      // number of middle pieces needed between the two end caps
      int count = (width - frames[0][2] * 2 + frames[1][2] - 1) / frames[1][2];

      for(int i = 0; i < count; ++i) {
         SpriteDrawer.drawFramePart(image, x + frames[0][2] + i * frames[1][2], y, frames[1], 20, (byte)0, layer);
      }

      // Caps are drawn after the middle pieces so the right cap covers any overhang from rounding
      // the count up.
      SpriteDrawer.drawFramePart(image, x, y, frames[0], 20, (byte)0, layer);
      // Anchor 24 is TOP|RIGHT, so the right cap ends at x + width - 1.
      SpriteDrawer.drawFramePart(image, x + width - 1, y, frames[0], 24, (byte)1, layer);
   }

   /**
    * Same layout as drawBar; only the transform used for the right cap differs.
    */
   static void drawBarRotated(short image, byte[][] frames, int x, int y, int width, int layer) {
      int count = (width - frames[0][2] * 2 + frames[1][2] - 1) / frames[1][2];

      for(int i = 0; i < count; ++i) {
         SpriteDrawer.drawFramePart(image, x + frames[0][2] + i * frames[1][2], y, frames[1], 20, (byte)0, layer);
      }

      SpriteDrawer.drawFramePart(image, x, y, frames[0], 20, (byte)0, layer);
      SpriteDrawer.drawFramePart(image, x + width - 1, y, frames[0], 24, (byte)3, layer);
   }

   /**
    * Panel is 176 x 204; three side strips 68 px apart cover 3 * 68 = 204 pixels of height.
    */
   void drawPanel(int x, int y, int layer) {
      SpriteDrawer.drawRect((byte)1, x, y, 176, 204, true, 20, 4868168, layer);

      for(int i = 0; i < 3; ++i) {
         SpriteDrawer.drawImage(8, x, y + 68 * i, 20, (byte)0, layer);
         SpriteDrawer.drawImage(8, x + 176, y + 68 * i, 24, (byte)1, layer);
      }

      SpriteDrawer.drawImage(208, x, y, 20, (byte)0, layer);
      SpriteDrawer.drawImage(208, x, y + 204, 36, (byte)0, layer);
   }

   private void drawPartyPanel(int x, int y, int layer) {
      prepareScreen();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanel(panelX, panelY, layer);

      for(int i = 0; i < 3; ++i) {
         drawFrameBox((short)158, UiFrames.box, panelX + 11, panelY + 17 + i * 57, 105, 56, 3618101, layer);
      }

      // Three frames are always drawn, but only actual party members are filled in, so
      // partyIndices must have at most three entries.
      for(int i = 0; i < GameEngine.partyIndices.length; ++i) {
         drawMemberCard(panelX + 11, panelY + 17 + i * 57, GameEngine.members[GameEngine.partyIndices[i]], layer);
      }

      for(int i = 0; i < menuItems.length; ++i) {
         drawMenuButton(panelX + 145, panelY + 17 + 21 * i, menuItems[i], layer, i == menuIndex);
      }

      drawPanelFooter(panelX + 53, panelY + 187, layer);
      drawSoftKeys(x, y, 0, 1, true);
   }

   void drawMenuButton(int x, int y, int item, int layer, boolean selected) {
      // The selected button is 4 pixels wider and uses the second 30-pixel column of the button
      // image.
      int halfWidth = selected ? 28 : 26;
      drawBarRotated((short)163, UiFrames.valueBar, x - halfWidth, y, halfWidth * 2, layer);
      SpriteDrawer.drawRegion(207, x - 15, y + 3, selected ? 30 : 0, item * 13, 30, 13, 20, (byte)0, layer);
   }

   void drawMemberCard(int x, int y, PartyMember member, int layer) {
      drawMemberBadge(x + 5, y + 5, member, layer);
      SpriteDrawer.drawRegion(201, x + 58, y + 6, 0, 0, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 222, 0, x + 95, y + 17, 8, 10, 1, 1, layer);
      drawMemberBars(member, x + 61, y + 22, layer);
   }

   void drawHeaderBar(int y, int title, int layer, int width) {
      int centerX = ScreenLayout.originX + 120;
      drawBar((short)164, UiFrames.headerBar, centerX - width / 2, y, width, layer);
      SpriteDrawer.drawRegion(325, centerX - 31, y + 4, 0, 15 * title, 61, 15, 20, (byte)0, layer);
   }

   private void drawMemberBadge(int x, int y, PartyMember member, int layer) {
      drawFrameBox((short)159, UiFrames.box, x, y, 52, 25, 9474192, layer);
      drawFrameBox((short)162, UiFrames.box, x, y + 24, 52, 24, 0, layer);
      // 26 is half the 52-pixel box, so the 39-wide portrait starts about half its width left of
      // centre.
      SpriteDrawer.drawRegion(13, x + 26 - 20, y + 2, member.job * 39, 0, 39, 31, 20, (byte)0, layer);
      SpriteDrawer.drawRegion(331, x + 26 - 19, y + 29, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
   }

   private void drawStatusPanel(int x, int y, PartyMember member, int layer) {
      prepareScreen();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanel(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 1, layer, 80);
      drawBar((short)165, UiFrames.labelBar, panelX + 10, panelY + 29, 62, layer);
      // Centres the 37-wide job label in the 62-wide bar: 10 + 31 - 19.
      SpriteDrawer.drawRegion(331, panelX + 10 + 31 - 19, panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
      drawFrameBox((short)166, UiFrames.box, panelX + 10, panelY + 52, 62, 61, 0, layer);
      SpriteDrawer.drawImage(portraitImages[member.job], panelX + 10 + 3, panelY + 52 + 2, 20, (byte)0, layer);
      drawBarRotated((short)163, UiFrames.valueBar, panelX + 74, panelY + 30, 92, layer);
      SpriteDrawer.drawRegion(201, panelX + 95, panelY + 33, 0, 13, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 225, 0, panelX + 128, panelY + 45, 7, 10, 1, 1, layer);
      int barsX = panelX + 74;
      int barsY = panelY + 51;
      drawFrameBox((short)158, UiFrames.box, barsX, barsY, 92, 62, 3618101, layer);

      for(int i = 0; i < 3; ++i) {
         SpriteDrawer.drawRegion(28, barsX + 3, barsY + 5 + 20 * i, 0, 13 * i, 13, 13, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(204, barsX + 17, barsY + 9 + 20 * i, 0, 0, 71, 8, 20, (byte)0, layer);
      }

      // bar fills are scaled to a width of 65 pixels
      SpriteDrawer.drawRegion(204, barsX + 20, barsY + 11, 0, 8, 65 * member.hp / member.maxHp, 4, 20, (byte)0, layer);
      SpriteDrawer.drawRegion(204, barsX + 20, barsY + 11 + 20, 0, 12, 65 * member.mp / member.maxMp, 4, 20, (byte)0, layer);
      SpriteDrawer.drawRegion(204, barsX + 20, barsY + 11 + 40, 0, 16, 65 * member.exp / member.maxExp, 4, 20, (byte)0, layer);
      SpriteDrawer.drawFraction(member.hp, member.maxHp, 223, barsX + 53, barsY + 13, 0, layer);
      SpriteDrawer.drawFraction(member.mp, member.maxMp, 223, barsX + 53, barsY + 13 + 20, 0, layer);
      SpriteDrawer.drawFraction(member.exp, member.maxExp, 223, barsX + 53, barsY + 13 + 40, 0, layer);
      int statsX = panelX + 10;
      int statsY = panelY + 115;
      drawFrameBox((short)167, UiFrames.box, statsX, statsY, 156, 75, 2631462, layer);
      byte[] statIcons = {1, 11, 0, 5, 3, 4};

      for(int i = 0; i < statIcons.length; ++i) {
         // Two-column grid filled row by row: i % 2 picks a column 72 px apart and i / 2 a row 22
         // px apart, so i = 3 lands at column 1, row 1.
         SpriteDrawer.drawImage(234, statsX + 8 + i % 2 * 72, statsY + 6 + i / 2 * 22, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(29, statsX + 8 + i % 2 * 72 + 3, statsY + 6 + i / 2 * 22 + 4, 0, statIcons[i] * 11, 23, 11, 20, (byte)0, layer);
      }

      // Values are drawn in the same row-major order as statIcons.
      SpriteDrawer.drawDigits(member.attack, 227, 0, statsX + 64, statsY + 21, 7, 10, 0, false, layer);
      SpriteDrawer.drawDigits(member.defense, 227, 0, statsX + 64 + 72, statsY + 21, 7, 10, 0, false, layer);
      SpriteDrawer.drawDigits(member.magicAttack, 227, 0, statsX + 64, statsY + 21 + 22, 7, 10, 0, false, layer);
      SpriteDrawer.drawDigits(member.magicDefense, 227, 0, statsX + 64 + 72, statsY + 21 + 22, 7, 10, 0, false, layer);
      SpriteDrawer.drawDigits(member.accuracy, 227, 0, statsX + 64, statsY + 21 + 44, 7, 10, 0, false, layer);
      SpriteDrawer.drawDigits(member.agility, 227, 0, statsX + 64 + 72, statsY + 21 + 44, 7, 10, 0, false, layer);
      SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
      drawSoftKeys(x, y, -1, 1, true);
   }

   private void drawEquipmentPanel(int x, int y, PartyMember member, int layer) {
      prepareScreen();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanel(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 2, layer, 80);
      drawBar((short)165, UiFrames.labelBar, panelX + 10, panelY + 29, 62, layer);
      SpriteDrawer.drawRegion(331, panelX + 10 + 31 - 19, panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
      drawFrameBox((short)166, UiFrames.box, panelX + 10, panelY + 52, 62, 61, 0, layer);
      SpriteDrawer.drawImage(portraitImages[member.job], panelX + 10 + 3, panelY + 52 + 2, 20, (byte)0, layer);
      drawBarRotated((short)163, UiFrames.valueBar, panelX + 74, panelY + 30, 92, layer);
      SpriteDrawer.drawRegion(201, panelX + 95, panelY + 33, 0, 13, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 225, 0, panelX + 128, panelY + 45, 7, 10, 1, 1, layer);
      int listX = panelX + 74;
      int listY = panelY + 26;
      drawFrameBox((short)158, UiFrames.box, listX, listY, 92, 93, 3618101, layer);
      byte[] slotIcons = {0, 1, 2, 2};

      // slotIcons has four entries, so a member must have at most four equipment slots; slots 2
      // and 3 share the same icon.
      for(int i = 0; i < member.equipment.length; ++i) {
         SpriteDrawer.drawRegion(114, listX + 3, listY + 4 + 22 * i, 0, 19 * slotIcons[i], 19, 19, 20, (byte)0, layer);
         drawBar(i == equipSlot ? (short)169 : (short)168, UiFrames.slotBar, listX + 23, listY + 3 + 22 * i, 66, layer);
         if (member.equipment[i][0] != -1) {
            // Subtracting half of textHeight centres the text on the row midpoint 13 px below the
            // row top.
            SpriteDrawer.drawString((byte)4, GameEngine.itemDefs[member.equipment[i][0]].name, listX + 56, listY + 13 - textHeight / 2 + 22 * i, 17, 14144980, layer);
         }
      }

      int statsX = panelX + 10;
      int statsY = panelY + 121;
      drawFrameBox((short)167, UiFrames.box, statsX, statsY, 156, 69, 2631462, layer);
      // equipSlot must be 0 to 3; slots 2 and 3 share one stat layout.
      byte[] statIcons = null;
      switch(equipSlot) {
      case 0:
         statIcons = new byte[]{1, 0, 3, 2, 10, 9};
         break;
      case 1:
         statIcons = new byte[]{11, 5, 7, 8, 6, 9};
         break;
      case 2:
      case 3:
         statIcons = new byte[]{1, 11, 0, 5, 4, 9};
         break;
      default:
         break;
      }

      for(int i = 0; i < statIcons.length; ++i) {
         SpriteDrawer.drawImage(234, statsX + 8 + i % 2 * 72, statsY + 4 + i / 2 * 21, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(29, statsX + 8 + i % 2 * 72 + 3, statsY + 4 + i / 2 * 21 + 4, 0, statIcons[i] * 11, 23, 11, 20, (byte)0, layer);
         // equipment[slot] holds the item id at [0] (-1 when empty) followed by six stat values in
         // the same order as statIcons.
         if (member.equipment[equipSlot][0] >= 0) {
            SpriteDrawer.drawDigits(member.equipment[equipSlot][i + 1], 227, 0, statsX + 64 + i % 2 * 72, statsY + 19 + i / 2 * 21, 7, 10, 0, false, layer);
         }
      }

      SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
      drawSoftKeys(x, y, 0, 1, true);
   }

   private void drawEquipSelectPanel(int x, int y, PartyMember member, int layer) {
      prepareScreen();
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanel(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 2, layer, 80);
      drawBar((short)165, UiFrames.labelBar, panelX + 10, panelY + 29, 62, layer);
      SpriteDrawer.drawRegion(331, panelX + 10 + 31 - 19, panelY + 29 + 6, 0, member.job * 13, 37, 13, 20, (byte)0, layer);
      drawFrameBox((short)166, UiFrames.box, panelX + 10, panelY + 52, 62, 61, 0, layer);
      SpriteDrawer.drawImage(portraitImages[member.job], panelX + 10 + 3, panelY + 52 + 2, 20, (byte)0, layer);
      drawBarRotated((short)163, UiFrames.valueBar, panelX + 74, panelY + 30, 92, layer);
      SpriteDrawer.drawRegion(201, panelX + 95, panelY + 33, 0, 13, 25, 13, 20, (byte)0, layer);
      SpriteDrawer.drawNumber(member.level, 225, 0, panelX + 128, panelY + 45, 7, 10, 1, 1, layer);
      int listX = panelX + 74;
      int listY = panelY + 26;
      drawFrameBox((short)158, UiFrames.box, listX, listY, 92, 93, 3618101, layer);
      // The highlight sits at row equipCursor - scrollOffset, so the cursor must stay within the
      // four visible rows; it is drawn before the labels so text lands on top.
      SpriteDrawer.drawRoundRect((byte)0, listX + 4, listY + 3 + 22 * (equipCursor - this.scrollOffset), 72, 21, 2, 2, true, 20, 12138793, layer);
      drawScrollBar(listX + 80, listY + 5, 84, 4, equipCandidates.length, equipCursor, layer);

      // At most four rows are visible, starting at scrollOffset.
      for(int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, equipCandidates.length); ++row) {
         String label;
         // Row 0 always matches equipCandidates[0] == -1 and gets a fixed label instead of an item
         // lookup.
         if (row == 0) {
            label = "\u5378\u4e0b";
         } else {
            label = GameEngine.itemDefs[((short[])GameEngine.ownedEquipment.elementAt(equipCandidates[row]))[0]].name;
         }

         SpriteDrawer.drawString((byte)4, label, listX + 6, listY + 13 - textHeight / 2 + 22 * (row - this.scrollOffset), 20, 14144980, layer);
      }

      int statsX = panelX + 10;
      int statsY = panelY + 121;
      drawFrameBox((short)167, UiFrames.box, statsX, statsY, 156, 69, 2631462, layer);
      byte[] statIcons = null;
      switch(equipSlot) {
      case 0:
         statIcons = new byte[]{1, 0, 3, 2, 10, 9};
         break;
      case 1:
         statIcons = new byte[]{11, 5, 7, 8, 6, 9};
         break;
      case 2:
      case 3:
         statIcons = new byte[]{1, 11, 3, 5, 4, 9};
         break;
      default:
         break;
      }

      short[] candidate = null;
      // Entry 0 is the -1 unequip marker and must never be passed to elementAt, so no stats are
      // shown for it.
      if (equipCursor > 0) {
         candidate = (short[])GameEngine.ownedEquipment.elementAt(equipCandidates[equipCursor]);
      }

      for(int i = 0; i < statIcons.length; ++i) {
         SpriteDrawer.drawImage(234, statsX + 8 + i % 2 * 72, statsY + 4 + i / 2 * 21, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(29, statsX + 8 + i % 2 * 72 + 3, statsY + 4 + i / 2 * 21 + 4, 0, statIcons[i] * 11, 23, 11, 20, (byte)0, layer);
         if (candidate != null) {
            // An empty slot (item id -1) has no stat values, so the candidate is compared against
            // 0 and every nonzero stat gets an arrow.
            SpriteDrawer.drawDigits(candidate[i + 1], 227, 0, statsX + 64 + i % 2 * 72, statsY + 19 + i / 2 * 21, 7, 10, 0, false, layer);
            // compare the candidate's value with the currently equipped item
            drawCompareArrow(member.equipment[equipSlot][0] == -1 ? 0 : (int)member.equipment[equipSlot][i + 1], candidate[i + 1], statsX + 65 + i % 2 * 72,
                    statsY + 19 + i / 2 * 21, layer);
         }
      }

      SpriteDrawer.drawImage(59, panelX + 88 - 40, panelY + 202, 36, (byte)0, layer);
      drawSoftKeys(x, y, 0, 1, true);
   }

   /**
    * Fills equipCandidates with Vector indices into GameEngine.ownedEquipment, not item ids, so
    * the indices are only valid while that Vector is not reordered or shrunk; an empty inventory
    * still yields a one-entry array holding just the unequip slot.
    */
   private void collectEquipCandidates(int slotType) {
      // first slot is reserved for the "unequip" entry
      int count = 1;

      // First pass only counts matches so the array can be sized exactly before the second pass
      // fills it in the same order.
      for(int i = 0; i < GameEngine.ownedEquipment.size(); ++i) {
         short[] entry = (short[])GameEngine.ownedEquipment.elementAt(i);
         if (GameEngine.itemDefs[entry[0]].slotType == slotType) {
            ++count;
         }
      }

      equipCandidates = new short[count];
      equipCandidates[0] = -1;
      int next = 1;

      for(int i = 0; i < GameEngine.ownedEquipment.size(); ++i) {
         short[] entry = (short[])GameEngine.ownedEquipment.elementAt(i);
         if (GameEngine.itemDefs[entry[0]].slotType == slotType) {
            equipCandidates[next] = (short)i;
            ++next;
         }
      }
   }

   private void drawCompareArrow(int current, int candidate, int x, int y, int layer) {
      if (current == candidate) {
         return;
      }

      // the arrow bobs by one pixel every two frames
      SpriteDrawer.drawRegion(327, x, y - (frameTick % 4 < 2 ? 0 : 1), candidate - current > 0 ? 0 : 8, 0, 8, 11, 36, (byte)0, layer);
   }

   /**
    * Slot type depends on the selected member's job as well as the slot index.
    */
   private byte selectedSlotType() {
      byte job = GameEngine.members[GameEngine.partyIndices[GameEngine.selectedMember]].job;
      return UiFrames.slotTypes[job][equipSlot];
   }

   /**
    * Linear search; an empty array gives false.
    */
   private boolean contains(byte[] values, byte value) {
      for(int i = 0; i < values.length; ++i) {
         if (value == values[i]) {
            return true;
         }
      }

      return false;
   }

   void drawSynthesisPanel(int x, int y, int layer) {
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanel(panelX, panelY, layer);
      // cursor2 indexes GameEngine.spirits; entry[0] selects the definition, entry[2] is the
      // current level and entry[3] feeds SpiritFormula.
      short[] entry = (short[])GameEngine.spirits.elementAt(cursor2);
      String name = GameEngine.spiritDefs[entry[0]].name;
      int textX = panelX + 9;
      int textY = panelY + 30;
      SpriteDrawer.drawString((byte)4, "\u5408\u6210\u7cbe\u9b44", panelX + 88, textY, 17, 16179357, layer);
      // Current level on the left, next level (entry[2] + 1) on the right, e.g. +3 -> +4.
      SpriteDrawer.drawString((byte)4, new StringBuffer().append(name).append("+").append(entry[2]).toString(), textX, textY + 25, 20, 0, layer);
      SpriteDrawer.drawString((byte)4, "->", panelX + 88, textY + 25, 17, 65280, layer);
      SpriteDrawer.drawString((byte)4, new StringBuffer().append(name).append("+").append(entry[2] + 1).toString(), panelX + 176 - 14, textY + 25,
              24, 0, layer);
      SpriteDrawer.drawString((byte)4, new StringBuffer().append("\u7075:").append(SpiritFormula.valueAt(entry[3], entry[2])).toString(), textX, textY + 50, 20, 0, layer);
      SpriteDrawer.drawString((byte)4, "->", panelX + 88, textY + 50, 17, 65280, layer);
      SpriteDrawer.drawString((byte)4, new StringBuffer().append("\u7075:").append(SpiritFormula.valueAt(entry[3], entry[2] + 1)).toString(), panelX + 176 - 14,
              textY + 50, 24, 0, layer);
      SpriteDrawer.drawString((byte)4, "\u62e5\u6709\u91d1\u94b1:", textX, textY + 75, 20, 0, layer);
      // The value starts five glyph widths plus 4 pixels after the label.
      SpriteDrawer.drawString((byte)4, new StringBuffer().append("").append(GameEngine.money).toString(), textX + charWidth * 5 + 4, textY + 75, 20, 14144980, layer);
      SpriteDrawer.drawString((byte)4, "\u5408\u6210\u8d39\u7528:", textX, textY + 100, 20, 0, layer);
      SpriteDrawer.drawString((byte)4, new StringBuffer().append("").append(synthesisCost).toString(), textX + charWidth * 5 + 4, textY + 100, 20, 16711680,
              layer);
      SpriteDrawer.drawString((byte)4, "\u662f\u5426\u5408\u6210\uff1f", textX, textY + 125, 20, 0, layer);
      drawSoftKeys(x, y, 0, 1, true);
   }

   /**
    * Cursor and scroll are reset because the old position may lie past the end of the new list.
    */
   void setLists(Vector itemList, ItemEntry[] enemyArray) {
      this.itemList = itemList;
      this.enemyArray = enemyArray;
      this.cursor2 = 0;
      this.scrollOffset = 0;
   }

   void drawItemListPanel(int x, int y, int layer) {
      int panelX = x + 32;
      int panelY = y + 58;
      drawPanel(panelX, panelY, layer);
      drawHeaderBar(panelY + 2, 4, layer, 80);

      for(int i = 0; i < 4; ++i) {
         SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26, i == tabIndex ? 0 : 31, 0, 31, 19, 20, (byte)0, layer);
         SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29, i == tabIndex ? 25 : 0, 13 * i, 25, 13, 20, (byte)0, layer);
      }

      SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte)0, layer);
      SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte)1, layer);
      int listX = panelX + 12;
      int listY = panelY + 49;
      drawFrameBox((short)166, UiFrames.box, listX, listY, 152, 106, 0, layer);
      // Drawn before the rows so the text sits on top; cursor2 - scrollOffset must be 0 to 3.
      SpriteDrawer.drawRoundRect((byte)0, listX + 8, listY + 7 + 22 * (cursor2 - this.scrollOffset), 124, 22, 2, 2, true, 20, 12138793, layer);

      for(int row = this.scrollOffset; row < Math.min(this.scrollOffset + 4, itemList.size()); ++row) {
         short[] entry = (short[])itemList.elementAt(row);
         int iconY = listY + 10 + 22 * (row - this.scrollOffset);
         // Array equality here is identity, so consumable lists use icon column 5 (x 80) and every
         // other list uses column 9 (x 144).
         SpriteDrawer.drawRegion(196, listX + 9, iconY, (enemyArray.equals(GameEngine.consumableDefs) ? 5 : 9) * 16, 0, 16, 16, 20, (byte)0, layer);
         SpriteDrawer.drawString((byte)4, this.enemyArray[entry[0]].name, listX + 30, listY + 18 - textHeight / 2 + 22 * (row - this.scrollOffset), 20,
                 row == cursor2 ? 0 : 10921638, layer);
         SpriteDrawer.drawString((byte)4, new StringBuffer().append(entry[1]).append("").toString(), listX + 128,
                 listY + 18 - textHeight / 2 + 22 * (row - this.scrollOffset), 24, row == cursor2 ? 0 : 10921638, layer);
      }

      drawScrollBar(listX + 138, listY + 7, 92, 4, itemList.size(), cursor2, layer);
      int infoX = panelX + 12;
      int infoY = panelY + 157;
      drawFrameBox((short)167, UiFrames.box, infoX, infoY, 152, 30, 2631462, layer);
      // Guards elementAt on an empty list; the highlight and scroll bar are still drawn.
      if (itemList.size() > 0) {
         short[] entry = (short[])itemList.elementAt(cursor2);
         drawWrappedText(this.enemyArray[entry[0]].description, infoX + 5, infoY + 3, 142, 24, 14144980, layer);
      }

      drawSoftKeys(x, y, tabIndex == 0 ? 0 : -1, 1, true);
   }
}
