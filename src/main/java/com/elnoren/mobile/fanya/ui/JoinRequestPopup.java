/*
 * Shows a full-screen popup with a text box, a confirm button and a close button, and passes the
 * trimmed text to an OnRequestListener on confirm. showWithContent inflates the layout, creates
 * the PopupWindow and stores the edit box, progress bar and confirm views in fields.
 * submitRequest, submitContent and onComplete use those fields, so show or showWithContent must
 * run before them. Submitting shows the progress bar and disables the confirm controls.
 * onComplete, the OnSubmitListener callback this popup registers on an AddStudentFragment, turns
 * them back on.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.PopupManager;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

public class JoinRequestPopup implements AddStudentFragment.OnSubmitListener {
    public interface OnRequestListener {
        void onSubmit(String text);

        void onCancel();
    }

    public Context context;
    public PopupWindow popupWindow;
    public Button positiveButton;
    public RelativeLayout positiveLayout;
    public EditText contentEdit;
    public ProgressBar progressBar;
    public OnRequestListener listener;
    public AddStudentFragment fragment;

    public JoinRequestPopup(Context mContext) {
        this.context = mContext;
    }

    /**
     * Registers this popup as the fragment's submit listener so the fragment can reach onComplete;
     * the context is taken from the fragment.
     */
    public JoinRequestPopup(AddStudentFragment fragment) {
        this.fragment = fragment;
        this.context = fragment.getContext();
        fragment.setOnSubmitListener(this);
    }

    /**
     * Does nothing until showWithContent has created both the window and the edit box.
     */
    public void dismissPopup() {
        if (contentEdit != null && popupWindow != null) {
            hideSoftInput(contentEdit);
            popupWindow.dismiss();
        }
    }

    public final void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Unlike hideSoftInput, uses the edit box's own context and allows a null InputMethodManager;
     * contentEdit must already be set.
     */
    public final void hideEditSoftInput() {
        InputMethodManager imm = (InputMethodManager) (contentEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
        if (imm != null) {
            imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
        }
    }

    public void submitContent() {
        String content = contentEdit.getText().toString().trim();
        submitRequest(content);
    }

    /**
     * Needs the progress bar, confirm views and listener stored by showWithContent; a null
     * listener throws here after the controls are already disabled.
     */
    public void submitRequest(String content) {
        progressBar.setVisibility(View.VISIBLE);
        positiveLayout.setEnabled(false);
        positiveButton.setEnabled(false);
        positiveButton.setTextColor(Color.parseColor("#FF666666"));
        listener.onSubmit(content);
    }

    public void setRequestListener(OnRequestListener listener) {
        this.listener = listener;
    }

    public void show(View parent, final OnRequestListener listener) {
        showWithContent(parent, listener, null);
    }

    /**
     * Each call builds a new window and replaces the stored view fields, so later submitRequest
     * and onComplete calls act on the most recent popup.
     */
    public void showWithContent(View parent, final OnRequestListener listener, String tip) {
        setRequestListener(listener);
        View customView = LayoutInflater.from(context).inflate(R.layout.pw_join_group_request, null);
        // The final true makes the window focusable so the edit box can take keyboard input; the
        // input and soft-input modes below let the keyboard appear and the popup resize around it.
        popupWindow = new PopupWindow(customView, LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        contentEdit = (EditText) customView.findViewById(R.id.etContent);
        // A null or empty tip leaves the edit box with its layout text; show always passes null.
        if (!StringUtils3.isEmpty(tip)) {
            contentEdit.setText(tip);
        }
        TextView joinTip = (TextView) customView.findViewById(R.id.joinTip);
        joinTip.setVisibility(View.GONE);
        Button close = (Button) customView.findViewById(R.id.btnNegative);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput(contentEdit);
                popupWindow.dismiss();
            }
        });
        positiveLayout = (RelativeLayout) customView.findViewById(R.id.rlPositive);
        // The confirm layout and its button run the same steps: hide the keyboard and dismiss the
        // window if it is showing, then submit the trimmed text.
        positiveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    hideEditSoftInput();
                    popupWindow.dismiss();
                }
                submitRequest(contentEdit.getText().toString().trim());
            }
        });
        progressBar = (ProgressBar) customView.findViewById(R.id.pbLoading);
        positiveButton = (Button) customView.findViewById(R.id.btnPositive);
        positiveButton.setText(R.string.sure);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null && popupWindow.isShowing()) {
                    hideEditSoftInput();
                    popupWindow.dismiss();
                }
                submitRequest(contentEdit.getText().toString().trim());
            }
        });
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        PopupManager.getInstance().register(popupWindow);
    }

    /**
     * Reverses submitRequest: hides the progress bar, re-enables the confirm layout and button,
     * and restores the confirm text color.
     */
    @Override
    public void onComplete() {
        progressBar.setVisibility(View.INVISIBLE);
        positiveLayout.setEnabled(true);
        positiveButton.setEnabled(true);
        positiveButton.setTextColor(Color.parseColor("#FF0099FF"));
    }
}
