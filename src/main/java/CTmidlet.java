/*
 * Runs the MIDlet lifecycle around one MainCanvas: startApp builds it once, destroyApp sets the
 * shared quitting flag, and exit drops the canvas before notifyDestroyed.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CTmidlet extends MIDlet {

    MainCanvas canvas;
    CTmidlet midlet;

    public final void startApp() {
        // Setting midlet on the first call makes every later startApp, such as one after pauseApp,
        // return here.
        if(midlet!=null)
            return;
        midlet=this;
        if(canvas==null) {
            canvas=new MainCanvas(this);
        } else {
            Display.getDisplay(midlet).setCurrent(canvas);
            canvas.setFullScreenMode(true);
        }
    }

    public final void pauseApp() {
    }

    final void exit() {
        if(canvas==null) {
            return;
        }
        // Clearing canvas first makes a repeated exit return early, so notifyDestroyed runs once.
        canvas=null;
        notifyDestroyed();
    }

    public final void destroyApp(boolean unconditional) {
    if(canvas!=null)
        canvas.state.quitting=true;
    }

}
