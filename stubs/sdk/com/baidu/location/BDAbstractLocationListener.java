/* Stand-in for the Baidu location SDK, which no registry serves: it hands on to Android's LocationManager. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
