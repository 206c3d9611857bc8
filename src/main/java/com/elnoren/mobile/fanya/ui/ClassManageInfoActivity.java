/*
 * Displays and edits the settings of one class in a course, seeded from three parcelables in the
 * launching intent. Its switches toggle the invite-code join, review and leave-class flags, and
 * the channel push setting, each through an asynchronous CourseApi request observed against this
 * activity's lifecycle. Successful flag changes are mirrored into classManageInfo and mark
 * dataChanged. On leaving by back press or swipe, the updated classManageInfo is handed back as
 * the activity result. Class-name changes arrive over EventBus, and the class QR code is fetched
 * once, cached and shown in a dialog.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.aphone.view.ClassQrCodeDialog;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.gartetor.to.TData;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.model.WeiXinSetting;
import com.elnoren.mobile.group.TopicImage;
import com.elnoren.mobile.group.ui.TopicImageViewerActivity;
import com.elnoren.mobile.resource.CourseQrCode;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.model.Data;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.Result;
import com.gartetor.util.HttpUtil2;
import com.gartetor.util.StringUtils3;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import api.service.CourseApi;
import app.api2.ApiUrls;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.json.JsonUtils;
import app.net2.RetrofitProvider;
import app.net2.Resource2;
import network.HttpClientBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@NBSInstrumented
public class ClassManageInfoActivity extends BaseActivity {
    /**
     * Request code passed to startActivityForResult when openEditClassName launches
     * CreateClassActivity.
     */
    public static final int REQUEST_EDIT_CLASS_NAME = 65024;

    /**
     * Set only by initIntentData, which guarantees it is non-null before any other method runs;
     * its id keys most requests here.
     */
    public Clazz clazz;

    public Course course;

    /**
     * Server-side settings of the class: read to fill the views and to compute each toggle's
     * target value, changed on successful updates, and returned to the caller under the same
     * "classInfo" key it arrived with.
     */
    public ClassManageInfo classManageInfo;

    public Button btnLeft;

    public TextView tvTitle;

    public TextView tvClassName;

    public TextView tvEdit;

    public TextView tvQRCode;

    public ImageView ivQRCode;

    public SwitchButton sbAllJoin;

    public SwitchButton sbOpenWeiXin;

    public SwitchButton sbLookup;

    public SwitchButton sbExitClass;

    public View pbWait;

    /**
     * Set to true only after the server confirms a flag update; back press and swipe-close read it
     * to decide whether to set a RESULT_OK result at all.
     */
    public boolean dataChanged = false;

    public Button btnRight;

    public TextView tvTopClassName;

    public TextView tvClassQrcode;

    public View rlTopContainer;

    /**
     * Cache filled by onQrCodeLoaded, so showQrCode hits the network only while this is still
     * null.
     */
    public CourseQrCode courseQrCode;

    /**
     * Kept so showQrCodeDialog can reuse a dismissed dialog and editClassName can rename one that
     * is open.
     */
    public ClassQrCodeDialog qrDialog;
    public NBSTraceUnit nbsTraceUnit;

    public View llQrCode;

    /**
     * One listener type shared by the header buttons, the edit text, the QR image and the top
     * container, dispatching on the clicked view id.
     */
    @NBSInstrumented
    public class ButtonClickListener implements View.OnClickListener {
        public ButtonClickListener() {
        }

        @Override
        public void onClick(View v) {
            // The enter and exit tracing calls bracket every branch, so a new branch must stay
            // between them for the exit call to run.
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                onBackPressed();
            } else if (id != R.id.tvEdit && id != R.id.ivQRCode) {
                if (id == R.id.btnRight) {
                    openActivityReport();
                } else if (id == R.id.rlTopContainer) {
                    showQrCode();
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    /**
     * Called last in onCreate, after initData has set the initial switch states, so those
     * setChecked calls fire no listener and send no request.
     */
    public final void initListener() {
        this.btnLeft.setOnClickListener(new ButtonClickListener());
        this.btnRight.setOnClickListener(new ButtonClickListener());
        this.tvEdit.setOnClickListener(new ButtonClickListener());
        this.ivQRCode.setOnClickListener(new ButtonClickListener());
        this.rlTopContainer.setOnClickListener(new ButtonClickListener());

        // A long press copies the class invite code to the clipboard and returns true, which
        // consumes the event so no click follows.
        this.tvQRCode
                .setOnLongClickListener(
                        new View.OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                                StringUtils3.copyToClipboard(ClassManageInfoActivity.this, classManageInfo.getClsInviteCode());
                                CxToast.makeText(ClassManageInfoActivity.this, "").show();
                                NBSActionInstrumentation.onLongClickEventExit();
                                return true;
                            }
                        });

        // Each switch listener ignores isChecked; the update method reads the current flag from
        // classManageInfo and requests its opposite.
        this.sbAllJoin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateInviteCodeEnabled();
            }
        });
        this.sbLookup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateReviewEnabled();
            }
        });
        this.sbExitClass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRetireEnabled();
            }
        });
    }

    /**
     * Reads the "class", "course" and "classInfo" parcelables; returns false when there are no
     * extras or any of the three is missing, and onCreate then finishes before any view work.
     */
    public final boolean initIntentData() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            return false;
        }
        this.clazz = (Clazz) bundle.getParcelable("class");
        this.course = (com.elnoren.fanya.common.model.Course) bundle.getParcelable("course");
        this.classManageInfo = (ClassManageInfo) bundle.getParcelable("classInfo");
        return this.clazz != null && this.course != null && this.classManageInfo != null;
    }

    /**
     * The three retry methods are handed to VerifiedResponseParser as callbacks; each re-runs its
     * update, which recomputes the target from classManageInfo at that moment.
     */
    private void retryInviteCodeUpdate() {
        updateInviteCodeEnabled();
    }

    private void retryRetireUpdate() {
        updateRetireEnabled();
    }

    private void retryReviewUpdate() {
        updateReviewEnabled();
    }

    /**
     * The bundle must carry the "class", "course" and "classInfo" parcelables that initIntentData
     * requires, or the activity closes itself right after starting.
     */
    public static void startForResult(Activity activity, Bundle bundle, int requestCode) {
        Intent intent = new Intent(activity, (Class<?>) ClassManageInfoActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The first call fetches the class invitation code; later calls reuse courseQrCode and open
     * the dialog directly.
     */
    public final void showQrCode() {
        if (this.courseQrCode != null) {
            showQrCodeDialog();
            return;
        }

        new HttpClientBuilder()
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .getInvitationCode(this.course.id, this.clazz.id, "")
                .observe(this, new Observer<Resource2<TData<CourseQrCode>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<CourseQrCode>> response) {
                        // Loading and error states are ignored; only a success with a non-null
                        // payload caches the code and opens the dialog, so a failed fetch leaves
                        // the cache empty for the next attempt.
                        if (response.isLoading()) return;
                        if (response.isSuccess()) {
                            if (response.data != null && response.data.getData() != null) {
                                onQrCodeLoaded(response.data.getData());
                            }
                        } else if (response.isError()) {
                            // No action
                        }
                    }
                });
    }

    /**
     * Fills a loader Result from its raw JSON: the first element of the "data" array becomes a
     * CourseQrCode with status 1, and a missing or empty array gives status 0. For {"data":[a,b]}
     * only a is parsed. Empty raw data, or a JSONException, leaves the Result untouched.
     */
    public final void parseQrCodeResult(Result result) {
        if (StringUtils3.isEmpty(result.getRawData())) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONObject(result.getRawData()).optJSONArray("data");
            if (jsonArray != null && jsonArray.length() > 0) {
                // The element is turned back into a JSON string so Gson can map it onto
                // CourseQrCode.
                CourseQrCode qrCode = GsonHolder.gson().fromJson(jsonArray.get(0).toString(), CourseQrCode.class);
                result.setStatus(1);
                result.setData(qrCode);
            } else {
                result.setStatus(0);
                result.setMessage("");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The switch is checked only when a config exists and its pushToWeixin value is exactly 1; a
     * missing config or any other value leaves it off.
     */
    public final void bindWeiXinSetting(WeiXinSetting weiXinSetting) {
        if (weiXinSetting.getConfig() == null || weiXinSetting.getConfig().getPushToWeixin() != 1) {
            this.sbOpenWeiXin.setChecked(false);
        } else {
            this.sbOpenWeiXin.setChecked(true);
        }
        // The listener is attached after setChecked, so showing the loaded state does not send a
        // push-setting request; only later user toggles reach setPushToWeixin.
        this.sbOpenWeiXin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setPushToWeixin(isChecked);
            }
        });
    }

    /**
     * Network reads are not allowed on the main thread, so the invite image bytes are downloaded
     * on a new thread and handed to the view afterwards.
     */
    public final void loadQrCodeImage() {
        new Thread() {
            @Override
            public void run() {
                try {
                    byte[] byteArr = HttpUtil2.downloadBytes(classManageInfo.getClsInviteCodeImg());
                    // post runs the Glide load on the UI thread, where the ImageView may be
                    // touched.
                    ivQRCode.post(new Runnable() {
                        public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                        @Override
                        public void run() {
                            NBSRunnableInstrumentation.preRunMethod(this);
                            // Disk and memory caching are off, so each call shows the newly
                            // downloaded bytes rather than an earlier image.
                            Glide.with(ClassManageInfoActivity.this)
                                    .applyDefaultRequestOptions(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE).skipMemoryCache(true))
                                    .load(byteArr)
                                    .into(ivQRCode);
                            NBSRunnableInstrumentation.sufRunMethod(this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Reuses a dialog that exists and is not showing, refreshing only the class id and name, which
     * editClassName may have changed. When no dialog exists or one is already showing, a new
     * dialog is built with the cached code and the course details.
     */
    public final void showQrCodeDialog() {
        if (this.qrDialog != null && !this.qrDialog.isShowing()) {
            this.qrDialog.setClazzId(this.clazz.id);
            this.qrDialog.setClazzName(this.clazz.name);
            this.qrDialog.show();
        } else {
            this.qrDialog = new ClassQrCodeDialog(this);
            this.qrDialog.setQrCode(this.courseQrCode);
            this.qrDialog.setClazzId(this.clazz.id);
            this.qrDialog.setClazzName(this.clazz.name);
            this.qrDialog.setCourse(this.course);
            this.qrDialog.setCourseName(this.course.name);
            this.qrDialog.show();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    /**
     * EventBus delivers this on the main thread because it touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void editClassName(ClazzEditEvent event) {
        String clazzId = event.getClazzId();
        String clazzName = event.getClazzName();
        // Blank names are dropped so the header and dialog never show an empty class name.
        if (StringUtils3.isBlank(clazzName)) {
            return;
        }
        // Only events for this class id apply. The rename changes clazz.name but not
        // classManageInfo or dataChanged, so it does not affect the activity result.
        if (StringUtils3.isEqual(clazzId, this.clazz.id)) {
            this.clazz.name = clazzName;
            this.tvTopClassName.setText(clazzName);
            if (this.qrDialog != null && this.qrDialog.isShowing()) {
                this.qrDialog.setClazzName(this.clazz.name);
            }
        }
    }

    /**
     * Registers with EventBus for editClassName; onDestroy unregisters.
     */
    public final void initData() {
        EventBus.getDefault().register(this);
        this.tvTitle.setText(R.string.class_manager_class_info);
        this.tvEdit.setText(this.classManageInfo.getClazzName());
        this.tvQRCode.setText(this.classManageInfo.getClsInviteCode());

        // Each switch is checked only when its flag equals 1; 0 or any other value shows it off.
        this.sbAllJoin.setChecked(this.classManageInfo.getEnableInvitecode() == 1);
        this.sbLookup.setChecked(this.classManageInfo.getReview() == 1);
        this.sbExitClass.setChecked(this.classManageInfo.getIsretire() == 1);

        // The report button is configured but stays hidden.
        this.btnRight.setVisibility(View.GONE);
        this.btnRight.setText(R.string.class_manager_activity_report);
        this.btnRight.setTextColor(Color.parseColor(""));

        this.tvTopClassName.setText(this.classManageInfo.getClazzName());
        this.tvClassQrcode.setText(this.classManageInfo.getClsInviteCode());
    }

    /**
     * Must run before initData and initListener, which dereference every view found here.
     */
    public final void initView() {
        this.btnLeft = (Button) findViewById(R.id.btnLeft);
        this.btnRight = (Button) findViewById(R.id.btnRight);
        this.tvTitle = (TextView) findViewById(R.id.tvTitle);
        this.tvClassName = (TextView) findViewById(R.id.tvClassName);
        this.tvEdit = (TextView) findViewById(R.id.tvEdit);
        this.tvQRCode = (TextView) findViewById(R.id.tvQRCode);
        this.ivQRCode = (ImageView) findViewById(R.id.ivQRCode);
        this.sbAllJoin = (SwitchButton) findViewById(R.id.sbAllJoin);
        this.sbOpenWeiXin = (SwitchButton) findViewById(R.id.sbOpenWeiXin);
        this.sbLookup = (SwitchButton) findViewById(R.id.sbLookup);
        this.sbExitClass = (SwitchButton) findViewById(R.id.sbExitClass);
        this.pbWait = findViewById(R.id.pbWait);
        // The progress view starts hidden; the update observers show it while a request is
        // loading.
        this.pbWait.setVisibility(View.GONE);
        this.llQrCode = findViewById(R.id.ll_qr_code);
        this.llQrCode.setVisibility(View.GONE); // Hide QR Container

        this.tvTopClassName = (TextView) findViewById(R.id.tvTopClassName);
        this.tvClassQrcode = (TextView) findViewById(R.id.tvClassQrcode);
        this.rlTopContainer = findViewById(R.id.rlTopContainer);
        this.rlTopContainer.setVisibility(View.GONE); // Hide Top Header
    }

    /**
     * Sends the opposite of the current enableInvitecode, e.g. 0 sends 1 and 1 or 2 sends 0, and
     * writes that value back once the request succeeds.
     */
    public final void updateInviteCodeEnabled() {
        final int newEnableInvitecode = this.classManageInfo.getEnableInvitecode() == 0 ? 1 : 0;

        // VerifiedResponseParser receives this activity and the retry callback, and convert parses
        // the body into a CourseBaseResponse.
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,
                        () -> ClassManageInfoActivity.this.retryInviteCodeUpdate()) {
                    @Override public CourseBaseResponse convert(String body) throws IOException {
                        return JsonUtils.fromJsonType(body, new TypeToken<CourseBaseResponse>() {}.getType());
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .intoClassInviteCode(this.clazz.id, newEnableInvitecode)
                .observe(
                        this,
                        new Observer<Resource2<CourseBaseResponse>>() {
                            @Override
                            public void onChanged(
                                    @Nullable Resource2<CourseBaseResponse> response) {
                                // The spinner is shown while loading and hidden on success or
                                // error; on error classManageInfo is left unchanged.
                                if (response.isLoading()) {
                                    pbWait.setVisibility(View.VISIBLE);
                                } else if (response.isSuccess()) {
                                    pbWait.setVisibility(View.GONE);
                                    // The flag is stored as soon as the request succeeds, before
                                    // onInviteCodeUpdated checks isStatus, which is why that
                                    // method does not flip it again.
                                    classManageInfo.setEnableInvitecode(newEnableInvitecode);
                                    onInviteCodeUpdated(response.data);
                                } else if (response.isError()) {
                                    pbWait.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * Requests the opposite of isretire for this course and class; the stored flag is flipped
     * later by onRetireUpdated, and only when the server reports status true.
     */
    public final void updateRetireEnabled() {
        final int newIsretire = this.classManageInfo.getIsretire() == 0 ? 1 : 0;
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,
                        () -> ClassManageInfoActivity.this.retryRetireUpdate()) {
                    // This parser maps the body with Gson directly, while the other two updates go
                    // through JsonUtils with a TypeToken; both produce a CourseBaseResponse.
                    @Override public CourseBaseResponse convert(String body) throws IOException {
                        return GsonHolder.gson().fromJson(body, CourseBaseResponse.class);
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .updateRetire(this.course.id, this.clazz.id, newIsretire)
                .observe(
                        this,
                        new Observer<Resource2<CourseBaseResponse>>() {
                            @Override
                            public void onChanged(
                                    @Nullable Resource2<CourseBaseResponse> response) {
                                if (response.isLoading()) {
                                    pbWait.setVisibility(View.VISIBLE);
                                } else if (response.isSuccess()) {
                                    pbWait.setVisibility(View.GONE);
                                    onRetireUpdated(response.data);
                                } else if (response.isError()) {
                                    pbWait.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * Same request pattern as updateRetireEnabled, for the review flag; onReviewUpdated flips the
     * stored value only on status true.
     */
    public final void updateReviewEnabled() {
        final int newReview = this.classManageInfo.getReview() == 0 ? 1 : 0;
        new HttpClientBuilder()
                .setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this,
                        () -> ClassManageInfoActivity.this.retryReviewUpdate()) {
                    @Override public CourseBaseResponse convert(String body) throws IOException {
                        return JsonUtils.fromJsonType(body, new TypeToken<CourseBaseResponse>() {}.getType());
                    }
                })
                .build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL)
                .create(CourseApi.class)
                .updateReview(this.course.id, this.clazz.id, newReview)
                .observe(
                        this,
                        new Observer<Resource2<CourseBaseResponse>>() {
                            @Override
                            public void onChanged(
                                    @Nullable Resource2<CourseBaseResponse> response) {
                                if (response.isLoading()) {
                                    pbWait.setVisibility(View.VISIBLE);
                                } else if (response.isSuccess()) {
                                    pbWait.setVisibility(View.GONE);
                                    onReviewUpdated(response.data);
                                } else if (response.isError()) {
                                    pbWait.setVisibility(View.GONE);
                                }
                            }
                        });
    }

    /**
     * Sends 1 or 0 with the class id and the current account's puid; the switch is not reverted on
     * failure. A result of 1 shows the server's msg, any other result shows its errorMsg, and a
     * null body shows nothing.
     */
    public final void setPushToWeixin(boolean isOpenWeixinCast) {
        RetrofitProvider.createRetrofitBuilder()
                .build("https://learn-api.example/")
                .create(CourseApi.class)
                .setPushToWeixin(clazz.id, isOpenWeixinCast ? 1 : 0, AccountManager.getInstance().getAccount().getPuid())
                .observe(
                        this,
                        new Observer<Resource2<Data<WeiXinSetting>>>() {
                            @Override
                            public void onChanged(
                                    @Nullable Resource2<Data<WeiXinSetting>> response) {
                                if (response.isLoading()) {
                                } else if (response.isSuccess()) {
                                    Data<WeiXinSetting> data = response.data;
                                    if (data != null) {
                                        if (data.getResult() == 1) {
                                            CxToast.makeText(ClassManageInfoActivity.this,
                                                    data.getMsg()).show();
                                        } else {
                                            CxToast.makeText(ClassManageInfoActivity.this,
                                                    data.getErrorMsg()).show();
                                        }
                                    }
                                } else if (response.isError()) {
                                }
                            }
                        });
    }

    /**
     * Sets a result only when some update was confirmed; otherwise the caller gets the default
     * canceled result with no data.
     */
    @Override
    public void onBackPressed() {
        if (this.dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("classInfo", this.classManageInfo);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Steps run in a fixed order: intent data, views, initial view state, asynchronous channel
     * config load, then listeners.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_info);
        // On missing extras the trace is still closed before returning, so the start and end
        // tracing calls stay paired.
        if (!initIntentData()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        initView();
        initData();
        loadWeiXinSetting();
        initListener();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Unregisters the subscriber that initData registered, so EventBus holds no reference after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Only delegates to the base class; no key is handled here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * These lifecycle overrides only bracket the super calls with tracing hooks and add no
     * behavior of their own.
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
     * Mirrors onBackPressed so a swipe-close returns the same result before the base class closes
     * the screen.
     */
    @Override
    public void onSwipeToCloseBefore() {
        if (this.dataChanged) {
            Intent intent = new Intent();
            intent.putExtra("classInfo", this.classManageInfo);
            setResult(Activity.RESULT_OK, intent);
        }
        super.onSwipeToCloseBefore();
    }

    /**
     * Opens CreateClassActivity for a rename with the course id, class id, current name and a
     * title, under REQUEST_EDIT_CLASS_NAME.
     */
    public final void openEditClassName(String imageUrl) {
        Intent intent = new Intent(this, CreateClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseid", this.course.id);
        bundle.putString("clazzid", this.clazz.id);
        bundle.putString("clazzname", this.clazz.name);
        bundle.putString("title", getString(R.string.teacher_class_name));
        intent.putExtras(bundle);
        startActivityForResult(intent, REQUEST_EDIT_CLASS_NAME);
    }

    /**
     * Fetches the class config and calls bindWeiXinSetting only when both the body and its setting
     * are non-null, so the channel switch stays in its layout state until then.
     */
    public final void loadWeiXinSetting() {
        RetrofitProvider.createRetrofitBuilder()
                .build("https://learn-api.example/")
                .create(CourseApi.class)
                .getClassConfig(this.clazz.id)
                .observe(
                        this,
                        new Observer<Resource2<Data<WeiXinSetting>>>() {
                            @Override
                            public void onChanged(
                                    @Nullable Resource2<Data<WeiXinSetting>> response) {
                                if (response.isLoading()) {
                                } else if (response.isSuccess()) {
                                    Data<WeiXinSetting> data = response.data;
                                    if (data != null) {
                                        WeiXinSetting weiXinSetting = data.getData();
                                        if (weiXinSetting != null) {
                                            bindWeiXinSetting(weiXinSetting);
                                        }
                                    }
                                } else if (response.isError()) {
                                }
                            }
                        });
    }

    /**
     * Builds the activity report URL from the class id, the current account's puid and the course
     * id, and opens it in the tool web view.
     */
    public final void openActivityReport() {
        String stringExtra;
        String puid = AccountManager.getInstance().getAccount().getPuid();

        stringExtra = ApiUrls.ktListUrl(this.clazz.id, puid, this.course.id);
        MoocActionManager.getInstance().openToolWeb(this, "", 2, stringExtra);
    }

    /**
     * Wraps the invite-code image URL in a one-item list and opens the viewer at index 0.
     */
    public final void previewQrCodeImage() {
        List<TopicImage> images = new ArrayList<>();
        TopicImage topicImage = new TopicImage();
        topicImage.setImgUrl(this.classManageInfo.getClsInviteCodeImg());
        images.add(topicImage);
        TopicImageViewerActivity.openFromContextNoFlag(this, images, 0, false);
    }

    /**
     * Caches the code before showing the dialog, since showQrCodeDialog reads courseQrCode.
     */
    public final void onQrCodeLoaded(CourseQrCode courseQrCode) {
        this.courseQrCode = courseQrCode;
        showQrCodeDialog();
    }

    /**
     * On status true, marks data changed and flips isretire (0 becomes 1, any other value becomes
     * 0), matching the value updateRetireEnabled sent. Otherwise it shows the server's message and
     * leaves the flag unchanged.
     */
    public final void onRetireUpdated(CourseBaseResponse courseBaseResponse) {
        if (courseBaseResponse.isStatus()) {
            this.dataChanged = true;
            this.classManageInfo.setIsretire(this.classManageInfo.getIsretire() != 0 ? 0 : 1);
            CxToast.makeText(this, "").show();
            return;
        }
        CxToast.makeText(this, courseBaseResponse.getMsg()).show();
    }

    /**
     * Same handling as onRetireUpdated, applied to the review flag.
     */
    public final void onReviewUpdated(CourseBaseResponse courseBaseResponse) {
        if (courseBaseResponse.isStatus()) {
            this.dataChanged = true;
            this.classManageInfo.setReview(this.classManageInfo.getReview() != 0 ? 0 : 1);
            CxToast.makeText(this, "").show();
            return;
        }
        CxToast.makeText(this, courseBaseResponse.getMsg()).show();
    }

    /**
     * Does not touch enableInvitecode, because updateInviteCodeEnabled already stored the new
     * value before calling here; status true only marks data changed.
     */
    public final void onInviteCodeUpdated(CourseBaseResponse courseBaseResponse) {
        if (courseBaseResponse.isStatus()) {
            this.dataChanged = true;
            CxToast.makeText(this, "").show();
        } else {
            CxToast.makeText(this, courseBaseResponse.getMsg()).show();
        }
    }
}
