package com.gartetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.webkit.WebStorage;

import com.umeng.analytics.MobclickAgent;

/**
 * Screen helpers: page statistics (resume/pause and the subscription, cache, update events),
 * opening the app's own links, leaving the app, a short vibration.
 */
public class ActivityUtils {

    /** Readies page statistics for a service; the analytics SDK keeps no set-up of its own, so nothing is to do. */
    public static void initialize(Context context) {
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void notifySubscribed(Context context) {
        MobclickAgent.onEvent(context, "subscribed");
    }

    public static void notifyChanged(Context context) {
        MobclickAgent.onEvent(context, "subscription_changed");
    }

    public static void notifyResourceAdded(Context context) {
        MobclickAgent.onEvent(context, "resource_added");
    }

    public static void notifyBookAdded(Context context, String query) {
        MobclickAgent.onEvent(context, "book_added", query);
    }

    public static void onClearCache(Context context) {
        MobclickAgent.onEvent(context, "clear_cache");
    }

    public static void onBrightnessChanged(Context context) {
        MobclickAgent.onEvent(context, "brightness_changed");
    }

    public static void onStyleChanged(Context context) {
        MobclickAgent.onEvent(context, "style_changed");
    }

    public static void onCheckUpdateClicked(Context context) {
        MobclickAgent.onEvent(context, "check_update");
    }

    public static void onDownloadStarted(Context context) {
        MobclickAgent.onEvent(context, "download_started");
    }

    /** The screen just started slides in from the right. */
    public static void afterStartActivity(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
        }
    }

    /** Opens url (e.g. a book link) with the screen of this app that handles it. */
    public static void openUrl(Context context, String url) {
        if (StringUtils3.isEmpty(url)) return;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
            afterStartActivity(context);
        }
    }

    /**
     * The video and audio screens are opened by an app link (package://path?query): the screen of
     * this app that declares the link gets the query's values; with none, nothing opens.
     */
    public static void openSeriesVideo(Context context, String query) {
        openAppLink(context, "video/series", query);
    }

    public static void openVideoPlayer(Context context, String query) {
        openAppLink(context, "video/player", query);
    }

    public static void openVideoDownload(Context context, String query) {
        openAppLink(context, "video/download", query);
    }

    public static void openVideoComment(Context context, String query) {
        openAppLink(context, "video/comment", query);
    }

    public static void openVideoInfo(Context context, String query) {
        openAppLink(context, "video/info", query);
    }

    public static void openAudioDetail(Context context, String query) {
        openAppLink(context, "audio/detail", query);
    }

    private static void openAppLink(Context context, String path, String query) {
        openUrl(context, context.getPackageName() + "://" + path + "?" + query);
    }

    /** Closes every screen of the app. */
    public static void exitApp(Activity activity) {
        activity.finishAffinity();
    }

    public static void vibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) vibrator.vibrate(50);
    }

    /**
     * Drops what the web pages kept for the signed-out account (local storage, databases).
     */
    public static void clearAccountData(Context context) {
        WebStorage.getInstance().deleteAllData();
    }
}
