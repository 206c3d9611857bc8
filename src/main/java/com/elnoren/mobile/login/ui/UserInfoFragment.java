/*
 * Shows one user's profile page, with actions to follow, chat, call, mail, freeze, hide and report
 * that user. onViewCreated reads "uid" and "puid" from the arguments, registers the UserViewModel
 * observers and then asks the view model to load the profile. When the profile arrives,
 * onProfileLoaded stores it in the view model and triggers the follow-state, flower and unit
 * queries; each of their callbacks re-renders part of the page. The isFollower and isFollowed
 * fields are shared by the button, dialog and result code, and child screens report back through
 * onActivityResult under the REQUEST_* codes. The view model is created in onAttach, so it exists
 * before any view callback reads it.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.config.AppConfig;
import app.error.ErrorMessages;
import app.event2.UserPair;
import appinfo.AppInfo2;
import app.net2.Resource2;
import app.storage.ClipboardHelper;
import app.util4.CommonUtils2;
import app.util4.ImageUrlUtils;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.core.widget.CustomerDialog;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ChatCourseInfo;
import com.elnoren.mobile.chat.manager.ChatRecordManager;
import com.elnoren.mobile.chat.util.VoiceCallUtils;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.group.branch.TopicManager;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.model.ResponseStatus;
import com.elnoren.mobile.login.model.UserUnitClass;
import com.elnoren.mobile.login.personalInfo.PersonAboutActivity;
import com.elnoren.mobile.login.viewmodel.UserViewModel;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.branch.model.UserUnitItem;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.mobile.resource.flower.FlowerManager;
import com.elnoren.mobile.resource.flower.StatisUserDataView;
import com.elnoren.mobile.resource.flower.UserFlower;
import com.elnoren.mobile.resource.flower.UserFlowerData;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.model.Account;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TMsg;
import com.gartetor.util.ImageLoader2;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Every render method reads the current profile from viewModel.getUserProfile() and not from a
 * field, so a profile must have been stored there through onProfileLoaded before any button or
 * binding code runs.
 */
@NBSInstrumented
public class UserInfoFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = "UserInfoFragment";

    // request codes for startActivityForResult
    private static final int REQUEST_FOLLOW = 0xff04;
    /**
     * Each REQUEST_* code selects exactly one branch in onActivityResult, and results whose code
     * is not RESULT_OK are dropped for all of them.
     */
    private static final int REQUEST_REMARK = 0xff05;
    private static final int REQUEST_PERSON_ABOUT = 0xff06;
    private static final int REQUEST_FREEZE = 0xff07;

    /**
     * A "showUnit" argument equal to SHOW_UNIT_HIDDEN lets updateSchoolRow load the user's units
     * and lets bindProfile show the department row. Any other value skips both.
     */
    private static final int SHOW_UNIT_HIDDEN = 0;
    private static final int SHOW_UNIT_VISIBLE = 1;

    /**
     * Sent as the report type when the report row opens the report screen.
     */
    private final static String TYPE_USER = "user";

    private CToolbar toolbar;
    private ImageView avatarView;
    private View phoneInfoView;
    private View emailInfoView;
    private TextView phoneText;
    private TextView emailText;
    private View schoolInfoView;
    private TextView schoolNameText;
    private View realNameInfoView;
    private View departmentInfoView;
    private TextView departmentText;
    private View remarkLayout;
    private TextView remarkText;
    private Button startImButton;
    private Button voiceChatButton;
    private Button banButton;
    private ImageView sexImage;
    private TextView realNameText;
    private View waitingView;
    private TextView loadingText;
    private View reloadView;
    private StatisUserDataView statisDataView;
    private Activity activity;
    private LinearLayout bottomBtnLayout;//底部按钮布局


    private RelativeLayout layoutHisActives;//关于他这个布局
    private TextView labelAbout;//关于他

    private View hideHimLayout;//隐藏他这个布局
    private SwitchButton hideHimSwitch;//隐藏他的开关

    private View reportLayout;//举报布局

    private Button commonButton;//是否关注的按钮
    private Button writeMailButton;//写信按钮
    private UserUnitView unitView;//所在单位View
    private TextView stateTag;//用户状态标签

    private RelativeLayout contentLayout;

    private RelativeLayout otherInfoLayout;

    private View infoLayout;

    private TextView focusedTag;//关注状态

    private View logoutTip;//该用户已经注销提示语
    /**
     * Both ids come from the arguments and are passed together to loadUserProfile. onViewCreated
     * finishes the activity when both are blank.
     */
    private String uid;//用户id
    private String puid;

    private TextView certiTag;//认证标签
    private LinearLayout certiLayout;//认证布局

    private FlowerManager flowerManager;
    /**
     * Set when a follow was requested while neither side followed the other. After the follow
     * screen returns OK and isFollower becomes true, onActivityResult sends the attention chat
     * message once and clears this flag.
     */
    private boolean pendingFollow = false;
    private UserViewModel viewModel;
    /**
     * Holds the mail or voice button whose action was deferred by a follow request.
     * onActivityResult replays that action once both follow flags are true, then clears this
     * field.
     */
    private View pendingClickView;
    /**
     * isFollower is flipped on every OK result from the follow screen and is returned to the
     * caller as "isMyAttent". isFollowed is only written from the attention query in
     * observeAttention.
     */
    private boolean isFollower = false;
    private boolean isFollowed = false;
    /**
     * Once true, buildResultIntent returns a result intent instead of null.
     */
    private boolean attentionChanged = false;//关注状态是否改变
    private NBSTraceUnit _nbs_trace;

    private int showUnitMode = SHOW_UNIT_HIDDEN;

    /**
     * The left action goes back through the activity. The right action opens the share flow for
     * the loaded profile. resetView hides the right action until setupRightAction shows it again
     * after binding.
     */
    private CToolbar.OnActionClickListener toolbarActionListener = new CToolbar.OnActionClickListener() {
        @Override
        public void onActionClick(CToolbar toolbar, View action) {
            if (toolbar.getLeftAction() == action) {
                activity.onBackPressed();
            } else if (toolbar.getRightAction() == action) {
                UserUnitNavigator.forwardUserProfile(getActivity(), viewModel.getUserProfile());
            }
        }
    };

    /**
     * Hands the unit list and the per-unit class map held by the view model to the full unit list
     * screen.
     */
    private UserUnitView.UnitMoreListener unitListener = new UserUnitView.UnitMoreListener() {
        @Override
        public void onMoreClick() {
            ArrayList<UserUnitItem> items = viewModel.getUserUnits();
            HashMap<String, List<UserUnitClass>> classesMap = viewModel.getClassMapForUnits();
            UserUnitNavigator.openUserUnits(getActivity(), items, classesMap);
        }
    };

    /**
     * Hides the waiting overlay on every emission. A null message shows the empty-data error and a
     * result other than 1 shows the server's error text; both leave the reload view visible so a
     * tap retries through resetView. Only result 1 goes on to onProfileLoaded.
     */
    private Observer<TMsg<UserProfile>> profileObserver = new Observer<TMsg<UserProfile>>() {
        @Override
        public void onChanged(@Nullable TMsg<UserProfile> result) {
            waitingView.setVisibility(View.GONE);
            if (result == null) {
                String tip = ErrorMessages.getMessage(new ApiDataEmptyException());
                CxToast.makeText(getContext(), tip)
                        .show();
                reloadView.setVisibility(View.VISIBLE);
                return;
            }
            if (result.getResult() == 1) {
                UserProfile profile = result.getMsg();
                onProfileLoaded(profile);
            } else {
                CxToast.makeText(getContext(), result.getErrorMsg())
                        .show();
                reloadView.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * With no units, the page falls back to the plain school-name row. Otherwise it starts the
     * class query and renders the units at once. unitClassesObserver renders again when the
     * classes arrive, so refreshUnitInfo can run twice for one load.
     */
    private Observer<List<UserUnitItem>> unitItemsObserver = new Observer<List<UserUnitItem>>() {
        @Override
        public void onChanged(@Nullable List<UserUnitItem> result) {
            if (result == null || result.isEmpty()) {
                schoolNameText.setText(viewModel.getUserProfile().getSchoolname());
                schoolInfoView.setVisibility(View.VISIBLE);
                unitView.setVisibility(View.GONE);
                return;
            }
            String puid = viewModel.getUserProfile().getPuid();
            viewModel.loadUserUnitClasses(puid);
            refreshUnitInfo();
        }
    };

    /**
     * A null or failed class response is ignored, which keeps the first rendering made without
     * classes.
     */
    private Observer<ResponseStatus<List<UserUnitClass>>> unitClassesObserver = new Observer<ResponseStatus<List<UserUnitClass>>>() {
        @Override
        public void onChanged(@Nullable ResponseStatus<List<UserUnitClass>> response) {
            if (response == null || !response.isStatus()) {
                return;
            }
            refreshUnitInfo();
        }
    };

    /**
     * resetView passes opaque white so the unfilled page stays covered during the first load. The
     * action callbacks pass 0, a fully transparent color, so the bound page stays visible under
     * the spinner.
     */
    private void setWaitingBackground(int color) {
        waitingView.setBackgroundColor(color);
        waitingView.setVisibility(View.VISIBLE);
    }

    /**
     * getArguments is non-null here because onViewCreated finishes the activity otherwise. When
     * opened from SOURCE_SELF, the host activity finishes instead of opening a new chat. A profile
     * without a uid starts the person-selection reload instead of a chat. Otherwise the course is
     * shared before the chat opens.
     */
    private void handleStartIm() {
        int source = getArguments().getInt(CommonConstants.KEY_SOURCE);
        if (source == CommonConstants.SOURCE_SELF) {
            getActivity().finish();
            return;
        }
        UserProfile profile = viewModel.getUserProfile();
        if (profile == null || CommonUtils2.isEmpty(profile.getUid())) {
            reloadProfile();
            return;
        }
        enterChatCourse();
        UserUnitNavigator.openChat(getContext(), profile);
    }

    /**
     * The true flag selects the follow path of the validation screen. Its OK result arrives under
     * REQUEST_FOLLOW and flips isFollower.
     */
    private void requestFollow() {
        UserProfile profile = viewModel.getUserProfile();
        UserUnitNavigator.openValidateFriend(getActivity(), profile, true, REQUEST_FOLLOW);
    }

    /**
     * Decides whether the second info line fits beside the name. Available width is the screen
     * minus the avatar, the right column, two 10dp margins, 12dp and 15dp. Needed width is name
     * plus sex icon plus 10dp plus the flower view, plus the state tag and 8dp when the tag shows.
     * For example, at one pixel per dp with a 360 screen, a 60 avatar and an 80 right column, the
     * space is 360-60-80-20-12-15 = 173. A 100 name, 16 icon, 10 margin and 60 flowers need 186,
     * so the line moves below.
     */
    private void adjustInfoLayout() {
        RelativeLayout nameLayout = contentLayout.findViewById(R.id.rlName);
        RelativeLayout rightLayout = infoLayout.findViewById(R.id.rlRight);
        int screenWidth = viewModel.getScreenWidth(getActivity());
        int avatarWidth = viewModel.measureWidth(avatarView);
        int rightWidth = viewModel.measureWidth(rightLayout);
        int nameWidth = viewModel.measureWidth(realNameText);
        int sexWidth = viewModel.measureWidth(sexImage);
        int flowerWidth = viewModel.measureWidth(statisDataView);

        int extraPadding = (int) DimensionUtils.dpToPx(activity, 12);
        int margin = (int) DimensionUtils.dpToPx(activity, 10);
        int spaceWidth = screenWidth - avatarWidth - rightWidth - 2 * margin - extraPadding - (int) DimensionUtils.dpToPx(activity, 15);

        int infoWidth = nameWidth + sexWidth + margin;
        infoWidth += flowerWidth;

        if (stateTag.getVisibility() == View.VISIBLE) {
            int spWidth = (int) DimensionUtils.dpToPx(activity, 8);
            infoWidth += (viewModel.measureWidth(stateTag) + spWidth);
        }

        // Wrapping places otherInfoLayout below the name block with a 12px top margin and gives
        // the name block fresh wrap-content params, which drops its earlier layout rules. Nothing
        // in this class moves the line back once it has wrapped.
        if (infoWidth > spaceWidth) {
            RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp1.addRule(RelativeLayout.BELOW, nameLayout.getId());
            lp1.topMargin = 12;
            otherInfoLayout.setLayoutParams(lp1);

            RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            nameLayout.setLayoutParams(lp2);
        }
    }

    /**
     * A current follower gets the unfollow path (false) and others get the follow path (true).
     * Both paths return under REQUEST_FOLLOW, where the result simply inverts isFollower.
     */
    private void onFollowButtonClick() {
        UserProfile profile = viewModel.getUserProfile();
        if (isFollower) {
            UserUnitNavigator.openValidateFriend(getActivity(), profile, false, REQUEST_FOLLOW);
        } else {
            UserUnitNavigator.openValidateFriend(getActivity(), profile, true, REQUEST_FOLLOW);
        }
    }

    /**
     * Admin roles always see the school-name row, whatever the profile's hidden flag says. For
     * other users, units load only in the hidden unit mode and when the school name is not hidden.
     * unitItemsObserver then decides between the school row and the unit view.
     */
    private void updateSchoolRow(UserProfile profile) {
        if (profile == null) {
            return;
        }
        boolean admin = isAdminRole();
        if (!admin && showUnitMode == SHOW_UNIT_HIDDEN && profile.getHiddenSchoolName() == 0) {
            viewModel.loadUserUnits(profile.getPuid());
        }
        if (admin) {
            schoolInfoView.setVisibility(View.VISIBLE);
            schoolNameText.setText(viewModel.getUserProfile().getSchoolname());
        }
    }

    /**
     * Both flags set gives a gray "added friend" button. Follower only gives a gray "focused"
     * button. Otherwise the button is blue "unFocus", focusedTag shows when the other side
     * follows, and the remark label is built without the remark. A blank uid leaves the button
     * hidden in all three cases. adjustInfoLayout runs last so it measures after these visibility
     * changes.
     */
    private void updateButtons() {
        focusedTag.setVisibility(View.GONE);
        boolean showRemark = true;
        commonButton.setVisibility(View.GONE);
        boolean shouldShow = !CommonUtils2.isBlank(viewModel.getUserProfile().getUid());
        if (isFollower && isFollowed) {
            if (shouldShow) {
                commonButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
                commonButton.setTextColor(getResources().getColor(R.color.account_gray));
                commonButton.setText(R.string.persioninfo_added_friend);
                commonButton.setVisibility(View.VISIBLE);
            }
        } else if (isFollower) {
            if (shouldShow) {
                commonButton.setText(R.string.user_Focused);
                commonButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);
                commonButton.setTextColor(getResources().getColor(R.color.account_gray));
                commonButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (shouldShow) {
                commonButton.setText(R.string.user_unFocus);
                commonButton.setBackgroundResource(R.drawable.blue_btn_border_ff0098fe);
                commonButton.setTextColor(getResources().getColor(R.color.user_change_btn));
                commonButton.setVisibility(View.VISIBLE);

                if (isFollowed) {
                    focusedTag.setVisibility(View.VISIBLE);
                }
            }
            showRemark = false;
        }
        updateBottomLayout();
        updateRemark(showRemark);
        adjustInfoLayout();
    }

    /**
     * The dialog cannot be dismissed by back or outside touch, so the user must pick call or
     * cancel. The dial step reads the phone number from the profile again at click time.
     */
    private void showCallDialog() {
        final String phoneTxt = viewModel.getUserProfile().getPhone();
        CustomerDialog customerDialog = new CustomerDialog(getContext());
        customerDialog.addMessage(String.format(getString(R.string.cx_permission_prompt_whether_to_call_phone), phoneTxt));
        customerDialog.setPositiveButton(R.string.cx_permission_prompt_call, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                UserUnitNavigator.dialPhone(getActivity(), viewModel.getUserProfile().getPhone());
            }
        }).setNegativeButton(R.string.cx_permission_prompt_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.setCancelable(false);
        customerDialog.show();
    }

    /**
     * Status 2 is checked before sign_ban 1. Either one blocks mail and voice chat with its own
     * toast; any other combination passes.
     */
    private boolean checkUserStatus() {
        if (viewModel.getUserProfile().getStatus() == 2) {
            CxToast.makeText(getActivity(), R.string.toast_not_active)
                    .show();
            return false;
        }
        if (viewModel.getUserProfile().getSign_ban() == 1) {
            CxToast.makeText(getActivity(), R.string.toast_illegal_user)
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Flips sign_ban between 0 and 1 and restyles the ban button to match. Any other sign_ban
     * value leaves both unchanged.
     */
    private void toggleBanState() {
        UserProfile mUserProfile = viewModel.getUserProfile();
        if (mUserProfile.getSign_ban() == 0) {
            banButton.setBackgroundResource(R.drawable.btn_gray_bg);
            banButton.setText(R.string.account_unfreeze);
            mUserProfile.setSign_ban(1);
        } else if (mUserProfile.getSign_ban() == 1) {
            banButton.setBackgroundResource(com.gartetor.R.drawable.btn_red_bg);
            banButton.setText(R.string.account_freeze);
            mUserProfile.setSign_ban(0);
        }
    }

    /**
     * A confirmation to follow is needed when the other user does not follow back, unless the
     * account's fid equals the profile's fid. The voice button is passed along so the call can be
     * replayed after the follow completes. Without the confirmation, the call dialog opens
     * directly.
     */
    private void onVoiceChatClick() {
        if (!checkUserStatus()) {
            return;
        }
        // needFollow implies that isFollowed is false, so this path always gets the first tip pair
        // from getAttentionTipResIds.
        int[] tipIds = getAttentionTipResIds();
        int msgResId = tipIds[0];
        int positiveBtn = tipIds[1];
        String myFid = AccountManager.getInstance().getAccount().getFid();
        boolean needFollow = !isFollowed && !myFid.equals(viewModel.getUserProfile().getFid());
        if (needFollow) {
            showFollowConfirm(msgResId, positiveBtn, voiceChatButton);
        } else {
            showVoiceChatDialog();
        }
    }

    /**
     * Same gate as onVoiceChatClick, but the deferred action is opening the notice editor,
     * recorded through writeMailButton.
     */
    private void onMailClick() {
        if (!checkUserStatus()) {
            return;
        }
        int[] tipIds = getAttentionTipResIds();
        int msgResId = tipIds[0];
        int positiveBtn = tipIds[1];
        String myFid = AccountManager.getInstance().getAccount().getFid();
        boolean needFollow = !isFollowed && !myFid.equals(viewModel.getUserProfile().getFid());
        if (needFollow) {
            showFollowConfirm(msgResId, positiveBtn, writeMailButton);
        } else {
            openChat();
        }
    }

    /**
     * Fills the page from the stored profile; the avatar URL is requested as a 120 square. Viewing
     * your own profile hides the chat button, bottom buttons, remark, report and hide rows. For
     * another user, status 2 shows the state tag and hides the follow and bottom buttons; other
     * statuses defer to the role check for the ban button. The hide switch and certification tag
     * are set only for other users.
     */
    private void bindProfile() {
        UserProfile mUserProfile = viewModel.getUserProfile();
        String url = ImageUrlUtils.squareUrl(mUserProfile.getPic(), 120);
        ImageLoader2.loadImage(activity, url, avatarView, com.gartetor.R.drawable.icon_user_head_portrait);
        realNameText.setText(mUserProfile.getName());
        if (CommonUtils2.isBlank(mUserProfile.getName())) {
            realNameInfoView.setVisibility(View.VISIBLE);
        }
        boolean isCurUser = isCurrentUser(mUserProfile);
        if (mUserProfile.getSex() == 0) {
            sexImage.setImageResource(R.drawable.female);
        } else if (mUserProfile.getSex() == 1) {
            sexImage.setImageResource(R.drawable.male);
        } else {
            sexImage.setImageBitmap(null);
        }
        if (isCurUser) {
            startImButton.setVisibility(View.GONE);
            bottomBtnLayout.setVisibility(View.GONE);
            remarkLayout.setVisibility(View.GONE);
            reportLayout.setVisibility(View.GONE);
            hideHimLayout.setVisibility(View.GONE);
        } else {
            if (mUserProfile.getStatus() == 2) {
                stateTag.setVisibility(View.VISIBLE);
                commonButton.setVisibility(View.GONE);
                bottomBtnLayout.setVisibility(View.GONE);
            } else {
                updateBanButtonForRole();
            }
            updateShieldSwitch(mUserProfile);
            if (!CommonUtils2.isBlank(mUserProfile.getCertification())) {
                certiTag.setText(mUserProfile.getCertification());
                certiLayout.setVisibility(View.VISIBLE);
            }
        }

        // The "about" row shows only when the app config flag enables it.
        if (AppConfig.SHOW_HIS_ACTIVES) {
            layoutHisActives.setVisibility(View.VISIBLE);
        }
        setupRightAction();
        updateTitle();
        setAboutText(isCurUser);
        bindInfoRow(mUserProfile.getHiddenPhone(), mUserProfile.getPhone(), phoneInfoView, phoneText,
                "", isCurUser, "");
        bindInfoRow(mUserProfile.getHiddenEmail(), mUserProfile.getEmail(), emailInfoView, emailText,
                "", isCurUser, "");
        // The department row is removed when the unit mode is not hidden, when the department is
        // blank or when its hidden flag is non-zero. Otherwise it shows the department text.
        if (showUnitMode != SHOW_UNIT_HIDDEN || CommonUtils2.isBlank(mUserProfile.getDept()) || mUserProfile.getHiddenDept() != 0) {
            departmentInfoView.setVisibility(View.GONE);
        } else {
            departmentText.setText(mUserProfile.getDept());
        }
        // Runs again here because the status 2 branch above may have hidden the bottom layout, and
        // this call restores it by follow state.
        updateBottomLayout();
    }

    /**
     * Exactly one constructor value is set; the other field keeps its default of null or 0. The
     * listener returns true, which consumes the long press even when the text is blank and nothing
     * is copied.
     */
    @NBSInstrumented
    class CopyLongClickListener implements View.OnLongClickListener {

        String copyToastText;
        int copyToastInt;

        public CopyLongClickListener(String copyToastText) {
            this.copyToastText = copyToastText;
        }

        public CopyLongClickListener(int copyToastInt) {
            this.copyToastInt = copyToastInt;
        }

        @Override
        public boolean onLongClick(View v) {
            NBSActionInstrumentation.onLongClickEventEnter(v, this);
            if (v instanceof TextView) {
                CharSequence content = ((TextView) v).getText();
                if (!CommonUtils2.isBlank(content.toString())) {
                    copyToClipboard(v, copyToastText, copyToastInt);
                }
            }
            NBSActionInstrumentation.onLongClickEventExit();
            return true;
        }
    }

    /**
     * The toast prefix comes from the resource id when it is positive, else from the text when it
     * is non-blank, else there is none. For example, a name-label listener copies the name and
     * shows the name label followed by copy_tip.
     */
    private void copyToClipboard(View v, String copyToast, int copyToastInt) {
        String content = ((TextView) v).getText().toString();
        final ClipboardHelper clipboardHelper = ClipboardHelper.create(activity);
        clipboardHelper.setPrimaryClip(ClipData.newPlainText(null, content));
        String tip = getString(R.string.copy_tip);
        if (copyToastInt > 0) {
            tip = getString(copyToastInt) + getString(R.string.copy_tip);
        } else if (!CommonUtils2.isBlank(copyToast)) {
            tip = copyToast + getString(R.string.copy_tip);
        }
        CxToast.makeText(activity, tip)
                .show();
    }

    /**
     * Hides nothing up front: onPreExecute shows the transparent overlay with a please-wait text
     * and onPostExecute removes it. The overlay therefore stays until the person-selection task
     * finishes.
     */
    private void reloadProfile() {
        TaskCallback callback = new TaskCallback() {
            @Override
            public void onPostExecute(Object o) {
                waitingView.setVisibility(View.GONE);
                ((Integer) o).intValue();
            }

            @Override
            public void onPreExecute() {
                setWaitingBackground(0);
                loadingText.setText(R.string.common_please_wait);
            }
        };
        viewModel.startPersonSelection(getActivity(), callback);
    }

    /**
     * Observing with the view lifecycle owner detaches these observers when the view is destroyed.
     * Registration must come before resetView starts the load.
     */
    private void observeViewModel() {
        viewModel.getProfileResult().observe(getViewLifecycleOwner(), profileObserver);
        viewModel.getUserUnitItems().observe(getViewLifecycleOwner(), unitItemsObserver);
        viewModel.getClassStatus().observe(getViewLifecycleOwner(), unitClassesObserver);
    }

    /**
     * pendingFollow is cleared first so that only the neither-follows case arms it. A follower
     * whom the other user does not follow back just gets an attention chat message. A user
     * followed only by the other side requests a follow and stores the button for replay. When
     * both flags are true nothing happens.
     */
    private void handleFollowClick(View view) {
        pendingFollow = false;
        if (!isFollower && !isFollowed) {
            requestFollow();
            pendingFollow = true;
        } else if (isFollower && !isFollowed) {
            sendAttentionMessage();
        } else if (!isFollower && isFollowed) {
            requestFollow();
            pendingClickView = view;
        }
    }

    /**
     * Returns null unless a follow result changed the state. The host reads the new follower flag
     * from the "args" bundle under "isMyAttent".
     */
    public Intent buildResultIntent() {
        if (attentionChanged) {
            Intent data = new Intent();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isMyAttent", isFollower);
            data.putExtra("args", bundle);
            return data;
        }
        return null;
    }

    /**
     * Returns {0, 0} when both flags are true, since neither branch matches. The two callers only
     * reach it with isFollowed false, so they always get the first pair.
     */
    private int[] getAttentionTipResIds() {
        int tipResId = 0;
        int positiveBtn = 0;
        if (!isFollowed) {
            tipResId = R.string.attention_each_tip;
            positiveBtn = R.string.attention_ask;
        } else if (!isFollower && isFollowed) {
            tipResId = R.string.attention_other_tip;
            positiveBtn = R.string.attention_other_btn;
        }
        return new int[]{tipResId, positiveBtn};
    }

    /**
     * The page title is taken from the label text, so it carries the me, her or his wording chosen
     * in setAboutText.
     */
    private void openAboutPage() {
        String title = labelAbout.getText().toString();
        UserFlower flower = viewModel.getUserFlower();
        PersonAboutActivity.startForResult(this, viewModel.getUserProfile(), flower, title, REQUEST_PERSON_ABOUT);
    }



    /**
     * A missing auth object counts as no role. Only roles 1 and 2 qualify here, while
     * isManagerRole also admits role 5.
     */
    private boolean isAdminRole() {
        CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
        if (auth == null) {
            return false;
        }
        int role = auth.getRole();
        return role == 1 || role == 2;
    }

    private boolean isManagerRole() {
        CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
        if (auth == null) {
            return false;
        }
        int role = auth.getRole();
        return role == 1 || role == 2 || role == 5;
    }

    /**
     * The phone and email text views are not listed here; bindInfoRow registers their click
     * handling only for other users' rows.
     */
    private void bindClickListeners() {
        avatarView.setOnClickListener(this);
        reloadView.setOnClickListener(this);
        layoutHisActives.setOnClickListener(this);
        voiceChatButton.setOnClickListener(this);
        banButton.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        commonButton.setOnClickListener(this);
        startImButton.setOnClickListener(this);
        writeMailButton.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
    }

    /**
     * A zero result from bindFlowerData hides the statistics view, and any other value shows it.
     */
    private void updateStatisView(UserFlowerData statis) {
        Account account = viewModel.toAccount(viewModel.getUserProfile());
        int result = statisDataView.bindFlowerData(statis, account);
        int visibility = (result == 0) ? View.GONE : View.VISIBLE;
        statisDataView.setVisibility(visibility);
    }

    /**
     * Checking the switch only opens the confirmation, and the request is sent from there.
     * Unchecking sends status 0 at once.
     */
    class ShieldSwitchListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if (isChecked) {
                int shieldStatus = isChecked ? 1 : 0;
                showHideHimConfirm(shieldStatus);
            } else {
                int shieldStatus = isChecked ? 1 : 0;
                requestShieldStatus(viewModel.getUserProfile().getPuid(), shieldStatus);
            }
        }
    }

    /**
     * The listener is removed while setChecked runs, so this programmatic change sends no request.
     * The same method reverts the switch after a cancelled dialog or a failed request.
     */
    public void updateShieldSwitch(UserProfile mUserProfile) {
        hideHimSwitch.setOnCheckedChangeListener(null);
        hideHimSwitch.setChecked(mUserProfile.getIsShield() == 1);
        hideHimSwitch.setOnCheckedChangeListener(new ShieldSwitchListener());
    }

    /**
     * Rows without a v_line child skip the divider step.
     */
    private void setInfoRow(View view, int labelRes, boolean showLine) {
        TextView label = view.findViewById(R.id.tv_label);
        label.setText(labelRes);
        View line = view.findViewById(R.id.v_line);
        if (line != null) {
            line.setVisibility(showLine ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * A single unit flagged showCollegeClass == 1 is shown as the plain school-name row. Every
     * other list, including a null one, goes to the unit view together with the class map held at
     * that moment.
     */
    private void refreshUnitInfo() {
        List<UserUnitItem> units = viewModel.getUserUnits();
        HashMap<String, List<UserUnitClass>> classesMap = viewModel.getClassMapForUnits();
        if (units != null && units.size() == 1 && units.get(0).getShowCollegeClass() == 1) {
            schoolNameText.setText(units.get(0).getName());
            schoolInfoView.setVisibility(View.VISIBLE);
            unitView.setVisibility(View.GONE);
        } else {
            unitView.setUnits(units, classesMap);
        }
    }


    /**
     * Called from onCreateView, so every view field is set before onViewCreated starts loading.
     * Listener setup comes last because bindClickListeners and setupLongClickCopy dereference
     * views found above.
     */
    private void initViews(View root) {
        toolbar = root.findViewById(R.id.topBar);
        toolbar.setTitle(R.string.personal_info);
        toolbar.setOnActionClickListener(toolbarActionListener);

        avatarView = root.findViewById(R.id.ivAvatar);
        startImButton = root.findViewById(R.id.btnStartIM);
        sexImage = root.findViewById(R.id.ivSex);

        realNameText = root.findViewById(R.id.tvRealName);

        realNameInfoView = root.findViewById(R.id.infoRealName);
        setInfoRow(realNameInfoView, R.string.name_label, true);
        ((TextView) realNameInfoView.findViewById(R.id.tv_info)).setText("");

        schoolInfoView = root.findViewById(R.id.infoDept);
        setInfoRow(schoolInfoView, R.string.school_name_label, true);
        schoolNameText = schoolInfoView.findViewById(R.id.tv_info);

        unitView = root.findViewById(R.id.vUnit);
        unitView.setListener(unitListener);

        departmentInfoView = root.findViewById(R.id.infoDepartment);
        departmentText = departmentInfoView.findViewById(R.id.tv_info);
        TextView deptLabel = departmentInfoView.findViewById(R.id.tv_label);
        deptLabel.setText(R.string.department_label);

        phoneInfoView = root.findViewById(R.id.infoPhone);
        setInfoRow(phoneInfoView, R.string.phone_label, true);
        phoneText = phoneInfoView.findViewById(R.id.tv_info);
        // Marks the phone text as phone input.
        phoneText.setInputType(InputType.TYPE_CLASS_PHONE);

        emailInfoView = root.findViewById(R.id.infoEmail);
        setInfoRow(emailInfoView, R.string.email_label, true);
        emailText = emailInfoView.findViewById(R.id.tv_info);

        waitingView = root.findViewById(R.id.pbWaiting);
        loadingText = root.findViewById(R.id.tvLoading);
        reloadView = root.findViewById(R.id.viewReload);

        statisDataView = root.findViewById(R.id.statisDataView);
        // Requests empty-flower display, so the view still renders before flower data arrives.
        statisDataView.setShowEmptyFlower(true);

        bottomBtnLayout = root.findViewById(R.id.rlBottomBtn);
        layoutHisActives = root.findViewById(R.id.rlHisActives);
        labelAbout = layoutHisActives.findViewById(R.id.tv_label);

        hideHimLayout = root.findViewById(R.id.rlHideHim);
        hideHimSwitch = hideHimLayout.findViewById(R.id.cbHideHim);
        reportLayout = root.findViewById(R.id.rlReport);
        setInfoRow(reportLayout, R.string.topic_Report, false);
        commonButton = root.findViewById(R.id.btnCommon);
        // Starts with the mutual-follow style; updateButtons overwrites it once the follow state
        // is known.
        commonButton.setTextColor(getResources().getColor(R.color.account_gray));
        commonButton.setText(R.string.persioninfo_added_friend);
        commonButton.setBackgroundResource(R.drawable.bg_circle_border_ffcccccc);

        voiceChatButton = root.findViewById(R.id.btnVoiceChat);

        banButton = root.findViewById(R.id.btnBan);//冻结和解冻按钮

        remarkLayout = root.findViewById(R.id.rlRemark);
        remarkText = root.findViewById(R.id.tv_label);
        remarkLayout.findViewById(R.id.v_line).setVisibility(View.GONE);
        stateTag = root.findViewById(R.id.tvUserStateTag);//用户状态标签
        contentLayout = root.findViewById(R.id.rlContent);
        otherInfoLayout = root.findViewById(R.id.rlInfoOther);
        infoLayout = root.findViewById(R.id.InfoLayout);

        focusedTag = root.findViewById(R.id.tvFocusedTag);

        writeMailButton = root.findViewById(R.id.btnWriteMail);

        logoutTip = root.findViewById(R.id.rllogoutTip);//已注销

        certiTag = root.findViewById(R.id.tvCertiTag);//认证信息
        certiLayout = root.findViewById(R.id.llCertiTag);

        bindClickListeners();
        setupLongClickCopy();
    }

    /**
     * A profile counts as the current user when either the uid or the puid matches. equals is
     * called on the account's values, so both must be non-null.
     */
    private boolean isCurrentUser(UserProfile profile) {
        String uid = AccountManager.getInstance().getAccount().getUid();
        String puid = AccountManager.getInstance().getAccount().getPuid();
        return uid.equals(profile.getUid()) || puid.equals(profile.getPuid());
    }

    /**
     * The fragment is the lifecycle owner here, not the view. A non-success or non-1 response
     * changes nothing. A result 1 without a state body still re-renders with the previous flags
     * and pushes them to the view model.
     */
    private void observeAttention() {
        UserProfile profile = viewModel.getUserProfile();
        LiveData<Resource2<ResponseResult<AttentionState>>> liveData = viewModel.getAttentionState(profile.getUid(), profile.getPuid());
        liveData.observe(this, new Observer<Resource2<ResponseResult<AttentionState>>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult<AttentionState>> response) {
                if (response.isSuccess()) {
                    ResponseResult<AttentionState> result = response.data;
                    if (result != null && result.getResult() == 1) {
                        AttentionState state = result.getData();
                        if (state != null) {
                            isFollower = state.isFollower();
                            isFollowed = state.isFollowed();
                        }
                        updateButtons();
                        viewModel.updateAttention(getContext(), isFollower, isFollowed);
                        updateBottomLayout();
                    }
                }
            }
        });
    }

    /**
     * Guests get no flower data. isAdded guards against the callback arriving after the fragment
     * has left its activity. Only the first entry is used, both for the statistics view and as the
     * flower stored for the about page.
     */
    private void loadFlowers() {
        if (AccountManager.getInstance().isGuest()) {
            return;
        }
        Account account = AccountManager.getInstance().getAccount();

        flowerManager.observeUserFlowers(this, account.getPuid(), viewModel.getUserProfile().getPuid(), new FlowerManager.UserFlowerCallback() {
            @Override
            public void onSuccess(List<UserFlower> flowers) {
                if (!isAdded()) {
                    return;
                }
                if (flowers == null || flowers.isEmpty()) {
                    return;
                }
                UserFlowerData statis = flowers.get(0).getCount();
                // update statis data
                updateStatisView(statis);
                viewModel.setUserFlower(flowers.get(0));
                // Runs again because the flower view width changed and the name line may now need
                // to wrap.
                adjustInfoLayout();
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }

    /**
     * Hides the reload and share actions until the new profile binds, then covers the page with
     * the opaque overlay and starts the load. The reload button calls this too.
     */
    private void resetView() {
        reloadView.setVisibility(View.GONE);
        toolbar.getRightAction().setVisibility(View.GONE);
        setWaitingBackground(0xffffffff);
        viewModel.loadUserProfile(puid, uid);
    }

    private void openRemarkEditor() {
        UserProfile profile = viewModel.getUserProfile();
        String remark = viewModel.getUserRemark();
        UserUnitNavigator.openUserRemark(this, profile, remark, isFollower, REQUEST_REMARK);
    }

    /**
     * Opens the notice editor with the profile converted by the view model into person-selection
     * info.
     */
    private void openChat() {
        UserProfile profile = viewModel.getUserProfile();
        UserUnitNavigator.openNoticeEditor(this, viewModel.toSelPersonInfo(profile));
    }

    /**
     * With no picture, the toast wording depends on whether the profile is your own, and no viewer
     * opens.
     */
    private void onAvatarClick() {
        UserProfile profile = viewModel.getUserProfile();
        if (CommonUtils2.isBlank(profile.getPic())) {
            int tip = isCurrentUser(profile) ? R.string.msg_you_not_upload_pic : R.string.msg_ta_not_upload_pic;
            CxToast.makeText(activity, tip)
                    .show();
            return;
        }
        UserUnitNavigator.viewAvatar(getActivity(), profile);
    }

    /**
     * Only installed by updateTitle when the puid is non-empty, and the title there ends with
     * "(puid)", so indexOf finds it. The puid part is highlighted before the copy popup opens.
     * Returning false leaves the long press unconsumed.
     */
    private void setupTitleLongPress() {
        toolbar.getTitleView().setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                NBSActionInstrumentation.onLongClickEventEnter(v, this);
                String name = toolbar.getTitleView().getText().toString();
                SpannableStringBuilder style = new SpannableStringBuilder(name);
                String puid = viewModel.getUserProfile().getPuid();
                int start = name.indexOf(puid);
                style.setSpan(new BackgroundColorSpan(Color.parseColor("#ADCEC7")), start, start + puid.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                toolbar.getTitleView().setText(style);
                showTitleCopyPopupWindow();
                NBSActionInstrumentation.onLongClickEventExit();
                return false;
            }
        });
    }

    /**
     * Reads the class id and the parcelable "clazzData" from the arguments and has the view model
     * share that course before the chat opens.
     */
    private void enterChatCourse() {
        int clazzId = getArguments().getInt(CommonConstants.KEY_CLAZZ_ID);
        ChatCourseInfo info = getArguments().getParcelable("clazzData");
        viewModel.shareCourse(getContext(), clazzId, info);
    }

    /**
     * The profile's uid is used as the chat id. A blank uid sends nothing.
     */
    private void sendAttentionMessage() {
        String chatId = viewModel.getUserProfile().getUid();
        if (CommonUtils2.isBlank(chatId)) {
            return;
        }
        String attentionUserStr = getString(R.string.send_attention_chat_msg);
        ChatRecordManager.sendTextMessage(getActivity(), chatId, attentionUserStr);
    }

    /**
     * A not-banned user opens the freeze screen, whose result returns under REQUEST_FREEZE. Any
     * other sign_ban value sends an unfreeze request with status 0 directly.
     */
    private void onBanClick() {
        if (viewModel.getUserProfile().getSign_ban() == 0) {
            UserUnitNavigator.openFreezePerson(this, viewModel.getUserProfile(), REQUEST_FREEZE);
        } else {
            requestBanState(0);
        }
    }

    /**
     * Replaces the right action's text with the share icon and shows it again after resetView hid
     * it.
     */
    private void setupRightAction() {
        toolbar.getRightAction().setText("");
        toolbar.getRightAction().setCompoundDrawablesWithIntrinsicBounds(com.gartetor.R.drawable.group_shared, 0, 0, 0);
        toolbar.getRightAction().setVisibility(View.VISIBLE);
    }

    /**
     * Your own profile gets the "me" wording. Sex 0 and 1 get their own wordings, and any other
     * value keeps the default.
     */
    private void setAboutText(boolean isCurUser) {
        String aboutText = getString(R.string.something_xuexitong_abouthim);
        if (isCurUser) {
            aboutText = getString(R.string.something_xuexitong_aboutme);
        } else if (viewModel.getUserProfile().getSex() == 0) {
            aboutText = getString(R.string.something_xuexitong_abouther);
        } else if (viewModel.getUserProfile().getSex() == 1) {
            aboutText = getString(R.string.something_xuexitong_abouthis);
        }
        labelAbout.setText(aboutText);
    }

    /**
     * Name and department copy with their label as the toast prefix.
     */
    private void setupLongClickCopy() {
        realNameText.setOnLongClickListener(new CopyLongClickListener(R.string.name_label));
        departmentText.setOnLongClickListener(new CopyLongClickListener(R.string.department_label));
    }

    /**
     * A hidden flag of 1 or an empty value removes the row. Otherwise the value is shown and
     * copyable, and only other users' rows get the link color and this fragment as click listener,
     * so onClick can email or call.
     */
    private void bindInfoRow(int hideField, String value, View rowView, TextView textView, String copyTip, boolean isSelf, String linkColor) {
        if (hideField == 1) {
            rowView.setVisibility(View.GONE);
        } else if (CommonUtils2.isEmpty(value)) {
            rowView.setVisibility(View.GONE);
        } else {
            textView.setText(value);
            textView.setOnLongClickListener(new CopyLongClickListener(copyTip));
            if (!isSelf) {
                textView.setTextColor(Color.parseColor(linkColor));
                textView.setOnClickListener(this);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // Runs only when the profile has a uid or a puid. isFollower is inverted, the buttons
        // re-render and the topic list is told to refresh. A pending follow then sends the
        // attention message, and a deferred mail or voice action is replayed once both flags are
        // true.
        if (requestCode == REQUEST_FOLLOW) {
            UserProfile mUserProfile = viewModel.getUserProfile();
            boolean hasIds = !CommonUtils2.isBlank(mUserProfile.getUid())
                    || !CommonUtils2.isBlank(mUserProfile.getPuid());
            if (hasIds) {
                isFollower = !isFollower;
                updateButtons();
                attentionChanged = true;
                TopicManager.getInstance().notifyRefresh();
                if (isFollower && pendingFollow) {
                    sendAttentionMessage();
                    pendingFollow = false;
                }
                if (isFollower && isFollowed && pendingClickView != null) {
                    if (pendingClickView == writeMailButton) {
                        openChat();
                    } else if (pendingClickView == voiceChatButton) {
                        showVoiceChatDialog();
                    }
                    pendingClickView = null;
                }
            }
            return;
        } else if (requestCode == REQUEST_REMARK) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    UserProfile profile = viewModel.getUserProfile();
                    String remark = bundle.getString("remark");
                    String groupNames = viewModel.getGroupNames(profile);
                    viewModel.setUserRemark(remark);
                    if (!CommonUtils2.isBlank(groupNames) && !isFollower) {
                        requestFollow();
                    }
                    SpannableString label = viewModel.buildLabelText(getContext(), isFollower, remark, groupNames);
                    remarkText.setText(label);
                }
            }
            return;
        } else if (requestCode == REQUEST_PERSON_ABOUT) {
            if (data != null) {
                Bundle bundle = data.getBundleExtra("args");
                UserProfile shieldProfile = (UserProfile) bundle.getSerializable("userProfile");
                UserProfile profile = viewModel.getUserProfile();
                if (profile.getIsShield() != shieldProfile.getIsShield()) {
                    profile.setIsShield(shieldProfile.getIsShield());
                }
            }
            return;
        } else if (requestCode == REQUEST_FREEZE && data != null) {
            Bundle args = data.getBundleExtra("args");
            if (args.getBoolean("freezeResultu")) {
                viewModel.getUserProfile().setSign_ban(0);
            }
            toggleBanState();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The view model is scoped to this fragment and is created here, before onCreateView and
     * onViewCreated use it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        flowerManager = FlowerManager.getInstance();
        viewModel = new ViewModelProvider(this).get(UserViewModel.class);
    }

    /**
     * Repeated taps inside the throttle window are dropped. Every exit path calls onClickEventExit
     * to close the matching enter call.
     */
    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (CommonUtils2.isClickThrottled()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        if (v.equals(startImButton)) {
            handleStartIm();
        } else if (v.equals(emailText)) {
            String email = viewModel.getUserProfile().getEmail();
            if (CommonUtils2.isBlank(email)) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            UserUnitNavigator.sendEmail(getActivity(), email);
        } else if (v.equals(phoneText)) {
            showCallDialog();
        } else if (v.equals(reloadView)) {
            resetView();
        } else if (v.equals(avatarView)) {
            onAvatarClick();
        } else if (v.equals(layoutHisActives)) {//他的相关动态
            openAboutPage();
        } else if (v.equals(voiceChatButton)) {
            onVoiceChatClick();
        } else if (v.equals(banButton)) {
            onBanClick();
        } else if (v.equals(remarkLayout)) {//备注布局
            openRemarkEditor();
        } else if (v.equals(commonButton)) {
            onFollowButtonClick();
        } else if (v.equals(reportLayout)) {
            if (CommonUtils2.isBlank(viewModel.getUserProfile().getPuid())) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // The report screen takes the puid as an int, so Integer.parseInt needs a puid of
            // plain digits and throws otherwise.
            int puidInt = Integer.parseInt(viewModel.getUserProfile().getPuid());
            String extroInfo = getArguments().getString("extroInfo");
            UserUnitNavigator.openGroupReport(getActivity(), TYPE_USER, puidInt, extroInfo);
        } else if (v.equals(writeMailButton)) {
            onMailClick();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Only role 1 sees the ban button, styled by the current sign_ban; other roles and a missing
     * auth leave it as the layout defines it.
     */
    private void updateBanButtonForRole() {
        CurrentUserAuth auth = UserAuthManager.getInstance().getUserAuth();
        if (auth == null) {
            return;
        }
        int role = auth.getRole();
        if (role == 1) {
            int signBan = viewModel.getUserProfile().getSign_ban();
            if (signBan == 0) {
                banButton.setBackgroundResource(R.drawable.btn_red_color_bg);
                banButton.setText(R.string.account_freeze);
            } else if (signBan == 1) {
                banButton.setBackgroundResource(R.drawable.btn_gray_bg);
                banButton.setText(R.string.account_unfreeze);
            }
            banButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.login.ui.UserInfoFragment", container);
        // Inflated without a parent, so the layout's root parameters are not applied against the
        // container.
        View root = inflater.inflate(R.layout.user_detail_info, null);
        initViews(root);
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The host gets RESULT_OK unless a stored profile has both ids blank. When no profile was
        // stored, the result is still set.
        UserProfile mUserProfile = viewModel.getUserProfile();
        if (mUserProfile != null &&
                CommonUtils2.isBlank(mUserProfile.getUid()) &&
                CommonUtils2.isBlank(mUserProfile.getPuid())) {
            return;
        }
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.login.ui.UserInfoFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.login.ui.UserInfoFragment");
    }

    /**
     * Missing arguments or blank uid and puid finish the activity before any observer is
     * registered. Otherwise observers are registered first and the load starts through resetView.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();
        if (extras == null) {
            getActivity().finish();
            return;
        }
        uid = extras.getString("uid");
        puid = extras.getString("puid");
        showUnitMode = extras.getInt("showUnit");
        if (CommonUtils2.isBlank(uid) && CommonUtils2.isBlank(puid)) {
            CxToast.makeText(getActivity(), "")
                    .show();
            getActivity().finish();
            return;
        }
        observeViewModel();
        resetView();
    }

    private void updateRemark(boolean isShowRemark) {
        SpannableString text = viewModel.buildAttentionLabel(getContext(), isShowRemark, isFollower);
        remarkText.setText(text);
    }

    /**
     * Success with result 1 inverts the stored shield flag instead of copying shieldStatus.
     * Turning it on posts a UserPair event with both ids. A non-1 result reverts the switch to the
     * stored flag and shows the server's message. Errors only hide the overlay and show a toast.
     */
    private void requestShieldStatus(String puid, final int shieldStatus) {
        LiveData<Resource2<TMsg<String>>> liveData = viewModel.setPsuidsStatus(puid, shieldStatus + "");
        liveData.observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> response) {
                if (response.isLoading()) {
                    setWaitingBackground(0);
                    loadingText.setText("正在设置，请稍候");
                } else if (response.isSuccess()) {
                    waitingView.setVisibility(View.GONE);
                    TMsg<String> result = response.data;
                    UserProfile profile = viewModel.getUserProfile();
                    if (result == null) {
                        CxToast.makeText(activity, "")
                                .show();
                    } else if (result.getResult() == 1) {
                        profile.setIsShield((profile.getIsShield() != 1) ? 1 : 0);
                        if (profile.getIsShield() == 1) {
                            EventBus.getDefault().post(new UserPair(profile.getUid(), profile.getPuid()));
                        }
                    } else {
                        updateShieldSwitch(profile);
                        String message = result.getErrorMsg();
                        if (CommonUtils2.isBlank(message)) {
                            message = "";
                        }
                        CxToast.makeText(activity, message)
                                .show();
                    }
                } else if (response.isError()) {
                    waitingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), ErrorMessages.getMessage(response.throwable))
                            .show();
                }
            }
        });
    }

    /**
     * Success with result 1 flips sign_ban between 0 and 1 and restyles the button the same way as
     * toggleBanState, then shows the server's message. Any other result leaves the state as it was
     * and shows the error text.
     */
    private void requestBanState(int status) {
        final UserProfile profile = viewModel.getUserProfile();
        LiveData<Resource2<ResponseResult>> liveData = viewModel.setBanState(profile.getPuid(), status + "");
        liveData.observe(this, new Observer<Resource2<ResponseResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<ResponseResult> response) {
                if (response.isLoading()) {
                    setWaitingBackground(0);
                } else if (response.isSuccess()) {
                    waitingView.setVisibility(View.GONE);
                    ResponseResult result = response.data;
                    String message;
                    if (result == null) {
                        message = ErrorMessages.getMessage(new ApiDataEmptyException());
                    } else if (result.getResult() == 1) {
                        message = result.getMsg();
                        if (profile.getSign_ban() == 0) {
                            banButton.setBackgroundResource(R.drawable.btn_gray_bg);
                            banButton.setText(R.string.account_unfreeze);
                            profile.setSign_ban(1);
                            if (CommonUtils2.isBlank(message)) {
                                message = "";
                            }
                        } else if (profile.getSign_ban() == 1) {
                            banButton.setBackgroundResource(com.gartetor.R.drawable.btn_red_bg);
                            banButton.setText(R.string.account_freeze);
                            profile.setSign_ban(0);
                            if (CommonUtils2.isBlank(message)) {
                                message = "";
                            }
                        }
                    } else {
                        message = result.getErrorMsg();
                        if (CommonUtils2.isBlank(message)) {
                            message = "";
                        }
                    }
                    CxToast.makeText(activity, message)
                            .show();
                } else if (response.isError()) {
                    waitingView.setVisibility(View.GONE);
                    CxToast.makeText(getContext(), ErrorMessages.getMessage(response.throwable))
                            .show();
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The profile is stored in the view model first because every later step reads it from there.
     * Status -1 shows the notice that the account is gone and stops before any binding or query.
     * Flowers load only for uncertified profiles, and the follow state is queried only for other
     * users.
     */
    private void onProfileLoaded(UserProfile profile) {
        if (profile == null) {
            return;
        }
        viewModel.updateProfile(profile);
        if (profile.getStatus() == -1) {
            logoutTip.setVisibility(View.VISIBLE);
            return;
        }
        if (CommonUtils2.isBlank(profile.getCertification())) {
            loadFlowers();
        }
        if (!isCurrentUser(profile)) {
            observeAttention();
        }
        updateSchoolRow(profile);
        bindProfile();
    }

    /**
     * The positive button runs handleFollowClick with the button that started the flow, so the
     * deferred action can be replayed from onActivityResult.
     */
    private void showFollowConfirm(int messageResId, int positiveBtnResId, final View view) {
        Context context = getActivity();
        CustomerDialog customerDialog = new CustomerDialog(context);
        customerDialog.addMessage(messageResId);
        customerDialog.setPositiveButton(positiveBtnResId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handleFollowClick(view);
            }
        }).setNegativeButton(R.string.comment_cancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        customerDialog.show();
    }

    /**
     * With MUTUAL_FOLLOW_ONLY enabled, the bottom buttons show only when both follow flags are
     * true; otherwise they always show.
     */
    private void updateBottomLayout() {
        if (AppConfig.MUTUAL_FOLLOW_ONLY) {
            if (isFollower && isFollowed) {
                bottomBtnLayout.setVisibility(View.VISIBLE);
            } else {
                bottomBtnLayout.setVisibility(View.GONE);
            }
        } else {
            bottomBtnLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The popup is focusable and closes on outside touch. Closing it resets the title to its plain
     * string, which removes the highlight. Tapping the popup copies the puid and closes it. It is
     * placed at x equal to its own measured width and at y equal to the title's screen top plus
     * its height minus 10.
     */
    private void showTitleCopyPopupWindow() {
        RelativeLayout contentView = new RelativeLayout(getContext());
        TextView copyText = new TextView(getContext());
        copyText.setPadding(10, 5, 10, 5);
        copyText.setTextColor(0xffffffff);
        copyText.setText("");
        contentView.addView(copyText, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        contentView.setBackgroundResource(R.drawable.bg_view_selection_toolbar2_top);
        PopupWindow popup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(android.R.color.transparent)));
        popup.setOutsideTouchable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                String name = toolbar.getTitleView().getText().toString();
                toolbar.getTitleView().setText(name);
            }
        });
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NBSActionInstrumentation.onClickEventEnter(v);
                String puid = viewModel.getUserProfile().getPuid();
                ClipboardHelper clipboardHelper = ClipboardHelper.create(activity);
                clipboardHelper.setPrimaryClip(ClipData.newPlainText(null, puid));
                popup.dismiss();
                NBSActionInstrumentation.onClickEventExit();
            }
        });
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int[] loc = new int[2];
        toolbar.getTitleView().getLocationOnScreen(loc);
        int x = popupWidth;
        int y = loc[1] + popupHeight - 10;
        popup.showAtLocation(toolbar.getTitleView(), Gravity.TOP, x, y);
    }

    /**
     * Manager roles or debug builds append the puid to the title and enable the long-press copy. A
     * missing profile or an empty puid keeps the plain title.
     */
    private void updateTitle() {
        if (isManagerRole() || AppInfo2.isDebug()) {
            String puid = "";
            if (viewModel.getUserProfile() != null) {
                puid = viewModel.getUserProfile().getPuid();
            }
            if (!TextUtils.isEmpty(puid)) {
                toolbar.setTitle(getString(R.string.personal_info) + "(" + puid + ")");
                setupTitleLongPress();
            }
        }
    }

    /**
     * OK sends the requested status. Cancel puts the switch back to the stored shield flag.
     * Touching outside cannot close the dialog, so one of the two always runs.
     */
    private void showHideHimConfirm(final int status) {
        CustomerDialog dialog = new CustomerDialog(activity);
        dialog.addMessage(R.string.personinfo_tip_hideHim);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestShieldStatus(viewModel.getUserProfile().getPuid(), status);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                updateShieldSwitch(viewModel.getUserProfile());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * A blank uid shows a toast instead of the dialog. OK starts the call with the uid read at
     * click time.
     */
    private void showVoiceChatDialog() {
        if (!CommonUtils2.isBlank(viewModel.getUserProfile().getUid())) {
            CustomerDialog customerDialog = new CustomerDialog(getContext());
            customerDialog.addMessage("您正尝试与对方语音聊天， 确定继续？");
            customerDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VoiceCallUtils.startVoiceCall(activity, viewModel.getUserProfile().getUid(), null);
                }
            });
            customerDialog.setNegativeButton(android.R.string.cancel, null);
            customerDialog.show();
        } else {
            CxToast.makeText(activity, R.string.persioninfo_uid_null)
                    .show();
        }
    }
}
