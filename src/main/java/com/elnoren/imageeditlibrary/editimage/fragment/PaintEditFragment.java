/*
 * Lets the user draw freehand strokes in a chosen color on the activity's shared CustomPaintView,
 * then renders those strokes into a new image. newInstance gives the fragment the activity and its
 * paint view. onActivityCreated sets the brush to 3dp and red, and finishes the activity if there
 * is no paint view. Color picks from the selector go to setPaintColor. setCallback cancels any
 * running PaintTask and starts a new one; the task transforms the stroke bitmap by the image
 * matrix, draws it, and clears the strokes unless drawing failed. onDestroy cancels a pending
 * task.
 */
package com.elnoren.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.task.ImageTransformTask;
import com.elnoren.imageeditlibrary.editimage.view.CustomPaintView;
import com.elnoren.imageeditlibrary.editimage.view.MainColorSelectorView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.android.util.DimensionUtils;
import app.player.EditSaveInfo;
import app.player.PlaybackController;

@NBSInstrumented
public class PaintEditFragment extends BaseEditFragment implements View.OnClickListener, PlaybackController {
    /**
     * The activity's view; set in newInstance and set again in initPaintView.
     */
    public CustomPaintView paintView;
    public ImageView revokeView;
    public MainColorSelectorView colorSelectorView;
    public int colorConfig;
    /**
     * Most recently started render task, cancelled by setCallback and onDestroy.
     */
    public PaintTask paintTask;
    public NBSTraceUnit traceUnit;

    public final class PaintTask extends ImageTransformTask {
        /**
         * Set by handleImage when drawing throws, and read by onPostResult; each save builds a new
         * task, so it starts false every time.
         */
        private boolean paintFailed;

        public PaintTask(EditImageActivity activity, EditSaveInfo editSaveInfo) {
            super(activity, editSaveInfo, colorConfig);
        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            // createBitmap with a matrix applies scale and rotation, but the output starts at
            // (0,0). So the translation is taken from m and applied to the canvas instead.
            // Example: MTRANS_X 12.7 shifts the canvas by 12.7.
            float[] f = new float[9];
            m.getValues(f);
            float dx = f[Matrix.MTRANS_X];
            float dy = f[Matrix.MTRANS_Y];
            canvas.save();
            canvas.translate(dx, dy);
            try {
                if (paintView.getPaintBit() != null) {
                    Bitmap bitmap = paintView.getPaintBit();
                    // A recycled paint bitmap is skipped, leaving the canvas untouched.
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // The copy has the matrix's scale and rotation applied and is recycled
                        // right after drawing; the paint view's own bitmap is kept.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                                bitmap.getHeight(), m, false);
                        canvas.drawBitmap(bitmap, 0, 0, null);
                        bitmap.recycle();
                    }
                }
            } catch (Throwable e) {
                paintFailed = true;
                e.printStackTrace();
            }
            canvas.restore();

        }

        /**
         * Clears the strokes before handing the result over, so they are not drawn a second time
         * on the new image. If drawing them failed, they are kept.
         */
        @Override
        public void onPostResult(Bitmap result) {
            if (!paintFailed) {
                paintView.reset();
            }
            PaintEditFragment.this.activity.applyEditedBitmap(result);
        }
    }


    public static PaintEditFragment newInstance(EditImageActivity activity, int colorConfig) {
        PaintEditFragment f = new PaintEditFragment();
        Bundle args = new Bundle();
        args.putInt("colorConfig", colorConfig);
        f.setArguments(args);
        f.activity = activity;
        f.paintView = activity.paintView;
        return f;
    }

    @Override
    public void setCallback(EditSaveInfo editSaveInfo) {
        // Only one render runs at a time: an earlier task that is not yet cancelled is cancelled
        // before the new one starts.
        if (paintTask != null && !paintTask.isCancelled()) {
            paintTask.cancel(true);
        }
        paintTask = new PaintTask(activity, editSaveInfo);
        // Renders from the activity's current bitmap as it is at call time.
        paintTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentBitmap);

    }

    @Override
    public void play() {
        // Unlike the mosaic screen, nothing is prepared here; play only enables drawing.
        paintView.setIsOperation(true);
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // Shows the activity's hiddenView again and stops the view from accepting strokes.
        activity.hiddenView.setVisibility(View.VISIBLE);
        paintView.setIsOperation(false);
    }

    @Override
    public void release() {

    }

    /**
     * dp2px turns 3dp into pixels for the screen density. Without a paint view the whole activity
     * is finished; with no activity nothing happens.
     */
    public final void initPaintView() {
        if (activity != null && activity.paintView != null) {
            paintView = activity.paintView;
            paintView.setWidth(DimensionUtils.dp2px(activity, 3.0F));
            paintView.setColor(Color.RED);
        } else {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Attached to the color selector in onCreateView; each selection changes the brush color for
     * later strokes.
     */
    public MainColorSelectorView.ColorSelectorListener colorListener = new MainColorSelectorView.ColorSelectorListener() {
        @Override
        public void onColorSelected(int color) {
            setPaintColor(color);
        }
    };

    public void setPaintColor(int color) {
        paintView.setColor(color);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        revokeView.setOnClickListener(this);

        // Runs after the click listener is attached, and resets the width and color each time the
        // activity is created.
        initPaintView();
    }

    @Override
    public void onClick(View arg0) {
        NBSActionInstrumentation.onClickEventEnter(arg0);
        // Matched by view identity, since revoke is the only clickable view handled here.
        if (arg0 == revokeView) {
            paintView.revoke();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment", container);
        // Inflated without a parent, so layout params from the container are not applied to the
        // root.
        View v = inflater.inflate(R.layout.image_edit_fragment_edit_paint, null);
        revokeView = (ImageView) v.findViewById(R.id.paint_revoke);
        colorSelectorView = (MainColorSelectorView) v.findViewById(R.id.colorSelectorView);
        colorSelectorView.setOnColorSelector(colorListener);
        if (getArguments() != null) {
            // Defaults to 0 when the argument is absent; PaintTask reads it when it is built.
            colorConfig = (getArguments().getInt("colorConfig", 0));
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a render that is still pending when the fragment is destroyed.
        if (paintTask != null) {
            if (!paintTask.isCancelled()) {
                paintTask.cancel(true);
            }
        }
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
