/*
 * Shows a live's title and introduction. onCreateView calls initViews, which takes the LiveParams
 * passed under "liveParams", inflates the layout and configures the WebView. onActivityCreated
 * then calls loadIntroduction, which requests the live details by streamName and vdoid.
 * handleIntroductionResponse prefers the LiveParams parsed from the reply and falls back to the
 * argument params on a parse failure or an error result; showIntroduction then picks the title and
 * body views by which texts are empty. The lifecycle overrides only wrap their super calls with
 * NBS session and trace calls.
 */
package com.elnoren.mobile.live;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.networkbench.agent.impl.instrumentation.NBSWebLoadInstrument;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.content.GsonHolder;
import api.LiveApi;
import com.google.gson.JsonParseException;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class LiveIntroductionFragment extends BaseFragment {

    public View rootView;
    public TextView titleView;
    public ScrollView scrollView;
    public WebView introWebView;
    public TextView noIntroductionView;
    public LiveParams params;
    public NBSTraceUnit traceUnit;

    public LiveIntroductionFragment() {
        // Required empty public constructor
    }

    /**
     * A successful reply is a JSON string whose "data" field is parsed again, and its
     * "description" value is itself JSON for a LiveParams. The fallback branches read this.params,
     * which is non-null here because loadIntroduction returns before requesting when it is null. A
     * resource that is neither success nor error changes nothing.
     */
    private void handleIntroductionResponse(Resource2 resource) {
        if(resource == null){
            return;
        }

        if (resource.isSuccess()) {
            try {
                JSONObject dataObj = new JSONObject((String) resource.data);
                String dataStr = new JSONObject(dataObj.getString("data")).optString("description");
                LiveParams params = GsonHolder.gson().fromJson(dataStr, LiveParams.class);
                // optString gives "" for a missing description, and Gson returns null for empty
                // input. So an absent description falls back to the argument params instead of
                // failing.
                if (params == null) params = this.params;
                // Rich text wins; the plain introduction is used only when the rich text is empty.
                String description = TextUtils.isEmpty(params.getLiveIntroduceRichText())?
                        params.getLiveIntroduce() : params.getLiveIntroduceRichText();
                showIntroduction(params.getLiveTitle(), description);
            } catch (JSONException | JsonParseException e) {
                e.printStackTrace();
                String description = TextUtils.isEmpty(this.params.getLiveIntroduceRichText())?
                        this.params.getLiveIntroduce() : this.params.getLiveIntroduceRichText();
                showIntroduction(this.params.getLiveTitle(), description);
            }
        } else if (resource.isError()) {
            String description = TextUtils.isEmpty(this.params.getLiveIntroduceRichText())?
                    this.params.getLiveIntroduce() : this.params.getLiveIntroduceRichText();
            showIntroduction(this.params.getLiveTitle(), description);
        }
    }

    public final void loadIntroduction() {
        // Without arguments there is no streamName or vdoid to key the request on, so no request
        // is made.
        if (params == null) return;

        RetrofitProvider.createRetrofit("https://live.example/")
                .create(LiveApi.class)
                .getLiveDetail(params.getStreamName(), params.getVdoid())
                .observe(this, response -> {
                    handleIntroductionResponse(response);
                });
    }

    /**
     * Chooses among four layouts by which inputs are empty. A missing title falls back to
     * R.string.attach_live. A missing body hides the scroll view and shows noIntroductionView
     * centred with blank text. For example, an empty title with body "<p>x</p>" shows the default
     * title and loads the HTML into the WebView.
     */
    public final void showIntroduction(String title, String introductionHTML) {

        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(introductionHTML)) {
            titleView.setText(R.string.attach_live);
            scrollView.setVisibility(View.GONE);
            noIntroductionView.setVisibility(View.VISIBLE);
            noIntroductionView.setGravity(Gravity.CENTER);
            noIntroductionView.setText("");
        } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(introductionHTML)) {
            titleView.setText(R.string.attach_live);
            scrollView.setVisibility(View.VISIBLE);
            // WebView is a View subclass, so a non-null introWebView takes the instrumented
            // branch. That branch loads the HTML as text/html in utf-8 with no base URL or history
            // URL.
            if (!(introWebView instanceof View)) {
                introWebView.loadDataWithBaseURL(null, introductionHTML,
                        "text/html", "utf-8", null);
            } else {
                NBSWebLoadInstrument.loadDataWithBaseURL((View) introWebView, (String) null, introductionHTML, "text/html", "utf-8", (String) null);
            }
            noIntroductionView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(introductionHTML)) {
            titleView.setText(title);
            scrollView.setVisibility(View.GONE);
            noIntroductionView.setVisibility(View.VISIBLE);
            noIntroductionView.setGravity(Gravity.CENTER);
            noIntroductionView.setText("");
        } else {
            titleView.setText(title);
            scrollView.setVisibility(View.VISIBLE);
            if (!(introWebView instanceof View)) {
                introWebView.loadDataWithBaseURL(null, introductionHTML,
                        "text/html", "utf-8", null);
            } else {
                NBSWebLoadInstrument.loadDataWithBaseURL((View) introWebView, (String) null, introductionHTML, "text/html", "utf-8", (String) null);
            }
            noIntroductionView.setVisibility(View.GONE);
        }
    }

    /**
     * Must run before showIntroduction, which uses titleView, scrollView, introWebView and
     * noIntroductionView. initWebView depends on rootView being assigned just above it.
     */
    public final void initViews(LayoutInflater inflater, @Nullable ViewGroup container) {

        if (getArguments() != null) {
            this.params = getArguments().getParcelable("liveParams");
        }
        // Inflate the layout for this fragment.
        rootView = inflater.inflate(R.layout.fragment_live_introduction, container, false);
        titleView = rootView.findViewById(R.id.live_title);
        scrollView = rootView.findViewById(R.id.scroll_view);
        initWebView();
        noIntroductionView = rootView.findViewById(R.id.live_no_introduction);
    }

    /**
     * JavaScript and all zoom controls are off, so the introduction renders as static HTML over a
     * transparent background.
     */
    public final void initWebView() {
        introWebView = rootView.findViewById(R.id.live_introduction);
        introWebView.setBackgroundColor(Color.TRANSPARENT);
        WebSettings settings = introWebView.getSettings();
        settings.setJavaScriptEnabled(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the views exist before any response reaches
        // showIntroduction.
        loadIntroduction();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, so the fragment's own creation falls inside the
        // trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The begin and end calls bracket view creation; rootView is built between them and
        // returned after the end call.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.live.LiveIntroductionFragment", container);
        initViews(inflater, container);
        View r = rootView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.live.LiveIntroductionFragment");
        return r;

    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);

        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.live.LiveIntroductionFragment");

        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.live.LiveIntroductionFragment");

    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.live.LiveIntroductionFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.live.LiveIntroductionFragment");

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

}
