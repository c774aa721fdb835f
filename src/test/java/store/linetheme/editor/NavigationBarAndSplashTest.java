/*
 * Covers the theme manifest, splash and navigation bar editors. Each test loads the standard theme
 * through AppDriver, opens a screen from the drawer, and checks both what theme.json holds
 * afterwards and what the screen shows. Manifest fields are changed through a text dialog, image
 * screens through a size form followed by a pick and crop, and colour screens through
 * AppDriver.colour. The navigation bar tests also check that writing one key leaves the section's
 * other keys as the loaded theme had them.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The theme manifest, splash and navigation bar screens, each run from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NavigationBarAndSplashTest {

    /**
     * Returns a TextView's current text as a String.
     */
    static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    /** Opens the field's dialog, types into it and presses OK or Cancel. */
    static void edit(Fragment screen, int opener, String typed, int button) {
        // The latest dialog is taken to be the one this click opened, with an EditText as its
        // view.
        AppDriver.click(screen, opener);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) shadowOf(dialog).getView()).setText(typed);
        dialog.getButton(button).performClick();
        // The 1500 ms idle lets queued work after the button press run before the caller asserts.
        AppDriver.idle(1500);
    }

    @Test
    public void manifestShowsAndRenamesTheTheme() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_manifest);
        // These are the manifest values of AppDriver's standard theme.
        assertEquals("1.0", text(screen, R.id.tv_manifest_theme_ver));
        assertEquals("Blue", text(screen, R.id.tv_manifest_theme_name));
        assertEquals("Ann", text(screen, R.id.tv_manifest_theme_provider_name));
        assertEquals("http://example.com", text(screen, R.id.tv_manifest_theme_provider_url));

        // '/' and '*' are dropped from a name, so "Sky/Blue*" is stored, read back and shown as
        // "SkyBlue".
        edit(screen, R.id.btn_mafest_change_theme_name, "Sky/Blue*", DialogInterface.BUTTON_POSITIVE);
        JSONObject manifest = new JSONObject(AppDriver.themeJson()).getJSONObject("manifest");
        assertEquals("SkyBlue", manifest.getString("name"));
        assertEquals("SkyBlue", ThemeManifest.getName(AppDriver.app().getThemeDirectory()));
        assertEquals("SkyBlue", text(screen, R.id.tv_manifest_theme_name));
    }

    @Test
    public void manifestCancelWritesNothingAndUrlKeepsItsCharacters() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_manifest);
        // Cancel writes nothing, so the provider name stays as loaded.
        edit(screen, R.id.btn_mafest_theme_change_provider_name, "Bob", DialogInterface.BUTTON_NEGATIVE);
        assertEquals("Ann", ThemeManifest.getProviderName(AppDriver.app().getThemeDirectory()));
        // A URL keeps its slashes, colon, question mark and equals sign.
        edit(screen, R.id.btn_mafest_theme_change_provider_url, "https://a.b/c?d=1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://a.b/c?d=1", ThemeManifest.getProviderUrl(AppDriver.app().getThemeDirectory()));
        // The version dialog is opened from its TextView and drops the ':', so "2.0:1" is stored
        // as "2.01".
        edit(screen, R.id.tv_manifest_theme_ver, "2.0:1", DialogInterface.BUTTON_POSITIVE);
        assertEquals("2.01", ThemeManifest.getThemeVersion(AppDriver.app().getThemeDirectory()));
    }

    @Test
    public void splashImageIsCroppedScaledAndWritten() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_splash);
        // The preview is painted with the splash background colour from the loaded theme.
        assertEquals(Color.parseColor("#FF00A040"), ((ColorDrawable) screen.getView().findViewById(R.id.splash_bgcolor).getBackground()).getColor());
        // A 40x30 size is accepted and confirmed by a toast.
        AppDriver.type(screen, R.id.tv_size_w, "40");
        AppDriver.type(screen, R.id.tv_size_h, "30");
        AppDriver.click(screen, R.id.button_splash_ch_pic_size);
        assertEquals("設定完成!", ShadowToast.getTextOfLatestToast());

        AppDriver.click(screen, R.id.button_splash_ch_pic);
        // The 200x100 red source is scaled to 40x30, and the centre pixel at (20,15) stays red.
        AppDriver.pickAndCrop(main, AppDriver.png("splash.png", 200, 100, Color.RED));
        Bitmap written = AppDriver.decode("splash_img.png");
        assertEquals(40, written.getWidth());
        assertEquals(30, written.getHeight());
        assertEquals(Color.RED, written.getPixel(20, 15));
        JSONObject splash = new JSONObject(AppDriver.themeJson()).getJSONObject("splash");
        assertEquals("splash_img.png", splash.getJSONObject("splash.background.image").getString("normal"));
        // Writing the image keeps the section's background.color.
        assertEquals("#FF00A040", splash.getString("background.color"));
    }

    @Test
    public void splashSizeRulesAndUnscaledCopy() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // Fewer top images than gravity entries: the loading still ends.
        PasscodeAndTabBarTest.setTheme("{\"splash\":{\"splash.background.image\":{\"gravity\":[\"center\",\"bottom\"],\"top\":[\"logo.png\"]}}}");
        Fragment screen = AppDriver.open(main, R.id.nav_splash);
        // The loading dialog must be closed once the screen has loaded.
        assertFalse(((SplashFragment) screen).progressDialog.isShowing());
        // A blank width is rejected with its own toast.
        AppDriver.type(screen, R.id.tv_size_w, " ");
        AppDriver.click(screen, R.id.button_splash_ch_pic_size);
        assertEquals("輸入的數值不可為空白", ShadowToast.getTextOfLatestToast());
        // A size of 0 by 0 counts as no change and gets a different toast.
        AppDriver.type(screen, R.id.tv_size_w, "0");
        AppDriver.type(screen, R.id.tv_size_h, "0");
        AppDriver.click(screen, R.id.button_splash_ch_pic_size);
        assertEquals("長跟寬並未變動!", ShadowToast.getTextOfLatestToast());
        // None of these attempts applies a size, so the 120x80 source is written unscaled.
        AppDriver.tooLargeSize(screen, R.id.tv_size_w, R.id.tv_size_h, R.id.button_splash_ch_pic_size);

        AppDriver.click(screen, R.id.button_splash_ch_pic);
        AppDriver.pickAndCrop(main, AppDriver.png("splash.png", 120, 80, Color.BLUE));
        Bitmap written = AppDriver.decode("splash_img.png");
        assertEquals(120, written.getWidth());
        assertEquals(80, written.getHeight());
    }

    @Test
    public void statusBarColourIsWrittenAndShown() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_navigationBar_status_color);
        AppDriver.colour(main, screen, R.id.button_navigationBar_status_color_ch, "FF3366");
        // The status colour is compared after parsing, while title.text.color must keep the
        // theme's exact "#FFFFFFFF".
        assertEquals(Color.parseColor("#FF3366"), Color.parseColor(AppDriver.key("navigationBar", "status.background.color")));
        ImageView preview = (ImageView) screen.getView().findViewById(R.id.navigationBar_status_color);
        assertEquals(Color.parseColor("#FF3366"), ((ColorDrawable) preview.getBackground()).getColor());
        assertEquals("#FFFFFFFF", AppDriver.key("navigationBar", "title.text.color"));
    }

    @Test
    public void titleAndButtonColoursKeepTheOtherNavigationBarKeys() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_navigationBar_title_color);
        AppDriver.colour(main, screen, R.id.button_navigationBar_title_color_ch, "112233");
        AppDriver.colour(main, screen, R.id.button_navigationBar_button_color_ch, "445566");
        JSONObject bar = new JSONObject(AppDriver.themeJson()).getJSONObject("navigationBar");
        assertEquals(Color.parseColor("#112233"), Color.parseColor(bar.getString("title.text.color")));
        // The button colour is nested under button.tintcolor, in its normal entry.
        assertEquals(Color.parseColor("#445566"), Color.parseColor(bar.getJSONObject("button.tintcolor").getString("normal")));
        // The status colour and background image stay as loaded.
        assertEquals("#FF000000", bar.getString("status.background.color"));
        assertEquals("header_bg_pattern.png", bar.getString("background.image"));
        assertEquals(Color.parseColor("#112233"), ((TextView) screen.getView().findViewById(R.id.textView_navigationBar_title)).getCurrentTextColor());
    }

    @Test
    public void navigationBarBackgroundIsCroppedAndNamed() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.nav_navigationBar_bg_img);
        AppDriver.tooLargeSize(screen, R.id.edt_navigationBar_bg_img_size_w, R.id.edt_navigationBar_bg_img_size_h, R.id.button_navigationBar_bg_img_ch_pic_size);
        // After the oversized attempt, 64x16 is applied, and the 300x60 source is written at
        // exactly 64x16.
        AppDriver.type(screen, R.id.edt_navigationBar_bg_img_size_w, "64");
        AppDriver.type(screen, R.id.edt_navigationBar_bg_img_size_h, "16");
        AppDriver.click(screen, R.id.button_navigationBar_bg_img_ch_pic_size);
        AppDriver.click(screen, R.id.navigationBar_bg_img);
        AppDriver.pickAndCrop(main, AppDriver.png("bar.png", 300, 60, Color.GREEN));
        Bitmap written = AppDriver.decode("header_bg_pattern.png");
        assertEquals(64, written.getWidth());
        assertEquals(16, written.getHeight());
        assertEquals("header_bg_pattern.png", AppDriver.key("navigationBar", "background.image"));
        // Writing the background image leaves the status colour unchanged.
        assertEquals("#FF000000", AppDriver.key("navigationBar", "status.background.color"));
    }
}
