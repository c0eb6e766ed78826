/*
 * Runs CTmidlet headless in MicroEmulator and drives it through the canvas's key handler and
 * direct calls on its sound thread, checking that thread's arrays and indices. All tests share the
 * one instance held in the static fields, and name order makes each test start from what the
 * earlier ones left. The helpers poll every 10 ms, up to 500 times (about five seconds), before
 * they fail.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.util.concurrent.CountDownLatch;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet once in MicroEmulator, as a phone would; the tests that end it run last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest {

    static CTmidlet midlet;
    static MainCanvas canvas;
    static SoundThread sound;

    @BeforeClass
    public static void start() throws InterruptedException {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "CTmidlet"});
        // MIDletBridge gives the instance that Headless.main started; its canvas and sound thread
        // are taken once for all tests.
        midlet = (CTmidlet) MIDletBridge.getCurrentMIDlet();
        canvas = midlet.canvas;
        sound = canvas.soundThread;
        // The emulator shows a screen on its own event thread.
        for(int i = 0; i < 500 && Display.getDisplay(midlet).getCurrent() == null; i++)
            Thread.sleep(10);
    }

    static void waitForCurrent(int index) throws InterruptedException {
        for(int i = 0; i < 500 && sound.currentIndex != index; i++)
            Thread.sleep(10);
        // Reached also when polling runs out, so a timeout fails showing the index actually seen.
        assertEquals(index, sound.currentIndex);
    }

    static void waitUntilSoundThreadBlocksOn(Object lock) throws InterruptedException {
        for(int i = 0; i < 500; i++) {
            ThreadInfo info = ManagementFactory.getThreadMXBean().getThreadInfo(sound.getId());
            // The state is tested first, since getLockInfo gives null for a thread that waits on
            // no lock; the identity hash then tells which monitor the thread wants.
            if(info.getThreadState() == Thread.State.BLOCKED
                    && info.getLockInfo().getIdentityHashCode() == System.identityHashCode(lock))
                return;
            Thread.sleep(10);
        }
        fail("the sound thread does not block");
    }

    @Test
    public void a_startShowsCanvasAndLoadsSounds() {
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
        assertNotNull(sound.resourceData[0]);
        assertNotNull(sound.resourceData[5]);
    }

    @Test
    public void b_soundWithoutPlayerFallsBackToTone() {
        // Clearing sound 0's player and type sends play down the no-player path, which the asserts
        // expect to mark the sound failed and build a tone Sound instead.
        sound.players[0] = null;
        sound.playerTypes[0] = 0;
        sound.play(0, 2);
        assertTrue(sound.failed[0]);
        assertNull(sound.players[0]);
        assertNotNull(sound.sounds[0]);
    }

    @Test
    public void c_toneKeyPlaysItsSound() throws InterruptedException {
        canvas.keyPressed(Canvas.KEY_NUM1);
        waitForCurrent(1);
    }

    @Test
    public void d_fivePlaysMusicWithItsPlayer() throws InterruptedException {
        canvas.keyPressed(Canvas.KEY_NUM5);
        waitForCurrent(5);
        assertNotNull(sound.players[5]);
        assertFalse(sound.failed[5]);
        assertNull(sound.sounds[5]);
    }

    @Test
    public void e_starStopsCurrentSound() {
        canvas.keyPressed(Canvas.KEY_STAR);
        // Checked without waiting, so stopCurrent acts on the calling thread; lastIndex keeps 5,
        // the sound just stopped.
        assertEquals(-1, sound.currentIndex);
        assertEquals(5, sound.lastIndex);
    }

    @Test
    public void f_keyPressedBeforeSoundThreadWaitsIsPlayed() throws InterruptedException {
        // With no player, play rebuilds sound 5's from its stream, which another thread holds.
        sound.players[5] = null;
        final Object stream = sound.streams[5];
        final CountDownLatch held = new CountDownLatch(1), release = new CountDownLatch(1);
        new Thread() {
            public void run() {
                synchronized(stream) {
                    held.countDown();
                    try {
                        release.await();
                    } catch(InterruptedException e) {}
                }
            }
        }.start();
        // Waits until the helper owns the stream's monitor, so that play for sound 5 must block on
        // it.
        held.await();
        canvas.keyPressed(Canvas.KEY_NUM5);
        waitUntilSoundThreadBlocksOn(stream);
        // Key 1 comes when play has ended and the sound thread has not yet begun to wait.
        synchronized(sound) {
            // While this thread holds the sound thread's monitor, releasing the stream lets play
            // end, and the sound thread then blocks on this monitor before it can wait. Key 1
            // comes in that gap and runs on this thread, which already owns the monitor.
            release.countDown();
            waitUntilSoundThreadBlocksOn(sound);
            canvas.keyPressed(Canvas.KEY_NUM1);
        }
        waitForCurrent(1);
        // A further key shows that requests are still taken after the gap.
        canvas.keyPressed(Canvas.KEY_NUM2);
        waitForCurrent(2);
    }

    @Test
    public void g_pauseAndStartKeepCanvas() {
        midlet.pauseApp();
        midlet.startApp();
        assertSame(canvas, Display.getDisplay(midlet).getCurrent());
    }

    @Test
    public void h_destroyAppRaisesQuitting() {
        midlet.destroyApp(true);
        assertTrue(MainCanvas.state.quitting);
    }

    @Test
    public void i_poundStopsAllAndEnds() {
        sound.play(5, 1);
        Player music = sound.players[5].player;
        assertEquals(Player.STARTED, music.getState());
        // Set to 1 so the check below shows that # resets it to -1.
        MainCanvas.state.command = 1;
        canvas.keyPressed(Canvas.KEY_POUND);
        assertTrue(music.getState() != Player.STARTED);
        assertEquals(-1, sound.currentIndex);
        assertEquals(-1, sound.lastIndex);
        assertEquals(-1, MainCanvas.state.command);
        assertNull(midlet.canvas);
    }

}
