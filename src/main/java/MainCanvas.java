/*
 * Builds the shared GameState and a preloaded sound thread, shows itself full screen and draws the
 * index of the sound now playing. Keys 0 to 5 pass through state and wakeUp, while * and # call
 * the thread directly.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

final class MainCanvas extends Canvas {

    static GameState state;
    CTmidlet midlet;
    SoundThread soundThread;

    MainCanvas(CTmidlet midlet) {
        this.midlet = midlet;
        // state is static, so a new canvas replaces the GameState that is read through
        // MainCanvas.state.
        state = new GameState();
        // The sound thread exists before the canvas is shown, since paint reads it.
        soundThread = new SoundThread();
        soundThread.initialize();
        soundThread.preloadAll();
        Display.getDisplay(midlet).setCurrent(this);
        setFullScreenMode(true);
    }

    protected final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0xFFFFFF);
        g.drawString(String.valueOf(soundThread.currentIndex), 0, 0, Graphics.TOP|Graphics.LEFT);
    }

    /**
     * 0 to 5 request that sound, * stops the one that plays, # stops all and leaves the game.
     */
    protected final void keyPressed(int key) {
        if(key>=KEY_NUM0 && key<=KEY_NUM5) {
            // The MIDP digit key codes are consecutive, so KEY_NUM3 gives index 3.
            state.requested = key-KEY_NUM0;
            state.command = 1;
            soundThread.wakeUp();
        } else if(key==KEY_STAR) {
            soundThread.stopCurrent(true);
        } else if(key==KEY_POUND) {
            soundThread.stopAll();
            midlet.exit();
        }
        repaint();
    }

}
