/*
 * A password entry widget that inflates its own layout and watches the field's text. Whether the
 * field is empty decides the frame background and whether the reveal button shows. Text changes
 * and button taps go to one optional listener. Every constructor calls initView, so the child
 * views exist before any setter runs, and the setters return this view so calls can be chained.
 * The button only reports taps; the caller decides whether to call setPasswordVisible, which swaps
 * the icon and the masking together.
 */
package com.elnoren.mobile.live;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class LivePasswordView extends ConstraintLayout {
    /**
     * One listener receives both callbacks; while it is null, text changes and taps still update
     * the view but are not reported.
     */
    public LivePasswordListener listener;
    public Button controlButton;
    public EditText passwordInput;
    public ConstraintLayout passwordLayout;
    public TextView errorTip;

    public LivePasswordView(@NonNull Context context) {
        super(context);
        initView();
    }

    public LivePasswordView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LivePasswordView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Inflates with this view as the parent, so the lookups below find children inside it; the
     * four view fields stay null until this runs.
     */
    public final void initView() {
        inflate(getContext(), R.layout.view_live_password, this);
        passwordLayout = findViewById(R.id.password_layout);
        passwordInput = findViewById(R.id.input_password);
        controlButton = findViewById(R.id.control_password);
        errorTip = findViewById(R.id.error_tip);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Example: typing the first character takes the length from 0 to 1, which switches
                // to the input-ok background and shows the button; deleting back to empty reverses
                // both.
                if (editable.length() == 0) {
                    setLayoutBackground(R.drawable.bg_live_password_not_input);
                } else {
                    setLayoutBackground(R.drawable.bg_live_password_input_ok);
                }
                // Runs on every text change, so it overrides any earlier setControlVisibility
                // call.
                controlButton.setVisibility(editable.length() == 0 ? GONE : VISIBLE);

                if (listener != null) {
                    listener.onPasswordChanged(editable);
                }
            }
        });

        controlButton.setOnClickListener(view -> {
            // The enter and exit calls bracket the listener callback and should stay paired around
            // it.
            NBSActionInstrumentation.onClickEventEnter(view);
            if (listener != null) {
                listener.onControlClick();
            }
            NBSActionInstrumentation.onClickEventExit();
        });
    }

    public LivePasswordView setLayoutBackground(@DrawableRes int resId) {
        passwordLayout.setBackground(getContext().getResources().getDrawable(resId));
        return this;
    }

    public CharSequence getPassword() {
        return passwordInput.getText();
    }

    /**
     * True shows the characters as typed, and false masks them; the button icon is switched to
     * match.
     */
    public LivePasswordView setPasswordVisible(boolean show) {
        if (show) {
            controlButton.setBackground(getContext().getResources().getDrawable(R.drawable.live_password_show));
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            controlButton.setBackground(getContext().getResources().getDrawable(R.drawable.live_password_hide));
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // Changing the transformation method can move the cursor, so it is placed back after the
        // last character.
        passwordInput.setSelection(passwordInput.getText().length());
        return this;
    }

    /**
     * Takes the View constants VISIBLE, INVISIBLE or GONE.
     */
    public LivePasswordView setControlVisibility(int visibility) {
        controlButton.setVisibility(visibility);
        return this;
    }

    public LivePasswordView setErrorVisibility(int visibility) {
        errorTip.setVisibility(visibility);
        return this;
    }

    public void setOnLivePasswordListener(LivePasswordListener onLivePasswordListener) {
        this.listener = onLivePasswordListener;
    }

    /**
     * Callbacks for the host screen: the current text after each edit, and taps on the reveal
     * button.
     */
    public interface LivePasswordListener {
        void onPasswordChanged(CharSequence password);

        void onControlClick();
    }
}
