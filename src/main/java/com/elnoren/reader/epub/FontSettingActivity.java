/*
 * Shows the font picker: it lists a default font plus fonts from a cached JSON list and, when
 * online, from the server, and returns the chosen font's objectId to the caller. Both sources are
 * parsed into BookFont lists on the calling thread and passed to FontListHandler as a message. The
 * handler, on the main thread where it was created, replaces the shared fonts list, inserts the
 * default font at index 0, marks the entry that matches the incoming objectId as selected and
 * refreshes the adapter. The cached list is parsed inside initViews before the adapter exists;
 * this works because its message is only handled after onCreate returns. The server result arrives
 * later, replaces the cached rows and is written back as the new cache. Picking a row finishes
 * with RESULT_OK and a "fontId" extra, which is empty for the default font.
 */
package com.elnoren.reader.epub;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.reader.CReader;
import com.elnoren.reader.R;
import com.elnoren.reader.util.DeviceUtils;
import com.elnoren.reader.util.FontUtil;
import com.elnoren.reader.util.ListUtils;
import com.elnoren.reader.util.ReaderCommonUtils;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import sync.HttpSender;
import sync.SyncApi;

@NBSInstrumented
public class FontSettingActivity extends AppCompatActivity {
    /**
     * Intent extra holding the objectId of the font in use, matched against the list to choose the
     * row selected at start.
     */
    public static final String EXTRA_FONT_OBJECT_ID = "font_object_id";
    /**
     * Value of the response's "msg" field that parseFontList accepts; any other value drops the
     * response.
     */
    public static final String RESULT_SUCCESS = "success";
    /**
     * The adapter holds this same instance, so it is only ever changed in place and never
     * reassigned.
     */
    public final List<BookFont> fonts = new ArrayList<>();
    public FontDownloadAdapter fontAdapter;
    public FontListHandler fontListHandler;
    public static final String TAG = "FontSettingActivity";
    public String selectedObjectId;
    public View loadingView;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        DeviceUtils.setFullScreenFlags(this, false, false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_reader_font_settings);
        // initViews must run first because it creates the handler and the loading view that
        // loadFontsFromServer and the parse methods use.
        initViews();
        loadFontsFromServer();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initViews() {
        selectedObjectId = getIntent().getStringExtra(EXTRA_FONT_OBJECT_ID);
        loadingView = findViewById(R.id.pb_loading);
        // Created on the main thread, so its messages run there and can safely change the list and
        // views that the adapter uses.
        fontListHandler = new FontListHandler(this);

        findViewById(R.id.ib_left).setOnClickListener(this::onBackClick);
        TextView titleView = findViewById(R.id.tv_title);
        titleView.setText(getResources().getString(R.string.lib_reader_font_settings));
        adjustPlaceholderHeight();
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Runs before the adapter is built; the parsed list only takes effect when the handler
        // processes the queued message after onCreate.
        loadCachedFonts();
        fontAdapter = new FontDownloadAdapter(fonts, this.getResources().getDisplayMetrics().density);
        recyclerView.setAdapter(fontAdapter);
        fontAdapter.setOnFontItemClickListener(this::onFontItemSelected);
    }
    @NBSInstrumented
    public static class FontListHandler extends Handler{
        public transient NBSRunnableInspect nbsHandler;
        WeakReference<FontSettingActivity> weakReference;
        public FontListHandler(FontSettingActivity fontSettingActivity) {
            nbsHandler = new NBSRunnableInspect();
            weakReference = new WeakReference<>(fontSettingActivity);
        }
        @Override
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            NBSRunnableInstrumentation.preRunMethod(this);
            super.handleMessage(msg);
            FontSettingActivity fontSettingActivity = weakReference.get();
            if (fontSettingActivity != null && ! fontSettingActivity.isFinishing()){
                List<BookFont> fonts = (List<BookFont>) msg.obj;
                // An empty or missing list leaves the current rows and the loading indicator as
                // they are.
                if (!ListUtils.isEmpty(fonts)) {
                    fontSettingActivity.fonts.clear();
                    fontSettingActivity.fonts.addAll(fonts);
                    // The default entry goes in after the copy, so index 0 is the default font,
                    // which the adapter and onFontItemSelected rely on.
                    fontSettingActivity.addDefaultFont();
                    // Selection is resolved after the insert, so the index lines up with the
                    // adapter's rows.
                    fontSettingActivity.fontAdapter.setSelectedPosition(fontSettingActivity.findSelectedIndex());
                    fontSettingActivity.fontAdapter.notifyDataSetChanged();
                    fontSettingActivity.loadingView.setVisibility(View.GONE);
                }
            }
            NBSRunnableInstrumentation.sufRunMethod(this);
        }
    }
    public final void loadCachedFonts(){
        String fontListJson = FontUtil.getFontListJson(this);
        parseCachedFonts(fontListJson);
    }
    /**
     * Inserts at index 0; the list must have been cleared first, or a second default entry is
     * added.
     */
    public final void addDefaultFont(){
        BookFont font = new BookFont();
        font.setName(getResources().getString(R.string.lib_reader_default_font));
        fonts.add(0, font);
    }
    /**
     * Returns the first index whose objectId equals selectedObjectId; for example, with [default,
     * A, B] and selectedObjectId equal to B's objectId it returns 2.
     */
    public final int findSelectedIndex() {
        // 如果没有选中字体，默认选中第一个
        int index = 0;
        if (!TextUtils.isEmpty(selectedObjectId) && !ListUtils.isEmpty(fonts)) {
            for (int i = 0; i < fonts.size(); i++) {
                if (selectedObjectId.equals(fonts.get(i).getObjectId())) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
    /**
     * With no network nothing is requested and the cached rows stay; otherwise the loading
     * indicator shows until a non-empty list is applied.
     */
    public final void loadFontsFromServer(){
        if (ReaderCommonUtils.isNetworkConnected(this)) {
            loadingView.setVisibility(View.VISIBLE);
            String url = SyncApi.getBookFontUrl(CReader.get().getUserPuid(), 1, 100);
            HttpSender.getInstance().get2(url, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    ResponseBody body = response.body();
                    if (body != null) {
                        // The OkHttp callback runs off the main thread, so the result is parsed
                        // here but applied only through the handler.
                        String responseData = body.string();
                        parseFontList(responseData);
                    }
                }
            });
        }
    }
    /**
     * Expects an object whose "msg" equals RESULT_SUCCESS and whose "data" holds a "list" array;
     * any other msg, or a missing required field in any entry, drops the whole response and only
     * logs the error.
     */
    public final void parseFontList(String responseData) {
        if (TextUtils.isEmpty(responseData)) return;
        try {
            JSONObject json = new JSONObject(responseData);
            String resultCode = json.getString("msg");
            if (resultCode.equals(RESULT_SUCCESS)) {
                String message = json.getString("data");
                JSONObject result = new JSONObject(message);
                String listData = result.getString("list");
                JSONArray list = new JSONArray(listData);
                List<BookFont> listFonts = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject font = list.getJSONObject(i);
                    BookFont bookFont = new BookFont();
                    bookFont.setDownloadLink(font.getString("downloadLink"));
                    bookFont.setName(font.getString("name"));
                    bookFont.setSuffix(font.getString("suffix"));
                    bookFont.setId(font.getInt(""));
                    // The two preview image fields are optional; a missing required field throws
                    // and ends the loop.
                    if (font.has("image_2x")) {
                        bookFont.setImage_2x(font.getString("image_2x"));
                    }
                    if (font.has("image_3x")) {
                        bookFont.setImage_3x(font.getString("image_3x"));
                    }
                    bookFont.setObjectId(font.getString("objectId"));
                    bookFont.setFileSize(font.getInt("fileSize"));
                    listFonts.add(bookFont);
                }
                // Only the raw list text is cached, which is the same array format that
                // parseCachedFonts reads back.
                FontUtil.saveFontList(this, listData);
                Message newMsg = fontListHandler.obtainMessage();
                newMsg.obj = listFonts;
                newMsg.sendToTarget();
            }
        } catch (Exception e) {
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    /**
     * Reads the same entry format as the server list but without the msg and data envelope; an
     * empty string means nothing is cached yet.
     */
    public final void parseCachedFonts(String listData) {
        if (TextUtils.isEmpty(listData)) return;
        try {
            JSONArray list = new JSONArray(listData);
            List<BookFont> listFonts = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                JSONObject font = list.getJSONObject(i);
                BookFont bookFont = new BookFont();
                bookFont.setDownloadLink(font.getString("downloadLink"));
                bookFont.setName(font.getString("name"));
                bookFont.setSuffix(font.getString("suffix"));
                bookFont.setId(font.getInt(""));
                if (font.has("image_2x")) {
                    bookFont.setImage_2x(font.getString("image_2x"));
                }
                if (font.has("image_3x")) {
                    bookFont.setImage_3x(font.getString("image_3x"));
                }
                bookFont.setObjectId(font.getString("objectId"));
                bookFont.setFileSize(font.getInt("fileSize"));
                listFonts.add(bookFont);
            }
            Message newMsg = fontListHandler.obtainMessage();
            newMsg.obj = listFonts;
            newMsg.sendToTarget();
        } catch (Exception e) {
            // On a parse error the loading indicator is hidden and the current rows are kept.
            loadingView.setVisibility(View.GONE);
            Log.e(TAG, Log.getStackTraceString(e));
        }
    }

    private void onBackClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        onBackPressed();
        NBSActionInstrumentation.onClickEventExit();
    }
    /**
     * Row 0 is the default font, so an empty id is returned for it instead of its objectId.
     */
    private void onFontItemSelected(int position){
        BookFont font = fonts.get(position);
        if (position == 0){
            finishWithFontId("");
        } else {
            finishWithFontId(font.getObjectId());
        }
    }
    /**
     * Returns the chosen id through the "fontId" extra and closes the picker.
     */
    public final void finishWithFontId(String objectId){
        Intent intent = new Intent();
        intent.putExtra("fontId", objectId);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    /**
     * On devices reported as all-screen, sets the placeholder's height to the status bar height,
     * creating layout params if the view has none; on other devices the layout's own height is
     * kept.
     */
    public final void adjustPlaceholderHeight() {
        View placeholderView = findViewById(R.id.place_holder_view);
        if (DeviceUtils.isAllScreenDevice(getApplicationContext())) {
            int statusBarHeight = DeviceUtils.getStatusBarHeightFromResources(getApplicationContext());
            ViewGroup.LayoutParams params = placeholderView.getLayoutParams();
            if (null == params) {
                params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight);
            }
            params.height = statusBarHeight;
            placeholderView.setLayoutParams(params);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only add instrumentation calls around the superclass calls and
     * change no behaviour.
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
