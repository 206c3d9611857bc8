// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: a screen point.
package com.panoramagl.ios.structs;

public class CGPoint {
    public float x;
    public float y;
}
