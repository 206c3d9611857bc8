// Stand-in for PanoramaGL (com.panoramagl, an OpenGL panorama viewer); nothing is rendered here: a hotspot at a spherical position.
package com.panoramagl.hotspots;

import com.panoramagl.PLImage;

public class PLHotspot implements PLIHotspot {
    private final long identifier;
    private final PLImage image;
    private final float atv;
    private final float ath;
    private final float width;
    private final float height;

    public PLHotspot(long identifier, PLImage image, float atv, float ath, float width, float height) {
        this.identifier = identifier;
        this.image = image;
        this.atv = atv;
        this.ath = ath;
        this.width = width;
        this.height = height;
    }

    @Override
    public long getIdentifier() {
        return identifier;
    }
}
