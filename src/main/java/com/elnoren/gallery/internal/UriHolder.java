/*
 * Bundles a list of URIs with a SelectionChecker so both can be handed around as one object.
 */
package com.elnoren.gallery.internal;

import android.net.Uri;

import app.gallery.select.SelectionChecker;

import java.util.List;

public class UriHolder {
    public SelectionChecker callback;
    public List<Uri> uris;

    public List<Uri> getUris() {
        return this.uris;
    }

    public void setUris(List<Uri> uris) {
        this.uris = uris;
    }
}
