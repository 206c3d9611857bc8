/*
 * Opens the big-text screen with a message passed in the "MessageText" extra. It checks that the
 * text appears in the screen's EditText and that a click on the root layout finishes the activity.
 */
package chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ChatMessageBigTextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Big text: a message's text shown over the whole screen, which a tap closes. */
@RunWith(RobolectricTestRunner.class)
public class BigTextJobTest {

    @Test
    public void theMessageFillsTheScreenUntilATap() {
        // The extra key must match the one the activity reads, or the field would not show this
        // text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatMessageBigTextActivity.class).putExtra("MessageText", "See you at the library at 5");
        ChatMessageBigTextActivity big = Robolectric.buildActivity(ChatMessageBigTextActivity.class, intent).setup().get();
        assertEquals("See you at the library at 5", ((EditText) big.findViewById(R.id.tv_mess_text)).getText().toString());
        big.findViewById(R.id.rl_relativeview).performClick();
        // isFinishing turns true once the click handler has called finish().
        assertTrue(big.isFinishing());
    }
}
