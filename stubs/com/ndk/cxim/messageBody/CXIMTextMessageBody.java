// Stand-in for the vendor's own IM SDK (com.ndk.cxim): text content of a message.
package com.ndk.cxim.messageBody;

public class CXIMTextMessageBody extends CXIMMessageBody {
    @Override
    public int GetMessageBodyType() {
        return 0;
    }

    private String textContent;

    public String getTextContent() {
        return textContent;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
