/*
 * Shows a group's permission switches as sixteen checkboxes, loads their stored values from the
 * server and sends the edited set back. onCreate binds the views and reads the group and puid from
 * the launch extras. loadAuthority then asks the view model for the stored authority JSON and
 * ticks each box whose flag is 1. Tapping a row flips its box, and the second left toolbar action
 * checks or clears every box; both paths end in updateSelectAllButton, which keeps that action's
 * label in step. The right action runs saveAuthority, which builds a JSON object of the checked
 * flags, and submitAuthority posts it and closes the screen on success.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.book.ThrottleGate;
import app.content.GsonHolder;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.bean.AuthorityKeyBean;
import com.elnoren.mobile.group.bean.GroupAuthorityBean;
import com.elnoren.mobile.group.bean.TGroupAuthority;
import com.elnoren.mobile.group.viewmodel.TopicDetailViewModel;
import com.gartetor.to.TData;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 权限设置
 */
@NBSInstrumented
public class GroupManagePowerAllotActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key that putParams writes a Params under; onCreate reads the extra back with
     * this same key.
     */
    public static final String EXTRA_PARAMS = "params";
    /**
     * Parcelable carrier of a group and an int, always written and read in the order group then
     * int. A new field must go in at the same position in writeToParcel, the Parcel constructor
     * and readFromParcel, or every later value is read from the wrong place.
     */
    public static class Params implements Parcelable {
        public Group group;
        public int from;

        @Override
        public int describeContents() {
            // No file descriptors are held, so no content flag bits are reported.
            return 0;
        }

        /**
         * Refills an existing instance, reading fields in the same group-then-int order that
         * writeToParcel writes them.
         */
        public void readFromParcel(Parcel source) {
            group = source.readParcelable(Group.class.getClassLoader());
            from = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The group goes first with the caller's flags, followed by the int, matching both
            // readers below.
            dest.writeParcelable(this.group, flags);
            dest.writeInt(this.from);
        }

        public Params() {
        }

        public Params(Parcel in) {
            // Group's class loader is passed so the nested parcelable can be rebuilt from the
            // parcel.
            this.group = in.readParcelable(Group.class.getClassLoader());
            this.from = in.readInt();
        }

        /**
         * Static CREATOR that Android looks up by name to rebuild Params instances from a Parcel
         * and to allocate arrays of them.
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

    /**
     * Title bar whose left action goes back, whose second left action toggles select-all and whose
     * right action saves.
     */
    public CToolbar toolbar;
    /**
     * Wait indicator shown while a load or submit request is running and hidden when its observer
     * fires.
     */
    public View progressBar;
    /**
     * Supplies the LiveData for both loading and submitting; obtained through ViewModelProvider,
     * so it is scoped to this activity.
     */
    public TopicDetailViewModel viewModel;

    /**
     * Taken from the "groupInfo" extra. When it is null, loadAuthority and saveAuthority both
     * return without sending anything.
     */
    public Group group;
    /**
     * Sent as "puid" with both requests; it is "" when the extras lack it.
     */
    public String puid;
    public NBSTraceUnit traceUnit;

    /**
     * Each box mirrors one permission flag. initView makes every box unclickable, so only the row
     * listener in onClick changes a box.
     */
    public CheckBox barcodeCheckBox;           //二维码
    public CheckBox onlyMgrDeleteTopicCheckBox;//仅管理员可删除
    public CheckBox lockAddCheckBox;           // 锁定加入圈子
    public CheckBox onlyManagerReplyCheckBox;  //仅管理员可回复
    public CheckBox onlyMgrScoreCheckBox;      //仅管理员可评分
    public CheckBox memberShowRankCheckBox;    //组员显示积分
    public CheckBox modifyExposeCheckBox;      //申请修改资料需要审核
    public CheckBox topicNeedCheckBox;         //组员发言需要审批
    public CheckBox signbanCheckBox;           //浏览方式
    public CheckBox needDelReasonCheckBox;     //删除原因
    public CheckBox speechCheckBox;            //发言人设置
    public CheckBox circleCloudButtonCheckBox;  //圈子云按钮
    public CheckBox circleChatButtonCheckBox;   //圈子聊天组按钮
    public CheckBox groupSquareCheckBox;       //设为公开
    public CheckBox onlyMgrShareTopicCheckBox; //仅管理员可转发
    public CheckBox replyNeedCheckBox;         //回复需要审批

    /**
     * Tappable rows; each is mapped by view id in onClick to the checkbox it flips.
     */
    public View qrCodeSwitchRow;       //二维码
    public View lockAddRow;            //锁定加入圈子
    public View onlyMgrDeleteTopicRow; //仅管理员可删除
    public View onlyMgrShareTopicRow;  //仅管理员可转发
    public View onlyManagerReplyRow;   //仅管理员可回复
    public View onlyMgrScoreRow;       //仅管理员可评分
    public View memberShowRankRow;     //组员显示积分
    public View modifyExposeRow;       //申请修改资料需要审核
    public View topicNeedCheckRow;     //组员发言需要审批
    public View signbanRow;            //浏览方式
    public View replyNeedCheckRow;     //回复需要审批
    public View needDelReasonRow;      //删除原因
    public View speechRow;             //发言人设置
    public View circleCloudButtonRow;  //圈子云按钮
    public View circleChatButtonRow;   //聊天组按钮
    public View groupSquareRow;        //设为公开

    /**
     * Works out which toolbar action was tapped by comparing the view against each action the
     * toolbar exposes.
     */
    public CToolbar.OnActionClickListener actionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar _toolbar, View action) {
            if (action == toolbar.getLeftAction()) {
                onBackPressed();
            } else if (action == toolbar.getRightAction()) {
                // When the throttle gate reports a hit for the 1000 ms window, the tap is dropped
                // before the button is disabled or anything is sent.
                if (ThrottleGate.isThrottled(1000L)) return;
                // Disabled before saving so a second tap cannot send a second request.
                // submitAuthority enables it again only when the request fails.
                toolbar.getRightAction().setEnabled(false);
                saveAuthority();
            } else if (action == toolbar.getLeftAction2()) {
                // Argument 0 means toggle: updateSelectAllButton checks every box unless all are
                // already checked, in which case it clears them.
                updateSelectAllButton(0);
            }
        }
    };

    /**
     * Starts this screen for a result. The bundle's entries are copied into the intent, so the
     * caller supplies "groupInfo" and "puid" through it.
     */
    public static void launchForResult(Activity context, Bundle bundle, int request) {
        Intent intent = new Intent(context, GroupManagePowerAllotActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            // Android needs FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
            // is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivityForResult(intent, request);
    }

    /**
     * Same as launchForResult but returns no result, and it accepts any Context, such as an
     * application context.
     */
    public static void launch(Context context, Bundle bundle) {
        Intent intent = new Intent(context, GroupManagePowerAllotActivity.class);
        intent.putExtras(bundle);
        if (!Activity.class.isInstance(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Lets a caller attach a Params to an intent it is building, under EXTRA_PARAMS.
     */
    public static void putParams(Intent intent, Params params) {
        intent.putExtra(EXTRA_PARAMS, params);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured;
        // activityCreateEndIns at the end of onCreate closes the span.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile_permission_setting);

        // Must run before init and initData, which use the toolbar, the wait indicator and the
        // checkboxes that this lookup assigns.
        initView();
        Params params = getIntent().getParcelableExtra(EXTRA_PARAMS);
        // The view model has to exist before initData, because loadAuthority calls it straight
        // away.
        viewModel = new ViewModelProvider(this).get(TopicDetailViewModel.class);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // When the bundle is missing, group stays null and puid stays unset, and no request is
            // made later.
            group = bundle.getParcelable("groupInfo");
            puid = bundle.getString("puid", "");
        }
        // init wires the toolbar and row listeners first; initData then starts the load, whose
        // result fills in the boxes.
        init();
        initData();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Binds the toolbar, the wait indicator and each row/checkbox pair. Some rows and boxes are
     * found in interleaved order, but each field receives the view that onClick pairs it with.
     */
    public final void initView() {
        toolbar = findViewById(R.id.title_bar);
        progressBar = findViewById(R.id.pbWait);

        qrCodeSwitchRow = findViewById(R.id.rlQRCodeSwitch);  //二维码
        barcodeCheckBox = findViewById(R.id.cb_selector1);
        // Making the box unclickable sends taps through to its row, so every toggle goes through
        // onClick and updates the select-all label.
        barcodeCheckBox.setClickable(false);

        lockAddRow = findViewById(R.id.rlAdminBan);
        onlyMgrDeleteTopicCheckBox = findViewById(R.id.cb_selector);
        onlyMgrDeleteTopicCheckBox.setClickable(false);

        onlyMgrDeleteTopicRow = findViewById(R.id.rlAdminBan_delect);
        lockAddCheckBox = findViewById(R.id.cb_selector2);
        lockAddCheckBox.setClickable(false);

        onlyManagerReplyRow = findViewById(R.id.rlAdminBanComments);
        onlyManagerReplyCheckBox = findViewById(R.id.cb_selector3);
        onlyManagerReplyCheckBox.setClickable(false);

        onlyMgrScoreRow = findViewById(R.id.rlAdminBan_pf);
        onlyMgrScoreCheckBox = findViewById(R.id.cb_selector4);
        onlyMgrScoreCheckBox.setClickable(false);

        memberShowRankRow = findViewById(R.id.rlCheckTopic_statistics);
        memberShowRankCheckBox = findViewById(R.id.cb_selector5);
        memberShowRankCheckBox.setClickable(false);

        modifyExposeRow = findViewById(R.id.rlValidate);
        modifyExposeCheckBox = findViewById(R.id.cb_selector6);
        modifyExposeCheckBox.setClickable(false);

        topicNeedCheckRow = findViewById(R.id.rlCheckTopic);
        topicNeedCheckBox = findViewById(R.id.cb_selector7);
        topicNeedCheckBox.setClickable(false);

        signbanRow = findViewById(R.id.rlCheckTopic_browseMode);
        needDelReasonRow = findViewById(R.id.rl_manage_delete_cause);
        speechRow = findViewById(R.id.rl_speakers_set);
        signbanCheckBox = findViewById(R.id.cb_selector8);
        signbanCheckBox.setClickable(false);
        needDelReasonCheckBox = findViewById(R.id.cb_selector9);
        needDelReasonCheckBox.setClickable(false);
        speechCheckBox = findViewById(R.id.cb_selector10);
        speechCheckBox.setClickable(false);

        circleCloudButtonRow = findViewById(R.id.rl_group_cloudstorage);
        circleChatButtonRow = findViewById(R.id.rl_group_groupchat);
        groupSquareRow = findViewById(R.id.rlPublic);
        circleCloudButtonCheckBox = findViewById(R.id.cb_selector11);
        circleCloudButtonCheckBox.setClickable(false);
        circleChatButtonCheckBox = findViewById(R.id.cb_selector12);
        circleChatButtonCheckBox.setClickable(false);
        groupSquareCheckBox = findViewById(R.id.cb_selector13);
        groupSquareCheckBox.setClickable(false);
        onlyMgrShareTopicCheckBox = findViewById(R.id.cb_selector16);
        onlyMgrShareTopicCheckBox.setClickable(false);
        onlyMgrShareTopicRow = findViewById(R.id.rlAdminBan_share);
        replyNeedCheckBox = findViewById(R.id.cb_selector17);
        replyNeedCheckBox.setClickable(false);
        replyNeedCheckRow = findViewById(R.id.rlCheckTopic_pl);
    }

    /**
     * Sets the title, shows the right action as the confirm button and the second left action with
     * the select-all label. It then enables the right action in blue and attaches the row
     * listeners.
     */
    public final void init() {
        toolbar.getTitleView().setText(getString(R.string.manage_permission_settings));
        toolbar.getRightAction().setVisibility(View.VISIBLE);
        toolbar.getRightAction().setText(getResources().getString(R.string.ok_button));
        toolbar.getLeftAction2().setVisibility(View.VISIBLE);
        toolbar.getLeftAction2().setText(getResources().getString(R.string.grouplist_SelectAll));
        toolbar.setOnActionClickListener(actionClickListener);
        setRightActionEnabled(true);
        setRowClickListeners();
    }

    public final void initData() {
        loadAuthority();
    }

    /**
     * Requests the stored authority for this puid and bbsid. The observer runs on the main thread
     * when the LiveData delivers a value while this activity is at least started.
     */
    public final void loadAuthority() {
        if (group == null) {
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> map = new HashMap<>();
        map.put("puid", puid);
        map.put("bbsid", group.getBbsid());
        viewModel.loadGroupAuthority(map).observe(this, new Observer<TData<TGroupAuthority<GroupAuthorityBean>>>() {
            @Override
            public void onChanged(@Nullable TData<TGroupAuthority<GroupAuthorityBean>> tData) {
                progressBar.setVisibility(View.GONE);
                // A result of 1 counts as success. Each nested null or empty check below ends the
                // handling silently, leaving all boxes untouched.
                if (tData != null && tData.getResult() == 1) {
                    if (tData.getData() != null) {
                        GroupAuthorityBean list = tData.getData().getList();
                        if (list != null) {
                            String authority = list.getAuthority();
                            if (!TextUtils.isEmpty(authority)) {
                                // The authority field is itself a JSON string, which Gson parses
                                // into AuthorityKeyBean so that each flag can be read as an int.
                                AuthorityKeyBean keyBean = GsonHolder.gson().fromJson(authority, AuthorityKeyBean.class);
                                if (keyBean != null) {
                                    // Only the value 1 ticks a box. Any other value leaves the box
                                    // in whatever state it already had, and nothing in this method
                                    // unchecks a box.
                                    if (keyBean.getShowBarcode() == 1) {
                                        barcodeCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowLockAddSet() == 1) {
                                        lockAddCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowOnlyMgrDeleteTopicSet() == 1) {
                                        onlyMgrDeleteTopicCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowOnlyManagerReplySet() == 1) {
                                        onlyManagerReplyCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getOnlyMgrScoreSet() == 1) {
                                        onlyMgrScoreCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getMemberShowRankSet() == 1) {
                                        memberShowRankCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getModifyExpose() == 1) {
                                        modifyExposeCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowTopicNeedCheck() == 1) {
                                        topicNeedCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowSignbanSet() == 1) {
                                        signbanCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowNeedDelReasonSet() == 1) {
                                        needDelReasonCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowSpeechSet() == 1) {
                                        speechCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getIsShowCircleCloudButton() == 1) {
                                        circleCloudButtonCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getIsShowCircleChatButton() == 1) {
                                        circleChatButtonCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowGroupSquareSet() == 1) {
                                        groupSquareCheckBox.setChecked(true);
                                    }
                                    keyBean.getModifyShowPic();
                                    if (keyBean.getShowOnlyMgrShareTopicSet() == 1) {
                                        onlyMgrShareTopicCheckBox.setChecked(true);
                                    }
                                    if (keyBean.getShowReplyNeedCheck() == 1) {
                                        replyNeedCheckBox.setChecked(true);
                                    }
                                    // Argument 1 only refreshes the label. For example, if all
                                    // sixteen flags came back as 1 the label becomes cancel-all;
                                    // if even one was not 1 it stays select-all.
                                    updateSelectAllButton(1);
                                }
                            }
                        }
                    }
                } else if (tData != null && !TextUtils.isEmpty(tData.getErrorMsg())) {
                    // A failed result with a non-empty error message is shown as a toast. A null
                    // result or an empty message only hides the wait indicator.
                    CxToast.makeText(GroupManagePowerAllotActivity.this, tData.getErrorMsg()).show();
                }
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The touch event is first passed to the gesture instrumentation and then dispatched as
        // usual.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        // The restart is bracketed by instrumentation calls, with the begin call before super and
        // the end call after it.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStart() {
        // The application state monitor is told of the start before super.onStart;
        // activityStartEndIns closes the measurement afterwards.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        // The stop is reported to the state monitor before the normal stop handling runs.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    @Override
    public void onResume() {
        // The resume is bracketed the same way as restart: begin before super, end after.
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the enabled state of the confirm action together with its colour: blue when enabled,
     * grey when disabled. The action listener and submitAuthority change only the enabled state,
     * not this colour.
     */
    public final void setRightActionEnabled(boolean enabled) {
        if (enabled) {
            toolbar.getRightAction().setEnabled(true);
            toolbar.getRightAction().setTextColor(getResources().getColor(R.color.elnoren_blue));
        } else {
            toolbar.getRightAction().setEnabled(false);
            toolbar.getRightAction().setTextColor(getResources().getColor(com.gartetor.R.color.color_999999));
        }
    }

    /**
     * num 0 means the select-all action was tapped and every box should flip together; any other
     * value only relabels the action to match the current boxes.
     */
    public final void updateSelectAllButton(int num) {
        // True only when all sixteen boxes are checked; a single unchecked box makes it false.
        boolean selectAll = onlyMgrDeleteTopicCheckBox.isChecked() &&
                barcodeCheckBox.isChecked() &&
                lockAddCheckBox.isChecked() &&
                onlyManagerReplyCheckBox.isChecked() &&
                onlyMgrScoreCheckBox.isChecked() &&
                memberShowRankCheckBox.isChecked() &&
                modifyExposeCheckBox.isChecked() &&
                topicNeedCheckBox.isChecked() &&
                signbanCheckBox.isChecked() &&
                needDelReasonCheckBox.isChecked() &&
                speechCheckBox.isChecked() &&
                circleCloudButtonCheckBox.isChecked() &&
                circleChatButtonCheckBox.isChecked() &&
                groupSquareCheckBox.isChecked() &&
                onlyMgrShareTopicCheckBox.isChecked() &&
                replyNeedCheckBox.isChecked();
        if (selectAll) {
            // Example: all sixteen boxes checked and num 0 clears every box and shows the
            // select-all label again.
            if (num == 0) {
                setAllChecked(false);
                toolbar.getLeftAction2().setText(getResources().getString(R.string.grouplist_SelectAll));
            } else {
                toolbar.getLeftAction2().setText(getResources().getString(R.string.grouplist_CancelAll));
            }
        } else {
            // Example: fifteen of sixteen boxes checked and num 0 checks all of them and shows the
            // cancel-all label.
            if (num == 0) {
                setAllChecked(true);
                toolbar.getLeftAction2().setText(getResources().getString(R.string.grouplist_CancelAll));
            } else {
                toolbar.getLeftAction2().setText(getResources().getString(R.string.grouplist_SelectAll));
            }
        }
    }

    /**
     * Builds the authority JSON from the boxes and passes it, with puid and bbsid, to
     * submitAuthority. It does nothing when group is null.
     */
    public final void saveAuthority() {
        if (group == null) {
            return;
        }
        try {
            JSONObject settings = new JSONObject();
            Map<String, Object> map = new HashMap<>();
            map.put("puid", puid);
            map.put("bbsid", group.getBbsid());
            // Only checked flags are written, each with the value 1, and unchecked flags are left
            // out. For example, with only the barcode and public boxes checked the object is
            // {"showBarcode":1,"showGroupSquareSet":1}, and with nothing checked it is {}.
            if (barcodeCheckBox.isChecked()) {
                settings.put("showBarcode", 1);
            }
            if (onlyMgrDeleteTopicCheckBox.isChecked()) {
                settings.put("showOnlyMgrDeleteTopicSet", 1);
            }
            if (lockAddCheckBox.isChecked()) {
                settings.put("showLockAddSet", 1);
            }
            if (onlyManagerReplyCheckBox.isChecked()) {
                settings.put("showOnlyManagerReplySet", 1);
            }
            if (onlyMgrScoreCheckBox.isChecked()) {
                settings.put("onlyMgrScoreSet", 1);
            }
            if (memberShowRankCheckBox.isChecked()) {
                settings.put("memberShowRankSet", 1);
            }
            if (modifyExposeCheckBox.isChecked()) {
                settings.put("modifyExpose", 1);
            }
            if (topicNeedCheckBox.isChecked()) {
                settings.put("showTopicNeedCheck", 1);
            }
            if (signbanCheckBox.isChecked()) {
                settings.put("showSignbanSet", 1);
            }
            if (needDelReasonCheckBox.isChecked()) {
                settings.put("showNeedDelReasonSet", 1);
            }
            if (speechCheckBox.isChecked()) {
                settings.put("showSpeechSet", 1);
            }
            if (circleCloudButtonCheckBox.isChecked()) {
                settings.put("isShowCircleCloudButton", 1);
            }
            if (circleChatButtonCheckBox.isChecked()) {
                settings.put("isShowCircleChatButton", 1);
            }
            if (groupSquareCheckBox.isChecked()) {
                settings.put("showGroupSquareSet", 1);
            }
            if (onlyMgrShareTopicCheckBox.isChecked()) {
                settings.put("showOnlyMgrShareTopicSet", 1);
            }
            if (replyNeedCheckBox.isChecked()) {
                settings.put("showReplyNeedCheck", 1);
            }

            try {
                URLEncoder.encode(settings.toString(), "utf-8");
                // The JSON text travels under the "authority" key, next to puid and bbsid, and
                // uses the same key names that AuthorityKeyBean exposes when loading.
                map.put("authority", settings.toString());
                submitAuthority(map);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the settings and shows the wait indicator until the observer fires. On success it
     * shows any message and closes the screen; on failure it lets the user try again.
     */
    public final void submitAuthority(Map<String, Object> map) {
        progressBar.setVisibility(View.VISIBLE);
        viewModel.submitTopicForm(map).observe(this, new Observer<TData<String>>() {
            @Override
            public void onChanged(@Nullable TData<String> tData) {
                progressBar.setVisibility(View.GONE);
                // A result of 1 is success, the same test loadAuthority uses.
                if (tData != null && tData.getResult() == 1) {
                    if (!TextUtils.isEmpty(tData.getMsg())) {
                        CxToast.makeText(GroupManagePowerAllotActivity.this, tData.getMsg()).show();
                    }
                    finish();
                } else {
                    // The confirm action is enabled again only on this failure path, so the user
                    // can retry after a rejected or null result.
                    toolbar.getRightAction().setEnabled(true);
                    if (tData != null && !TextUtils.isEmpty(tData.getErrorMsg())) {
                        CxToast.makeText(GroupManagePowerAllotActivity.this, tData.getErrorMsg()).show();
                    }
                }
            }
        });
    }

    /**
     * Writes one state to all sixteen boxes, the same set that updateSelectAllButton tests and
     * that saveAuthority reads.
     */
    public final void setAllChecked(boolean checked) {
        onlyMgrDeleteTopicCheckBox.setChecked(checked);
        barcodeCheckBox.setChecked(checked);
        lockAddCheckBox.setChecked(checked);
        onlyManagerReplyCheckBox.setChecked(checked);
        onlyMgrScoreCheckBox.setChecked(checked);
        memberShowRankCheckBox.setChecked(checked);
        modifyExposeCheckBox.setChecked(checked);
        topicNeedCheckBox.setChecked(checked);
        signbanCheckBox.setChecked(checked);
        needDelReasonCheckBox.setChecked(checked);
        speechCheckBox.setChecked(checked);
        circleCloudButtonCheckBox.setChecked(checked);
        circleChatButtonCheckBox.setChecked(checked);
        groupSquareCheckBox.setChecked(checked);
        onlyMgrShareTopicCheckBox.setChecked(checked);
        replyNeedCheckBox.setChecked(checked);
    }

    /**
     * Sends taps on all sixteen rows to this activity's onClick, which tells them apart by view
     * id.
     */
    public final void setRowClickListeners() {
        qrCodeSwitchRow.setOnClickListener(this);
        lockAddRow.setOnClickListener(this);
        onlyMgrDeleteTopicRow.setOnClickListener(this);
        onlyMgrShareTopicRow.setOnClickListener(this);
        onlyManagerReplyRow.setOnClickListener(this);
        onlyMgrScoreRow.setOnClickListener(this);
        memberShowRankRow.setOnClickListener(this);
        modifyExposeRow.setOnClickListener(this);
        topicNeedCheckRow.setOnClickListener(this);
        signbanRow.setOnClickListener(this);
        needDelReasonRow.setOnClickListener(this);
        speechRow.setOnClickListener(this);
        circleCloudButtonRow.setOnClickListener(this);
        circleChatButtonRow.setOnClickListener(this);
        groupSquareRow.setOnClickListener(this);
        replyNeedCheckRow.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls come in pairs, so the throttled early return
        // below also calls exit before it leaves.
        NBSActionInstrumentation.onClickEventEnter(v);
        // Taps inside the 200 ms throttle window are ignored, which stops a fast double tap from
        // flipping a box twice.
        if (ThrottleGate.isThrottled(200L)) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        // Limits the toggle and the label refresh to the sixteen row ids; a tap on any other view
        // only passes through the instrumentation calls.
        if (id == R.id.rlQRCodeSwitch
                || id == R.id.rlAdminBan
                || id == R.id.rlAdminBan_delect
                || id == R.id.rlAdminBanComments
                || id == R.id.rlAdminBan_pf
                || id == R.id.rlCheckTopic_statistics
                || id == R.id.rlValidate
                || id == R.id.rlCheckTopic
                || id == R.id.rlCheckTopic_browseMode
                || id == R.id.rl_manage_delete_cause
                || id == R.id.rl_speakers_set
                || id == R.id.rl_group_cloudstorage
                || id == R.id.rl_group_groupchat
                || id == R.id.rlPublic
                || id == R.id.rlAdminBan_share
                || id == R.id.rlCheckTopic_pl
        ) {
            if (id == R.id.rlQRCodeSwitch) {
                barcodeCheckBox.setChecked(!barcodeCheckBox.isChecked());
            } else if (id == R.id.rlAdminBan) {
                lockAddCheckBox.setChecked(!lockAddCheckBox.isChecked());
            } else if (id == R.id.rlAdminBan_delect) {
                onlyMgrDeleteTopicCheckBox.setChecked(!onlyMgrDeleteTopicCheckBox.isChecked());
            } else if (id == R.id.rlAdminBanComments) {
                onlyManagerReplyCheckBox.setChecked(!onlyManagerReplyCheckBox.isChecked());
            } else if (id == R.id.rlAdminBan_pf) {
                onlyMgrScoreCheckBox.setChecked(!onlyMgrScoreCheckBox.isChecked());
            } else if (id == R.id.rlCheckTopic_statistics) {
                memberShowRankCheckBox.setChecked(!memberShowRankCheckBox.isChecked());
            } else if (id == R.id.rlValidate) {
                modifyExposeCheckBox.setChecked(!modifyExposeCheckBox.isChecked());
            } else if (id == R.id.rlCheckTopic) {
                topicNeedCheckBox.setChecked(!topicNeedCheckBox.isChecked());
            } else if (id == R.id.rlCheckTopic_browseMode) {
                signbanCheckBox.setChecked(!signbanCheckBox.isChecked());
            } else if (id == R.id.rl_manage_delete_cause) {
                needDelReasonCheckBox.setChecked(!needDelReasonCheckBox.isChecked());
            } else if (id == R.id.rl_speakers_set) {
                speechCheckBox.setChecked(!speechCheckBox.isChecked());
            } else if (id == R.id.rl_group_cloudstorage) {
                circleCloudButtonCheckBox.setChecked(!circleCloudButtonCheckBox.isChecked());
            } else if (id == R.id.rl_group_groupchat) {
                circleChatButtonCheckBox.setChecked(!circleChatButtonCheckBox.isChecked());
            } else if (id == R.id.rlPublic) {
                groupSquareCheckBox.setChecked(!groupSquareCheckBox.isChecked());
            } else if (id == R.id.rlAdminBan_share) {
                onlyMgrShareTopicCheckBox.setChecked(!onlyMgrShareTopicCheckBox.isChecked());
            } else if (id == R.id.rlCheckTopic_pl) {
                replyNeedCheckBox.setChecked(!replyNeedCheckBox.isChecked());
            }

            // Brings the select-all label back in step after a single toggle. For example, turning
            // on the last unchecked box makes all sixteen checked, so the label becomes
            // cancel-all.
            updateSelectAllButton(1);
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
