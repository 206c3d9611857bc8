/*
 * Row view for a contact group that caches its child views once inflation ends and holds the
 * PersonGroup it shows. Its two button methods set a negative right margin, sized in dp, on the
 * item container and change the delete button's visibility. The lookups in onFinishInflate must
 * run before either button method, since both read deleteView and itemContainer.
 */
package com.elnoren.study.contacts.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.study.contacts.PersonGroup;
import com.elnoren.study.contacts.R;

public class PersonGroupItemView extends LinearLayout {

    public Context context;

    public CheckBox checkBox;

    public TextView nameView;

    public TextView countView;

    public LinearLayout itemContainer;

    public TextView deleteView;

    public TextView renameView;

    public ImageView sortIcon;

    public ImageView rightArrow;

    public PersonGroup personInfo;

    public PersonGroupItemView(Context context) {
        this(context, null);
    }

    public PersonGroupItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PersonGroup getPersonInfo() {
        return personInfo;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // Views are looked up once here; the fields stay null until inflation finishes.
        itemContainer = (LinearLayout) findViewById(R.id.itemContainer);
        checkBox = (CheckBox) findViewById(R.id.cb_selected);
        nameView = (TextView) findViewById(R.id.tv_name);
        countView = (TextView) findViewById(R.id.tvCount);
        deleteView = (TextView) findViewById(R.id.tvDelete);
        renameView = (TextView) findViewById(R.id.tvRename);
        sortIcon = (ImageView) findViewById(R.id.iv_sort);
        rightArrow = (ImageView) findViewById(R.id.ivRightArrow);

    }

    public void setPersonInfo(PersonGroup personInfo) {
        this.personInfo = personInfo;
    }

    public void setShowAttentionDelButton(boolean show) {
        // The delete button is hidden in both cases; only the margin changes, -80 dp when show is
        // true and 0 otherwise.
        deleteView.setVisibility(View.GONE);
        MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        int marginRight = (int) DimensionUtils.dpToPx(getContext(), 80);
        params.rightMargin = -(show ? marginRight : 0);
        itemContainer.setLayoutParams(params);
    }

    public void setShowDelButton(boolean show) {
        MarginLayoutParams params = (MarginLayoutParams) itemContainer.getLayoutParams();
        deleteView.setVisibility(show ? View.VISIBLE : View.GONE);
        // show true makes the delete button visible with a -120 dp margin; false hides it and
        // resets the margin to 0.
        int marginRight = (int) DimensionUtils.dpToPx(getContext(), show ? 120 : 0);
        params.rightMargin = -marginRight;
        itemContainer.setLayoutParams(params);
    }
}
