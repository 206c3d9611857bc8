/*
 * A screen that lists the groups of one class under a group plan and moves the user identified by
 * userId into the group they tap. onCreate reads the extras and closes at once when the class, the
 * course or userId is missing. It then binds views, builds the list and fetches the groups from
 * the server; authority decides whether the button for a new group is shown. A tap on a group
 * other than currentGroup sends an update request, and on success the screen returns RESULT_OK
 * with the group list and userId. The groups field is the one list the adapter reads, so every
 * change to it is followed by a refresh of the list.
 */
package com.elnoren.mobile.fanya.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;
import com.elnoren.mobile.downloadcenter.ui.SwipeLeftDeleteItem;
import com.elnoren.mobile.fanya.ClassManageParser;
import com.elnoren.mobile.fanya.CourseAuthority;
import com.elnoren.mobile.fanya.model.ClassManageGroup;
import com.elnoren.mobile.fanya.model.ClassManageInfo;
import com.elnoren.mobile.fanya.model.CourseBaseResponse;
import com.elnoren.mobile.fanya.persistence.CourseRepository2;
import com.elnoren.mobile.study.course.VerifiedResponseParser;
import com.elnoren.mobile.study.course.VerificationCallback;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.IOException;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

import api.service.CourseApi;
import app.config.DomainConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import info.Placeholder;
import network.HttpClientBuilder;

@NBSInstrumented
public class ClassManageChooseGroupActivity extends BaseActivity {

    public View leftButton;
    public Button rightButton;
    public TextView titleView;
    public RecyclerView groupList;
    public View waitView;
    public View emptyView;
    public GroupAdapter adapter;
    /**
     * Backing list for GroupAdapter, read by position. handleGroupListResult replaces it, while
     * onActivityResult and addGroup add to it; each change needs notifyDataSetChanged so rows and
     * count stay in step.
     */
    public ArrayList<ClassManageGroup> groups = new ArrayList<>();

    public Course course;
    public Clazz clazz;
    /**
     * The group the user is in now; parseIntentExtras puts a blank group here when none is passed,
     * so the adapter can compare ids without a null check.
     */
    public ClassManageGroup currentGroup;
    /**
     * Supplies the plan id for both requests; loadGroups sends nothing while this is null, so the
     * list then stays empty.
     */
    public BrivoTiaPlan groupPlan;
    public String userId;
    /**
     * Taken from the extras or loaded by loadAuthority; updateNewGroupButton reads it to show or
     * hide the right button.
     */
    public CourseAuthority authority;

    /**
     * Request code for the group editor; onActivityResult acts only on results carrying this code.
     */
    public static final int REQUEST_GROUP_EDIT = 0xFF00;

    /**
     * The bundle must hold "class", "course" and a non-empty "userId", or the new screen finishes
     * at once; the caller gets the outcome in onActivityResult under requestCode.
     */
    public static void start(Activity context, Bundle bundle, int requestCode) {
        Intent intent = new Intent(context, ClassManageChooseGroupActivity.class);
        intent.putExtras(bundle);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * Passed to the response parser in changeGroup as the retry action, run again once
     * verification is done.
     */
    private void onGroupItemClicked(ClassManageGroup group) {
        changeGroup(group);
    }

    /**
     * Retry action for the response parser in loadGroups.
     */
    private void reloadGroups() {
        loadGroups();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Reports each touch to the monitoring library before normal dispatch, which decides the
        // return value.
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @NBSInstrumented
    public class ToolbarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            NBSActionInstrumentation.onClickEventEnter(view);
            int id = view.getId();
            if (id == R.id.btnRight) {
                openGroupEditor();
            } else if (id == R.id.btnLeft) {
                onBackPressed();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    }

    // Inserts the group before the "no group" entry, creating that entry when the list is empty.
    public final void addGroup(ClassManageGroup group) {
        // With an empty list the result is [group, no-group entry], so the entry with id 0 and
        // type 2 stays last.
        if (groups.isEmpty()) {
            groups.add(group);
            ClassManageGroup defaultGroup = new ClassManageGroup();
            defaultGroup.setGroupId(0L);
            defaultGroup.setType(2);
            defaultGroup.setGroupName(getString(R.string.class_manager_no_group));

            groups.add(defaultGroup);
        } else {
            int index = -1;
            // Searches from the end for the no-group entry and inserts in front of it; for [A, B,
            // none] the index is 2 and the list becomes [A, B, group, none].
            for (int i = groups.size() - 1; i >= 0; i--) {
                ClassManageGroup g = groups.get(i);
                if (g == null) {
                    continue;
                }
                if (g.getGroupId() == 0L && g.getType() == 2) {
                    index = i;
                    break;
                }
            }
            // When the list has items but no such entry, nothing is added.
            if (index != -1) {
                groups.add(index, group);
            }
        }
    }

    /**
     * Sends updateGroupWithPlan with the course id, class id, userId, target group id and plan id,
     * and parses the body with Gson into CourseBaseResponse. The observer shows the spinner while
     * loading, hands a success to handleGroupChangeResponse, and on error only hides the spinner,
     * with no message.
     */
    public final void changeGroup(ClassManageGroup group) {
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<CourseBaseResponse>(this, () -> onGroupItemClicked(group)) {
            @Override
            public CourseBaseResponse convert(String s) throws IOException {
                return GsonHolder.gson().fromJson(s, CourseBaseResponse.class);
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .updateGroupWithPlan(course.id, clazz.id, userId, group.getGroupId(), groupPlan.getGroupPlanId())
                .observe(this, new Observer<Resource2<CourseBaseResponse>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<CourseBaseResponse> apiResponse) {
                        if (apiResponse.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            handleGroupChangeResponse(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * Must run after each change to groups, since the empty message is not tied to the adapter.
     */
    public final void updateEmptyView() {
        if (groups.isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs bindViews to have run, since it uses the bound views. The adapter is set before
     * loadGroups so that handleGroupListResult has an adapter to refresh.
     */
    public final void initData() {
        rightButton.setTextColor(Color.parseColor(""));
        titleView.setText(R.string.class_manager_select_group);
        groupList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new GroupAdapter();
        groupList.setAdapter(adapter);
        loadGroups();
    }

    /**
     * Opens the editor in mode 2 with the course, class and plan; a group it creates comes back
     * through onActivityResult.
     */
    public final void openGroupEditor() {
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        args.putParcelable("class", clazz);
        args.putParcelable("class", clazz);
        args.putParcelable("classGroupPlan", groupPlan);
        args.putInt("mode", 2);
        ClassManageGroupEditActivity.launch(this, args, REQUEST_GROUP_EDIT);
    }

    /**
     * The verification callback calls this method again, which makes a new request and a new
     * observer. Each value stored, null included, refreshes the button, so a null authority hides
     * it.
     */
    public final void loadAuthority() {
        CourseRepository2.getInstance().getCourseAuthority(course.id, this, new VerificationCallback() {
            @Override
            public void onVerificationDone() {
                // Retry once verification has completed
                loadAuthority();
            }
        }).observe(this, new Observer<CourseAuthority>() {
            @Override
            public void onChanged(@Nullable CourseAuthority authoritie) {
                authority = authoritie;
                updateNewGroupButton();
            }
        });
    }

    /**
     * A result of 1 counts as success: the full group list and userId go back with RESULT_OK and
     * the screen closes. Any other result shows the server message and keeps the screen open so
     * another group can be picked.
     */
    public final void handleGroupChangeResponse(CourseBaseResponse data) {
        if (data.getResult() == 1) {
            CxToast.makeText(this, "").show();
            Intent intent = new Intent();
            intent.putExtra("groups", groups);
            intent.putExtra("userId", userId);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            CxToast.makeText(this, data.getMsg()).show();
        }
    }

    /**
     * Status 1 means the converter in loadGroups filled the data with a ClassManageInfo; the list
     * is then replaced, not merged. On any other status the message is shown and the current list
     * is kept.
     */
    public final void handleGroupListResult(com.gartetor.loader.Result data) {
        if (data.getStatus() == 1) {
            ClassManageInfo classManageInfo = (ClassManageInfo) data.getData();
            groups.clear();
            groups.addAll(classManageInfo.getGroup());
            updateEmptyView();
            adapter.notifyDataSetChanged();
        } else {
            CxToast.makeText(this, data.getMessage()).show();
        }
    }

    /**
     * Each row shows one entry of groups, and its click handler captures that entry.
     */
    public class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        @NonNull
        @Override
        public GroupViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(ClassManageChooseGroupActivity.this)
                    .inflate(R.layout.item_class_manage_group, null);
            return new GroupViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull GroupViewHolder holder, int position) {
            ClassManageGroup group = groups.get(position);
            if (group == null) {
                return;
            }

            holder.nameView.setText(group.getGroupName());
            holder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    NBSActionInstrumentation.onClickEventEnter(view);
                    // A tap on the group the user is already in does nothing, so no request is
                    // sent that would not change anything.
                    if (group.getGroupId() == currentGroup.getGroupId()) {
                        NBSActionInstrumentation.onClickEventExit();
                        return;
                    }
                    changeGroup(group);
                    NBSActionInstrumentation.onClickEventExit();
                }
            });
            // Swipe-to-delete is turned off because this screen only picks a group.
            holder.swipeItem.setCanSlide(false);
            if (group.getGroupId() == currentGroup.getGroupId()) {
                holder.nameView.setTextColor(Color.parseColor(""));
            } else {
                holder.nameView.setTextColor(Color.parseColor(""));
            }
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

    }

    /**
     * Reuses the group item layout of the class management screens; the count and delete views are
     * hidden because they have no role here.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public TextView countView;
        public View containerView;

        public final View deleteButton;

        public SwipeLeftDeleteItem swipeItem;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvGroupName);
            countView = itemView.findViewById(R.id.tvStudentCount);
            containerView = itemView.findViewById(R.id.rlContainer);
            countView.setVisibility(View.GONE);

            deleteButton = itemView.findViewById(R.id.ivDelteGroup);
            deleteButton.setVisibility(View.GONE);

            swipeItem = itemView.findViewById(R.id.rootView);
        }
    }

    /**
     * Returns false when there are no extras, when the class or course is missing, or when userId
     * is empty. groupPlan and authority may be absent: a missing plan leaves the list empty, and a
     * missing authority starts loadAuthority.
     */
    public final boolean parseIntentExtras() {
        Bundle args = getIntent().getExtras();
        if (args == null) {
            return false;
        }
        clazz = args.getParcelable("class");
        course = args.getParcelable("course");
        currentGroup = args.getParcelable("group");
        groupPlan = args.getParcelable("groupPlan");
        userId = args.getString("userId");
        authority = args.getParcelable("authority");
        if (currentGroup == null) {
            currentGroup = new ClassManageGroup();
        }
        return clazz != null && course != null && !StringUtils3.isEmpty(userId);
    }

    /**
     * Must run after setContentView. The spinner and empty message start hidden until loadGroups
     * or updateEmptyView changes them.
     */
    public final void bindViews() {
        leftButton = findViewById(R.id.btnLeft);
        rightButton = findViewById(R.id.btnRight);
        titleView = findViewById(R.id.tvTitle);
        groupList = findViewById(R.id.rvGroups);
        waitView = findViewById(R.id.pbWait);

        waitView.setVisibility(View.GONE);

        emptyView = findViewById(R.id.tvEmptyMessage);
        emptyView.setVisibility(View.GONE);
    }

    public final void loadGroups() {
        if (groupPlan == null) {
            return;
        }
        // The converter keeps the raw body in a Result and lets ClassManageParser fill its status,
        // message and data, which handleGroupListResult then reads.
        new HttpClientBuilder().setJsonConverter(new VerifiedResponseParser<com.gartetor.loader.Result>(this, () -> reloadGroups()) {
            @Override
            public com.gartetor.loader.Result convert(String s) throws IOException {
                com.gartetor.loader.Result result = new com.gartetor.loader.Result();
                result.setRawData(s);
                ClassManageParser.getInstance().parseClassManageInfo(result);
                return result;
            }
        }).build(RetrofitProvider.ClientHolder.DEFAULT_CLIENT, DomainConfig.MOOC1_API_URL).create(CourseApi.class)
                .fetchClsDetailByPlan(course.id, clazz.id, "", groupPlan.getGroupPlanId())
                .observe(this, new Observer<Resource2<com.gartetor.loader.Result>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<com.gartetor.loader.Result> apiResponse) {
                        if (apiResponse.isLoading()) {
                            waitView.setVisibility(View.VISIBLE);
                        } else if (apiResponse.isSuccess()) {
                            waitView.setVisibility(View.GONE);
                            handleGroupListResult(apiResponse.data);
                        } else if (apiResponse.isError()) {
                            waitView.setVisibility(View.GONE);
                        }
                    }
                });
        // Shows the spinner at once, so it is visible even before the first loading state arrives.
        waitView.setVisibility(View.VISIBLE);
    }

    public final void updateNewGroupButton() {
        // The button appears only when getClazzManage() returns 1, so a null authority or any
        // other value hides it.
        if (authority != null && authority.getClazzManage() == 1) {
            rightButton.setText(R.string.class_manager_new_group);
            rightButton.setVisibility(View.VISIBLE);
        } else {
            rightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // resultCode is not checked; a non-null intent under this request code is enough.
        if (requestCode == REQUEST_GROUP_EDIT && data != null) {
            ClassManageGroup group = data.getParcelableExtra("group");
            if (group != null) {
                // The new group goes at the end of the list, not through addGroup. The event
                // posted next tells other EventBus subscribers that the groups changed.
                groups.add(group);
                updateEmptyView();
                adapter.notifyDataSetChanged();
                EventBus.getDefault().post(new Placeholder());
            }
        }
    }

    public final void bindClickListeners() {
        // A new listener per button, both routing by view id, so the order of binding does not
        // matter.
        leftButton.setOnClickListener(new ToolbarClickListener());
        rightButton.setOnClickListener(new ToolbarClickListener());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_class_manage_choose_group);
        // Without the required extras the screen closes before any view is bound, and the
        // monitoring hook still gets its end call.
        if (!parseIntentExtras()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        bindViews();
        initData();
        // An authority passed in the extras saves the network request.
        if (authority == null) {
            loadAuthority();
        } else {
            updateNewGroupButton();
        }
        bindClickListeners();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // Restart, resume, start and stop each wrap the base call with monitoring hooks and add no
        // behavior of their own.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    public NBSTraceUnit _nbs_trace;

}
