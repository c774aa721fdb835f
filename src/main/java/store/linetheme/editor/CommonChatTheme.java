/*
 * Reads four values of the chat screen's common section through ThemeSectionReader.read. Time
 * colour, date bar text colour and date bar background are flat keys. Name colour sits one level
 * deeper, so getNameColor passes a second key.
 */
package store.linetheme.editor;

/**
 * Readers for the "chathistory.common" section of theme.json (written by
 * ChatHistoryColorWriter). Each returns null when the file, the section or the key is missing.
 */
public class CommonChatTheme {

    public static String getTimeColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.common", "time.color");
    }

    public static String getDateBarTextColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.common", "datebar.text.color");
    }

    /** name.color is stored as {normal, pressed}; the preview shows "normal". */
    public static String getNameColor(String themeDir) {
        // The two keys step into name.color and return its "normal" string. If name.color is a
        // plain string rather than an object, getJSONObject throws inside the reader and null
        // comes back.
        return ThemeSectionReader.read(themeDir, "chathistory.common", "name.color", "normal");
    }

    /** Shown in the preview only. */
    public static String getDateBarBackground(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.common", "datebar.background.image");
    }
}
