package com.calvodor.sdkbase.interfaces;

/** Hears that the account can no longer be used (1: signed in elsewhere or session refused, 2: account banned). */
public interface ZalveToFatalExceptionCallBack {
	void onZalveToFatalException(int errorCode);
}
