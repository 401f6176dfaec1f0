/**
 * Per-paint tick: advances the global frame counter that animations and blinking read.
 */
public final class Ticker {
    /**
     * Addition binds tighter than &, so at 0x7FFFFFFF the sum wraps to Integer.MIN_VALUE and the
     * mask turns it into 0.
     */
    static void tick() {
        // Kept non-negative: callers index tables with frameCount % n.
        GameMIDlet.frameCount = GameMIDlet.frameCount + 1 & 0x7FFFFFFF;
    }
}
