/*
 * Tracks which one-time cover guides have been shown, keeping each flag in shared preferences
 * under the key constants below and in static AppConfig fields. The get...Status methods read
 * preferences, the shouldShow... methods read only the AppConfig fields, and most mark...Shown
 * methods write both, so a cover marked in this process is hidden at once without reading
 * preferences again. The shared instance also relays cover events to at most one dismiss listener
 * and one new-note listener.
 */
package com.elnoren.mobile.main;

import android.content.Context;

import com.elnoren.mobile.util.SharedPrefsUtils;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ImageLoader2;

import config.AppConfig;

public class CoverGuideManager {

    /**
     * Values meant for mode; this class only stores and returns mode and never branches on it.
     */
    public static final int MODE_FIRST = 0, MODE_SECOND = 1;

    //导读页类型
    public static final String
            FIRST_COME_COURSE_COVER_VIEW = "firstComeCourseCoverView",
            FIRST_CREATE_NOTE_COVER_VIEW = "firstCreateNoteCoverView",
            NEW_NOTE_COVER_VIEW_3_2_1 = "newNoteCoverView_3.2.1",
            NEW_NOTE_COVER_VIEW_3_2_2 = "newNoteCoverView_3.2.2",
            NEW_VERSION_COVER_IN_MODEL = "newVersionCoverInModel",
            MODULE_COVER = "moduleCover",
            MODULE_NEW_VERSION_COVER = "moduleNewversionCover",
            COURSE_BOOT_PAGE = "course_boot_page",
            NEW_VERSION_3_1_2 = "newVersion_3.1.2",
            NEW_VERSION_GUIDE_PAGER00 = "newVersionGuidePager00",
            SAVE_SU_KE_DIALOG = "save_su_ke_dialog";

    /**
     * These match the 1/0 the status getters return; int-keyed covers store STATE_SHOWN (or a
     * literal 1) when marked.
     */
    public static final int STATE_SHOWN = 1;
    public static final int STATE_NOT_SHOWN = 0;

    public static CoverGuideManager instance;

    /**
     * Lazy creation: the second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static CoverGuideManager getInstance() {
        if (instance == null) {
            synchronized (CoverGuideManager.class) {
                if (instance == null) {
                    instance = new CoverGuideManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only one listener of each kind is held; each setter replaces the previous one.
     */
    public CoverDismissListener dismissListener;
    public NewNoteCoverListener newNoteCoverListener;

    public int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    /**
     * A missing key falls back to "", so 0 means never marked; any stored version name gives 1,
     * whatever version wrote it.
     */
    public int getFirstComeCourseCoverStatus(Context context) {
        String content = SharedPrefsUtils.getString6(context, FIRST_COME_COURSE_COVER_VIEW, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    public int getFirstCreateNoteCoverStatus(Context context) {
        String content = SharedPrefsUtils.getString6(context, FIRST_CREATE_NOTE_COVER_VIEW, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    public int getNewNoteCover321Status(Context context) {
        String content = SharedPrefsUtils.getString6(context, NEW_NOTE_COVER_VIEW_3_2_1, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    public int getNewNoteCover322Status(Context context) {
        String content = SharedPrefsUtils.getString6(context, NEW_NOTE_COVER_VIEW_3_2_2, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    /**
     * Int-keyed covers return the stored number as is, or 0 when the key was never written.
     */
    public int getModuleCoverStatus(Context context) {
        return SharedPrefsUtils.getInt2(context, MODULE_COVER, 0);
    }

    public int getCourseBootPage(Context context) {
        return SharedPrefsUtils.getInt2(context, COURSE_BOOT_PAGE, 0);
    }

    public int getNewVersionCoverInModelStatus(Context context) {
        String content = SharedPrefsUtils.getString6(context, NEW_VERSION_COVER_IN_MODEL, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    public int getNewVersion312Status(Context context) {
        String content = SharedPrefsUtils.getString6(context, NEW_VERSION_3_1_2, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    public int getNewVersionGuidePager00Status(Context context) {
        String content = SharedPrefsUtils.getString6(context, NEW_VERSION_GUIDE_PAGER00, "");
        return StringUtils3.isBlank(content) ? 0 : 1;
    }

    public int getSaveSuKeDialogStatus(Context context) {
        return SharedPrefsUtils.getInt2(context, SAVE_SU_KE_DIALOG, 0);
    }

    /**
     * Reads only the in-memory AppConfig flag, so it is false right after markNewVersion312Shown
     * in this process; preferences are not consulted here.
     */
    public boolean shouldShowNewVersion312Cover() {
        return AppConfig.newVersion312Shown != 1;
    }

    public boolean shouldShowNewVersionCoverInModel(Context context) {
        return AppConfig.newVersionCoverInModelShown != 1;
    }

    public boolean shouldShowFirstComeCourseCover() {
        return AppConfig.firstComeCourseCoverShown != 1;
    }

    public boolean shouldShowNewNoteCover321() {
        return AppConfig.newNoteCover321Shown != 1;
    }

    public boolean shouldShowNewNoteCover322() {
        return AppConfig.newNoteCover322Shown != 1;
    }

    public boolean shouldShowModuleCover(Context context) {
        return AppConfig.moduleCoverShown != 1;
    }

    public boolean shouldShowNewVersionGuidePager() {
        return AppConfig.newVersionGuidePagerShown != 1;
    }

    /**
     * Writes preferences and AppConfig together so that getModuleCoverStatus and
     * shouldShowModuleCover agree afterwards.
     */
    public void markModuleCoverShown(Context context) {
        SharedPrefsUtils.putInt2(context, MODULE_COVER, 1);
        AppConfig.moduleCoverShown = 1;
    }

    public void markNewVersionCoverInModelShown(Context context) {
        // The stored value is the current version name; the matching getter only tests that it is
        // non-blank, so any version marks the cover as shown.
        SharedPrefsUtils.putString2(context, NEW_VERSION_COVER_IN_MODEL, ImageLoader2.getVersionName(context));
        AppConfig.newVersionCoverInModelShown = 1;
    }

    public void markCourseBootPageShown(Context context) {
        SharedPrefsUtils.putInt2(context, COURSE_BOOT_PAGE, STATE_SHOWN);
        AppConfig.courseBootPageShown = 1;
    }

    public void markNewVersion312Shown(Context context) {
        SharedPrefsUtils.putString2(context, NEW_VERSION_3_1_2, ImageLoader2.getVersionName(context));
        AppConfig.newVersion312Shown = 1;
    }

    public void markNewVersionGuidePager00Shown(Context context, int shownStatus) {
        SharedPrefsUtils.putString2(context, NEW_VERSION_GUIDE_PAGER00, ImageLoader2.getVersionName(context));
        AppConfig.newVersionGuidePagerShown = 1;
    }

    public void markSaveSuKeDialogShown(Context context) {
        SharedPrefsUtils.putInt2(context, SAVE_SU_KE_DIALOG, STATE_SHOWN);
        AppConfig.saveSuKeDialogShown = 1;
    }

    public void markFirstComeCourseCoverShown(Context context) {
        SharedPrefsUtils.putString2(context, FIRST_COME_COURSE_COVER_VIEW, ImageLoader2.getVersionName(context));
        AppConfig.firstComeCourseCoverShown = 1;
    }

    public void markFirstCreateNoteCoverShown(Context context) {
        SharedPrefsUtils.putString2(context, FIRST_CREATE_NOTE_COVER_VIEW, ImageLoader2.getVersionName(context));
    }

    public void markNewNoteCover321Shown(Context context) {
        SharedPrefsUtils.putString2(context, NEW_NOTE_COVER_VIEW_3_2_1, ImageLoader2.getVersionName(context));
        AppConfig.newNoteCover321Shown = 1;
    }

    public void markNewNoteCover322Shown(Context context) {
        SharedPrefsUtils.putString2(context, NEW_NOTE_COVER_VIEW_3_2_2, ImageLoader2.getVersionName(context));
        AppConfig.newNoteCover322Shown = 1;
    }

    /**
     * Does nothing when no dismiss listener is set.
     */
    public void notifyCoverDismissed() {
        if (dismissListener != null) {
            dismissListener.onCoverDismissed();
        }
    }

    /**
     * Calls the listener without a null check, so setNewNoteCoverListener must have been called
     * first.
     */
    public void notifyNewNoteCover(int tag) {
        newNoteCoverListener.onShowNewNoteCover(tag);
    }

    public void setDismissListener(CoverDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setNewNoteCoverListener(NewNoteCoverListener newNoteCoverListener) {
        this.newNoteCoverListener = newNoteCoverListener;
    }

    public interface CoverDismissListener {
        void onCoverDismissed();

        /** The cover guide came up over the host; most hosts have nothing to do then. */
        default void onCoverShown() {
        }
    }

    public interface NewNoteCoverListener {
        void onShowNewNoteCover(int tag);
    }
}
