/* Stand-in for the Baidu map SDK, which no registry serves: it draws nothing. */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers on the map and the last status it was given, for a run to read.
 */
public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    public int mapType;
    public boolean myLocationEnabled;
    public final List<Marker> markers = new ArrayList<>();
    public MapStatusUpdate mapStatus;
    public OnMarkerClickListener markerClickListener;

    public void setMapType(int type) {
        mapType = type;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public Marker addOverlay(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        markers.add(marker);
        return marker;
    }

    public void animateMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void clear() {
        markers.clear();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }
}
