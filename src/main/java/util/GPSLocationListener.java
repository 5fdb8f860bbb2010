/*
 * Callback that receives the result of a location request.
 */
package util;

import android.location.Location;

public interface GPSLocationListener {

	public void locationUpdated(boolean status, Location location);
}
