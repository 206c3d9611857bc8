/*
 * Lets the user pick the notice session mode, where 0 is standard and 1 is conversation, and keeps
 * the choice both in shared preferences and on the server. onCreate reads the cached mode under a
 * key built from "notice_session_mode" plus the account uid. initView then binds the views, makes
 * the two check boxes act as a single choice, ticks the cached mode and calls loadSessionSettings.
 * That call asks the server whether the conversation option is offered and may overwrite the
 * cached mode. The toolbar's left action re-fetches and caches the server mode before closing,
 * while the right action saves the checked mode locally and posts it to the server.
 */
package com.elnoren.mobile.notify.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.ActionView;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.notify.NoticeApi;
import com.elnoren.mobile.resource.home.MainTabTitle;
import com.elnoren.mobile.util.SharedPrefsUtils;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.NumberUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.RetrofitProvider;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 通知会话模式
 */

@NBSInstrumented
public class NoticeSessionModelActivity extends BaseActivity {
    public CToolbar toolbar;
    public MainTabTitle tabTitle;
    public CheckBox standardCheckBox;
    public CheckBox conversationCheckBox;
    /**
     * Current mode, 0 for standard and any other value for conversation; set in onCreate and
     * updated by loadSessionSettings and the right action.
     */
    public int mode;
    public LinearLayout standardLayout;
    public LinearLayout conversationLayout;
    public TextView conversationText;
    public NBSTraceUnit traceUnit;

    /**
     * Handles both toolbar buttons by comparing the clicked view by identity with the toolbar's
     * left and right actions; any other action view does nothing.
     */
    public CToolbar.OnActionClickListener actionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            // The server request is keyed by puid while the cache key uses uid. Integer.parseInt
            // throws NumberFormatException on a non-numeric puid before any request is sent.
            if (actionView == toolbar.getLeftAction()) {
                // 返回：同步服务器端的模式后关闭
                RetrofitProvider.createRetrofitBuilderWithToken()
                        .build("https://notice.example/")
                        .create(NoticeApi.class)
                        .getUserConfig(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                String error = t.toString();
                                // A failed request closes the page and leaves the cached mode
                                // unchanged.
                                finish();
                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                ResponseBody body = response.body();
                                // A null body, for example an error status, closes the page
                                // without caching a mode.
                                if (body == null) {
                                    finish();
                                    return;
                                }
                                try {
                                    // body.string() reads the whole response into memory at once.
                                    String result = body.string();
                                    // The response is expected to look like
                                    // {"data":{"mode":N,...}}. A missing key throws, and the
                                    // catch logs it and closes the page.
                                    JSONObject jsonObject = (new JSONObject(result)).getJSONObject("data");
                                    int s = jsonObject.getInt("mode");
                                    // The server mode replaces the cached one, so a choice ticked
                                    // but not confirmed with the right action is dropped when
                                    // leaving this way.
                                    SharedPrefsUtils.putInt2(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getAccount().getUid(), s);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    finish();
                                }
                            }
                        });
            } else if (actionView == toolbar.getRightAction()) {
                // 确定：保存所选模式并提交到服务器
                if (standardCheckBox.isChecked()) {
                    // A checked standard box stores 0, and any other state stores 1; for example,
                    // with conversation ticked, the cache and mode both become 1.
                    SharedPrefsUtils.putInt2(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getAccount().getUid(), 0);
                    mode = 0;
                } else {
                    SharedPrefsUtils.putInt2(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getAccount().getUid(), 1);
                    mode = 1;
                }
                // The local cache is written before this request, so the chosen mode stays cached
                // even if the post fails.
                RetrofitProvider.createRetrofitBuilderWithToken()
                        .build("https://notice.example/")
                        .create(NoticeApi.class)
                        .setUserConfig(Integer.parseInt(AccountManager.getInstance().getAccount().getPuid()), mode)
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                String error = t.toString();
                                // A failed post still closes the page, keeping the locally cached
                                // mode.
                                finish();
                            }

                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                ResponseBody body = response.body();
                                // With a null body the page stays open and nothing else happens.
                                if (body == null) {
                                    return;
                                }
                                // Any non-null body closes the page; its content is not read.
                                finish();
                            }
                        });
            }
        }
    };

    /**
     * Fetches the user's server config and applies it to the views. It is called at the end of
     * initView, so the check boxes, layout and text it touches are already bound. On a failed
     * request, a null body or a parse error, the screen keeps the state initView gave it.
     */
    public final void loadSessionSettings() {
        RetrofitProvider.createRetrofitBuilderWithToken()
                .build("https://notice.example/")
                .create(NoticeApi.class)
                .getUserConfig(NumberUtils.toInt(AccountManager.getInstance().getAccount().getPuid()))
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        String error = t.toString();
                    }

                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        ResponseBody body = response.body();
                        if (body == null) {
                            return;
                        }
                        try {
                            String result = body.string();
                            JSONObject jsonObject = (new JSONObject(result)).getJSONObject("data");
                            int s = jsonObject.getInt("mode");
                            // The server mode is cached only when the session switch is 1.
                            // Otherwise the option is hidden and the stored mode is left as it is.
                            // The check boxes are then synced to the fetched mode.
                            if (jsonObject.getInt("sessionSwitch") == 1) {
                                conversationText.setVisibility(View.VISIBLE);
                                conversationLayout.setVisibility(View.VISIBLE);
                                SharedPrefsUtils.putInt2(NoticeSessionModelActivity.this, "notice_session_mode" + AccountManager.getInstance().getAccount().getUid(), s);
                                mode = s;
                                // Any nonzero mode ticks conversation; for example, s = 0 ticks
                                // standard, while s = 1 or s = 2 tick conversation.
                                standardCheckBox.setChecked(s == 0);
                                conversationCheckBox.setChecked(s != 0);
                            } else {
                                conversationText.setVisibility(View.GONE);
                                conversationLayout.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the tracing agent before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Binds the views and wires the single-choice behaviour. It needs setContentView to have run
     * and mode to be read first, because it ticks a box from mode and then starts the server
     * fetch.
     */
    public final void initView() {
        toolbar = (CToolbar) findViewById(R.id.toolbar);
        standardCheckBox = (CheckBox) findViewById(R.id.cb_selected_standard);
        standardLayout = (LinearLayout) findViewById(R.id.ll_selected_standard);
        conversationText = (TextView) findViewById(R.id.tv_conversation);

        // The click has already toggled the box, so forcing it back to true keeps a second tap
        // from leaving neither option selected. The other box is then cleared.
        standardCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                standardCheckBox.setChecked(true);
                if (conversationCheckBox.isChecked()) {
                    conversationCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // Tapping the standard row behaves like tapping its check box.
        standardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                standardCheckBox.setChecked(true);
                if (conversationCheckBox.isChecked()) {
                    conversationCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });


        // The standard listeners above use conversationCheckBox only when clicked, so binding it
        // after they are registered still works.
        conversationCheckBox = (CheckBox) findViewById(R.id.cb_selected_conversation);
        conversationLayout = (LinearLayout) findViewById(R.id.ll_selected_conversation);

        conversationCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                conversationCheckBox.setChecked(true);
                if (standardCheckBox.isChecked()) {
                    standardCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        conversationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                conversationCheckBox.setChecked(true);
                if (standardCheckBox.isChecked()) {
                    standardCheckBox.setChecked(false);
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        // Any value other than 0 ticks conversation; only one box is set here.
        if (mode == 0) {
            standardCheckBox.setChecked(true);
        } else {
            conversationCheckBox.setChecked(true);
        }

        standardCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });
        conversationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        });

        // A custom title view replaces the toolbar's own title, which is hidden.
        tabTitle = new MainTabTitle(this);
        toolbar.getTitleLayout().addView(tabTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        toolbar.getTitleView().setVisibility(View.GONE);
        tabTitle.setTitle(getString(R.string.public_settings));
        ActionView rightAction = toolbar.getRightAction();
        rightAction.setText(R.string.comment_ok);
        rightAction.setTextColor(0xFF0999FF);
        rightAction.setVisibility(View.VISIBLE);
        // The listener is installed before the fetch starts, so the buttons already work while the
        // config is loading.
        toolbar.setOnActionClickListener(actionListener);
        loadSessionSettings();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_session_model);
        // mode must be read before initView, which ticks a box from it. The default is 0 when no
        // value is stored for this uid.
        mode = SharedPrefsUtils.getInt2(this, "notice_session_mode" + AccountManager.getInstance().getAccount().getUid(), 0);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    
    /**
     * Each lifecycle override wraps the super call with start and end reports to the tracing
     * agent, keyed by the class name.
     */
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
