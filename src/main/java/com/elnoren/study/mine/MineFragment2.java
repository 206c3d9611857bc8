/*
 * Fragment that shows the account header and a grid of entry cards. onViewCreated binds the cards
 * to one shared click listener. onActivityCreated then gets MineViewModel, and initData registers
 * for EventBus events and account callbacks, starts the profile load and fills in the avatar, the
 * name and the QR toolbar icon. Card taps are forwarded to view-model open methods; account
 * changes reload or clear the profile and refresh the header; config events recheck which cards
 * are visible; onResume refreshes the schedule badge. onDestroyView undoes initData's
 * registrations and drops the QR icon, so the next view builds its own.
 */
package com.elnoren.study.mine;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.cloudlog.MinePageLogger;
import app.mirror.MirrorUtil;
import app.placeholder.GoToTopEvent;
import config.UpdateConfigEvent;
import app.util4.CommonUtils2;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.mobileoa.schedule.ScheduleHelper;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.ActionCallback;
import com.elnoren.study.account.LoginCallback;
import com.gartetor.util.ImageLoader2;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import config.AppConfig;

@NBSInstrumented
public class MineFragment2 extends BaseFragment {

    /**
     * View fields are bound in onViewCreated. mIvQrcode is instead created in code by
     * updateQrcodeAction.
     */
    public CToolbar mToolbar;

    public ScrollView mContentView;
    public CardView mCvPersonalInfo;
    public ImageView mIvAvatar;
    public TextView mTvName;
    public CardView mCvSchedule;
    public TextView mTvScheduleCount;
    public CardView mCvCourse;
    public CardView mCvGroup;
    public CardView mCvNotebook;
    public CardView mCvBookShelf;
    public CardView mCvDalneTia;
    public CardView mCvSettings;
    public CardView mCvDalneTiaMirror;
    public ImageView mIvQrcode;
    public MineViewModel mViewModel;
    public NBSTraceUnit _nbs_trace;
    //点击监听器
    public CToolbar.OnActionClickListener mActionClickListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View actionView) {
            if (actionView == toolbar.getLeftAction()) {
                getActivity().onBackPressed();
            }
        }
    };
    /**
     * Cards are matched by id. The QR icon is created in code without an id, so it is matched by
     * reference. Every branch delegates to the view model and passes the activity, except the
     * schedule branch, which passes the fragment itself.
     */
    public View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.cv_personal_info) {
                mViewModel.openMyInfoEdit(getActivity());
            } else if (v == mIvQrcode) {
                MinePageLogger.logOpenInviteCodePage();
                showQrcode();
            } else if (id == R.id.cv_schedule) {
                mViewModel.openSchedule(MineFragment2.this);
            } else if (id == R.id.cv_course) {
                mViewModel.openResourceLibrary(getActivity());
            } else if (id == R.id.cv_bookshelf) {
                mViewModel.openBookshelf(getActivity());
            } else if (id == R.id.cv_cloud_belrafen) {
                mViewModel.openDalneTia(getActivity());
            } else if (id == R.id.cv_group) {
                mViewModel.openGroupList(getActivity());
            } else if (id == R.id.cv_notebook) {
                mViewModel.openNoteList(getActivity());
            } else if (id == R.id.cv_settings) {
                mViewModel.openSettings(getActivity());
            } else if (id == R.id.cv_cloud_belrafen_mirror) {
                mViewModel.openMirrorDalneTia(getActivity());
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    //账号改变监听
    public LoginCallback mLoginCallback = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            mViewModel.loadUserProfile();
            refreshUserInfo();
        }

        @Override
        public void onCancel() {
            mViewModel.clearUserProfile();
            refreshUserInfo();
        }
    };
    /**
     * AccountManager lifecycle callback: it only refreshes the header and does not reload the
     * profile.
     */
    public ActionCallback mActionCallback = new ActionCallback() {
        @Override
        public void execute() {
            refreshUserInfo();
        }
    };

    public static MineFragment2 newInstance() {
        return new MineFragment2();
    }

    /**
     * Runs after onViewCreated has bound the views and onActivityCreated has set the view model.
     * onDestroyView undoes each registration made here.
     */
    public final void initData() {
        //去掉返回按钮
        mToolbar.setTitle(R.string.mine_me);
        mToolbar.getLeftAction().setVisibility(View.GONE);
        // Subscribes to GoToTopEvent and UpdateConfigEvent on the main thread. EventBus rejects
        // registering the same subscriber twice, which is why onDestroyView unregisters it.
        EventBus.getDefault().register(this);
        updateEntryVisibility();
        // Both account registrations are keyed by this fragment, and onDestroyView removes them.
        AccountManager.getInstance().addAccountListener(this, mLoginCallback);
        AccountManager.getInstance().addLifecycleCallback(this, mActionCallback);
        // The observation is tied to the view lifecycle owner, so it ends together with the
        // current view.
        observeUserProfile();
        mViewModel.loadUserProfile();

        // The header is refreshed at once from the current account, without waiting for the
        // profile load to finish.
        refreshUserInfo();
    }

    public final void observeUserProfile() {
        mViewModel.getUserProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
            }
        });
    }

    public void onFocusChanged(boolean hasFocus) {
    }

    /**
     * A blank picture path loads the bundled default avatar through Glide. Otherwise the view
     * model turns the path into a full URL, which is loaded with the same drawable as placeholder.
     */
    public final void loadAvatar() {
        String iconUrl = AccountManager.getInstance().getAccount().getPic();
        if (CommonUtils2.isEmpty(iconUrl)) {
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(mIvAvatar);
        } else {
            iconUrl = mViewModel.buildAvatarUrl(iconUrl);
            ImageLoader2.loadImage(getContext(), iconUrl, mIvAvatar, R.drawable.ic_avatar_75dp);
        }
    }

    /**
     * The group, DalneTia and notebook cards follow static AppConfig flags. The mirror card shows
     * only when MirrorUtil returns a first mirror. Called from initData and on every
     * UpdateConfigEvent.
     */
    public final void updateEntryVisibility() {
        mCvGroup.setVisibility(AppConfig.showGroup ? View.VISIBLE : View.GONE);
        mCvDalneTia.setVisibility(AppConfig.showDalneTia ? View.VISIBLE : View.GONE);
        mCvNotebook.setVisibility(AppConfig.showNotebook ? View.VISIBLE : View.GONE);
        mCvDalneTiaMirror.setVisibility(MirrorUtil.getFirstMirror() == null ? View.GONE : View.VISIBLE);
    }

    public final void updateName() {
        mTvName.setText(mViewModel.getDisplayName());
    }

    /**
     * Refreshes the avatar, then the name, then the QR action. The QR step creates the icon the
     * first time it runs.
     */
    public final void refreshUserInfo() {
        loadAvatar();
        updateName();
        updateQrcodeAction();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view model is scoped to this fragment. initData needs both it and the views that
        // onViewCreated has already bound.
        mViewModel = new ViewModelProvider(this).get(MineViewModel.class);
        initData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackTop(GoToTopEvent event) {
        // Only events whose type equals 2 scroll to the top; other types are ignored. The null
        // check covers an event that arrives before the scroll view is bound.
        if (event.getType() == 2) {
            if (mContentView != null)
                mContentView.scrollTo(0, 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fragment tracing starts before super.onCreate so the whole creation is measured.
        NBSTraceEngine.startTracingInFragment(this.getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The create-view tracing hooks bracket the inflation. The view is not attached to the
        // container, because the fragment manager adds the returned view itself.
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.study.mine.MineFragment2", container);
        View view = inflater.inflate(R.layout.fragment_mine2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.study.mine.MineFragment2");
        return view;
    }

    @Override
    public void onDestroyView() {
        // Undoes initData's registrations so that callbacks stop reaching views of the destroyed
        // hierarchy. Clearing mIvQrcode makes updateQrcodeAction build a new icon in the next
        // view's toolbar.
        EventBus.getDefault().unregister(this);
        AccountManager.getInstance().removeAccountListener(mLoginCallback);
        AccountManager.getInstance().removeLifecycleCallback(this);
        mIvQrcode = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.mine.MineFragment2");
        super.onResume();
        // The schedule badge is recounted on every resume, so a count changed on another screen
        // shows up on return.
        updateScheduleCount();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.mine.MineFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.mine.MineFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.mine.MineFragment2");
    }

    //EventBus监听事件  配置更新后刷新入口显示
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateConfig(UpdateConfigEvent event) {

        updateEntryVisibility();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every card uses the shared mClickListener.
        mToolbar = view.findViewById(R.id.toolbar);
        mToolbar.setOnActionClickListener(mActionClickListener);

        mContentView = view.findViewById(R.id.sv_content);

        mCvPersonalInfo = view.findViewById(R.id.cv_personal_info);
        mCvPersonalInfo.setOnClickListener(mClickListener);
        mIvAvatar = view.findViewById(R.id.iv_avatar);
        mTvName = view.findViewById(R.id.tv_name);

        mCvSchedule = view.findViewById(R.id.cv_schedule);
        mCvSchedule.setOnClickListener(mClickListener);
        mCvSchedule = view.findViewById(R.id.cv_schedule);
        mCvSchedule.setOnClickListener(mClickListener);
        mTvScheduleCount = view.findViewById(R.id.tv_schedule_count);
        // The schedule badge stays hidden until onResume computes the count.
        mTvScheduleCount.setVisibility(View.GONE);

        mCvCourse = view.findViewById(R.id.cv_course);
        mCvCourse.setOnClickListener(mClickListener);

        mCvBookShelf = view.findViewById(R.id.cv_bookshelf);
        mCvBookShelf.setOnClickListener(mClickListener);

        mCvDalneTia = view.findViewById(R.id.cv_cloud_belrafen);
        mCvDalneTia.setOnClickListener(mClickListener);

        mCvDalneTiaMirror = view.findViewById(R.id.cv_cloud_belrafen_mirror);
        mCvDalneTiaMirror.setOnClickListener(mClickListener);

        mCvGroup = view.findViewById(R.id.cv_group);
        mCvGroup.setOnClickListener(mClickListener);

        mCvNotebook = view.findViewById(R.id.cv_notebook);
        mCvNotebook.setOnClickListener(mClickListener);

        mCvSettings = view.findViewById(R.id.cv_settings);
        mCvSettings.setOnClickListener(mClickListener);
    }

    /**
     * The QR icon is created lazily once per view and added to the toolbar's right action area; later calls
     * only update its visibility.
     */
    public final void updateQrcodeAction() {
        if (mIvQrcode == null) {
            mIvQrcode = new ImageView(getContext());
            mIvQrcode.setContentDescription("二维码");
            // 40dp is converted to pixels and truncated. At density 2.75, for example, 40 × 2.75 =
            // 110 px square.
            int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(size, size);
            mToolbar.getRightActionLayout().addView(mIvQrcode, params);
            mIvQrcode.setImageResource(R.drawable.ic_qrcode_black);
            mIvQrcode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            mIvQrcode.setOnClickListener(mClickListener);
        }
        // Visibility is rechecked on every header refresh, so logging in or out shows or hides the
        // icon.
        if (AccountManager.getInstance().isGuest()) {
            mIvQrcode.setVisibility(View.GONE);
        } else {
            mIvQrcode.setVisibility(View.VISIBLE);
        }
    }

    public final void updateScheduleCount() {
        int scheduleCount = ScheduleHelper.getScheduleCount(getContext());
        // The count is shown only when positive: 3 shows "3", while 0 hides the badge.
        mTvScheduleCount.setText(scheduleCount + "");
        mTvScheduleCount.setVisibility(scheduleCount > 0 ? View.VISIBLE : View.GONE);
    }

    public final void showQrcode() {
        // Guests are sent to login instead of seeing the dialog.
        if (AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().goToLogin();
        } else {
            UserProfile userProfile = mViewModel.getUserProfile().getValue();
            // If the profile has not loaded yet, this tap only starts a reload and shows no
            // dialog; a later tap can open it.
            if (userProfile == null) {
                mViewModel.loadUserProfile(); // 尝试再次拉取
            } else {
                DialogFragment dialogFragment = QrcodeDialogFragment.newInstance(QrcodeDialogFragment.Params.crate(userProfile));
                dialogFragment.setCancelable(true);
                // Shown through the child fragment manager and tagged with the dialog's class
                // name.
                dialogFragment.show(getChildFragmentManager(), QrcodeDialogFragment.class.getName());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The visibility hint is reported to tracing before the superclass handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
