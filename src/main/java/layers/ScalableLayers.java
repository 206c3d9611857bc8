package layers;

/**
 * The scalable video coding layers a remote camera stream is sent with, read from its encoding's
 * scalabilityMode (spatialLayers, temporalLayers).
 */
public class ScalableLayers {
    private final int spatialLayers;
    private final int temporalLayers;

    public ScalableLayers(int spatialLayers, int temporalLayers) {
        this.spatialLayers = spatialLayers;
        this.temporalLayers = temporalLayers;
    }

    @Override
    public String toString() {
        return "ScalableLayers{spatialLayers=" + spatialLayers + ", temporalLayers=" + temporalLayers + "}";
    }
}
