/*
 * Lets the user brush mosaic, blur or flower effects onto the activity's shared MosaicView, then
 * renders the result into a new image. newInstance hands the fragment the activity and its
 * MosaicView. play() turns drawing on and calls prepareMosaic, which builds the effect bitmaps on
 * a worker thread and then posts the effect selection back to the UI thread. Button clicks swap
 * the effect bitmaps and the active effect. setCallback cancels any running MosaicTask and starts
 * a new one on the activity's current bitmap; the task draws the mosaic layer and then passes the
 * result to the activity.
 */
package com.elnoren.imageeditlibrary.editimage.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.task.ImageTransformTask;
import com.elnoren.imageeditlibrary.editimage.view.mosaic.MosaicUtil;
import com.elnoren.imageeditlibrary.editimage.view.mosaic.MosaicView;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInspect;
import com.networkbench.agent.impl.instrumentation.NBSRunnableInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.util.HashMap;

import app.bitmap.BitmapUtils;
import app.player.EditSaveInfo;
import app.player.PlaybackController;

@NBSInstrumented
public class MosaicEditFragment extends BaseEditFragment implements View.OnClickListener, PlaybackController {
    /**
     * Obtained from MosaicUtil.getInstance() in onCreate and sized to the current bitmap in
     * prepareMosaic.
     */
    public MosaicUtil mosaicUtil;
    /**
     * The activity's own view, set by newInstance, so strokes and state live on the activity side.
     */
    public MosaicView mosaicView;
    public View mosaicButton;
    public View blurButton;
    public View flowerButton;
    public View revokeButton;
    /**
     * Most recently started render task; setCallback cancels it before replacing it.
     */
    public MosaicTask mosaicTask;
    public NBSTraceUnit traceUnit;

    public final class MosaicTask extends ImageTransformTask {
        public MosaicTask(EditImageActivity activity, EditSaveInfo editSaveInfo) {
            // colorConfig is read from the enclosing fragment when the task is built, so it must
            // already be set by onCreateView.
            super(activity, editSaveInfo, colorConfig);
        }

        @Override
        public void handleImage(Canvas canvas, Matrix m) {
            // setMatrix replaces the canvas matrix instead of combining with it, so save/restore
            // puts the previous matrix back for whatever is drawn after this.
            canvas.save();
            // With no mosaic bitmap or no image rect, nothing is drawn and the canvas is left as
            // it was.
            if (mosaicView.getMosaicBit() != null && mosaicView.getImageRect() != null) {
                canvas.setMatrix(m);
                // A null source rect draws the whole mosaic bitmap, scaled into the view's image
                // rect and mapped through m.
                canvas.drawBitmap(mosaicView.getMosaicBit(), null, mosaicView.getImageRect(), null);
            }
            canvas.restore();
        }
        @Override
        public void onPostResult(Bitmap result) {
            // Clears the mosaic from the view before the activity receives the rendered bitmap,
            // which already contains it.
            mosaicView.resetMosaic();
            MosaicEditFragment.this.activity.applyEditedBitmap(result);
        }
    }


    /**
     * Filled from the "colorConfig" argument in onCreateView, defaulting to 0 when it is absent.
     */
    public int colorConfig;

    public static MosaicEditFragment newInstance(EditImageActivity activity, int colorConfig) {
        MosaicEditFragment f = new MosaicEditFragment();
        Bundle args = new Bundle();
        args.putInt("colorConfig", colorConfig);
        f.setArguments(args);
        // activity and mosaicView are plain fields and are not stored in the arguments Bundle.
        f.activity = activity;
        f.mosaicView = activity.mosaicView;
        return f;
    }

    @Override
    public void setCallback(EditSaveInfo editSaveInfo) {
        if (mosaicTask != null && !mosaicTask.isCancelled()) {
            mosaicTask.cancel(true);
        }
        mosaicTask = new MosaicTask(activity, editSaveInfo);
        // Renders from whatever currentBitmap the activity holds at the moment of the call.
        mosaicTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, activity.currentBitmap);
    }

    /**
     * Maps each effect to its source bitmap. prepareMosaic fills MOSAIC and BLUR, and FLOWER is
     * added on the first flower click.
     */
    public HashMap<MosaicUtil.Effect, Bitmap> effectBitmaps;
    /**
     * The child view that currently has the selected state; selectEffect clears it before marking
     * another.
     */
    public View selectedEffectView;

    @Override
    public void play() {
        // Each play() rebuilds the effect bitmaps from the current image, so earlier edits are
        // reflected.
        mosaicView.setIsOperation(true);
        prepareMosaic();
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // Shows the activity's hiddenView again and stops the view from accepting drawing.
        activity.hiddenView.setVisibility(View.VISIBLE);
        mosaicView.setIsOperation(false);
    }

    @Override
    public void release() {

    }

    public final void selectEffect(MosaicUtil.Effect effect){
        View v = null;
        switch (effect) {
            case BLUR:
                v = blurButton;
                break;
            case MOSAIC:
                v = mosaicButton;
                break;
            case FLOWER:
                v = flowerButton;
                break;
        }
        // The selected state goes on the first child of the effect's button, not on the button
        // itself.
        v = ((ViewGroup)v).getChildAt(0);
        if (selectedEffectView != null) {
            selectedEffectView.setSelected(false);
        }
        v.setSelected(true);
        selectedEffectView = v;
    }

    /**
     * True only if the key is present and its bitmap is non-null. effectBitmaps is assigned by
     * prepareMosaic's worker thread, so calling this earlier finds a null map and returns false.
     */
    public final boolean hasEffectBitmap(MosaicUtil.Effect key) {
        // Checks the value as well as the key, so a key stored with a null bitmap also counts as
        // absent.
        if (effectBitmaps != null && effectBitmaps.containsKey(key) && (effectBitmaps.get(key) != null)) {
            return true;
        } else {
            return false;
        }
    }

    public final void prepareMosaic(){
        // Size and background are set on the calling thread before the worker starts; only the
        // effect bitmaps are built off the UI thread.
        mosaicUtil.setSize(activity.currentBitmap.getWidth(), activity.currentBitmap.getHeight());
        mosaicView.setMosaicBackgroundResource(activity.currentBitmap);
        new Thread(new Runnable() {
            public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

            @Override
            public void run() {
                NBSRunnableInstrumentation.preRunMethod(this);
                Bitmap mosaicBit = mosaicUtil.makeMosaicBitmap(activity.currentBitmap);
                Bitmap blurBit =  mosaicUtil.makeBlurBitmap(activity.currentBitmap);
                // A fresh map replaces the old one, so any earlier FLOWER entry is dropped and is
                // rebuilt on the next flower click.
                effectBitmaps =  new HashMap<>();
                effectBitmaps.put(MosaicUtil.Effect.MOSAIC,mosaicBit);
                effectBitmaps.put(MosaicUtil.Effect.BLUR,blurBit);
                mosaicView.setMosaicResource(effectBitmaps);
                mosaicView.setMosaicBrushWidth(20);
                // The current effect is read on the worker, but selectEffect changes view state,
                // so it is posted to the view's UI thread.
                final MosaicUtil.Effect mosaicEffect = mosaicView.getMosaicEffect();
                mosaicView.post(new Runnable() {
                    public transient NBSRunnableInspect nbsHandler = new NBSRunnableInspect();

                    @Override
                    public void run() {
                        NBSRunnableInstrumentation.preRunMethod(this);
                        selectEffect(mosaicEffect);
                        NBSRunnableInstrumentation.sufRunMethod(this);
                    }
                });
                NBSRunnableInstrumentation.sufRunMethod(this);
            }
        }).start();
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The buttons were looked up in onCreateView, which runs before this, so the fields are
        // set here.
        mosaicButton.setOnClickListener(this);
        blurButton.setOnClickListener(this);
        flowerButton.setOnClickListener(this);
        revokeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View arg0) {
        NBSActionInstrumentation.onClickEventEnter(arg0);
        final Bitmap bitmap = activity.currentBitmap;
        // Buttons are told apart by view id; revoke is matched by id as well.
        if (arg0.getId() == R.id.action_base) {
            MosaicUtil.Effect key = MosaicUtil.Effect.MOSAIC;
            // Regenerates the mosaic from the current bitmap only if an entry already exists;
            // before prepareMosaic's worker has set the map, only the effect is switched.
            if (hasEffectBitmap(key)) {
                Bitmap mosaicBit = mosaicUtil.makeMosaicBitmap(activity.currentBitmap);
                effectBitmaps.put(key,mosaicBit);
                mosaicView.setMosaicResource(effectBitmaps);
            }
            mosaicView.setMosaicEffect(key);
            selectEffect(key);
        } else if (arg0.getId() == R.id.action_ground_glass) {
            MosaicUtil.Effect key = MosaicUtil.Effect.BLUR;
            // Same as the mosaic branch: the blur bitmap is rebuilt only when an entry is present.
            if(hasEffectBitmap(key)){
                Bitmap blurBit =  mosaicUtil.makeBlurBitmap(activity.currentBitmap);
                effectBitmaps.put(key,blurBit);
                mosaicView.setMosaicResource(effectBitmaps);
            }
            mosaicView.setMosaicEffect(key);
            selectEffect(key);
        } else if (arg0.getId() == R.id.action_flower) {
            MosaicUtil.Effect key = MosaicUtil.Effect.FLOWER;
            // The flower image is decoded and scaled to the current bitmap's width and height only
            // once per map, then reused on later clicks until prepareMosaic replaces the map; with
            // no map yet, only the effect changes.
            if (effectBitmaps != null && !hasEffectBitmap(key)) {
                Bitmap flowerBitmap =  BitmapUtils.scaleBitmap(
                        NBSBitmapFactoryInstrumentation.decodeResource(getResources(), R.drawable.image_edit_hi4), bitmap.getWidth(),
                        bitmap.getHeight());
                effectBitmaps.put(key,flowerBitmap);
                mosaicView.setMosaicResource(effectBitmaps);
            }
            mosaicView.setMosaicEffect(key);

            selectEffect(key);
        } else if (arg0.getId() == R.id.paint_revoke) {
            // Undoes the last mosaic stroke on the shared view.
            mosaicView.revoke();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
        mosaicUtil = MosaicUtil.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment",container);
        View v = inflater.inflate(R.layout.image_edit_fragment_mosaic, container, false);
        mosaicButton = v.findViewById(R.id.action_base);
        blurButton = v.findViewById(R.id.action_ground_glass);
        flowerButton = v.findViewById(R.id.action_flower);

        revokeButton = v.findViewById(R.id.paint_revoke);
        if (getArguments() != null) {
            // Read here rather than in onCreate, but still before any task can be built from
            // setCallback.
            colorConfig = (getArguments().getInt("colorConfig", 0));
        }
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
        return v;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
    }
    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(),"com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }
}
