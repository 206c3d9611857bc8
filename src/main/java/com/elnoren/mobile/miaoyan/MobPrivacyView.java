/*
 * Consent row shown on the authorization page: a checkbox image whose selected state records
 * consent, next to a line of text with clickable document links. The constructors chain into
 * initViews and then buildPrivacyText. buildPrivacyText adds an operator link only when the
 * operator code is known. Each link's click compares its own text with resource strings to decide
 * which PrivacyClickListener method to call. MobLoginPage sets the listener and reads isChecked
 * before allowing login.
 */
package com.elnoren.mobile.miaoyan;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import show.OperatorInfo;

@NBSInstrumented
public class MobPrivacyView extends LinearLayout {
    /**
     * Its selected state is the consent flag: it is toggled by taps and read by isChecked.
     */
    public ImageView checkBox;
    public TextView privacyText;

    @Nullable
    public PrivacyClickListener listener;

    /**
     * onOperatorPrivacyClick receives 1, 2 or 3 depending on which operator document string was
     * tapped.
     */
    public interface PrivacyClickListener {
        void onUserAgreementClick();

        void onPrivacyPolicyClick();

        void onOperatorPrivacyClick(int operator);
    }

    public MobPrivacyView(Context context) {
        this(context, null);
    }

    public MobPrivacyView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initViews must come first because buildPrivacyText writes into privacyText, which initViews
     * finds.
     */
    public MobPrivacyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.HORIZONTAL);
        initViews();
        buildPrivacyText();
    }

    public final void initViews() {
        // Inflates the layout into this view, so the findViewById calls below search the inflated
        // children.
        inflate(getContext(), R.layout.view_mob_privacy, this);
        checkBox = findViewById(R.id.iv_privacy);
        FrameLayout checkboxArea = findViewById(R.id.fl_privacy);
        checkBox.setOnClickListener(this::onCheckClicked);
        privacyText = findViewById(R.id.tv_privacy);
        privacyText.setHighlightColor(Color.parseColor(""));
    }

    private void onCheckClicked(View view) {
        // Flips the selected state and announces the agreement text, since buildPrivacyText marks
        // the text view itself as not important for accessibility.
        boolean selected = checkBox.isSelected();
        checkBox.setSelected(!selected);
        privacyText.announceForAccessibility(privacyText.getText());
        NBSActionInstrumentation.onClickEventExit();
    }

    private String getOperatorPrivacy() {
        // Codes 1, 2 and 3 map to operator document strings; any other code returns empty, which
        // removes the operator link from the text.
        int operatorType = OperatorInfo.getOperatorType();
        String text = "";
        if (operatorType == 1) {
            text = getString(R.string.cx_shanyan_yidong_privacy);
        } else if (operatorType == 2) {
            text = getString(R.string.cx_shanyan_liantong_privacy);
        } else if (operatorType == 3) {
            text = getString(R.string.cx_shanyan_dianxin_privacy);
        }
        return text;
    }

    /**
     * Builds the text as: the agree prefix, the policy link, "and", the user agreement link, then
     * "and2" plus the operator link when the operator is known, and finally the authorization
     * suffix.
     */
    public final void buildPrivacyText() {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(getContext().getString(R.string.cx_shanyan_agree_privacy));

        builder.append(createPrivacySpan(getString(R.string.cx_shanyan_privacy_policy)));
        builder.append(getContext().getString(R.string.cx_shanyan_and));

        builder.append(createPrivacySpan(getString(R.string.cx_shanyan_user_agreement)));
        String operatorText = getOperatorPrivacy();
        if (!TextUtils.isEmpty(operatorText)) {
            builder.append(getContext().getString(R.string.cx_shanyan_and2));
            builder.append(createPrivacySpan(operatorText));
        }

        builder.append(getContext().getString(R.string.cx_shanyan_authorization));

        SpannableString spannableString = new SpannableString(builder);
        privacyText.setText(spannableString);
        // LinkMovementMethod is needed for the ClickableSpans to receive taps.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyText.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
    }

    /**
     * Span texts here and the comparisons in createPrivacySpan both go through this method, so the
     * equals checks compare strings built the same way.
     */
    public final String getString(@StringRes int id) {
        return "" + getContext().getString(id) + "";
    }

    /**
     * The whole text becomes one span with SPAN_EXCLUSIVE_EXCLUSIVE, so text typed at either edge
     * is not included in the link.
     */
    public final SpannableString createPrivacySpan(String spanText) {
        SpannableString targetText = new SpannableString(spanText);
        targetText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                // Compares in order: policy, user agreement, then operator codes 1 to 3. If two
                // resources have the same text the earlier branch wins, and text that matches none
                // does nothing.
                if (getString(R.string.cx_shanyan_privacy_policy).equals(spanText)) {
                    if (listener != null) {
                        listener.onPrivacyPolicyClick();
                    }
                } else if (getString(R.string.cx_shanyan_user_agreement).equals(spanText)) {
                    if (listener != null) {
                        listener.onUserAgreementClick();
                    }
                } else if (getString(R.string.cx_shanyan_yidong_privacy).equals(spanText)) {
                    if (listener != null) {
                        listener.onOperatorPrivacyClick(1);
                    }
                } else if (getString(R.string.cx_shanyan_liantong_privacy).equals(spanText)) {
                    if (listener != null) {
                        listener.onOperatorPrivacyClick(2);
                    }
                } else if (getString(R.string.cx_shanyan_dianxin_privacy).equals(spanText)) {
                    if (listener != null) {
                        listener.onOperatorPrivacyClick(3);
                    }
                }
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Uses a fixed link color and turns off the default underline.
                ds.setColor(Color.parseColor(""));
                ds.setUnderlineText(false);
            }
        }, 0, spanText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return targetText;
    }

    public boolean isChecked() {
        return checkBox.isSelected();
    }

    public void setOnPrivacyClickListener(@Nullable PrivacyClickListener onPrivacyClickListener) {
        this.listener = onPrivacyClickListener;
    }
}
