/*
 * Backs the personal "mine" page by loading the signed-in user's profile into a LiveData and
 * opening the screens reachable from it. Every navigation helper first sends guests to login and
 * returns. Otherwise it launches its target, logs a page event and, for most targets, records a
 * default app entry in the recent list. A profile request runs only when none is in flight.
 * openSettings reads whatever profile is cached at that moment to pass the invite code along.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Observer;

import com.alibaba.android.arouter.launcher.ARouter;
import com.elnoren.android.log.LogFacade;
import com.elnoren.bookshelf.BookshelfActivity;
import com.elnoren.library.app.FragmentLauncher;
import com.elnoren.mobile.R;
import com.elnoren.mobile.dalnetia.bean.CloudParams;
import com.elnoren.mobile.group.HomeGroupContainerActivity;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.branch.HomeGroupFragment;
import com.elnoren.mobile.main.branch.AppSettingActivity;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.mobile.note.ui.NoteListResultFragment;
import com.elnoren.mobile.recent.RecentManager;
import com.elnoren.mobile.resource.CourseLauncher;
import com.elnoren.mobile.resource.DefaultApps;
import com.elnoren.mobile.resource.Resource;
import com.elnoren.router.dalnetia.services.IDalneTiaService;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.to.TMsg;

import app.net2.Resource2;

import app.util4.ImageUrlUtils;

import app.mirror.MirrorUtil;

import app.cloudlog.MinePageLogger;

import host.ActivityLifecycleHost;
import host.FragmentHost;

public class MineViewModel extends AndroidViewModel {
    /**
     * Written only by loadUserProfile (a posted profile) and clearUserProfile (null). openSettings
     * reads its current value synchronously.
     */
    public MediatorLiveData<UserProfile> userProfile = new MediatorLiveData<>();
    public MineRepository repository = new MineRepository();
    /**
     * True while a profile request is in flight. It is reset when the source reports a non-loading
     * state, or at once for guests, so a later call can fetch again.
     */
    public boolean loading;

    public MineViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Guests get the localized "unlogin" string instead of an account name.
     */
    public String getDisplayName() {
        String name;
        if (AccountManager.getInstance().isGuest()) {
            name = getApplication().getResources().getString(R.string.unlogin);
        } else {
            name = AccountManager.getInstance().getAccount().getName();
        }
        return name;
    }

    public LiveData<UserProfile> getUserProfile() {
        return userProfile;
    }

    /**
     * Returns early while a request is pending, so repeated calls add no second source to the
     * mediator.
     */
    public void loadUserProfile() {
        if (loading) {
            return;
        }
        loading = true;
        if (AccountManager.getInstance().isGuest()) {
            // Cleared before returning so that a call made after the user logs in is not blocked.
            loading = false;
            return;
        }
        Account account = AccountManager.getInstance().getAccount();
        // The account puid is passed as both the first and the second argument, and the uid as the
        // third.
        LiveData<Resource2<TMsg<UserProfile>>> source = repository.getUserProfile(
                account.getPuid(),
                account.getPuid(),
                account.getUid());
        userProfile.addSource(source, new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> apiResponse) {
                // When the source leaves the loading state, whether it succeeded or failed, the
                // observer detaches so later emissions from that source are ignored.
                if (!apiResponse.isLoading()) {
                    loading = false;
                    userProfile.removeSource(source);
                }

                if (apiResponse.isSuccess()) {
                    TMsg<UserProfile> msgResult = apiResponse.data;
                    // Only result code 1 with a non-null message is published. Any other outcome
                    // leaves the previous profile in place.
                    if (msgResult != null && msgResult.getResult() == 1) {
                        UserProfile msg = msgResult.getMsg();
                        if (msg != null) {
                            // postValue can be called from any thread and delivers on the main
                            // thread. If several values are posted before delivery, only the last
                            // one is seen.
                            userProfile.postValue(msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Used as both width and height for avatar URLs that are not on the photo host.
     */
    public static final int AVATAR_SIZE = 320;

    /**
     * Null passes through unchanged. URLs on the photo host are resized to 120 by ImageUrlUtils;
     * any other URL gets "w=320&h=320" appended as query parameters.
     */
    public String buildAvatarUrl(String avatarUrl) {
        String url = avatarUrl;
        if (url != null) {
            if (avatarUrl.contains("photo.example")) {
                url = ImageUrlUtils.squareUrl(avatarUrl, 120);
            } else {
                // Picks the separator from the existing query. For example, "a.png" becomes
                // "a.png?w=320&h=320", and "a.png?v=1" becomes "a.png?v=1&w=320&h=320".
                url = url + (url.contains("?") ? "&" : "?") + String.format("w=%d&h=%d", AVATAR_SIZE, AVATAR_SIZE);
            }
        }
        return url;
    }

    public void clearUserProfile() {
        // Observers of getUserProfile must handle a null profile after this call.
        userProfile.postValue(null);
    }

    /**
     * The guest check, page log and recent-entry steps here are repeated in most of the open*
     * methods below.
     */
    public void openBookshelf(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        BookshelfActivity.startFromActivity(activity,activity.getString(R.string.mine_bookshelf));
        MinePageLogger.logBookshelfPage();

        // 记录最近+1
        Resource bookshelfApp = DefaultApps.createBookshelfApp();
        // The recent entry is recorded only when DefaultApps builds a resource, and it is written
        // asynchronously.
        if (bookshelfApp != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), bookshelfApp);
        }
    }

    public void openDalneTia(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // 云盘
        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(1);
        cloudParams.setTitleClickAble(0);
        cloudParams.setCloudType(0);
        // The cloud drive screen is opened through a service interface that ARouter resolves, not
        // through a direct activity class.
        ARouter.getInstance().navigation(IDalneTiaService.class)
                .startDalneTia(activity, cloudParams);
        MinePageLogger.logCloudDrivePage();

        // 记录最近+1
        Resource cloudApp = DefaultApps.createDalneTiaApp();
        if (cloudApp != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), cloudApp);
        }
    }



    /**
     * Uses the same parameters as openDalneTia plus the mirror flag and the fid returned by
     * MirrorUtil. Unlike openDalneTia, it records no recent entry.
     */
    public void openMirrorDalneTia(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }

        CloudParams cloudParams = new CloudParams();
        cloudParams.setFolderEnable(1);
        cloudParams.setTitleClickAble(0);
        cloudParams.setCloudType(0);
        cloudParams.setIsMirror(1);
        cloudParams.setFid(MirrorUtil.getFirstMirrorFid());
        ARouter.getInstance().navigation(IDalneTiaService.class).startDalneTia(activity, cloudParams);
        MinePageLogger.logCloudDrivePage();

    }




    public void openResourceLibrary(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // Opens the course screen with 0 as its second argument.
        CourseLauncher.openCourse(activity, 0);
        MinePageLogger.logCoursePage();

        // 记录最近+1
        Resource courseApp = DefaultApps.createCourseApp();
        if (courseApp != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), courseApp);
        }
    }

    public void openGroupList(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        LogFacade.get().info("openGroupListActivity...");

        // An activity that implements both host interfaces gets the group fragment pushed onto its
        // own navigator, with back navigation enabled. Any other activity starts a separate
        // container activity.
        if (activity instanceof FragmentHost && activity instanceof ActivityLifecycleHost) {
            Bundle args = new Bundle();
            args.putBoolean("backEnable", true);
            ((FragmentHost) activity).getNavigator().pushFragment(HomeGroupFragment.newInstance(args));
        } else {
            Intent intent = new Intent(activity, HomeGroupContainerActivity.class);
            activity.startActivity(intent);
        }
        MinePageLogger.logGroupPage();

        // 记录最近+1
        Resource groupListApp = DefaultApps.createGroupListApp();
        if (groupListApp != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), groupListApp);
        }
    }

    public void openNoteList(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }

        // The note list fragment starts with an empty argument bundle.
        FragmentLauncher.startFragment(activity,NoteListResultFragment.class,new Bundle());
        MinePageLogger.logNotebookPage();

        // 记录最近+1
        Resource noteBookApp = DefaultApps.createNoteBookApp();
        if (noteBookApp != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), noteBookApp);
        }
    }

    /**
     * Opens profile editing without recording a recent entry.
     */
    public void openMyInfoEdit(Activity activity) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        Intent intent = new Intent(activity, MyInfoEditActivity.class);
        activity.startActivity(intent);
        MinePageLogger.logEditProfilePage();
    }

    public void openSchedule(Fragment fragment) {
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }
        // Uses the fragment's context to open the schedule. Despite the variable name, the recent
        // entry recorded below is the schedule app.
        ScheduleHelper.openSchedule(fragment.getContext());

        // 记录最近+1
        Resource groupListApp = DefaultApps.createScheduleApp();
        if (groupListApp != null) {
            RecentManager.getInstance().recordResourceAsync(getApplication(), groupListApp);
        }
    }

    public void openSettings(Activity activity) {

        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
            return;
        }

        // The page event is logged before the settings activity is started.
        MinePageLogger.logSettingsPage();
        Intent intent = new Intent(activity, AppSettingActivity.class);
        Bundle args = new Bundle();

        // The invite code is included only if a profile has already been loaded. Otherwise an
        // empty bundle is still attached under "args".
        UserProfile userProfile = this.userProfile.getValue();
        if (userProfile != null) {
            args.putString("myInviteCode", userProfile.getInviteCode());
        }
        intent.putExtra("args", args);
        activity.startActivity(intent);
    }

}
