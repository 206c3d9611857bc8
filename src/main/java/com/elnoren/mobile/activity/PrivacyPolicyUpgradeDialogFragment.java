/*
 * Shows the policy-upgrade dialog: a message with a tappable 《隐私政策》 link and two buttons, all
 * wired in onViewCreated. Both buttons feed one click listener, which picks onDisagree or onAgree
 * by view id. The negative path dismisses the dialog and saves the agree version from the splash
 * promotion data through PrivacyPolicyHelper.setPolicyVersion. The positive button and the link
 * both open the policy page and leave the dialog up. The lifecycle overrides only wrap their super
 * calls with NBS tracing markers.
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
import com.elnoren.webkit.WebLink;
import web.launcher.WebBridgeManager;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

@NBSInstrumented
public class PrivacyPolicyUpgradeDialogFragment extends AppCompatDialogFragment {
    /**
     * The three view fields are null until onViewCreated looks them up.
     */
    public Button negativeButton;
    public Button positiveButton;
    public TextView messageView;
    public NBSTraceUnit traceUnit;

    /**
     * One listener serves both buttons and branches on the view id; any other id only passes
     * through the NBS enter and exit calls.
     */
    public final View.OnClickListener clickListener = v -> {
        NBSActionInstrumentation.onClickEventEnter(v);
        int id = v.getId();
        if (id == R.id.btnNegative) {
            onDisagree();
        } else if (id == R.id.btnPositive) {
            onAgree();
        }
        NBSActionInstrumentation.onClickEventExit();
    };

    /**
     * Dismisses first, then loads the promotion data; if there is no data, or the data has no
     * AgreeConfig, nothing is written and the stored version stays as it was.
     */
    public final void onDisagree() {
        dismiss();
        PromotionData data = SplashPromotionStore.loadPromotionData(requireContext());
        AgreeConfig config = data != null ? data.getAgreeConfig() : null;
        if (config != null) {
            PrivacyPolicyHelper.setPolicyVersion(requireContext(), config.getAgreeVersion());
        }
    }

    /**
     * Stores nothing and does not dismiss, so the dialog is still shown when the user comes back
     * from the policy page.
     */
    public final void onAgree() {
        openPrivacyPolicy();
    }

    /**
     * Opens the same address as PrivacyPolicyHelper.PRIVACY_POLICY_URL through the shared web
     * bridge handler; the positive button and the in-text link both end up here.
     */
    public final void openPrivacyPolicy() {
        WebBridgeManager.getInstance().getHandler().open(
                requireContext(),
                new WebLink().setUrl("https://agreement.example/agree/privacyPolicy?appId=YOUR_APP_ID"));
    }

    @Override
    public void onCreate(Bundle bundle) {
        // NBS tracing starts before super.onCreate, so the trace begins ahead of the fragment's
        // own setup.
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(bundle);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // The begin and end markers bracket only the inflate, with the class name passed both from
        // getClass() and as a literal.
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment", container);
        // attachToRoot is false because the dialog fragment adds the returned view to its window
        // itself.
        View view = inflater.inflate(R.layout.dialog_fragment_privacy_policy_upgrade, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment");
        return view;
    }

    @Override
    public void onPause() {
        // The pause marker is sent before super.onPause, while start and resume put their end
        // markers after super.
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance()
                .fragmentSessionStarted(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),
                "com.elnoren.mobile.activity.PrivacyPolicyUpgradeDialogFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is used without a dialog, so the custom window
        // background is set only in dialog mode.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
        }
        messageView = view.findViewById(R.id.tvMessage);
        // Builds the message as plain text, then the clickable 《隐私政策》 span, then more plain text;
        // only the span part reacts to taps.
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
                                // Replaces the default link color and drops the underline that
                                // ClickableSpan's default draw state turns on.
                                ds.setColor(-16737793);
                                ds.setUnderlineText(false);
                            }
                        }, 33)
                        .build())
                .appendText("进行了更新，请您在使用前仔细阅读，请点击阅读新版隐私政策内容。")
                .build();
        messageView.setText(message);
        // LinkMovementMethod routes touches to the ClickableSpan; without it the link would be
        // drawn but would not respond.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the TextView from painting a colored box over the link
        // while it is pressed.
        messageView.setHighlightColor(Color.TRANSPARENT);
        negativeButton = view.findViewById(R.id.btnNegative);
        negativeButton.setOnClickListener(clickListener);
        positiveButton = view.findViewById(R.id.btnPositive);
        positiveButton.setOnClickListener(clickListener);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Reports the visibility hint to NBS before the framework handles it.
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
