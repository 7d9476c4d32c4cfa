/*
 * Holds process-wide static fields that every screen reads and writes directly: the user's
 * details, lists of row maps from the backend, a few working values, and alert titles and texts.
 * The server addresses pass through host() while the class loads. So the supercon.server property
 * must be set before Common is first touched, or they keep the built-in address.
 */
package mhd.rr.xmlparser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The app's shared static state: the logged-in user, the lists loaded from the backend, the
 * server address and the texts of the alerts that the screens show.
 */
public class Common {

	/** The backend's address; Login sets it through {@link #host(String)}. */
	public static String CommonUrl = host("http://203.0.113.10/superconnapp/api/");
	/**
	 * Like CommonUrl, this is fixed when the class loads; setting the property later does not
	 * change it.
	 */
	public static String FILE_UPLOAD_URL = host("http://203.0.113.10:8080/SuperConnection/fileUpload.php");

	/**
	 * One map shared by all screens, so a change made on one screen is seen on all of them.
	 */
	public static HashMap<String, String> hashmap_userdetails = new HashMap<String, String>();

	/**
	 * Each list holds one map per row, from field name to value. Being static, a list keeps its
	 * rows across screens until a caller clears or replaces it.
	 */
	public static ArrayList<HashMap<String, String>> hashmap_joblist = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_history = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_dashboard = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_dashboard_odbstatus = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_packages = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_city = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_deviecs = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_addon = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_subscribtion = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_services = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_master_nationality = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_paymenttype = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> paymode = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_receive = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> group_receive = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_curstock = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_sds = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_reasons = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> unsucessfulreasons = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_items_one = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_items_two = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> hashmap_items_three = new ArrayList<HashMap<String, String>>();

	public static ArrayList<String> custreason = new ArrayList<String>();
	public static ArrayList<String> techreason = new ArrayList<String>();
	public static ArrayList<String> techfeedback = new ArrayList<String>();

	public static String image_commonpath = "";
	public static File image_signature = null;
	public static double screendesity = 1.0;
	public static String issusesReason = "";
	public static String sdsvalue = "";
	public static int finish = 1;

	/**
	 * XMLParser sets title and message when it returns "common". Each such failure overwrites
	 * them, so a screen should read them right after the call.
	 */
	public static String title = "", message = "";
	/**
	 * Fixed texts for the alerts shown on a timeout, on a missing connection and on a server
	 * error.
	 */
	public static String timeout_title = "Time Out";
	public static String timeout_msg = "The server took too long to answer. Please try again.";
	public static String nointernet_title = "Connection Error";
	public static String nointernet_msg = "Please Check Your Internet Connection";
	public static String servererror_title = "Server Error";
	public static String servererror_msg = "The server could not handle the request. Please try again later.";

	/**
	 * The server setting: when the system property supercon.server is set (for example
	 * http://127.0.0.1:8089), the company server's address at the start of url, with or without
	 * its upload port, is replaced by it. Without it url is returned as it is.
	 */
	public static String host(String url) {
		// An empty property counts as unset, so url comes back unchanged.
		String server = System.getProperty("supercon.server");
		if (server == null || server.length() == 0)
			return url;
		// The pattern is anchored at the start and the port is optional, so the upload-port form
		// loses its port too: host plus port plus "/SuperConnection/" becomes server +
		// "/SuperConnection/". Any other host, or https, is left as it is. server is a replacement
		// string, so a $ or a backslash in it is read as a group reference or an escape.
		return url.replaceFirst("^http://203\\.0\\.113\\.10(:8080)?", server);
	}
}
