/*
 * Holds the outcome of a certificate update check: version, md5, checksum, file path, a status and
 * a message. CertChecker.check delivers it through LiveData. All fields are public and mutable.
 * message has a setter but no getter.
 */
package app.cert;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 证书更新信息
 */
public class CertUpdateInfo {

    /**
     * Has source retention and no members, so it carries no data at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StatusFlag {
    }

    /**
     * The status values are 0 for none, 1 for done and -1 for failed. A new object's status is 0,
     * which equals STATUS_NONE.
     */
    public static final int STATUS_NONE = 0;
    public static final int STATUS_DONE = 1;
    public static final int STATUS_FAILED = -1;

    public long version;
    public String md5;
    public String checksum;
    public String filePath;
    public int status;
    public String message;

    public String getChecksum() {
        return checksum;
    }

    public String getMd5() {
        return md5;
    }

    public long getVersion() {
        return version;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getStatus() {
        return status;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setStatus(int status) {
        this.status = status;
    }
    public void setMessage(String message) {
        this.message = message;
    }
}
