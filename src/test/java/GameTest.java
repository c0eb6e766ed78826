import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, as a phone would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static CTmidlet midlet;
    static MainCanvas canvas;
    static SoundThread sound;

    @BeforeClass
    public static void start() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CTmidlet"});
        midlet = (CTmidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        sound = canvas.soundThread;
        // The emulator shows a screen on its own event thread.
        for(int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() == null; i++)
            Thread.sleep(10);
    }

    @Test
    public void a_startShowsCanvasAndLoadsSounds() {
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertNotNull(sound.resourceData[0]);
        assertNotNull(sound.resourceData[5]);
    }

    @Test
    public void b_soundWithoutPlayerFallsBackToTone() {
        sound.players[0] = null;
        sound.playerTypes[0] = 0;
        sound.play2(0, 2);
        assertTrue(sound.failed[0]);
        assertNull(sound.players[0]);
        assertNotNull(sound.sounds[0]);
    }

}
