// Stand-in for a RapidDecoder library type (not served here) that g.java needs: the recycler
// told how a stream ended.
package rapid.decoder.a;

public class d {
    public interface a_2 {
        void a();

        void b();
    }
}
