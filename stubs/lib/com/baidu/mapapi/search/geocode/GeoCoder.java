// Stand-in for the Baidu search SDK (not served by any registry): reverse geocoding through the
// platform android.location.Geocoder. Requests of all instances run in order on one background
// thread; each result is posted to the main thread. Needs SDKInitializer.initialize first.
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class GeoCoder {

    private static final Executor WORKER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "GeoCoder");
        thread.setDaemon(true);
        return thread;
    });

    private final Geocoder geocoder;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnGetGeoCoderResultListener listener;

    private GeoCoder(Geocoder geocoder) {
        this.geocoder = geocoder;
    }

    public static GeoCoder newInstance() {
        if (SDKInitializer.getContext() == null) {
            throw new IllegalStateException("SDKInitializer.initialize was not called");
        }
        return new GeoCoder(new Geocoder(SDKInitializer.getContext()));
    }

    /** The platform geocoder that answers this instance's requests (for tests to script). */
    public Geocoder getGeocoder() {
        return geocoder;
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Returns false (and sends nothing) when the option has no point. */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final LatLng point = option.location;
        if (point == null) {
            return false;
        }
        WORKER.execute(() -> {
            ReverseGeoCodeResult result = lookUp(point);
            handler.post(() -> {
                OnGetGeoCoderResultListener current = listener;
                if (current != null) {
                    current.onGetReverseGeoCodeResult(result);
                }
            });
        });
        return true;
    }

    /** Stops delivering results. */
    public void destroy() {
        listener = null;
    }

    private ReverseGeoCodeResult lookUp(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        List<Address> addresses;
        try {
            // The point goes to the platform geocoder unchanged, with no conversion from the Baidu
            // SDK's own coordinate system, which the real GeoCoder works in; at most ten addresses
            // are asked for.
            addresses = geocoder.getFromLocation(point.latitude, point.longitude, 10);
        } catch (IOException e) {
            result.error = SearchResult.ERRORNO.NETWORK_ERROR;
            return result;
        }
        if (addresses == null || addresses.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        Address first = addresses.get(0);
        result.address = first.getAddressLine(0);
        result.location = point;
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.addressDetail.province = first.getAdminArea();
        result.addressDetail.city = first.getLocality();
        result.addressDetail.district = first.getSubLocality();
        result.poiList = new ArrayList<>();
        for (Address address : addresses) {
            PoiInfo poi = new PoiInfo();
            poi.name = address.getFeatureName();
            poi.address = address.getAddressLine(0);
            poi.location = new LatLng(address.getLatitude(), address.getLongitude());
            result.poiList.add(poi);
        }
        return result;
    }
}
