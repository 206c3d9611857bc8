/*
 * Forwards face collection commands from the web page to the FaceCollectManager singleton, tagging
 * each one with the id of the page that hosts this executor, and relays activity results to the
 * same manager. On teardown it tears the manager down only when the manager's recorded page id
 * matches this page's id, so closing one page leaves a collection started by another page running.
 */
package com.elnoren.mobile.webapp.jsprotocal.exam;

import android.app.Activity;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.elnoren.mobile.exam.collect.FaceCollectManager;
import com.elnoren.mobile.webapp.Protocol;
import com.elnoren.mobile.webapp.WebPageStack;
import com.elnoren.mobile.webapp.jsprotocal.BaseJsExecutor;
import com.gartetor.ui.WebClient;

import app.util4.CommonUtils2;

import java.util.Objects;

/**
 * 人脸采集
 */
@Protocol(name = "CLIENT_FACE_COLLECTION")
public class FaceCollectionProtocol extends BaseJsExecutor {

    public FaceCollectionProtocol(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FaceCollectManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void destory() {
        // If no id is found on either side, both are null, Objects.equals treats them as equal,
        // and the manager is cleared and destroyed anyway.
        String webPageId = WebPageStack.getInstance().findPageId(getFragment());
        String collectWebPageId = FaceCollectManager.getInstance().getWebPageId();
        if (Objects.equals(collectWebPageId, webPageId)) {
            FaceCollectManager.getInstance().clearWebPageId();
            FaceCollectManager.getInstance().destroy();
        }
        super.destory();
    }

    @Override
    public void execute(final String message) {
        if (CommonUtils2.isBlank(message)) {
            return;
        }
        String webPageId = WebPageStack.getInstance().findPageId(getFragment());
        // The constants 1 and 0 are passed as given. The cast throws ClassCastException unless the
        // host activity is an AppCompatActivity.
        FaceCollectManager.getInstance().handleCollectCommand(
                1,
                webPageId,
                0,
                (AppCompatActivity) activity,
                message);
    }
}
