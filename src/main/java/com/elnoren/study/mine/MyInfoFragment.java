/*
 * Shows the signed-in user's own home page: a collapsing header with avatar, name, sex,
 * certification and follow, fan and praise counts, a contact card for unit and phone, a blurred
 * background, and a child fragment listing the user's notes. Data comes from a MyInfoViewModel
 * shared with the host activity and from the AccountManager singleton, and LiveData observers and
 * account callbacks call the refresh methods that copy those values into views. onViewCreated must
 * bind every view field before initData runs, because initData and everything it calls read those
 * fields and the root view. Clicks go through one throttled listener to other screens, pickers and
 * uploads, and results come back through a registered launcher or onActivityResult.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.file.UriFile;
import com.elnoren.android.widget.CxToast;
import com.elnoren.gallery.AlbumResult;
import com.elnoren.gallery.AlbumSelector;
import com.elnoren.gallery.CropConfig;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomItem;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.bean.JCameraConfig;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.group.ui.JCameraActivity;
import com.elnoren.mobile.login.personalInfo.UnitAccountData;
import com.elnoren.mobile.login.ui.UnitListActivity;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.ActionCallback;
import com.elnoren.study.account.model.Account;
import com.gartetor.loader.Result;
import com.gartetor.util.ImageLoader2;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import anim.ViewAnimator2;
import ui.bottomoptions.BottomOptionsWindow;
import app.callback2.CallBackHub;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import app.util7.HexUtils;
import app.cloudlog.MinePageLogger;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

/**
 * 个人信息
 */
@NBSInstrumented
public class MyInfoFragment extends BaseFragment {
    /**
     * Request code for the edit-info screen; onActivityResult matches on it to re-read the stored
     * home background.
     */
    public static final int requestEditInfo = 61408;
    /**
     * Request code for the camera capture; onActivityResult reads its result and passes the photo
     * to uploadAvatar.
     */
    public static final int requestTakePhoto = 61409;
    /**
     * Request code for the album picker; onActivityResult takes the first selected URI from its
     * result and passes it to uploadAvatar.
     */
    public static final int requestChoosePhoto = 61410;

    public static final String guidePageKey = "guide_page_my_info";
    public static final String editUnitKey = "edit_unit";
    /**
     * Blur radius passed to Blurry in showBlurredBackground.
     */
    public static final int backgroundBlurRadius = 10;
    /**
     * Downsampling factor passed to Blurry; the bitmap is shrunk by this factor before blurring.
     */
    public static final int blurSampling = 3;

    /**
     * Pixel size used for the large avatar preview URL, the squared background URL, the
     * avatar-based background and the camera crop limit.
     */
    public static final int maxImageSize = 1080;

    /**
     * Obtained from the activity's ViewModelProvider, so it is shared with the host activity and
     * outlives this fragment's view.
     */
    public MyInfoViewModel viewModel;
    /**
     * Created in initData with the current account's puid and hosted in list_view_layout; null
     * until initData has run, which is why the offset listener and updateDynamicListHeight check
     * it.
     */
    public DynamicFragment dynamicFragment;
    public AppBarLayout appBar;
    public CollapsingToolbarLayout collapsingToolbar;
    public TextView titleText;
    public ActionView leftAction;
    public View leftAvatarView;
    public ImageView leftAvatarImage;
    public TextView leftActionText;
    public ActionView rightAction;
    public ActionView rightSecondAction;
    public View headerView;
    public ImageView avatarImage;
    public TextView nameText;
    public ImageView sexImage;
    public TextView certifiedText;
    public TextView meText;
    public View attentionView;
    public TextView attentionText;
    public View fansView;
    public TextView fansText;
    public View greatView;
    public TextView greatText;
    public CardView contactCard;

    public View unitDeptView;
    public TextView unitDeptText;

    public View phoneNumberView;
    public TextView phoneNumberText;
    public ImageView writeNoteIcon;
    public View listViewLayout;
    public View toolbar;
    public String lastAvatarUrl;//最近的用户头像路径
    public NBSTraceUnit traceUnit;
    public ImageView backgroundImage;
    /**
     * Fades between the expanded header and the compact toolbar as the app bar collapses, and asks
     * the notes list to refresh its visible notes on every offset change.
     */
    public AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (dynamicFragment != null && dynamicFragment.isAdded()) {
                dynamicFragment.refreshCurrentNotes();
            }

            // Collapse fraction from 0 when fully expanded to 1 when fully collapsed; e.g. an app
            // bar 600 px tall with a 200 px minimum at offset -200 gives 200 / 400 = 0.5, so title
            // and header sit at half alpha.
            float offset = (float) Math.abs(verticalOffset) / (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());
            titleText.setAlpha(1.0f - offset);
            headerView.setAlpha(1.0f - offset);
            // At full collapse the title and header become INVISIBLE rather than only transparent,
            // so they stop taking clicks while they remain in the layout.
            if ((1.0f - offset) == 0.0f) {
                titleText.setVisibility(View.INVISIBLE);
                headerView.setVisibility(View.INVISIBLE);
            } else {
                titleText.setVisibility(View.VISIBLE);
                headerView.setVisibility(View.VISIBLE);
            }
            // The toolbar avatar and name fade in by the same fraction, so they are the mirror
            // image of the header fade.
            leftAvatarView.setAlpha(offset);
            leftActionText.setAlpha(offset);
            // At full expansion the toolbar avatar and name are made invisible so their click
            // listeners cannot fire while they are transparent.
            if (offset == 0.0f) {
                leftAvatarView.setVisibility(View.INVISIBLE);
                leftActionText.setVisibility(View.INVISIBLE);
            } else {
                leftAvatarView.setVisibility(View.VISIBLE);
                leftActionText.setVisibility(View.VISIBLE);
            }
        }
    };
    /**
     * Launcher for the unit list screen; registered in onCreate because AndroidX requires
     * registerForActivityResult before the fragment reaches STARTED.
     */
    public ActivityResultLauncher<Intent> unitListLauncher;

    public static MyInfoFragment newInstance() {
        return new MyInfoFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Starts the tracing session for this fragment before any other creation work.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so other fragments of the same activity see the same profile,
        // statistics and background LiveData.
        viewModel = new ViewModelProvider(getActivity()).get(MyInfoViewModel.class);
        unitListLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                int resultCode = result.getResultCode();
                if (resultCode == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    // Only an OK result whose intent carries isRefresh true triggers a reload; a
                    // missing extra counts as false.
                    if (data != null && data.getBooleanExtra("isRefresh", false)) {
                        // Posting null to both values re-runs refreshProfile through the observers
                        // set in observeAccount; it sees null values and calls loadUserProfile and
                        // loadUnitAccount.
                        viewModel.getUserProfile().postValue(null);
                        viewModel.getUnitAccount().postValue(null);
                    }
                }
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The inflation is wrapped in begin and end tracing calls so the time spent inflating
        // fragment_my_info is measured.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.mine.MyInfoFragment",
                container);
        View view = inflater.inflate(R.layout.fragment_my_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.mine.MyInfoFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backgroundImage = view.findViewById(R.id.iv_background);
        // Shows the blurred default avatar at once, so the header is never blank while the real
        // background loads.
        showBlurredBackground(NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp));
        appBar = view.findViewById(R.id.app_bar);
        // The listener reads collapsingToolbar, titleText, headerView and the toolbar views, which
        // are bound below, and it only runs on a later layout pass.
        appBar.addOnOffsetChangedListener(offsetListener);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        headerView = view.findViewById(R.id.header_view);
        // headerView's clickable state also gates observeBackground and is turned off while an
        // upload is in progress.
        headerView.setOnClickListener(clickListener);
        toolbar = view.findViewById(R.id.toolbar);
        titleText = view.findViewById(R.id.tv_title);
        leftAction = toolbar.findViewById(R.id.left_action);
        leftAction.setOnClickListener(clickListener);
        leftAvatarView = toolbar.findViewById(R.id.left_avatar);
        leftAvatarView.setOnClickListener(clickListener);
        leftAvatarImage = toolbar.findViewById(R.id.left_iv_avatar);
        leftActionText = toolbar.findViewById(R.id.left_tv_action_text);
        rightAction = toolbar.findViewById(R.id.right_action);
        rightAction.setActionIcon(R.drawable.ic_share_white);
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(clickListener);
        rightSecondAction = toolbar.findViewById(R.id.right_action2);
        // The second toolbar action is not used on this page.
        rightSecondAction.setVisibility(View.GONE);
        avatarImage = view.findViewById(R.id.iv_avatar);
        avatarImage.setOnClickListener(clickListener);
        nameText = view.findViewById(R.id.tv_name);
        sexImage = view.findViewById(R.id.iv_sex);
        certifiedText = view.findViewById(R.id.tv_certified);
        certifiedText.setOnClickListener(clickListener);
        // Hidden until refreshCertified sets its icon and text and shows it.
        certifiedText.setVisibility(View.GONE);
        meText = view.findViewById(R.id.tv_me);
        meText.setOnClickListener(clickListener);
        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        attentionText = view.findViewById(R.id.tv_attention);
        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        fansText = view.findViewById(R.id.tv_fans);
        greatView = view.findViewById(R.id.great_view);
        greatText = view.findViewById(R.id.tv_great);
        contactCard = view.findViewById(R.id.contact_view);
        unitDeptView = view.findViewById(R.id.unit_dept_view);
        unitDeptView.setOnClickListener(clickListener);
        unitDeptText = view.findViewById(R.id.tv_unit_dept);
        phoneNumberView = view.findViewById(R.id.phone_number_view);
        phoneNumberText = view.findViewById(R.id.tv_phone_number);
        writeNoteIcon = view.findViewById(R.id.iv_write_note);
        writeNoteIcon.setOnClickListener(clickListener);
        listViewLayout = view.findViewById(R.id.list_view_layout);
        // Must stay last: initData and the refresh methods it calls read the fields bound above
        // and the root view.
        initData();
    }

    @Override
    public void onStart() {
        // Resume and start are bracketed by tracing calls around the super calls, in the order the
        // tracing library expects.
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(), "com.elnoren.study.mine.MyInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.mine.MyInfoFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.mine.MyInfoFragment");
        super.onResume();
        // Posted so that it runs after layout, when the main view and the collapsing toolbar have
        // real measured heights.
        getHandler().post(() -> updateDynamicListHeight());
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.mine.MyInfoFragment");
    }

    @Override
    public void onPause() {
        // Pauses the tracing session before the fragment pauses.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    /**
     * Sets up the page in a fixed order: window insets and card margins first, then observers,
     * then one pass of every refresh so views show current data before any LiveData fires, and
     * finally the notes list fragment. Each call to it adds listeners and replaces the child
     * fragment again.
     */
    public final void initData() {
        MinePageLogger.logViewOwnHomepage();
        setupWindowInsets();
        updateCardMargins();
        observeAccount();
        observeBackground();
        observeUserStatistic();
        observeStatistics();
        refreshTitle();
        refreshAvatar();
        refreshCertified();
        refreshNameFields();
        refreshSex();
        refreshDept();
        refreshProfile();
        refreshPhoneNumber();
        // Registers accountListener for this fragment's lifecycle; a successful account change
        // then runs refreshProfile.
        AccountManager.getInstance().addAccountListener(this, accountListener);
        // The notes list is keyed by the current account's puid; replace() swaps out any list
        // already in the container.
        dynamicFragment = DynamicFragment.newInstance(
                DynamicFragment.Params.create(AccountManager.getInstance().getAccount().getPuid()));
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.list_view_layout, dynamicFragment)
                .commit();
    }

    // The list below the header may use the area between the collapsed toolbar and the bottom of the page
    private void updateDynamicListHeight() {
        // Uses the height of the main view minus the collapsed toolbar height; e.g. a 2000 px page
        // with a 250 px minimum toolbar gives the list tabs 1750 px.
        int listHeight = getView().findViewById(R.id.main).getHeight() - collapsingToolbar.getMinimumHeight();
        DynamicFragment fragment = dynamicFragment;
        if (fragment != null) {
            fragment.setTabHeight(listHeight);
        }
    }

    /**
     * Lays the page out edge to edge behind the status and navigation bars, then uses window
     * insets to pad the root and toolbar and to keep the header and collapse limit in line with
     * the toolbar.
     */
    public final void setupWindowInsets() {
        Window window = getActivity().getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setNavigationBarColor(Color.TRANSPARENT);
        getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
        // The starting paddings are read once, outside the listener, so each later insets pass
        // adds the inset to the original value and does not stack it on padding set by an earlier
        // pass.
        final int toolbarTopPadding = toolbar.getPaddingTop();
        final int rootBottomPadding = getView().getPaddingBottom();
        getView().setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                // Pads the root bottom by the navigation bar inset so content is not hidden behind
                // it.
                v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), rootBottomPadding + insets.getSystemWindowInsetBottom());
                toolbar.setPadding(toolbar.getPaddingLeft(), toolbarTopPadding + insets.getSystemWindowInsetTop(),
                        toolbar.getPaddingRight(), toolbar.getPaddingBottom());
                // Measured with UNSPECIFIED specs so the height includes the new top padding
                // before the next layout pass.
                toolbar.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED));
                //保证topheader正好在被折叠的toolbar的下面
                int toolbarHeight = toolbar.getMeasuredHeight();
                // The header's top padding equals the full toolbar height, so header content
                // starts below the toolbar.
                headerView.setPadding(headerView.getPaddingLeft(), toolbarHeight,
                        headerView.getPaddingRight(), headerView.getPaddingBottom());

                //补偿mainLayout与toolbar之间被内间距占用的部分
                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams();
                // listViewLayout is expected to carry a negative top margin; subtracting it adds
                // that overlap back to the collapse limit, e.g. a 150 px toolbar and a -20 px
                // margin give a 170 px minimum height.
                int margin = lp.topMargin;
                //保证toolbar的高度正确，允许划到上方
                collapsingToolbar.setMinimumHeight(toolbarHeight + -margin);
                return insets;
            }
        });
    }

    /**
     * 监听背景图片变化
     */
    public final void observeBackground() {
        // The ViewModel's getAvatarPathLiveData holds the home background URL or path; null means
        // no custom background, and loadBackground then falls back to the avatar.
        viewModel.getAvatarPathLiveData().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String homeBackgroundUrl) {
                // While an upload is in progress headerView is not clickable, and updates are
                // skipped so the local preview set by uploadAvatar is not replaced.
                if (headerView.isClickable()) {
                    loadBackground(homeBackgroundUrl);
                }
            }
        });
    }

    /**
     * 监听账号change
     */
    public final void observeAccount() {
        // Account changes refresh the fields read straight from the account; the profile and unit
        // data go through the two LiveData observers below.
        AccountManager.getInstance().addLifecycleCallback(this, new ActionCallback() {
            @Override
            public void execute() {
                refreshAvatar();
                refreshCertified();
                refreshNameFields();
                refreshSex();
                refreshDept();
            }
        });
        // Both profile and unit account changes go to refreshProfile, which reloads any value that
        // is still null.
        viewModel.getUserProfile().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile userProfile) {
                refreshProfile();
            }
        });
        viewModel.getUnitAccount().observe(getViewLifecycleOwner(), new Observer<UnitAccountData>() {
            @Override
            public void onChanged(UnitAccountData unitAccountData) {
                refreshProfile();
            }
        });
    }

    /**
     * Each praise-count update runs refreshGreat, which animates only when the shown text changes.
     */
    public final void observeStatistics() {
        viewModel.getStatisticCountLiveData().observe(getViewLifecycleOwner(), new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount statisticCount) {
                refreshGreat();
            }
        });
    }

    /**
     * Each follow or fan statistic update runs refreshStatistics.
     */
    public final void observeUserStatistic() {
        viewModel.getUserStatisticLiveData().observe(getViewLifecycleOwner(), new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic statistic) {
                refreshStatistics();
            }
        });
    }

    /**
     * Only onSuccess is overridden; other login events fall through to AccountChangeAdapter.
     */
    public final LoginCallback accountListener = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            refreshProfile();
        }
    };

    /**
     * Routes every click on this page by view id; the tracing enter and exit calls must stay
     * paired on every path.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // A throttled click returns early, so the exit call is made here as well.
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The header avatar and the toolbar avatar share one target, the avatar preview.
            int id = v.getId();
            if (id == R.id.left_action) {
                requireActivity().onBackPressed();
            } else if (id == R.id.right_action) {
                openProfile();
            } else if (id == R.id.header_view) {
                showChangeBackgroundOptions();
            } else if (id == R.id.iv_avatar || id == R.id.left_avatar) {
                openAvatarPreview();
            } else if (id == R.id.tv_certified) {
                openCertification();
            } else if (id == R.id.tv_me) {
                openMeSpace();
            } else if (id == R.id.attention_view) {
                openAttentionList();
            } else if (id == R.id.fans_view) {
                openFans();
            } else if (id == R.id.great_view) {
            } else if (id == R.id.unit_dept_view) {
                openUnitPicker();
            } else if (id == R.id.iv_write_note) {
                observeNoteBooks();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * Starts a reload of the follow counts before opening the list, so the counts are fresh when
     * the user returns.
     */
    public final void openAttentionList() {
        viewModel.loadUserStatistic();
        MineActions.openMyFollowers(this);
    }

    /**
     * A certified user's tap does nothing; an uncertified user is sent to the unit picker to get
     * certified.
     */
    public final void openCertification() {
        if (!viewModel.isCertified()) {
            openUnitPicker();
        }
    }

    public final void openMeSpace() {
        MineActions.openPersonDescriptionEdit(this);
    }

    /**
     * Reloads the follow statistics before opening the other follow list, as openAttentionList
     * does.
     */
    public final void openFans() {
        viewModel.loadUserStatistic();
        MineActions.openMyFollowing(this);
    }

    /**
     * Reloads the praise count before opening the praise list, so refreshGreat can animate any
     * change on return.
     */
    public final void openGreatList() {
        viewModel.loadStatisticCount();
        MineActions.openPariseList(this);
    }

    /**
     * getDisplayName(false) is the same name shown in nameText; the toolbar text uses
     * getDisplayName(true).
     */
    public final void refreshTitle() {
        titleText.setText(viewModel.getDisplayName(false));
    }

    /**
     * Updates the unit row and card layout from the ViewModel, and starts loading any profile or
     * unit account value that is still null.
     */
    public final void refreshProfile() {
        // Animates the contact card's height change when the unit row appears or disappears.
        TransitionManager.beginDelayedTransition(contactCard);
        String unitDescription = viewModel.getUnitDescription();
        unitDeptText.setText(unitDescription);
        // A blank unit description hides the row, and updateCardMargins then hides the whole card.
        unitDeptView.setVisibility(CommonUtils2.isBlank(unitDescription) ? View.GONE : View.VISIBLE);
        updateCardMargins();
        // Each null value triggers a load; when it arrives, the observers call this method again,
        // so a loaded value is not requested twice.
        if (viewModel.getUserProfile().getValue() == null) {
            viewModel.loadUserProfile();
        }
        if (viewModel.getUnitAccount().getValue() == null) {
            viewModel.loadUnitAccount();
        }
    }

    /**
     * 更新用户信息卡片位置
     */
    public final void updateCardMargins() {
        // Default overlap when the card is hidden: 15 dp converted to pixels and made negative.
        int headerTopMargin = -(int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        // The card is shown only when the unit row is visible.
        if (unitDeptView.getVisibility() == View.GONE) {
            contactCard.setVisibility(View.GONE);
        } else {
            contactCard.setVisibility(View.VISIBLE);
            contactCard.measure(View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));

            int cardMeasuredHeight = contactCard.getMeasuredHeight();
            ViewGroup.MarginLayoutParams cardMarginLayoutParams = (ViewGroup.MarginLayoutParams) contactCard.getLayoutParams();
            // A negative top margin of half the card height makes the card overlap the header by
            // half; e.g. a 120 px card gets a -60 px margin.
            cardMarginLayoutParams.topMargin = -cardMeasuredHeight / 2;
            contactCard.setLayoutParams(cardMarginLayoutParams);
            headerTopMargin = cardMarginLayoutParams.topMargin;
        }
        //补偿之间被margin占的部分，在卡片的下面
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        // The header's bottom padding is 10 dp plus the overlap, so header content stays clear of
        // the card; with the 120 px card that is 10 dp in pixels plus 60 px.
        headerView.setPadding(headerView.getPaddingLeft(), headerView.getPaddingTop(),
                headerView.getPaddingRight(), bottomPadding + -headerTopMargin);
    }

    /**
     * Picks icon and text from viewModel.isCertified() and then shows the label, which starts
     * hidden in onViewCreated.
     */
    public final void refreshCertified() {
        if (viewModel.isCertified()) {
            certifiedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_certified_15dp, 0, 0, 0);
            certifiedText.setText(R.string.personal_info_certified);
        } else {
            certifiedText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_certified_15dp, 0, 0, 0);
            certifiedText.setText(R.string.personal_info_not_certified);
        }
        certifiedText.setVisibility(View.VISIBLE);
    }

    /**
     * An empty department shows the personal_info_me_hint text, which doubles as the prompt for
     * openMeSpace.
     */
    public final void refreshDept() {
        String dept = AccountManager.getInstance().getAccount().getDept();
        meText.setText(CommonUtils2.isEmpty(dept) ? getString(R.string.personal_info_me_hint) : dept);
    }

    /**
     * The header shows getDisplayName(false) and the compact toolbar shows getDisplayName(true).
     */
    public final void refreshNameFields() {
        nameText.setText(viewModel.getDisplayName(false));
        leftActionText.setText(viewModel.getDisplayName(true));
    }

    public final void refreshSex() {
        // A guest gets -1, so the male branch is skipped; the female branch reads the account's
        // sex directly, and any other value hides the icon.
        int sex = AccountManager.getInstance().isGuest() ? -1 : AccountManager.getInstance().getAccount().getSex();
        if (sex == 1) {
            sexImage.setImageResource(R.drawable.ic_sex_male);
            sexImage.setVisibility(View.VISIBLE);
        } else if (AccountManager.getInstance().getAccount().getSex() == 0) { //女
            sexImage.setImageResource(R.drawable.ic_sex_female);
            sexImage.setVisibility(View.VISIBLE);
        } else {
            sexImage.setVisibility(View.GONE);
        }
    }

    /**
     * A blank phone hides the whole phone row.
     */
    public final void refreshPhoneNumber() {
        String phone = viewModel.getPhone2();
        phoneNumberText.setText(phone);
        phoneNumberView.setVisibility(HexUtils.isBlank(phone) ? View.GONE : View.VISIBLE);
    }

    /**
     * 刷新用户头像
     */
    public final void refreshAvatar() {
        // The URL is sized to the avatar view's current width and height, which are 0 before the
        // first layout.
        String avatarUrl = viewModel.getAvatarUrl(avatarImage.getWidth(), avatarImage.getHeight());
        if (CommonUtils2.isBlank(avatarUrl)) {
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(avatarImage);
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(leftAvatarImage);
        } else {
            ImageLoader2.loadImage(getContext(), avatarUrl, avatarImage, R.drawable.ic_avatar_75dp);
            ImageLoader2.loadImage(getContext(), avatarUrl, leftAvatarImage, R.drawable.ic_avatar_75dp);
            // When the avatar URL changes and no custom background is set, setting null again
            // makes LiveData notify its observers, so observeBackground rebuilds the avatar-based
            // blurred background.
            if (!Objects.equals(avatarUrl, lastAvatarUrl) && viewModel.getAvatarPathLiveData().getValue() == null) {
                viewModel.getAvatarPathLiveData().setValue(null);
            }
            lastAvatarUrl = avatarUrl;
        }
    }

    /**
     * Opens the viewer with the avatar at maxImageSize; a blank URL means there is nothing to
     * show, so the tap is ignored.
     */
    public final void openAvatarPreview() {
        String imageUrl = viewModel.getAvatarUrl(maxImageSize, maxImageSize);
        if (CommonUtils2.isBlank(imageUrl)) {
            return;
        }
        MineActions.openAvatarViewer(this, imageUrl);
    }

    /**
     * 刷新关注和被关注数量
     */
    public final void refreshStatistics() {
        // Text is only set and animated when it differs from what is shown, so repeated emissions
        // of the same count do not replay the animation.
        if (!Objects.equals(viewModel.getNum16Text(), attentionText.getText().toString())) {
            attentionText.setText(viewModel.getNum16Text());
            ViewAnimator2.playChangeAnimation(attentionText);
        }
        String countText = viewModel.getNum17Text();
        if (!Objects.equals(countText, fansText.getText().toString())) {
            fansText.setText(countText);
            ViewAnimator2.playChangeAnimation(fansText);
        }
    }

    /**
     * 刷新获赞数量
     */
    public final void refreshGreat() {
        // Compares against the current text so the change animation plays only on a real change.
        String countText = viewModel.getPraiseCountText();
        if (!Objects.equals(countText, greatText.getText().toString())) {
            greatText.setText(countText);
            // 获赞数量刷新，动画提醒用户
            ViewAnimator2.playChangeAnimation(greatText);
        }
    }

    /**
     * 加载背景蒙层
     */
    public final void showBlurredBackground(Bitmap bitmap) {
        // The raw bitmap is shown first because Blurry runs asynchronously; the blurred result
        // replaces it when ready.
        backgroundImage.setImageBitmap(bitmap);
        Blurry.with(getContext())
                .async()
                .radius(backgroundBlurRadius)
                .sampling(blurSampling)
                .from(bitmap).into(backgroundImage);
    }

    /**
     * Chooses the background source: a stored background, else the user's avatar blurred, else the
     * default avatar blurred.
     */
    public final void loadBackground(final String homeBackgroundUrl) {
        if (homeBackgroundUrl != null) {
            final String backgroundUrl;
            // URLs starting with http, checked case-insensitively, are rewritten by
            // ImageUrlUtils.squareUrl to a maxImageSize square; any other value, such as a local
            // path, is loaded as it is.
            if (homeBackgroundUrl.toLowerCase().startsWith("http")) {
                backgroundUrl = ImageUrlUtils.squareUrl(homeBackgroundUrl, maxImageSize);
            } else {
                backgroundUrl = homeBackgroundUrl;
            }
            ImageLoader2.loadImage(getContext(), backgroundUrl, backgroundImage);
        } else {
            // Guests are treated as having no picture, so they always get the default avatar.
            String userAvatar = AccountManager.getInstance().isGuest() ? null : AccountManager.getInstance().getAccount().getPic();
            if (CommonUtils2.isBlank(userAvatar)) {
                Bitmap deFaultBitmap = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
                showBlurredBackground(deFaultBitmap);
            } else {
                final String avatarUrl = viewModel.getAvatarUrl(maxImageSize, maxImageSize);
                // A BitmapImageViewTarget is used so the decoded bitmap can be passed on to Blurry
                // after Glide sets it.
                Glide.with(this).asBitmap().load(avatarUrl).into(new BitmapImageViewTarget(backgroundImage) {
                    @Override
                    public void setResource(Bitmap resource) {
                        super.setResource(resource);
                        // Glide can pass a null resource when the load is cleared; only a real
                        // bitmap is blurred.
                        if (resource != null) {
                            showBlurredBackground(resource);
                        }
                    }
                });
            }
        }
    }

    /**
     * 编辑单位信息
     */
    public final void openUnitPicker() {
        // The result comes back through unitListLauncher, which reloads profile and unit data when
        // isRefresh is set.
        unitListLauncher.launch(new Intent(getContext(), UnitListActivity.class));
    }

    /**
     * Opens MyInfoEditActivity under requestEditInfo; on return onActivityResult checks whether
     * the stored home background changed.
     */
    public final void openEditInfo() {
        Class clazz;
        clazz = MyInfoEditActivity.class;
        startActivityForResult(new Intent(getContext(), clazz), requestEditInfo);
    }

    /**
     * Builds a UserProfile from the current account's fields and passes it to the forward
     * callback, which opens the profile screen for sharing.
     */
    public final void openProfile() {
        Account account = AccountManager.getInstance().getAccount();
        UserProfile user = new UserProfile();
        user.setName(account.getName());
        user.setNick(account.getNick());
        user.setSex(account.getSex());
        user.setPic(account.getPic());
        user.setFid(account.getFid());
        user.setSchoolname(account.getSchoolname());
        user.setDept(account.getDept());
        user.setEmail(account.getEmail());
        user.setPhone(account.getPhone());
        user.setPuid(account.getPuid());
        user.setUid(account.getUid());
        CallBackHub.getForwardCallBack().openUserProfile(getContext(), user);
    }

    /**
     * Shows a one-item menu; choosing it turns the same window into the take-photo and
     * choose-image menu with a 16:10 crop.
     */
    public final void showChangeBackgroundOptions() {
        final List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(getString(R.string.personal_info_change_home_background)));
        final BottomOptionsWindow optionsWindow = new BottomOptionsWindow();
        optionsWindow.setupWindow(getActivity(), items, "", false);
        // Auto-dismiss is off so the window stays open for showPhotoPicker to swap in the photo
        // options.
        optionsWindow.setAutoDismiss(false);
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String option) {
                // The option is matched by its displayed string, so the comparison uses the same
                // string resource as the item.
                if (Objects.equals(option, getString(R.string.personal_info_change_home_background))) {
                    showPhotoPicker(optionsWindow, requestTakePhoto, requestChoosePhoto, 16, 10);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        optionsWindow.showAtLocation(getView(), Gravity.CENTER, 0, 0);
    }

    /**
     * Entry point with no existing window; showPhotoPicker then builds a new one.
     */
    public final void openPhotoPicker(int takePhotoRequestCode, int choosePhotoRequestCode, int aspectX, int aspectY) {
        showPhotoPicker(null, takePhotoRequestCode, choosePhotoRequestCode, aspectX, aspectY);
    }

    /**
     * Offers take-photo and choose-image; both pass the aspect ratio to the crop and use the given
     * request codes, so onActivityResult can tell the two sources apart.
     */
    public final void showPhotoPicker(BottomOptionsWindow optionsWindow, final int takePhotoRequestCode,
            final int choosePhotoRequestCode, final int aspectX, final int aspectY) {
        final List<BottomItem> items = new ArrayList<>();
        items.add(new BottomItem(getString(R.string.take_photo)));
        items.add(new BottomItem(getString(R.string.choose_local_image)));
        // Without a window a new one is set up with these items; otherwise the given window's
        // items are replaced in place.
        if (optionsWindow == null) {
            optionsWindow = new BottomOptionsWindow();
            optionsWindow.setupWindow(getActivity(), items, "", false);
        } else {
            // Auto-dismiss is turned on here so the reused window closes after the photo choice.
            optionsWindow.setItems(items);
            optionsWindow.setAutoDismiss(true);
        }
        optionsWindow.setOptionsClickListener(new BottomOptionsWindow.BottomOptionsClickListener() {
            @Override
            public void onTitleClick(String option) {
                if (Objects.equals(option, getString(R.string.take_photo))) {
                    openCameraCrop(takePhotoRequestCode, aspectX, aspectY);
                } else if (Objects.equals(option, getString(R.string.choose_local_image))) {
                    pickAlbumImage(choosePhotoRequestCode, aspectX, aspectY);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Waits for the ViewModel to load the notebook and then opens note creation in it; the
     * observer is tied to the fragment's lifecycle.
     */
    public final void observeNoteBooks() {
        viewModel.loadNoteBook(this).observe(this, new Observer<NoteBook>() {
            @Override
            public void onChanged(@Nullable NoteBook noteBook) {
                MineActions.openCreateNote(MyInfoFragment.this, noteBook);
            }
        });
    }

    /**
     * Opens the camera with cropping set to the given aspect ratio and at most maxImageSize
     * pixels; the result returns to onActivityResult under requestCode.
     */
    public final void openCameraCrop(int requestCode, int aspectX, int aspectY) {
        JCameraConfig.JCameraConfigBuilder cb = new JCameraConfig.JCameraConfigBuilder();
        final JCameraConfig.CutImageConfig cutImageConfig = new JCameraConfig.CutImageConfig();
        cutImageConfig.aspectX = aspectX;
        cutImageConfig.aspectY = aspectY;
        cutImageConfig.maxPx = maxImageSize;
        cb.withCutImageConfig(cutImageConfig);
        cb.withCaptureType(1);
        cb.withStatus(257);
        JCameraActivity.startFromFragment(this, cb.build(), requestCode);
    }

    /**
     * Returns the first image URI from a camera result, or null when the result is null,
     * getOptMode() is not 1, or there are no URIs.
     */
    public final Uri extractPhotoUri(JCameraResult result) {
        Uri uri = null;
        if (result != null && result.getOptMode() == 1) {
            List<Uri> uris = result.getImageUris();
            if (uris != null && !uris.isEmpty()) {
                uri = uris.get(0);
            }
        }
        return uri;
    }

    /**
     * Opens the album in single-selection mode with cropping at the given aspect ratio; URIs come
     * back in MEDIA mode and the result returns under requestCode.
     */
    public final void pickAlbumImage(int requestCode, int aspectX, int aspectY) {
        AlbumSelector.newBuilder()
                .selectMode(0)
                .selectedMaxCount(1)
                .cropConfig(CropConfig.create(true)
                        .setAspectRatioX(aspectX)
                        .setAspectRatioY(aspectY))
                .uriMode(AlbumSelector.UriMode.MEDIA)
                .startWithFragment(this, requestCode);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After editing, the stored background for the current puid is posted only when it is
            // non-null and differs from the current value, which keeps the observer from reloading
            // the same image.
            case requestEditInfo:
                String homeBackgroundUrl = HomeBackgroundStore.getHomeBackground(getContext(),
                        AccountManager.getInstance().getAccount().getPuid());
                if (homeBackgroundUrl != null && !homeBackgroundUrl.equals(viewModel.getAvatarPathLiveData().getValue())) {
                    viewModel.getAvatarPathLiveData().postValue(homeBackgroundUrl);
                }
                break;

            case requestTakePhoto:
                // A cancelled capture or a missing intent is ignored.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    // The camera returns its JCameraResult as the parcelable extra "data".
                    Uri takePhotoUri = extractPhotoUri(data.getParcelableExtra("data"));
                    if (takePhotoUri != null) {
                        uploadAvatar(takePhotoUri);
                    }
                }
                break;

            case requestChoosePhoto:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    AlbumResult photoResult = AlbumSelector.getResult(data);
                    // Only the first selected image is used, matching the maximum count of 1 set
                    // in pickAlbumImage.
                    if (!photoResult.getSelectedList().isEmpty()) {
                        Uri photoUri = photoResult.getSelectedList().get(0);
                        if (photoUri != null) {
                            uploadAvatar(photoUri);
                        }
                    }
                }
                break;

        }
    }

    /**
     * Shows the chosen picture as the background at once, then uploads it and on success stores
     * the returned path as this account's home background.
     */
    public final void uploadAvatar(Uri uri) {
        // For file URIs a blank path or a file that does not exist ends the upload early; other
        // URIs, such as content URIs, go straight on.
        if (UriFile.isFileUri(uri)) {
            String path = uri.getPath();
            if (CommonUtils2.isBlank(path)) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {
                return;
            }
        }
        // Local preview: the picked image goes straight into the background view while the upload
        // runs.
        Glide.with(this).asBitmap().load(uri).into(backgroundImage);
        // Turning off clickability blocks the change-background menu and makes observeBackground
        // skip updates until the upload finishes.
        headerView.setClickable(false);
        UriFile.factory().getLoader().loadFile(requireContext(), uri).observe(this, new Observer<UriFile>() {
            @Override
            public void onChanged(@Nullable UriFile uriFile) {
                // The upload result arrives through a second LiveData observed for this fragment's
                // lifecycle.
                viewModel.uploadAvatar(uriFile).observe(MyInfoFragment.this, new Observer<Result<String>>() {
                    @Override
                    public void onChanged(@Nullable Result<String> cancelResult) {
                        headerView.setClickable(true);
                        // Success needs result code 1 and a non-blank returned path; anything else
                        // counts as a failure.
                        if (cancelResult.getResult() == 1 && !CommonUtils2.isBlank(cancelResult.getData())) {
                            String path = cancelResult.getData();
                            // Stored per puid, which is what onActivityResult reads for
                            // requestEditInfo.
                            HomeBackgroundStore.setHomeBackground(getContext(), AccountManager.getInstance().getAccount().getPuid(), path);
                            CxToast.makeText(getContext(), cancelResult.getMessage() != null ? cancelResult.getMessage() : "").show();
                            String avatarUrl = ImageUrlUtils.squareUrl(path, maxImageSize);
                            // Preloads the squared URL into Glide's cache so loading the new
                            // background later is fast.
                            Glide.with(MyInfoFragment.this).load(avatarUrl).preload();

                        } else {
                            // 上传背景不成功的话，回退到原来的图片
                            CxToast.makeText(getContext(), cancelResult.getMessage()).show();
                            // On failure the background is rebuilt from the current LiveData
                            // value, replacing the local preview.
                            String homeBackgroundUrl = viewModel.getAvatarPathLiveData().getValue();
                            loadBackground(homeBackgroundUrl);
                        }
                    }
                });
            }
        });
    }

    /**
     * Reports visibility changes to the tracing session before the framework handles them.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
