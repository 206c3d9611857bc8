/*
 * Hosts a RadioGroup with a sliding highlight behind it: a horizontal center block holds a left
 * spacer, an image "cube" and a right spacer, and their layout weights decide where the cube sits.
 * The constructor reads the block's image, layout and paddings from required XML attributes, then
 * inflates and adds the block. onFinishInflate then finds the RadioGroup and raises it above the
 * block. A caller drives the cube with setScrollOffset, which recomputes the three weights, writes
 * them through applyWeights and setChildWeight, and requests a new layout.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.elnoren.mobile.R;

public class GeneralSelectBar extends RelativeLayout {

    public static final String TAG = GeneralSelectBar.class.getSimpleName();
    public RadioGroup radioGroup;
    public LinearLayout centerBlock;
    /**
     * Marks a weight as unset; initCenterBlock then uses 0 for the left spacer and 1 for the cube
     * and the right spacer.
     */
    public static final float NO_WEIGHT = -1;
    /**
     * Default passed to getDimension, so an absent padding attribute reads back as -2 and makes
     * the constructor throw.
     */
    public static final int NO_PADDING = -2;

    public float leftWeight = NO_WEIGHT;
    public float centerWeight = NO_WEIGHT;
    public float rightWeight = NO_WEIGHT;

    /**
     * Copies of the weights most recently written to the center block by applyWeights.
     */
    public float appliedLeftWeight, appliedCenterWeight, appliedRightWeight;

    public int centerBlockBackgroundRes, centerBlockLayoutRes;

    public int centerBlockPaddingLeft, centerBlockPaddingTop, centerBlockPaddingRight,
            centerBlockPaddingBottom;

    public GeneralSelectBar(Context context) {
        this(context, null);
    }

    public GeneralSelectBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GeneralSelectBar(Context context, AttributeSet attrs,
                            int defStyle) {
        super(context, attrs, defStyle);
        this.setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.GeneralSelectBar);
        centerBlockBackgroundRes = a.getResourceId(R.styleable.GeneralSelectBar_centerBlockBackgroundResource,
                0);
        centerBlockLayoutRes = a.getResourceId(R.styleable.GeneralSelectBar_centerBlockLayoutResource, 0);
        centerBlockPaddingTop = (int) a.getDimension(R.styleable.GeneralSelectBar_centerBlockPaddingTop, NO_PADDING);
        centerBlockPaddingBottom = (int) a.getDimension(R.styleable.GeneralSelectBar_centerBlockPaddingBottom, NO_PADDING);
        centerBlockPaddingLeft = (int) a.getDimension(R.styleable.GeneralSelectBar_centerBlockPaddingLeft, NO_PADDING);
        centerBlockPaddingRight = (int) a.getDimension(R.styleable.GeneralSelectBar_centerBlockPaddingRight, NO_PADDING);
        a.recycle();
        // All six attributes are required: a zero resource id or a padding still equal to
        // NO_PADDING aborts construction before anything is inflated.
        if (centerBlockBackgroundRes == 0 || centerBlockLayoutRes == 0 || centerBlockPaddingBottom == NO_PADDING
                || centerBlockPaddingTop == NO_PADDING || centerBlockPaddingRight == NO_PADDING || centerBlockPaddingLeft == NO_PADDING) {
            throw new RuntimeException("should set center scroll block backgroud resource and padding.");
        }

        // Runs inside the constructor, so the center block becomes a child before the inflater
        // adds the XML children, the RadioGroup among them.
        initCenterBlock(getContext());

    }

    /**
     * The three weights always sum to the RadioGroup's child count, so one weight unit is one
     * button's width; e.g. 3 buttons, position 1, offset 0.5, paddingRatio 0.1 give left 1.6,
     * center 0.8 and right 0.6, centering a cube 0.8 buttons wide halfway between buttons 1 and 2.
     */
    public void setScrollOffset(int position, float positionOffset, float paddingRatio) {
        leftWeight = position + positionOffset + paddingRatio;
        centerWeight = 1 - 2 * paddingRatio;
        rightWeight = radioGroup.getChildCount() - 1 - positionOffset - position + paddingRatio;
        applyWeights();
        requestLayout();
    }

    /**
     * Index i is a child position, so the inflated layout must hold the left spacer, the cube and
     * the right spacer as children 0, 1 and 2 in that order.
     */
    public final void setChildWeight(int i, float weight) {
        View itemView = centerBlock.getChildAt(i);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemView.getLayoutParams();
        layoutParams.weight = weight;
        itemView.setLayoutParams(layoutParams);
        itemView.invalidate();
    }

    public final void applyWeights() {
        if (centerBlock == null) {
            return;
        }
        setChildWeight(0, leftWeight);
        setChildWeight(1, centerWeight);
        setChildWeight(2, rightWeight);
        appliedLeftWeight = leftWeight;
        appliedCenterWeight = centerWeight;
        appliedRightWeight = rightWeight;
    }

    /**
     * Returns early once the block exists, so the inflation and addView below happen at most once.
     */
    public final void initCenterBlock(Context context) {
        if (centerBlock != null) {
            return;
        }
        // Inflated with attachToRoot false, so the layout params are generated by this
        // RelativeLayout, and attached explicitly by the addView at the end.
        centerBlock = (LinearLayout) LayoutInflater.from(context).inflate(centerBlockLayoutRes,
                this, false);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ((ImageView) centerBlock
                .findViewById(R.id.leftEmpty))
                .getLayoutParams();
        if (leftWeight != NO_WEIGHT) {
            layoutParams.weight = leftWeight;
        } else {
            layoutParams.weight = 0f;
        }

        ImageView imageView = (ImageView) centerBlock.findViewById(R.id.scrollCube);
        imageView.setImageResource(centerBlockBackgroundRes);

        layoutParams = (LinearLayout.LayoutParams) (imageView).getLayoutParams();
        imageView.setPadding(centerBlockPaddingLeft, centerBlockPaddingTop, centerBlockPaddingRight, centerBlockPaddingBottom);
        if (centerWeight != NO_WEIGHT) {
            layoutParams.weight = centerWeight;
        } else {
            layoutParams.weight = 1f;
        }

        layoutParams = (LinearLayout.LayoutParams) ((ImageView) centerBlock
                .findViewById(R.id.rightEmpty))
                .getLayoutParams();
        if (rightWeight != NO_WEIGHT) {
            layoutParams.weight = rightWeight;
        } else {
            layoutParams.weight = 1f;
        }

        this.addView(centerBlock);
    }

    /**
     * Depends on the cube being child 1 of the center block, the same index applyWeights uses for
     * the center weight.
     */
    public ImageView getCenterBackgroudView() {
        return (ImageView) centerBlock.getChildAt(1);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        radioGroup = (RadioGroup) findViewById(R.id.rgContainer);

        if (radioGroup == null) {
            throw new RuntimeException("must have an RadioGroup with id rgContainer in your xml");
        }

        // Moves the RadioGroup to the end of the child list, so it is drawn over the center block
        // that was added during construction.
        radioGroup.bringToFront();
        invalidate();
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }
}
