/* Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served). Only what the code calls. */
package com.rd.draw.data;

public enum Orientation {
    HORIZONTAL, VERTICAL
}
