import static org.junit.Assert.*;

import org.junit.Test;

/** Boot from the start page to the title. */
public class BootTest extends Play {
    @Test
    public void bootsToTitle() throws Exception {
        boot();
        assertEquals(-5, CardLayout.state);
        toTitle();
        assertEquals(2, CardLayout.state);
    }
}
