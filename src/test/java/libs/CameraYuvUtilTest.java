package libs;

import static org.junit.Assert.assertEquals;

import com.elnoren.facedetection.rw.util.CameraYuvUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The face detector's frame conversions keep each pixel where the turn puts it. */
@RunWith(RobolectricTestRunner.class)
public class CameraYuvUtilTest {

    /** A 4x2 NV21 frame whose luma bytes count 0..7 row by row. */
    private static byte[] frame() {
        byte[] nv21 = new byte[4 * 2 * 3 / 2];
        for (int i = 0; i < 8; i++) {
            nv21[i] = (byte) i;
        }
        return nv21;
    }

    @Test
    public void turnsQuarterClockwiseAtTheSameSize() {
        byte[] out = new byte[12];
        CameraYuvUtil.compressNV21(frame(), 4, 2, out, 4, 2, 90, false);
        // the 2x4 result: the left column, bottom first, becomes the top row
        assertEquals(4, out[0]);
        assertEquals(0, out[1]);
        assertEquals(7, out[6]);
        assertEquals(3, out[7]);
    }

    @Test
    public void mirrorsLeftRight() {
        byte[] out = new byte[12];
        CameraYuvUtil.compressNV21(frame(), 4, 2, out, 4, 2, 0, true);
        assertEquals(3, out[0]);
        assertEquals(0, out[3]);
        assertEquals(7, out[4]);
    }

    @Test
    public void greyStaysGreyThroughRgba() {
        byte[] nv21 = new byte[6];
        nv21[0] = nv21[1] = nv21[2] = nv21[3] = (byte) 126;
        nv21[4] = nv21[5] = (byte) 128;
        byte[] rgba = new byte[16];
        CameraYuvUtil.nv21ToARGB(nv21, 2, 2, rgba, 0, false);
        int r = rgba[0] & 0xff;
        assertEquals(r, rgba[1] & 0xff);
        assertEquals(r, rgba[2] & 0xff);
        assertEquals(255, rgba[3] & 0xff);
    }
}
