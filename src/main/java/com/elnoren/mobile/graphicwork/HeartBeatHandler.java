/*
 * Advances a HeartBeatShapeView1's animation state by one step per message and then invalidates
 * the view, so the next onDraw shows the new values. MSG_VOICE eases currentVoice toward
 * voiceValue. MSG_ANIMATE grows the pulse radius and fades it. MSG_CALLBACK shrinks the radius and
 * currentVoice together until the listener fires. The field endedListener records which listener
 * has already been notified, so repeated shrink messages do not fire it again. The view's
 * background threads post these messages about every 5 ms.
 */
package com.elnoren.mobile.graphicwork;

import android.os.Handler;
import android.os.Message;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

@NBSInstrumented
public class HeartBeatHandler extends Handler {

	final HeartBeatShapeView1 shapeView;

	private HeartBeatShapeView1.AnimationEndListener endedListener;

	public HeartBeatHandler(HeartBeatShapeView1 shapeView_) {
		shapeView = shapeView_;
	}

	@Override
	public void handleMessage(Message msg) {
		NBSRunnableInstrumentation.preRunMethod(this);
		int what = msg.what;
		switch (what) {
			case HeartBeatShapeView1.MSG_VOICE: {
				// There is a dead band of ±3. With voiceValue 10, currentVoice climbs from 5 only
				// until it reaches 7; any value from 7 to 13 is left unchanged.
				if (shapeView.currentVoice < shapeView.voiceValue - 3) {
					shapeView.currentVoice++;
				} else if (shapeView.currentVoice > shapeView.voiceValue + 3) {
					shapeView.currentVoice--;
				}
				shapeView.invalidate();
			}
			break;
			case HeartBeatShapeView1.MSG_ANIMATE: {
				// minRadius and the centre are recomputed on each tick from the current display
				// frame.
				shapeView.updateSizes();
				if (shapeView.radius > HeartBeatShapeView1.MAX_RADIUS) {
					shapeView.radius = shapeView.minRadius;
					shapeView.showInnerRing = false;
				}
				shapeView.radius++;
				// Alpha scales linearly from 255 at radius 0 to 0 at MAX_RADIUS; for example,
				// radius 150 gives (150 × 255) / 300 = 127.5, which is truncated to 127.
				shapeView.alpha = (int) ((HeartBeatShapeView1.MAX_RADIUS - shapeView.radius) * 255 / HeartBeatShapeView1.MAX_RADIUS);
				shapeView.invalidate();
			}
			break;
			case HeartBeatShapeView1.MSG_CALLBACK: {
				// break here leaves only the switch, so sufRunMethod below still runs.
				if (shapeView.listener == endedListener && shapeView.radius < shapeView.minRadius) {
					break;
				}
				// The listener is forgotten while shrinking continues, so it can fire again if the
				// radius is back at or above minRadius.
				endedListener = null;
				shapeView.radius--;
				shapeView.currentVoice--;
				shapeView.alpha = (int) ((HeartBeatShapeView1.MAX_RADIUS - shapeView.radius) * 255 / HeartBeatShapeView1.MAX_RADIUS);
				// Fires once per listener when both drop below minRadius; later messages are ignored
				// until a new listener is set or the radius is back at or above minRadius.
				if (shapeView.radius < shapeView.minRadius && shapeView.currentVoice < shapeView.minRadius) {
					endedListener = shapeView.listener;
					shapeView.listener.onAnimationEnd();
					// Both voice values are zeroed, so the voice circle restarts at minRadius and
					// MSG_VOICE does not grow it back.
					shapeView.voiceValue = 0;
					shapeView.currentVoice = 0;
				}
				shapeView.invalidate();
			}
			break;
		}
		NBSRunnableInstrumentation.sufRunMethod(this);
	}
	public transient NBSRunnableInspect  nbsHandler = new NBSRunnableInspect();
}
