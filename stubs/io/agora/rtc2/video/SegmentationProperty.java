// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): background segmentation settings.
package io.agora.rtc2.video;

public class SegmentationProperty {
    public int modelType = 1;
    public float greenCapacity = 0.5f;
}
