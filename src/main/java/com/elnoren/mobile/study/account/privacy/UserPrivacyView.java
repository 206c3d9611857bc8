/*
 * Builds a horizontal consent row in code: a checkbox drawn only by its image, followed by a line
 * of text whose privacy-policy and agreement phrases can be tapped. The constructor calls
 * initViews before setupAgreementText, because setupAgreementText writes into the agreementText
 * view that initViews creates. Taps on a phrase go to the listener set through
 * setOnPrivacyClickListener, and callers read the checkbox state through isAgreed.
 */
package com.elnoren.mobile.study.account.privacy;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class UserPrivacyView extends LinearLayout {

    public CheckBox checkBox;
    public TextView agreementText;
    /**
     * Stays null until a listener is set, and taps on a phrase do nothing while it is null.
     */
    public PrivacyClickListener clickListener;

    public UserPrivacyView(Context context) {
        this(context, null);
    }

    public UserPrivacyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserPrivacyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        initViews();
        setupAgreementText();
    }

    /**
     * The span covers the whole string. onClick picks the callback by comparing the captured text
     * with the two resource strings, so text equal to neither does nothing when tapped.
     */
    public final SpannableString buildClickableText(String text) {
        SpannableString spannableString = new SpannableString(text);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                if (getContext().getString(R.string.login_agree_policy).equals(text)) {
                    if (clickListener != null) {
                        clickListener.onPolicyClick();
                    }
                } else if (getContext().getString(R.string.login_agree_agreement).equals(text)) {
                    if (clickListener != null) {
                        clickListener.onAgreementClick();
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Gives the link text a fixed colour and no underline.
                ds.setColor(Color.parseColor("#FF0099FF"));
                ds.setUnderlineText(false);
            }
        };

        spannableString.setSpan(clickableSpan, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    public final void initViews() {
        checkBox = new CheckBox(getContext());
        // The transparent background and the null button drawable hide the default box, leaving
        // the drawable in the left compound slot as the only visual.
        checkBox.setBackgroundColor(Color.parseColor("#00000000"));
        checkBox.setButtonDrawable(null);
        checkBox.setCompoundDrawablesWithIntrinsicBounds(R.drawable.checkbox_permission, 0, 0, 0);
        checkBox.setFocusable(false);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The agreement text is excluded from accessibility, so each change to the
                // checkbox reads that text aloud instead.
                agreementText.announceForAccessibility(agreementText.getText());
            }
        });
        // Converts 6dp to pixels for the current screen density.
        int padding = (int) DimensionUtils.dpToPx(getContext(), 6.0F);
        checkBox.setPadding(padding, padding, padding, padding);
        addView(checkBox, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        agreementText = new TextView(getContext());
        agreementText.setTextColor(Color.parseColor("#999999"));
        agreementText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // A transparent highlight stops a coloured flash from showing behind a link when it is
        // tapped.
        agreementText.setHighlightColor(Color.parseColor("#00000000"));
        addView(agreementText, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public boolean isAgreed() {
        return checkBox.isChecked();
    }

    public final void setupAgreementText() {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        // Order: lead-in tip, policy link, joining word, agreement link.
        spannableStringBuilder.append(getContext().getString(R.string.login_agree_tip));
        spannableStringBuilder.append(buildClickableText(getContext().getString(R.string.login_agree_policy)));
        spannableStringBuilder.append(getContext().getString(R.string.login_agree_and));
        spannableStringBuilder.append(buildClickableText(getContext().getString(R.string.login_agree_agreement)));
        agreementText.setText(new SpannableString(spannableStringBuilder));
        // LinkMovementMethod is required for the ClickableSpans to receive taps.
        agreementText.setMovementMethod(LinkMovementMethod.getInstance());
        agreementText.setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Returns 0 until the checkbox has been measured by a layout pass.
     */
    public int getCheckBoxWidth() {
        return checkBox.getMeasuredWidth();
    }

    public void setOnPrivacyClickListener(PrivacyClickListener listener) {
        this.clickListener = listener;
    }

    public static interface PrivacyClickListener {
        void onPolicyClick();

        void onAgreementClick();
    }

}
