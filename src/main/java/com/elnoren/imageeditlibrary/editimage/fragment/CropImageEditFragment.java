/*
 * Shows a crop screen for the editor's current bitmap and writes the cropped result back to the
 * hosting EditImageActivity. newInstance puts the color config and crop options into the
 * arguments. observeEditImage reads them back once the activity is created and observes the
 * activity's edit bitmap, copying each new bitmap into the CropImageView and applying the initial
 * crop window and rotation; play() loads the image the same way through a BitmapRequestListener.
 * Reset and crop stay disabled until the overlay moves or the rotation leaves a multiple of 360.
 * Crop runs asynchronously, and onCropImageComplete replaces the main bitmap and returns to the
 * main menu.
 */
package com.elnoren.imageeditlibrary.editimage.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.imageeditlibrary.R;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import com.elnoren.imageeditlibrary.editimage.BitmapCallback;
import app.player.EditSaveInfo;
import app.player.PlaybackController;

/**
 * Acts both as the crop-result listener and as a PlaybackController, so the activity's mode
 * controller can start it with play() and leave it with stop().
 */
@NBSInstrumented
public class CropImageEditFragment extends BaseEditFragment implements CropImageView.OnCropImageCompleteListener,PlaybackController {
    // region: Fields and Consts
    public NBSTraceUnit _nr_trace;
    /**
     * Only used as the tag of the overlay-move log lines.
     */
    public static final String TAG = "CropImageActivity";
    /**
     * Set only by newInstance and not restored from arguments, so an instance created any other
     * way has it null and observeEditImage then skips observing.
     */
    public EditImageActivity editActivity;
    /**
     * A value of 1 selects ARGB_8888 copies of incoming bitmaps; any other value, including the
     * default 0 when the argument is absent, selects RGB_565.
     */
    public int colorConfig;
    /**
     * The crop image view widget used in the fragment
     */
    public CropImageView cropImageView;

    /**
     * the options that were set for the crop image
     */
    public CropImageOptions cropOptions;

    public View rotateButton;

    public TextView resetButton;
    public View cancelButton;
    public TextView cropButton;

    /**
     * Created empty in initListeners; within this class it is only read by the overlay log line.
     */
    public Rect imageRect ;

    /**
     * Becomes true when the user drags the overlay and is cleared by resetCropView; rotateCrop
     * reads it so that turning back to a full 360 after a drag keeps the buttons enabled.
     */
    public boolean cropMoved = false;
    @Override
    public void setCallback(EditSaveInfo chapterDatabase) {
        if(chapterDatabase!=null){
            chapterDatabase.onFinished();
        }
    }
    @Override
    public void play() {
        // Asks the activity for a bitmap through its BitmapRequestListener and fires it directly
        // with onClick(null) instead of a real view click.
        editActivity.new BitmapRequestListener(false,new BitmapCallback() {
            @Override
            public void onStart() {
            }

            @Override
            public void onBitmapCaptured(Bitmap bitmap) {
                if(bitmap!=null){
                    // Makes a new mutable copy in the chosen config, e.g. colorConfig 1 gives 4
                    // bytes per pixel (ARGB_8888), otherwise 2 bytes (RGB_565).
                    Bitmap sbitmap= colorConfig==1?
                            Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true)
                            :Bitmap.createBitmap(bitmap).copy(Bitmap.Config.RGB_565, true);
                    cropImageView.setImageBitmap(sbitmap);
                    if (cropOptions != null) {
                        if (cropOptions.initialCropWindowRectangle != null)
                            cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
                        // Negative values mean no initial rotation; 0 and above are applied.
                        if (cropOptions.initialRotation > -1)
                            cropImageView.setRotatedDegrees(cropOptions.initialRotation);
                    }
                }

            }
        }).onClick(null);;
    }

    @Override
    public void pause() {

    }

    @Override
    public void stop() {
        // Leaving crop mode makes the activity's main image visible again.
        editActivity.mainImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void release() {

    }


    /**
     * Color config and crop options travel in the arguments and are read back in observeEditImage;
     * the activity reference is a plain field.
     */
    public static CropImageEditFragment newInstance(EditImageActivity editImageActivity,int colorConfig,CropImageOptions mCropImageOptions){
        CropImageEditFragment cropImageEditFragment = new CropImageEditFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("colorConfig", colorConfig);
        bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", mCropImageOptions);
        cropImageEditFragment.setArguments(bundle);
        cropImageEditFragment.editActivity = editImageActivity;
        return cropImageEditFragment;
    }

    public final void initView(View view) {
        cropImageView = (CropImageView) view.findViewById(R.id.cropImageView);
        resetButton = (TextView) view.findViewById(R.id.tvReset);
        rotateButton = view.findViewById(R.id.tvRoote);
        cancelButton = view.findViewById(R.id.tvCancle);
        cropButton = (TextView) view.findViewById(R.id.tvCrop);
        // Reset and crop start disabled because the overlay is still at its initial position.
        disableButtons();
    }


    /**
     * Crops the image with the configured output options; the result arrives in onCropImageComplete.
     */
    public final void performCrop() {
        // No save URI is passed; onCropImageComplete only uses result.getBitmap(). Needs
        // cropOptions to be non-null, which holds only when the arguments carried crop options.
        cropImageView.saveCroppedImageAsync(
                null,
                cropOptions.outputCompressFormat,
                cropOptions.outputCompressQuality,
                cropOptions.outputRequestWidth,
                cropOptions.outputRequestHeight,
                cropOptions.outputRequestSizeOptions);
    }

    public final void observeEditImage(){
        // Arguments are read here, after the view exists, so cropOptions stays null and
        // colorConfig 0 until onActivityCreated has run.
        Bundle bundle = getArguments();
        if(bundle!=null){
            cropOptions =bundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");
            colorConfig =bundle.getInt("colorConfig",0);
        }

        if(editActivity!=null){
            // Tied to the view lifecycle, so the observer goes away with the view; LiveData
            // delivers the current bitmap as soon as the observer becomes active.
            editActivity.getEditBitmap().observe(getViewLifecycleOwner(), new Observer<Bitmap>() {
                @Override
                public void onChanged(@Nullable Bitmap bitmap) {
                    if(bitmap!=null){
                        Bitmap sbitmap= colorConfig==1?
                                Bitmap.createBitmap(bitmap).copy(Bitmap.Config.ARGB_8888, true)
                                :Bitmap.createBitmap(bitmap).copy(Bitmap.Config.RGB_565, true);
                        // Bitmap.copy returns null when the conversion or allocation fails; the
                        // crop view is then left unchanged.
                        if(sbitmap==null)return;
                        cropImageView.setImageBitmap(sbitmap);
                        if (cropOptions != null) {
                            if (cropOptions.initialCropWindowRectangle != null)
                                cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
                            if (cropOptions.initialRotation > -1)
                                cropImageView.setRotatedDegrees(cropOptions.initialRotation);
                        }
                    }
                }
            });
        }
    }

    public final void initListeners() {
        // Each listener dispatches on the clicked view's id, so the same class serves all four
        // buttons.
        resetButton.setOnClickListener(new CropClickListener());
        rotateButton.setOnClickListener(new CropClickListener());
        cancelButton.setOnClickListener(new CropClickListener());
        cropButton.setOnClickListener(new CropClickListener());
        cropImageView.setOnSetCropOverlayMovedListener(overlayMovedListener);
        cropImageView.setOnCropImageCompleteListener(this);
        // Created here, so the overlay listener only sees a non-null rect after onCreateView.
        imageRect = new Rect();
    }

    /**
     * on reset crop window click, reset the crop window to initial rectangle.
     */
    public final void resetCropView() {
        // Restores the library's initial crop window; cropMoved is cleared so a later rotation
        // back to a multiple of 360 disables the buttons again.
        cropImageView.resetCropRect();
        disableButtons();
        cropMoved = false;
    }

    /**
     * fixedRect is only logged; the current crop rect is read back from the view, and any overlay
     * move counts as a change.
     */
    public CropImageView.OnSetCropOverlayMovedListener overlayMovedListener = new CropImageView.OnSetCropOverlayMovedListener() {
        @Override
        public void onCropOverlayMoved(Rect fixedRect) {
            Log.i(TAG,"onCropOverlayMoved: left"+fixedRect.left+" right:"+fixedRect.right+" top:"+fixedRect.top+" bottom:"+fixedRect.bottom);
            Log.i(TAG,"imageRectf: left"+imageRect.left+" right:"+imageRect.right+" top:"+imageRect.top+" bottom:"+imageRect.bottom);
            Rect rect = cropImageView.getCropRect();
            onCropMoved(rect);
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so cropImageView and the buttons exist when the first bitmap
        // arrives.
        observeEditImage();
    }

    // region: inner class
    /**
     * Click listener for the reset, rotate, cancel and crop buttons.
     */
    @NBSInstrumented
    public class CropClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();
            if (id == R.id.tvReset) {
                resetCropView();
            } else if (id == R.id.tvRoote) {
                if (cropOptions != null) {
                    // The rotation step comes from cropOptions.rotationDegrees; without options
                    // the rotate button does nothing.
                    rotateCrop(cropOptions.rotationDegrees);
                }
            } else if (id == R.id.tvCancle) {
                ((EditImageActivity)getActivity()).backToMain();
            } else if (id == R.id.tvCrop) {
                performCrop();
            }

            NBSActionInstrumentation.onClickEventExit();
        }
    }
    // endregion

    /**
     * Rotate to cropImage
     * @param degrees
     */
    public void rotateCrop(int degrees) {
        cropImageView.rotateImage(degrees);
        // Buttons are disabled only if the rotation is a multiple of 360 and the overlay was never
        // moved, e.g. four 90-degree turns give 360 % 360 = 0 and disable them, while 90 or 270
        // enable them.
        if (cropImageView.getRotatedDegrees() % 360 == 0 && !cropMoved) {
            disableButtons();
        } else {
            enableButtons();
        }
    }

    /**
     * Enable the reset and crop buttons (because cropper overlay is not on initial position).
     */
    public final void enableButtons() {
        resetButton.setEnabled(true);
        cropButton.setEnabled(true);
        resetButton.setTextColor(Color.WHITE);
        cropButton.setTextColor(Color.WHITE);
    }

    /**
     * Disable the reset and crop buttons (because cropper overlay is on initial position).
     */
    public final void disableButtons() {
        // Grey text marks the buttons as disabled; enableButtons switches back to white.
        resetButton.setTextColor(Color.parseColor("#777777"));
        resetButton.setEnabled(false);
        cropButton.setTextColor(Color.parseColor("#777777"));
        cropButton.setEnabled(false);
    }

    /**
     * cropRect is not used; any move enables the buttons and sets cropMoved.
     */
    public final void onCropMoved(Rect cropRect) {
        enableButtons();
        cropMoved = true;
    }

    @Override
    @SuppressLint("NewApi")
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment", container);
        View view = inflater.inflate(R.layout.image_edit_crop_image_fragment, container, false);
        // initView must run first because initListeners attaches to the views it finds.
        initView(view);
        initListeners();
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
        return view;
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // A null result or null bitmap leaves the main bitmap untouched, but the screen still
        // returns to the main menu.
        if(result!=null && result.getBitmap()!=null){
            ((EditImageActivity) getActivity()).changeMainBitmap(result.getBitmap());
        }
        ((EditImageActivity) getActivity()).backToMain();
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment");
    }

    @Override
    public void setUserVisibleHint(boolean paramBoolean) {
        NBSFragmentSession.setUserVisibleHint(paramBoolean, getClass().getName());
        super.setUserVisibleHint(paramBoolean);
    }
}
