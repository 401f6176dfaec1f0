/*
 * Opens each title entry on the shared game and checks what its page does. Every test goes back to
 * the title (2), so the next one in name order starts there.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.microemu.MIDletBridge;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title's jobs: volume, help, about, the notice page, and exit. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TitleTest extends Play {
    static void open(int entry, int page) throws Exception {
        if (game == null) {
            toTitle();
        }
        until(2, 1);
        // The cursor steps with -4 from wherever the last test left it, until it reaches entry.
        while (CardLayout.cursor != entry) {
            press(-4);
        }
        press(-5);
        until(page, 5);
    }

    @Test
    public void aVolumeMovesBy20AndReturns() throws Exception {
        open(3, 4);
        int v = Navigator.volume;
        press(-3);
        assertEquals(v - 20, Navigator.volume);
        press(-4);
        assertEquals(v, Navigator.volume);
        press(-7);
        until(2, 5);
    }

    @Test
    public void bHelpAndAboutTurnPages() throws Exception {
        open(4, 5);
        press(-4);
        assertEquals(1, CardLayout.cursor);
        press(-3);
        assertEquals(0, CardLayout.cursor);
        press(-7);
        open(5, 6);
        press(-7);
        until(2, 5);
    }

    @Test
    public void cNoticeReturnsOnFire() throws Exception {
        open(6, -50);
        press(-5);
        until(2, 5);
    }

    @Test
    public void dNoticeLeadsToExitPageWhichEndsTheMidlet() throws Exception {
        open(6, -50);
        press(-7);
        until(-51, 5);
        assertNotNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
        press(-7);
        until(17, 1);
        // Eleven frames after page 17, the emulator no longer has a context for the MIDlet.
        frames(11);
        assertNull(MIDletBridge.getMIDletContext(GameMIDlet.instance));
    }
}
