/*
 * Shows the consent dialog and routes its three buttons through one shared click listener: accept
 * and decline record or clear the consent with PrivacyPolicyHelper and then notify it, and the
 * minor option swaps this dialog for the teenager dialog. onViewCreated builds the message from
 * string resources, with the two policy titles turned into clickable spans by appendLink that open
 * their addresses in the web bridge.
 */
package com.elnoren.mobile.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

import com.elnoren.mobile.R;
import com.elnoren.webkit.WebLink;

import web.launcher.WebBridgeManager;

/**
 * The privacy policy consent shown at the first launch: the user agreement and the privacy policy
 * open from the message; agreeing records the consent, declining ends the app (the splash's
 * listener acts on the choice through PrivacyPolicyHelper). Users under 14 are led to the minor
 * protection dialog.
 */
public class PrivacyPolicyDialogFragment extends AppCompatDialogFragment {
    public TextView messageView;
    public TextView acceptView;
    public TextView rejectView;
    public TextView teenagerView;

    /**
     * A single listener serves all three buttons and picks the action by the clicked view's id.
     */
    public final View.OnClickListener clickListener = v -> {
        int id = v.getId();
        if (id == R.id.tv_accept) {
            // dismiss() only queues the removal, so requireContext() on the next line still finds
            // the attached context.
            dismiss();
            PrivacyPolicyHelper.setAccepted(requireContext());
            PrivacyPolicyHelper.notifyPrimary();
        } else if (id == R.id.tv_not_accept) {
            dismiss();
            // Declining clears any stored consent before the helper is notified, so no earlier
            // acceptance survives.
            PrivacyPolicyHelper.clearAccepted(requireContext());
            PrivacyPolicyHelper.notifyTertiary();
        } else if (id == R.id.tv_teenager) {
            // Shown through the parent fragment manager so it outlives this dialog, which is
            // dismissed right after; not cancelable, so back or a touch outside cannot close it
            // without a choice.
            TeenagerProtectDialogFragment teenagerDialog = new TeenagerProtectDialogFragment();
            teenagerDialog.setCancelable(false);
            teenagerDialog.show(getParentFragmentManager(), "TeenagerProtectDialog");
            dismiss();
        }
    };

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_fragment_privacy_policy, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getDialog() is null when the fragment is used as a plain embedded view, and then there
        // is no window to style.
        if (getDialog() != null) {
            getDialog().getWindow().setBackgroundDrawableResource(R.drawable.privacy_policy_dialog_background);
        }
        messageView = view.findViewById(R.id.tv_message);
        // The message reads start text, agreement link, joining text, policy link, end text; each
        // link span covers only the text appendLink adds.
        SpannableStringBuilder message = new SpannableStringBuilder(getString(R.string.privacy_policy_message_start));
        appendLink(message, getString(R.string.privacy_policy_user_agreement), PrivacyPolicyHelper.USER_AGREEMENT_URL);
        message.append(getString(R.string.privacy_policy_message_and));
        appendLink(message, getString(R.string.privacy_policy_title), PrivacyPolicyHelper.PRIVACY_POLICY_URL);
        message.append(getString(R.string.privacy_policy_message_end));
        messageView.setText(message);
        // ClickableSpans react to taps only when the TextView has a LinkMovementMethod.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Hides the colored block that would otherwise flash over a link while it is pressed.
        messageView.setHighlightColor(Color.TRANSPARENT);
        acceptView = view.findViewById(R.id.tv_accept);
        acceptView.setOnClickListener(clickListener);
        rejectView = view.findViewById(R.id.tv_not_accept);
        rejectView.setOnClickListener(clickListener);
        teenagerView = view.findViewById(R.id.tv_teenager);
        teenagerView.setOnClickListener(clickListener);
    }

    /**
     * Records the builder length before appending, so the span covers exactly the title: a builder
     * of 10 characters with a 4-character title gets the span from 10 to 14.
     */
    public final void appendLink(SpannableStringBuilder builder, String title, String url) {
        int start = builder.length();
        builder.append(title);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as the joining text, out of the
        // link.
        builder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Builds a WebLink for the url and opens it through the web bridge handler, using
                // the fragment's context.
                WebBridgeManager.getInstance().getHandler().open(requireContext(), new WebLink().setUrl(url));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super sets the theme link color and underline; the next two lines replace them
                // with a fixed opaque color (alpha 0xFF) and no underline.
                super.updateDrawState(ds);
                ds.setColor(0xFF0099FF);
                ds.setUnderlineText(false);
            }
        }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
