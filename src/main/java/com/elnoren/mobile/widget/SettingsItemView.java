/*
 * A settings row that inflates its own child layout into itself, then forwards text, visibility,
 * image and switch state to those children through setters. Every constructor calls initViews,
 * which inflates the layout named by layoutResId and looks up the title, hint, icon, right-hand
 * title, arrow, switch and divider views by id. The setters all rely on those fields having been
 * filled by that lookup. Visibility setters take View constants such as VISIBLE or GONE.
 */
package com.elnoren.mobile.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.gartetor.widget.Switch;

public class SettingsItemView extends RelativeLayout {

    /**
     * Field initializers run after the super constructor and before initViews, so this id is
     * already set when inflation reads it; changing it later does not re-inflate.
     */
    public int layoutResId = R.layout.settings_item_view;
    public TextView titleView;
    public TextView hintView;
    public ImageView iconView;

    public TextView rightTitleView;
    public ImageView rightArrowView;
    public Switch switcher;
    public View divideLine;

    public SettingsItemView(Context context) {
        super(context);
        initViews();
    }

    public SettingsItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SettingsItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    /**
     * The inflate attaches the layout to this view as its root, so the children become content of
     * this RelativeLayout. The lookups must come after it because the ids only exist once
     * inflation is done.
     */
    public final void initViews() {
        View.inflate(getContext(), layoutResId, this);
        titleView = (TextView) this.findViewById(R.id.tvTitle);
        rightTitleView = (TextView) this.findViewById(R.id.tvRightTitle);
        rightArrowView = (ImageView) this.findViewById(R.id.ivRightArrow);
        switcher = (Switch) this.findViewById(R.id.switcher);
        hintView = (TextView) this.findViewById(R.id.tvHint);
        iconView = (ImageView) findViewById(R.id.siPic);
        divideLine = findViewById(R.id.divideLine);
    }

    /**
     * The rotation is in degrees. The icon is forced visible, so a hidden icon appears as soon as
     * an image is set.
     */
    public void setIconResource(int id, float rotatation) {
        iconView.setImageResource(id);
        iconView.setRotation(rotatation);
        iconView.setVisibility(VISIBLE);
    }


    public void setRightTitlePadding(int left, int top, int right, int bottom) {
        rightTitleView.setPadding(left, top, right, bottom);
    }

    public void setDivideLineVisibility(int visibility) {
        divideLine.setVisibility(visibility);
    }

    public void setHintText(String text) {
        hintView.setText(text);
    }

    public void setHintVisibility(int visibility) {
        hintView.setVisibility(visibility);
    }

    /**
     * Unlike setIconResource, this places the drawable to the left of the title text instead of in
     * iconView. setCompoundDrawables uses the drawable's own bounds, so the caller must set them
     * first. The gap to the text is 10 dp converted to pixels.
     */
    public void setIcon(Drawable drawable) {
        titleView.setCompoundDrawables(drawable, null, null, null);
        titleView.setCompoundDrawablePadding((int) DimensionUtils.dpToPx(getContext(), 10));
    }

    public void setRightArrowVisibility(int visibility) {
        rightArrowView.setVisibility(visibility);
    }

    public void setRightTitle(CharSequence text) {
        rightTitleView.setText(text);
    }

    /**
     * Takes a string resource id rather than text.
     */
    public void setRightTitle(int resId) {
        rightTitleView.setText(resId);
    }

    public void setRightTitleVisibility(int visibility) {
        rightTitleView.setVisibility(visibility);
    }

    public void setSwitchCheckChangedListener(CompoundButton.OnCheckedChangeListener listener) {
        switcher.setOnCheckedChangeListener(listener);
    }

    public void setSwitchChecked(boolean checked) {
        switcher.setChecked(checked);
    }

    public void setSwitchVisibility(int visibility) {
        switcher.setVisibility(visibility);
    }

    public void setTitle(CharSequence text) {
        titleView.setText(text);
    }

    public void setTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }


    /**
     * Takes a string resource id rather than text.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

}
