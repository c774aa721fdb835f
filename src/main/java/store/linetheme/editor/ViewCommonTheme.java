/*
 * Reads the chat view's background in two forms: a flat colour string, or the "normal" file name
 * nested under background.image. Both go through ThemeSectionReader.read.
 */
package store.linetheme.editor;

/**
 * Readers for the "chathistory.view.common" section of theme.json (written by
 * ChatViewBackgroundWriter). Each returns null when the file, the section or the key is missing.
 */
public class ViewCommonTheme {

    public static String getViewBackgroundColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.view.common", "background.color");
    }

    /** The file name under background.image's "normal". */
    public static String getViewBackgroundImage(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.view.common", "background.image", "normal");
    }
}
