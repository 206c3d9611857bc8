/*
 * Android fragment that shows per-contact settings: the remark, freezing the account (only for
 * users whose role is 1), blacklisting, special care and reporting. All state lives in a
 * PersonalInfoViewModel shared at activity scope; its profile, remark and attention LiveData drive
 * the refresh methods that set labels and switches. Each switch toggle starts a view-model request
 * whose observer either updates the profile LiveData or shows a toast and restores the switch. The
 * refresh methods detach the shared checked listener before calling setChecked, so setting a
 * switch from code does not send a new request. Views are bound in onViewCreated and observers and
 * loads start in onActivityCreated; results from the remark and freeze screens arrive through
 * onActivityResult.
 */
package com.elnoren.study.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.contacts.ContactPersonDao;
import app.error.ErrorMessages;
import app.net2.Resource2;
import app.util4.CommonUtils2;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.dao.care.SpecialCareInfo;
import com.elnoren.library.network.ApiDataEmptyException;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.UserProfile;
import com.elnoren.mobile.login.model.AttentionState;
import com.elnoren.mobile.login.ui.UserUnitNavigator;
import com.elnoren.mobile.main.Model.CurrentUserAuth;
import com.elnoren.mobile.main.branch.model.ResponseResult;
import com.elnoren.mobile.main.ui.UserAuthManager;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.contacts.ContactManager;
import com.elnoren.study.contacts.ContactPersonInfo;
import com.elnoren.study.contacts.bean.ResponseCareUserBean;
import com.gartetor.to.TData;
import com.gartetor.to.TMsg;
import com.gartetor.widget.SwipeBackLayout;
import com.kyleduo.switchbutton.SwitchButton;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import insets.InsetsProvider;

import java.util.Objects;

@NBSInstrumented
@SuppressWarnings("ConstantConditions")
public class PersonalInfoSettingsFragment extends BaseFragment {

    public static final String TAG = "PersonalInfoSettingsFragment";
    public static final String TYPE_USER = "user";

    /**
     * Request codes passed to the remark and freeze screens and matched again in onActivityResult,
     * so the two values must stay distinct.
     */
    public static final int REQUEST_REMARK = 65264;
    public static final int REQUEST_FREEZE = 65265;

    /**
     * Base paddings captured once in setupInsets before any inset is applied. applyWindowInsets
     * adds to these values, not to the current padding, so repeated inset emissions do not pile
     * up: a toolbar top of 8 with a 24 inset gives 32, and a later 30 inset gives 38, not 62.
     */
    public int topPadding;
    public int bottomPadding;

    public CToolbar toolbar;

    public CardView remarkCard;
    public TextView remarkLabel;
    public TextView remarkText;

    public CardView frozenAccountCard;
    public SwitchButton frozenSwitch;
    public ProgressBar frozenProgress;

    public CardView blacklistCard;
    public SwitchButton blacklistSwitch;
    public ProgressBar blacklistProgress;

    public SwitchButton careSwitch;
    public ProgressBar careProgress;

    public CardView reportCard;

    public PersonalInfoViewModel viewModel;

    public NBSTraceUnit traceUnit;

    /**
     * Only the left toolbar action is handled, and it acts as back; any other action is ignored.
     */
    public CToolbar.OnActionClickListener toolbarActionListener = (toolbar, actionView) -> {
        if (actionView == toolbar.getLeftAction()) {
            getActivity().onBackPressed();
        }
    };

    /**
     * Throttled clicks return early, but onClickEventExit is still called on that path, so every
     * enter hook is paired with an exit.
     */
    public View.OnClickListener clickListener = v -> {
        NBSActionInstrumentation.onClickEventEnter(v);
        if (CommonUtils2.isClickThrottled()) {
            NBSActionInstrumentation.onClickEventExit();
            return;
        }
        int id = v.getId();
        if (id == R.id.settings_remark) {
            editRemark();
        } else if (id == R.id.settings_report) {
            openUserDetail();
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    /**
     * Shared by all three switches, and it also fires on programmatic setChecked, which is why the
     * refresh methods detach it first. The frozen branch ignores isChecked and lets
     * toggleFrozenAccount decide from the profile's current sign_ban.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        if (buttonView == frozenSwitch) {
            toggleFrozenAccount();
        } else if (buttonView == blacklistSwitch) {
            setBlacklisted(isChecked);
        } else if (buttonView == careSwitch) {
            setCareStatus(isChecked);
        }
    };

    public static PersonalInfoSettingsFragment newInstance() {
        return new PersonalInfoSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so the same instance and its LiveData are shared with the
        // activity's other fragments and survive recreation of this fragment.
        viewModel = new ViewModelProvider(requireActivity()).get(PersonalInfoViewModel.class);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.study.mine.PersonalInfoSettingsFragment", container);
        View contentContainer = inflater.inflate(R.layout.fragment_personal_info_settings, container, false);

        // The inflated layout is wrapped in a transparent SwipeBackLayout, and a completed swipe
        // is handled the same way as pressing back.
        SwipeBackLayout swipeBackLayout = new SwipeBackLayout(getContext());
        swipeBackLayout.makeTransparent();
        swipeBackLayout.setOnSwipeBackListener(new SwipeBackLayout.OnSwipeBackListener() {
            @Override
            public void onSwipeBack() {
                getActivity().onBackPressed();
            }
        });
        View view = swipeBackLayout.wrapInLayout(contentContainer);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.study.mine.PersonalInfoSettingsFragment");
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setOnActionClickListener(toolbarActionListener);
        toolbar.setTitle(R.string.personal_info_settings);

        remarkCard = view.findViewById(R.id.settings_remark);
        remarkCard.setOnClickListener(clickListener);

        remarkLabel = view.findViewById(R.id.tv_label_remark);
        remarkText = view.findViewById(R.id.tv_remark);

        frozenAccountCard = view.findViewById(R.id.settings_frozen_account);
        // Hidden until refreshFrozenAccountState confirms that the current user's role is 1.
        frozenAccountCard.setVisibility(View.GONE);
        frozenSwitch = view.findViewById(R.id.sb_frozen_account);
        frozenSwitch.setOnCheckedChangeListener(checkedChangeListener);
        frozenProgress = view.findViewById(R.id.pb_loading_frozen_account);
        frozenProgress.setVisibility(View.GONE);

        blacklistCard = view.findViewById(R.id.settings_add_to_blacklist);
        blacklistSwitch = view.findViewById(R.id.sb_add_to_blacklist);
        blacklistSwitch.setOnCheckedChangeListener(checkedChangeListener);
        blacklistProgress = view.findViewById(R.id.pb_loading_add_blacklist);
        blacklistProgress.setVisibility(View.GONE);

        careSwitch = view.findViewById(R.id.sb_care);
        careSwitch.setOnCheckedChangeListener(checkedChangeListener);
        careProgress = view.findViewById(R.id.pb_loading_care);
        careProgress.setVisibility(View.GONE);

        reportCard = view.findViewById(R.id.settings_report);
        reportCard.setOnClickListener(clickListener);

        // Sets the label once from the current attention state; after that the attention observer
        // below keeps it in step.
        refreshRemarkLabel();

        // LiveData Observing
        viewModel.getAttentionLive().observe(getViewLifecycleOwner(), this::onAttentionStateChanged);
    }

    private void onAttentionStateChanged(AttentionState state) {
        refreshRemarkLabel();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Needs getView() and the bound toolbar, so it must run after onViewCreated.
        setupInsets();

        // LiveData Observing
        observeUserProfile();
        // Both observers are registered before loadRemark and the refresh calls, so the values
        // those calls produce reach refreshRemarkText and the profile-driven refreshes.
        observeRemark();

        viewModel.loadRemark();
        refreshFrozenAccountState();
        refreshBlacklistSwitch();
        // Starts the server check of the care state and keeps the care switch's listener detached
        // until that check answers.
        observeCareState();
    }

    public final void setupInsets() {
        // The light status bar flag is OR-ed into the existing flags, so the other system UI flags
        // are kept.
        getView().setSystemUiVisibility(getView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        topPadding = toolbar.getPaddingTop();
        bottomPadding = getView().getPaddingBottom();

        if (getActivity() instanceof InsetsProvider) {
            ((InsetsProvider) getActivity()).getWindowInsets().observe(this, new Observer<InsetsProvider.Insets2>() {
                @Override
                public void onChanged(@Nullable InsetsProvider.Insets2 insets) {
                    applyWindowInsets(insets);
                }
            });
        }
    }

    /**
     * Only the toolbar's top and the root view's bottom change; the other sides keep whatever
     * padding they already have.
     */
    public final void applyWindowInsets(InsetsProvider.Insets2 insets) {
        toolbar.setPadding(
                toolbar.getPaddingLeft(),
                topPadding + insets.windowInsets.top,
                toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());
        getView().setPadding(
                getView().getPaddingLeft(),
                getView().getPaddingTop(),
                getView().getPaddingRight(),
                bottomPadding + insets.windowInsets.bottom);
    }

    public final void observeUserProfile() {
        viewModel.getProfileLive().observe(getViewLifecycleOwner(), new Observer<UserProfile>() {
            @Override
            public void onChanged(@Nullable UserProfile personalInfo) {
                // Guards against profile updates delivered while the fragment is not attached to
                // its activity.
                if (!isAdded()) {
                    return;
                }
                // loadRemark is requested again here only when the view model has no remark
                // LiveData at all.
                if (viewModel.getRemarkLive() == null) {
                    viewModel.loadRemark();
                }
                // Any profile change, including the ones set after a freeze or blacklist request,
                // rebuilds both switches. This also re-enables them and hides their spinners.
                refreshFrozenAccountState();
                refreshBlacklistSwitch();
            }
        });
    }

    public final void observeRemark() {
        viewModel.getRemarkLive().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String remark) {
                refreshRemarkText();
            }
        });
    }

    public final void observeCareState() {
        // The listener is detached here and attached again only in finishLoading, so the user
        // cannot start setCareStatus until the check returns success or error.
        careSwitch.setOnCheckedChangeListener(null);
        careSwitch.setEnabled(true);
        viewModel.checkCareStatus().observe(getViewLifecycleOwner(), new Observer<Resource2<TData<ResponseCareUserBean>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<ResponseCareUserBean>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    LogFacade.createWriter().log("setCare onChanged...");
                    TData<ResponseCareUserBean> result = apiResponse.data;
                    // Only a result of 1 with a non-null fans value updates anything. Fans equal
                    // to "1" checks the switch; any other value unchecks it.
                    if (result != null && result.getResult() == 1) {
                        ResponseCareUserBean data = result.getData();

                        if (data != null && data.getFans() != null) {
                            // The local care list is updated off the main thread because it may
                            // query the contact database. If the target uid is empty, it is looked
                            // up by puid and stored back in the view model, or set to "" when no
                            // contact is found.
                            new Thread(new Runnable() {
                                public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                                @Override
                                public void run() {
                                    NBSRunnableInstrumentation.preRunMethod(this);
                                    SpecialCareInfo specialCareInfo = new SpecialCareInfo();
                                    if (TextUtils.isEmpty(viewModel.getTargetUid())) {
                                        ContactPersonInfo personInfo = ContactPersonDao.getInstance(getContext()).getPersonByPuid(viewModel.getTargetPuid());
                                        viewModel.setTargetUid(personInfo == null ? "" : personInfo.getUid());
                                    }
                                    specialCareInfo.setFtuid(viewModel.getTargetUid());
                                    specialCareInfo.setTuid(AccountManager.getInstance().getAccount().getUid());
                                    LogFacade.createWriter().logger().i(TAG, TextUtils.equals(data.getFans(), "1") + "setCare =" + viewModel.getTargetUid());
                                    ContactManager.getInstance(getContext()).addOrDeleteCare(TextUtils.equals(data.getFans(), "1"), specialCareInfo);
                                    NBSRunnableInstrumentation.sufRunMethod(this);
                                }
                            }).start();
                            LogFacade.createWriter().logger().log("setCare onChanged = " + data.getFans());
                            careSwitch.setChecked(TextUtils.equals(data.getFans(), "1") ? true : false);
                        }
                    }
                    // Called on every success, even when the result is not 1, so the listener is
                    // restored and the spinner hidden whatever the server returned.
                    finishLoading();
                }

                if (apiResponse.isError()) {
                    finishLoading();
                }
            }

            public final void finishLoading() {
                careSwitch.setOnCheckedChangeListener(checkedChangeListener);
                careProgress.setVisibility(View.GONE);
            }
        });
    }

    /**
     * The text is updated only when it differs from the LiveData value. When the view was empty
     * before, the text fades in from alpha 0 to 1 over the platform's medium animation time;
     * replacing an existing remark does not animate.
     */
    public final void refreshRemarkText() {
        String remark = viewModel.getRemarkLive().getValue();
        if (!Objects.equals(remarkText.getText().toString(), remark)) {
            if (remarkText.getText().length() == 0) {
                remarkText.setAlpha(0);
                remarkText.animate().alpha(1).setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime)).start();
            }
            remarkText.setText(remark);
        }
    }

    public final void refreshRemarkLabel() {
        AttentionState attentionState = viewModel.getAttentionLive().getValue();
        // A missing attention state counts as not followed, which picks the second remark label.
        boolean isFollowed = attentionState != null && attentionState.isFollower();
        if (isFollowed) {
            remarkLabel.setText(R.string.personal_info_settings_remark);
        } else {
            remarkLabel.setText(R.string.personal_info_settings_remark2);
        }
    }

    /**
     * The card is shown only for a user whose role is 1, and in that case the profile LiveData
     * must already hold a value, because getSign_ban is read from it directly.
     */
    public final void refreshFrozenAccountState() {
        CurrentUserAuth userAuth = UserAuthManager.getInstance().getUserAuth();
        boolean visible =
                userAuth != null && userAuth.getRole() == 1;
        if (visible) {
            UserProfile userProfile = viewModel.getProfileLive().getValue();
            // A sign_ban of 1 checks the switch; the listener is off while the state is set, so
            // this does not start a freeze or unfreeze.
            boolean isFrozen = userProfile.getSign_ban() == 1;
            frozenSwitch.setEnabled(true);
            frozenSwitch.setOnCheckedChangeListener(null);
            frozenSwitch.setChecked(isFrozen);
            frozenSwitch.setOnCheckedChangeListener(checkedChangeListener);
            frozenProgress.setVisibility(View.GONE);
            frozenAccountCard.setVisibility(View.VISIBLE);

        } else {
            frozenAccountCard.setVisibility(View.GONE);
        }
    }

    /**
     * A null profile leaves the switch unchecked; otherwise it is checked when isShield is 1.
     */
    public final void refreshBlacklistSwitch() {
        UserProfile profile = viewModel.getProfileLive().getValue();
        blacklistSwitch.setOnCheckedChangeListener(null);
        blacklistSwitch.setEnabled(true);
        blacklistSwitch.setChecked(profile != null ? profile.getIsShield() == 1 : false);
        blacklistSwitch.setOnCheckedChangeListener(checkedChangeListener);
        blacklistProgress.setVisibility(View.GONE);
    }

    /**
     * The report screen opens only when the profile's puid parses to a non-zero int. A missing
     * profile or a value such as "abc" throws, leaving uid at 0, and nothing happens.
     */
    public final void openUserDetail() {
        int uid = 0;
        try {
            uid = Integer.parseInt(viewModel.getProfileLive().getValue().getPuid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (uid == 0) {
            return;
        }

        // extroInfo is an optional fragment argument passed through to the report screen
        // unchanged, or null when there are no arguments.
        String extroInfo = null;
        Bundle arguments = getArguments();
        if (arguments != null) {
            extroInfo = arguments.getString("extroInfo");
        }
        UserUnitNavigator.openGroupReport(getActivity(), TYPE_USER, uid, extroInfo);
    }

    /**
     * Opens the remark editor with the profile, the current remark and the follow flag; the edited
     * remark comes back in onActivityResult under REQUEST_REMARK.
     */
    public final void editRemark() {
        UserProfile profile = viewModel.getProfileLive().getValue();
        AttentionState attentionState = viewModel.getAttentionLive().getValue();
        boolean attentioned = (attentionState == null ? false : attentionState.isFollower());
        UserUnitNavigator.openUserRemark(this, profile, viewModel.getRemarkLive().getValue(), attentioned, REQUEST_REMARK);
    }

    /**
     * The switch is disabled and the spinner shown before either branch. Unfreezing calls the
     * server directly, while freezing opens a separate screen. Both branches end in a profile
     * change or refreshFrozenAccountState, which re-enables the switch.
     */
    public final void toggleFrozenAccount() {
        frozenSwitch.setEnabled(false);
        frozenProgress.setVisibility(View.VISIBLE);

        UserProfile value = viewModel.getProfileLive().getValue();
        if (value.getSign_ban() == 1) {
            viewModel.updateSignBan(0).observe(this, new Observer<Resource2<ResponseResult<String>>>() {
                @Override
                public void onChanged(@Nullable Resource2<ResponseResult<String>> apiResponse) {
                    if (apiResponse.isSuccess()) {
                        ResponseResult<String> result = apiResponse.data;
                        if (result != null && result.getResult() == 1) {
                            UserProfile value = viewModel.getProfileLive().getValue();
                            // The same profile object is changed and set back on the LiveData, so
                            // observeUserProfile runs refreshFrozenAccountState and shows the
                            // unfrozen state.
                            value.setSign_ban(0);
                            viewModel.getProfileLive().setValue(value);

                        } else {
                            // Uses the server's error text when a result exists, or the generic
                            // empty-data message when the response body is null.
                            String errorMessage;
                            errorMessage = (result != null
                                    ? result.getErrorMsg()
                                    : ErrorMessages.getMessage(new ApiDataEmptyException()));
                            showError(errorMessage);
                        }

                    } else if (apiResponse.isError()) {
                        String errorMessage = ErrorMessages.getMessage(apiResponse.throwable);
                        showError(errorMessage);
                    }
                }

                // After the toast, the switch is rebuilt from the unchanged profile, which undoes
                // the user's toggle.
                public final void showError(String errorMessage) {
                    CxToast.makeText(getContext(), errorMessage).show();
                    refreshFrozenAccountState();
                }
            });

        } else {
            UserUnitNavigator.openFreezePerson(this, value, REQUEST_FREEZE);
        }
    }

    /**
     * blocked maps to status 1 and unblocked to 0, and the same value is written into isShield on
     * success.
     */
    public final void setBlacklisted(final boolean blocked) {
        blacklistSwitch.setEnabled(false);
        blacklistProgress.setVisibility(View.VISIBLE);
        viewModel.updateStatus(blocked ? 1 : 0).observe(this, new Observer<Resource2<TMsg<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TMsg<String>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    TMsg<String> result = apiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        UserProfile profile = viewModel.getProfileLive().getValue();
                        profile.setIsShield(blocked ? 1 : 0);
                        // postValue delivers the change to observeUserProfile asynchronously, and
                        // that observer's refreshBlacklistSwitch re-enables the switch.
                        viewModel.getProfileLive().postValue(profile);
                    } else {
                        String errorMessage;
                        errorMessage = (result != null
                                ? result.getErrorMsg()
                                : ErrorMessages.getMessage(new ApiDataEmptyException()));
                        showError(errorMessage);
                    }

                } else if (apiResponse.isError()) {
                    String errorMessage = ErrorMessages.getMessage(apiResponse.throwable);
                    showError(errorMessage);
                }
            }

            // Restores the switch from the profile, so a failed request undoes the toggle.
            public final void showError(String errorMessage) {
                CxToast.makeText(getContext(), errorMessage).show();
                refreshBlacklistSwitch();
            }
        });
    }

    /**
     * care maps to request value 1 (add) and uncare to 2 (remove).
     */
    public final void setCareStatus(final boolean care) {
        careSwitch.setEnabled(false);
        careProgress.setVisibility(View.VISIBLE);
        if (viewModel == null) return;
        viewModel.addOrRemoveCare(care ? 1 : 2).observe(this, new Observer<Resource2<TData<String>>>() {
            @Override
            public void onChanged(@Nullable Resource2<TData<String>> apiResponse) {
                if (apiResponse.isSuccess()) {
                    TData<String> result = apiResponse.data;
                    if (result != null && result.getResult() == 1) {
                        // After server success, the local care list is updated on a background
                        // thread, the same way as in observeCareState, resolving the target uid by
                        // puid when it is empty.
                        new Thread(new Runnable() {
                            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                            @Override
                            public void run() {
                                NBSRunnableInstrumentation.preRunMethod(this);
                                SpecialCareInfo specialCareInfo = new SpecialCareInfo();
                                if (TextUtils.isEmpty(viewModel.getTargetUid())) {
                                    ContactPersonInfo personInfo = ContactPersonDao.getInstance(getContext()).getPersonByPuid(viewModel.getTargetPuid());
                                    viewModel.setTargetUid(personInfo == null ? "" : personInfo.getUid());
                                }
                                specialCareInfo.setFtuid(viewModel.getTargetUid());
                                specialCareInfo.setTuid(AccountManager.getInstance().getAccount().getUid());
                                LogFacade.createWriter().logger().i(TAG, care + "= addOrRemoveToCareList =" + viewModel.getTargetUid());
                                ContactManager.getInstance(getContext()).addOrDeleteCare(care, specialCareInfo);
                                NBSRunnableInstrumentation.sufRunMethod(this);
                            }
                        }).start();
                        // Success also goes through showError, and the empty message suppresses
                        // the toast, so this call only stops loading and leaves the switch where
                        // the user put it.
                        showError("");
                    } else {
                        String errorMessage;
                        errorMessage = (result != null
                                ? result.getErrorMsg()
                                : ErrorMessages.getMessage(new ApiDataEmptyException()));
                        showError(errorMessage);
                    }
                } else if (apiResponse.isError()) {
                    String errorMessage = ErrorMessages.getMessage(apiResponse.throwable);
                    showError(errorMessage);
                }
            }

            // Unlike the blacklist and freeze handlers, this one does not revert the switch on
            // failure; it only shows the message and re-enables the switch.
            public final void showError(String errorMessage) {
                if (!TextUtils.isEmpty(errorMessage)) {
                    CxToast.makeText(getContext(), errorMessage).show();
                }
                careProgress.setVisibility(View.GONE);
                careSwitch.setEnabled(true);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The edited remark is read from the "args" bundle extra under "remark" and posted to the
        // remark LiveData, whose observer updates the text. A cancel or a missing bundle leaves
        // the remark unchanged.
        if (requestCode == REQUEST_REMARK) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                if (bundle != null) {
                    String remark = bundle.getString("remark");
                    viewModel.getRemarkLive().postValue(remark);
                }
            }

        } else if (requestCode == REQUEST_FREEZE) {
            // The freeze screen reports through the "freezeResultu" flag in the "args" bundle.
            // True marks the profile frozen and lets the profile observer refresh the switch;
            // false, a cancel or missing data reverts the switch through
            // refreshFrozenAccountState.
            boolean freezeResult = resultCode == Activity.RESULT_OK;
            if (freezeResult && data != null) {
                Bundle bundle = data.getBundleExtra("args");
                freezeResult = bundle.getBoolean("freezeResultu");

                if (freezeResult) {
                    UserProfile value = viewModel.getProfileLive().getValue();
                    value.setSign_ban(1);
                    viewModel.getProfileLive().setValue(value);
                } else {
                    refreshFrozenAccountState();
                }
            } else {
                refreshFrozenAccountState();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each lifecycle override below only wraps the superclass call with the tracing library's
        // fragment session hooks.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, this.getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.study.mine.PersonalInfoSettingsFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.study.mine.PersonalInfoSettingsFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.study.mine.PersonalInfoSettingsFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.study.mine.PersonalInfoSettingsFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }
}
