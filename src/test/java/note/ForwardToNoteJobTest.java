package note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardActivity;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.note.ui.CreateNoteActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * A chat message forwarded to Note (the message menu's Forward, then Note) opens the older native editor (CreateNoteFragment):
 * a title and a line typed in its own boxes, Done saves the note and uploads it.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardToNoteJobTest {

    private static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String get(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void doneSavesTheTypedNoteAndUploadsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-forwarder");
        // the forward page as a chat text's Forward opens it (ChattingFragment: mode 4, the text selected)
        SourceData text = new SourceData();
        text.setTextContent(new ArrayList<>(Collections.singletonList("Hello Bob")));
        Intent toForward = new Intent(app, ForwardActivity.class).putExtra("sourceData", text).putExtra("forwardMode", 4);
        ForwardActivity forward = Robolectric.buildActivity(ForwardActivity.class, toForward).setup().visible().get();
        View note = withText(forward.getWindow().getDecorView(), "Note");
        while (!note.hasOnClickListeners()) note = (View) note.getParent();
        note.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult toEditor = shadowOf(forward).getNextStartedActivityForResult();
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, toEditor.intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the editor turns to editing 100 ms after it opens

        ((EditText) editor.findViewById(R.id.etTitle)).setText("Lenses");
        ((EditText) editor.findViewById(R.id.et_item)).setText("Convex lenses converge light");
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.btnRight).performClick(); // Done
        String notes = "";
        for (int i = 0; i < 300 && !notes.contains("Lenses"); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            notes = get("https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0");
        }
        assertTrue(notes, notes.contains("\"title\":\"Lenses\"") && notes.contains("Convex lenses converge light"));
        assertTrue(editor.isFinishing());
    }
}
