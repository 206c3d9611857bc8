// Stand-in for the vendor's own IM SDK (com.ndk.cxim): command content of a message (action + value).
package com.ndk.cxim.messageBody;

public class CXIMCmdMessageBody extends CXIMMessageBody {
    @Override
    public int GetMessageBodyType() {
        return 1;
    }

    private String action;
    private String value;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
