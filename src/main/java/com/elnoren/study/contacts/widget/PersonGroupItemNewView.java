/*
 * Row view for a person group that looks up its child views after inflation and stores the bound
 * group. It slides itemContainer left through a negative right margin to reveal a delete action.
 * Views are null until onFinishInflate runs, so the menu methods must be called only after
 * inflation.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

public class PersonGroupItemNewView extends LinearLayout {
    /**
     * The cast requires the layout's itemContainer to be a LinearLayout, and its params are cast
     * to MarginLayoutParams.
     */
    public LinearLayout itemContainer;
    public CheckBox checkBox;
    public TextView nameText;
    public TextView deleteText;
    public TextView renameText;
    public TextView countText;
    public TextView moreEditText;
    public ImageView sortIcon;
    public ImageView rightArrow;
    public PersonGroup personGroup;
    public Context context;


    public PersonGroupItemNewView(Context context) {
        this(context, null);
    }

    public PersonGroupItemNewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }


    /**
     * Returns the group set through setPersonInfo, or null if none was set.
     */
    public PersonGroup getPersonInfo() {
        return personGroup;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        nameText = (TextView) findViewById(R.id.tv_name);
        countText = (TextView) findViewById(R.id.tvCount);
        deleteText = (TextView) findViewById(R.id.tvDelete);
        renameText = (TextView) findViewById(R.id.tvRename);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
        rightArrow = (ImageView) findViewById(R.id.ivRightArrow);
        moreEditText = (TextView) findViewById(R.id.tv_more_editpx);
    }

    public void setPersonInfo(PersonGroup personInfo) {
        this.personGroup = personInfo;
    }


    /**
     * Shows delete with a 120 dp shift, or hides it and resets the margin to 0. Example: at
     * density 2.0 the right margin is -240 px.
     */
    public void setShowDelButton(boolean flag) {
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) itemContainer.getLayoutParams();
        deleteText.setVisibility(flag ? VISIBLE : GONE);
        int widthPx = flag ? 120 : 0;
        layoutParams.rightMargin = (int) -DimensionUtils.dpToPx(getContext(), widthPx);
        itemContainer.setLayoutParams(layoutParams);
    }

    /**
     * Always hides delete, then shifts the row by 80 dp when flag is true or resets the margin to
     * 0 when it is false.
     */
    public void setShowAttentionDelButton(boolean flag) {
        deleteText.setVisibility(GONE);
        LinearLayout.MarginLayoutParams layoutParams = (LinearLayout.MarginLayoutParams) itemContainer.getLayoutParams();
        int widthPx = (int) DimensionUtils.dpToPx(getContext(), 80);
        layoutParams.rightMargin = -(flag ? widthPx : 0);
        itemContainer.setLayoutParams(layoutParams);
    }


}
