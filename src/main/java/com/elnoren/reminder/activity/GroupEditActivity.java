/*
 * Lets the user tick reminders in a list and delete them together. onCreate builds the views and
 * adapter, then loads the reminders for the period passed in the "happenFlag" intent extra;
 * loadReminders sorts them and gives the adapter a parallel list of checked flags. Row taps and
 * the select-all toggle keep three pieces of shared state in step: selectedList, checkedStates
 * (indexed like remindList) and allSelected. The delete button hands selectedList to
 * ReminderScheduler, drops those items from remindList and rebuilds the flags, while the lifecycle
 * overrides only wrap the platform calls with tracing hooks.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.reminder.ReminderConstants;
import app.reminder.RemindDao;
import app.reminder.ReminderScheduler;
import app.reminder.list.ReminderGroupAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@NBSInstrumented
public class GroupEditActivity extends Activity implements View.OnClickListener {
    private TextView chooseModeView;
    private TextView deleteView;
    private ListView listView;
    private ImageView exitView;
    private ReminderGroupAdapter adapter;
    private RemindDao dataLoader;
    /**
     * One flag per row, indexed like remindList; the adapter draws checkboxes from it and row
     * clicks write to it by position, so its length has to match remindList.
     */
    private List<Boolean> checkedStates = new ArrayList<>();
    private List<RemindBean> remindList;
    /**
     * Reminders currently ticked; unticking removes through List.remove(Object), which matches
     * entries by equals.
     */
    private List<RemindBean> selectedList = new ArrayList<>();
    /**
     * True when every row is ticked; the select-all click flips it and each row click recomputes
     * it, so the next toggle goes the right way.
     */
    private boolean allSelected;
    /**
     * Period chosen by the caller, defaulting to 0 when the intent carries no extra; it drives
     * both the query and the sort order.
     */
    private int happenFlag;
    public NBSTraceUnit traceUnit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_edit);

        // Must run before loadReminders, which uses the dataLoader and adapter created here.
        initViews();
        happenFlag = getIntent().getIntExtra("happenFlag", 0);
        loadReminders(happenFlag);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    private void initViews() {
        // The adapter is built while remindList is still null; loadReminders hands it the real
        // list later through setReminders.
        adapter = new ReminderGroupAdapter(this,remindList);
        dataLoader = new RemindDao(this);
        exitView = (ImageView) findViewById(R.id.group_edit_exit);
        chooseModeView = (TextView) findViewById(R.id.group_edit_choose_mode);
        deleteView = (TextView) findViewById(R.id.group_edit_delete_tv);
        listView = (ListView) findViewById(R.id.group_edit_lv);
        chooseModeView.setOnClickListener(this);
        exitView.setOnClickListener(this);
        deleteView.setOnClickListener(this);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    /**
     * Fetches reminders for the period, tells the adapter the period, sorts newest first and, for
     * period 0 only, reverses to oldest first. Example: happen times 9:00, 11:00, 10:00 sort to
     * 11, 10, 9, and with period 0 end as 9, 10, 11. A null or empty result skips sorting but
     * still resets selection and is pushed to the adapter.
     */
    public void loadReminders(int curPeroid){
        remindList = dataLoader.getRemindsByAccountAndRead(ReminderConstants.text, curPeroid);
        adapter.setEditMode(curPeroid);
        if (remindList!=null&&remindList.size()>0){
            Comparator cmp = new DateDescComparator();
            Collections.sort(remindList, cmp);
            if (curPeroid==0){
                Collections.reverse(remindList);
            }
        }
        resetSelection();
        adapter.setReminders(remindList);
        adapter.notifyDataSetChanged();
    }

    /**
     * Greys out the delete button and appends one false flag per reminder to whatever
     * checkedStates already holds; the delete path clears checkedStates first so the lengths match
     * again. The adapter receives the flags only when the list is non-empty.
     */
    public void resetSelection() {
        chooseModeView.setText("");
        deleteView.setBackgroundResource(R.drawable.shape_line_bg);
        deleteView.setTextColor(getResources().getColor(R.color.timeGrey));
        if (remindList!=null&&remindList.size()>0){
            for (int i = 0; i < remindList.size(); i++) {
                checkedStates.add(false);
            }
            adapter.setCheckedStates(checkedStates);
        }
    }

    /**
     * Orders by happenTime descending by comparing the second bean against the first; as a raw
     * Comparator it casts both arguments to RemindBean.
     */
    public class DateDescComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            RemindBean r1 = (RemindBean)o1;
            RemindBean r2 = (RemindBean)o2;
            return r2.getHappenTime().compareTo(r1.getHappenTime());
        }
    }

    /**
     * Toggles the tapped row's checkbox, mirrors the new state into selectedList and checkedStates
     * at that position, redraws, and styles the delete button as active once at least one reminder
     * is selected.
     */
    private AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.group_edit_item_cb);
            boolean isChecked = checkBox.isChecked();
            checkBox.setChecked(!isChecked);
            if (checkBox.isChecked()){
                selectedList.add(remindList.get(position));
            }else{
                selectedList.remove(remindList.get(position));
            }
            // The adapter redraws rows from these flags, not from the clicked view, so the flag
            // must be written or the tick is lost on redraw.
            checkedStates.set(position,checkBox.isChecked());
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
            deleteView.setBackgroundResource(selectedList.size()>0?R.color.elnorenBlue:R.drawable.shape_line_bg);
            deleteView.setTextColor(selectedList.size()>0? Color.WHITE:getResources().getColor(R.color.timeGrey));
            chooseModeView.setText(selectedList.size()==remindList.size()?"":"");
            // E.g. 3 of 3 ticked sets this true, so the next select-all click clears everything
            // instead of selecting.
            allSelected = selectedList.size()==remindList.size();
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        int id = view.getId();
        if (id == R.id.group_edit_exit) {//退出
            finish();
        } else if (id == R.id.group_edit_delete_tv) {//删除
            // With nothing selected a toast is shown and the method returns early, so the exit
            // hook is called here because the trailing one is skipped.
            if (selectedList.size()<=0){
                CxToast.makeText(this, "").show();
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            new ReminderScheduler(this).removeReminders(selectedList);
            // After the scheduler call, the same objects are dropped from the in-memory list;
            // flags are then cleared and rebuilt to the new length, e.g. 5 rows with 2 selected
            // leave 3 rows and 3 false flags.
            remindList.removeAll(selectedList);
            checkedStates.clear();
            resetSelection();
            adapter.notifyDataSetChanged();
        } else if (id == R.id.group_edit_choose_mode) {//全选/全不选
            //先全部加入到列表中 当用户点击下一个选中的对象时 与当前集合做对比 如果已经在当前集合中  则删除否则添加
            allSelected = !allSelected;
            chooseModeView.setText(allSelected?"":"");
            // Selecting all clears selectedList before copying every reminder in, so entries
            // already ticked by row taps are not added twice.
            if (allSelected){
                selectedList.clear();
                selectedList.addAll(remindList);
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i,true);
                }
            }else {
                for (int i = 0; i < checkedStates.size(); i++) {
                    checkedStates.set(i,false);
                }
                selectedList.clear();
            }
            adapter.setCheckedStates(checkedStates);
            adapter.notifyDataSetChanged();
            // Same active or grey styling rule as after a row tap, based on whether anything is
            // selected.
            deleteView.setBackgroundResource(selectedList.size()>0?R.color.elnorenBlue:R.drawable.shape_line_bg);
            deleteView.setTextColor(selectedList.size()>0? Color.WHITE:getResources().getColor(R.color.timeGrey));
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Defers fully to the platform handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each touch is passed to the gesture hook before normal dispatch.
        NBSGestureInstrument.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onRestart() {
        // Restart, resume, start and stop only surround the platform call with tracing hooks.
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
}
