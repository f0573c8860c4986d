// Replaces, for this app, the location library com.rootsoft.locationmanager that no registry
// serves: only the members lkl calls, on Android's own LocationManager.
package com.rootsoft.locationmanager;

import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import anywheresoftware.b4a.BA;

/**
 * Updates from one provider, raised as "<prefix>_LocationChanged" and "<prefix>_ProviderDisabled".
 * Asking again replaces this listener's request.
 */
public class LocationManager1 implements LocationListener {
    private BA ba;
    private String eventName;

    public void Initialize(BA ba, String eventName) {
        this.ba = ba;
        this.eventName = eventName;
    }

    public void requestGPSLocation() {
        manager().requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    public void requestMobileLocation() {
        manager().requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
    }

    public void stopGPSListening() {
        manager().removeUpdates(this);
    }

    public void stopMobileListening() {
        manager().removeUpdates(this);
    }

    /** No geocoding service here: the address is empty. */
    @Override
    public void onLocationChanged(Location l) {
        ba.raiseEvent(this, eventName + "_LocationChanged", l.getLatitude(), l.getLongitude(), l.getAltitude(),
                l.getSpeed(), l.getBearing(), "", l.getAccuracy(), l.getTime());
    }

    @Override
    public void onProviderDisabled(String provider) {
        ba.raiseEvent(this, eventName + "_ProviderDisabled", provider);
    }

    private static LocationManager manager() {
        return BA.applicationContext.getSystemService(LocationManager.class);
    }
}
