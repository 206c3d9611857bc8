/*
 * Provides a bottom panel of pen-type buttons that slides in and out of view. After inflation,
 * each button is found and tagged with a pen shape number, with -1 for close, and all of them
 * share this view as their click listener. A click reads the tag, marks only the matching button
 * as selected and passes the number to the registered listener. show and hide each run a 150 ms
 * slide by the panel's own height, and only when the visibility would change.
 */
package com.elnoren.reader.pdz.booknote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elnoren.reader.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 墨迹选择面板
 *
 */

@NBSInstrumented
public class NotePanelView extends LinearLayout implements View.OnClickListener {
    public ImageView closeButton;
    public ImageView tagButton;
    public ImageView lineButton;
    public ImageView freeLineButton;
    public ImageView highlightButton;
    public ImageView rectButton;

    /**
     * Can stay null; a click still updates the selection without notifying anyone.
     */
    public OnNotePanelClickListener listener;

    public NotePanelView(Context context) {
        this(context, null);
    }

    public NotePanelView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NotePanelView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * For a known number, exactly one button ends up selected; for any other value, such as 0, all
     * buttons are cleared.
     */
    public final void updateSelection(int type) {
        closeButton.setSelected(type == -1);
        tagButton.setSelected(type == 2);
        lineButton.setSelected(type == 3);
        freeLineButton.setSelected(type == 5);
        highlightButton.setSelected(type == 1);
        rectButton.setSelected(type == 4);
    }

    /**
     * Slides the panel down by its full height. It becomes INVISIBLE only when the animation ends,
     * so it stays visible during the slide and keeps its layout space afterwards.
     */
    public void hide() {
        if (getVisibility() == View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF
                    , 0.0f, Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF, 1.f);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    setVisibility(INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }

    }

    /**
     * Needs initViews to run first, because the button fields are null until then.
     */
    public final void bindClicks() {
        closeButton.setOnClickListener(this);
        tagButton.setOnClickListener(this);
        lineButton.setOnClickListener(this);
        freeLineButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);
        rectButton.setOnClickListener(this);
    }

    public final void initViews() {
        closeButton = (ImageView) findViewById(R.id.iv_note_close);
        tagButton = (ImageView) findViewById(R.id.iv_note_tag);
        lineButton = (ImageView) findViewById(R.id.iv_note_line);
        freeLineButton = (ImageView) findViewById(R.id.iv_note_free_line);
        highlightButton = (ImageView) findViewById(R.id.iv_note_highlt);
        rectButton = (ImageView) findViewById(R.id.iv_note_rect);
        // Tags are stored as boxed Integers and cast back to int in onClick, so every button that
        // has this listener must carry one.
        closeButton.setTag(-1);
        tagButton.setTag(2);
        lineButton.setTag(3);
        freeLineButton.setTag(5);
        highlightButton.setTag(1);
        rectButton.setTag(4);
    }

    /**
     * Slides the panel up from one full height below. It is made VISIBLE when the animation starts
     * so the slide can be seen, and a panel that is already visible is not animated again.
     */
    public void show() {
        if (getVisibility() != View.VISIBLE) {
            TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.f, Animation.RELATIVE_TO_SELF
                    , 0.0f, Animation.RELATIVE_TO_SELF, 1.f, Animation.RELATIVE_TO_SELF, 0.f);
            animation.setDuration(150);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    setVisibility(VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            startAnimation(animation);
        }
    }


    @Override
    public void onClick(View v) {
        // The instrumentation enter and exit calls wrap the whole handler, so the exit call stays
        // last.
        NBSActionInstrumentation.onClickEventEnter(v);
        // Unboxes the shape number that initViews stored on the button.
        int type = (int) v.getTag();
        updateSelection(type);

        if (listener != null) {
            listener.onTypeSelected(type);
        }
        NBSActionInstrumentation.onClickEventExit();
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        //初始化视图
        initViews();
        // Click binding must follow initViews, which assigns the button fields.
        bindClicks();
    }

    /* ---------------------------- 对外方法 Start --------------------------- */

    /**
     * 操作回调
     *
     */
    public interface OnNotePanelClickListener {
        void onTypeSelected(final int type);
    }

    public void setOnNotePanelClickListener(OnNotePanelClickListener listener) {
        this.listener = listener;
    }

    /**
     * Changes only the highlighting; unlike a click, it does not notify the listener.
     */
    public void setSelect(int type) {
        updateSelection(type);
    }

    /*-------------------------------- 对外方法 End ------------------------------*/
}
