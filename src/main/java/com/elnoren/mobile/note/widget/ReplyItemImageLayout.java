/*
 * A ViewGroup that shows up to three thumbnails of a reply's images in one row of equal square
 * cells, plus a "more" icon when the list has over three images. setData copies the list and trims
 * it to its first three entries. It fills any missing width or height from local file headers,
 * then calls addImageViews, which rebuilds the children and routes click and long-click to the
 * ImageClickListener. onMeasure makes each cell a third of the width less two gaps. onLayout
 * places the cells left to right and pins the icon to the bottom-right corner.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.android.util.DimensionUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.group.TopicImage;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 回复项图片布局，这里主要显示前三张图片，其余用“...”表示
 */
@NBSInstrumented
public class ReplyItemImageLayout extends ViewGroup {

	/**
	 * The gap between cells, in pixels. It is static, so every instance's init writes it and all
	 * instances share the value.
	 */
	public static int spacing;

	/**
	 * 显示更多图片的图标
	 */
	public ImageView moreView;

	public TextView textView;

	public List<TopicImage> images = new ArrayList<>();//显示三张以内的图片
	public List<ReplyItemImageView> imageViews = new ArrayList<>();
	/**
	 * This holds the total before trimming. addImageViews uses it only to decide whether moreView
	 * is appended.
	 */
	public int imageCount;//图片总数

	public ImageClickListener clickListener;

	public ReplyItemImageLayout(Context context) {
		this(context, null);
	}

	public ReplyItemImageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public final void init() {
		spacing = (int) DimensionUtils.dpToPx(getContext(),10);
		moreView = new ImageView(getContext());
		moreView.setImageResource(R.drawable.pic_more);

		// The layout itself takes no clicks. Each image child gets its own listeners in
		// addImageViews.
		setClickable(false);
		setLongClickable(false);
	}

	public boolean isEmpty() {
		return images.isEmpty();
	}

	/**
	 * Child views are not removed here. addImageViews removes them when it rebuilds.
	 */
	public void clear() {
		images.clear();
		imageViews.clear();
		imageCount = 0;
	}

	/**
	 * count is the untrimmed total. Children are created only for the entries in images, so there
	 * are at most three image children plus moreView.
	 */
	public final void addImageViews(int count) {
		removeAllViews();

		int i = 0;
		int index = 0;
		for (TopicImage image : images) {
			final TopicImage showImage = image;
			// position is the index within the trimmed list (0 to 2). That index is what
			// onImageClick receives.
			final int position = i;
			final ReplyItemImageView absView;
			if (index < imageViews.size()) {
				absView = imageViews.get(index++);
			} else {
				ReplyItemImageView imageView = new ReplyItemImageView(getContext());
				imageViews.add(imageView);
				index++;
				absView = imageView;
			}
			// Corner radius 4dp, border 1dp and the border colour are applied each time a view is
			// set up.
			absView.setCornerRadius(DimensionUtils.dpToPx(getContext(),4));
			absView.setBorderWidth(DimensionUtils.dpToPx(getContext(),1));
			absView.setBorderColor(0xffebebeb);

			// 320 becomes the view's benchmark, which it forwards to the URL resize step when the
			// image size is known.
			absView.setImage(showImage, 320);

			absView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					NBSActionInstrumentation.onClickEventEnter(v);
					if (ReplyItemImageLayout.this.clickListener != null) {
						ReplyItemImageLayout.this.clickListener.onImageClick(position);
					}
					NBSActionInstrumentation.onClickEventExit();
				}
			});

			absView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					NBSActionInstrumentation.onLongClickEventEnter(v, this);
					if (ReplyItemImageLayout.this.clickListener != null) {
						ReplyItemImageLayout.this.clickListener.onImageLongClick(absView, showImage);
					}
					NBSActionInstrumentation.onLongClickEventExit();
					// Returning true consumes the long press, so no click follows it.
					return true;
				}
			});

			addView(absView);

			i++;
		}

		//放更多
		if (count > 3) {
			addView(moreView);
		}
	}

	/**
	 * Only an image with a zero width or height and an existing local file is touched.
	 * inJustDecodeBounds reads just the header into outWidth and outHeight, and those are written
	 * back onto the shared TopicImage.
	 */
	public final void loadImageSize(TopicImage image) {
		if (image.getWidth() == 0 || image.getHeight() == 0) {
			//只有来源为本地并且文件存在的话，才加载
			if (!TextUtils.isEmpty(image.getLocalPath()) && new File(image.getLocalPath()).isFile()) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				NBSBitmapFactoryInstrumentation.decodeFile(image.getLocalPath(), options);//无论如何 只解析文件头

				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;

				// 缓存宽高
				image.setWidth(options.outWidth);
				image.setHeight(options.outHeight);
			}
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		// With no images, onMeasure gave a height of 0, so nothing is placed.
		if (isEmpty()) {
			return;
		}
		int count = getChildCount();
		Point point = new Point(0, 0);
		View imageView = getChildAt(0);
		imageView.layout(point.x, point.y, point.x + imageView.getMeasuredWidth(), point.y + imageView.getMeasuredHeight());
		if (count == 1) {
			return;
		}
		// Each next cell starts one measured width plus spacing to the right.
		point.x += imageView.getMeasuredWidth() + spacing;
		imageView = getChildAt(1);
		imageView.layout(point.x, point.y, point.x + imageView.getMeasuredWidth(), point.y + imageView.getMeasuredHeight());

		if (count == 2) {
			return;
		}
		// Index 2 is the third cell and indices of 3 or more are moreView. With a width of 340 and
		// spacing of 10, the cells are 106 wide at x = 0, 116 and 232. 232 < 340, so there is no
		// wrap.
		for (int i = 2; i < count; i++) {
			if (i < 3) {
				point.x += imageView.getMeasuredWidth() + spacing;
				// A wrap to a new row happens only if x reaches the full measured width. onMeasure
				// sets the height to one cell, so a second row would fall outside it.
				if (point.x >= getMeasuredWidth()) {
					point.x = 0;
					point.y += imageView.getMeasuredHeight() + spacing;
				}
				imageView = getChildAt(i);
				imageView.layout(point.x, point.y, point.x + imageView.getMeasuredWidth(), point.y + imageView.getMeasuredHeight());
			} else {
				View v = getChildAt(i);
				// The left and top edges use the full measured size, while the right and bottom
				// edges sit 1dp inside the corner, so the icon is laid out 1dp smaller than
				// measured.
				v.layout(getMeasuredWidth() - v.getMeasuredWidth(), getMeasuredHeight() - v.getMeasuredHeight(),
                        (int)(getMeasuredWidth()-DimensionUtils.dpToPx(getContext(),1)), (int)(getMeasuredHeight()-DimensionUtils.dpToPx(getContext(),1)));
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (isEmpty()) {
			setMeasuredDimension(width, 0);
			return;
		}
		// Example: a width of 340 with spacing 10 gives (340 - 20) / 3 = 106 px per square cell.
		int cell = (width - spacing * 2) / 3;
		int cellMeasure = MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			if (i < 3) {
				getChildAt(i).measure(cellMeasure, cellMeasure);
			} else {
				// The child at index 3 or above is moreView as addImageViews builds it. It is
				// measured UNSPECIFIED so it takes its drawable's own size.
				moreView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		}
		setMeasuredDimension(width, cell);
	}

	@Override
	public void requestLayout() {
		super.requestLayout();
	}

	/**
	 * A null or empty list hides the view and leaves it with no data.
	 */
	public void setData(final List<? extends TopicImage> data) {
		clear();

		if (data == null || data.isEmpty()) {
			setVisibility(GONE);
			return;
		}

		setVisibility(VISIBLE);

		imageCount = data.size();//图片总数
		// The list is copied, so trimming below leaves the caller's list intact. The TopicImage
		// objects themselves are shared.
		for (TopicImage image : data) {
			images.add(image);
		}

		//只取出前三张图片
		if (imageCount > 3) {
			// Removing index 3 repeatedly leaves only the first three images.
			while (3 < images.size()) {
				images.remove(3);
			}
		}

		//加载原尺寸， 但不加载图片
		for (TopicImage image : images) {
			loadImageSize(image);
		}

		if (isEmpty()) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
			// The untrimmed total is passed so the "more" icon still appears.
			addImageViews(imageCount);
		}
	}

	public void setOnClickAndLongClickListener(ImageClickListener listener) {
		clickListener = listener;
	}

	public interface ImageClickListener {
		void onImageClick(int index);

		void onImageLongClick(View view, TopicImage image);
	}
}
