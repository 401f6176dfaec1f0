import java.util.Vector;

import javax.microedition.lcdui.Canvas;

/**
 * 自定义画布类。
 */

public final class CardLayout extends Canvas {
	/** 字库高度 */
	public static int lineHeight = 18;
	
	final static int baseIndex = 0;
	final static int colorBlue = 0x74281E;
	protected final static byte KIND_HEADER = 5, keyDown = 13, KIND_ROW = 17, 
			KIND_TAB = 44, KIND_LOCK = -50, STATE_PLAY_B = -51;
	static byte lastKey = -5;
	GameEngine gameData;
	
	static boolean dirty;
	/** 滚动索引 */
	int scrollOffset;

	/** 页选项卡 */
	byte activeTab;

	/** 列表光标 */
	int cursor2;

	/** 列表数据 */
	Vector listData;
	/** 列表对应的物品定义表 */
	ItemEntry[] enemyArray;

	/** 筛选后的技能索引 */
	short[] cellCodes;
	byte cursorRow;
	boolean increasePressed;
	boolean decreasePressed;
	int goldAmount;
	int hpValue;
	int maxQuantity;

	static byte animDelay = 15;
	boolean confirmed;
	short bonusPoints2;
	int frameTick;

	final static byte KIND_CONFIRM = 0x02;

	
	/** ////////////////////// 技能页绘制 /////////////////////// */
	void drawSkillPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 绘制头部
		drawHeaderBar(panelY + 2, 4, layer, 80);

		// 绘制选择卡
		for (int i = 0; i < 4; i++) {
			SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26,
					(i == activeTab) ? 0 : 31, 0, 31, 19, 20, (byte) 0, layer);
			SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29,
					(i == activeTab) ? 25 : 0, 13 * i, 25, 13, 20, (byte) 0,
					layer);
		}

		// 绘制左右选择
		SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte) 0, layer);
		SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte) 1, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 49;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundBox((byte) 0, listX + 8, listY + 7 + 22 * (cursor2 - scrollOffset),
				124, 22, 2, 2, true, 20, 0xB93929, layer);

		// 绘制可见的图标和文本
		for (int i = scrollOffset; i < Math.min(scrollOffset + 4,
				GameEngine.skillList.size()); i++) {
			short[] skill = (short[]) GameEngine.skillList.elementAt(i);
			// 绘制图标
			SpriteDrawer.drawRegion(196, listX + 9, listY + 10 + 22 * (i - scrollOffset),
					16 * (6 + skill[3]), 0, 16, 16, 20, (byte) 0, layer);

			// 绘制名字
			SpriteDrawer.drawText((byte) 4,
					new StringBuffer().append(
							GameEngine.skillDefs[skill[0]].name)
							.append("+").append(skill[2]).toString(),
					listX + 30, listY + 18 - lineHeight / 2 + 22 * (i - scrollOffset),
					20, i == cursor2 ? 0x000000 : 0xA6A6A6, layer);

			// 绘制等级
			short lv = (activeTab == 0x01) ? 0x01 : skill[1];// 第二页等级固定显示1
			SpriteDrawer
					.drawText((byte) 4, new StringBuffer().append(lv).append("")
							.toString(), listX + 128,
							listY + 18 - lineHeight / 2 + 22 * (i - scrollOffset),
							24, i == cursor2 ? 0x000000 : 0xA6A6A6, layer);
		}

		// 绘制滚动条
		drawProgressBar(listX + 138, listY + 7, 92, 4, GameEngine.skillList
				.size(), cursor2, layer);

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 157;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 30, 0x282726, layer);

		// 绘制描述文本
		if (GameEngine.skillList.size() > 0) {
			// cursor2 must be below the list size. The check above only guards against an empty
			// list.
			short[] skill = (short[]) GameEngine.skillList.elementAt(cursor2);
			drawScrollingText(Formula.describeSkill(GameEngine.skillDefs[skill[0]],
					skill[3], skill[2]), boxX + 5, boxY + 3, 142, 24, 0xD7D5D4, layer);
		}

		drawArrows(x, y, (lastKey == 31) ? -1 : 0,
				1, true);
	}

	/** ////////////////////// 属性页绘制 /////////////////////// */
	void drawFilteredPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 绘制头部
		drawHeaderBar(panelY + 2, 4, layer, 80);

		// 绘制选择卡
		for (int i = 0; i < 4; i++) {
			SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26,
					(i == activeTab) ? 0 : 31, 0, 31, 19, 20, (byte) 0, layer);
			SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29,
					(i == activeTab) ? 25 : 0, 13 * i, 25, 13, 20, (byte) 0,
					layer);
		}

		// 绘制左右选择
		SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte) 0, layer);
		SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte) 1, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 49;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundBox((byte) 0, listX + 8, listY + 7 + 22 * (cursor2 - scrollOffset),
				124, 22, 2, 2, true, 20, 0xB93929, layer);

		if (cellCodes != null) {
			// 绘制可见的图标和文本
			for (int i = scrollOffset; i < Math.min(scrollOffset + 4,
					cellCodes.length); i++) {
				// cellCodes maps each displayed row to an index in skillList, so cursor2 and
				// scrollOffset count filtered rows.
				short[] skill = (short[]) GameEngine.skillList
						.elementAt(cellCodes[i]);
				// 绘制图标
				SpriteDrawer.drawRegion(196, listX + 9, listY + 10 + 22 * (i - scrollOffset),
						16 * (6 + skill[3]), 0, 16, 16, 20, (byte) 0, layer);
				// 绘制名字
				SpriteDrawer.drawText((byte) 4, new StringBuffer().append(
						GameEngine.skillDefs[skill[0]].name).append("+").append(
						skill[2]).toString(), listX + 30, listY + 18 - lineHeight
						/ 2 + 22 * (i - scrollOffset), 20,
						i == cursor2 ? 0x000000 : 0xA6A6A6, layer);
				// 绘制等级
				short lv = (activeTab == 0x01) ? 0x01 : skill[1];
				SpriteDrawer.drawText((byte) 4, new StringBuffer().append(lv).append(
						"").toString(), listX + 128, listY + 18 - lineHeight
						/ 2 + 22 * (i - scrollOffset), 24,
						i == cursor2 ? 0x000000 : 0xA6A6A6, layer);
			}
			// 绘制滚动条
			drawProgressBar(listX + 138, listY + 7, 92, 4, cellCodes.length,
					cursor2, layer);
		}

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 157;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 30, 0x282726, layer);

		// 绘制描述文本
		if (cellCodes != null) {
			// Here cursor2 indexes cellCodes, not skillList.
			short[] skill = (short[]) GameEngine.skillList
					.elementAt(cellCodes[cursor2]);
			drawScrollingText(Formula.describeSkill(GameEngine.skillDefs[skill[0]],
					skill[3], skill[2]), boxX + 5, boxY + 3, 142, 24, 0xD7D5D4, layer);
		}

		drawArrows(x, y, 0, 1, true);
	}

	/** ////////////////////// 物品页绘制 /////////////////////// */
	void drawItemPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 绘制头部
		drawHeaderBar(panelY + 2, 4, layer, 80);

		// 绘制选择卡
		for (int i = 0; i < 4; i++) {
			SpriteDrawer.drawRegion(170, panelX + 26 + 31 * i, panelY + 26,
					(i == activeTab) ? 0 : 31, 0, 31, 19, 20, (byte) 0, layer);
			SpriteDrawer.drawRegion(30, panelX + 29 + 31 * i, panelY + 29,
					(i == activeTab) ? 25 : 0, 13 * i, 25, 13, 20, (byte) 0,
					layer);
		}

		// 绘制左右选择
		SpriteDrawer.drawImage(36, panelX + 9, panelY + 38, 20, (byte) 0, layer);
		SpriteDrawer.drawImage(36, panelX + 9 + 79, panelY + 38, 20, (byte) 1, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 49;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundBox((byte) 0, listX + 8, listY + 7 + 22 * (cursor2 - scrollOffset),
				124, 22, 2, 2, true, 20, 0xB93929, layer);

		// 绘制可见的图标和文本
		for (int i = scrollOffset; i < Math.min(scrollOffset + 4,
				GameEngine.equipList.size()); i++) {
			short[] goods = (short[]) GameEngine.equipList.elementAt(i);
			// 绘制图标
			SpriteDrawer
					.drawRegion(196, listX + 9, listY + 10 + 22 * (i - scrollOffset),
							16 * GameEngine.equipDefs[goods[0]].type, 0, 16, 16, 20, (byte) 0, layer);

			// 绘制名字
			SpriteDrawer.drawText((byte) 4,
					GameEngine.equipDefs[goods[0]].name, listX + 30, listY + 18 - lineHeight
							/ 2 + 22 * (i - scrollOffset), 20,
					i == cursor2 ? 0x000000 : 0xA6A6A6, layer);
		}

		// 绘制滚动条
		drawProgressBar(listX + 138, listY + 7, 92, 4, GameEngine.equipList
				.size(), cursor2, layer);

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 157;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 30, 0x282726, layer);

		// 绘制描述文本
		if (GameEngine.equipList.size() > 0) {
			short[] goods = (short[]) GameEngine.equipList
					.elementAt(cursor2);
			drawScrollingText(describeItem(goods), boxX + 5, boxY + 3, 142, 24,
					0xD7D5D4, layer);
		}

		drawArrows(x, y,
				(lastKey == 53) ? 0 : -1, 1, true);
	}

	public String describeItem(short[] goods) {
		// 按装备类型生成属性描述
		String text = "";
		// Each type group labels slots 1 to 5 differently. Stats of zero or less are left out, and
		// any other type gives an empty string.
		switch (GameEngine.equipDefs[goods[0]].type) {
		case 0:
		case 1:
			text = new StringBuffer().append("蕴灵").append(goods[6]).append(
					(goods[1]) > 0 ? new StringBuffer().append(",攻击+").append(
							goods[1]).toString() : "").append(
					(goods[2]) > 0 ? new StringBuffer().append(",暴击+").append(
							goods[2]).append("%").toString() : "").append(
					(goods[3]) > 0 ? new StringBuffer().append(",连击+").append(
							goods[3]).append("%").toString() : "").append(
					(goods[4]) > 0 ? new StringBuffer().append(",反击+").append(
							goods[4]).append("%").toString() : "").append(
					(goods[5]) > 0 ? new StringBuffer().append(",吸血+").append(
							goods[5]).append("%").toString() : "").toString();
			break;
		case 2:
		case 3:
			text = new StringBuffer().append("蕴灵").append(goods[6]).append(
					(goods[1]) > 0 ? new StringBuffer().append(",防御+").append(
							goods[1]).toString() : "").append(
					(goods[2]) > 0 ? new StringBuffer().append(",回避+").append(
							goods[2]).append("%").toString() : "").append(
					(goods[3]) > 0 ? new StringBuffer().append(",生命+").append(
							goods[3]).toString() : "").append(
					(goods[4]) > 0 ? new StringBuffer().append(",灵力+").append(
							goods[4]).toString() : "").append(
					(goods[5]) > 0 ? new StringBuffer().append(",反伤+").append(
							goods[5]).append("%").toString() : "").toString();
			break;
		case 4:
			text = new StringBuffer().append("蕴灵").append(goods[6]).append(
					(goods[1]) > 0 ? new StringBuffer().append(",攻击+").append(
							goods[1]).toString() : "").append(
					(goods[2]) > 0 ? new StringBuffer().append(",防御+").append(
							goods[2]).toString() : "").append(
					(goods[3]) > 0 ? new StringBuffer().append(",暴击+").append(
							goods[3]).append("%").toString() : "").append(
					(goods[4]) > 0 ? new StringBuffer().append(",回避+").append(
							goods[4]).append("%").toString() : "").append(
					(goods[5]) > 0 ? new StringBuffer().append(",抗性+").append(
							goods[5]).append("%").toString() : "").toString();
			break;
		}
		return text;
	}

	/** ////////////////////// 金钱条绘制 //////////////////////// */
	void drawGoldBar(int x, int y, int layer) {
		SpriteDrawer.drawImage(213, x, y, 20, (byte) 0, layer);
		SpriteDrawer.drawNumber(GameEngine.gold, 224, 0, x + 35, y
				+ 11, 7, 10, 0x000000, 3, layer);
	}

	public void setItemList(short[] itemId) {
		// Each id is wrapped in a one-element array so that the sell panel can read slot 0 the
		// same way for items and equipment.
		this.listData = new Vector();
		for (int i = 0; i < itemId.length; i++) {
			listData.addElement(new short[] { itemId[i] });
		}
		this.cursor2 = 0;
		scrollOffset = 0;
		enemyArray = GameEngine.itemDefs;
	}

	public void setBuyItems(short[] goodsId) {
		this.listData = new Vector();
		// 未知类型沿用上一条数据
		short[] goods = null;
		for (int i = 0; i < goodsId.length; i++) {
			DamageTable data = GameEngine.equipDefs[goodsId[i]];
			switch (data.type) {
			default:
				break;
			case 0:
			case 1:
			case 2:
			case 3:
				// Layout: slot 0 is the definition id, slots 1 to 5 are stats whose meaning
				// depends on type (see describeItem), and slot 6 is spirit.
				goods = new short[] { goodsId[i], data.baseValue, 0, 0, 0, 0, data.spirit };
				break;
			case 4:
				goods = new short[] { goodsId[i], data.baseValue,
						data.defense, 0, 0, (short) data.resist, data.spirit };
				break;
			}
			// For an unmatched type, goods keeps the previous entry, so the same array object is
			// added twice. If the first id is unmatched, null is added.
			listData.addElement(goods);
		}
		this.cursor2 = 0;
		scrollOffset = 0;
		enemyArray = GameEngine.equipDefs;
	}

	public void showBuyTab() {
		// listData refers to the engine's own bag Vector and is not a copy, so removals in
		// sellItem show up in this list at once.
		this.listData = GameEngine.itemBag;
		this.cursor2 = 0;
		scrollOffset = 0;
		setPage((byte) 0x39);
		enemyArray = GameEngine.itemDefs;
	}

	public void showSellTab() {
		// This also refers to the engine's equipment Vector, so removeEquip changes this list
		// directly.
		this.listData = GameEngine.equipList;
		this.cursor2 = 0;
		scrollOffset = 0;
		setPage((byte) 0x39);
		enemyArray = GameEngine.equipDefs;
	}

	void drawSellPanel(int x, int y, int layer, int rate) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 17;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 126, 0x000000, layer);

		// 绘制选择光标
		SpriteDrawer.drawRoundBox((byte) 0, listX + 8, listY + 7 + 22
				* (cursor2 - scrollOffset), 124, 22, 2, 2, true, 20, 0xB93929,
				layer);

		for (int i = scrollOffset; i < Math.min(scrollOffset + 5,
				this.listData.size()); i++) {
			short[] itemGoods = (short[]) this.listData.elementAt(i);
			SpriteDrawer
					.drawRegion(
							196,
							listX + 9,
							listY + 10 + 22 * (i - scrollOffset),
							16 * ((this.enemyArray.equals(GameEngine.equipDefs)) ? GameEngine.equipDefs[itemGoods[0]].type
									: 0x05), 0, 16, 16, 20, (byte) 0, layer);
			String endline1 = this.enemyArray[itemGoods[0]].name;
			SpriteDrawer.drawText((byte) 4, endline1, listX + 30, listY + 18 - lineHeight / 2
					+ 22 * (i - scrollOffset), 20, i == cursor2 ? 0 : 0xA6A6A6, layer);

			// The shown price is the unit price scaled by rate percent and truncated. For example,
			// 45 × 80 / 100 = 36.
			endline1 = this.enemyArray[itemGoods[0]].price
					* rate / 100
					+ "";
			SpriteDrawer.drawText((byte) 4, endline1, listX
					+ 136 - 8, listY + 18 - lineHeight / 2 + 22
					* (i - scrollOffset), 24, i == cursor2 ? 0 : 0xA6A6A6, layer);
		}

		// 绘制滚动条
		drawProgressBar(listX + 138, listY + 7, 112, 4, listData
				.size(), cursor2, layer);

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 145;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 42, 0x282726, layer);

		// 绘制描述文本
		if (this.listData.size() > 0) {
			short[] goodsItem = (short[]) this.listData
					.elementAt(cursor2);
			String endline = this.enemyArray.equals(GameEngine.equipDefs) ? describeItem(goodsItem)
					: this.enemyArray[goodsItem[0]].description;
			drawScrollingText(endline, boxX + 5, boxY + 3, 142, 36, 0xFFFFFF, layer);
		}

		drawGoldBar(panelX + 53, panelY + 187, layer);

		drawArrows(x, y, 0, 1, true);
	}

	void sellItem() {
		// 售价为单价的一半，数量不能为零
		int price = cursorRow * this.enemyArray[goldAmount].price / 2;
		if (cursorRow != 0) {
			GameEngine.gold += price;
			// Items are removed from the bag by definition index and count. Equipment removes the
			// exact entry under the cursor.
			if (this.enemyArray.equals(GameEngine.itemDefs)) {
				// 从背包删除
				GameEngine.removeItem(GameEngine.itemBag,
						goldAmount, cursorRow);
				setMessage(new StringBuffer().append("卖出#G").append(
						this.enemyArray[goldAmount].name)
						.append("#AX").append(cursorRow).toString());
			} else {// 删装备列表
				GameEngine.removeEquip(
						(short[]) this.listData.elementAt(cursor2));
				setMessage(new StringBuffer().append("卖出#G").append(
						this.enemyArray[goldAmount].name)
						.toString());
			}
			setPage((byte) 0x39);
			// After a removal the list may be shorter. The cursor, scroll offset, list size and
			// the 5 visible rows go to clampRect, and the adjusted cursor and offset are read back
			// from slots 0 and 1.
			int[] v = new int[] { cursor2, scrollOffset, listData.size(), 5 };
			clampRect(v);
			cursor2 = v[0];
			scrollOffset = v[1];
		}
	}

	void buyItem(int rate) {
		// 售价=数量*单价
		int price = cursorRow * this.enemyArray[goldAmount].price
				* rate / 100;
		// The order of checks matters: not enough gold goes to checkExit before the full check,
		// and a zero count buys nothing without a message.
		if (GameEngine.gold < price) {
			checkExit();
		} else if (maxQuantity == 0) {
			setMessage("该物品已满！");
		} else if (cursorRow != 0) {
			GameEngine.gold -= price;
			if (this.enemyArray.equals(GameEngine.itemDefs))
				GameEngine.addItem(GameEngine.itemBag,
						GameEngine.itemDefs, goldAmount, cursorRow, true);
			else
				GameEngine.addEquip(
						goldAmount, true);
		}
	}

	void selectBuyItem(int cursor) {
		cursorRow = 1;
		hpValue = 0;
		maxQuantity = 1;
		// goldAmount holds the definition index taken from slot 0 of the entry. Every enemyArray
		// lookup in buy, sell and the dialog uses it.
		goldAmount = ((short[]) this.listData.elementAt(cursor))[0];
		if (enemyArray.equals(GameEngine.itemDefs)) {
			hpValue = GameEngine.countItem(
					GameEngine.itemBag, GameEngine.itemDefs, goldAmount);
			// Items stack to 99. maxQuantity is the room left, so holding 99 gives 0 and buyItem
			// reports the item as full. Equipment keeps maxQuantity 1.
			maxQuantity = 99 - hpValue;
		}
	}

	void selectSellItem(int cursor) {
		cursorRow = 1;
		// For equipment hpValue is never shown, so its starting value only matters for items,
		// where it is replaced.
		hpValue = 1;
		maxQuantity = 1;
		goldAmount = ((short[]) this.listData.elementAt(cursor))[0];
		if (enemyArray.equals(GameEngine.itemDefs)) {
			hpValue = GameEngine.countItem(
					GameEngine.itemBag, GameEngine.itemDefs, goldAmount);
			// You can sell at most what you hold. hpValue is also shown in brackets after the item
			// name in the quantity dialog.
			maxQuantity = hpValue;
		}
	}

	/** 买卖数量对话框绘制 */
	public void drawDetailPanel(int i, int w, int layer, int rate) {
		resetView();
		int left = i + 32;
		int top = w + 58;
		drawFramedBox((short) 158, DrawTables.frameStyle, left, top, 196 - 20, 205 - 1, 0x373535, layer);
		// There are five rows 28 px apart, each 23 px tall, for the name, unit price, count, total
		// and gold.
		final int x = left + 20, y = top + 35, v = 28;
		for (int j = 0; j < 5; j++) {
			SpriteDrawer.drawRoundBox((byte) 0, x, y + v * j, 136, 23, 6, 6, true, 20, 0x000000, layer);
		}
		String endline = this.enemyArray[goldAmount].name;
		if (this.enemyArray.equals(GameEngine.itemDefs)) {
			endline = new StringBuffer().append(endline)
					.append("(").append(hpValue).append(")").toString();
		}
		SpriteDrawer.drawText((byte) 4, endline, left + 88, y + 12 + v * 0 - lineHeight / 2, 17, 0xFCE4A2, layer);

		SpriteDrawer.drawText((byte) 4, "单价:", x + 5, y + 12 + v * 1 - lineHeight / 2, 20, 0xD7D5D4, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(
				this.enemyArray[goldAmount].price * rate / 100).append("")
				.toString(), x + 136 - 5, y + 12 + v * 1 - lineHeight / 2, 24, 0xD7D5D4, layer);

		SpriteDrawer.drawText((byte) 4, "数量:", x + 5, y + 12 + v * 2 - lineHeight / 2, 20, 0xD7D5D4, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(cursorRow).append("/").append(maxQuantity).toString(), x + 136 - 20, y + 12 + v * 2
				- lineHeight / 2, 24, 0xD7D5D4, layer);

		// The up and down arrows share one 26 × 18 sprite. The y offset 9 selects the pressed
		// frame.
		SpriteDrawer.drawRegion(0, x + 136 - 18, y + 1 + v * 2, 0, increasePressed ? 9 : 0, 13, 9, 20, (byte) 0, layer);
		SpriteDrawer.drawRegion(0, x + 136 - 18, y + 13 + v * 2, 13, decreasePressed ? 9 : 0, 13, 9, 20, (byte) 0, layer);

		SpriteDrawer.drawText((byte) 4, "总价:", x + 5, y + 12 + v * 3 - lineHeight / 2, 20, 0xD7D5D4, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(
				cursorRow * this.enemyArray[goldAmount].price * rate / 100).append("")
				.toString(), x + 136 - 5, y + 12 + v * 3 - lineHeight / 2, 24, 0xD7D5D4, layer);

		SpriteDrawer.drawText((byte) 4, "金钱:", x + 5, y + 12 + v * 4 - lineHeight / 2, 20, 0xD7D5D4, layer);
		SpriteDrawer.drawText((byte) 4, new StringBuffer().append(GameEngine.gold).append("")
				.toString(), x + 136 - 5, y + 12 + v * 4 - lineHeight / 2, 24, 0xD7D5D4, layer);

		// 左右选择箭头
		drawArrows(i, w, 0, 1, true);

		if (increasePressed) {
			// cursorRow is a byte, so the new value is cast back after clamping to the range
			// 0..maxQuantity. maxQuantity never exceeds 99, so the cast cannot wrap. The step runs
			// inside the draw call, so holding a key changes the count by one per frame. A count
			// of 0 is allowed, and buy and sell then do nothing.
			cursorRow = (byte) Math.min(maxQuantity, cursorRow + 1);
		} else if (decreasePressed) {
			cursorRow = (byte) Math.max(0, cursorRow - 1);
		}
	}

	void drawRewardPanel(int x, int y, int layer) {
		int panelX = x + 32;
		int panelY = y + 58;

		// 添加边框
		drawPanelFrame(panelX, panelY, layer);

		// 列表主内容
		int listX = panelX + 12;
		int listY = panelY + 17;

		// 绘制列表框
		drawFramedBox((short) 166, DrawTables.frameStyle, listX, listY, 152, 106, 0x000000, layer);
		// 绘制选择光标
		SpriteDrawer.drawRoundBox((byte) 0, listX + 8, listY + 7 + 22 * (cursor2 - scrollOffset),
				136, 22, 2, 2, true, 20, 0xB93929, layer);

		// 显示报酬
		if (Inventory.rewardIds != null)
			for (int i = 0; i < Inventory.rewardIds.length; i++) {
				// Reward rows start at row 0 and ignore scrollOffset, while the cursor box above
				// does subtract it.
				SpriteDrawer.drawText((byte) 4, Inventory.rewardNames[Inventory.rewardIds[i]], listX + 9, listY + 18 - lineHeight
						/ 2 + 22 * i, 20, i == cursor2 ? 0x000000 : 0xA6A6A6, layer);
				SpriteDrawer.drawText((byte) 4,
						new StringBuffer().append(Inventory.rewardValues[Inventory.rewardIds[i]]).append("").toString(),
						listX + 139, listY + 18 - lineHeight / 2 + 22 * i, 24,
						i == cursor2 ? 0x000000 : 0xA6A6A6, layer);

			}

		// 绘制说明框
		int boxX = panelX + 12;
		int boxY = panelY + 125;
		drawFramedBox((short) 167, DrawTables.frameStyle, boxX, boxY, 152, 62, 0x282726, layer);

		// 绘制描述文本
		if (Inventory.rewardIds != null)
			drawScrollingText(Inventory.rewardTexts[Inventory.rewardIds[cursor2]], 
					boxX + 5, boxY + 3, 142, 52, 0xFFFFFF, layer);
		drawArrows(x, y, 0, 1, true);
	}
	
	
}
