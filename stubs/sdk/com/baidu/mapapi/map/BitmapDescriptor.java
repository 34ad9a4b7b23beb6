/* Stand-in for the Baidu map SDK, which no registry serves: it draws nothing. */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
