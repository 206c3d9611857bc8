/*
 * Drives a join-request dialog for one group. The constructor fixes the activity, group, prefilled
 * text, loader manager and loader id. show() inflates the popup, keeps the listener and builds the
 * views that submit() and dismiss() use later, so show() must run before submit(). submit() posts
 * the request through a DepDataLoader under loaderId and reports the answer back through the
 * listener.
 */
package com.elnoren.mobile.group.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.group.Group;
import com.elnoren.study.account.AccountManager;
import com.gartetor.loader.DepDataLoader;
import com.gartetor.to.TData;
import com.gartetor.util.StringUtils3;

import java.util.HashMap;

/**
 * Asks to join a group that checks its members: a popup where the user writes why they want in,
 * then sends the join request with that text on the caller's loader and reports how it went.
 */
public class GroupJoinRequestPopup {

    /**
     * Call order: onRequestStart when a submit begins. When the answer arrives, onSuccess2 runs
     * for result 1 and onFailure for any other result, then onJoinResult runs in both cases.
     * onDismissed fires whenever the window closes, including the close that a success triggers.
     */
    public interface JoinRequestListener {
        void onRequestStart();

        void onJoinResult(TData<String> result);

        void onFailure(String msg);

        void onSuccess2(Group group, String msg);

        void onDismissed();
    }

    public final Activity activity;
    public final Group group;
    public final String message;
    public final LoaderManager loaderManager;
    /**
     * submit() destroys and reuses this id on the caller's LoaderManager, so it should not collide
     * with another loader held there.
     */
    public final int loaderId;
    /**
     * These views stay null until show() builds them.
     */
    public PopupWindow popupWindow;
    public EditText contentEdit;
    public RelativeLayout positiveLayout;
    public Button positiveButton;
    public ProgressBar progressBar;
    public JoinRequestListener listener;

    public GroupJoinRequestPopup(Activity activity, Group group, String message, LoaderManager loaderManager, int loaderId) {
        this.activity = activity;
        this.group = group;
        this.message = message;
        this.loaderManager = loaderManager;
        this.loaderId = loaderId;
    }

    public void show(View anchor, JoinRequestListener listener) {
        this.listener = listener;
        View view = LayoutInflater.from(activity).inflate(com.elnoren.mobile.R.layout.pw_join_group_request, null);
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // INPUT_METHOD_NEEDED lets the soft keyboard open for the reason field inside this
        // focusable window.
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (GroupJoinRequestPopup.this.listener != null) {
                    GroupJoinRequestPopup.this.listener.onDismissed();
                }
            }
        });
        contentEdit = view.findViewById(com.elnoren.mobile.R.id.etContent);
        if (!StringUtils3.isEmpty(message)) {
            contentEdit.setText(message);
        }
        view.findViewById(com.elnoren.mobile.R.id.btnNegative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The row and the button share one handler, so tapping either one submits. The text is
        // trimmed, so a reason made only of spaces is sent as no reason.
        View.OnClickListener submit = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(contentEdit.getText().toString().trim());
            }
        };
        positiveLayout = view.findViewById(com.elnoren.mobile.R.id.rlPositive);
        positiveLayout.setOnClickListener(submit);
        positiveButton = view.findViewById(com.elnoren.mobile.R.id.btnPositive);
        positiveButton.setOnClickListener(submit);
        progressBar = view.findViewById(com.elnoren.mobile.R.id.pbLoading);
        popupWindow.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * dismiss() can be called before show() or after the window has closed; the null and isShowing
     * checks make it do nothing then. The keyboard is hidden first, while the edit still has a
     * window token.
     */
    public void dismiss() {
        if (contentEdit != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
            }
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** Sends the request with its reason; the confirm button stays off until the answer comes. */
    public void submit(String description) {
        // initLoader with an id that already exists reuses the old loader and its old result.
        // Destroying it first makes every submit start a new load with the new args.
        loaderManager.destroyLoader(loaderId);
        progressBar.setVisibility(View.VISIBLE);
        positiveLayout.setEnabled(false);
        positiveButton.setEnabled(false);
        if (listener != null) {
            listener.onRequestStart();
        }
        final HashMap<String, String> fields = new HashMap<>();
        // An empty reason leaves joinDesc out of the posted fields entirely.
        if (!StringUtils3.isEmpty(description)) {
            fields.put("joinDesc", description);
        }
        Bundle args = new Bundle();
        // An empty or null bbsid is passed as "" so the URL never carries the text "null".
        args.putString("url", ApiUrls.joinCircleUrl(AccountManager.getInstance().getAccount().getUid(), group.getId(), 1,
                "0", TextUtils.isEmpty(group.getBbsid()) ? "" : group.getBbsid()));
        args.putSerializable("fieldsMap", fields);
        loaderManager.initLoader(loaderId, args, new LoaderManager.LoaderCallbacks<TData<String>>() {
            @Override
            public Loader<TData<String>> onCreateLoader(int id, Bundle bundle) {
                return new DepDataLoader<String>(activity, bundle, String.class);
            }

            @Override
            public void onLoadFinished(Loader<TData<String>> loader, TData<String> data) {
                // Destroying the loader here keeps this result from being delivered again when the
                // loader restarts. It also leaves the id free for the next submit.
                loaderManager.destroyLoader(loaderId);
                progressBar.setVisibility(View.INVISIBLE);
                positiveLayout.setEnabled(true);
                positiveButton.setEnabled(true);
                // Only result 1 counts as joined. The popup closes before onSuccess2 so the
                // callback sees it gone.
                if (data.getResult() == 1) {
                    dismiss();
                    if (listener != null) {
                        listener.onSuccess2(group, data.getMsg());
                    }
                } else if (listener != null) {
                    listener.onFailure(data.getErrorMsg());
                }
                if (listener != null) {
                    listener.onJoinResult(data);
                }
            }

            @Override
            public void onLoaderReset(Loader<TData<String>> loader) {
            }
        });
    }
}
