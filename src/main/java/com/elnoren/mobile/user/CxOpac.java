/*
 * Serializable holder for six values, boundUrl, loginUrl, an int loginId and the tipuname, tippwd
 * and tiptitle strings, through plain accessors with no checks. CxFanya declares the same six
 * names and types as its own fields rather than extending this class. Strings start null and
 * loginId starts 0.
 */
package com.elnoren.mobile.user;

import java.io.Serializable;

public class CxOpac implements Serializable {
    private String boundUrl;
    private String loginUrl;
    private int loginId;
    private String tipuname;
    private String tippwd;
    private String tiptitle;

    public String getBoundUrl() {
        return boundUrl;
    }

    public int getLoginId() {
        return loginId;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getTippwd() {
        return tippwd;
    }

    public String getTiptitle() {
        return tiptitle;
    }

    public String getTipuname() {
        return tipuname;
    }

    public void setBoundUrl(String boundUrl) {
        this.boundUrl = boundUrl;
    }

    public void setLoginId(int loginId) {
        this.loginId = loginId;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setTippwd(String tippwd) {
        this.tippwd = tippwd;
    }

    public void setTiptitle(String tiptitle) {
        this.tiptitle = tiptitle;
    }

    public void setTipuname(String tipuname) {
        this.tipuname = tipuname;
    }
}
