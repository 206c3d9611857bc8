/*
 * Picks the certificate PEM text to use for a CertState by comparing the version in a cached
 * record with the state's version. The record is a small JSON object of version and md5: saveCert
 * writes it through OaidStorage and loadCachedCert reads it back. With a newer cached version, the
 * text comes from a per-version file under the app's files directory. Otherwise it comes from the
 * asset named by the state's oaid. fetchCertAsync runs this choice on a new thread and posts the
 * text to LiveData. Any read failure yields an empty string rather than an exception.
 */
package app.cert;

import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.elnoren.securitylib.cert.OnlineCert;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONObject;

import oaid.CertState;
import oaid.OaidStorage;

public class CertManager {

    /**
     * The LiveData is returned before it has a value. The worker thread fills it through
     * postValue, so observers receive it later on the main thread. Each call starts its own
     * thread.
     */
    public static LiveData<String> fetchCertAsync(Context context, CertState certState) {
        MutableLiveData<String> stringMutableLiveData = new MutableLiveData<>();
        new Thread(() -> {
            postCertResult(stringMutableLiveData,context,certState);
        }).start();
        return stringMutableLiveData;
    }

    public static void postCertResult(MutableLiveData<String> stringMutableLiveData,Context context, CertState certState) {
        String cert = resolveCert(context, certState);
        stringMutableLiveData.postValue(cert);
    }
    /**
     * The cached version must be strictly greater than the state's to win. With cached 5 and state
     * 3, it reads oaid_cert/5/<package>.cert.pem. With cached 3 and state 3, it falls to the asset
     * branch. A missing record also uses the asset.
     */
    public static String resolveCert(Context context, CertState certState) {
        String cert = "";
        long version = certState.getVersion();
        String oaid = certState.getOaid();
        OnlineCert onlineCert = loadCachedCert(context);
        //未缓存时使用资产证书
        if (onlineCert == null) {
            cert = readAssetText(context, oaid);
        } else if (onlineCert.getCertificateVersion() > version) {//云控版本高于oaid版本时使用
            long certVersion = onlineCert.getCertificateVersion();
            File dir = getVersionDir(context, certVersion);
            // The directory is created even though the method only reads. If the file is absent,
            // cert stays "".
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dir, getCertFileName(context));
            if (file.exists()) {
                cert = readFileText(file.getAbsolutePath());
            }
        } else {
            //云控版本低于证书版本时使用资产证书
            cert = readAssetText(context, oaid);
        }
        return cert;
    }
    /**
     * 获取证书版本对应的文件目录
     */
    public static File getVersionDir(Context context, long version) {
        // For version 7, this yields <filesDir>/oaid_cert/7.
        String path = context.getFilesDir().getAbsolutePath() + "/oaid_cert/" + version;
        return new File(path);
    }

    /**
     * 通过包名获取证书名称
     */
    public static String getCertFileName(Context context) {
        return context.getPackageName() + ".cert.pem";
    }

    /**
     * 通过证书版本和包名获取证书路径
     */
    public static File getCertFile(Context context, long version) {
        File file = getVersionDir(context, version);
        String name = getCertFileName(context);
        return new File(file, name);
    }

    /**
     * readLine strips line endings and each line is re-appended with '\n', so CRLF text comes back
     * with LF only. Any Throwable, including a missing asset, gives "".
     */
    public static String readAssetText(Context context, String fileName) {
        try (InputStream inputStream = context.getAssets().open(fileName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Works line by line like readAssetText but on a filesystem path. An unreadable or missing
     * file gives "".
     */
    public static String readFileText(String pathName) {
        try (FileInputStream inputStream = new FileInputStream(pathName);
             BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder stringBuilder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line).append('\n');
            }
            return stringBuilder.toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 保存证书信息
     */
    public static void saveCert(Context context, OnlineCert onlineCert) {
        // A null cert, a version of 0 or less, or an empty md5 leaves the stored record unchanged.
        if (onlineCert == null) {
            return;
        }
        if (onlineCert.getCertificateVersion() <= 0) {
            return;
        }
        if (TextUtils.isEmpty(onlineCert.getCertificateMd5())) {
            return;
        }
        try {
            // The keys "version" and "md5" must match the ones loadCachedCert parses.
            JSONObject json = new JSONObject();
            json.put("version", onlineCert.getCertificateVersion());
            json.put("md5", onlineCert.getCertificateMd5());
            OaidStorage.saveCertInfo(context, json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 加载缓存的证书信息
     */
    public static OnlineCert loadCachedCert(Context context) {
        try {
            // An empty or absent record returns null, which resolveCert treats as no cache.
            // Malformed JSON lands in the catch and also returns null.
            String content = OaidStorage.getCertInfo(context);
            if (!TextUtils.isEmpty(content)) {
                JSONObject json = new JSONObject(content);
                // optLong gives 0 when the key is missing, so such a record never beats a positive
                // state version. A missing md5 becomes "".
                long version = json.optLong("version");
                String md5 = json.optString("md5");
                OnlineCert onlineCert = new OnlineCert();
                onlineCert.setCertificateVersion(version);
                onlineCert.setCertificateMd5(md5);
                return onlineCert;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
