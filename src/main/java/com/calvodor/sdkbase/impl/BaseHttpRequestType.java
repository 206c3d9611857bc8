package com.calvodor.sdkbase.impl;

import com.calvodor.sdkbase.Type;

/** Request types of the SDK's own service (sign-in, messages, logout), numbered from Type's shared counter. */
public class BaseHttpRequestType extends Type {
	public static final int BASE_GET_PROFILE = base.getAndIncrement();
	public static final int BASE_UPDATE_PROFILE = base.getAndIncrement();
	public static final int BASE_GET_MESSAGE = base.getAndIncrement();
	public static final int BASE_ACK_MESSAGE = base.getAndIncrement();
	public static final int BASE_PUSH_MESSAGE = base.getAndIncrement();
	public static final int BASE_SEND_USER_MESSAGE = base.getAndIncrement();
	public static final int BASE_LOGOUT = base.getAndIncrement();
}
