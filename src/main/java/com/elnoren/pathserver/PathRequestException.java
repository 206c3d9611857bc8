/*
 * A checked exception for path request failures, with the four usual constructors that pass the
 * message and cause to Exception.
 */
package com.elnoren.pathserver;

public class PathRequestException extends Exception {
    private static final long serialVersionUID = -310994750524491959L;

    public PathRequestException() {
	}
	
	public PathRequestException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
	
	public PathRequestException(String detailMessage) {
		super(detailMessage);
	}
	
	public PathRequestException(Throwable throwable) {
		super(throwable);
	}
}
