/*
 * Shows a list of forward options and returns the caller's option list as an activity result.
 * onCreate takes the list from the launching intent's "args" bundle, then initView builds the
 * shown entries through buildOptionList and wires the back button and row taps. Tapping a row
 * finishes with that option plus the full forwardOptions list. The back button and the back key
 * finish with the list alone, both with RESULT_OK. drop reorders forwardOptions in place, so any
 * list returned afterwards carries the new order.
 */
package com.elnoren.mobile.forward;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@NBSInstrumented
public class ForwardOptionSortActivity extends BaseActivity implements View.OnClickListener,
        DragSortListView.DropListener, AdapterView.OnItemClickListener {
    public NBSTraceUnit _nbs_trace;

    public TextView titleView;
    public Button backButton;
    public DragSortListView dragListView;
    public ForwardOptionAdapter optionAdapter;

    /**
     * Full option list received from the caller and handed back. onCreate replaces this empty
     * default when the "args" bundle is present.
     */
    public ArrayList<ForwardOption> forwardOptions = new ArrayList<>();
    /**
     * Rows actually shown. buildOptionList adds to this field and returns it, so the adapter holds
     * this same list.
     */
    public List<ForwardOption> availableOptions = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_option_selector);
        Bundle args = getIntent().getBundleExtra("args");
        if (args != null) {
            forwardOptions = args.getParcelableArrayList("forwardOptionList");
        }
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    /**
     * Keeps the options of forwardOptions that the trimmed copy no longer holds, then drops
     * unavailable ones other than the pinned, fixed and reserved options. Example: for A, B, C
     * where trimming keeps A, B and C remain; if C is unavailable and is none of the three kept
     * options, the result is B.
     */
    public List<ForwardOption> buildOptionList() {
        List<ForwardOption> list = new ArrayList<>();
        list.addAll(forwardOptions);
        // The trim acts on the copy, not on forwardOptions, which stays whole for the result
        // intent.
        ForwardHeader.trimOptions(list);
        List<ForwardOption> availableOptions = new ArrayList<>();
        availableOptions.addAll(forwardOptions);

        // Drop the options that remain in the trimmed list
        Iterator<ForwardOption> iterator = availableOptions.iterator();
        while (iterator.hasNext()) {
            ForwardOption availableOption = iterator.next();
            for (ForwardOption option : list) {
                // Entries match by option string, not object identity. break stops the scan once
                // the entry is removed.
                if (StringUtils3.isEqual(availableOption.getOption(), option.getOption())) {
                    iterator.remove();
                    break;
                }
            }
        }
        // Unavailable options are dropped, except the pinned ones
        iterator = availableOptions.iterator();
        while (iterator.hasNext()) {
            ForwardOption availableOption = iterator.next();
            if (!availableOption.isAvailable()) {
                if (!StringUtils3.isEqual(availableOption.getOption(), ForwardActivity.PINNED_OPTION) &&
                        !StringUtils3.isEqual(availableOption.getOption(), ForwardActivity.FIXED_OPTION) &&
                        !StringUtils3.isEqual(availableOption.getOption(), ForwardActivity.RESERVED_OPTION)) {
                    iterator.remove();
                }
            }
        }
        this.availableOptions.addAll(availableOptions);
        return this.availableOptions;
    }

    @Override
    public void drop(int from, int to) {
        // Same slot means nothing moves, so the adapter refresh is skipped.
        if (from == to) {
            return;
        }
        // Remove-then-insert shifts the entries in between. For A, B, C, drop(0, 2) removes A to
        // give B, C, then inserts A at 2 to give B, C, A.
        forwardOptions.add(to, forwardOptions.remove(from));
        optionAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    public final void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.forward_forward));
        backButton = (Button) findViewById(R.id.btnLeft);
        backButton.setOnClickListener(this);
        dragListView = (DragSortListView) findViewById(R.id.listView);
        // With dragging switched off, rows only respond to taps, and drop is not reached from a
        // drag here.
        dragListView.setDragEnabled(false);
        // buildOptionList reads forwardOptions, which onCreate sets before calling this method.
        optionAdapter = new ForwardOptionAdapter(this, buildOptionList());
        dragListView.setAdapter(optionAdapter);
        dragListView.setOnItemClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // Replaces the default finish without a result, so the caller gets RESULT_OK and the list.
        returnResult();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnLeft) {
            returnResult();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Shared by the back key and the back button: returns forwardOptions with RESULT_OK and closes
     * the screen.
     */
    public final void returnResult() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("forwardOptionList", forwardOptions);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        NBSActionInstrumentation.onItemClickEnter(view, position, this);
        // The row is read through the list's adapter, which was built from buildOptionList's
        // result.
        ForwardOption option = (ForwardOption) parent.getItemAtPosition(position);
        Intent intent = new Intent();
        intent.putExtra("option", option);
        intent.putParcelableArrayListExtra("forwardOptionList", forwardOptions);
        setResult(Activity.RESULT_OK, intent);
        finish();
        // finish() only schedules the close, so this exit hook still runs.
        NBSActionInstrumentation.onItemClickExit();
    }

    /**
     * Each lifecycle override surrounds its super call with NBS hooks and adds no other behaviour.
     */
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
}
