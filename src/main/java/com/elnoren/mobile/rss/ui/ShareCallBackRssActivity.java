/*
 * Shows one RSS article in a NewRssArticleFragment, built from the intent's id, type, chnlUuid,
 * cataId and source extras, and records subscriptions made in that fragment through
 * RssCloudService. onCreate builds the item and fragment and binds the service. onServiceConnected
 * and onServiceDisconnected set and clear cloudBinder, which onAddChannel uses when it is present,
 * and onDestroy unbinds. onStart, onRestart, onResume and onStop wrap their super calls in NBS
 * instrumentation hooks.
 */
package com.elnoren.mobile.rss.ui;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.mobile.rss.RssChannelInfo;
import com.elnoren.mobile.rss.RssChannelItemInfo;
import com.elnoren.mobile.rss.RssCloudService;
import com.gartetor.R;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.favorite.RssPrefs;

@NBSInstrumented
public class ShareCallBackRssActivity extends DefaultFragmentActivity implements ServiceConnection,
        NewRssArticleFragment.OnAddRssSubscriptionListener {

    public static final String TAG = "goethe";
    public static final String EXTRA_ID = "id";
    public final RssArticleFragment articleFragment = null;
    public RssCloudService.LocalBinder cloudBinder;
    /**
     * True only after bindService in onCreate has returned true and until onDestroy unbinds.
     */
    private boolean bound;
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        NBSGestureInstrument.dispatchTouchEvent(e);
        return super.dispatchTouchEvent(e);
    }

    /**
     * Reports position 0, the position the single fragment is created with in onCreate.
     */
    @Override
    public int getOnItemClickPosition() {
        return 0;
    }

    @Override
    public void onAddChannel(RssChannelInfo channelInfo, String cataId, int position, long folderId) {
        RssPrefs.setSubscriptionVersion(this, System.currentTimeMillis());
        if (cloudBinder != null) {
            cloudBinder.recordAction(cataId, channelInfo.getUuid(), channelInfo.getChannel(), channelInfo.getResourceType());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // The result is always RESULT_OK, whatever happened on the page.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_fragment_container);
            Intent intent = getIntent();
            String sid = intent.getStringExtra("id");
            // A missing type extra becomes -1.
            int resourceType = intent.getIntExtra("type", -1);
            String chnlUuid = intent.getStringExtra("chnlUuid");
            String cetaId = intent.getStringExtra("cataId");
            String source = intent.getStringExtra("source");
            // When the id counts as empty, no fragment is added and the service is not bound, so
            // the container stays empty.
            if (!StringUtils3.isEmpty(sid)) {
                RssChannelItemInfo rssChannelItemInfo = new RssChannelItemInfo();
                rssChannelItemInfo.setId(sid);
                rssChannelItemInfo.setResourceType(resourceType);
                rssChannelItemInfo.setChnlUuid(chnlUuid);
                rssChannelItemInfo.setSource(source);
                // Items opened here always carry version 1.
                rssChannelItemInfo.setVersion(1);
                NewRssArticleFragment fragment = NewRssArticleFragment.newInstance(sid, 0, rssChannelItemInfo, cetaId);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                if (savedInstanceState == null) // a restored activity has its fragment back
                    transaction.add(com.elnoren.mobile.R.id.fl_container, fragment);
                // On a restored activity this commits an empty transaction, and the service is
                // still bound.
                transaction.commitAllowingStateLoss();
                Intent service = new Intent(this, RssCloudService.class);
                // Flags of 0 leave out BIND_AUTO_CREATE, so this binding does not create the
                // service; cloudBinder arrives only while the service exists for some other
                // reason.
                bound = bindService(service, this, 0);
            }
        } catch (Exception e) {
            // A failure during setup is only printed; the activity stays open with whatever steps
            // finished before it.
            e.printStackTrace();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        // Unbinding happens whenever the binding made in onCreate succeeded, whether or not a
        // connection has arrived.
        if (bound) {
            bound = false;
            unbindService(this);
        }
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Stores the binder so that onAddChannel records actions from now on.
        cloudBinder = (RssCloudService.LocalBinder) service;
    }


    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Cleared when the connection drops, so onAddChannel skips recording until the service
        // reconnects.
        cloudBinder = null;
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }


    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
