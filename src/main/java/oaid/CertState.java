/*
 * Mutable holder for the certificate settings OaidManager reads: the version that checkCertUpdate
 * compares against, the CertChecker used to judge a newer cert, and the flag that turns on
 * logDebug output. Setters return this for chaining, except setCert, which returns void.
 */
package oaid;

import app.cert.CertChecker;

public class CertState {
    public String oaid;
    public long version;
    public CertChecker cert;
    public boolean debug;

    public static  CertState create(){
        return new CertState();
    }

    public String getOaid() {
        return oaid;
    }

    public long getVersion() {
        return version;
    }

    public CertChecker getCert() {
        return cert;
    }

    public boolean isDebug() {
        return debug;
    }

    public CertState setOaid(String oaid) {
        this.oaid = oaid;
        return this;
    }

    public CertState setVersion(long version) {
        this.version = version;
        return this;
    }

    public void setCert(CertChecker cert) {
        this.cert = cert;
    }

    public CertState setDebug(boolean debug) {
        this.debug = debug;
        return this;
    }
}
