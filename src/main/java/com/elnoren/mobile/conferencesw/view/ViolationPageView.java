/*
 * A warning banner that shows while LessonOnlineManager holds a violation person. It hides when a
 * screen share is active and the violation puid differs from the sharer's uid minus uidOffset. The
 * button text shows the remaining countdown in whole seconds. Pressing the button hides the banner
 * and cancels the countdown. It follows the manager's violation LiveData: the context is cast to
 * LifecycleOwner, the observer is re-registered on attach and removed on detach.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.mobile.R;
import com.elnoren.mobile.conferencesw.LessonOnlineManager;
import com.elnoren.mobile.conferencesw.ConferenceUserManager;
import com.elnoren.mobile.conferencesw.bean.ViolationPerson;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class ViolationPageView extends RelativeLayout {

    public TextView descriptionView;
    public TextView knowButton;
    /**
     * One observer instance is kept so that removeObserver and observe always refer to the same
     * object and it is not registered twice.
     */
    public Observer<ViolationPerson> violationObserver;

    public ViolationPageView(Context context) {
        super(context);
        initView();
    }

    public ViolationPageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ViolationPageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The layout must be inflated before the findViewById lookups, and the observer must exist
     * before observeViolation registers it.
     */
    public final void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.meet_main_violation_warn_view, this);
        descriptionView = findViewById(R.id.tvdes);
        knowButton = findViewById(R.id.tv_violation_know);
        knowButton.setOnClickListener(v -> {
            NBSActionInstrumentation.onClickEventEnter(v);
            this.setVisibility(View.GONE);
            LessonOnlineManager.getInstance(getContext()).cancelCountDown();
            NBSActionInstrumentation.onClickEventExit();
        });
        updateView();
        // The observer ignores the emitted value and re-reads the current state from the manager.
        violationObserver = violationPerson -> {
            LogFacade.createWriter().i("violationPerson", "------onChanged------");
            updateView();
        };
        observeViolation();
    }

    public final void observeViolation() {
        // Removing first means repeated calls, from initView and then onAttachedToWindow, leave
        // just one registration. The context must be a LifecycleOwner or the cast throws.
        if (LessonOnlineManager.getInstance(getContext()).getViolationLiveData() != null) {
            LessonOnlineManager.getInstance(getContext()).getViolationLiveData().removeObserver(violationObserver);
        }
        LessonOnlineManager.getInstance(getContext()).getViolationLiveData().observe(((LifecycleOwner) getContext()), violationObserver);
    }

    public void updateView() {
        if (LessonOnlineManager.getInstance(getContext()).getViolationPerson() == null) {
            this.setVisibility(View.GONE);
        } else {
            // Without screen-share data the banner shows. With it, the puid must equal the uid
            // minus uidOffset as a string; for instance a uid of 1500 with an offset of 1000 must
            // match "500".
            if (ConferenceUserManager.getInstance().getScreenShareData() != null
                    && LessonOnlineManager.getInstance(getContext()).getViolationPerson() != null && !TextUtils.equals(LessonOnlineManager.getInstance(getContext()).getViolationPerson().getViolationPuid(), "" + (ConferenceUserManager.getInstance().getScreenShareData().mUid - ConferenceUserManager.uidOffset))) {
                this.setVisibility(View.GONE);
                return;
            }
            LogFacade.createWriter().i("violationPerson", "------updateView------" + LessonOnlineManager.getInstance(getContext()).getViolationPerson().getViolationCountTime());
            this.setVisibility(View.VISIBLE);
            // Milliseconds are truncated to seconds, so 4999 shows 4. Anything under 1000 gives 0,
            // which selects the text without a number.
            long countDownTime = LessonOnlineManager.getInstance(getContext()).getViolationPerson().getViolationCountTime() / 1000;
            if (countDownTime > 0) {
                knowButton.setText(getContext().getString(R.string.violation_know_text, countDownTime));
            } else {
                knowButton.setText(getContext().getString(R.string.violation_know_text));
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        observeViolation();
    }

    @Override
    public void onDetachedFromWindow() {
        // The observer is removed before the view detaches, so the LiveData stops calling into a
        // detached banner.
        if (LessonOnlineManager.getInstance(getContext()).getViolationLiveData() != null) {
            LessonOnlineManager.getInstance(getContext()).getViolationLiveData().removeObserver(violationObserver);
        }
        super.onDetachedFromWindow();
    }
}
