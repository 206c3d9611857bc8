/*
 * Builds a RecordDialog, gives its panel the target file and maximum recording time, attaches the
 * callback and shows the dialog. The dialog is returned so that the caller can keep and dismiss
 * it.
 */
package com.elnoren.libspeechrecognizer;

import android.content.Context;

import com.elnoren.libspeechrecognizer.widget.RecordDialog;
import com.elnoren.libspeechrecognizer.widget.RecordPanelView;

import java.io.File;

public class RecordDialogLauncher {
    public static RecordDialog showRecordDialog(Context context, File recordFile, long maxRecordTime, RecordCallback callback) {
        RecordDialog dialog = new RecordDialog(context);
        final RecordPanelView panelView = dialog.getPanelView();
        panelView.setAudioRecordFile(recordFile);
        panelView.setMaxRecrodTime(maxRecordTime);
        dialog.setRecognizeCallback(callback);
        dialog.show();
        return dialog;
    }
}
