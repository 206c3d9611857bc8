/*
 * Search screen for a content channel: it shows a hint taken from the intent or chosen by channel,
 * and when a keyword is submitted it URL-encodes it and hands it to a newspaper, OPDS or audio
 * result screen through the base class's startSearchPathActivity. If the intent sets isSearchOut,
 * it only finishes with a result. OPDS libraries whose type is zero or less get no result screen;
 * the formatted search path is returned to the caller instead. The lifecycle overrides wrap each
 * super call with NBS instrumentation hooks.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import opds.OpdsPrefs;

import com.elnoren.mobile.ApiUrls2;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.elnoren.mobile.contentcenter.newspaper.ui.NPCommonListFragmentActivity;
import com.gartetor.R;
import com.gartetor.bookstore.document.OpdsLibraryInfo;
import com.gartetor.bookstore.ui.SearchOpdsResultActivity;
import com.gartetor.scholarship.ui.AbstractSearchChannelActivity;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@NBSInstrumented
public class ContentSearchActivity extends AbstractSearchChannelActivity {


    @Override
    public String getSearchHint() {
        // A hint passed by the caller always wins over the channel default.
        String hint = getIntent().getStringExtra("hint");
        if (hint != null) {
            return hint;
        }
        // channel 9: RSS newspaper, 10: audio, 8: OPDS
        int hintId = com.gartetor.R.string.please_input_book_keyword;
        if (channel == 9) {
            hintId = com.elnoren.mobile.R.string.please_input_rss_newspaper_name;
        } else if (channel == 10) {
            hintId = com.elnoren.mobile.R.string.please_input_audio_keywords;
        } else if (channel == 8) {
            hintId = R.string.opds_search_hint;
        }
        return getString(hintId);
    }

    public final void startAudioSearch(String keyWord) {
        Intent intent = new Intent(this, AudioSearchResultActivity.class);
        intent.putExtra("keyWord", keyWord);
        startSearchPathActivity(intent, ApiUrls2.SEARCH_AUDIOS_URL);
    }

    public final void startOpdsSearch(String keyWord) {
        // The OpdsLibraryInfo must come in under the "lib" extra; it is dereferenced at once with
        // no null check.
        OpdsLibraryInfo libInfo = getIntent().getParcelableExtra("lib");
        String searchUrl = libInfo.getSearchUrl();
        // A type above zero opens the in-app result screen and passes the channel, the library and
        // the keyword along with it.
        if (OpdsPrefs.getLibraryType(libInfo) > 0) {
            Intent intent = new Intent(this, SearchOpdsResultActivity.class);
            intent.putExtra("channel", channel);
            intent.putExtra("lib", libInfo);
            intent.putExtra("keyWord", keyWord);
            startSearchPathActivity(intent, searchUrl);
        } else {
            // The library's search URL is used as a format template with the encoded keyword in
            // its first %s, e.g. "search?q=%s" with "cat" gives "search?q=cat".
            String path = String.format(searchUrl, keyWord);
            Intent intent = new Intent();
            intent.putExtra("searchPath", path);
            // The caller gets the built path under "searchPath" from onActivityResult, and this
            // screen closes.
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    public void fillKeyword(String keyword) {
        super.fillKeyword(keyword);
        // With isSearchOut set, the keyword stays with super.fillKeyword and the base-class
        // result; no channel search is started.
        boolean isExternal = getIntent().getBooleanExtra("isSearchOut", false);
        if (isExternal){
            finishWithResult(true);
            return;
        }
        String keyWord = null;
        try {
            // The keyword is encoded as UTF-8 form data before it goes into any URL, so "a b"
            // becomes "a+b".
            keyWord = URLEncoder.encode(keyword, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Channels other than 8, 9 and 10 start no search here.
        if (channel == 9) {
            startNewspaperSearch(keyWord, ApiUrls2.MNP_SEARCH_URL);
        } else if (channel == 8) {
            startOpdsSearch(keyWord);
        } else if (channel == 10) {
            startAudioSearch(keyWord);
        }
    }

    public final void startNewspaperSearch(String keyWord, String searchUrl) {
        Intent intent = new Intent(this, NPCommonListFragmentActivity.class);
        // The newspaper list reads its arguments from a nested Bundle under "bundle", not from
        // top-level extras.
        Bundle bundle = new Bundle();
        bundle.putString("keyWord", keyWord);
        bundle.putBoolean("isSearch", true);
        intent.putExtra("bundle", bundle);
        startSearchPathActivity(intent, searchUrl);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch goes to the gesture instrumentation first, then to normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the timed span includes the base class's setup.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        NBSAppInstrumentation.activityCreateEndIns();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRestart() {
        // The begin and end hooks bracket super.onRestart, so only the base lifecycle work is
        // timed.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }


    @Override
    public void onResume() {
        // The same begin/end bracketing is used around super.onResume.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        // The state monitor is told of the start before super.onStart runs.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        // The stop is reported before super.onStop runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();

    }
}
