/*
 * Stand-in for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves. It
 * decodes the greyscale camera frame for real by handing it to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/** Scans frames for the enabled symbologies (all of them until setConfig turns some off). */
public class ImageScanner {

	private final boolean[] enabled = new boolean[Symbol.TYPES.length];
	private SymbolSet results = new SymbolSet();

	public ImageScanner() {
		java.util.Arrays.fill(enabled, true);
	}

	/** With Config.ENABLE, turns symbol (or every symbology, for Symbol.NONE) on or off. */
	public void setConfig(int symbol, int config, int value) {
		if (config != Config.ENABLE)
			return;
		for (int i = 0; i < Symbol.TYPES.length; i++)
			if (symbol == Symbol.NONE || Symbol.TYPES[i] == symbol)
				enabled[i] = value != 0;
	}

	/** Decodes image; answers how many barcodes it found (0 or 1). */
	public int scanImage(Image image) {
		results = new SymbolSet();
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		for (int i = 0; i < Symbol.TYPES.length; i++)
			if (enabled[i])
				formats.add(Symbol.FORMATS[i]);
		if (formats.isEmpty() || image.data == null)
			return 0;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width,
				image.height, 0, 0, image.width, image.height, false);
		try {
			Result result = new MultiFormatReader().decode(
					new BinaryBitmap(new HybridBinarizer(source)), hints);
			int type = Symbol.NONE;
			for (int i = 0; i < Symbol.FORMATS.length; i++)
				if (Symbol.FORMATS[i] == result.getBarcodeFormat())
					type = Symbol.TYPES[i];
			results.add(new Symbol(type, result.getText()));
			return 1;
		} catch (NotFoundException e) {
			return 0;
		}
	}

	public SymbolSet getResults() {
		return results;
	}
}
