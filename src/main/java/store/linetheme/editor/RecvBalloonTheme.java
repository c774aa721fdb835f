/*
 * A single delegating reader: one call to ThemeSectionReader.read with the receive balloon section
 * and the background.image key.
 */
package store.linetheme.editor;

/**
 * Reader for the received message balloon, shown in the chat preview only: the
 * "chathistory.balloon.recv" section's background.image. Null when absent.
 */
public class RecvBalloonTheme {

    public static String getRecvBalloonBackground(String themeDir) {
        return ThemeSectionReader.read(themeDir, "chathistory.balloon.recv", "background.image");
    }
}
