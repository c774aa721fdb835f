/*
 * Tests the file helpers without any screen: UriPathResolver turns external storage document Uris
 * into file paths, ZipUtil.unzip restores a .theme archive with nested entries, and the
 * ThemeFileEditor colour writers are read back through NavigationBarTheme. Files are built in a
 * TemporaryFolder that JUnit deletes after each test.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Environment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The file rules the jobs rest on: document Uris, theme files, theme.json edits. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFilesTest {
    /**
     * JUnit requires a rule field to be public.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void externalStorageDocumentUriIsItsFilePath() {
        // The document id primary:Pictures/a.png is escaped in the Uri, and primary maps to the
        // external storage directory.
        Uri uri = Uri.parse("content://com.android.externalstorage.documents/document/primary%3APictures%2Fa.png");
        assertEquals(Environment.getExternalStorageDirectory() + "/Pictures/a.png",
                UriPathResolver.getPath(RuntimeEnvironment.getApplication(), uri));
        // A volume id other than primary maps under /storage, e.g. 1A2B-3C4D:b.png becomes
        // /storage/1A2B-3C4D/b.png.
        Uri card = Uri.parse("content://com.android.externalstorage.documents/document/1A2B-3C4D%3Ab.png");
        assertEquals("/storage/1A2B-3C4D/b.png", UriPathResolver.getPath(RuntimeEnvironment.getApplication(), card));
    }

    @Test
    public void unzipRestoresThemeJsonAndImages() throws Exception {
        File zip = tmp.newFile("a.theme");
        // Closing the stream before the unzip writes the archive's central directory.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("theme.json"));
            out.write("{\"manifest\":{}}".getBytes(StandardCharsets.UTF_8));
            // No directory entry is added for images, so the passing length of 3 shows that unzip
            // creates the parent folder itself.
            out.putNextEntry(new ZipEntry("images/splash_img.png"));
            out.write(new byte[]{1, 2, 3});
        }
        File dir = tmp.newFolder("theme");
        ZipUtil.unzip(zip, dir);
        assertEquals("{\"manifest\":{}}", new String(Files.readAllBytes(new File(dir, "theme.json").toPath()), StandardCharsets.UTF_8));
        assertEquals(3, new File(dir, "images/splash_img.png").length());
    }

    @Test
    public void navigationBarWritersAreReadBack() throws Exception {
        File dir = tmp.newFolder("theme");
        // The navigationBar section starts empty, so both colours are written as new keys.
        Files.write(new File(dir, "theme.json").toPath(), "{\"navigationBar\":{}}".getBytes(StandardCharsets.UTF_8));
        String path = dir.getPath();
        // Each writer returns true when it stores the value, as asserted.
        assertTrue(ThemeFileEditor.setStatusBarColor(path, "#FF112233"));
        assertTrue(ThemeFileEditor.setTitleTextColor(path, "#FF445566"));
        assertEquals("#FF112233", NavigationBarTheme.getNavigationStatusBackgroundColor(path));
        assertEquals("#FF445566", NavigationBarTheme.getNavigationTitleTextColor(path));
    }
}
