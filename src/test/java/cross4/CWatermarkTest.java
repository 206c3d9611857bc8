package cross4;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.imageeditlibrary.watermark.CWatermark;
import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CWatermarkTest {

    @Test
    public void aDocumentPageOpensTheWatermarkChoiceWithItsParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WatermarkParams params = new WatermarkParams();
        params.setImageUrl("https://pan.example/page1.png");
        params.setWidth(800);
        params.setResId("res-7");
        params.setFileType(2);
        CWatermark.getInstance().startWatermarkSelect(activity, null, params, () -> { });

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.imageeditlibrary.watermark.ui.WatermarkSelectActivity", started.getComponent().getClassName());
        WatermarkParams sent = started.getParcelableExtra("params");
        assertEquals("https://pan.example/page1.png", sent.getImageUrl());
        assertEquals(800, sent.getWidth());
        assertEquals("res-7", sent.getResId());
        assertEquals(2, sent.getFileType());
    }
}
