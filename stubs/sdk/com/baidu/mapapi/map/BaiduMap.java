// Stand-in for the Baidu map SDK's BaiduMap (the map engine is not rebuilt): it keeps what the app
// gives it (markers, map status, my-location data and configuration) and shows the info window's
// view on its MapView, calling the window's click listener when that view is tapped.
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    private final MapView mapView;
    final List<OverlayOptions> overlays = new ArrayList<OverlayOptions>();
    InfoWindow infoWindow;
    MapStatus mapStatus;
    boolean myLocationEnabled;
    MyLocationData locationData;
    MyLocationConfiguration locationConfiguration;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    public MyLocationData getLocationData() {
        return locationData;
    }

    // 与原 SDK 同名（拼写如此）
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update.applyTo(mapStatus);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void addOverlay(OverlayOptions options) {
        overlays.add(options);
    }

    /** 清除所有覆盖物和信息窗 */
    public void clear() {
        overlays.clear();
        hideInfoWindow();
    }

    public void showInfoWindow(final InfoWindow window) {
        hideInfoWindow();
        infoWindow = window;
        View view = window.descriptor == null ? null : window.descriptor.view;
        if (view == null) {
            return;
        }
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (window.listener != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.listener.onInfoWindowClick();
                }
            });
        }
        mapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void hideInfoWindow() {
        if (infoWindow != null && infoWindow.descriptor != null && infoWindow.descriptor.view != null) {
            mapView.removeView(infoWindow.descriptor.view);
        }
        infoWindow = null;
    }
}
