// Stand-in for the Baidu location SDK (com.baidu.location); no position is ever found here.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
