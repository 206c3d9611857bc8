/*
 * Lets a web page start speech recognition: execute opens SpeechActivity for a result through the
 * fragment, and onActivityResult sends the recognised text back to the page as a small JSON
 * object. A cancelled result or one without data produces no callback.
 */
package app.jsbridge;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.SpeechActivity;
import com.gartetor.ui.WebClient;

@Protocol(name = "CLIENT_SPEECH_RECOGNIZER")
public class SpeechRecognizerProtocol extends BaseJsExecutor {


    public SpeechRecognizerProtocol(Activity activity, WebClient webViewClient) {
        super(activity, webViewClient);
    }

    public static final int REQUEST_SPEECH = 2;

    public void startSpeechRecognition() {
        Intent intent = new Intent(getActivity(), SpeechActivity.class);
        getFragment().startActivityForResult(intent, REQUEST_SPEECH);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK && data != null) {
            String result = data.getStringExtra("result");
            // String.format places the text straight into the JSON, so hello becomes {"message" :
            // "hello"}; a missing result extra gives the text null.
            triggerCallback(String.format("{\"message\" : \"%s\"}", result));

        }
    }

    @Override
    public void execute(String args) {
        startSpeechRecognition();
    }
}
