/*
 * Click handler for the preview image: it keeps the ImagePreviewTarget that installed it and, on
 * tap, asks the activity to open that target's image, whose result returns as
 * REQUEST_PREVIEW_IMAGE.
 */
package com.elnoren.mobile.forward;

import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSActionInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

@NBSInstrumented
public class PreviewClickListener implements View.OnClickListener {

    public final ImagePreviewTarget target;

    public PreviewClickListener(final ImagePreviewTarget target) {
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        NBSActionInstrumentation.onClickEventEnter(view);
        ShareToChatActivity.previewImage(target.activity, target.imageUrl);
        NBSActionInstrumentation.onClickEventExit();
    }
}
