/*
 * Stand-in for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves. It
 * decodes the greyscale camera frame for real by handing it to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

public class Config {
	public static final int ENABLE = 0;
	public static final int X_DENSITY = 256;
	public static final int Y_DENSITY = 257;
}
