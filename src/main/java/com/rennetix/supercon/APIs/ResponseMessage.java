package com.rennetix.supercon.APIs;

/** The upload server's answer to an image upload: error "0" when every file was kept. */
public class ResponseMessage {

	private String error;

	public String getError() {
		return error;
	}
}
