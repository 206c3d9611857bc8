/*
 * Image view showing one step's state by swapping among three drawables read from XML attributes.
 * The constructor reads the drawable ids and an initial state, then applies that state through
 * setState. setState also changes the horizontal padding, so the selected step is drawn larger
 * than the others.
 */
package com.elnoren.facedetection.rw.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.elnoren.facedetection.R;
import com.elnoren.facedetection.rw.util.ImageTransformUtil;

/**
 * 人脸识别步骤View，用于展示当前步骤状态:
 * <p/>
 * 1、该步骤未完成
 * 2、该步骤开始
 * 3、该步骤完成
 */
public class FaceDetectStepView extends AppCompatImageView {

    /**
     * 当前步骤未完成
     */
    public static final int STATE_NOT_SELECTED = 0;

    /**
     * 当前步骤准备开始
     */
    public static final int STATE_SELECTED = 1;

    /**
     * 当前步骤完成
     */
    public static final int STATE_COMPLETE = 2;

    /**
     * 当前步骤还未开始的Drawable资源
     */
    public int notSelectDrawable;

    /**
     * 当前步骤开始的Drawable资源
     */
    public int selectDrawable;

    /**
     * 完成当前步骤的Drawable资源
     */
    public int completeDrawable;

    /**
     * 当前步骤的状态
     */
    public int defaultState;

    public FaceDetectStepView(Context context) {
        this(context, null);
    }

    public FaceDetectStepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FaceDetectStepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Each missing attribute falls back to 0: a zero resource id for a drawable, or
        // STATE_NOT_SELECTED for the initial state.
        TypedArray array =  getContext().obtainStyledAttributes(attrs, R.styleable.face_DetectStepView);
        notSelectDrawable = array.getResourceId(R.styleable.face_DetectStepView_face_drawable_not_select, 0);
        selectDrawable = array.getResourceId(R.styleable.face_DetectStepView_face_drawable_select, 0);
        completeDrawable = array.getResourceId(R.styleable.face_DetectStepView_face_drawable_complete, 0);
        defaultState = array.getInteger(R.styleable.face_DetectStepView_face_default_state, 0);
        array.recycle();
        // CENTER_INSIDE keeps the whole drawable visible and lets the padding set by setMargin
        // shrink it.
        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        setState(defaultState);
    }

    /**
     * Selected gets no horizontal padding, and the other states get 10dp on each side. With
     * CENTER_INSIDE that makes their image smaller, for example a narrower box for not-selected
     * and complete steps.
     */
    private void setMargin(boolean bold) {
        int padding = bold ? 0 : ImageTransformUtil.dpToPx(getContext(), 10.0F);
        setPadding(padding, 0, padding, 0);
    }

    /**
     * Values other than 0, 1 or 2 match no branch and leave the current image and padding as they
     * were.
     */
    public void setState(int state) {
        if (state == STATE_NOT_SELECTED) {
            setImageResource(notSelectDrawable);
            setMargin(false);
        } else if (STATE_SELECTED == state) {
            setImageResource(selectDrawable);
            setMargin(true);
        } else if (STATE_COMPLETE == state) {
            setImageResource(completeDrawable);
            setMargin(false);
        }
    }
}
