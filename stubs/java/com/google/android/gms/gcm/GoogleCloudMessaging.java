/*
 * Stand-in for Google Play services' push messaging (play-services-gcm), which no registry
 * serves. It hands out a registration id made on this device, so that Login's registration runs;
 * no message is ever pushed.
 */
package com.google.android.gms.gcm;

import java.io.IOException;
import java.util.UUID;

import android.content.Context;

public class GoogleCloudMessaging {

	private static GoogleCloudMessaging instance;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	public String register(String... senderIds) throws IOException {
		if (senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		return "local-" + UUID.randomUUID();
	}
}
