/*
 * Shows the main stage of an online class: a blackboard with a sorted member grid when no user is
 * chosen or the chosen user is the local one, and otherwise a remote user's screen-share or camera
 * surface, with a watermark over remote screen shares. setStatusData, setCreateNoteNow and the
 * user-status observer all lead to updateDataView, which rebuilds visibility, margins and the
 * video surface from statusData, createNoteNow, minimized and screenOrientation. The observer only
 * counts changes in updateCount, and MessageHandler on the main looper turns pending counts into
 * refreshes, polling about once a second while updateCount is not -1. EventBus ticks re-apply the
 * watermark and NullEvent reloads the room background. The observer is registered at construction
 * and again on attach, and it is removed on detach along with the EventBus subscription.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.core.util.ViewHelper;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.CourseOnlineConfig;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.LessonGroup;
import com.elnoren.mobile.conferencesw.bean.TokenInfo;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.util.ImageLoader2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.NullEvent;
import app.event.TickEvent;

import app.book.ThrottleGate;

public class MainView extends RelativeLayout {

    public static float SMALL_SCALE_RATIO = 0.12f;
    public static float MEDIUM_SCALE_RATIO = 0.42f;
    public static float LARGE_SCALE_RATIO = 0.20f;
    /**
     * Log tag used by updateDataView.
     */
    public String tag = MainView.class.getSimpleName();

    /**
     * User whose stream fills the view; null or the local uid selects the blackboard mode, any
     * other uid selects screen-share or camera mode.
     */
    public UserStatusData statusData;
    public Observer<List<UserStatusData>> roomObserver;
    /**
     * Uids kept as decimal strings, which is why compareUsers looks them up with "" + uid;
     * replaced by setSpeekPuids without a refresh.
     */
    public List<String> speakPuids;
    public View itemView;
    public ImageView roomBgImage;
    public RelativeLayout inLessonLayout;
    public MeetBlackBoardTextView themeText;
    public MeetBlackBoardTextView titleText;
    public RelativeLayout inLessonBottomLayout;
    public ImageView inLessonBottomImage;
    public View inLessonTopView;
    public RoundedImageView avatarImage;
    public ScaleRootView surfaceRootView;
    public TextView voiceText;
    public View screenShareView;
    public LinearLayout screenSharePersonLayout;
    public TextView screenSharePersonText;
    public MainMemberView mainMemberView;
    public MeetWaterView waterView;
    /**
     * In full screen the share-person label sits 5dp from the bottom and hides itself 2 seconds
     * after being shown.
     */
    public boolean isFullScreen = false;
    public int screenOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Refresh state: -1 means idle or detached, so no polling; 0 means polling with nothing
     * pending; a positive value counts observer changes not yet drawn.
     */
    public long updateCount = -1;
    public int retryCount = 0;
    /**
     * Read by updateDataView to hide the member grid and the share-person label and to show the
     * local avatar instead.
     */
    public boolean minimized = false;

    public MeetMainView.ScreenCloseListener screenCloseListener;

    public static final int MSG_REFRESH_DATA = 1007;
    public static final int MSG_HIDE_SHARE_PERSON = 1008;
    /**
     * Runs on the main looper so refreshes and the label hide touch views on the UI thread.
     */
    public Handler handler = new MessageHandler(this, Looper.getMainLooper());
    /**
     * Built lazily by sortUserStatusList and then reused for every sort.
     */
    public Comparator<UserStatusData> comparator;
    public LiveData<ContactPersonInfo> contactLiveData;
    public long lastTime;

    /**
     * Reads the background URL from CourseOnlineConfig each time; Glide keeps the current image as
     * placeholder so a reload does not blank the background, and a null or failing URL leaves a
     * transparent drawable.
     */
    public void updateRoomBackground() {


        if (TextUtils.isEmpty(CourseOnlineConfig.roomBgNowForMobile)) {
            // Clearing the drawable also matters because it is used as the placeholder on the next
            // load.
            roomBgImage.setImageResource(0);
            roomBgImage.setVisibility(GONE);
        } else {
            roomBgImage.setVisibility(VISIBLE);
            RequestOptions requestOptions = new RequestOptions();
            requestOptions
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .centerCrop()
                    .placeholder(roomBgImage.getDrawable())
                    .fallback(new ColorDrawable(0))
                    .error(new ColorDrawable(0));
            ImageLoader2.loadImage(getContext(), CourseOnlineConfig.roomBgNowForMobile, roomBgImage, requestOptions);

        }

    }

    /**
     * 页面每次显示 都会注册 页面消失注销
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // observeUserStatus first removes roomObserver, so registering again here does not double
        // the registration made in initViews.
        observeUserStatus();
        EventBus.getDefault().register(this);

    }

    @Override
    public void onDetachedFromWindow() {
        // Removing the observer matters most when it was added with observeForever, which has no
        // lifecycle to end it.
        if (ConferenceUserManager.getInstance().getUserStatusLiveData() != null) {
            ConferenceUserManager.getInstance().getUserStatusLiveData().removeObserver(roomObserver);
        }
        EventBus.getDefault().unregister(this);
        // Dropping the pending refresh and setting updateCount to -1 together stop the handler's
        // self-rescheduling loop; after reattach the next observer change refreshes immediately
        // again.
        handler.removeMessages(MSG_REFRESH_DATA);
        updateCount = -1;


        super.onDetachedFromWindow();

    }

    /**
     * Any NullEvent reloads the room background, whatever its contents.
     */
    @Subscribe
    public void onRoomBgChange(NullEvent event) {
        updateRoomBackground();
    }



    /**
     * Orders users by these keys in turn: local user first, then speaking users, then lower role
     * value, then raised hand (status 4), then audio on (status 2 absent). Ties among users with
     * audio on put the latest status-2 change time first; ties among muted users put the earliest
     * join first.
     */
    private int compareUsers(UserStatusData user1, UserStatusData user2) {
        if (user1.getUid() == ConferenceUserManager.getInstance().localUid) {
            return -1;
        }

        if (user2.getUid() == ConferenceUserManager.getInstance().localUid) {
            return 1;
        }

        // speakPuids holds strings, so each uid is turned into its decimal text before the lookup.
        if (isSpeakingPuid("" + user1.getUid()) && !isSpeakingPuid("" + user2.getUid())) {
            return -1;
        }

        if (!isSpeakingPuid("" + user1.getUid()) && isSpeakingPuid("" + user2.getUid())) {
            return 1;
        }


        if (user2.getRole() != user1.getRole()) {
            // Example: role values 1 and 3 give Integer.compare(1, 3) = -1, so the role-1 user
            // sorts first.
            return Integer.compare(user1.getRole().value, user2.getRole().value);
        }

        boolean hasRaiseHand1 = user1.containStatus(4);
        boolean hasRaiseHand2 = user2.containStatus(4);

        if (hasRaiseHand1 != hasRaiseHand2) {
            return hasRaiseHand1 ? -1 : 1;
        }

        boolean hasAudio1 = !user1.containStatus(2);
        boolean hasAudio2 = !user2.containStatus(2);
        if (hasAudio1 != hasAudio2) {
            return hasAudio1 ? -1 : 1;
        }

        // Only one case is reached here, since hasAudio1 equals hasAudio2 after the check above.
        if (hasAudio1) {
            long time1 = user1.getStatusChangeTime(2, false);
            long time2 = user2.getStatusChangeTime(2, false);
            // Arguments are swapped for descending order: change times 100 and 200 give
            // Long.compare(200, 100) = 1, so the user changed at 200 comes first.
            return Long.compare(time2, time1);
        } else {
            long joinTime1 = user1.getJoinTime();
            long joinTime2 = user2.getJoinTime();
            // Ascending order, so the user who joined first comes first.
            return Long.compare(joinTime1, joinTime2);
        }

    }

    // Sorting may fail while the list is changed elsewhere, so it is retried up to five times
    public final boolean sortUserStatusList(List<UserStatusData> statusList) {
        boolean result = false;
        int count = 0;
        if (comparator == null) {
            comparator = (user1, user2) -> compareUsers(user1, user2);
        }

        // count++ < 5 allows at most five attempts; after five failures it returns false and the
        // list keeps whatever order the last attempt left. updateDataView ignores the result.
        while (!result && count++ < 5) {
            try {
                Collections.sort(statusList, comparator);
                result = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;

    }

    /**
     * Loads the display name asynchronously for puid and writes it into tv; the TextView is tagged
     * with puid so a late callback for an earlier puid bound to the same view is dropped.
     */
    public final void bindPersonName(String puid, TextView tv) {


        tv.setTag(puid);

        UserLoadManager.getInstance(getContext()).loadPersonByPuid(puid, new UserLoadManager.PersonLoadListener() {
            @Override
            public void onNotFound() {

                // Skips the update once the hosting activity is gone, so a slow lookup does not
                // touch a dead view.
                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(puid, tv.getTag().toString())) {
                    return;
                }
                // Falls back to showing the raw puid when no person is found.
                ViewHelper.setTextString(tv, puid);

            }

            @Override
            public void onFound(ContactPersonInfo contactPersonInfo) {

                if (ImageLoader2.isActivityDestroyed(getContext())) {
                    return;
                }
                if (!TextUtils.equals(puid, tv.getTag().toString())) {
                    return;
                }
                if (contactPersonInfo == null) {
                    // A null result is replaced by a bare record holding only the uid, and its
                    // getShowName() is shown.
                    contactPersonInfo = new ContactPersonInfo();
                    contactPersonInfo.setUid(puid);
                }
                ViewHelper.setTextString(tv, contactPersonInfo.getShowName());


            }
        });
    }


    /**
     * Every call cancels a pending auto-hide first, so a new show restarts the 2000 ms timer in
     * full screen and a hide is not undone later. The listener is told on every call, even when
     * visibility does not change.
     */
    private void setSharePersonVisible(boolean visible) {
        ViewHelper.setVisible(screenSharePersonLayout, visible);
        handler.removeMessages(MSG_HIDE_SHARE_PERSON);
        if (visible && isFullScreen) {
            handler.sendEmptyMessageDelayed(MSG_HIDE_SHARE_PERSON, 2000);
        }

        if (mainViewListener != null) {
            mainViewListener.onSharePersonVisibleChanged(visible);
        }
    }

    @Subscribe
    public void dealEvent(TickEvent tickEvent) {

        // Only a remote screen share carries a watermark, so ticks are ignored in the blackboard
        // and camera modes.
        if (statusData != null) {
            if (ConferenceUserManager.isScreenShareUid(statusData.mUid) && !ConferenceUserManager.isSelfUid(statusData.mUid)) {
                final int waterMark = CourseOnlineConfig.waterMark;
                final int dynamicWaterMark = CourseOnlineConfig.dynamicWaterMark;
                final String customWaterMarkText = CourseOnlineConfig.customWaterMarkText;
                final int customWaterMarkSwitch = CourseOnlineConfig.customWaterMarkSwitch;
                final String customWaterMarkImgUrl = CourseOnlineConfig.customWaterMarkImgUrl;
                // A waterMark of zero or less hides the watermark.
                if (waterMark > 0) {
                    String text = AccountManager.getInstance().getAccount().getName();
                    String text2 = "";
                    // The account name is the default first line; a non-empty memberIds list
                    // replaces it with its first entry and supplies its second entry, if present,
                    // as the second line.
                    if (CourseOnlineConfig.memberIds != null && !CourseOnlineConfig.memberIds.isEmpty()) {
                        text =  CourseOnlineConfig.memberIds.get(0);
                        if (CourseOnlineConfig.memberIds.size() >= 2) {
                            text2 = CourseOnlineConfig.memberIds.get(1);
                        }
                    }
                    String text3 = customWaterMarkText;
                    String imgUrl = customWaterMarkImgUrl;
                    // Switch 1 with custom text shows that text alone, switch 2 with an image URL
                    // shows the image with no text, and any other case shows the text lines with
                    // no image.
                    if (!TextUtils.isEmpty(customWaterMarkText) && customWaterMarkSwitch == 1) {
                        text = text3;
                        text2 = "";
                        imgUrl = "";
                    } else if (!TextUtils.isEmpty(customWaterMarkImgUrl) && customWaterMarkSwitch == 2) {
                        text = "";
                        text2 = "";
                    } else {
                        imgUrl = "";
                    }

                    waterView.updateWaterMark(text, text2, waterMark, dynamicWaterMark, imgUrl);
                    waterView.setVisibility(View.VISIBLE);
                    // The watermark is drawn rotated 45 degrees counter-clockwise.
                    waterView.setRotation(-45);
                } else {
                    waterView.setVisibility(View.GONE);
                }

            }
        }

    }

    /**
     * Removes any earlier registration and then observes again. A LifecycleOwner context ends the
     * observation with its lifecycle; any other context uses observeForever, which only
     * onDetachedFromWindow removes.
     */
    public final void observeUserStatus() {

        if (roomObserver != null) {
            ConferenceUserManager.getInstance().getUserStatusLiveData().removeObserver(roomObserver);
        }

        if (getContext() instanceof LifecycleOwner) {
            ConferenceUserManager.getInstance().getUserStatusLiveData().observe((LifecycleOwner) getContext(), roomObserver);
        } else {
            ConferenceUserManager.getInstance().getUserStatusLiveData().observeForever(roomObserver);
        }
    }


    /**
     * Inflates the layout into this view and hides every mode-specific part, so nothing shows
     * until updateDataView picks a mode. roomObserver must be assigned before observeUserStatus,
     * which passes it to LiveData.
     */
    public final void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_main_page_fragment, this);

        itemView = findViewById(R.id.item);
        inLessonLayout = findViewById(R.id.rl_in_lesson);
        inLessonLayout.setVisibility(GONE);
        roomBgImage = findViewById(R.id.iv_room_bg);
        themeText = findViewById(R.id.tv_theme);
        titleText = findViewById(R.id.tv_title);
        inLessonBottomImage = findViewById(R.id.iv_in_lesson_bottom);
        inLessonBottomLayout = findViewById(R.id.rl_in_lesson_bottom);
        inLessonBottomLayout.setVisibility(GONE);
        inLessonTopView = findViewById(R.id.iv_in_lesson_top);
        inLessonTopView.setVisibility(GONE);

        avatarImage = findViewById(R.id.roundImage);
        surfaceRootView = findViewById(R.id.rl_surface);
        voiceText = findViewById(R.id.tv_voice);
        screenShareView = findViewById(R.id.ll_screen_share);
        screenSharePersonLayout = findViewById(R.id.ll_screenshare_person);
        screenSharePersonText = findViewById(R.id.tv_screenshare_person);

        mainMemberView = findViewById(R.id.mainMemberView);
        mainMemberView.setVisibility(GONE);

        waterView = findViewById(R.id.meetWaterView);
        waterView.setVisibility(GONE);

        // mainViewListener is still null during construction, so this only hides the label and
        // clears any pending hide.
        setSharePersonVisible(false);
        screenShareView.setVisibility(View.GONE);
        avatarImage.setVisibility(GONE);
        voiceText.setVisibility(GONE);

        screenShareView.setOnClickListener(v -> {
            // Returns before the close callback when ThrottleGate.isThrottled(500) reports true.
            if (ThrottleGate.isThrottled(500)) {
                return;
            }
            if (screenCloseListener != null) {
                screenCloseListener.onScreenClose();
            }
        });


        // The delivered list is not used; the refresh re-reads ConferenceUserManager. Changes are
        // counted only in blackboard mode, the one mode that shows the member grid.
        roomObserver = userStatusData -> {


            if (statusData == null || (statusData != null && ConferenceUserManager.isSelfUid(statusData.mUid))) {
                // The first change refreshes right away, later ones are batched by the handler
                if (updateCount == -1) {
                    updateCount = 1;
                    handler.sendEmptyMessage(MSG_REFRESH_DATA);
                } else {
                    // Example: the first change sets 1 and refreshes at once; three more changes
                    // before the next poll raise it to 4, and that poll resets it to 0 and redraws
                    // once.
                    updateCount++;
                }
            }

        };
        observeUserStatus();


    }

    public boolean isCreateNoteNow() {
        return createNoteNow;
    }

    /**
     * Returns false while no speaking list has been set.
     */
    public final boolean isSpeakingPuid(String puid) {
        return speakPuids != null && speakPuids.contains(puid);
    }

    /**
     * Informed of every change request for the share-person label, including repeated hides.
     */
    public interface MainViewListener {
        void onSharePersonVisibleChanged(boolean visible);


    }

    /**
     * Note mode: the blackboard uses blackBoardTopMargin and the member grid and bottom table stay
     * hidden.
     */
    public boolean createNoteNow = false;

    public void setCreateNoteNow(boolean createNoteNow) {
        this.createNoteNow = createNoteNow;
        updateDataView();
    }

    /**
     * Top margin of the blackboard in note mode; never below 22dp, and reset to 22dp whenever
     * updateDataView runs outside note mode.
     */
    public int blackBoardTopMargin = (int) DimensionUtils.dpToPx(getContext(), 22);

    /**
     * Adds distance to the stored margin and clamps it at 22dp. Example at density 2: 44px plus
     * -60 gives -16, which is clamped back to 44. Outside note mode only the stored value changes.
     */
    public void adjustBlackBoardMargin(int distance) {

        blackBoardTopMargin += distance;
        if (blackBoardTopMargin < DimensionUtils.dpToPx(getContext(), 22)) {
            blackBoardTopMargin = (int) DimensionUtils.dpToPx(getContext(), 22);
        }
        if (createNoteNow) {
            RelativeLayout.LayoutParams lessonLP = (RelativeLayout.LayoutParams) inLessonLayout.getLayoutParams();
            if (lessonLP != null) {
                lessonLP.topMargin = blackBoardTopMargin;
                inLessonLayout.setLayoutParams(lessonLP);

            }
        }

    }


    /**
     * Moves the share-person label to 5dp from the bottom in full screen or 61dp otherwise. Its
     * visibility then follows the surface's, which also restarts the 2-second auto-hide in full
     * screen.
     */
    public void setIsFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) this.screenSharePersonLayout.getLayoutParams();
        if (isFullScreen) {
            layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(getContext(), 5);
        } else {
            layoutParams.bottomMargin = (int) DimensionUtils.dpToPx(getContext(), 61);
        }
        this.screenSharePersonLayout.setLayoutParams(layoutParams);
        setSharePersonVisible(surfaceRootView.getVisibility() == VISIBLE);
    }

    public MainViewListener mainViewListener;

    public void setMainViewListener(MainViewListener mainViewListener) {
        this.mainViewListener = mainViewListener;
    }

    public void setScreenCloseListener(MeetMainView.ScreenCloseListener screenCloseListener) {
        this.screenCloseListener = screenCloseListener;
    }

    /**
     * A title that is empty or equal to the default name built from the creator (creator + "的课堂"
     * or creator + "'s Class") is replaced by the welcome string. Example: creator "X" with title
     * "X's Class" shows the welcome text.
     */
    public final void updateTitleText() {
        String creator = LessonOnlineManager.getInstance(getContext()).getCreatorName();
        String title = LessonOnlineManager.getInstance(getContext()).getMeetingTitle();
        if (!TextUtils.isEmpty(title) && !TextUtils.equals(title, creator + "的课堂") && !TextUtils.equals(title, creator + "'s Class")) {
            titleText.setText(title);

        } else {
            titleText.setText(R.string.course_online_welcome);

        }
        titleText.setMaxLines(3);
    }

    /**
     * When the token's group is found, the activity title appears as the theme and the group name
     * replaces the title with two lines. updateDataView calls this after updateTitleText, so this
     * text wins; otherwise the theme stays hidden.
     */
    public final void updateLessonInfo() {
        TokenInfo tokenInfo = LessonOnlineManager.getInstance(getContext()).tokenInfo;
        if (tokenInfo != null) {
            LessonGroup currentGroup = LessonOnlineManager.getInstance(getContext()).findGroupById(tokenInfo.getGroupid());
            if (currentGroup != null) {
                themeText.setText(LessonOnlineManager.getInstance(getContext()).getActivityTitle());
                themeText.setVisibility(VISIBLE);
                titleText.setMaxLines(2);
                titleText.setText(currentGroup.getGroupName());
            }
        }
    }

    public void setScreenOrientation(int screenOrientation) {
        this.screenOrientation = screenOrientation;
    }

    /**
     * Does not refresh; the flag takes effect on the next updateDataView.
     */
    public void setShowMinium(boolean showMinium) {
        this.minimized = showMinium;
        surfaceRootView.setShowMinium(showMinium);
    }

    /**
     * Changing the user redraws at once, without the batching used for observer changes.
     */
    public void setStatusData(UserStatusData statusData) {
        this.statusData = statusData;
        updateDataView();
    }

    public void setSpeekPuids(List<String> puids) {
        speakPuids = puids;
    }

    /**
     * Both constructors build the whole view and start observing user status right away.
     */
    public MainView(Context context) {
        super(context);
        initViews();
    }


    public MainView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


    }

    /**
     * Resets the theme and margins, then picks one of three modes from statusData: remote screen
     * share, remote camera, or blackboard for a null or local user.
     */
    public final void updateDataView() {

        themeText.setVisibility(GONE);
        final RelativeLayout.LayoutParams lessonLayoutLP = (RelativeLayout.LayoutParams) inLessonLayout.getLayoutParams();
        if (lessonLayoutLP != null) {
            // In note mode the adjustable margin is applied and the grid and bottom table hidden;
            // otherwise the margin is reset to 22dp and the orientation chooses the margin and
            // table image.
            if (createNoteNow) {
                lessonLayoutLP.topMargin = blackBoardTopMargin;
                mainMemberView.setVisibility(GONE);
                 inLessonBottomLayout.setVisibility(GONE);
            } else {
                blackBoardTopMargin = (int) DimensionUtils.dpToPx(getContext(), 22);
                 inLessonBottomLayout.setVisibility(View.VISIBLE);
                LogFacade.createWriter().t().i(tag, "updateDataView mScreenOrientation = " + screenOrientation);
                if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    lessonLayoutLP.topMargin = (int) getResources().getDimension(R.dimen.lesson_blackboard_margin_top_landscape);
                    inLessonBottomImage.setBackgroundResource(R.drawable.icon_online_course_table_landscape);
                } else {
                    lessonLayoutLP.topMargin = (int) getResources().getDimension(R.dimen.lesson_blackboard_margin_top);
                    inLessonBottomImage.setBackgroundResource(R.drawable.icon_online_course_table);
                }
            }
        }
        // Remote user: every blackboard part is hidden and the background turned dark before the
        // stream is shown.
        if (statusData != null && !ConferenceUserManager.isSelfUid(statusData.mUid)) {
            voiceText.setVisibility(GONE);
            inLessonLayout.setVisibility(GONE);
            inLessonBottomLayout.setVisibility(GONE);
            inLessonTopView.setVisibility(GONE);
            mainMemberView.setVisibility(GONE);
            setSharePersonVisible(false);
            avatarImage.setVisibility(GONE);
            this.itemView.setBackgroundColor(0xFF292E33);
            if (statusData != null && ConferenceUserManager.isScreenShareUid(statusData.mUid)) {
                updateRoomBackground();
                updateTitleText();
                updateLessonInfo();
                if (ConferenceUserManager.isSelfUid(statusData.mUid)) {
                    screenShareView.setVisibility(View.VISIBLE);
                    surfaceRootView.setVisibility(GONE);
                    waterView.setVisibility(View.GONE);
                } else {
                    surfaceRootView.setVisibility(View.VISIBLE);  // 画面共享，显示画面共享
                    // A View can have only one parent, so the surface is detached from its old one
                    // before being added; the swap is skipped when this surface is already shown.
                    if (statusData.mView != null && surfaceRootView.getMeetingSurfaceView() != statusData.mView) {
                        if (statusData.mView.getParent() != null) {
                            ViewGroup viewGroup = (ViewGroup) statusData.mView.getParent();
                            viewGroup.removeView(statusData.mView);
                        }
                        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        layoutParams.gravity = Gravity.CENTER;
                        if (surfaceRootView.getMeetingSurfaceView() != null) {
                            surfaceRootView.removeView(surfaceRootView.getMeetingSurfaceView());
                        }
                        // Clears any other children so the container holds only the new surface.
                        surfaceRootView.removeAllViews();
                        surfaceRootView.addMeetingSurfaceView(statusData.mView, layoutParams);
                    }
                    // 画面共享显示水印
                    final int waterMark = CourseOnlineConfig.waterMark;
                    final int dynamicWaterMark = CourseOnlineConfig.dynamicWaterMark;
                    final String customWaterMarkText = CourseOnlineConfig.customWaterMarkText;
                    final int customWaterMarkSwitch = CourseOnlineConfig.customWaterMarkSwitch;
                    final String customWaterMarkImgUrl = CourseOnlineConfig.customWaterMarkImgUrl;
                    if (waterMark > 0) {
                        String text = AccountManager.getInstance().getAccount().getName();
                        String text2 = "";
                        if (CourseOnlineConfig.memberIds != null && !CourseOnlineConfig.memberIds.isEmpty()) {
                            text = CourseOnlineConfig.memberIds.get(0);
                            if (CourseOnlineConfig.memberIds.size() >= 2) {
                                text2 = CourseOnlineConfig.memberIds.get(1);
                            }
                        }
                        String text3 = customWaterMarkText;
                        String imgUrl = customWaterMarkImgUrl;
                        if (!TextUtils.isEmpty(customWaterMarkText) && customWaterMarkSwitch == 1) {
                            text = text3;
                            text2 = "";
                            imgUrl = "";
                        } else if (!TextUtils.isEmpty(customWaterMarkImgUrl) && customWaterMarkSwitch == 2) {
                            text = "";
                            text2 = "";
                        } else {
                            imgUrl = "";
                        }

                        waterView.updateWaterMark(text, text2, waterMark, dynamicWaterMark, imgUrl);
                        waterView.setVisibility(View.VISIBLE);
                        waterView.setRotation(-45);
                    } else {
                        waterView.setVisibility(View.GONE);
                    }
                    // 画面成员框框
                    if (minimized) {
                        setSharePersonVisible(false);
                    } else {
                        // Only fills the label text with the sharer's name; the label itself stays
                        // hidden as set above.
                        bindPersonName("" + ConferenceUserManager.toRealUid(statusData.mUid), screenSharePersonText);
                    }
                }
            } else {
                if (statusData != null) { // 普通视频显示视频画面
                    // Camera mode has no room background, so the image is cleared and hidden.
                    roomBgImage.setImageResource(0);
                    roomBgImage.setVisibility(GONE);
                    setSharePersonVisible(false);
                    // With status 1 set, the surface is removed and hidden; otherwise the user's
                    // view is attached the same way as for a screen share.
                    if (!statusData.containStatus(1)) {
                        surfaceRootView.setVisibility(View.VISIBLE);
                        if (statusData.mView != null && surfaceRootView.getMeetingSurfaceView() != statusData.mView) {
                            if (statusData.mView.getParent() != null) {
                                ViewGroup viewGroup = (ViewGroup) statusData.mView.getParent();
                                viewGroup.removeView(statusData.mView);
                            }
                            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            layoutParams.gravity = Gravity.CENTER;
                            if (surfaceRootView.getMeetingSurfaceView() != null) {
                                surfaceRootView.removeView(surfaceRootView.getMeetingSurfaceView());
                            }
                            surfaceRootView.removeAllViews();
                            surfaceRootView.addMeetingSurfaceView(statusData.mView, layoutParams);
                        }
                        avatarImage.setVisibility(GONE);

                    } else {
                        if (surfaceRootView.getMeetingSurfaceView() != null) {
                            surfaceRootView.removeView(surfaceRootView.getMeetingSurfaceView());
                        }
                        surfaceRootView.removeAllViews();
                        surfaceRootView.setVisibility(GONE);

                    }
                    waterView.setVisibility(View.GONE);
                } else {
                    if (surfaceRootView.getMeetingSurfaceView() != null) {
                        surfaceRootView.removeView(surfaceRootView.getMeetingSurfaceView());
                    }
                    surfaceRootView.removeAllViews();
                    surfaceRootView.setVisibility(GONE);
                    waterView.setVisibility(View.GONE);
                }
            }


        } else {
            // Blackboard mode: the room background, title and lesson info are refreshed and the
            // grid is rebuilt.
            updateRoomBackground();
            updateTitleText();
            updateLessonInfo();
            waterView.setVisibility(View.GONE);
            screenShareView.setVisibility(View.GONE);
            surfaceRootView.setVisibility(GONE);
            voiceText.setVisibility(GONE);
            inLessonLayout.setVisibility(View.VISIBLE);
            // The bottom table is hidden in note mode, matching the margin branch above.
            inLessonBottomLayout.setVisibility(createNoteNow ? GONE : View.VISIBLE);
            inLessonTopView.setVisibility(View.VISIBLE);

            avatarImage.setVisibility(GONE);
            setSharePersonVisible(false);
            // Minimized, the grid is hidden; the local avatar appears only when statusData is the
            // local user, so a null user shows nothing.
            if (minimized) {
                mainMemberView.setVisibility(GONE);
                if (statusData != null && ConferenceUserManager.isSelfUid(statusData.mUid)) {
                    avatarImage.setVisibility(View.VISIBLE);
                    ImageLoader2.loadImage(getContext(), AccountManager.getInstance().getAccount().getPic(), avatarImage, com.gartetor.R.drawable.icon_user_head_portrait);
                } else {
                    avatarImage.setVisibility(GONE);
                }
            } else {
                // In landscape or note mode the grid is hidden, but it still receives the sorted
                // members below.
                if (this.screenOrientation == Configuration.ORIENTATION_LANDSCAPE || createNoteNow) {
                    ViewHelper.setVisible(mainMemberView, false);
                } else {
                    this.mainMemberView.setVisibility(VISIBLE);
                }

                //开始排序
                List<UserStatusData> usr = new ArrayList<>();
                // Sorting a copy leaves the manager's list in its own order.
                usr.addAll(ConferenceUserManager.getInstance().getUserStatusList());
                sortUserStatusList(usr);
                // Up to 10 users are all shown with no overflow. Example: 14 users show the first
                // 9 and pass 14 - 9 = 5 as the hidden count.
                if (usr.size() <= 10) {
                    mainMemberView.setMembers(usr, 0);
                } else {
                    mainMemberView.setMembers(usr.subList(0, 9), usr.size() - 9);
                }
            }
            this.itemView.setBackgroundColor(0xFF806247);

        }
    }
    /**
     * Static so that it holds the view only through the explicit mainView field.
     */
    public   static class  MessageHandler extends Handler  {
        final MainView mainView;

        public MessageHandler(MainView mainView,Looper looper) {
            super(looper);
            this.mainView =mainView;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            // A refresh runs only when changes are pending; 0 means nothing changed since the last
            // redraw.
            if (msg.what == MSG_REFRESH_DATA && mainView.updateCount > 0) {
                mainView.updateCount = 0;
                mainView.updateDataView();
            } else if (msg.what == MSG_HIDE_SHARE_PERSON) {
                // Delayed auto-hide posted by setSharePersonVisible in full screen.
                ViewHelper.setVisible(mainView.screenSharePersonLayout, false);
            }

            // Every handled message schedules another refresh check one second later, so once the
            // first refresh is posted this keeps polling updateCount until onDetachedFromWindow
            // removes the message and resets updateCount to -1.
            if (mainView.updateCount != -1) {
                sendEmptyMessageDelayed(MSG_REFRESH_DATA, 1000);
            }

        }
    }
}
