package layers;

import com.zalveto.rtcengine.constants.ZalveToRTCEngineResolution;

import org.webrtc.RtpParameters;
import org.webrtc.Size;

import java.util.ArrayList;
import java.util.List;

/**
 * The simulcast encodings of a camera stream sent as two streams (dual stream): r0 is the low
 * stream, scaled down to R180P's height, r1 the high stream at the capture's resolution. Their
 * order is the spatial layer a receiver asks for (ZalveToConfVideoStreamType's code: 0 low,
 * 1 high).
 */
public class EncodingBuilder {

    /** A null capture size counts as the largest resolution, as getSimCastResolution takes it. */
    public static List<RtpParameters.Encoding> build(Size captureSize) {
        ZalveToRTCEngineResolution high = ZalveToRTCEngineResolution.getSimCastResolution(captureSize);
        double lowScale = (double) high.getHeight() / ZalveToRTCEngineResolution.R180P.getHeight();
        List<RtpParameters.Encoding> encodings = new ArrayList<>();
        encodings.add(new RtpParameters.Encoding("r0", true, lowScale));
        encodings.add(new RtpParameters.Encoding("r1", true, 1.0));
        return encodings;
    }
}
