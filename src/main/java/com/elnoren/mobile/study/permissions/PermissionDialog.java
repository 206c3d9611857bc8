/*
 * Modal dialog that lists permission categories, one row per category with a bold title followed
 * by its description, above a confirm button. Each constructor inflates the layout, applies a
 * rounded white background, makes the dialog non-cancelable and registers the dialog as its own
 * dismiss listener. The caller sets a callback and then calls showPermissions, which adds the rows
 * and shows the dialog. The confirm button only notifies the callback. Any dismissal reports
 * onDismiss once and then clears the callback.
 */
package com.elnoren.mobile.study.permissions;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class PermissionDialog extends Dialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    public Context context;
    public LinearLayout contentLayout;
    /**
     * Cleared in onDismiss, so a dialog shown again needs setCallback called again.
     */
    public PermissionPromptCallback callback;


    public PermissionDialog(@NonNull Context context) {
        super(context, R.style.cx_cpermission_prompt);
        this.context = context;
        initViews();
    }

    /**
     * The cancelable argument has no lasting effect because initViews runs afterwards and calls
     * setCancelable(false); this constructor also uses the default dialog theme rather than the
     * prompt style.
     */
    public PermissionDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
        initViews();
    }

    public final GradientDrawable createBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#FFFFFF"));
        // 13 dp is converted to pixels for the current screen density.
        gradientDrawable.setCornerRadius(DimensionUtils.dpToPx(context, 13));
        return gradientDrawable;
    }

    /**
     * Title and description are joined with no separator. The bold span runs from 0 to
     * title.length(), so a 6-character title makes characters 0 to 5 bold and leaves the
     * description at normal weight.
     */
    public final SpannableStringBuilder buildMessage(CPermissions.Permission permission) {
        String title = context.getString(permission.resId);
        String message = context.getString(permission.descResId);
        SpannableStringBuilder content = new SpannableStringBuilder().append(title).append(message);
        content.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return content;
    }

    public final void initViews() {
        // setContentView must run before the findViewById calls, or they find no views.
        super.setContentView(R.layout.dialog_global_cpermissions_prompt);
        LinearLayout layout = findViewById(R.id.ll_container);
        layout.setBackground(createBackground());
        findViewById(R.id.bt_ok).setOnClickListener(this);
        contentLayout = findViewById(R.id.ll_content);
        // The Back key and touches outside the dialog do not close it, so it closes only through
        // an explicit dismiss().
        setCancelable(false);
        setOnDismissListener(this);
    }

    /**
     * Rows are appended to whatever the content layout already holds, so calling this twice shows
     * every category twice.
     */
    public final void addPermissionViews(List<CPermissions.Permission> permissions) {
        for (int index = 0; index < permissions.size(); index++) {
            CPermissions.Permission permission = permissions.get(index);
            TextView messageView = new TextView(context);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
            messageView.setTextColor(Color.parseColor("#333333"));
            // Adds 2 dp of extra spacing between lines, with the spacing multiplier left at 1.
            messageView.setLineSpacing(DimensionUtils.dpToPx(context, 2), 1);
            messageView.setText(buildMessage(permission));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The first row gets no top margin and each later row gets 12 dp, so the spacing falls
            // only between rows.
            lp.topMargin = index == 0 ? 0 : (int) DimensionUtils.dpToPx(context, 12);
            contentLayout.addView(messageView, lp);
        }
    }

    public void setCallback(PermissionPromptCallback callback) {
        this.callback = callback;
    }

    public void showPermissions(List<CPermissions.Permission> permissions) {
        // Rows are added before show so that the first layout pass already includes them.
        addPermissionViews(permissions);
        show();
    }

    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls bracket the click handling.
        NBSActionInstrumentation.onClickEventEnter(v);
        if (v.getId() == R.id.bt_ok) {
            if (callback != null) {
                // The dialog stays open here; PermissionManager's callback dismisses it before
                // making the system request.
                callback.onConfirm();
            }
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (this.callback != null) {
            this.callback.onDismiss();
        }
        // Clearing the callback after notifying it means onDismiss reaches each callback at most
        // once.
        this.callback = null;
    }

    public interface PermissionPromptCallback {
        void onConfirm();

        void onDismiss();
    }
}
