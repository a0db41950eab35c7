// Stand-in for the Baidu location SDK's LocationClient (no location device or service): once
// started, it hands one fix to the registered listeners on the main thread. The fix comes from the
// Java system properties schoolcar.lat, schoolcar.lng, schoolcar.city and schoolcar.address, by
// default a campus in Nanning.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final String DEFAULT_LAT = "22.8394";
    private static final String DEFAULT_LNG = "108.2920";
    private static final String DEFAULT_CITY = "南宁市";
    private static final String DEFAULT_ADDRESS = "广西壮族自治区南宁市西乡塘区大学东路100号";
    /** 定位精度（米） */
    private static final float RADIUS = 30f;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = new BDLocation(
                        Double.parseDouble(System.getProperty("schoolcar.lat", DEFAULT_LAT)),
                        Double.parseDouble(System.getProperty("schoolcar.lng", DEFAULT_LNG)),
                        RADIUS,
                        System.getProperty("schoolcar.city", DEFAULT_CITY),
                        System.getProperty("schoolcar.address", DEFAULT_ADDRESS));
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }
}
