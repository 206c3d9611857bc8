/*
 * Checks ConversationInfo's conversions. A JSON round trip keeps id, title and last message time
 * but drops the unread count, and JSON with no type, or an empty string, yields null. A Parcel
 * round trip keeps the unread count and top but reads message status back as -1. Species types map
 * both ways, and getLastSortTime takes the later of two times.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.*;

import android.os.Parcel;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules a conversation row rests on: what its JSON and Parcel forms keep, type mapping, sort time. */
@RunWith(RobolectricTestRunner.class)
public class ConversationInfoRulesTest {

    @Test
    public void jsonCarriesOnlyMarkedFieldsAndNeedsAType() {
        ConversationInfo info = new ConversationInfo();
        info.setType(ConversationInfo.TYPE_CHAT_SINGLE);
        info.setId("u2");
        info.setTitle("Bo");
        info.setUnReadCount(4);
        info.setLastMsgTime(1500L);

        // Serialized and parsed back, so only what toJsonStr writes survives.
        ConversationInfo back = ConversationInfo.fromJsonStr(info.toJsonStr());
        assertEquals("u2", back.getId());
        assertEquals("Bo", back.getTitle());
        assertEquals(1500L, back.getLastMsgTime());
        // 4 was set but 0 comes back, so the unread count is not carried in the JSON.
        assertEquals(0, back.getUnReadCount());

        assertNull(ConversationInfo.fromJsonStr("{\"id\":\"x\"}"));
        // Empty input gives null rather than an exception.
        assertNull(ConversationInfo.fromJsonStr(""));
    }

    @Test
    public void parcelKeepsCountsButNotStatus() {
        ConversationInfo info = new ConversationInfo();
        info.setType(ConversationInfo.TYPE_CHAT_GOURP);
        info.setId("g1");
        info.setUnReadCount(3);
        info.setTop(2);
        info.setMsgStatus(1);
        Parcel p = Parcel.obtain();
        info.writeToParcel(p, 0);
        // Rewinding to position 0 is needed because writing leaves the position at the end, where
        // a read would find nothing.
        p.setDataPosition(0);
        ConversationInfo back = ConversationInfo.CREATOR.createFromParcel(p);
        assertEquals("g1", back.getId());
        assertEquals(3, back.getUnReadCount());
        assertEquals(2, back.getTop());
        // Status 1 was written, yet -1 comes back.
        assertEquals(-1, back.getMsgStatus());
    }

    @Test
    public void speciesTypesMapBothWays() {
        // 10 maps to 1 and 1 maps back to 10. The single-chat type and the unknown 12345 both map
        // to 0.
        assertEquals(1, ConversationInfo.convertToMessageSpeciesType(10));
        assertEquals(10, ConversationInfo.convertFromMessageSpeciesType(1));
        assertEquals(0, ConversationInfo.convertToMessageSpeciesType(ConversationInfo.TYPE_CHAT_SINGLE));
        assertEquals(0, ConversationInfo.convertFromMessageSpeciesType(12345));
    }

    @Test
    public void sortTimeIsTheLaterOfCacheAndLastMessage() {
        ConversationInfo info = new ConversationInfo();
        info.setLastMsgTime(1500L);
        info.setCacheMsgTime(2000L);
        // The larger time wins: 2000 over 1500 here, then 1500 over 1000 after the cache time
        // drops.
        assertEquals(2000L, info.getLastSortTime());
        info.setCacheMsgTime(1000L);
        assertEquals(1500L, info.getLastSortTime());
    }
}
