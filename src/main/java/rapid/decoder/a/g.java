/*
 * Wraps an output stream and forwards every write and flush unchanged; on closing it also calls
 * into the two objects given to the constructor, with c.a() always last.
 */
package rapid.decoder.a;

import java.io.IOException;
import java.io.OutputStream;

public class g extends OutputStream {

    private OutputStream b;
    private d.a_2 a;
    private c c;

    public g(c releaser, d.a_2 recycler, OutputStream stream) {
        this.c = releaser;
        this.a = recycler;
        this.b = stream;
    }

    /**
     * Like close(), but it calls b() instead of a() on the d.a_2 object. If closing the stream
     * throws, neither later call runs.
     */
    public void a() throws IOException {
        this.b.close();
        this.a.b();
        this.c.a();
    }

    @Override
    public void close() throws IOException {
        this.b.close();
        this.a.a();
        this.c.a();
    }

    @Override
    public void flush() throws IOException {
        this.b.flush();
    }

    @Override
    public void write(int i) throws IOException {
        this.b.write(i);
    }

    @Override
    public void write(byte[] buff) throws IOException {
        this.b.write(buff);
    }

    @Override
    public void write(byte[] buff, int off, int len) throws IOException {
        this.b.write(buff, off, len);
    }
}
