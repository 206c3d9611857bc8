/*
 * Shows a popup that holds a flipper of catalog pages and a select bar of tabs, and animates its
 * content panel in and out. The constructor inflates the layout, sizes the panel to the screen and
 * wires the listeners. A tap on a tab moves the flipper, and a page change in the flipper moves
 * the tab highlight. Callers add pages with addCatalogView, call startInAnimation after showing
 * the popup, and close it with dismissInAnimation, which calls dismiss only after the slide-out
 * ends.
 */
package com.elnoren.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.elnoren.android.util.DimensionUtils;
import com.gartetor.R;

public class ReadCatalogPopupWindow extends PopupWindow {

    private Context mContext;
    /**
     * Handler() binds to the constructing thread's Looper, so the popup must be built on a thread
     * that has one; it posts the final dismiss.
     */
    private Handler mHandler;
    private RelativeLayout mRlContainer;
    private RelativeLayout mRlContent;
    private SelectBar selectBar;
    private GestureViewFlipper gvfCatalogs;
    private ImageButton ibtnBack;

    public ReadCatalogPopupWindow(Context context, int layoutID) {
        this(context, layoutID, -1, -1);
    }

    public ReadCatalogPopupWindow(Context context, int layoutID, int width, int height) {
        super(context);
        mContext = context;
        mHandler = new Handler();
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        ViewGroup contentView = (ViewGroup) mInflater.inflate(layoutID, null);

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        // A transparent background drawable lets PopupWindow handle outside touches and dismissal
        // without drawing a visible frame.
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);


        mRlContent = (RelativeLayout) contentView.findViewById(R.id.rlContent);
        // On screens wider than 480dp the content is limited to 480dp
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Converts the pixel width to dp, rounded: 1080 px at density 2.0 gives 540 dp, so the
        // panel is capped at 480 dp and gets 20 dp right padding. 720 px at density 2.0 gives 360
        // dp and keeps MATCH_PARENT.
        int screenWidth = (int) (metrics.widthPixels / metrics.density + 0.5);
        int contentWidth;
        if (screenWidth > 480) {
            contentWidth = (int) DimensionUtils.dpToPx(context, 480.0f);
        } else {
            contentWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        ViewGroup.LayoutParams layoutParams = mRlContent.getLayoutParams();
        layoutParams.width = contentWidth;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        mRlContent.setLayoutParams(layoutParams);
        if (contentWidth != ViewGroup.LayoutParams.MATCH_PARENT)
            mRlContent.setPadding(0, 0, (int) DimensionUtils.dpToPx(context, 20.0f), 0);
        mRlContainer = (RelativeLayout) contentView.findViewById(R.id.rlContainer);
        // Taps that reach the container rather than a child view close the popup with the same
        // animation as the back button.
        mRlContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInAnimation();
            }
        });
        gvfCatalogs = (GestureViewFlipper) contentView.findViewById(R.id.gvf_read_catalog_lists);
        ibtnBack = (ImageButton) contentView.findViewById(R.id.ibtn_read_catalog_back);


        selectBar = (SelectBar) contentView.findViewById(R.id.read_catalog_select_bar);
        selectBar.setSelectedViewOnClickListener(selectedViewOnClickListener);
        selectBar.setSelectedDrawable(new ColorDrawable(Color.rgb(14, 111, 231)));

        gvfCatalogs.setPageChangeListener(pageChangedListener);
        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissInAnimation();
            }
        });
    }

    private SelectBar.SelectedViewOnClickListener selectedViewOnClickListener = new SelectBar.SelectedViewOnClickListener() {

        @Override
        public void onClick(View v) {
            // Each select bar item must carry its page index as an Integer tag; the unboxing cast
            // throws on any other tag or on null.
            int page = (Integer) v.getTag();
            gvfCatalogs.setCurrentItem(page, true);
        }

        @Override
        public void moveAnimationOver() {
        }
    };

    private GestureViewFlipper.OnViewFlipperPageChangeListener pageChangedListener = new GestureViewFlipper.OnViewFlipperPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            selectBar.changeSelectedView(position);
        }
    };

    public void hiddenBtnBack() {
        ibtnBack.setVisibility(View.GONE);
    }

    public void showBtnBack() {
        ibtnBack.setVisibility(View.VISIBLE);
    }

    public void addCatalogView(View catalogView, String catlogName) {
        // Appends the view to the flipper, so the order of these calls sets the page indices that
        // the select bar tags must match.
        gvfCatalogs.addView(catalogView);
    }

    public void dismissInAnimation() {
        if (mRlContainer == null || mRlContent == null) return;
        Animation hiddenAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
        hiddenAnimation.setFillEnabled(true);
        // Fill-after keeps both views at their end state, faded and slid out, so they do not jump
        // back during the delay before dismiss runs.
        hiddenAnimation.setFillAfter(true);
        Animation hiddenContent = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_left);
        hiddenContent.setFillEnabled(true);
        hiddenContent.setFillAfter(true);
        hiddenContent.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only the slide-out animation drives the dismissal; the 50 ms post lets the last
                // animated frame draw before the window is removed.
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 50);
            }
        });


        mRlContent.startAnimation(hiddenContent);
        mRlContainer.startAnimation(hiddenAnimation);
    }

    /**
     * Call this after the popup is shown, so both views are attached when their animations start.
     * No fill settings are needed, because the end state is the normal layout.
     */
    public void startInAnimation() {
        if (mRlContainer == null || mRlContent == null) return;
        Animation showAnimation = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
        Animation showContent = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_left);
        mRlContainer.startAnimation(showAnimation);
        mRlContent.startAnimation(showContent);
    }

}
