/*
 * Holds stream copying, file name cleaning and document-provider authority checks. copyFile and
 * ZipUtil share one copy loop that leaves both streams open, so each caller closes them in its own
 * order.
 */
package store.linetheme.editor;

import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers shared by the editing screens and UriPathResolver.
 */
public class FileUtils {

    /**
     * Copies src byte for byte over dst, replacing what dst held.
     */
    public static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            // Opening out inside the first try means in is still closed when dst can't be created.
            OutputStream out = new FileOutputStream(dst);
            try {
                copy(in, out);
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }

    /**
     * Copies what is left of in to out; neither is closed.
     */
    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        int len;
        // read on a non-empty buffer answers at least one byte or -1 at end of stream, so the loop
        // ends only at end of stream.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
    }

    /**
     * Drops the characters a file name can't hold: \ / : * ? " < > | and control characters.
     */
    public static String stripIllegalChars(String name) {
        // For example "my:theme?.zip" becomes "mytheme.zip", and a name made only of such
        // characters becomes empty. A null name throws.
        return name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "");
    }

    public static boolean isExternalStorageUri(Uri uri) {
        // Only the Uri's authority is compared, so any document under that provider matches. A
        // null authority gives false.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isDownloadsUri(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
