package cross4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.elnoren.imageeditlibrary.watermark.bean.WatermarkParams;
import com.elnoren.mobile.webapp.jsprotocal.common.OpenWatermarkProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A web page asks the app (OpenWatermarkProtocol) to put a watermark on one of its files. */
@RunWith(RobolectricTestRunner.class)
public class CWatermarkTest {

    @Test
    public void aPageFileOpensTheWatermarkChoiceWithItsTypeFromTheSuffix() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        OpenWatermarkProtocol protocol = new OpenWatermarkProtocol(activity, null);
        protocol.execute("{\"url\":\"https://pan.example/lecture\",\"width\":800,\"resId\":\"res-7\",\"suffix\":\"MP4\"}");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.elnoren.imageeditlibrary.watermark.ui.WatermarkSelectActivity", started.getComponent().getClassName());
        WatermarkParams sent = started.getParcelableExtra("params");
        assertEquals("https://pan.example/lecture", sent.getImageUrl());
        assertEquals(800, sent.getWidth());
        assertEquals("res-7", sent.getResId());
        assertEquals(2, sent.getFileType()); // a video

        // a file of a type the watermark can't take, or no file at all, opens nothing
        protocol.execute("{\"url\":\"https://pan.example/a.zip\",\"suffix\":\"zip\"}");
        protocol.execute("{\"suffix\":\"pdf\"}");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
