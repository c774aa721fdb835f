// Stand-in for a RapidDecoder library type (not served here) that g.java needs: what releases
// the resource behind a stream.
package rapid.decoder.a;

public interface c {
    void a();
}
