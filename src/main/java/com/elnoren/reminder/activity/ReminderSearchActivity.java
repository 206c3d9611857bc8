/*
 * Lets the user search saved reminders by their content and open one of them in detail. onCreate
 * sets the layout and wires the views in initView, then builds the DAO and the adapter. When the
 * keyboard's search action fires, search replaces the shared reminders list, pushes it into the
 * adapter and shows or hides the no-data hint. Item clicks read from that same reminders field, so
 * it has to stay in step with what the adapter shows. The lifecycle overrides only wrap the
 * superclass calls with tracing hooks.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.reminder.RemindDao;
import app.reminder.list.ReminderListAdapter;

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

import java.util.ArrayList;

@NBSInstrumented
public class ReminderSearchActivity extends Activity implements View.OnClickListener {


    public ImageView mLeftImg;
    public TextView  mTitleTv;
    public TextView  mRightTv;
    public ImageView mAddImg;
    public EditText  mKeywordEt;
    public ListView  mResultLv;
    public TextView  mNodataTv;

    /**
     * Created in onCreate and queried once per search with the trimmed keyword.
     */
    public RemindDao           searcher;
    /**
     * Null until the first search. The adapter and the item click handler both depend on it, and
     * search reassigns it each time.
     */
    public ArrayList<RemindBean> reminders;
    public ReminderListAdapter adapter;
    public NBSTraceUnit _nbs_trace;

    /**
     * Reports each touch to the gesture hook first, then returns whatever the superclass dispatch
     * returns.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);


        // The layout has to be set before initView, because initView looks up every view by id and
        // would get null without it.
        setContentView(R.layout.activity_reminder_search);

        initView();

        searcher =new RemindDao(this);
        // reminders has not been assigned yet, so the adapter starts with no results. search later
        // hands it the list through setReminders.
        adapter =new ReminderListAdapter(this,reminders);
        mResultLv.setAdapter(adapter);

        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initView(){
        mLeftImg = (ImageView)findViewById(R.id.actionbar_iv_left);
        mTitleTv = (TextView) findViewById(R.id.actionbar_tv_mid);
        mRightTv = (TextView) findViewById(R.id.actionbar_tv_right);
        mAddImg = (ImageView)findViewById(R.id.actionbar_iv_add);

        mKeywordEt = (EditText)findViewById(R.id.search_content_et);
        mResultLv = (ListView)findViewById(R.id.search_result_lv);

        mNodataTv = (TextView)findViewById(R.id.no_data_hint);


        mLeftImg.setOnClickListener(this);
        mRightTv.setOnClickListener(this);

        mResultLv.setOnItemClickListener(itemClickListener);

        mTitleTv.setText(getResources().getString(R.string.remind_search));

        // The shared action bar layout also has a right text and an add icon, but this screen only
        // needs the back image and the title, so both are hidden.
        mRightTv.setVisibility(View.GONE);
        mAddImg.setVisibility(View.GONE);

        mKeywordEt.setOnEditorActionListener(editorActionListener);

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


    /**
     * Sends the tapped reminder to RemindDetailActivity as a Parcelable under the key "remind".
     * The position indexes reminders, which lines up with the rows only because search gives the
     * adapter that same list.
     */
    public AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            Intent intent =new Intent(ReminderSearchActivity.this,RemindDetailActivity.class);
            Bundle data =new Bundle();
            data.putParcelable("remind", reminders.get(position));
            intent.putExtras(data);
            startActivity(intent);
            NBSActionInstrumentation.onItemClickExit();
        }
    };


    public TextView.OnEditorActionListener editorActionListener =new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the keyboard's search action triggers a query; any other action falls through
            // to return false.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context
                        .INPUT_METHOD_SERVICE);
                // Hides the keyboard before the query runs so it does not cover the results list.
                imm.hideSoftInputFromWindow(mKeywordEt.getWindowToken(), 0);
                String keyword = mKeywordEt.getText().toString().trim();
                // The keyword has already been trimmed, so input like "   " counts as empty: it
                // shows the toast and no query runs.
                if (TextUtils.isEmpty(keyword)) {
                    CxToast.makeText(ReminderSearchActivity.this,"").show();
                } else {
                    search(mKeywordEt.getText().toString().trim());
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after a search.
            return false;
        }
    };


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Only the back image is handled here. The right text is also registered in initView, but
        // it is hidden and has no branch.
        if (v.getId() == R.id.actionbar_iv_left) {
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    /**
     * Replaces reminders with the DAO result and refreshes the list. For example, three matches
     * give three rows with the hint hidden, while a null or empty result shows the no-data hint.
     */
    public void search(String keyword) {
        reminders =(ArrayList<RemindBean>) searcher.searchByContent(keyword);
        adapter.setReminders(reminders);
        adapter.notifyDataSetChanged();

        mNodataTv.setVisibility(reminders!=null&&reminders.size()>0?View.GONE:View.VISIBLE);
    }
}
