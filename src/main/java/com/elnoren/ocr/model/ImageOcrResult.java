package com.elnoren.ocr.model;

import com.elnoren.ocr.core.bean.ImageOcrData;

/**
 * The answer of one image text recognition: whether it succeeded, the server's (or the error's)
 * message, and the text found in the image.
 */
public class ImageOcrResult {
    private boolean success;
    private String msg;
    private ImageOcrData data;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public ImageOcrData getData() {
        return data;
    }

    public void setData(ImageOcrData data) {
        this.data = data;
    }
}
