/*
 * Stand-in for the ZBar barcode reader (net.sourceforge.zbar), which no registry serves. It
 * decodes the greyscale camera frame for real by handing it to ZXing (com.google.zxing:core).
 */
package net.sourceforge.zbar;

import java.util.ArrayList;

/** The barcodes found in the last frame scanned. */
public class SymbolSet extends ArrayList<Symbol> {
}
