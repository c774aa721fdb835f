/*
 * Round-trips each chat writer against its reader on a temporary directory, with no activity
 * involved. The @Before step writes a theme.json with four empty sections. Every writer call must
 * return true, and the matching getter must return the same string. Keys and sections missing from
 * that file, and a directory with no theme.json at all, must read as null.
 */
package store.linetheme.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Each chat reader reads back what its writer wrote, and null where theme.json lacks it. */
@RunWith(RobolectricTestRunner.class)
public class ChatThemeReadersTest {
    /**
     * TemporaryFolder gives each test a fresh directory, so the writes in one test never reach
     * another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    String dir;

    @Before
    public void theme() throws Exception {
        dir = tmp.getRoot().getPath();
        // chathistory.view.common and chathistory.attach.header are not listed here, yet the
        // chatRoomBackgroundAndHeader writers must still return true and read back.
        Files.write(new File(dir, "theme.json").toPath(), ("{\"chatlist.item\":{},\"chathistory.common\":{},"
                + "\"chathistory.option.item.image\":{},\"chathistory.attach.item.image\":{}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void chatListColors() {
        // Colours go in full #AARRGGBB form and must come back character for character.
        assertTrue(ChatListColorWriter.setNameTextColor(dir, "#FF000001"));
        assertTrue(ChatListColorWriter.setMessageTextColor(dir, "#FF000002"));
        assertTrue(ChatListColorWriter.setTimeTextColor(dir, "#FF000003"));
        assertEquals("#FF000001", ChatListItemTheme.getItemNameColor(dir));
        assertEquals("#FF000002", ChatListItemTheme.getItemMessageColor(dir));
        assertEquals("#FF000003", ChatListItemTheme.getItemTimeColor(dir));
    }

    @Test
    public void chatRoomBackgroundAndHeader() {
        assertTrue(ChatViewBackgroundWriter.setChatViewBackground(dir, "chatroom_bg_normal.png", "#FF102030"));
        assertEquals("chatroom_bg_normal.png", ViewCommonTheme.getViewBackgroundImage(dir));
        assertEquals("#FF102030", ViewCommonTheme.getViewBackgroundColor(dir));
        assertTrue(ThemeJsonEditor2.setBackgroundImage(dir, "header_bg_pattern.png"));
        assertTrue(ThemeJsonEditor2.setTextColor(dir, "#FF405060"));
        assertEquals("header_bg_pattern.png", AttachHeaderTheme.getAttachBackground(dir));
        assertEquals("#FF405060", AttachHeaderTheme.getAttachTextColor(dir));
    }

    @Test
    public void messageAndCommonColors() {
        assertTrue(SendMessageColorWriter.setSendTextColor(dir, "#FF000011"));
        assertTrue(RecvMessageColorWriter.setRecvTextColor(dir, "#FF000012"));
        assertTrue(ChatHistoryColorWriter.setNameColor(dir, "#FF000013"));
        assertTrue(ChatHistoryColorWriter.setTimeColor(dir, "#FF000014"));
        assertTrue(ChatHistoryColorWriter.setDatebarTextColor(dir, "#FF000015"));
        assertEquals("#FF000011", SendMsgTheme.getSendTextColor(dir));
        assertEquals("#FF000012", RecvMsgTheme.getRecvTextColor(dir));
        assertEquals("#FF000013", CommonChatTheme.getNameColor(dir));
        assertEquals("#FF000014", CommonChatTheme.getTimeColor(dir));
        assertEquals("#FF000015", CommonChatTheme.getDateBarTextColor(dir));
    }

    @Test
    public void optionAndAttachIcons() {
        assertTrue(ChatOptionImageWriter.setOptionItemImage(dir, 5));
        // setOptionItemImage takes only a slot number, and the name it stores must be the one
        // ThemeImageNames gives for that slot, here 5.
        assertEquals(ThemeImageNames.getChatroomOptionImage(5), OptionItemTheme.getOptionItemImage(dir, 5));
        // Slot 12 stores chatroom_attach_ic_music.png; slot 1 was never written, so it reads null.
        assertTrue(ThemeEditor.applyAttachIcon(dir, 12));
        assertEquals("chatroom_attach_ic_music.png", ItemImageTheme.getItemImage(dir, 12));
        assertNull(ItemImageTheme.getItemImage(dir, 1));
    }

    @Test
    public void absentSectionsAndFilesReadNull() {
        // chatlist.item exists but is empty, while the sections behind the other readers are
        // missing; both cases read null.
        assertNull(ChatListItemTheme.getItemNameColor(dir));
        assertNull(ViewCommonTheme.getViewBackgroundImage(dir));
        assertNull(AttachHeaderTheme.getAttachTextColor(dir));
        assertNull(SendBalloonTheme.getSendBalloonBackground(dir));
        assertNull(RecvBalloonTheme.getRecvBalloonBackground(dir));
        assertNull(CommonChatTheme.getDateBarBackground(dir));
        // A path with no theme.json also yields null rather than an exception.
        assertNull(SendMsgTheme.getSendTextColor(tmp.getRoot().getPath() + "/missing"));
    }
}
