/*
 * Lets the user pick a person group as the destination for contacts passed in the launching
 * intent, either moving them out of a source group or adding them to a group. onCreate fills
 * personGroups from the data manager, reads the "list_person" and "personGroup" extras and
 * resolves the source group before initView builds the list. Tapping a row calls moveToGroup when
 * currentGroup is set and addPersonsToGroup otherwise. Each request shows waitView while it runs
 * and, on success, finishes with RESULT_OK; failures show a toast and keep the screen open. The
 * title-bar menu can create a group, which is appended to personGroups and shown through the
 * shared adapter.
 */
package com.elnoren.study.contacts.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.util.PopupManager;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.common.NoDataTipView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.PersonGroupDataManager;
import com.elnoren.study.contacts.R;
import com.elnoren.study.contacts.widget.ContactsMenuPopup;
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

@NBSInstrumented public class MovePersonToPersonGroupActivity extends BaseActivity implements View.OnClickListener {

    public ListView friendListView;// 分组列表

    public View waitView;
    public TextView loadingText;
    public Button leftButton;
    public Button rightButton;
    public View titleBar;
    /**
     * Replaced in onCreate by the "list_person" extra and passed unchanged to both the add and the
     * move request.
     */
    public ArrayList<ContactPersonInfo> selectedPersons = new ArrayList<>();
    public TextView titleView;
    /**
     * Source group, looked up in the data manager by the id of the "personGroup" extra; while it
     * stays null, row taps add persons instead of moving them.
     */
    public PersonGroup currentGroup = null;
    /**
     * Backing list shared by reference with the adapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    public List<PersonGroup> personGroups = new ArrayList<>();
    public CheckBox selectAllCheckBox;
    public PersonGroupDataManager contactService;
    public PersonGroupAdapter adapter;
    public NoDataTipView noDataTipView;
    /**
     * Set in onCreate after initView; createGroup uses it for its error toast.
     */
    public Context context;
    public NBSTraceUnit traceUnit;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is reported to the gesture instrumentation before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    /**
     * The group id is turned into a string by concatenation, so id 7 is sent as "7"; the reply is
     * read as a TDataList whose result code 1 means success.
     */
    public final void addPersonsToGroup(List<ContactPersonInfo> persons, PersonGroup personGroup) {
        String authkey = "";
        contactService.addContactsToGroup(authkey, "" + personGroup.getId(), persons, new TaskListener() {
            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
                loadingText.setText("正在添加到分组，请稍等...");
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                // A null result only hides the spinner: no toast is shown and the screen stays
                // open.
                if (result == null) {
                    return;
                }

                TDataList responseData = (TDataList) result;

                if (responseData.getResult() == 1) {// 添加成功，关闭页面

                    setResult(RESULT_OK);
                    finish();

                } else {
                    String errorMsg = responseData.getErrorMsg();
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = responseData.getErrorMsg();
                    }
                    // When the reply carries no message, a fixed failure text is shown instead.
                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，添加个人失败~~(>_<)~~，请稍后再试";
                    }

                    CxToast.makeText(MovePersonToPersonGroupActivity.this, errorMsg).show();
                }
            }
        });
    }

    /**
     * Must run after setContentView and after currentGroup is resolved, because the adapter
     * receives the selected group when it is built here.
     */
    public final void initView() {
        leftButton = findViewById(R.id.btnLeft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);

        selectAllCheckBox = findViewById(R.id.btnAllSel);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.home_menu_left, 0, 0, 0);
        rightButton.setOnClickListener(this);

        titleView = findViewById(R.id.tvTitle);

        friendListView = findViewById(R.id.lv_myfriends);
        waitView = findViewById(R.id.pbWait);
        noDataTipView = findViewById(R.id.vg_no_list_tip);
        loadingText = findViewById(com.gartetor.R.id.tvLoading);
        String title = getString(com.gartetor.R.string.pcenter_message_my_Persongroup);

        titleView.setText(title);
        // The spinner stays hidden until a request's onPreExecute shows it.
        waitView.setVisibility(View.GONE);

        titleBar = findViewById(R.id.viewTitleBar);
        adapter = new PersonGroupAdapter(personGroups, this);
        adapter.setSelectedGroup(currentGroup);
        friendListView.setAdapter(adapter);
        friendListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every path out of this handler, including the early return, calls
                // onItemClickExit to close this enter call.
                NBSActionInstrumentation.onItemClickEnter(view, position, this);
                PersonGroup personGroup = (PersonGroup) adapter.getItem(position);
                if (personGroup != null) {

                    if ((currentGroup != null)) {// 移动分组
                        // Groups are compared by id, so tapping the source group itself sends no
                        // request.
                        if (currentGroup.getId() == personGroup.getId()) {// 同一个分组，不移动
                            NBSActionInstrumentation.onItemClickExit();
                            return;
                        }
                        moveToGroup(personGroup);
                    } else {                                // 添加个人到分组
                        // With no source group, the selected persons are added to whichever group
                        // was tapped.
                        addPersonsToGroup(selectedPersons, personGroup);
                    }
                }
                NBSActionInstrumentation.onItemClickExit();
            }
        });
    }

    @Override public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The right button opens a menu with a single create-group entry.
        if (v == rightButton) {
            String[] menuItems =
                    new String[] { getString(R.string.myfriend_createGroup) };
            showPopupMenu(rightButton,
                    menuItems);
        } else if (v == leftButton) {
            // The result is set before going back, so the caller sees RESULT_CANCELED.
            setResult(RESULT_CANCELED);
            onBackPressed();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        contactService = PersonGroupDataManager.getInstance(this);
        // Filled before setContentView and initView so the adapter starts with every known group.
        personGroups.addAll(PersonGroupDataManager.getPersonGroupsCopy());
        setContentView(R.layout.activity_move_friend_to_group);
        selectedPersons = getIntent().getParcelableArrayListExtra("list_person");
        // Only this extra's id is used; currentGroup becomes the group the data manager returns
        // for that id.
        PersonGroup personGroup = getIntent().getParcelableExtra("personGroup");
        if (personGroup != null) {
            currentGroup = contactService.findPersonGroupById("" + personGroup.getId());
        }
        initView();
        context = this;
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }

    /**
     * Both ids are sent as strings, e.g. source 3 and target 5 become "3" and "5"; unlike the add
     * request, the reply is read as a TData.
     */
    public final void moveToGroup(final PersonGroup personGroup) {
        contactService.transferContacts(currentGroup.getId() + "",
                personGroup.getId() + "",
                selectedPersons,
                new TaskListener() {

                    @Override public void onUpdateProgress(Object progress) {
                    }

                    @Override public void onPreExecute() {
                        waitView.setVisibility(View.VISIBLE);
                        loadingText.setText("正在移动到分组，请稍等...");
                    }

                    @Override public void onPostExecute(Object result) {
                        waitView.setVisibility(View.GONE);
                        if (result == null) {
                            return;
                        }

                        TData responseData = (TData) result;

                        // Result code 1 closes the screen with RESULT_OK; any other code leaves it
                        // open with a toast.
                        if (responseData.getResult() == 1) {// 移动成功，关闭页面
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String errorMsg = responseData.getErrorMsg();

                            if (StringUtils3.isEmpty(errorMsg)) {
                                errorMsg = "抱歉，移动到分组失败~~(>_<)~~，请稍后再试";
                            }

                            CxToast.makeText(MovePersonToPersonGroupActivity.this, errorMsg).show();
                        }
                    }
                });
    }

    /**
     * The data manager shows the dialog itself; this listener only covers the create request it
     * sends.
     */
    public final void createGroup() {
        contactService.showCreateGroupDialog(this, new TaskListener() {
            @Override
            public void onUpdateProgress(Object progress) {
            }

            @Override
            public void onPreExecute() {
                waitView.setVisibility(View.VISIBLE);
                loadingText.setText("正在创建分组，请稍等...");
            }

            @Override
            public void onPostExecute(Object result) {
                waitView.setVisibility(View.GONE);
                if (result == null) {
                    return;
                }

                TData td = (TData) result;
                if (td.getResult() == 1) {// 创建分组成功

                    // On success the new group arrives as the reply's data and is appended to the
                    // end of the list.
                    PersonGroup pg = (PersonGroup) td.getData();
                    if (pg != null) {
                        personGroups.add(pg);
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    String errorMsg = td.getErrorMsg();

                    if (StringUtils3.isEmpty(errorMsg)) {
                        errorMsg = "抱歉，创建分组失败~~(>_<)~~，请稍后再试";
                    }

                    CxToast.makeText(context, errorMsg).show();
                }
            }
        });
    }

    /**
     * Only the create-group callback does anything; the other menu actions are left empty here.
     */
    public final void showPopupMenu(View v, String[] menuItems) {
        ContactsMenuPopup menuPopup = new ContactsMenuPopup();
        menuPopup.setListener(new ContactsMenuPopup.MenuActionListener() {

            @Override public void onSort() {
            }

            @Override public void onCreateGroup() {
                createGroup();
            }

            @Override public void onBatchEdit() {
            }

            @Override public void onAddMember() {
            }

            @Override public void onAddFriend() {
            }
        });
        PopupWindow popupWindow = menuPopup.createMenu(this, menuItems);
        // Anchored to the window's top-right corner, offset by 8dp and 64dp converted to pixels
        // for the screen density.
        popupWindow.showAtLocation(v,
                Gravity.TOP | Gravity.RIGHT,
                (int) DimensionUtils.dpToPx(this, 8.0F),
                (int) DimensionUtils.dpToPx(this, 64.0F));
        // Registered with PopupManager after it is shown.
        PopupManager.getInstance().addPopupWindow(popupWindow);

    }
}
