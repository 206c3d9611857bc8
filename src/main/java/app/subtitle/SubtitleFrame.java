package app.subtitle;

/**
 * A named area of the picture that cues are shown in (TTML regions), as given: "x% y%" origin and
 * "w% h%" extent.
 */
public class SubtitleFrame {
    public String name;
    public String origin = "";
    public String extent = "";

    public SubtitleFrame(String name) {
        this.name = name;
    }
}
