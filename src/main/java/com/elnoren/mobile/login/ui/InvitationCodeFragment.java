/*
 * Runs the invitation-code entry screen: the user types a code, or taps a recently used code shown
 * as a chip, and the code is sent to InviteCodeManager for activation. Setup happens in a fixed
 * order. onCreate reads the arguments, onViewCreated binds the views and click listeners, and
 * onActivityCreated calls setupInput, which adds filters, watchers and LiveData observers on
 * InviteCodeCache. Each validation first records the code as recent and then observes the
 * activation result. Its result and error codes decide whether to open a follow-up screen, update
 * accounts, return a result to the host activity or finish it.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.net2.Resource2;
import app.util4.ErrorUtils;

import com.elnoren.android.app.BaseFragment;
import com.elnoren.android.util.DimensionUtils;
import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.AppLifecycleManager;
import com.elnoren.library.helper.KeyboardUtils;
import com.elnoren.library.widget.CToolbar;
import com.elnoren.mobile.R;
import com.elnoren.mobile.login.ValidInvitationCodeResult;
import com.elnoren.mobile.login.ValidateCodeParams;
import com.elnoren.mobile.login.model.InviteHistory;
import com.elnoren.mobile.login.persistence.InviteCodeCache;
import com.elnoren.mobile.login.util.AppInitializer;
import com.elnoren.mobile.main.QrCodeScanHandler;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResultData;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.contacts.ContactManager;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@NBSInstrumented
public class InvitationCodeFragment extends BaseFragment implements View.OnClickListener, CToolbar.OnActionClickListener, KeyboardUtils.KeyboardListener {
    /**
     * Value of the fromWhere argument that makes the toolbar's left action visible in setupInput;
     * any other value hides it.
     */
    public static final String homeUpdateFlag = "home_update";
    public CToolbar toolbar;
    public EditText codeInput;
    public ImageView clearIcon;
    public Button validButton;
    public View loadingView;
    public View recentLayout;
    public ImageView deleteRecentIcon;
    public InviteWordWrapView wordWrapView;

    /**
     * Set from the fromWhere argument in onCreate, where it becomes null if the bundle lacks the
     * key; the StringUtils3.isEmpty checks before it is compared or forwarded cover that case.
     */
    public String fromWhere = "";
    /**
     * Stays -1 when no arguments bundle is supplied, otherwise it is read in onCreate. It is
     * forwarded to activateInviteCode and to the screens this fragment starts.
     */
    public int accountType = -1;
    /**
     * Passed unchanged to activateInviteCode; 0 when no arguments bundle is supplied.
     */
    public int mustBindHome;
    public NBSTraceUnit _nbs_trace;
    /**
     * Shows the clear icon only while the input holds text, so it also reacts to programmatic
     * setText calls from fillCode, fillAndValidate and the clear action.
     */
    public final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.length() > 0) {
                clearIcon.setVisibility(View.VISIBLE);
            } else {
                clearIcon.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Rejects the whole insertion when any character of the source text matches emojiPattern,
     * showing a toast. Returning an empty string drops the insertion, while null keeps it as
     * typed.
     */
    public final InputFilter emojiFilter = new InputFilter() {
        public final Pattern emojiPattern = Pattern.compile(
                "[\uD83C\uDC00-\uD83C\uDFFF]|[\uD83D\uDC00-\uD83D\uDFFF]|[\uD83E\uDD00-\uD83E\uDFFF]|[\u2600-\u27FF]",
                Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            Matcher emojiMatcher = emojiPattern.matcher(source);
            if (emojiMatcher.find()) {
                CxToast.makeText(AppLifecycleManager.getInstance().getApplication(),
                       R.string.string_home_invite_record_not_support_emoji).show();
                return "";
            }
            return null;
        }
    };



    /**
     * Must run after onViewCreated has bound every view field, which is why onActivityCreated
     * calls it. setFilters replaces any filters declared in the layout with the single emoji
     * filter.
     */
    public final void setupInput() {
        toolbar.getBottomLine().setVisibility(View.GONE);
        if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals(homeUpdateFlag)) {
            toolbar.getLeftAction().setVisibility(View.VISIBLE);
        } else {
            toolbar.getLeftAction().setVisibility(View.GONE);
        }

        codeInput.requestFocus();
        codeInput.addTextChangedListener(textWatcher);
        codeInput.setFilters(new InputFilter[]{emojiFilter});

        // 隐藏加载进度条
        loadingView.setVisibility(View.GONE);

        // 监听软键盘是否打开
        KeyboardUtils.observeKeyboard(getActivity(), this);

        // Both observers use the view lifecycle owner, so they stop receiving values once the view
        // is destroyed.
        observeFilledCode();
        observeRecentHistory();
    }

    /**
     * Receives each stored meeting code. A null or blank value clears the input; otherwise the
     * cursor moves to the end of the inserted code.
     */
    private void fillCode(String text) {
        if (!StringUtils3.isBlank(text)) {
            codeInput.setText(text);
            codeInput.setSelection(codeInput.length());
        } else {
            codeInput.setText("");
        }
    }

    /**
     * Chip click handler that wraps fillAndValidate in the same click instrumentation used by
     * onClick.
     */
    private void onHistoryItemClick(String historyCode, View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        fillAndValidate(historyCode);
        NBSActionInstrumentation.onClickEventExit();
    }

    /**
     * Hides the recent section for a null or empty list; otherwise it rebuilds the chips before
     * showing the section.
     */
    private void updateRecentList(List<InviteHistory> list) {
        if (list == null || list.isEmpty()) {
            recentLayout.setVisibility(View.GONE);
        } else {
            showInviteHistory(list);
            recentLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reloads the history only when adding a code to the recent list reports TRUE; FALSE or null
     * leaves the chips as they are.
     */
    private void onRecentFlagChanged(Boolean onRecent) {
        if (onRecent == Boolean.TRUE) {
            observeRecentHistory();
        }
    }

    /**
     * sysId 为 PcxMeet 时，将邀请码缓存至本地
     *
     * @param sysId      系统id
     * @param inviteCode 邀请码
     */
    public final void persistPcxMeetCode(String sysId, String inviteCode) {
        // The code is trimmed before saving, so " ab12 " is stored as "ab12"; a blank code, or any
        // other sysId, stores nothing.
        if ("PcxMeet".equals(sysId) && !StringUtils3.isBlank(inviteCode)) {
            InviteCodeCache.saveMeetingInviteCode(inviteCode.trim());
        }
    }

    /**
     * Records the code as recent before activation is requested, so it is added whatever the
     * activation outcome is.
     */
    public final void observeValidation(String code) {
        InviteCodeCache.addRecentInviteCode(code).observe(getViewLifecycleOwner(), this::onRecentFlagChanged);
    }

    /**
     * Each value emitted by the cached meeting code is written into the input through fillCode.
     */
    public final void observeFilledCode() {
        InviteCodeCache.fetchMeetingInviteCode().observe(getViewLifecycleOwner(), this::fillCode);
    }

    /**
     * Existing chips are removed first so repeated emissions don't stack duplicates;
     * InviteWordWrapView later drops the chips that do not fit in its row limit.
     */
    public final void showInviteHistory(List<InviteHistory> histories) {
        wordWrapView.removeAllViews();
        for (InviteHistory history : histories) {
            wordWrapView.addView(createHistoryView(history.getCode()));
        }
    }

    /**
     * An empty input only shows a toast and sends nothing.
     */
    public final void validateInviteCode() {
        String inviteCode = codeInput.getText().toString();
        if (StringUtils3.isEmpty(inviteCode)) {
            CxToast.makeText(getActivity(), R.string.inviteCode_cannot_empty).show();
            return;
        }

        observeValidation(inviteCode);

        // The observer receives the loading, success and error states of the request. Loading
        // shows the overlay; success and error both hide it before acting.
        InviteCodeManager.getInstance().activateInviteCode(this, inviteCode, accountType, 0, mustBindHome, new Observer<Resource2<InviteCodeResult>>() {
            @Override
            public void onChanged(@Nullable Resource2<InviteCodeResult> response) {
                if (response.isLoading()) {
                    ((TextView) loadingView.findViewById(R.id.tvLoading)).setText(R.string.validating);
                    loadingView.setVisibility(View.VISIBLE);
                } else if (response.isSuccess()) {
                    loadingView.setVisibility(View.GONE);
                    InviteCodeResult result = response.data;
                    // Result 0 is a refusal, and its error code picks the reaction. -2 moves on to
                    // the new unit's verification flow, -3 closes the screen and logs out, and -4
                    // only closes the screen. Any other code keeps the screen open and shows the
                    // server message or a fixed fallback.
                    if (result.getResult() == 0) {
                        if (result.getErrorCode() == -2) {
                            // Builds an Account from the new unit's ids and name; the numeric new
                            // fid is turned into a string, for example 1234 becomes "1234".
                            Account unit = new Account();
                            unit.setUid("" + result.getData().getNewfid());
                            unit.setDxfid(result.getData().getNewdxfid());
                            unit.setSchoolname(result.getData().getNewfname());
                            InviteCodeManager.getInstance().startValidInvitationCode(getActivity(), unit, result.getData().getLoginid(), inviteCode);
                            // Finishing right after starting the next screen removes this one from
                            // the back stack.
                            getActivity().finish();
                        } else if (result.getErrorCode() == -3) {
                            CxToast.makeText(getContext(), result.getErrorMsg()).show();
                            getActivity().finish();
                            AccountManager.getInstance().logout();
                        } else if (result.getErrorCode() == -4) {
                            CxToast.makeText(getContext(), result.getErrorMsg()).show();
                            getActivity().finish();
                        } else {
                            String msg = result.getErrorMsg();
                            msg = msg == null ? "邀请码验证失败" : msg;
                            CxToast.makeText(getContext(), msg).show();
                        }
                    } else if (result.getResult() == 1) {
                        // Result 1: the matcher sets the returned dwcode on each account it is
                        // given and accepts every one of them. The screen closes even when no home
                        // config came back, in which case no toast is shown.
                        InviteCode homeConfig = result.getData().getHomeConfig();
                        if (homeConfig != null) {
                            AccountManager.getInstance().updateAccount(new AccountMatcher() {
                                @Override
                                public boolean matches(Account account) {
                                    account.setInvitecode(homeConfig.getDwcode());
                                    return true;
                                }
                            });
                            CxToast.makeText(getContext(), response.data.getMsg()).show();
                        }
                        getActivity().finish();
                    } else if (result.getResult() == 2) {
                        // Result 2 returns RESULT_OK to the host with refreshTabHost and the home
                        // config, which is null when the server sent none. The config is saved as
                        // the active code only when its isActive flag is 1.
                        InviteCode homeConfig = result.getData().getHomeConfig();
                        if (homeConfig != null) {
                            if (homeConfig.getIsActive() == 1) {
                                InviteCodeManager.getInstance().saveActiveCode(getContext(), homeConfig);
                            }
                            CxToast.makeText(getContext(), result.getMsg()).show();
                        }
                        Intent intent = new Intent();
                        intent.putExtra("refreshTabHost", true);
                        intent.putExtra("inviteCode", homeConfig);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else if (result.getResult() == 3) {
                        // Result 3 sends the user to login and leaves this screen open.
                        AccountManager.getInstance().goToLogin();
                    } else if (result.getResult() == 4) {
                        // Result 4 passes the whole result data to the complete-value screen and
                        // closes this one.
                        InviteCodeManager.getInstance().startCompleteValueActivity(getActivity(), result.getData());
                        getActivity().finish();
                    } else if (result.getResult() == 5) {
                        // Result 5 caches the code only when the sysid is PcxMeet, then opens the
                        // returned web page.
                        persistPcxMeetCode(response.data.getSysid(), inviteCode);
                        openWebAppFromResult(result.getData());
                    } else if (result.getResult() == 6) {
                        // Result 6 acts only for bizType 1; other business types and any unlisted
                        // result value do nothing beyond hiding the loading view.
                        if (result.getData().getBizType() == 1) {
                            openUserSpace(result.getData().getParams());
                        }
                    }
                } else if (response.isError()) {
                    loadingView.setVisibility(View.GONE);
                    // Request failures show the message ErrorUtils derives from the carried
                    // throwable.
                    CxToast.makeText(getContext(), ErrorUtils.getErrorMessage(getContext(), response.throwable)).show();
                }
            }
        });
    }

    /**
     * Simulates a tap on the validate button, so a chosen chip goes through the same analytics,
     * validation and keyboard hiding as a real tap. Blank text is ignored.
     */
    public final void fillAndValidate(String text) {
        if (!StringUtils3.isBlank(text)) {
            codeInput.setText(text);
            codeInput.setSelection(text.length());
            onClick(validButton);
        }
    }

    /**
     * Starts CompleteValueActivity with request code 885, whose RESULT_OK onActivityResult relays
     * to the host. A null result does nothing, and a blank description falls back to a fixed
     * prompt.
     */
    public final void openCompleteInfo(final ValidInvitationCodeResult validResult) {
        if (validResult == null) {
            return;
        }
        String des = validResult.getDes();
        if (StringUtils3.isBlank(des)) {
            des = "请完善信息";
        }
        String hint = validResult.getField();
        Intent intent = new Intent(getActivity(), CompleteValueActivity.class);
        intent.putExtra("title", des);
        intent.putExtra("hint", hint);
        intent.putExtra("inviteCode", validResult.getInvitecode());
        intent.putExtra("accountType", accountType);
        getActivity().startActivityForResult(intent, 885);
    }

    /**
     * Builds one recent-code chip: one line, ellipsized at the end, 14sp text, and 12dp horizontal
     * and 5.5dp vertical padding converted to pixels and truncated to int.
     */
    public final View createHistoryView(final String content) {
        TextView view = new TextView(getContext());
        view.setMaxLines(1);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(getResources().getColor(com.gartetor.R.color.normal_gray));
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundResource(com.gartetor.R.drawable.group_search_input_bg);

        view.setText(content);
        // The lambda captures content, so each chip fills and validates its own code.
        view.setOnClickListener(v -> onHistoryItemClick(content, v));

        int horizontalPadding = (int) DimensionUtils.dpToPx(getContext(), 12);
        int verticalPadding = (int) DimensionUtils.dpToPx(getContext(), 5.5f);
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(lp);
        return view;
    }


    @Override
    public void onActionClick(CToolbar toolbar, View view) {
        // Only the left action reacts, closing the screen with RESULT_CANCELED and no data.
        if (toolbar.getLeftAction() == view) {
            finishWithResult(Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // setupInput relies on the views bound in onViewCreated, which runs before this callback.
        setupInput();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 886 comes from openValidInvitation and 885 from openCompleteInfo; for either,
        // RESULT_OK is passed on to the host with the returned data. Other request codes and
        // non-OK results are ignored.
        if (requestCode == 886 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        } else if (requestCode == 884 && resultCode == Activity.RESULT_OK) {// 切换帐号
            // For 884 the app is reinitialised and the contacts reloaded before the host is told,
            // through isSwitchAccount, that the account changed.
            AppInitializer.initialize(getActivity());
            ContactManager.getInstance(getContext()).loadContactData(null);
            Intent intent = new Intent();
            intent.putExtra("isSwitchAccount", true);
            finishWithResult(Activity.RESULT_OK, intent);
        } else if (requestCode == 885 && resultCode == Activity.RESULT_OK) {
            finishWithResult(Activity.RESULT_OK, data);
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // The analytics event fires on every validate tap, even when the input turns out empty,
        // and validation starts before the keyboard is hidden.
        if (v == validButton) {
            MobclickAgent.onEvent(getActivity(), "inviteCode");
            validateInviteCode();
            hideKeyboard(v);
        } else if (v == clearIcon) {
            codeInput.setText("");
        } else if (v == deleteRecentIcon) {
            // Clears the stored history and hides the section at once, without waiting for an
            // observer to report an empty list.
            InviteCodeCache.clearInviteCodeCache();
            recentLayout.setVisibility(View.GONE);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        // Without arguments the field defaults remain: fromWhere "", accountType -1 and
        // mustBindHome 0.
        if (getArguments() != null) {
            fromWhere = getArguments().getString("fromWhere");
            accountType = getArguments().getInt("accountType");
            mustBindHome = getArguments().getInt("mustBindHome");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment", container);
        View view =  inflater.inflate(R.layout.invitation_layout, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(),this);

        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.login.ui.InvitationCodeFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Binds every view field and wires the shared click listener; onClick tells the views
        // apart by identity.
        toolbar = view.findViewById(R.id.toolbar);
        codeInput = view.findViewById(R.id.etInvitationCode);
        clearIcon = view.findViewById(R.id.iv_clear_code);
        validButton = view.findViewById(R.id.btnValidInviteCode);
        loadingView = view.findViewById(R.id.pbWait);
        recentLayout = view.findViewById(R.id.rl_recent);
        deleteRecentIcon = view.findViewById(R.id.iv_delete_recent);
        wordWrapView = view.findViewById(R.id.view_wordwrap);

        toolbar.setOnActionClickListener(this);
        clearIcon.setOnClickListener(this);
        validButton.setOnClickListener(this);
        deleteRecentIcon.setOnClickListener(this);
    }

    @Override
    public boolean onKeyboardVisibilityChanged(Activity activity, boolean visible, int height) {
        // Drops input focus when the keyboard closes; the method returns false in every case.
        if (!visible) {
            codeInput.clearFocus();
        }
        return false;
    }

    /**
     * Each emitted history list goes to updateRecentList. This is called from setupInput and again
     * whenever adding a recent code reports TRUE.
     */
    public final void observeRecentHistory() {
        InviteCodeCache.getInviteHistories().observe(getViewLifecycleOwner(), this::updateRecentList);
    }

    /**
     * Null data does nothing. Toolbar type 2 opens WebAppCommonViewer and any other value opens
     * WebAppViewerActivity, and the same type is passed on as the viewer's client-tool setting. An
     * abandon flag of 1 also closes this screen after the page starts.
     */
    public final void openWebAppFromResult(InviteCodeResultData resultData) {
        if (resultData != null) {
            int toolbarType = resultData.getToolbarType();
            Intent intent = new Intent();
            if (toolbarType == 2) {
                intent = new Intent(getContext(), WebAppCommonViewer.class);
            } else {
                intent = new Intent(getContext(), WebAppViewerActivity.class);
            }
            WebViewerParams params = new WebViewerParams();
            params.setUseClientTool(toolbarType);
            params.setUrl(resultData.getUrl());
            // 设置为1，则在通过邀请码跳转的网页上可以不隐藏关闭按钮
            params.setShowCloseBtnOnForwardPage(1);
            intent.putExtra("webViewerParams", params);
            getActivity().startActivity(intent);
            if (resultData.getAbandonFlag() == 1) {
                // 是否从栈中移除当前页面
                getActivity().finish();
            }
        }
    }

    public final void clearAccountSession() {
        AccountManager.getInstance().goToLogin();
    }

    /**
     * The isAdded guard makes a call after the fragment is detached do nothing instead of touching
     * a null activity.
     */
    public final void finishWithResult(int resultCode, Intent data) {
        if (isAdded()) {
            getActivity().setResult(resultCode, data);
            getActivity().finish();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser,getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Starts ValidInvitationCodeActivity with request code 886, adding fromWhere only when it is
     * non-empty; a RESULT_OK for that request is relayed in onActivityResult.
     */
    public final void openValidInvitation(Account unit, int accountType, String invitecode) {
        Intent intent = new Intent(getActivity(), ValidInvitationCodeActivity.class);
        intent.putExtra("accountType", accountType);
        intent.putExtra("unitInfo", unit);
        intent.putExtra("inviteCode", invitecode);
        if (!StringUtils3.isEmpty(fromWhere)) {
            intent.putExtra("fromWhere", fromWhere);
        }
        getActivity().startActivityForResult(intent, 886);
    }

    /**
     * A zero id is treated as absent and passed as null. For example, puid 0 and uid 57 give fid
     * "57" and puid null, and the uid goes into the fid argument.
     */
    public final void openUserSpace(ValidateCodeParams params) {
        String puid = null;
        String fid = null;
        if (params.getPuid() != 0) {
            puid = params.getPuid() + "";
        }
        if (params.getUid() != 0) {
            fid = params.getUid() + "";
        }
        QrCodeScanHandler.openAttentionByScan(requireContext(), fid, puid, "input");
    }

    /**
     * Hides the soft keyboard attached to the window of the given view.
     */
    public void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
