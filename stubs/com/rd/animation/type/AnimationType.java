/* Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served). Only what the code calls. */
package com.rd.animation.type;

/** In the order of the piv_animationType attribute values 0..9. */
public enum AnimationType {
    NONE, COLOR, SCALE, WORM, SLIDE, FILL, THIN_WORM, DROP, SWAP, SCALE_DOWN
}
