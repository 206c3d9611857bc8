// Stand-in for Huawei HMS Core (com.huawei.hms) push token: plain no-op, nothing is reported outward.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final HmsInstanceId INSTANCE = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return INSTANCE;
    }

    /** There is no token to delete: nothing was ever registered. */
    public void deleteToken(String appId, String scope) throws ApiException {
    }
}
