package rennetix.supercon.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import com.rennetix.supercon.MainActivity;

/**
 * Checks that a location provider (GPS or network) is on and records it in
 * MainActivity.location. Built with a context it checks at once; started as a screen it checks,
 * answers RESULT_OK and closes.
 */
public class GetLatLong extends Activity {

	public GetLatLong() {
	}

	public GetLatLong(Context context) {
		check(context);
	}

	static void check(Context context) {
		LocationManager manager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		MainActivity.location = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		check(this);
		setResult(RESULT_OK);
		finish();
	}
}
