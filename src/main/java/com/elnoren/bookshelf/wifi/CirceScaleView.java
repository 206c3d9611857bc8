/*
 * Builds a horizontal row of eight equal-width cells, each centring a 2×2-pixel dot image, and
 * drives the dots as a staggered group. start calls animateDots once right away and then every
 * second from a Timer. animateDots passes each dot to animateDot with a delay that grows by 125 ms
 * per index. stop cancels the timer and clears any animation left on the dots. The count of eight
 * is fixed in initViews and checked again by animateDots and stop.
 */
package com.elnoren.bookshelf.wifi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gartetor.R;

import java.util.Timer;
import java.util.TimerTask;

public class CirceScaleView extends LinearLayout {

    public static final int MATCH_PARENT = -1;
    public LinearLayout container;

    public Timer timer;
    public TimerTask timerTask;

    /**
     * Delegates with null attributes so instances built in code and inflated from a layout get the
     * same dots.
     */
    public CirceScaleView(Context context) {
        this(context, null);
    }

    public CirceScaleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public final void initViews() {
        container = new LinearLayout(getContext());
        container.setLayoutParams(new ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT));
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);

        // Equal weights give each of the eight cells the same share of the row's width.
        for (int i = 0; i < 8; i++) {
            LinearLayout poi = new LinearLayout(getContext());
            LayoutParams params = new LayoutParams(MATCH_PARENT, MATCH_PARENT);
            params.weight = 1;
            poi.setLayoutParams(params);
            poi.setGravity(Gravity.CENTER);
            ImageView dot = new ImageView(getContext());
            dot.setLayoutParams(new LayoutParams(2, 2));
            dot.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            dot.setImageResource(R.drawable.circe);
            poi.addView(dot);
            // Inserting at index i keeps child i holding dot i, which animateDots and stop read
            // back by position.
            container.addView(poi, i);
        }
    }

    public void start(){
        animateDots();
        timer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                animateDots();
            }
        };
        timer.schedule(timerTask, 1000, 1000);
    }

    public final void animateDots() {
        if (container.getChildCount() != 8) {
            return;
        }

        for (int i = 0; i < 8; i++) {
            LinearLayout poi = (LinearLayout)container.getChildAt(i);
            ImageView dot = (ImageView) poi.getChildAt(0);
            // Delays run 0, 125 and so on up to 875 ms, so all eight start within one 1000 ms
            // timer period.
            animateDot(dot, i * 125);
        }
    }

    public final void animateDot(final ImageView iv, long delay) {

    }

    public void stop(){
        if (timer != null) {
            timer.cancel();
        }
        if (container.getChildCount() != 8) {
            return;
        }
        for (int i = 0; i < 8; i++) {
            LinearLayout poi = (LinearLayout)container.getChildAt(i);
            ImageView dot = (ImageView) poi.getChildAt(0);
            dot.clearAnimation();
        }
    }
}
