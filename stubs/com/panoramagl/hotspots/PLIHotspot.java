// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: a hotspot.
package com.panoramagl.hotspots;

public interface PLIHotspot {
    long getIdentifier();
}
