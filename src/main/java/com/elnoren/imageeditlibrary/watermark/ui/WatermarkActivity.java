/*
 * Shows a document page with a movable watermark sticker over it and saves the watermark's
 * settings to the server. onCreate reads the extras, connects the panel and sticker view to one
 * shared StickerConfig, and starts the page download. When the file arrives, showPage decodes it
 * and waits for layout before it measures the fitted page rectangle. It then either builds and
 * uploads the image mark or places the text, opening the text screen first when there is no text
 * yet. Panel changes go to the sticker view, and OK reads the config and sticker into a
 * WatermarkData that the CWatermark API saves.
 */
package com.elnoren.imageeditlibrary.watermark.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.elnoren.android.widget.CxToast;
import com.elnoren.imageeditlibrary.R;
import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkColor;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkData;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkFont;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.StickerConfig;
import com.elnoren.imageeditlibrary.watermark.ui.sticker.WatermarkStickerView;
import com.elnoren.imageeditlibrary.watermark.ui.view.WatermarkPanel;
import com.elnoren.imageeditlibrary.watermark.ui.viewmodel.WatermarkViewModel;
import com.elnoren.library.app.BaseActivity;

import java.io.File;

import app.bitmapinfo.BitmapResult;
import app.download2.DownloadController;

/**
 * Puts a watermark on a document page: the page (params' image url) with the watermark over it,
 * an image ("mark_mode" 0, the picture at "path", uploaded first) or a text (mode 1, typed on the
 * text screen). The panel sets its opacity, colour, font, tiling and slant; OK saves it through
 * the app's CWatermark delegate and answers RESULT_OK with "success".
 */
public class WatermarkActivity extends BaseActivity implements WatermarkPanel.PanelCallback, WatermarkStickerView.StickerCallback {
    /**
     * Request code of the text screen; onActivityResult ignores results under any other code.
     */
    public static final int REQUEST_TEXT = 0x2001;
    public static final int MODE_IMAGE = 0;
    public static final int MODE_TEXT = 1;

    public WatermarkParams params;
    public int markMode;
    public String markPath;
    public String markText;
    public String markObjectId;
    public ImageView pageView;
    public WatermarkStickerView stickerView;
    public WatermarkPanel panel;
    public View loadingView;
    public WatermarkViewModel viewModel;
    public StickerConfig config;
    public Bitmap pageBitmap;
    public boolean saving;
    /**
     * Set once the page has been laid out and measured; until then a returned text is only stored.
     */
    private boolean pageReady;
    /**
     * Set when the image mark upload fails, so the next OK starts the upload again instead of
     * waiting for it.
     */
    private boolean uploadFailed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_watermark_activity);
        params = getIntent().getParcelableExtra(WatermarkSelectActivity.EXTRA_PARAMS);
        // Without the extra the screen works in text mode.
        markMode = getIntent().getIntExtra("mark_mode", MODE_TEXT);
        markPath = getIntent().getStringExtra("path");
        // The screen has no page to show without params, and nothing to upload or save through
        // without the delegate's API, so it closes at once.
        if (params == null || CWatermark.getInstance().getApi() == null) {
            finish();
            return;
        }
        pageView = findViewById(R.id.main_image);
        stickerView = findViewById(R.id.sticker_view);
        panel = findViewById(R.id.panel_bottom);
        loadingView = findViewById(R.id.view_loading);
        viewModel = new ViewModelProvider(this).get(WatermarkViewModel.class);

        // The same config object goes to the sticker view and the panel, so a setting made on the
        // panel is read back from it by buildData.
        config = new StickerConfig(markMode == MODE_IMAGE);
        stickerView.setStickerConfig(config);
        stickerView.setStickerCallback(this);
        panel.setPanelCallback(this);
        panel.setConfig(markMode == MODE_IMAGE, config);

        // The font list is handed to the panel whenever it changes; observeFontSource starts that
        // feed.
        viewModel.getFontList().observe(this, fonts -> panel.setFontData(fonts));
        viewModel.observeFontSource();
        // Loading states are skipped, and only a finished result hides the spinner or shows the
        // page. On failure the toast shows the error message, or an empty text when there is no
        // throwable.
        viewModel.getImageFileResult().observe(this, resource -> {
            if (resource == null || resource.isLoading()) {
                return;
            }
            if (resource.isSuccess() && resource.data != null) {
                showPage(resource.data);
            } else {
                loadingView.setVisibility(View.GONE);
                CxToast.makeText(this, resource.throwable != null ? resource.throwable.getMessage() : "").show();
            }
        });
        // The spinner stays until the page is shown. In image mode it stays until the mark's
        // upload answers.
        loadingView.setVisibility(View.VISIBLE);
        viewModel.loadImage(this, params.getImageUrl());
    }

    public final void showPage(File file) {
        // A file that cannot be decoded leaves the screen empty, with the spinner hidden.
        pageBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        if (pageBitmap == null) {
            loadingView.setVisibility(View.GONE);
            return;
        }
        pageView.setImageBitmap(pageBitmap);
        // Posted so that it runs after layout. Before then the view's width and height are zero,
        // and fitRect would return an empty rectangle.
        pageView.post(() -> {
            pageReady = true;
            RectF fit = fitRect();
            stickerView.setMainImageFitRectF(fit);
            if (markMode == MODE_IMAGE) {
                addImageMark(fit);
            } else {
                loadingView.setVisibility(View.GONE);
                // The text screen may already have answered before layout; that text is placed
                // now. Otherwise the editor opens with no text.
                if (markText != null) {
                    stickerView.addTextSticker(markText, fit);
                } else {
                    openTextEditor(null);
                }
            }
        });
    }

    /** Where the page lies in its view (fitted, centred). */
    public final RectF fitRect() {
        // The scale that fits the whole bitmap into the view, as fitCenter does. Example: a
        // 1000x800 view and a 2000x1000 bitmap give min(0.5, 0.8) = 0.5, so 1000x500, centred with
        // 150 px above and below.
        float scale = Math.min(pageView.getWidth() / (float) pageBitmap.getWidth(),
                pageView.getHeight() / (float) pageBitmap.getHeight());
        float w = pageBitmap.getWidth() * scale;
        float h = pageBitmap.getHeight() * scale;
        // Offsets include the view's own left and top, so the rectangle is in the parent's
        // coordinates, the space the sticker view uses.
        float left = pageView.getLeft() + (pageView.getWidth() - w) / 2;
        float top = pageView.getTop() + (pageView.getHeight() - h) / 2;
        return new RectF(left, top, left + w, top + h);
    }

    public final void addImageMark(RectF fit) {
        // The mark is built as a square half the page's shorter side. Example: a 1000x500 fit
        // gives 250x250.
        int size = Math.round(Math.min(fit.width(), fit.height()) / 2);
        viewModel.generateWatermarkAsync(markPath, size, size, 0).observe(this, result -> {
            // Without a bitmap there is nothing to place, so the screen closes.
            if (result == null || result.getBitmap() == null) {
                loadingView.setVisibility(View.GONE);
                finish();
                return;
            }
            stickerView.addImageSticker(result, fit);
            // The upload starts only after the sticker is on screen. OK waits for its object id.
            uploadImageMark();
        });
    }

    /** The image mark is uploaded at once; its object id goes into the saved watermark. */
    public final void uploadImageMark() {
        // Each call observes a new upload. On success markObjectId is set; on failure uploadFailed
        // lets onConfirmClicked try again.
        CWatermark.getInstance().getApi().uploadImage(this, new File(markPath)).observe(this, result -> {
            loadingView.setVisibility(View.GONE);
            // Result code 1 means success here; any other value or a null result counts as a
            // failure.
            if (result != null && result.getResult() == 1) {
                markObjectId = result.getObjectId();
            } else {
                uploadFailed = true;
                CxToast.makeText(this, result != null ? result.getMessage() : "").show();
            }
        });
    }

    public final void openTextEditor(String text) {
        Intent intent = new Intent(this, WatermarkTextEditActivity.class);
        // A null text opens an empty editor; otherwise the current text is given back to be
        // edited.
        intent.putExtra("content", text);
        startActivityForResult(intent, REQUEST_TEXT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_TEXT) {
            return;
        }
        String text = data != null ? data.getStringExtra("content") : null;
        // With no text yet, a cancel or an empty answer leaves nothing to watermark, so the screen
        // closes. When a text is already shown, it is kept as it is.
        if (resultCode != RESULT_OK || text == null) {
            if (markText == null) {
                finish();
            }
            return;
        }
        if (markText == null) {
            // Before the page is laid out the text is only kept; showPage adds the sticker.
            if (pageReady) {
                stickerView.addTextSticker(text, fitRect());
            }
        } else {
            // A text is already shown here, either placed directly or by showPage, so the existing
            // sticker is changed rather than a second one added.
            stickerView.updateText(text);
        }
        markText = text;
    }

    @Override
    public void onCloseClicked() {
        finish();
    }

    @Override
    public void onConfirmClicked() {
        // Guards against a second save while the first is still running; the flag is cleared when
        // the answer comes.
        if (saving) {
            return;
        }
        // An image watermark cannot be saved without the uploaded mark's object id. After a
        // failure the tap retries the upload; otherwise it only reports that the upload is still
        // running.
        if (markMode == MODE_IMAGE && markObjectId == null) {
            if (uploadFailed) {
                uploadFailed = false;
                loadingView.setVisibility(View.VISIBLE);
                uploadImageMark();
                return;
            }
            CxToast.makeText(this, "The watermark image is still uploading").show();
            return;
        }
        saving = true;
        loadingView.setVisibility(View.VISIBLE);
        CWatermark.getInstance().getApi().saveWatermark(this, buildData()).observe(this, result -> {
            saving = false;
            loadingView.setVisibility(View.GONE);
            // Result code 1 is success. On failure the screen stays open with the error message,
            // and the user can tap OK again because saving is cleared first.
            boolean success = result != null && result.getResult() == 1;
            if (!success) {
                CxToast.makeText(this, result != null ? result.getErrorMsg() : "").show();
                return;
            }
            Intent data = new Intent();
            data.putExtra("success", true);
            setResult(RESULT_OK, data);
            finish();
        });
    }

    public final WatermarkData buildData() {
        WatermarkData data = new WatermarkData();
        data.setResId(params.getResId());
        data.setObjectId(params.getObjectId());
        // Tiling is sent as 1 or 0.
        data.setTiled(config.isTiled() ? 1 : 0);
        // The panel keeps alpha as a percentage and the server takes a fraction. Example: 60 gives
        // 0.6.
        data.setOpacity(config.getAlpha() / 100f);
        data.setImageMark(markMode == MODE_IMAGE);
        data.setMarkObjectId(markObjectId);
        data.setScale(stickerView.getCommitScale());
        data.setContent(markText);
        data.setFontsize(config.getFontSize());
        data.setFontColor(config.getFontColor());
        // Only the font's name is sent; with no font chosen it is null.
        data.setFontfamily(config.getFont() != null ? config.getFont().getName() : null);
        // Horizontal layout is sent as 0 degrees, and any other format as 45.
        data.setRotation(config.getFormatMode() == StickerConfig.FormatMode.horizontal ? 0 : 45);
        // In P0 mode the position is 0; otherwise it is the chosen Position's ordinal.
        data.setPos(config.getPosMode() == StickerConfig.PosMode.P0 ? 0 : config.getPosition().ordinal());
        return data;
    }

    @Override
    public void onAlphaChanged(int value) {
        stickerView.setAlpha(value);
    }

    @Override
    public void onTiledChanged(boolean isTiled) {
        stickerView.setTiled(isTiled);
    }

    @Override
    public void onFormatChanged(StickerConfig.FormatMode format) {
        stickerView.setFormatMode(format);
    }

    /** A font not yet on the phone is downloaded first; it is used once it is there. */
    @Override
    public void onFontChanged(WatermarkFont font) {
        // A font whose file is already on disk is used at once; otherwise it is downloaded and
        // then applied in onComplete.
        if (font.getFontPath() != null && new File(font.getFontPath()).exists()) {
            stickerView.setFontFamily(font);
            panel.setSelectedFont(font);
            return;
        }
        viewModel.downloadFont(font, new DownloadController.DownloadCallback() {
            @Override
            public void onStart(String url) {
            }

            @Override
            public void onError(String url, String reason) {
                // The toast goes through runOnUiThread, which runs at once on the main thread and
                // posts from any other.
                runOnUiThread(() -> CxToast.makeText(WatermarkActivity.this, reason).show());
            }

            @Override
            public void onProgress(String url, long currentLength, long totalLength) {
                // Only the percentage is stored, for the panel's ring. Example: 300 of 1200 bytes
                // gives 25. An unknown total of 0 or less leaves progress unchanged.
                if (totalLength > 0) {
                    font.setProgress((int) (currentLength * 100 / totalLength));
                }
            }

            @Override
            public void onComplete(String url, File target) {
                runOnUiThread(() -> {
                    // The path is stored on the font, so choosing it again takes the shortcut at
                    // the top of this method.
                    font.setFontPath(target.getAbsolutePath());
                    font.setProgress(100);
                    stickerView.setFontFamily(font);
                    panel.setSelectedFont(font);
                });
            }
        });
    }

    @Override
    public void onColorChanged(WatermarkColor color) {
        stickerView.setFontColor(color.getColor());
    }

    @Override
    public void onPositionChanged(StickerConfig.Position position) {
        // The oblique option is offered only for the Center position.
        panel.setObliqueVisible(position == StickerConfig.Position.Center);
    }

    @Override
    public void onStickerTouched() {
    }

    @Override
    public void onEditClick(View view) {
        // Only a text watermark has anything to edit; in image mode the tap does nothing.
        if (markMode == MODE_TEXT) {
            openTextEditor(markText);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page's load is cleared as the screen closes, while it still lives: Glide takes no
        // request for a destroyed activity.
        if (isFinishing() && viewModel != null) {
            viewModel.cancelImageLoad(this);
        }
    }
}
