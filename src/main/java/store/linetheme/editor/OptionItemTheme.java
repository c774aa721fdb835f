/*
 * Reads an option slot's image file name. ChatroomOptionKeys turns the slot number into a key, and
 * the value is one flat string under that key, read anew from theme.json on each call.
 */
package store.linetheme.editor;

/**
 * Reader for the "chathistory.option.item.image" section of theme.json (written by
 * ChatOptionImageWriter): the file name stored under the option slot's key. Null when absent.
 */
public class OptionItemTheme {

    public static String getOptionItemImage(String themeDir, int pos) {
        return ThemeSectionReader.read(themeDir, "chathistory.option.item.image",
                ChatroomOptionKeys.getChatroomOptionKey(pos));
    }
}
