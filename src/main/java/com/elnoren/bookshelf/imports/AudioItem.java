package com.elnoren.bookshelf.imports;

import java.io.Serializable;

/**
 * An audio file on the device as the media store describes it: its id, title, artist, album,
 * path (url), size in bytes, file name and length in milliseconds. Handed between screens as a
 * Serializable extra ("audio").
 */
public class AudioItem implements Serializable {

    private long id;
    private String title;
    private String arrtist;
    private String album;
    private String url;
    private long size;
    private String name;
    private long duration;

    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getArrtist() { return arrtist; }
    public void setArrtist(String arrtist) { this.arrtist = arrtist; }
    public String getAlbum() { return album; }
    public void setAlbum(String album) { this.album = album; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public long getSize() { return size; }
    public void setSize(long size) { this.size = size; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public long getDuration() { return duration; }
    public void setDuration(long duration) { this.duration = duration; }
}
