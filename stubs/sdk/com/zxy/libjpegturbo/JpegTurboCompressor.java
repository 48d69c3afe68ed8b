package com.zxy.libjpegturbo;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

/**
 * Stand-in for the libjpeg-turbo binding of the Tiny image compression library (native, not served on Maven
 * Central): writes the bitmap as a JPEG file of the given quality with Bitmap.compress.
 */
public class JpegTurboCompressor {

    public static boolean compress(Bitmap bitmap, String outfile, int quality) {
        try {
            FileOutputStream fos = new FileOutputStream(outfile);
            try {
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            } finally {
                fos.close();
            }
        } catch (Exception e) {
            return false;
        }
    }
}
