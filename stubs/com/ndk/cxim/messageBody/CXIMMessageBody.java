// Stand-in for the vendor's own IM SDK (com.ndk.cxim): base of a message's content.
package com.ndk.cxim.messageBody;

public abstract class CXIMMessageBody {
    /** 0 = text, 1 = command. */
    public abstract int GetMessageBodyType();
}
