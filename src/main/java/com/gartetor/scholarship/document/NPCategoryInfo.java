/*
 * Extends CateInfo, inheriting its id and name, and adds seven String properties for a newspaper.
 * These are the same ones JourCategoryInfo has beyond its id and name, but here the id accessor
 * comes from CateInfo as getcId/setcId.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A category of newspapers. */
public class NPCategoryInfo extends CateInfo implements Serializable {
    /**
     * All seven added fields start null, and each getter returns only what its setter stored.
     */
    private String imgLink;
    private String issn;
    private String kunit;
    private String language;
    private String magid;
    private String magname;
    private String period;

    public String getImgLink() { return imgLink; }
    public void setImgLink(String imgLink) { this.imgLink = imgLink; }
    public String getIssn() { return issn; }
    public void setIssn(String issn) { this.issn = issn; }
    public String getKunit() { return kunit; }
    public void setKunit(String kunit) { this.kunit = kunit; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getMagid() { return magid; }
    public void setMagid(String magid) { this.magid = magid; }
    public String getMagname() { return magname; }
    public void setMagname(String magname) { this.magname = magname; }
    public String getPeriod() { return period; }
    public void setPeriod(String period) { this.period = period; }
}
