/*
 * Runs the chat list, friend list and chat room editors end to end. Each test loads a theme
 * through AppDriver, opens the screen by its drawer id, and drives its colour buttons, size fields
 * and image pickers. It then reads theme.json back, either through AppDriver.section and key or
 * through the app's reader classes, and also checks the preview views. Colours are typed as six
 * hex digits and expected back with a leading '#'. Where the stored form may differ, both sides go
 * through Color.parseColor. Image writes are checked by decoding the written file by name and
 * comparing its width and height with the size that was applied.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The chat list, friend list and chat room screens, each run from the drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatAndFriendListTest {

    /**
     * Returns the colour a preview TextView currently draws its text with. The id must name a
     * TextView, or the cast throws.
     */
    static int textColor(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getCurrentTextColor();
    }

    /**
     * Works only while the view's background is a ColorDrawable, as for previews painted from a
     * plain colour. A picture background would throw ClassCastException.
     */
    static int background(Fragment screen, int id) {
        return ((ColorDrawable) screen.getView().findViewById(id).getBackground()).getColor();
    }

    @Test
    public void chatListTextColours() throws Exception {
        // loaded takes an extra image map; null adds no images beyond the standard theme.
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.chatlist_item);
        AppDriver.colour(main, screen, R.id.button_chatlist_item_nameText_color, "112233");
        AppDriver.colour(main, screen, R.id.button_chatlist_item_messageText_color, "445566");
        AppDriver.colour(main, screen, R.id.button_chatlist_item_timeText_color, "778899");
        // Each colour is stored as '#' plus the typed digits under chatlist.item; for example
        // "112233" becomes "#112233".
        JSONObject item = AppDriver.section("chatlist.item");
        assertEquals("#112233", item.getString("nameText.color"));
        assertEquals("#445566", item.getString("messageText.color"));
        assertEquals("#778899", item.getString("timeText.color"));
        // The preview rows take the new colours at once, without the screen being reopened.
        assertEquals(Color.parseColor("#112233"), textColor(screen, R.id.textView_chatlist_top1));
        assertEquals(Color.parseColor("#445566"), textColor(screen, R.id.textView_chatlist_buttom2));
        assertEquals(Color.parseColor("#778899"), textColor(screen, R.id.textView_chatlist_time3));
    }

    @Test
    public void chatListWithoutItsSectionFails() throws Exception {
        MainActivity main = AppDriver.start().get();
        // This theme.json has only a manifest, so chatlist.item is missing. The colour write must
        // then fail with a toast and must not create the section.
        AppDriver.loadTheme(main, AppDriver.themeFile("bare.theme", "{\"manifest\":{}}", null));
        Fragment screen = AppDriver.open(main, R.id.chatlist_item);
        AppDriver.colour(main, screen, R.id.button_chatlist_item_nameText_color, "112233");
        assertEquals("失敗", ShadowToast.getTextOfLatestToast());
        assertNull(AppDriver.section("chatlist.item"));
    }

    @Test
    public void friendListColours() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.friendlist_category_item);
        AppDriver.colour(main, screen, R.id.button_friendlist_category_text_color, "101010");
        AppDriver.colour(main, screen, R.id.button_friendlist_category_arrowClose_color, "202020");
        AppDriver.colour(main, screen, R.id.button_friendlist_item_nameText_color, "303030");
        AppDriver.colour(main, screen, R.id.button_friendlist_item_statusText_color, "404040");
        AppDriver.colour(main, screen, R.id.button_list_common_divider_color, "505050");
        JSONObject category = AppDriver.section("friendlist.category");
        assertEquals("#101010", category.getString("text.color"));
        assertEquals("#202020", category.getString("arrowClose.tintcolor"));
        assertEquals("#303030", AppDriver.section("friendlist.item").getString("nameText.color"));
        assertEquals("#404040", AppDriver.section("friendlist.item").getString("statusText.color"));
        // The divider colour is compared after parsing because its stored text need not match the
        // typed form, while the other keys are compared as strings.
        assertEquals(Color.parseColor("#505050"), Color.parseColor(AppDriver.section("list.common").getString("divider.background.color")));
        assertEquals(Color.parseColor("#101010"), textColor(screen, R.id.textView_group_left));
        assertEquals(Color.parseColor("#303030"), textColor(screen, R.id.textView_open_friend_top));
        assertEquals(Color.parseColor("#404040"), textColor(screen, R.id.textView_open_friend_buttom));
    }

    @Test
    public void friendListBackgroundsAsColourOrPicture() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        Fragment screen = AppDriver.open(main, R.id.friendlist_category_item);
        // In the choice dialog, item 0 picks a plain colour and item 1, used below, picks a
        // picture.
        AppDriver.click(screen, R.id.button_main_view_common);
        AppDriver.chooseItem(0);
        AppDriver.pickColor(main, "0000FF");
        assertEquals("#0000FF", AppDriver.key("main.view.common", "background.color"));
        // The preview behind the list is repainted with the chosen colour, which is pure blue.
        assertEquals(Color.BLUE, background(screen, R.id.lay_main_view_common_bg));

        // The size is applied before the picture is picked, so the 200x80 source comes out 50x20.
        AppDriver.type(screen, R.id.edit_friendlist_item_common_size_w, "50");
        AppDriver.type(screen, R.id.edit_friendlist_item_common_size_h, "20");
        AppDriver.click(screen, R.id.button_friendlist_item_common_ch_pic_size);
        AppDriver.click(screen, R.id.button_friendlist_item_common_bg);
        AppDriver.chooseItem(1);
        AppDriver.pickAndCrop(main, AppDriver.png("item.png", 200, 80, Color.RED));
        Bitmap item = AppDriver.decode("friendlistitemcommon.png");
        assertEquals(50, item.getWidth());
        assertEquals(20, item.getHeight());
        // The item background is an object with a normal entry, while main.view.common's
        // background.image, checked below, is a plain string.
        assertEquals("friendlistitemcommon.png", AppDriver.section("friendlist.item.common").getJSONObject("background.image").getString("normal"));

        AppDriver.click(screen, R.id.button_main_view_common);
        AppDriver.chooseItem(1);
        // No size is applied for the main background, so the 90x160 source keeps its width of 90.
        AppDriver.pickAndCrop(main, AppDriver.png("main.png", 90, 160, Color.GREEN));
        assertEquals(90, AppDriver.decode("main_view.png").getWidth());
        assertEquals("main_view.png", AppDriver.key("main.view.common", "background.image"));
    }

    @Test
    public void chatHeaderImageAndMessageColours() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // A colour the platform can't read is left out of the preview.
        PasscodeAndTabBarTest.setTheme("{\"chathistory.common\":{},\"chathistory.attach.header\":{\"text.color\":\"#FFF\"}}");
        // The "#FFF" short form set above is still in the file when the screen opens.
        Fragment screen = AppDriver.open(main, R.id.nav_chathistory_attach_header_msg);
        AppDriver.colour(main, screen, R.id.button_chathistory_attach_header_text_color, "010101");
        AppDriver.colour(main, screen, R.id.button_chathistory_text_recv_msg_color, "020202");
        AppDriver.colour(main, screen, R.id.button_chathistory_text_send_msg_color, "030303");
        AppDriver.colour(main, screen, R.id.button_chathistory_common_name_color, "040404");
        AppDriver.colour(main, screen, R.id.button_chathistory_common_time_color, "050505");
        AppDriver.colour(main, screen, R.id.button_chathistory_common_date_text_color, "060606");
        String dir = AppDriver.app().getThemeDirectory();
        // The values are read back through the reader classes from the theme directory and
        // compared as parsed colours, so "#010101" and any equal form both pass.
        assertEquals(Color.parseColor("#010101"), Color.parseColor(AttachHeaderTheme.getAttachTextColor(dir)));
        assertEquals(Color.parseColor("#020202"), Color.parseColor(RecvMsgTheme.getRecvTextColor(dir)));
        assertEquals(Color.parseColor("#030303"), Color.parseColor(SendMsgTheme.getSendTextColor(dir)));
        assertEquals(Color.parseColor("#040404"), Color.parseColor(CommonChatTheme.getNameColor(dir)));
        assertEquals(Color.parseColor("#050505"), Color.parseColor(CommonChatTheme.getTimeColor(dir)));
        assertEquals(Color.parseColor("#060606"), Color.parseColor(CommonChatTheme.getDateBarTextColor(dir)));
        assertEquals(Color.parseColor("#030303"), textColor(screen, R.id.tv_chathistory_text_send_msg));
        assertEquals(Color.parseColor("#050505"), textColor(screen, R.id.tv_chathistory_common_recv_time));

        // tooLargeSize exercises these two size fields and their apply button. Because the 100x40
        // picture is later written at width 100, the rejected size was never applied.
        AppDriver.tooLargeSize(screen, R.id.edit_chathistory_ht_size_w, R.id.edit_chathistory_ht_size_h, R.id.button_chathistory_ht_ch_pic_size);
        // This button goes straight to the picker, with no colour-or-picture choice first.
        AppDriver.click(screen, R.id.button_chathistory_attach_header_bg);
        AppDriver.pickAndCrop(main, AppDriver.png("header.png", 100, 40, Color.CYAN));
        assertEquals(100, AppDriver.decode("header_bg_pattern.png").getWidth());
        assertEquals("header_bg_pattern.png", AttachHeaderTheme.getAttachBackground(dir));
    }

    @Test
    public void attachIconsAreShownAndReplaced() throws Exception {
        // An 8x8 photo icon is passed in by file name so the attach screen has an image to
        // preview.
        MainActivity main = AppDriver.loaded(Collections.singletonMap("chatroom_attach_ic_photo.png", AppDriver.pngBytes(8, 8, Color.RED)));
        // theme.json is overwritten after the load so that it holds only the attach section,
        // naming that photo icon.
        java.nio.file.Files.write(new java.io.File(AppDriver.app().getThemeDirectory(), "theme.json").toPath(),
                "{\"chathistory.attach.item.image\":{\"choose.photo.image\":{\"normal\":\"chatroom_attach_ic_photo.png\"}}}".getBytes("UTF-8"));
        Fragment screen = AppDriver.open(main, R.id.nav_chathistory_attach_item_image);
        // Slot 1 shows the theme's icon at its own width of 8.
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) screen.getView().findViewById(R.id.input_imv_sticker1)).getDrawable()).getBitmap().getWidth());

        AppDriver.tooLargeSize(screen, R.id.edit_chathistory_item_img_size_w, R.id.edit_chathistory_item_img_size_h, R.id.button_chathistory_item_img_ch_pic_size);
        // A 24x24 size is applied before picking, so the 64x64 pictures below are written 24 wide.
        AppDriver.type(screen, R.id.edit_chathistory_item_img_size_w, "24");
        AppDriver.type(screen, R.id.edit_chathistory_item_img_size_h, "24");
        AppDriver.click(screen, R.id.button_chathistory_item_img_ch_pic_size);
        // Slot 12 writes chatroom_attach_ic_music.png, and slot 1 keeps its photo entry, so
        // writing one slot leaves the others as they were.
        AppDriver.click(screen, R.id.input_imv_sticker12);
        AppDriver.pickAndCrop(main, AppDriver.png("music.png", 64, 64, Color.MAGENTA));
        assertEquals(24, AppDriver.decode("chatroom_attach_ic_music.png").getWidth());
        assertEquals("chatroom_attach_ic_music.png", ItemImageTheme.getItemImage(AppDriver.app().getThemeDirectory(), 12));
        assertEquals("chatroom_attach_ic_photo.png", ItemImageTheme.getItemImage(AppDriver.app().getThemeDirectory(), 1));

        // Slot 5 maps to the voice-message file name.
        AppDriver.click(screen, R.id.input_imv_sticker5);
        AppDriver.pickAndCrop(main, AppDriver.png("voice.png", 64, 64, Color.BLUE));
        assertEquals(24, AppDriver.decode("chatroom_attach_ic_voicemessage.png").getWidth());
        assertEquals("chatroom_attach_ic_voicemessage.png", ItemImageTheme.getItemImage(AppDriver.app().getThemeDirectory(), 5));
    }

    @Test
    public void optionIconIsReplaced() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // Only an empty option section remains, so no slot has an image at first.
        java.nio.file.Files.write(new java.io.File(AppDriver.app().getThemeDirectory(), "theme.json").toPath(),
                "{\"chathistory.option.item.image\":{}}".getBytes("UTF-8"));
        Fragment screen = AppDriver.open(main, R.id.nav_chathistory_option_item_image);
        AppDriver.click(screen, R.id.option_imv_sticker42);
        AppDriver.pickAndCrop(main, AppDriver.png("opt.png", 40, 40, Color.YELLOW));
        // The slot-42 name comes from ThemeImageNames, the same source the writer is expected to
        // match.
        String name = ThemeImageNames.getChatroomOptionImage(42);
        assertEquals(name, OptionItemTheme.getOptionItemImage(AppDriver.app().getThemeDirectory(), 42));
        // No size is applied here, so the 40x40 picture keeps its width.
        assertEquals(40, AppDriver.decode(name).getWidth());

        AppDriver.click(screen, R.id.option_imv_sticker19);
        AppDriver.pickAndCrop(main, AppDriver.png("video.png", 30, 30, Color.BLUE));
        // Slot 19's file name is spelled out to pin that mapping.
        assertEquals(30, AppDriver.decode("chatroom_option_ic_pv_normal.png").getWidth());
        assertEquals("chatroom_option_ic_pv_normal.png", OptionItemTheme.getOptionItemImage(AppDriver.app().getThemeDirectory(), 19));
    }

    @Test
    public void chatRoomBackgroundKeepsImageAndColourApart() throws Exception {
        MainActivity main = AppDriver.loaded(null);
        // The section starts with a colour only, and writing the image must keep it.
        java.nio.file.Files.write(new java.io.File(AppDriver.app().getThemeDirectory(), "theme.json").toPath(),
                "{\"chathistory.view.common\":{\"background.color\":\"#FF223344\"}}".getBytes("UTF-8"));
        Fragment screen = AppDriver.open(main, R.id.nav_chathistory_view_common_image);
        assertEquals(Color.parseColor("#FF223344"), background(screen, R.id.chathistory_view_common_bgcolor));
        // After the oversized attempt no size is in force, so the 90x160 picture keeps width 90.
        AppDriver.tooLargeSize(screen, R.id.edit_chathistory_view_common_size_w, R.id.edit_chathistory_view_common_size_h, R.id.button_chathistory_view_common_ch_pic_size);
        AppDriver.click(screen, R.id.button_chathistory_view_common_ch_pic);
        AppDriver.pickAndCrop(main, AppDriver.png("room.png", 90, 160, Color.GRAY));
        assertEquals(90, AppDriver.decode("chatroom_bg_normal.png").getWidth());
        JSONObject common = AppDriver.section("chathistory.view.common");
        assertEquals("chatroom_bg_normal.png", common.getJSONObject("background.image").getString("normal"));
        // Image and colour sit side by side in chathistory.view.common.
        assertEquals("#FF223344", common.getString("background.color"));
    }
}
