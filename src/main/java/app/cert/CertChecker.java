package app.cert;

import android.content.Context;

import androidx.lifecycle.LiveData;

import com.elnoren.securitylib.cert.OnlineCert;

/**
 * 证书检查更新
 */
public interface CertChecker {
    /**
     * 检查本地最新证书是否需要更新
     * @param localCert 本地最新证书
     */
    LiveData<CertUpdateInfo> check(Context context, OnlineCert cloudCert, OnlineCert localCert);
}
