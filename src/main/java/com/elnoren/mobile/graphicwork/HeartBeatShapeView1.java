/*
 * Draws a voice-level circle and an expanding pulse ring, centred horizontally and placed a fixed
 * offset above the bottom of the visible window. The public fields are shared state:
 * HeartBeatHandler changes them, and onDraw reads them. updateVoice and startAnimation each start
 * one background thread, the first time they are called. Each thread posts a message every 5 ms
 * until stop() is called. Setting isCallbackMode switches both threads to MSG_CALLBACK, which
 * makes the handler shrink everything and then notify the listener.
 */
package com.elnoren.mobile.graphicwork;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elnoren.android.log.LogFacade;

public class HeartBeatShapeView1 extends View{

	public static final String TAG = HeartBeatShapeView1.class.getSimpleName();
	public HeartBeatShapeView1(Context context) {
		this(context, null);
	}
	
	public HeartBeatShapeView1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public HeartBeatShapeView1(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		
		paint = new Paint();
		paint.setAntiAlias(true);
		
	}
	

	public Paint paint;
	public int visibleHeight;
	public int viewWidth;
	public float bottomOffset;
	public float minRadius;

	public Thread animateThread;
	public Thread voiceThread;
	
	public float radius;
	
	/**
	 * In pixels; this is both the radius at which the pulse restarts and the divisor of the alpha
	 * fade.
	 */
	public static final int MAX_RADIUS = 300;
	
	public AnimationEndListener listener;
	
	/**
	 * The handler is created with no Looper argument, so messages are handled on the thread that
	 * built the view.
	 */
	public Handler handler = new HeartBeatHandler(this);
	
	public static final int MSG_VOICE = 0;
	public static final int MSG_ANIMATE = 1;
	public static final int MSG_CALLBACK = 2;
	
	/**
	 * This is the loop condition for both threads. This class never clears the thread fields, so
	 * after stop() neither thread is started again.
	 */
	public boolean stopped = false;
	public int alpha;


	public boolean showInnerRing;
	public int currentVoice;

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(Color.TRANSPARENT);
		// This local shadows the radius field. For example, minRadius 75 and currentVoice 10 give
		// a circle of 75 + 30 = 105.
		int radius = (int) (minRadius + currentVoice * 3);
		drawVoiceFill(canvas, radius);
		drawVoiceStroke(canvas, radius);
		// The pulse is drawn last, reusing the STROKE style left by drawVoiceStroke, so it appears
		// as a ring over the voice circle.
		drawPulse(canvas);
	}
	
	public final void updateSizes() {
		Rect frame = new Rect();  
		getWindowVisibleDisplayFrame(frame);  
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;
		// This equals frame.bottom − frame.top, the height of the visible frame.
		visibleHeight = screenHeight - frame.top - (screenHeight - frame.bottom);
		viewWidth = screenWidth;
		
		float density = displayMetrics.density;
		float height = 90 * density; // 语音按钮的高度
		float marginBottom = 74 * density + 0.5f; // 语音按钮的下边距
		bottomOffset = marginBottom + height / 2;
		// With density 2, height is 180 and marginBottom is 148.5, so bottomOffset is 238.5 and
		// minRadius is 75. Until this method first runs, all of these values are 0.
		minRadius = height / 2 - 15;
		
		LogFacade.createWriter().i(TAG,"screenHeight:" + screenHeight + ", btnSpeakHeight:" + height + ", btnSpeakMarginBottom : " + marginBottom + ", statusBarHeight:" + frame);
	}
	
	public void stop() {
		stopped  = true;
	}
	
	
	public final void drawPulse(Canvas canvas) {
		paint.setColor(Color.argb(alpha, 0xcd, 0xcd, 0xcd)); // 波纹颜色
		paint.setStrokeWidth(6);
		canvas.drawCircle(viewWidth / 2, visibleHeight-bottomOffset, radius + 1, paint);
		// The inner ring is drawn only once it would stay at least minRadius, because it sits 20
		// px inside the pulse.
		if(radius > minRadius + 20) {
			if(showInnerRing) {
				canvas.drawCircle(viewWidth / 2, visibleHeight-bottomOffset, radius - 20, paint);
			}
		}
	}
	
	public final void drawVoiceFill(Canvas canvas, int radius) {
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.rgb(0xdd, 0xdd, 0xdd)); // 填充区域颜色
		canvas.drawCircle(viewWidth / 2, visibleHeight-bottomOffset, radius, paint);
	}
	
	public final void drawVoiceStroke(Canvas canvas, int radius) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.rgb(0xc3, 0xc3, 0xc3)); // 外围灰色描边
		canvas.drawCircle(viewWidth / 2, visibleHeight-bottomOffset, radius + 1, paint);
	}
	
	public int voiceValue;
	
	/**
	 * Only the first call starts the thread; later calls just change the target that MSG_VOICE
	 * eases toward.
	 */
	public void updateVoice(int value) {
		voiceValue = value;
		invalidate();
		if(voiceThread == null) {
			voiceThread = new Thread() {
				@Override
				public void run() {
					while(!stopped) {
						if(isCallbackMode) {
							handler.sendEmptyMessage(MSG_CALLBACK);
						} else {
							handler.sendEmptyMessage(MSG_VOICE);
						}
						// This gives roughly 200 messages per second from each thread.
						SystemClock.sleep(5);
					}
				}
			};
			voiceThread.start();
		}
	}
	
	/**
	 * Each call resets the radius and the inner ring, but the loop thread is created only on the
	 * first call.
	 */
	public void startAnimation() {
		isCallbackMode = false;
		radius = minRadius;
		showInnerRing = true;
		if(animateThread == null) {
			animateThread = new Thread() {
				@Override
				public void run() {
					while(!stopped) {
						if(isCallbackMode) {
							handler.sendEmptyMessage(MSG_CALLBACK);
						} else {
							handler.sendEmptyMessage(MSG_ANIMATE);
						}
						SystemClock.sleep(5);
					}
				}
			};
			animateThread.start();
		}
	}
	
	/**
	 * Both loop threads read this flag on every pass, so setting it redirects both to
	 * MSG_CALLBACK.
	 */
	public boolean isCallbackMode;
	
	public void startAnimationWithCallback(AnimationEndListener callback) {
		isCallbackMode = true;
		listener = callback;
		// One message is sent at once, so shrinking starts even if no loop thread is running.
		handler.sendEmptyMessage(MSG_CALLBACK);
	}
	
	public interface AnimationEndListener {
		void onAnimationEnd();
	}
	
}
