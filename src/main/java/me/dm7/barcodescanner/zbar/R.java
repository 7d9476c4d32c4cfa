package me.dm7.barcodescanner.zbar;

public final class R {
    private R() {
    }

    public static final class styleable {
        private styleable() {
        }

        public static final int[] BarcodeScannerView = new int[]{
                R.attr.borderAlpha, R.attr.borderColor, R.attr.borderLength,
                R.attr.borderWidth, R.attr.cornerRadius, R.attr.finderOffset,
                R.attr.laserColor, R.attr.laserEnabled, R.attr.maskColor,
                R.attr.roundedCorner, R.attr.shouldScaleToFill,
                R.attr.squaredFinder};
        public static final int BarcodeScannerView_borderAlpha = 0;
        public static final int BarcodeScannerView_borderColor = 1;
        public static final int BarcodeScannerView_borderLength = 2;
        public static final int BarcodeScannerView_borderWidth = 3;
        public static final int BarcodeScannerView_cornerRadius = 4;
        public static final int BarcodeScannerView_finderOffset = 5;
        public static final int BarcodeScannerView_laserColor = 6;
        public static final int BarcodeScannerView_laserEnabled = 7;
        public static final int BarcodeScannerView_maskColor = 8;
        public static final int BarcodeScannerView_roundedCorner = 9;
        public static final int BarcodeScannerView_shouldScaleToFill = 10;
        public static final int BarcodeScannerView_squaredFinder = 11;
    }

    public static final class integer {
        private integer() {
        }

        public static final int viewfinder_border_length = 0x7f090003;
        public static final int viewfinder_border_width = 0x7f090004;
    }

    public static final class color {
        private color() {
        }

        public static final int viewfinder_border = 0x7f05002e;
        public static final int viewfinder_laser = 0x7f05002f;
        public static final int viewfinder_mask = 0x7f050030;
    }

    public static final class attr {
        private attr() {
        }

        public static final int borderAlpha = 0x7f030004;
        public static final int borderColor = 0x7f030005;
        public static final int borderLength = 0x7f030006;
        public static final int borderWidth = 0x7f030007;
        public static final int cornerRadius = 0x7f030012;
        public static final int finderOffset = 0x7f030015;
        public static final int laserColor = 0x7f030024;
        public static final int laserEnabled = 0x7f030025;
        public static final int maskColor = 0x7f030028;
        public static final int roundedCorner = 0x7f030030;
        public static final int shouldScaleToFill = 0x7f030031;
        public static final int squaredFinder = 0x7f030032;
    }
}
