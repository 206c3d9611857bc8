/*
 * Shows a group's invite code, QR code and invite expiry, and lets the user change the expiry,
 * save a rendered snapshot to the gallery, share the group or move on to its topic list. onCreate
 * reads a Params extra, binds the views, sets up the toolbar and, when Params carried a group,
 * starts loadGroupInfo. loadGroupInfo observes GroupModel's LiveData and replaces the shared group
 * field with the server copy, which later share and expiry actions then use. Expiry changes go
 * through TopicDetailViewModel and re-render only the date line. Gallery saving first asks for
 * storage permission, then draws saveView into a bitmap on a background job.
 */
package com.elnoren.mobile.group.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.android.common.utils.DateUtils;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.forward.ForwardAttachmentFactory;
import com.elnoren.mobile.forward.SourceData;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.TopicReplyOrder;
import com.elnoren.mobile.group.branch.GroupUtils;
import com.elnoren.mobile.group.viewmodel.GroupModel;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.elnoren.mobile.group.widget.MenuPopup;
import com.gartetor.to.TData;
import com.gartetor.util.ImageLoader2;
import com.gartetor.widget.CircleImageView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.cloudlog.GroupTrackEvents;
import app.media.MediaStoreUtils;
import permission.PermissionRequester;
import permission.PermissionResult;
import app.net2.Resource2;
import task.BackgroundWork;
import task.JobFactory;
import task.TaskCallback;
import app.book.ThrottleGate;

@NBSInstrumented
public class CreateNewGroupCompleteActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tag passed to every LogFacade debug call in this activity, so log lines carry the runtime
     * class's simple name.
     */
    public final String logTag = getClass().getSimpleName();


    /**
     * Intent extra key shared by start and putParams, and read back in onCreate.
     */
    public static final String EXTRA_PARAMS = "params";


    public GroupModel groupModel;
    public TopicDetailViewModel topicDetailViewModel;

    public CToolbar toolbar;
    public View waitView;
    public TextView inviteCodeText;
    public ImageView qrCodeImage;
    public TextView effectiveTimeText;
    public TextView reviseText;
    public Button saveAlbumButton;
    public Button quitButton;
    public View bottomTimeLayout;
    public View saveView;
    public CircleImageView groupLogoImage;
    public TextView groupNameText;
    public ImageView qrCodeImage2;
    public TextView reloadQrText;


    /**
     * Starts as the group from Params and is replaced by the server copy on a successful load, so
     * it can become null if the response carries no data; shareGroup and showExpireOptions then
     * return early.
     */
    public Group group;

    public Params params;
    public NBSTraceUnit traceUnit;
    /**
     * The left action is hidden in init, so in practice only the right (share) action reaches this
     * listener.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View v) {
            if (v == CreateNewGroupCompleteActivity.this.toolbar.getLeftAction()) {
                onBackPressed();
            } else if (v == CreateNewGroupCompleteActivity.this.toolbar.getRightAction()) {
                // A tap for which ThrottleGate reports throttling within the 500 ms window is
                // dropped, so repeated taps do not open the forward screen several times.
                if (ThrottleGate.isThrottled(500L)) {

                } else {
                    shareGroup();
                }
            }
        }
    };

    /**
     * Launches for a result so the caller learns when this screen closes; the Params travel as a
     * Parcelable extra under EXTRA_PARAMS.
     */
    public static void start(Activity context, Params params, int requestCode) {
        Intent intent = new Intent(context, CreateNewGroupCompleteActivity.class);
        intent.putExtra(EXTRA_PARAMS, params);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate, and activityCreateEndIns at the end of the method
        // closes the create measurement.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_newgroupcomplete);
        groupModel = new ViewModelProvider(this).get(GroupModel.class);
        // initView must run before init, because init dereferences the toolbar that initView
        // assigns.
        initView();
        // Params are read before init because init takes the toolbar title from params.groupName.
        params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        if (params != null) {
            this.group = params.group;

        }
        // Obtained here so it exists before the user can open the expiry popup.
        topicDetailViewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        init();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void init() {
        // Falls back to a fixed title when no Params arrived or the name is empty.
        if (params == null || TextUtils.isEmpty(params.groupName)) {
            toolbar.getTitleView().setText("设置");
        } else {
            toolbar.getTitleView().setText(params.groupName);
        }


        // Hiding the left action leaves the system back key as the way back.
        toolbar.getLeftAction().setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.setOnActionClickListener(actionClickListener);
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(R.mipmap.public_ic_share_blue_24dp, 0, 0, 0);


        setShareEnabled(true);
    }

    public final void initData() {
        // loadGroupInfo dereferences group, so nothing is requested when Params had no group.
        if (group != null) {
            loadGroupInfo();
        }
    }

    public final void initView() {
        toolbar = findViewById(R.id.title_bar);
        waitView = findViewById(R.id.pbWait);
        inviteCodeText = findViewById(R.id.tvInvitCode);
        qrCodeImage = findViewById(R.id.ivQRCode);
        effectiveTimeText = findViewById(R.id.tv_effectiveTime);
        reviseText = findViewById(R.id.tv_revised_);
        reviseText.setOnClickListener(this);
        saveAlbumButton = findViewById(R.id.btn_save_album);
        saveAlbumButton.setOnClickListener(this);
        quitButton = findViewById(R.id.btnQuit);
        quitButton.setOnClickListener(this);
        bottomTimeLayout = findViewById(R.id.ll_buttom_time);
        bottomTimeLayout.setVisibility(View.VISIBLE);
        saveView = findViewById(R.id.rl_save_vew);
        groupLogoImage = findViewById(R.id.iv_group2);
        groupNameText = findViewById(R.id.tv_g_name2);

        qrCodeImage2 = findViewById(R.id.ivQRCode_2);
        reloadQrText = findViewById(R.id.tvReloadQRCode);
        reloadQrText.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket every branch of the click handling.
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btn_save_album) {
            requestSavePermission();
        } else if (id == R.id.btnQuit) {
            // Opens the topic list for the current group and finishes this screen, so back does
            // not return here.
            startActivity(GroupUtils.createTopicListIntentForGroup(this, group));
            finish();
        } else if (id == R.id.tv_revised_) {
            showExpireOptions();
        } else if (id == R.id.tvReloadQRCode) {
            // Retry path: reloadQrText is made visible only by the error branch of loadGroupInfo.
            loadGroupInfo();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Builds a three-item popup; each item's setType value matches the index it stores in
     * replyOrder, so the option chosen last is drawn selected the next time the popup opens.
     */
    public final void showExpireOptions() {
        if (group == null) {
            return;
        }
        MenuPopup menuPopup = new MenuPopup();
        menuPopup.setShowLine(1);
        menuPopup.setSelectedType(replyOrder.getOrders());
        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_qrcode_modification_time90;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(1);
                replyOrder.setOrders(0);
                // The new expiry is measured from the group's server-supplied current time rather
                // than the device clock; for example, 90 days adds 7,776,000,000 ms.
                long expireTime = (group.getNowTime()) + daysToMillis(90);
                requestExpireTime(group, expireTime);
            }
        }).setType(0)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_qrcode_modification_time180;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(2);
                replyOrder.setOrders(1);
                long expireTime = (group.getNowTime()) + daysToMillis(180);
                requestExpireTime(group, expireTime);
            }
        }).setType(1)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));

        menuPopup.addItem(new MenuPopup.MenuItem2() {
            @Override
            public int getTitleRes() {
                return R.string.topic_list_qrcode_modification_time365;
            }

            @Override
            public void onSelect(int id, int type) {
                GroupTrackEvents.trackTopicSort(3);
                replyOrder.setOrders(2);
                long expireTime = (group.getNowTime()) + daysToMillis(365);
                requestExpireTime(group, expireTime);
            }
        }).setType(2)
                .setNormalColor(getResources().getColor(R.color.color_333333))
                .setSelectedColor(getResources().getColor(R.color.elnoren_blue));


        menuPopup.show(this, toolbar);
    }

    /**
     * The cast to long comes before the multiplication because 365 days is 31,536,000,000 ms, far
     * above the int maximum of 2,147,483,647, which an int product would overflow.
     */
    public final long daysToMillis(int days) {
        return (long) days * 24 * 60 * 60 * 1000;
    }

    public final void requestExpireTime(Group groupInfo, long expireTime) {
        // The request carries the group's bbsid and the absolute expiry in epoch milliseconds,
        // sent as a decimal string.
        Map map = new HashMap<>();
        map.put("bbsid", groupInfo.getBbsid());
        map.put("expireTime", "" + expireTime);
        waitView.setVisibility(View.VISIBLE);
        topicDetailViewModel.reportTopic(map).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> response) {
                waitView.setVisibility(View.GONE);
                // Only a result of 1 updates the date text; any other result just hides the
                // spinner and leaves the old date shown.
                if (response.getResult() == 1) {
                    String formatB = "";
                    // The year is only shown for dates outside the current year
                    if (!DateUtils.isThisTime(new Date(expireTime), "yyyy")) {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                        formatB = sdf.format(new Date(expireTime));
                    } else {
                        SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                        formatB = sdf.format(new Date(expireTime));
                    }
                    effectiveTimeText.setVisibility(View.VISIBLE);
                    effectiveTimeText.setText(getString(R.string.invitation_code_valid_before, formatB));
                }
            }
        });
    }

    /**
     * Remembers the index of the last chosen expiry option for the life of this activity instance;
     * showExpireOptions reads it to mark the selected item.
     */
    public TopicReplyOrder replyOrder = new TopicReplyOrder();


    /**
     * Each permission result is handed to onStoragePermissionResult, which saves on a grant.
     */
    public final void requestSavePermission() {
        new PermissionRequester(this).requestEach(
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(result -> onStoragePermissionResult(result));
    }

    /**
     * Both denial branches act the same way: they show a failure toast and leave the screen.
     */
    private void onStoragePermissionResult(PermissionResult result) throws Exception {
        if (result.granted) {
            saveQrImage();
        } else if (result.shouldShowRationale) {
            CxToast.makeText(this, R.string.public_permission_external_storage_failed).show();
            onBackPressed();
        } else {
            CxToast.makeText(this, R.string.public_permission_external_storage_failed).show();
            onBackPressed();
        }
    }

    /**
     * Draws the view at its current laid-out size; if the width or height is still zero,
     * Bitmap.createBitmap throws, and saveQrImage catches that and reports a failed save.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Source type 7 is passed through as given to the forward flow together with the current
     * group.
     */
    public final void shareGroup() {
        if (group == null) {
            return;
        }
        SourceData sourceData = new SourceData();
        sourceData.setSourceType(7);
        sourceData.setGroup(group);
        ForwardAttachmentFactory.startForwardSingle(this, sourceData);
    }

    /**
     * Toggles both the enabled state and the text color of the right toolbar action so that they
     * always agree.
     */
    public final void setShareEnabled(boolean isUpload) {
        if (isUpload) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        }
    }


    /**
     * Handles the three Resource2 states: loading shows the spinner, success hides it and fills
     * the views when the payload result is 1, and error hides it, logs the message and offers the
     * reload text. The 256 is passed through unchanged.
     */
    public final void loadGroupInfo() {
        // This local empty map shadows the params field inside this method.
        HashMap<String, Object> params = new HashMap<String, Object>();

        groupModel.loadGroup(group.getBbsid(), group.getId(), 256, params).observe(this,
                new Observer<Resource2<TData<Group>>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<TData<Group>> response) {
                        if (response.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            if (response.data != null) {
                                if (response.data.getResult() == 1) {
                                    LogFacade.createWriter().logger().d(logTag, "getGroupInfo getResult = 1");
                                    // The server copy replaces the field before the views are
                                    // filled, so later shares and expiry changes use the fresh
                                    // invite data.
                                    group = response.data.getData();
                                    if (group != null) {
                                        inviteCodeText.setText(group.getInviteCode());
                                        String QrCodeUrl = group.getQrcode_img();
                                        LogFacade.createWriter().logger().d(logTag, QrCodeUrl);
                                        // The same QR URL is loaded into both qrCodeImage and
                                        // qrCodeImage2; the second image gets the default
                                        // head-portrait placeholder, like the logo.
                                        ImageLoader2.loadImage(CreateNewGroupCompleteActivity.this, QrCodeUrl,
                                                qrCodeImage);
                                        String formatB = "";
                                        // The year is only shown for dates outside the current year
                                        if (!DateUtils.isThisTime(new Date((group.getExpireTime())), "yyyy")) {
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
                                            formatB = sdf.format(new Date((group.getExpireTime())));
                                        } else {
                                            SimpleDateFormat sdf = new SimpleDateFormat("MM月dd日", Locale.getDefault());
                                            formatB = sdf.format(new Date((group.getExpireTime())));
                                        }
                                        effectiveTimeText.setVisibility(View.VISIBLE);
                                        effectiveTimeText.setText(getString(R.string.invitation_code_valid_before, formatB));

                                        ImageLoader2.loadImage(CreateNewGroupCompleteActivity.this, group.getLogo(), groupLogoImage,
                                                com.gartetor.R.drawable.icon_user_head_portrait);
                                        // Concatenating with an empty string shows a null name as
                                        // the text "null" instead of failing.
                                        groupNameText.setText("" + group.getName());

                                        ImageLoader2.loadImage(CreateNewGroupCompleteActivity.this, QrCodeUrl, qrCodeImage2,
                                                com.gartetor.R.drawable.icon_user_head_portrait);
                                    }


                                }
                            }
                            LogFacade.createWriter().logger().d(logTag, "getGroupInfo isSuccessful");
                        } else if (response.isError()) {
                            waitView.setVisibility(View.GONE);
                            LogFacade.createWriter().logger().d(logTag,
                                    response.throwable.getMessage());
                            reloadQrText.setVisibility(View.VISIBLE);
                        } else if (response.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * Renders saveView to a bitmap and writes it through MediaStoreUtils in a background job; any
     * exception in either step becomes a false result instead of propagating.
     */
    public final void saveQrImage() {
        JobFactory.createBatchJob().submit(new BackgroundWork<Boolean>() {
            @Override
            public Boolean doInBackground() {
                try {
                    // saveView is drawn at its current on-screen size, so the saved image matches
                    // what the user sees.
                    Bitmap bitmap = createViewBitmap(saveView);
                    MediaStoreUtils.saveBitmap(CreateNewGroupCompleteActivity.this, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
                return true;
            }
        }).enqueueWithLifecycle(this, new TaskCallback<Boolean>() {
            @Override
            public void onComplete(Boolean aBoolean) {
                // A false result, like onError, shows a failure message.
                if (aBoolean) {
                    CxToast.makeText(CreateNewGroupCompleteActivity.this, getString(R.string.preview_image_save)).show();
                } else {
                    CxToast.makeText(CreateNewGroupCompleteActivity.this, getString(R.string.save_gallery_failed)).show();
                }
            }

            @Override
            public void onError(Throwable throwable) {
                CxToast.makeText(CreateNewGroupCompleteActivity.this, getString(R.string.save_gallery_failed)).show();
            }
        });
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch event goes to the gesture instrumentation before normal dispatch, and the
        // return value comes from super unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The begin and end calls bracket super so that the instrumentation measures only the
        // framework's restart work.
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        // Same bracketing as onRestart, measuring the framework's resume work.
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        // The state monitor learns of the start before super runs, and the end call follows it.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The monitor learns of the stop before the framework stops the activity.
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Places the caret after the last character, but only when the text is a Spannable, which
     * Selection.setSelection needs.
     */
    public void moveCursorToEnd(EditText editText) {
        Editable editable = editText.getText();
        if (editable instanceof Spannable) {
            Selection.setSelection(editable, editable.length());
        }
    }

    /**
     * Lets callers that build their own Intent attach Params under the same key that onCreate
     * reads.
     */
    public static void putParams(Intent intent, Params params) {
        intent.putExtra(EXTRA_PARAMS, params);
    }

    public final void doNothing() {

    }

    /**
     * Parcelable bundle of launch arguments: the group to show, a from value stored as given, and
     * a display name used for the toolbar title.
     */
    public static class Params implements Parcelable {
        public Group group;
        public int from;
        public String groupName;

        public Params() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order (group, then from, then name) must match the read order in
            // readFromParcel and the Parcel constructor, or the fields will be read back into the
            // wrong places.
            dest.writeParcelable(this.group, flags);
            dest.writeInt(this.from);
            dest.writeString(this.groupName);
        }

        public void readFromParcel(Parcel source) {
            // Group's class loader is needed so that the nested Parcelable can be rebuilt.
            this.group = source.readParcelable(Group.class.getClassLoader());
            this.from = source.readInt();
            this.groupName = source.readString();
        }

        public Params(Parcel in) {
            this.group = in.readParcelable(Group.class.getClassLoader());
            this.from = in.readInt();
            this.groupName = in.readString();
        }

        /**
         * Required by Parcelable; getParcelableExtra in onCreate uses it to rebuild Params through
         * the Parcel constructor.
         */
        public static final Creator<Params> CREATOR = new Creator<Params>() {
            @Override
            public Params createFromParcel(Parcel source) {
                return new Params(source);
            }

            @Override
            public Params[] newArray(int size) {
                return new Params[size];
            }
        };
    }
}
