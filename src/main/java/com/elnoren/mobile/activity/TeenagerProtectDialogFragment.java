/*
 * Shows a consent dialog for users under 14 whose message links to the minors' information rules,
 * and records the outcome. The accept button stores acceptance through PrivacyPolicyHelper and
 * fires its primary notification, while the reject button clears acceptance and fires its tertiary
 * one; both dismiss the dialog first. The lifecycle overrides add NBS tracing calls around the
 * normal super calls without changing their behaviour.
 */
package com.elnoren.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elnoren.mobile.R;
import com.elnoren.webkit.WebLink;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import web.launcher.WebBridgeManager;

@NBSInstrumented
public class TeenagerProtectDialogFragment extends AppCompatDialogFragment {
    /**
     * The three views are looked up in onViewCreated and are null before it runs.
     */
    public TextView messageView;
    public TextView acceptView;
    public TextView rejectView;
    public NBSTraceUnit traceUnit;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The dialog window exists by this point, so its background drawable can be replaced here.
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //并且加在super前
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.mobile.activity.TeenagerProtectDialogFragment", container);
        // attachToRoot is false because the dialog attaches the inflated view itself.
        View view = inflater.inflate(R.layout.fragment_dialog_teenager_protect, container, false);
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.mobile.activity.TeenagerProtectDialogFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), TeenagerProtectDialogFragment.this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.mobile.activity.TeenagerProtectDialogFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.mobile.activity.TeenagerProtectDialogFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.mobile.activity.TeenagerProtectDialogFragment", TeenagerProtectDialogFragment.this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.mobile.activity.TeenagerProtectDialogFragment");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        messageView = (TextView) view.findViewById(R.id.tv_message);
        acceptView = (TextView) view.findViewById(R.id.tv_accept);
        // clickListener is set by a field initializer, so it is already non-null when this
        // lifecycle method runs.
        acceptView.setOnClickListener(clickListener);
        rejectView = (TextView) view.findViewById(R.id.tv_not_accept);
        rejectView.setOnClickListener(clickListener);

        SpannableStringBuilder messageBuilder = new SpannableStringBuilder();
        messageBuilder.append("由于您未满14周岁，请和您的监护人共同阅读");
        String protectUrl = "《云南乡村振兴未成年人个人信息保护规则及监护人须知》";
        messageBuilder.append(protectUrl);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#0099ff"));
        // The first appended sentence is 21 characters long, so the span starts exactly at the
        // title; with the title's 26 characters it covers positions 21 to 47, and the exclusive
        // end keeps the sentence appended afterwards from taking on the colour.
        messageBuilder.setSpan(colorSpan, 21, 21 + protectUrl.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                NBSActionInstrumentation.onClickEventEnter(widget);
                String normalUrl = "https://agreement.example/agree/agreement?appId=YOUR_APP_ID&type=4";
                // Tapping the title opens the agreement URL through the shared web bridge handler.
                WebBridgeManager.getInstance().getHandler().open(getContext(), new WebLink().setUrl(normalUrl));
                NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // Only the link colour marks it; the default underline from ClickableSpan is
                // turned off.
                ds.setUnderlineText(false);
            }
        };
        // Same range as the colour span, so the whole title and nothing else is tappable.
        messageBuilder.setSpan(clickableSpan, 21, 21 + protectUrl.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        messageBuilder.append("，确认已获得监护人同意后，再使用app学习，点击监护人同意，即表示您和您的监护人同意并接受全部条款。");
        messageView.setText(messageBuilder);
        // Without LinkMovementMethod the TextView would not deliver taps to the ClickableSpan.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight stops the link area flashing a background colour when pressed.
        messageView.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Both buttons share this listener and are told apart by view id; any other id only runs the
     * tracing calls.
     */
    public View.
            OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tv_accept) {
                TeenagerProtectDialogFragment.this.dismiss();
                // Acceptance is persisted before notifying, so a primary listener already sees the
                // accepted state.
                PrivacyPolicyHelper.setAccepted(requireContext());
                PrivacyPolicyHelper.notifyPrimary();
            } else if (id == R.id.tv_not_accept) {
                TeenagerProtectDialogFragment.this.dismiss();
                // Rejecting clears any earlier acceptance, so a user who accepted before goes back
                // to not accepted.
                PrivacyPolicyHelper.clearAccepted(requireContext());
                PrivacyPolicyHelper.notifyTertiary();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

}
