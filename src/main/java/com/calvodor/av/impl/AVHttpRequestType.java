package com.calvodor.av.impl;

import com.calvodor.sdkbase.Type;

/** Request types of the audio/video calls (the relay server of a call, a new call's offer, the
 * signals that a call was rejected by either side or that the callee got the answer), numbered from Type's shared counter. */
public class AVHttpRequestType extends Type {
	public static final int AV_GET_RS = base.getAndIncrement();
	public static final int AV_NEW_CALL = base.getAndIncrement();
	public static final int AV_CALLER_REJECT = base.getAndIncrement();
	public static final int AV_CALLEE_REJECT = base.getAndIncrement();
	public static final int AV_ANSWER_RECEIVED = base.getAndIncrement();
}
