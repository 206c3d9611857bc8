/*
 * Screen that starts speech recognition when it opens and collects each result into heard. On the
 * last result it returns the text as the "result" extra with RESULT_OK and closes. The End button
 * stops listening and closes at once only if nothing was heard; otherwise it waits for the last
 * result. An error only shows its description, and Speak starts a fresh session.
 */
package com.gartetor.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gartetor.R;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;

import app.speech.SpeechRecognizerHelper;

/**
 * Listens for speech and gives back what was said: the recognised text goes to the caller as the
 * "result" extra with RESULT_OK. "End" stops listening (the text heard so far still comes back),
 * "Speak" listens again after an error.
 */
public class SpeechActivity extends Activity implements View.OnClickListener, RecognizerListener {

    public TextView stateView;
    /**
     * Accumulates the pieces from every onResult call in one session.
     */
    public final StringBuilder heard = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        stateView = (TextView) findViewById(R.id.tvState);
        findViewById(R.id.btnStartSpeech).setOnClickListener(this);
        findViewById(R.id.btnEndSpeech).setOnClickListener(this);
        // Listening starts as soon as the screen opens, without a button press.
        startListening();
    }

    public void startListening() {
        // Clears the previous session's text so a retry after an error starts empty.
        heard.setLength(0);
        stateView.setText(R.string.speech_listening);
        SpeechRecognizerHelper.start(this, this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnStartSpeech) {
            startListening();
        } else if (v.getId() == R.id.btnEndSpeech) {
            SpeechRecognizerHelper.stop();
            // With nothing heard, the screen closes without setting a result; otherwise it stays
            // open for the final onResult.
            if (heard.length() == 0) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels recognition before teardown so no listener call reaches a destroyed screen.
        SpeechRecognizerHelper.cancel();
        super.onDestroy();
    }

    @Override
    public void onVolumeChanged(int volume, byte[] data) {
    }

    @Override
    public void onBeginOfSpeech() {
        stateView.setText(R.string.speech_listening);
    }

    @Override
    public void onEndOfSpeech() {
        stateView.setText(R.string.speech_recognizing);
    }

    @Override
    public void onResult(RecognizerResult result, boolean isLast) {
        if (result != null && result.getResultString() != null) {
            heard.append(result.getResultString());
        }
        // Shows the running text after each piece.
        stateView.setText(heard);
        if (isLast) {
            setResult(RESULT_OK, new Intent().putExtra("result", heard.toString()));
            finish();
        }
    }

    @Override
    public void onError(SpeechError error) {
        // The screen stays open; the Speak button retries.
        stateView.setText(getString(R.string.speech_failed, error.getErrorDescription()));
    }

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
