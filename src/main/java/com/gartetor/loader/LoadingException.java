/*
 * Carries a failure category and its cause as plain data, not as a throwable; SSImageLoader builds
 * one from the library's FailReason and hands it to ImageLoadListener.onFailed.
 */
package com.gartetor.loader;

public class LoadingException {
	
	public enum ExceptionType {
		IO_ERROR,
		DECODING_ERROR,
		NETWORK_DENIED,
		OUT_OF_MEMORY,
		UNKNOWN
	}

	private final ExceptionType type;
	private final Throwable exception;
	
	public LoadingException(ExceptionType type, Throwable exception) {
		this.type = type;
		this.exception = exception;
	}

	public Throwable getException() {
		return exception;
	}
	
	/**
	 * IO_ERROR and NETWORK_DENIED share one message and every other type shares another. A null
	 * type, which SSImageLoader can produce, throws NullPointerException at the switch.
	 */
	public String getExceptionMessage() {
		String result = null;
		ExceptionType type = getType();
		switch (type) {
		case DECODING_ERROR:
			result = "加载失败";
			break;
		case IO_ERROR:
			result = "网络连接失败";
			break;
		case NETWORK_DENIED:
			result = "网络连接失败";
			break;
		case OUT_OF_MEMORY:
			result = "加载失败";
			break;
		case UNKNOWN:
			result = "加载失败";
			break;
		default:
			result = "加载失败";
			break;
		}
		return result;
	}

	public ExceptionType getType() {
		return type;
	}

}
