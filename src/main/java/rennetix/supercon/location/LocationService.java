/*
 * Registers itself for GPS and network updates on each start command and unregisters in onDestroy.
 * Its listener methods are empty, so the fixes only feed the system's last known location.
 */
package rennetix.supercon.location;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Keeps location fixes coming while the app runs, so that the screens' last known location
 * (CommonL.getLocation) stays fresh.
 */
public class LocationService extends Service implements LocationListener {

	static final long MIN_TIME = 60 * 1000;
	static final float MIN_DISTANCE = 50;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Without location permission requestLocationUpdates throws and the service stops itself.
		// A provider registered before the throw stays registered until onDestroy.
		try {
			for (String provider : new String[] { LocationManager.GPS_PROVIDER,
					LocationManager.NETWORK_PROVIDER }) {
				// Only providers that are on at this moment are registered; one turned on later
				// waits for the next start command.
				if (manager.isProviderEnabled(provider))
					manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this);
			}
		} catch (SecurityException e) {
			stopSelf();
		}
		// START_STICKY has the system recreate the service after it is killed and call this again,
		// possibly with a null intent, which this method ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {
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
}
