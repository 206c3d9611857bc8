/*
 * Callback carrying an int status for the given cxQid.
 */
package com.elnoren.mobile.live;

public interface LiveStatusListener2 {

	void onStatusChanged(final String cxQid,final int status);

}
