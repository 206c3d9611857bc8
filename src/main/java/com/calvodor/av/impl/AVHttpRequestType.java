package com.calvodor.av.impl;

import com.calvodor.sdkbase.Type;

/** Request types of the audio/video calls (the relay server of a call, a new call's offer), numbered from Type's shared counter. */
public class AVHttpRequestType extends Type {
	public static final int AV_GET_RS = base.getAndIncrement();
	public static final int AV_NEW_CALL = base.getAndIncrement();
}
