// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: where the viewer looks.
package com.panoramagl;

public class PLCamera {
    private float pitch;
    private float yaw;

    public void lookAt(float pitch, float yaw) {
        this.pitch = pitch;
        this.yaw = yaw;
    }
}
