/*
 * Collects an account name and password to verify an invitation code for the unit passed in the
 * arguments, then hands a built URL to the account manager to open a login page. onCreate reads
 * the arguments and registers accountListener, whose success callback finishes the host activity
 * with RESULT_OK; onDestroyView removes that listener. onCreateView binds the views, then fills
 * the hints and the school name. Submitting, by the verify button or the keyboard's done action,
 * checks the inputs and builds the URL from the template in the account info for accountType. The
 * back button finishes with RESULT_CANCELED.
 */
package com.elnoren.mobile.login.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.widget.CxToast;
import com.elnoren.core.DefaultFragment;
import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountChangeAdapter;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.LoginCallback;
import com.elnoren.study.account.model.Account;
import com.elnoren.study.account.model.AccountInfoMerge;
import com.gartetor.util.StringUtils3;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@NBSInstrumented
public class ValidInvitationCodeFragment extends DefaultFragment implements View.OnClickListener {

    public EditText accountInput;
    public EditText passwordInput;
    /**
     * Picks which AccountInfoMerge supplies the input hints and the URL template. It is also set
     * as the login id of the account built in submitInvite.
     */
    public int accountType;
    public String inviteCode;
    /**
     * Defaults to empty. The value "home_update" changes how the tip text is cut in updateHints.
     */
    public String fromWhere = "";
    /**
     * The unit being joined. Its school name is shown, and its fid, uid and dxfid go into the
     * account and the URL.
     */
    public Account unit;
    public TextView titleView;
    public TextView loginSuccessView;
    public View progressView;
    public TextView schoolView;
    public Button verifyButton;
    public ImageView doneView;
    public Button backButton;
    public NBSTraceUnit _nbs_trace;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);

        // Arguments are optional, but without unitInfo the unit stays null and the activity is
        // finished below.
        if (getArguments() != null) {
            accountType = getArguments().getInt("accountType");
            unit = getArguments().getParcelable("unitInfo");
            inviteCode = getArguments().getString("inviteCode");
            fromWhere = getArguments().getString("fromWhere");
        }

        // Registered with this fragment as owner. The removal in onDestroyView pairs with this
        // call.
        AccountManager.getInstance().addAccountListener(this, accountListener);

        if (unit == null) {
            //error state
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(this.getClass().getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment", container);
        // initView must run before updateHints and showSchool, because both write into the views
        // it looks up.
        View v = inflater.inflate(R.layout.verify_invitation_layout, null);
        initView(v);
        updateHints();
        showSchool();
        NBSFragmentSession.fragmentOnCreateViewEnd(this.getClass().getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
        return v;
    }

    public final void initView(View v) {
        titleView = (TextView) v.findViewById(R.id.tvTitle);
        accountInput = (EditText) v.findViewById(R.id.etAccount);
        passwordInput = (EditText) v.findViewById(R.id.etPassword);
        verifyButton = (Button) v.findViewById(R.id.btnVerify);
        doneView = (ImageView) v.findViewById(R.id.btnDone);
        progressView = v.findViewById(R.id.pbValidWait);
        backButton = (Button) v.findViewById(R.id.btnBack);
        schoolView = (TextView) v.findViewById(R.id.tvInviteCodeUnit);
        loginSuccessView = (TextView) v.findViewById(R.id.tvLoginSuccess);

        doneView.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);

        titleView.setText(R.string.valid_inviteCode_title);

        // Next moves from the account field to the password field. Done on the password field
        // submits through the listener below.
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false so their default handling, such as moving
                // focus, still applies.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitInvite();
                    hideKeyboard(v);
                    return true;
                }
                return false;
            }
        });
        verifyButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    /**
     * When the account manager reports success, the host activity returns RESULT_OK and closes,
     * ending the flow.
     */
    public LoginCallback accountListener = new AccountChangeAdapter() {
        @Override
        public void onSuccess() {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    };


    @Override
    public void onDestroyView() {
        AccountManager.getInstance().removeAccountListener(accountListener);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public final void showSchool() {
        if (unit == null) {
            return;
        }
        schoolView.setText(unit.getSchoolname());
    }

    /**
     * Hints come from the account info for accountType when it exists, and each is replaced only
     * when its tip is non-empty. Without that info, fixed resource hints are used. In both cases
     * the tip text is the valid_inviteCode_input_tip format filled with the account hint.
     */
    public final void updateHints() {
        AccountInfoMerge aim = AccountManager.getInstance().getAccountInfoMergeByType(accountType);
        if (aim != null) {
            String val;
            if (!StringUtils3.isEmpty(aim.getTipUname())) {
                accountInput.setHint(aim.getTipUname());
            }
            if (!StringUtils3.isEmpty(aim.getTipPwd())) {
                passwordInput.setHint(aim.getTipPwd());
            }
            // For "home_update", the formatted tip loses its first four characters. Any other or
            // empty source shows it whole.
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
                val = String.format(getString(R.string.valid_inviteCode_input_tip), aim.getTipUname()).substring(4);
                loginSuccessView.setText(val);
            } else {
                val = String.format(getString(R.string.valid_inviteCode_input_tip), aim.getTipUname());
                loginSuccessView.setText(val);
            }
        } else {
            String val;
            accountInput.setHint(R.string.account_hint);
            passwordInput.setHint(R.string.passwd_lend);
            if (!StringUtils3.isEmpty(fromWhere) && fromWhere.equals("home_update")) {
                val = String.format(getString(R.string.valid_inviteCode_input_tip), getString(R.string.account_hint)).substring(4);
                loginSuccessView.setText(val);
            } else {
                val = String.format(getString(R.string.valid_inviteCode_input_tip), getString(R.string.account_hint));
                loginSuccessView.setText(val);
            }
        }
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        // Back cancels the flow. Verify submits, then hides the keyboard using the button's window
        // token.
        if (v == backButton) {
            cancelInvite();
        } else if (v == verifyButton) {
            submitInvite();
            hideKeyboard(v);
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Each lifecycle override here only brackets the superclass call with fragment session
     * instrumentation.
     */
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(this.getClass().getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(this.getClass().getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(this.getClass().getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(this.getClass().getName(), "com.elnoren.mobile.login.ui.ValidInvitationCodeFragment");
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(this.getClass().getName(), this);
        super.onPause();
    }

    public void cancelInvite() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    /**
     * The account is trimmed before the blank check; the password is not. Each blank field shows a
     * toast and stops the submission, and the account toast inserts that field's current hint.
     */
    public void submitInvite() {
        String account = accountInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString();

        if (StringUtils3.isBlank(account)) {
            CxToast.makeText(getActivity(), String.format(getString(R.string.account_cannot_empty), accountInput.getHint())).show();
            return;
        }

        if (StringUtils3.isBlank(pwd)) {
            CxToast.makeText(getActivity(), R.string.password_cannot_empty).show();
            return;
        }

        // A new Account carries the unit's fid, the typed name and the account type into
        // buildInviteUrl. The password is not placed in it.
        Account au = new Account();
        au.setFid(unit.getFid());
        au.setName(account);
        au.setLoginId(accountType);
        String url = buildInviteUrl(unit, au, accountType);
        AccountManager.getInstance().openLoginPageWithType(url, 3);
    }

    /**
     * The unit parameter shadows the field, and submitInvite passes the field. Without account
     * info for the type, the result is an empty string, and a blank template is returned
     * unchanged.
     */
    public final String buildInviteUrl(Account unit, Account bindAccount, int accountType) {
        AccountInfoMerge aim = AccountManager.getInstance().getAccountInfoMergeByType(accountType);
        String template = "";
        if (aim != null) {
            template = aim.getBoundUrl();
            if (!StringUtils3.isBlank(template)) {
                String uname = "";
                try {
                    // Uses form-style UTF-8 encoding, so a name "a b" becomes "a+b". UTF-8 is
                    // always supported, so the empty-name fallback is not reached.
                    uname = URLEncoder.encode(bindAccount.getName(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // ${pwd} is replaced with an empty string, ${ppfid} with the unit's uid and
                // ${dxfid} with its dxfid. The invite code and encrypted=0 are appended with "&",
                // so the template must already contain a query string.
                String url = template.replace("${uname}", uname).replace("${pwd}", "")
                        .replace("${ppfid}", unit.getUid()).replace("${dxfid}", unit.getDxfid());
                url += "&invitecode=" + inviteCode + "&encrypted=0";
                template = url;
            }
        }
        return template;
    }
}
