/*
 * Runs a captcha screen: it downloads an image from the imgUrl extra, lets the user type the code,
 * and sends it as a query parameter named by the name extra to the path extra. onCreate must read
 * those extras before refreshCode starts the first download. A reply whose JSON success flag is
 * true runs the pending actions held by VerificationHelper, returns RESULT_OK and closes; any
 * other parsed reply clears the input and loads a new image. A progress layout is shown while a
 * submission is in flight.
 */
package com.elnoren.fanya.aphone.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.study.course.VerificationHelper;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.config.DomainConfig;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import api.service.CourseApi;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@NBSInstrumented
public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener {
    public TextView tvRefresh;
    public Button btnVerifyCode;
    public EditText etVerifyCode;
    public ImageView ivVerifyCode;
    public LinearLayout pbWait;
    public Context context;
    public String name;
    public String imgUrl;
    public String path;

    public Handler handler = new Handler();


    /**
     * Clears the typed code along with fetching a new image, so text meant for the old picture is
     * not sent against the new one.
     */
    public final void refreshCode() {
        loadCaptcha(imgUrl);
        etVerifyCode.setText("");
    }

    /**
     * Downloads the image bytes asynchronously from the MOOC1 API host. A failed request or a
     * non-success status leaves the current image in place.
     */
    public final void loadCaptcha(final String imgUrl) {
        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchResponseBody(imgUrl).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful()) {
                        // Stops if the activity is already closing, so the image is not set on a
                        // screen being torn down.
                        if (isFinishing()) return;

                                ResponseBody body = response.body();
                                if (null != body) {
                                    // Reading the body can throw; the catch below logs it. If the
                                    // bytes are not a decodable image, decodeByteArray returns
                                    // null and the image view is cleared.
                                    byte[] data = body.bytes();
                                    if (data != null) {
                                        Bitmap bitmap = NBSBitmapFactoryInstrumentation.decodeByteArray(data, 0, data.length);
                                        ivVerifyCode.setImageBitmap(bitmap);
                                    }
                                }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    public final void handleVerifyResponse(@NonNull Resource2<String> response) {
        // An empty reply body is ignored: no toast, no refresh, and the spinner has already been
        // hidden by the caller.
        if (!StringUtils3.isEmpty(response.data)) {
            try {
                JSONObject jsonObj = new JSONObject(response.data);
                // optBoolean yields false when the key is missing or not a boolean, so such
                // replies take the failure branch.
                Boolean result = jsonObj.optBoolean("success");
                if (result) {
                    VerificationHelper.getInstance().dispatchAndClear();
                    CxToast.makeText(context, "").show();
                    // The keyboard is hidden before finish, while the input view still has a
                    // window token.
                    hideKeyboard(etVerifyCode);
                    setResult(RESULT_OK);
                    finish();
                } else {
                    CxToast.makeText(context, "").show();
                    refreshCode();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public final void hideKeyboard(View view) {
        InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public NBSTraceUnit traceUnit;
    /**
     * Builds the request path by plain concatenation with no encoding: path /check, name code and
     * input ab12 give /check?code=ab12. The returned LiveData is observed with this activity as
     * lifecycle owner, and each call adds a new observer.
     */
    public final void submitVerifyCode(String name, String code, String path) {
        StringBuilder urlSb = new StringBuilder();
        urlSb.append(path);
        urlSb.append("?");
        urlSb.append(name);
        urlSb.append("=");
        urlSb.append(code);

        RetrofitProvider.createRetrofit(DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .fetchPlainText(urlSb.toString()).observe(this, new Observer<Resource2<String>>() {
            @Override
            public void onChanged(@Nullable Resource2<String> response) {
                // Loading shows the spinner, success hides it and parses the reply, and an error
                // only hides it, leaving the typed code in place.
                if (response.isLoading()) {
                    pbWait.setVisibility(View.VISIBLE);
                }else if (response.isSuccess()) {
                    pbWait.setVisibility(View.GONE);
                    handleVerifyResponse(response);
                }else if (response.isError()) {
                    pbWait.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        tvRefresh = findViewById(R.id.tvRefresh);
        btnVerifyCode = findViewById(R.id.btnVerifyCode);
        etVerifyCode = findViewById(R.id.etVerifyCode);
        ivVerifyCode = findViewById(R.id.ivVerifyCode);
        pbWait = findViewById(R.id.pbWait);
        // The spinner starts hidden; it appears only once a submission begins.
        pbWait.setVisibility(View.GONE);

        tvRefresh.setOnClickListener(this);
        btnVerifyCode.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super, which may already have started finishing the activity.
        hideKeyboard(etVerifyCode);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.tvRefresh) {
            // A manual refresh only reloads the image and, unlike refreshCode, keeps whatever the
            // user has typed.
            loadCaptcha(imgUrl);
        } else if (id == R.id.btnVerifyCode) {
            // Shown right away so the spinner appears before the request reports its loading
            // state.
            pbWait.setVisibility(View.VISIBLE);
            String text = etVerifyCode.getText().toString();
            submitVerifyCode(name, text, path);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and ends with activityCreateEndIns at the end of
        // this method; keep the pair around the setup.
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_code);

        SwipeBackHelper.with(this).setSwipeBackEnable(false);

        context = this;

        // initView must run before refreshCode, which writes to the input field.
        initView();

        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        String description = intent.getStringExtra("description");
        imgUrl = intent.getStringExtra("imgUrl");
        path = intent.getStringExtra("path");

        // Needs imgUrl from the intent, so it stays after the extras are read.
        refreshCode();

        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The activity is about to become visible.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());

        super.onResume();
        // The activity has become visible (it is now "resumed").
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStop() {
        // The activity is no longer visible (it is now "stopped")
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

}
