/*
 * Shows a no-title dialog for a due reminder that lets the user postpone it, reopen it in the add
 * screen, or cancel it, then saves the choice through a ReminderScheduler and closes the host
 * activity. The constructor builds and shows the dialog at once, and onClick is the only place the
 * reminder is changed. A reminder with a positive remind time is treated as repeating: its happen
 * time moves on by that interval instead of being marked done.
 */
package reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.reminder.ReminderConstants;
import app.reminder.ReminderScheduler;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.elnoren.reminder.activity.AddRemindActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class DelayDialog implements View.OnClickListener{
    public Dialog     dialog;

    public Activity   activity;

    public RemindBean remind;

    public TextView   contentView;
    public TextView   delay15View;
    public TextView   delay30View;
    public TextView   delay60View;
    public TextView   delayMoreView;
    public TextView   delayCancelView;

    /**
     * Shows the dialog before returning; taps outside it don't close it, so the choice normally
     * comes through one of the five listened views.
     */
    public DelayDialog(Activity context, RemindBean remind) {
        this.activity = context;
        this.remind = remind;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_reminder_delay);
        dialog.setCanceledOnTouchOutside(false);

        contentView = (TextView) dialog.findViewById(R.id.dialog_content);
        delay15View = (TextView) dialog.findViewById(R.id.delay_15);
        delay30View = (TextView) dialog.findViewById(R.id.delay_30);
        delay60View = (TextView) dialog.findViewById(R.id.delay_60);
        delayMoreView = (TextView) dialog.findViewById(R.id.delay_more);
        delayCancelView = (TextView) dialog.findViewById(R.id.delay_cancle);

        contentView.setText(remind.getRemindContent());
        delay15View.setOnClickListener(this);
        delay30View.setOnClickListener(this);
        delay60View.setOnClickListener(this);
        delayMoreView.setOnClickListener(this);
        delayCancelView.setOnClickListener(this);

        dialog.show();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Keeps its zero default only for ids outside the three delay branches; the delay_more and
        // delay_cancle branches return before the value is used.
        Long delayTime = 0L;
        ReminderScheduler scheduler = new ReminderScheduler(activity);
        int id = v.getId();
        if(id == R.id.delay_15){
            //推迟15分钟
            delayTime = ReminderConstants.ONE_MINUTE_MILLIS * 15L;
        } else if(id == R.id.delay_30){
            //推迟30分钟
            delayTime = ReminderConstants.ONE_MINUTE_MILLIS * 30L;
        } else if(id == R.id.delay_60){
            //推迟一小时
            delayTime = ReminderConstants.ONE_MINUTE_MILLIS * 60L;
        } else if(id == R.id.delay_more){
            //更多
            scheduler.markDone(remind,1);
            // The reminder is marked done before it is handed on, so the add screen receives it as
            // a parcelable along with fromFlag 2.
            Intent intent = new Intent(activity, AddRemindActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("remind",remind);
            intent.putExtras(bundle);
            intent.putExtra("fromFlag",2);
            activity.startActivity(intent);
            dialog.dismiss();
            activity.finish();
            // Each early return calls the exit hook itself, so the enter call at the top is always
            // matched.
            NBSActionInstrumentation.onClickEventExit();
            return;
        } else if(id == R.id.delay_cancle){
            //取消
            if(remind.getRemindTime() > 0) {
                // Cancelling does not finish a repeating reminder; it moves on to its next
                // occurrence, so happen time H with interval R becomes H + R.
                remind.setHappenTime(remind.getHappenTime() + remind.getRemindTime());
                scheduler.updateReminder(remind);
            }else {
                scheduler.markDone(remind,1);
            }
            dialog.dismiss();
            activity.finish();
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        // For a repeating reminder the postponed alert is a separate one-off reminder, so the
        // series keeps its schedule: with happen time H, interval R and delay D, a new reminder is
        // added at H + D and the original moves to H + R.
        if(remind.getRemindTime() > 0) {
            RemindBean newRemind = new RemindBean(0,System.currentTimeMillis(),
                    (remind.getHappenTime() + delayTime),0L,remind.getRemindContent(),0);
            scheduler.addReminder(newRemind);
            remind.setHappenTime(remind.getHappenTime() + remind.getRemindTime());
            scheduler.updateReminder(remind);
        }else {
            // A one-off reminder is simply shifted, so one due at 9:00 and postponed by 30 minutes
            // now fires at 9:30.
            remind.setHappenTime(remind.getHappenTime() + delayTime);
            scheduler.updateReminder(remind);
        }
        dialog.dismiss();
        activity.finish();
        NBSActionInstrumentation.onClickEventExit();

    }

}
