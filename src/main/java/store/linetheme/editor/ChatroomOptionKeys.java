/*
 * Turns a chatroom option number into the key string that names that option's image. Numbers 1 to
 * 42 each get a distinct key, and ThemeImageNames.getChatroomOptionImage uses the same numbers to
 * pick the matching file name. Most numbers come in pairs, a normal key followed by its ".dimmed"
 * form, but 3/4 are notification on/off and 5/6 are block/unblock.
 */
package store.linetheme.editor;

public class ChatroomOptionKeys {

    /**
     * One switch case per number and no shared logic, so the key is the case's literal. Any number
     * outside 1 to 42, including 0 and negatives, matches no case and returns the initial value.
     * For example, 12 gives "album.dimmed.image" and 43 gives "".
     */
    public static String getChatroomOptionKey(int theme_value) {
        // The default is an empty string, not null, so an unmatched number can be concatenated or
        // compared without a null check.
        String key_name = "";

        switch (theme_value) {
            // Odd numbers from 7 upward are the normal state and the next even number is the
            // dimmed state of the same option. For example, 27 gives "timer.image" and 28 gives
            // "timer.dimmed.image".
            case 1:// 正常邀請
                key_name = "invite.image";
                break;

            case 2:// 禁用邀請
                key_name = "invite.dimmed.image";
                break;

            // 3 and 4 are both normal states, on and off. Their dimmed forms are the separate
            // numbers 31 and 32.
            case 3:// 正常 -開啟通知
                key_name = "notification.on.image";
                break;

            case 4:// 正常 -關閉通知
                key_name = "notification.off.image";
                break;

            // 5 and 6 form an action pair, block and unblock, not a normal/dimmed pair.
            case 5:// 一般_設定為封鎖
                key_name = "block.image";
                break;

            case 6:// 解除封鎖
                key_name = "unblock.image";
                break;

            case 7:// 編輯
                key_name = "edit.image";
                break;

            case 8:// 編輯
                key_name = "edit.dimmed.image";
                break;

            case 9:// 傳送禮物
                key_name = "send.gift.image";
                break;

            case 10:// 傳送禮物
                key_name = "send.gift.dimmed.image";
                break;

            case 11:// 相簿_正常
                key_name = "album.image";
                break;

            case 12:// 相簿_禁用
                key_name = "album.dimmed.image";
                break;

            case 13:// 拍照_正常
                key_name = "photo.image";
                break;

            case 14:// 拍照_禁用
                key_name = "photo.dimmed.image";
                break;

            case 15:// 設定_正常
                key_name = "setting.image";
                break;

            case 16:// 設定_禁用
                key_name = "setting.dimmed.image";
                break;

            case 17:// Line電話_正常
                key_name = "line.call.image";
                break;

            case 18:// Line電話_禁用
                key_name = "line.call.dimmed.image";
                break;

            case 19:// 攝影_正常
                key_name = "photo.video.image";
                break;

            case 20:// 攝影_禁用
                key_name = "photo.video.dimmed.image";
                break;

            case 21:// 編輯群組_正常
                key_name = "edit.group.image";
                break;

            case 22:// 編輯群組_禁用
                key_name = "edit.group.dimmed.image";
                break;

            case 23:// 離開群組_正常
                key_name = "leave.image";
                break;

            case 24:// 離開群組_禁用
                key_name = "leave.dimmed.image";
                break;

            case 25:// 推薦給朋友_正常
                key_name = "recommend.image";
                break;

            case 26:// 推薦給朋友_禁用
                key_name = "recommend.dimmed.image";
                break;

            case 27:// 計時器_正常
                key_name = "timer.image";
                break;

            case 28:// 計時器_禁用
                key_name = "timer.dimmed.image";
                break;

            case 29:// 建立群組_正常
                key_name = "create.group.image";
                break;

            case 30:// 建立群組_禁用
                key_name = "create.group.dimmed.image";
                break;

            // The keys for 31 and 32 end in ".dimmed" with no ".image" suffix, unlike every other
            // key here. Code that builds or parses keys must not assume the suffix.
            case 31:// 一般_開啟通知_禁用
                key_name = "notification.on.dimmed";
                break;

            case 32:// 一般_關閉通知_禁用
                key_name = "notification.off.dimmed";
                break;

            // 33 and 34 use the "square.home" prefix. ThemeImageNames.getChatroomOptionImage names
            // the files for these same numbers with "chat".
            case 33:// 聊天_正常
                key_name = "square.home.image";
                break;
            case 34:// 聊天_禁用
                key_name = "square.home.dimmed.image";
                break;
            case 35:// 成員_正常
                key_name = "members.image";
                break;
            case 36:// 成員_禁用
                key_name = "members.dimmed.image";
                break;
            case 37:// 事件_正常
                key_name = "group.event.image";
                break;
            case 38:// 事件_禁用
                key_name = "group.event.dimmed.image";
                break;
            case 39:// 自動翻譯_正常
                key_name = "translation.image";
                break;
            case 40:// 自動翻譯_禁用
                key_name = "translation.dimmed.image";
                break;
            case 41:// 搜尋_正常
                key_name = "search.image";
                break;
            case 42:// 搜尋_禁用
                key_name = "search.dimmed.image";
                break;
        }

        // Returns "" for unmatched numbers, so callers compare against "" rather than null.
        return key_name;
    }

}
