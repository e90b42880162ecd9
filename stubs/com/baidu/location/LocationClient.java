/* Stand-in for the Baidu Location SDK's LocationClient (no Baidu location service here): the fix is Android's
   LocationManager.getLastKnownLocation of the enabled providers, GPS before network, and its address (when the option
   asks for one) Android's Geocoder answer (SDKInitializer.getGeocoder()), both worked out on a worker thread and
   handed to the listeners on the main thread, once per start()/requestLocation() and every scan span until stop()
   (a request while a fix is under way adds none).
   With no fix the listeners get null. */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    /** A fix is being worked out: a request now gives no second one. */
    private boolean locating;
    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            requestLocation();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
        SDKInitializer.initialize(context);
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(scan);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
    }

    public boolean isStarted() {
        return started;
    }

    /** One more fix now (only while started, and none while one is under way). */
    public void requestLocation() {
        if (!started || locating) {
            return;
        }
        locating = true;
        final boolean needAddress = option.isNeedAddress;
        new Thread(() -> {
            BDLocation location = locate(needAddress);
            handler.post(() -> {
                locating = false;
                if (started) {
                    for (BDLocationListener listener : listeners) {
                        listener.onReceiveLocation(location);
                    }
                }
            });
        }).start();
    }

    private BDLocation locate(boolean needAddress) {
        Location fix = null;
        try {
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (fix == null && manager.isProviderEnabled(provider)) {
                    fix = manager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            // no location permission: no fix
        }
        if (fix == null) {
            return null;
        }
        String addrStr = null;
        if (needAddress) {
            try {
                List<Address> found = SDKInitializer.getGeocoder().getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    addrStr = SDKInitializer.addressText(found.get(0));
                }
            } catch (Exception e) {
                // geocoder unavailable or failed: the fix comes without an address
            }
        }
        return new BDLocation(fix.getLatitude(), fix.getLongitude(), addrStr);
    }
}
