package com.elnoren.securitylib;

public class SecurityLib {
    static {
        // Loads the same library as CxDevice; loading it twice in one process is harmless.
        System.loadLibrary("securitylib");
    }

    /**
     * 加密、解密UA
     * @param src 加密 或者 需要被解密的源字符串
     * @param encrypt_ua 加密UA，否则解密 UA
     * @return 加密、解密后的字符串
     */
    public static native String cryptUserAgent(String src,boolean encrypt_ua);

    /**
     * 验证js后缀资源的签名
     *
     * @param uri 资源uri
     * @param sign 资源对应的签名
     */
    public static native boolean verifyJsSign(byte[] uri,byte[] sign);
}
