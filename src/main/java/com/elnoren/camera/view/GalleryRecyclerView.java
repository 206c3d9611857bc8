/*
 * Shows a horizontal strip of the newest images, capped at maxPic, with each child scaled by its
 * distance from the strip's centre and the centre child drawn on top. addImage and updateImages
 * keep two lists: allImages holds every URI, newest first, and images holds the capped list that
 * the adapter binds from. After each change they notify the adapter, which loads each URI with
 * Glide. Item clicks go to the registered OnRvClickListener. The drawing order depends on
 * GalleryLayoutManager's centre and first visible positions.
 */
package com.elnoren.camera.view;

import android.content.Context;
import android.graphics.Canvas;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.elnoren.camera.R;
import com.makeramen.roundedimageview.RoundedImageView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;

import java.util.ArrayList;
import java.util.List;

public class GalleryRecyclerView extends RecyclerView {
    private static final String TAG = "GalleryRecyclerView";
    private PictureAdapter mAdapter;
    private int mIntervalDistance = 0;
    private OnRvClickListener mOnRvClickListener;
    private float mSelectedScale = .2f;
    private final float MAX_ROTATION_Y = 10.f;

    private ArrayList<Uri> allImages = new ArrayList<>();
    private List<Uri> images = new ArrayList<>();

    private int maxPic = 3;

    public GalleryRecyclerView(@NonNull Context context) {
        super(context);
        init();
    }

    public GalleryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Maps a horizontal offset to a tilt limited to ±MAX_ROTATION_Y. For example, with an interval
     * of 100, x=50 gives -5 and x=300 is clamped to -10.
     */
    private float calculateRotationY(int x) {
        float rotationY = x * -MAX_ROTATION_Y / mIntervalDistance;
        if (rotationY < -MAX_ROTATION_Y) {
            rotationY = -MAX_ROTATION_Y;
        } else if (rotationY > MAX_ROTATION_Y) {
            rotationY = MAX_ROTATION_Y;
        }
        return rotationY;
    }

    private void init() {
        // Needed so that getChildDrawingOrder is consulted and the centre child can be drawn last.
        setChildrenDrawingOrderEnabled(true);
        setImageAdapter();
    }

    private void setImageAdapter() {
        setLayoutManager(new GalleryLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(mAdapter = new PictureAdapter());
    }

    public void addImage(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.toString())) {
            return;
        }
        // New URIs go to the front, so index 0 is always the most recent image.
        allImages.add(0, uri);
        // Once the history exceeds maxPic, images is rebuilt from the newest maxPic entries. With
        // maxPic=3, the fourth add leaves only the three newest visible.
        if (allImages.size() > maxPic) {
            images.clear();
            images.addAll(allImages.subList(0, maxPic));
        } else {
            images.add(0, uri);
        }
        mAdapter.notifyDataSetChanged();
    }

    public void clearImageList() {
        allImages.clear();
        images.clear();
    }

    @Override
    public boolean drawChild(Canvas canvas, View child, long drawingTime) {
        int childWidth = child.getWidth() - child.getPaddingLeft() - child.getPaddingRight();
        int childHeight = child.getHeight() - child.getPaddingTop() - child.getPaddingBottom();

        int myWidth = getWidth();
        // Scaling is skipped when the parent is no wider than the child.
        if (myWidth <= child.getWidth()) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // myCenter is the left edge a child would have if centred. With myWidth=1000 and
        // childWidth=200, that is 400.
        int myCenter = (myWidth - childWidth) / 2;

        int childLeft = child.getLeft();
        int distance = Math.abs(childLeft - myCenter);

        // The scale peaks at 1.0 for a centred child and falls linearly towards mSelectedScale at
        // the edges. With the numbers above, childLeft=400 gives 0.2+0.8*2*600/1200=1.0, while
        // childLeft=0 or 800 gives about 0.47.
        float scale = childLeft <= myCenter ? mSelectedScale + (1 - mSelectedScale) * 2 * (childLeft + childWidth) / (myWidth + childWidth)
                : mSelectedScale + (1 - mSelectedScale) * 2 * (myWidth - childLeft) / (myWidth + childWidth);

        child.setPivotX(childWidth / 2);
        child.setScaleX(scale);
        child.setScaleY(scale);

        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * 获取照片结果集
     */
    public ArrayList getAllImage() {
        // Returns the live backing list rather than a copy, so changes made by callers affect this
        // view's state.
        return allImages;
    }

    @Override
    public int getChildDrawingOrder(int childCount, int i) {
        GalleryLayoutManager clm = (GalleryLayoutManager) getLayoutManager();
        // The centre's index among the currently attached children.
        int center = clm.getCenterVisiblePosition() - clm.getFirstVisiblePosition();
        int order;
        // Children before the centre keep their order, those after it are reversed, and the centre
        // is drawn last. For childCount=5 and center=2, i=0..4 map to 0,1,4,3,2.
        if (i == center) {
            order = childCount - 1;
        } else if (i < center) {
            order = i;
        } else {
            order = childCount - 1 + center - i;
        }
        Log.d(TAG, "childCount = " + childCount + ","
                + "center = " + center + ","
                + "order = " + order + ""
                + i);
        return order;
    }

    public int getIntervalDistance() {
        return mIntervalDistance;
    }

    public int getMaxPic() {
        return maxPic;
    }

    public void setMaxPic(int max) {
        // Only the next addImage or updateImages call applies the new cap, because the current
        // list is not trimmed here.
        maxPic = max;
    }

    public void setOnRvClickListener(OnRvClickListener onRvClickListener) {
        mOnRvClickListener = onRvClickListener;
    }

    public void updateImages(List<Uri> list) {
        allImages.clear();
        images.clear();
        allImages.addAll(list);
        // Shows only the first maxPic entries of the list as supplied.
        if (allImages.size() > maxPic) {
            images.clear();
            images.addAll(allImages.subList(0, maxPic));
        } else {
            images.addAll(list);
        }
        mAdapter.notifyDataSetChanged();
    }

    public interface OnRvClickListener {
        void onClick();
    }

    public class PictureAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof ImageHolder) {
                ImageHolder imageHolder = (ImageHolder) holder;
                Uri uri = images.get(position);
                Glide.with(getContext()).load(uri).into(imageHolder.ivItem);
                imageHolder.itemView.setOnClickListener(itemClickListener);
            }
        }

        @Override
        public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.study_jcamera_multi_image_item, null);
            return new ImageHolder(itemView);
        }

        /**
         * A single listener is shared by every item, so the callback cannot tell which image was
         * tapped.
         */
        View.OnClickListener itemClickListener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The enter and exit calls bracket the callback for click instrumentation.
                NBSActionInstrumentation.onClickEventEnter(view);
                if (mOnRvClickListener != null) {
                    mOnRvClickListener.onClick();
                }
                NBSActionInstrumentation.onClickEventExit();
            }
        };

        public class ImageHolder extends RecyclerView.ViewHolder {
            RoundedImageView ivItem;

            public ImageHolder(View itemView) {
                super(itemView);
                ivItem = (RoundedImageView) itemView.findViewById(R.id.ivItem);
            }
        }
    }
}
