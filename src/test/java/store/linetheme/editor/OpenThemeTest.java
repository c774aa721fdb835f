/*
 * Checks the open-theme flow and its file browser, Open_themefile_Activity. A theme file is built
 * from a theme.json and images. Loading it unpacks it into the app's theme directory, records
 * where it came from in the THEME preferences and switches home to HomeFragment2. The browser's
 * listing is read straight from its ListView adapter, whose items are File objects. Because a new
 * listing arrives after the tap, the tests idle the looper before reading it. A file without
 * theme.json is refused in place, and the theme loaded before it is dropped.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The open-theme job: the floating button's file list, and loading a theme file from it. */
@RunWith(RobolectricTestRunner.class)
public class OpenThemeTest {

    /**
     * Collects the names of the adapter's File items in list order.
     */
    static List<String> names(Open_themefile_Activity picker) {
        ListView list = (ListView) picker.findViewById(R.id.listview_sd);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((File) list.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    @Test
    public void openingAThemeFileLoadsItAndShowsWhereItCameFrom() throws Exception {
        MainActivity main = AppDriver.start().get();
        // The file sits in a Themes folder with one 2-byte image, so a 2-byte unpacked file shows
        // the image was copied in full.
        File theme = AppDriver.themeFile("Themes/blue.theme", AppDriver.THEME_JSON,
                Collections.singletonMap("splash_img.png", new byte[]{7, 7}));
        // loadTheme is handed the picker already opened inside Themes.
        AppDriver.loadTheme(main, theme, AppDriver.openPickerIn(main, "Themes"));

        File dir = new File(AppDriver.app().getThemeDirectory());
        assertTrue(new File(dir, "theme.json").isFile());
        // Images are unpacked under images/ in the theme directory.
        assertEquals(2, new File(dir, "images/splash_img.png").length());
        SharedPreferences prefs = main.getSharedPreferences("THEME", Context.MODE_PRIVATE);
        // source_theme_path holds the containing folder and source_theme_name the file name, and
        // the home screen shows both.
        assertEquals(theme.getParent(), prefs.getString("source_theme_path", null));
        assertEquals("blue.theme", prefs.getString("source_theme_name", null));
        assertTrue(prefs.getBoolean("have_theme", false));
        Fragment home = main.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(home instanceof HomeFragment2);
        assertEquals(theme.getParent(), ((TextView) home.getView().findViewById(R.id.tv_themepath)).getText().toString());
        assertEquals("blue.theme", ((TextView) home.getView().findViewById(R.id.tv_themefilename)).getText().toString());

        // A second start also opens HomeFragment2, so the loaded state outlives the activity.
        MainActivity again = AppDriver.start().get();
        assertTrue(again.getFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment2);
    }

    @Test
    public void listShowsFoldersFirstWithoutHiddenAndBrowses() throws Exception {
        // The entries are made in the external storage root, where the picker starts.
        File root = Environment.getExternalStorageDirectory();
        new File(root, "b_folder").mkdirs();
        new File(root, "A_folder/inner").mkdirs();
        new File(root, ".hidden").mkdirs();
        new FileOutputStream(new File(root, "a.txt")).close();
        new FileOutputStream(new File(root, "C.txt")).close();
        MainActivity main = AppDriver.start().get();
        ActivityController<Open_themefile_Activity> controller = AppDriver.openPicker(main);
        Open_themefile_Activity picker = controller.get();

        assertEquals(root.getAbsolutePath(), ((TextView) picker.findViewById(R.id.sd_text)).getText().toString());
        List<String> names = names(picker);
        // Folders come before files, and each group is sorted ignoring case, so A_folder precedes
        // b_folder and a.txt precedes C.txt. Dot-names are left out.
        assertTrue(names.indexOf("A_folder") < names.indexOf("b_folder"));
        assertTrue(names.indexOf("b_folder") < names.indexOf("a.txt"));
        assertTrue(names.indexOf("a.txt") < names.indexOf("C.txt"));
        assertFalse(names.contains(".hidden"));
        ListView list = (ListView) picker.findViewById(R.id.listview_sd);
        ImageView folderIcon = (ImageView) list.getAdapter().getView(names.indexOf("A_folder"), null, list).findViewById(R.id.file_picker_image);
        ImageView fileIcon = (ImageView) list.getAdapter().getView(names.indexOf("a.txt"), null, list).findViewById(R.id.file_picker_image);
        // Each row shows the folder or the file drawable by kind.
        assertEquals(R.drawable.folder, shadowOf(folderIcon.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.file, shadowOf(fileIcon.getDrawable()).getCreatedFromResId());

        // The new listing reaches the list view only together with its notice: a layout pass
        // while the listing runs sees the old entries.
        AppDriver.tap(picker, "A_folder");
        // The sleep lets the listing start; a forced layout in the next 100 ms must still show the
        // old names.
        Thread.sleep(300);
        list.requestLayout();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(names, names(picker));
        AppDriver.idle(1000);
        // After idling, the folder's single child is listed.
        assertEquals(Collections.singletonList("inner"), names(picker));
        // Back goes up one folder instead of closing the picker.
        picker.onBackPressed();
        AppDriver.idle(1000);
        assertEquals(root.getAbsolutePath(), ((TextView) picker.findViewById(R.id.sd_text)).getText().toString());
        // Back keeps climbing until the picker finishes, which happens only after reaching the
        // file system root.
        while (!picker.isFinishing()) {
            picker.onBackPressed();
            AppDriver.idle(700);
        }
        assertEquals("/", picker.currentDir.getPath());
    }

    @Test
    public void fileWithoutThemeJsonIsToldAndListStays() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // A null JSON builds a theme file with no theme.json.
        AppDriver.themeFile("empty.theme", null, null);
        Open_themefile_Activity picker = AppDriver.openPicker(main).get();
        AppDriver.tap(picker, "empty.theme");
        AppDriver.idle(2000);
        assertEquals(picker.getString(R.string.no_theme_file), ShadowToast.getTextOfLatestToast());
        // The picker stays open on the same listing after the toast.
        assertFalse(picker.isFinishing());
        assertTrue(names(picker).contains("empty.theme"));
        // The theme that was loaded before is gone, and the app no longer says one is loaded.
        assertFalse(main.getSharedPreferences("THEME", Context.MODE_PRIVATE).getBoolean("have_theme", false));
        // With no theme loaded, the splash drawer item shows HomeFragment instead of its editor.
        assertTrue(AppDriver.open(main, R.id.nav_splash) instanceof HomeFragment);
    }
}
