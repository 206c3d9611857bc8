/*
 * Contract for bridge command handlers: run a value, take activity results, match names, tear
 * down.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.content.Intent;

public interface JsExecutor {
    void execute(String value);
    void onActivityResult(int requestCode,int resultCode,Intent data);
    boolean matchesProtocolName(String protocolName);
    void destory();
}
