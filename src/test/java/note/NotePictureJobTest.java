/*
 * Signs in, resets the DAOs, registers a MediaStore provider, and copies a test PNG into
 * Downloads, adding it to get a content Uri. It opens the new editor, marks its page loaded, opens
 * the tool panel and clicks the Album item in the panel's AdapterView. The ACTION_GET_CONTENT
 * request that follows is answered with the Uri. ScriptLog records every script sent to the
 * WebView, and the path in the first insertImage call must be an existing file. After Done and the
 * page's answers, the server's note list must hold a mirrorPreview address whose download is as
 * long as the photo.
 */
package note;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static note.EditNoteJobTest.answer;
import static note.EditNoteJobTest.await;
import static note.EditNoteJobTest.get;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.elnoren.libhtmleditor.ui.CommonHtmlEditorFragment;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.dao.NoteBookDao;
import com.elnoren.mobile.note.dao.SqliteNoteDao;
import com.elnoren.mobile.note.ui.CreateNoteActivity;
import com.elnoren.mobile.note.util.NoteLauncher;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.database.DbConfig;
import app.database.NoteDbHelper;
import host.MediaStoreProvider;
import host.ShadowDescriptorClose;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * A picture in a note: the editor's Album asks the system's picture chooser, the picked picture (a media address)
 * reaches the page as a file, and the note saved with it (the page's answers handed in as its script would) carries
 * the picture's address on the cloud disk.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowDescriptorClose.class, NotePictureJobTest.ScriptLog.class})
public class NotePictureJobTest {

    /** Keeps each script handed to a page: the editor asks the page its state right after an insert, in the same step. */
    @Implements(WebView.class)
    public static class ScriptLog extends ShadowWebView {
        /**
         * Each WebView shadow has its own list, read below through shadowOf(web).
         */
        public final List<String> scripts = new ArrayList<>();

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            // The script is recorded and then passed to the normal shadow, so the WebView behaves
            // the same as without the log.
            scripts.add(script);
            super.evaluateJavascript(script, callback);
        }
    }

    // Captures the first argument of zss_editor.insertImage up to the next single quote, so a path
    // containing a quote would be cut short.
    private static final Pattern INSERTED = Pattern.compile("zss_editor\\.insertImage\\('([^']+)'");

    @Test
    public void thePickedPictureIsUploadedWithTheNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String puid = SignIn.as("note-picture");
        NoteBookDao.instance = null;
        SqliteNoteDao.instance = null;
        NoteDbHelper.getInstance(app).init(DbConfig.NOTE_DB_NAME, DbConfig.NOTE_DB_TABLES);
        // setupContentProvider registers the provider under MediaStore's authority, so content
        // resolvers reach it for the picked Uri.
        MediaStoreProvider media = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "photo.png");
        photo.getParentFile().mkdirs();
        // REPLACE_EXISTING lets the copy succeed when a file from an earlier run is still there.
        Files.copy(new File("src/test/resources/start/photo.png").toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The returned Uri is what the chooser hands back to the editor below.
        Uri picked = media.add(photo);

        Bundle bundle = new Bundle();
        bundle.putBoolean("useNewEditor", true); // as Following's write-note button opens it
        NoteLauncher.launchEditorActivity(app, null, bundle, 0);
        CreateNoteActivity editor = Robolectric.buildActivity(CreateNoteActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        CommonHtmlEditorFragment page = editor.createNoteEditorFragment.editorFragment;
        WebView web = page.webView;
        shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
        editor.findViewById(R.id.rl_operation).performClick(); // the tool panel
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> album = new ArrayList<>();
        editor.getWindow().getDecorView().findViewsWithText(album, "Album", View.FIND_VIEWS_WITH_TEXT);
        View item = album.get(0);
        while (!(item.getParent() instanceof AdapterView)) item = (View) item.getParent();
        AdapterView<?> tools = (AdapterView<?>) item.getParent(); // the panel's grid
        tools.performItemClick(item, tools.getPositionForView(item), 0);
        ShadowActivity.IntentForResult chooser = shadowOf(editor).getNextStartedActivityForResult();
        while (chooser != null && !Intent.ACTION_GET_CONTENT.equals(chooser.intent.getAction())) {
            chooser = shadowOf(editor).getNextStartedActivityForResult(); // past the editor's own start
        }
        // The chooser must ask for images of any type.
        assertEquals("image/*", chooser.intent.getType());
        // Answers the request as a successful pick whose data is the provider's Uri.
        shadowOf(editor).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // The one-element array lets the lambda pass the match out.
        String[] file = {null};
        await(() -> {
            // The scripts are joined so the first insert anywhere in them is found. Each poll
            // searches again from the start, and the result stays set once found.
            Matcher m = INSERTED.matcher(String.join("\n", ((ScriptLog) shadowOf(web)).scripts));
            if (m.find()) file[0] = m.group(1);
            return file[0] != null;
        });
        assertTrue(file[0], new File(file[0]).isFile()); // a file on the device, not the media address

        editor.findViewById(R.id.toolbar_right_action2).performClick(); // Done
        answer(page, "contrastAllData", "false");
        answer(page, "getTitle", "\"Leaf cells\"");
        // The content embeds the file path in an img tag, escaped once for Java and once for JSON.
        answer(page, "getContent", "\"<p>Under the lens:</p><p><img src=\\\"" + file[0] + "\\\"></p>\"");
        answer(page, "getText", "\"Under the lens:\"");
        answer(page, "getAllAnnex", "\"\"");
        String notes = "https://notes.example/apis/note/noteList?puid=" + puid + "&lastUpdateTime=0";
        await(() -> get(notes).contains("Leaf cells"));
        // \w+ takes the address up to its first non-word character.
        Matcher address = Pattern.compile("https://api\\.example/apis/common/mirrorPreview/\\w+").matcher(get(notes));
        assertTrue(get(notes), address.find());
        try (Response picture = new OkHttpClient().newCall(new Request.Builder().url(address.group()).build()).execute()) {
            // The check compares only byte counts, the photo's file length against the body
            // served.
            assertEquals(photo.length(), picture.body().bytes().length); // the disk serves the picture
        }
    }
}
