/*
 * Feeds AttachmentParser a JSON array of three attachments, checks the typed fields it fills in,
 * and then checks how malformed input is handled. The first entry, type 29, gets both its note
 * video and its card info. The second, type 2, gets its topic, but its card info is dropped. The
 * third has no type and a note field that is a string, so it comes out with type 0 and no note.
 * Broken input gives an empty list, a null, or an attachment whose unreadable type is ignored
 * while its other fields still load.
 */
package basetop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elnoren.mobile.attachment.Attachment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import attachment2.AttachmentParser;

/** The attachments a message, note or topic carries, as the server sends them. */
@RunWith(RobolectricTestRunner.class)
public class AttachmentParserTest {

    /**
     * The second entry also carries cardInfo, yet it is expected to come back null. The third
     * entry's att_note is a string rather than an object, so both entries exercise what the parser
     * skips.
     */
    private static final String LIST = "["
            + "{\"attachmentType\":29,\"cid\":\"c1\",\"cardInfo\":{\"content\":\"From the course\",\"source\":2,\"sourcekey\":\"k9\"},"
            + "\"att_noteVideo\":{\"fileTitle\":\"lesson1.mp4\",\"fileLength\":2048,\"objectId\":\"obj1\",\"videoWidth\":1280}},"
            + "{\"attachmentType\":2,\"cid\":\"c2\",\"cardInfo\":{\"content\":\"dropped\"},"
            + "\"att_topic\":{\"title\":\"Homework\",\"creatorName\":\"Li\",\"images\":[\"a.png\",\"b.png\"],\"id\":42}},"
            + "{\"cid\":\"c3\",\"att_note\":\"not an object\"}"
            + "]";

    @Test
    public void eachAttachmentGetsItsTypedContent() {
        ArrayList<Attachment> list = AttachmentParser.parseAttachmentList(LIST);
        assertEquals(3, list.size());

        Attachment video = list.get(0);
        assertEquals(29, video.getAttachmentType());
        assertEquals("lesson1.mp4", video.getAtt_noteVideo().getFileTitle());
        // fileLength is compared with 2048L, so the getter returns a long.
        assertEquals(2048L, video.getAtt_noteVideo().getFileLength());
        assertEquals("From the course", video.getCardInfo().getContent());
        assertEquals("k9", video.getCardInfo().getSourcekey());

        Attachment topic = list.get(1);
        assertEquals("c2", topic.getCid());
        assertEquals("Homework", topic.getAtt_topic().getTitle());
        assertEquals(Arrays.asList("a.png", "b.png"), topic.getAtt_topic().getImages());
        assertNull(topic.getCardInfo()); // a card goes only with the card-bearing kinds
        assertNull(topic.getAtt_noteVideo());

        Attachment unknown = list.get(2);
        // An entry with no attachmentType reads as type 0.
        assertEquals(0, unknown.getAttachmentType());
        assertNull(unknown.getAtt_note());
    }

    @Test
    public void brokenInputGivesNoAttachments() {
        // A JSON object where an array is expected yields an empty list rather than a null or an
        // exception.
        assertTrue(AttachmentParser.parseAttachmentList("{\"cid\":\"c1\"}").isEmpty());
        assertNull(AttachmentParser.parseAttachment("not json"));
        // attachmentType "x" is not a number, yet the object is still returned with its cid c5.
        assertEquals("c5", AttachmentParser.parseAttachment("{\"cid\":\"c5\",\"attachmentType\":\"x\"}").getCid());
    }
}
