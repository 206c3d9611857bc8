// Stand-in for the vendor's native security library (auth codes, book certificates, device binding and the
// path server's encrypted answers; native code that can't be had here). It makes no code and decodes nothing:
// every call answers null, so certificate and binding checks fail and encrypted answers are refused.
package com.elnoren.util;

public class Security {

    public String MakeAuthCodeV1(String content) {
        return null;
    }

    public String MakeAuthCodeV2(String content) {
        return null;
    }

    public byte[] DecodeData(byte[] data, int length) {
        return null;
    }

    public String Decode(String text, String key, int mode) {
        return null;
    }

    public String BindingInfo(String regCode, int uniqueId) {
        return null;
    }

    public String UlibInfo(String libInfo, String userName, String uniqueId) {
        return null;
    }
}
