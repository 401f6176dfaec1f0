// Battle settings: how the running battle is fought and what losing it leads to.
public class Settings {
    /** True: a lost battle heals the party (GameEngine.healParty) and play goes on at once. */
    static boolean quickStart;
    /** -1 when losing the running battle ends the game (random encounters); otherwise the party is revived. */
    int battleOrigin = -1;
    /** 0 = commands by hand, 1 = auto battle. */
    byte mode;

    /**
     * No range check is made here, so the caller must pass 0 or 1.
     */
    void setMode(byte mode) {
        this.mode = mode;
    }
}
