/*
 * Hosts the course mission editor, showing either a group fragment or an activity fragment and
 * driving the title and toolbar buttons from the current edit mode. onCreate reads editMode and
 * position from the intent extras, shows the matching fragment, and then initView wires the title
 * and buttons. Tapping the title opens a popup with the two mode labels; choosing one resets
 * position to 0, rebuilds the fragment and refreshes the title, arrow and buttons. The right and
 * second-left buttons act on whichever fragment the mode selects, and onDestroy resets the shared
 * TempObjectCache.
 */
package com.elnoren.mobile.fanya.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.elnoren.fanya.aphone.ui.course.MenuPopupHelper;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.fanya.TempObjectCache;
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

/**
 * 课程任务栏编辑
 */
@NBSInstrumented
public class EditMissionActivity extends BaseActivity {

    /**
     * 编辑分组
     */
    public static final int MODE_GROUP = 0;
    /**
     * 编辑活动
     */
    public static final int MODE_ACTIVITY = 1;

    /**
     * The labels are both the menu items and the keys onModeSelected compares against, so the
     * title text, the menu and the mode check must stay in step.
     */
    public static final String modeGroupLabel = "编辑分组";

    public static final String modeActivityLabel = "编辑活动";


    public TextView titleView;

    public Button leftButton;
    public Button secondLeftButton;
    public Button rightButton;

    // 编辑活动
    public MissionEditFragment editFragment;
    // 编辑分组
    public MissionGroupFragment groupFragment;


    /**
     * Values other than MODE_GROUP and MODE_ACTIVITY, such as the 3 checked below, fall into each
     * else branch: a folder title, the group fragment and a new-group right button.
     */
    public int editMode;
    public int position;

    public NBSTraceUnit traceUnit;

    /**
     * Reused by showModeMenu, which clears it each time so the two labels never repeat.
     */
    public List<String> menuItems = new ArrayList<>();



    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.btnLeft) {
                EditMissionActivity.this.onBackPressed();
            } else if (id == R.id.btnLeft2) {
                // Select-all applies only to the activity fragment and does nothing in group mode.
                if (editMode == MODE_ACTIVITY) {
                    toggleSelectAll();
                }
            } else if (id == R.id.btnRight) {
                // In group mode this saves the order. In activity mode it creates a group from the
                // activity fragment. Any other mode starts group creation in the group fragment.
                if (editMode == MODE_GROUP) {
                    groupFragment.saveMissionOrder();
                } else if (editMode == MODE_ACTIVITY) {
                    editFragment.onCreateMissionGroup();
                } else {
                    groupFragment.startCreateGroup();
                }
            } else if (id == R.id.tvTitle) {
                // The arrow points up while the menu is open; the menu's onDismiss turns it back
                // down.
                updateTitleArrow(true);
                showModeMenu();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Any title other than the group label selects activity mode. position is reset to 0 before
     * the fragment is rebuilt, so the new fragment receives 0.
     */
    public final void onModeSelected(String title) {
        if (StringUtils3.isEqual(modeGroupLabel, title)) {
            editMode = MODE_GROUP;
        } else {
            editMode = MODE_ACTIVITY;
        }
        updateTitleText();
        updateTitleArrow(false);
        position = 0;
        showFragmentForMode(editMode);
        updateButtons();
    }


    /**
     * The branch reads the editMode field, not the mode argument, so callers set editMode first.
     * commitAllowingStateLoss lets the swap go through even after the activity's state has been
     * saved.
     */
    public void showFragmentForMode(int mode) {
        Bundle data = getIntent().getExtras();
        data.putInt("editMode", mode);
        data.putInt("position", position);

        FragmentManager fmanager = getSupportFragmentManager();
        // modes 0 and 3 work on groups, every other mode on activities
        if (editMode != MODE_GROUP && editMode != 3) {
            editFragment = new MissionEditFragment();
            editFragment.setArguments(data);
            fmanager.beginTransaction().replace(R.id.fl_container, editFragment).commitAllowingStateLoss();
        } else {
            groupFragment = new MissionGroupFragment();
            groupFragment.setArguments(data);
            fmanager.beginTransaction().replace(R.id.fl_container, groupFragment).commitAllowingStateLoss();
        }
    }

    /**
     * Runs after showFragmentForMode in onCreate, so updateButtons can read the fragment created
     * there.
     */
    public final void initView() {
        titleView = findViewById(R.id.tvTitle);
        titleView.setOnClickListener(clickListener);

        leftButton = findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        secondLeftButton = findViewById(R.id.btnLeft2);
        secondLeftButton.setOnClickListener(clickListener);

        rightButton = findViewById(R.id.btnRight);
        rightButton.setOnClickListener(clickListener);


        // mode 3 shows no arrow next to the title
        if (editMode != 3) {
            updateTitleArrow(false);
        }
        updateTitleText();
        updateButtons();
    }

    /**
     * After the fragment refreshes its list, the button text is rebuilt from editFragment.isAll().
     */
    public final void toggleSelectAll() {
        editFragment.reFreshListData();
        updateButtons();
    }

    /**
     * Group mode shows the right button as 完成 only once groupFragment.changed is true. Activity
     * mode does nothing until editFragment exists; then the second left button reads
     * cancel-select-all when isAll() is true and select-all otherwise.
     */
    public void updateButtons() {
        if (editMode == MODE_GROUP) {
            secondLeftButton.setVisibility(View.GONE);
            if (groupFragment.changed) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("完成");
            } else {
                rightButton.setVisibility(View.GONE);
            }
        } else if (editMode == MODE_ACTIVITY) {
            if (editFragment != null) {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText("新建分组");

                secondLeftButton.setTextColor(Color.parseColor("#0099FF"));
                rightButton.setTextColor(Color.parseColor("#0099FF"));
                if (editFragment.isAll()) {
                    secondLeftButton.setVisibility(View.VISIBLE);
                    secondLeftButton.setText(getString(com.gartetor.R.string.public_cancel_select_all));
                } else {
                    secondLeftButton.setVisibility(View.VISIBLE);
                    secondLeftButton.setText(getString(com.gartetor.R.string.public_select_all));
                }
            }
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText("新建分组");
            rightButton.setTextColor(Color.parseColor("#0099FF"));
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Only the right-side drawable changes; 5 is the padding between the text and the arrow.
     */
    public final void updateTitleArrow(boolean arrowUp) {
        if (arrowUp) {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_up, 0);
        } else {
            titleView.setCompoundDrawablePadding(5);
            titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.blue_ic_down, 0);
        }
    }

    public final void updateTitleText() {
        if (editMode == MODE_GROUP) {
            titleView.setText(modeGroupLabel);
        } else if (editMode == MODE_ACTIVITY) {
            titleView.setText(modeActivityLabel);
        } else {
            titleView.setText(getString(R.string.sub_moveToFolder));
        }
    }

    /**
     * The current mode is marked as checked. Mode 3 marks the activity label because it is not the
     * group mode.
     */
    public final void showModeMenu() {
        menuItems.clear();
        menuItems.add(modeGroupLabel);
        menuItems.add(modeActivityLabel);
        final MenuPopupHelper menuPopup = new MenuPopupHelper(this);
        menuPopup.show(this, menuItems);
        if (editMode == MODE_GROUP) {
            menuPopup.setCheckItem(modeGroupLabel);
        } else {
            menuPopup.setCheckItem(modeActivityLabel);
        }
        menuPopup.showAsDropDown(titleView, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        menuPopup.setListener(new MenuPopupHelper.MenuClickListener() {
            @Override
            public void onItemSelected(int position, String menu) {
                // The popup is dismissed before the mode switch is applied.
                menuPopup.dismiss2();
                onModeSelected(menu);
            }

            @Override
            public void onDismiss() {
                updateTitleArrow(false);
            }
        });
    }

    /**
     * In activity mode with the fragment's flag set, back saves the changes instead of leaving,
     * and the fragment decides what happens next.
     */
    @Override
    public void onBackPressed() {
        if (editMode == MODE_ACTIVITY) {
            if (editFragment.flag) {
                editFragment.saveChanges();
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mission);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getInt returns 0 for a missing key, so a launch without "editMode" opens group
        // mode at position 0.
        editMode = bundle.getInt("editMode");
        position = bundle.getInt("position");
        showFragmentForMode(editMode);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        // Clears the shared cache that the editing fragments use during this screen.
        TempObjectCache.getInstance().reset();
        super.onDestroy();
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
}
