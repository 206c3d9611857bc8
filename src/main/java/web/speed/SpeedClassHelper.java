/*
 * Keeps a process-wide reference to the current activity and decides whether the speed-class
 * helper applies. shouldUseSpeedClass returns true only when that activity is a
 * WebAppViewerActivity and either audio recording reports state 1 or the live status flag is set.
 * The class also stores and reads a per-account URL in shared preferences under a fixed file
 * prefix, with the key suffixed by the account's puid.
 */
package web.speed;

import android.app.Activity;
import android.content.Context;

import app.util4.CommonUtils2;
import app.util4.SpUtils;
import com.elnoren.mobile.live.LiveStatusStore;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.record.manager.AudioRecordManager;
import com.elnoren.study.account.AccountManager;

/**
 * 快课助手
 */
public class SpeedClassHelper {

    public static volatile SpeedClassHelper instance;
    /**
     * Set by callers through setActivity and held until replaced; shouldUseSpeedClass reads it on
     * every call.
     */
    public Activity activity;
    public static final String SP_KEY_PREFIX = "sp_speed_class_";
    public static final String WEB_URL_KEY = "webUrl";

    public static SpeedClassHelper getInstance() {
        if (instance == null) {
            synchronized (SpeedClassHelper.class) {
                if (instance == null) {
                    instance = new SpeedClassHelper();
                }
            }
        }
        return instance;
    }

    public final boolean shouldUseSpeedClass(Context context) {

        // A null or non-WebAppViewerActivity activity fails this check, so neither status check
        // runs.
        if (activity instanceof WebAppViewerActivity) {
            //录音开启
            if ((AudioRecordManager.peekInstance() != null && AudioRecordManager.peekInstance().getState() == 1)
                    //直播开启
                    || LiveStatusStore.getStatusValue()) {
                return true;
            }
        }

        if (activity == null) {
            CommonUtils2.isNotBlank(readSpeedClass(context));
        }
        // Returns false whenever the activity check fails or both status checks are off.
        return false;
    }

    public String readSpeedClass(Context context) {
        // Returns an empty string when nothing is stored for the current account.
        return SpUtils.getString8(context, SP_KEY_PREFIX, userScopedKey(WEB_URL_KEY), "");
    }

    public String userScopedKey(String spKey) {
        // For example, webUrl with puid 123 becomes webUrl_123, so each account reads and writes
        // its own entry.
        return spKey + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Returns the same result as shouldUseSpeedClass.
     */
    public boolean isSpeedClassOn(Context context) {
        return shouldUseSpeedClass(context);
    }

    public void saveSpeedClass(final Context context, String pptWebUrl) {
        // Writes under the same file prefix and puid-scoped key that readSpeedClass reads from.
        SpUtils.putStringInSp(context, SP_KEY_PREFIX, userScopedKey(WEB_URL_KEY), pptWebUrl);
    }

    public void setActivity(Activity webActivity) {
        this.activity = webActivity;
    }

}
