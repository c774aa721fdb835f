/*
 * Drives the app from its launcher under Robolectric. AppDriver.start brings up MainActivity, and
 * the tests read its fragment container to see which screen is shown. The drawer items are opened
 * one after another and each is checked against the fragment class it should show. The tests also
 * press back to reach the exit dialog and fire the web-page item, which leaves a VIEW intent.
 * Start_activity is built on its own so that a denied storage permission can be fed straight into
 * its result callback.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** The app starts from its launcher, shows its home page, its drawer screens, and exits. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startsIntoHomeWithoutTheme() {
        // With no theme loaded the container holds HomeFragment, not the HomeFragment2 that the
        // open-theme test sees after a load.
        MainActivity main = AppDriver.start().get();
        assertTrue(main.getFragmentManager().findFragmentById(R.id.frame_container) instanceof HomeFragment);
        // Starting the app is enough to give the application a theme directory path and a backup
        // folder that already exists on disk.
        assertNotNull(AppDriver.app().getThemeDirectory());
        assertTrue(new File(AppDriver.app().getBackupPath()).isDirectory());
    }

    @Test
    public void deniedStorageShowsToastAndCloses() {
        Start_activity splash = Robolectric.buildActivity(Start_activity.class).setup().get();
        // A single denied WRITE_EXTERNAL_STORAGE result under request code 0 must produce the
        // toast and finish the splash activity.
        splash.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(splash.getString(R.string.Permission_toast2), ShadowToast.getTextOfLatestToast());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void everyDrawerItemShowsItsScreen() throws Exception {
        MainActivity main = AppDriver.start().get();
        Map<String, byte[]> images = Collections.emptyMap();
        // Some drawer screens need a theme, so one is built from THEME_JSON with an empty image
        // map and loaded first.
        AppDriver.loadTheme(main, AppDriver.themeFile("blue.theme", AppDriver.THEME_JSON, images));
        // The LinkedHashMap keeps insertion order, so the screens open in this order, each
        // replacing the one before. A failure then names the first item that shows the wrong
        // class.
        Map<Integer, Class<?>> screens = new LinkedHashMap<>();
        screens.put(R.id.nav_manifest, ThemeManifestFragment.class);
        screens.put(R.id.nav_splash, SplashFragment.class);
        screens.put(R.id.nav_navigationBar_status_color, StatusColorFragment.class);
        screens.put(R.id.nav_navigationBar_bg_img, NavigationBarBgImgFragment.class);
        screens.put(R.id.nav_navigationBar_title_color, TitleColorFragment.class);
        screens.put(R.id.nav_tabBar, TabBarImageFragment.class);
        screens.put(R.id.nav_tabBar_bg, TabbarBgFragment.class);
        screens.put(R.id.nav_tabBar_selectorBar, TabbarSelectorFragment.class);
        screens.put(R.id.friendlist_category_item, FriendlistCategoryFragment.class);
        screens.put(R.id.chatlist_item, ChatListItemFragment.class);
        screens.put(R.id.nav_chathistory_attach_header_msg, ChatHistoryHeaderFragment.class);
        screens.put(R.id.nav_chathistory_attach_item_image, ChatAttachImageFragment.class);
        // The ids and classes don't share names here (option images open StickerEditorFragment,
        // save-change opens ThemePickerFragment, file data opens HomeFragment2), so this map is
        // the record of which item shows which screen.
        screens.put(R.id.nav_chathistory_option_item_image, StickerEditorFragment.class);
        screens.put(R.id.nav_chathistory_view_common_image, ChatroomBackgroundFragment.class);
        screens.put(R.id.nav_password_bg_color, PasswordBgColorFragment.class);
        screens.put(R.id.nav_password_img, PasswordImageFragment.class);
        screens.put(R.id.nav_save_path, SavePathFragment.class);
        screens.put(R.id.nav_save_change, ThemePickerFragment.class);
        screens.put(R.id.nav_file_data, HomeFragment2.class);
        for (Map.Entry<Integer, Class<?>> e : screens.entrySet()) {
            Fragment shown = AppDriver.open(main, e.getKey());
            assertEquals(e.getValue(), shown.getClass());
            // Every item must also carry a non-empty menu title.
            assertEquals(main.navigationView.getMenu().findItem(e.getKey()).getTitle().toString().isEmpty(), false);
        }
    }

    @Test
    public void backAsksToExitAndOkCloses() {
        MainActivity main = AppDriver.start().get();
        // The overwrite picker, left for another item, no longer takes the back press.
        AppDriver.open(main, R.id.nav_save_change);
        AppDriver.open(main, R.id.nav_splash);
        // Back on the splash screen opens the exit dialog. The idle lets it show before the latest
        // dialog is read.
        main.onBackPressed();
        AppDriver.idle(100);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(main.getString(R.string.exit_app_title), shadowOf(dialog).getTitle().toString());
        // The neutral button closes the dialog and keeps the activity. Only the positive button,
        // after a second back press, finishes it.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        AppDriver.idle(100);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        AppDriver.idle(100);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(main.isFinishing());
    }

    @Test
    public void pageItemOpensWebAddressWithoutTheApp() {
        MainActivity main = AppDriver.start().get();
        // performIdentifierAction fires the item as a drawer tap would. Robolectric records the
        // started intent instead of launching it, so its action and https scheme can be read back.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_host, 0);
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());
    }
}
