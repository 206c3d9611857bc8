/*
 * Shows OCR text in an editable box and lets the user copy it, forward it or take a new photo.
 * Text arrives either as an intent extra read in onCreate or, after CameraActivity returns
 * RESULT_OK, from OcrRecognizer, and both paths end in showRecognizedWords, which fills
 * contentEdit. Forwarding posts the text through GroupApi, and when the server answers with a url
 * and logo the page is wrapped as an AttWebPage and passed to the forward flow. contentEdit
 * becomes editable only through the edit button and is locked again when a layout pass finds the
 * soft keyboard closed.
 */
package com.elnoren.mobile.recognition;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.storage.ClipboardHelper;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.attachment.model.AttWebPage;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.ocr.ui.camera.CameraActivity;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.net2.RetrofitProvider;
import app.net2.Resource2;
import app.circle.GroupApi;
import network.ResponseConverter;
import app.format.JsonUtil;
import camera.CameraFileHelper;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class RecognitionActivity extends BaseActivity implements View.OnClickListener {


    public NBSTraceUnit _nbs_trace;

    public Button leftButton;
    public Button rightButton;
    public TextView titleText;
    public View titleBar;

    public EditText contentEdit;
    public TextView startCameraText;
    public RelativeLayout copyLayout;
    public RelativeLayout forwardLayout;
    public RelativeLayout editLayout;

    public ImageView copyIcon;
    public ImageView forwardIcon;
    public ImageView editIcon;

    /**
     * Intent key whose text handleIntentContent shows on creation, run through the same parsing as
     * camera results.
     */
    public static final String RECEIVE_CONTENT_EXTRA = "receive_content";

    /**
     * Request code passed by openCamera and matched in onActivityResult; results with other codes
     * are ignored there.
     */
    public static final int REQUEST_CODE_CAMERA = 1;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a camera result with RESULT_OK starts recognition, so a cancelled capture leaves
        // the current text untouched.
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (resultCode == RESULT_OK) {
                OcrRecognizer.recognizeImage(
                        this,
                        this,
                        CameraFileHelper.getOutputFile(getApplicationContext()).getAbsolutePath(),
                        this::showRecognizedWords
                );
            }
        }
    }

    /**
     * Tries to read result as a JSON word list and writes one line per entry, each ending in a
     * newline: entries "ab" and "cd" become "ab\ncd\n". Any exception, including a null word list
     * or non-JSON text, drops to the catch.
     */
    public final void showRecognizedWords(String result) {
        // Concatenating with an empty string makes a null result log as the text null instead of
        // throwing.
        LogFacade.createWriter().write("" + result);
        try {
            List<WordBean.WordsResultBean> contents = JsonUtil.fromJson(result, WordBean.class).getWords_result();
            StringBuilder s = new StringBuilder();
            for (int i = 0; i < contents.size(); i++) {
                s.append(contents.get(i).getWords() + "\n");
            }
            contentEdit.setText(s);
        } catch (Exception exception) {
            // OcrRecognizer and the page's photo OCR hand the recognised text itself, not a word
            // list: it is shown as it is.
            contentEdit.setText(result);
        }
    }

    /**
     * The output path given to CameraActivity is the same file that OcrRecognizer reads, so the
     * photo has to be written there before RESULT_OK for recognition to see it.
     */
    public final void openCamera() {
        Intent intent = new Intent(this, CameraActivity.class);
        intent.putExtra("outputFilePath", CameraFileHelper.getOutputFile(
                getApplication()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    public final void copyText(String text) {
        ClipboardHelper.create(this).setPrimaryClip(ClipData.newPlainText("text", text));
        CxToast.makeText(this, "").show();
    }

    public final void bindClickListeners() {
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        startCameraText.setOnClickListener(this);
        copyLayout.setOnClickListener(this);
        forwardLayout.setOnClickListener(this);
        editLayout.setOnClickListener(this);
    }

    /**
     * Null and empty extras both return early, leaving contentEdit as the layout sets it.
     */
    public final void handleIntentContent() {
        String receiveContent = getIntent().getStringExtra(RECEIVE_CONTENT_EXTRA);
        if (TextUtils.isEmpty(receiveContent)) {
            return;
        }
        showRecognizedWords(receiveContent);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Text is trimmed once before branching, so copy and forward send it without surrounding
        // whitespace and treat whitespace-only text as empty.
        String content = contentEdit.getText().toString().trim();
        int id = v.getId();
        // Both title-bar buttons close the activity.
        if (id == R.id.btnLeft) {
            finish();
        } else if (id == R.id.btnRight) {
            finish();
        } else if (id == R.id.tv_start_camera) {
            openCamera();
        } else if (id == R.id.rl_copy) {
            // Each early return calls onClickEventExit itself so that every onClickEventEnter
            // stays paired with an exit.
            if (TextUtils.isEmpty(content)) {
                CxToast.makeText(this, "").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            copyText(content);
        } else if (id == R.id.rl_forword) {
            if (TextUtils.isEmpty(content)) {
                CxToast.makeText(this, "").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            submitForForwarding(content);
        } else if (id == R.id.rl_edit) {
            // Uses the untrimmed length, so text of only spaces still unlocks editing, while an
            // empty box stays locked.
            if (contentEdit.length() > 0) {
                setContentFocusable(true);
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    public final void initTitleBar() {
        titleBar = findViewById(R.id.titleBar);
        leftButton = titleBar.findViewById(R.id.btnLeft);
        rightButton = titleBar.findViewById(R.id.btnRight);
        titleText = titleBar.findViewById(R.id.tvTitle);

        titleText.setText("文字识别结果");
        rightButton.setText("");
        // The right button becomes an icon-only finish button: its text is cleared and the
        // drawable sits on its left.
        rightButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recognition_finish, 0, 0, 0);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * Posts the trimmed text with the current account's puid through GroupApi.addLiteracyContent
     * and, on a status-1 answer, forwards the returned web page.
     */
    public final void submitForForwarding(String content) {
        RetrofitProvider
                .createRetrofitBuilderWithToken()
                .setJsonConverter(
                        new ResponseConverter<Result>() {
                            @Override
                            public Result convert(ResponseBody responseBody) throws IOException {
                                // An empty body yields a fresh Result with no raw data, which the
                                // observer then judges by its default status.
                                Result result = new Result();
                                String rawData = responseBody.string();
                                if (StringUtils3.isEmpty(rawData)) {
                                    return result;
                                }
                                result.setRawData(rawData);
                                // DataParser sets the result's status from the raw text; the
                                // observer later parses the same raw data again for the url and
                                // logo.
                                DataParser.parseResultStatus(RecognitionActivity.this, result);
                                return result;
                            }
                        }
                )
                .build("https://appserver.example/")
                .create(GroupApi.class)
                .addLiteracyContent(AccountManager.getInstance().getAccount().getPuid(), content)
                .observe(
                        this,
                        new Observer<Resource2<Result>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<Result> response) {
                                // Loading and failed states are dropped silently; only a
                                // successful response reaches the status check.
                                if (response.isLoading()) {
                                    return;
                                }

                                if (!response.isSuccess()) {
                                    return;
                                }

                                Result data = response.data;
                                if (data.getStatus() == 1) {
                                    String rawData = data.getRawData();
                                    try {
                                        JSONObject dataJO = new JSONObject(rawData);
                                        // Both keys must exist under data, or getJSONObject or
                                        // getString throws and the catch only prints the trace, so
                                        // nothing is forwarded.
                                        String url = dataJO.getJSONObject("data").getString("url");
                                        String logo = dataJO.getJSONObject("data").getString("logo");
                                        // Forwarding also needs both values to be non-empty; a
                                        // response with a url but an empty logo is ignored.
                                        if (!(TextUtils.isEmpty(url) || TextUtils.isEmpty(logo))) {
                                            AttWebPage attWebPage = new AttWebPage();
                                            attWebPage.setTitle("文字识别结果");
                                            attWebPage.setLogo(logo);
                                            attWebPage.setUrl(url);
                                            forwardWebPage(attWebPage);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );
    }

    /**
     * Must run before handleIntentContent, since showRecognizedWords writes to contentEdit, which
     * is only looked up here.
     */
    public final void initView() {
        initTitleBar();
        contentEdit = findViewById(R.id.edt_content);
        // Fires on every layout pass, so it locks the box again whenever the keyboard has closed,
        // including when the back key hides it.
        contentEdit.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

                // Height hidden below the visible frame; small values mean the soft keyboard is closed
                int hide = getWindow().getDecorView().getRootView().getHeight() - r.bottom;
                // With a 2000-pixel root and r.bottom at 1990, hide is 10 and editing is locked;
                // with the keyboard open and r.bottom at 1200, hide is 800 and the box stays
                // editable.
                if (hide <= 200) {
                    setContentFocusable(false);
                }
            }
        });
        startCameraText = findViewById(R.id.tv_start_camera);
        copyLayout = findViewById(R.id.rl_copy);
        forwardLayout = findViewById(R.id.rl_forword);
        editLayout = findViewById(R.id.rl_edit);

        copyIcon = findViewById(R.id.iv_copy);
        forwardIcon = findViewById(R.id.iv_forword);
        editIcon = findViewById(R.id.iv_edit);

        // Listeners are bound last, after every view they attach to has been found.
        bindClickListeners();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so that the instrumentation covers the whole
        // creation, and activityCreateEndIns closes it once the content is shown.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recognition_text);
        initView();
        handleIntentContent();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Defers entirely to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the super call with the monitoring agent's begin and end
     * hooks.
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

    /**
     * Both focus flags are switched together so that touch can focus the field; when enabling, the
     * cursor goes to the start and the soft keyboard is requested.
     */
    public final void setContentFocusable(boolean focusable) {
        contentEdit.setFocusable(focusable);
        contentEdit.setFocusableInTouchMode(focusable);
        if (focusable) {
            contentEdit.requestFocus();
            contentEdit.setSelection(0);
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.showSoftInput(contentEdit, 0);
        }
    }

    /**
     * Wraps the page in SourceData with source type 25 and starts single forwarding through
     * ForwardAttachmentFactory from this activity.
     */
    public final void forwardWebPage(AttWebPage attWebPage) {
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(25);
        sourceData.setAttWebPage(attWebPage);
        ForwardAttachmentFactory.startForwardSingle(this, sourceData);
    }
}
