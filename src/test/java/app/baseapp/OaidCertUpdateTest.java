/*
 * Runs OnlineCertUpdater end to end. A local test backend publishes a certificate and reports its
 * URL, MD5 and version. check compares that with a local version and delivers a CertUpdateInfo
 * through LiveData, and CertManager then stores and resolves the downloaded file. A newer version
 * is downloaded and used, an equal version needs nothing, and a wrong MD5 fails without replacing
 * the saved version 5.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.lifecycle.LiveData;

import app.cert.CertManager;
import app.cert.CertUpdateInfo;
import app.cert2.OnlineCertUpdater;

import com.elnoren.securitylib.cert.OnlineCert;
import com.liulishuo.okdownload.OkDownloadProvider;

import java.util.concurrent.atomic.AtomicReference;

import oaid.CertState;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import study.FollowTest;

/** The OAID SDK certificate update: a newer certificate is downloaded, checked against its MD5 and then used. */
@RunWith(RobolectricTestRunner.class)
public class OaidCertUpdateTest {

    private static OnlineCert publish(Application app, long version, String text) throws Exception {
        // The reply's certificateUrl, certificateMd5 and certificateVersion are copied into the
        // OnlineCert that check compares against.
        Request request = new Request.Builder().url("http://backend.local/oaid/publish?package=" + app.getPackageName()
                + "&version=" + version + "&text=" + text).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            JSONObject told = new JSONObject(response.body().string());
            OnlineCert cert = new OnlineCert();
            cert.setCertificateUrl(told.getString("certificateUrl"));
            cert.setCertificateMd5(told.getString("certificateMd5"));
            cert.setCertificateVersion(told.getLong("certificateVersion"));
            return cert;
        }
    }

    private static CertUpdateInfo check(Application app, OnlineCert source, long localVersion) throws Exception {
        OnlineCert local = new OnlineCert();
        // Only the version is filled in on the local side.
        local.setCertificateVersion(localVersion);
        LiveData<CertUpdateInfo> live = new OnlineCertUpdater().check(app, source, local);
        AtomicReference<CertUpdateInfo> result = new AtomicReference<>();
        // observeForever needs no lifecycle owner; the first value stored ends the wait, and the
        // observer is never removed here.
        live.observeForever(result::set);
        FollowTest.await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void aNewerCertificateIsDownloadedCheckedAndUsed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the manifest's okdownload provider hands the downloader its context; Android starts it with the app,
        // Robolectric only on request
        Robolectric.setupContentProvider(OkDownloadProvider.class, app.getPackageName() + ".com.liulishuo.okdownload");
        org.robolectric.shadows.ShadowStatFs.registerStats("/", 1000, 1000, 1000); // the device's storage has room (Robolectric's has none)
        OnlineCert v5 = publish(app, 5, "CERT-FIVE");
        CertUpdateInfo updated = check(app, v5, 3);
        assertEquals(CertUpdateInfo.STATUS_DONE, updated.getStatus());
        // The download lands at the path CertManager gives for version 5.
        assertEquals(CertManager.getCertFile(app, 5).getAbsolutePath(), updated.getFilePath());
        CertManager.saveCert(app, v5);
        CertState state = new CertState();
        // Local state version 3 is below the saved 5, so resolveCert returns the downloaded text,
        // trailing newline included.
        state.version = 3;
        assertEquals("CERT-FIVE\n", CertManager.resolveCert(app, state)); // the newer download is used

        assertEquals(CertUpdateInfo.STATUS_NONE, check(app, v5, 5).getStatus()); // already there and intact: nothing to do

        OnlineCert tampered = publish(app, 6, "CERT-SIX");
        // Replacing the MD5 after publishing makes the download fail its check, reported as
        // STATUS_FAILED.
        tampered.setCertificateMd5("0123456789abcdef0123456789abcdef");
        CertUpdateInfo refused = check(app, tampered, 5);
        assertEquals(CertUpdateInfo.STATUS_FAILED, refused.getStatus());
        assertEquals("md5 check fail", refused.message);
        // The saved certificate is still version 5, so the failed download did not replace it.
        assertTrue(CertManager.loadCachedCert(app).getCertificateVersion() == 5);
    }
}
