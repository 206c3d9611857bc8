/*
 * Reschedules the current account's stored reminders on the io scheduler, switching each one on or
 * off as given. It writes back whatever RemindAlarms returns, then disposes the host's runner.
 */
package app.attendance;

import android.content.Context;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.office.bean.RemindInfo;
import com.elnoren.mobile.office.utils.OfficePrefs;
import com.elnoren.mobile.office.utils.RemindAlarms;
import com.elnoren.mobile.util.CollectionUtils;
import com.elnoren.study.account.AccountManager;

import java.util.List;

public class RemindSyncTask extends ExecutorHost {

    // 重新设置当前账号的全部提醒
    public void syncRemindInfo(Context context, boolean enable) {
        // This catch only sees exceptions thrown while the task is handed to the runner. An
        // exception inside run is printed by the runner's error consumer instead.
        try{
        taskRunner.runIoTask(new AsyncTaskRunner.IoTask() {
            @Override
            public void run() {
                if (!AccountManager.getInstance().isGuest()) {
                    List<RemindInfo> remindInfoList = RemindRepository.getInstance(context.getApplicationContext())
                            .getRemindInfosByPuid(AccountManager.getInstance().getAccount().getPuid());
                    if (!CollectionUtils.isEmpty(remindInfoList)) {
                        for (RemindInfo item : remindInfoList) {
                            RemindInfo reminder = RemindAlarms.scheduleRemind(enable, context, item);
                            // 更新数据
                            if (reminder != null) {
                                RemindRepository.getInstance(context).
                                        updateRemindInfo(reminder);
                            }
                        }
                    }
                    // Recorded only for non-guest accounts, even when the reminder list was empty.
                    OfficePrefs.setAutoSetReminderTime(context);
                }
                // Runs for guest accounts too, so the runner is disposed after every call,
                // including one that skipped the work.
                RemindSyncTask.this.cancelTasks();
            }
        });
        }catch (Exception e){
            LogFacade.createWriter().e(TAG, null, e);
        }
    }
}
