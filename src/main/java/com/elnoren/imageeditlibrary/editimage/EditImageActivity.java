/*
 * Loads the picture off the main thread at about screen size, keeps it as mainBitmap and posts
 * each new version through editBitmap for the tool fragments. Tools open through changeMode and
 * the mode held in SaveMode. ModeController holds the controller of the open tool, and backToMain
 * stops that controller and returns to the menu. New pictures arrive through changeMainBitmap,
 * either directly or from the text and palette screens via onActivityResult. Save lets an open
 * paint, mosaic or text tool finish first, then compresses mainBitmap on a worker thread and
 * reports through onSaved.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.android.widget.CxToast;
import com.elnoren.imageeditlibrary.BaseEditActivity;
import com.elnoren.imageeditlibrary.EditorParams;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.editimage.contorl.ModeController;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode;
import com.elnoren.imageeditlibrary.editimage.contorl.SaveMode.EditMode;
import com.elnoren.imageeditlibrary.editimage.fragment.AddTextEditFragment;
import com.elnoren.imageeditlibrary.editimage.fragment.CropImageEditFragment;
import com.elnoren.imageeditlibrary.editimage.fragment.MainMenuFragment;
import com.elnoren.imageeditlibrary.editimage.fragment.MosaicEditFragment;
import com.elnoren.imageeditlibrary.editimage.fragment.PaintEditFragment;
import com.elnoren.imageeditlibrary.editimage.view.CustomPaintView;
import com.elnoren.imageeditlibrary.editimage.view.ImageViewTouch;
import com.elnoren.imageeditlibrary.editimage.view.TextStickerView;
import com.elnoren.imageeditlibrary.editimage.view.mosaic.MosaicView;
import com.theartofdev.edmodo.cropper.CropImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.imageeditor.ImageEditorLauncher;
import app.player.EditSaveInfo;
import app.player.PlaybackController;

/**
 * The image editor: the picture of the "params" extra (EditorParams) with the main menu of tools
 * under it (crop, text, paint, mosaic, palette). Each tool works over the picture and gives back
 * the edited picture; Save writes it to the params' output path (into the album too when asked)
 * and answers RESULT_OK with "image_is_edit" and "save_file_path", telling ImageEditorLauncher's
 * callback as well.
 */
public class EditImageActivity extends BaseEditActivity {
    /**
     * Both request codes fit in the low 16 bits, which androidx FragmentActivity requires of
     * request codes; onActivityResult tells the text and palette answers apart by them.
     */
    public static final int REQUEST_ADD_TEXT = 65280;
    public static final int REQUEST_PALETTE = 65281;
    /** Pictures are edited with alpha (ARGB_8888). */
    public static final int COLOR_CONFIG = 1;

    public EditorParams params;
    /**
     * Holds the path of the shown picture only while it is the unedited file from a file: uri;
     * changeMainBitmap clears it, and PaletteController.play fills it with a cache copy.
     */
    public String filePath;
    public ImageViewTouch mainImage;
    /**
     * Every place shown sets mainBitmap and currentBitmap together; mainBitmap is what Save writes
     * and what BitmapRequestListener hands out.
     */
    public Bitmap mainBitmap;
    public Bitmap currentBitmap;
    public CustomPaintView paintView;
    public MosaicView mosaicView;
    public View hiddenView;
    public FrameLayout stickerContainer;
    public View loadingView;
    /**
     * Text overlays not yet drawn into the picture; while this list is non-empty, requestSave
     * waits for the text tool before writing.
     */
    public final List<TextStickerView> textStickerViews = new ArrayList<>();
    public final ModeController modeController = new ModeController();
    public final FragmentHelper fragmentHelper = new FragmentHelper();
    /**
     * Every new picture is posted here from the main thread, as setValue requires, so observing
     * tools see the loaded version and each edited one.
     */
    public final MutableLiveData<Bitmap> editBitmap = new MutableLiveData<>();

    public MainMenuFragment mainMenuFragment;
    public CropImageEditFragment cropFragment;
    public AddTextEditFragment textFragment;
    public PaintEditFragment paintFragment;
    public MosaicEditFragment mosaicFragment;
    /**
     * Sent back as image_is_edit; only changeMainBitmap sets it.
     */
    public boolean edited;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity_image_edit);
        // With no params or no image uri the editor closes before any view is looked up, so
        // nothing else runs on missing params.
        params = getIntent().getParcelableExtra("params");
        if (params == null || params.getImageUri() == null) {
            finish();
            return;
        }
        mainImage = findViewById(R.id.main_image);
        paintView = findViewById(R.id.custom_paint_view);
        mosaicView = findViewById(R.id.mosaic_view);
        stickerContainer = findViewById(R.id.sticker_view);
        hiddenView = findViewById(R.id.ll_title);
        loadingView = findViewById(R.id.pb_loading);
        TextView backView = findViewById(R.id.tv_left);
        TextView saveView = findViewById(R.id.tv_right);
        backView.setOnClickListener(v -> onBackPressed());
        saveView.setOnClickListener(v -> requestSave());
        mosaicView.setVisibility(View.GONE);

        // The mode lives in SaveMode.getInstance() rather than in this activity, so it is reset
        // here on each start and again in onDestroy.
        SaveMode.getInstance().setMode(EditMode.NONE);
        mainMenuFragment = MainMenuFragment.newInstance(this);
        cropFragment = CropImageEditFragment.newInstance(this, COLOR_CONFIG, new CropImageOptions());
        textFragment = AddTextEditFragment.newInstance(this, COLOR_CONFIG);
        paintFragment = PaintEditFragment.newInstance(this, COLOR_CONFIG);
        mosaicFragment = MosaicEditFragment.newInstance(this, COLOR_CONFIG);
        // PALETTE gets a controller with no fragment; the text fragment is registered but is not
        // added in the transaction below.
        modeController.register(EditMode.CROP, cropFragment);
        modeController.register(EditMode.TEXT, textFragment);
        modeController.register(EditMode.PAINT, paintFragment);
        modeController.register(EditMode.MOSAIC, mosaicFragment);
        modeController.register(EditMode.PALETTE, new PaletteController());
        // commitNow attaches the menu, crop, paint and mosaic fragments before the picture starts
        // loading; the three tools stay hidden until changeMode shows one.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.fl_main_menu, mainMenuFragment)
                .add(R.id.fl_edit_bottom_full, cropFragment).hide(cropFragment)
                .add(R.id.fl_edit_bottom_height, paintFragment).hide(paintFragment)
                .add(R.id.fl_edit_bottom_height, mosaicFragment).hide(mosaicFragment)
                .commitNow();
        loadPicture(params.getImageUri());
    }

    /** Decodes the picture at about the screen's size off the main thread, then shows it. */
    public final void loadPicture(final Uri uri) {
        loadingView.setVisibility(View.VISIBLE);
        // Only a file: uri gives a usable path; content uris leave filePath null until the palette
        // tool writes a copy.
        if ("file".equals(uri.getScheme())) {
            filePath = uri.getPath();
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The decode is bounded by the longer screen side, e.g. a 1080x2340 screen gives 2340.
        final int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        new Thread(() -> {
            Bitmap bitmap = decode(uri, maxSide);
            runOnUiThread(() -> {
                loadingView.setVisibility(View.GONE);
                // A null here covers unreadable uris and failed decodes alike, and the editor
                // closes with a toast.
                if (bitmap == null) {
                    CxToast.makeText(this, R.string.image_edit_save_error).show();
                    finish();
                    return;
                }
                mainBitmap = bitmap;
                currentBitmap = bitmap;
                mainImage.setImageBitmap(bitmap);
                editBitmap.setValue(bitmap);
            });
        }).start();
    }

    /**
     * Reads only the size first, then decodes again with a power-of-two sample; the stream is
     * opened twice because the first pass consumes it.
     */
    private Bitmap decode(Uri uri, int maxSide) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            int sample = 1;
            // E.g. 8000x6000 with maxSide 2340: 8000/2=4000 is at least 2340, so sample becomes 2;
            // then 8000/4=2000 and 6000/4=1500 are both below, so the decode is about 4000x3000.
            // If the bounds pass fails, outWidth and outHeight stay -1 and sample stays 1.
            while (bounds.outWidth / (sample * 2) >= maxSide || bounds.outHeight / (sample * 2) >= maxSide) {
                sample *= 2;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            // Mutable so the tools can draw straight onto the decoded picture.
            options.inMutable = true;
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public LiveData<Bitmap> getEditBitmap() {
        return editBitmap;
    }

    /** Opens the tool of editMode over the picture (NONE goes back to the main menu). */
    public void changeMode(EditMode editMode) {
        // Stays null for NONE and PALETTE, which hides all three fragments and both bottom
        // containers.
        Fragment show = null;
        int above = View.GONE;
        switch (editMode) {
            case CROP:
                show = cropFragment;
                // INVISIBLE rather than GONE keeps the image's layout space while the crop tool
                // covers it.
                mainImage.setVisibility(View.INVISIBLE);
                break;
            // The text fragment is not among the three handled in the loop below, so for TEXT all
            // three are hidden and no bottom container is shown here.
            case TEXT:
                show = textFragment;
                break;
            case PAINT:
                show = paintFragment;
                hiddenView.setVisibility(View.GONE);
                above = View.VISIBLE;
                break;
            case MOSAIC:
                show = mosaicFragment;
                hiddenView.setVisibility(View.GONE);
                above = View.VISIBLE;
                break;
            default:
                break;
        }
        // The half-height container is visible only for paint and mosaic.
        findViewById(R.id.fl_edit_bottom_height).setVisibility(above);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : new Fragment[]{cropFragment, paintFragment, mosaicFragment}) {
            if (fragment == show) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
        }
        // Allowing state loss keeps a mode change made after onSaveInstanceState, for example from
        // onActivityResult, from throwing.
        transaction.commitNowAllowingStateLoss();
        // The full-height container is shown only for the crop tool.
        findViewById(R.id.fl_edit_bottom_full).setVisibility(show == cropFragment ? View.VISIBLE : View.GONE);
    }

    /** Leaves the open tool and shows the main menu again. */
    public void backToMain() {
        // The open tool is stopped before it is cleared, so it does not keep running after the
        // menu returns.
        PlaybackController controller = modeController.getCurrentController();
        if (controller != null) {
            controller.stop();
        }
        modeController.setCurrentController(null);
        EditMode mode = SaveMode.getInstance().getMode();
        // getButtonForMode may give null, hence the check; the menu button of the tool being left
        // is deselected.
        if (mode != EditMode.NONE && mainMenuFragment.getButtonForMode(mode) != null) {
            mainMenuFragment.getButtonForMode(mode).setSelected(false);
        }
        SaveMode.getInstance().setMode(EditMode.NONE);
        changeMode(EditMode.NONE);
        // These two lines undo the INVISIBLE set for CROP and the hidden title set for PAINT and
        // MOSAIC.
        mainImage.setVisibility(View.VISIBLE);
        hiddenView.setVisibility(View.VISIBLE);
    }

    /** The picture a tool made becomes the picture, and the tool closes. */
    public void applyEditedBitmap(Bitmap bitmap) {
        changeMainBitmap(bitmap);
        backToMain();
    }

    public void changeMainBitmap(Bitmap bitmap) {
        // A null picture, such as a failed palette decode, leaves the picture, filePath and edited
        // unchanged.
        if (bitmap == null) {
            return;
        }
        mainBitmap = bitmap;
        currentBitmap = bitmap;
        // The picture no longer matches any file, so the palette tool must write a fresh copy.
        filePath = null;
        mainImage.setImageBitmap(bitmap);
        editBitmap.setValue(bitmap);
        edited = true;
    }

    /** Puts a text over the picture (to be drawn into it when the text tool applies). */
    public void addTextSticker(String text, int textColor, int bgColor, int operationType) {
        // Each call stacks a new sticker view that fills the container; the list keeps every one
        // for requestSave.
        TextStickerView sticker = new TextStickerView(this);
        sticker.setText(text, textColor, bgColor);
        stickerContainer.addView(sticker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        textStickerViews.add(sticker);
    }

    /** Save: a tool with a pending edit applies it first, then the picture is written. */
    public final void requestSave() {
        // There is nothing to save until the first load has finished.
        if (mainBitmap == null) {
            return;
        }
        PlaybackController controller = modeController.getCurrentController();
        EditMode mode = SaveMode.getInstance().getMode();
        // Paint, mosaic and text apply their pending edit first, and the picture is written only
        // when the controller calls onFinished; crop and palette fall through to the other
        // branches.
        if (controller != null && (mode == EditMode.PAINT || mode == EditMode.MOSAIC || mode == EditMode.TEXT)) {
            controller.setCallback(new EditSaveInfo() {
                @Override
                public void onFinished() {
                    saveImage();
                }
            });
        } else if (!textStickerViews.isEmpty()) {
            // With stickers but no open text tool, saving waits for the text fragment to run this
            // callback.
            textFragment.setCallback(new EditSaveInfo() {
                @Override
                public void onFinished() {
                    saveImage();
                }
            });
        } else {
            saveImage();
        }
    }

    public final void saveImage() {
        String path = params.getOutputPath();
        if (path == null || path.isEmpty()) {
            // Without an output path the picture goes to a timestamped file in the cache
            // directory.
            path = new File(getCacheDir(), "edit_" + System.currentTimeMillis() + ".jpg").getAbsolutePath();
        }
        final String outputPath = path;
        // Taken on the main thread, so the worker writes the picture as it was when Save was
        // pressed.
        final Bitmap bitmap = mainBitmap;
        final Dialog dialog = BaseEditActivity.createProgressDialogRes(this, R.string.image_edit_saving_image, false);
        dialog.show();
        new Thread(() -> {
            boolean success = writeImage(bitmap, outputPath, params.isInsertGallery());
            runOnUiThread(() -> {
                dialog.dismiss();
                onSaved(success, outputPath);
            });
        }).start();
    }

    /**
     * Called on a worker thread for Save and on the calling thread for the palette copy. It
     * returns false when the file cannot be opened or compress fails; the album insert does not
     * change the result.
     */
    private boolean writeImage(Bitmap bitmap, String path, boolean insertGallery) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // An outputType of 1 picks PNG and any other value picks JPEG; a quality of 0 or below
        // becomes 90 (0 gives 90, 75 gives 75). PNG is lossless, so quality affects only JPEG.
        Bitmap.CompressFormat format = params.getOutputType() == 1 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        int quality = params.getCompressQuality() > 0 ? params.getCompressQuality() : 90;
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(format, quality, out)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (insertGallery) {
            ContentValues values = new ContentValues();
            // The file is registered by its absolute path, with a mime type that matches the
            // chosen format.
            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, format == Bitmap.CompressFormat.PNG ? "image/png" : "image/jpeg");
            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        return true;
    }

    private void onSaved(boolean success, String path) {
        // On failure the editor stays open so the user can save again, and the launcher's callback
        // gets the error text.
        if (!success) {
            CxToast.makeText(this, R.string.image_edit_save_error).show();
            ImageEditorLauncher.dispatchEdit(this, path, false, getString(R.string.image_edit_save_error));
            return;
        }
        Intent data = new Intent();
        data.putExtra("image_is_edit", edited);
        data.putExtra("save_file_path", path);
        // The result is set and the launcher's callback is told before finish closes the editor.
        setResult(RESULT_OK, data);
        ImageEditorLauncher.dispatchEdit(this, path, true, null);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Inside a tool, back only closes that tool; from the menu it cancels the editor.
        if (SaveMode.getInstance().getMode() != EditMode.NONE) {
            backToMain();
            return;
        }
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer from the text or palette screen just closes that tool; other
        // request codes are ignored.
        if (resultCode != RESULT_OK || data == null) {
            if (requestCode == REQUEST_ADD_TEXT || requestCode == REQUEST_PALETTE) {
                backToMain();
            }
            return;
        }
        if (requestCode == REQUEST_ADD_TEXT) {
            String text = data.getStringExtra("text");
            if (text != null && !text.isEmpty()) {
                // Missing colours default to opaque red text (0xFFFF0000) on a transparent
                // background (0); empty or missing text adds nothing.
                addTextSticker(text, data.getIntExtra("textcolor", 0xFFFF0000), data.getIntExtra("textBgColor", 0),
                        data.getIntExtra("operationType", 0));
            }
        } else if (requestCode == REQUEST_PALETTE && data.getData() != null) {
            // Decoding at the current picture's longer side keeps the sample at 1 for a same-size
            // answer: 4000x3000 gives maxSide 4000, and 4000/2=2000 is below it. A null result is
            // ignored by changeMainBitmap, but the tool still closes.
            Bitmap bitmap = decode(data.getData(), Math.max(mainBitmap.getWidth(), mainBitmap.getHeight()));
            changeMainBitmap(bitmap);
            backToMain();
        }
    }

    @Override
    public void onDestroy() {
        // Resets the mode held in SaveMode so a later editor does not start inside a tool.
        SaveMode.getInstance().setMode(EditMode.NONE);
        super.onDestroy();
    }

    /** Hands the editor's picture to a tool when asked (a copy when copy is set). */
    public class BitmapRequestListener implements View.OnClickListener {
        private final boolean copy;
        private final BitmapCallback callback;

        public BitmapRequestListener(boolean copy, BitmapCallback callback) {
            this.copy = copy;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            // onStart runs before the picture is taken. Before the first load finishes, mainBitmap
            // is null and reaches the callback as null. With copy set, the tool gets a mutable
            // copy, so its drawing does not touch the shown picture until it is applied.
            callback.onStart();
            Bitmap bitmap = mainBitmap;
            if (copy && bitmap != null) {
                bitmap = bitmap.copy(bitmap.getConfig(), true);
            }
            callback.onBitmapCaptured(bitmap);
        }
    }

    /** What the tool fragments tell the editor. */
    public class FragmentHelper {
        /** A tool applied its edit (the text tool after adding a text): back to the main menu. */
        public static final int EVENT_APPLIED = 8;

        public void handleEvent(Fragment fragment, int event) {
            // Any other event code is ignored.
            if (event == EVENT_APPLIED) {
                backToMain();
            }
        }
    }

    /** The palette tool: opens the palette screen on the picture; its answer becomes the picture. */
    public class PaletteController implements PlaybackController {
        @Override
        public void play() {
            // When the picture has no file, the current picture is written to a fixed cache file
            // without touching the album. filePath then points to that file, so later plays reuse
            // it until changeMainBitmap clears it.
            if (filePath == null) {
                File file = new File(getCacheDir(), "palette_source.png");
                writeImage(mainBitmap, file.getAbsolutePath(), false);
                filePath = file.getAbsolutePath();
            }
            mainMenuFragment.launchPalette();
        }

        @Override
        public void pause() {
        }

        @Override
        public void stop() {
        }

        @Override
        public void setCallback(EditSaveInfo info) {
            // The palette has no pending work, so a save callback fires at once; null is ignored.
            if (info != null) {
                info.onFinished();
            }
        }

        @Override
        public void release() {
        }
    }
}
