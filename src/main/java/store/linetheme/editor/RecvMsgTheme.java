/*
 * A single delegating reader for the received message text colour, a flat key read anew from
 * theme.json on every call.
 */
package store.linetheme.editor;

/**
 * Reader for the "chathistory.text.recv.msg" section of theme.json (written by
 * RecvMessageColorWriter). Returns null when the file, the section or the key is missing.
 */
public class RecvMsgTheme {

    public static String getRecvTextColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.text.recv.msg", "text.color");
    }
}
