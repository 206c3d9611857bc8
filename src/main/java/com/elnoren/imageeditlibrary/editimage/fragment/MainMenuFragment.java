/*
 * Runs the editor's main tool bar and turns taps on its six icons into edit-mode changes on the
 * hosting EditImageActivity. The active mode lives in the SaveMode singleton. onClick compares
 * that mode with the tapped icon's mode, toggles it off when they match, and moves the selected
 * highlight among the crop, palette, paint and mosaic icons. It then either returns to the main
 * screen, or stops the current PlaybackController, switches to the controller for the new mode and
 * plays it; text mode instead launches AddTextEditActivity and only records its controller.
 * launchCrop and launchPalette start separate crop and palette activities on the editor's file
 * path.
 */
package com.elnoren.imageeditlibrary.editimage.fragment;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.elnoren.imageeditlibrary.R;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.elnoren.imageeditlibrary.editimage.AddTextEditActivity;
import com.elnoren.imageeditlibrary.editimage.EditImageActivity;
import com.elnoren.imageeditlibrary.editimage.PaletteEditActivity;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSFragmentSession;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import java.io.File;

import app.player.PlaybackController;

/**
 * 主菜单工具栏
 */
@NBSInstrumented
public class MainMenuFragment extends Fragment implements View.OnClickListener {
    public NBSTraceUnit _nr_trace;
    /**
     * Set only by newInstance; every mode change goes through it.
     */
    public EditImageActivity editActivity;
    public View mainView;

    /**
     * Main tool bar
     */
    public View mIconStickers, mIconCrop, mIconPalette, mIconText, mIconPaint, mIconMosaic;

    /**
     * Optional; notified on each switch to a non-NONE mode, before the old controller is stopped.
     */
    public ModeChangeListener modeListener;


    /**
     * Reverse of getModeForButton; NONE or any other mode gives null, so onClick only calls it for
     * the crop, palette, paint and mosaic modes.
     */
    public final View getButtonForMode(SaveMode.EditMode mode) {
        switch (mode) {
            case STICKERS:
                return mIconStickers;
            case CROP:
                return mIconCrop;
            case PALETTE:
                return mIconPalette;
            case TEXT:
                return mIconText;
            case PAINT:
                return mIconPaint;
            case MOSAIC:
                return mIconMosaic;
            default:
                return null;
        }
    }

    /**
     * Matches by reference against the stored icons; any other view, including null, gives NONE.
     */
    public final EditMode getModeForButton(View v) {
        EditMode mode = EditMode.NONE;

        if (v == mIconStickers) {
            mode = EditMode.STICKERS;
        } else if (v == mIconPalette) {
            mode = EditMode.PALETTE;
        } else if (v == mIconCrop) {
            mode = EditMode.CROP;
        } else if (v == mIconText) {
            mode = EditMode.TEXT;
        } else if (v == mIconPaint) {
            mode = EditMode.PAINT;
        } else if (v == mIconMosaic) {
            mode = EditMode.MOSAIC;
        }
        return mode;
    }


    /**
     * static to get a  instance
     *
     * @param
     */
    public static MainMenuFragment newInstance(EditImageActivity editActivity) {
        MainMenuFragment fragment = new MainMenuFragment();
        fragment.editActivity = editActivity;
        // Resets the shared mode on each new menu, so that a mode left over in SaveMode, e.g.
        // CROP, does not make the first tap on that icon count as a toggle-off.
        SaveMode.getInstance().setMode(EditMode.NONE);
        return fragment;
    }

    public final void launchCrop() {
        File upDownCasePhotoFile = new File(editActivity.filePath);

        // The output target is a fixed folder under the external storage root; launchPalette uses
        // the same one.
        File croppedFileName = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                .toString()
                + "/testCrop/");

        Uri inputUri = Uri.fromFile(upDownCasePhotoFile);
        Uri outputUri = Uri.fromFile(croppedFileName);


        // Starts the library's crop activity with its result delivered to editActivity; a padding
        // ratio of 0 makes the initial crop window span the whole image.
        CropImage.activity(inputUri).setGuidelines(CropImageView.Guidelines.ON)
                .setBorderLineColor(Color.WHITE).setBorderCornerColor(Color.WHITE).setBorderCornerOffset(-5).setBorderCornerLength(10)
                .setInitialCropWindowPaddingRatio(0).setOutputUri(outputUri).start(editActivity);
    }

    public final void launchPalette() {
        File upDownCasePhotoFile = new File(editActivity.filePath);

        File croppedFileName = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                .toString()
                + "/testCrop/");

        Uri inputUri = Uri.fromFile(upDownCasePhotoFile);
        Uri outputUri = Uri.fromFile(croppedFileName);

        // PaletteEditActivity receives the URIs under the keys "inputUrl" and "outputUrl".
        Bundle bundle = new Bundle();
        bundle.putParcelable("inputUrl",inputUri);
        bundle.putParcelable("outputUrl",outputUri);

        PaletteEditActivity.launch(editActivity,bundle);
    }

    public final void setEditMode(EditMode editMode) {
        this.editActivity.changeMode(editMode);
    }

    /**
     * Trigger the automatic click on the paint icon
     */
    public void triggerPaintClick() {

        // The icons are null before onCreateView, so the call is then ignored.
        if (mIconPaint == null) {
            return;
        }

        // Goes through the same toggle logic, so calling it while paint is already active turns
        // paint off.
        onClick(mIconPaint);
    }



    public void setModeListener(ModeChangeListener modeListener) {
        this.modeListener = modeListener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The icons are assigned in onCreateView, which runs before this callback.
        mIconStickers.setOnClickListener(this);
        mIconPalette.setOnClickListener(this);
        mIconCrop.setOnClickListener(this);
        mIconText.setOnClickListener(this);
        mIconPaint.setOnClickListener(this);
        mIconMosaic.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        NBSActionInstrumentation.onClickEventEnter(v);
        EditMode editMode = SaveMode.getInstance().getMode();
        EditMode tempMode = getModeForButton(v);

        // Tapping the icon of the active mode toggles it off, e.g. mode PAINT plus a tap on paint
        // gives NONE and calls backToMain.
        final boolean isEqualMode = editMode == tempMode ? true : false;
        if (isEqualMode) {
            tempMode = EditMode.NONE;
        }
        // Only these four icons keep a selected state; stickers and text are never highlighted. v
        // is reused here, so the clicked view is no longer available below.
        if (editMode == EditMode.PAINT || editMode == EditMode.MOSAIC || editMode == EditMode.PALETTE || editMode == EditMode.CROP) {
            v = getButtonForMode(editMode);
            v.setSelected(false);
        }

        if (tempMode == EditMode.PAINT || tempMode == EditMode.MOSAIC || tempMode == EditMode.PALETTE || tempMode == EditMode.CROP) {
            v = getButtonForMode(tempMode);
            v.setSelected(true);
        }

        // The activity is told first; SaveMode itself is set to the new mode only in the non-NONE
        // branch below.
        setEditMode(tempMode);


        if (tempMode == EditMode.NONE) {
            editActivity.backToMain();
        } else {
            if (modeListener != null) {
                modeListener.onModeChange();
            }
            // The previous mode's controller is stopped before switching, e.g. leaving crop makes
            // the main image visible again.
            PlaybackController playbackController = editActivity.modeController.getCurrentController();
            if (playbackController != null) {
                playbackController.stop();
            }
            SaveMode.getInstance().setMode(tempMode);
            // Shows the current main bitmap again before the new mode starts.
            editActivity.mainImage.setImageBitmap(editActivity.mainBitmap);

            if (tempMode == EditMode.TEXT) {
                // Text editing runs in its own activity; its controller is only recorded as
                // current without play(), so the next mode change still stops it.
                AddTextEditActivity.launch(editActivity, 65280);
                this.editActivity.modeController.setCurrentController(this.editActivity.modeController.getController(tempMode));
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            // Switches to the controller for the new mode and starts it; for crop, play() loads
            // the image into the crop view.
            editActivity.modeController.switchController(tempMode);
            editActivity.modeController.getCurrentController().play();
        }
        NBSActionInstrumentation.onClickEventExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        NBSTraceEngine.startTracingInFragment(getClass().getName());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        NBSFragmentSession.fragmentOnCreateViewBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", container);
        // Inflated without a parent, so the root's layout parameters from the XML are not applied.
        mainView = inflater.inflate(R.layout.image_edit_fragment_edit_image_main_menu, null);
        mIconStickers = mainView.findViewById(R.id.btn_stickers);
        mIconCrop = mainView.findViewById(R.id.btn_crop);
        mIconPalette = mainView.findViewById(R.id.btn_Palette);
        mIconText = mainView.findViewById(R.id.btn_text);
        mIconPaint = mainView.findViewById(R.id.btn_paint);
        mIconMosaic = mainView.findViewById(R.id.btn_mosaic);
        View view = mainView;
        NBSFragmentSession.fragmentOnCreateViewEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
        return view;
    }

    @Override
    public void onPause() {
        NBSFragmentSession.getInstance().fragmentSessionPause(getClass().getName(), this);
        super.onPause();
    }

    @Override
    public void onResume() {
        NBSFragmentSession.fragmentSessionResumeBegin(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
        super.onResume();
        NBSFragmentSession.fragmentSessionResumeEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
    }

    @Override
    public void onStart() {
        NBSFragmentSession.getInstance().fragmentSessionStarted(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment", this);
        super.onStart();
        NBSFragmentSession.fragmentStartEnd(getClass().getName(), "com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        NBSFragmentSession.setUserVisibleHint(isVisibleToUser, getClass().getName());
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * Notified when a new edit mode is selected.
     */
    public interface ModeChangeListener {
        /**
         * Called once for each switch to a mode other than NONE.
         */
        void onModeChange();
    }
}
