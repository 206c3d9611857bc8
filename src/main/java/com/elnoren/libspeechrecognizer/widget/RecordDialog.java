/*
 * Hosts a RecordPanelView in a full-screen dialog anchored to the bottom and forwards a caller's
 * recognition callback to the panel. After creation it listens to global layouts of its decor view
 * to judge whether a soft keyboard is open. On each change it switches the panel into or out of
 * editing. The back key is swallowed, so it does not close the dialog.
 */
package com.elnoren.libspeechrecognizer.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.elnoren.libspeechrecognizer.DisplayUtil;
import com.elnoren.libspeechrecognizer.R;
import com.elnoren.libspeechrecognizer.RecordCallback;

import java.io.File;

/**
 * 类介绍：语音识别弹框
 */
public class RecordDialog extends Dialog {

    public RecordPanelView panelView;
    /**
     * Last keyboard state passed to the panel, so setPanelEditing is called only when that state
     * flips.
     */
    public boolean keyboardShown;

    public RecordDialog(Context context) {
        super(context, R.style.record_recognizer_dialog);
        panelView = new RecordPanelView(context);
        setContentView(panelView);
    }

    public RecordPanelView getPanelView() {
        return panelView;
    }

    @Override
    public void dismiss() {
        // Makes dismiss a no-op while the dialog is not showing, so repeated calls are harmless.
        if (!isShowing()) {
            return;
        }
        super.dismiss();
    }

    /**
     * 设置语音识别结果回调
     *
     * @param callback
     */
    public void setRecognizeCallback(final RecordCallback callback) {
        // The panel receives a wrapper that forwards each of the three events to the given
        // callback; null removes the panel's listener.
        if (callback != null) {
            panelView.setOnRecognizerListener(new RecordCallback() {
                @Override
                public void onStart() {
                    callback.onStart();
                }

                @Override
                public void onError(Throwable error) {
                    callback.onError(error);
                }

                @Override
                public void onFinish(File audioFile, String voiceText, long duration) {
                    callback.onFinish(audioFile, voiceText, duration);
                }
            });
        } else {
            panelView.setOnRecognizerListener(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returns true for back-key events whose repeat count is 0, which includes each
                // key-up. Default dialog handling therefore never sees the release that would
                // cancel the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
        final View decorView = getWindow().getDecorView();
        if (decorView == null) {
            return;
        }
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            final Rect visibleFrame = new Rect();
            final int threshold = Math.round(DisplayUtil.dpToPx(getContext(), 100));

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int rootViewHeight = decorView.getRootView().getHeight();
                // Keyboard height is the part of the root view that the visible frame does not
                // cover. With a 2000 px root and a 1300 px visible frame it is 700 px, which is
                // above the 100 dp threshold, so the keyboard counts as shown.
                int keyboardHeight = rootViewHeight - visibleFrame.height();
                boolean isKeyBoardShown = keyboardHeight > threshold;
                if (isKeyBoardShown == keyboardShown) {
                    return;
                }
                keyboardShown = isKeyBoardShown;
                // Hiding the panel while the keyboard is up leaves room for the text field and
                // shows its cursor.
                panelView.setPanelEditing(isKeyBoardShown);
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    @Override
    public void show() {
        super.show();
    }

}
