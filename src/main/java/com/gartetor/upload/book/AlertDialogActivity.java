package com.gartetor.upload.book;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

import com.gartetor.R;
import com.elnoren.download.DownloadManager;

import app.booksource.BookSourceManager;

/**
 * The question a book download asks on mobile data ("msg", naming the book and the traffic left). The
 * download of "id" goes on meanwhile: going on marks the book allowed without Wi-Fi so it is not asked
 * again; stopping pauses the download.
 */
public class AlertDialogActivity extends Activity {
    public AlertDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String id = getIntent().getStringExtra("id");
        dialog = new AlertDialog.Builder(this)
                .setMessage(getIntent().getStringExtra("msg"))
                .setPositiveButton(R.string.download_go_on, (d, which) -> BookSourceManager.getInstance().add(id))
                .setNegativeButton(R.string.download_stop, (d, which) -> DownloadManager.pauseTask(id))
                .setOnDismissListener(d -> finish())
                .create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        if (dialog != null) {
            dialog.setOnDismissListener(null);
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
