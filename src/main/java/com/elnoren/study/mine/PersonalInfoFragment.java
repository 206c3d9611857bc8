/*
 * Shows another user's profile page, with a collapsing header, a contact card, follow and message
 * buttons, and a child DynamicFragment below. onActivityCreated reads the target puid and uid and
 * gets a PersonalInfoViewModel scoped to the activity. It then registers LiveData observers and
 * either binds a profile the view model already holds or starts a profile request. Each profile
 * emission runs bindProfile, which starts the remaining loads; their LiveData emissions then drive
 * the matching bind methods. Window insets set the toolbar and header padding, and the app bar
 * offset fades the expanded header against the compact toolbar avatar and name.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.library.app.swipeback.SwipeBackHelper;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.ActionView;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.main.branch.model.UserUnit;
import com.elnoren.mobile.personalinfo.dynamic.DynamicFragment;
import com.gartetor.to.TMsg;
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
import app.cloudlog.MinePageLogger;
import app.error.ErrorMessages;
import app.net2.Resource2;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import insets.InsetsProvider;

import java.util.List;
import java.util.Objects;

import jp.wasabeef.blurry.Blurry;

@NBSInstrumented
public class PersonalInfoFragment extends BaseFragment {
    /**
     * Argument keys read as Strings in onActivityCreated; if both values are blank, the host
     * activity is finished.
     */
    private static final String ARG_UID = "uid";
    private static final String ARG_PUID = "puid";
    /**
     * Request code passed to the view model's follow toggle and matched in onActivityResult.
     * Fragment request codes must fit in the lower 16 bits, and this value does.
     */
    private static final int REQUEST_CODE_ATTENTION = 65504;

    private ImageView ivBackground;
    private AppBarLayout appBar;
    private CollapsingToolbarLayout collapsingToolbar;
    private View headerContent;
    private View toolbar;
    private TextView tvTitle;
    private ActionView leftAction;
    private View leftAvatar;
    private ImageView leftIvAvatar;
    private TextView leftTvActionText;
    private ActionView rightAction;
    private ActionView rightAction2;
    private ImageView ivAvatar;
    private TextView tvName;
    private ImageView ivSex;
    private TextView tvCertified;
    private TextView tvMe;
    private View attentionView;
    private TextView tvAttention;
    private View fansView;
    private TextView tvFans;
    private View greatView;
    private TextView tvGreat;
    private Button btnAttention;
    private TextView tvFansStatus;
    private Button btnSendMessage;
    private TextView tvCautionAccountFreeze;
    private TextView tvCautionAddedToBlacklist;

    private CardView contactView;
    private View unitDeptView;
    private TextView tvUnitDept;
    private TextView tvInternalLetter;
    private View phoneNumberView;
    private TextView tvPhoneNumber;

    private View listViewLayout;
    private View logoutCover;

    private ActionView actionBack;

    private PersonalInfoViewModel viewModel;
    private DynamicFragment dynamicFragment;

    /**
     * Toolbar top padding from the layout, before any inset is added; applyWindowInsets always
     * adds the inset to this base, so repeated inset emissions do not pile up.
     */
    private int topPadding;
    /**
     * Bottom padding of the root view from the layout, before any inset is added; used as the base
     * in the same way as topPadding.
     */
    private int bottomPadding;

    /**
     * Result code from the last REQUEST_CODE_ATTENTION result; it stays 0 until onActivityResult
     * sees that request.
     */
    private int activityResultCode;

    public static PersonalInfoFragment newInstance(Bundle args) {
        PersonalInfoFragment fragment = new PersonalInfoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Re-reads both base paddings and then follows the activity's inset LiveData for as long as
     * the view lives. Hosts that are not an InsetsProvider get no inset handling.
     */
    private void initWindowInsets() {
        clearLightStatusBar();
        topPadding = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();

        if (getActivity() instanceof InsetsProvider) {
            ((InsetsProvider) getActivity()).getWindowInsets().observe(getViewLifecycleOwner(), insets -> {
                applyWindowInsets(insets);
            });
        }
    }

    /**
     * Each call rebuilds every padding from the stored bases plus the current system insets. The
     * toolbar is measured with UNSPECIFIED specs so its new height is known before the next layout
     * pass. The header content is then pushed down by that height. The collapsed minimum height is
     * the toolbar height plus the list's negative top margin turned positive: a 150px toolbar with
     * a -20px margin gives a minimum of 170px.
     */
    private void applyWindowInsets(InsetsProvider.Insets2 insets) {
        View view = getView();
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(),
                view.getPaddingRight(), bottomPadding + insets.systemInsets.bottom);
        toolbar.setPadding(toolbar.getPaddingLeft(), topPadding + insets.systemInsets.top,
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        toolbar.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // update headerContent
        int toolbarHeight = toolbar.getMeasuredHeight();
        headerContent.setPadding(headerContent.getPaddingLeft(), toolbarHeight,
                headerContent.getPaddingRight(), headerContent.getPaddingBottom());
        int topMargin = ((ViewGroup.MarginLayoutParams) listViewLayout.getLayoutParams()).topMargin;
        collapsingToolbar.setMinimumHeight(toolbarHeight + (-topMargin));
        logoutCover.setPadding(0, insets.systemInsets.top, 0, 0);
    }

    /**
     * Clears only the light status bar flag and keeps every other system UI flag, so the status
     * bar icons are drawn light over the dark header.
     */
    public void clearLightStatusBar() {
        int systemUiVisibility = getView().getSystemUiVisibility();
        systemUiVisibility &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getView().setSystemUiVisibility(systemUiVisibility);
    }

    /**
     * verticalOffset goes from 0 (expanded) to minus the scroll range, where the range is app bar
     * height minus collapsed minimum height. With a 600px bar and a 200px minimum, an offset of
     * -100 gives factor 0.25: the title and header get alpha 0.75, and the toolbar avatar and name
     * get 0.25. Each view is made INVISIBLE at exactly alpha 0, so it stops being drawn. The child
     * fragment's refreshCurrentNotes is called on every offset change, but only while that
     * fragment is attached.
     */
    private final AppBarLayout.OnOffsetChangedListener offsetListener = new AppBarLayout.OnOffsetChangedListener() {
        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            if (dynamicFragment != null && dynamicFragment.isAdded()) {
                dynamicFragment.refreshCurrentNotes();
            }
            float factor = Math.abs(verticalOffset) / (float) (appBarLayout.getHeight() - collapsingToolbar.getMinimumHeight());
            float alpha = 1 - factor;
            tvTitle.setAlpha(alpha);
            headerContent.setAlpha(alpha);
            if (alpha == 0) {
                tvTitle.setVisibility(View.INVISIBLE);
                headerContent.setVisibility(View.INVISIBLE);
            } else {
                tvTitle.setVisibility(View.VISIBLE);
                headerContent.setVisibility(View.VISIBLE);
            }
            leftAvatar.setAlpha(factor);
            leftTvActionText.setAlpha(factor);
            if (factor == 0) {
                leftAvatar.setVisibility(View.INVISIBLE);
                leftTvActionText.setVisibility(View.INVISIBLE);
            } else {
                leftAvatar.setVisibility(View.VISIBLE);
                leftTvActionText.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * One listener shared by every clickable view and routed by view id. Every return path calls
     * onClickEventExit, so each enter has a matching exit.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Throttled taps are dropped early and no action runs.
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int viewId = v.getId();
            if (viewId == R.id.left_action || viewId == R.id.action_back) {
                getActivity().onBackPressed();
            } else if (viewId == R.id.right_action) {
                shareProfile();
            } else if (viewId == R.id.right_action2) {
                openPersonalInfoSettings();
            } else if (viewId == R.id.iv_avatar) {
                openAvatarPreview();
            } else if (viewId == R.id.unit_dept_view) {
                openUnitDeptList();
            } else if (viewId == R.id.tv_internal_letter) {
                sendInternalLetter();
            } else if (viewId == R.id.phone_number_view) {
                callPhone();
            } else if (viewId == R.id.attention_view) {
                openAttentionList();
            } else if (viewId == R.id.fans_view) {
                openFansList();
            } else if (viewId == R.id.great_view) {
                openGreatList();
            } else if (viewId == R.id.btn_attention) {
                toggleFollow();
            } else if (viewId == R.id.btn_send_message) {
                sendMessage();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * If the follow state has not loaded yet, the tap only requests it and nothing is toggled. The
     * user must tap again once bindAttentionState has shown the button.
     */
    private void toggleFollow() {
        final AttentionState attentionState = viewModel.getAttentionLive().getValue();
        if (attentionState == null) {
            viewModel.loadAttentionState();
            return;
        }

        // The view model gets this fragment and the request code; the outcome comes back through
        // onActivityResult.
        viewModel.toggleAttention(this, REQUEST_CODE_ATTENTION);
    }

    /**
     * Reloads the user statistics; the new counts reach tvAttention through observeUserStatistic.
     */
    private void openAttentionList() {
        viewModel.loadUserStatistic();
    }

    /**
     * Passes the view model's phone value as it is, whether or not bindPhone showed it.
     */
    private void callPhone() {
        MineActions.showCallConfirm(this, viewModel.getPhone());
    }

    /**
     * Same reload as the following count; the new value reaches tvFans through bindStatistics.
     */
    private void openFansList() {
        viewModel.loadUserStatistic();
    }

    /**
     * Read by code outside this class to learn the last follow result code.
     */
    public int getActivityResultCode() {
        return activityResultCode;
    }

    /**
     * Reloads the praise statistic; it is shown through observeStatistics and bindGreatCount.
     */
    private void openGreatList() {
        viewModel.loadStatistic();
    }

    /**
     * Handles only the phone row, where a long press opens the copy popup and returns true to
     * consume the event. Any other view returns false, so normal long-click handling goes on.
     */
    private final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (v == phoneNumberView) {
                showCopyPopup();
                NBSActionInstrumentation.onLongClickEventExit();
                return true;
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return false;
        }
    };

    /**
     * The request LiveData reports loading, success and error states. A successful result code of
     * 1 with a non-null UserProfile is pushed into profileLive, and observeProfile then runs
     * bindProfile. Any other result code shows the server's error text. A success with no data
     * shows the empty-data message.
     */
    private void observeProfileRequest() {
        viewModel.refreshProfile().observe(getViewLifecycleOwner(), new Observer<Resource2<TMsg<UserProfile>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<UserProfile>> apiResponse) {
                if (apiResponse.isLoading()) {
                    // The loading text is set only while the name is blank, so a refresh does not
                    // wipe a name already shown.
                    if (CommonUtils2.isBlank(tvName.getText())) {
                        tvName.setText(com.gartetor.R.string.loading);
                    }
                } else if (apiResponse.isSuccess()) {
                    final TMsg<UserProfile> tMsg = apiResponse.data;
                    if (tMsg == null) {
                        CxToast.makeText(getContext(), ErrorMessages.getMessage(new ApiDataEmptyException())).show();
                    } else {
                        if (tMsg.getResult() == 1) {
                            UserProfile personalInfo = tMsg.getMsg();
                            if (personalInfo != null) {
                                viewModel.getProfileLive().setValue(personalInfo);
                            }
                        } else {
                            CxToast.makeText(getContext(), tMsg.getErrorMsg()).show();
                        }
                    }
                } else if (apiResponse.isError()) {
                    CxToast.makeText(getContext(), ErrorMessages.getMessage(apiResponse.throwable)).show();
                }
            }
        });
    }

    /**
     * Builds a small popup with a "copy" label above the phone number. Its x offset centres it
     * over the number: a 300px number and a 100px popup give xoff 100. Because showAsDropDown
     * places the popup below the anchor, yoff subtracts the anchor height, the popup height and
     * 3dp. At density 3, a 40px anchor and a 60px popup give yoff -109.
     */
    private void showCopyPopup() {
        final FrameLayout content = new FrameLayout(getContext());
        content.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_popupwindow_background));
        TextView view = new TextView(getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(12f);
        view.setText(android.R.string.copy);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 13, getResources().getDisplayMetrics());
        view.setPadding(padding, 0, padding, 0);
        content.addView(view);
        // The popup is focusable and has a transparent background drawable, so a touch outside it
        // dismisses it.
        final PopupWindow popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOutsideTouchable(true);
        // The content is measured before it is shown, so its size is known for the offset maths.
        content.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = content.getMeasuredWidth();
        int height = content.getMeasuredHeight();
        tvPhoneNumber.getWidth();
        int xoff = (tvPhoneNumber.getWidth() - width) / 2;
        int yoff = -(tvPhoneNumber.getHeight() + height) - (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        popup.showAsDropDown(tvPhoneNumber, xoff, yoff);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                // The popup is dismissed before copying, so it never stays open after the tap.
                popup.dismiss();
                viewModel.copyPhone(PersonalInfoFragment.this);
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    /**
     * Asks for a 1080 by 1080 avatar URL for the viewer; a blank URL means there is no avatar and
     * the tap does nothing.
     */
    private void openAvatarPreview() {
        String avatarUrl = viewModel.getAvatarUrl(1080, 1080);
        if (CommonUtils2.isBlank(avatarUrl)) {
            return;
        }

        MineActions.openAvatarViewer(this, avatarUrl);
    }

    private void sendInternalLetter() {
        viewModel.openChat(this);
    }

    /**
     * Reads the target ids as ints under the CommonConstants keys, which differ from the String
     * keys used in onActivityCreated. Missing arguments leave both ids at 0 and the course data
     * null, and all three are passed on unchanged.
     */
    private void sendMessage() {
        MinePageLogger.logSendMessageFromHomepage();

        final Bundle args = getArguments();
        int puid = 0;
        int uid = 0;
        ChatCourseInfo clazzData = null;
        if (args != null) {
            puid = args.getInt(CommonConstants.KEY_PUID);
            uid = args.getInt(CommonConstants.KEY_UID);
            clazzData = args.getParcelable("clazzData");
        }
        viewModel.handleProfileClick(this, puid, uid, clazzData);
    }

    /**
     * Null emissions are ignored; each non-null profile re-runs the full bindProfile, including a
     * new child fragment.
     */
    private void observeProfile() {
        viewModel.getProfileLive().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile personalInfo) {
                if (personalInfo == null) {
                    return;
                }

                bindProfile();
            }
        });
    }

    private void bindCautionAccountFreeze() {
        tvCautionAccountFreeze.setVisibility(viewModel.isSignBanned() ? View.VISIBLE : View.GONE);
    }

    private void bindBlacklistCaution() {
        tvCautionAddedToBlacklist.setVisibility(viewModel.isShielded() ? View.VISIBLE : View.GONE);
    }

    /**
     * Any emission re-runs bindUnitInfo, which reads the values from the view model, not from the
     * emitted list.
     */
    private void observeUnitClasses() {
        viewModel.getUnitClassesLive().observe(getViewLifecycleOwner(), new Observer<List<UserUnitClass>>() {
            @Override
            public void onChanged(@Nullable List<UserUnitClass> userUnitClasses) {
                bindUnitInfo();
            }
        });
    }

    /**
     * The signature LiveData is used as the background URL source, and any change, null included,
     * reloads the background.
     */
    private void observeBackground() {
        viewModel.getSignatureLive().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String homeBackgroundUrl) {
                loadBackground();
            }
        });
    }

    /**
     * Each emission re-binds the unit rows and checks again whether messaging is allowed.
     */
    private void observeUnitInfo() {
        viewModel.getUserUnitLive().observe(getViewLifecycleOwner(), new Observer<UserUnit>() {
            @Override
            public void onChanged(@Nullable UserUnit unitPrivacyConfig) {
                bindUnitInfo();
                refreshUserData();
            }
        });
    }

    private void observeUserStatistic() {
        viewModel.getStatisticLive().observe(getViewLifecycleOwner(), new Observer<UserStatistic>() {
            @Override
            public void onChanged(@Nullable UserStatistic userStatistic) {
                bindStatistics();
            }
        });
    }

    private void observeStatistics() {
        viewModel.getPraiseCountLive().observe(getViewLifecycleOwner(), new Observer<StatisticCount>() {
            @Override
            public void onChanged(@Nullable StatisticCount statisticCount) {
                bindGreatCount();
            }
        });
    }

    private void observeAttentionState() {
        viewModel.getAttentionLive().observe(getViewLifecycleOwner(), new Observer<AttentionState>() {
            @Override
            public void onChanged(@Nullable AttentionState attentionState) {
                bindAttentionState();
            }
        });
    }

    /**
     * Only a TRUE value shows the message button; false and null both hide it.
     */
    private void observeSendMessageVisibility() {
        viewModel.getMessageAllowedLive().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean status) {
                btnSendMessage.setVisibility(status == Boolean.TRUE ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Text is set, and the change animation played, only when the formatted value differs from
     * what is on screen, so repeated emissions with the same value stay still.
     */
    private void bindStatistics() {
        String num16 = viewModel.getFormattedNum16();
        if (!Objects.equals(num16, tvAttention.getText().toString())) {
            tvAttention.setText(num16);
            ViewAnimator2.playChangeAnimation(tvAttention);
        }
        String num17 = viewModel.getFormattedNum17();
        if (!Objects.equals(num17, tvFans.getText().toString())) {
            tvFans.setText(num17);
            ViewAnimator2.playChangeAnimation(tvFans);
        }
    }

    private void bindGreatCount() {
        String formattedPraiseCount = viewModel.getFormattedPraiseCount();
        if (!Objects.equals(formattedPraiseCount, tvGreat.getText().toString())) {
            tvGreat.setText(formattedPraiseCount);
            ViewAnimator2.playChangeAnimation(tvGreat);
        }
    }

    /**
     * Nothing is drawn until the follow state exists; the button stays GONE from onViewCreated
     * until then. Both flags set shows the mutual label; isFollower alone shows the followed
     * label. Otherwise the follow button gets a plus icon, and tvFansStatus is shown only when
     * isFollowed is true. Every binding also re-checks message permission.
     */
    private void bindAttentionState() {
        AttentionState attentionState = viewModel.getAttentionLive().getValue();
        if (attentionState == null) {
            return;
        }
        if (attentionState.isFollower() && attentionState.isFollowed()) {
            btnAttention.setText(R.string.personal_info_mutual_attention);
            btnAttention.setTextColor(0xbbffffff);
            btnAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnAttention.setBackgroundResource(R.drawable.personal_info_btn_attention2);
            tvFansStatus.setVisibility(View.GONE);
        } else if (attentionState.isFollower()) {
            btnAttention.setText(R.string.personal_info_followed);
            btnAttention.setTextColor(0xbbffffff);
            btnAttention.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            btnAttention.setBackgroundResource(R.drawable.personal_info_btn_attention2);
            tvFansStatus.setVisibility(View.GONE);
        } else {
            btnAttention.setText(R.string.personal_info_attention);
            btnAttention.setTextColor(Color.WHITE);
            btnAttention.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_plus_12dp, 0, 0, 0);
            btnAttention.setBackgroundResource(R.drawable.personal_info_btn_attention);
            tvFansStatus.setVisibility(attentionState.isFollowed() ? View.VISIBLE : View.GONE);
        }
        btnAttention.setVisibility(View.VISIBLE);
        refreshUserData();
    }

    /**
     * The raw bitmap is shown at once so the view is not empty while Blurry blurs on a background
     * thread and then replaces it.
     */
    private void showBlurredBitmap(Bitmap bitmap) {
        ivBackground.setImageBitmap(bitmap);
        Blurry.with(getContext())
                .async()
                .radius(BLUR_RADIUS)
                .sampling(BLUR_SAMPLING)
                .from(bitmap)
                .into(ivBackground);
    }

    private static final int BLUR_RADIUS = 10;
    private static final int BLUR_SAMPLING = 3;

    /**
     * Loads the avatar into both the large header view and the compact toolbar view, with the
     * default drawable when there is no URL. The URL size comes from the view's current size,
     * which can be 0 before layout.
     */
    private void loadAvatar() {
        String avatarUrl = viewModel.getAvatarUrl(ivAvatar.getWidth(), ivAvatar.getHeight());
        if (CommonUtils2.isBlank(avatarUrl)) {
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(ivAvatar);
            Glide.with(this).load(R.drawable.ic_avatar_75dp).into(leftIvAvatar);
        } else {
            ImageLoader2.loadImage(getContext(), avatarUrl, ivAvatar, R.drawable.ic_avatar_75dp);
            ImageLoader2.loadImage(getContext(), avatarUrl, leftIvAvatar, R.drawable.ic_avatar_75dp);
            // setValue always notifies active observers, even with an unchanged null, so this
            // makes observeBackground run loadBackground again now that an avatar URL exists.
            if (viewModel.getSignatureLive().getValue() == null) {
                viewModel.getSignatureLive().setValue(null);
            }
        }
    }

    /**
     * A non-null signature value is used directly as a 1080px square background image. Otherwise
     * the background is a blurred copy of the avatar at 1080 by 1080, or of the default avatar
     * drawable when there is no avatar URL.
     */
    private void loadBackground() {
        String homeBackgroundUrl = viewModel.getSignatureLive().getValue();
        if (homeBackgroundUrl != null) {
            homeBackgroundUrl = ImageUrlUtils.squareUrl(homeBackgroundUrl, 1080);
            ImageLoader2.loadImage(getContext(), homeBackgroundUrl, ivBackground);
        } else {
            String avatarUrl = viewModel.getAvatarUrl(0, 0);
            if (CommonUtils2.isBlank(avatarUrl)) {
                Bitmap placeholder = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
                showBlurredBitmap(placeholder);
            } else {
                avatarUrl = viewModel.buildSizedAvatarUrl(avatarUrl, 1080, 1080);
                // A custom target is used so the decoded bitmap can be blurred after the normal
                // image set; a null resource leaves the unblurred result in place.
                Glide.with(this).asBitmap().load(avatarUrl).into(new BitmapImageViewTarget(ivBackground) {
                    @Override
                    public void setResource(Bitmap res) {
                        super.setResource(res);
                        if (res != null) {
                            showBlurredBitmap(res);
                        }
                    }
                });
            }
        }
    }

    /**
     * Blank or null text hides the line, so an empty signature takes no space.
     */
    private void bindSignature() {
        String me = viewModel.getSignatureLive().getValue();
        tvMe.setText(me);
        if (!CommonUtils2.isBlank(me)) {
            tvMe.setVisibility(View.VISIBLE);
        } else {
            tvMe.setVisibility(View.GONE);
        }
    }

    private void bindNames() {
        tvName.setText(viewModel.getName());
        leftTvActionText.setText(viewModel.getDisplayName());
    }

    /**
     * A value of 1 shows the male icon and 0 the female icon; any other value hides the icon.
     */
    private void bindSex() {
        int sex = viewModel.getSex();
        if (sex == 1) {
            ivSex.setImageResource(R.drawable.ic_sex_male);
            ivSex.setVisibility(View.VISIBLE);
        } else if (sex == 0) {
            ivSex.setImageResource(R.drawable.ic_sex_female);
            ivSex.setVisibility(View.VISIBLE);
        } else {
            ivSex.setVisibility(View.GONE);
        }
    }

    /**
     * The delayed transition animates the row visibility changes inside the card. Without a unit
     * value, both unit rows are hidden, the card layout is refreshed and a load is requested;
     * observeUnitInfo calls back here when it arrives. Unit classes are requested only while they
     * are still null. The arrow and click handler are attached only when the user has more than
     * one unit.
     */
    private void bindUnitInfo() {
        TransitionManager.beginDelayedTransition(contactView);
        if (viewModel.getUserUnitLive().getValue() == null) {
            unitDeptView.setVisibility(View.GONE);
            tvInternalLetter.setVisibility(View.GONE);
            updateContactCardLayout();
            viewModel.loadUserUnit();
            return;
        }
        if (viewModel.getUnitClassesLive().getValue() == null) {
            viewModel.loadUnitClasses();
        }
        String ud = viewModel.getUnitDescription();
        tvUnitDept.setText(ud);
        if (!CommonUtils2.isBlank(ud)) {
            if (viewModel.hasMultipleUnits()) {
                tvUnitDept.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_right_12dp, 0);
                unitDeptView.setOnClickListener(clickListener);
            } else {
                tvUnitDept.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                unitDeptView.setOnClickListener(null);
            }
            unitDeptView.setVisibility(View.VISIBLE);
            tvInternalLetter.setVisibility(View.VISIBLE);
        } else {
            unitDeptView.setVisibility(View.GONE);
            tvInternalLetter.setVisibility(View.GONE);
        }
        updateContactCardLayout();
    }

    private void bindCertified() {
        if (viewModel.isRealNameSigned()) {
            tvCertified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_certified_15dp, 0, 0, 0);
            tvCertified.setText(R.string.personal_info_certified);
        } else {
            tvCertified.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_not_certified_15dp, 0, 0, 0);
            tvCertified.setText(R.string.personal_info_not_certified);
        }
        tvCertified.setVisibility(View.VISIBLE);
    }

    private void bindTitle() {
        tvTitle.setText(viewModel.getDisplayName());
    }

    /**
     * The number is shown only when isPhoneHidden returns true; otherwise the text is null and the
     * row is GONE. The card layout is refreshed because the row count may have changed.
     */
    private void bindPhone() {
        String phoneNumber = viewModel.isPhoneHidden() ? viewModel.getPhone() : null;
        tvPhoneNumber.setText(phoneNumber);
        phoneNumberView.setVisibility(CommonUtils2.isBlank(phoneNumber) ? View.GONE : View.VISIBLE);
        updateContactCardLayout();
    }

    /**
     * When all three rows are GONE the card is hidden, and the header keeps a 15dp overlap as its
     * default. Otherwise the card is measured and its top margin set to minus half its height, so
     * a 120px card gets -60px. The header's bottom padding is 10dp plus that overlap, so its
     * content stays clear of the card.
     */
    private void updateContactCardLayout() {
        int contactViewTopMargin = -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());
        if (unitDeptView.getVisibility() == View.GONE && tvInternalLetter.getVisibility() == View.GONE && phoneNumberView.getVisibility() == View.GONE) {
            contactView.setVisibility(View.GONE);
        } else {
            contactView.setVisibility(View.VISIBLE);
            contactView.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // pull the card up by half its height so it overlaps the header
            int contactViewHeight = contactView.getMeasuredHeight();
            ViewGroup.MarginLayoutParams contactLp = (ViewGroup.MarginLayoutParams) contactView.getLayoutParams();
            contactLp.topMargin = -contactViewHeight / 2;
            contactView.setLayoutParams(contactLp);
            contactViewTopMargin = contactLp.topMargin;
        }
        int extraPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        headerContent.setPadding(headerContent.getPaddingLeft(), headerContent.getPaddingTop(),
                headerContent.getPaddingRight(), extraPadding + -contactViewTopMargin);
    }

    /**
     * A profile with an invalid status gets the light status bar and the logout cover, and no
     * further data is loaded. A valid profile hides the cover, starts every secondary load, binds
     * the fields that come straight from the profile, and then builds the child fragment.
     */
    private void bindProfile() {
        if (viewModel.isStatusInvalid()) {
            int systemUiVisibility = getView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getView().setSystemUiVisibility(systemUiVisibility);
            logoutCover.setVisibility(View.VISIBLE);
            return;
        } else {
            logoutCover.setVisibility(View.GONE);
        }

        viewModel.loadUserUnit();
        viewModel.loadUnitClasses();
        viewModel.loadSignature();
        viewModel.loadUserStatistic();
        viewModel.loadStatistic();
        viewModel.loadAttentionState();

        bindTitle();
        loadAvatar();
        bindCertified();
        bindNames();
        bindSex();
        bindPhone();
        bindSignature();
        bindCautionAccountFreeze();
        bindBlacklistCaution();

        // The child list's tab height is the height of the main container minus the collapsed
        // header height, so the list can fill the space left when the header is fully collapsed.
        int containerHeight = getView().findViewById(R.id.main).getHeight() - collapsingToolbar.getMinimumHeight();
        // The field is kept for the offset listener. Replace swaps out any earlier instance,
        // because this runs on every profile emission.
        DynamicFragment tabFragment = dynamicFragment = DynamicFragment.newInstance(DynamicFragment.Params.create(viewModel.getTargetPuid()));
        tabFragment.setTabHeight(containerHeight);
        getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.list_view_layout, tabFragment)
                .commit();
    }

    /**
     * On API 28 and lower the light status bar flag is set before the unit list slides in over
     * this page. The list is added on top with a back stack entry, so back returns here.
     * Swipe-back on the host activity is turned off while it is shown.
     */
    private void openUnitDeptList() {
        if (Build.VERSION.SDK_INT <= 28) {
            int systemUiVisibility = getView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getView().setSystemUiVisibility(systemUiVisibility);
        }
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(com.elnoren.library.R.anim.cl_activity_slide_in_right, 0,
                        0, com.elnoren.library.R.anim.cl_activity_slide_out_right)
                .add(R.id.fragment_container, UnitDeptListFragment.newInstance())
                .addToBackStack(UnitDeptListFragment.class.getName())
                .commit();
        if (getActivity() instanceof BaseActivity) {
            SwipeBackHelper.from((BaseActivity) getActivity()).setSwipeBackEnabled(false);
        }
    }

    /**
     * Opens only once a profile is loaded. The settings fragment gets this fragment's own
     * arguments and is stacked with the same status bar, animation, back stack and swipe-back
     * handling as the unit list.
     */
    private void openPersonalInfoSettings() {
        if (viewModel.getProfileLive().getValue() == null) {
            return;
        }
        if (Build.VERSION.SDK_INT <= 28) {
            int systemUiVisibility = getView().getSystemUiVisibility();
            systemUiVisibility |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getView().setSystemUiVisibility(systemUiVisibility);
        }
        Fragment fragment = PersonalInfoSettingsFragment.newInstance();
        fragment.setArguments(getArguments());
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(com.elnoren.library.R.anim.cl_activity_slide_in_right, 0,
                        0, com.elnoren.library.R.anim.cl_activity_slide_out_right)
                .add(R.id.fragment_container, fragment)
                .addToBackStack(PersonalInfoSettingsFragment.class.getName())
                .commit();
        if (getActivity() instanceof BaseActivity) {
            SwipeBackHelper.from((BaseActivity) getActivity()).setSwipeBackEnabled(false);
        }
    }

    private void shareProfile() {
        viewModel.shareProfile(this);
    }

    /**
     * Finds the views and connects the listeners. Every data-driven view starts hidden until its
     * bind method shows it, and a blurred default avatar fills the background right away.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivBackground = view.findViewById(R.id.iv_background);
        Bitmap placeholder = NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.ic_avatar_75dp);
        showBlurredBitmap(placeholder);
        appBar = view.findViewById(R.id.app_bar);
        appBar.addOnOffsetChangedListener(offsetListener);
        collapsingToolbar = view.findViewById(R.id.collapsing_toolbar);
        headerContent = view.findViewById(R.id.header_content);

        toolbar = view.findViewById(R.id.toolbar);
        tvTitle = view.findViewById(R.id.tv_title);
        leftAction = toolbar.findViewById(R.id.left_action);
        leftAction.setOnClickListener(clickListener);
        leftAvatar = toolbar.findViewById(R.id.left_avatar);
        leftAvatar.setOnClickListener(clickListener);
        leftIvAvatar = toolbar.findViewById(R.id.left_iv_avatar);
        leftTvActionText = toolbar.findViewById(R.id.left_tv_action_text);
        rightAction = toolbar.findViewById(R.id.right_action);
        rightAction.setActionIcon(R.drawable.ic_share_white);
        rightAction.setVisibility(View.VISIBLE);
        rightAction.setOnClickListener(clickListener);
        rightAction2 = toolbar.findViewById(R.id.right_action2);
        rightAction2.setActionIcon(R.drawable.ic_menu_list_24dp_white);
        rightAction2.setOnClickListener(clickListener);

        ivAvatar = view.findViewById(R.id.iv_avatar);
        ivAvatar.setOnClickListener(clickListener);

        tvName = view.findViewById(R.id.tv_name);
        ivSex = view.findViewById(R.id.iv_sex);
        tvCertified = view.findViewById(R.id.tv_certified);
        tvCertified.setVisibility(View.GONE);
        tvMe = view.findViewById(R.id.tv_me);
        tvMe.setVisibility(View.GONE);
        attentionView = view.findViewById(R.id.attention_view);
        attentionView.setOnClickListener(clickListener);
        tvAttention = view.findViewById(R.id.tv_attention);
        fansView = view.findViewById(R.id.fans_view);
        fansView.setOnClickListener(clickListener);
        tvFans = view.findViewById(R.id.tv_fans);
        greatView = view.findViewById(R.id.great_view);
        greatView.setOnClickListener(clickListener);
        tvGreat = view.findViewById(R.id.tv_great);
        btnAttention = view.findViewById(R.id.btn_attention);
        btnAttention.setOnClickListener(clickListener);
        btnAttention.setVisibility(View.GONE);
        tvFansStatus = view.findViewById(R.id.tv_fans_status);
        tvFansStatus.setVisibility(View.GONE);
        btnSendMessage = view.findViewById(R.id.btn_send_message);
        btnSendMessage.setOnClickListener(clickListener);
        btnSendMessage.setVisibility(View.GONE);

        tvCautionAccountFreeze = view.findViewById(R.id.tv_caution_account_freeze);
        tvCautionAccountFreeze.setVisibility(View.GONE);
        tvCautionAddedToBlacklist = view.findViewById(R.id.tv_caution_added_to_blacklist);
        tvCautionAddedToBlacklist.setVisibility(View.GONE);

        contactView = view.findViewById(R.id.contact_view);
        contactView.setVisibility(View.GONE);
        unitDeptView = view.findViewById(R.id.unit_dept_view);
        unitDeptView.setVisibility(View.GONE);
        tvUnitDept = view.findViewById(R.id.tv_unit_dept);
        tvInternalLetter = view.findViewById(R.id.tv_internal_letter);
        tvInternalLetter.setVisibility(View.GONE);
        tvInternalLetter.setOnClickListener(clickListener);
        phoneNumberView = view.findViewById(R.id.phone_number_view);
        phoneNumberView.setVisibility(View.GONE);
        phoneNumberView.setOnClickListener(clickListener);
        phoneNumberView.setOnLongClickListener(longClickListener);
        tvPhoneNumber = view.findViewById(R.id.tv_phone_number);

        listViewLayout = view.findViewById(R.id.list_view_layout);
        logoutCover = view.findViewById(R.id.logout_cover);
        logoutCover.setVisibility(View.GONE);
        actionBack = view.findViewById(R.id.action_back);
        actionBack.setOnClickListener(clickListener);
    }

    /**
     * The view model is scoped to the activity, so fragments stacked in the same activity share
     * it, and a profile already loaded is reused. Insets and the empty card layout are set before
     * the arguments are checked. The observers are registered before the profile is bound or
     * requested, so every later emission reaches its bind method.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        MinePageLogger.logViewOtherHomepage();

        viewModel = new ViewModelProvider(getActivity()).get(PersonalInfoViewModel.class);
        topPadding = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();
        initWindowInsets();
        updateContactCardLayout();

        final Bundle args = getArguments();
        String puid = null;
        String uid = null;
        if (args != null) {
            puid = args.getString(ARG_PUID);
            uid = args.getString(ARG_UID);
        }
        // With neither id present there is nothing to show, so the whole activity is finished.
        if (CommonUtils2.isBlank(puid) && CommonUtils2.isBlank(uid)) {
            getActivity().finish();
            return;
        }
        viewModel.setTargetPuid(puid);
        viewModel.setTargetUid(uid);

        bindTitle();
        observeProfile();
        observeUnitInfo();
        observeUnitClasses();
        observeBackground();
        observeUserStatistic();
        observeStatistics();
        observeAttentionState();
        observeSendMessageVisibility();

        // A cached profile is bound directly; otherwise the request observer fetches one and
        // publishes it into profileLive.
        if (viewModel.getProfileLive().getValue() != null) {
            bindProfile();
        } else {
            observeProfileRequest();
        }
    }

    /**
     * Only the follow request is handled. Its result code is recorded in every case, but a
     * cancelled result changes nothing. Any other result flips the follower flag on the existing
     * state object and sets it again, so observeAttentionState redraws the button.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_ATTENTION:
                activityResultCode = resultCode;

                if (resultCode == Activity.RESULT_CANCELED) {
                    return;
                }
                AttentionState attentionState = viewModel.getAttentionLive().getValue();
                if (attentionState != null) {
                    attentionState.setFollower(!attentionState.isFollower());
                    viewModel.getAttentionLive().setValue(attentionState);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the view model to re-check whether messaging is allowed; the answer reaches the send
     * button through observeSendMessageVisibility.
     */
    private void refreshUserData() {
        viewModel.checkMessagePermission();
    }

    /**
     * This and the lifecycle overrides below wrap the super calls in NBS fragment session calls,
     * passing the class name so each fragment session can be tracked.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.study.mine.PersonalInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.study.mine.PersonalInfoFragment");
    }

    private NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.study.mine.PersonalInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.study.mine.PersonalInfoFragment");
    }

    /**
     * Inflates the profile layout without attaching it to the container; onViewCreated finds the
     * child views afterwards.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.mine.PersonalInfoFragment", container);
        View view = inflater.inflate(R.layout.fragment_personal_info, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.mine.PersonalInfoFragment");
        return view;
    }
}
