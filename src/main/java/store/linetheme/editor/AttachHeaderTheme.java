/*
 * Two readers for the chat attach header's theme values. Each hands the section name and one flat
 * key to ThemeSectionReader.read, so every call reads theme.json afresh.
 */
package store.linetheme.editor;

/**
 * Readers for the "chathistory.attach.header" section of theme.json (written by
 * ThemeJsonEditor2). Each returns null when the file, the section or the key is missing.
 */
public class AttachHeaderTheme {

    public static String getAttachBackground(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.attach.header", "background.image");
    }

    public static String getAttachTextColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.attach.header", "text.color");
    }
}
