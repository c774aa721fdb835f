// Small working replacement for the RapidDecoder library (not served here): decodes an image
// file and scales it to the size asked for, through android.graphics.
package rapid.decoder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapDecoder {
    private final String path;
    private int width;
    private int height;

    private BitmapDecoder(String path) {
        this.path = path;
    }

    public static BitmapDecoder from(String path) {
        return new BitmapDecoder(path);
    }

    public BitmapDecoder scale(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** The decoded image, exactly width x height once scale was called; null if it can't be read. */
    public Bitmap decode() {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null || width <= 0 || height <= 0) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
