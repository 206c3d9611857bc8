/*
 * Shows a watermark made of a name line and a number line, inflated from meet_water_item, and
 * hides whichever line is empty. The strings given to setWaterText are kept so that getNeedWidth
 * can measure them with MeetWaterTextView's text measurement.
 */
package com.elnoren.mobile.conferencesw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.gartetor.util.StringUtils3;

public class MeetWaterItemView extends RelativeLayout {
    public MeetWaterTextView nameView;
    public MeetWaterTextView numberView;
    /**
     * Default to empty, so getNeedWidth before setWaterText returns only the padding.
     */
    public String name = "";
    public String number = "";

    public MeetWaterItemView(Context context) {
        super(context);
        initView();
    }

    public MeetWaterItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MeetWaterItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public final void initView() {
        LayoutInflater factory = LayoutInflater.from(getContext());
        // Inflating with a null root ignores the layout parameters of the XML root, so
        // WRAP_CONTENT is set when the view is added.
        View rootView = factory.inflate(R.layout.meet_water_item, null);
        nameView = rootView.findViewById(R.id.waterName);
        numberView = rootView.findViewById(R.id.waterNumber);

        addView(rootView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * GONE, rather than INVISIBLE, lets an empty line take no space.
     */
    public void setWaterText(String name, String number) {
        this.name = name;
        this.number = number;
        if (StringUtils3.isEmpty(name)) {
            nameView.setVisibility(GONE);
        } else {
            nameView.setText(name);
            nameView.setVisibility(VISIBLE);
        }
        if (StringUtils3.isEmpty(number)) {
            numberView.setVisibility(GONE);
        } else {
            numberView.setText(number);
            numberView.setVisibility(VISIBLE);
        }
    }

    /**
     * Result is the wider of the two measured strings plus 70 dp on each side. For example, with a
     * 200 px name, a 150 px number and 70 dp converting to 140 px: 200 + 140 × 2 = 480 px.
     */
    public float getNeedWidth() {
        float max = 0;
        if (!StringUtils3.isEmpty(name)) {
            float res = nameView.measureTextWidth(name);
            max = res;
        }

        if (!StringUtils3.isEmpty(number)) {
            float res = numberView.measureTextWidth(number);
            max = Math.max(max, res);
        }

        // 留左右padding70dp
        return max + DimensionUtils.dpToPx(getContext(), 70.0F) * 2;
    }
}
