/*
 * Contract for any object that builds an Intent on request.
 */
package com.elnoren.library.app;

import android.content.Intent;

public interface IntentProvider {
    Intent createIntent();
}
