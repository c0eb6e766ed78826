/*
 * Stand-in for Nokia's com.nokia.mid.sound.Sound, which no registry serves, written from its callers
 * in this game. Tone data (the format of tone-format.md) is played note by note with MMAPI's
 * Manager.playTone on a thread of its own; WAV data is handed to an MMAPI Player.
 */
package com.nokia.mid.sound;

import java.io.ByteArrayInputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class Sound implements Runnable {

    public static final int FORMAT_TONE = 1;
    public static final int FORMAT_WAV = 5;

    private static final int[] TEMPOS = {25, 28, 31, 35, 40, 45, 50, 56, 63, 70, 80, 90, 100, 112,
        125, 140, 160, 180, 200, 225, 250, 285, 320, 355, 400, 450, 500, 565, 635, 715, 800, 900};

    private byte[] data;
    private int position;
    // Each an int[] {MIDI note, or -1 for a pause; milliseconds; volume 0 to 15}.
    private Vector notes = new Vector();
    private Player player;
    private volatile int gain = 255;
    private volatile Thread thread;

    public Sound(byte[] data, int type) {
        if(type == FORMAT_WAV) {
            try {
                player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/x-wav");
            } catch(Exception e) {
                throw new IllegalArgumentException(e.toString());
            }
            return;
        }
        this.data = data;
        int scale = 1, tempo = 63, volume = 15;
        // Command length, ringing tone programming, sound and song type.
        position = 26;
        int title = bits(4);
        position += 8 * title;
        for(int patterns = bits(8); patterns > 0; patterns--) {
            // Pattern header: its id, the pattern's id and the loop value.
            position += 9;
            for(int n = bits(8); n > 0; n--) {
                int id = bits(3);
                if(id == 1) {
                    int value = bits(4), ms = 240000 / tempo >> bits(3), specifier = bits(2);
                    if(specifier == 1)
                        ms = ms * 3 / 2;
                    else if(specifier == 2)
                        ms = ms * 7 / 4;
                    else if(specifier == 3)
                        ms = ms * 2 / 3;
                    // A, value 10, is 440 Hz (MIDI 69) in scale 0 and an octave higher each scale.
                    notes.addElement(new int[] {value == 0 ? -1 : 59 + 12 * scale + value, ms, volume});
                } else if(id == 2) {
                    scale = bits(2);
                } else if(id == 3) {
                    bits(2);
                } else if(id == 4) {
                    tempo = TEMPOS[bits(5)];
                } else if(id == 5) {
                    volume = bits(4);
                }
            }
        }
    }

    private int bits(int count) {
        int value = 0;
        for(; count > 0; count--, position++)
            value = value << 1 | (data[position >> 3] >> (7 - (position & 7))) & 1;
        return value;
    }

    /**
     * Plays once, whatever loop is: the game only asks for one play.
     */
    public void play(int loop) {
        if(player != null) {
            try {
                player.start();
            } catch(Exception e) {}
            return;
        }
        thread = new Thread(this);
        thread.start();
    }

    public void stop() {
        thread = null;
        if(player != null) {
            try {
                player.stop();
            } catch(Exception e) {}
        }
    }

    /**
     * 0 to 255; the notes that play after it take it.
     */
    public void setGain(int gain) {
        this.gain = gain;
    }

    public void run() {
        Thread self = Thread.currentThread();
        for(int i = 0; i < notes.size() && thread == self; i++) {
            int[] note = (int[]) notes.elementAt(i);
            try {
                if(note[0] >= 0)
                    Manager.playTone(note[0], note[1], gain * note[2] * 100 / (255 * 15));
                // playTone returns at once; the next note waits for this one's length.
                Thread.sleep(note[1]);
            } catch(Exception e) {}
        }
    }

}
