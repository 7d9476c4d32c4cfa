/*
 * Builds a Retrofit service for the upload server that reads answers as JSON through Gson;
 * BASE_URL first passes through Common.host.
 */
package com.rennetix.supercon.APIs;

import com.rennetix.supercon.APIService;

import mhd.rr.xmlparser.Common;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The retrofit client of the image upload server. */
public class ApiUtils {

	public static final String BASE_URL = "http://203.0.113.10:8080/SuperConnection/";

	public static APIService getAPIService() {
		// Each call builds a new Retrofit instance and service; nothing is cached.
		return new Retrofit.Builder().baseUrl(Common.host(BASE_URL))
				.addConverterFactory(GsonConverterFactory.create()).build()
				.create(APIService.class);
	}
}
