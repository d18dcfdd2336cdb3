/*
 * Gets one location fix and reports it through a static Handler. onStartCommand picks the network
 * provider when it is enabled, otherwise GPS, then uses the last known fix or asks for a single
 * update. onLocationChanged turns the fix into a Bundle on a worker thread, adds address parts
 * from Geocoder when it finds any, and send posts the result. setHandler must be called before the
 * service starts, or every result is dropped.
 */
package com.bradavia.yh.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import java.util.List;
import java.util.Locale;

/**
 * 定位服务：定位一次，把省、市、区、街道、门牌号和经纬度(x经度, y纬度)发给 handler(-100)，失败发 -101
 */
public class LocationService extends Service implements LocationListener {

	/**
	 * Static, so the handler set by a screen receives results from whichever service instance
	 * runs. While it is null, results are discarded.
	 */
	private static Handler handler;

	private LocationManager manager;

	public static void setHandler(Handler handler) {
		LocationService.handler = handler;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		try {
			// If the network provider is off, the choice falls to GPS, which the next check then
			// tests; with both off the result is -101.
			String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
					? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
			if (!manager.isProviderEnabled(provider)) {
				send(-101, null);
				return START_NOT_STICKY;
			}
			// A cached fix answers at once, without waiting for the provider.
			Location last = manager.getLastKnownLocation(provider);
			if (last != null) {
				onLocationChanged(last);
			} else {
				// With a null looper the callback comes on the calling thread's looper, which here
				// is the main thread that runs onStartCommand.
				manager.requestSingleUpdate(provider, this, null);
			}
		} catch (SecurityException e) {
			// Missing location permission ends here with -101 instead of a crash.
			send(-101, null);
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(final Location location) {
		// 地址解析要联网，放在子线程
		new Thread() {
			public void run() {
				Bundle bundle = new Bundle();
				// Coordinates become strings; for example 116.4 turns into "116.4".
				bundle.putString("x", location.getLongitude() + "");
				bundle.putString("y", location.getLatitude() + "");
				try {
					List<Address> list = new Geocoder(LocationService.this, Locale.CHINA)
							.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					// If Geocoder finds nothing or throws, the bundle still holds x and y, so -100
					// is sent with coordinates only.
					if (list != null && !list.isEmpty()) {
						Address address = list.get(0);
						bundle.putString("province", address.getAdminArea());
						bundle.putString("city", address.getLocality());
						bundle.putString("district", address.getSubLocality());
						bundle.putString("street", address.getThoroughfare());
						bundle.putString("streetNumber", address.getSubThoroughfare());
					}
				} catch (Exception e) {
				}
				send(-100, bundle);
			}
		}.start();
	}

	private void send(int what, Bundle bundle) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what);
			if (bundle != null) {
				msg.setData(bundle);
			}
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (manager != null) {
			// Cancels a pending single update, so no callback arrives after the service is gone.
			manager.removeUpdates(this);
		}
	}
}
