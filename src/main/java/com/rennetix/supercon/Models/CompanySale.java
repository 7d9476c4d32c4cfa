package com.rennetix.supercon.Models;

/** The company order that the Companies Sale screen fills. */
public class CompanySale {

	public CompanySale() {
	}
}
