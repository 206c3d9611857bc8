/*
 * Lets the user pick the app language from a list built from string-array resources and applies
 * the choice across the app. On creation the saved locale is matched against the list to pre-check
 * one row. The toolbar's confirm action stays disabled until the user taps a row that differs from
 * that language. Confirming saves the choice, applies it to the application and updates the
 * network Accept-Language and user-agent values. It then finishes every activity and relaunches
 * MainTabActivity in a cleared task. The lifecycle overrides only wrap the base calls in the
 * tracing agent's hooks.
 */
package com.elnoren.mobile.main.branch;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.log.LogFacade;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.main.branch.model.LanguageItem;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.gartetor.ui.WebClient;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.launch.LanguageUtils;
import app.net2.NetworkManager;
import app.network.UserAgentHelper;
import app.util4.CommonUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@NBSInstrumented
public class SetLanguageActivity extends BaseActivity {


    public CToolbar titleBar;
    public RecyclerView languageRecyclerView;

    public LanguageItem selectedLanguageItem;  // 选中的语言对象
    public Locale selectedLocale;   // 当前语言
    public NBSTraceUnit _nbs_trace;

    /**
     * Passes every touch to the gesture instrumentation before normal dispatch.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_set_language);
        // Read before initView because findCurrentLanguageIndex compares the list against this
        // value.
        selectedLocale = LanguageUtils.getSavedLocale(this);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        titleBar = findViewById(R.id.topBar);
        titleBar.setTitle(R.string.setting_set_language);
        titleBar.getRightAction().setText(R.string.ok);
        titleBar.getRightAction().setVisibility(View.VISIBLE);
        // Disabled at first, and only onItemClick can enable it, so confirming without a change
        // does nothing.
        setConfirmButtonEnabled(false);
        titleBar.setOnActionClickListener(new CToolbar.OnActionClickListener() {
            @Override
            public void onActionClick(CToolbar toolbar, View view) {
                if (view == toolbar.getLeftAction()) {
                    finish();
                } else if (view == toolbar.getRightAction()) {
                    // Guards against a confirm arriving before any row has been tapped.
                    if(selectedLanguageItem == null ) {
                        return;
                    }
                    // Saves the chosen language and area first. The calls below read them back
                    // through getSavedLocale and applySavedLocale, so this call must come before
                    // them.
                    LanguageUtils.changeLanguage(SetLanguageActivity.this,selectedLanguageItem.getLanguage(),selectedLanguageItem.getArea());
                    new WebView(SetLanguageActivity.this).destroy();//destroyWebView
                    LanguageUtils.applySavedLocale(getApplication());//切换语言
                    // The header value is the saved Locale's toString, for example zh_CN for
                    // language zh and area CN.
                    NetworkManager.setAcceptLanguageWithPersistence(LanguageUtils.getSavedLocale(SetLanguageActivity.this).toString(), true);
                    // The user agent is rebuilt after the locale is applied. The secure variant
                    // goes to WebClient and the plain one to NetworkManager.
                    UserAgentHelper.init(SetLanguageActivity.this.getApplicationContext());

                    WebClient.studyUserAgent = UserAgentHelper.getSecureUserAgent();
                    LogFacade.createConfig().logText("webview_changeLanguage_study_ua_" + UserAgentHelper.getSecureUserAgent());
                    WebClient.studyUserAgent = UserAgentHelper.getSecureUserAgent();
                    NetworkManager.setUserAgent(UserAgentHelper.getUserAgent());

                    // Runs last, so the relaunched screens start with the locale, header and user
                    // agent already updated.
                    refreshAfterLanguageChange();
                }
            }
        });

        languageRecyclerView = (RecyclerView) findViewById(R.id.rvLanguage);
        languageRecyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        List<LanguageItem> languageItems = loadLanguageItems();
        SetLanguageAdapter adapter = new SetLanguageAdapter(getApplicationContext(), languageItems);
        adapter.setItemClickListener(new SetLanguageAdapter.ItemClickListener() {
            @Override
            public void onItemClick(LanguageItem languageItem) {
                selectedLanguageItem = languageItem;
                // Confirm is enabled only when the tapped item differs from selectedLocale, so
                // tapping the current language's row disables it again.
                setConfirmButtonEnabled(!matchesLocale(languageItem, selectedLocale));
            }
        });

        // selectedLocale is replaced by the matched item's language and area, so later comparisons
        // use the list's own values. When nothing matches, index 0 and the first item are used.
        int position = findCurrentLanguageIndex(languageItems);
        LanguageItem currentItem = languageItems.get(position);
        selectedLocale = new Locale(currentItem.getLanguage(),currentItem.getArea());

        adapter.setChoosePosition(position);
        languageRecyclerView.setAdapter(adapter);
    }

    public final List<LanguageItem> loadLanguageItems() {
        List<LanguageItem> languageItems = new ArrayList<>();
        String[] names = getResources().getStringArray(R.array.set_language_name);
        String[] languages = getResources().getStringArray(R.array.set_language_country);
        String[] areas = getResources().getStringArray(R.array.set_language_area);

        // The three arrays are parallel and indexed by names.length, so the language and area
        // arrays need at least as many entries as the names array.
        if (names != null && languages != null && areas != null) {
            for (int i = 0; i < names.length; i++) {
                LanguageItem languageItem = new LanguageItem();
                languageItem.setName(names[i]);
                languageItem.setLanguage(languages[i]);
                languageItem.setArea(areas[i]);
                languageItems.add(languageItem);
            }
        }


        return languageItems;
    }

    public final int findCurrentLanguageIndex(List<LanguageItem> items) {

        // Falls back to the system locale when the saved locale has a blank language. It then
        // returns the index of the first matching item, or 0 when none match.
        Locale target = selectedLocale;
        if (CommonUtils2.isBlank(target.getLanguage()) || CommonUtils2.isBlank(selectedLocale.getLanguage())) {
            target = LanguageUtils.getSystemLocale();
        }

        for (int i = 0; i < items.size(); i++) {
            if (matchesLocale(items.get(i), target)) {
                return i;
            }
        }
        return 0;
    }

    public final boolean matchesLocale(LanguageItem item, Locale locale) {
        // Compares language and country case-insensitively, so Locale zh/CN matches an item with
        // language zh and area cn.
        return StringUtils3.isEqualIgnoreCase(locale.getLanguage(), item.getLanguage()) &&
                StringUtils3.isEqualIgnoreCase(locale.getCountry(), item.getArea());
    }

    public final void refreshAfterLanguageChange() {
        // Finishing every tracked activity and starting MainTabActivity with NEW_TASK and
        // CLEAR_TASK leaves one fresh task, with no earlier screen kept on the back stack.
        AppLifecycleManager.getInstance().finishAllActivities();
        Intent intent = new Intent(this, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Sets both the text color and the enabled flag of the toolbar's right action.
     */
    public final void setConfirmButtonEnabled(boolean enabled) {
        if (enabled) {
            titleBar.getRightAction().setTextColor(Color.parseColor("#0099ff"));
            titleBar.getRightAction()
                    .setEnabled(true);
        } else {
            titleBar.getRightAction().setTextColor(Color.parseColor("#999999"));
            titleBar.getRightAction()
                    .setEnabled(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * This override and the lifecycle overrides below only bracket the base calls with the tracing
     * agent's begin and end hooks.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

}
