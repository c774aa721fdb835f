/*
 * Static lookups from small integer codes to the image file names a theme uses for the navigation
 * bar, password keys, chat attachment menu, chatroom option buttons and passcode screen. Each
 * method is a single switch whose cases assign a literal. An unmatched code returns the initial
 * value, which is null for getNavigationBarImage and getChatroomOptionImage and "" for the other
 * three, so callers must check according to the method. Codes 1 to 42 of getChatroomOptionImage
 * line up with the keys in ChatroomOptionKeys, and NavigationBarBgImgFragment uses
 * getNavigationBarImage(14) both as its crop output name and as the theme file name.
 */
package store.linetheme.editor;

public class ThemeImageNames {

    /**
     * Valid codes are 0 to 14. Any other code returns null, and concatenating that into a path
     * yields the text "null". For example, getNavigationBarImage(15) + "" is "null".
     */
    public static String getNavigationBarImage(int theme_value) {
        String image_name = null;

        switch (theme_value) {
            // 0 is the bar's background pattern. 14 is a separate header background.
            case 0:// 背光圖
                image_name = "gnb_bg_pattern.png";
                break;

            // From 1 to 12, each odd code is a tab's normal icon and the next even code is its
            // selected icon, for example 3 chats normal and 4 chats selected.
            case 1:// 好友未選中圖
                image_name = "gnb_ic_friends_normal.png";
                break;

            case 2:// 好友已選中圖
                image_name = "gnb_ic_friends_selected.png";
                break;

            case 3:// 聊天未選中圖
                image_name = "gnb_ic_chats_normal.png";
                break;

            case 4:// 聊天已選中圖
                image_name = "gnb_ic_chats_selected.png";
                break;

            case 5:// 撥號未選中圖
                image_name = "gnb_ic_call_normal.png";
                break;

            case 6:// 撥號已選中圖
                image_name = "gnb_ic_call_selected.png";
                break;

            // 7 and 8 are a second call pair with a "2" suffix, separate files from 5 and 6.
            case 7:// 撥號未選中圖
                image_name = "gnb_ic_call_normal2.png";
                break;

            case 8:// 撥號已選中圖
                image_name = "gnb_ic_call_selected2.png";
                break;

            case 9:// 更多未選中圖
                image_name = "gnb_ic_more_normal.png";
                break;

            case 10:// 更多已選中圖
                image_name = "gnb_ic_more_selected.png";
                break;

            case 11:// 生活圈未選中圖
                image_name = "gnb_ic_timeline_normal.png";
                break;

            case 12:// 生活圈已選中圖
                image_name = "gnb_ic_timeline_selected.png";
                break;

            // 13 has no selected counterpart, and it breaks the odd/even pattern before 14.
            case 13:// 生活圈未讀圖
                image_name = "gnb_ic_timeline_new.png";
                break;
            // The fragment copies or scales the cropped image to this name and records it as the
            // navigation background.
            case 14:// 標題列背景圖
                image_name = "header_bg_pattern.png";
                break;
        }

        return image_name;
    }

    /**
     * Codes 1 to 4 are the off images for keys 1 to 4, and 5 to 8 the on images. The on code is
     * the off code plus 4, for example key 3 is 3 off and 7 on. Other codes return "".
     */
    public static String getPasswordImage(int theme_value) {
        String image_name = "";

        switch (theme_value) {
            case 1:// key1 未輸入圖
                image_name = "password_ic_01_off.png";
                break;

            case 2:// key2 未輸入圖
                image_name = "password_ic_02_off.png";
                break;

            case 3:// key3 未輸入圖
                image_name = "password_ic_03_off.png";
                break;

            case 4:// key4 未輸入圖
                image_name = "password_ic_04_off.png";
                break;

            // Same key order as 1 to 4, with "_on" in place of "_off".
            case 5:// key1 輸入圖
                image_name = "password_ic_01_on.png";
                break;

            case 6:// key2 輸入圖
                image_name = "password_ic_02_on.png";
                break;

            case 7:// key3 輸入圖
                image_name = "password_ic_03_on.png";
                break;

            case 8:// key4 輸入圖
                image_name = "password_ic_04_on.png";
                break;
        }

        return image_name;
    }

    /**
     * Codes 1 to 12 are individual attachment icons, and 13/14 the shared background without and
     * with input. Other codes return "".
     */
    public static String getChatroomAttachImage(int theme_value) {
        String image_name = "";
        switch (theme_value) {
            case 1:// 相片
                image_name = "chatroom_attach_ic_photo.png";
                break;

            case 2:// 拍照
                image_name = "chatroom_attach_ic_takephoto.png";
                break;

            case 3:// 影片
                image_name = "chatroom_attach_ic_chooesvideo.png";
                break;

            case 4:// 錄影
                image_name = "chatroom_attach_ic_takevideo.png";
                break;

            case 5:// 聲音
                image_name = "chatroom_attach_ic_voicemessage.png";
                break;

            case 6:// 檔案
                image_name = "chatroom_attach_ic_choosefile.png";
                break;

            case 7:// 定位
                image_name = "chatroom_attach_ic_location.png";
                break;

            case 8:// 名片
                image_name = "chatroom_attach_ic_info.png";
                break;

            case 9:// snap
                image_name = "chatroom_attach_ic_snapmovie.png";
                break;

            case 10:// 相機
                image_name = "chatroom_attach_ic_camera.png";
                break;

            case 11:// 賞
                image_name = "chatroom_attach_ic_pay.png";
                break;

            case 12:// 音樂
                image_name = "chatroom_attach_ic_music.png";
                break;

            // 13 and 14 are the shared background pair, not an attachment type.
            case 13:// 未輸入圖
                image_name = "chatroom_attach_ic_bg_off.png";
                break;

            case 14:// 有輸入圖
                image_name = "chatroom_attach_ic_bg_on.png";
                break;
        }

        return image_name;
    }

    /**
     * Codes 1 to 44. Other codes return null, unlike ChatroomOptionKeys, which returns "" for
     * numbers it does not know. Only 43 and 44 have no matching key there.
     */
    public static String getChatroomOptionImage(int theme_value) {
        String image_name = null;

        switch (theme_value) {
            // From 7 to 30 and 33 to 42, each odd code is "_normal" and the next even code is
            // "_disable" of the same option.
            case 1:// 正常邀請
                image_name = "chatroom_option_ic_invite_normal.png";
                break;

            case 2:// 禁用邀請
                image_name = "chatroom_option_ic_invite_disable.png";
                break;

            // 3 and 4 are on/off notification files. Their disabled forms are 31 and 32.
            case 3:// 正常 -開啟通知
                image_name = "chatroom_option_ic_noti_on.png";
                break;

            case 4:// 正常 -關閉通知
                image_name = "chatroom_option_ic_noti_off.png";
                break;

            // 5 and 6 are block and unblock, with no disabled variants.
            case 5:// 設定為封鎖
                image_name = "chatroom_option_ic_block.png";
                break;

            case 6:// 解除封鎖
                image_name = "chatroom_option_ic_unblock.png";
                break;

            case 7:// 編輯
                image_name = "chatroom_option_ic_edit_normal.png";
                break;

            case 8:// 編輯
                image_name = "chatroom_option_ic_edit_disable.png";
                break;

            case 9:// 傳送禮物
                image_name = "chatroom_option_ic_gift_normal.png";
                break;

            case 10:// 傳送禮物
                image_name = "chatroom_option_ic_gift_disable.png";
                break;

            case 11:// 相簿_正常
                image_name = "chatroom_option_ic_albums_normal.png";
                break;

            case 12:// 相簿_禁用
                image_name = "chatroom_option_ic_albums_disable.png";
                break;

            // 13/14 and 19/20 return the same two files, so a theme image set for one pair also
            // changes the other.
            case 13:// 拍照_正常
                image_name = "chatroom_option_ic_pv_normal.png";
                break;

            case 14:// 拍照_禁用
                image_name = "chatroom_option_ic_pv_disable.png";
                break;

            case 15:// 設定_正常
                image_name = "chatroom_option_ic_setting_normal.png";
                break;

            case 16:// 設定_禁用
                image_name = "chatroom_option_ic_setting_disable.png";
                break;

            case 17:// Line電話_正常
                image_name = "chatroom_option_ic_linecall_normal.png";
                break;

            case 18:// Line電話_禁用
                image_name = "chatroom_option_ic_linecall_disable.png";
                break;

            // Same files as 13 and 14.
            case 19:// 攝影_正常
                image_name = "chatroom_option_ic_pv_normal.png";
                break;

            case 20:// 攝影_禁用
                image_name = "chatroom_option_ic_pv_disable.png";
                break;

            case 21:// 編輯群組_正常
                image_name = "chatroom_option_ic_editgroup_normal.png";
                break;

            case 22:// 編輯群組_禁用
                image_name = "chatroom_option_ic_editgroup_disable.png";
                break;

            case 23:// 離開群組_正常
                image_name = "chatroom_option_ic_leave_normal.png";
                break;

            case 24:// 離開群組_禁用
                image_name = "chatroom_option_ic_leave_disable.png";
                break;

            case 25:// 推薦給朋友_正常
                image_name = "chatroom_option_ic_recom_normal.png";
                break;

            case 26:// 推薦給朋友_禁用
                image_name = "chatroom_option_ic_recom_disable.png";
                break;

            case 27:// 計時器_正常
                image_name = "chatroom_option_ic_timer_normal.png";
                break;

            case 28:// 計時器_禁用
                image_name = "chatroom_option_ic_timer_disable.png";
                break;

            case 29:// 建立群組_正常
                image_name = "chatroom_option_ic_creategroup_normal.png";
                break;

            case 30:// 建立群組_禁用
                image_name = "chatroom_option_ic_creategroup_disable.png";
                break;

            // Disabled forms of 3 and 4, kept out of the odd/even run.
            case 31:// 禁用 -開啟通知
                image_name = "chatroom_option_ic_noti_on_disable.png";
                break;
            case 32:// 禁用-關閉通知
                image_name = "chatroom_option_ic_noti_off_disable.png";
                break;

            // 33 to 42 resume the normal/disable pairing, matching ChatroomOptionKeys numbers 33
            // to 42.
            case 33:// 聊天_正常
                image_name = "chatroom_option_ic_chat_normal.png";
                break;

            case 34:// 聊天_禁用
                image_name = "chatroom_option_ic_chat_disable.png";
                break;
            case 35:// 成員_正常
                image_name = "chatroom_option_ic_members_normal.png";
                break;
            case 36:// 成員_禁用
                image_name = "chatroom_option_ic_members_disable.png";
                break;
            case 37:// 事件_正常
                image_name = "chatroom_option_ic_event_normal.png";
                break;
            case 38:// 事件_禁用
                image_name = "chatroom_option_ic_event_disable.png";
                break;
            case 39:// 自動翻譯_正常
                image_name = "chatroom_option_ic_translation_normal.png";
                break;
            case 40:// 自動翻譯_禁用
                image_name = "chatroom_option_ic_translation_disable.png";
                break;
            case 41:// 搜尋_正常
                image_name = "chatroom_option_ic_search_normal.png";
                break;
            case 42:// 搜尋_禁用
                image_name = "chatroom_option_ic_search_disable.png";
                break;

            // 43 and 44 are background images with no ChatroomOptionKeys entry.
            case 43:// 背光圖_off
                image_name = "chatroom_option_ic_bg_off.png";
                break;

            case 44:// 背光圖_on
                image_name = "chatroom_option_ic_bg_on.png";
                break;
        }

        // null when the code matched no case.
        return image_name;
    }

    /**
     * Only 1 (background) and 2 (logo) are defined. Any other code returns "".
     */
    public static String getPasscodeImage(int theme_value) {
        String image_name = "";

        switch (theme_value) {
            case 1:// 背景
                image_name = "passcode_ic_main_img.png";
                break;

            case 2:// logo
                image_name = "passcode_ic_top_img.png";
                break;
        }

        return image_name;
    }
}
