/*
 * Handles the CLIENT_CHANGE_CODE bridge call from the web page. execute either opens the
 * invitation-code input screen or submits the page's code through
 * InviteCodeManager.activateInviteCode. The observer of that request passes successful results to
 * handleInviteCode, which branches on the result code and, for result 0, on the error code.
 * returnToMainTab brings MainTabActivity forward and posts ChangeCodeEvent. It runs either
 * straight after an active code is saved or from onActivityResult when request code 889 comes back
 * with RESULT_OK.
 */
package com.elnoren.mobile.webapp.jsprotocal.common;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import events.ChangeCodeEvent;
import app.net2.Resource2;
import app.util4.CommonUtils2;
import app.util4.SafeRunner;
import app.util4.ThrowingRunnable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.mobile.main.ui.MainTabActivity;
import com.elnoren.mobile.study.home.invitecode.InviteCode;
import com.elnoren.mobile.study.home.invitecode.InviteCodeManager;
import com.elnoren.mobile.study.home.invitecode.InviteCodeResult;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.elnoren.study.account.AccountManager;
import com.elnoren.study.account.AccountMatcher;
import com.elnoren.study.account.model.Account;
import com.gartetor.ui.WebClient;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

@Protocol(name = "CLIENT_CHANGE_CODE")
public class ChangeCodeProtocol extends BaseJsExecutor {

    /**
     * Holds the same activity given to super; only the toast in execute's blank-code branch uses
     * it.
     */
    public Activity hostActivity;

    public ChangeCodeProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
        hostActivity = activity;
    }

    /**
     * Result 0 is split by error code, and results 1 to 4 each take one action. Any other result
     * value does nothing. For example, result 2 with isActive 0 also leaves the screen unchanged.
     */
    public final void handleInviteCode(String code, InviteCodeResult result) {
        if (result.getResult() == 0) {
            if (result.getErrorCode() == -2) {
                // Builds an Account from the new fid (turned into a String by concatenating with
                // ""), dxfid and school name. It is passed with loginid and the submitted code to
                // startValidInvitationCode.
                Account account = new Account();
                account.setUid("" + result.getData().getNewfid());
                account.setDxfid(result.getData().getNewdxfid());
                account.setSchoolname(result.getData().getNewfname());
                InviteCodeManager.getInstance().startValidInvitationCode(getActivity(), account, result.getData().getLoginid(), code);
            } else if (result.getErrorCode() == -3) {
                CxToast.makeText(getFragment().getContext(), result.getErrorMsg()).show();
                // The error message is shown before logout, while the fragment's context is still
                // used.
                AccountManager.getInstance().logout();
            } else if (result.getErrorCode() == -4) {
                CxToast.makeText(getFragment().getContext(), result.getErrorMsg()).show();
            } else {
                String errorMsg = result.getErrorMsg();
                // Only this fallback branch guards against a null message; the -3 and -4 branches
                // pass getErrorMsg as returned.
                if (errorMsg == null) {
                    errorMsg = "";
                }
                CxToast.makeText(getFragment().getContext(), errorMsg).show();
            }
        } else if (result.getResult() == 1) {
            final InviteCode config = result.getData().getHomeConfig();
            // The matcher sets the new invite code on every account it is asked about and returns
            // true. The update happens as a side effect of matches.
            AccountManager.getInstance().updateAccount(new AccountMatcher() {
                @Override
                public boolean matches(Account account) {
                    account.setInvitecode(config.getDwcode());
                    return true;
                }
            });
            CxToast.makeText(getFragment().getContext(), result.getMsg()).show();
        } else if (result.getResult() == 2) {
            final InviteCode config = result.getData().getHomeConfig();
            // The code is saved and the user is sent to the main tab only when isActive equals 1.
            if (config.getIsActive() == 1) {
                InviteCodeManager.getInstance().saveActiveCode(getFragment().getContext(), config);
                returnToMainTab();
            }
        } else if (result.getResult() == 3) {
            AccountManager.getInstance().goToLogin();
        } else if (result.getResult() == 4) {
            // Hands the whole result data to startCompleteValueActivity, not just the home config.
            InviteCodeManager.getInstance().startCompleteValueActivity(getActivity(), result.getData());
        }
    }

    public final void returnToMainTab() {
        // Starting the activity is skipped when there is no activity or it is finishing, but the
        // event below is still posted.
        if (getActivity() != null && !getActivity().isFinishing()) {
            Intent intent = new Intent(getActivity(), MainTabActivity.class);
            // With CLEAR_TOP, activities above an existing MainTabActivity in the task are closed
            // instead of a copy being stacked on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
        }
        // Posted on every call, so subscribers hear of the change even when no activity was
        // started.
        EventBus.getDefault().post(new ChangeCodeEvent());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or result code leaves only the base class handling.
        if (requestCode == 889 && resultCode == Activity.RESULT_OK) {
            returnToMainTab();
        }
    }

    @Override
    public void execute(final String params) {
        SafeRunner.runQuietly(new ThrowingRunnable() {
            @Override
            public void run() throws Throwable {
                // Malformed params make this constructor throw, which ends the body inside
                // SafeRunner.runQuietly.
                JSONObject object = new JSONObject(params);
                // optString gives "" and optInt gives 0 for missing keys. So an absent showInput
                // takes the submit path and type defaults to 0.
                String invitationCode = object.optString("incode");
                int type = object.optInt("type");
                // When showInput is 1, incode and type are ignored.
                if (object.optInt("showInput") == 1) {
                    InviteCodeManager.getInstance().startInvitationCode(getActivity());
                } else {
                    if (CommonUtils2.isNotBlank(invitationCode)) {
                        final String finalInvitationCode = invitationCode;
                        // The observer acts only on successful resources; other states produce no
                        // message here.
                        InviteCodeManager.getInstance().activateInviteCode(getFragment(), invitationCode, -1, type, 0, new Observer<Resource2<InviteCodeResult>>() {
                            @Override
                            public void onChanged(@Nullable Resource2<InviteCodeResult> resource) {
                                if (resource.isSuccess()) {
                                    handleInviteCode(finalInvitationCode, resource.data);
                                }
                            }
                        });
                    } else {
                        CxToast.makeText(hostActivity, "").show();
                    }
                }
            }
        });
    }
}
