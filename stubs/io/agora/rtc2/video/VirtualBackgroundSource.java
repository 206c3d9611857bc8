// Stand-in for the Agora RTC SDK 4 (io.agora.rtc2): a virtual background (type, colour, image, blur).
package io.agora.rtc2.video;

public class VirtualBackgroundSource {
    public int backgroundSourceType;
    public int color;
    public String source;
    public int blurDegree;

    public VirtualBackgroundSource(int backgroundSourceType, int color, String source, int blurDegree) {
        this.backgroundSourceType = backgroundSourceType;
        this.color = color;
        this.source = source;
        this.blurDegree = blurDegree;
    }
}
