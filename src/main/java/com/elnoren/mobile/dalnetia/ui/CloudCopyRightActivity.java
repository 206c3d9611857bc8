/*
 * Shows a cloud-drive owner's name, school, avatar and intro text, and lets that owner edit the
 * intro by opening a second copy of this same activity in edit mode. Intent extras choose the mode
 * and carry the record. Read mode shows a text view, while edit mode shows an editor and a Save
 * button that enables once the text changes. The editor posts the new text through a Retrofit call
 * observed on this activity's lifecycle, and on success it returns the updated record with
 * RESULT_OK. The read-mode copy then replaces its record and redraws.
 */
package com.elnoren.mobile.dalnetia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudBaseResponse;
import com.elnoren.mobile.dalnetia.bean.CloudCopyRightResponse;
import com.elnoren.study.account.AccountManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import app.net2.Resource2;
import app.net2.RetrofitProvider;

import app.content.GsonHolder;

import network.ResponseConverter;

import java.io.IOException;

import com.elnoren.library.helper.KeyboardUtils;

import okhttp3.ResponseBody;

import app.dalnetia.DalneTiaApi;
import app.dalnetia.MirrorTokenInterceptor;
import app.mirror.PanConfig;

@NBSInstrumented
public class CloudCopyRightActivity extends BaseActivity {

    /**
     * Request code used when this activity starts its own edit-mode copy; onActivityResult matches
     * on it to take back the updated record.
     */
    public static final int REQUEST_CODE_EDIT = 37009;

    public RoundedImageView logoView;
    public TextView schoolView;
    public TextView nameView;
    public TextView introText;
    public EditText introEdit;
    public Button rightButton;
    public View userLayout;
    public TextView titleView;
    public Button leftButton;
    public View loadingView;

    // arguments
    public boolean editMode = false;
    public CloudCopyRightResponse.CopyRight copyRight;

    /**
     * Token from the caller's extra, passed unchanged to the editor copy in launchEditor.
     */
    public String token;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        setContentView(R.layout.activity_cloud_copy_right);
        copyRight = getIntent().getParcelableExtra("copyRight");
        editMode = getIntent().getBooleanExtra("edit", false);
        token = getIntent().getStringExtra("token");
        // Extras are read and the soft input mode is chosen before super.onCreate, so the keyboard
        // opens on start only in edit mode and stays hidden in read mode.
        if (!editMode) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        }
        super.onCreate(savedInstanceState);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public final void initView() {
        titleView = findViewById(R.id.tvTitle);
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);

        userLayout = findViewById(R.id.ll_user);
        schoolView = findViewById(R.id.tv_school);
        nameView = findViewById(R.id.tv_name);
        logoView = findViewById(R.id.logo);

        introEdit = findViewById(R.id.et_content);
        // The watcher is attached before loadCopyRightInfo fills the editor, so the initial fill
        // passes through it too.
        introEdit.addTextChangedListener(textWatcher);

        introText = findViewById(R.id.tv_content);
        // Tapping the read-only intro only asks for the editor; launchEditor decides whether this
        // viewer may edit.
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                launchEditor();
                NBSActionInstrumentation.onClickEventExit();
            }
        });

        loadingView = findViewById(R.id.loading_transparent);
        // The overlay stays hidden until submitIntro's observer reports loading.
        loadingView.setVisibility(View.GONE);

        loadCopyRightInfo();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_EDIT:
                // Only a successful edit that carries data brings a new record; cancel or back
                // leaves the current record and views as they are.
                if (resultCode == RESULT_OK && data != null) {
                    copyRight = data.getParcelableExtra("copyRight");
                    loadCopyRightInfo();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back returns the current record as RESULT_CANCELED, but this class's own
        // onActivityResult reloads only on RESULT_OK.
        Intent data = new Intent();
        data.putExtra("copyRight", copyRight);
        setResult(RESULT_CANCELED, data);
        super.onBackPressed();
    }

    public final void launchEditor() {
        // The editor opens only when a record exists and the signed-in account's puid equals the
        // record's puid; otherwise the tap does nothing.
        if (copyRight != null && StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), copyRight.getPuid())) {
            Intent intent = new Intent(CloudCopyRightActivity.this, CloudCopyRightActivity.class);
            intent.putExtra("copyRight", copyRight);
            intent.putExtra("edit", true);
            intent.putExtra("token", token);
            startActivityForResult(intent, REQUEST_CODE_EDIT);
        }
    }

    public boolean contentChanged = false;
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // This also runs when showIntro fills the editor during loading; loadCopyRightInfo
            // resets the changed state afterwards, so save is enabled only after the user types.
            contentChanged = true;
            updateSubmitButton(contentChanged);
            // trimIntro may call showIntro, whose setText re-enters this method once with the cut
            // text; at exactly 200 characters the second pass does not trim, so the recursion
            // stops.
            trimIntro(s);
        }
    };

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id == R.id.btnRight) {
                KeyboardUtils.hideSoftInput(getWindow().getDecorView());
                submitIntro();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    public final void submitIntro() {
        // submit
        if (copyRight == null) {
            return;
        }
        KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        // The text is captured here so finishWithIntro saves exactly what was sent, even if the
        // editor changes while the request runs.
        final String content = introEdit.getText().toString();
        try {
            // A new client is built on each submit; it adds the token interceptor and parses the
            // whole response body as JSON into CloudBaseResponse.
            RetrofitProvider.createRetrofitBuilder()
                    .addInterceptor(new MirrorTokenInterceptor())
                    .setJsonConverter(new ResponseConverter<CloudBaseResponse>() {
                        @Override
                        public CloudBaseResponse convert(ResponseBody value) throws IOException {
                            String text = value.string();
                            return GsonHolder.gson().fromJson(text, CloudBaseResponse.class);
                        }
                    })
                    .build(PanConfig.yunPanUrl)
                    .create(DalneTiaApi.class)
                    .updateBelongerIntro(copyRight.getObjectid(), copyRight.getPuid(), content)
                    .observe(this, new Observer<Resource2<CloudBaseResponse>>() {
                        @Override
                        public void onChanged(@Nullable Resource2<CloudBaseResponse> apiResponse) {
                            if (apiResponse.isLoading()) {
                                loadingView.setVisibility(View.VISIBLE);
                            } else if (apiResponse.isSuccess()) {
                                loadingView.setVisibility(View.GONE);
                                finishWithIntro(apiResponse.data, content);
                            } else if (apiResponse.isError()) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
        } catch (Exception e) {
            // Failures while building or starting the request are only printed; no toast or
            // overlay change follows.
            e.printStackTrace();
        }
    }

    public final void finishWithIntro(CloudBaseResponse data, String content) {
        // Finishes only when the server reports a true result; otherwise the editor stays open,
        // with the overlay already hidden by the observer.
        if (data != null && data.getResult()) {
            Intent intent = new Intent();
            // The record is updated locally with the sent text instead of being fetched again from
            // the server.
            copyRight.setIntro(content);
            intent.putExtra("copyRight", copyRight);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    public final void updateSubmitButton(boolean changed) {
        // Read mode never shows the Save button and closes the keyboard.
        if (!editMode) {
            rightButton.setVisibility(View.GONE);
            KeyboardUtils.hideSoftInput(getWindow().getDecorView());
        } else {
            // In edit mode the flag is set whatever changed is; loadCopyRightInfo clears it after
            // its own call, and the watcher sets it again on the next edit.
            contentChanged = true;
            rightButton.setText(R.string.commen_Save);
            // Example: when the editor opens this runs with false, giving a grey disabled Save;
            // the first keystroke runs it with true, giving a blue enabled Save.
            if (changed) {
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(true);
            } else {
                rightButton.setTextColor(Color.parseColor("#999999"));
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setEnabled(false);
            }
        }
    }

    public final void loadCopyRightInfo() {
        // A missing record or missing user info returns before any view is filled, leaving the
        // layout defaults and the Save button untouched.
        if (copyRight == null) {
            return;
        }
        CloudCopyRightResponse.CopyRight.UserInfo userInfo = copyRight.getUserInfo();
        if (userInfo == null) {
            return;
        }
        nameView.setText(userInfo.getRealname());
        schoolView.setText(userInfo.getSchoolname());
        String logoUrl = userInfo.getPhoto();
        ImageLoader2.loadImage(this, logoUrl, logoView, com.gartetor.R.drawable.icon_user_head_portrait, com.gartetor.R.drawable.icon_user_head_portrait);
        String intro = copyRight.getIntro();
        if (StringUtils3.isEmpty(intro)) {
            // In edit mode an empty intro is replaced by the edit tip, and that tip becomes real
            // editor content.
            if (editMode) {
                if (StringUtils3.isEmpty(copyRight.getIntro())) {
                    intro = getResources().getString(R.string.cloud_copy_right_edit_tip);
                }
            } else {
                if (StringUtils3.isEmpty(copyRight.getIntro())) {
                    // In read mode the fallback text depends on whether the viewer owns the
                    // profile, comparing the account puid with the user info puid.
                    if (StringUtils3.isEqual(AccountManager.getInstance().getAccount().getPuid(), userInfo.getPuid())) {
                        intro = getResources().getString(R.string.cloud_copy_right_tips1);
                    } else {
                        intro = getResources().getString(R.string.cloud_copy_right_tips);
                    }
                }
            }
        }
        showIntro(intro);
        // Must follow showIntro: in edit mode showIntro fires the watcher, which enables Save, so
        // the button is reset to grey and the flag is cleared afterwards.
        updateSubmitButton(false);
        contentChanged = false;
    }

    public final void showIntro(String intro) {
        if (editMode) {
            introEdit.setVisibility(View.VISIBLE);
            introText.setVisibility(View.GONE);
            introEdit.setText(intro);
            // Places the cursor at the end of the text, including after trimIntro replaces it.
            introEdit.setSelection(introEdit.length());
            titleView.setText(R.string.edit_cloud_copy_right);
        } else {
            titleView.setText(R.string.cloud_copy_right);
            introText.setVisibility(View.VISIBLE);
            introEdit.setVisibility(View.GONE);
            introText.setText(intro);
        }
    }

    public final void trimIntro(Editable editable) {
        int maxIntroWord = 200;
        // Example: pasting to reach 250 characters keeps the first 200, redraws them through
        // showIntro and shows a toast with 200 in its message.
        if (editable.length() > maxIntroWord) {
            showIntro(editable.subSequence(0, maxIntroWord).toString());
            CxToast.makeText(CloudCopyRightActivity.this, String.format(getString(R.string.group_interduce_message), maxIntroWord)).show();
        }
    }
    
    /*
     * Called when the Activity is no longer visible at all.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /*
     * Called when the Activity is restarted, even before it becomes visible.
     */
    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    /*
     * Called when the Activity starts interacting with the user.
     */
    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /*
     * Called when the Activity is visible to the user.
     */
    @Override
    public void onStart() {
        // The start is reported to the monitor before super runs and its end after.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is reported to the gesture monitor before normal dispatch, and super's result
        // is returned unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
    
    /*
     * Called when the Activity captures key down event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
