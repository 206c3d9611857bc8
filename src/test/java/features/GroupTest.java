/*
 * Covers three group features. A reply-order DAO stores one row per topic id and type. A database
 * helper upgrades from version 2 to version 3 by copying notebook and topic forward targets into
 * their own history table. An @-mention edit text opens a member picker when @ is typed, inserts
 * the picked names, keeps one remind entry per member and colours each mention.
 */
package features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.style.ForegroundColorSpan;

import com.elnoren.mobile.group.AtToInfo;
import com.elnoren.mobile.group.widget.AtToEditText;

import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.dao.ForwardHistoryDbHelper;
import com.elnoren.mobile.group.dao.TopicReplyOrderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupTest {

    private static TopicReplyOrder order(int id, int type, int orders) {
        TopicReplyOrder order = new TopicReplyOrder();
        order.setId(id);
        order.setType(type);
        order.setOrders(orders);
        return order;
    }

    @Test
    public void replyOrderIsRememberedPerTopicAndKind() {
        TopicReplyOrderDao dao = new TopicReplyOrderDao(RuntimeEnvironment.getApplication());
        dao.insert(order(7, 0, 1));
        dao.insert(order(7, 1, 0));
        // Rows are found by the pair of id and type, so the two rows for topic 7 change
        // independently.
        TopicReplyOrder saved = dao.find(7, 0);
        saved.setOrders(2);
        // update returns the number of rows it changed, which is 1 here.
        assertEquals(1, dao.update(saved));
        assertEquals(2, dao.find(7, 0).getOrders());
        assertEquals(0, dao.find(7, 1).getOrders());
        // An id with no stored row gives null.
        assertNull(dao.find(8, 0));
    }

    @Test
    public void upgradeMovesNoteAndTopicTargetsIntoTheirOwnHistory() {
        Context context = RuntimeEnvironment.getApplication();
        // a forward history written by version 2 of the database
        SQLiteDatabase old = context.openOrCreateDatabase("forward-v2", 0, null);
        old.execSQL("CREATE TABLE tb_forward_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT DEFAULT 0, "
                + "target_type INTEGER DEFAULT 0, id TEXT, json TEXT, update_time INTEGER DEFAULT 0, "
                + "top_sign INTEGER DEFAULT 0, order_number INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO tb_forward_history (user_id, target_type, id, update_time) VALUES ('u1', 0, 'chat-1', 10)");
        old.execSQL("INSERT INTO tb_forward_history (user_id, target_type, id, update_time) VALUES ('u1', 1, 'notebook-2', 20)");
        old.execSQL("INSERT INTO tb_forward_history (user_id, target_type, id, update_time) VALUES ('u1', 2, 'topic-3', 30)");
        // Version 2 is recorded so that opening the helper at version 3 runs its upgrade from 2.
        old.setVersion(2);
        old.close();

        // Opening the database runs the upgrade. Only the rows with target types 1 and 2 reach the
        // new table; the chat row with type 0 does not.
        SQLiteDatabase db = new ForwardHistoryDbHelper(context, "forward-v2", 3).getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT id FROM tb_note_topic_history ORDER BY update_time", null);
        StringBuilder ids = new StringBuilder();
        while (cursor.moveToNext()) {
            ids.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        // Rows are ordered by update_time: notebook-2 (20) comes before topic-3 (30).
        assertEquals("notebook-2 topic-3 ", ids.toString());
        Cursor all = db.rawQuery("SELECT COUNT(*) FROM tb_forward_history", null);
        all.moveToFirst();
        // The old table still has all three rows, so the rows were copied rather than removed.
        assertEquals(3, all.getInt(0));
        all.close();
        db.close();
    }

    @Test
    public void typingAtPicksMembersWhoAreMentionedOnceAndHighlighted() {
        AtToEditText edit = new AtToEditText(RuntimeEnvironment.getApplication());
        int[] pickerOpened = new int[1];
        edit.setCallbackListener(() -> pickerOpened[0]++);
        edit.append("See the plan ");
        // Typing @ opens the picker once.
        edit.append("@");
        assertEquals(1, pickerOpened[0]);

        edit.setSelectedAtToData(new ArrayList<>(Arrays.asList(new AtToInfo("11", "Li", "p11"), new AtToInfo("12", "Wang", "p12"))));
        // The typed @ becomes "@Li @Wang ", with a space after each name.
        assertEquals("See the plan @Li @Wang ", edit.getReplyContent());
        edit.append("@");
        edit.setSelectedAtToData(new ArrayList<>(Arrays.asList(new AtToInfo("11", "Li", "p11"))));
        assertEquals("See the plan @Li @Wang @Li ", edit.getReplyContent());
        // Li was picked twice and appears twice in the text, but the remind list holds one entry
        // per member, so it has 2 entries.
        assertEquals(2, edit.getRemindList().size());
        assertEquals(2, pickerOpened[0]); // the names the picker puts in don't open it again
        ForegroundColorSpan[] spans = edit.getText().getSpans(0, edit.length(), ForegroundColorSpan.class);
        java.util.Set<Integer> starts = new java.util.TreeSet<>();
        for (ForegroundColorSpan span : spans) {
            starts.add(edit.getText().getSpanStart(span));
        }
        // Each colour span starts at an @. "See the plan " is 13 characters, so the first @Li
        // starts at 13. Adding "@Li " (4 characters) puts @Wang at 17, and adding "@Wang " (6
        // characters) puts the second @Li at 23.
        assertEquals("[13, 17, 23]", starts.toString());
        String json = edit.getAtToNameJsonString();
        // The JSON carries the uid of each reminded member.
        assertTrue(json.contains("\"uid\":\"11\"") && json.contains("\"uid\":\"12\""));
    }
}
