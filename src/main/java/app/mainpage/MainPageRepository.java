package app.mainpage;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.study.home.mainpage.bean.ChannelData;
import com.elnoren.mobile.study.home.mainpage.bean.RefreshData;
import com.google.gson.Gson;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The home page's channels kept per user (puid) in the "sp_mainpage_page" preferences: the last
 * channel set shown, and the server's channel-task time last seen. Work runs off the main thread;
 * answers come as LiveData.
 */
public class MainPageRepository {
    public static final String SP_FILE_NAME = "sp_mainpage_page";
    private static final String KEY_CHANNELS = "last_channel_";
    private static final String KEY_TASK_TIME = "task_timestamp_";

    private static volatile MainPageRepository instance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();

    public static MainPageRepository getInstance() {
        if (instance == null) {
            synchronized (MainPageRepository.class) {
                if (instance == null) {
                    instance = new MainPageRepository();
                }
            }
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppLifecycleManager.getInstance().getApplication().getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }

    public void saveLastChannelAsync(String puid, ChannelData data) {
        executor.execute(() -> prefs().edit().putString(KEY_CHANNELS + puid, gson.toJson(data)).commit());
    }

    /** The last saved channel set of this user, or null when none was saved or it can't be read. */
    public LiveData<ChannelData> loadLastChannelAsync(String puid) {
        MutableLiveData<ChannelData> result = new MutableLiveData<>();
        executor.execute(() -> {
            ChannelData data = null;
            String json = prefs().getString(KEY_CHANNELS + puid, null);
            if (json != null) {
                try {
                    data = gson.fromJson(json, ChannelData.class);
                } catch (Exception e) {
                    data = null;
                }
            }
            result.postValue(data);
        });
        return result;
    }

    /**
     * True when the server's channel task is newer than the one last seen for this user (or none
     * was seen); the newer time is then remembered, so the same task answers false next time.
     */
    public LiveData<Boolean> checkRefreshAsync(String puid, RefreshData refreshData) {
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        executor.execute(() -> {
            if (refreshData == null) {
                result.postValue(false);
                return;
            }
            SharedPreferences sp = prefs();
            String key = KEY_TASK_TIME + puid;
            long taskTime = refreshData.getTaskTimestamp();
            boolean newer = !sp.contains(key) || taskTime > sp.getLong(key, 0);
            if (newer) {
                sp.edit().putLong(key, taskTime).commit();
            }
            result.postValue(newer);
        });
        return result;
    }
}
