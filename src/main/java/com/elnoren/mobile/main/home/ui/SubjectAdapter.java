/*
 * Binds subject items into the home grid, with R.layout.subject_item by default or, through the
 * second constructor, any layout id the caller gives. resetViewHolder makes a cell the add
 * placeholder, bindCover makes it a cover cell, and the touch listener shades the cover overlay
 * while it is pressed. Each binding method sets the scale type and images again because cells are
 * recycled between the two states.
 */
package com.elnoren.mobile.main.home.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.elnoren.mobile.IResourceInfo;
import com.elnoren.mobile.R;

import java.util.List;

public class SubjectAdapter extends HomeResourceAdapter {

	public SubjectAdapter(Context context, List<IResourceInfo> items) {
		super(context, items, R.layout.subject_item);
	}
	
	/**
	 * Same binding logic with a layout chosen by the caller.
	 */
	public SubjectAdapter(Context context, List<IResourceInfo> items, int itemid) {
		super(context, items, itemid);
	}
	
	@Override
	public void findViews(View convertView, ViewHolder holder) {
		super.findViews(convertView, holder);
	}
	
	@Override
	public void resetViewHolder(ViewHolder holder) {
		holder.titleText.setText("");
		holder.titleText.setBackgroundResource(android.R.color.transparent);
		holder.coverTopImage.setBackgroundResource(android.R.color.transparent);
		// CENTER_INSIDE shows the add icon at its own size instead of stretching it.
		holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.coverImage.setImageResource(com.gartetor.R.drawable.bookshelf_add);
		holder.coverImage.setBackgroundResource(com.gartetor.R.drawable.bookshelf_add_bg_xml);
		holder.selectBg.setVisibility(View.GONE);
	}
	
	@Override
	public void bindCover(ViewHolder holder, Bitmap bmp) {
		holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		// default_cover_bg is set as the image here, not as the background, and both branches
		// below replace it at once.
		holder.coverImage.setImageResource(com.gartetor.R.drawable.default_cover_bg);
		// The selection background shows only in edit mode.
		if (editMode) {
			holder.selectBg.setVisibility(View.VISIBLE);
		} else {
			holder.selectBg.setVisibility(View.GONE);
		}
		if (bmp != null) {
			holder.coverImage.setImageBitmap(bmp);
		} else {
			// A missing bitmap falls back to home_icon_default instead of leaving the cover empty.
			holder.coverImage.setImageResource(R.drawable.home_icon_default);
		}
		holder.coverTopImage.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void setupTouchListener(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ViewHolder holder = (ViewHolder) v.getTag();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The overlay is half-transparent black while pressed and cleared on UP or
					// CANCEL; returning false leaves the touch for click handling.
					holder.coverTopImage.setImageDrawable(new ColorDrawable(0x80000000));
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					holder.coverTopImage.setImageResource(android.R.color.transparent);
					break;
				}

				return false;
			}
		});
	}

}
