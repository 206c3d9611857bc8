/*
 * Mutable holder pairing a ThrowingRunnable with an Intent; the fields are public, so the getters
 * and setters are only one of two ways to reach them.
 */
package com.elnoren.mobile.activity;

import android.content.Intent;

import app.util4.ThrowingRunnable;

public class BlockIntentHolder {

    public ThrowingRunnable blockIntent;
    public Intent intent;

    public ThrowingRunnable getBlockIntent() {
        return blockIntent;
    }

    public void setBlockIntent(ThrowingRunnable blockIntent) {
        this.blockIntent = blockIntent;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }
}
