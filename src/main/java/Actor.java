// A figure walking on the map: position of its feet (left, bottom), facing and walk frame.
public class Actor {
    /** Pixel x of the left edge and y of the bottom of its 16x16 footprint. */
    int x, y;
    /** 0 down, 1 up, 2 left, 3 right. */
    byte direction;
    /** Counts walk frames; 0 while standing. */
    int frame;
}
