package store.linetheme.editor;

/**
 * Reader for the sent message balloon, shown in the chat preview only: the
 * "chathistory.balloon.send" section's background.image. Null when absent.
 */
public class SendBalloonTheme {

    public static String getSendBalloonBackground(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.balloon.send", "background.image");
    }
}
