/*
 * Holds a catalogue entry's date, name and url as three String properties with no logic; all start
 * null, and date is stored as text and never parsed.
 */
package com.gartetor.scholarship.document;

import java.io.Serializable;

/** An entry of a journal's catalogue. */
public class JourCatalogInfo implements Serializable {
    private String date;
    private String name;
    private String url;

    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
}
