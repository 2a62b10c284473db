// Stand-in for ML Kit's code scanner options (Google Play services; see GmsBarcodeScanning.java).
package com.google.mlkit.vision.codescanner;

/**
 * Keeps the chosen barcode formats, but no scan here reads them, unlike ML Kit, where they limit
 * which codes a scan finds.
 */
public class GmsBarcodeScannerOptions {
    final int[] formats;

    private GmsBarcodeScannerOptions(int[] formats) {
        this.formats = formats;
    }

    public static class Builder {
        private int[] formats = new int[0];

        public Builder setBarcodeFormats(int format, int... more) {
            formats = new int[more.length + 1];
            formats[0] = format;
            System.arraycopy(more, 0, formats, 1, more.length);
            return this;
        }

        public GmsBarcodeScannerOptions build() {
            return new GmsBarcodeScannerOptions(formats);
        }
    }
}
