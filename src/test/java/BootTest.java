/*
 * Boots once and runs two ordered tests on that one game: first from the start page to the title
 * with sound declined, then out through the title's exit entry. The second test starts on the
 * title page where the first one ended.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Boot from the start page to the title, the sound prompt's right soft key, and the title's exit entry through page 17. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest extends Play {
    @Test
    public void aBootsToTitleWithSoundOff() throws Exception {
        boot();
        assertEquals(-5, CardLayout.state);
        press(-5);
        until(-2, 200);
        // The right soft key on the sound prompt (page -2) declines sound, which leaves volume at
        // 0.
        press(-7);
        assertEquals(0, Navigator.volume);
        until(2, 200);
    }

    @Test
    public void bTitleExitShowsPage17ThenEndsTheMidlet() throws Exception {
        while (CardLayout.cursor != 2) {
            press(-4);
        }
        press(-5);
        until(17, 1);
        // Page 17 raises CardLayout.cursor each frame; the MIDlet context still exists when it
        // reaches 10 and is gone one frame later.
        frames(10 - CardLayout.cursor);
        assertNotNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
        frames(1);
        assertNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
    }
}
