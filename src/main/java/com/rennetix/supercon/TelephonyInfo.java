/*
 * Reads the device's SIM slot count once from the telephony service and says whether it is more
 * than one.
 */
package com.rennetix.supercon;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

/** Tells whether the device has two SIM slots. */
public class TelephonyInfo {

	private final int phoneCount;

	private TelephonyInfo(int phoneCount) {
		this.phoneCount = phoneCount;
	}

	public static TelephonyInfo getInstance(Activity context) {
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The count is taken only here, so an instance does not follow later changes.
		return new TelephonyInfo(manager.getPhoneCount());
	}

	public boolean isDualSIM() {
		return phoneCount > 1;
	}
}
