/*
 * Lets callers launch ScannerActivity through the Activity Result API, passing ScanOptions in and
 * getting a ScanResult back.
 */
package com.elnoren.android.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class ScannerActivityResultContract extends ActivityResultContract<ScanOptions, ScanResult> {
    @NonNull
    @Override
    public Intent createIntent(@NonNull Context context, ScanOptions input) {
        final Intent intent = new Intent(context, ScannerActivity.class);
        intent.putExtra(ScanHelper.EXTRA_SCAN_OPTIONS, input);
        return intent;
    }

    @Override
    public ScanResult parseResult(int resultCode, @Nullable Intent intent) {
        // Any result code other than RESULT_OK, or a missing Intent, yields null, and so does an
        // Intent without the result extra.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return null;
        }
        return intent.getParcelableExtra(ScanHelper.EXTRA_SCAN_RESULT);
    }
}
