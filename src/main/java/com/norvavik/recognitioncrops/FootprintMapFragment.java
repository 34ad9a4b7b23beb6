/*
 * Shows a Baidu map with the signed-in user's saved markers and a marker for the user's own
 * position. onCreateView sets up the map and starts a LocationClient whose listener writes each
 * fix as strings into the "PDC" preferences, and showMyLocation later reads those strings back.
 * When the fragment goes from hidden to shown and the user is logged in, loadMarkers posts a form
 * request and parses the reply on OkHttp's callback thread, then signals messageHandler, which
 * draws the markers through addMarkersToMap. Hiding the fragment clears every overlay, so each
 * show draws the markers fresh. Tapping a marker opens the details screen, passing the marker's
 * "code" extra.
 */
package com.norvavik.recognitioncrops;

import okhttp3.Response;
import okhttp3.Call;
import okhttp3.Callback;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.TextureMapView;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.norvavik.recognitioncrops.Bean.MapMarkerBean;
import com.norvavik.recognitioncrops.GalleryActivity.DetailsOfPlantActivity;
import com.norvavik.recognitioncrops.util.HttpClientManager;
import com.norvavik.recognitioncrops.util.AppConfig;
import com.norvavik.recognitioncrops.util.UserPrefs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Map of the user's saved markers plus their own position. Location fixes are only stored in
 * preferences; the own-position marker is drawn when the location button is tapped, or when the
 * permission that the button asks for is granted.
 */
public class FootprintMapFragment extends Fragment {


    /**
     * The map view's lifecycle is forwarded in onPause, onResume and onDestroy.
     */
    private TextureMapView mapView;
    private BaiduMap baiduMap;
    private LocationClient locationClient;
    private MyLocationListener locationListener;
    /**
     * Written on the network callback thread just before message 1 is sent, and read by
     * messageHandler when that message arrives.
     */
    private MapMarkerBean markerBean;
    /**
     * Replaced as a whole by each successful load rather than merged.
     */
    private List<MapMarkerBean.DataBean3> markers = new ArrayList<>();
    /**
     * Hands network results to the UI: what 1 means markerBean holds a response with code 200, and
     * what 2 means another code came back or the request failed.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // addMarkersToMap adds overlays without removing old ones; duplicates are
                    // avoided only because onHiddenChanged clears the map on every hide.
                    markers = markerBean.getData();
                    addMarkersToMap();
                    break;
                case 2:
                    Toast.makeText(getActivity(), "请求失败，请查看网络是否连接后，重新尝试。", Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_b, container, false);
        mapView = view.findViewById(R.id.mapViewFootprint);
        baiduMap = mapView.getMap();
        baiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
        mapView.showScaleControl(true);
        mapView.showZoomControls(false);
        // Location updates start as soon as the view exists, whether or not the permission has
        // been granted yet; their fixes only feed the preferences that showMyLocation reads.
        startLocation();
        ImageView myLocationButton = view.findViewById(R.id.ivMyLocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The my-location layer is switched on before the permission check, so it is on
                // even if the request below is denied.
                baiduMap.setMyLocationEnabled(true);
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 8 is the case matched in onRequestPermissionsResult. Calling
                    // the fragment's own requestPermissions sends the result back to this
                    // fragment.
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 8);
                } else {
                    showMyLocation();
                }
            }
        });
        return view;
    }

    private void startLocation() {
        locationClient = new LocationClient(getActivity());
        locationListener = new MyLocationListener();
        locationClient.registerLocationListener(locationListener);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll is Baidu's latitude/longitude system, the same one the map draws in, so stored
        // fixes need no conversion.
        option.setCoorType("bd09ll");
        // 60 * 1000 ms asks for one fix about every 60 seconds.
        option.setScanSpan(60 * 1000);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    /**
     * Draws a single own-position marker from the last stored fix and removes the previous one
     * first, so taps don't stack markers. Without a stored fix it only shows a toast.
     */
    private void showMyLocation() {
        if (myLocationMarker != null) {
            myLocationMarker.remove();
        }
        SharedPreferences sp = getActivity().getSharedPreferences("PDC", Context.MODE_PRIVATE);
        String latitude = sp.getString("Location_Latitude", "");
        String longitude = sp.getString("Location_Longitude", "");
        if ("".equals(latitude) || "".equals(longitude)) {
            // No fix has been stored yet.
            Toast.makeText(getActivity(), "正在定位，请稍后重试。", Toast.LENGTH_SHORT).show();
            return;
        }
        // The strings were written by MyLocationListener with String.valueOf(double), so
        // Double.valueOf reads back the same numbers.
        double lat = Double.valueOf(latitude);
        double lng = Double.valueOf(longitude);
        BitmapDescriptor bitmap = BitmapDescriptorFactory
                .fromResource(R.drawable.ic_my_loaction);
        LatLng point = new LatLng(lat, lng);
        Bundle bundle = new Bundle();
        // An empty code marks this as the own-position marker, which markerClickListener answers
        // with a "no data" toast instead of opening details.
        bundle.putString("code", "");
        MarkerOptions option = new MarkerOptions()
                .position(point)
                .icon(bitmap)
                .extraInfo(bundle);
        // The reference is kept so the next call can remove this marker before adding a new one.
        myLocationMarker = (Marker) (baiduMap.addOverlay(option));
        // Zoom 12 is closer than the zoom 10 used for saved markers.
        MapStatusUpdate update = MapStatusUpdateFactory.newLatLngZoom(point, 12);
        baiduMap.animateMapStatus(update);
    }

    /**
     * 加载标记数据
     */
    private void loadMarkers() {
        // Asks for page 1 with at most 20 markers for the current account. An IOException or a
        // non-200 code shows the failure toast.
        String name = UserPrefs.getInstance().getAccount(getActivity());
        Map<String, String> params = new HashMap<>();
        // Only page 1 is ever requested, so an account with more than 20 markers shows just the
        // first 20 returned.
        params.put("pageNum", String.valueOf(1));
        params.put("userName", name);
        params.put("markerNums", String.valueOf(20));
        params.put("validateToken", "androidToken");
        HttpClientManager.getInstance().postForm(AppConfig.mapMarkerUrl, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                messageHandler.sendEmptyMessage(2);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on OkHttp's background callback thread, so the map is not touched here; the
                // result goes through messageHandler.
                String json = response.body().string();
                // Starts at 0 so that JSON without a readable "code" falls into the else branch
                // and is reported as message 2.
                int code = 0;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    code = jsonObject.getInt("code");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                if (code == 200) {
                    Gson gson = new Gson();
                    // markerBean is set before the message is sent, so the handler finds the new
                    // data when it runs.
                    markerBean = gson.fromJson(json, MapMarkerBean.class);
                    Message msg = new Message();
                    msg.what = 1;
                    messageHandler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 2;
                    messageHandler.sendMessage(msg);
                }
            }
        });
    }

    private void addMarkersToMap() {
        // Ends as the position of the last marker that has both coordinates. With three markers
        // where the third lacks a latitude, the camera centres on the second.
        LatLng point = null;
        for (int i = 0; i < markers.size(); i++) {
            BitmapDescriptor bitmap = BitmapDescriptorFactory
                    .fromResource(R.drawable.ic_mark);
            Double markerLat = markers.get(i).getLat();
            Double markerLng = markers.get(i).getLng();
            Bundle bundle = new Bundle();
            // The code travels in the marker's extra bundle and is read back by
            // markerClickListener when the marker is tapped.
            bundle.putString("code", markers.get(i).getReturnCode());
            // A marker missing either coordinate is skipped, and the loop moves on to the next
            // one.
            if (markerLat != null && markerLng != null) {
                point = new LatLng(markerLat, markerLng);
                MarkerOptions option = new MarkerOptions()
                        .position(point)
                        .icon(bitmap)
                        .extraInfo(bundle)
                        .title(markers.get(i).getReturnName());
                baiduMap.addOverlay(option);
            }
        }
        // The same listener instance is set again after each load.
        baiduMap.setOnMarkerClickListener(markerClickListener);
        // If no marker had coordinates, point is still null and the camera stays where it is.
        if (point != null) {
            MapStatusUpdate status = MapStatusUpdateFactory.newLatLngZoom(point, 10);
            // Jumps straight to the position, unlike the animated move in showMyLocation.
            baiduMap.setMapStatus(status);
        }
    }

    BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
        @Override
        public boolean onMarkerClick(Marker marker) {
            Intent intent = new Intent(getActivity(), DetailsOfPlantActivity.class);
            Bundle bundle = marker.getExtraInfo();
            // A marker with no "code" key also gets the empty default and is treated as having no
            // data.
            String code = marker.getExtraInfo().getString("code", "");
            if ("".equals(code)) {
                Toast.makeText(getActivity(), "沒有数据。", Toast.LENGTH_SHORT).show();
            } else {
                intent.putExtra("code", code);
                getActivity().startActivity(intent);
            }
            return false;
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            //不在最前端显示
            baiduMap.clear();
        } else {
            //在最前端显示
            boolean loginStatus = UserPrefs.getInstance().getLoginStatus(getActivity());
            if (loginStatus) {
                // A user who is not logged in sees an empty map, since no request is made.
                loadMarkers();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 8:
                // The results array can be empty when the request is interrupted, so the length is
                // checked before index 0.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showMyLocation();
                } else {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("信息提示")
                            .setMessage("没有获取手机读取写入文件权限，无法读写文件，请手动打开读写文件权限。")
                            .setPositiveButton("暂不", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("手动设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Opens this app's system details page, where the user can
                                    // grant the permission by hand.
                                    Uri uri = Uri.parse("package:" + getActivity().getPackageName());
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            }).create().show();
                }
                break;
            default:
                break;
        }
    }

    public class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored, so the previously stored position stays in use.
            if (location != null) {
                String lat = String.valueOf(location.getLatitude());
                String lng = String.valueOf(location.getLongitude());
                SharedPreferences sp = getActivity().getSharedPreferences("PDC", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("Location_Latitude", lat);
                editor.putString("Location_Longitude", lng);
                // commit writes synchronously; both values are stored as strings and read back in
                // showMyLocation.
                editor.commit();
            }
        }
    }

    /**
     * Null until the first time showMyLocation draws a marker.
     */
    Marker myLocationMarker = null;

    @Override
    public void onPause() {
        // TextureMapView has to be told about the host's lifecycle, so pause, resume and destroy
        // are passed through.
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Stops updates so the listener no longer writes preferences after destroy, and releases
        // the map.
        locationClient.unRegisterLocationListener(locationListener);
        locationClient.stop();
        mapView.onDestroy();
        super.onDestroy();
    }
}
