/*
 * Hosts the meeting's main stage as a RelativeLayout that shows either a MainView or a
 * MeetGridItemView, with a ViolationPageView laid on top of it. refreshStatus picks the content
 * view from the exchange data and show-changed flag held by the ConferenceUserManager singleton,
 * together with this view's own statusData. setExChangeData, setStatusData, setCurrentPage and
 * every UserEvent2 posted on the default EventBus all lead into refreshStatus. Each pass also
 * reports the participant now in focus to the ScrollToOldPositionListener. The EventBus
 * subscription lasts only while the view is attached to a window.
 */
package com.elnoren.mobile.conferencesw.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.study.account.AccountManager;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.UserEvent2;
import permission.FloatWindowPermission;

public class MeetMainView extends RelativeLayout {
    public static final String TAG = "MeetMainView";

    public MainView mainView;
    public MeetGridItemView gridItemView;
    public ViolationPageView violationPageView;
    /**
     * Participant passed in through setStatusData. refreshStatus treats null as nobody chosen, and
     * when it is non-null checks whether its uid is the local user's.
     */
    public UserStatusData statusData;
    /**
     * Stored by setCurrentPage, where only the value 0 triggers a refresh.
     */
    public int currentPage = 0;
    /**
     * Written only by refreshStatus: true while ConferenceUserManager reports a changed view,
     * false otherwise.
     */
    public boolean inMeeting = false;
    public List<String> speakPuids;

    public ScrollToOldPositionListener scrollToOldPositionListener;
    /**
     * Mirrored into mainView by setCreateNoteNow.
     */
    public boolean createNoteNow = false;

    public MeetMainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public MeetMainView(Context context) {
        super(context);
        initViews();
    }

    /**
     * 展示MeetGridItemView
     */
    public void showGridItemView() {
        // Removes the children other than gridItemView and records whether gridItemView is already
        // a child, so that it is not added twice.
        int childCount = getChildCount();
        boolean isAdded = false;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child != null && child != gridItemView) {
                    // gridItemView 以外的View移除
                    removeView(child);
                } else if (child != null && child == gridItemView) {
                    isAdded = true;
                }
            }
        }

        // Clears any background drawable so nothing is painted behind the grid item.
        gridItemView.setBackgroundResource(0);
        if (!isAdded) {
            // A View can have only one parent and addView throws if it still has one, so the view
            // is detached from its old container first.
            if (gridItemView.getParent() != null) {
                // 先从上一个容器移除
                ((ViewGroup) gridItemView.getParent()).removeView(gridItemView);
            }
            addView(gridItemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 展示MainView
     */
    public void showMainView() {
        // Same steps as showGridItemView, with mainView as the view that is kept.
        int childCount = getChildCount();
        boolean isAdded = false;
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child != null && child != mainView) {
                    // mainView 以外的View移除
                    removeView(child);
                } else if (child != null && child == mainView) {
                    isAdded = true;
                }
            }
        }

        mainView.setBackgroundResource(0);

        if (!isAdded) {
            if (mainView.getParent() != null) {
                // 先从上一个容器移除
                ((ViewGroup) mainView.getParent()).removeView(mainView);
            }
            addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * 展示ViolationPageView
     */
    public void showViolationPageView() {
        // Detaching and re-adding on every call moves violationPageView to the end of the child
        // list, so it draws above whichever content view is showing. When it is already a child
        // here, it is removed from this same container first.
        if (violationPageView.getParent() != null) {
            // 先从上一个容器移除
            ((ViewGroup) violationPageView.getParent()).removeView(violationPageView);
        }

        addView(violationPageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Only mainView is attached at construction. gridItemView is configured here but is added
     * later by showGridItemView.
     */
    public void initViews() {
        mainView = new MainView(getContext());
        gridItemView = new MeetGridItemView(getContext());
        violationPageView = new ViolationPageView(getContext());

        addView(mainView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gridItemView.setMainFloat(true);
        gridItemView.setPage(0);

        gridItemView.setListener(new MeetGridItemView.OnItemClickListener() {
            @Override
            public void onItemClick(UserStatusData userStatusData) {
                // Before the swap, records the uid of the participant currently swapped in. If
                // there is no exchange data, or it contains status 1, showself stays true and no
                // scroll-back follows.
                int oldUid = 0;
                boolean showself = true;
                if (ConferenceUserManager.getInstance().getExchangeData() != null) {
                    if (!ConferenceUserManager.getInstance().getExchangeData().containStatus(1)) {
                        oldUid = ConferenceUserManager.getInstance().getExchangeData().mUid;
                        showself = false;
                    }
                }
                // A null argument clears the swap. A non-null argument needs the floating-window
                // permission; without it, setExChangeData shows a dialog and changes nothing.
                setExChangeData(userStatusData);
                // The listener is told to scroll back only when a participant other than the
                // current one was already swapped in, and setExChangeData did not drop the swap
                // for lack of the floating-window permission.
                if (!showself && (userStatusData == null || FloatWindowPermission.hasPermission(getContext()))
                        && MeetMainView.getScrollToOldPositionListener(MeetMainView.this) != null) {
                    MeetMainView.getScrollToOldPositionListener(MeetMainView.this).onScrollToOldPosition(oldUid);
                }
            }
        });
    }

    public void setMainViewListener(MainView.MainViewListener mainViewListener) {
        if (mainView != null) {
            mainView.setMainViewListener(mainViewListener);
        }
    }

    public void setScreenOrientation(int screenOrientation) {
        if (mainView != null) {
            mainView.setScreenOrientation(screenOrientation);
        }
    }

    public void setIsFullScreen(boolean isFullScreen) {
        if (mainView != null) {
            mainView.setIsFullScreen(isFullScreen);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }

    @Subscribe
    public void scaleVideoLeave(UserEvent2 userEvent2) {
        refreshStatus();
    }

    /**
     * 全局刷新
     */
    public final void refreshStatus() {
        // The exchange data is read once here, and the later branches use this local copy.
        UserStatusData exchangeData = ConferenceUserManager.getInstance().getExchangeData();

        // No swap is active: the show-changed flag is reset, the listener is told nothing is in
        // focus, and mainView shows statusData beneath the violation page.
        if (ConferenceUserManager.getInstance().getExchangeData() == null) {
            ConferenceUserManager.getInstance().setShowChanged(false);
            if (scrollToOldPositionListener != null) {
                scrollToOldPositionListener.onStatusDataChanged(null);
            }
            inMeeting = false;
            mainView.setStatusData(statusData);
            showMainView();
            showViolationPageView();
            return;
        }

        // The signed-in user's own participant record, found by the account puid.
        UserStatusData conferenceUserData = ConferenceUserManager.getInstance().findByPuid(AccountManager.getInstance().getAccount().getPuid());

        // In this branch the swapped-in participant goes to gridItemView, and the listener is told
        // who holds the other slot. For example, with statusData null and another user's uid 42
        // swapped in, the listener receives the local user's own record.
        if (ConferenceUserManager.getInstance().isShowChanged()) {
            inMeeting = true;
            if (statusData == null) {
                // The int uid is concatenated with "" so it can be compared as a string with the
                // account puid.
                if (TextUtils.equals(ConferenceUserManager.getInstance().getExchangeData().mUid + "", AccountManager.getInstance().getAccount().getPuid())) {
                    if (scrollToOldPositionListener != null) {
                        // 全屏显示我，关闭全屏
                        scrollToOldPositionListener.onStatusDataChanged(null);
                    }
                } else {
                    // 全屏显示别人，关闭全屏
                    if (scrollToOldPositionListener != null) {
                        scrollToOldPositionListener.onStatusDataChanged(conferenceUserData);
                    }
                }
            } else if (ConferenceUserManager.isSelfUid(statusData.getUid())) {
                // 当前是全屏显示我的视频
                if (scrollToOldPositionListener != null) {
                    scrollToOldPositionListener.onStatusDataChanged(conferenceUserData);
                }
            } else {
                // 当前是全屏显示别人的视频
                if (scrollToOldPositionListener != null) {
                    scrollToOldPositionListener.onStatusDataChanged(statusData);
                }
            }
            gridItemView.setStatusData(exchangeData);
            showGridItemView();
        } else {
            // Exchange data exists but show-changed is false. If there is no statusData,
            // gridItemView shows the local user's record; otherwise mainView shows statusData.
            inMeeting = false;
            if (exchangeData == null) {
                if (scrollToOldPositionListener != null) {
                    scrollToOldPositionListener.onStatusDataChanged(null);
                }
            } else if (scrollToOldPositionListener != null) {
                scrollToOldPositionListener.onStatusDataChanged(exchangeData);
            }
            if (exchangeData != null) {
                if (statusData == null) {
                    gridItemView.setStatusData(conferenceUserData);
                    showGridItemView();
                } else {
                    mainView.setStatusData(statusData);
                    showMainView();
                }
            } else {
                mainView.setStatusData(statusData);
                showMainView();
            }
        }

        // Runs last so the violation page ends up above the content view chosen above.
        showViolationPageView();
    }

    public void updateDeskTop(int count) {
        mainView.adjustBlackBoardMargin(count);
    }

    /**
     * Returning to page 0 while a swap is active re-runs refreshStatus. Any other page only stores
     * the index.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        if (currentPage == 0) {
            if (ConferenceUserManager.getInstance().getExchangeData() != null) {
                refreshStatus();
            }
        }
    }

    /**
     * Static accessor that the anonymous item-click listener uses to reach the listener field.
     */
    public static ScrollToOldPositionListener getScrollToOldPositionListener(MeetMainView view) {
        return view.scrollToOldPositionListener;
    }

    public boolean isCreateNoteNow() {
        return createNoteNow;
    }

    public void setCreateNoteNow(boolean createNoteNow) {
        this.createNoteNow = createNoteNow;
        mainView.setCreateNoteNow(createNoteNow);
    }

    /**
     * onStatusDataChanged receives the participant now in focus, or null. onScrollToOldPosition
     * receives the uid that was swapped in before the latest item click.
     */
    public interface ScrollToOldPositionListener {
        void onStatusDataChanged(UserStatusData statusData);

        void onScrollToOldPosition(int oldUid);
    }

    public void setScrollToOldPositionListener(ScrollToOldPositionListener scrollToOldPositionListener) {
        this.scrollToOldPositionListener = scrollToOldPositionListener;
    }

    /**
     * The exchange data and the show-changed flag are both written before refreshStatus reads
     * them. Without the permission, neither is written and the dialog appears instead.
     */
    public void setExChangeData(UserStatusData userStatusData) {
        if (userStatusData != null) {
            if (!FloatWindowPermission.hasPermission(getContext())) {
                showFloatWindowPermissionDialog();
                return;
            }
        }
        ConferenceUserManager.getInstance().setExchangeData(userStatusData);
        if (userStatusData != null) {
            ConferenceUserManager.getInstance().setShowChanged(true);
        } else {
            ConferenceUserManager.getInstance().setShowChanged(false);
        }
        refreshStatus();
    }

    public void setStatusData(UserStatusData userStatusData) {
        statusData = userStatusData;
        refreshStatus();
    }

    /**
     * Uses the foreground Activity from AppLifecycleManager rather than this view's context; when
     * there is none, nothing is shown. The dialog cannot be cancelled, so the user must choose: OK
     * opens the settings screen, and cancel only dismisses it.
     */
    public final void showFloatWindowPermissionDialog() {
        Activity activity = AppLifecycleManager.getInstance().getCurrentActivity();
        if (activity != null) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.alert_title_float_window_permission)
                    .setMessage(R.string.alert_message_float_window_permission)
                    .setPositiveButton(R.string.alert_ok_float_window_permission, (dialog, which) -> openFloatWindowSettings(activity, dialog, which))
                    .setNegativeButton(R.string.alert_cancel_float_window_permission, null)
                    .setCancelable(false)
                    .show();
        }
    }

    /**
     * Its signature matches DialogInterface.OnClickListener so the dialog button can call it. It
     * opens the system screen given by FloatWindowPermission.getSettingsIntent.
     */
    public static void openFloatWindowSettings(Activity activity, DialogInterface dialog, int which) {
        activity.startActivity(FloatWindowPermission.getSettingsIntent(activity));
    }

    public interface ScreenCloseListener {
        void onScreenClose();
    }

    public void setScreenCloseListener(ScreenCloseListener listener) {
        if (mainView != null) {
            mainView.setScreenCloseListener(listener);
        }
    }

    /**
     * Keeps the list here and hands the same list reference to mainView.
     */
    public void setSpeekPuids(List<String> speekPuids) {
        this.speakPuids = speekPuids;
        if (mainView != null) {
            mainView.setSpeekPuids(speekPuids);
        }
    }
}
