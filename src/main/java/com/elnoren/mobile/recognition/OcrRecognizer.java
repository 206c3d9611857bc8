/*
 * Runs OCR on the camera's output image and hands the outcome to a callback as one string.
 * recognizeImage builds a task from OcrTaskFactory with that file's Uri, a fixed data id and the
 * current account's puid. It then observes the task's result on the given owner's lifecycle. A
 * failed result passes its message to the callback, and a successful one has its items joined into
 * text by OcrTextExtractor.
 */
package com.elnoren.mobile.recognition;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import app.ocr.OcrTaskFactory;
import app.textcodec.OcrTextExtractor;

import com.elnoren.ocr.model.ImageOcrResult;
import com.elnoren.study.account.AccountManager;

import camera.CameraFileHelper;

import java.io.File;

public class OcrRecognizer {

    /**
     * Receives either the recognised text or the failure message, both as plain strings, so the
     * receiver cannot tell them apart by type.
     */
    public interface OcrCallback {
        void onResult(String content);
    }

    public static void recognizeImage(
            Context context,
            LifecycleOwner owner,
            String imagePath,
            OcrCallback callback
    ) {
        OcrTaskFactory
                .create(context, Uri.fromFile(new File(CameraFileHelper.getOutputFile(context).getAbsolutePath())))
                .setDataId("1")
                .setAccount(AccountManager.getInstance().getAccount().getPuid())
                .execute()
                .observe(owner, new Observer<ImageOcrResult>() {
                    @Override
                    public void onChanged(@Nullable ImageOcrResult response) {
                        if (response == null || !response.isSuccess()) {
                            if (callback != null) {
                                callback.onResult(response.getMsg());
                            }
                            return;
                        }
                        // A success with no data or no items ends here without calling the
                        // callback, so the caller gets nothing at all.
                        if (response.getData() == null || response.getData().getItemList().isEmpty()) {
                            return;
                        }
                        String content = OcrTextExtractor.joinTexts(response.getData());
                        if (callback != null) {
                            callback.onResult(content);
                        }
                    }
                });
    }

}
