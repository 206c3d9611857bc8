/*
 * Measures a texture render view under AT_MOST limits and checks how the video size, its sample
 * aspect ratio and the aspect-ratio mode decide the measured size.
 */
package com.elnoren.mobile.shared;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.elnoren.mobile.widget.media.TextureRenderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextureRenderViewTest {

    private static int[] measure(TextureRenderView view, int w, int h) {
        // AT_MOST lets the view choose any size up to the given width and height.
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.AT_MOST));
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /** The video keeps its shape inside the space given, also with a sample ratio. */
    @Test
    public void videoIsFittedAtItsOwnShape() {
        TextureRenderView view = new TextureRenderView(RuntimeEnvironment.getApplication());
        view.setVideoSize(1920, 1080);
        int[] size = measure(view, 1000, 1000);
        assertEquals(1000, size[0]);
        // 1920x1080 fitted to a width of 1000 gives 1000 * 1080 / 1920 = 562.5, cut to 562.
        assertEquals(562, size[1]);

        view.setVideoSize(640, 480);
        view.setVideoSampleAspectRatio(4, 3);
        size = measure(view, 1000, 500);
        // A 4:3 sample ratio widens 640 to about 853 over a height of 480; fitted to a height of
        // 500 that gives about 888.9, cut to 888.
        assertEquals(888, size[0]);
        assertEquals(500, size[1]);

        // With AR_MATCH_PARENT the video's shape is ignored and the view takes the whole space.
        view.setAspectRatio(TextureRenderView.AR_MATCH_PARENT);
        size = measure(view, 1000, 500);
        assertEquals(1000, size[0]);
        assertEquals(500, size[1]);
    }
}
