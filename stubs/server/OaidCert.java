/*
 * Stand-in for the server the OAID SDK certificate is fetched from: OnlineCertUpdater downloads the certificateUrl
 * the app is told (https://oaid-cert.example/certs/<package>/<version>.pem) and checks it against the MD5 it was
 * told. Certificates are kept per package and version as they are published.
 */
package server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class OaidCert {

    static final Map<String, byte[]> CERTS = new ConcurrentHashMap<>(); // path -> certificate

    private OaidCert() {
    }

    static void register() {
        Backend.route("oaid-cert.example/certs/*", r -> CERTS.get(r.path));
        // a certificate is published; the answer is what the app is told about it
        Backend.route("backend.local/oaid/publish", r -> {
            String path = "/certs/" + r.param("package") + "/" + r.param("version") + ".pem";
            byte[] cert = r.param("text").getBytes(StandardCharsets.UTF_8);
            CERTS.put(path, cert);
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(cert)) md5.append(String.format("%02x", b));
            return "{\"certificateUrl\":\"https://oaid-cert.example" + path + "\",\"certificateMd5\":\"" + md5
                    + "\",\"certificateVersion\":" + Long.parseLong(r.param("version")) + "}";
        });
    }
}
