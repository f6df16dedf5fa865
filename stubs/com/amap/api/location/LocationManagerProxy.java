// Stand-in for the AMap location SDK's com.amap.api.location.LocationManagerProxy (old API, not
// served by any registry). It hands every request on to the platform's
// android.location.LocationManager with the same PendingIntent, so whatever fix the platform has
// reaches the caller as the extra "location" (LocationManager.KEY_LOCATION_CHANGED). A last known
// fix of the provider is sent at once.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private final Context context;
	private final LocationManager locationManager;
	private final List<PendingIntent> requests = new ArrayList<PendingIntent>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext();
		this.locationManager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** A negative minTime (the app passes -1) asks for updates as often as they come. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance, PendingIntent intent) {
		locationManager.requestLocationUpdates(provider, Math.max(0, minTime), minDistance, intent);
		requests.add(intent);
		Location last = locationManager.getLastKnownLocation(provider);
		if (last != null) {
			try {
				intent.send(context, 0, new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, last));
			} catch (PendingIntent.CanceledException e) {
				removeUpdates(intent);
			}
		}
	}

	public void removeUpdates(PendingIntent intent) {
		locationManager.removeUpdates(intent);
		requests.remove(intent);
	}

	/** Ends every request made through this proxy. */
	public void destroy() {
		for (PendingIntent intent : new ArrayList<PendingIntent>(requests)) {
			removeUpdates(intent);
		}
	}
}
