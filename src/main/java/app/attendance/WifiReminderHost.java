/*
 * Loads the stored reminders for one puid in the background and returns them, wrapped in a
 * WiFiReminder, as LiveData. Each call builds a new task and registers it with the host, which
 * notifies the listeners.
 */
package app.attendance;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.office.apiresponse.WiFiReminder;
import com.elnoren.mobile.office.bean.RemindInfo;

import app.net2.Resource2;

import java.util.List;

public class WifiReminderHost extends ExecutorHost {

    public static final String TAG = "f";

    public LiveData<Resource2<WiFiReminder>> loadReminder(final Context context, String puid) {
        AsyncLiveDataTask<String, WiFiReminder> task = new AsyncLiveDataTask<String, WiFiReminder>() {
            @NonNull
            @Override
            public Resource2<WiFiReminder> doInBackground(String puid) {
                // Failures are logged and returned as an error resource. The result therefore
                // still arrives through onNext, and the task's onError path is not used for them.
                try {
                    WiFiReminder data = new WiFiReminder();
                    List<RemindInfo> remindInfos = RemindRepository.getInstance(context).getRemindInfosByPuid(puid);
                    data.setRemindInfoList(remindInfos);
                    return Resource2.success(data);
                } catch (Throwable throwable) {
                    LogFacade.createWriter().e(TAG, null, throwable);
                    return Resource2.errorNoCode(throwable, null);
                }
            }
        };
        addExecutor(task);
        return task.execute(puid);
    }
}
