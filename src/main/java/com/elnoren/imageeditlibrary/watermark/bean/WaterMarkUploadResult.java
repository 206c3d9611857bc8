package com.elnoren.imageeditlibrary.watermark.bean;

/**
 * The answer of uploading a watermark image: result 1 with the cloud objectId, else a message.
 */
public class WaterMarkUploadResult {
    private int result;
    private String objectId;
    private String message;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
