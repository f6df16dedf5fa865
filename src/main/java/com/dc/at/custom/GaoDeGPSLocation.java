/*
 * Takes a single GPS fix through the AMap LocationManagerProxy and reports it to a listener.
 * start() first tears down any earlier request, then registers a receiver on the owning activity
 * and has the proxy deliver updates as a broadcast PendingIntent. The receiver or a 30-second
 * timeout then calls destroy() and reports onSuccess or onError. The isDestroy flag is the shared
 * state that keeps teardown to one pass and keeps the timeout from reporting after a result. A
 * static slot holds one shared instance.
 */
package com.dc.at.custom;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;

import com.amap.api.location.LocationManagerProxy;

public class GaoDeGPSLocation {
	public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
	private LocationManagerProxy mLocationManagerProxy;
	private PendingIntent mPendingIntent;
	/**
	 * Starts true so that a destroy() before any start() skips removing updates and unregistering,
	 * since nothing is set up yet.
	 */
	private boolean isDestroy = true;
	/**
	 * Built without a Looper argument, so it posts to the looper of the thread that creates this
	 * object; the timeout runnable runs there.
	 */
	private Handler mHandler = new Handler() {
	};
	private Activity act;
	private static GaoDeGPSLocation gbsLocation = null;

	private BroadcastReceiver mGPSLocationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(GPSLOCATION_BROADCAST_ACTION)) {
				// Tearing down first makes the fix one-shot: the receiver is unregistered and the
				// pending timeout removed before the listener runs.
				destroy();
				Location location = intent.getExtras().getParcelable("location");
				if (location == null) {
					if (listener != null)
						listener.onError(GaoDeGPSLocation.this);
				} else {
					if (listener != null)
						listener.onSuccess(location, GaoDeGPSLocation.this);
				}
			}
		}
	};

	public GaoDeGPSLocation(Activity act) {
		this.act = act;
	}

	public GaoDeGPSLocation(Activity act, OnGaoDeGPSLocationListener listener) {
		this.act = act;
		setOnGaoDeGPSLocationListener(listener);
	}

	public OnGaoDeGPSLocationListener listener = null;

	/**
	 * Returns the existing instance even when it belongs to another activity; act is used only on
	 * the first call.
	 */
	public static GaoDeGPSLocation getInstance(Activity act) {
		if (gbsLocation == null) {
			gbsLocation = new GaoDeGPSLocation(act);
		}
		return gbsLocation;
	}

	/** Another activity gets an instance of its own; the same activity keeps its instance with the new listener. */
	public static GaoDeGPSLocation getInstance(Activity act, OnGaoDeGPSLocationListener listener) {
		if (gbsLocation == null || gbsLocation.act != act) {
			gbsLocation = new GaoDeGPSLocation(act, listener);
		} else {
			gbsLocation.setOnGaoDeGPSLocationListener(listener);
		}
		return gbsLocation;
	}

	public void start() {
		destroy();
		// The filter also matches connectivity changes, but onReceive ignores every action except
		// the custom one.
		IntentFilter fliter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		fliter.addAction(GPSLOCATION_BROADCAST_ACTION);
		act.registerReceiver(mGPSLocationReceiver, fliter);
		Intent intent = new Intent(GPSLOCATION_BROADCAST_ACTION);
		mPendingIntent = PendingIntent.getBroadcast(act.getApplicationContext(), 0, intent, 0);
		mLocationManagerProxy = LocationManagerProxy.getInstance(act);
		mLocationManagerProxy.requestLocationUpdates("gps", -1, 15, mPendingIntent);
		if (listener != null) {
			listener.onStart(this);
		}
		// Cleared only once the request is in place, so destroy() and the timeout know there is
		// something to undo.
		isDestroy = false;
		// Give up and report an error if no fix arrives within 30 seconds
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLocationManagerProxy.removeUpdates(mPendingIntent);
				// If a fix or an outside destroy() came first, isDestroy is already true and no
				// error is reported.
				if (!isDestroy) {
					destroy();
					if (listener != null) {
						listener.onError(GaoDeGPSLocation.this);
					}
				}
			}
		}, 30 * 1000);
	}

	public void destroy() {
		if (!isDestroy) {
			// Drops the pending 30-second timeout along with anything else posted to this handler.
			mHandler.removeCallbacksAndMessages(null);
			mLocationManagerProxy.removeUpdates(mPendingIntent);
			act.unregisterReceiver(mGPSLocationReceiver);
			mLocationManagerProxy.destroy();
		}
		isDestroy = true;
	}

	public void setOnGaoDeGPSLocationListener(OnGaoDeGPSLocationListener l) {
		this.listener = l;
	}

	public interface OnGaoDeGPSLocationListener {
		void onStart(GaoDeGPSLocation g);

		void onError(GaoDeGPSLocation g);

		void onSuccess(Location l, GaoDeGPSLocation g);
	}

}
