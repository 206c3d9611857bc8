/*
 * Keeps the app's static feature switches in line with a configuration fetched from a server. A
 * request returns a JSON envelope, which is unwrapped to its appconfig string; Gson turns that
 * string into a ServiceAppConfig, the raw string is saved to shared preferences, and the object is
 * applied. Applying copies each flag into static AppConfig fields, passes the home-page config to
 * MainPageConfigManager, stores the object as the current config and posts a
 * ServiceConfigChangedEvent on EventBus. loadCachedConfig replays the saved string without any
 * network call, and resetToDefaults removes the saved string and restores the default flags.
 */
package app.service;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.mobile.common.BaseManager;
import com.elnoren.mobile.study.bean.ServiceAppConfig;
import com.elnoren.mobile.study.home.mainpage2.MainPageConfigManager;
import com.elnoren.mobile.util.SharedPrefsUtils;

import api.service.ConfigApi;

import app.config.AppConfig;
import app.content.GsonHolder;
import app.net2.Resource2;
import app.net2.RetrofitProvider;
import app.stub2.ServiceConfigChangedEvent;
import app.util4.CommonUtils2;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class ServiceConfigManager extends BaseManager {

    public static final String SP_KEY_SERVICE_CONFIG = "sp_service_config";
    public static final String RIGHTS_KEY = "rights";
    public static ServiceConfigManager instance;

    /**
     * Creates the shared manager on the first call, using the application context, so an Activity
     * passed in is not kept. Later calls ignore their context argument.
     */
    public static ServiceConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ServiceConfigManager(context.getApplicationContext());
        }
        return instance;
    }

    public ServiceConfigManager(Context mContext) {
        super(mContext);
    }

    public final String parseAppConfigJson(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Only a result of 1 yields data, and any other value gives an empty string. For
            // example, an envelope with result 1 and data holding appconfig returns that inner
            // string.
            int rslt = jsonObject.optInt("result");
            if (rslt == 1) {
                JSONObject jsonData = jsonObject.optJSONObject("data");
                // A missing data object leaves jsonData null; the exception that follows is caught
                // below, so the method still returns an empty string.
                return jsonData.optString("appconfig");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public void loadCachedConfig() {
        // With nothing saved, the default is the empty string, so nothing is applied and the
        // AppConfig flags keep their current values.
        String rawJson = SharedPrefsUtils.getString6(context, SP_KEY_SERVICE_CONFIG, "");
        if (!TextUtils.isEmpty(rawJson)) {
            ServiceAppConfig config;
            try {
                config = GsonHolder.gson().fromJson(rawJson, ServiceAppConfig.class);
            } catch (RuntimeException e) {
                // Stored JSON that cannot be parsed is logged and skipped, and the flags are left
                // as they are.
                e.printStackTrace();
                return;
            }
            if (config != null) {
                applyServiceConfig(config);
            }
        }
    }

    /**
     * Most server fields are negative flags where exactly 1 switches a feature off and any other
     * value leaves it on. For example, getNoMoney() returning 1 makes moneyEnabled false, while 0
     * or 2 make it true.
     */
    public void applyServiceConfig(ServiceAppConfig serviceConfig) {
        AppConfig.moneyEnabled = !(serviceConfig.getNoMoney() == 1);
        AppConfig.notesEnabled = !(serviceConfig.getNoNotes() == 1);
        AppConfig.noteRecommendEnabled = !(serviceConfig.getNoNoteRecommend() == 1);
        AppConfig.circleEnabled = !(serviceConfig.getNoCircle() == 1);
        AppConfig.newChatGroupEnabled = !(serviceConfig.getNoNewChatGroup() == 1);
        AppConfig.newCircleEnabled = !(serviceConfig.getNoNewCircle() == 1);
        AppConfig.noticeEnabled = !(serviceConfig.getNoNotice() == 1);
        AppConfig.newTeamEnabled = !(serviceConfig.getNoNewTeam() == 1);
        AppConfig.personalInviteCodeEnabled = !(serviceConfig.getNoPersonalInviteCode() == 1);
        AppConfig.specialMarketEnabled = !(serviceConfig.getNoSpecialMarket() == 1);
        // reservedFlag ignores the config and is set to false every time.
        AppConfig.reservedFlag = false;
        AppConfig.noteVisible = !(serviceConfig.getHiddenNote() == 1);
        AppConfig.yunpanVisible = !(serviceConfig.getHiddenYunpan() == 1);
        AppConfig.thirdUrlOpenAllowed = !(serviceConfig.getForbidOpenThirdUrl() == 1);
        AppConfig.aboutOthersEnabled = !(serviceConfig.getNoAboutOthers() == 1);
        // userType is copied as it is instead of being turned into a boolean.
        AppConfig.userType = serviceConfig.getUserType();
        AppConfig.noteCommentEnabled = !(serviceConfig.getNoNoteComment() == 1);
        AppConfig.contactOthersForbidden = serviceConfig.getForbidContactOthers() == 1;
        // These follow different rules: contactOthersForbidden is true only on 1, while
        // commonHomePageEnabled and sendXxtMailEnabled are true only on exactly 0, so a value of 2
        // turns those two off.
        AppConfig.commonHomePageEnabled = serviceConfig.getNoCommonHomePage() == 0;
        AppConfig.sendXxtMailEnabled = serviceConfig.getNoSendXxtMail() == 0;

        MainPageConfigManager.setConfig(serviceConfig.getHpConfig());

        ServiceAppConfig.setCurConfig(serviceConfig);

        // The event is posted last, so subscribers already see the updated AppConfig flags and the
        // current config.
        EventBus.getDefault().post(new ServiceConfigChangedEvent());
    }

    /**
     * Set to true only by requestServiceConfig when a response finishes, and cleared by
     * resetToDefaults; loadCachedConfig does not touch it.
     */
    public boolean loaded;

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * The request is asynchronous, and its results arrive in the observer below rather than as a
     * return value.
     */
    public void requestServiceConfig() {
        RetrofitProvider.createRetrofitMaybeToken("https://study.example/", true)
                .create(ConfigApi.class)
                .loadConfig()
                .observeForever(new Observer<Resource2<String>>() {
                    @Override
                    public void onChanged(@Nullable Resource2<String> apiResponse) {
                        // Loading emissions are skipped so that loaded is set only once a final
                        // response arrives.
                        if (apiResponse.isLoading()) {
                            return;
                        }

                        if (apiResponse.isSuccess()) {
                            String appconfig = parseAppConfigJson(apiResponse.data);
                            // A blank appconfig, including the empty string from a failed parse,
                            // leaves both the saved and the applied config unchanged.
                            if (!CommonUtils2.isBlank(appconfig)) {
                                saveAndApplyConfig(appconfig);
                            }
                        }

                        // This is reached after a failure too, so loaded means a response came
                        // back, not that a config was applied.
                        loaded = true;
                    }
                });

    }

    /**
     * Removes only the saved string; the current ServiceAppConfig is not cleared here and no
     * change event is posted.
     */
    public void resetToDefaults() {
        SharedPrefsUtils.remove(context, SP_KEY_SERVICE_CONFIG);

// 恢复未开启的app功能
        AppConfig.moneyEnabled = true;
        AppConfig.notesEnabled = true;
        AppConfig.noteRecommendEnabled = true;
        AppConfig.circleEnabled = true;
        AppConfig.newChatGroupEnabled = true;
        AppConfig.newCircleEnabled = true;
        AppConfig.noticeEnabled = true;
        AppConfig.newTeamEnabled = true;
        AppConfig.personalInviteCodeEnabled = true;
        AppConfig.specialMarketEnabled = true;
        AppConfig.reservedFlag = false;
        AppConfig.noteVisible = true;
        AppConfig.yunpanVisible = true;
        AppConfig.thirdUrlOpenAllowed = true;
        AppConfig.aboutOthersEnabled = true;
        // Apart from reservedFlag and contactOthersForbidden, which go back to false, every flag
        // goes back to true and userType goes back to 1.
        AppConfig.userType = 1;
        AppConfig.noteCommentEnabled = true;
        AppConfig.contactOthersForbidden = false;
        AppConfig.commonHomePageEnabled = true;
        AppConfig.sendXxtMailEnabled = true;

        MainPageConfigManager.resetConfig();

        // Cleared so that isLoaded reports false until the next request finishes.
        this.loaded = false;
    }

    public final void saveAndApplyConfig(String configString) {
        // A blank string returns before anything is stored or changed.
        if (CommonUtils2.isBlank(configString)) {
            return;
        }
        ServiceAppConfig config;
        try {
            config = GsonHolder.gson().fromJson(configString, ServiceAppConfig.class);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return;
        }
        // The raw string is saved only after Gson has parsed it.
        SharedPrefsUtils.putString2(context, SP_KEY_SERVICE_CONFIG, configString);

        // Gson can return null, for example for the JSON literal null; in that case the string has
        // already been saved, but nothing is applied.
        if (config != null) {
            applyServiceConfig(config);
        }
    }

}
