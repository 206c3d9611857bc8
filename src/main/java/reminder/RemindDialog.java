/*
 * Presents a due reminder with its content and time, plays an alert sound, and offers two actions:
 * done or postpone. Done moves a repeating reminder on by its interval, or marks a one-off
 * reminder done, through a ReminderScheduler. Postpone only closes the dialog and its activity
 * without changing the reminder. Either click stops the sound.
 */
package reminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.reminder.ReminderScheduler;

import com.elnoren.mobile.attachment.bean.RemindBean;
import com.elnoren.reminder.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;

@NBSInstrumented
public class RemindDialog implements View.OnClickListener{
    public Dialog    dialog;
    public Activity  activity;
    public MediaPlayer player;
    public TextView  contentView;
    public TextView  timeView;
    public TextView  doneView;//已完成
    public TextView  delayView;//推迟
    public RemindBean remind;

    /**
     * Starts the reminder sound and shows the dialog at once. The sound stops on a click handled
     * below, and the player is released when the dialog is dismissed.
     */
    public RemindDialog(Activity context, RemindBean remind) {
        this.activity = context;
        this.remind = remind;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.activity_exit_dialog);
        dialog.setCanceledOnTouchOutside(false);
        contentView = (TextView) dialog.findViewById(R.id.dialog_remind_content);
        timeView = (TextView) dialog.findViewById(R.id.dialog_remind_time);
        doneView = (TextView) dialog.findViewById(R.id.flag_done_tv);
        delayView = (TextView) dialog.findViewById(R.id.delay_tv);
        doneView.setOnClickListener(this);
        delayView.setOnClickListener(this);
        contentView.setText(remind.getRemindContent());
        // Formats the happen time, read as epoch milliseconds, as 24-hour hours and minutes in the
        // device's default time zone, so 9:05 pm shows as 21:05.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        timeView.setText(formatter.format(new Date(remind.getHappenTime())));
        player = MediaPlayer.create(context, R.raw.remindcall);
        player.start();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // The null check and the reset below ensure the player is released at most once.
                if (player != null) {
                    player.release();
                    player = null;
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if(id == R.id.flag_done_tv){
            //已完成
            ReminderScheduler scheduler = new ReminderScheduler(activity);
            // A positive remind time marks a repeating reminder, so done means moving to the next
            // occurrence, where happen time H becomes H + interval, rather than marking it done.
            if(remind.getRemindTime() > 0) {
                remind.setHappenTime(remind.getHappenTime() + remind.getRemindTime());
                scheduler.updateReminder(remind);
            }else {
                scheduler.markDone(remind,1);
            }
            dialog.dismiss();
            activity.finish();
        } else if(id == R.id.delay_tv){
            //推迟
            dialog.dismiss();
            // No scheduler call is made on this path, so the reminder keeps its current happen
            // time.
            activity.finish();
        }
        // Runs after either branch; the null check is needed because the dismiss listener sets the
        // field to null once it releases the player.
        if (player != null) {
            player.stop();
        }
        NBSActionInstrumentation.onClickEventExit();

    }
}
