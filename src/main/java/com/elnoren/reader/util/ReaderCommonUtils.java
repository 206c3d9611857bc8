/*
 * Static helpers for the reader: date and file-size formatting, null and state checks for pages,
 * models and activities, a shared click throttle, quote stripping, and login and network checks
 * delegated to other classes. The only mutable state is lastClickTime, which every caller of the
 * throttle shares.
 */
package com.elnoren.reader.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import app.util4.CommonUtils2;
import com.elnoren.reader.CReader;
import com.elnoren.reader.epub.EpubPage;
import com.elnoren.reader.epub.EpubViewModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

/**
 * 放置一些公共方法
 */
public class ReaderCommonUtils {
    public static final String DATE_TIME_FORMAT = "yyyy年MM月dd日 HH:mm";
    public static String formatDateTime(long miliseconds) {
        // A new formatter per call, using the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_FORMAT);
        return sdf.format(new Date(miliseconds));
    }

    public static boolean isPageInvalid(EpubPage page) {
        // A status of -1 also makes a page invalid.
        return page == null || page.getPageInfo() == null || page.getStatus() == -1;
    }


    /**
     * 上一次记录动作的时间
     */
    public static long lastClickTime = 0L;
    /**
     * One timestamp for the whole app, so an accepted action from any caller starts the window for
     * all others.
     */
    public static synchronized boolean isClickTooFrequent() {
        return isWithinMillis(300L);
    }
    /**
     * 方法描述：判断 {@param millis}毫秒 内是否进行过动作。
     */
    public static synchronized boolean isWithinMillis(long millis) {
        // A rejected call leaves lastClickTime unchanged, so the window counts from the last
        // accepted action; with 300 ms, actions at 1000, 1200 and 1350 are accepted, rejected,
        // accepted. The first call compares against 0 and is accepted.
        long now = System.currentTimeMillis();
        long timeD = now - lastClickTime;
        if (timeD < millis) {
            return true;
        }
        lastClickTime = now;
        return false;
    }


    public static boolean isActivityGone(Context context) {
        if(context == null)
            return true;
        // A non-Activity context always counts as alive.
        if (context instanceof Activity) {
            Activity act = (Activity) context;
            if (act.isDestroyed()) {
                return true;
            }

            if (act.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isUserLoggedIn()
    {
        return !TextUtils.isEmpty(CReader.get().getUserPuid());
    }

    public static boolean isNetworkConnected(Context context){
        return CommonUtils2.isNetworkAvailable(context);
    }

    public static boolean hasModelData(EpubViewModel model){
        return (model != null && model.getReader() != null);
    }
    public static boolean isPageLoaded(EpubViewModel model){
        return (model != null && model.getReader() != null && model.getReader().isOpened());
    }

    public static boolean isNumeric(String str){
        // Matches zero or more ASCII digits, so an empty string passes and signs or decimal points
        // fail.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }


    public static boolean checkLogin() {

        return ReaderCommonUtils.isUserLoggedIn();
    }

    public static String stripQuotes(String key) {
        if(TextUtils.isEmpty(key))
            return "";
        String myKey = key;
        // At most one quote is removed from each end; e.g. "abc" in quotes becomes abc, and a lone
        // quote becomes empty because the start strip leaves nothing to test.
        if (myKey.startsWith("\"")) {
            myKey = myKey.substring(1, myKey.length());
        }
        if (myKey.endsWith("\"")) {
            myKey = myKey.substring(0, myKey.length() - 1);
        }
        return myKey;
    }

    public static final int ONE = 1;
    public static final int KILO = 1024;
    public static final long KILO_LONG = 1024;
    public static final long MEGA = KILO_LONG * 1024;
    public static final long GIGA = MEGA * 1024;

    public static String formatFileSize(final long fileSize, final int precision) {
        int p = precision;
        // Precision is clamped to 0 through 6 decimals.
        if (p > 6) p = 6;
        else if (p < 0) p = 0;

        String format = "%." + p + "f %s";
        if (fileSize <= 0) {
            return String.format(format, 0.0, "B");
        }
        long divider = GIGA;
        String unit = "GB";
        // Any positive size below MEGA is shown in KB, so 512 bytes gives 0.50 KB at precision 2.
        if (fileSize >= ONE && fileSize < MEGA) {
            divider = KILO;
            unit = "KB";
        } else if (fileSize < GIGA) {
            divider = MEGA;
            unit = "MB";
        }

        // Whole units from long division plus the remainder as a fraction; e.g. 1536 bytes gives 1
        // + 512/1024 = 1.5, formatted as 1.50 KB.
        double v = fileSize / (divider * ONE) + (fileSize * 1.0D) % (divider * ONE) / (divider * ONE);
        return String.format(format, v, unit);
    }

    public static String formatFileSizeDefault(final Long fileSize){
        // Unboxing the Long throws NullPointerException when it is null.
        return formatFileSize(fileSize,2);
    }

}
