/*
 * Shows one participant tile in a meeting grid: an avatar with name and mic status, role icons, a
 * call layout and, when the participant has a usable video view, that view moved into the tile's
 * surface container. setStatusData swaps the bound UserStatusData, observes its status LiveData
 * and loads the person's name and avatar through UserLoadManager. Video and avatar visibility is
 * refreshed only when currentPage equals the tile's page. currentPage comes from the page
 * listener, from setCurrentPage, or from PageEvent and UserPageEvent, which EventBus delivers
 * while the view is attached. A double tap reports the tile through OnItemClickListener.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencehx.LessonMember;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.UserStatusData;
import com.elnoren.mobile.conferencesw.bean.MeetRole;
import com.makeramen.roundedimageview.RoundedImageView;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.manager.UserLoadManager;
import com.gartetor.util.ImageLoader2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import app.event.PageEvent;
import app.event.UserPageEvent;

/**
 * 自定义九宫格
 */
public class MeetGridItemView extends RelativeLayout {
    public static final String TAG = MeetGridItemView.class.getSimpleName();
    public MicStatusWithNameView micNameView;//头像摄像头状态布局
    /**
     * Hidden at inflation and shown only while the bound status contains status 8.
     */
    public ViewGroup callLayout;
    public RoundedImageView avatarView;
    public ImageView roleIcon,auditIcon;
    public MeetSurfaceViewContainer surfaceContainer;
    /**
     * Participant currently bound to the tile; when it is null, updateView hides the whole tile.
     */
    public UserStatusData statusData;

    /**
     * Refreshes the video display on each status change, but only while this tile's page is the
     * current one.
     */
    public Observer<UserStatusData> statusObserver;
    public OnItemClickListener listener;
    /**
     * LiveData of the person requested for the current puid; each loadUserData call replaces it.
     */
    public LiveData<ContactPersonInfo> personLiveData;
    /**
     * Page index this tile belongs to, set by the grid; it is compared with currentPage before the
     * video surface is touched.
     */
    public int page;
    /**
     * Last known visible page, overwritten by the page listener, setCurrentPage and both EventBus
     * handlers.
     */
    public int currentPage;

    public interface OnItemClickListener {
        void onItemClick(UserStatusData statusData);
    }
    /**
     * Touch-down coordinates and the largest distance moved from them in the current gesture;
     * onTouchEvent uses them to tell a tap from a drag.
     */
    public float touchDownX = 0;
    public float touchDownY  = 0;
    public float maxDistanceX = 0;
    public float maxDistanceY = 0;
    /**
     * When true, a double tap reports null to the listener instead of the bound data.
     */
    public boolean mainFloat = false;

    public void setMainFloat(boolean mainFloat) {
        this.mainFloat = mainFloat;
    }

    public void setShowMinium(boolean showMinium) {
        this.minimized = showMinium;
    }

    /**
     * When true, onTouchEvent falls back to the default RelativeLayout handling and detects no
     * double tap.
     */
    public boolean minimized = false;

    public interface GetCurrentPageListener {
        int currentPage();
    }

    public GetCurrentPageListener currentPageListener;

    public MeetGridItemView(Context context) {
        this(context, null);
    }

    public MeetGridItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    /**
     * Time of the previous qualifying tap in milliseconds; it is reset to 0 after a double tap, so
     * the next tap starts a new pair.
     */
    public long lastClickTime;

    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.meeting_next_page_fragment_item, this);
        avatarView = (RoundedImageView) findViewById(R.id.roundImage);
        micNameView = (MicStatusWithNameView) findViewById(R.id.vg_mic_name);
        roleIcon = (ImageView) findViewById(R.id.iv_role);
        auditIcon = (ImageView) findViewById(R.id.iv_audit);
        micNameView.setFrom(2);
        surfaceContainer = (MeetSurfaceViewContainer) findViewById(R.id.rl_surface);
        callLayout = (ViewGroup) findViewById(R.id.rl_call);
        callLayout.setVisibility(View.GONE);
        setBackgroundColor(0xFF25282E);
        // The observer is created once and reused, so setStatusData and onDetachedFromWindow can
        // remove this same instance from the previous status LiveData.
        statusObserver = new Observer<UserStatusData>() {
            @Override
            public void onChanged(@Nullable UserStatusData userStatusData) {
                int currentPage = getCurrentPage();
                if(currentPage== page){
                    updateVideoStatusOnView();
                }
            }
        };

    }

    public void setOnGetCurrentPageListener(GetCurrentPageListener currentPageListener) {
        this.currentPageListener = currentPageListener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public UserStatusData getStatusData() {
        return statusData;
    }

    public void setStatusData(UserStatusData statusData) {
        LogFacade.createWriter().info(TAG, "setStatusData");
        // Detach from the old data first, because updateView registers the same observer on the
        // new data's LiveData.
        if (this.statusData != null) this.statusData.getLiveDataStatus().removeObserver(statusObserver);
        this.statusData = statusData;
        updateView();
    }

    public final void updateView() {
        LogFacade.createWriter().info(TAG, "updateView");
        if (statusData == null) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        micNameView.micStatusView.setNomalStaus(true);
        micNameView.micStatusView.setUserId(statusData.mUid);
        // With a LifecycleOwner context the observation ends with that lifecycle; otherwise it
        // lasts until setStatusData or onDetachedFromWindow removes it.
        if (getContext() instanceof LifecycleOwner) {
            statusData.getLiveDataStatus().observe((LifecycleOwner) getContext(), statusObserver);
        } else {
            statusData.getLiveDataStatus().observeForever(statusObserver);
        }
        // Refresh currentPage from the grid before comparing it with page; without a listener the
        // last stored value is used.
        if (currentPageListener != null) {
            currentPage = currentPageListener.currentPage();
        }
        if (currentPage == page) {
            updateVideoStatusOnView();
        }
        // Name and avatar are loaded even when the tile is not on the current page.
        updateUserData();
    }

    /**
     * Requires a non-null statusData; without a LifecycleOwner context the observer is added
     * forever and removes itself on its first result.
     */
    public final void loadUserData() {
        LogFacade.createWriter().info(TAG, "loadUserData");
        String puid = statusData.getPuid();
        // The tag records which puid the latest request is for; the null-result branch compares
        // against it to drop stale callbacks.
        micNameView.nameView.setTag(puid);
        // Clears any compound drawable, such as the audit icon from applyAuditDrawable, before the
        // new user's name is shown.
        micNameView.nameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        micNameView.nameView.setCompoundDrawablePadding(0);
        // Observers of the previous request are removed here only when the context is a
        // LifecycleOwner.
        if (this.personLiveData != null && getContext() instanceof LifecycleOwner) this.personLiveData.removeObservers((LifecycleOwner) getContext());
        personLiveData = UserLoadManager.getInstance(getContext())
                .loadPersonLiveData(puid);
        Observer<ContactPersonInfo> personObserver = new Observer<ContactPersonInfo>() {
            @Override
            public void onChanged(@Nullable ContactPersonInfo personInfo) {
                if (statusData == null) return;
                if (personInfo != null) {
                    // A result for a puid other than the one currently bound is ignored, and the
                    // observer stays registered.
                    if (!TextUtils.equals(personInfo.getPuid(), statusData.getPuid())) {
                        return;
                    }
                    // The converted member is stored on the status data, so updateUserData can
                    // show its username on the next bind without waiting for the load.
                    LessonMember lessonMember = ConferenceUserManager.getInstance().toLessonMember(personInfo);
                    if (statusData != null) statusData.setLessonMember(lessonMember);
                    ImageLoader2.loadImage(getContext(),
                            lessonMember.getPic(),
                            avatarView,
                            com.gartetor.R.drawable.icon_user_head_portrait);
                    micNameView.nameView.setText(personInfo.getShowName());
                    // Each observer handles one accepted result and then removes itself.
                    personLiveData.removeObserver(this);
                } else {
                    // Ignore results for a user this item no longer shows
                    if (!TextUtils.equals(puid, micNameView.nameView.getTag().toString())) {
                        return;
                    }
                    // Fallback when the load yields null: a placeholder person whose id and name
                    // are both the puid, supplying the avatar and name text.
                    ContactPersonInfo defaultPersonInfo = new ContactPersonInfo();
                    defaultPersonInfo.setPuid(puid);
                    defaultPersonInfo.setName(puid);
                    ImageLoader2.loadImage(getContext(),
                            defaultPersonInfo.getPic(),
                            avatarView,
                            com.gartetor.R.drawable.icon_user_head_portrait);
                    micNameView.nameView.setText(defaultPersonInfo.getShowName());
                    personLiveData.removeObserver(this);
                }
            }
        };
        if (getContext() instanceof LifecycleOwner) {
            personLiveData.observe((LifecycleOwner) getContext(), personObserver);
        } else {
            personLiveData.observeForever(personObserver);
        }
    }

    public final void updateUserData() {
        LogFacade.createWriter().info(TAG, "updateUserData");
        // A cached member with a non-empty username is shown at once; loadUserData then replaces
        // it with the loaded name.
        LessonMember lessonMember = statusData.getLessonMember();
        if (lessonMember != null && !TextUtils.isEmpty(lessonMember.getUsername())) {
            micNameView.nameView.setText(lessonMember.getUsername());
        }
        loadUserData();
    }

    public void updateVideoStatusOnView() {
        setVisibility(View.VISIBLE);
        LogFacade.createWriter().debug(TAG, "updateVideoStatusOnView...uid=" + statusData.mUid+"--isMainFloat==="+mainFloat+"---isShowMinium=="+minimized);
        // Role icons are refreshed before the early return below, so audio-only tiles update them
        // too.
        setRoleText(statusData);
        // Without a usable video view the avatar is shown instead of the surface
        if (statusData.containStatus(1) || statusData.mView == null||statusData.containStatus(8)) {
            LogFacade.createWriter().debug(TAG, "updateVideoStatusOnView Audio =" + statusData.mUid);
            // The call layout appears only with status 8; status 1 or a missing view alone show
            // just the avatar.
            if(statusData.containStatus(8)){
                callLayout.setVisibility(View.VISIBLE);
            }else{
                callLayout.setVisibility(View.GONE);
            }
            avatarView.setVisibility(View.VISIBLE);
            surfaceContainer.setVisibility(View.GONE);
            return;
        }

        LogFacade.createWriter().debug(TAG, "updateVideoStatusOnView VIDEO =" + statusData.mUid);
        callLayout.setVisibility(View.GONE);
        avatarView.setVisibility(View.GONE);
        // The surface is swapped only when a different video view is bound; rebinding the same
        // view leaves it attached.
        if (surfaceContainer.getMeetingSurfaceView() != statusData.mView) {
            surfaceContainer.removeSurfaceView();
            LogFacade.createWriter().debug(TAG, "------updateVideoStatusOnView---------222222222=--isMainFloat==="+mainFloat+"---isShowMinium=="+minimized);
            ViewGroup parent = statusData.mView;
            // Detach the video view from its previous container before adding it here
            if (parent.getParent() != null) {
                if (parent.getParent() instanceof MeetSurfaceViewContainer) {
                    MeetSurfaceViewContainer group = (MeetSurfaceViewContainer) parent.getParent();
                    group.removeSurfaceView();
                } else if (parent.getParent() instanceof ScaleRootView) {
                    ScaleRootView scaleRootView = (ScaleRootView) parent.getParent();
                    scaleRootView.removeView(parent);
                } else if (parent.getParent() instanceof ViewGroup) {
                    ViewGroup viewGroup = (ViewGroup) parent.getParent();
                    viewGroup.removeView(parent);
                }

            }
            // addView throws IllegalStateException for a view that still has a parent, which is
            // why it was detached above; it fills the container.
            surfaceContainer.addSurfaceView(parent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        surfaceContainer.setVisibility(View.VISIBLE);

    }

    /**
     * Applies the same call-layout rule as updateVideoStatusOnView: visible only when the status
     * contains 8, hidden otherwise.
     */
    private void setPhoneCalling(UserStatusData statusData) {
        if (!statusData.containStatus(1) && statusData.mView != null && !statusData.containStatus(8)) {
            callLayout.setVisibility(View.GONE);
        } else if (statusData.containStatus(8)) {
            callLayout.setVisibility(View.VISIBLE);
        } else {
            callLayout.setVisibility(View.GONE);
        }
    }

    private void setRoleText(UserStatusData statusData) {
        MeetRole role = statusData.getRole();

        // Both icons are hidden first, so a reused tile does not keep icons from a previous role;
        // roles not matched below show none.
        roleIcon.setVisibility(View.GONE);
        auditIcon.setVisibility(View.GONE);
        if (ConferenceUserManager.isCreatorOrTeacherRole(role)) {
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_order);
        } else if (role == MeetRole.ASSISTANT) {
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_teacher);
        } else if (role == MeetRole.SPECTATOR) {
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_lesson_audit_grid_bg);
        }else if (role == MeetRole.ASS_SPECTATOR) {
            roleIcon.setVisibility(View.VISIBLE);
            roleIcon.setImageResource(R.drawable.icon_course_teacher);
            auditIcon.setVisibility(View.VISIBLE);
            auditIcon.setImageResource(R.drawable.icon_lesson_audit_grid_bg);
        }
    }

    /**
     * Puts the audit icon at the end of the text with 10 px padding; loadUserData clears it again.
     */
    public final void applyAuditDrawable(TextView view) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_lesson_audit, 0);
        view.setCompoundDrawablePadding(10);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister on detach, so page events reach only tiles that are attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Also stops status updates for a detached tile; updateView registers the observer again
        // on the next bind.
        if (statusData != null) statusData.getLiveDataStatus().removeObserver(statusObserver);
        EventBus.getDefault().unregister(this);
        super.onDetachedFromWindow();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(minimized){
            return super.onTouchEvent(event);
        }
      // A tap counts only if neither axis moved more than 5 px since ACTION_DOWN; larger moves
      // return false as a drag.
      if(event.getAction()==MotionEvent.ACTION_UP){
          LogFacade.createWriter().info("setOnTouchListener", "--distaceX==" + maxDistanceX+"----distaceY==="+maxDistanceY);
          if (Math.abs(maxDistanceX)>5||Math.abs(maxDistanceY)>5){
              return false;
          }
          long currentTime = System.currentTimeMillis();
          // A second tap within 500 ms of the first one counts as a double tap
          if (currentTime - lastClickTime > 500) {
              lastClickTime = currentTime;
          } else if ((currentTime - lastClickTime) <= 500) {
              // Resetting to 0 makes the next tap start a new pair: taps at 1000 and 1300 ms fire
              // once, and a third tap at 1600 only records 1600.
              lastClickTime = 0;
              if (listener != null) {
                  // Without mainFloat the click is reported only when more than one participant is
                  // displayed; the tap is consumed either way.
                  if(mainFloat || ConferenceUserManager.getInstance().getDisplayedCount()>1) {
                      if(mainFloat) {
                          listener.onItemClick(null);
                      }else {
                          listener.onItemClick(statusData);
                      }
                  }
              }

              return true;
          }
          return false;
      }else  if(event.getAction()==MotionEvent.ACTION_DOWN){
            // Returning true for ACTION_DOWN at the end is what makes Android deliver the
            // following MOVE and UP events to this view.
            touchDownX = event.getX();
            touchDownY = event.getY();
            maxDistanceX = 0;
            maxDistanceY = 0;

        }else if(event.getAction()==MotionEvent.ACTION_MOVE){
            float currentX = event.getX();
            float currentY = event.getY();
            // Keep the largest distance reached, so moving away and back still counts as a drag.
            maxDistanceX = Math.max(Math.abs(currentX-touchDownX), maxDistanceX);
            maxDistanceY  = Math.max(Math.abs(currentY-touchDownY), maxDistanceY);
        }
        return true;
    }


    @Subscribe
    public void showCurrent(PageEvent pageInfo) {
        // Every tile stores the new page, but only tiles on that page refresh their video view.
        currentPage = pageInfo.getCurrentPage();
        if (statusData != null ) {
            if (pageInfo.getCurrentPage() == page) {
                LogFacade.createWriter().info(TAG, "dealEvent");
                updateVideoStatusOnView();
            }
        }
    }

    @Subscribe
    public void dealEvent(UserPageEvent pageInfo) {
        // Unlike showCurrent, only the tile bound to this uid on the event's page refreshes.
        int uid = pageInfo.uid;
        currentPage = pageInfo.page;
        if (statusData != null ) {
            if (uid == statusData.mUid && currentPage == page) {
                LogFacade.createWriter().info(TAG, "dealEvent");
                updateVideoStatusOnView();
            }
        }
    }

    public void setCurrentPage(int page) {
        this.currentPage = page;
    }


    /**
     * MeetGridView.setData calls this for each tile before rebinding it.
     */
    public void setPage(int pageIndex) {
        this.page = pageIndex;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }
}
