// Stand-in for the vendor's own IM SDK (com.ndk.cxim): client set-up options.
package com.ndk.cxim;

public class CXIMConfig {
    public CXIMDefines.CXDevice Device;
    /** Folder for the client's local files. */
    public String fileDir;
}
