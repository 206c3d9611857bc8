/* Stand-in for PageIndicatorView (com.romandanylyk:pageindicatorview, not served). Only what the code calls. */
package com.rd.draw.data;

/** In the order of the piv_rtl_mode attribute values 0..2. */
public enum RtlMode {
    On, Off, Auto
}
