package com.priritra.mobilegateway.driveapp.app;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;

import com.pririvia.app.AppUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Looks up where the device is (its best last known location, and the address the geocoder gives
 * for it) off the main thread. The JSON is kept in the prefs, so a retry sends the
 * same data, and posted to the handler. With no known location it posts null.
 */
class ReverseGeocodeThread extends Thread {

    final RegistratorService service;
    final Handler handler;

    ReverseGeocodeThread(RegistratorService service, Handler handler) {
        this.service = service;
        this.handler = handler;
    }

    @Override
    public void run() {
        String geolocation = null;
        Location location = AppUtils.getBestLastLocation(service);
        if (location != null) {
            JSONObject json = new JSONObject();
            try {
                json.put("lat", location.getLatitude());
                json.put("lng", location.getLongitude());
                if (Geocoder.isPresent()) {
                    List<Address> addresses = new Geocoder(service, Locale.US)
                            .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        Address address = addresses.get(0);
                        json.put("country", address.getCountryName());
                        json.put("countryCode", address.getCountryCode());
                        json.put("state", address.getAdminArea());
                        json.put("city", address.getLocality());
                        json.put("zip", address.getPostalCode());
                    }
                }
            } catch (Exception e) {
                // The address is optional; the coordinates are sent without it.
                e.printStackTrace();
            }
            geolocation = json.toString();
            AppServices.getDataStore().setGeolocationJson(geolocation);
        }
        handler.obtainMessage(RegistratorHandler.MSG_GEOLOCATION_DATA, geolocation).sendToTarget();
    }
}
