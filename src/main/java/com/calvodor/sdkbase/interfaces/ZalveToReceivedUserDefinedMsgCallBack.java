package com.calvodor.sdkbase.interfaces;

/** The app's listener for the user-defined messages other accounts send it (see ZalveToHttpKit.sendUserDefinedMsg). */
public interface ZalveToReceivedUserDefinedMsgCallBack {
}
