/*
 * Shows a local image in a crop view, sends it for OCR, and hands the recognized text on, either
 * as an activity result or by opening a draft note. Loading the image triggers a full-image OCR
 * through recognizePath. A successful run with at least one item finishes the screen at once. If
 * the crop overlay is showing, confirming instead crops the image, saves the crop as a JPEG in the
 * cache directory, and recognizes that file through recognizeFile. The word-selection state
 * (ocrData, selectedItems) is shared by the touch handler, the select-all button and
 * finishWithSelectedWords. WordsLocationOverlayView draws that state.
 */
package com.elnoren.mobile.ocr;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.widget.CxToast;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.CommonConstants;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.ocr.core.bean.ImageOcrData;
import com.elnoren.ocr.core.bean.ImageOcrItem;
import com.elnoren.ocr.model.ImageOcrResult;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.theartofdev.edmodo.cropper.CropImageView;

import app.util4.CommonUtils2;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import app.textcodec.OcrTextExtractor;
import app.ocr.OcrTaskFactory;

/**
 * 图片裁剪页面
 */
@NBSInstrumented
public class OcrCropImageActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    public CropImageView cropImageView;

    public TextView selectAllText;

    public static final String EXTRA_IMAGE_PATH = "image_path";

    public WordsLocationOverlayView overlayView;

    /**
     * Whole-image bounds in the crop view's image coordinates, with width and height swapped when
     * the image is rotated 90 or 270 degrees. It is set once the image finishes loading.
     */
    public Rect imageBounds = new Rect();

    public ImageOcrData ocrData;

    /**
     * Words the user has toggled on, in tap order. Membership is tested with contains/remove, so
     * it relies on ImageOcrItem equality.
     */
    public List<ImageOcrItem> selectedItems = new ArrayList<>();

    public boolean cropping; // 是否正在保存图片
    public String imagePath;

    public boolean recognizing;// 识别中
    /**
     * Guards recognizeFile the way recognizing guards recognizePath. A second call while a
     * cropped-file upload is pending only shows the spinner again.
     */
    public boolean uploading;

    public boolean handled;

    public View loadingView;

    public NBSTraceUnit traceUnit;

    /**
     * Decides in finishWithResult whether text goes back to the caller or into a new draft note.
     * It is -1 when the intent carries no request type.
     */
    public int requestType;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        // Runs on API 29 and above.
        if (Build.VERSION.SDK_INT > 28) {
            getWindow().setNavigationBarColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.activity_ocr_crop);
        imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);
        requestType = getIntent().getIntExtra(CommonConstants.EXTRA_REQUEST_TYPE, -1);
        // Any exception while building the File is swallowed, which leaves file null. That null
        // case falls into the finish branch below.
        File file = null;
        try {
            if (imagePath != null) {
                file = new File(imagePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A missing path or a file that does not exist closes the screen before any view is looked
        // up. None of the fields below are set in that case.
        if (file == null || !file.exists()) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }

        cropImageView = findViewById(R.id.crop_image_view);
        cropImageView.setShowProgressBar(false);

        cropImageView.setOnSetImageUriCompleteListener(this);
        // Loading is asynchronous. The first OCR request starts only in onSetImageUriComplete.
        cropImageView.setImageUriAsync(Uri.fromFile(file));
        overlayView = findViewById(R.id.words_location_overlay_view);
        overlayView.setOnTouchListener(touchListener);

        // 最后设置点击监听
        findViewById(R.id.tv_cancel).setOnClickListener(clickListener);
        findViewById(R.id.tv_ok).setOnClickListener(clickListener);
        selectAllText = findViewById(R.id.tv_select_all);
        selectAllText.setOnClickListener(clickListener);
        findViewById(R.id.iv_rotate).setOnClickListener(clickListener);
        this.loadingView = findViewById(R.id.pb_loading);
        loadingView.setVisibility(View.GONE);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
        // The crop-complete listener is registered only between onStart and onStop. Crop results
        // that finish while the screen is stopped are not delivered here.
        cropImageView.setOnCropImageCompleteListener(null);
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
        cropImageView.setOnCropImageCompleteListener(this);
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }

    @Override
    public void onRestart() {
        NBSAppInstrumentation.activityRestartBeginIns(getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Toggles every OCR item whose box contains the point, so overlapping boxes flip together. The
     * selected boxes are then rebuilt and pushed to the overlay. The label becomes "clear" only
     * once the selection count reaches the item count. For example, with 3 items and 2 selected it
     * still reads "select all". x and y are compared directly with each item's location, with no
     * coordinate conversion.
     */
    public final void toggleWordAt(int x, int y) {
        List<ImageOcrItem> ocrItemList = ocrData.getItemList();
        for (ImageOcrItem word : ocrItemList) {
            // 点击位置在边框内
            if (word.getLocation().contains(x, y)) {
                if (selectedItems.contains(word)) {
                    selectedItems.remove(word);
                } else {
                    selectedItems.add(word);
                }

                // The rectangle list is rebuilt from the full selection on every hit, because
                // setSelectedLocationList replaces what the overlay draws rather than appending to
                // it.
                List<Rect> selectedRectList = new ArrayList<>();
                for (ImageOcrItem item : selectedItems) {
                    selectedRectList.add(item.getLocation());
                }
                if (selectedRectList.size() < ocrItemList.size()) {
                    selectAllText.setText(R.string.ocr_select_all);
                } else {
                    selectAllText.setText(R.string.ocr_clear);
                }
                overlayView.setSelectedLocationList(selectedRectList);
            }
        }
    }

    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            // Throttled clicks skip all handling but still close the instrumentation bracket
            // opened just above.
            if (CommonUtils2.isClickThrottled()) {
                NBSActionInstrumentation.onClickEventExit();
                return;
            }
            int id = v.getId();
            if (id == R.id.tv_cancel) {
                finish();
            } else if (id == R.id.tv_ok) {
                if (cropImageView.isShowCropOverlay()) {// 圈词
                    // cropping stays true until onCropImageComplete, so repeated taps cannot queue
                    // several crops.
                    if (!cropping) {
                        cropping = true;
                        cropImageView.getCroppedImageAsync();
                    }
                } else {
                    // With no OCR data yet, confirming retries full-image recognition. Otherwise
                    // the current selection is returned.
                    if (ocrData == null) {
                        recognizePath(imagePath);
                    } else {
                        finishWithSelectedWords(ocrData, imagePath, selectedItems);
                    }
                }
            } else if (id == R.id.tv_select_all) {// 全选
                if (!cropImageView.isShowCropOverlay() && ocrData != null) {
                    // The action is chosen by comparing the button's current label with the two
                    // string resources. Label and selection state must therefore be kept in step
                    // by every method that changes the selection.
                    if (Objects.equals(selectAllText.getText().toString(), getString(R.string.ocr_select_all))) {
                        selectAllWords();
                    } else if (Objects.equals(selectAllText.getText().toString(), getString(R.string.ocr_clear))) {
                        resetSelection();
                    }
                }
            } else if (id == R.id.iv_rotate) {
                if (cropImageView.isShowCropOverlay()) {
                    cropImageView.rotateImage(90);
                }
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };

    /**
     * 触摸事件
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int id = v.getId();
            if (id == R.id.words_location_overlay_view) {
                // Coordinates are truncated to int to match Rect.contains.
                int x = (int) event.getX();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (ocrData != null) {
                        toggleWordAt(x, y);
                    }
                }
            }
            // Returning false leaves the event unconsumed, so the overlay view still gets it.
            return false;
        }
    };

    /**
     * 展示位置
     */
    public final void showLocations(List<Rect> locationRectList) {
        // Boxes are only shown while the crop overlay is hidden.
        if (cropImageView.isShowCropOverlay()) return;
        overlayView.setLocationList(locationRectList);
        overlayView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception error) {
        if (isFinishing()) return;
        if (error == null) {
            Rect rect = view.getWholeImageRect();
            int rotatedDegrees = cropImageView.getRotatedDegrees();
            // At 90 or 270 degrees the stored rect gets swapped dimensions. A 400x300 image yields
            // bounds of (0,0,300,400).
            if (rotatedDegrees == 90 || rotatedDegrees == 270) {
                rect.set(0, 0, rect.height(), rect.width());
            }
            imageBounds.set(rect.left, rect.top, rect.right, rect.bottom);
            // The crop rect is inset by 10 on each side only when both sides exceed 20. For
            // example, (0,0,300,400) becomes (10,10,290,390). Smaller images keep the full rect,
            // so the inset can never produce an empty or inverted rect.
            if (rect.width() > 20 && rect.height() > 20) {
                rect = new Rect(rect.left + 10, rect.top + 10, rect.right - 10, rect.bottom - 10);
            }
            cropImageView.setCropRect(rect);
            // Hiding the overlay here puts the screen in word-selection mode. Later branches use
            // isShowCropOverlay to tell the two modes apart.
            cropImageView.setShowCropOverlay(false);
            recognizePath(imagePath);
        } else {
            finish();
        }
    }

    @Override
    public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
        // The flag is cleared before the finishing check so a new crop can start even when this
        // result is dropped.
        cropping = false;
        if (isFinishing()) return;
        if (cropImageView.isShowCropOverlay() && result.isSuccessful()) {
            Bitmap bitmap = result.getBitmap();
            if (bitmap != null) {
                try {
                    int quality = 80;
                    // The file name is the current time in milliseconds plus ".jpg", inside the
                    // app cache directory.
                    File cacheFile = new File(getCacheDir() + File.separator + System.currentTimeMillis() + ".jpg");
                    try (FileOutputStream out = new FileOutputStream(cacheFile)) {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
                    }
                    // Recognition runs only after the stream is closed by try-with-resources, so
                    // the JPEG is fully written. Any I/O failure is only logged, and the screen
                    // stays open.
                    recognizeFile(cacheFile);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * 识别
     */
    public final void recognizeFile(final File file) {
        if (uploading) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        uploading = true;
        loadingView.setVisibility(View.VISIBLE);
        // The OCR task is created, configured with a fixed data id and the current account's puid,
        // and executed. Its result is observed with this activity as lifecycle owner, so the
        // callback only arrives while the activity is active.
        OcrTaskFactory.create(this, Uri.fromFile(file))
                .setDataId("1")
                .setAccount(AccountManager.getInstance().getAccount().getPuid())
                .execute()
                .observe(this, new Observer<ImageOcrResult>() {
                    @Override
                    public void onChanged(@Nullable ImageOcrResult result) {
                        loadingView.setVisibility(View.GONE);
                        uploading = false;
                        if (result != null && result.isSuccess()) {
                            ocrData = result.getData();
                            String text = OcrTextExtractor.joinTexts(result.getData());
                            // Text is forwarded, with the cropped file's path, only in crop mode.
                            // Otherwise the data is kept for word selection.
                            if (cropImageView.isShowCropOverlay()) {// 圈词
                                finishWithResult(text, file.getAbsolutePath());
                            }
                        } else {
                            // On failure, the screen closes with a toast only in crop mode. In
                            // selection mode it stays open and the spinner is hidden.
                            if (isFinishing()) return;
                            if (cropImageView.isShowCropOverlay()) {
                                loadingView.setVisibility(View.GONE);
                                CxToast.makeText(OcrCropImageActivity.this, "哎呀，程序开小差了~请稍后再试").show();
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * 识别
     */
    public final void recognizePath(String filePath) {
        if (recognizing) {
            loadingView.setVisibility(View.VISIBLE);
            return;
        }
        loadingView.setVisibility(View.VISIBLE);
        recognizing = true;
        OcrTaskFactory.create(this, Uri.fromFile(new File(filePath)))
                .setDataId("1")
                .setAccount(AccountManager.getInstance().getAccount().getPuid())
                .execute()
                .observe(this, new Observer<ImageOcrResult>() {
                    @Override
                    public void onChanged(@Nullable ImageOcrResult result) {
                        recognizing = false;
                        loadingView.setVisibility(View.GONE);
                        if (result != null && result.isSuccess()) {
                            // A successful response with null data or an empty item list counts as
                            // a failure for the crop-mode toast. In selection mode it leaves the
                            // screen open with no boxes.
                            if (result.getData() == null || result.getData().getItemList().isEmpty()) {
                                if (isFinishing()) return;
                                if (cropImageView.isShowCropOverlay()) {
                                    loadingView.setVisibility(View.GONE);
                                    CxToast.makeText(OcrCropImageActivity.this, "哎呀，程序开小差了~请稍后再试").show();
                                    finish();
                                }
                            } else {
                                ocrData = result.getData();
                                String text = OcrTextExtractor.joinTexts(result.getData());
                                // Any non-empty result ends the screen with all recognized text
                                // and the original image path.
                                finishWithResult(text, imagePath);
                            }
                        } else {
                            if (isFinishing()) return;
                            if (cropImageView.isShowCropOverlay()) {
                                loadingView.setVisibility(View.GONE);
                                CxToast.makeText(OcrCropImageActivity.this, "哎呀，程序开小差了~请稍后再试").show();
                                finish();
                            }
                        }
                    }
                });
    }

    /**
     * 识别结果
     */
    public final void finishWithWordList(List wordList, String filePath) {
        // A null or empty list yields "" as the text. Otherwise each element's toString is
        // followed by "<br>", so ["a","b"] becomes "a<br>b<br>".
        if (!CommonUtils2.isNotEmpty(wordList)) {
            finishWithResult("", filePath);
            return;
        }
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < wordList.size(); i++) {
            result.append(wordList.get(i));
            result.append("<br>");
        }
        finishWithResult(result.toString(), filePath);
    }

    /**
     * 识别结果
     */
    public final void finishWithSelectedWords(ImageOcrData result, String filePath, List<ImageOcrItem> wordList) {
        // The output follows OCR item order, not tap order. With items A, B, C and selection [C,
        // A], the text is "A<br>C<br>".
        List<ImageOcrItem> items = new ArrayList<>();
        for (ImageOcrItem item : result.getItemList()) {
            if (wordList.contains(item)) {
                items.add(item);
            }
        }

        StringBuilder resultText = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            resultText.append(items.get(i).getText());
            resultText.append("<br>");
        }
        finishWithResult(resultText.toString(), filePath);
    }

    public final void finishWithResult(String text, String filePath) {
        ForwardPictureInfo pictureInfo = new ForwardPictureInfo();
        pictureInfo.setLocalPath(filePath);
        ArrayList<ForwardPictureInfo> pictureChosenList = new ArrayList<>();
        pictureChosenList.add(pictureInfo);
        // For an OCR-result request the picture info and text go back as extras "pictureInfo" and
        // "ocrText" with RESULT_OK. Any other request type opens a draft note with a one-picture
        // list and the text.
        if (requestType == CommonConstants.REQUEST_TYPE_OCR_RESULT) {
            Intent intent = new Intent();
            intent.putExtra("pictureInfo", pictureInfo);
            intent.putExtra("ocrText", text);
            setResult(RESULT_OK, intent);
            this.finish();
            return;
        }
        NoteLauncher.launchDraftNote(this, null, true, true, pictureChosenList, text);
        finish();
    }

    /**
     * 全选
     */
    public final void selectAllWords() {
        // The selection is rebuilt from scratch so no item appears twice. Afterwards it holds
        // every OCR item, in OCR order.
        selectedItems.clear();
        List<Rect> selectedList = new ArrayList<>();
        for (ImageOcrItem item : ocrData.getItemList()) {
            selectedItems.add(item);
            selectedList.add(item.getLocation());
        }
        overlayView.setSelectedLocationList(selectedList);
        selectAllText.setText(R.string.ocr_clear);
    }

    /**
     * Clears both the activity's selection and the overlay's fills but keeps the outline boxes.
     * The label returns to "select all".
     */
    public final void resetSelection() {
        selectedItems.clear();
        overlayView.clearSelectedLocations();
        selectAllText.setText(R.string.ocr_select_all);
    }
}
