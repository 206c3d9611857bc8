// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: the viewer.
package com.panoramagl;

public interface PLIView {
}
