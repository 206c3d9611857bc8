/*
 * Shows one group's missions in three tabs, each a GroupMissionFragment inside a ViewFlipper for
 * status 0, 1 or 2, with the per-status counts in the tab labels. onCreate reads the group from
 * the intent and calls loadMission. That starts a DataLoader; MissionCountParser turns the JSON
 * reply into a status-to-count map, and MissionCountLoaderCallbacks then creates the fragments on
 * the first successful load, picks the starting tab and writes the counts. The add button shows a
 * MissionOperationFragment whose listener routes a chosen item to a launch method. A LiveEvent
 * post, or a notice editor returning RESULT_OK, reselects a tab, which reloads the counts and all
 * three lists.
 */
package com.elnoren.mobile.group.ui;

import app.chat.event.LiveEvent;

import androidx.loader.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import androidx.loader.content.Loader;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentManager;

import com.elnoren.mobile.ApiUrls;

import com.elnoren.android.util.ScreenUtil;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.editor.EditorForTaskFragment;
import com.elnoren.mobile.fanya.ui.MissionOperationFragment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.notify.ui.CreateNoticeEditorActivity;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.SelPersonInfo;
import com.gartetor.loader.DataLoader;
import com.gartetor.loader.Result;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.launch.FragmentIntents;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns the tab state (currentTab, tabWidth, initialLoad), the three list fragments
 * and the operation panel, and acts as click listener for the tabs and action buttons.
 */
@NBSInstrumented
public class GroupMissionActivity extends BaseActivity implements View.OnClickListener {
    /**
     * loadMission and onLoadFinished both destroy the loader with this id, so every loadMission
     * call builds a new loader with fresh arguments instead of reconnecting to an existing one.
     */
    public static final int LOADER_ID  = 0x8011;
    /**
     * Request code passed when launchMissions opens the task editor.
     */
    public static final int REQUEST_EDITOR = 0x8012;
    /**
     * Request code for the notice editor; onActivityResult reacts to it only when the result is
     * RESULT_OK.
     */
    public static final int REQUEST_NOTICE = 0x8013;

    public NBSTraceUnit _nbs_trace;

    public ImageView tabIndicator;
    public ViewFlipper missionFlipper;
    public RadioButton tabLeft, tabMiddle, tabRight;
    public Group group;
    /**
     * Index (0 to 2) of the tab the indicator currently rests on. launchMoveIndicator starts its
     * animation from here and then overwrites it, and the refresh branch in onLoadFinished uses it
     * to choose which fragment to reload.
     */
    public int currentTab = 0;  //tab位置
    /**
     * One third of the screen width, set by initTab; the indicator for tab n is offset by n times
     * this value.
     */
    public int tabWidth;
    public Context context;
    public MissionOperationFragment operationFragment;
    /**
     * The three list fragments stay null until createFragments runs on the first successful count
     * load; selectTab and the refresh branch call into them and so depend on that load having
     * finished.
     */
    public GroupMissionFragment leftFragment;
    public GroupMissionFragment middleFragment;
    public GroupMissionFragment rightFragment;
    public RelativeLayout headLayout;
    public View loadingView;
    /**
     * Stores the last LiveEvent passed to addMission.
     */
    public LiveEvent missionEvent;
    /**
     * True from onCreate until the first successful count load. It makes fragment creation and the
     * starting-tab choice happen only once, while later loads only update the labels.
     */
    public boolean initialLoad;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_mission_activity);
        context = this;
        initialLoad = true;
        // The group parcelable is required: loadMission and every launch method read group.getId()
        // and would fail on a null group.
        group = getIntent().getParcelableExtra("groupInfo");
        initView();
        initTab();
        // The first load passes false because the fragments do not exist yet; the refresh branch
        // in onLoadFinished would call into null fragments.
        loadMission(false);
        operationFragment = new MissionOperationFragment();
        // The activity's own extras, with "type" set to 1, become the operation panel's arguments;
        // when the intent has no extras, the arguments are null and no type is set.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.putInt("type", 1);
        }
        operationFragment.setArguments(bundle);
        operationFragment.setListener(new MissionOperationListener());
        // Subscribes this activity to LiveEvent posts handled by addMission; onDestroy unregisters
        // the same object.
        EventBus.getDefault().register(context);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * Looks up the views and wires the clicks. The header stays hidden and the loading view
     * visible until the first count load finishes. The chat and student entries are hidden but
     * still wired, and the right title button is hidden with its click branch still in onClick.
     */
    public final void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        // Title text meaning "group activities".
        tvTitle.setText("小组活动");
        TextView btnRight = (TextView) findViewById(R.id.btn_right);
        btnRight.setVisibility(View.GONE);
        btnRight.setOnClickListener(this);
        tabIndicator = (ImageView) findViewById(R.id.iv_tab_bottom_img);
        missionFlipper = (ViewFlipper) findViewById(R.id.vfMission);
        headLayout = (RelativeLayout) findViewById(R.id.rl_head);
        headLayout.setVisibility(View.GONE);
        loadingView = findViewById(R.id.viewLoading);
        loadingView.setVisibility(View.VISIBLE);
        tabLeft = (RadioButton) findViewById(R.id.rb_tab_left);
        tabMiddle = (RadioButton) findViewById(R.id.rb_tab_middle);
        tabRight = (RadioButton) findViewById(R.id.rb_tab_right);
        LinearLayout missionChat = (LinearLayout) findViewById(R.id.mission_chat);
        LinearLayout missionAdd = (LinearLayout) findViewById(R.id.mission_add);
        LinearLayout missionStudent = (LinearLayout) findViewById(R.id.mission_student);
        tabLeft.setOnClickListener(this);
        tabMiddle.setOnClickListener(this);
        tabRight.setOnClickListener(this);
        missionChat.setVisibility(View.GONE);
        missionStudent.setVisibility(View.GONE);
        missionAdd.setOnClickListener(this);
        missionChat.setOnClickListener(this);
        missionStudent.setOnClickListener(this);
    }

    /**
     * Formats the status-count URL from the group id and the account's puid and uid, then restarts
     * the count loader. needReload is passed to the callbacks and decides whether the visible
     * tab's list also reloads once the counts arrive.
     */
    public void loadMission(boolean needReload) {
        // Without this destroy, initLoader would reuse an existing loader with this id and ignore
        // the new arguments bundle.
        getSupportLoaderManager().destroyLoader(LOADER_ID);
        Bundle arg = new Bundle();
        String apiUrl = String.format(app.api2.ApiUrls.groupTaskStatusUrl(), group.getId(),
                AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid());
        arg.putString("apiUrl", apiUrl);
        getSupportLoaderManager().initLoader(LOADER_ID, arg, new MissionCountLoaderCallbacks(needReload));
    }

    public final void initTab() {
        // For example, a 1080 px wide screen gives 360, so the indicator sits at x offsets 0, 360
        // and 720.
        tabWidth = ScreenUtil.getScreenSize(this).getWidth() / 3;
    }

    /**
     * Builds three fragments for the same group that differ only in "status" (0, 1, 2) and places
     * them in the three flipper containers, whose child order matches the tab indexes. This is
     * called from onLoadFinished, which can run after state is saved, so the commits allow state
     * loss rather than throwing.
     */
    public final void createFragments() {
        Bundle leftBundle = new Bundle();
        leftBundle.putParcelable("groupInfo", group);
        leftBundle.putInt("status", 0);
        Bundle middleBundle = new Bundle();
        middleBundle.putParcelable("groupInfo", group);
        middleBundle.putInt("status", 1);
        Bundle rightBundle = new Bundle();
        rightBundle.putParcelable("groupInfo", group);
        rightBundle.putInt("status", 2);
        FragmentManager fm = getSupportFragmentManager();
        leftFragment = GroupMissionFragment.newInstance(leftBundle);
        middleFragment = GroupMissionFragment.newInstance(middleBundle);
        rightFragment = GroupMissionFragment.newInstance(rightBundle);
        fm.beginTransaction().replace(R.id.flMissionLeft, leftFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionMiddle, middleFragment).commitAllowingStateLoss();
        fm.beginTransaction().replace(R.id.flMissionRight, rightFragment).commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        // While the operation panel is attached, back removes the panel instead of closing the
        // activity.
        if (operationFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike a tab click, this reloads the counts and all three lists before switching views. A
     * position outside 0 to 2 still triggers the reloads but leaves the indicator, colours and
     * displayed child unchanged. The fragments must already exist.
     */
    public void selectTab(int position) {
        loadMission(false);
        leftFragment.loadMissions();
        middleFragment.loadMissions();
        rightFragment.loadMissions();
        // The chosen tab's label turns blue and the other two grey, and the flipper shows the
        // matching child; the same three-way block appears in onClick and onLoadFinished.
        if (position == 0) {
            launchMoveIndicator(0);
            tabLeft.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            tabMiddle.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabRight.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (position == 1) {
            launchMoveIndicator(1);
            tabLeft.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabMiddle.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            tabRight.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (position == 2) {
            launchMoveIndicator(2);
            tabLeft.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabMiddle.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabRight.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        }
    }

    /**
     * Each launch method first removes the operation panel, so the panel is not left open when the
     * user returns. The web launches then hand WebAppViewerActivity a WebViewerParams with client
     * tool 1 and toolbar type 2.
     */
    public final void launchVoteQuestion() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The vote/question URL template is filled with the group id, puid and uid, in that order.
        String url = String.format(app.api2.ApiUrls.preAddQuestionUrl(), group.getId(), AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchLive() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The live URL comes from a builder method rather than a format template; it takes puid,
        // uid, group id and a fixed 17.
        String url = ApiUrls.noteLiveUrl(AccountManager.getInstance().getAccount().getPuid(), AccountManager.getInstance().getAccount().getUid(), group.getId(), 17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchNotice() {
        // Opens the notice editor with this group as the only preselected receiver. The receiver
        // cannot be changed, the source is marked as the group, and the tag joins "circleId" and
        // the id (group "42" gives "circleId42"). The result comes back to onActivityResult under
        // REQUEST_NOTICE.
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        SelPersonInfo selPersonInfo = new SelPersonInfo();
        List<Group> list = new ArrayList<Group>();
        list.add(group);
        selPersonInfo.list_group.addAll(list);
        Intent intent = new Intent(GroupMissionActivity.this, CreateNoticeEditorActivity.class);
        intent.putExtra("selPersonInfo", selPersonInfo);
        intent.putExtra("canChangeReceiver", false);
        intent.putExtra(CommonConstants.KEY_FROM, CommonConstants.FROM_GROUP);
        intent.putExtra("tag", "circleId" + group.getId());
        startActivityForResult(intent, REQUEST_NOTICE);
    }

    public final void launchSignIn() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The sign-in URL takes group id, puid, uid and a fixed 17.
        String url = String.format(app.api2.ApiUrls.taskSignUrl(), group.getId(), AccountManager.getInstance().getAccount().getPuid(),
                AccountManager.getInstance().getAccount().getUid(), 17);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchPreemptiveAnswer() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The answer URL takes only the group id and a fixed 3, with no account values.
        String url = String.format(app.api2.ApiUrls.groupAnswerUrl(), group.getId(), 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchSelPerson() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchDiscuss() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = "";
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        // Of all the launch methods, only this one also sets ShowCloseBtnOnForwardPage, here to 0.
        params.setShowCloseBtnOnForwardPage(0);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchGrade() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        String url = String.format(app.api2.ApiUrls.groupGradeUrl(), group.getId(), "", 3);
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchThesis() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl("");
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    public final void launchTest() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        // The test/work URL template is filled with the group id alone.
        String url = String.format(app.api2.ApiUrls.createWorkUrl(), group.getId());
        params.setUrl(url);
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(GroupMissionActivity.this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens the task editor through FragmentIntents with the group id, mode 0 and from 0,
     * expecting a result under REQUEST_EDITOR.
     */
    public final void launchMissions() {
        getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        Intent intent = new Intent(GroupMissionActivity.this, EditorForTaskFragment.class);
        Bundle bundle = new Bundle();
        bundle.putString("groupId", group.getId());
        bundle.putInt("mode", 0);
        bundle.putInt("from", 0);
        intent.putExtras(bundle);
        FragmentIntents.startFragmentActivityForResult(GroupMissionActivity.this, intent, REQUEST_EDITOR);
    }

    /**
     * Slides the indicator horizontally from the current tab's offset to the target's. With
     * tabWidth 360, going from tab 0 to tab 2 animates x from 0 to 720 over 300 ms. fillAfter
     * keeps the image at the end position, because a view animation does not move the view itself.
     */
    public final void launchMoveIndicator(final int position) {
        Animation animation = new TranslateAnimation(
                currentTab * tabWidth, position * tabWidth, 0, 0);
        animation.setFillAfter(true);
        animation.setDuration(300);
        tabIndicator.startAnimation(animation);
        // Updated after the animation is started, so the next move begins where this one ends.
        currentTab = position;
    }

    /**
     * Tab clicks only move the indicator, recolour the labels and flip the view, with no reload;
     * reloads happen through selectTab. The add entry attaches the operation panel into
     * fl_operation. The right button opens the full mission list for the same group.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int viewId = v.getId();
        if (viewId == R.id.rb_tab_left) {
            launchMoveIndicator(0);
            tabLeft.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            tabMiddle.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabRight.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(0);
        } else if (viewId == R.id.rb_tab_middle) {
            launchMoveIndicator(1);
            tabLeft.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabMiddle.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            tabRight.setTextColor(context.getResources().getColor(R.color.color_808080));
            missionFlipper.setDisplayedChild(1);
        } else if (viewId == R.id.rb_tab_right) {
            launchMoveIndicator(2);
            tabLeft.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabMiddle.setTextColor(context.getResources().getColor(R.color.color_808080));
            tabRight.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
            missionFlipper.setDisplayedChild(2);
        } else if (viewId == R.id.btn_right) {
            Intent intent = new Intent(context, GroupAllMissionActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("groupInfo", group);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (viewId == R.id.mission_add) {
            // Using replace means a second tap while the panel is showing does not stack a second
            // copy in the container.
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation, operationFragment).commitAllowingStateLoss();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Delivered on the main thread because selectTab touches views. The event's status is used
     * directly as the tab index, so 0, 1 and 2 map to the not-started, in-progress and ended tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void addMission(LiveEvent live) {
        missionEvent = live;
        selectTab(live.getStatus());
    }

    @Override
    public void onDestroy() {
        // Matches the register call in onCreate, so no posts reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(context);
        super.onDestroy();
    }

    /**
     * Routes operation-panel callbacks back to the activity's launch methods.
     */
    public class MissionOperationListener implements MissionOperationFragment.OperationListener {

        @Override
        public void onCloseClick() {
            // Closing only detaches the panel; the fragment object is kept and reused by the next
            // add tap.
            getSupportFragmentManager().beginTransaction().remove(operationFragment).commitAllowingStateLoss();
        }

        // Operations without a handler here are ignored
        @Override
        public void onItemSelected(int flagStrId) {
            // Items are told apart by the string resource id of their label. Each handled branch
            // calls a launch method, which removes the panel itself, so nothing else is needed
            // here.
            if (flagStrId == R.string.attach_take_pic) {
            } else if (flagStrId == R.string.attach_picture) {
            } else if (flagStrId == R.string.attach_note) {
            } else if (flagStrId == R.string.attach_vote_question) {
                launchVoteQuestion();
            } else if (flagStrId == R.string.attach_my) {
            } else if (flagStrId == R.string.attach_qa) {
            } else if (flagStrId == R.string.attach_topic) {
            } else if (flagStrId == R.string.attach_live) {
                launchLive();
            } else if (flagStrId == R.string.attach_sign_in) {
                launchSignIn();
            }
            else if (flagStrId == R.string.attach_preemptive_answer) {
                launchPreemptiveAnswer();
            }
            else if (flagStrId == R.string.attach_sel_person) {
                launchSelPerson();
            }
            else if (flagStrId == R.string.attach_red_packet) {
            }
            else if (flagStrId == R.string.attach_grouplist) {
            }
            else if (flagStrId == R.string.attach_wechat) {
            }
            else if (flagStrId == R.string.attach_yun_pan) {
            }
            else if (flagStrId == R.string.attach_discuss_mission) {
                launchDiscuss();
            }
            else if (flagStrId == R.string.attach_group_mission) {
                launchGroupMission();
            }
            else if (flagStrId == R.string.attach_grade) {
                launchGrade();
            }
            else if (flagStrId == R.string.attach_mission_ppt) {

            }
            else if (flagStrId == R.string.attach_thesis) {
                launchThesis();
            }
            else if (flagStrId == R.string.attach_knowledge) {
            }
            else if (flagStrId == R.string.attach_datum) {
            }
            else if (flagStrId == R.string.attach_test_mission) {
                launchTest();
            }
            else if (flagStrId == R.string.attach_missions) {
                launchMissions();
            }
            else if (flagStrId == R.string.attach_notice) {
                launchNotice();
            }
        }

        @Override
        public void onPersonalLibraryClick() {

        }
    }

    /**
     * Loader callbacks for the per-status counts; refresh holds the needReload value given to
     * loadMission.
     */
    public class MissionCountLoaderCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        public boolean refresh;

        public MissionCountLoaderCallbacks(boolean refresh) {
            this.refresh = refresh;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle bundle) {
            // The DataLoader gets the bundle holding "apiUrl". MissionCountParser is attached as
            // its completion listener and sets the status, message and count map that
            // onLoadFinished reads.
            DataLoader dataLoader = new DataLoader(GroupMissionActivity.this, bundle);
            dataLoader.setOnCompleteListener(new MissionCountParser());
            return dataLoader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // Destroying the loader once its result arrives keeps it from redelivering this
            // result, and lets the next loadMission start clean.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            // Status 1 is success as set by the parser; any other status, including the -1 the
            // parser sets for an empty count list, shows the result message as a toast.
            if (result.getStatus() == 1) {
                headLayout.setVisibility(View.VISIBLE);
                // Keys 0, 1 and 2 are the statuses. A missing key yields null, and string
                // concatenation then shows it as "null" in the label.
                HashMap<Integer, String> map = (HashMap<Integer, String>) result.getData();
                String nostart = map.get(0);
                String processing = map.get(1);
                String ending = map.get(2);
                if (initialLoad) {
                    createFragments();
                    // On the first load, the tab opens on not started when the in-progress count
                    // is exactly "0", and on in progress otherwise; for example, "3" selects tab
                    // 1.
                    if (StringUtils3.isEqual("0", processing)) {
                        launchMoveIndicator(0);
                        tabLeft.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                        tabMiddle.setTextColor(context.getResources().getColor(R.color.color_808080));
                        tabRight.setTextColor(context.getResources().getColor(R.color.color_808080));
                        missionFlipper.setDisplayedChild(0);
                    } else {
                        launchMoveIndicator(1);
                        tabLeft.setTextColor(context.getResources().getColor(R.color.color_808080));
                        tabMiddle.setTextColor(context.getResources().getColor(R.color.blue_0099ff));
                        tabRight.setTextColor(context.getResources().getColor(R.color.color_808080));
                        missionFlipper.setDisplayedChild(1);
                    }
                    initialLoad = false;
                }
                // Labels read "not started (n)", "in progress (n)" and "ended (n)"; with an
                // in-progress count of "3", the middle tab shows 进行中(3).
                tabLeft.setText("未开始(" + nostart + ")");
                tabMiddle.setText("进行中(" + processing + ")");
                tabRight.setText("已结束(" + ending + ")");
                // Only the visible list reloads here; any currentTab other than 0 or 1 falls
                // through to the right fragment.
                if (refresh) {
                    if (currentTab == 0)
                        leftFragment.loadMissions();
                    else if (currentTab == 1)
                        middleFragment.loadMissions();
                    else
                        rightFragment.loadMissions();
                }
            } else {
                CxToast.makeText(context, result.getMessage()).show();
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {

        }
    }

    // Parses the per-status mission counts into a map keyed by status
    public class MissionCountParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(int loaderId, Result result) {
            String rawData = result.getRawData();
            if (!StringUtils3.isEmpty(rawData)) {
                try {
                    JSONObject jsonObject = new JSONObject(rawData);
                    int resultStatus = jsonObject.optInt("status");
                    String message = jsonObject.optString("messages");
                    if (resultStatus == 1) {
                        Map<Integer, String> counts = new HashMap<>();
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        // Each entry maps its "status" to its "count" string; if two entries share
                        // a status, the later one overwrites the earlier.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject object = jsonArray.optJSONObject(i);
                            int status = object.optInt("status");
                            String count = object.optString("count");
                            counts.put(status, count);
                        }
                        // The map is attached even when empty; the status downgrade below is what
                        // makes the callback treat an empty list as a failure.
                        result.setData(counts);
                        if (counts.size() == 0) {
                            resultStatus = -1;
                        }
                    }
                    // Status and message are copied from the JSON for non-success replies as well,
                    // so the callback can show the server's message.
                    result.setStatus(resultStatus);
                    result.setMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_NOTICE && resultCode == RESULT_OK) {
            selectTab(1);
        }
    }
}
