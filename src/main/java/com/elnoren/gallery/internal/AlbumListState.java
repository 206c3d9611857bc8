/*
 * Holds an album list, a filtered subset, a position and a loaded flag, plus two callback-type
 * fields that are only stored here; every field is public and is also reached through the getters
 * and setters.
 */
package com.elnoren.gallery.internal;

import com.elnoren.gallery.album.bean.Album;

import app.gallery.select.SelectionChecker;
import callback.ResultListener;

import java.util.ArrayList;
import java.util.List;

public class AlbumListState {
    public List<Album> albums;
    public List<Album> filteredAlbums;
    public int position;
    public boolean loaded;
    public ResultListener loader;
    public SelectionChecker sortConfig;

    /**
     * Copies a non-null list so later changes to the caller's list don't reach the state; for
     * null, albums stays null rather than becoming empty.
     */
    public static AlbumListState create(List<Album> albums) {
        AlbumListState state = new AlbumListState();
        if (albums != null) {
            state.albums = new ArrayList<Album>(albums); //copy albums
        }
        return state;
    }

    public List<Album> getAlbums() {
        return albums;
    }

    public int getPosition() {
        return position;
    }

    public List<Album> getFilteredAlbums() {
        return filteredAlbums;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Stores the given list reference without copying it.
     */
    public void setFilteredAlbums(List<Album> targetAlbums) {
        filteredAlbums = targetAlbums;
    }
}
