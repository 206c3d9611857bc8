package com.elnoren.document;

/**
 * The fields every book certificate carries: the key that opens the book, the authorisation
 * string, the expiry date and the reserved field, as the certificate XML gives them.
 */
public class BookCertBase {
    private String bookKey;
    private String auth;
    private String certExpdate;
    private String reserve;

    public String getBookKey() {
        return bookKey;
    }

    public void setBookKey(String bookKey) {
        this.bookKey = bookKey;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public String getCertExpdate() {
        return certExpdate;
    }

    public void setCertExpdate(String certExpdate) {
        this.certExpdate = certExpdate;
    }

    public String getReserve() {
        return reserve;
    }

    public void setReserve(String reserve) {
        this.reserve = reserve;
    }
}
