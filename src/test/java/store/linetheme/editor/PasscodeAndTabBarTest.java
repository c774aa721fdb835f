/*
 * Drives the passcode colour, passcode image and tab bar screens through AppDriver, then checks
 * what each choice wrote to theme.json and the images folder, and what the screen now draws. Most
 * tests load the app, overwrite theme.json with setTheme, and only then open a screen from the
 * drawer, so the screen starts from that JSON. Colour pickers take six hex digits, image pickers
 * go through a crop, and the size fields are applied with their own button before a picture is
 * picked. Assertions read the stored JSON back through AppDriver.section or AppDriver.key and the
 * decoded image files.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

/** The passcode and tab bar screens, each run from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PasscodeAndTabBarTest {

    /**
     * Files.write truncates an existing theme.json, so every key of the loaded theme is replaced
     * by exactly this JSON, stored as UTF-8 bytes.
     */
    static void setTheme(String json) throws Exception {
        Files.write(new File(AppDriver.app().getThemeDirectory(), "theme.json").toPath(), json.getBytes("UTF-8"));
    }

    @Test
    public void passcodeColoursAndBackgrounds() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // A colour the platform can't read is left out of the preview.
        setTheme("{\"passcode\":{\"top.background.color\":\"#F00\",\"number.cancel.text.color\":{},\"number.delete.tintcolor\":{}}}");
        // The cancel and X colours start as empty objects here; after picking, each object holds
        // the colour under a normal entry, as the assertions read back.
        Fragment screen = AppDriver.open(main, R.id.nav_password_bg_color);
        // Colours go in without alpha and are compared through Color.parseColor, so any spelling
        // of the same colour passes, e.g. #010203 and #FF010203 both parse to 0xFF010203.
        AppDriver.colour(main, screen, R.id.button_pass_maintext_color, "010203");
        AppDriver.colour(main, screen, R.id.button_pass_infotext_color, "040506");
        AppDriver.colour(main, screen, R.id.button_pass_number_color, "070809");
        AppDriver.colour(main, screen, R.id.button_pass_cancel_color, "0A0B0C");
        AppDriver.colour(main, screen, R.id.button_pass_X_color, "0D0E0F");
        // The first item of the main background menu leads to a colour picker, while item 1 leads
        // to an image pick and crop.
        AppDriver.click(screen, R.id.button_pass_main_bg);
        AppDriver.chooseItem(0);
        AppDriver.pickColor(main, "80FF0000");
        JSONObject passcode = AppDriver.section("passcode");
        assertEquals(Color.parseColor("#010203"), Color.parseColor(passcode.getString("text.color")));
        assertEquals(Color.parseColor("#040506"), Color.parseColor(passcode.getString("infotext.color")));
        assertEquals(Color.parseColor("#070809"), Color.parseColor(passcode.getString("number.text.tintcolor")));
        assertEquals(Color.parseColor("#0A0B0C"), Color.parseColor(passcode.getJSONObject("number.cancel.text.color").getString("normal")));
        assertEquals(Color.parseColor("#0D0E0F"), Color.parseColor(passcode.getJSONObject("number.delete.tintcolor").getString("normal")));
        // Only this colour is compared as an exact string, so its 0x80 alpha must be kept as
        // written, #80FF0000.
        assertEquals("#80FF0000", passcode.getString("background.color"));
        assertEquals(Color.parseColor("#80FF0000"), ((ColorDrawable) screen.getView().findViewById(R.id.lay_pass_bg).getBackground()).getColor());
        // Digit 5 is used as a sample of the number keys, which must take the number colour in the
        // preview.
        assertEquals(Color.parseColor("#070809"), ((TextView) screen.getView().findViewById(R.id.textView_number5)).getCurrentTextColor());

        // Width 30 and height 10 are applied before the image is picked; the 120 by 40 picture has
        // the same 3:1 ratio and decodes at width 30.
        AppDriver.type(screen, R.id.edit_password_bg_img_size_w, "30");
        AppDriver.type(screen, R.id.edit_password_bg_img_size_h, "10");
        AppDriver.click(screen, R.id.button_password_bg_img_ch_pic_size);
        AppDriver.click(screen, R.id.button_pass_top_bg);
        AppDriver.chooseItem(1);
        AppDriver.pickAndCrop(main, AppDriver.png("top.png", 120, 40, Color.BLUE));
        String top = ThemeImageNames.getPasscodeImage(2);
        assertEquals(30, AppDriver.decode(top).getWidth());
        assertEquals(top, AppDriver.key("passcode", "top.background.image"));
        // setTheme put top.background.color as #F00, and choosing a top image removes it, so the
        // section never keeps both a top colour and a top image.
        assertEquals(null, AppDriver.key("passcode", "top.background.color"));
    }

    @Test
    public void passcodeKeepsItsOtherKeysAndTakesImagesWhereNoBackgroundWasSet() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // text.color is the only key before editing; it must come back as the same exact string,
        // untouched by the other edits.
        setTheme("{\"passcode\":{\"text.color\":\"#FF111111\"}}");
        Fragment screen = AppDriver.open(main, R.id.nav_password_bg_color);
        AppDriver.colour(main, screen, R.id.button_pass_cancel_color, "0A0B0C");
        AppDriver.colour(main, screen, R.id.button_pass_X_color, "0D0E0F");
        AppDriver.click(screen, R.id.button_pass_main_bg);
        // No background key exists before this, so both image picks create their keys: slot 1 for
        // the main background, slot 2 for the top one.
        AppDriver.chooseItem(1);
        AppDriver.pickAndCrop(main, AppDriver.png("bg.png", 60, 90, Color.BLUE));
        AppDriver.click(screen, R.id.button_pass_top_bg);
        AppDriver.chooseItem(1);
        AppDriver.pickAndCrop(main, AppDriver.png("top.png", 60, 20, Color.RED));
        JSONObject passcode = AppDriver.section("passcode");
        assertEquals("#FF111111", passcode.getString("text.color"));
        assertEquals(Color.parseColor("#0A0B0C"), Color.parseColor(passcode.getJSONObject("number.cancel.text.color").getString("normal")));
        assertEquals(Color.parseColor("#0D0E0F"), Color.parseColor(passcode.getJSONObject("number.delete.tintcolor").getString("normal")));
        assertEquals(ThemeImageNames.getPasscodeImage(1), passcode.getString("background.image"));
        assertEquals(ThemeImageNames.getPasscodeImage(2), passcode.getString("top.background.image"));
    }

    @Test
    public void passcodeImagesAreShownAndReplaced() throws Exception {
        // The extra map puts a 6 by 6 red PNG under this name, and theme.json below names it as
        // passcode slot 1's image.
        MainActivity main = AppDriver.loaded(Collections.singletonMap("password_ic_01_off.png", AppDriver.pngBytes(6, 6, Color.RED)));
        setTheme("{\"passcode\":{\"passcode1.background.image\":\"password_ic_01_off.png\"}}");
        Fragment screen = AppDriver.open(main, R.id.nav_password_img);
        ImageView first = (ImageView) screen.getView().findViewById(R.id.pass_imv_sticker1);
        // The sticker view shows that file at its own width of 6.
        assertEquals(6, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // A sticker click goes straight to the pick and crop, with no menu choice as on the
        // background buttons.
        AppDriver.click(screen, R.id.pass_imv_sticker8);
        AppDriver.pickAndCrop(main, AppDriver.png("key.png", 20, 20, Color.GREEN));
        // The new file is named by ThemeImageNames.getPasswordImage(8), and PasscodeTheme reads
        // that same name back for slot 8.
        String name = ThemeImageNames.getPasswordImage(8);
        assertEquals(20, AppDriver.decode(name).getWidth());
        assertEquals(name, PasscodeTheme.getPasscodeImage(AppDriver.app().getThemeDirectory(), 8));
        // Slot 1 keeps its original name, so replacing one sticker leaves the others as they were.
        assertEquals("password_ic_01_off.png", PasscodeTheme.getPasscodeImage(AppDriver.app().getThemeDirectory(), 1));
    }

    @Test
    public void tabBarIconKeepsTheItemsOtherKeys() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // Only selected.image is set before the edit; it must survive the icon write into the same
        // item object.
        setTheme("{\"tabBar.item.friend\":{\"selected.image\":\"old_selected.png\"}}");
        Fragment screen = AppDriver.open(main, R.id.nav_tabBar);
        // With 32 by 32 applied, the 64 by 64 picture decodes at width 32.
        AppDriver.type(screen, R.id.edit_tabbar_item_size_w, "32");
        AppDriver.type(screen, R.id.edit_tabbar_item_size_h, "32");
        AppDriver.click(screen, R.id.button_tabbar_item_ch_pic_size);
        AppDriver.click(screen, R.id.tabBar_item_friend_on);
        AppDriver.pickAndCrop(main, AppDriver.png("friend.png", 64, 64, Color.RED));
        String name = ThemeImageNames.getNavigationBarImage(1);
        Bitmap icon = AppDriver.decode(name);
        assertEquals(32, icon.getWidth());
        JSONObject item = AppDriver.section("tabBar.item.friend");
        // The picked icon lands under normal.image, named by
        // ThemeImageNames.getNavigationBarImage(1).
        assertEquals(name, item.getString("normal.image"));
        assertEquals("old_selected.png", item.getString("selected.image"));
    }

    @Test
    public void tabBarBackgroundAndSelectorColour() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // No setTheme here, so the tab bar screens start from the theme AppDriver.loaded put in
        // place.
        Fragment screen = AppDriver.open(main, R.id.nav_tabBar_bg);
        // After tooLargeSize is run on the width, height and apply controls, the picture below is
        // still written at its own width, 150.
        AppDriver.tooLargeSize(screen, R.id.edt_tabbar_bg_size_w, R.id.edt_tabbar_bg_size_h, R.id.button_tabbar_bg_ch_pic_size);
        AppDriver.click(screen, R.id.tabBar_bg_img);
        AppDriver.pickAndCrop(main, AppDriver.png("tab.png", 150, 30, Color.DKGRAY));
        // The tab bar background is always written under the fixed name gnb_bg_pattern.png.
        assertEquals(150, AppDriver.decode("gnb_bg_pattern.png").getWidth());
        assertEquals("gnb_bg_pattern.png", AppDriver.key("tabBar", "background.image"));

        // The selector screen is opened on the same activity, so it edits the tabBar section the
        // background step just wrote.
        screen = AppDriver.open(main, R.id.nav_tabBar_selectorBar);
        AppDriver.colour(main, screen, R.id.button_tabbar_selectorBar_bg_ch, "00FF00");
        // 00FF00 parses to 0xFF00FF00, which equals Color.GREEN.
        assertEquals(Color.GREEN, Color.parseColor(AppDriver.key("tabBar", "selectorBar.background.color")));
        // Writing the selector colour into the same tabBar section must keep background.image.
        assertEquals("gnb_bg_pattern.png", AppDriver.key("tabBar", "background.image"));
        assertEquals(Color.GREEN, ((ColorDrawable) screen.getView().findViewById(R.id.tabBar_selectorBar_bg).getBackground()).getColor());
    }
}
