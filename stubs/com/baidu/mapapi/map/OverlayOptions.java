// Stand-in for the Baidu map SDK (com.baidu.mapapi); no map tiles are drawn here: what an overlay is made from.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay build();
}
