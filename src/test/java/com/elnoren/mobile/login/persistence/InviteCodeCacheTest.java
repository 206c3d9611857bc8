/*
 * Checks that InviteCodeCache keeps each user's invite codes newest first, at most three of them,
 * and moves a re-saved code to the front rather than storing it twice.
 */
package com.elnoren.mobile.login.persistence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.elnoren.mobile.login.model.InviteHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InviteCodeCacheTest {

    /**
     * Reduces the loaded history to its codes, in the order the cache returns them.
     */
    private static List<String> codes(Context context, String puid) {
        List<String> codes = new ArrayList<>();
        for (InviteHistory history : InviteCodeCache.loadInviteHistory(context, puid)) {
            codes.add(history.getCode());
        }
        return codes;
    }

    @Test
    public void keepsTheThreeNewestCodesOfEachUser() throws Throwable {
        Context context = RuntimeEnvironment.getApplication();
        // Saving A, B, C, then B again moves B to the front with no duplicate, which gives B, C,
        // A.
        for (String code : new String[]{"A", "B", "C", "B"}) {
            InviteCodeCache.saveInviteHistory(context, "p1", code);
        }
        assertEquals(List.of("B", "C", "A"), codes(context, "p1"));

        // A fourth distinct code pushes out the oldest, A, which leaves D, B, C.
        InviteCodeCache.saveInviteHistory(context, "p1", "D");
        assertEquals(List.of("D", "B", "C"), codes(context, "p1"));
        // History is kept per puid, so p2 has none.
        assertTrue(codes(context, "p2").isEmpty());
    }
}
