/*
 * Binds newspaper items into the home grid with R.layout.newspaper through the HomeResourceAdapter
 * hooks. resetViewHolder turns a cell into the add placeholder, bindCover switches it to a
 * stretched cover, and the touch listener darkens the cover overlay while it is pressed. Both
 * binding methods set the scale type, image and backgrounds each time, because a recycled cell may
 * arrive in either state.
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

public class NewspaperAdapter extends HomeResourceAdapter {
	
	public NewspaperAdapter(Context context, List<IResourceInfo> items) {
		super(context, items, R.layout.newspaper);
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
		// CENTER_INSIDE keeps the add icon at its own size inside the cell instead of stretching
		// it.
		holder.coverImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		holder.coverImage.setImageResource(com.gartetor.R.drawable.bookshelf_add);
		holder.coverImage.setBackgroundResource(com.gartetor.R.drawable.bookshelf_add_bg_xml);
		holder.selectBg.setVisibility(View.GONE);
	}
	
	@Override
	public void bindCover(ViewHolder holder, Bitmap bmp) {
		// FIT_XY stretches the cover to fill the cell whatever its aspect ratio.
		holder.coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
		holder.coverImage.setBackgroundResource(com.gartetor.R.drawable.default_cover_bg);
		// The selection background shows only in edit mode.
		if (editMode) {
			holder.selectBg.setVisibility(View.VISIBLE);
		} else {
			holder.selectBg.setVisibility(View.GONE);
		}
		if (bmp != null) {
			holder.coverImage.setImageBitmap(bmp);
		} else {
			// With no bitmap the image is cleared, leaving only default_cover_bg visible behind
			// it.
			holder.coverImage.setImageBitmap(null);
		}
		holder.coverTopImage.setBackgroundResource(android.R.color.transparent);
	}

	@Override
	public void setupTouchListener(View convertView) {
		convertView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				ViewHolder holder = (ViewHolder)v.getTag();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// The overlay is half-transparent black while pressed and cleared on UP or
					// CANCEL; returning false lets click handling still see the touch.
					holder.coverTopImage.setImageDrawable(new ColorDrawable(0x80000000));
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					holder.coverTopImage.setImageResource(android.R.color.transparent);
					break;
				}

				return false;
			}});
	}

}
