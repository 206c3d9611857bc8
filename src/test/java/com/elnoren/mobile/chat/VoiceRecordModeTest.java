/*
 * Builds VoiceRecordModePopupWindow in mode 1, where the send-voice mark starts visible. Clicking
 * the text-only row reports 2 to the listener and moves the mark to the text icon. Cancel reports
 * nothing.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.*;

import android.view.View;

import com.elnoren.mobile.chat.widget.VoiceRecordModePopupWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Choosing how a recorded voice message is sent: the choice is reported and marked for next time. */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordModeTest {

    @Test
    public void choosingTextOnlyReportsAndMarksIt() {
        // Mode 1 marks sending voice as the current choice.
        VoiceRecordModePopupWindow window = new VoiceRecordModePopupWindow(RuntimeEnvironment.getApplication(), 1);
        assertEquals(View.VISIBLE, window.sendVoiceIcon.getVisibility());
        List<Integer> chosen = new ArrayList<>();
        window.setOnModeSelectedListener(chosen::add);

        window.sendTextLayout.performClick();
        // The text-only choice is reported as 2.
        assertEquals(List.of(2), chosen);
        assertEquals(View.VISIBLE, window.sendTextIcon.getVisibility());
        assertEquals(View.GONE, window.sendVoiceIcon.getVisibility());

        window.cancelButton.performClick();
        // Cancel adds no entry, so only the earlier choice is recorded.
        assertEquals(1, chosen.size());
    }
}
