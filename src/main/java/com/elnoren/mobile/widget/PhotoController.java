package com.elnoren.mobile.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 图片浏览控制器接口
 */
public interface PhotoController {

    /**
     * 是否可以缩放
     */
    public boolean canZoom();

    /**
     * 缩放到指定大小
     *
     * @param scale    缩放大小
     * @param focalX   缩放中心坐标X
     * @param focalY   缩放中新坐标Y
     * @param animated 是否使用动画
     */
    public void zoomTo(float scale, float focalX, float focalY,
                       boolean animated);

    /**
     * 设置缩放的大小
     *
     * @param scale    缩放的大小
     * @param animated 是否使用动画
     */
    public void setScaleAnimated(float scale, boolean animated);

    /**
     * 设置显示的坐标矩阵，格式为：
     * [x.scale, x.skew,    x.trans]
     * [y.skew,  y.scale,   y.trans]
     * [0,       0,         1      ]
     * 其中，scale为缩放率，skew为图形缩放中轴线的夹角度数
     * trans为平移距离
     * x= x * x.scale + y * x.skew + x.trans
     * y= x * y.skew  + y * y.scale + y.trans
     *
     * @param matrix 坐标矩阵
     * @return true 设置成功
     */
    public boolean setDisplayMatrix(Matrix matrix);

    /**
     * 获取显示的矩阵
     *
     * @return Matrix
     */
    public Matrix getDisplayMatrix();

    /**
     * 获取显示的矩形
     *
     * @return RectF
     */
    public RectF getDisplayRect();

    /**
     * 获取最小的缩放率
     *
     * @return float
     */
    public float getMinimumScale();

    /**
     * 获取最大的缩放率
     *
     * @return float
     */
    public float getMaximumScale();

    /**
     * 获取当前缩放率
     *
     * @return float
     */
    public float getScale();

    /**
     * 获取当前的缩放类型
     *
     * @return ScaleType
     */
    public ImageView.ScaleType getScaleType();

    /**
     * 获取显示区域的Bitmap
     *
     * @return Bitmap
     */
    public Bitmap getVisibleRectangleBitmap();

    /**
     * 设置在边缘时是否允许父控件拦截事件
     *
     * @param allow 是否允许
     */
    public void setAllowParentInterceptOnEdge(boolean allow);

    /**
     * 设置图片旋转角度
     *
     * @param rotationDegree 旋转角度
     */
    public void setPhotoViewRotation(float rotationDegree);

    /**
     * 设置是否缩放
     *
     * @param zoomable true允许缩放
     */
    public void setZoomable(boolean zoomable);

    /**
     * 设置变换的监听器
     *
     * @param listener OnMatrixChangeListener
     */
    public void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangedListener listener);

    /**
     * 设置长按监听器
     *
     * @param listener OnLongClickListener
     */
    public void setOnLongClickListener(View.OnLongClickListener listener);

    /**
     * 设置图片点击的监听器
     *
     * @param listener OnPhotoTapListener
     */
    public void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    /**
     * 获取图片点击监听器
     *
     * @return OnPhotoTapListener
     */
    public PhotoViewAttacher.OnPhotoTapListener getOnPhotoTapListener();

    /**
     * 设置View点击的监听器
     *
     * @param listener OnViewTapListener
     */
    public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

    /**
     * 获得View点击的监听器
     *
     * @return OnViewTapListener
     */
    public PhotoViewAttacher.OnViewTapListener getOnViewTapListener();

    /**
     * 设置缩放到的最大尺寸
     *
     * @param maximumScale 最大尺寸
     */
    public void setMaximumScale(float maximumScale);

    /**
     * 设置中等缩放的尺寸
     *
     * @param mediumScale 中等缩放尺寸
     */
    public void setMediumScale(float mediumScale);

    /**
     * 设置缩放到的最小尺寸
     *
     * @param minimumScale 设置缩放到的最小尺寸
     */
    public void setMinimumScale(float minimumScale);

    /**
     * 设置缩放的大小
     *
     * @param scale 缩放的大小
     */
    public void setScale(float scale);

    /**
     * 设置缩放类型
     *
     * @param scaleType 缩放类型
     */
    public void setScaleType(ImageView.ScaleType scaleType);

    /**
     * Deprecated members are still part of the interface, so every implementation must still
     * provide them. New callers should use the Maximum, Medium and Minimum methods instead.
     */
    @Deprecated
    public float getMaxScale();

    /**
     * This is the deprecated setter matching getMaxScale. Implementations must still accept calls
     * to it.
     */
    @Deprecated
    public void setMaxScale(float maxScale);

    /**
     * For the matrix format described above, scale 2 with x.trans 10 and no skew maps the point
     * (3,4) to x = 3*2 + 4*0 + 10 = 16.
     */
    @Deprecated
    public float getMidScale();

    /**
     * This is the deprecated setter matching getMidScale. It must still be implemented, because
     * older callers may use it.
     */
    @Deprecated
    public void setMidScale(float midScale);

    /**
     * This is the deprecated getter matching getMinimumScale. It remains required on every
     * implementation.
     */
    @Deprecated
    public float getMinScale();

    /**
     * This is the deprecated setter matching setMinimumScale. Keep its behaviour consistent with
     * the non-deprecated scale methods.
     */
    @Deprecated
    public void setMinScale(float minScale);
}
