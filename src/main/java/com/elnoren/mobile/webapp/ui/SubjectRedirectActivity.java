/*
 * Resolves which web page to open for the AppInfo passed in, then launches a web viewer and
 * finishes. onCreate reads appInfo from the "args" bundle and calls fetchRedirectUrl. That method
 * asks SubjectRepository for a redirect reply using the current user's uid and the app's aid and
 * cataId. Once the request succeeds or fails, parseRedirectJson opens the URL found in data.url,
 * or otherwise falls back to appInfo's own URL and name. The viewer is picked by useClientTool: 2
 * opens WebAppCommonViewer, and any other value opens WebAppViewerActivity.
 */
package com.elnoren.mobile.webapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.AppInfo;
import com.elnoren.mobile.resource.ToolbarUrls;
import com.elnoren.mobile.resource.persistence.SubjectRepository;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.Resource2;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class SubjectRedirectActivity extends BaseActivity {

    public NBSTraceUnit _nbs_trace;
    public View loadingView;
    public AppInfo appInfo;
    public SubjectRepository repository;

    /**
     * Static relay that hands the reply to parseRedirectJson on the given activity.
     */
    public static void onRedirectResult(SubjectRedirectActivity liveDetailActivity, String json) {
        liveDetailActivity.parseRedirectJson(json);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_redirect);
        repository=new SubjectRepository();
        SwipeBackHelper.of(this).setSwipeBackEnabled(false);
        loadingView=findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.GONE);
        Intent intent=getIntent();
        // The launching intent must carry an "args" bundle holding a Parcelable "appInfo";
        // fetchRedirectUrl and both open methods read appInfo.
        Bundle bundle=intent.getBundleExtra("args");
        appInfo=bundle.getParcelable("appInfo");
        fetchRedirectUrl();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Every branch ends in one viewer launch. A URL in data.url is opened; empty input, a result
     * other than 1, a missing or empty url, or malformed JSON all fall back to openDefaultViewer.
     * Example: {"result":1,"data":{"url":""}} takes the fallback.
     */
    public final void parseRedirectJson(String json){
        if(!StringUtils3.isEmpty(json)){
            JSONObject object;
            try {
                object=new JSONObject(json);
                int result=object.optInt("result");
                if(result==1){
                    JSONObject dataObj=object.optJSONObject("data");
                    String url=dataObj!=null?dataObj.optString("url"):"";
                    if(!StringUtils3.isEmpty(url)){
                        openWebViewer(url);
                    }else{
                        openDefaultViewer();//用兜底url
                    }
                }else{
                    openDefaultViewer();//用兜底url
                }
            } catch (JSONException e) {
                e.printStackTrace();
                openDefaultViewer();
            }
        }else{
            //跳转失败，直接用兜底链接跳转，根据client_tool,是新的client_tool，否则旧有的client_tool
            openDefaultViewer();
        }
    }

    public void fetchRedirectUrl(){
        String userId=AccountManager.getInstance().getAccount().getUid();
        repository.checkResource(userId,appInfo.getAid(),appInfo.getCataId()).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> stringResource2) {
                // States other than success and error are ignored. An error still passes its data
                // along, and parseRedirectJson falls back to the default page unless that data
                // holds a URL.
                if(stringResource2.isSuccess()||stringResource2.isError()){
                    String json=stringResource2.data;
                    onRedirectResult(SubjectRedirectActivity.this,json);
                }
            }
        });
    }

    public void openWebViewer(String url){

        int clientTool=appInfo.getUseClientTool();
        // A non-null result from ToolbarUrls replaces the server URL; otherwise the URL is used as
        // received.
        String localUrl = ToolbarUrls.toolbarUrl(url);
        if (null != localUrl) {
            url = localUrl;
        }

        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(clientTool);
        webViewerParams.setUrl(url);
        // The title is left empty here, while the fallback path uses appInfo's name.
        webViewerParams.setTitle("");
        webViewerParams.setShowCloseBtnOnForwardPage(1);
        Intent intent;

        // A useClientTool of 2 opens WebAppCommonViewer, and any other value opens
        // WebAppViewerActivity.
        if(clientTool == 2){
            intent = new Intent(SubjectRedirectActivity.this, WebAppCommonViewer.class);
        }else {
            intent = new Intent(SubjectRedirectActivity.this, WebAppViewerActivity.class);
        }

        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
        // Finishing removes this redirect screen, so going back from the viewer does not return
        // here.
        finish();

    }

    /**
     * Fallback launch that uses appInfo's own URL and name, skips the ToolbarUrls lookup, and
     * picks the viewer the same way as openWebViewer.
     */
    public void openDefaultViewer(){
        int clientTool = appInfo.getUseClientTool();
        WebViewerParams webViewerParams = new WebViewerParams();
        webViewerParams.setUseClientTool(clientTool);
        webViewerParams.setUrl(appInfo.getUrl());
        webViewerParams.setTitle(appInfo.getName());
        webViewerParams.setShowCloseBtnOnForwardPage(1);
        Intent intent;
        if(clientTool == 2){
            intent = new Intent(SubjectRedirectActivity.this, WebAppCommonViewer.class);
        }else {
            intent = new Intent(SubjectRedirectActivity.this, WebAppViewerActivity.class);
        }
        intent.putExtra("webViewerParams", webViewerParams);
        startActivity(intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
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
