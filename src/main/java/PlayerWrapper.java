/*
 * Wraps one MMAPI Player built from a stream and MIME type and forwards lifecycle, seek, loop and
 * control calls to it.
 */
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

final class PlayerWrapper
{
    public Player player;

    /**
     * If Manager.createPlayer throws, player is left null rather than the error reaching the
     * caller, so callers must check player before using the forwarding methods.
     */
    public PlayerWrapper(InputStream stream, String mimeType)
    {
       try{ 
          player = Manager.createPlayer(stream, mimeType);
       }
       catch (Exception ex) 
       {   player = null; }
       
    }  
    
    public final void realize() throws MediaException {
        player.realize();
    }
    
    public final void prefetch() throws MediaException
    {  player.prefetch(); }

    public final void start() throws MediaException
    {   player.start(); }

    public final void stop() throws MediaException
    {   player.stop();  }

    /**
     * Returns the media time the player actually set, in microseconds, as Player.setMediaTime
     * does.
     */
    public final long seek(long time) throws MediaException 
    {   return player.setMediaTime(time); }

    /**
     * A count of -1 makes the player loop indefinitely.
     */
    public final void setLoops(int count) 
    {  player.setLoopCount(count);  }     


    public final Control getControl(String type)
    {  return player.getControl(type); } 

}
