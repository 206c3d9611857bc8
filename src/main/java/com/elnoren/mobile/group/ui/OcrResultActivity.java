/*
 * Shows a single image passed in by URI, lets the user crop it, runs text recognition on it and
 * presents the text in a bottom window. onCreate reads the image URI, orientation, angle and
 * display mode from the launching intent, then decodes and shows the image. Cropping goes through
 * an external crop activity whose result replaces imageUri in onActivityResult. Recognition copies
 * the current image into cacheDir, observes the asynchronous task, retries on failure and ends in
 * showOcrResult. From there, showMode decides whether the text opens a note directly or is handed
 * back to the caller as an activity result.
 */
package com.elnoren.mobile.group.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.elnoren.android.log.LogFacade;
import com.elnoren.android.widget.CxToast;
import com.elnoren.camera.JCameraView;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.elnoren.library.app.BaseActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.common.view.BottomTextWindow;
import com.elnoren.mobile.forward.ForwardPictureInfo;
import com.elnoren.mobile.group.bean.JCameraResult;
import com.elnoren.mobile.note.util.NoteLauncher;
import com.elnoren.ocr.model.ImageOcrResult;
import com.elnoren.study.account.AccountManager;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSAppInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSBitmapFactoryInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSGestureInstrument;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;

import app.file.FileUtils2;

import app.ocr.OcrTaskFactory;

import app.textcodec.OcrTextExtractor;

import app.util4.CommonUtils2;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@NBSInstrumented
public class OcrResultActivity extends BaseActivity {

    public static final String TAG = OcrResultActivity.class.getSimpleName();

    public ImageView closeButton;
    public ImageView backButton;
    public ImageView cropButton;
    public ImageView imageView;
    public TextView ocrButton;
    /**
     * Current image shown and recognized; replaced by the cropped output after a successful crop.
     */
    public Uri imageUri;
    public boolean isVertical;
    public int angle;
    /**
     * Compared against the ordinal of SHOW_MODE_WITH_CAPTURE_OCR_ONLY; the intent default of -1
     * matches no ordinal, so a missing extra takes the non-OCR-only branches.
     */
    public int showMode;
    public BottomTextWindow bottomWindow;
    /**
     * Output target for the crop activity; a new file is named for each crop launch.
     */
    public File cropFile;
    public String cacheDir;
    /**
     * Counts failed recognition attempts; it is not reset between runs, so failures accumulate for
     * the life of the activity.
     */
    public int retryCount;


    @Override
    public void setStatusBarColor() {
        // Full-screen activity: the status bar color is left unchanged.
    }

    /**
     * Shared by every button in initView, dispatching on view id; the close button returns
     * RESULT_OK with no data intent, unlike returnResult.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NBSActionInstrumentation.onClickEventEnter(v);
            int id = v.getId();

            if (id == R.id.iv_close) {
                setResult(RESULT_OK);
                finish();
            } else if (id == R.id.iv_back) {
                onBackPressed();
            } else if (id == R.id.iv_crop) {
                launchCrop();
            } else if (id == R.id.tv_ocr) {
                startOcr();
            }
            NBSActionInstrumentation.onClickEventExit();
        }
    };
    public NBSTraceUnit _nbs_trace;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        NBSGestureInstrument.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Copies the image behind imageUri into cacheDir so recognition works on a plain file; any
     * exception yields an empty string, which startOcr treats as "nothing to recognize".
     */
    public String saveTempImage() {
        String path = "";
        try {
            File imgFile = new File(cacheDir, FileUtils2.generateFileName("jpg"));
            FileUtils2.copyUriToFile(this, imageUri, imgFile);
            path = imgFile.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return path;
    }

    /**
     * Starts the crop screen with guidelines and zero initial padding so the crop window begins at
     * the full image; it writes to cropFile, and the result comes back through onActivityResult.
     */
    public final void launchCrop() {
        String cameraCacheDir = ImageCropHelper.getImageCacheDir();
        // Without an image cache directory there is nowhere to write the crop, so the user gets a
        // toast and cropping is skipped.
        if (cameraCacheDir == null) {
            CxToast.makeText(this, getString(R.string.no_sdcard)).show();
            return;
        }
        cropFile = new File(cameraCacheDir, System.currentTimeMillis() + ".jpg");
        CropImage.activity(imageUri)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setBorderLineColor(-1)
                .setBorderCornerColor(-1)
                .setBorderCornerOffset(-5.0f)
                .setBorderCornerLength(10.0f)
                .setInitialCropWindowPaddingRatio(0.0f)
                .setOutputUri(Uri.fromFile(cropFile)).start(this);
    }

    /**
     * Decodes the image from a read-only descriptor opened by the content resolver and closes the
     * descriptor once decoding is done; only IOException is caught, returning whatever bitmap was
     * set so far.
     */
    public final Bitmap loadBitmap(Uri uri, boolean isVertical, int angel) {
        Bitmap bitmap = null;
        try {
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(uri, "r");
            FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            bitmap = NBSBitmapFactoryInstrumentation.decodeFileDescriptor(fileDescriptor);
            parcelFileDescriptor.close();
            // Landscape captures are turned back by 360 minus the angle around the bitmap centre;
            // for example, an angle of 90 gives a 270-degree rotation, and createBitmap with
            // filtering builds the rotated copy.
            if (!isVertical) {
                Matrix matrix = new Matrix();
                matrix.postScale(bitmap.getHeight(), bitmap.getWidth());
                matrix.setRotate(360 - angel, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * Guards startOcr against overlapping runs from repeated taps; it is cleared when a result
     * arrives or when no temp file could be made.
     */
    public boolean recognizing = false;

    public final void startOcr() {
        if (recognizing) {
            return;
        }
        recognizing = true;

        // Each attempt, retries included, makes a fresh copy of the current image.
        String path = saveTempImage();
        if (CommonUtils2.isBlank(path)) {
            recognizing = false;
            return;
        }

        showRecognizingTips();


        // The task result arrives through an observable bound to this activity's lifecycle, so the
        // callback only runs while the activity is active.
        OcrTaskFactory.create(this, Uri.fromFile(new File(path)))
                .setDataId("1")
                .setAccount(AccountManager.getInstance().getAccount().getPuid())
                .execute().observe(this, new Observer<ImageOcrResult>() {
            @Override
            public void onChanged(@Nullable ImageOcrResult imageOcrResult) {
                recognizing = false;
                if (imageOcrResult != null) {
                    if (imageOcrResult.isSuccess()) {
                        // A successful result with no items is shown the same way as empty text,
                        // which leads to the "not recognized" tip.
                        if (imageOcrResult.getData() != null && !imageOcrResult.getData().getItemList().isEmpty()) {
                            String result = OcrTextExtractor.joinTexts(imageOcrResult.getData());
                            showOcrResult(result, imageUri);
                        } else {
                            showOcrResult("", imageUri);
                        }
                    } else {
                        // Retry recognition until three attempts have failed
                        recognizing = false;
                        // With retryCount starting at 0, the first and second failures give 1 and
                        // 2 and trigger another attempt, while the third gives 3 and shows the
                        // empty result, so three failed attempts in total end the loop.
                        retryCount++;
                        if (retryCount < 3) {
                            startOcr();
                        } else {
                            showOcrResult("", imageUri);
                            isFinishing();
                        }
                    }
                }
            }
        });
    }

    public final void initView() {
        closeButton = (ImageView) findViewById(R.id.iv_close);
        backButton = (ImageView) findViewById(R.id.iv_back);
        cropButton = (ImageView) findViewById(R.id.iv_crop);
        imageView = (ImageView) findViewById(R.id.iv_image);
        ocrButton = (TextView) findViewById(R.id.tv_ocr);
        bottomWindow = (BottomTextWindow) findViewById(R.id.popWindow);
        closeButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        cropButton.setOnClickListener(clickListener);
        imageView.setOnClickListener(clickListener);
        ocrButton.setOnClickListener(clickListener);
    }

    /**
     * Joins the items with an HTML line break between them and none after the last, so ["a", "b",
     * "c"] gives "a<br>b<br>c" and an empty list gives "".
     */
    public final String joinWithBreaks(List words) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < words.size(); i++) {
            builder.append(words.get(i));
            if (i < words.size() - 1)
                builder.append("<br>");
        }
        return builder.toString();
    }

    /**
     * Packs the image URIs, option mode, video URI and text into a JCameraResult under the "data"
     * extra, sets RESULT_OK and finishes, so the caller receives everything in one intent.
     */
    public final void returnResult(int optMode, List<Uri> imageUri, Uri videoUri, String ocrResult) {
        JCameraResult result = new JCameraResult();
        result.setImageUris(imageUri);
        result.setOptMode(optMode);
        result.setVideoUri(videoUri);
        result.setOcrResult(ocrResult);
        Intent intent = new Intent();
        intent.putExtra("data", result);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Combines the window fullscreen flag with immersive sticky UI flags, so the system bars stay
     * hidden and only reappear briefly on a swipe.
     */
    public void setFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        // 隐藏虚拟按键
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * fitXy stretches the image to the view on first display, while a cropped image is shown
     * centred with its aspect ratio kept.
     */
    public final void displayImage(boolean fitXy) {
        if (loadBitmap(imageUri, isVertical, angle) != null) {
            imageView.setImageBitmap(loadBitmap(imageUri, isVertical, angle));
            imageView.setScaleType(fitXy ? ImageView.ScaleType.FIT_XY : ImageView.ScaleType.FIT_CENTER);
        }
    }

    /**
     * Shows the "identifying" tip while recognition runs; the value passed to setVisibilityOrGone
     * depends only on whether showMode is the OCR-only mode.
     */
    public final void showRecognizingTips() {
        bottomWindow.setTips(getApplicationContext().getResources().getString(R.string.ocr_identifying));
        bottomWindow.setVisibility(View.VISIBLE);
        if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY.ordinal()) {
            bottomWindow.setVisibilityOrGone(0);
        } else {
            bottomWindow.setVisibilityOrGone(3);
        }
    }

    /**
     * Chooses between the "not recognized" tip and the recognized text, then installs option
     * callbacks that capture resultText and uri, so the handlers act on this result even if
     * imageUri changes later.
     */
    public final void showOcrResult(final String resultText, final Uri uri) {

        if (CommonUtils2.isBlank(resultText)) {
            bottomWindow.setTips(getApplicationContext().getResources().getString(R.string.ocr_not_recognized_retake));
            if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY.ordinal()) {
                bottomWindow.setVisibilityOrGone(1);
            } else {
                bottomWindow.setVisibilityOrGone(3);
            }
        } else {
            String txt = resultText;
            // Html.fromHtml turns markup such as <br> into a styled sequence, and concatenating it
            // with "" flattens it to plain text, with line breaks kept and styling dropped.
            bottomWindow.setText("" + Html.fromHtml(txt));
            if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY.ordinal()) {
                bottomWindow.setVisibilityOrGone(2);
            } else {
                bottomWindow.setVisibilityOrGone(3);
            }
        }
        bottomWindow.setOnOptionsClickedListener(new BottomTextWindow.OptionsClickedListener() {
            @Override
            public void onWriteNote() {
                List<Uri> uris = new ArrayList<>();
                uris.add(uri);
                LogFacade.createWriter().t().i(TAG, "onClickPositive: mShowMode " + showMode);
                // In OCR-only mode the image and text go straight into a new note and this screen
                // closes; otherwise they go back to the caller through returnResult with option
                // mode 1.
                if (showMode == JCameraView.CameraSupportType.SHOW_MODE_WITH_CAPTURE_OCR_ONLY.ordinal()) {
                    ForwardPictureInfo info = new ForwardPictureInfo();
                    info.setLocalPath(uris.get(0).toString());
                    ArrayList<ForwardPictureInfo> picInfos = new ArrayList<>();
                    picInfos.add(info);
                    NoteLauncher.launchNoteWithFlags(OcrResultActivity.this, null, true, true, true, true, false, picInfos, false, 0, "", resultText);
                    finish();
                } else {
                    returnResult(1, uris, null, resultText);
                }
            }

            @Override
            public void onReCapture() {
                // Retaking simply leaves this screen, handing control back to the capture screen
                // that started it.
                onBackPressed();
            }

            @Override
            public void onClose() {
                bottomWindow.setVisibility(View.GONE);
                finish();
            }
        });
    }

    /**
     * Only results carrying this request code are treated as crop results in onActivityResult.
     */
    private static final int REQUEST_CROP_PHOTO = 203;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CROP_PHOTO) {
            // A cancelled crop or one with no data leaves the current image unchanged.
            if (data == null || resultCode != RESULT_OK) {
                return;
            }
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (result != null && result.getUri() != null) {
                imageUri = result.getUri();
                displayImage(false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Tracing starts before super.onCreate and the matching end call is made on both the
        // early-finish path and the normal path, so every trace opened here is closed.
        NBSTraceEngine.startTracing(getClass().getName());
        super.onCreate(savedInstanceState);
        setFullScreen();

        setContentView(R.layout.activity_ocr_result);

        imageUri = getIntent().getParcelableExtra("uri");
        isVertical = getIntent().getBooleanExtra("isVertical", false);
        angle = getIntent().getIntExtra("angle", 0);
        showMode = getIntent().getIntExtra("showMode", -1);
        // Without an image there is nothing to show or recognize, so the activity closes before
        // any view is bound.
        if (imageUri == null) {
            finish();
            NBSAppInstrumentation.activityCreateEndIns();
            return;
        }
        // Temp copies for recognition go under an "ocr/images" folder in the app's external cache,
        // with a trailing separator already in place.
        cacheDir = getExternalCacheDir().getAbsolutePath() + File.separator + "ocr" + File.separator + "images" + File.separator;
        initView();
        displayImage(true);
        NBSAppInstrumentation.activityCreateEndIns();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRestart() {
        // The lifecycle overrides below only wrap the framework call with performance-monitoring
        // begin and end hooks around super.
        NBSAppInstrumentation.activityRestartBeginIns(this.getClass().getName());
        super.onRestart();
        NBSAppInstrumentation.activityRestartEndIns();
    }

    @Override
    public void onResume() {
        NBSAppInstrumentation.activityResumeBeginIns(this.getClass().getName());
        super.onResume();
        NBSAppInstrumentation.activityResumeEndIns();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
        NBSAppInstrumentation.activityStartEndIns();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
