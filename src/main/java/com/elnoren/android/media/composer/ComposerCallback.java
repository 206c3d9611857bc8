/*
 * Receives a job once it ends, so its queue can run the next one.
 */
package com.elnoren.android.media.composer;

import androidx.annotation.NonNull;

public interface ComposerCallback {

    void onComposerFinished(@NonNull Composer composer);

}
