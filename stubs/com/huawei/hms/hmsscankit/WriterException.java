// Stand-in for Huawei HMS scan kit (com.huawei.hms); no code is ever found and no code bitmap is built: plain no-op, nothing is reported outward.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception {
    public WriterException(String message) {
        super(message);
    }
}
