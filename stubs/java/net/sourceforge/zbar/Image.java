/*
 * Stand-in for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves. It
 * decodes the greyscale camera frame for real by handing it to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

/** A camera frame; only the "Y800" (8-bit greyscale, the first width*height bytes) format is read. */
public class Image {

	final int width, height;
	final String format;
	byte[] data;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public void setData(byte[] data) {
		this.data = data;
	}
}
