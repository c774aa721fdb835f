/*
 * Covers two jobs: packing the edited theme into a .theme file in a chosen folder, and copying a
 * theme file over an installed theme folder on a storage volume. Volumes are registered on
 * Robolectric's StorageManager shadow through addVolume, always before MainActivity starts. Folder
 * choices are answered as document tree Uris under the primary volume. Results are read from the
 * latest toast, the screen's TextViews and the bytes on disk.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.nio.file.Files;

/** Packing the edited theme, and putting a theme file over an installed one. */
@RunWith(RobolectricTestRunner.class)
public class SaveAndOverwriteTest {

    /** A storage volume the system's storage manager reports. */
    static void addVolume(String id, File path, boolean primary) {
        StorageManager storage = (StorageManager) RuntimeEnvironment.getApplication().getSystemService(Context.STORAGE_SERVICE);
        // The volume's id doubles as its description, it belongs to user 0, and it is always
        // reported as mounted.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder(id, path, id, UserHandle.getUserHandleForUid(0), Environment.MEDIA_MOUNTED)
                .setIsPrimary(primary).build());
    }

    static String text(Fragment screen, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    static void chooseFolder(MainActivity main, Fragment screen, String relative) {
        AppDriver.click(screen, R.id.button_save_path_ch);
        // The tree document id is primary: plus the relative path, with %3A as the escaped colon;
        // e.g. Out is shown as <external storage>/Out on the save screen.
        AppDriver.answer(main, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.externalstorage.documents/tree/primary%3A" + relative)));
    }

    @Test
    public void packedThemeOpensAgainWithItsEdits() throws Exception {
        addVolume("primary", Environment.getExternalStorageDirectory(), true);
        MainActivity main = AppDriver.start().get();
        // The theme file is written under Themes, and the picker is opened in that folder to load
        // it.
        File source = AppDriver.themeFile("Themes/blue.theme", AppDriver.THEME_JSON, null);
        AppDriver.loadTheme(main, source, AppDriver.openPickerIn(main, "Themes"));
        // The status bar colour is written straight into the theme directory, so the packed file
        // must carry edits made after loading.
        ThemeFileEditor.setStatusBarColor(AppDriver.app().getThemeDirectory(), "#FF123456");
        // A 3 byte extra image checks that the packing keeps files beyond theme.json.
        Files.write(AppDriver.image("extra.png").toPath(), new byte[]{1, 2, 3});

        Fragment screen = AppDriver.open(main, R.id.nav_save_path);
        // Before any choice, the save screen offers the loaded file's folder and name.
        assertEquals(source.getParent(), text(screen, R.id.tv_save_path));
        assertEquals("blue.theme", text(screen, R.id.edit_save_name));
        // Out is created first; the Missing case below shows that a folder that does not exist
        // ends in failure.
        new File(Environment.getExternalStorageDirectory(), "Out").mkdirs();
        chooseFolder(main, screen, "Out");
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Out").getPath(), text(screen, R.id.tv_save_path));
        AppDriver.type(screen, R.id.edit_save_name, "edited.theme");
        AppDriver.click(screen, R.id.button_save_pack);
        assertEquals("完成", ShadowToast.getTextOfLatestToast());

        File packed = new File(Environment.getExternalStorageDirectory(), "Out/edited.theme");
        // Loading the packed file replaces the theme directory, so the checks below read what was
        // packed.
        AppDriver.loadTheme(main, packed, AppDriver.openPickerIn(main, "Out"));
        assertEquals("#FF123456", AppDriver.key("navigationBar", "status.background.color"));
        assertEquals(3, AppDriver.image("extra.png").length());
        // The manifest name stays Blue even though the file was saved as edited.theme.
        assertEquals("Blue", ThemeManifest.getName(AppDriver.app().getThemeDirectory()));
    }

    @Test
    public void emptyNameOrUnwritableFolderWritesNothing() throws Exception {
        addVolume("primary", Environment.getExternalStorageDirectory(), true);
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_save_path);
        // A name of two spaces counts as blank and gets the 空白 toast.
        AppDriver.type(screen, R.id.edit_save_name, "  ");
        AppDriver.click(screen, R.id.button_save_pack);
        assertEquals("空白", ShadowToast.getTextOfLatestToast());

        chooseFolder(main, screen, "Missing");
        AppDriver.type(screen, R.id.edit_save_name, "x.theme");
        AppDriver.click(screen, R.id.button_save_pack);
        assertEquals("失敗", ShadowToast.getTextOfLatestToast());
        // The failed save does not create the missing folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Missing").exists());
    }

    @Test
    public void themeFileIsCopiedOverAnInstalledSlot() throws Exception {
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir(), "card");
        File slot = new File(card, ThemeFileUtils.themeFolder1);
        slot.mkdirs();
        File installed = new File(slot, "installed.file");
        Files.write(installed.toPath(), new byte[]{0});
        // The card volume is not primary, and the installed slot folder themeFolder1 exists on it
        // holding one zero byte.
        addVolume("1A2B-3C4D", card, false);
        File theme = AppDriver.themeFile("Themes/new.theme", AppDriver.THEME_JSON, null);

        MainActivity main = AppDriver.start().get();
        ThemePickerFragment screen = (ThemePickerFragment) AppDriver.open(main, R.id.nav_save_change);
        // Folders are listed with a trailing slash, and tapping one shows its path.
        tap(screen, "Themes/");
        assertEquals(theme.getParent(), text(screen, R.id.tv_theme_picker_path));
        // Back moves the picker up to the external storage root instead of leaving the screen.
        main.onBackPressed();
        assertEquals(Environment.getExternalStorageDirectory().getPath(), text(screen, R.id.tv_theme_picker_path));
        tap(screen, "Themes/");
        tap(screen, "new.theme");
        // Menu item 1 copies the file over the slot, so installed.file ends with the theme file's
        // exact bytes.
        AppDriver.chooseItem(1);
        assertEquals("完成", ShadowToast.getTextOfLatestToast());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(theme.toPath()), Files.readAllBytes(installed.toPath())));

        tap(screen, "new.theme");
        // Menu item 2 ends in the fileToasterror toast.
        AppDriver.chooseItem(2);
        assertEquals(main.getString(R.string.fileToasterror), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheInstalledFolderItSaysSo() {
        MainActivity main = AppDriver.start().get();
        Fragment screen = AppDriver.open(main, R.id.nav_save_change);
        // No volume is added, so no installed slot exists and the path view shows this message.
        assertEquals("找不到已安裝的主題資料夾", text(screen, R.id.tv_theme_picker_path));
    }

    static void tap(Fragment screen, String name) {
        ListView list = (ListView) screen.getView().findViewById(R.id.listview_theme_picker);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched by equals against the adapter's items, and only the first match is
            // clicked.
            if (list.getAdapter().getItem(i).equals(name)) {
                shadowOf(list).performItemClick(i);
                // Idles 300 so the click's follow-up work is done before the caller asserts.
                AppDriver.idle(300);
                return;
            }
        }
        throw new AssertionError(name + " is not listed");
    }
}
