// Stand-in for ML Kit's Google code scanner (Google Play services, not available here). There is
// no camera: the image the camera would see is handed in with showToCamera(png), and startScan()
// reads the QR code in it (Android's BitmapFactory for the pixels, ZXing for the code) and gives
// its text, as the real scanner does after a scan. With no image, or no code in it, the scan fails.
package com.google.mlkit.vision.codescanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

public final class GmsBarcodeScanning {
    private static byte[] cameraImage;

    private GmsBarcodeScanning() {}

    /** Puts [png] in front of the camera; the next scan reads it. */
    public static void showToCamera(byte[] png) {
        cameraImage = png;
    }

    public static GmsBarcodeScanner getClient(Context context, GmsBarcodeScannerOptions options) {
        return () -> {
            byte[] png = cameraImage;
            cameraImage = null;
            if (png == null) return Tasks.forException(new IllegalStateException("камера ничего не видит"));
            try {
                Bitmap bmp = BitmapFactory.decodeByteArray(png, 0, png.length);
                int w = bmp.getWidth(), h = bmp.getHeight();
                int[] pixels = new int[w * h];
                bmp.getPixels(pixels, 0, w, 0, 0, w, h);
                BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
                Result found;
                try {
                    found = new QRCodeReader().decode(image);
                } catch (NotFoundException e) {
                    // ZXing's finder misses a few codes shown square-on, as on a screen; read those as the whole image.
                    found = new QRCodeReader().decode(image, Map.of(DecodeHintType.PURE_BARCODE, Boolean.TRUE));
                }
                return Tasks.forResult(new Barcode(found.getText()));
            } catch (Exception e) {
                return Tasks.forException(new IllegalStateException("QR-код не найден", e));
            }
        };
    }
}
