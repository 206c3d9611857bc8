// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: a point in the 3D scene.
package com.panoramagl.structs;

public class PLPosition {
    public float x;
    public float y;
    public float z;
}
