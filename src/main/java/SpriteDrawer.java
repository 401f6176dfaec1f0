/*
 * Collects draw calls in parallel arrays instead of drawing at once. Each queue method calls add,
 * which takes the next entry index, records its depth and turns map coordinates into screen ones;
 * the method then stores its kind-specific parameters. entryOrder and entryDepth let the caller
 * sort by depth, after which drawEntry replays one entry on a Graphics. Images load lazily into a
 * Hashtable cache keyed by id, and tileset ids are redirected to their own paths. Small helpers
 * read packed resource files, test bits, roll percentages and give fixed-point sines.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Image cache and the depth-sorted draw queue that CardLayout sorts and flushes each frame.
 * Queued calls take map coordinates: the view is subtracted and the global offset added.
 */
public final class SpriteDrawer {
    /** Largest frame: 17 x 22 visible tiles on up to 4 map layers, plus cards, weather and UI. */
    static final int CAPACITY = 2048;
    /**
     * Count of queued entries and the next free index; add hands out entries in call order from
     * it.
     */
    static int entryCount;
    /**
     * entryOrder starts as the identity, so a sort can permute indices while the parameter arrays
     * stay where they are; entryDepth is the sort key.
     */
    static int[] entryOrder = new int[CAPACITY];
    static int[] entryDepth = new int[CAPACITY];
    /** Global draw offset, set by GameEngine.setOffset. */
    static int offsetX, offsetY;

    // Queued parameters by entry. Kinds: 0/1 rectangle (a, b size; c, d arcs), 2 image region
    // (a, b source corner; c, d size), 3 line (a, b end), 4 text (fill = outlined, color2 the
    // outline), 6 text clipped to the box a, b, c, d.
    static byte[] kind = new byte[CAPACITY];
    static byte[] trans = new byte[CAPACITY];
    static boolean[] fill = new boolean[CAPACITY];
    static int[] image = new int[CAPACITY];
    static int[] px = new int[CAPACITY];
    static int[] py = new int[CAPACITY];
    static int[] pa = new int[CAPACITY];
    static int[] pb = new int[CAPACITY];
    static int[] pc = new int[CAPACITY];
    static int[] pd = new int[CAPACITY];
    static int[] anchor = new int[CAPACITY];
    static int[] color = new int[CAPACITY];
    static int[] color2 = new int[CAPACITY];
    static String[] text = new String[CAPACITY];

    /** The game's transform codes 0..3 (none, mirror, flip, rotate 180) as MIDP transforms. */
    static final int[] TRANSFORMS = {Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180, Sprite.TRANS_ROT180};
    /** Glyph size of the fraction digits (image 223: 0-9 then '/'). */
    static final int FRACTION_W = 6, FRACTION_H = 8;

    /**
     * Image cache keyed by Integer id; release replaces the whole table.
     */
    static Hashtable images = new Hashtable();
    /** Resource path of tile images (id 400 * slot + j), set by loadTileset. */
    static Hashtable tilePaths = new Hashtable();
    static Random random = new Random();

    private static int add(int k, int x, int y, int anchorValue, int colorValue, int depth) {
        // Post-increment, so the first entry after the count is reset is index 0.
        int e = entryCount++;
        entryOrder[e] = e;
        entryDepth[e] = depth;
        kind[e] = (byte) k;
        // Screen x = map x - view x + offset; for example, map x 300 with viewX 200 and offsetX 10
        // lands at 110.
        px[e] = x - BattleScene.viewX + offsetX;
        py[e] = y - BattleScene.viewY + offsetY;
        anchor[e] = anchorValue;
        color[e] = colorValue;
        return e;
    }

    private static void setParams(int e, int a, int b, int c, int d) {
        pa[e] = a;
        pb[e] = b;
        pc[e] = c;
        pd[e] = d;
    }

    static void drawEntry(Graphics g, int e) {
        int x = px[e], y = py[e];
        // The colour is set for every kind; the outline branch switches to color2 and restores it
        // before the final string.
        g.setColor(color[e]);
        switch (kind[e]) {
            case 0:
            case 1:
                if (fill[e]) {
                    g.fillRoundRect(x, y, pa[e], pb[e], pc[e], pd[e]);
                } else {
                    g.drawRoundRect(x, y, pa[e], pb[e], pc[e], pd[e]);
                }
                break;
            case 2:
                // trans holds the game's code 0..3, mapped through TRANSFORMS to the MIDP value.
                g.drawRegion(getImage(image[e]), pa[e], pb[e], pc[e], pd[e], TRANSFORMS[trans[e]], x, y, anchor[e]);
                break;
            case 3:
                // drawLine already converted the end point to screen coordinates, so both ends
                // follow the view.
                g.drawLine(x, y, pa[e], pb[e]);
                break;
            case 4:
                // The outline is the string drawn four times, one pixel left, right, up and down,
                // in color2, with the fill colour drawn on top.
                if (fill[e]) {
                    g.setColor(color2[e]);
                    g.drawString(text[e], x - 1, y, anchor[e]);
                    g.drawString(text[e], x + 1, y, anchor[e]);
                    g.drawString(text[e], x, y - 1, anchor[e]);
                    g.drawString(text[e], x, y + 1, anchor[e]);
                    g.setColor(color[e]);
                }
                g.drawString(text[e], x, y, anchor[e]);
                break;
            case 6:
                // The clip of g is saved and restored around the string so later entries are not
                // cut off; the box was already in screen coordinates when it was queued.
                int cx = g.getClipX(), cy = g.getClipY(), cw = g.getClipWidth(), ch = g.getClipHeight();
                g.setClip(pa[e], pb[e], pc[e], pd[e]);
                g.drawString(text[e], x, y, anchor[e]);
                g.setClip(cx, cy, cw, ch);
                break;
        }
    }

    static void drawImage(int imageId, int x, int y, int anchorValue, byte transform, int depth) {
        Image img = getImage(imageId);
        // The whole image becomes one region; its size is read from the cached image, so the image
        // is loaded when the call is queued.
        drawRegion(imageId, x, y, 0, 0, img.getWidth(), img.getHeight(), anchorValue, transform, depth);
    }

    static void drawRegion(int imageId, int x, int y, int srcX, int srcY, int w, int h, int anchorValue, byte transform, int depth) {
        // Empty regions (a bar at zero) are not queued: MIDP drawRegion rejects them.
        if (w <= 0 || h <= 0) {
            return;
        }
        int e = add(2, x, y, anchorValue, 0, depth);
        image[e] = imageId;
        trans[e] = transform;
        // Source corner goes into pa, pb and size into pc, pd, matching the kind 2 case of
        // drawEntry.
        setParams(e, srcX, srcY, w, h);
    }

    /** clip = {srcX, srcY, w, h}. */
    static void drawClip(int imageId, int x, int y, byte[] clip, int anchorValue, byte transform, int depth) {
        drawRegion(imageId, x, y, clip[0], clip[1], clip[2], clip[3], anchorValue, transform, depth);
    }

    /**
     * modules rows are clips {srcX, srcY, w, h}; frames rows are triples {module, dx, dy}, each
     * module drawn top-left at (x + dx, y + dy), or mirrored around x when flipX.
     */
    static void drawFrame(int imageId, byte[][] modules, byte[][] frames, int x, int y, int frameIndex, boolean flipX, int depth) {
        byte[] frame = frames[frameIndex];
        // i + 2 < length reads only complete triples, so a trailing partial triple is ignored.
        for (int i = 0; i + 2 < frame.length; i += 3) {
            byte[] m = modules[frame[i]];
            // When mirrored, a module at dx with width w goes to x - dx - w, so its right edge
            // lands at x - dx. For x 100, dx 4, w 10 it covers 86..95 instead of 104..113.
            // Transform 1 mirrors the pixels too, and anchor 20 is TOP | LEFT.
            drawRegion(imageId, flipX ? x - frame[i + 1] - m[2] : x + frame[i + 1], y + frame[i + 2], m[0], m[1], m[2], m[3], 20, (byte) (flipX ? 1 : 0), depth);
        }
    }

    /** Kind 0 is drawn the same way, as a rectangle without arcs. */
    static void fillArea(byte k, int x, int y, int w, int h, boolean filled, int anchorValue, int colorValue, int depth) {
        drawRoundRect(k, x, y, w, h, 0, 0, filled, anchorValue, colorValue, depth);
    }

    static void drawRoundRect(byte k, int x, int y, int w, int h, int arcW, int arcH, boolean filled, int anchorValue, int colorValue, int depth) {
        // Queued rectangles keep no anchor, so it is resolved here into a top-left corner: w 40
        // with HCENTER at x 100 starts at 80, and with RIGHT at 60.
        if ((anchorValue & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchorValue & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchorValue & Graphics.VCENTER) != 0) {
            y -= h / 2;
        } else if ((anchorValue & Graphics.BOTTOM) != 0) {
            y -= h;
        }
        // Anchor 0 is stored because the corner is already adjusted; drawEntry's rectangle case
        // does not read anchor.
        int e = add(k, x, y, 0, colorValue, depth);
        fill[e] = filled;
        setParams(e, w, h, arcW, arcH);
    }

    static void drawLine(byte k, int x1, int y1, int x2, int y2, int colorValue, int depth) {
        int e = add(k, x1, y1, 0, colorValue, depth);
        // add converts only the first point, so the second point gets the same view and offset
        // conversion here.
        pa[e] = x2 - BattleScene.viewX + offsetX;
        pb[e] = y2 - BattleScene.viewY + offsetY;
    }

    static void drawText(byte k, String s, int x, int y, int anchorValue, int colorValue, int depth) {
        int e = add(k, x, y, anchorValue, colorValue, depth);
        text[e] = s;
        // Cleared explicitly because a reused slot may still hold true from an earlier outlined
        // text.
        fill[e] = false;
    }

    static void drawOutlinedText(byte k, String s, int x, int y, int anchorValue, int outlineColor, int textColor, int depth) {
        int e = add(k, x, y, anchorValue, textColor, depth);
        text[e] = s;
        fill[e] = true;
        color2[e] = outlineColor;
    }

    /** A text line shown only inside the box (clipX, clipY, clipW, clipH). */
    static void drawClippedText(byte k, String s, int x, int y, int clipX, int clipY, int clipW, int clipH, int anchorValue, int colorValue, int depth) {
        int e = add(k, x, y, anchorValue, colorValue, depth);
        text[e] = s;
        // The clip box goes to Graphics.setClip unchanged, so it is converted to screen
        // coordinates here, like the position.
        setParams(e, clipX - BattleScene.viewX + offsetX, clipY - BattleScene.viewY + offsetY, clipW, clipH);
    }

    /**
     * Digit d is the glyphW x glyphH cell at (d * glyphW, srcY); gap pixels between glyphs; y is
     * the bottom; align bit 1 (Graphics.HCENTER) centres the number on x, otherwise x is its left.
     */
    static void drawNumber(int value, int imageId, int srcY, int x, int y, int glyphW, int glyphH, int gap, int align, int depth) {
        drawGlyphs(String.valueOf(value), imageId, srcY, x, y, glyphW, glyphH, gap, (align & Graphics.HCENTER) != 0, Graphics.BOTTOM, depth);
    }

    /** "value/max" centred on (x, y), from the digits and '/' of image 223. */
    static void drawFraction(int value, int max, int imageId, int x, int y, int gap, int depth) {
        drawGlyphs(value + "/" + max, imageId, 0, x, y, FRACTION_W, FRACTION_H, gap, true, Graphics.VCENTER, depth);
    }

    private static void drawGlyphs(String s, int imageId, int srcY, int x, int y, int glyphW, int glyphH, int gap, boolean centred, int vertical, int depth) {
        int step = glyphW + gap;
        if (centred) {
            // The total width is the glyph count times step, minus the trailing gap. For "12/30"
            // with glyph 6 and gap 1 that is 5 * 7 - 1 = 34, so x moves left by 17.
            x -= (s.length() * step - gap) / 2;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // '/' is glyph 10, after the digits; a minus sign gives a negative index and is
            // skipped, so a negative number is drawn without its sign.
            int glyph = c == '/' ? 10 : c - '0';
            if (glyph >= 0 && glyph <= 10) {
                // Each glyph is anchored LEFT plus the given vertical, BOTTOM for numbers or
                // VCENTER for fractions.
                drawRegion(imageId, x + i * step, y, glyph * glyphW, srcY, glyphW, glyphH, vertical | Graphics.LEFT, (byte) 0, depth);
            }
        }
    }

    /** Immediate, not queued: draws in the coordinates of g (the map buffer). */
    static void drawRegionTo(Graphics g, int imageId, int x, int y, int srcX, int srcY, int w, int h, int anchorValue, int transform) {
        g.drawRegion(getImage(imageId), srcX, srcY, w, h, TRANSFORMS[transform], x, y, anchorValue);
    }

    /** Loads /img/&lt;id&gt;.png (tiles: their loadTileset path) on first use and keeps it. */
    static Image getImage(int id) {
        // Hashtable keys must be objects, so the id is wrapped in an Integer.
        Integer key = new Integer(id);
        Image img = (Image) images.get(key);
        if (img == null) {
            // Ids registered by loadTileset use their tile path; every other id reads
            // /img/<id>.png.
            String path = (String) tilePaths.get(key);
            if (path == null) {
                path = "/img/" + id + ".png";
            }
            try {
                img = Image.createImage(path);
            } catch (IOException e) {
                // A missing image becomes an unchecked exception carrying the path, so callers
                // need no IOException handling.
                throw new RuntimeException("missing image " + path);
            }
            images.put(key, img);
        }
        return img;
    }

    static void releaseImage(int id) {
        // Only the cached Image is dropped; a tile path stays, so the next getImage reloads from
        // it.
        images.remove(new Integer(id));
    }

    /** Frees every cached image except the ids in keep. */
    static void release(int[] keep) {
        // A new table is built and swapped in; ids in keep that were never loaded stay unloaded,
        // and tilePaths is left as it is.
        Hashtable kept = new Hashtable();
        for (int i = 0; i < keep.length; i++) {
            Integer key = new Integer(keep[i]);
            Object img = images.get(key);
            if (img != null) {
                kept.put(key, img);
            }
        }
        images = kept;
    }

    /** Tile j of map layer slot - 1 becomes image 400 * slot + j, loaded from /img/tile/&lt;names[j]&gt;.png. */
    static void loadTileset(String[] names, int slot) {
        // All 64 ids of the slot are cleared, so a smaller tileset leaves no old tiles behind;
        // slot 2, for example, covers ids 800..863. Each named tile is loaded at once rather than
        // on first draw.
        for (int j = 0; j < 64; j++) {
            Integer key = new Integer(400 * slot + j);
            images.remove(key);
            tilePaths.remove(key);
            if (j < names.length) {
                tilePaths.put(key, "/img/tile/" + names[j] + ".png");
                getImage(400 * slot + j);
            }
        }
    }

    /**
     * A packed file is a run of entries to its end, each: the entry name as writeUTF (2-byte
     * big-endian length, UTF-8 bytes), the data length as a 4-byte big-endian int, the data.
     * Returns the data of the named entry, or null when the pack or the entry is missing.
     */
    static byte[] readPackedFile(String pack, String entry) {
        // A missing pack resource gives null instead of an exception.
        InputStream in = SpriteDrawer.class.getResourceAsStream(pack);
        if (in == null) {
            return null;
        }
        DataInputStream data = new DataInputStream(in);
        try {
            // Entries are read in order until one matches. Reading past the end throws
            // EOFException, an IOException, which is how a missing entry ends as null.
            while (true) {
                String name = data.readUTF();
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                if (name.equals(entry)) {
                    return bytes;
                }
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                // The finally block also runs after a found entry is returned, so the stream is
                // closed on every path.
                data.close();
            } catch (IOException e) {
            }
        }
    }

    static boolean testBit(int value, byte bit) {
        // Bit 0 is the lowest: testBit(6, 1) is true and testBit(6, 0) is false.
        return (value >> bit & 1) != 0;
    }

    /** True with the given probability in percent. */
    static boolean chance(int percent) {
        // nextInt(100) gives 0..99, so 0 or less never succeeds and 100 or more always does.
        return random.nextInt(100) < percent;
    }

    /** sin(degrees) * 65536; any angle, taken modulo 360. */
    static int sine(int degrees) {
        // 16.16 fixed point, truncated toward zero: sine(90) is 65536 and sine(30) is 32767.
        // Java's % keeps the sign, so -90 stays -90 and gives -65536.
        return (int) (Math.sin(Math.toRadians(degrees % 360)) * 65536);
    }
}
