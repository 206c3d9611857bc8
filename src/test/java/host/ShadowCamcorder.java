package host;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamcorderProfile;

/**
 * Stand-in, on the Robolectric host, for the recording settings of the device's cameras (CamcorderProfile, of which
 * Robolectric's device has none): each camera of host.ShadowCameraLens records MPEG-4 (H.264 video, AAC sound) at any
 * quality asked, 640x480 at 30 frames a second, unless a test gave it a profile of its own.
 */
@Implements(CamcorderProfile.class)
public class ShadowCamcorder extends ShadowCamcorderProfile {

    @Implementation
    protected static boolean hasProfile(int cameraId, int quality) {
        return true;
    }

    @Implementation
    protected static CamcorderProfile get(int cameraId, int quality) {
        if (ShadowCamcorderProfile.hasProfile(cameraId, quality)) return ShadowCamcorderProfile.get(cameraId, quality);
        return createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 2_000_000, 30,
                640, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1);
    }
}
