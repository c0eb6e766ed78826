/*
 * Plays up to six sound slots on a background thread, driven by the command, requested and
 * quitting fields of MainCanvas.state. initialize loads resource bytes, starts the thread and
 * clears busy; a caller sets requested and command to 1 and calls wakeUp, and run clears the
 * command, plays the slot and waits again. Each slot holds either a Sound, built from tone data or
 * WAV bytes, or an MMAPI player over its rewound byte stream. A slot whose player cannot be
 * created is marked failed and uses tone data from then on.
 */
import com.nokia.mid.sound.Sound;

import java.io.ByteArrayInputStream;

import javax.microedition.media.control.VolumeControl;

final class SoundThread extends Thread {
    String[] mimeTypes = new String[] {"audio/amr", 
                                       "audio/x-wav", 
                                       "audio/midi"};

    /**
     * Read in pairs per slot: entry 2*i picks the kind (3 is tone Sound, 4 is WAV Sound, anything
     * else indexes mimeTypes) and entry 2*i+1 set to 1 makes a player loop. Slot 0 is 2,0, an
     * audio/midi player that plays once; slot 5 is 2,1, a looping one.
     */
    int[] playerTypes = new int[] {2, 0, 3, 0, 3, 0, 3, 0, 3, 0, 2, 1};
    
    /**
     * Only slots with a non-empty path get resource bytes and a stream; slots 1 to 4 are tone
     * slots and need neither.
     */
    String[] resourcePaths = new String[] {"/8", 
                                           "", 
                                           "", 
                                           "", 
                                           "", 
                                           "/6"};

    /**
     * Starts true so wakeUp does nothing until initialize has started the thread.
     */
    volatile boolean busy=true;
    volatile int currentIndex=-1, lastIndex=-1;

    PlayerWrapper[] players;
    Sound[] sounds;
    boolean[] failed;        // if the player type fails once we keep failing

    byte[][] resourceData;
    ByteArrayInputStream[] streams;

    final void initialize() {
        currentIndex = -1;
        lastIndex = currentIndex;

        players = new PlayerWrapper[6];
        sounds = new Sound[6];
        failed = new boolean[6];
        resourceData = new byte[6][];
        streams = new ByteArrayInputStream[6];

        for(int i=0; i<6; i++){
            if(resourcePaths[i].length()>0){
                try{
                    // A load error is caught and leaves the slot's data and stream null.
                    resourceData[i] = MainCanvas.state.loadResource(resourcePaths[i]);
                    streams[i] = new ByteArrayInputStream(resourceData[i]);
                } catch (Exception e){}
            }
            System.gc();
        }

        // Clearing the command before start keeps run from acting on an earlier request on its
        // first pass.
        MainCanvas.state.command = -1;
        start();
        setPriority(MAX_PRIORITY);
        busy = false;
    }

    final void preloadAll(){
        System.gc();
        for(int i=0; i<6; i++)
            createPlayer(i);
    }

    private void createPlayer(int i) {
        // Built objects are kept, so each call after the first returns here for that slot.
        if(players[i]!=null || sounds[i]!=null)
            return;

        try{
            if(playerTypes[i<<1]==3 || failed[i]){
                sounds[i] = new Sound(MainCanvas.state.soundData(i), Sound.FORMAT_TONE);
            } else {
                if(playerTypes[i<<1]==4){
                    sounds[i] = new Sound(resourceData[i], Sound.FORMAT_WAV);
                } else {
                    // Rewinds the stream, which the slot's player reads from the beginning.
                    streams[i].reset();
                    players[i] = new PlayerWrapper(streams[i], mimeTypes[playerTypes[i<<1]]);
                    if(players[i]==null || players[i].player == null){
                        players[i] = null;
                        failed[i] = true;
                        // With failed now set, this call takes the tone branch, so the recursion
                        // stops after one level.
                        createPlayer(i);
                    }
                    else
                        players[i].realize();
                }
            }
        } catch (Exception ex) {}
        System.gc();
    }

    /**
     * The stopped index is kept in lastIndex; pause adds a short sleep to yield.
     */
    final void stopCurrent(boolean pause) {
        if(currentIndex!=-1) {
            stopPlayer(currentIndex);
            lastIndex = currentIndex;
            currentIndex = -1;
        }
        if(pause)
            try{
                Thread.sleep(1L);
            }
            catch(Exception e){}
    }

    final void stopAll() {
        for(int i=0; i<6; i++)
            stopPlayer(i);
        lastIndex = -1;
        currentIndex = -1;
        MainCanvas.state.command = -1;
        try{
            Thread.sleep(1L);
        }
        catch(Exception e){}
    }

    private void stopPlayer(int i) {
        if(players[i] == null && sounds[i] == null)
            return;
        // Sound slots only stop; players also rewind to 0 so the next start plays from the
        // beginning.
        if(playerTypes[i<<1]==3 || playerTypes[i<<1]==4 || failed[i]){
            try{
                sounds[i].stop();
            }
            catch(Exception e){}
        } else {
            try{
                players[i].stop();
                players[i].seek(0);
            }
            catch(Exception e){}
            System.gc();
        }
    }

    final void play(int i, int mode) {
        try{
            createPlayer(i);
            // Mode 2 only builds the slot; any other mode also plays it.
            if(mode != 2) {
                if(currentIndex!=i){
                    stopCurrent(false);

                    if(i == lastIndex)
                        createPlayer(i);
                }

                if(playerTypes[i<<1]==3 || playerTypes[i<<1]==4 || failed[i]){
                    if(sounds[i] != null){
                        try
                        { 
                          // Replaying the slot that is already current stops its Sound first so it
                          // restarts.
                          if(currentIndex == i) {
                            sounds[i].stop();
                            System.gc();
                          }
                        } catch(Exception e) { }
                        sounds[i].play(1);

                        try
                        { sounds[i].setGain(127); }
                        catch(Exception e) { }
                    }
                } else {
                    players[i].prefetch();

                    // A missing VolumeControl or a failing cast is caught, and playback goes on at
                    // the current level.
                    try
                    { ((VolumeControl) players[i].
                       getControl("VolumeControl")).setLevel(50); }
                    catch(Exception e) { }

                    if(playerTypes[(i<<1)+1]==1)
                        players[i].setLoops(-1);
                    players[i].start();
                }

                // Makes sure the slot that was stopped last still has its player or Sound.
                if(lastIndex != -1)
                   createPlayer(lastIndex);

                // Reached only if nothing above threw, so a failed start leaves no slot recorded
                // as current.
                currentIndex = i;
            }
        }
        catch(Exception e) { }
    }

    final void wakeUp() {
    // Skips when a wake is already pending or no command is set; run clears busy before it waits
    // again.
    if(busy || MainCanvas.state.command==-1)
        return;
        // Set before notify so further wakeUp calls return early until run clears it.
        busy = true;
        synchronized(this) {
            try{
                notify();
            }   
            catch(Exception e){}
        }
        try{
            Thread.sleep(1L);
        }
        catch(Exception e){}
    }

    public final void run() {
        while(!MainCanvas.state.quitting) {
            // The command is cleared before play, so a request that arrives while play runs is
            // still seen at the wait check below.
            if(MainCanvas.state.command==1) {
                MainCanvas.state.command = -1;
                    play(MainCanvas.state.requested, 1);
            }
            // busy is cleared under the lock, so no notify comes between it and the wait; a
            // request that came while play ran plays without a wait.
            synchronized(this) {
                busy = false;
                if(MainCanvas.state.command!=1)
                    try{ wait(); }
                    catch(Exception e){}
            }                                                  
        }
    }

}
