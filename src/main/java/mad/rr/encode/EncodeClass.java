package mad.rr.encode;

import java.net.URL;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * The request signature: "clientId:signature", where signature is the Base64 HMAC-SHA256 of the
 * function's path (the url without its server part) under the user's api key. Callers send it
 * whole, and its second part as SCOH_SIGNATURE in an order.
 */
public class EncodeClass {

	public static String hmac(String url, String clientId, String apiKey) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(String.valueOf(apiKey).getBytes("UTF-8"), "HmacSHA256"));
			byte[] sign = mac.doFinal(new URL(url).getPath().getBytes("UTF-8"));
			return clientId + ":" + Base64.encodeToString(sign, Base64.NO_WRAP);
		} catch (Exception e) {
			return clientId + ":";
		}
	}
}
