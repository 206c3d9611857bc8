/*
 * Inflates a small layout and turns taps on its change text into one onChangeClick call on
 * whichever listener was set last; until one is set, a tap does nothing beyond the instrumentation
 * calls.
 */
package com.elnoren.mobile.player.course.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

public class AudioView extends RelativeLayout {

    public TextView changeView;
    public AudioClickListener clickListener;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AudioView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Runs from the three-argument constructor, which the other two reach with null attrs and
     * style 0. The listener field is read at click time, so a listener set after construction
     * still gets the tap.
     */
    public final void initView(Context context) {
        View.inflate(context, R.layout.view_audio, this);
        changeView = (TextView) findViewById(R.id.tv_video_change);
        changeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                NBSActionInstrumentation.onClickEventEnter(view);
                if (clickListener != null) {
                    clickListener.onChangeClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        });
    }

    public void setClickListener(AudioClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface AudioClickListener {
        void onChangeClick();
    }

}
