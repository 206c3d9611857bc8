/*
 * Runs a full-screen barcode scanner and returns the first decoded text to the caller through the
 * activity result. In onCreate the activity binds the layout views, registers barcodeCallback with
 * continuous decoding on the scanner view and wires the flash and back controls to onClick. The
 * camera follows the activity lifecycle: onResume resumes the scanner and onPause pauses it. The
 * flash button is hidden on devices without a camera flash, so onClick only toggles the torch
 * where one exists.
 */
package com.torsavel.mobile.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.torsavel.mobile.R;

import java.util.List;

@NBSInstrumented
public class BarcodeScanActivity extends Activity implements View.OnClickListener {

    public CompoundBarcodeView barcodeScanner;
    public Button flashlightButton;
    public LinearLayout topLeftLayout;

    public TextView flashlightText;
    /**
     * Tracks torch state locally because the scanner calls used here only switch the torch;
     * onClick reads this flag to decide which way to switch.
     */
    public boolean flashlightOn = false;
	/**
	 * For each non-null result, puts the decoded text in the "result" extra, sets RESULT_OK and
	 * closes the activity, so the caller receives one scanned string.
	 */
	public BarcodeCallback barcodeCallback = new BarcodeCallback() {

		public void barcodeResult(BarcodeResult result) {
			if (result != null) {
			    String resultString = result.getText().toString();

			    Log.d("dev", result.getText());

                Intent data = new Intent();
                data.putExtra("result", resultString);
                setResult(RESULT_OK, data);
                finish();
			}
		}

		@Override
		public void possibleResultPoints(List<ResultPoint> resultPoints) {
		}
	};

	/**
	 * Flash button flips the torch, its background drawable and its label together with
	 * flashlightOn, keeping all four in step; the top-left layout acts as a back control and
	 * closes without setting a result.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.capture_flashlight) {
			if (flashlightOn) {
				barcodeScanner.setTorchOff();
				flashlightButton.setBackgroundResource(R.drawable.scan_flashlight_normal);
				flashlightText.setText(R.string.flashlight_on);
				flashlightOn = false;
			}
			else {
				barcodeScanner.setTorchOn();
				flashlightButton.setBackgroundResource(R.drawable.scan_flashlight_pressed);
				flashlightText.setText(R.string.flashlight_off);
				flashlightOn = true;
			}
		}
        else if (v.getId() == R.id.top_leftLy) {
            finish();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture_new);

        barcodeScanner = (CompoundBarcodeView) findViewById(R.id.barcode_scanner);

        flashlightButton = (Button) findViewById(R.id.capture_flashlight);
        topLeftLayout = (LinearLayout)findViewById(R.id.top_leftLy);
        flashlightText = (TextView) findViewById(R.id.tv_flashlight);
        // Decoding starts here, but the camera only runs once onResume calls resume on the
        // scanner.
        barcodeScanner.decodeContinuous(barcodeCallback);

        Intent intent = new Intent();
        barcodeScanner.initializeFromIntent(intent);
        int viewType = getIntent().getIntExtra("type",0);

        flashlightButton.setOnClickListener(this);
        topLeftLayout.setOnClickListener(this);

        // check flash is available
        Context context = getApplicationContext();
        // Hiding the button with GONE also removes its space from the layout, and onClick can then
        // never reach the torch calls.
        boolean isFlashlightAvailable = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA_FLASH);
        if (!isFlashlightAvailable) {
            flashlightButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the scanner view the first chance at key events and falls back to the default
        // activity handling only when it does not consume them.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeScanner.pause();

    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeScanner.resume();
    }
}
