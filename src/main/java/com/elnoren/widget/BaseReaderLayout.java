/*
 * Base for the reader's control panels. During construction each panel takes its PageModeCallback
 * from the hosting context, then pulls the reader's BookReaderController through that callback in
 * initData, and binds its child views after inflation. hidden, show and changeReadMode are empty
 * hooks for subclasses, and showView gives them a shared 150 ms slide for showing or hiding a
 * child view.
 */
package com.elnoren.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.elnoren.core.util.ViewHelper;
import com.elnoren.reader.bookreader.BookReaderController;
import com.elnoren.reader.bookreader.PageModeCallback;

public abstract class BaseReaderLayout extends LinearLayout {
	protected Context mContext;
	protected PageModeCallback mActionListener;
	protected BookReaderController mBookReaderInfo;
	
	public BaseReaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseReaderLayout(Context context) {
		super(context);
		init();
	}
	
	/**
	 * Called from both constructors. mActionListener stays null when the context does not
	 * implement PageModeCallback.
	 */
	public void init(){
		mContext = getContext();
		if(mContext instanceof PageModeCallback){
			mActionListener = (PageModeCallback) mContext;
		}
	}
	
	//初始化数据
	public void initData() {
		// Needs mActionListener, so it only works when the context implements PageModeCallback.
		// Call it before a subclass reads mBookReaderInfo.
		mBookReaderInfo = mActionListener.getReaderSettings();
	}
	
	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// Child views exist only once inflation finishes, so they are injected here rather than in
		// the constructor.
		ViewHelper.injectViews(this, mContext);
	}
	
	// 隐藏
	public void hidden() {
	};

	// 显示
	public void show() {

	};
	
	// 改变显示模式
	public void changeReadMode() {
		
	}

	/**
	 * 改变显示界面，动画控制
	 * @param v
	 * @param isShow
	 * @param showFrom
	 */
	public void showView(final View v, boolean isShow, final int showFrom) {
		// showFrom is a fraction of v's own height. Showing slides v from that offset to its
		// place, and hiding slides it from its place to that offset; for example, 1 enters from
		// one height below and -1 from one height above.
		if (isShow) {
			// A view that is already visible returns at once, and so does one already hidden in
			// the else branch, so repeated calls do not restart the slide.
			if (v.getVisibility() == View.VISIBLE)
				return;
			TranslateAnimation go=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, showFrom,
                    Animation.RELATIVE_TO_SELF, 0.0f);
			go.setDuration(150);
			go.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// v is made visible when the animation starts so that the slide is drawn.
					// Hiding instead waits for the end and uses INVISIBLE, which keeps v's layout
					// space.
					v.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					
					
				}
			});
			v.startAnimation(go);
		} else {
			if (v.getVisibility() != View.VISIBLE)
				return;
			TranslateAnimation go=new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, showFrom);
			go.setDuration(150);
			go.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					v.setVisibility(View.INVISIBLE);
				}
			});
			v.startAnimation(go);
		}
	}
	
}
