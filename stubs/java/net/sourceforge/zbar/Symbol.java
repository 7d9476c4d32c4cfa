/*
 * Stand-in for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves. It
 * decodes the greyscale camera frame for real by handing it to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

import com.google.zxing.BarcodeFormat;

/** One decoded barcode: its symbology and its text. */
public class Symbol {

	public static final int NONE = 0, EAN8 = 8, UPCE = 9, UPCA = 12, EAN13 = 13, I25 = 25,
			CODABAR = 38, CODE39 = 39, PDF417 = 57, QRCODE = 64, CODE93 = 93, CODE128 = 128;

	static final int[] TYPES = { EAN8, UPCE, UPCA, EAN13, I25, CODABAR, CODE39, PDF417, QRCODE,
			CODE93, CODE128 };
	static final BarcodeFormat[] FORMATS = { BarcodeFormat.EAN_8, BarcodeFormat.UPC_E,
			BarcodeFormat.UPC_A, BarcodeFormat.EAN_13, BarcodeFormat.ITF, BarcodeFormat.CODABAR,
			BarcodeFormat.CODE_39, BarcodeFormat.PDF_417, BarcodeFormat.QR_CODE,
			BarcodeFormat.CODE_93, BarcodeFormat.CODE_128 };

	private final int type;
	private final String data;

	Symbol(int type, String data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public String getData() {
		return data;
	}
}
