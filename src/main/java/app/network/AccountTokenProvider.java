/*
 * Client-id provider that returns DeviceInfoCache's cached cid; getInstance builds a new instance
 * each time.
 */
package app.network;

import signing.ClientIdProvider;

import app.cert2.DeviceInfoCache;

public class AccountTokenProvider implements ClientIdProvider {
    public static AccountTokenProvider getInstance() {
        return new AccountTokenProvider();
    }

    @Override
    public String get() {
        return DeviceInfoCache.getInstance().getCid();
    }
}
