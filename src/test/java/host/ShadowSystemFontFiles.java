package host;

import android.graphics.fonts.Font;
import android.graphics.fonts.SystemFonts;
import android.text.FontConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowNativeSystemFonts;
import org.robolectric.shadows.ShadowSystemFonts;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * The host's system fonts (native graphics) as a device's: the list of available fonts holds the font files of the
 * system's font configuration, as a device's does, where the host's native font registry answers none. Everything
 * else is Robolectric's own native system fonts.
 */
@Implements(value = SystemFonts.class, minSdk = 31, shadowPicker = ShadowSystemFontFiles.Picker.class,
        isInAndroidSdk = false)
public class ShadowSystemFontFiles extends ShadowNativeSystemFonts {
    private static Set<Font> fonts;

    @Implementation
    protected static synchronized Set<Font> getAvailableFonts() {
        if (fonts == null) {
            fonts = new HashSet<>();
            for (FontConfig.FontFamily family : SystemFonts.getSystemFontConfig(new java.util.HashMap<>(), 0, 0).getFontFamilies()) {
                for (FontConfig.Font font : family.getFontList()) {
                    try {
                        fonts.add(new Font.Builder(font.getFile()).setTtcIndex(font.getTtcIndex()).build());
                    } catch (IOException e) {
                        // a file the configuration names but the host lacks is left out, as a device leaves it
                    }
                }
            }
        }
        return fonts;
    }

    /** Under native graphics; Robolectric's legacy system fonts otherwise, as its own picker does. */
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowSystemFonts.class, ShadowSystemFontFiles.class);
        }
    }
}
