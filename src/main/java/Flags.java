// Story switches (saved with the game) and the switch for the map shortcut keys.
public class Flags {
    /** Story switches set by the event scripts; 222 unlocks talents and the artifact shop, 206 the artifact disc. */
    static byte[] values = new byte[300];
    /** False while an event script runs: the menu, log and no-encounter keys of the map are off. */
    static boolean inputEnabled = true;
}
