/*
 * Pins ImageUrlUtils' rewriting rules with expected strings. Size tokens in star3 paths are
 * replaced or filled, and the extension becomes webp with a Q50 suffix. On other hosts only the
 * psize query value is swapped, while fitSize and minSide pick target dimensions.
 */
package app.baseapp;

import static org.junit.Assert.assertEquals;

import android.util.Size;

import app.util4.ImageUrlUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** ImageUrlUtils: the sized image addresses every list and avatar asks for (star3 size tokens, psize, webp). */
@RunWith(RobolectricTestRunner.class)
public class ImageUrlRulesTest {

    private static final String STAR3 = "https://p.ananas.example/star3/";

    @Test
    public void originBecomesACroppedTokenAndWebp() {
        // The origin segment becomes 200_200 plus the crop flag c and Q50, and jpg becomes webp.
        assertEquals(STAR3 + "200_200cQ50/abc.webp", ImageUrlUtils.squareUrl(STAR3 + "origin/abc.jpg", 200));
        // a gif keeps its address, animation and all
        assertEquals(STAR3 + "origin/a.gif", ImageUrlUtils.squareUrl(STAR3 + "origin/a.gif", 200));
    }

    @Test
    public void sizeTemplatesAreFilledPlainOrEncoded() {
        // The c after the template does not appear in the result, and percent-encoded braces are
        // filled the same way as plain ones.
        assertEquals(STAR3 + "300_150Q50/a.webp", ImageUrlUtils.sizeUrl(STAR3 + "{WIDTH}_{HEIGHT}c/a.png", 300, 150));
        assertEquals(STAR3 + "300_150Q50/a.webp", ImageUrlUtils.sizeUrl(STAR3 + "%7BWIDTH%7D_%7BHEIGHT%7D/a.png", 300, 150));
    }

    @Test
    public void anExistingTokenIsResized() {
        // An existing 200_200cQ50 token is replaced whole: new sides, and the fit flag f in place
        // of c.
        assertEquals(STAR3 + "80_60fQ50/a.webp",
                ImageUrlUtils.shapedUrl(STAR3 + "200_200cQ50/a.jpg", 80, 60, ImageUrlUtils.SHAPE_FIT));
    }

    @Test
    public void otherHostsChangeOnlyTheirPsize() {
        assertEquals("https://photo.ananas.example/p/1?psize=48_48c&t=5",
                ImageUrlUtils.sizeUrl("https://photo.ananas.example/p/1?psize=100_100c&t=5", 48, 48));
        // With no psize parameter the address comes back unchanged.
        assertEquals("https://photo.ananas.example/p/1?t=5",
                ImageUrlUtils.sizeUrl("https://photo.ananas.example/p/1?t=5", 48, 48));
    }

    @Test
    public void webpOfAnOriginTakesItsSizeFromRwAndRh() {
        assertEquals(STAR3 + "400_300Q50/a.webp?rw=400&rh=300",
                ImageUrlUtils.toWebp(STAR3 + "origin/a.png?rw=400&rh=300"));
        assertEquals("/sdcard/a.jpg", ImageUrlUtils.toWebp("/sdcard/a.jpg"));
    }

    @Test
    public void sizesShrinkOnlyWhenBothSidesAreTooLong() {
        // Both sides exceed 500, so the pair is halved: the shorter side becomes 500 and the
        // longer 1000; with 400 by 1000 one side already fits and the width stays 400.
        Size fit = ImageUrlUtils.fitSize(2000, 1000, 500);
        assertEquals(1000, fit.getWidth());
        assertEquals(500, fit.getHeight());
        assertEquals(400, ImageUrlUtils.fitSize(400, 1000, 500).getWidth());
        // A limit of 0 gives back the shorter side, 600, while a zero side still yields the 300
        // limit.
        assertEquals(300, ImageUrlUtils.minSide(800, 600, 300));
        assertEquals(600, ImageUrlUtils.minSide(800, 600, 0));
        assertEquals(300, ImageUrlUtils.minSide(0, 600, 300));
    }
}
