/*
 * Decodes the input once at full size and previews every slider change by putting a colour-matrix
 * filter on the ImageView, so the decoded bitmap itself never changes. Apply draws that bitmap
 * through the same matrix into a new ARGB_8888 bitmap and writes it as PNG, so preview and output
 * match.
 */
package com.elnoren.imageeditlibrary.editimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.elnoren.android.widget.CxToast;
import com.elnoren.imageeditlibrary.BaseEditActivity;
import com.elnoren.imageeditlibrary.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The palette tool: brightness, saturation and hue of the picture at "inputUrl" on three sliders
 * (the middle leaves it as it is). Apply writes the adjusted picture into the folder "outputUrl"
 * and answers RESULT_OK with its uri; Cancel answers RESULT_CANCELED.
 */
public class PaletteEditActivity extends BaseEditActivity implements SeekBar.OnSeekBarChangeListener {
    /**
     * All three sliders run from 0 to 200 and start at 100, where buildMatrix makes no change.
     */
    private static final int MIDDLE = 100;

    private Bitmap source;
    private ImageView imageView;
    private SeekBar brightBar;
    private SeekBar saturationBar;
    private SeekBar hueBar;
    private Uri outputUri;

    public static void launch(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, PaletteEditActivity.class);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, EditImageActivity.REQUEST_PALETTE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_edit_activity_palette);
        Uri input = getIntent().getParcelableExtra("inputUrl");
        // Read as a Uri but used only for its path, as a folder; without it apply writes into the
        // cache directory.
        outputUri = getIntent().getParcelableExtra("outputUrl");
        imageView = findViewById(R.id.ImageView_image);
        brightBar = findViewById(R.id.sbLum);
        saturationBar = findViewById(R.id.sbSatura);
        hueBar = findViewById(R.id.sbHum);
        for (SeekBar bar : new SeekBar[]{brightBar, saturationBar, hueBar}) {
            bar.setMax(MIDDLE * 2);
            bar.setProgress(MIDDLE);
            bar.setOnSeekBarChangeListener(this);
        }
        findViewById(R.id.tv_left).setOnClickListener(v -> {
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.tv_right).setOnClickListener(v -> apply());
        if (input != null) {
            try (InputStream in = getContentResolver().openInputStream(input)) {
                source = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A missing or undecodable input closes the screen without setResult, so the caller gets
        // the default RESULT_CANCELED, just as on Cancel.
        if (source == null) {
            finish();
            return;
        }
        imageView.setImageBitmap(source);
        imageView.setColorFilter(new ColorMatrixColorFilter(buildMatrix()));
    }

    /** Brightness moves every channel by up to ±100, saturation goes 0..2 times, hue turns up to ±180°. */
    private ColorMatrix buildMatrix() {
        // E.g. brightness 150 adds 50 to R, G and B, saturation 50 gives 0.5, and hue 150 gives
        // (150-100)*1.8 = 90 degrees; all three at 100 give 0, 1 and 0 degrees, which is the
        // identity.
        float bright = brightBar.getProgress() - MIDDLE;
        float saturation = saturationBar.getProgress() / (float) MIDDLE;
        float hue = (hueBar.getProgress() - MIDDLE) * 1.8f;
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saturation);
        ColorMatrix rotate = new ColorMatrix();
        double rad = Math.toRadians(hue);
        float cos = (float) Math.cos(rad);
        // Rotates colour about the grey axis (1,1,1). At 90 degrees cos is 0 and sin is 0.577, so
        // diag is 0.333, minus is -0.244 and plus is 0.911. Each row sums to 1, so greys stay
        // grey.
        float sin = (float) Math.sin(rad) * (float) Math.sqrt(1 / 3f);
        float diag = cos + (1 - cos) / 3f;
        float minus = (1 - cos) / 3f - sin;
        float plus = (1 - cos) / 3f + sin;
        rotate.set(new float[]{
                diag, minus, plus, 0, 0,
                plus, diag, minus, 0, 0,
                minus, plus, diag, 0, 0,
                0, 0, 0, 1, 0});
        // postConcat applies each later matrix after the earlier ones, so colours are desaturated
        // first, then turned in hue, then brightened.
        matrix.postConcat(rotate);
        ColorMatrix brightness = new ColorMatrix(new float[]{
                1, 0, 0, 0, bright,
                0, 1, 0, 0, bright,
                0, 0, 1, 0, bright,
                0, 0, 0, 1, 0});
        matrix.postConcat(brightness);
        return matrix;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Moving any of the three bars rebuilds the whole matrix from all three progress values.
        imageView.setColorFilter(new ColorMatrixColorFilter(buildMatrix()));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void apply() {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(buildMatrix()));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        // outputUrl's path is treated as a directory and created if missing.
        File dir = outputUri != null && outputUri.getPath() != null ? new File(outputUri.getPath()) : getCacheDir();
        dir.mkdirs();
        // The timestamped name keeps repeated applies from overwriting each other; quality 100
        // makes no difference to lossless PNG.
        File file = new File(dir, "palette_" + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // If writing fails, a toast shows and the screen stays open with no result set.
            CxToast.makeText(this, R.string.image_edit_save_error).show();
            return;
        }
        Intent data = new Intent();
        // A file: uri, which EditImageActivity decodes back into its picture.
        data.setData(Uri.fromFile(file));
        setResult(RESULT_OK, data);
        finish();
    }
}
