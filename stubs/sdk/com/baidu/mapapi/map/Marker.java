/* Stand-in for the Baidu map SDK, which no registry serves: it draws nothing. */
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker {

    private final BaiduMap map;
    public final MarkerOptions options;

    Marker(BaiduMap map, MarkerOptions options) {
        this.map = map;
        this.options = options;
    }

    public Bundle getExtraInfo() {
        return options.extraInfo;
    }

    public void remove() {
        map.markers.remove(this);
    }
}
