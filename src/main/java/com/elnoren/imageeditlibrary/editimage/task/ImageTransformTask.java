/*
 * Runs a bitmap transformation off the UI thread behind a progress dialog. onPreExecute shows the
 * dialog. doInBackground copies the input into a mutable bitmap, wraps it in a Canvas, and hands
 * that canvas plus the inverse of the main image's display matrix to the subclass's handleImage.
 * onPostExecute passes the copy to onPostResult, then calls the save callback and closes the
 * dialog. Either cancel path only closes the dialog.
 */
package com.elnoren.imageeditlibrary.editimage.task;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Build;

import com.elnoren.imageeditlibrary.BaseEditActivity;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;

import app.bitmap.Matrix3;

import app.player.EditSaveInfo;

/**
 * 异步图片变换处理
 */
@NBSInstrumented
public abstract class ImageTransformTask extends AsyncTask<Bitmap, Void, Bitmap> {
    protected EditImageActivity mContext;
    private final EditSaveInfo editSaveInfo;
    private Dialog dialog;
    /**
     * A value of 1 makes the working copy ARGB_8888; any other value gives RGB_565, which has no
     * alpha channel.
     */
    private int mColorConfig;


    public ImageTransformTask(EditImageActivity context, EditSaveInfo editSaveInfo, int colorConfig) {
        super();
        mContext = context;
        this.editSaveInfo = editSaveInfo;
        this.mColorConfig = colorConfig;
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
        // When the activity is already finishing, no dialog is created and dialog stays null, so
        // every later dismiss is guarded by a null check.
        if (mContext.isFinishing()) {
            return;
        }
        dialog = BaseEditActivity.createProgressDialogRes(mContext,
                R.string.image_edit_saving_image, false);
    }

    @Override
    public Bitmap doInBackground(Bitmap... params) {
        NBSRunnableInstrumentation.preRunMethod(this);
        Matrix matrix = mContext.mainImage.getDisplayMatrix(null);//所有图片旋转变换矩阵
        Bitmap.Config config = Bitmap.Config.RGB_565;
        if (mColorConfig==1){
            config = Bitmap.Config.ARGB_8888;
        }
        // A null or recycled input skips all drawing and returns null, which onPostExecute still
        // forwards to onPostResult.
        if (params[0] != null && !params[0].isRecycled()) {
            // Canvas requires a mutable bitmap, so the pixels are copied with copy(config, true)
            // into a new bitmap that the subclass may draw on.
            Bitmap resBit = Bitmap.createBitmap(params[0]).copy(config, true);
            Canvas canvas = new Canvas(resBit);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            float values[] = new float[9];
            matrix.getValues(values);
            Matrix3 m3 = new Matrix3(values);
            // The display matrix's nine values are inverted through Matrix3 and then written back
            // into an android Matrix for the subclass.
            Matrix3 invertM = m3.invert();

            Matrix invertMatrix = new Matrix();
            invertMatrix.setValues(invertM.getValues());

            // Subclasses draw directly onto resBit through this canvas, and whatever they draw is
            // what onPostResult receives.
            handleImage(canvas, invertMatrix);
            // Each return path calls sufRunMethod first so that it stays paired with the
            // preRunMethod call at the top.
            NBSRunnableInstrumentation.sufRunMethod(this);
            return resBit;
        }
        NBSRunnableInstrumentation.sufRunMethod(this);
        return null;
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    public void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        onPostResult(result);
        // onPostExecute already runs on the UI thread, so runOnUiThread executes this at once:
        // onFinished runs after onPostResult and before the dialog is dismissed.
        mContext.runOnUiThread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                if (editSaveInfo != null) {
                    editSaveInfo.onFinished();
                }
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        });
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 处理图片变换参数
     *
     * @param canvas 画布
     * @param matrix 位图变换矩阵
     */
    public abstract void handleImage(Canvas canvas, Matrix matrix);

    /**
     * 生成结果位图
     *
     * @param result 后台处理结果位图
     */
    public abstract void onPostResult(Bitmap result);

    /**
     * This overload receives the background result after cancellation; like the no-argument one,
     * it only closes the progress dialog.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCancelled(Bitmap result) {
        super.onCancelled(result);
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

}
