/*
 * Drives FaceToFaceInputView's code entry. append reports true once four digits are held, and
 * further digits are ignored. deleteLast removes the last digit and blanks its cell, and clear
 * empties the code. The second test checks the spacing between the digit cells.
 */
package com.elnoren.mobile.chat;

import static org.junit.Assert.*;

import com.elnoren.mobile.chat.widget.FaceToFaceInputView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Entering the four-digit code of a face-to-face group: full at four, a fifth is ignored, delete takes the last. */
@RunWith(RobolectricTestRunner.class)
public class FaceToFaceInputTest {

    @Test
    public void fourDigitsMakeTheCode() {
        FaceToFaceInputView input = new FaceToFaceInputView(RuntimeEnvironment.getApplication());
        // append returns whether the code is full, which is false below four digits.
        assertFalse(input.append("4"));
        assertFalse(input.append("0"));
        // Removing "0" leaves "4" and blanks cell 1.
        input.deleteLast();
        assertEquals("4", input.getInputText());
        assertEquals("", input.digitViews[1].getText().toString());
        input.append("2");
        input.append("7");
        // "9" makes 4279 and returns true. "5" also returns true but is not added.
        assertTrue(input.append("9"));
        assertTrue(input.append("5"));
        assertEquals("4279", input.getInputText());
        // The fourth cell, index 3, shows the fourth digit.
        assertEquals("9", input.digitViews[3].getText().toString());
        input.clear();
        assertEquals("", input.getInputText());
    }

    @Test
    public void onlyTheCellsAfterTheFirstAreSpacedApart() {
        FaceToFaceInputView input = new FaceToFaceInputView(RuntimeEnvironment.getApplication());
        // The first cell has no left margin, while the second is pushed right.
        assertEquals(0, ((android.view.ViewGroup.MarginLayoutParams) input.digitViews[0].getLayoutParams()).leftMargin);
        assertTrue(((android.view.ViewGroup.MarginLayoutParams) input.digitViews[1].getLayoutParams()).leftMargin > 0);
    }
}
