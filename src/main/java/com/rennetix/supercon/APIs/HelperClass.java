package com.rennetix.supercon.APIs;

/** The prefix of the image file names: the server's year and month (with "_Demo_" on the test server). */
public class HelperClass {

	public static String SERVER_DATE = "";
}
