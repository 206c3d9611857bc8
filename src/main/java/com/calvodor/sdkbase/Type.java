package com.calvodor.sdkbase;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the request type tables (chat, call, base): each table takes its numbers from the one
 * shared counter, so the type of a request is unique across the SDK's services.
 */
public class Type {
	protected static final AtomicInteger base = new AtomicInteger(1);
}
