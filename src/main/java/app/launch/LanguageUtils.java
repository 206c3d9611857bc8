/*
 * Stores a chosen language and region in shared preferences and applies them to the app's
 * resources. changeLanguage saves and applies a choice, then refreshes the pull-to-refresh header
 * texts and resets per-account course task values. applySavedLocale, run for each created activity
 * through lifecycleCallbacks, re-applies the saved choice when it differs from the current
 * configuration, and wrapContext returns a context configured with it. When nothing is saved,
 * getSavedLocale yields an empty language and country and these methods leave the configuration
 * alone.
 */
package app.launch;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import androidx.annotation.StringRes;
import androidx.core.os.ConfigurationCompat;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.scwang.smart.refresh.header.ClassicsHeader;

import app.util4.CommonUtils2;
import app.util4.SpUtils;

import java.util.Locale;

public class LanguageUtils {
    /**切换语言 存SP*/
    public static String  LANGUAGE_KEY = "sp_set_language";
    public static String AREA_KEY = "sp_set_area";

    /**存到SP的标记*/
    public static final String ACTIVE_DATA_KEY = "active_data";
    public static final String COURSE_TASK_PREFIX = "sp_course_task_";
    public static final String COURSE_ACTIVE_CODE_KEY = "sp_course_active_code";
    
    /**存到SP的 聊天界面的标记*/
    public static final String CHAT_ACTIVE_DATA_KEY = "chat_active_data";
    public static final String  CHAT_COURSE_TASK_PREFIX = "sp_chat_course_task_";

    /**
     * 获取当前的语言
     */
    public static Locale getCurrentLocale(Context context) {

        //7.0才支持getLocales()
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Takes the primary entry of the locale list; older versions only have the single
            // locale field.
            return context.getResources().getConfiguration().getLocales().get(0);
        } else {
            return context.getResources().getConfiguration().locale;
        }
    }

    //后缀都是带puid
    public static String suffixWithPuid(String spKey) {
        // For example, key sp_course_active_code with account puid 42 gives
        // sp_course_active_code_42, keeping values separate per logged-in account.
        return  spKey + "_" + AccountManager.getInstance().getAccount().getPuid();
    }

    //获取SP保存的语言和地区
    public static Locale getSavedLocale(Context context){
        // The empty defaults produce Locale("", "") when nothing is saved, so callers test for
        // empty parts.
        String language = SpUtils.getStringDefault(context, LANGUAGE_KEY,"");
        String area = SpUtils.getStringDefault(context, AREA_KEY,"");

        return new Locale(language,area);
    }

    /**
     *@Desc 切换应用语言
     */
    public static Context wrapContext(Context context) {
        //获取本地SP存储的语言
        Locale mlocale = LanguageUtils.getSavedLocale(context);
        // Returns a context whose resources use the saved locale, e.g. a saved en and US gives US
        // English strings; if either part is empty the context comes back unchanged.
        String language = mlocale.getLanguage();
        String area = mlocale.getCountry();

        final Resources resources = context.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final android.content.res.Configuration newConfig = resources.getConfiguration();
        getCurrentLocale(context);

        //保存的语言和地区不为空
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(area)) {
            final Locale locale = new Locale(language, area);
            // On Android 7.0 and later the saved locale also becomes the process default locale
            // list, so code reading the default locale sees it.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                newConfig.setLocale(locale);
                LocaleList localeList = new LocaleList(locale);
                LocaleList.setDefault(localeList);
                newConfig.setLocales(localeList);
                context = context.createConfigurationContext(newConfig);
            } else {
                newConfig.setLocale(locale);
                context = context.createConfigurationContext(newConfig);
            }
            // The original context's resources are updated as well, so lookups through it switch
            // too, not only through the returned context.
            resources.updateConfiguration(newConfig, dm);
        }
        return context;
    }

    /**
     * setLocale runs first, so the header texts read afterwards already come from resources in the
     * new language; the choice is also persisted.
     */
    public static void changeLanguage(Context mContext, String sp_language,String sp_area) {
        //保存配置信息
        Locale chooseLocal = new Locale(sp_language, sp_area);
        setLocale(mContext, chooseLocal, true);

        clearCourseTaskData(mContext);//清除课程任务数据
    }

    /**
     *检查sp保存的语言 与当前语言是否一致 
     */
    public static boolean isLocaleUnchanged(Context mContext){
        // True only when both language and country match exactly; with nothing saved and a
        // non-empty current language it returns false.
        final Locale currentLocale = getCurrentLocale(mContext);
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        
        Locale savedLocale = getSavedLocale(mContext);
         if (language.equals(savedLocale.getLanguage()) && country.equals(savedLocale.getCountry())) {
            return  true;
        }else {
            return false;
         }
         
    }

    /**
     * 更新语言配置
     *
     * @param persistence 是否保存到SP
     */
    public static void setLocale(Context mContext, final Locale mLocale, final boolean persistence) {
        // A null context is ignored. Otherwise the configuration obtained from the resources is
        // changed and pushed back with updateConfiguration, which switches strings for this
        // context's resources; persistence also writes the locale for the next launch.
        if (mContext == null)  return;
        final Resources resources = mContext.getResources();
        final DisplayMetrics dm = resources.getDisplayMetrics();
        final android.content.res.Configuration config = resources.getConfiguration();

        updateConfiguration(mContext, mLocale, config);
        resources.updateConfiguration(config, dm);

        if (persistence) {
            saveLocale(mContext, mLocale);//切换SP
        }
    }

    public static void updateConfiguration(Context mContext, Locale mLocale,
        Configuration config) {
        // On 7.0 and later a one-entry locale list replaces the configuration's list, so the
        // chosen locale is the only preference in it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            config.setLocale(mLocale);
            LocaleList localeList = new LocaleList(mLocale);
            config.setLocales(localeList);
            mContext.createConfigurationContext(config);
        } else {
            config.setLocale(mLocale);
        }
    }

    /**
     * Once registered with an Application, this re-applies the saved locale as each activity is
     * created; the other callbacks do nothing.
     */
    public static Application.ActivityLifecycleCallbacks lifecycleCallbacks =
        new Application.ActivityLifecycleCallbacks() {

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                applySavedLocale(activity);
            }
            
            @Override
            public void onActivityDestroyed(Activity activity) {}
            
            @Override
            public void onActivityPaused(Activity activity) {}
            
            @Override
            public void onActivityResumed(Activity activity) {}
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
            
            @Override
            public void onActivityStarted(Activity activity) {}
            
            @Override
            public void onActivityStopped(Activity activity) {}

        };

    //清除课程任务数据
    public static void clearCourseTaskData(Context  mContext) {
        //刷新头部文字，跟随语言变化
        initHeaderTexts(mContext);

        // Resets the active code to 0 and the active data to an empty string for the current
        // account, plus the chat screen's active data. The keys follow the suffixWithPuid form,
        // e.g. chat_active_data_42.
        String lastPuid = suffixWithPuid(COURSE_ACTIVE_CODE_KEY);
        SpUtils.putInt(mContext, COURSE_TASK_PREFIX, lastPuid, 0);
        SpUtils.putStringInSp(mContext, COURSE_TASK_PREFIX, suffixWithPuid(ACTIVE_DATA_KEY), "");
        //清除聊天界面的任务数据
        SpUtils.putStringInSp(mContext, CHAT_COURSE_TASK_PREFIX, CHAT_ACTIVE_DATA_KEY + "_" + AccountManager.getInstance().getAccount().getPuid(), "");
    }

    /**获取简体中文*/
    public static  String  getChineseString(Context context, @StringRes int  strId){
        // A null context only logs a warning and returns an empty string.
        if (context == null) {
            LogFacade.createWriter().w("LanguageUtils","getStrByCN context is empty");
            return "";
        }
        Locale chinese =  new Locale("zh", "CN");
        // Works on a copy of the configuration, so the app's own locale stays as it is while the
        // string is read in zh-CN.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(chinese);
        Context cnContext = context.createConfigurationContext(configuration);
         return cnContext.getResources().getString(strId) ;
    }
    //获取系统语言
    public static Locale getSystemLocale() {
        // Reads the device's system configuration, so an in-app language choice does not affect
        // the result.
        return ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0);
    }
    
    public static void initHeaderTexts(Context context) {
        // These are static fields, so headers created after this call show the texts in the
        // context's current language.
        ClassicsHeader.REFRESH_HEADER_PULLING = context.getString(R.string.srl_header_pulling);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = context.getString(R.string.srl_header_refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = context.getString(R.string.srl_header_loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = context.getString(R.string.srl_header_release);
        ClassicsHeader.REFRESH_HEADER_FINISH = context.getString(R.string.srl_header_finish);
        ClassicsHeader.REFRESH_HEADER_FAILED = context.getString(R.string.srl_header_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = context.getString(R.string.srl_header_update);
        ClassicsHeader.REFRESH_HEADER_SECONDARY = context.getString(R.string.srl_header_secondary);
    }


    public static void applySavedLocale(Context context) {
        if (context == null)  return;

        final Locale savedLocale = getSavedLocale(context);
        // Returns early when either saved part is blank, meaning no choice was ever stored, so the
        // system language stays.
        if (CommonUtils2.isBlank(savedLocale.getLanguage())
            || CommonUtils2.isBlank(savedLocale.getCountry())) {
            return;
        }

        //SP保存的语言与当前语言不一致时才切换
        if (isLocaleUnchanged(context)){
            return;
        }else {
            // persistence is false because the value was just read from storage.
            setLocale(context, savedLocale, false);
        }
    }
    public static void saveLocale(Context context, Locale locale) {//保存配置信息
        // Written under the same keys that getSavedLocale reads back.
        SpUtils.putStringDefault(context, LANGUAGE_KEY, locale.getLanguage());
        SpUtils.putStringDefault(context, AREA_KEY, locale.getCountry());
    }

    public static boolean isSameLocale(Locale currentLocale, String sp_language, String sp_country) {
        // Plain case-sensitive comparison. Locale stores the language in lower case and the
        // country in upper case, so passing en and US matches Locale("en", "US") but EN does not.
        String language = currentLocale.getLanguage();
        String country = currentLocale.getCountry();
        //比较传入的语言和  当前App使用的语言 是否相同
        if ( language.equals(sp_language) && country.equals(sp_country)) {
            return true;
        }else {
            return false;
        }
    }

    /**
     * Whether the context shows Chinese (its configuration's language is zh).
     */
    public static boolean isChineseLocale(Context context) {
        // Uses endsWith rather than equals, so any language code ending in zh also counts.
        return context.getResources().getConfiguration().locale.getLanguage().endsWith("zh");
    }
}
