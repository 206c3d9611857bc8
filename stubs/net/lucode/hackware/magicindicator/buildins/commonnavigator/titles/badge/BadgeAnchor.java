/* Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, not served). Only what the code calls; a plain working tab strip. */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/** Which edge of the title's content a badge is placed against. */
public enum BadgeAnchor {
    CONTENT_TOP, CONTENT_RIGHT
}
