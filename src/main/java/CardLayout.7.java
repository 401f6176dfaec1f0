import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class CardLayout extends Canvas {
	public static int lineHeight = 18;
	public static int charWidth = font.stringWidth("\u732a");
	protected static final byte
			KIND_HEADER = 5,
			KIND_ROW = 17,
			MENU_LIMIT = 61;
	static byte currentKey = -5;
	static int cursor = 0;
	GameEngine gameData;
	static boolean dirty;
	int scrollOffset;
	boolean increasePressed;
	boolean decreasePressed;
	boolean busy;
	static byte startLevel = 15;
	static boolean keyDown;
	public static boolean fullScreen = false;
	public static byte scrollStep;
	byte attackType;

	public void keyReleased(int keyCode) {
		keyDown = false;
		this.increasePressed = false;
		this.decreasePressed = false;
		CardLayout.fullScreen = false;
		// Every held-key flag is cleared first; only state 7 passes the release on.
		switch (currentKey) {
			case 7 :
				gameData.handleKeyRelease(keyCode);
			default :
				break;
		}
		return;
	}

	private void returnToMenu(int x, int y) {
		resetView();
		int offX = 50;
		int offY = 148;
		drawFramedBox((short) 329, Tables.frameStyle, x + offX, y + offY, 140, 24, 2631462, 1);
		Renderer.drawString((byte) 4, "正在返回主界面", x + offX + 70, y + offY + 12, 33, 16777215, 2);
		// The release runs on the second frame, after the returning message has been drawn once.
		// After six frames the page changes to 2.
		if (cursor == 1) {
			Renderer.release(new int[0]);
		}
		cursor += 1;
		if (cursor > 5) {
			setPage((byte) 2);
		}
	}

	/**
	 * Splits text into characters and their colour codes; "#x" switches the
	 * code for the following characters to x.
	 */
	public static void parseTextTable(String text, char[][] t) {
		// Each '#' takes two input characters, itself and the code after it, so every '#' needs a
		// following code character that is not itself '#'. Example: "ab#Bcd" gives four glyphs, a
		// and b with code 'A', c and d with 'B'.
		int length = text.length();
		int count = length;
		for (int i = 0; i < length; i++) {
			if (text.charAt(i) == '#') {
				count -= 2;
			}
		}
		t[0] = new char[count];
		t[1] = new char[count];
		int outIndex = 0;
		char code = 'A';
		for (int i = 0; i < length; i++) {
			char ch = text.charAt(i);
			if (ch == '#') {
				i++;
				code = text.charAt(i);
			} else {
				t[0][outIndex] = ch;
				t[1][outIndex] = code;
				outIndex++;
			}
		}
	}

	static char[][] fontGlyphs = new char[2][];

	public static void setMessage(String text) {
		scrollStep = 0;
		parseTextTable(text, fontGlyphs);
		paused = true;
		// Clearing messageMode sets this apart from startScroll, which shares scrollStep and
		// paused.
		messageMode = false;
	}

	public void drawScrollingText(Graphics graphics) {
		if (fontGlyphs == null)
			return;
		int length = fontGlyphs[0].length;
		// Rows hold 11 glyphs each, rounded up: 23 glyphs give 3 rows and a box 64 pixels high.
		int rows = (length / 11) + (length % 11 == 0 ? 0 : 1);
		int height = 4 + 20 * rows;
		int baseX = Screen.originX;
		int baseY = Screen.originY + 160;
		// Centres a single row around x + 120. With 5 glyphs 12 pixels wide, the text starts 90
		// pixels from baseX.
		int startX = baseX + (120 - (charWidth * (rows > 1 ? 11 : length)) / 2);
		int startY = baseY - height / 2 + 12 - lineHeight / 2;
		final int[] offsets = {120, 60, 30, 0, -30, -60, -120, -240};
		drawFramedBox((short) 329, Tables.frameStyle, Screen.originX + offsets[scrollStep], baseY - height / 2, 240, height, 2631462, 9999);
		for (int row = 0; row < rows; row++) {
			for (int col = 0; row * 11 + col < length && col < 11; col++) {
				Renderer.drawString((byte) 4, new StringBuffer().append(fontGlyphs[0][row * 11 + col]).append("").toString(), startX + col * charWidth + offsets[scrollStep], startY + 20 * row, 20, colorForCode(fontGlyphs[1][row * 11 + col]), 9999);
			}
		}
		// Steps 0 to 2 slide the box in from the right. Step 3 holds it in place until other code
		// moves scrollStep past 3. Steps 4 to 7 slide it out, and reaching 8 dismisses it before
		// offsets would be indexed out of range.
		if (scrollStep != 3)
			scrollStep++;
		if (scrollStep == offsets.length) {
			dismissMessage();
			paused = false;
		}
		return;
	}

	static boolean messageMode;

	public static void startScroll() {
		messageMode = true;
		scrollStep = 0;
		paused = true;
	}

	public void drawTransition(Graphics graphics) {

		int x = Screen.originX + 120 - 64;
		int y = Screen.originY + 160 - 56;

		final int[] offsets = {120, 60, 30, 0, -30, -60, -120, -240};

		Renderer.drawImage(171, x + offsets[scrollStep], y, 20, (byte) 0, 9999);
		// Cycles through three 36-pixel-wide frames of image 314, driven by the global tick.
		Renderer.drawImageRegion(314, x + offsets[scrollStep] + 64 - 18, y + 57, 36 * (GameMIDlet.tick % 3), 0, 36, 45, 36, (byte) 0, 9999);

		// Same step sequence as drawScrollingText: the sprite holds at step 3, and reaching 8 ends
		// the transition.
		if (scrollStep != 3)
			scrollStep++;
		if (scrollStep == offsets.length) {
			messageMode = false;
			paused = false;
			gameData.finishTransition();
		}
		return;
	}

	static int animFrame;
	public static boolean paused;

	private void drawSprites(Graphics graphics) {
		sortSprites();
		animFrame = Renderer.entryCount;
		for (int i = 0; i < Renderer.entryCount; i++) {
			Renderer.drawEntry(graphics, Renderer.entryOrder[i]);
		}
		// The queue is emptied after every draw, so sprites must be queued again each frame.
		Renderer.entryCount = 0;
	}

	// Insertion sort of the draw order by depth.
	private void sortSprites() {
		int unused = 0;
		for (int i = 1; i < Renderer.entryCount; i++) {
			// The strict less-than keeps entries of equal depth in their queued order. The
			// do-while is sound because this test guarantees at least one shift.
			if (Renderer.entryDepth[Renderer.entryOrder[i]] < Renderer.entryDepth[Renderer.entryOrder[i - 1]]) {
				int value = Renderer.entryOrder[i];
				int j = i - 1;
				do {
					Renderer.entryOrder[j + 1] = Renderer.entryOrder[j];
				} while ((--j) >= 0 && Renderer.entryDepth[value] < Renderer.entryDepth[Renderer.entryOrder[j]]);
				Renderer.entryOrder[j + 1] = value;
			}
		}
	}

	public void showNotify() {
		// The saved volume is restored only in state 115.
		if (currentKey == 115) {
			Sound.setVolume(gridWidth);
		}
		repaint();
	}

	/**
	 * State 115 only saves the volume and mutes. Any other state from -1 upward, except 9 and 99,
	 * is remembered in attackType, replaced by state 9, and muted the same way.
	 */
	public void hideNotify() {
		if (currentKey == 115) {
			gridWidth = Sound.volume;
			Sound.setVolume(0);
		} else if (currentKey != 9 && currentKey != 99 && currentKey > -2) {
			attackType = currentKey;
			currentKey = 9;
			gridWidth = Sound.volume;
			Sound.setVolume(0);
		}
		repaint();
	}

	void drawPanel(int x, int y, int alpha) {
		resetView();
		int panelX = x + 32;
		int panelY = y + 58;
		drawPanelFrame(panelX, panelY, alpha);
		drawHeaderBar(panelY + 2, 7, alpha, 80);
		int listX = panelX + 9;
		int listY = panelY + 41;
		drawFramedBox((short) 162, Tables.frameStyle, listX, listY, 158, 73, 0, alpha);
		// Three rows of 21 pixels are visible, and the highlight row is itemCursor minus
		// scrollOffset.
		Renderer.drawSelection((byte) 0, listX + 4, listY + 4 + 21 * (itemCursor - scrollOffset), 140, 21, 2, 2, true, 20, 12138793, alpha);
		if (activeList != null) {
			for (int i = scrollOffset; i < Math.min(scrollOffset + 3, activeList.length); i++) {
				Renderer.drawString((byte) 4, Tables.itemNames[activeList[i]][0], listX + 6, listY + 15 + 21 * (i - scrollOffset) - lineHeight / 2, 20, i == itemCursor ? 0 : 10921638, alpha);
			}
			drawScrollBar(listX + 146, listY + 6, 60, 3, activeList.length, itemCursor, alpha);
		}
		int textX = panelX + 9;
		int textY = panelY + 115;
		drawFramedBox((short) 167, Tables.frameStyle, textX, textY, 158, 69, 2631462, alpha);
		if (activeList != null) {
			// Text wraps at 150 / charWidth columns, so 12 when glyphs are 12 pixels wide.
			int columns = 150 / charWidth;
			for (int n = 0; n < dialogGlyphs[0].length; n++) {
				Renderer.drawString((byte) 4, new StringBuffer().append("").append(dialogGlyphs[0][n]).toString(), textX + 4 + (n % columns) * charWidth, textY + 4 + (n / columns * lineHeight), 20, colorForCode(dialogGlyphs[1][n]), alpha);
			}
		}
		int tabX = panelX + 9;
		int tabY = panelY + 26;
		for (int row = 0; row < 2; row++) {
			Renderer.drawImageRegion(322, tabX, tabY, 0, 19 * row, 57, 19, 20, (byte) 0, alpha + (row == gridHeight ? 1 : 0));
			Renderer.drawImageRegion(30,
					tabX + 24 * row + 4,
					tabY + 3,
					25 * (row == gridHeight ? 1 : 0),
					13 * (4 + row),
					25,
					13,
					20, (byte) 0, alpha + (row == gridHeight ? 1 : 0));
		}
		drawSoftKeys(x, y, -1, 1, true);
	}

	int gridWidth;
	byte gridHeight;
	int itemCursor;
	static char[][] dialogGlyphs = new char[2][];
	byte[] activeList;
	static RecordStore recordStore;

	public void deleteRecords() {
		try {
			RecordStore.deleteRecordStore("sg_tjsx");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return;
	}

	private static void openRecordStore() {
		try {
			// Errors are ignored, leaving recordStore as it was; callers depend on their own catch
			// blocks.
			recordStore = RecordStore.openRecordStore("sg_tjsx", true);
		} catch (Exception ex) {
		}
		return;
	}

	private static void closeRecordStore() {
		try {
			recordStore.closeRecordStore();
		} catch (Exception e) {
		}
		return;
	}

	static void initRecordStore() {
		openRecordStore();
		try {
			// Seeding happens only for an empty store, and the order fixes record ids 1, 2 and 3.
			if (recordStore.getNumRecords() < 1) {
				byte[] blank = {0, 0, 0, 0};
				recordStore.addRecord(blank, 0, blank.length);
				recordStore.addRecord(blank, 0, blank.length);
				recordStore.addRecord(SmsStore.data, 0, SmsStore.data.length);
				recordStore.closeRecordStore();
			}
		} catch (Exception e) {
		}

	}

	static boolean flag2Off;
	static boolean audioPlaying;
	static byte[][] slotStats = new byte[((CardLayout) null).saveSlots][4];
	static byte[][] recordBlockA = new byte[((CardLayout) null).saveSlots][];
	static byte[][] recordBlockB = new byte[((CardLayout) null).saveSlots][];

	static void loadSettings() {
		if (!SmsStore.isActivated(1)) {
			Unit.level = 99;
		}
		audioPlaying = !SmsStore.isActivated(3);
		flag2Off = !SmsStore.isActivated(2);
	}

	static void readSmsRecord() {
		openRecordStore();
		try {
			// If record 3 is missing, the current SMS data is added as a new record. The store is
			// closed on every path.
			DataInputStream stream = new DataInputStream(new ByteArrayInputStream(recordStore.getRecord(3)));
			stream.read(SmsStore.data);
			stream.close();
		} catch (InvalidRecordIDException e) {
			try {
				recordStore.addRecord(SmsStore.data, 0, SmsStore.data.length);
			} catch (RecordStoreException addError) {
				System.out.println("readSmsDB addRecord error!");
			}
		} catch (Exception e) {
		} finally {
			closeRecordStore();
		}
		return;
	}

	public static void writeSmsRecord() {
		openRecordStore();
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		DataOutputStream datastream = new DataOutputStream(stream);
		try {
			datastream.write(SmsStore.data);
			byte[] bytes = stream.toByteArray();
			recordStore.setRecord(3, bytes, 0, bytes.length);
			stream.close();
			datastream.close();
		} catch (InvalidRecordIDException e) {
			try {
				recordStore.addRecord(SmsStore.data, 0, SmsStore.data.length);
			} catch (RecordStoreException addError) {
				System.out.println("writeSmsDB addRecord error!");
			}
		} catch (Exception e) {
		} finally {
			closeRecordStore();
		}
		return;
	}

	/**
	 * Returns null rather than an empty array for an empty vector, and callers write a count of 0
	 * for null.
	 */
	public short[][] toShortArrays(Vector vector) {
		int size = vector.size();
		if (size == 0)
			return null;
		short[][] result = new short[size][];
		for (int i = 0; i < size; i++)
			result[i] = (short[]) vector.elementAt(i);
		return result;
	}

	Calendar calendar;
	byte saveProgress;
	static byte difficulty;
	short bonusPoints2;

	void snapshotSlot(int slot) {
		// Calendar field 2 is the month, counted from 0, hence the + 1; fields 5, 11 and 12 are
		// day of month, hour of day and minute.
		slotStats[slot][0] = (byte) (calendar.get(2) + 1);
		slotStats[slot][1] = (byte) calendar.get(5);
		slotStats[slot][2] = (byte) calendar.get(11);
		slotStats[slot][3] = (byte) calendar.get(12);
		// This keeps the partyIds array itself, while recordBlockB gets a fresh array of the
		// levels as they are now.
		recordBlockA[slot] = GameEngine.partyIds;
		recordBlockB[slot] = new byte[GameEngine.partyIds.length];
		for (int i = 0; i < GameEngine.partyIds.length; i++) {
			recordBlockB[slot][i] = GameEngine.members[GameEngine.partyIds[i]].level;
		}
	}

	// Saves the game in steps, one step per call; returns true once done.
	public boolean saveGame(int slot) {
		// Saving is spread over several calls, one step per call, each call advancing saveProgress
		// by one. Step 2 captures the hero and slot summary, step 3 opens the store, step 4 writes
		// the record, and steps 0, 1 and 5 to 7 only advance. The call made with progress 8
		// returns true, so a full save takes nine calls.
		calendar = Calendar.getInstance();
		switch (saveProgress) {
			case 2 :
				Hero[] heroes1 = GameEngine.heroes;
				int frameCounter = heroes1[GameEngine.currentHero].getFrameCounter();
				Hero[] heroes2 = GameEngine.heroes;
				int rawValue = heroes2[GameEngine.currentHero].getRawValue();
				Hero[] heroes3 = GameEngine.heroes;
				int bonus = heroes3[GameEngine.currentHero].bonus;
				Hero[] heroes4 = GameEngine.heroes;
				GameEngine.syncHero(frameCounter, rawValue, bonus, heroes4[GameEngine.currentHero].extra);
				snapshotSlot(slot);
				break;
			case 3 :
				openRecordStore();
				break;
			case 4 :
				try {
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					DataOutputStream datastream = new DataOutputStream(stream);
					// The field order below is the save format. A loader must read the same
					// fields, in the same order and widths.
					for (int i = 0; i < slotStats[slot].length; i++) {
						datastream.writeByte(slotStats[slot][i]);
					}
					datastream.writeByte(recordBlockA[slot].length);
					for (int i = 0; i < recordBlockA[slot].length; i++) {
						datastream.writeByte(recordBlockA[slot][i]);
					}
					for (int i = 0; i < recordBlockB[slot].length; i++) {
						datastream.writeByte(recordBlockB[slot][i]);
					}
					// Exactly 300 flag bytes are written, with no length prefix.
					for (int i = 0; i < 300; i++) {
						datastream.writeByte(Progress.flags[i]);
					}
					datastream.writeShort(GameEngine.money);
					datastream.writeShort(GameEngine.supplies);
					datastream.writeShort(GameEngine.day);
					datastream.writeBoolean(GameEngine.started);
					datastream.writeByte(GameEngine.currentHero);
					datastream.writeByte(difficulty);
					datastream.writeInt(Screen.mapX);
					datastream.writeInt(Screen.mapY);
					datastream.writeInt(Screen.mapId);
					datastream.writeByte(GameEngine.chapter);
					// A null array is written as length 0, so it reads back the same as an empty
					// one.
					if (GameEngine.unlocked == null) {
						datastream.writeShort(0);
					} else {
						datastream.writeShort(GameEngine.unlocked.length);
						datastream.write(GameEngine.unlocked);
					}
					if (GameEngine.visited == null) {
						datastream.writeShort(0);
					} else {
						datastream.writeShort(GameEngine.visited.length);
						datastream.write(GameEngine.visited);
					}
					datastream.writeInt(GameEngine.playTime);
					// Only the outer count is written, not each inner length. A reader must
					// already know how many shorts each entry holds.
					short[][] list = toShortArrays(GameEngine.questList);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					list = toShortArrays(GameEngine.eventList);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					list = toShortArrays(GameEngine.shopList);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					list = toShortArrays(GameEngine.taskList);
					if (list != null) {
						datastream.writeShort(list.length);
						for (int i = 0; i < list.length; i++) {
							for (int j = 0; j < list[i].length; j++) {
								datastream.writeShort(list[i][j]);
							}
						}
					} else {
						datastream.writeShort(0);
					}
					datastream.writeByte(GameEngine.partyIds.length);
					for (int i = 0; i < GameEngine.partyIds.length; i++) {
						datastream.writeByte(GameEngine.partyIds[i]);
					}
					for (int i = 0; i < 3; i++) {
						datastream.writeByte(GameEngine.members[i].level);
						datastream.writeShort(GameEngine.members[i].hp);
						datastream.writeShort(GameEngine.members[i].mp);
						datastream.writeShort(GameEngine.members[i].exp);
						for (int j = 0; j < GameEngine.members[i].skills.length; j++) {
							for (int k = 0; k < GameEngine.members[i].skills[j].length; k++) {
								datastream.writeShort(GameEngine.members[i].skills[j][k]);
							}
						}
						if (GameEngine.members[i].equipment != null) {
							datastream.writeByte(GameEngine.members[i].equipment.length);
							for (int j = 0; j < GameEngine.members[i].equipment.length; j++) {
								for (int k = 0; k < GameEngine.members[i].equipment[j].length; k++) {
									datastream.writeByte(GameEngine.members[i].equipment[j][k]);
								}
							}
						} else {
							datastream.writeByte(0);
						}
						datastream.writeShort(GameEngine.members[i].maxHp);
						for (int j = 0; j < GameEngine.members[i].items.length; j++) {
							for (int k = 0; k < GameEngine.members[i].items[j].length; k++) {
								datastream.writeByte(GameEngine.members[i].items[j][k]);
							}
						}
						datastream.write(StoryState.eventStates);
						datastream.write(StoryState.taskStates);
						if (StoryState.extraStates == null) {
							datastream.writeByte(0);
						} else {
							datastream.writeByte(StoryState.extraStates.length);
							datastream.write(StoryState.extraStates);
						}
						datastream.writeBoolean(StoryState.enabled);
						datastream.writeBoolean(StoryState.visible);
						datastream.writeBoolean(StoryState.active);
						datastream.writeBoolean(StoryState.locked);
						datastream.writeByte(StoryState.stage);
						datastream.writeByte(StoryState.step);
						datastream.writeBoolean(StoryState.finished);
						datastream.writeBoolean(StoryState.started);
						datastream.writeInt(Stats.score);
						datastream.writeInt(Stats.kills);
						datastream.writeInt(Stats.playTime);
						datastream.writeInt(Stats.steps);
						datastream.writeInt(gameData.cursorX);
						datastream.writeInt(gameData.cursorY);
					}
					byte[] bytes = stream.toByteArray();
					stream.close();
					datastream.close();
					try {
						// Slot n is record n + 1: initRecordStore seeds records 1 and 2 as blank
						// slots and record 3 with the SMS data. If setRecord fails, the bytes are
						// appended as a new record instead.
						recordStore.setRecord(slot + 1, bytes, 0, bytes.length);
					} catch (Exception e) {
						recordStore.addRecord(bytes, 0, bytes.length);
					}
					recordStore.closeRecordStore();
				} catch (Exception ex) {
					// On a write failure the step counter restarts at 0 and busy is cleared, so
					// the next save begins again from step 0.
					saveProgress = 0;
					busy = false;
					setMessage("保存出错！");
					return false;
				}
				break;
			case 8 :
				return true;
		}
		saveProgress += 1;
		return false;
	}
}
