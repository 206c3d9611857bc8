// Stand-in for the Baidu map SDK (com.baidu.mapapi); no map tiles are drawn here.
package com.baidu.mapapi;

public enum CoordType {
    BD09LL, GCJ02
}
