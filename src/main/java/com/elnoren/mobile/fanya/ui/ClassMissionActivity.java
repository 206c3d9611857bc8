/*
 * Shows a class's missions split into three tabs by status 0, 1 and 2, each a ClassMissionFragment
 * inside a ViewFlipper, with a header of per-status counts, a screen-cast control button and an
 * overlay of actions that mostly open web pages. On create it fetches a pending count, and only
 * when that succeeds does it fetch the per-status counts; the first count response picks the
 * starting tab, builds the three fragments and loads the visible list. Tab clicks, switchTab calls
 * from EventBus LiveEvents and a successful PPT upload set currentTab at once and then request
 * counts, whose response can reload the list of whichever tab currentTab names by then. Each
 * resume queries the cast status into missionStatus, which the control button reads to decide
 * between confirming a stop and starting directly. The MissionOperationFragment overlay is added
 * on demand and removed by its close action, by back and by most openers, and it blocks swipe-back
 * while added.
 */
package com.elnoren.mobile.fanya.ui;

import app.chat.event.LiveEvent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.ApiUrls;
import app.dalnetia.DalneTiaUrls;
import app.json.JsonUtils;
import app.http.ApiResponse;
import app.http.NetworkClient;
import app.http.ResponseBodyConverter;
import errors.ErrorCodes;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.cxhttp.ResponseData;
import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.fanya.aphone.MoocActionManager;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.app.swipeback.SwipeBackCallback;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.DalneTiaFileUtils;
import com.elnoren.mobile.dalnetia.bean.DalneTiaFile1;
import com.elnoren.mobile.dalnetia.bean.CloudSelectRules;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.live.LiveRoomState;
import com.elnoren.mobile.login.RealNameHelper;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.screencast.ClassCastScreenManager;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import ui.bottomoptions.BottomOptionsWindow;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Expects Parcelable intent extras clazz and course; initViews reads clazz.name and nearly every
 * request and page URL reads course.id and clazz.id, so both must be present when onCreate runs.
 */
@Deprecated
@NBSInstrumented
public class ClassMissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set to this activity in onCreate and used for colour lookups and toasts, so it is null
     * before onCreate.
     */
    private Context context;
    private RadioButton leftTab;
    private RadioButton middleTab;
    private RadioButton rightTab;
    private ViewFlipper missionFlipper;
    private RelativeLayout headLayout;
    private ImageView tabIndicator;
    private View loadingView;
    private TextView rightButton;
    private TextView controlButton;
    /**
     * Index of the tab the indicator sits on, 0 to 2; moveTabIndicator updates it synchronously,
     * so a count response that arrives later reloads the tab chosen most recently, not the one
     * active when the request was sent.
     */
    private int currentTab;
    /**
     * Pixel width of one tab, a third of the screen width, computed once in onCreate and used as
     * the indicator's step.
     */
    private int tabWidth;
    /**
     * Read from the intent in onCreate; their ids go into every request and page URL built here.
     */
    private Clazz clazz;
    private Course course;
    /**
     * Only passed on to the operation overlay's arguments in onCreate; nothing else here reads it.
     */
    private CourseAuthority courseAuthority;
    /**
     * Built once in onCreate and added to the fl_operation container by the add button; its
     * isAdded() state drives back handling and swipe-back interception.
     */
    private MissionOperationFragment operationFragment;
    /**
     * The three tab fragments stay null until the first successful count response runs
     * initFragments.
     */
    private ClassMissionFragment leftFragment;
    private ClassMissionFragment middleFragment;
    private ClassMissionFragment rightFragment;
    private Handler handler = new Handler();
    /**
     * True from onCreate until the first successful count response, which uses it to pick the
     * opening tab and build the fragments exactly once.
     */
    private boolean needTabReset;
    /**
     * Cast state from the last status response; -1 before any response, and only the value 1
     * counts as running for the control button and the toggle request.
     */
    private int missionStatus = -1;
    /**
     * Per-status counts exactly as the server sends them, as strings; they fill the tab labels and
     * isMissionEnabled compares them with "0".
     */
    private String unopenCount;
    private String inProgressCount;
    private String finishCount;
    /**
     * Count from loadUnreadCount's response, 0 until that request succeeds.
     */
    private int pendingCount;
    public NBSTraceUnit _nbs_trace;
    private SwipeBackCallback swipeBackCallback;

    public ClassMissionActivity() {
        this.currentTab = 0;
        this.swipeBackCallback = new SwipeBackCallback() {
            @Override
            public boolean interceptSwipeBack() {
                // Returning true keeps the swipe from closing the activity while the overlay is
                // showing, so the overlay has to be dismissed first, as in onBackPressed.
                if (operationFragment.isAdded()) {
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Option titles in display order; showUploadChooser identifies a tap by comparing the title
     * with these same resources, so the list and the comparisons must change together.
     */
    private List<String> buildUploadOptions() {
        List<String> options = new ArrayList<>();
        options.add(getResources().getString(R.string.choose_from_cloud));
        options.add(getResources().getString(R.string.cloud_pc_upload));
        return options;
    }

    /**
     * Receives overlay events; onItemSelected dispatches on the string resource id of the chosen
     * item, and ids that reach an empty branch or match no branch do nothing and leave the overlay
     * open.
     */
    public class OperationHandler implements MissionOperationFragment.OperationListener {
        @Override
        public void onPersonalLibraryClick() {
            doNothing();
        }

        @Override
        public void onCloseClick() {
            // Closing only removes the overlay; commitAllowingStateLoss lets this run even after
            // the activity's state was saved.
            getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        }

        @Override
        public void onItemSelected(int which) {
            if (which == R.string.attach_take_pic ||
                    which == R.string.attach_picture ||
                    which == R.string.attach_note) {
                // nothing to do
            } else if (which == R.string.attach_vote_question) {
                openVotePage();
            } else if (which == R.string.attach_my ||
                    which == R.string.attach_qa ||
                    which == R.string.attach_topic) {
                // nothing to do
            } else if (which == R.string.attach_live) {
                // This item needs a real-name check first; the live page opens only from that
                // check's success callback.
                checkLoginThenRun();
            } else if (which == R.string.attach_sign_in) {
                openSelectPersonPage();
            } else if (which == R.string.attach_preemptive_answer) {
                openSignInPage();
            } else if (which == R.string.attach_sel_person) {
                openPreemptivePage();
            } else if (which == R.string.attach_red_packet) {
                // nothing to do
            } else if (which == R.string.attach_grouplist) {
                // nothing to do
            } else if (which == R.string.attach_wechat) {
            } else if (which == R.string.attach_yun_pan) {
            } else if (which == R.string.attach_discuss_mission) {
                openDiscussPage();
            } else if (which == R.string.attach_group_mission) {
                openGroupMissionPage();
            } else if (which == R.string.attach_grade) {
                openGradePage();
            } else if (which == R.string.attach_mission_ppt) {
                openTestMissionPage();
            } else if (which == R.string.attach_thesis) {
                openThesisPage();
            } else if (which == R.string.attach_knowledge) {
                openKnowledgePage();
            } else if (which == R.string.attach_datum) {
                openCourseDatumPage();
            } else if (which == R.string.attach_test_mission) {
                openMissionsPage();
            } else if (which == R.string.attach_missions) {
                openTaskEditor();
            } else if (which == R.string.attach_ppt) {
                // This item does not open a page directly but first offers a choice between the
                // cloud picker and the help page.
                showUploadChooser();
            } else if (which == R.string.att_class_task_timer) {
                openCourseClassPage();
            }
        }
    }

    /**
     * Fetches the per-status counts for this course, class, user and role, converts the body into
     * a map from status to count string, and in the observer updates the header and labels; with
     * kaoshiStautsIsNeedLoad true it also reloads the list of the tab named by currentTab when the
     * response arrives.
     */
    public void loadMissionCounts(final boolean kaoshiStautsIsNeedLoad) {
        final Context appContext = getApplicationContext();
        String url = app.api2.ApiUrls.taskStatusUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), course.role);
        NetworkClient.newHttpRequest(url)

                .execute()
                .asParsedLiveData(new ResponseBodyConverter<ResponseData<Map<Integer, String>>>() {
                    @Override
                    public ResponseData<Map<Integer, String>> convert(@NonNull ResponseBody value) throws IOException {
                        ResponseData<Map<Integer, String>> responseData;
                        try {
                            JSONObject jsonObject = new JSONObject(value.string());
                            // Any status other than 1 keeps the server's message and carries no
                            // map.
                            int status = jsonObject.optInt("status");
                            String momessage = jsonObject.optString("messages");
                            if (status == 1) {
                                Map<Integer, String> counts = new HashMap<>();
                                // optJSONArray yields null when data is missing; the length call
                                // then throws and the catch below turns that into an error result.
                                JSONArray jsonArray = jsonObject.optJSONArray("data");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject heading = jsonArray.optJSONObject(i);
                                    int state = heading.optInt("status");
                                    String count = heading.optString("count");
                                    // A repeated status in the array overwrites the earlier count
                                    // for that key.
                                    counts.put(state, count);
                                }
                                // An empty array is downgraded to status -1, so the observer shows
                                // the message toast instead of treating it as success.
                                if (counts.size() == 0) {
                                    status = -1;
                                }
                                responseData = new ResponseData<>(status, counts, momessage);
                            } else {
                                responseData = new ResponseData<>(status, momessage);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            // Parse and read failures become an error result carrying a localized
                            // message instead of propagating out of the converter.
                            responseData = new ResponseData<>(ErrorCodes.getErrorMessage(appContext, ignored));
                        }
                        return responseData;
                    }
                })
                .observe(this, new Observer<ApiResponse<ResponseData<Map<Integer, String>>>>() {
                    @Override
                    public void onChanged(ApiResponse<ResponseData<Map<Integer, String>>> response) {
                        // The loading view hides on every outcome, success or failure.
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            final ResponseData<Map<Integer, String>> responseData = response.getBody();
                            if (responseData.status == 1) {
                                // The header stays hidden until the first status-1 response
                                // reaches this point.
                                headLayout.setVisibility(View.VISIBLE);
                                Map<Integer, String> counts = responseData.data;
                                // Keys 0, 1 and 2 feed the three tabs; a key missing from the map
                                // leaves that field null.
                                unopenCount = counts.get(0);
                                inProgressCount = counts.get(1);
                                finishCount = counts.get(2);
                                // First response only: open on tab 0 when the count for status 1
                                // is exactly "0", otherwise on tab 1; e.g. counts
                                // {0:"3",1:"0",2:"5"} start on tab 0, and {1:"2"} starts on tab 1.
                                if (needTabReset) {
                                    if (StringUtils3.isEqual("0", inProgressCount)) {
                                        moveTabIndicator(0);
                                        // moveTabIndicator has just set currentTab, so every
                                        // fragment receives the chosen tab as its index argument.
                                        initFragments(currentTab);
                                        rightButton.setVisibility(View.GONE);
                                        rightButton.setText(getResources().getString(R.string.mission_class_manager));
                                        leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                                        middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                                        rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                                        missionFlipper.setDisplayedChild(0);
                                        // The opening tab's list is loaded here directly, because
                                        // the first call comes from loadUnreadCount with the
                                        // reload flag false.
                                        leftFragment.loadMissionList();
                                    } else {
                                        moveTabIndicator(1);
                                        initFragments(currentTab);
                                        rightButton.setVisibility(View.GONE);
                                        rightButton.setText(getResources().getString(R.string.mission_class_manager));
                                        leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                                        middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                                        rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
                                        missionFlipper.setDisplayedChild(1);
                                        middleFragment.loadMissionList();
                                    }
                                    // Cleared so later count refreshes keep the existing fragments
                                    // and the tab the user is on.
                                    needTabReset = false;
                                }
                                // Labels are rewritten on every successful response; e.g. a count
                                // string of "4" is formatted into the mission_unopen text.
                                leftTab.setText(getString(R.string.mission_unopen, unopenCount));
                                middleTab.setText(getString(R.string.mission_inProgress, inProgressCount));
                                rightTab.setText(getString(R.string.mission_finish, finishCount));
                                // Reloads only the visible tab; any currentTab other than 0 or 1
                                // selects the right fragment.
                                if (kaoshiStautsIsNeedLoad) {
                                    if (currentTab == 0) {
                                        leftFragment.loadMissionList();
                                    } else if (currentTab == 1) {
                                        middleFragment.loadMissionList();
                                    } else {
                                        rightFragment.loadMissionList();
                                    }
                                }
                            } else {
                                CxToast.makeText(context, responseData.message).show();
                            }
                        } else {
                            // Transport failures show the mapped error text as a toast.
                            CxToast.makeText(context, ErrorCodes.getErrorMessage(ClassMissionActivity.this, response.getError())).show();
                        }
                    }
                });
    }

    /**
     * Shared by the chat button, the right title button and the mission_student branch in onClick.
     */
    private void openClassChat() {
        TeacherClassGroupManagerActivity.launch(this,
                clazz.id, course.id, clazz.name, course.isMirror);
    }

    /**
     * Integer division, e.g. a 1080 px wide screen gives 360, and 1081 px also gives 360.
     */
    private void initTabWidth() {
        tabWidth = ScreenUtil.getScreenSize(this).getWidth() / 3;
    }

    /**
     * Builds three fresh fragments with statuses 0, 1 and 2 and the same index, and replaces each
     * container's content, so calling it again discards the old fragments and whatever lists they
     * had loaded.
     */
    private void initFragments(int mTab) {
        Bundle leftBundle = new Bundle();
        leftBundle.putParcelable("clazz", clazz);
        leftBundle.putParcelable("course", course);
        leftBundle.putInt("status", 0);
        leftBundle.putInt("index", mTab);
        Bundle middleBundle = new Bundle();
        middleBundle.putParcelable("clazz", clazz);
        middleBundle.putParcelable("course", course);
        middleBundle.putInt("status", 1);
        middleBundle.putInt("index", mTab);
        Bundle rightBundle = new Bundle();
        rightBundle.putParcelable("clazz", clazz);
        rightBundle.putParcelable("course", course);
        rightBundle.putInt("status", 2);
        rightBundle.putInt("index", mTab);
        FragmentManager fm = getSupportFragmentManager();
        leftFragment = ClassMissionFragment.newInstance(leftBundle);
        middleFragment = ClassMissionFragment.newInstance(middleBundle);
        rightFragment = ClassMissionFragment.newInstance(rightBundle);
        // Three separate transactions, each allowed after state save; commits run asynchronously,
        // after this method returns.
        fm.beginTransaction().replace(R.id.flMissionLeft, leftFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionMiddle, middleFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionRight, rightFragment).commitAllowingStateLoss();
    }

    /**
     * Must run before any network callback, since those touch loadingView and headLayout; the
     * header starts hidden and the loading view visible until the first responses arrive.
     */
    private void initViews() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(clazz.name);
        rightButton = (TextView) findViewById(R.id.btn_right);
        rightButton.setVisibility(View.GONE);
        rightButton.setOnClickListener(this);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        leftTab = (RadioButton) findViewById(R.id.rb_tab_left);
        middleTab = (RadioButton) findViewById(R.id.rb_tab_middle);
        rightTab = (RadioButton) findViewById(R.id.rb_tab_right);
        TextView chatButton = (TextView) findViewById(R.id.mission_chat);
        ImageView addTab = (ImageView) findViewById(R.id.mission_add);
        controlButton = (TextView) findViewById(R.id.mission_control);
        leftTab.setOnClickListener(this);
        middleTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        addTab.setOnClickListener(this);
        chatButton.setOnClickListener(this);
        controlButton.setOnClickListener(this);
    }

    // scanstatus为true时只查询投屏状态，为false时切换投屏状态（status=1开始，0停止）
    private void loadMissionStatus(final boolean scanstatus) {
        final Context appContext = getApplicationContext();
        String url;
        if (scanstatus) {
            url = ApiUrls.toScreenStatusUrl();
        } else {
            // Toggling asks for the opposite of missionStatus: 1 sends status=0, while -1, 0 or
            // any other value sends status=1; the pair is appended straight after the base URL,
            // e.g. the base followed by "status=0".
            if (missionStatus == 1) {
                url = String.format(ApiUrls.toScreenStatusUrl() + "status=%s", 0);
            } else {
                url = String.format(ApiUrls.toScreenStatusUrl() + "status=%s", 1);
            }
        }
        NetworkClient.newHttpRequest(url)

                .execute()
                .asParsedLiveData(new ResponseBodyConverter<ResponseData<Integer>>() {
                    @Override
                    public ResponseData<Integer> convert(@NonNull ResponseBody value) throws IOException {
                        ResponseData<Integer> responseData;
                        try {
                            JSONObject jsonObject = new JSONObject(value.string());
                            // This endpoint reports success under result rather than status, and
                            // data is read as an int only when result is 1.
                            int errorCode = jsonObject.optInt("result");
                            if (errorCode == 1) {
                                int result = jsonObject.optInt("data");
                                responseData = new ResponseData<>(errorCode, result);
                            } else {
                                String errorMsg = jsonObject.optString("errorMsg");
                                responseData = new ResponseData<>(errorCode, errorMsg);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            responseData = new ResponseData<>(ErrorCodes.getErrorMessage(appContext, ignored));
                        }
                        return responseData;
                    }
                })
                .observe(this, new Observer<ApiResponse<ResponseData<Integer>>>() {
                    @Override
                    public void onChanged(ApiResponse<ResponseData<Integer>> response) {
                        // The loading view hides on every outcome; transport failures and non-1
                        // results are dropped without any message.
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            final ResponseData<Integer> responseData = response.getBody();
                            if (responseData.status == 1) {
                                int status = responseData.data;
                                // A returned 2 is not stored: on a toggle it opens the class
                                // viewer page, on a plain query it is ignored, and in both cases
                                // missionStatus keeps its previous value.
                                if (status == 2) {
                                    if (!scanstatus) {
                                        openMissionViewer();
                                    }
                                } else {
                                    // Any other value becomes the new state and is also handed to
                                    // ClassCastScreenManager.
                                    missionStatus = status;
                                    ClassCastScreenManager.getInstance().setStatus(missionStatus);
                                }
                                // The button is refreshed after every result-1 response, including
                                // the 2 case, where it still reflects the unchanged missionStatus.
                                updateControlButton();
                            }
                        }
                    }
                });
    }

    /**
     * True only when all three counts equal "0" and pendingCount is positive; e.g. counts
     * "0","0","0" with pendingCount 2 give true, while any other count string or a pendingCount of
     * 0 gives false.
     */
    public boolean isMissionEnabled() {
        return StringUtils3.isEqual("0", unopenCount) &&
                StringUtils3.isEqual("0", inProgressCount) &&
                StringUtils3.isEqual("0", finishCount)
                && pendingCount > 0;
    }

    /**
     * Reached only from a toggle response of 2; opens the class page in the viewer with client
     * tools and toolbar type both 0.
     */
    private void openMissionViewer() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.scannerClassPageUrl(clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void shareClassInfo() {
        MoocActionManager.getInstance().openToolWeb(this, "", 2,
                String.format(app.api2.ApiUrls.ktListUrl(clazz.id,
                        AccountManager.getInstance().getAccount().getPuid(),
                        course.id)));
    }

    private void doNothing() {
    }

    /**
     * Shows the close label and icon only when missionStatus is 1; -1 and 0 both show the open
     * variant.
     */
    private void updateControlButton() {
        if (missionStatus == 1) {
            controlButton.setText(getResources().getString(R.string.mission_control_close));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_close, 0, 0);
        } else {
            controlButton.setText(getResources().getString(R.string.mission_control_open));
            controlButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.mission_control_open, 0, 0);
        }
    }

    /**
     * Requests counts first and then updates the tab UI synchronously, so by the time the response
     * lands currentTab already holds mTab and, with the flag true, that tab's list reloads; values
     * outside 0 to 2 change no tab and only refresh counts.
     */
    public void switchTab(int mTab, boolean kaoshiStautsIsNeedLoad) {
        loadMissionCounts(kaoshiStautsIsNeedLoad);
        if (mTab == 0) {
            moveTabIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (mTab == 1) {
            moveTabIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (mTab == 2) {
            moveTabIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        }
    }

    /**
     * Slides the indicator from the current tab's offset to the target's over 300 ms; e.g. with
     * tabWidth 360, going from tab 2 to tab 0 animates X from 720 to 0. currentTab changes at
     * once, before the animation ends.
     */
    private void moveTabIndicator(int index) {
        float fromX = currentTab * tabWidth;
        float toX = index * tabWidth;
        Animation animation = new TranslateAnimation(fromX, toX, 0, 0);
        // Without fill-after the indicator would snap back to its layout position when the
        // animation finishes.
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        currentTab = index;
    }


    /**
     * Removes the overlay, then opens the discussion page; the arguments fill the URL template's
     * placeholders in order, and String.format throws if the template expects more arguments than
     * are given.
     */
    private void openDiscussPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.discussPageUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 2, "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Same pattern for the grade page; the template receives course id, class id, 1, puid, an
     * empty string and 1, in that order.
     */
    private void openGradePage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.createTaskGradeUrl(),
                course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Lets the instrumentation see each touch before normal dispatch; the framework's return
        // value is passed through unchanged.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    private void openGroupMissionPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.groupAddUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Unlike the other openers, this one also turns off the close button on forward pages.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openKnowledgePage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.addZjPageUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Opened in WebAppViewerActivity rather than WebAppCommonViewer, which most other openers
        // here use.
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Reached only after the real-name check; while a floating live view is active it shows a
     * toast and leaves the overlay open instead of opening the page.
     */
    private void openLivePage() {
        if (LiveRoomState.isFloatViewLive()) {
            LiveRoomState.showLiveStatusToast(this.context);
        } else {
            getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
            WebViewerParams params = new WebViewerParams();
            params.setUrl(ApiUrls.liveTaskPageUrl(course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
            params.setUseClientTool(1);
            params.setToolbarType(2);
            Intent intent = new Intent(this, WebAppCommonViewer.class);
            intent.putExtra("webViewerParams", params);
            startActivity(intent);
        }
    }

    private void openTestMissionPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.addPlanUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1));
        // Uses client tool mode 2, where the other overlay openers pass 1.
        params.setUseClientTool(2);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openThesisPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.taskThesisStartUrl(),
                course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSignInPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.createTaskAnswerUrl(),
                course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openPreemptivePage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.selectPersonUrl(),
                course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid(), "", 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openSelectPersonPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(ApiUrls.signUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), 1, 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Launches the editor as a fragment through FragmentLauncher with courseId, classId, mode 0
     * and from 0 in the bundle.
     */
    private void openTaskEditor() {
        getSupportFragmentManager().
                beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, EditorForTaskFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", course.id);
        bundle.putString("classId", clazz.id);
        bundle.putInt("mode", 0);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        FragmentLauncher.startFragment(this, EditorForTaskFragment.class, bundle);
    }


    /**
     * Back first dismisses the overlay if it is added, and only otherwise leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (operationFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each tab branch moves the indicator before loadMissionCounts(true), so the count response
     * reloads the newly chosen tab.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.rb_tab_left) {
            moveTabIndicator(0);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
            loadMissionCounts(true);
        } else if (id == R.id.rb_tab_middle) {
            moveTabIndicator(1);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            rightTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
            loadMissionCounts(true);
        } else if (id == R.id.rb_tab_right) {
            moveTabIndicator(2);
            rightButton.setVisibility(View.GONE);
            rightButton.setText(getResources().getString(R.string.mission_class_manager));
            leftTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            middleTab.setTextColor(context.getResources().getColor(R.color.color_808080));
            rightTab.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
            loadMissionCounts(true);
        } else if (id == R.id.mission_chat) {
            openClassChat();
        } else if (id == R.id.mission_add) {
            // replace shows the overlay in fl_operation; tapping again while it is shown puts the
            // same instance back.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, operationFragment).commitAllowingStateLoss();
        } else if (id == R.id.mission_student) {
            openClassChat();
        } else if (id == R.id.btn_right) {
            openClassChat();
        } else if (id == R.id.mission_control) {
            // A running cast asks for confirmation before stopping; in every other state the start
            // request is sent at once.
            if (missionStatus == 1) {
                confirmCloseMission();
            } else {
                loadMissionStatus(false);
            }
        }
        // The exit is recorded after every branch, including ids that match none of them.
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Closes the overlay, shows the two upload options at the bottom using rightButton as the
     * anchor, and routes a tapped title to the cloud picker or the help page; cancel does nothing.
     */
    private void showUploadChooser() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        BottomOptionsWindow bottomOptionsWindow = new BottomOptionsWindow();
        bottomOptionsWindow.show(this, buildUploadOptions());
        bottomOptionsWindow.showAtBottom(rightButton);
        bottomOptionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String title) {
                if (StringUtils3.isEqual(title, getResources().getString(R.string.choose_from_cloud))) {
                    pickPptFromCloud();
                } else if (StringUtils3.isEqual(title, getResources().getString(R.string.cloud_pc_upload))) {
                    openHelpPage();
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * Confirming sends the toggle, which asks for status 0 as long as missionStatus is still 1;
     * the cancel button only closes the dialog.
     */
    private void confirmCloseMission() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getResources().getString(R.string.close_ppt)).
                setPositiveButton(com.gartetor.R.string.dialog_confirm_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        loadMissionStatus(false);
                    }
                }).setNegativeButton(com.gartetor.R.string.dialog_cancel_button, null);
        dialog.show();
    }

    /**
     * Order matters: views exist before loadUnreadCount shows the loading view, tabWidth is set
     * before any indicator move, and the overlay and its listener are built here; LiveData
     * delivers responses only once the activity is started, after onCreate returns.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.class_mission_activity);
        SwipeBackHelper.from(this).setInterceptor(swipeBackCallback);
        context = this;
        // Makes the first count response choose the opening tab and build the fragments.
        needTabReset = true;
        Intent intent = getIntent();
        clazz = intent.getParcelableExtra("clazz");
        course = intent.getParcelableExtra("course");
        courseAuthority = intent.getParcelableExtra("courseAuthority");
        initViews();
        initTabWidth();
        loadUnreadCount();
        operationFragment = new MissionOperationFragment();
        Bundle bundle = getIntent().getExtras();
        // The intent's extras are extended with type 0, courseAuthority and course; when the
        // intent has no extras the overlay gets null arguments.
        if (bundle != null) {
            bundle.putInt("type", 0);
            bundle.putParcelable("courseAuthority", courseAuthority);
            bundle.putParcelable("course", course);
        }
        operationFragment.setArguments(bundle);
        operationFragment.setListener(new OperationHandler());
        // Registers for LiveEvent posts handled by addMission; paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs openLivePage only when the real-name check reports success; no other outcome is handled
     * here.
     */
    private void checkLoginThenRun() {
        RealNameHelper.checkCertifyWithNotice(this, new RealNameHelper.RealNameCallback() {
            @Override
            public void onSuccess() {
                openLivePage();
            }
        });
    }

    /**
     * Opens the course class page without removing the overlay, unlike most other item openers.
     */
    private void openCourseClassPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(ApiUrls.newCgUrl(course.id, clazz.id));
        params.setUseClientTool(0);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the cloud picker for ppt and pptx files, allowing up to 100 selections with folders
     * browsable, and uploads from the LiveData result it returns.
     */
    private void pickPptFromCloud() {
        List<String> suffix = new ArrayList<>();
        suffix.add("ppt");
        suffix.add("pptx");
        CloudSelectRules selectRules = new CloudSelectRules();
        selectRules.setMaxCount(100);//控制最大可选个数
        selectRules.setFolderEnable(1);//文件夹允许点击
        selectRules.setTitleClickAble(1);
        selectRules.setSupportExp(suffix);
        selectRules.setChooseResource(1);
        LiveData<List<Object>> files = ARouter.getInstance().navigation(IDalneTiaService.class).selectFilesFromActivity(this, selectRules);
        files.observe(this, new Observer<List<Object>>() {
            @Override
            public void onChanged(@Nullable List<Object> objects) {
                // A null result is ignored. Only DalneTiaFile1 entries are passed on for upload.
                if (objects != null) {
                    List<DalneTiaFile1> attachmentList = new ArrayList<>();
                    // Entries of any other type, Resource included, are skipped.
                    for (Object object : objects) {
                        if (object instanceof DalneTiaFile1) {
                            attachmentList.add((DalneTiaFile1) object);
                        } else if (object instanceof Resource) {
                            // resources are not uploaded
                        }
                    }
                    uploadPpt(attachmentList);
                }
            }
        });
    }


    /**
     * Delivered on the main thread; the event's status selects the tab, and its list reloads once
     * the counts return.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(LiveEvent event) {
        switchTab(event.getStatus(), true);
    }

    private void openCourseDatumPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.createTaskDataUrl(),
                course.id, clazz.id, 1, AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openVotePage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The only opener here that also passes the account's uid along with the puid.
        params.setUrl(String.format(app.api2.ApiUrls.preAddQuestionCourseUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), 1, 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    private void openMissionsPage() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(app.api2.ApiUrls.preAddQuestion2QuizUrl(),
                course.id, clazz.id, AccountManager.getInstance().getAccount().getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Builds its URL from DalneTiaUrls with fixed arguments and shows it with client tools and
     * toolbar type both 0, leaving the overlay state unchanged.
     */
    private void openHelpPage() {
        WebViewerParams params = new WebViewerParams();
        params.setUrl(DalneTiaUrls.getUploadKeyUrl(10, ""));
        params.setUseClientTool(0);
        params.setToolbarType(0);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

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
        // The cast status is re-queried on every resume, so returning from a page that changed it
        // refreshes the control button.
        loadMissionStatus(true);
        NBSAppInstrumentation.activityResumeEndIns();
    }

    /**
     * Returns true for every message id, whether handled or not.
     */
    @Override
    public boolean onReceiveMessage(int msgId, Bundle data) {
        switch (msgId) {

            // cloud disk file selection result
            case 14720:
                // A missing bundle or a null parsed list is skipped without any message.
                if (data != null) {
                    String value = data.getString("value");
                    // The value string is parsed together with the current account into the file
                    // list that uploadPpt takes.
                    ArrayList<DalneTiaFile1> attachmentList = DalneTiaFileUtils.parseCloudFileList(value, AccountManager.getInstance().getAccount());
                    if (attachmentList != null) {
                        uploadPpt(attachmentList);
                    }
                }
                break;

            default:
                break;
        }
        return true;
    }

    /**
     * Posts course id, class id and the first file as JSON to the PPT creation endpoint; on result
     * 1 it switches to tab 0 with a list reload, and otherwise shows the server or mapped error
     * text as a toast.
     */
    private void uploadPpt(List<DalneTiaFile1> attachmentList) {
        final Context appContext = getApplicationContext();
        // Only the first file is sent; an empty list sends nothing.
        if (attachmentList.isEmpty()) {
            return;
        }
        // The file is serialized with JsonUtils and sent as the single form field pptData.
        DalneTiaFile1 pptData = attachmentList.get(0);
        NetworkClient.newHttpRequest(app.api2.ApiUrls.createPptUrl())
                .post(new FormBody.Builder()
                        .add("courseId", course.id)
                        .add("classId", clazz.id)
                        .add("pptData", JsonUtils.toJson(pptData))
                        .build())
                .execute()
                .asParsedLiveData(new ResponseBodyConverter<ResponseData<Void>>() {
                    @Override
                    public ResponseData<Void> convert(@NonNull ResponseBody value) throws IOException {
                        ResponseData<Void> responseData;
                        try {
                            JSONObject responseObj = new JSONObject(value.string());
                            // Success and failure carry their text under different keys, msg and
                            // errorMsg, and both end up as the ResponseData message.
                            int result = responseObj.optInt("result");
                            String msg = null;
                            if (result == 1) {
                                msg = responseObj.optString("msg");
                            } else {
                                msg = responseObj.optString("errorMsg");
                            }
                            responseData = new ResponseData<>(result, msg);
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            responseData = new ResponseData<>(ErrorCodes.getErrorMessage(appContext, ignored));
                        }
                        return responseData;
                    }
                })
                .observe(this, new Observer<ApiResponse<ResponseData<Void>>>() {
                    @Override
                    public void onChanged(ApiResponse<ResponseData<Void>> response) {
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            if (response.getBody().status == 1) {
                                // Jumps to tab 0 and reloads its list after the counts refresh.
                                switchTab(0, true);
                            } else {
                                CxToast.makeText(ClassMissionActivity.this, response.getBody().message).show();
                            }
                        } else {
                            CxToast.makeText(ClassMissionActivity.this, ErrorCodes.getErrorMessage(ClassMissionActivity.this, response.getError())).show();
                        }
                    }
                });
    }

    /**
     * First request of the screen: on status 1 it stores the count in pendingCount and only then
     * starts loadMissionCounts(false); any other status or failure ends the chain, leaving the
     * header hidden.
     */
    private void loadUnreadCount() {
        final Context appContext = getApplicationContext();
        String url = app.api2.ApiUrls.activeLibraryCountUrl(course.id, AccountManager.getInstance().getAccount().getPuid(), clazz.id);
        loadingView.setVisibility(View.VISIBLE);
        NetworkClient.newHttpRequest(url)

                .execute()
                .asParsedLiveData(new ResponseBodyConverter<ResponseData<Integer>>() {
                    @Override
                    public ResponseData<Integer> convert(@NonNull ResponseBody value) throws IOException {
                        ResponseData<Integer> responseData;
                        try {
                            JSONObject jsonObject = new JSONObject(value.string());
                            int errorCode = jsonObject.optInt("status");
                            if (errorCode == 1) {
                                int count = jsonObject.optInt("count");
                                responseData = new ResponseData<>(1, count);
                            } else {
                                // Non-1 statuses carry 0 as data, and the observer ignores them.
                                responseData = new ResponseData<>(errorCode, 0);
                            }
                        } catch (Exception ignored) {
                            ignored.printStackTrace();
                            responseData = new ResponseData<>(ErrorCodes.getErrorMessage(appContext, ignored));
                        }
                        return responseData;
                    }
                })
                .observe(this, new Observer<ApiResponse<ResponseData<Integer>>>() {
                    @Override
                    public void onChanged(ApiResponse<ResponseData<Integer>> response) {
                        loadingView.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            ResponseData<Integer> responseData = response.getBody();
                            if (responseData.status == 1) {
                                pendingCount = responseData.data;
                                loadMissionCounts(false);
                            }
                        }
                    }
                });
    }

    @Override
    public void onStart() {
        // Reports the start to the instrumentation before the framework call and marks its end
        // afterwards; onStop reports the stop the same way.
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
