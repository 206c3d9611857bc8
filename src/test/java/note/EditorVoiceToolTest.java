package note;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.record.manager.AudioRecordManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * The note editor's Voice tool records in the editor itself (EditorOperationBottomFragment, not the page): with the
 * microphone and display over other apps allowed, a tap starts the recorder on a new recording file.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorVoiceToolTest {

    private static void await(BooleanSupplier done) throws Exception {
        for (long end = System.nanoTime() + 60_000_000_000L; !done.getAsBoolean() && System.nanoTime() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void voiceStartsARecordingInTheEditor() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SignIn.as("note-voice-tool");
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowSettings.setCanDrawOverlays(true);
        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true); // as Following's write-note button opens it
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        opened = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible();
        CreateNoteActivity editor = opened.get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        WebView web = page.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        editor.findViewById(R.id.rl_operation).performClick(); // the tool panel
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> voice = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(voice, "Voice", View.FIND_VIEWS_WITH_TEXT);
        View item = voice.get(0);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> tools = (AdapterView<?>) item.getParent();
        tools.performItemClick(item, tools.getPositionForView(item), 0);

        await(() -> AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1
                && AudioRecordManager.peekInstance().getLocalPathValue() != null);
        assertTrue(AudioRecordManager.peekInstance().getLocalPathValue().endsWith(".amr")); // the recording's file on the device
    }

    private ActivityController<CreateNoteActivity> opened;

    /**
     * The editor's auto-save timer (from its page's load) and the recorder (one per process) post to the main thread
     * while they run: the editor is closed as a user leaves it, and the recorder released, so none outlives the test.
     */
    @After
    public void closeEditorAndReleaseRecorder() {
        if (opened != null) opened.pause().stop().destroy();
        AudioRecordManager.releaseInstance();
    }
}
