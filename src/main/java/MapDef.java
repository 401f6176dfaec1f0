// One map of /maps.txt: the scene properties (for BattleScene.parseProperty) and the map's own entries.
public class MapDef {
    /** Every "key value" line of the map; BattleScene.parseProperty ignores the keys it does not know. */
    String[] props;
    /** Whether * and the left soft key open the menus here. */
    boolean menuEnabled;
    /** Dark map: the light mask (BattleScene.showTarget) is on when it is entered. */
    boolean dark;
    /** Where a new game starts on this map. */
    short startX, startY;

    MapDef(String[] props) {
        this.props = props;
        // The start line is "start X Y"; without it the start stays at 0,0.
        String[] s = find("start");
        if (s != null) {
            startX = (short) TextUtil.toInt(s[1]);
            startY = (short) TextUtil.toInt(s[2]);
        }
        // A flag counts only on the exact line or a line that begins with it plus a space, so
        // "menu 10" is not "menu 1" but "menu 1 x" is.
        menuEnabled = find("menu 1") != null;
        dark = find("dark 1") != null;
    }

    /** Words of the first line that is key or starts with key + " ", or null. */
    String[] find(String key) {
        for (int i = 0; i < props.length; i++) {
            // The first matching line wins; the trailing space keeps keys that are prefixes of
            // each other, like "talk 1" and "talk 12", apart.
            if (props[i].equals(key) || props[i].startsWith(key + " ")) {
                return TextUtil.split(props[i], " ");
            }
        }
        return null;
    }

    /** Script label of "talk row label" for a deck row, or null. */
    String talk(int row) {
        String[] s = find("talk " + row);
        // A "talk N" line must carry its label as the third word.
        return s == null ? null : s[2];
    }

    /** Index in props of the "area x y w h label" line whose rectangle holds the point, or -1. */
    int area(int x, int y) {
        for (int i = 0; i < props.length; i++) {
            if (props[i].startsWith("area ")) {
                String[] s = TextUtil.split(props[i], " ");
                int ax = TextUtil.toInt(s[1]), ay = TextUtil.toInt(s[2]);
                // The rectangle is half-open: "area 10 20 5 5" holds (14, 24) but not (15, 20).
                // Lines are tried in order, and the first that holds the point wins.
                if (x >= ax && y >= ay && x < ax + TextUtil.toInt(s[3]) && y < ay + TextUtil.toInt(s[4])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
