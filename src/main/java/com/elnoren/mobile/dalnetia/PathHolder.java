/*
 * Mutable holder for one path string, so several parts of the code can share a path and replace it
 * through a common reference.
 */
package com.elnoren.mobile.dalnetia;

public class PathHolder {

    private String path;

    public PathHolder(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
