// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: a spherical panorama: its image and hotspots.
package com.panoramagl;

import com.panoramagl.hotspots.PLIHotspot;

import java.util.ArrayList;
import java.util.List;

public class PLSphericalPanorama {
    private final PLCamera camera = new PLCamera();
    private final List<PLIHotspot> hotspots = new ArrayList<>();
    private PLImage image;

    public PLCamera getCamera() {
        return camera;
    }

    public void setImage(PLImage image) {
        this.image = image;
    }

    public void addHotspot(PLIHotspot hotspot) {
        hotspots.add(hotspot);
    }

    public void removeAllHotspots() {
        hotspots.clear();
    }
}
