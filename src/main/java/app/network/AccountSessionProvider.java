/*
 * Signing-key provider that returns the sc value cached by DeviceInfoCache; getInstance creates a
 * new instance on each call.
 */
package app.network;

import signing.SignKeyProvider;

import app.cert2.DeviceInfoCache;

public class AccountSessionProvider implements SignKeyProvider {
    public static AccountSessionProvider getInstance() {
        return new AccountSessionProvider();
    }

    @Override
    public String get() {
        return DeviceInfoCache.getInstance().getSc();
    }
}
