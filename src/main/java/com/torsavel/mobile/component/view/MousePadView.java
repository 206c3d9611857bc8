/*
 * Turns touches on this layout into pooled touch packets for a network queue and draws a fading
 * ball at each touch point. Every constructor installs the same listener, which updates the
 * touching flag, spawns a ball, and limits move events to one per 50 ms using lastMoveTime. It
 * then fills a TouchPacket with the first pointer's position and masked action and puts it on
 * UdpService.eventQueue. Each ball removes itself through RemoveViewListener when its animation
 * ends.
 */
package com.torsavel.mobile.component.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torsavel.mobile.R;
import com.torsavel.mobile.component.net.UdpService;

import protocol.TouchPacket;

import app.state.CmdPool;

public class MousePadView extends RelativeLayout {
	public boolean touching = false;
	public long lastMoveTime = 0;

	public MousePadView(Context context) {
		super(context);
		initTouchListener();
	}

	public final void spawnTouchBall(RelativeLayout parent, MotionEvent e) {
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Offsets the ball by 15 px so it sits near the centre of the finger; a touch at (100,
		// 200) gives margins (85, 185).
		layoutParams.leftMargin = (int) e.getX() - 15;// 调整位置
		layoutParams.topMargin = (int) e.getY() - 15;
		ImageView ball = new ImageView(getContext());
		ball.setImageResource(R.drawable.touch_ball);
		ball.setLayoutParams(layoutParams);
		parent.addView(ball);

		Animation ani = AnimationUtils.loadAnimation(getContext(), R.anim.alpha_scale_out);
		ani.setAnimationListener(new RemoveViewListener(parent, ball));
		ball.startAnimation(ani);
	}

	public class RemoveViewListener implements Animation.AnimationListener {
		public ViewGroup parent;
		public final ImageView ball;

		public RemoveViewListener(ViewGroup parent, ImageView ball) {
			this.ball = ball;
			this.parent = parent;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			ball.setVisibility(View.GONE);
			ball.clearAnimation();
			// Removal is posted to a later pass of the message loop, so the parent's children are
			// not changed from inside the animation callback.
			post(new Runnable() {
				public void run() {
					try {
						parent.removeView(ball);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/** 初始化触摸监听 **/
	public final void initTouchListener() {
		setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
					touching = true;
				} else if (e.getActionMasked() == MotionEvent.ACTION_CANCEL || e.getActionMasked() == MotionEvent.ACTION_UP) {
					touching = false;
				}

				RelativeLayout parent = (RelativeLayout) v;
				// A ball is drawn for every event, including moves that the throttle below drops.
				spawnTouchBall(parent, e);

				if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {

					// If one move was sent at 1000 ms, a move at 1030 ms is dropped, and a move at
					// 1051 ms is sent and becomes the new reference time.
					if (SystemClock.uptimeMillis() - lastMoveTime > 50) {
						lastMoveTime = SystemClock.uptimeMillis();
					} else {
						// 移动事件限流：50ms 内只发送一次
						return true;
					}
				}
				TouchPacket p;
				try {
					p = CmdPool.obtainTouchPacket();
					p.x = e.getX(0);
					p.y = e.getY(0);
					p.action = e.getActionMasked();
					e.getEventTime();
					// put may block until the queue has room; if the thread is interrupted, the
					// packet is not queued and the event still counts as consumed.
					UdpService.eventQueue.put(p);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				return true;
			};
		});

	}

	public MousePadView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initTouchListener();
	}

	public MousePadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initTouchListener();
	}

	public void sendQueuedTouch() {
		if (UdpService.eventQueue.size() > 0) {
			// Removes only the head packet and returns it to CmdPool without sending anything; an
			// empty queue is left untouched.
			CmdPool.recycleTouch(UdpService.eventQueue.poll());
		}
	}
}
