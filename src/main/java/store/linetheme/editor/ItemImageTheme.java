/*
 * Maps an attach icon slot number to its key in the attach item image section, then reads the
 * "normal" file name nested under that key.
 */
package store.linetheme.editor;

/**
 * Reader for the "chathistory.attach.item.image" section of theme.json (written by
 * ThemeEditor.applyAttachIcon): the "normal" file name of the attach icon in slot 1 to 12. Null
 * when absent or for any other slot.
 */
public class ItemImageTheme {

    /**
     * The index is the slot minus one: slot 1 reads choose.photo.image and slot 12 reads
     * music.image.
     */
    private static final String[] KEYS = {"choose.photo.image", "take.photo.image",
            "choose.video.image", "take.video.image", "audio.image", "choose.file.image",
            "location.image", "contact.image", "snapmovie.image", "linecamera.image", "pay.image",
            "music.image"};

    public static String getItemImage(String themeDir, int slot) {
        // Slot 0 or 13 is answered with null here instead of indexing past the array.
        if (slot < 1 || slot > KEYS.length) {
            return null;
        }
        return ThemeSectionReader.read(themeDir, "chathistory.attach.item.image", KEYS[slot - 1], "normal");
    }
}
