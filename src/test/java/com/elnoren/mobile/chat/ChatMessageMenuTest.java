/*
 * Builds ChatMessageMenuPopupWindow with three items and attaches a text message. It checks that a
 * partial text-selection attribute narrows the items to copy and forward. It also checks that an
 * adapter click by position runs the listener of the item shown at that position. Selecting the
 * whole text does not count as partial.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.*;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.widget.ChatMessageMenuPopupWindow;
import com.hyphenate.chat.EMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The long-press menu of a message: part of a text selected leaves copy, to-do and forward; a tap runs that item. */
@RunWith(RobolectricTestRunner.class)
public class ChatMessageMenuTest {

    @Test
    public void partialSelectionNarrowsTheMenuAndTapsRunTheShownItem() {
        ChatMessageMenuPopupWindow menu = new ChatMessageMenuPopupWindow(RuntimeEnvironment.getApplication());
        List<String> ran = new ArrayList<>();
        // Items are keyed by string resource, and each listener records a tag so the test can see
        // which ran.
        menu.addItem(R.string.topiclist_code_Copy, v -> ran.add("copy"));
        menu.addItem(R.string.common_batch_edit, v -> ran.add("multi"));
        menu.addItem(R.string.grouplist_forward, v -> ran.add("forward"));

        EMMessage message = EMMessage.createTxtSendMessage("meet at the library at ten", "u9");
        menu.setMessage(message);
        // With no selection attribute, all three items are active.
        assertEquals(3, menu.getActiveIds().size());

        message.setAttribute(ChatMessageMenuPopupWindow.ATTR_TEXT_SELECTED, "library");
        assertTrue(menu.isPartialTextSelection());
        // The adapter is rebuilt from the selection state only when updateItems is called.
        menu.updateItems();
        assertEquals(Arrays.asList(R.string.topiclist_code_Copy, R.string.grouplist_forward), menu.adapter.getItems());
        // Position 1 is forward in the narrowed list, though batch edit sat there before, so
        // clicks map to the shown items.
        menu.adapter.getItemClickListener().onItemClick(1);
        assertEquals(Arrays.asList("forward"), ran);

        message.setAttribute(ChatMessageMenuPopupWindow.ATTR_TEXT_SELECTED, "meet at the library at ten");
        // A selection equal to the full message text is not partial.
        assertFalse(menu.isPartialTextSelection());
    }
}
