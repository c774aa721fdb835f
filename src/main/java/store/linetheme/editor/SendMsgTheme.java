package store.linetheme.editor;

/**
 * Reader for the "chathistory.text.send.msg" section of theme.json (written by
 * SendMessageColorWriter). Returns null when the file, the section or the key is missing.
 */
public class SendMsgTheme {

    public static String getSendTextColor(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.text.send.msg", "text.color");
    }
}
