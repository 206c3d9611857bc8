/*
 * Lets a web page start voice input: execute opens VoiceInputActivity through the fragment unless
 * AudioRecordManager reports a conflict, and onActivityResult passes the returned text to the
 * page's callback. Unlike the speech protocol, the text is handed over as it is, not wrapped in
 * JSON.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.chat.ui.VoiceInputActivity;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.record.manager.AudioRecordManager;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_VOICE_INPUT")
public class VoiceInputProtocol extends BaseJsExecutor {
    public static final int REQUEST_VOICE_INPUT = 100;

    public VoiceInputProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    public void startVoiceInput() {
        // When checkConflict returns true no screen opens, so the page gets no callback for this
        // call.
        if (AudioRecordManager.checkConflict(activity, null)) {
            return;
        }
        Intent intent = new Intent(activity, VoiceInputActivity.class);
        fragment.startActivityForResult(intent, REQUEST_VOICE_INPUT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VOICE_INPUT && resultCode == Activity.RESULT_OK && data != null) {
            String text = data.getStringExtra("result");
            // Only a RESULT_OK result with data reaches here; the raw string, which is null if the
            // extra is absent, is the whole callback payload.
            triggerCallback(text);
        }
    }


    @Override
    public void execute(String param) {
        startVoiceInput();
    }
}
