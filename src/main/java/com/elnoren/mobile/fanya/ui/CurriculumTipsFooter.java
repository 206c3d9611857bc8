/*
 * Inflates a footer whose text is two string resources joined together, with only the second part
 * acting as a tappable link. A tap on that link is passed to a TipsClickListener if one is set.
 * The listener is read at click time, so it can be set or replaced after construction. hideContent
 * and showContent toggle the inner content view.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class CurriculumTipsFooter extends RelativeLayout {

    public View contentView;
    public TextView tipsView;
    public TipsClickListener clickListener;

    public CurriculumTipsFooter(Context context) {
        this(context, null);
    }

    public CurriculumTipsFooter(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The two shorter constructors chain here, so every construction path inflates the layout and
     * sets up the tip text.
     */
    public CurriculumTipsFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(getContext(), R.layout.curriculum_tips_footer, this);
        contentView = findViewById(R.id.content_view);
        tipsView = findViewById(R.id.tv_curriculum_tips);

        setupTipsText();
    }


    /**
     * setVisibility is called only when the state actually changes, so repeated calls do nothing.
     */
    public void hideContent() {
        if (contentView.getVisibility() != GONE) {
            contentView.setVisibility(GONE);
        }
    }

    public void showContent() {
        if (contentView.getVisibility() != VISIBLE) {
            contentView.setVisibility(VISIBLE);
        }
    }

    /**
     * The span covers indices tips.length() to tips.length()+tips1.length(). For example, a
     * 10-character first part and a 5-character second part give a span over 10 to 15.
     * LinkMovementMethod is what routes taps to the ClickableSpan. The transparent highlight hides
     * the pressed background.
     */
    public final void setupTipsText() {
        tipsView.setVisibility(VISIBLE);

        String tips = getResources().getString(R.string.curriculum_tips);
        String tips1 = getResources().getString(R.string.curriculum_tips1);
        SpannableString spannableString = new SpannableString(tips + tips1);

        // Only the second part of the text is clickable
        spannableString.setSpan(new ClickableSpan() {
            // With no listener set, taps on the link do nothing.
            @Override
            public void onClick(View widget) {
            NBSActionInstrumentation.onClickEventEnter(widget);
                if (clickListener != null) {
                    clickListener.onTipsClicked();
                }
            NBSActionInstrumentation.onClickEventExit();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(0xff0099ff);
                ds.setUnderlineText(false);
            }
        }, tips.length(), tips.length() + tips1.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tipsView.setMovementMethod(LinkMovementMethod.getInstance());
        tipsView.setHighlightColor(getResources().getColor(android.R.color.transparent));
        tipsView.setText(spannableString);
    }

    public void setClickListener(TipsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface TipsClickListener {
        void onTipsClicked();
    }
}
