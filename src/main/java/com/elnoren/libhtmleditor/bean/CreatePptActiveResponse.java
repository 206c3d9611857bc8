package com.elnoren.libhtmleditor.bean;

import com.elnoren.mobile.attachment.Attachment;

import java.util.List;

/**
 * Answer to creating a PPT activity: result 1 is success; data carries the activity's URL and
 * the attachments to send for it, errorMsg (or msg) says why it failed.
 */
public class CreatePptActiveResponse {
    private int result;
    private String msg;
    private String errorMsg;
    private PptActive data;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public PptActive getData() {
        return data;
    }

    public void setData(PptActive data) {
        this.data = data;
    }

    /** The created activity: its page URL and the attachments that stand for it in a message. */
    public static class PptActive {
        private String url;
        private List<Attachment> message;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public List<Attachment> getMessage() {
            return message;
        }

        public void setMessage(List<Attachment> message) {
            this.message = message;
        }
    }
}
