/*
 * Exercises the message store on the Robolectric application context: insertProfile writes rows,
 * getProfilesByCategory and getProfile read them back by user, and updateProfile changes them. The
 * tests show that rows are kept per user, so the same message id can exist once for each user. A
 * category query returns only one user's rows, newest send time first, and an update changes only
 * the matching user's row.
 */
package com.elnoren.mobile.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDaoTest {

    /**
     * Sets only the fields the queries filter or sort on, plus a title that tells the rows apart
     * in the assertions.
     */
    private MessageProfile profile(String id, String uid, int cataid, long sendtime, String title) {
        MessageProfile p = new MessageProfile();
        p.setId(id);
        p.setUid(uid);
        p.setCataid(cataid);
        p.setSendtime(sendtime);
        p.setTitle(title);
        return p;
    }

    @Test
    public void profilesOfACategoryAreTheUsersOwnNewestFirst() {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        dao.insertProfile(profile("a", "u1", 7, 100, "older"));
        dao.insertProfile(profile("b", "u1", 7, 300, "newer"));
        dao.insertProfile(profile("c", "u2", 7, 200, "other user"));
        dao.insertProfile(profile("d", "u1", 8, 400, "other category"));

        // Of the four rows, only a and b match both category 7 and user u1, since c has another
        // user and d another category. So two rows come back: b (sendtime 300) before a (100).
        List<MessageProfile> list = dao.getProfilesByCategory(7, "u1");

        assertEquals(2, list.size());
        assertEquals("newer", list.get(0).getTitle());
        assertEquals("older", list.get(1).getTitle());
        // Row c exists only for u2, so looking it up under u1 gives null rather than the other
        // user's row.
        assertNull(dao.getProfile("c", "u1"));
        assertEquals("other user", dao.getProfile("c", "u2").getTitle());

        MessageProfile read = dao.getProfile("a", "u1");
        read.setUnread(0);
        read.setTitle("older, read");
        // updateProfile reports the number of rows it changed, here the single a/u1 row.
        assertEquals(1, dao.updateProfile(read));
        assertEquals("older, read", dao.getProfile("a", "u1").getTitle());
    }

    @Test
    public void updatingOneUsersCopyLeavesAnotherUsersCopyAlone() {
        MessageDao dao = new MessageDao(RuntimeEnvironment.getApplication());
        dao.insertProfile(profile("n", "u1", 7, 100, "notice"));
        dao.insertProfile(profile("n", "u2", 7, 100, "notice"));

        // Both users hold a row with id n; the update below goes through the u1 copy only.
        MessageProfile read = dao.getProfile("n", "u1");
        read.setTitle("notice, read");
        dao.updateProfile(read);

        assertEquals("notice, read", dao.getProfile("n", "u1").getTitle());
        assertEquals("notice", dao.getProfile("n", "u2").getTitle());
    }
}
