/*
 * Holds references to the child views of an inflated group plan list row, together with the plan
 * bound to it, so an adapter can fill the row and click handlers can read the plan back. The child
 * view fields are looked up once in onFinishInflate, so they stay null until the layout inflation
 * that creates this view has finished. The plan is only what setGroupPlanInfo last stored.
 */
package com.elnoren.mobile.course.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.course.bean.BrivoTiaPlan;

/**
 * List item view for a class group plan. It carries the bound BrivoTiaPlan so click handlers can
 * read it back through getGroupPlanInfo.
 */
public class BrivoTiaManagerItemNewView extends LinearLayout {
    public Context context;
    public LinearLayout itemContainer;
    public CheckBox cbSelected;
    public TextView tvName;
    public TextView tvDefault;
    public TextView tvCount;
    public TextView tvDelete;
    public TextView tvRename;
    public TextView tvSetDefaultPlan;
    public ImageView ivSort;
    public BrivoTiaPlan groupPlan;
    public ImageView ivRightArrow;
    public TextView tvMoreEditpx;

    public BrivoTiaManagerItemNewView(Context context) {
        // Passes null attributes to the two-argument constructor, which keeps the context.
        this(context, null);
    }


    public BrivoTiaPlan getGroupPlanInfo() {
        return groupPlan;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup searches this view's inflated children, and an id missing from the layout
        // leaves its field null.
        itemContainer = findViewById(R.id.itemContainer);
        cbSelected = findViewById(R.id.cb_selected);
        tvName = findViewById(R.id.tv_name);
        tvDefault = findViewById(R.id.tv_default);
        tvCount = findViewById(R.id.tvCount);
        tvDelete = findViewById(R.id.tvDelete);
        tvRename = findViewById(R.id.tvRename);
        tvSetDefaultPlan = findViewById(R.id.tv_set_default_plan);
        ivSort = findViewById(R.id.iv_sort);
        ivRightArrow = findViewById(R.id.ivRightArrow);
        tvMoreEditpx = findViewById(R.id.tv_more_editpx);

    }

    public void setGroupPlanInfo(BrivoTiaPlan brivoTiaPlan) {
        this.groupPlan = brivoTiaPlan;
    }

    public BrivoTiaManagerItemNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
}
