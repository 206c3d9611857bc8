/*
 * Holds a journal's title, image url, issn, language and classfiy value as five String properties
 * with no logic; each reads null until its setter runs.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** A journal of a channel. */
public class JourInfo implements Serializable {
    private String classfiy;
    private String imgurl;
    /**
     * issn is plain text: nothing here checks its format or its check digit.
     */
    private String issn;
    private String language;
    private String title;

    public String getClassfiy() { return classfiy; }
    public void setClassfiy(String classfiy) { this.classfiy = classfiy; }
    public String getImgurl() { return imgurl; }
    public void setImgurl(String imgurl) { this.imgurl = imgurl; }
    public String getIssn() { return issn; }
    public void setIssn(String issn) { this.issn = issn; }
    public String getLanguage() { return language; }
    public void setLanguage(String language) { this.language = language; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
}
