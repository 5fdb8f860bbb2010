/*
 * Requests one location fix, trying GPS first and falling back to the network provider, and
 * reports the outcome to a GPSLocationListener. A non-null lm field marks a request in progress,
 * and every path that ends a request clears it. A helper thread sleeps for the timeout and then
 * posts message 1 to a Handler bound to this object. handleMessage either retries with the network
 * provider or reports failure. A received fix or a disabled provider removes the updates and calls
 * the listener.
 */
package util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class GPSLocationProvider implements LocationListener, Handler.Callback {

	private GPSLocationListener listener;
	private LocationManager lm;
	private String currentLocationProvider = LocationManager.GPS_PROVIDER;
	/**
	 * How long a GPS request waits for its fix; a network request gets 45 s more.
	 */
	private static int TIMEOUT = 15 * 1000;
	private Handler timeOutHandler;
	private Thread timeOutThread;
	private Context context;

	@SuppressLint("NewApi")
	public GPSLocationProvider(GPSLocationListener listener, Context context) {
		this.listener = listener;
		this.timeOutHandler = new Handler(this);
		this.context = context;
	}

	/**
	 * Starts obtaining the location and a thread that signals a timeout
	 * 
	 * @return
	 */
	public boolean obtainLocation() {
		// A request already running keeps going and its listener gets the result, so this returns
		// true without registering again.
		if (isLocationObtaining()) {
			return true;
		}
		this.lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS waits 15000 ms; with the network provider the wait becomes 15000 + 45000 = 60000 ms.
		int timeout = TIMEOUT;
		try {
			// Once the provider has switched to the network, later calls keep using it and never
			// try GPS again.
			if ((this.currentLocationProvider != LocationManager.GPS_PROVIDER)
					|| !this.lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				this.currentLocationProvider = LocationManager.NETWORK_PROVIDER;
				timeout += 45 * 1000; // if we use network as location provider give it a bit more time to obtain
			}
			// A min time of 0 and a min distance of 0 ask for every update, but only the first one
			// is used because onLocationChanged removes the updates.
			this.lm.requestLocationUpdates(this.currentLocationProvider, 0, 0, this);
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error obtaining Location", e);
			// Clearing lm keeps isLocationObtaining false, so a later call starts over.
			this.lm = null;
			return false;
		}
		// Interrupting the earlier timer ends its sleep with InterruptedException, so it never
		// posts its timeout message.
		if (this.timeOutThread != null) {
			this.timeOutThread.interrupt();
		}
		final int requestTimeout = timeout;
		this.timeOutThread = new Thread(new Runnable() {

			/*
			 * (non-Javadoc)
			 * @see java.lang.Runnable#run()
			 */
			@Override
			public void run() {
				try {
					Thread.sleep(requestTimeout);
					// The Handler was created in the constructor, so this message is handled on
					// that thread's Looper, not on the timer thread.
					timeOutHandler.sendEmptyMessage(1);
				} catch (InterruptedException e) {
				}
			}
		});
		this.timeOutThread.start();
		return true;
	}

	/**
	 * stops the location provider
	 */
	public void stopProvider() {
		if (this.isLocationObtaining()) {
			this.lm.removeUpdates(this);
			this.lm = null;
		}
	}

	/**
	 * Checks if the location provider is started
	 * 
	 * @return
	 */
	private boolean isLocationObtaining() {
		return this.lm != null;
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onLocationChanged(android.location.Location)
	 */
	@Override
	public void onLocationChanged(Location location) {
		// Callbacks that arrive after the request has ended are ignored.
		if (this.isLocationObtaining()) {
			if (this.timeOutThread != null) {
				this.timeOutThread.interrupt();
			}
			this.lm.removeUpdates(this);
			if (listener != null) {
				if (location != null) {
					listener.locationUpdated(true, location);
				} else {
					listener.locationUpdated(false, null);
				}
			}
			// lm is cleared only after the listener returns, so an obtainLocation call made inside
			// locationUpdated sees a request in progress and returns true without starting a new
			// one.
			this.lm = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onProviderDisabled(java.lang.String)
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// The timer is not interrupted here, but its later message does nothing because lm is
		// already null.
		if (this.isLocationObtaining()) {
			this.lm.removeUpdates(this);
			if (listener != null) {
				listener.locationUpdated(false, null);
			}
			this.lm = null;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onProviderEnabled(java.lang.String)
	 */
	@Override
	public void onProviderEnabled(String provider) {
		// dont care
	}

	/*
	 * (non-Javadoc)
	 * @see android.location.LocationListener#onStatusChanged(java.lang.String, int, android.os.Bundle)
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// dont care
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler.Callback#handleMessage(android.os.Message)
	 */
	@Override
	public boolean handleMessage(Message msg) {
		boolean ret = true;
		switch (msg.what) {
		case 1:
			if (this.isLocationObtaining()) {
				this.lm.removeUpdates(this);
				// lm must be null before the retry below, or obtainLocation would return early
				// without requesting.
				this.lm = null;
				// A timeout on the network provider ends with failure, while a timeout on GPS
				// retries once with the network provider.
				if (this.currentLocationProvider == LocationManager.NETWORK_PROVIDER) {
					this.listener.locationUpdated(false, null);
				} else {
					this.currentLocationProvider = LocationManager.NETWORK_PROVIDER;
					if (!this.obtainLocation()) {
						this.listener.locationUpdated(false, null);
					}
				}
			}
			break;
		default:
			// Returning false lets the Handler process message codes other than 1 in its own way.
			ret = false;
		}
		return ret;
	}
}
