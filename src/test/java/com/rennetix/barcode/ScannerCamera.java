package com.rennetix.barcode;

import android.hardware.Camera;

/** The camera the barcode screen opened, for the tests' camera part. */
public class ScannerCamera {

	public static Camera of(ZBAr scanner) {
		return scanner.camera;
	}
}
