/*
 * Resolves a stream name and vdoid into live parameters and opens the matching player, showing its
 * own layout only while the request runs. onCreate requires both intent extras, then
 * loadLiveParams starts a DataLoader; its background listener pulls the "description" string out
 * of the response and marks the result with status 1, and onLoadFinished parses that string into
 * LiveParams and picks a launcher. The screen finishes right after the load unless the params are
 * handed to LiveLauncher, in which case onStop closes it.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.rklive.RkLiveLauncher;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.content.GsonHolder;

import org.json.JSONObject;

@NBSInstrumented
public class RequestLiveParamsActivity extends BaseActivity {

    /**
     * Intent extra keys read in onCreate; both must be non-empty or the screen finishes at once.
     */
    public static final String EXTRA_STREAM_NAME = "streamName";
    public static final String EXTRA_VDOID = "vdoid";

    /**
     * The only loader id used; the callbacks ignore any other id.
     */
    private static final int LIVE_PARAMS_LOADER_ID = 769;

    public NBSTraceUnit traceUnit;

    /** Handed on to LiveLauncher, whose check of the live answers to this screen: it closes once the next screen covers it. */
    private boolean handedOn;

    private void loadLiveParams(String streamName, String vdoid) {
        // initLoader reuses a loader that already exists under the same id, so it is destroyed
        // first to make the new args take effect.
        getSupportLoaderManager().destroyLoader(LIVE_PARAMS_LOADER_ID);
        Bundle args = new Bundle();
        String api = ApiUrls.liveParamsUrl(streamName, vdoid);
        args.putString("apiUrl", api);
        getSupportLoaderManager().initLoader(LIVE_PARAMS_LOADER_ID, args, new LiveParamsLoaderCallbacks());
    }

    private DataLoader.OnCompleteListener loadCompleteListener = new DataLoader.OnCompleteListener() {
        @Override
        public void onCompleteInBackground(Context context, int loaderId, Result result) {
            // Runs on the loader's background side before delivery. The response must hold a
            // "data" object whose "description" is itself a JSON string of the live params; only a
            // non-empty description sets status 1, otherwise the result keeps whatever status the
            // loader gave it.
            if (loaderId == LIVE_PARAMS_LOADER_ID) {
                try {
                    JSONObject jsonObject = new JSONObject(result.getRawData());
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String loadData = dataObject.optString("description");
                    if (!StringUtils3.isEmpty(loadData)) {
                        result.setStatus(1);
                        result.setData(loadData);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    private class LiveParamsLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {
        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            Loader<Result> loader = null;
            // Returns null for any id other than LIVE_PARAMS_LOADER_ID.
            if (id == LIVE_PARAMS_LOADER_ID) {
                loader = new DataLoader(RequestLiveParamsActivity.this, args);
                ((DataLoader) loader).setOnCompleteListener(loadCompleteListener);
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result data) {
            // Destroyed as soon as the result arrives, so the same result is not handed back again
            // later.
            getSupportLoaderManager().destroyLoader(loader.getId());
            if (loader.getId() == LIVE_PARAMS_LOADER_ID) {
                if (data.getStatus() == 1) {
                    try {
                        // The description string is parsed into a JSONObject and written back out
                        // before Gson reads it, so malformed text fails here and falls into the
                        // catch.
                        JSONObject dataJsonObject = new JSONObject((String) data.getData());
                        LiveParams liveParams = GsonHolder.gson().fromJson(dataJsonObject.toString(), LiveParams.class);
                        if (liveParams == null) {
                            return;
                        }

                        // Only when getIsYunShi() is 1 does it go to RkLiveLauncher; handedOn
                        // stays false on that path, so this screen finishes right after launching.
                        if (liveParams.getIsYunShi() == 1) {
                            RkLiveLauncher.launchLive(RequestLiveParamsActivity.this, liveParams, liveParams.getLiveTitle());
                        } else {
                            handedOn = true;
                            // Livestatus 4 opens the replay player, any other value the live
                            // player; both receive the raw description string rather than the
                            // parsed object.
                            if (liveParams.getLivestatus() == 4) {
                                // The title falls back to the viewer name: an empty live title
                                // with viewer name "A" shows "A".
                                LiveLauncher.playReplay(RequestLiveParamsActivity.this,
                                        (String) data.getData(),
                                        TextUtils.isEmpty(liveParams.getLiveTitle()) ?
                                                liveParams.getViewerName() : liveParams.getLiveTitle());
                            } else {
                                LiveLauncher.playLive(RequestLiveParamsActivity.this,
                                        (String) data.getData(),
                                        TextUtils.isEmpty(liveParams.getLiveTitle()) ?
                                                liveParams.getViewerName() : liveParams.getLiveTitle());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on success, on status other than 1 and after a parse error, but not when
                // liveParams is null, which returns early without finishing, nor when handed on to
                // LiveLauncher, whose answer comes back to this screen (it closes in onStop).
                if (!handedOn) {
                    finish();
                }
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_live_params);
        // Swipe-back is turned off for this screen.
        SwipeBackHelper.of(this).setEnable(false);
        String streamName = getIntent().getStringExtra(EXTRA_STREAM_NAME);
        String vdoid = getIntent().getStringExtra(EXTRA_VDOID);
        // Either extra missing or empty ends the screen without any request; activityCreateEndIns
        // is still called on this path before returning.
        if (StringUtils3.isEmpty(streamName) || StringUtils3.isEmpty(vdoid)) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        loadLiveParams(streamName, vdoid);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    protected void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    protected void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    protected void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
        // handedOn is set before LiveLauncher is called, so the first stop after that closes this
        // screen; before the hand-on, a stop leaves it open for the load to finish.
        if (handedOn) {
            finish();
        }
    }
}
