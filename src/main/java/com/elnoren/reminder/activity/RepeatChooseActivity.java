/*
 * Lets the user pick a repeat interval for a reminder and returns it to the calling screen. A list
 * from RepeatOptionAdapter is shown, and tapping a row moves the check mark and sets the shared
 * fields repeatTime and repeatName. Leaving by the back key or the back image puts both fields
 * into the result intent with RESULT_OK. The caller therefore gets the last choice, or the "never"
 * default set in onCreate if no row was tapped. The lifecycle overrides only add tracing hooks
 * around the superclass calls.
 */
package com.elnoren.reminder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.reminder.ReminderConstants;
import app.reminder.list.RepeatOptionAdapter;

import com.elnoren.reminder.R;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class RepeatChooseActivity extends AppCompatActivity implements View.OnClickListener {

    public TextView mTitleTv;
    public ImageView mLeftImg;
    public TextView mRightTv;
    public ImageView mAddImg;
    public ListView mRepeatLv;

    public RepeatOptionAdapter adapter;
    /**
     * Interval in milliseconds. 0 means no repeat and goes with the "never" label.
     */
    public Long repeatTime=0L;
    public String repeatName;

    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        NBSGestureInstrument.dispatchTouchEvent(motionEvent);
        return super.dispatchTouchEvent(motionEvent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(this.getClass().getName());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repeat_choose);

        // The default label is set here rather than in the field initializer, because getResources
        // needs the activity's attached context.
        repeatName = getResources().getString(R.string.remind_never);
        initView();
        NBSAppInstrumentation.activityCreateEndIns();
    }

    public void initView(){
        mTitleTv = (TextView) findViewById(R.id.actionbar_tv_mid);
        mRightTv = (TextView) findViewById(R.id.actionbar_tv_right);
        mLeftImg = (ImageView)findViewById(R.id.actionbar_iv_left);
        mAddImg = (ImageView)findViewById(R.id.actionbar_iv_add);

        mRepeatLv = (ListView)findViewById(R.id.repeat_lv);

        mRightTv.setVisibility(View.GONE);
        mAddImg.setVisibility(View.GONE);

        mTitleTv.setText(getResources().getString(R.string.remind_repeat));
        mLeftImg.setOnClickListener(this);

        // The adapter takes only the context. The order of its rows has to match the position
        // mapping in itemClickListener.
        adapter =new RepeatOptionAdapter(this);
        mRepeatLv.setAdapter(adapter);
        mRepeatLv.setOnItemClickListener(itemClickListener);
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

    public AdapterView.OnItemClickListener itemClickListener =new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            NBSActionInstrumentation.onItemClickEnter(view, position, this);
            // Walks the list's child views and shows the check image only on the child whose index
            // equals the tapped position, so a single row stays marked. Every row layout must
            // contain iv_repeat_choosed, or findViewById returns null here.
            for (int i=0;i<parent.getChildCount();i++){
                View repeatItem =parent.getChildAt(i);
                View choosedImgView=repeatItem.findViewById(R.id.iv_repeat_choosed);
                choosedImgView.setVisibility(i==position?View.VISIBLE:View.GONE);
            }
            // Maps the position to a multiple of ONE_DAY_MILLIS. For example, position 3 gives
            // ONE_DAY_MILLIS*14 with the two-weeks label. A position above 5 matches no branch and
            // keeps the previous choice.
            if (0==position){
                repeatTime=0L;
                repeatName =getResources().getString(R.string.remind_never);
            }else if (1==position){
                repeatTime = ReminderConstants.ONE_DAY_MILLIS;
                repeatName =getResources().getString(R.string.remind_everyday);
            }else if (2==position){
                repeatTime = ReminderConstants.ONE_DAY_MILLIS*7L;
                repeatName =getResources().getString(R.string.remind_one_week);
            }else if (3==position){
                repeatTime = ReminderConstants.ONE_DAY_MILLIS*14L;
                repeatName =getResources().getString(R.string.remind_two_weeks);
            }else if (4==position){
                // A month is counted as a fixed 30 days and a year as 365, so the intervals do not
                // follow calendar lengths.
                repeatTime = ReminderConstants.ONE_DAY_MILLIS*30L;
                repeatName =getResources().getString(R.string.remind_one_mounth);
            }else if (5==position){
                repeatTime = ReminderConstants.ONE_DAY_MILLIS*365L;
                repeatName =getResources().getString(R.string.remind_one_year);
            }
            NBSActionInstrumentation.onItemClickExit();
        }
    };

    /**
     * The back key returns the current choice with RESULT_OK instead of cancelling, so the caller
     * always receives both extras.
     */
    @Override
    public void onBackPressed() {
        Intent intent =new Intent();
        intent.putExtra("repeatTime",repeatTime);
        intent.putExtra("repeatName", repeatName);
        setResult(RESULT_OK,intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Builds the same result as onBackPressed. The extra keys in the two places have to stay
        // identical.
        if (v.getId() == R.id.actionbar_iv_left) {
            Intent intent =new Intent();
            intent.putExtra("repeatTime",repeatTime);
            intent.putExtra("repeatName", repeatName);
            setResult(RESULT_OK, intent);
            finish();
        }
        NBSActionInstrumentation.onClickEventExit();
    }
}
