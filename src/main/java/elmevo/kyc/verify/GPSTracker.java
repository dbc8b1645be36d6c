package elmevo.kyc.verify;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's own location providers, used by sendLocation while no fused fix has arrived.
 */
public class GPSTracker {
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * True while the GPS or the network provider is enabled.
	 */
	public boolean canGetLocation() {
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	/**
	 * Copies the last fix, GPS first then network, into SurveyAppMainActivity's lat, longt and
	 * accuracy; without any fix they stay as they are.
	 */
	public void updateData() {
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			SurveyAppMainActivity.lat = location.getLatitude();
			SurveyAppMainActivity.longt = location.getLongitude();
			SurveyAppMainActivity.accuracy = location.getAccuracy();
		}
	}
}
