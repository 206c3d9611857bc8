/*
 * Shows a second form of the policy-upgrade dialog, whose text asks the user to agree to the new
 * policy rather than only read it. The positive button dismisses the dialog and saves the agree
 * version from the splash promotion data. The negative button dismisses and, for an account that
 * AccountManager does not report as a guest, calls logout. The in-text 《隐私政策》 link is the only way
 * to open the policy page here. As in the other dialog, the lifecycle overrides only add NBS
 * tracing around their super calls.
 */
package com.elnoren.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import app.text.span.SpanString;
import app.text.span.SpannableBuilder;

import com.elnoren.mobile.R;
import com.elnoren.study.account.AccountManager;
import com.elnoren.webkit.WebLink;
import web.launcher.WebBridgeManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class PrivacyPolicyUpgradeDialogFragment2 extends AppCompatDialogFragment {
    /**
     * Looked up in onViewCreated and null before it.
     */
    public Button negativeButton;
    public Button positiveButton;
    public TextView messageView;
    public NBSTraceUnit traceUnit;

    /**
     * Unlike the first dialog, the positive id maps to agreeing and saving, and the negative id
     * maps to declining.
     */
    public final View.OnClickListener clickListener = v -> {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnNegative) {
            onDecline();
        } else if (id == R.id.btnPositive) {
            onAgree();
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    /**
     * Dismisses, then copies the agree version from the promotion data's AgreeConfig into
     * PrivacyPolicyHelper; with no data or no config nothing is stored, so getPolicyVersion keeps
     * returning its earlier value.
     */
    public final void onAgree() {
        dismiss();
        PromotionData data = SplashPromotionStore.loadPromotionData(requireContext());
        AgreeConfig config = data != null ? data.getAgreeConfig() : null;
        if (config != null) {
            PrivacyPolicyHelper.setPolicyVersion(requireContext(), config.getAgreeVersion());
        }
    }

    /**
     * Guest sessions are left alone; any other account is logged out after the dialog is
     * dismissed. No policy version is stored on this path.
     */
    public final void onDecline() {
        dismiss();
        if (!AccountManager.getInstance().isGuest()) {
            AccountManager.getInstance().logout();
        }
    }

    /**
     * Reached only from the clickable span in the message, since neither button calls it in this
     * dialog.
     */
    public final void openPrivacyPolicy() {
        WebBridgeManager.getInstance().getHandler().open(
                requireContext(),
                new WebLink().setUrl("https://agreement.example/agree/privacyPolicy?appId=YOUR_APP_ID"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Starts NBS tracing before super.onCreate so the fragment's setup falls inside the trace.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment2", container);
        // Uses its own layout, dialog_fragment_privacy_policy_upgrade2, but expects the same
        // tvMessage, btnNegative and btnPositive ids as the first dialog.
        View view = inflater.inflate(R.layout.dialog_fragment_privacy_policy_upgrade2, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment2");
        return view;
    }

    @Override
    public void onPause() {
        // Pause sends its marker before super, with no end marker.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The resume and start overrides send a begin marker, call super, then send an end marker.
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment2");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment2");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment2", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment2");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window background is changed only when a dialog exists, which is not the case when
        // the fragment is embedded without one.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
        }
        messageView = view.findViewById(R.id.tvMessage);
        // Message text, then the clickable 《隐私政策》 span, then a closing sentence asking the user to
        // agree; the closing text is the only difference from the first dialog's message.
        SpannableString message = SpannableBuilder.create()
                .appendText("尊敬的用户，为了更好保护您的权益，我们近期对")
                .appendSpanString(SpanString.createBuilder("《隐私政策》")
                        .addSpanWithFlags(new ClickableSpan() {
                            @Override
                            public void onClick(@NonNull View v) {
                                NBSActionInstrumentation.onClickEventEnter(v);
                                openPrivacyPolicy();
                                NBSActionInstrumentation.onClickEventExit();
                            }

                            @Override
                            public void updateDrawState(@NonNull TextPaint ds) {
                                super.updateDrawState(ds);
                                // Sets a fixed link color and turns off the underline that the
                                // default ClickableSpan state adds.
                                ds.setColor(-16737793);
                                ds.setUnderlineText(false);
                            }
                        }, 33)
                        .build())
                .appendText("进行了更新，请您在使用前仔细阅读，并同意新版隐私政策内容。")
                .build();
        messageView.setText(message);
        // Without LinkMovementMethod the span's onClick would never fire on a tap.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Suppresses the pressed-link highlight box.
        messageView.setHighlightColor(Color.TRANSPARENT);
        // Both buttons share clickListener, which tells them apart only by view id.
        negativeButton = view.findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(clickListener);
        positiveButton = view.findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(clickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Passes the hint to NBS first, then to the framework.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
