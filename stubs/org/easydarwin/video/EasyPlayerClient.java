// Stand-in for EasyDarwin's EasyPlayer RTSP client (org.easydarwin.video). It is licensed by a key checked
// by the vendor; as a licence check here it always refuses, so starting fails.
package org.easydarwin.video;

import android.content.Context;
import android.os.ResultReceiver;
import android.view.Surface;

public class EasyPlayerClient {
    public EasyPlayerClient(Context context, String key, Surface surface, ResultReceiver receiver) {
    }

    public int start(String url, int transportType, int mediaType, int sendOption, String user, String pwd) {
        throw new IllegalStateException("player licence not accepted");
    }

    public void stop() {
    }
}
