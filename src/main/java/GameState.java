/*
 * Holds the state the key handler and the sound thread share, volatile so that each thread sees
 * the other's writes, and produces the bytes that sounds are built from.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

final class GameState {

    volatile boolean quitting;
    // Command 1 asks the sound thread to play sound requested; -1 is none.
    volatile int command=-1, requested=-1;

    /**
     * Reads until read gives -1; a path with no resource throws IOException naming the path.
     */
    final byte[] loadResource(String path) throws IOException {
        InputStream in = getClass().getResourceAsStream(path);
        if(in==null)
            throw new IOException(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for(int b=in.read(); b!=-1; b=in.read())
            out.write(b);
        in.close();
        return out.toByteArray();
    }

    /**
     * Placeholder tone data in the format of tone-format.md: one eighth note, with the defaults for
     * scale, tempo and volume. Byte 7 holds the note's value, C for sound 0 up to A# for sound 5.
     */
    final byte[] soundData(int i) {
        // The shift binds before the or, so sound 5 gives 0x41|(11<<2) = 0x6D.
        return new byte[] {2, 0x4A, 0x3A, 0x40, 4, 0, 2, (byte) (0x41 | (1+2*i)<<2), (byte) 0x80, 0};
    }

}
