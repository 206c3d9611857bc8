package com.elnoren.mobile.main.branch.model;

/**
 * A language the app can be switched to: the name shown, and the language and area of its locale.
 */
public class LanguageItem {
    private String name;
    private String language;
    private String area;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
