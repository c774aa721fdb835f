/*
 * Three readers for the chat list item colours, one for each text line of an item. Each passes the
 * same section and a different single key to ThemeSectionReader.read, which parses theme.json
 * again on every call, so reading all three parses the file three times.
 */
package store.linetheme.editor;

/**
 * Readers for the "chatlist.item" section of theme.json (written by ChatListColorWriter). Each
 * returns null when the file, the section or the key is missing.
 */
public class ChatListItemTheme {

    public static String getItemNameColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chatlist.item", "nameText.color");
    }

    public static String getItemMessageColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chatlist.item", "messageText.color");
    }

    public static String getItemTimeColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chatlist.item", "timeText.color");
    }
}
