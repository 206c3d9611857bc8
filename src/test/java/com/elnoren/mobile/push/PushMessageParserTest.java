/*
 * Feeds push payload strings to parseMessage and checks the MessageProfile it builds. In the first
 * payload custom has no messageID, title or cataname, so the id, title and category name fall back
 * to msg_id, body.title and body.text. In the second payload custom sets them, and those values
 * win over the body. An empty payload gives null.
 */
package com.elnoren.mobile.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.elnoren.mobile.messagecenter.MessageProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageParserTest {

    @Test
    public void pushWithoutMessageIdFallsBackToMsgIdAndBodyTexts() {
        // The body carries title, text and sound; custom carries category id, sender, send time,
        // description and unread count.
        String push = "{\"msg_id\":\"m-77\",\"body\":{\"title\":\"Body title\",\"text\":\"Notices\",\"sound\":\"ding\","
                + "\"custom\":{\"cataid\":12,\"typeid\":3,\"sender\":\"u1\",\"sendername\":\"Ms Li\",\"sendtime\":1700000000000,"
                + "\"description\":\"Class moved\",\"unread\":1}}}";

        MessageProfile profile = PushMessageParser.parseMessage(push, true);

        assertEquals("m-77", profile.getId());
        assertEquals("Body title", profile.getTitle());
        assertEquals("Notices", profile.getCataname());
        // The category object mirrors the profile: its id is cataid 12 and its name is the same
        // fallback text taken from body.text.
        assertEquals(12, profile.getCategory().getId());
        assertEquals("Notices", profile.getCategory().getName());
        assertEquals("ding", profile.getSound());
        assertEquals(1700000000000L, profile.getSendtime());
        assertEquals("Ms Li", profile.getSendername());
        assertEquals(1, profile.getUnread());
    }

    @Test
    public void customFieldsWinOverTheBody() {
        String push = "{\"msg_id\":\"m-1\",\"body\":{\"title\":\"Body title\",\"text\":\"Body text\","
                + "\"custom\":{\"messageID\":\"n-9\",\"title\":\"Exam on Friday\",\"cataname\":\"Course\",\"cataid\":4}}}";

        MessageProfile profile = PushMessageParser.parseMessage(push, true);

        assertEquals("n-9", profile.getId());
        assertEquals("Exam on Friday", profile.getTitle());
        assertEquals("Course", profile.getCataname());
        assertEquals("Course", profile.getCategory().getName());
        // An empty string parses to null, not to an empty profile.
        assertNull(PushMessageParser.parseMessage("", true));
    }
}
