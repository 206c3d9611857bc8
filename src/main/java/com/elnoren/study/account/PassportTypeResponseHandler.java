/*
 * Handles a passport response whose type field chooses the next login step, and reports that step
 * to a LoginFlowController. Type 1 with a non-blank URL loads the passport result, first
 * announcing the optional redirectUrl. Type 2 saves the web URL through the navigator and
 * finishes, and type 3 asks for binding and finishes. Any other type, a false status, or an
 * exception becomes onFailure with a bracketed code.
 */
package com.elnoren.study.account;

import android.content.Context;

import app.error.ErrorMessages;
import app.util4.CommonUtils2;
import network.ResultCallback2;

public class PassportTypeResponseHandler implements ResultCallback2<PassportResult> {
    public Context appContext;
    public LoginFlowController listener;

    /**
     * Null when the two-argument constructor is used, in which case type 1 sends no onRedirect.
     */
    public String redirectUrl;

    public PassportTypeResponseHandler(Context context, LoginFlowController listener) {
        this(context, listener, null);
    }

    public PassportTypeResponseHandler(Context context, LoginFlowController listener, String redirectUrl) {
        this.appContext = context.getApplicationContext();
        this.listener = listener;
        this.redirectUrl = redirectUrl;
    }

    @Override
    public void onResponse(PassportResult result) {
        try {
            if (result.isStatus()) {
                switch (result.getType()) {
                    case 1:
                        if (CommonUtils2.isNotBlank(result.getUrl())) {
                            if (CommonUtils2.isNotBlank(redirectUrl)) {
                                // onRedirect comes before onPassportLoaded, so the listener learns
                                // the target before AccountManager processes the passport result.
                                listener.onRedirect(redirectUrl);
                            }
                            listener.onPassportLoaded(result);
                        } else {
                            // Type 1 without a URL loads nothing and is reported as [0103].
                            listener.onFailure(ErrorCodes.ERROR_CODE_0103 + appContext.getString(R.string.study_account_login_error));
                        }
                        break;
                    case 2:
                        listener.redirectToUrl(null, result.getWebUrl());
                        listener.onFinish();
                        break;
                    case 3:
                        listener.onBindRequired(result.getBindUrl(), result.getIgnoreUrl());
                        // onBindRequired must precede onFinish, because onFinish clears the
                        // controller's listener and a later bind request would reach no one.
                        listener.onFinish();
                        break;
                    default:
                        // For example, a type of 0 or 4 lands here and is reported as [0104].
                        listener.onFailure(ErrorCodes.ERROR_CODE_0104 + appContext.getString(R.string.study_account_login_error));
                        break;
                }
            } else {
                String errorMsg = result.getMes();
                if (errorMsg == null) {
                    // Only a null message gets the [0105] fallback; an empty message is forwarded
                    // as is.
                    errorMsg = ErrorCodes.ERROR_CODE_0105 + appContext.getString(R.string.study_account_login_error);
                }
                listener.onFailure(errorMsg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            // A thrown exception, for example from a null result, becomes an [0101] failure.
            listener.onFailure(ErrorCodes.ERROR_CODE_0101 + appContext.getString(R.string.study_account_login_error));
        }
    }

    @Override
    public void onFailure(Throwable cause) {
        // Network-level failures are turned into text by ErrorMessages and carry no bracketed
        // code.
        listener.onFailure(ErrorMessages.getMessage(cause));
    }
}
