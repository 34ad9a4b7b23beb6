/* Stand-in for the Baidu map SDK, which no registry serves: it draws nothing. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TextureMapView extends View {

    private final BaiduMap map = new BaiduMap();
    public boolean scaleControl;
    public boolean zoomControls = true;
    public boolean resumed;

    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    public void showScaleControl(boolean show) {
        scaleControl = show;
    }

    public void showZoomControls(boolean show) {
        zoomControls = show;
    }

    public void onPause() {
        resumed = false;
    }

    public void onResume() {
        resumed = true;
    }
}
