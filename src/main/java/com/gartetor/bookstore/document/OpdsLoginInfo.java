/*
 * Holds the username and password for an OPDS library, alongside that library's mainUrl and uuid.
 * It is Serializable so it can be passed or stored as a whole.
 */
package com.gartetor.bookstore.document;

import java.io.Serializable;

/** The account used to sign in to an OPDS library. */
public class OpdsLoginInfo implements Serializable {
    private String mainUrl;
    private String password;
    private String username;
    private String uuid;

    public String getMainUrl() { return mainUrl; }
    public void setMainUrl(String mainUrl) { this.mainUrl = mainUrl; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
}
