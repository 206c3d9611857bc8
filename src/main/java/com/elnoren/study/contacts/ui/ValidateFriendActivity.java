/*
 * Runs a follow or unfollow action against a contact, then closes itself, returning RESULT_OK to
 * the caller on success. The static start methods put the contact's ids and the removeFriend flag
 * into the intent; onCreate builds the views, reads those extras, then either sends the follow
 * request right away or shows a confirmation dialog for unfollowing. A group picker dialog can
 * also collect one group id through GroupAdapter before sending the request. requestState is
 * shared by the dialogs and the request callbacks: it is 1 while a request runs, so dismissing a
 * dialog then does not close the activity early.
 */
package com.elnoren.study.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.ThreadPools;
import com.elnoren.mobile.widget.CustomDialog;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.MaxHeightListView;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskListener;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@NBSInstrumented
public class ValidateFriendActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the intent in initData; when true, onCreate shows the unfollow dialog instead of
     * sending a follow request.
     */
    public boolean removeFriend = false;

    public static void startWithAccount(Activity mActivity, int requestCode, String contactName, String contactPid, boolean removeFriend) {
        Intent intent = new Intent(mActivity, ValidateFriendActivity.class);
        intent.putExtra("account", contactName);
        intent.putExtra("name", contactPid);
        intent.putExtra("removeFriend", removeFriend);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public static void startByUid(Activity mActivity, int requestCode, String contactUid, boolean removeFriend) {
        Intent intent = new Intent(mActivity, ValidateFriendActivity.class);
        intent.putExtra("friendid", contactUid);
        intent.putExtra("removeFriend", removeFriend);
        mActivity.startActivityForResult(intent, requestCode);
    }

    public static void startByPuid(Activity mActivity, int requestCode, String contactPuid, boolean removeFriend) {
        Intent intent = new Intent(mActivity, ValidateFriendActivity.class);
        intent.putExtra("friendPid", contactPuid);
        intent.putExtra("removeFriend", removeFriend);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Sends both ids; overridePendingTransition(0, 0) right after the start call turns off the
     * opening animation.
     */
    public static void startByUidAndPuid(Activity mActivity, int requestCode, String contactUid, String contactPuid, boolean removeFriend) {
        Intent intent = new Intent(mActivity, ValidateFriendActivity.class);
        intent.putExtra("friendid", contactUid);
        intent.putExtra("friendPid", contactPuid);
        intent.putExtra("removeFriend", removeFriend);
        mActivity.startActivityForResult(intent, requestCode);
        mActivity.overridePendingTransition(0, 0);
    }

    /**
     * Starting through the fragment delivers the result to the fragment's onActivityResult;
     * getActivity must be non-null for the transition call.
     */
    public static void startFromFragment(Fragment fragment, int requestCode, String contactUid, String contactPuid, boolean removeFriend) {
        Intent intent = new Intent(fragment.getContext(), ValidateFriendActivity.class);
        intent.putExtra("friendid", contactUid);
        intent.putExtra("friendPid", contactPuid);
        intent.putExtra("removeFriend", removeFriend);
        fragment.startActivityForResult(intent, requestCode);
        fragment.getActivity().overridePendingTransition(0, 0);
    }

    public EditText messageInput;
    public Button leftButton;
    public Button rightButton;
    public TextView titleView;
    public View waitView;
    public View validateContainer;
    public String friendId;
    public String friendPid;
    public NBSTraceUnit traceUnit;

    public LayoutInflater inflater;

    public static Executor executor = ThreadPools.getExecutor();
    //分组列表
    public List<PersonGroup> groups;
    public GroupAdapter groupAdapter;
    public int requestState = 0;//操作请求状态:0未进行操作,1正在请求数据，请稍等

    /**
     * Holds at most one group id in string form, kept by GroupAdapter's checkbox listener and
     * joined into classId when the picker is confirmed.
     */
    public List<String> selectedIds = new ArrayList<String>();
    public int selectedId = 0;//选中的ID
    /**
     * Row position of the checked group, or -1 when none is checked; it doubles as the checkbox
     * view id used to find the previously checked row.
     */
    public int selectedPosition = -1;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 初始化数据
     */
    public final void initData() {
        // Runs after initView in onCreate, because it sets text and listeners on the views found
        // there; missing extras give null ids and removeFriend false.
        Intent intent = getIntent();
        friendId = intent.getStringExtra("friendid");
        friendPid = intent.getStringExtra("friendPid");
        removeFriend = intent.getBooleanExtra("removeFriend", false);
        titleView.setText(getString(R.string.pcenter_message_addfirend_FriendVerification));
        rightButton.setText(getString(R.string.button_send));
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        waitView.setVisibility(View.GONE);
    }

    /**
     * 初始化View
     */
    public final void initView() {
        // The wait indicator starts hidden and is shown only while a request runs.
        validateContainer = findViewById(R.id.vg_validate);
        waitView = findViewById(R.id.pbWait);
        waitView.setVisibility(View.GONE);
        messageInput = (EditText) findViewById(R.id.et_msg);
        leftButton = (Button) findViewById(R.id.btnLeft);
        rightButton = (Button) findViewById(R.id.btnRight);
        titleView = (TextView) findViewById(R.id.tvTitle);
        leftButton.setVisibility(View.VISIBLE);
        rightButton.setVisibility(View.VISIBLE);
    }

    /**
     * 发送朋友请求
     */
    public final void sendFriendRequest(String classId) {
        // The request carries both ids and the comma-joined group ids, which are empty when no
        // group was chosen.
        PersonGroupDataManager.getInstance(this).requestAddFriend(friendId, friendPid, classId, new TaskListener() {
            @Override
            public void onUpdateProgress(Object progress) {

            }

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPostExecute(Object result) {
                // Clearing requestState first lets a later dialog dismissal close the activity
                // again. A null result returns early, so the activity stays open with no toast.
                requestState = 0;
                waitView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }
                TDataList resultStatus = (TDataList) result;
                // A result of 1 counts as success and a missing message falls back to a default
                // text; only success sets RESULT_OK, so on failure the caller gets the activity's
                // default cancelled result.
                if (resultStatus.getResult() == 1) {
                    String msg = resultStatus.getMsg();
                    if (TextUtils.isEmpty(msg)) {
                        msg = "关注成功";
                    }
                    CxToast.makeText(ValidateFriendActivity.this
                            , "" + msg).show();
                    setResult(RESULT_OK);
                } else {
                    String errorMsg = resultStatus.getErrorMsg();
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getResources().getString(R.string.message_unknown_error);
                    }
                    CxToast.makeText(ValidateFriendActivity.this, errorMsg).show();

                }
                // Both outcomes close the activity without an exit animation.
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * 显示分组
     */
    public final void showGroupPicker() {
        // Works on a copy of the cached groups; when the copy is empty, the groups are fetched in
        // the background and the callback swaps in a fresh copy and refreshes the adapter created
        // further down.
        groups = PersonGroupDataManager.getPersonGroupsCopy();
        if (groups.isEmpty()) {
            PersonGroupDataManager.getInstance(this).getPersonGroupsAsync(new TaskCallback() {
                @Override
                public void onPostExecute(Object result) {
                    groups = PersonGroupDataManager.getPersonGroupsCopy();
                    groupAdapter.notifyDataSetChanged();
                }
            });
        }
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_selsect_checkfz, null);
        TextView newGroupBtn = (TextView) view.findViewById(R.id.tv_new_fz);
        MaxHeightListView lview = (MaxHeightListView) view.findViewById(R.id.lv_select_lview);
        //修改分组布局高度
        lview.setMaxHeight((int) DimensionUtils.dpToPx(this, 160));
        // Creating a group goes through a dialog from PersonGroupDataManager; on success the
        // returned group is added to this list without refetching.
        newGroupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                PersonGroupDataManager.getInstance(ValidateFriendActivity.this).showCreateGroupDialog(ValidateFriendActivity.this, new TaskListener() {
                    @Override
                    public void onPreExecute() {
                        waitView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        waitView.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }
                        TData tData = (TData) result;
                        if (tData.getResult() == 1) {
                            PersonGroup group = (PersonGroup) tData.getData();
                            if (group != null) {

                                // The new group is inserted at the top so it shows first; a
                                // stored selection moves down one row with its group.
                                groups.add(0, group);
                                if (selectedPosition != -1) {
                                    selectedPosition++;
                                }
                                groupAdapter.notifyDataSetChanged();
                            }
                        } else {
                            // A failure with no message from the server falls back to a fixed
                            // default text.
                            String errorMsg = tData.getErrorMsg();
                            if (StringUtils3.isEmpty(errorMsg)) {
                                errorMsg = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                            }
                            //创建分组失败
                            CxToast.makeText(ValidateFriendActivity.this,errorMsg).show();
                        }
                    }

                    @Override
                    public void onUpdateProgress(Object progress) {

                    }
                });
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        // A touch outside dismisses the picker, which ends the activity through the dismiss
        // listener below unless a request has started.
        final CustomDialog progressDialog = new CustomDialog(this);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.addContentView(view);
        //清空上次保存的数据
        if (selectedIds != null && selectedIds.size() > 0) {
            selectedIds.clear();
        }
        // A new adapter is bound each time the picker opens; it reads the groups field on every
        // call, so a later reassignment of groups shows on the next notifyDataSetChanged.
        groupAdapter = new GroupAdapter(this);
        lview.setAdapter(groupAdapter);
        progressDialog.setPositiveButton(
                getResources().getString(R.string.pcenter_contents_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the request so the dismissal that follows this click does not
                        // finish the activity; the callback in sendFriendRequest finishes it
                        // instead.
                        requestState = 1;
                        //处理完成按钮的点击事件
                        String classId = "";
                        // Each id is followed by a comma, so one chosen group with id 12 gives
                        // classId "12," and no choice gives an empty string.
                        if (selectedIds != null && !selectedIds.isEmpty()) {
                            StringBuilder sb = new StringBuilder();
                            for (int i = 0; i < selectedIds.size(); i++) {
                                sb.append(selectedIds.get(i)).append(",");
                            }
                            classId = sb.toString();
                        }
                        //发送朋友请求
                        sendFriendRequest(classId);
                    }
                })
                .setNegativeButton(
                        getResources().getString(R.string.btn_no), null);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Only a dismissal with no request pending closes the activity, for example after
                // a touch outside.
                if (requestState == 0) {
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        progressDialog.show();
    }

    /**
     * 显示取消关注
     */
    public final void showUnfollowDialog() {
        CustomerDialog dialog = new CustomerDialog(this);
        dialog.addMessage(getString(R.string.comment_remove_follow));
        // Touches outside do not dismiss this dialog, so the user has to pick a button.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setNegativeButton(getString(com.gartetor.R.string.cancel), null);
        dialog.setPositiveButton(getString(R.string.pcenter_contents_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Marks a request as running so the dismissal after this click leaves the activity
                // open until the callback finishes it.
                requestState = 1;
                PersonGroupDataManager.getInstance(ValidateFriendActivity.this).removeFriend(friendId, friendPid, new TaskListener() {
                    @Override
                    public void onPreExecute() {
                        waitView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPostExecute(Object result) {
                        // Same handling as the follow path: reset state, return without closing on
                        // a null result, set RESULT_OK only for result 1, then finish.
                        requestState = 0;
                        waitView.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }
                        TData status = (TData) result;
                        if (status.getResult() == 1) {
                            String msg = status.getMsg();
                            if (TextUtils.isEmpty(msg)) {
                                msg = "取消关注成功";
                            }
                            CxToast.makeText(ValidateFriendActivity.this
                                    , "" + msg).show();
                            setResult(RESULT_OK);
                        } else {
                            String errorMsg = status.getErrorMsg();
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = getResources().getString(R.string.message_unknown_error);
                            }
                            CxToast.makeText(ValidateFriendActivity.this, errorMsg).show();
                        }
                        finish();
                        overridePendingTransition(0, 0);
                    }

                    @Override
                    public void onUpdateProgress(Object progress) {

                    }
                });
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // With no request running, the cancel path reports RESULT_CANCELED and closes the
                // activity.
                if (requestState == 0) {
                    setResult(RESULT_CANCELED);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });
        // The dialog window gets translucent status and navigation bars, which matches the
        // edge-to-edge layout set in setSystemUI.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        dialog.show();
    }

    public final void setSystemUI() {
        // Lays the content out behind transparent status and navigation bars; translucent status
        // is cleared so the transparent color takes effect, and the light navigation bar flag
        // draws dark icons on it.
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the left button is handled here, and it acts like back.
        if (v == leftButton) {
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: setSystemUI runs before setContentView, and initView before initData
        // because initData uses the views; tracing hooks wrap the whole method.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setSystemUI();
        setContentView(R.layout.activity_validate_friend);
        initView();
        initData();
        // The follow path starts the request at once with no group, while unfollow waits for the
        // user to confirm.
        if (!removeFriend) {
            sendFriendRequest("");
        } else {
            showUnfollowDialog();
        }
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void setStatusBarColor() {
        //状态栏由setSystemUI设置
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        return super.onKeyDown(keyCode, event);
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
     * Lists the shared groups field with one checkbox per row and lets at most one row be checked;
     * the choice is kept in the activity's selectedPosition, selectedId and selectedIds, so it
     * survives row recycling.
     */
    public class GroupAdapter extends BaseAdapter {
        public LayoutInflater inflater;

        public GroupAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return groups.size();
        }

        @Override
        public Object getItem(int position) {
            return groups.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(com.gartetor.R.layout.dialog_grouping_items, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final PersonGroup group = (PersonGroup) getItem(position);
            holder.nameView.setText("" + group.getName());
            // The checkbox id equals the row position, which lets the listener find the previously
            // checked row with parent.findViewById(selectedPosition).
            holder.checkBox.setId(position);
            // The listener is replaced before setChecked below; a change that only matches the
            // stored selection is ignored, so rebinding leaves the ids alone. The previous row is
            // found through the list's findViewById, and a recycled or hidden row returns null and
            // is skipped.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton currentcb, boolean isChecked) {
                    // Example: rebinding row 3 while selectedPosition is 3 calls setChecked(true);
                    // true equals (3 == 3), so the call returns. An uncheck of a row that is not
                    // selected also returns here, because false equals false.
                    if (isChecked == (position == selectedPosition)) {
                        return;
                    }
                    if (isChecked) {
                        //如果上次选择的checkbox不为-1，则将其设为false
                        if (selectedPosition != -1) {
                            // Unchecking the old box fires its own listener, which takes the else
                            // branch, sets selectedPosition to -1 and removes the old id; the
                            // lines below then record the new row. Example: moving from row 1 to
                            // row 4 leaves selectedPosition 4 and selectedIds holding only row 4's
                            // id.
                            CheckBox cb = (CheckBox) parent.findViewById(selectedPosition);
                            if (cb != null) {
                                cb.setChecked(false);
                            }
                        }
                        //将当前选中的id和checkboxId存储下来
                        selectedId = group.getId();
                        selectedPosition = currentcb.getId();
                        // The clear keeps the list to one id even when the old row was off screen
                        // and its listener never ran.
                        selectedIds.clear();
                        selectedIds.add("" + selectedId);
                    } else {
                        //移除selectedIds中的id
                        selectedPosition = -1;
                        selectedId = group.getId();
                        selectedIds.remove("" + selectedId);
                    }
                }
            });
            // Runs after the new listener is attached; the early return in that listener keeps
            // these calls from changing the selection.
            if (position == selectedPosition) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSActionInstrumentation.onClickEventEnter(v);
                    //设定每个item的根布局监听，当点击item时改变checkbox的状态
                    holder.checkBox.toggle();
                    NBSActionInstrumentation.onClickEventExit();
                }
            });

            return convertView;
        }

        /**
         * Caches one row's views and is stored as the row view's tag.
         */
        public class ViewHolder {

            public RelativeLayout rootLayout;
            public TextView nameView;
            public CheckBox checkBox;

            public ViewHolder(View contentView) {
                rootLayout = (RelativeLayout) contentView.findViewById(com.gartetor.R.id.rl_content_layout);
                nameView = (TextView) contentView.findViewById(com.gartetor.R.id.tv_left_name);
                checkBox = (CheckBox) contentView.findViewById(com.gartetor.R.id.cb_check_select);
            }
        }

    }
}
