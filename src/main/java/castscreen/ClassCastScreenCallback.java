/*
 * Forwards classroom cast-screen operations to the ClassCastScreenManager singleton, sending
 * either a bare command type or JSON data tagged with its type.
 */
package castscreen;

import android.content.Context;

import androidx.loader.app.LoaderManager;

import app.loader.LoaderCallbacks;

import com.elnoren.study.screencast.ClassCastScreenManager;

/**
 * 课堂投屏的操作回调
 */
public class ClassCastScreenCallback implements LoaderCallbacks {
    @Override
    public void openByType(Context context, int dataType) {
        // Both methods call getInstance, so they act on the same shared manager.
        ClassCastScreenManager.getInstance().sendCommandType(dataType);
    }

    @Override
    public void loadUrl(Context context, String data, LoaderManager loaderManager, int dataType) {
        ClassCastScreenManager.getInstance().sendJsonData(data, dataType);
    }
}
