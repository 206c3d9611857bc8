/*
 * Shows the classes of one course as a checkable list and returns the classes the user picks to
 * the calling activity. onCreate reads a course and its class list from the intent extras, links
 * each class to that course, and initView wires the title bar buttons and the list adapter. The
 * adapter reads and reports check state through selectListener, so selectedClazzes is the single
 * selection state shared by row clicks, the select-all button and the done button. updateButtons
 * runs after every selection change to relabel the buttons. The done button calls
 * finishWithSelection, which sets the result and finishes the activity.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.DefaultFragmentActivity;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.List;

@NBSInstrumented

public class ClazzSelectorActivity extends DefaultFragmentActivity implements View.OnClickListener {

    public TextView titleView;
    public Button leftButton;
    public Button selectAllButton;
    public Button doneButton;
    public ListView listView;

    public List<Clazz> clazzList;
    public Course course;
    public ClazzSelectAdapter adapter;

    /**
     * Insertion-ordered selection that the adapter reads through isClazzChecked; remove and
     * contains match entries by Clazz.equals.
     */
    public ArrayList<Clazz> selectedClazzes = new ArrayList<>();


    public NBSTraceUnit _nbs_trace;

/**
 * Only flips the row's checkbox; selectedClazzes changes here only if that checkbox change reaches
 * onClazzChecked through the adapter.
 */
public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        CheckBox cb = view.findViewById(R.id.cb_selector);
        cb.setChecked(!cb.isChecked());
        NBSActionInstrumentation.onItemClickExit();
    }
};

/**
 * Listener handed to the adapter: it reports checkbox changes into selectedClazzes and answers row
 * check queries from the same list, so redrawing the rows reflects any change made directly to the
 * list.
 */
public ClazzSelectAdapter.OnClazzCheckListener selectListener = new ClazzSelectAdapter.OnClazzCheckListener() {

    @Override
    public void onClazzChecked(boolean isChecked, Clazz data) {

        if (isChecked) {
            // add does not check for duplicates, so each checked report adds one more entry.
            selectedClazzes.add(data);
        } else {
            selectedClazzes.remove(data);
        }

        // Relabels the buttons after every single toggle so the done count stays current.
        refreshSelectionState();

    }

    @Override
    public boolean isClazzChecked(Clazz data) {
        return selectedClazzes.contains(data);
    }
};


private void refreshSelectionState() {
    updateButtons();
}

/**
 * Compares counts only: with 3 classes and 3 selected it returns true, and with an empty class
 * list it returns false because of the size > 0 check.
 */
public final boolean isAllSelected() {
    return selectedClazzes.size() > 0 && selectedClazzes.size() == clazzList.size();
}

/**
 * The select-all button shows the cancel label when everything is selected and the select-all
 * label otherwise. The done button shows its count, so 2 selected gives the done text followed by
 * "(2)", and it takes the #999999 color with none selected. Both branches set the buttons VISIBLE.
 */
public final void updateButtons() {

    if (isAllSelected()) {
        selectAllButton.setText(getString(com.gartetor.R.string.public_cancel_select_all));
        selectAllButton.setTextColor(Color.parseColor("#0099FF"));
        selectAllButton.setVisibility(View.VISIBLE);
    } else {
        selectAllButton.setText(getString(com.gartetor.R.string.public_select_all));
        selectAllButton.setTextColor(Color.parseColor("#0099FF"));
        selectAllButton.setVisibility(View.VISIBLE);
    }


    if (selectedClazzes.size() > 0) {
        doneButton.setText(getString(R.string.comment_done) + "(" + selectedClazzes.size() + ")");
        doneButton.setTextColor(Color.parseColor("#0099FF"));
        doneButton.setVisibility(View.VISIBLE);
    } else {
        doneButton.setText(getString(R.string.comment_done));
        doneButton.setTextColor(Color.parseColor("#999999"));
        doneButton.setVisibility(View.VISIBLE);
    }

}

/**
 * Returns copies of the selected classes rather than the list entries themselves, leaving out any
 * class whose copy comes back null.
 */
public final void finishWithSelection() {

    Intent data = new Intent();

    // returned copies carry no course reference
    ArrayList<Clazz> result = new ArrayList<>();
    for (Clazz c : selectedClazzes) {
        Clazz clazz = c.copy();
        if (clazz != null) {
            clazz.course = null;
            result.add(clazz);
        }
    }

    // Replaces the course's class list with an empty one before the course is parcelled, so the
    // returned course carries no classes; this also changes the course object held by this
    // activity.
    course.clazzList = new ArrayList<>();


    Bundle bundle = new Bundle();
    bundle.putParcelableArrayList("clazzList", result);
    bundle.putParcelable("course", course);

    // The same bundle goes in twice: nested under "data" and merged into the top-level extras, so
    // a caller can read "clazzList" and "course" either way.
    data.putExtra("data", bundle);
    data.putExtras(bundle);

    setResult(Activity.RESULT_OK, data);
    finish();

}

/**
 * Hands each touch event to the gesture instrumentation before normal dispatch.
 */
@Override
public boolean dispatchTouchEvent(MotionEvent ev) {
    NBSGestureInstrument.dispatchTouchEvent(ev);
    return super.dispatchTouchEvent(ev);
}
    /**
     * Must run after clazzList is set, because the adapter is built from that list; onCreate calls
     * it only after reading the extras.
     */
    public final void initView() {

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText("选择课程");

        leftButton = (Button) this.findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);

        selectAllButton = (Button) this.findViewById(R.id.btnLeft2);
        selectAllButton.setOnClickListener(this);

        doneButton = this.findViewById(R.id.btnRight);
        doneButton.setOnClickListener(this);
        // Hidden only until the updateButtons call at the end of this method, which makes it
        // visible again.
        doneButton.setVisibility(View.GONE);

        listView = findViewById(R.id.lv_class);

        adapter = new ClazzSelectAdapter(this, clazzList);
        adapter.setListener(selectListener);


        listView.setOnItemClickListener(itemClickListener);

        listView.setAdapter(adapter);

        // Sets the initial button labels for the empty selection.
        updateButtons();
    }


    /**
     * btnLeft goes back, btnLeft2 toggles select-all, and btnRight finishes only when at least one
     * class is selected.
     */
    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);

        int id = view.getId();
        if (id == R.id.btnLeft) {

            onBackPressed();

        } else if (id == R.id.btnLeft2) {

            if (isAllSelected()) {
                selectedClazzes.clear();
                // notifyDataSetChanged makes the rows query isClazzChecked again, so their
                // checkboxes match the cleared list.
                adapter.notifyDataSetChanged();

            } else {
                // Clearing before addAll keeps each class in the selection once, so the count
                // matches clazzList.size() and isAllSelected becomes true.
                selectedClazzes.clear();
                selectedClazzes.addAll(clazzList);
                adapter.notifyDataSetChanged();
            }

            // Called directly because this path changes selectedClazzes without going through
            // onClazzChecked.
            updateButtons();
        } else if (id == R.id.btnRight) {
            if (selectedClazzes.size() > 0) {
                finishWithSelection();
            }

        }

        NBSActionInstrumentation.onClickEventExit();

    }

    /**
     * Reads the "course" and "clazzList" extras, then builds the views. getIntent().getExtras()
     * must not be null, and a class list must be present, or the loop below throws.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_clazz_selector);

        Bundle extras = getIntent().getExtras();
        course = (Course) extras.get("course");
        clazzList = extras.getParcelableArrayList("clazzList");

        // Links each received class to the course it was opened for; finishWithSelection clears
        // this link on the copies it returns.
        for (Clazz clazz : clazzList) {
            clazz.course = course;
        }

        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }


    /**
     * Adds nothing and defers to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each lifecycle override wraps the superclass call between the instrumentation begin and end
     * calls for this class name.
     */
    @Override
    public void onRestart() {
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
}
